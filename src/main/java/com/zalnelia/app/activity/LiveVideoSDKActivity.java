/*
 * Reads the "from" extra to choose one of three LiveLauncher entry points ("1" live id, "2" share
 * bid, "3" simple), then closes itself.
 */
package com.zalnelia.app.activity;

import android.os.Bundle;

import com.zalnelia.app.base.main.BaseActivity;
import com.live.viewer.utils.LiveLauncher;

/**
 * 直播SDK
 */

public class LiveVideoSDKActivity extends BaseActivity {
    String fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromType = getIntent().getStringExtra("from");
        String bid = getIntent().getStringExtra("bid");
        if ("1".equals(fromType)) {
            // 跳转直播
            LiveLauncher.openLive(LiveVideoSDKActivity.this, getIntent().getStringExtra("liveId"));
        } else if ("2".equals(fromType)) {
            LiveLauncher.openLiveWithShare(LiveVideoSDKActivity.this,bid);
        } else if ("3".equals(fromType)) {
            LiveLauncher.openLiveSimple(LiveVideoSDKActivity.this);
        }
        // Finishes right after launching, and also when "from" matches none of the three values.
        finish();
    }
}
