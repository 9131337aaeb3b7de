package com.im.api.view;

import android.app.Activity;

/**
 * The host's entry from chat settings to the files of a chat (user key of the chat).
 */
public interface ChatFilesView {
    void startChatFilesActivity(Activity activity, String userKey);
}
