/*
 * Shows a voice message through an IM_VoiceView inflated from a layout, along with the sender's
 * name and a trimmed time. The view is given the whole message, and a listener is set on each
 * bind. Of its callbacks, only the playback error does anything, showing a toast.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.IM_VoiceView;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatMessageItemViewVoice extends BaseChatMessageItemView {

	public BaseChatMessageItemViewVoice(Context context) {
		super(context);
	}

	private IM_VoiceView view;//音频布局view

	//初始化控件
	@Override
	public void initView() {
		getLayoutInflater().inflate(
				R.layout.zxchat_message_yuyin_item_new, this, true);

		// initView must run before initData, which calls view right away.
		view = (IM_VoiceView) findViewById(R.id.im_voiceview);
	}

	@Override
	public void initData(final IMChat c, int position, List<IMChat> arr_list) {
		try {
			if (c != null) {
				// The name comes from the sender form and the group id.
				username.setText(NickNameUtil.getNickName(c.form, c.groupid));
				if (!TextUtils.isEmpty(c.messagetime)) {
					String substringtime = "";
					// For example "21:10:05" becomes "21:10". Other shapes leave chattime
					// unchanged.
					String[] timesplit = c.messagetime.split(":");
					if (timesplit.length == 3) {
						substringtime = timesplit[0] + ":" + timesplit[1];
						chattime.setText(substringtime);
					}
				}
				
			}
			
			// Called outside the null check, so c is passed as is, even when it is null.
			view.initData(c);
			// A new listener is set on every bind. Clicks and the end of playback do nothing here.
			view.setmListener(new IM_VoiceView.ImVoiceOnClickListener() {
				// 点击语音view
				@Override
				public void onVoiceClick(View v) {
				}

				// 语音播放结束
				@Override
				public void onPlayFinished(MediaPlayer mp) {
				}

				// 语音播放失败
				@Override
				public void onError(String err) {
					// The error text passed in is not shown; the toast is always this fixed
					// message.
					IMUtils.showToast(mContext, "播放出错");
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
