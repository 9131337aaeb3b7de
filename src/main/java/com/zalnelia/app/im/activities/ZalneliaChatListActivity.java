/*
 * Hosts the chat list screen. onCreate prepares RTC through ChatManager, sets the layout with a
 * header titled "消息", places a ChatListFragment (titletype 0) in R.id.ll_frag, then registers a
 * receiver for the "finish" action. The receiver and onKeyDown share one rule: with a parent
 * activity the screen does not close itself, and standalone it finishes. onDestroy unregisters the
 * receiver that onCreate registered.
 */
package com.zalnelia.app.im.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.fragment.ChatListFragment;

/**
 * 所有聊天列表跳转通用宿主容器
 */
public class ZalneliaChatListActivity extends BaseFragmentActivity {

    public static final String PushIntent = "PushIntent";

    /**
     * Back is consumed: when hosted inside a parent activity, the event is passed to the parent.
     * Standalone, back closes this screen. Other keys (volume) keep their usual handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (getParent() != null) {
            getParent().onKeyDown(keyCode, event);
            return true;
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatManager.getInstance().getImuiInterfaces().prepareRTC();
        setView(R.layout.zalnelia_chatlist_activity, LAYOUT_TYPE_HEADER);
        setHeaderBar("消息");
        Bundle bundle = new Bundle();
        bundle.putInt("titletype", 0);
        ChatListFragment fragment = ChatListFragment.newInstance(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace swaps out whatever fragment already sits in R.id.ll_frag, so the container holds
        // only this list.
        transaction.replace(R.id.ll_frag, fragment);

        transaction.addToBackStack(null);

        transaction.commit();
        // Registered last, after the fragment is committed; onDestroy relies on this registration
        // having happened before it unregisters.
        StartBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay together.
        unregisterReceiver(mFinishReceiver);
    }

    /**
     * Anonymous inner receiver, so it can call getParent and finish on this activity.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish".equals(intent.getAction())) {
                if (getParent() == null) {// 没有父Activity时才关闭自身
                    finish();
                }
            }
        }
    };

    /**
     * The filter matches only the plain action string "finish". No permission or package
     * restriction is set, so any broadcast with that action reaches it.
     */
    private void StartBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish");
        registerReceiver(mFinishReceiver, filter);
    }
}
