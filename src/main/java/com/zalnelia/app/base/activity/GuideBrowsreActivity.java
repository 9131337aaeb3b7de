/*
 * Shows one web page in an in-app WebView: it takes the address from the "url" intent extra and
 * appends "src=client" before loading it. onCreate must fetch the application context before
 * initView, which uses it to read the app version for the user-agent. It must also read the URL
 * and configure the view before loadUrl. Page titles are copied into the header text, download
 * links are handed to other apps, and the back button goes through exit.
 */
package com.zalnelia.app.base.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.main.BaseApplication;

public class GuideBrowsreActivity extends BaseActivity {
	private String url;
	private WebView webView;
	private TextView titleView;
	private ImageButton backButton;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.guide_browser, LAYOUT_TYPE_NORMAL);
		context = BaseApplication.getAppContext();
		readUrlExtra();
		initView();
		initData();
		webView.loadUrl(buildUrl(url));
	}

	private void initData() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
		// Each title the page reports replaces the header text, so the header follows navigation
		// inside the WebView.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			};
		});
		// Setting any WebViewClient makes the WebView load clicked links itself instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient() {});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				//下载链接交给外部应用处理
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					// If no app can handle the link, the exception is swallowed and the download
					// simply does nothing.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.web_view);
		// Clearing the cache, including disk files, on every creation makes each visit fetch its
		// pages again.
		webView.clearCache(true);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(false);
		setting.setAllowFileAccessFromFileURLs(false);
		setting.setAllowUniversalAccessFromFileURLs(false);
		setting.setLoadsImagesAutomatically(true);
		setting.setUseWideViewPort(true);
		setting.setSaveFormData(true);
		setting.setSavePassword(false);
		setting.setPluginState(WebSettings.PluginState.ON);
		setting.setSupportZoom(true);
		setting.setSupportMultipleWindows(false);
		setting.setBuiltInZoomControls(false);

		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// setMediaPlaybackRequiresUserGesture exists only from API 17 on; turning it off lets
		// media start without a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setting.setMediaPlaybackRequiresUserGesture(false);
		}

		// The comparison is strict, so the mixed-content mode is set only on API levels above
		// LOLLIPOP.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		setting.setBlockNetworkImage(false);
		setting.setLoadWithOverviewMode(true);

		try {
			// If reading the version throws, the default user-agent is kept unchanged.
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			setting.setUserAgentString(webView.getSettings().getUserAgentString() + " Fang/" + versionName);
		} catch (Exception e) {
		}

		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageButton) findViewById(R.id.ib_back);
	}

	private void readUrlExtra() {
		url = getIntent().getStringExtra("url");
	}

	private String buildUrl(String url) {
		// How the parameter is joined to any existing query is left to StringUtils2.appendParam.
		return StringUtils2.appendParam(url, "src=client");
	}

	/**
	 * Feeding a synthetic back-key down event to onKeyDown gives the header button the same
	 * handling as the hardware back key; no matching key-up event is sent.
	 */
	@Override
	public void exit() {
		// 模拟了手机返回键事件
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
