/*
 * Derives foreground and background transitions from screen, keyguard and network events. start
 * builds the three observers with this presenter as their listener. A screen-off reports
 * background, unless an earlier locked screen-on is still waiting for the keyguard to go. A
 * screen-on reports foreground right away when unlocked; otherwise it marks foreground as pending,
 * and the following keyguard-gone event reports it. Every screen or keyguard transition flushes
 * EventStore before the ForegroundListener is called. A network loss reports background directly.
 */
package com.pelmetro.usertrack.observer;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

import com.pelmetro.usertrack.EventStore;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackConfig;

public class ObserverPresenter implements FangDeblockObserver.KeyguardListener,
        FangNetworkObserver.NetworkListener, FangScreenObserver.ScreenListener {

    /**
     * The flag if also observe the screen and keyguard stats
     */
    private boolean active;

    /**
     * The flag if we are foreground now.
     */
    private boolean foreground;

    /**
     * the flag if registered observers
     */
    private boolean registered;

    /**
     * These are created by start and set to null by stop, so a later start builds fresh receivers.
     */
    private FangScreenObserver screenObserver;
    private FangDeblockObserver deblockObserver;
    private FangNetworkObserver networkObserver;
    private ForegroundListener foregroundListener;

    /**
     * The flag if screen is currently off
     */
    private boolean screenOff = false;

    /**
     * The flag if screen is just on, but keyguard may not be dismissed
     */
    private boolean foregroundPending = false;


    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Registers the screen, keyguard and network observers; a second start does nothing until
     * stop.
     */
    public void start(Context context, ForegroundListener listener) {
        // A repeated start returns before touching anything, so the listener passed by the first
        // call stays in place.
        if (registered) {
            return;
        }
        foregroundListener = listener;
        screenObserver = new FangScreenObserver();
        screenObserver.start(context, this);
        deblockObserver = new FangDeblockObserver();
        deblockObserver.start(context, this);
        networkObserver = new FangNetworkObserver();
        networkObserver.start(context, this);
        registered = true;
        active = true;
    }

    /**
     * The null checks let stop run safely before start has been called.
     */
    private void stopObservers() {
        if (screenObserver != null) {
            screenObserver.stop();
        }

        if (deblockObserver != null) {
            deblockObserver.stop();
        }

        if (networkObserver != null) {
            networkObserver.stop();
        }
    }

    /**
     * active, screenOff and foregroundPending are not reset here, so a restart continues from the
     * screen state seen before stop.
     */
    public void stop() {
        stopObservers();
        screenObserver = null;
        deblockObserver = null;
        networkObserver = null;
        registered = false;
    }

    private boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);
        // This is true while the keyguard is shown; a screen-on in that state becomes pending
        // instead of foreground.
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * synchronized serialises transitions from different receivers. The flush happens before
     * either callback, and FUTAnalytics.onForeground is called only on the foreground path, before
     * the listener.
     */
    private synchronized void onForegroundChanged2(Context ctx, boolean foregroundOrNot) {
        foreground = foregroundOrNot;

        flush(ctx);

        if (foregroundOrNot) {
            if (TrackConfig.DEBUG) {
                Log.d(TAG, "onForeground true");
            }

            FUTAnalytics.onForeground();
            notifyForeground();
        } else {
            if (TrackConfig.DEBUG) {
                Log.d(TAG, "onForeground false");
            }

            notifyBackground();
        }
    }

    private void flush(Context context) {
        // The store is looked up through the context on each flush.
        EventStore.get(context).flush();
    }

    private static final String TAG = "FUT::ObserverPresenter";

    /**
     * Regaining the network causes no transition.
     */
    @Override
    public void onNetworkConnected(Context context) {
    }

    @Override
    public void onNetworkUnConnected(Context context) {
        Log.d(TAG, "onNetworkUnConnected");

        notifyBackground();
    }

    private void notifyForeground() {
        if (foregroundListener != null) {
            foregroundListener.onForeground();
        }
    }

    private void notifyBackground() {
        if (foregroundListener != null) {
            foregroundListener.onBackground();
        }
    }

    @Override
    public void onScreenOn(Context context) {
        Log.d(TAG, "onScreenOn");
        // screenOff starts false, so a screen-on before any screen-off is ignored. Example: off →
        // background; on while locked → pending; keyguard gone → foreground.
        if (active && screenOff) {
            screenOff = false;
            if (isKeyguardLocked(context)) {
                foregroundPending = true;
            } else {
                Log.d(TAG, "onScreenOn-->onForegroundChanged(true)");
                foregroundPending = false;
                onForegroundChanged2(context, true);
            }
        }
    }

    @Override
    public void onScreenOff(Context context) {
        Log.d(TAG, "onScreenOff");
        // The !screenOff check drops repeated screen-off events.
        if (active && !screenOff) {
            screenOff = true;
            // If the screen went off while a locked screen-on was still pending, background was
            // already reported at the earlier screen-off, so it is not reported again.
            if (!foregroundPending) {
                Log.d(TAG, "onScreenOff-->onForegroundChanged(false)");
                onForegroundChanged2(context, false);
            }
        }
    }

    @Override
    public void onKeyguardGone(Context context) {
        Log.d(TAG, "onKeyGuardGone");
        if (active) {
            Log.d(TAG, "onKeyGuardGone foreground");
            // Unlocks that were not preceded by a locked screen-on cause no transition.
            if (foregroundPending) {
                foregroundPending = false;
                onForegroundChanged2(context, true);
            }
        }
    }
}
