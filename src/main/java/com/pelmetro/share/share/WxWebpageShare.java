/*
 * Sends a WeChat chat message that is either a mini program card or a plain web page link. The
 * choice is made on each call by whether ShareInfo carries a mini program path. init must run
 * before send: it creates and registers the wxApi client. It also registers a broadcast receiver
 * that registers the app id again each time the refresh action arrives.
 */
package com.pelmetro.share.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.model.ShareItem;
import com.pelmetro.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信链接的分享
 */
public class WxWebpageShare extends ShareItem {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String XCX_ID = "YOUR_MINIPROGRAM_ID";

    public IWXAPI wxApi;

    @Override
    public void init(final Context context) {
        super.init(context);
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);

        // 将该app注册到微信
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp(WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    public void send(final Context context, ShareInfo info, final Bitmap sharebitemap, String url) {
        super.send(context, info, sharebitemap, url);
        String webpageUrl = url;
        WXMediaMessage msg;
        // With a mini program path, the message is a mini program object whose webpageUrl is the
        // url argument. Otherwise the same url goes into a webpage object. Title, description and
        // thumbnail are filled the same way in both branches.
        if (StringUtils2.isNotEmpty(info.new_miniprogram_url)) {
            // 小程序
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
            // 正式版:0，测试版:1，体验版:2
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            // 小程序原始id
            miniProgramObj.userName = XCX_ID;
            miniProgramObj.path = info.new_miniprogram_url;

            msg = new WXMediaMessage(miniProgramObj);
            msg.title = info.share_title;
            msg.description = info.share_describe;
            Bitmap bmp = sharebitemap;
            // The thumbnail is encoded as JPEG and the source bitmap is recycled, so the caller
            // must not reuse it after send.
            msg.thumbData = ShareUtils.bitmapToBytes(bmp, true);
        } else {
            WXWebpageObject webpageObj = new WXWebpageObject();
            webpageObj.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpageObj);
            msg.title = info.share_title;
            msg.description = info.share_describe;
            Bitmap bmp = sharebitemap;
            msg.thumbData = ShareUtils.bitmapToBytes(bmp, true);
        }
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current time in milliseconds, so it
        // changes from call to call.
        req.transaction = ShareUtils.appendTimestamp("webpage");
        req.message = msg;
        // The session scene targets a chat, not the timeline that the video share uses.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

}
