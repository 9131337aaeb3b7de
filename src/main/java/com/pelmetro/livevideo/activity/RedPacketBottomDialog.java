package com.pelmetro.livevideo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmetro.livevideo.utils.CommonUtils;

/** A bottom sheet that shows a web page of the live (its red packets). */
public class RedPacketBottomDialog extends Dialog {
    private final WebView webView;

    public RedPacketBottomDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(activity, 420)));
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    void addBridge(Object bridge) {
        webView.addJavascriptInterface(bridge, "liveApp");
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }
}
