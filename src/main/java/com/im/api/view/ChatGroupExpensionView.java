package com.im.api.view;

import android.app.Activity;

import com.im.core.entity.GroupInfo;

/**
 * The host's extra entry in group settings: its description line and the screen it opens.
 */
public interface ChatGroupExpensionView {
    void startGroupExpensionActivity(Activity activity, GroupInfo groupInfo);

    String getDescription(GroupInfo groupInfo);
}
