/*
 * Shows a Baidu street-view panorama at the coordinates passed in the intent. The map manager is
 * set up first, and a key check failure shows as a toast. The panorama view then fills the content
 * layout. It resumes, pauses and is destroyed with the activity, and the manager is destroyed
 * after it. Load errors arrive as JSON and are shown as a toast.
 */
package com.im.kernel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.zalnelia.app.R;

import org.json.JSONObject;

public class LBSShowPanoAcitivy extends BaseActivity implements View.OnClickListener, PanoramaViewListener {

    private static final String TAG = "LBSShowPanoAcitivy";

    private PanoramaView mPanoView;

    private BMapManager mBMapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBMapManager = new BMapManager(this.getApplicationContext());
        mBMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int iError) {
                // 300: key verification failed
                if (iError == 300) {
                    // The permission callback is posted to the UI thread before the toast is
                    // shown.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(LBSShowPanoAcitivy.this, "百度地图KEY验证失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        initView();
        initData();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        setView(R.layout.im_activity_lbsshowpano);
        setTitle("街景");
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        mPanoView = new PanoramaView(LBSShowPanoAcitivy.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPanoView.setLayoutParams(layoutParams);
        mPanoView.setClickable(true);
        mPanoView.setPanoramaViewListener(this);
        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        llContent.addView(mPanoView);
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras default to 0.0; setPanorama receives longitude first, then latitude.
        double lat = intent.getDoubleExtra("lat", 0D);
        double lng = intent.getDoubleExtra("lng", 0D);
        mPanoView.setPanorama(lng, lat);

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {

    }

    @Override
    public void onLoadPanoramaError(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            final String error = jsonObject.getString("error");
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_header_left) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPanoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPanoView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The panorama view is destroyed before the map manager it was set up with.
        mPanoView.destroy();
        mBMapManager.destroy();
        super.onDestroy();
    }

    /**
     * Converts dp to pixels, rounding half up: density 1.5 and 15dp give 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onCustomMarkerClick(String arg0) {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onMoveStart() {

    }

}
