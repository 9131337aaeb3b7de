/*
 * Q&A list adapter with two row layouts, picked by each bean's msgDirection, whose holders receive
 * the adapter's presenter for click callbacks.
 */
package com.im.kernel.module.qamodule.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.im.kernel.module.qamodule.adapter.ViewHolder.BaseQAHolder;
import com.im.kernel.module.qamodule.adapter.ViewHolder.QAViewHolder;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.presenter.IQAPresenter;

import java.util.List;

public class QAAdapter extends BaseQAAdapter<QADataBean> {

    public QAAdapter(List<QADataBean> data, IQAPresenter presenter) {
        super(data, presenter);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        QADataBean bean = datalist.get(position);
        if(bean == null)return 0;
        // ListView requires a value from 0 to 1 here. A recycled view is then reused only for a
        // row of the same direction, which matches the layout QAViewHolder chose.
        return bean.msgDirection;
    }


    @Override
    protected BaseQAHolder initHolder(int postion, View convertView, ViewGroup parent) {
        QAViewHolder holder = new QAViewHolder(datalist,parent.getContext(),postion);
        holder.setPresenter(presenter);
        return holder;
    }
}
