/*
 * Reports each device unlock to a single listener. start registers this receiver for the
 * user-present broadcast and stores the context and listener. onReceive forwards matching intents
 * to the listener, and stop unregisters the receiver using the stored context.
 */
package com.pelmetro.usertrack.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pelmetro.usertrack.ActionMatcher;
import com.pelmetro.usertrack.TrackConfig;

public class FangDeblockObserver extends BroadcastReceiver {
    private static final boolean DEBUG = TrackConfig.DEBUG;
    private static final String TAG = FangDeblockObserver.class.getSimpleName();
    private Context context;
    private KeyguardListener listener;

    public interface KeyguardListener {
        void onKeyguardGone(Context ctx);
    }

    /**
     * The receiver is registered at runtime, not declared in a manifest, so broadcasts arrive only
     * between start and stop. start must run first, because stop unregisters through the context
     * stored here.
     */
    public void start(Context context, KeyguardListener listener) {
        this.context = context;
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    public void stop() {
        try {
            // An unregister before start (null context) or a repeated one throws here; the
            // exception is swallowed and logged only in debug builds.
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
        // Only intents that ActionMatcher classifies as keyguard-gone reach the listener; other
        // intents are dropped.
        if (matcher.isKeyguardGone(intent)) {
            // The listener is null when start was given null, or when start was never called.
            if (listener != null) {
                listener.onKeyguardGone(context);
            }
        }

    }
}
