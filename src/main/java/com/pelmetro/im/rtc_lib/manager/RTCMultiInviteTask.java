/*
 * A one-shot worker thread: once started, it makes the blocking invite request, reduces the answer
 * to success or failure, and hands that outcome to the callback on the main looper.
 */
package com.pelmetro.im.rtc_lib.manager;

import android.os.Handler;
import android.os.Looper;

import com.pelmetro.im.rtc_lib.entity.SimpleResult;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;

/**
 * Invites users (comma-separated IM names) into a multi-party room over HTTP (batchInviteUsers);
 * the server then pushes multiacinvite to them. The callback runs on the main thread.
 */
public class RTCMultiInviteTask extends Thread {

    public interface Callback {
        void onSucceed();

        void onFailed();
    }

    private final String names;
    private final String roomid;
    private final String groupid;
    private final Callback callback;

    public RTCMultiInviteTask(String names, String roomid, String groupid, Callback callback) {
        this.names = names;
        this.roomid = roomid;
        this.groupid = groupid;
        this.callback = callback;
    }

    @Override
    public void run() {
        SimpleResult result = RTCHttpApi.batchInviteUsers(roomid, names, groupid);
        // Only ret_code 1 counts as success; a null answer or any other code leads to onFailed.
        final boolean ok = result != null && result.ret_code == 1;
        if (callback != null) {
            // The outcome is settled on this worker thread and only the callback runs on the main
            // thread, so UI code in it needs no further switching; with a null callback nothing is
            // posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.onSucceed();
                    } else {
                        callback.onFailed();
                    }
                }
            });
        }
    }
}
