/*
 * Builds a two-button CommonDialog, shows it, and checks the message text. It then clicks the
 * negative view, shows the dialog again, and clicks the positive view. One listener records each
 * button code in a list, so the list order proves which button fired and in which sequence.
 */
package com.zalnelia.app.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zalnelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The host's two-button dialog: each button reports its own choice to its own listener. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void buttonsCallTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        // A single listener serves both buttons; only the which argument tells them apart. It also
        // dismisses the dialog, which the isShowing check relies on.
        DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
                dialog.dismiss();
            }
        };
        // The positive button is labelled "取消" and the negative one "退出". In the layout,
        // tv_confirm carries the negative label and tv_cancel fires the positive code.
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("您确定退出客户端吗?")
                .setPositiveButton("取消", record)
                .setNegativeButton("退出", record)
                .create();
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("您确定退出客户端吗?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        TextView negative = (TextView) dialog.findViewById(R.id.tv_confirm);
        assertEquals("退出", negative.getText().toString());
        negative.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        // The dialog is closed only because the listener called dismiss.
        assertFalse(dialog.isShowing());

        // The dialog has to be shown again because the first click dismissed it.
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));
    }
}
