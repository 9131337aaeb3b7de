/*
 * Runs a settings screen whose rows all share one click listener that switches on the view id. The
 * update row starts an update check. The share-download, agreement, privacy and about rows open
 * web pages through PageRouter. The account row goes to the login or the account screen depending
 * on whether a user is logged in, and the report row shows a dialog with a phone number. In debug
 * mode, long-pressing the about row flips AppConfig.netConfigEnabled, stores it and calls
 * AppConfig.initNetwork.
 */
package com.zalnelia.app.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.AppConfig;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.view.CommonDialog;
import com.zalnelia.app.base.main.BaseActivity;
import com.pelmetro.usertrack.FUTAnalytics;

public class SettingActivity extends BaseActivity {
    private RelativeLayout accountItem;
    private RelativeLayout updateItem;
    private RelativeLayout userProtocolItem;
    private RelativeLayout aboutItem;
    private RelativeLayout privacyItem;
    private RelativeLayout reportTelItem;
    private RelativeLayout shareDownloadItem;

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built for every click but only used by the account case.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.rl_update:// 检测更新
                    toast("正在检测新版本...");
                    ZalneLiaApp.getSelf().getAppHelper().checkUpdateWithHint("normal");
                    break;
                case R.id.rl_sharedownload:// 分享下载
                    PageRouter.openBrowser(mContext,true,false,ApiUrls.appDownloadUrl);
                    break;
                case R.id.rl_more_account:// 账号
                    FUTAnalytics.trackEvent("-账号设置-", null);
                    // With no logged-in user, the account row leads to the login screen instead of
                    // the account screen.
                    if (mApp.getLoginUser() == null) {
                        intent.setClass(mContext, MyLoginActivity.class);
                    } else {
                        intent.setClass(mContext, MyAcountActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.rl_user_protocol:// 用户协议
                    PageRouter.openBrowser(mContext,true,false,ApiUrls.userAgreementUrl);
                    break;
                case R.id.rl_report_tel:// 举报电话
                    FUTAnalytics.trackEvent("设置页-举报电话-", null);
                    // The dialog has a single neutral button, and it only dismisses the dialog.
                    new CommonDialog.Builder(mContext).setTitle("举报电话").setMessage("010-55550100").setNeutralButton("", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case R.id.rl_privacy_protocol:// 隐私政策
                    PageRouter.openBrowser(mContext,true,false,ApiUrls.privacyPolicyUrl);
                    break;
                case R.id.rl_about:// 关于我们
                    PageRouter.openBrowser(mContext,true,false,ApiUrls.aboutUrl);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.setting, LAYOUT_TYPE_HEADER);
        setHeaderBar("设置");
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        accountItem = findViewById(R.id.rl_more_account);
        userProtocolItem = findViewById(R.id.rl_user_protocol);
        reportTelItem =findViewById(R.id.rl_report_tel);
        updateItem =findViewById( R.id.rl_update);
        privacyItem = findViewById(R.id.rl_privacy_protocol);
        aboutItem =findViewById( R.id.rl_about);
        shareDownloadItem =findViewById( R.id.rl_sharedownload);
    }

    private void initData() {
        //do nothing
    }

    /**
     * All seven rows share itemClickListener; the about row also gets a long-press handler.
     */
    private void setListeners() {
        accountItem.setOnClickListener(itemClickListener);
        userProtocolItem.setOnClickListener(itemClickListener);
        updateItem.setOnClickListener(itemClickListener);
        reportTelItem.setOnClickListener(itemClickListener);
        privacyItem.setOnClickListener(itemClickListener);
        aboutItem.setOnClickListener(itemClickListener);
        shareDownloadItem.setOnClickListener(itemClickListener);

        // 长按“关于”在调试模式下切换正式/测试接口
        aboutItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The toast is chosen before the flip, so it names the state being switched to.
                // When netConfigEnabled is true, the toast names the formal (production)
                // interface, and the flag becomes false.
                if (AppConfig.debugMode) {
                    if (AppConfig.netConfigEnabled) {
                        toast("切换为正式接口");
                    } else {
                        toast("切换为测试接口");
                    }
                    AppConfig.netConfigEnabled = !AppConfig.netConfigEnabled;
                    // The new value is stored through PreferenceHelper before
                    // AppConfig.initNetwork is called.
                    new PreferenceHelper(mContext).replaceBoolean("doufangnetconfig", "netconfig", AppConfig.netConfigEnabled);
                    AppConfig.initNetwork();
                }
                // Returning false leaves the long press unconsumed, so Android still delivers the
                // normal click on release and the about page opens too.
                return false;
            }
        });
    }
}
