/*
 * Pager adapter serving a fixed list of fragments, titling each page with the HomeCategory name at
 * the same index. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the
 * pager treat all pages as changed, and saveState returns null so no page state is saved.
 */
package com.solvivo.app.live.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalnelia.app.base.main.BaseFragment;
import com.zalnelia.app.base.util.StringUtils2;

import live.module.core.data.model.HomeCategory;

import java.util.ArrayList;
import java.util.List;

public class HomeNewLiveFragmentAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BaseFragment> fragments;
    List<HomeCategory> seriesList;

    public HomeNewLiveFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> list,List<HomeCategory> seriesList) {
        super(fm);
        this.fragments = list;
        this.seriesList = seriesList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Null title when the category list is shorter than the fragments or the name is empty.
        return seriesList.size()>position && !StringUtils2.isEmpty(seriesList.get(position).name)?seriesList.get(position).name:null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // A NullPointerException during restore is printed and swallowed so restoring cannot
            // crash here.
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
