/*
 * Shows an image message thumbnail in a forwarded-record list. When tapped with external storage
 * present, it asks the host through chatTransMoreItemInterface to open the album activity for this
 * message and the whole record list. initContentData uses the image view found by initChildView,
 * so initChildView has to run first.
 */
package com.im.chatz.command.transmorelistitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_ImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;

/** 
 * 类说明 : 图片
 */
public class BaseChatTransMoreItemViewImg extends BaseChatTransMoreItemView{

	private MM_ImageView mmiv_img;
	
	public BaseChatTransMoreItemViewImg(Context context, ChatTransMoreItemInterface chatTransMoreItemInterface) {
		super(context, chatTransMoreItemInterface);
	}
	
	@Override
	public View initChildView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_img, null);
		mmiv_img = (MM_ImageView) v.findViewById(R.id.mmiv_img);
		return v;
	}

	@Override
	public void initContentData(final IMChat chat, final ArrayList<IMChat> list) {

		// 设置图片
		mmiv_img.setImage(UserSettingsManager.getInstance().getPictureThumbnail(chat.message));

		// The listener captures the chat and list from this bind; rebinding attaches a new one.
		mmiv_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.hasSdcard()) {
					Intent intent = new Intent(getContext(), ChatPictureAlbumActivity.class);
					// Opens only when the message has a local path or a remote address; otherwise
					// a tap does nothing.
					if (!IMStringUtils.isNullOrEmpty(chat.dataname) || !IMStringUtils.isNullOrEmpty(chat.message)) {
						intent.putExtra("_id", chat._id);
						intent.putExtra("chat", chat);
						Bundle transMoreBundle = new Bundle();
						// The whole list goes into the bundle, so the album activity gets every
						// message of the record, not just this one.
						transMoreBundle.putSerializable("list", list);
						intent.putExtras(transMoreBundle);
						// The launch goes through the host interface instead of the view's own
						// context.
						chatTransMoreItemInterface.startMoreActivity(intent);
					}

				} else {
					// Without external storage a tap only shows this message.
					IMUtils.showToast(getContext(), "手机无SD卡,该功能无法使用");
				}
			}
		});

	}
}
