/*
 * Shows an expression message by turning the JSON in msgContent into an ExpressionMsgContent and
 * loading its picture into mmiv_img. A GIF saved on the device, found in the database by
 * emojiuuid, is used first; only when that file is missing is the network emojiurl loaded, with a
 * placeholder. tagUrl holds the last source loaded, so binding the same message again does not
 * reload the picture. initView must run before initData, because it sets mmiv_img.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.net.Uri;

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
import java.util.List;

/**
 * 
 * @desc 表情
 * 
 */
public class BaseChatMessageItemViewExpression extends BaseChatMessageItemView {

	public BaseChatMessageItemViewExpression(Context context) {
		super(context);
	}

	private SimpleDraweeView mmiv_img;// 消息布局view

	// 初始化控件
	@Override
	public void initView() {
		getLayoutInflater().inflate(
				R.layout.zxchat_message_expression_item, this, true);

		mmiv_img = (SimpleDraweeView) findViewById(R.id.mmiv_img);
	}

	/**
	 * String form of the last source loaded into mmiv_img, checked before each load. It starts
	 * null, so the first bind always loads.
	 */
	String tagUrl;

	@Override
	public void initData(IMChat c, int position, List<IMChat> chats) {
		// Stays empty when msgContent is empty, the JSON does not parse, emojiuuid is missing,
		// emojiurl is missing or an exception is thrown. The check at the end then loads an empty
		// Uri with the placeholder, unless tagUrl is already "".
		String path = "";
		if (!IMStringUtils.isNullOrEmpty(c.msgContent)) {
			try {
				ExpressionMsgContent content = JSON.parseObject(c.msgContent,
						ExpressionMsgContent.class);
				if (content == null
						|| (IMStringUtils.isNullOrEmpty(content.emojiuuid))) {
					// 此消息无效，解析失败
				} else {
					// The local file is only looked up when a network url also exists; with no
					// emojiurl nothing is shown but the placeholder.
					if (IMStringUtils.isNullOrEmpty(content.emojiurl)) {
						// 无网络图片，不处理
					} else {
						// 先判断本地有没有图片，有则直接读取
						String gifPath = ChatManager.getInstance()
								.getExpressionDbManager()
								.queryGifPath(content.emojiuuid);
						File file = new File(gifPath);
						// A database path alone is not enough; the file must still be on disk,
						// otherwise the network url is used.
						if (file.exists()) {
							Uri uri = ChatFileUtils.uriFromFile(file);
							// The local picture loads without a placeholder, and the early return
							// stops the network branch below from replacing it.
							if (!uri.toString().equals(tagUrl)) {
								ImageUtils.load(mmiv_img, uri);
								tagUrl = uri.toString();
							}
							// 显示逻辑，直接结束
							return;
						} else {
							// 无本地图片，使用网络url
							path = content.emojiurl;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!path.equals(tagUrl)) {
			// 显示网络表情
			Uri uri = Uri.parse(path);
			ImageUtils.load(mmiv_img, uri,
					R.drawable.im_placehold_expression);
			tagUrl = path;
		}

		
	}
}
