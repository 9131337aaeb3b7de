/*
 * Shows the About screen: it sets the page title, then looks up this app's own package info and
 * puts the installed version name into the version label. The lookup runs once in onCreate.
 */
package com.pelmetro.livevideo.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;


public class AboutActivity extends BaseActivity{
    private ImageView ivAbout;
    private TextView tvVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before the findViewById lookups below, or they would find
        // no views.
        initLayout(R.layout.zb_activity_about,1);
        setTitleText("关于我们");
        ivAbout = (ImageView)findViewById(R.id.iv_about);
        tvVersion = (TextView)findViewById(R.id.tv_version);
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            // Flags of 0 ask for the basic package record only, which is enough to read
            // versionName.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            tvVersion.setText("当前版本: "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
