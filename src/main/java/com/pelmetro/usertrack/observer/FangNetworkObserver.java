/*
 * Turns system connectivity broadcasts into two listener callbacks. start keeps the context and
 * listener and registers this receiver for CONNECTIVITY_ACTION. Each matching broadcast is judged
 * with CarrierUtil.isNetworkAvailable, which needs an active network that is connected. stop
 * unregisters through the context saved by start, so start must come first.
 */
package com.pelmetro.usertrack.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.pelmetro.usertrack.TrackConfig;
import com.pelmetro.usertrack.util.CarrierUtil;

/**
 * Reports connectivity changes as connected or not connected.
 */
public class FangNetworkObserver extends BroadcastReceiver {
    private static final String TAG = FangNetworkObserver.class.getSimpleName();
    private Context context;
    private NetworkListener listener;

    public interface NetworkListener {
        void onNetworkConnected(Context ctx);

        void onNetworkUnConnected(Context ctx);
    }

    public void start(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Calling stop without a prior start (context still null) or a second time throws inside the
     * try. The exception is swallowed and logged only when TrackConfig.DEBUG is set.
     */
    public void stop() {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            if (TrackConfig.DEBUG) {
                Log.w(TAG, "stop Exception", e);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored until start has set a listener, and any intent other than the
        // connectivity action is ignored too.
        if (listener == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (CarrierUtil.isNetworkAvailable(context)) {
            listener.onNetworkConnected(context);
        } else {
            listener.onNetworkUnConnected(context);
        }
    }
}
