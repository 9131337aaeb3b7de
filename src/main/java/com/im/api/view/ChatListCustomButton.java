package com.im.api.view;

import android.content.Context;

/**
 * A button the host adds to the top bar of the chat list and of the chat screen.
 */
public interface ChatListCustomButton {
    boolean getVisibility();

    int getBackgroundResId();

    void onClicked(Context context);
}
