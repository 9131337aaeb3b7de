/*
 * Sends chat list screen lifecycle and scroll events to java.util.Observable observers through one
 * shared instance. Each event method builds a map whose "change" key holds one of the STATE_
 * constants, adds any extra values, and passes the map to notifyObservers, which marks the object
 * as changed before it broadcasts.
 */
package com.im.api.observable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 聊天列表界面状态变化的被观察者
 */
public class ChatListViewStateChangedObservable extends Observable {
    private static volatile ChatListViewStateChangedObservable instance = null;

    public static final int STATE_ONRESUME = 1;
    public static final int STATE_ONPAUSE = 2;
    public static final int STATE_ON_LIST_SCROLL_STATE_CHANGED = 3;
    public static final int STATE_ON_LIST_SCROLLED = 4;

    private ChatListViewStateChangedObservable() {
        super();
    }

    public static synchronized ChatListViewStateChangedObservable getInstance() {
        if (instance == null) {
            synchronized (ChatListViewStateChangedObservable.class) {
                if (instance == null) {
                    instance = new ChatListViewStateChangedObservable();
                }
            }
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable.notifyObservers returns without notifying when the changed flag is clear, and
        // it clears the flag after delivery, so the flag has to be set on every call or events
        // would be dropped.
        setChanged();
        super.notifyObservers(arg);
    }

    public void onResume() {
        Map<String, Object> map = new HashMap<>();
        map.put("change", STATE_ONRESUME);
        notifyObservers(map);
    }

    public void onPause() {
        Map<String, Object> map = new HashMap<>();
        map.put("change", STATE_ONPAUSE);
        notifyObservers(map);
    }

    public void onListScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        Map<String, Object> map = new HashMap<>();
        map.put("change", STATE_ON_LIST_SCROLL_STATE_CHANGED);
        map.put("recyclerView", recyclerView);
        map.put("newState", scrollState);
        notifyObservers(map);
    }

    /**
     * Observers that get STATE_ON_LIST_SCROLLED read the "recyclerView", "dx" and "dy" keys; the
     * int deltas are stored boxed as Integer.
     */
    public void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        Map<String, Object> map = new HashMap<>();
        map.put("change", STATE_ON_LIST_SCROLLED);
        map.put("recyclerView", recyclerView);
        map.put("dx", dx);
        map.put("dy", dy);
        notifyObservers(map);
    }
}
