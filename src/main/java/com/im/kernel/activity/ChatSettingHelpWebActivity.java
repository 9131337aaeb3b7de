/*
 * Shows a help web page in a WebView under a back bar and a title, both taken from the launching
 * intent. onCreate reads the "chatCommonUrl" and "chatTitle" extras, binds the views, configures
 * the WebView and only then loads the URL, since each step uses fields the one before it fills.
 * Page scripts can close the screen through the "settinghelp" bridge, and the back key walks
 * WebView history before it finishes the activity.
 */
package com.im.kernel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.utils.IMUtilsLog;
import com.zalnelia.app.R;

/**
 * 设置页面 使用帮助web页
 */
public class ChatSettingHelpWebActivity extends BaseActivity {

    public WebView commonWebView;
    public LinearLayout ll_back;
    public TextView tv_title;

    public String urlString, title;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_webview_settinghelp);
        // initData must run first: initView writes title into the header, and callWebView reads
        // urlString.
        initData();
        initView();
        // Settings, client and bridge are installed before callWebView so the first page load
        // already uses them.
        setWebView();
        callWebView();
    }

    /**
     * Only ll_back is given this listener, in initView.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setWebView() {
        WebSettings webSettings = commonWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        commonWebView.setWebViewClient(new ChatWebViewClient());
        commonWebView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach AndroidJsInterface as the global object settinghelp; only its
        // @JavascriptInterface methods, here close(), can be called.
        commonWebView.addJavascriptInterface(new AndroidJsInterface(), "settinghelp");
    }

    private void callWebView() {
        IMUtilsLog.i("mylog", "callWebView");
        String url = "";
        if (urlString.startsWith("http")) {
            url = urlString;
        } else {
            // Any value that ends in ".com" or contains ".com/" gets only the scheme prefix.
            if ((urlString.startsWith("www.") && urlString.endsWith(".com"))
                    || urlString.endsWith(".com") || urlString.contains(".com/")) {
                url = "http://" + urlString;
            } else {
                url = "http://www." + urlString;
            }
        }

        commonWebView.loadUrl(url);
    }

    private void initData() {
        Intent intent = getIntent();
        urlString = intent.getStringExtra("chatCommonUrl");
        title = intent.getStringExtra("chatTitle");
    }

    private void initView() {
        commonWebView = (WebView) findViewById(R.id.wv_chat_common);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_back.setOnClickListener(this);

        tv_title.setText(title);

    }

    private class ChatWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return true;
            }
            return false;
        }
    }

    /**
     * The back key first steps back through WebView history and consumes the event. With no
     * history left it calls finish() and then still passes the event to super.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            if (commonWebView.canGoBack()) {
                commonWebView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onPause() {
        // Forwards the pause to the WebView so it can stop work such as animations while the
        // screen is hidden. onResume restarts it after super.onResume.
        if (commonWebView != null) {
            commonWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (commonWebView != null) {
            commonWebView.onResume();
        }
    }


    /**
     * close() is called on a WebView background thread. It only calls finish() on the outer
     * activity.
     */
    public class AndroidJsInterface {
        @JavascriptInterface
        public void close() {
            ChatSettingHelpWebActivity.this.finish();
        }
    }
}
