/*
 * Shows a picture message as a thumbnail, together with the sender's name and a trimmed time.
 * Tapping the thumbnail opens ChatPictureAlbumActivity. It is given this message, the inherited
 * mchat as returnChat, and a copy of the whole message list. It only opens when storage is present
 * and the message has a dataname or message.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.im.core.entity.IMChat;
import com.im.core.manager.UserSettingsManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_ImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public class BaseChatMessageItemViewImg extends BaseChatMessageItemView {

	private MM_ImageView chatpicture;//聊天图片

	public BaseChatMessageItemViewImg(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(
				R.layout.zxchat_message_img_item, this, true);
		chatpicture = (MM_ImageView) findViewById(R.id.mmiv_img);
	}
	

	@Override
	public void initData(final IMChat c, int position, final List<IMChat> arr_list) {
		try {
			if (c != null) {
				// The name is resolved from the sender field form and the group id, not from the
				// nickname on the message.
				username.setText(NickNameUtil.getNickName(c.form, c.groupid));
				if (!TextUtils.isEmpty(c.messagetime)) {
					String substringtime = "";
					String[] timesplit = c.messagetime.split(":");
					if (timesplit.length == 3) {
						substringtime = timesplit[0] + ":" + timesplit[1];
						chattime.setText(substringtime);
					}
				}
			}
			
			// The thumbnail comes from c.message. If c is null this throws a NullPointerException,
			// which the catch below absorbs, so no click listener is set.
			chatpicture.setImage(UserSettingsManager.getInstance().getPictureThumbnail(c.message));
			// The listener is replaced on every bind and holds the c and arr_list of that bind,
			// which is why both parameters are final.
			chatpicture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {//点击图像，大图查看
					if (Tools.hasSdcard()) {
						Intent intent = new Intent(mContext,
								ChatPictureAlbumActivity.class);
						// 没有发送成功的图片不进入图片预览
						if (!IMStringUtils.isNullOrEmpty(c.dataname) || !IMStringUtils.isNullOrEmpty(c.message)) {
							intent.putExtra("_id", c._id);
							intent.putExtra("chat", c);
							intent.putExtra("returnChat", mchat);

							// Copied into an ArrayList, which implements Serializable, so the list
							// can be passed as an Intent extra whatever List type the caller gave.
							ArrayList<IMChat> list = new ArrayList<IMChat>();
							list.addAll(arr_list);
							
							intent.putExtra("list", list);
							IMUtils.startActivityWithAnim(mContext, intent);
						}
					} else {
						// Without an SD card a toast is shown and nothing is opened.
						IMUtils.showToast(mContext, "手机无SD卡,该功能无法使用");
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
