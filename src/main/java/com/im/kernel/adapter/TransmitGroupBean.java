/*
 * Section model for the expandable forward list: a display name plus its child contacts, answering
 * the base adapter's count, lookup and expand queries from the list it was given.
 */
package com.im.kernel.adapter;

import com.im.kernel.entity.TransmitContact;
import com.im.kernel.widget.BaseExpandableRecyclerViewAdapter;

import java.util.ArrayList;

public class TransmitGroupBean implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<TransmitContact> {
    ArrayList<TransmitContact> list;
    String name;

    public TransmitGroupBean(ArrayList<TransmitContact> list, String name){
        this.list =list;
        this.name = name;
    }

    public String getName(){
        return name;
    }

    @Override
    public int getChildCount() {
        return list.size();
    }

    @Override
    public TransmitContact getChildAt(int i) {
        // An index at or past the end returns null instead of throwing; a negative index still
        // goes to list.get.
        return list.size()<=i?null:list.get(i);
    }

    @Override
    public boolean isExpandable() {
        // An empty section cannot be expanded.
        return getChildCount()>0;
    }
}
