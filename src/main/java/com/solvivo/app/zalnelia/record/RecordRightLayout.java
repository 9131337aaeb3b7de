/*
 * Right-side control column of the recording screen, with camera-switch, flash, filter and speed
 * buttons. Camera and flash clicks act directly on the shared recorder from VideoRecordSDK when
 * one exists, and keep the local front-camera and torch flags in step with the icons. Filter and
 * speed clicks go to the IRecordRightLayout listener, which must be set before those buttons are
 * tapped.
 */
package com.solvivo.app.zalnelia.record;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.utils.Constants;
import com.solvivo.app.zalnelia.utils.Utils;
import com.tencent.qcloud.ugckit.module.record.VideoRecordSDK;
import com.tencent.ugc.TXUGCRecord;

public class RecordRightLayout extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = "RecordRightLayout";
    private Activity mActivity;
    private IRecordRightLayout mRecordRightLayoutListener;
    LinearLayout ll_righttop, ll_switch_camera, ll_speed, ll_filter, ll_flash;
    ImageView iv_camera, iv_speed, iv_filter, iv_flash;
    TextView tv_filter;

    /**
     * True means the front camera, which hides the flash button. It is public, so callers can read
     * or change it before calling updateCameraView.
     */
    public boolean mFrontCameraFlag = true;
    /**
     * Tracks whether the torch was turned on from this layout. Switching camera and closeTorch
     * both clear it.
     */
    private boolean mIsTorchOpenFlag;

    public RecordRightLayout(Context context) {
        super(context);
        initViews();
    }


    public RecordRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordRightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Casts the context to Activity, so creating this view with any other context throws
        // ClassCastException.
        mActivity = (Activity) getContext();
        inflate(mActivity, R.layout.df_record_right_layout, this);
        ll_righttop = findViewById(R.id.ll_righttop);
        ll_switch_camera = findViewById(R.id.ll_switch_camera);
        ll_speed = findViewById(R.id.ll_speed);
        ll_filter = findViewById(R.id.ll_filter);
        ll_flash = findViewById(R.id.ll_flash);
        iv_camera = findViewById(R.id.iv_camera);
        iv_speed = findViewById(R.id.iv_speed);
        iv_filter = findViewById(R.id.iv_filter);
        tv_filter = findViewById(R.id.tv_filter);
        iv_flash = findViewById(R.id.iv_flash);

        //如果是用来拍照的 影藏变速功能
        if (Constants.MAX_VIDEO_NUMBER == 0) {
            ll_speed.setVisibility(GONE);
        }
        ll_switch_camera.setOnClickListener(this);
        ll_flash.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        ll_speed.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_switch_camera) {
            switchCamera();
        } else if (v.getId() == R.id.ll_flash) {
            toggleTorch();
        } else if (v.getId() == R.id.ll_filter) {
            // Throws NullPointerException if setRecordRightLayoutListener has not been called.
            mRecordRightLayoutListener.onShowBeautyPanel();
        } else if (v.getId() == R.id.ll_speed) {
            mRecordRightLayoutListener.onShowSpeedPanel();
        }

    }


    private void switchCamera() {
        // The flag flips before the icons update, so the UI shows the new camera. The torch flag
        // is cleared without a toggleTorch call to the recorder.
        mFrontCameraFlag = !mFrontCameraFlag;
        mIsTorchOpenFlag = false;
        updateCameraView();
        // If no recorder exists yet, the flag and icons still change and the choice is still
        // passed to Utils.
        TXUGCRecord record = VideoRecordSDK.getInstance().getRecorder();
        if (record != null) {
            record.switchCamera(mFrontCameraFlag);
        }

        Utils.setCurrentCamera(mActivity, mFrontCameraFlag);
    }

    /**
     * 更新前后摄像头view
     */
    public void updateCameraView() {
        // On the front camera the flash button is hidden and its icon reset to off. On the back
        // camera the button is shown and its icon is left as it was.
        if (mFrontCameraFlag) {
            iv_flash.setImageResource(R.drawable.df_flash_off);
            ll_flash.setVisibility(GONE);

            iv_camera.setImageResource(R.drawable.df_camera_front);
        } else {

            ll_flash.setVisibility(VISIBLE);
            iv_camera.setImageResource(R.drawable.df_camera_back);
        }
    }

    /**
     * 打开/关闭闪光灯
     */
    private void toggleTorch() {
        // Each tap flips the flag. For example, off to on sets the on icon and calls
        // toggleTorch(true), and the next tap reverses both.
        mIsTorchOpenFlag = !mIsTorchOpenFlag;
        if (mIsTorchOpenFlag) {
            iv_flash.setImageResource(R.drawable.df_flash_on);
            TXUGCRecord record = VideoRecordSDK.getInstance().getRecorder();

            if (record != null) {
                record.toggleTorch(true);
            }
        } else {

            iv_flash.setImageResource(R.drawable.df_flash_off);

            TXUGCRecord record = VideoRecordSDK.getInstance().getRecorder();
            if (record != null) {
                record.toggleTorch(false);
            }
        }
    }

    /**
     * Does nothing unless the torch flag is set. It then clears the flag and resets the icons but
     * makes no recorder call.
     */
    public void closeTorch() {
        if (mIsTorchOpenFlag) {
            mIsTorchOpenFlag = false;
            //闪关灯按钮UI修改
            if (mFrontCameraFlag) {
                iv_flash.setImageResource(R.drawable.df_flash_off);
                ll_flash.setVisibility(GONE);
                iv_camera.setImageResource(R.drawable.df_camera_front);
            } else {
                iv_flash.setImageResource(R.drawable.df_flash_off);
                ll_flash.setVisibility(VISIBLE);
                iv_camera.setImageResource(R.drawable.df_camera_back);
            }
        }
    }

    public void setRecordRightLayoutListener(IRecordRightLayout mRecordRightLayoutListener) {
        this.mRecordRightLayoutListener = mRecordRightLayoutListener;
    }
}
