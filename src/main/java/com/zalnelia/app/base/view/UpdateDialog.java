/*
 * Shows a version string and release notes in a dialog with a close icon and an update button. The
 * constructor inflates the layout, looks up the views and registers the dialog as the click
 * handler for both controls. `setUpdateInfo` fills in the texts and sizes the content block, and a
 * layout listener tunes its height and line spacing from the rendered line count. Clicks go to a
 * single `UpdateListener`, so it must be set before clicks have any effect.
 */
package com.zalnelia.app.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.LogUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener{

    private View dialogView;
    private TextView versionText;
    private ImageView closeIcon;
    private TextView contentText;
    private Button updateButton;
    private LinearLayout contentLayout;

    private UpdateListener updateListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public UpdateDialog(Context context){
        super(context, R.style.Theme_Light_Dialog);
        dialogView = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, null);
        setContentView(dialogView);
        versionText = (TextView) dialogView.findViewById(R.id.tv_new_version_code);
        closeIcon = (ImageView) dialogView.findViewById(R.id.iv_close_update_dialog);
        contentText = (TextView) dialogView.findViewById(R.id.tv_update_dialog_content);
        updateButton = (Button) dialogView.findViewById(R.id.btn_version_dialog_update);
        contentLayout = (LinearLayout) dialogView.findViewById(R.id.ll_update_content);
        // Makes long release notes scroll inside the fixed-height text view instead of overflowing
        // it.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeIcon.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    public void setUpdateListener(UpdateListener updateListener){
        this.updateListener = updateListener;
    }

    public void setUpdateInfo(String updateContent,String versionString){
        // A null `updateContent` throws `NullPointerException` here, before any view is touched.
        updateContent = updateContent.trim();
        versionText.setText(versionString);
        contentText.setText(updateContent);
        // The content block starts at 170dp tall and is only ever lowered to 120dp by the listener
        // below, never raised.
        final LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StringUtils2.dip2px(170f));
        final ViewTreeObserver vto = contentText.getViewTreeObserver();
        // The listener stays registered, so it runs on every layout pass. Each call to this method
        // replaces the previous one. It changes the same params object that is assigned below, so the new
        // height takes effect on a later layout.
        if (layoutListener != null) {
            vto.removeGlobalOnLayoutListener(layoutListener);
        }
        vto.addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int line = contentText.getLineCount();
                LogUtils.logDebug("setUpdateContentText", "行数：" + line);
                // A line count of 2 gives a 120dp block with 10dp spacing, 4 or 5 keeps 170dp with
                // 10dp spacing, and 8 keeps 170dp with 5dp spacing.
                if (line <= 3) {
                    layoutParams.height = StringUtils2.dip2px(120f);
                }
                if (line > 5) {
                    contentText.setLineSpacing(StringUtils2.dip2px(5f), 1f);
                } else {
                    contentText.setLineSpacing(StringUtils2.dip2px(10f), 1f);
                }
            }
        });
        // Margins are 10dp left, 15dp top, 5dp right and none at the bottom, on the same params
        // object the listener edits.
        layoutParams.setMargins(StringUtils2.dip2px(10.0F), StringUtils2.dip2px(15.0F), StringUtils2.dip2px(5.0F), 0);
        contentLayout.setLayoutParams(layoutParams);
    }

    public void setCloseHidden(boolean isHidden){
        closeIcon.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored. The dialog never dismisses itself here, so the
        // listener must close it if needed.
        if(updateListener == null){
            return;
        }
        if(v.getId() == R.id.iv_close_update_dialog){
            updateListener.onCloseClick();
        }else if(v.getId() == R.id.btn_version_dialog_update){
            updateListener.onUpdateClick();
        }
    }

    public interface UpdateListener{

        void onCloseClick();
        void onUpdateClick();
    }
}
