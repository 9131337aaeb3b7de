/*
 * Static helpers for the live-broadcast screen. They format IDs and title lists, and show a
 * network-speed label colored by whether throughput covers the stream bitrate. They also manage
 * one add-live-node fragment under a fixed tag: showLiveNodeFragment adds it hidden, its state
 * callback reveals the add-node button once a start is reported, and that button's click shows the
 * fragment. The listeners hold the activity weakly and stop once it is gone or finishing.
 * checkLiveTitle asks the server about a title and reports a Boolean through an Observable,
 * sometimes after asking the user. scheduleTask debounces callbacks per key using shared Timer
 * maps.
 */
package com.pelmetro.livevideo.utils;

import com.zalnelia.app.base.view.CommonDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.activity.AddLiveNodeFragment;
import com.pelmetro.livevideo.activity.RedPacketBottomDialog;
import com.pelmetro.livevideo.activity.StateListener;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.BooleanResponse;
import com.pelmetro.livevideo.model.NotifyingObservable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class LiveNodeHelper {
    /**
     * Caches the speed TextView per activity, keyed by the hash of the activity's toString(). Weak
     * references let the view be collected with its activity, after which the lookup falls back to
     * findViewById.
     */
    private static Map<String, WeakReference<TextView>> speedViews = new HashMap<>();

    /**
     * Writes "ID:" plus the text, so "42" becomes "ID:42". It does nothing for a view that is not
     * a TextView or for empty text.
     */
    public static void setIdText(View v, String text) {
        if (!(v instanceof TextView) || CommonUtils.isEmpty(text)) {
            return;
        }

        ((TextView) v).setText("ID:" + text);
    }

    /**
     * Splits titleList on commas and joins the parts with slashes inside 【】 after the live prefix,
     * so ("Live", "a,b") gives "Live【a/b】". An empty titleList gives "".
     */
    public static String formatTitleList(String live, String titleList) {
        StringBuffer sb = new StringBuffer();
        String result = "";

        if (!CommonUtils.isEmpty(titleList)) {
            String[] dataArray = titleList.split(",");
            sb.append(live).append("【");

            for (int i = 0; i < dataArray.length; i++) {
                sb.append(dataArray[i] + "/");
            }

            String conditionText = sb.toString();
            // Drops the final "/" added by the loop before closing the bracket.
            result = conditionText.substring(0, conditionText.length() - 1) + "】";
        }

        return result;
    }

    /**
     * The same comma-to-slash join without a prefix or brackets: "a,b,c" becomes "a/b/c", and
     * empty input becomes "".
     */
    public static String joinWithSlash(String title) {
        StringBuffer sb = new StringBuffer();
        String result = "";

        if (!CommonUtils.isEmpty(title)) {
            String[] dataArray = title.split(",");

            for (int i = 0; i < dataArray.length; i++) {
                sb.append(dataArray[i] + "/");
            }

            String conditionText = sb.toString();
            result = conditionText.substring(0, conditionText.length() - 1);
        }

        return result;
    }

    /**
     * Shows the speed label, making it visible if it is GONE; the view is looked up once per
     * activity and then reused through speedViews.
     */
    public static void updateNetSpeed(Activity activity, int speedTvId, Bundle server_bundle) {
        TextView viewSpeed;
        String hc = String.valueOf(activity.toString().hashCode());

        if (speedViews.get(hc) != null && speedViews.get(hc).get() != null) {
            viewSpeed = speedViews.get(hc).get();
        } else {
            viewSpeed = (TextView) activity.findViewById(speedTvId);
            speedViews.put(hc, new WeakReference<TextView>(viewSpeed));
        }

        if (viewSpeed.getVisibility() == View.GONE) {
            viewSpeed.setVisibility(View.VISIBLE);
        }

        // Bundle.getInt yields 0 for absent keys. For example, NET_SPEED 500, AUDIO_BITRATE 64 and
        // VIDEO_BITRATE 400 give 500 >= 464, so the label shows green text "500KB/S".
        int netSpeedInKb = server_bundle.getInt("NET_SPEED");
        int audioSpeed = server_bundle.getInt("AUDIO_BITRATE");
        int videoSpeed = server_bundle.getInt("VIDEO_BITRATE");

        // Green when the network keeps up with the combined audio and video bitrate, red otherwise
        if (netSpeedInKb >= (audioSpeed + videoSpeed)) {
            viewSpeed.setTextColor(viewSpeed.getResources().getColor(R.color.zb_color_82F208));
        } else {
            viewSpeed.setTextColor(viewSpeed.getResources().getColor(R.color.zb_color_E55435));
        }

        viewSpeed.setText(netSpeedInKb + "KB/S");
    }

    /**
     * Changes clickability only when the add-node view exists and is not GONE.
     */
    public static void setAddNodeClickable(FragmentActivity activity, boolean clickable) {
        View addNodeView = activity.findViewById(R.id.tv_add_live_node);

        if (addNodeView != null && addNodeView.getVisibility() != View.GONE) {
            addNodeView.setClickable(clickable);
        }
    }

    /**
     * Adds the node fragment hidden, and only once: if a fragment already exists under the tag,
     * nothing changes and status and nodeId are ignored. showExistingLiveNodeFragment shows it
     * later.
     */
    public static void showLiveNodeFragment(FragmentActivity activity, boolean status, String nodeId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment nodeFragment = fm.findFragmentByTag("LiveNodeFragment");

        if (nodeFragment != null) {
            return;
        }

        nodeFragment = AddLiveNodeFragment.newInstance(Constants2.liveId, status, nodeId);
        ((AddLiveNodeFragment) nodeFragment).setCallback(new LiveNodeStatusListener(activity));

        // commit() throws if the activity state is already saved, unlike the
        // commitAllowingStateLoss used when showing and hiding.
        fm.beginTransaction().add(R.id.fl_fragment_container, nodeFragment, "LiveNodeFragment").hide(nodeFragment).commit();
    }

    public static void showExistingLiveNodeFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment nodeFragment = fm.findFragmentByTag("LiveNodeFragment");

        if (nodeFragment == null) {
            return;
        }

        fm.beginTransaction().show(nodeFragment).commitAllowingStateLoss();
    }

    /**
     * Returns true only when a visible node fragment was hidden; returns false when the fragment
     * is absent or already hidden.
     */
    public static boolean hideLiveNodeFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment nodeFragment = fm.findFragmentByTag("LiveNodeFragment");

        if (nodeFragment == null) {
            return false;
        }

        if (nodeFragment.isVisible()) {
            fm.beginTransaction().hide(nodeFragment).commitAllowingStateLoss();
            return true;
        }

        return false;
    }

    /**
     * Holds the activity weakly so the fragment's callback does not keep it alive. Stop events are
     * ignored, as is any callback after the activity is gone or finishing.
     */
    static class LiveNodeStatusListener implements StateListener {
        private WeakReference<FragmentActivity> activityRef;

        public LiveNodeStatusListener(FragmentActivity activity) {
            activityRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onStateChanged(boolean starting) {
            if (!starting) {
                return;
            }

            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            FragmentActivity activity = activityRef.get();

            if (activity.isFinishing()) {
                return;
            }

            View netStatusView = activity.findViewById(R.id.tv_net_status);

            // The add-node button is revealed only while the net-status view is not GONE.
            if (netStatusView.getVisibility() == View.GONE) {
                return;
            }

            View addNodeView = activity.findViewById(R.id.tv_add_live_node);
            addNodeView.setVisibility(View.VISIBLE);
            addNodeView.setOnClickListener(new NodeClickListener(activity));
        }
    }

    /**
     * On click, shows the existing node fragment unless the weakly held activity is gone or
     * finishing.
     */
    static class NodeClickListener implements View.OnClickListener {
        private WeakReference<FragmentActivity> activityRef;

        public NodeClickListener(FragmentActivity activity) {
            activityRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onClick(View view) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            FragmentActivity activity = activityRef.get();

            if (activity.isFinishing()) {
                return;
            }

            showExistingLiveNodeFragment(activity);
        }
    }

    /**
     * Returns an Observable at once and notifies it with a Boolean when the check ends. A "000000"
     * code gives true; otherwise the test-live dialog decides. A progress dialog covers the
     * request and is dismissed in both callbacks.
     */
    public static Observable checkLiveTitle(final Activity activity, String title) {
        final Observable observable = new NotifyingObservable();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "checkLiveTitle");
        params.put("service", "CompAppAndroid");
        params.put("title", title);

        Dialog dialog = DialogUtils.showProgressDialog(activity);

        HttpClient2.getInstance().getWithClass("txycommon", params, BooleanResponse.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                BooleanResponse response = (BooleanResponse) o;

                // A null response falls to the else branch and counts as passed.
                if (response != null && !"000000".equals(response.code)) {
                    showTestLiveDialog(activity, observable);
                } else {
                    observable.notifyObservers(true);
                }
            }

            @Override
            public void onFailure2() {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // A failed request is treated like a non-success code, so the user is asked.
                showTestLiveDialog(activity, observable);
            }
        });

        return observable;
    }

    /**
     * Asks whether to mark the live as a test live: "是" notifies false and "否" notifies true. The
     * dialog is not cancelable, so once shown it closes only through a button and a value is
     * delivered.
     */
    private static void showTestLiveDialog(final Activity activity, final Observable observable) {
        CommonDialog cusDialog = new CommonDialog.Builder(activity)
                .setTitle("设置测试直播")
                .setMessage("该直播疑似测试直播，是否设置为测试直播？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        observable.notifyObservers(false);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        observable.notifyObservers(true);
                    }

                }).create();

        cusDialog.setCancelable(false);

        // When the activity is finishing, no dialog is shown and the observers are removed, so no
        // value is ever delivered.
        if (activity.isFinishing()) {
            observable.deleteObservers();
            return;
        }

        cusDialog.show();
   }

    public static void showTipDialog(Activity activity, String title) {
        RedPacketBottomDialog dialog = new RedPacketBottomDialog(activity);
        dialog.setUrl(title);
        dialog.show();
    }

    public interface TaskCallback {
        public void run2();
    }

    /**
     * One Timer per key is kept and reused, and timerTasks holds each key's pending task. Both
     * maps are guarded by the LiveNodeHelper class lock, which scheduleTask and each task's run
     * take.
     */
    private static final HashMap<String, Timer> timers = new HashMap<String, Timer>();
    private static final HashMap<String, TimerTask> timerTasks = new HashMap<String, TimerTask>();

    // Runs the callback after the delay; a pending task under the same key is cancelled first
    public synchronized static void scheduleTask(final String key, int delay, final TaskCallback callback) {
        // Example: two calls 400 ms apart with a 1000 ms delay cancel the first task, so the
        // callback runs once, about 1400 ms after the first call.
        Logger.info("SFChatView", "收到" + key);
        Timer timer;
        if (timers.containsKey(key)) {
            timer = timers.get(key);
        } else {
            timer = new Timer();
        }
        if (timerTasks.containsKey(key)) {
            TimerTask preTask = timerTasks.get(key);
            preTask.cancel();
            // purge() removes the cancelled task from the timer's queue so repeated rescheduling
            // does not pile up dead entries.
            timer.purge();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info("SFChatView", "执行" + key);
                synchronized (LiveNodeHelper.class) {
                    // Removes the entry only if it still holds this task, so a newer task
                    // scheduled under the key is kept.
                    if (timerTasks.get(key) == this) {
                        timerTasks.remove(key);
                    }
                }
                // Runs on the Timer's background thread. Callback exceptions are swallowed because
                // an uncaught one would end that thread and make later schedule calls on this
                // key's timer throw.
                try {
                    callback.run2();
                } catch (Exception e) {
                }
            }
        };
        timers.put(key, timer);
        timerTasks.put(key, timerTask);
        try {
            // schedule throws IllegalStateException once the timer is cancelled or its thread has
            // ended. A negative delay throws IllegalArgumentException on both attempts, and that
            // exception reaches the caller.
            timer.schedule(timerTask, delay);
        } catch (Exception e) {
            // The stored timer can no longer schedule; replace it with a fresh one
            timer = new Timer();
            timers.put(key, timer);
            timerTasks.put(key, timerTask);
            timer.schedule(timerTask, delay);
        }
    }
}
