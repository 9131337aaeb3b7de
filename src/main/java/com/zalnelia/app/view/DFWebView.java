/*
 * Wraps the com.tencent.smtt.sdk WebView and applies one fixed set of settings from every
 * constructor. These turn on JavaScript and DOM storage, a wide viewport with overview mode, zoom
 * without on-screen controls, geolocation, media playback without a user gesture and an app cache
 * in the app's cache directory. loadUrl ignores empty URLs, and scroll changes reach an optional
 * OnScrollChangedListener as deltas.
 */
package com.zalnelia.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class DFWebView extends WebView {

    /**
     * Needed by initSettings for getCacheDir.
     */
    private Context context;

    public DFWebView(Context context) {
        super(context);
        // Assigned before initSettings because the cache path setup reads it.
        this.context = context;
        initSettings();
    }

    public DFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    public DFWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initSettings();
    }

    @SuppressLint("NewApi")
    private void initSettings() {
        WebSettings settings = this.getSettings();

        // 这里设置启用javascript
        settings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 置用网站图片显示
        settings.setLoadsImagesAutomatically(true);
        // 设置可以被显示的屏幕控制的网页缩放比例
        settings.setUseWideViewPort(true);
        // 保存表单数据
        settings.setSaveFormData(true);
        settings.setSavePassword(false);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容兼容模式
            settings.setMixedContentMode(2);
        }

        // 设置用户自适应缩放页面
        settings.setSupportZoom(true);

        // 支持内容重新布局
        settings.setLoadWithOverviewMode(true);
        // 关闭多窗口支持
        settings.setSupportMultipleWindows(false);

        // 不显示内置缩放控件
        settings.setBuiltInZoomControls(false);
        // 设置渲染的优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 不阻止加载网络图片
        settings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // 启用定位
        settings.setGeolocationEnabled(true);

        // Cache
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        // An exception here is printed and swallowed so construction still finishes. Settings made
        // before the try block stay applied; if setAppCachePath throws, setAllowFileAccess and
        // setAppCacheEnabled are skipped.
        try {
            settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setLongClickable(true);
        setScrollbarFadingEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }

    @Override
    public void loadUrl(String url) {
        // TextUtils.isEmpty is true for null as well as "", so neither reaches super.loadUrl.
        if (TextUtils.isEmpty(url)) return;
        super.loadUrl(url);
    }

    /**
     * Null means scroll changes are not forwarded.
     */
    private OnScrollChangedListener scrollChangedCallback;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports deltas, not positions; a move from (0, 100) to (0, 160) gives onScrolled(0, 60).
        if (scrollChangedCallback != null)
            scrollChangedCallback.onScrolled(l - oldl, t - oldt);
    }

    public OnScrollChangedListener getOnscrollChangedCallback() {
        return scrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedListener onScrollChangedCallback) {
        this.scrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Implement in the activity/fragment/view that you want to listen to the webview
     */
    public static interface OnScrollChangedListener {
        void onScrolled(int dx, int dy);
    }
}
