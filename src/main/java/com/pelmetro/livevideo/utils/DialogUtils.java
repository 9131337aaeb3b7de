/*
 * Builds and shows the app's modal dialogs, toasts and a progress spinner, and sends one
 * fire-and-forget request to the live service. Most helpers create a CommonDialog through its
 * builder, turn off back-button cancelling, and show it straight away. Buttons that end a screen
 * dismiss the dialog before finishing the Activity. The live-exit dialog passes the user's choice
 * to an ExitDialogListener instead of acting itself. Callers must pass a Context that can host a
 * window, and for the Activity variants one that is still running.
 */
package com.pelmetro.livevideo.utils;

import com.zalnelia.app.base.view.CommonDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ModifyLiveResponse;

import java.util.HashMap;

public class DialogUtils {
    
    
    /**
     * The positive button closes the calling Activity, and the negative button only dismisses the
     * dialog.
     */
    public static void showConfirmDialog(final Activity activity, String title, String message, String positiveButtonTitle, String negativeButtonTitle) {
        
       CommonDialog dialog =   new CommonDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(positiveButtonTitle, new OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                // The custom slide animation must follow finish() to replace the default exit
                // transition.
                activity.overridePendingTransition(R.anim.zb_push_right_in, R.anim.zb_push_right_out);
            }
        }).setNegativeButton(negativeButtonTitle,new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Without this, the back button could close the dialog without either button's action
        // running.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows a message with one fixed-label button that only dismisses; nothing else happens after
     * it.
     */
    public static void showMessageDialog(Context context, String msg) {
       CommonDialog dialog=  new CommonDialog.Builder(context).setMessage(msg).setPositiveButton("知道了",new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
        ).create();
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Like showMessageDialog, but the button also finishes the Activity.
     */
    public static void showMessageAndFinish(final Activity activity, String msg) {
        if(activity.isFinishing()) {//如果Activity已经结束了则不显示dialog
            return;
        }
        CommonDialog dialog=  new CommonDialog.Builder(activity).setMessage(msg).setPositiveButton("知道了",new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        }
        ).create();
        dialog.setCancelable(false);
        dialog.show();
     }
    
    /**
     * The button set as positive only dismisses, and the one set as negative dismisses and then
     * finishes the Activity, so the labels decide which choice leaves the screen.
     */
    public static void showExitDialog(final Activity activity) {
         CommonDialog dialog = new CommonDialog.Builder(activity).setMessage("是否退出直播?").
         setPositiveButton("取消",new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("确定", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        }
        ).create();
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Receives the choice made in showLiveExitDialog; each method is called before the dialog is
     * dismissed.
     */
    public interface ExitDialogListener{
        /**
         * 结束直播
         */
        void onStop2();
        /**
         * 暂停直播
         */
        void onSuspend();
    }
    
    
    /**
     * Inflates a custom layout with stop, suspend and close controls into a platform AlertDialog.
     */
    public static void showLiveExitDialog(Context context, final ExitDialogListener listener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.zb_live_exit_dialog, null);
        final TextView tv_stop = (TextView)view.findViewById(R.id.tv_stop);
        final TextView tv_suspend = (TextView)view.findViewById(R.id.tv_suspend);
        final ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        
        builder.setView(view);
        final android.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // With a null listener, the stop and suspend views get no click handler, so only the close
        // icon does anything.
        if(listener != null) {
            tv_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStop2();
                    dialog.dismiss();
                }
            });
            tv_suspend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSuspend();
                    dialog.dismiss();
                }
            });
        }
        // The close icon only dismisses and tells the listener nothing.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Centres a short toast on the screen rather than using the default position.
     */
    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    /**
     * Returns the dialog it has already shown; the caller keeps it and must dismiss it, because
     * touching outside does not close it.
     */
    public static Dialog showProgressDialog(Context mContext) {
        Dialog mDialog = new Dialog(mContext, R.style.zb_actionSheetdialog);
        mDialog.setContentView(R.layout.zb_view_progress);
        mDialog.setCanceledOnTouchOutside(false);
        // Makes the window background transparent so only the progress layout shows.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.show();
        return mDialog;
    }
    
    /**
     * Sends a buildVod request for the given live id, with the current user as operator; its
     * outcome is only logged and nothing is reported to the caller.
     */
    public static void requestBuildVod(String zhiboId){
        HashMap<String, String> mes = new HashMap<String, String>();
        mes.put("messagename", "buildVod");
        mes.put("service", "CompAppAndroid");
        mes.put("zhiboId", zhiboId);
        // Reads the user id from LiveManager's user info at call time, so that info must be set
        // before this runs.
        mes.put("optUserId", LiveManager.getInstance().getUserInfo().userid);
        HttpClient2.getInstance().getWithClass("txylive", mes, ModifyLiveResponse.class, new HttpClient2.HttpCallback(){
            @Override
            public void onSuccess(Object obj) {
                Logger.debug("lijx", "buildVod调用成功");
            }
            @Override
            public void onFailure2() {
                Logger.debug("lijx", "buildVod调用失败");
            }});
    }
}
