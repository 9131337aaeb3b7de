/*
 * Hosts ChatListFragment as the chat list screen and passes it the launch intent's extras. When it
 * runs inside a parent activity, key events go to that parent; on its own, any key finishes it. A
 * broadcast with action "finish" closes it only when it has no parent. The receiver registered in
 * onCreate is removed in onDestroy.
 */
package com.im.kernel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.fragment.ChatListFragment;
import com.zalnelia.app.R;

import java.io.Serializable;

/**
 * 聊天列表
 */
public class ChatTabCoustomerListActivity extends FragmentActivity implements ChatConstants, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Consumes every key, not only back. A standalone instance finishes on any key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getParent() != null) {
            getParent().onKeyDown(keyCode, event);
        } else {
            finish();
        }
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // prepareRTC is called before the layout and fragment are set up.
        ChatManager.getInstance().getImuiInterfaces().prepareRTC();
        setContentView(R.layout.zxchat_activity_chatlist);
        Fragment fragment = ChatListFragment.newInstance(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.ll_frag, fragment);
        // The transaction also goes on the back stack.
        transaction.addToBackStack(null);
        transaction.commit();
        StartBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; each created instance unregisters its own
        // receiver.
        unregisterReceiver(mFinishReceiver);
    }

    private void StartBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(mFinishReceiver, filter);
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An instance inside a parent ignores the broadcast and stays open.
            if ("finish".equals(intent.getAction()) && getParent() == null) {
                finish();
            }
        }
    };

}
