package com.solvivo.app.live.fragment;

import com.solvivo.app.live.adapter.LiveAttentionTabAdapter;

/**
 * The attention page's tab listener, bound to the page that owns the tabs.
 */
public class AttentionTabClickListener implements LiveAttentionTabAdapter.TabSelectListener {
    private final HomeNewLiveAttentionFragment fragment;

    public AttentionTabClickListener(HomeNewLiveAttentionFragment fragment) {
        this.fragment = fragment;
    }
}
