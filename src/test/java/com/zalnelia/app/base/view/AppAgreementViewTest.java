/*
 * Puts the agreement overlay into a live activity and checks that its list holds five rows. Before
 * the click the stored consent reads as an empty string. A click on the submit view must call the
 * listener's onAgree and make the same lookup return "agreement".
 */
package com.zalnelia.app.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy consent overlay: it lists the five permissions, and agreeing is remembered. */
@RunWith(RobolectricTestRunner.class)
public class AppAgreementViewTest {

    @Test
    public void agreeingIsStoredAndReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppAgreementView view = new AppAgreementView(activity);
        // The view is attached as the activity's content so it is laid out and its clicks dispatch
        // as on screen.
        activity.setContentView(view);
        final boolean[] agreed = new boolean[1];
        view.setAppAgreementViewListener(new AppAgreementView.AgreementListener() {
            @Override
            public void onAgree() {
                agreed[0] = true;
            }
        });
        assertEquals(5, ((ListView) view.findViewById(R.id.lv_list)).getAdapter().getCount());
        // Nothing has been written yet, so this lookup comes back as the empty string.
        assertEquals("", new PreferenceHelper(activity).getString("home_permission_all", "home_permission_id"));

        view.findViewById(R.id.tv_agreement_submit).performClick();

        assertTrue(agreed[0]);
        assertEquals("agreement", new PreferenceHelper(activity).getString("home_permission_all", "home_permission_id"));
    }
}
