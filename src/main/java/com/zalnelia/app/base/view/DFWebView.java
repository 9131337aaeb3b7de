/*
 * A WebView subclass that applies one fixed set of settings when built, drops empty URLs in
 * loadUrl, and reports scroll movement as deltas to an optional callback. Each constructor stores
 * the context before calling configureSettings, which needs it for the cache directory.
 */
package com.zalnelia.app.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class DFWebView extends WebView {

    private OnScrollChangedCallback scrollChangedCallback;
    /**
     * Assigned in every constructor before configureSettings runs, because the app-cache path is
     * read from it.
     */
    private Context context;

    public DFWebView(Context context) {
        super(context);
        this.context = context;
        configureSettings();
    }

    public DFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        configureSettings();
    }

    public DFWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        configureSettings();
    }

    /**
     * Runs once per instance. The two SDK_INT checks guard setters that exist only from those
     * platform levels.
     */
    @SuppressLint("NewApi")
    private void configureSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//支持javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //支持HTTPS和HTTP混合加载,5.x开始支持HTTPS与HTTP混合加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(2);
        }
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webSettings.setSupportMultipleWindows(false);//多窗口

        webSettings.setBuiltInZoomControls(false);//内置缩放控件
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webSettings.setBlockNetworkImage(false);//同时加载网络图片
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setGeolocationEnabled(true);

        webSettings.setCacheMode(-1);//缓存模式
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //8M
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        // A failure in the app-cache steps is printed and the scrollbar setup below still runs.
        try{
            String appCachePath = context.getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        setLongClickable(true);//长按
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，
    }

    @Override
    public void loadUrl(String url) {
        // Null or empty URLs are ignored, so callers need not check before loading.
        if (TextUtils.isEmpty(url))//url不为空才加载
            return;
        super.loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrolled(l-oldl, t-oldt);
        }
    }

    public OnScrollChangedCallback getOnscrollChangedCallback() {
        return scrollChangedCallback;
    }

    /**
     * Only one callback is held; a new one replaces it, and null stops the reports.
     */
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.scrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the webview
     */
    public interface OnScrollChangedCallback {
        public void onScrolled(int dx, int dy);
    }
}
