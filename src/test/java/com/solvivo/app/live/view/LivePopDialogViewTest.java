/*
 * Checks that the pop-up ads dialog can be built on a plain activity and shown. The activity gets
 * the app theme before the dialog is made from it, so the dialog is given a context with that
 * theme; isShowing() confirms show() went through.
 */
package com.solvivo.app.live.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalnelia.app.R;
import com.zalnelia.app.ZalneLiaApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The pop-up ads dialog opens over the screen that made it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZalneLiaApp.class)
public class LivePopDialogViewTest {

    @Test
    public void theDialogOpensOverItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LivePopDialogView dialog = new LivePopDialogView(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
