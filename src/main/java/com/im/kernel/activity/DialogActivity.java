/*
 * Shows a non-cancelable alert with the intent's "message" extra. Confirming or pressing back
 * dismisses it, sets the static finished flag and opens the break activity configured in
 * ChatManager with NEW_TASK and CLEAR_TOP. The flag is shared by every instance: onCreate clears
 * it, the two exit paths set it, and onDismiss finishes the activity only when it is set, so a
 * dismissal without it keeps the activity open.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.widget.SolvivoDialog;

public class DialogActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Shared by all instances; the two exit paths and the early-finish branch set it true, and the
     * end of onCreate sets it false.
     */
    public static boolean finished = true;
    Context mContext;
    private SolvivoDialog.Builder builder;
    private SolvivoDialog mDialog;
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        message = getIntent().getStringExtra("message");
        builder = new SolvivoDialog.Builder(this);
        initViews();
        // A false flag left by an earlier instance makes a newly launched one finish at once, even
        // though initViews has already shown its dialog; a recreated instance keeps its prompt.
        if (!finished && savedInstanceState == null) {
            finished = true;
            finish();
        }
        finished = false;
    }

    private void initViews() {
        builder.setTitle("安全提示");
        builder.setMessage(message);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finished = true;
                Intent intent3 = new Intent(mContext, ChatManager.getInstance().getImuiConfigs().getBreakActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
            }
        });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        // The dialog is not cancelable, so this listener is what routes a back press to onKeyDown;
        // only ACTION_DOWN is forwarded, so the key release does not repeat the exit.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && onKeyDown(keyCode, event);
            }
        });
        mDialog.show();
        // Registered after show; onDismiss then finishes the activity only if finished was set
        // before the dismiss happened.
        mDialog.setOnDismissListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键：关闭对话框并跳转到配置的界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mDialog.dismiss();
            finished = true;
            Intent intent3 = new Intent(mContext, ChatManager.getInstance().getImuiConfigs().getBreakActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent3);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        if (finished) {
            finish();
        }
    }
}
