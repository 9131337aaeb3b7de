package com.im.kernel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The bar over the chat's message list telling of unread messages above, or new ones below.
 */
public class ChatUnreadBar extends AppCompatTextView {

    public ChatUnreadBar(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ChatUnreadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setUnreadCount(int count) {
        setText(count + "条新消息");
    }

    public void setNewChat(int count) {
        setText(count + "条新消息");
    }
}
