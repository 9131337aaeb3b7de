/*
 * Shows the image for an expression message. It parses msgContent as JSON into
 * ExpressionMsgContent and asks the expression database for a local GIF path by emojiuuid. The
 * local file is used when it exists; otherwise the remote emojiurl is used. initChildView must run
 * first, because it binds mmiv_img. tagUrl remembers the last URI string that was loaded, so
 * binding the same image again does not reload it.
 */
package com.im.chatz.command.transmitdialogview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ExpressionMsgContent;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.zalnelia.app.R;

import java.io.File;

public class BaseTransmitDialogViewExpression implements BaseTransmitDialogView{
    private SimpleDraweeView mmiv_img;
    /**
     * Last URI string handed to ImageUtils.load; null until the first bind.
     */
    String tagUrl;
    @Override
    public View initChildView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zxchat_transmore_record_expression2, null);
        mmiv_img = view.findViewById(R.id.mmiv_img);
        return view;
    }

    @Override
    public void initChildViewData(IMChat imChat) {
        // Stays empty when msgContent is blank, parsing fails, or emojiuuid or emojiurl is
        // missing. With tagUrl still null, the first such bind loads Uri.parse("") with the
        // placeholder and sets tagUrl to "". Later empty binds are then skipped.
        String url = "";
        if (!IMStringUtils.isNullOrEmpty(imChat.msgContent)) {
            try {
                ExpressionMsgContent expressionMsgContent
                        = JSON.parseObject(imChat.msgContent, ExpressionMsgContent.class);
                if (expressionMsgContent != null && !IMStringUtils.isNullOrEmpty(expressionMsgContent.emojiuuid) && !IMStringUtils.isNullOrEmpty(expressionMsgContent.emojiurl)) {
                    String emojiPath = ChatManager.getInstance().getExpressionDbManager().queryGifPath(expressionMsgContent.emojiuuid);
                    if (!IMStringUtils.isNullOrEmpty(emojiPath)) {
                        File f = new File(emojiPath);
                        if (f.exists()) {
                            Uri uri = ChatFileUtils.uriFromFile(f);
                            // The local file URI string is compared with the same tagUrl the
                            // remote path uses, so switching between local and remote still
                            // triggers a load.
                            if (!uri.toString().equals(tagUrl)) {
                                ImageUtils.load(mmiv_img, uri, R.drawable.im_placehold_expression);
                                tagUrl = uri.toString();
                            }
                            // Returns so the remote fallback below cannot overwrite the local
                            // image.
                            return;
                        }
                    }
                    // Reached when the database has no path or the file is gone; the remote URL is
                    // loaded instead.
                    url = expressionMsgContent.emojiurl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!url.equals(tagUrl)) {
            Uri uri = Uri.parse(url);
            ImageUtils.load(mmiv_img, uri, R.drawable.im_placehold_expression);
            tagUrl = url;
        }
    }
}
