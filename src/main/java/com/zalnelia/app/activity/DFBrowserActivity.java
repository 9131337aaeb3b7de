/*
 * Hosts a web page inside the app and links it to native features. onCreate reads the URL and
 * display options from the launching intent, and initView sets up the web view, its two clients
 * and three script-callable objects, then syncs cookies and loads the page with extra headers.
 * bridgeAllowed is recomputed from the host on each load and page start, and every bridge method
 * returns at once while it is false. After a page finishes, injected scripts scrape share tags
 * into the share_* fields, which share() fills with defaults and hands to the share dialog.
 * File-chooser callbacks wait in fields until onActivityResult delivers the picked image, and a
 * login broadcast reloads a given URL with fresh cookies.
 */
package com.zalnelia.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.chenenyu.router.annotation.Route;
import com.zalnelia.app.R;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.WapRouteManager;
import com.zalnelia.app.base.util.DesUtils;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.share.ShareDialogManager;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.usertrack.FUTAnalytics;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 在APP内打开wap页面
 */
@Route("/app/DFBrowserActivity")
public class DFBrowserActivity extends BaseActivity {

    /**
     * webview
     */
    private WebView webView;
    /**
     * 加载进度条
     */
    private ProgressBar progressBar;
    /**
     * 打开网页的地址
     */
    private String wapUrl;

    /**
     * soufunclient标签  顺序：页面id-分享内容-分享链接-分享头图
     */
    private String[] soufunclient;

    /**
     * Set true by showSource once the soufunclient tag is parsed, and cleared in
     * shouldOverrideUrlLoading on each intercepted navigation.
     */
    private boolean haveSoufunclient = false;
    /**
     * soufunclient-页面id
     */
    private String page_id = "";
    /**
     * 分享内容
     */
    private String share_content = "";
    /**
     * 分享链接
     */
    private String share_url = "";
    /**
     * 分享图片
     */
    private String share_logourl = "";
    /**
     * 分享标题
     */
    private String share_title = "";
    /**
     * 小程序链接
     */
    private String share_miniapp_url = "";
    /**
     * Title from the intent, shown in the header whenever the page title is not used or is empty.
     */
    private String headerTitle = "";
    //默认需要同步cookie
    private boolean isneedSyncCookie = true;
    //用于修改标题为wap的标题，默认为true，改标题为wap的标题
    private boolean useWapTitle = true;
    //用户修改是否有分享，默认有分享
    private boolean haveShare = true;

    /**
     * Callback from the openFileChooser overloads (single Uri); it waits here until
     * onActivityResult answers it and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser; onActivityResult checks it before uploadMessage, and
     * onActivityResultAboveL answers and clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    //当前页面是否可调用本地接口
    private volatile boolean bridgeAllowed = false;

    private boolean isTrustedHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equals(Uri.parse(wapUrl).getHost())
                || host.equals("realty.example") || host.endsWith(".realty.example"));
    }

    /** Shows the header's close button, which leaves the page at once (back steps through its history). */
    private void setHeaderClostBtnVisible() {
        baseLayout.btnClose.setVisibility(View.VISIBLE);
        baseLayout.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_dfbrowser, LAYOUT_TYPE_HEADER);
        setHeaderClostBtnVisible();

        // appendParam runs before anything else reads wapUrl, so the first load, the host check
        // and the share fallback all use the form with the "src=client" marker.
        wapUrl = getIntent().getStringExtra("wapurl");
        wapUrl = StringUtils2.appendParam(wapUrl, "src=client");
        useWapTitle = getIntent().getBooleanExtra("useWapTitle", true);
        haveShare = getIntent().getBooleanExtra("haveShare", true);
        headerTitle = getIntent().getStringExtra("headerTitle");
        // With no headerTitle there is nothing to fall back on, so the page title is used even
        // when the intent passed useWapTitle=false.
        useWapTitle = StringUtils2.isEmpty(headerTitle) ? true : useWapTitle;
        // initView starts the first load. initFilter registers loginReceiver, which onDestroy
        // unregisters, so the two calls must stay paired.
        initView();
        initFilter();

