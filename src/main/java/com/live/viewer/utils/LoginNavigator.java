/*
 * Opens the login screen for a result from whichever kind of context the caller holds.
 */
package com.live.viewer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.R;

public class LoginNavigator {
    /**
     * An activity with a parent lets the parent start the login, so the parent's onActivityResult
     * receives requestCode; otherwise the activity itself starts it. Both paths play the push-left
     * transition. A non-Activity context cannot receive a result, so requestCode goes unused
     * there. A null context is ignored.
     */
    public static void startLoginForResult(Context context, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = createLoginIntent(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parentActivity = activity.getParent();
            if (intent != null) {
                if (parentActivity != null) {
                    parentActivity.startActivityForResult(intent, requestCode);
                    parentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        } else {
            if (intent != null) {
                // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context
                // that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns null only for a null context, which the caller has already ruled out.
     */
    private static Intent createLoginIntent(Context context) {
        if (context == null) {
            return null;
        }
        return new Intent(context, MyLoginActivity.class);
    }
}
