/*
 * Shows a web page inside the chat module. onCreate reads the URL, title and share fields from the
 * launching Intent, builds the header and the WebView, starts a background request that parses a
 * second URL's title and description, then sets up the WebView and loads the page. The Intent
 * extras are read first because initView writes the title into the header, and the host check in
 * initData fills the extra request headers that callWebView sends later. The parse task writes its
 * result back into urlString, title and content on the main thread. The back key steps through the
 * WebView history before it closes the page.
 */
package com.im.kernel.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.manager.request.ChatHttp;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.HashMap;
import java.util.Map;

public class ChatCommonWebActivity extends BaseActivity {
    /**
     * Image URL for the share card, read from the chatPicUrl extra.
     */
    public String pic_url;
    public String       urlString;                  //页面定位地址
    public String       title;                      //页面分享卡片标题
    public String       content;                    //页面分享卡片内容
    public WebView      commonWebView;              //显示地址的webView
    public TextView     backTextView;               //返回的按钮
    /**
     * Read from the bitmap extra of the launching Intent.
     */
    private Bitmap      mBitmap;
    /**
     * Extra HTTP headers for the first page load; initData fills it only for the listed hosts,
     * otherwise it stays empty and a plain load is used.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Optional URL to parse for a title and description; when it is null or empty no parse task is
     * started.
     */
    private String      needParsedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_webview_common);
        // Must come first: initView shows title, and callWebView reads urlString and mMap.
        initData();
        initView();
        //解析url的title和content
        parsedWebUrl();
        // Settings and the WebViewClient are attached before callWebView starts the first load, so
        // that load already uses them.
        setWebView();
        callWebView();
    }

    /**
     * 解析URL的title,desc,pic
     */
    private void parsedWebUrl() {
        // A null or empty needParsedUrl skips parsing, so title and content keep their Intent
        // values.
        if(!TextUtils.isEmpty(needParsedUrl)) {
            String mParsedUrl;
            if (needParsedUrl.startsWith("www.") || needParsedUrl.startsWith("WWW.")) {
                mParsedUrl = "http://" + needParsedUrl;
            } else {
                mParsedUrl = needParsedUrl;
            }
            // The URL goes to the constructor so onPostExecute can store it, and to execute for
            // doInBackground to fetch.
            new ParsedWebURLInfoTasK(mParsedUrl).execute(mParsedUrl);
        }
    }

    /**
     * 返回解析htnl获取的title及content
     */
    private class ParsedWebURLInfoTasK extends AsyncTask<String,Void,ParsedURLInfo> {
        /**
         * The URL this task parses, kept so that a result can replace urlString.
         */
        private String mParsedUrl;
        public ParsedWebURLInfoTasK(String parsedUrl) {
            this.mParsedUrl = parsedUrl;
        }
        @Override
        protected ParsedURLInfo doInBackground(String... params) {
            // Runs on a worker thread; null means the request failed or returned nothing usable.
            return getParsedURLInfoByURL(params[0]);
        }

        @Override
        protected void onPostExecute(ParsedURLInfo parsedURLInfo) {
            super.onPostExecute(parsedURLInfo);

            if (parsedURLInfo != null) {
                // The result is applied only when at least one of title, pic or desc is non-empty;
                // pic only counts toward this test and is not stored.
                if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title) || !IMStringUtils.isNullOrEmpty(parsedURLInfo.pic) || !IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
                    //显示卡片框
                    urlString = mParsedUrl;
                    // An empty parsed title or description becomes an empty string instead of
                    // keeping the Intent value.
                    if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
                        title = parsedURLInfo.title;
                    } else {
                        title = "";
                    }

                    if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
                        content = parsedURLInfo.desc;
                    } else {
                        content = "";
                    }
                }
            }
        }
    }

    /**
     * 配置webivew属性
     *
     */
    private void setWebView() {
        // JavaScript, DOM storage, wide viewport with overview mode and built-in zoom are turned
        // on; form data is saved, passwords are not.
        WebSettings webSettings = commonWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true); // 设置可加载图片
        webSettings.setUseWideViewPort(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //缩放建
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        commonWebView.setWebViewClient(new ChatWebViewClient());
        commonWebView.setWebChromeClient(new WebChromeClient());
    }
    private class ChatWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https links itself; any other scheme
            // returns true, so that navigation is dropped with no further handling.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            return true;
        }
    }

    /**
     * 调用weveiw
     */
    private void callWebView() {
        IMUtilsLog.i("mylog","callWebView");
        String mUrl = "";
        if (!urlString.startsWith("http")) {
            if ((urlString.startsWith("www.") && urlString.endsWith(".com")) || urlString.endsWith(".com") || urlString.contains(".com/")) {
                mUrl = "http://" + urlString;
            } else {
                mUrl = "http://www." + urlString;
            }
        } else {
            if (!urlString.endsWith(".com") && !urlString.contains(".com/")) {
                mUrl = urlString;
            } else {
                mUrl = urlString;
            }
        }
        //此处判断是否是oa页面,如果是需要调用特殊的处理逻辑
        if (isOaHost(mUrl)) {
            commonWebView.loadUrl(mUrl, mMap);
        } else {
            commonWebView.loadUrl(mUrl);
        }
    }

    /**
     * 做些初始化的工作
     */
    private void initData() {
        Intent intent = getIntent();
        //url可以是从传过来的，也可以是分享过来的
        urlString = intent.getStringExtra("chatCommonUrl");
        // The url extra is the fallback when chatCommonUrl is missing or empty.
        if (IMStringUtils.isNullOrEmpty(urlString)) {
            urlString = intent.getStringExtra("url");
        }
        //从"分享到"分享过来的Title分享内容
        title = intent.getStringExtra("chatTitle");
        pic_url = intent.getStringExtra("chatPicUrl");
        mBitmap = intent.getParcelableExtra("bitmap");
        content = intent.getStringExtra("content");
        //加工过的url
        needParsedUrl = intent.getStringExtra("needParsedUrl");
        //从其他页面进入的判断
            if (isOaHost(urlString)) {
                // IMEI and version go in only when non-empty; the four fixed entries are always
                // added for these hosts.
                String new_imei = ChatManager.getInstance().getImInterfaces().getIMEI();
                if (!IMStringUtils.isNullOrEmpty(new_imei)) {
                    mMap.put("imei", new_imei);
                }
                String new_version = ChatManager.version;
                if (!IMStringUtils.isNullOrEmpty(new_version)) {
                    mMap.put("version", new_version);
                }
                mMap.put("from", "Android");
                mMap.put("oa_flag", "1");
                mMap.put("notEncode", "notEncode");
                mMap.put("isoa", "isoa");

        }
    }

    /**
     * A host matches a listed entry h when it equals h or ends with "." + h, so a.h matches but xh
     * does not. A URL whose host Uri cannot parse returns false.
     */
    private static boolean isOaHost(String url) {
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        if (host == null) {
            return false;
        }
        // The entries are lower case, so lowering the host makes the comparison case-insensitive.
        host = host.toLowerCase();
        String[] oaHosts = {"portal.example", "oa.mobile.example", "staging.partner.example", "login.mobile.example", "auth.mobile.example", "192.168.106.176"};
        for (String h : oaHosts) {
            if (host.equals(h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        View titleView = findViewById(R.id.tv_header);
        titleView.setVisibility(View.VISIBLE);
        TextView textTitle = (TextView) findViewById(R.id.tv_head);
        // title here comes from initData; a later parse result does not update this header text.
        textTitle.setText(title);
        commonWebView = (WebView) findViewById(R.id.wv_chat_common);
        //如果下载文件，则直接调用系统下载
        commonWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }

            }
        });
        backTextView = (TextView)findViewById(R.id.tv_header_left_back);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both the back text and its surrounding header area close the page.
        findViewById(R.id.ll_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    Handler handler = new Handler() {
        private Map<String, String> mShareMap = new HashMap<>();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 102 are handled; arg1 carries the share result (1 success, 2
            // failure, 3 cancelled, 4 app not installed), each shown as a toast, and any other
            // code is ignored.
            if (msg.what != 102) {
                return;
            }
            switch (msg.arg1) {
                case 3:
                    //取消
                    IMUtils.showToast(mContext, "分享取消");
                    return;
                case 2:
                    //失败
                    IMUtils.showToast(mContext, "分享失败");
                    return;
                case 4:
                    //未安装此应用
                    IMUtils.showToast(mContext, "未安装此应用");
                    return;
                case 1:
                    //成功
                    IMUtils.showToast(mContext, "分享成功");
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, back goes one page back and the key is consumed; otherwise
        // the activity finishes and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获返回键,这个是网络文档布局
            // 比较高端的兼容性方式。
            if (commonWebView.canGoBack()) {
                commonWebView.goBack(); // 返回上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The WebView is paused and resumed together with the activity, so its page processing
        // such as JavaScript stops while the page is hidden.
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
     * 获取解析URL的详细信息
     */
    public ParsedURLInfo getParsedURLInfoByURL(String parsedUrl) {
        try {
            // Asks the parserHtml endpoint through ChatHttp and maps the JSON reply onto
            // ParsedURLInfo with Gson; a null reply or any exception, a JSON error included, gives
            // null.
            String data = ChatHttp.doGetParsedURL("parserHtml", parsedUrl);
            // 获取详细信息
            if (data != null) {
                Gson gson = new Gson();
                ParsedURLInfo parsedURLInfo = gson.fromJson(data, ParsedURLInfo.class);
                return parsedURLInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 复制连接
     */
    @SuppressLint("NewApi")
    private void copyUrl() {
        android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the current urlString, which a parse result may already have replaced, as plain
        // text labelled ChatLink.
        ClipData clip = ClipData.newPlainText("ChatLink", urlString);
        cm.setPrimaryClip(clip);
        IMUtils.showToast(this, "复制成功");
    }

}
