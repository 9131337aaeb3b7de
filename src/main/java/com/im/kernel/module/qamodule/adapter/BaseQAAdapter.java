/*
 * Base ListView adapter that keeps its own list of items and leaves row creation to a holder built
 * by subclasses. Rows are reused: a new view gets its holder stored as its tag, and a recycled
 * view reads the holder back. Either way, bindData then fills the holder for the current position.
 * Mutators ignore null input and refresh the list after changing it.
 */
package com.im.kernel.module.qamodule.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.im.kernel.module.qamodule.adapter.ViewHolder.BaseQAHolder;
import com.im.kernel.module.qamodule.presenter.IQAPresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class  BaseQAAdapter<T> extends BaseAdapter {

    /**
     * A separate list; adding to or removing from the list passed to the constructor later does
     * not affect the adapter.
     */
    protected List<T> datalist = new ArrayList<> ();

    protected IQAPresenter presenter;

    public BaseQAAdapter(List<T> data, IQAPresenter presenter){
        this.presenter=presenter;
        if(data != null){
            this.datalist.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when insertData or a removal moves items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BaseQAHolder holder;
        if(view==null){
            holder = initHolder(i,view,viewGroup);
            view = holder.holderView;
            view.setTag(holder);
        }else{
            holder = (BaseQAHolder)view.getTag();
        }
        holder.bindData(i);
        return view;
    }

    protected  abstract BaseQAHolder initHolder(int postion,View convertView,ViewGroup parent);

    /**
     * 添加数据
     * @param data
     */
    public void addData(T data){
        if(data != null){
            this.datalist.add(data);
            notifyDataSetChanged();
        }

    }
    /**
     * 添加一批数据
     * @param data
     */
    public void addData(List<T> data){
        if(data != null){
            this.datalist.addAll(data);
            notifyDataSetChanged();
        }

    }
    /**
     * 顶部插入一批数据
     * @param data
     */
    public void insertData(List<T> data){
        if(data != null){
            // Index 0 puts the whole batch above the existing items and keeps its internal order.
            this.datalist.addAll(0,data);
            notifyDataSetChanged();
        }

    }
    /**
     * 删除数据
     * @param data
     */
    public void removeData(T data){
        if(data != null){
            boolean removed = this.datalist.remove(data);
           // Removal uses equals and drops only the first match; nothing is refreshed if no item
           // matched.
           if(removed) notifyDataSetInvalidated();
        }
    }
    /**
     * 清空数据
     */
    public void clear(){
        this.datalist.clear();
        notifyDataSetInvalidated();
    }

}
