/*
 * Supplies a chat-list back button that is always shown, uses the zalnelia back icon, and finishes
 * the hosting activity when tapped.
 */
package com.im.skin.zalnelia;

import android.app.Activity;
import android.content.Context;

import com.im.api.view.ChatListCustomButton;
import com.zalnelia.app.R;

public class ChatListBackButton implements ChatListCustomButton {
    @Override
    public boolean getVisibility() {
        return true;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.zxchat_newicon_back_zalnelia;
    }

    @Override
    public void onClicked(Context context) {
        // A context that is not an Activity leaves the tap with no effect.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
