/*
 * Renders an interactive-expression message in a forwarded-record list, preferring a locally
 * stored GIF and falling back to the remote emoji URL. initChildView inflates the layout and keeps
 * the image view, which initContentData then fills. initContentData parses the message JSON and
 * looks up a local path by the emoji uuid. It loads either that file's URI or the remote address.
 * tagUrl remembers the last address loaded, so rebinding the same source skips the reload.
 */
package com.im.chatz.command.transmorelistitem;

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
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

/** 
 * 类说明 : 互动表情
 */
public class BaseChatTransMoreItemViewExpression extends BaseChatTransMoreItemView{
	private SimpleDraweeView mmiv_img;
	/**
	 * Last image address handed to the loader, compared before each load so a reused view showing
	 * the same source is not reloaded; it starts null, so the first bind always loads.
	 */
	String tagUrl;
	
	public BaseChatTransMoreItemViewExpression(Context context, ChatTransMoreItemInterface chatTransMoreItemInterface) {
		super(context, chatTransMoreItemInterface);
	}
	
	@Override
	public View initChildView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_expression, null);
		mmiv_img = (SimpleDraweeView) v.findViewById(R.id.mmiv_img);
		return v;
	}

    @Override
	public void initContentData(IMChat chat, ArrayList<IMChat> list) {
		// Stays empty when the content is missing or unparsable, or lacks the uuid or url; the
		// final block still runs with it unless tagUrl already equals it.
		String url = "";
		//如果本地有此互动表情资源，则优先使用本地的

		if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            try {
                ExpressionMsgContent emc = JSON.parseObject(chat.msgContent, ExpressionMsgContent.class);
                // Both uuid and url must be present even to try the local copy, so a payload
                // without a remote url never uses a local GIF either.
                if (emc != null && !IMStringUtils.isNullOrEmpty(emc.emojiuuid) && !IMStringUtils.isNullOrEmpty(emc.emojiurl)) {
                    String filePath = ChatManager.getInstance().getExpressionDbManager().queryGifPath(emc.emojiuuid);
                    if (!IMStringUtils.isNullOrEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            Uri uri = ChatFileUtils.uriFromFile(file);
                            if (!uri.toString().equals(tagUrl)) {
                                ImageUtils.load(mmiv_img, uri, R.drawable.im_placehold_expression);
                                tagUrl = uri.toString();
                            }
                            // Returns whenever the local file exists, whether or not a reload
                            // happened, so the remote url is skipped in that case.
                            return;
                        }
                    }
                    // Reached when no local path is recorded or the recorded file no longer
                    // exists.
                    url = emc.emojiurl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// Same reuse check as the local branch, so a repeated bind with an unchanged remote url
		// does nothing.
		if (!url.equals(tagUrl)) {
            Uri uri = Uri.parse(url);
            ImageUtils.load(mmiv_img,uri, R.drawable.im_placehold_expression);
            tagUrl = url;
        }
	}
}
