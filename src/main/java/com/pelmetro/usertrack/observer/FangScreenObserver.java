/*
 * Turns screen-on and screen-off broadcasts into calls on one ScreenListener. start stores the
 * context and listener, then registers this receiver with one filter that covers both actions.
 * onReceive sorts each intent through ActionMatcher, and stop unregisters the receiver using the
 * context saved by start.
 */
package com.pelmetro.usertrack.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pelmetro.usertrack.ActionMatcher;
import com.pelmetro.usertrack.TrackConfig;

public class FangScreenObserver extends BroadcastReceiver {
    private static final boolean DEBUG = TrackConfig.DEBUG;
    private static final String TAG = FangScreenObserver.class.getSimpleName();
    private Context context;
    private ScreenListener listener;

    public interface ScreenListener {
        void onScreenOn(Context ctx);

        void onScreenOff(Context ctx);
    }

    public void start(Context context, ScreenListener listener) {
        this.context = context;
        this.listener = listener;
        // Both actions share one filter, so a single register and unregister pair covers both
        // events.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
    }

    public void stop() {
        try {
            // Unregistering twice or before start throws; catching Exception keeps stop from
            // failing, and the error is logged only in debug builds.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            if (DEBUG) {
                Log.w(TAG, "stop Exception", e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ActionMatcher matcher = ActionMatcher.instance();
        // Screen-on is tested first, and the else-if means each intent reaches the listener at
        // most once.
        if (matcher.isScreenOn(intent)) {
            // With a null listener the broadcast is still received but ignored.
            if (listener != null) {
                listener.onScreenOn(context);
            }
        } else if (matcher.isScreenOff(intent)) {
            if (listener != null) {
                listener.onScreenOff(context);
            }
        }
    }
}
