/*
 * Shares a video link to the WeChat timeline through the WeChat open SDK. init must run first,
 * because it creates and registers the wxApi client that ifShow and send use. send then wraps the
 * url, the ShareInfo title and description and a JPEG thumbnail of the bitmap into one request.
 */
package com.pelmetro.share.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.model.ShareItem;
import com.pelmetro.share.util.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxVideoShare extends ShareItem {
    public IWXAPI wxApi;

    @Override
    public void init(final Context context) {
        super.init(context);
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public boolean ifShow() {
        // The item is offered only when the installed WeChat reports a supported API level at or
        // above this fixed threshold.
        return wxApi.getWXAppSupportAPI() >= 0x21020001;
    }

    @Override
    public void send(final Context context, ShareInfo info, final Bitmap sharebitemap, String url) {
        super.send(context, info, sharebitemap, url);
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = info.share_title;
        msg.description = info.share_describe;

        // Passing true recycles the caller's bitmap once it is encoded, so the bitmap cannot be
        // drawn or reused after send.
        msg.thumbData = ShareUtils.bitmapToBytes(sharebitemap, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = ShareUtils.appendTimestamp("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
}
