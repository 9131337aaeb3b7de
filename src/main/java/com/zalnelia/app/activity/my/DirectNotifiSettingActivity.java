/*
 * Lets the user switch personalised push on or off. The switch starts from the stored
 * "home_permission_all" preference, and each tap writes the new state back and mirrors it into
 * NetConfig.permissionFlag.
 */
package com.zalnelia.app.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.common.utils.PreferenceHelper;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.net.NetConfig;

/**
 * 定向推送设置界面
 */
public class DirectNotifiSettingActivity extends BaseActivity {

    private Switch directSwitch;
    private TextView descText;
    private Boolean notifyEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.directnotifi_setting, 1);
        setHeaderBar("定向推送设置");

        initViews();
        initData();
        registerListener();
    }

    private void initViews(){
        directSwitch = (Switch) findViewById(R.id.swv_direct);
        descText = (TextView) findViewById(R.id.tv_desc);
    }

    private void initData(){
        String pushState = new PreferenceHelper(mContext)
                .getString("home_permission_all", "on");
        // Any stored value other than "on" counts as disabled; a missing value falls back to "on",
        // so the switch starts enabled.
        if ("on".equals(pushState)) {
            notifyEnabled = true;
        } else {
            notifyEnabled = false;
        }
        directSwitch.setChecked(notifyEnabled);
        descText.setText("根据您的浏览，个性化推送资讯和房源");
    }

    private void registerListener(){
        directSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A click listener on a CompoundButton runs after the toggle, so isChecked already
                // reports the new state.
                notifyEnabled = directSwitch.isChecked();
                String def = "on";
                if (notifyEnabled){
                    // The flag holds the same choice as "1" or "0". It is set only when the switch
                    // is tapped, not when the screen opens.
                    NetConfig.permissionFlag = "1";
                    def = "on";
                }else {
                    NetConfig.permissionFlag = "0";
                    def = "off";
                }
                new PreferenceHelper(mContext).putString("home_permission_all", "on", def);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
