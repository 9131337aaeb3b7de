/*
 * Shows a video message thumbnail with a centered play icon in a forwarded-record list. Logged-in
 * users with external storage can tap it to open the album activity. initContentData moves any
 * text after the first ';' of chat.message into chat.videoInfo and repositions the play icon for a
 * new message key. It then hands the chat to MM_VideoImageView. When that view's image load
 * succeeds, listener recenters the icon over the loaded bitmap.
 */
package com.im.chatz.command.transmorelistitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.im.core.entity.IMChat;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.MM_VideoImageView;
import com.zalnelia.app.R;

import java.util.ArrayList;

/** 
 * 类说明 : 视频
 */
public class BaseChatTransMoreItemViewVideo extends BaseChatTransMoreItemView{

	public MM_VideoImageView mm_viv_video;
	/**
	 * messagekey of the last bound chat; the play icon's default position is reset only when this
	 * changes.
	 */
	String tag = null;

	ImageView iv_play;

	/**
	 * Both callbacks return false, so Glide still delivers the bitmap or error to the target as
	 * usual.
	 */
	private RequestListener listener = new RequestListener<Bitmap>() {
		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
			return false;
		}

		@Override
		public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
			int height = resource.getHeight();
			int width = resource.getWidth();
			RelativeLayout.LayoutParams playLP = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
			// Centers using the icon's explicit layout height and width; for a 300x200 px bitmap
			// and a 60x60 px icon, the top margin is 70 and the left margin 120.
			int top = (height - playLP.height) / 2;
			int left = (width - playLP.width) / 2;
			playLP.topMargin = top;
			playLP.leftMargin = left;
			iv_play.setLayoutParams(playLP);
			return false;
		}
	};

	public BaseChatTransMoreItemViewVideo(Context context, ChatTransMoreItemInterface chatTransMoreItemInterface) {
		super(context, chatTransMoreItemInterface);
	}
	
	@Override
	public View initChildView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_video, null);
		mm_viv_video = (MM_VideoImageView) v.findViewById(R.id.mm_viv_video);
		mm_viv_video.setListener(listener);
		iv_play = (ImageView) v.findViewById(R.id.iv_play);

		return v;
	}

    @Override
	public void initContentData(final IMChat chat, final ArrayList<IMChat> list) {
        // Mutates the passed chat. For example, "url;info" becomes message "url" and videoInfo
        // "info", and a later bind finds no ';' and leaves both alone.
        if (chat.message.contains(";")) {//分号后为视频信息
            int i = chat.message.indexOf(";");
            String videoInfo = chat.message.substring(i + 1);
            chat.videoInfo = videoInfo;
            chat.message = chat.message.substring(0, i);
        }
        if (!chat.messagekey.equals(tag)) {
            RelativeLayout.LayoutParams playLP = (RelativeLayout.LayoutParams) iv_play.getLayoutParams();
            // Before the bitmap size is known, the icon is centered in a 170 dp square using its
            // height for both margins. At density 2 with a 60 px icon, (340.5 - 60) / 2 truncates
            // to 140.
            int dpSize = (int) ((dp2px(170) - playLP.height) / 2.0f);
            playLP.topMargin = dpSize;
            playLP.leftMargin = dpSize;
            iv_play.setLayoutParams(playLP);
            tag = chat.messagekey;
        }

		// 设置图片
        mm_viv_video.setImage(chat);

		// The click listener is attached only while the user is logged in.
		if (ChatManager.getInstance().isLogin()) {
			mm_viv_video.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Tools.hasSdcard()) {
						Intent intent = new Intent(getContext(), ChatPictureAlbumActivity.class);
						// Same launch as an image item: the chat, its _id and the full record
						// list, started through the host interface.
						intent.putExtra("_id", chat._id);
						intent.putExtra("chat", chat);
						Bundle transMoreBundle = new Bundle();
						transMoreBundle.putSerializable("list", list);
						intent.putExtras(transMoreBundle);
						chatTransMoreItemInterface.startMoreActivity(intent);

					} else {
						IMUtils.showToast(getContext(),"手机无SD卡,该功能无法使用");
					}
				}
			});
		}

	}

	/**
	 * dp转px
	 */
	public float dp2px(int dimens) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 makes a later int cast round to the nearest pixel instead of truncating; at
		// density 3, 170 becomes 510.5.
		return dimens * scale + 0.5f;
	}
}
