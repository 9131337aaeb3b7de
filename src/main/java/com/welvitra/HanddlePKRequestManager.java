/*
 * Opens, shows, hides and closes one shared PK request fragment in the activity found from a
 * Context. It goes into R.id.rl_add with bottom slide animations. The fragment sits in a static
 * field that every method reads. handlerPkFragment creates, reveals or pops it, hideFragment hides
 * it, and setPKFragmentUI switches it to loading. Open, close and hide calls do nothing while
 * another package's activity is on top.
 */
package com.welvitra;

import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.fragments.LiveSendPKRequestFragment;
import com.pelmetro.livevideo.model.LiveRoomInfo;

import java.util.List;

public class HanddlePKRequestManager {

    public static LiveSendPKRequestFragment liveSendPKRequestFragment;


    /**
     * @param open   true  发起pk请求
     *               false  取消pk请求
     */
    public static boolean handlerPkFragment(Context context, boolean open, LiveSendPKRequestFragment.HostSelectListener listener, LiveRoomInfo liveRoomInfo) {
        // Returns false with no transaction when the top task belongs to another package.
        if (isApplicationBroughtToBackground(context)) return false;
        // The context must resolve to a FragmentActivity for this cast to succeed.
        androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) CommonUtils.scanForActivity(context);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (open) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A single instance lives in the static field. Only the first open in an activity creates
            // and adds it to the back stack. Later opens in that activity just show it, so their
            // listener and room info are ignored.
            if (liveSendPKRequestFragment == null || liveSendPKRequestFragment.getActivity() != activity) {
                liveSendPKRequestFragment = new LiveSendPKRequestFragment();
                liveSendPKRequestFragment.setListener(listener);
                Bundle bundle = new Bundle();
                // Without room info the arguments are an empty Bundle with no createuserid key.
                if (liveRoomInfo != null) {
                    bundle.putString("createuserid", liveRoomInfo.createuserid);
                }
                liveSendPKRequestFragment.setArguments(bundle);
                // The four-argument form also sets pop animations, so popping the back stack
                // slides the panel down too.
                transaction.setCustomAnimations(R.anim.zb_anim_dialog_bottom_in, R.anim.zb_anim_dialog_bottom_out, R.anim.zb_anim_dialog_bottom_in, R.anim.zb_anim_dialog_bottom_out)
                        .add(R.id.rl_add, liveSendPKRequestFragment)
                        .addToBackStack(LiveSendPKRequestFragment.class.getName()).commit();
            } else {
                // Here a show sets only the enter and exit animations, and nothing is added to the
                // back stack.
                transaction.setCustomAnimations(R.anim.zb_anim_dialog_bottom_in, R.anim.zb_anim_dialog_bottom_out)
                        .show(liveSendPKRequestFragment)
                        .commit();
            }
        } else {
            // A fragment hidden by hideFragment is not visible, so closing it here pops nothing,
            // keeps the field and returns false.
            if (liveSendPKRequestFragment != null && liveSendPKRequestFragment.isVisible()) {
                // The inclusive flag pops the named entry itself, removing the fragment added on
                // first open.
                fragmentManager.popBackStack(LiveSendPKRequestFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Clearing the field makes the next open build a new fragment.
                liveSendPKRequestFragment = null;
                // True only when a visible fragment was actually closed.
                return true;
            }
        }
        // Every open path reaches this line and returns false.
        return false;
    }

    public static LiveSendPKRequestFragment getLiveSendPKRequestFragment() {
        return liveSendPKRequestFragment;
    }

    /**
     * Call only after an open has set the field, since it is passed to hide without a null check.
     */
    public static void hideFragment(Context context) {
        if (isApplicationBroughtToBackground(context)) return;
        ((androidx.fragment.app.FragmentActivity) CommonUtils.scanForActivity(context)).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.zb_anim_dialog_bottom_in, R.anim.zb_anim_dialog_bottom_out).hide(liveSendPKRequestFragment).commit();
    }

    /**
     * Does nothing when no fragment exists.
     */
    public static void setPKFragmentUI() {
        if (liveSendPKRequestFragment != null) {
            liveSendPKRequestFragment.showLoading(true);
        }
    }

    /**
     * Reads the single most recent task. If the list is empty it returns false, so the app counts
     * as foreground.
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // For example, a top activity from another package returns true, while one from this
            // package returns false.
            return !topActivity.getPackageName().equals(context.getPackageName());
        }
        return false;
    }
}
