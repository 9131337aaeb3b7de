/*
 * Pager adapter that serves a given list of fragments, with optional tab titles. getItemPosition
 * always returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild its
 * pages. saveState returns null, so no page state is kept across saves.
 */
package com.zalnelia.app.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.util.StringUtils2;
import com.live.viewer.model.IconInfo;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<BaseFragment> fragments;
    List<IconInfo> tabs;
    private FragmentManager fragmentManager;

    public MyFragmentAdapter(FragmentManager fragmentManager,
                             ArrayList<BaseFragment> fragments, List<IconInfo> tabs1) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.tabs = tabs1;
        this.notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tabs list may be shorter than the fragments list. A missing entry or an empty name
        // gives null as the title.
        if(tabs.size() > position && !StringUtils2.isNullOrEmpty(tabs.get(position).iconName)){
           return  tabs.get(position).iconName;
        }
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A NullPointerException raised while restoring is printed and then ignored.
        try{
            super.restoreState(state, loader);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {

        return  POSITION_NONE;
    }
}