        // On Android N and later, this replaces the process-wide VM policy with one built from a
        // fresh builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }


    }

    @Override
    protected void headerRightClickListener() {
        super.headerRightClickListener();
        // The right header button appears only when haveShare is true; onPageFinished and
        // onReceivedTitle set it with the share icon.
        share();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.view_progressbar);

        webView = (WebView) findViewById(R.id.webView);
        // Appends the app tag and NetworkConfig.versionName to the default user agent, so pages
        // served to this view can tell they are inside the app.
        webView.getSettings().setUserAgent(webView.getSettings().getUserAgentString() + " ZalneLia/" + NetworkConfig.versionName);

        // The bridges are added only when the start URL passes isUrl. The scripts in
        // onPageFinished call these objects by the names "local_obj" and "passport", so renaming
        // one breaks the scraping.
        if (StringUtils2.isUrl(wapUrl)) {
            webView.addJavascriptInterface(new JavaScriptBridge(), "doufangapp");
            webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            webView.addJavascriptInterface(new InJavaScriptLogin(), "passport");
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clears the scraped share data and page id on every intercepted navigation, so
                // tags from the previous page don't leak into the next share.
                share_url = "";
                share_content = "";
                share_logourl = "";
                share_title = "";
                share_miniapp_url = "";
                page_id = "";
                haveSoufunclient = false;

                // Any URL not starting with "http" is handled natively and returns true, so the
                // web view never loads it. http and https return false and load in place.
                if (!url.startsWith("http")) {
                    Uri u = Uri.parse(url);
                    try {
                        // Custom-scheme links whose host contains "waptoapp" go to
                        // WapRouteManager. If it cannot route the link, the system ACTION_VIEW
                        // handler is tried instead.
                        if (!StringUtils2.isEmpty(u.getHost()) && u.getHost().contains("waptoapp")) {
                            if (WapRouteManager.getInstance().openWapRoute(mContext, u)) {
                                //针对直播做finish
                                if ("/livebroad".equals(u.getPath()) ||
                                        "/zhiboroom".equals(u.getPath())) {
                                    finish();
                                }
                            } else {
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, u));
                            }
                        } else if (url.startsWith("alipays:")) {
                            try {
                                mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            } catch (Exception e) {
                                new CommonDialog.Builder(mContext).setMessage("未检测到支付宝客户端，请安装后再试。")
                                        .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Uri u = Uri.parse("https://d.alipay.com");
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, u));
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }

                        } else {
                            // Every other scheme goes to the system. A missing handler throws, and
                            // the outer catch only prints the error.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, u));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns true even when launching failed, so the web view still skips the
                    // URL.
                    return true;
                } else
                    return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed before the page's scripts run, so navigating to a host that fails
                // isTrustedHost turns every bridge method into a no-op for that page. The field is
                // volatile because bridge calls arrive off the UI thread.
                bridgeAllowed = isTrustedHost(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Logs every loaded resource at error level.
                LogUtils.logError("onLoadResource", url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears share fields before the scrape scripts below refill them. share_logourl
                // and page_id are not reset here, so values from an earlier showSource can survive
                // until the next intercepted navigation.
                share_url = "";
                share_title = "";
                share_content = "";
                share_miniapp_url = "";
                // The page title wins when useWapTitle is set and the title is non-empty.
                // Otherwise headerTitle is shown if present, and the header is left unchanged if
                // neither applies.
                if (useWapTitle && !StringUtils2.isEmpty(view.getTitle())) {
                    if (haveShare) {
                        setHeaderBarAndRightButton(view.getTitle(), null, R.drawable.img_browsershare);
                    } else {
                        setHeaderBar(view.getTitle());
                    }

                } else if (!StringUtils2.isEmpty(headerTitle)) {
                    setHeaderBar(headerTitle);
                }
                // Each script passes a tag's inner HTML to a bridge method. If the tag is absent,
                // indexing [0] gives undefined and reading innerHTML throws in the page, so the
                // method is not called and the cleared field stays empty.
                if (StringUtils2.isUrl(url)) {
                    view.loadUrl("javascript:window.passport.onSliderAuthed");
                    // The soufunclient tag holds '$'-separated page id, content, link and image;
                    // showSource splits it into the share fields.
                    view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('soufunclient')[0].innerHTML);");
                    // showContent only uses the page description while share_content is still
                    // empty, so content from the soufunclient tag takes precedence when it arrives
                    // first.
                    view.loadUrl("javascript:window.local_obj.showContent(document.getElementsByName('description')[0].content);");
                    view.loadUrl("javascript:window.local_obj.showChatInfo(document.getElementsByTagName('soufunappnewchatinfo')[0].innerHTML);");
                    // showValue acts only on the "miniapp:" prefix, so the soufunpicshare and
                    // soufunappalert values are only logged.
                    view.loadUrl("javascript:window.local_obj.showValue('soufunpicshare:' + document.getElementsByTagName('soufunpicshare')[0].innerHTML);");
                    view.loadUrl("javascript:window.local_obj.showValue('miniapp:' + document.getElementsByTagName('soufunwxminishare')[0].innerHTML);");
                    view.loadUrl("javascript:window.local_obj.showValue('soufunappalert:' + document.getElementsByTagName('soufunappalert')[0].innerHTML);");
                }


            }


        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (useWapTitle && !StringUtils2.isEmpty(title) && !title.startsWith("http://") && !title.startsWith("https://")) {
                    if (haveShare) {
                        setHeaderBarAndRightButton(title, null, R.drawable.img_browsershare);
                    } else {
                        setHeaderBar(title);
                    }
                } else if (!StringUtils2.isEmpty(headerTitle)) {
                    setHeaderBar(headerTitle);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                try {
                    // Messages containing "请重试" get a "?" appended before display.
                    if (message.contains("请重试")) {
                        message += "?";
                    }
                    // The dialog cannot be cancelled, so only the button resolves the JsResult.
                    // Returning true tells the web view the app shows the alert itself and the
                    // page waits for confirm().
                    CommonDialog.Builder builder = new CommonDialog.Builder(
                            DFBrowserActivity.this).setTitle("提示").setMessage(message)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            result.confirm();
                                            dialog.cancel();
                                        }
                                    });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                LogUtils.logInfo("browserlog-msg", "onJsConfirm");

                try {
                    if (message.contains("请重试")) {
                        message += "?";
                    }

                    // The labels follow the calls: the positive button "取消" cancels the JsResult
                    // and the negative button "确定" confirms it, so the page sees false or true to
                    // match the text shown.
                    CommonDialog.Builder builder = new CommonDialog.Builder(
                            DFBrowserActivity.this).setTitle("提示").setMessage(message)
                            .setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            result.cancel();
                                            dialog.cancel();
                                        }
                                    })
                            .setNegativeButton(
                                    "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            result.confirm();
                                            dialog.dismiss();
                                        }
                                    });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 100 hides the bar. Any lower value shows it again and updates it, so the next
                // navigation brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            // 网页选择文件时打开图片选择
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The openFileChooser overloads are called by older web views and the
                // onShowFileChooser path by newer ones. Each stores its callback and opens the
                // same image picker.
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // A raw-typed overload; it stores the callback in uploadMessage like the others.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();

            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                // Returning true keeps the callback open. onActivityResultAboveL must later pass
                // it a value, even null, and clear it.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

        });
        // With an empty wapUrl nothing is loaded and the page stays blank. isneedSyncCookie starts
        // true and is not changed anywhere here.
        if (!StringUtils2.isEmpty(wapUrl)) {
            if (isneedSyncCookie)
                syncCookie(wapUrl);
            loadUrl(wapUrl);
        }
    }

    /**
     * Adds the common request headers, the encrypted userinfo, and the current page URL as
     * Referer. bridgeAllowed is set for the target host before loading starts, so it is right even
     * before onPageStarted fires.
     */
    private void loadUrl(String url) {
        Map<String, String> map = getHeaderMap();
        map.put("userinfo", getUserInfo());
        map.put("Referer", webView.getUrl());
        bridgeAllowed = isTrustedHost(url);
        webView.loadUrl(url, map);
    }

    /**
     * Builds a seven-slot pipe-separated string: platform, device info, user id, empty slot, city,
     * phone, and the device info encrypted on its own. The whole string is then encrypted with the
     * same two keys. Any exception is printed and null is returned.
     */
    private String getUserInfo() {
        String str_info = NetworkConfig.getDeviceInfo(0);
        try {
            String encryptedInfo = DesUtils.encryptDes(str_info, DesUtils.KEY_WAP_A, DesUtils.KEY_WAP_B);
            UserInfo user = mApp.getLoginUser();
            //平台|设备信息|userid||城市|手机号|加密后的设备信息
            str_info = "android|" + str_info;
            // Logged out, with device info D, city C and encrypted device E, this gives
            // "android|D|||C||E", the same slots as "android|D|uid||C|phone|E" with id and phone
            // empty. This branch concatenates currentCity as is, while the logged-in branch
            // substitutes empty text when it is empty.
            if (user == null) {
                str_info += "|||" + AppConfig2.currentCity + "||" + encryptedInfo;
            } else {
                str_info += "|";
                str_info += StringUtils2.isEmpty(user.userid) ? "" : user.userid;
                str_info += "|";
                str_info += "|";
                str_info += StringUtils2.isEmpty(AppConfig2.currentCity) ? "" : AppConfig2.currentCity;
                str_info += "|";
                str_info += StringUtils2.isEmpty(user.mobilephone) ? "" : user.mobilephone;
                str_info += "|";
                str_info += StringUtils2.isEmpty(encryptedInfo) ? "" : encryptedInfo;
            }
            return DesUtils.encryptDes(str_info, DesUtils.KEY_WAP_A, DesUtils.KEY_WAP_B);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies NetworkConfig's common parameters into a new map, skipping empty values and the
     * sfutCookie key, and URL-encodes each value as UTF-8. For example, "a b" becomes "a+b". If
     * encoding throws, the entries copied so far are returned.
     */
    private Map<String, String> getHeaderMap() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            Map<String, String> headers = NetworkConfig.getCommonParams();
            String encode = "";
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!StringUtils2.isEmpty(value)) {
                    // The session value is not sent as a header; syncCookie places it in the
                    // "sfut" cookie instead.
                    if (!"sfutCookie".equals(key)) {
                        encode = URLEncoder.encode(value, "UTF-8");
                        map.put(key, encode);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key walks the page history first and only falls through to the
        // activity once there is none left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareDialogManager.getInstance().dismissDialog();
        // Empties the window's decor view, detaching the web view, before destroy() is called on
        // it.
        ViewGroup parent = (ViewGroup) getWindow().getDecorView();
        parent.removeAllViews();
        if (webView != null) {
            webView.destroy();
        }
        // Registered in onCreate through initFilter. unregisterReceiver throws if the receiver was
        // never registered, so the two must stay paired.
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onBackFinish() {
        // The header's back action follows the same history-first rule as the hardware back key,
        // while the close button finishes at once.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();//返回上一页面
        } else {
            AppUtils.hideSoftInput(this);
            super.onBackFinish();
        }
    }

    /**
     * 供网页调用以关闭当前页面
     */
    class JavaScriptBridge {
        @JavascriptInterface
        public void closewap() {
            // The flag is read at call time, so calls made while a page from a non-matching host
            // is showing do nothing. finish() is posted to the UI thread.
            if (!bridgeAllowed) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    final class InJavaScriptLocalObj {//获取soufun 标签
        @JavascriptInterface
        public void showSource(String content) {
            if (!bridgeAllowed) return;
            // Html.fromHtml decodes entities and drops markup, so "a&amp;b" becomes "a&b" before
            // the split.
            String text = Html.fromHtml(content).toString();
            LogUtils.logInfo("browserlog", "soufunclient-->" + text);
            // The split is on a literal '$', escaped because split takes a regex. Trailing empty
            // parts are dropped, so "p1$$" yields just ["p1"].
            soufunclient = text.split("\\$");
            if (soufunclient != null && soufunclient.length != 0) {
                haveSoufunclient = true;
                switch (soufunclient.length) {
                    case 1:
                        page_id = soufunclient[0];
                        break;
                    case 2:
                        page_id = soufunclient[0];
                        share_content = soufunclient[1];
                        break;
                    case 3:
                        page_id = soufunclient[0];
                        share_content = soufunclient[1];
                        share_url = soufunclient[2];
                        break;
                    case 4:
                        page_id = soufunclient[0];
                        share_content = soufunclient[1];
                        share_url = soufunclient[2];
                        share_logourl = soufunclient[3];
                        break;
                }
            }
        }

        @JavascriptInterface
        public void showContent(String content) {
            if (!bridgeAllowed) return;
            String text = Html.fromHtml(content).toString();
            LogUtils.logInfo("browserlog", "content-->" + text);
            // The description is used only as a fallback when share_content is still empty.
            if (StringUtils2.isEmpty(share_content) && !StringUtils2.isEmpty(text)) {
                share_content = text;
            }
        }

        /**
         * 获取单个标签的内字字符串
         *
         * @param content miniapp: miniurl
         */
        @JavascriptInterface
        public void showValue(String content) {
            if (!bridgeAllowed) return;

            String text = Html.fromHtml(content).toString();
            LogUtils.logInfo("DFBrowerActivity", "doufangapp.showvalue-->" + text);
            if (StringUtils2.isEmpty(text))
                return;
            // Keeps the text after the first colon, trimmed, so "miniapp: /pages/a?id=1" gives
            // "/pages/a?id=1". Other prefixes are only logged.
            if (text.startsWith("miniapp:")) {
                share_miniapp_url = text.substring(text.indexOf(":") + 1).trim();
            }
        }



        /**
         * @param json 含 title、content、url、imageUrl 的分享数据
         */
        @JavascriptInterface
        public void appShare(String json) {
            if (!bridgeAllowed) return;


            JSONObject jsonObject = null;
            try {
                // getString throws JSONException when a key is missing. Fields assigned before the
                // missing key keep their new values and no share sheet opens; for instance, JSON
                // without imageUrl updates title, content and url, then stops.
                jsonObject = new JSONObject(json);
                share_title = jsonObject.getString("title");
                share_content = jsonObject.getString("content");
                share_url = jsonObject.getString("url");
                share_logourl = jsonObject.getString("imageUrl");

                // The bridge runs on the web view's thread; the share sheet opens on the screen's.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // share() fills any still-empty title, content or link with defaults
                        // before showing the dialog.
                        share();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();

            }


        }
    }

    final class InJavaScriptLogin {
        @JavascriptInterface
        public void onSliderAuthed(String GeeTest_lib_challenge, String GeeTest_lib_gt, String GeeTest_lib_validate) {
            if (!bridgeAllowed) return;

            LogUtils.logInfo("sliderlog", "gt-->" + GeeTest_lib_challenge
                    + " challenge-->" + GeeTest_lib_gt + " validate-->"
                    + GeeTest_lib_validate);

            Intent intent = new Intent();
            intent.putExtra("gt", GeeTest_lib_challenge);
            intent.putExtra("challenge", GeeTest_lib_gt);
            intent.putExtra("validate", GeeTest_lib_validate);
            DFBrowserActivity.this.setResult(Activity.RESULT_OK, intent);
            DFBrowserActivity.this.finish();
        }
    }


    /**
     * Enables cookies, then sets the "sfut" session cookie for URLs containing the checked domain
     * when a logged-in user has one. With no user, or an empty cookie, it clears every stored
     * cookie for all sites. City and encrypted device-id cookies follow for matching URLs, then
     * the store is persisted and expired cookies are removed.
     */
    public void syncCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (null != BaseApplication.getInstance().getLoginUser() && !TextUtils.isEmpty(BaseApplication.getInstance().getLoginUser().sfut_cookie)) {
            if (url.contains("pelmetro.com")) {
                cookieManager.setCookie("://.pelmetro.com/", "sfut=" + BaseApplication.getInstance().getLoginUser().sfut_cookie);
            }

        } else {
            // Clearing here removes cookies set by every site the view has visited, not just the
            // app's domain.
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
        if (url.contains("pelmetro.com")) {
            try {
                // An exception from either line, such as from encoding or encryption, skips any
                // remaining cookie and is only printed.
                cookieManager.setCookie("://.pelmetro.com/", "df_city=" + URLEncoder.encode(AppConfig2.currentCity, "UTF-8"));
                cookieManager.setCookie("://.pelmetro.com/", "df_imei=" + DesUtils.encryptDes(NetworkConfig.imei, DesUtils.KEY_WAP_C, DesUtils.KEY_WAP_C));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Before Lollipop cookies are persisted through CookieSyncManager, and from Lollipop on
        // through flush().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }

        cookieManager.removeExpiredCookie();
    }

    /**
     * Opens the system chooser for any image. mSourceIntent is kept so
     * ImageLoader3.getPathFromIntent can use it when the result comes back.
     */
    private void openImageChooserActivity() {
        mSourceIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mSourceIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mSourceIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(mSourceIntent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Request code that onActivityResult matches to route the picker result back to the page.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private Intent mSourceIntent;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            // The newer callback is checked first. The older one gets a file Uri built from the
            // resolved path, or null when nothing was picked, and is then cleared so a later
            // result cannot reach it.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                String path = intent == null ? null : ImageLoader3.getPathFromIntent(this, mSourceIntent, intent);
                File imageFile = path == null ? null : new File(path);
                Uri imageUri = imageFile == null ? null : Uri.fromFile(imageFile);
                uploadMessage.onReceiveValue(imageUri);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Returns early for any other request or when no newer callback is waiting.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select results arrive as ClipData. If a data string is also present, it
                // replaces that array with a single Uri, so three clip items plus a data string
                // give a one-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // A cancelled pick or missing intent passes null, which tells the page no file was chosen.
        // The callback is then cleared so it is answered only once.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * On the login-success broadcast, syncs cookies for the "burl" extra and loads it, which also
     * recomputes bridgeAllowed for that host. An empty or missing burl is ignored.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zalnelia.app.login.success".equals(intent.getAction())) {
                String burl = intent.getStringExtra("burl");
                if (!StringUtils2.isEmpty(burl)) {
                    syncCookie(burl);
                    loadUrl(burl);
                }
            }
        }
    };

    /**
     * Registered for the life of the activity; onDestroy unregisters it.
     */
    private void initFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zalnelia.app.login.success");
        registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * Fills gaps before showing the sheet: the title falls back to the page title, then to "抖房",
     * and the link falls back to wapUrl. For example, with nothing scraped and the page titled
     * "房源详情", title and content both become "房源详情" and the link becomes wapUrl. The filled values
     * stay in the fields for later shares.
     */
    public void share() {
        if (StringUtils2.isEmpty(share_title) && StringUtils2.isEmpty(webView.getTitle())) {
            share_title = "抖房";
        } else if (StringUtils2.isEmpty(share_title)) {
            share_title = webView.getTitle();
        }
        // Content copies share_title only when the page has a title that does not contain "找不到网页",
        // so an error page leaves the content empty.
        if (StringUtils2.isEmpty(share_content) && !StringUtils2.isEmpty(webView.getTitle()) && !(webView.getTitle()).contains("找不到网页")) {
            share_content = share_title;
        }
        if (StringUtils2.isEmpty(share_url)) {
            share_url = wapUrl;
        }

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.share_url = share_url;
        shareInfo.share_describe = share_content;
        shareInfo.share_title = share_title;
        shareInfo.share_image = share_logourl;
        shareInfo.ifShowCollected = false;
        shareInfo.ifShowMyVideo = false;

        // The callback only reacts to copy, which puts share_url on the clipboard, and the two
        // WeChat options, which are only tracked here. Any other operation is ignored.
        ShareDialogManager.getInstance().showDialog((Activity) mContext, shareInfo, new ShareCallback() {
            @Override
            public void OnClick(String operation) {
                switch (operation) {
                    case "SHARE_TYPE_COPY":
                        FUTAnalytics.trackEvent("分享-复制链接-", null);
                        ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", share_url));
                        ToastUtil2.showToastShort(mContext, "复制链接成功");
                        break;
                    case "SHARE_TYPE_WX":
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("sourcetype", "微信好友");
                        FUTAnalytics.trackEvent("分享-按钮点击-", map1);
                        break;
                    case "SHARE_TYPE_PYQ":
                        HashMap<String, String> map2 = new HashMap<>();
                        map2.put("sourcetype", "微信朋友圈");
                        FUTAnalytics.trackEvent("分享-按钮点击-", map2);
                        break;
                }
            }
        });
    }
}
