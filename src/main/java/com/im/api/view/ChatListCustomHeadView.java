package com.im.api.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A header the host puts above the chat list or the contact list. initView runs before initData.
 */
public interface ChatListCustomHeadView {
    View initView(Context context, ViewGroup parent);

    void initData();
}
