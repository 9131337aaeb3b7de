/*
 * Grid entry for sending a location. On selection it records an analytics event and shows a bottom
 * pop window with two choices, each starting a different map activity under request code 111. The
 * image, title, latlng and sharePosition extras in the result become a "location" message. That
 * message is added to the list and sent through the compress-and-upload path.
 */
package com.im.chatz.command.basechatgridview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.kernel.activity.MapSendActivity;
import com.im.kernel.activity.MapSendMineActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.BottomPopWindow;
import com.zalnelia.app.R;

import java.util.HashMap;

public class BaseChatGridItemViewMap extends BaseChatGridItemView {

	/**
	 * Kept in a field so the click listener can dismiss it; it is assigned before the window is
	 * shown, so it is set when a click arrives.
	 */
	BottomPopWindow bottomPopWindow;
	ImageView iv_function_icon;
	TextView tv_function_name;
	
	public BaseChatGridItemViewMap(Context context,ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
		super(context, chatMoreTypeViewInterface);
	}

	@Override
	public void initView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.zxchat_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
	}

	@Override
	public void initData(IMChat imChat,int position) {
		tv_function_name.setText("位置");
		iv_function_icon.setImageResource(ChatManager.getInstance()
				.getSkin().getSkinChatActivity().mapSendBgResId());
	}
	
	@Override
	public void afterChatActivityGridViewOnActivityResult(IMChat imChat,int requestCode,Intent data) {
		// Only request code 111 is handled, and both map activities return through it. The data is
		// read without a null check, so the caller must pass a non-null Intent for this code.
		if (requestCode == 111) {
			String img=data.getStringExtra("img");
			String title=data.getStringExtra("title");
			String latlng=data.getStringExtra("latlng");
			// Defaults to false when the extra is absent, and is stored as the string "true" or
			// "false".
			boolean sharePosition=data.getBooleanExtra("sharePosition", false);
			HashMap<String, String> msgcontent=new HashMap<String, String>();
			msgcontent.put("title", title);
			msgcontent.put("sharePosition", String.valueOf(sharePosition));
			
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("command", "location");
			// The message carries the latlng text, and the image path goes in dataname so it is
			// uploaded with the message.
			map.put("message", latlng);
			map.put("dataname", img);
			map.put("msgContent", IMUtils.toJson(msgcontent));
			
			IMMessageController.compressUploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(imChat, map));
		}
	}

	@Override
	public boolean beforeChatActivityGridViewOnActivityResult(IMChat imChat,int type) {
		// Records the analytics event with an empty attribute map.
		FUTAnalytics.trackEvent("底部加号-发送位置-icon",new HashMap<String, String>());
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing comes first, so the window closes on every click, including clicks on
				// ids that start nothing.
				bottomPopWindow.dismiss();
				// btn_take_video starts MapSendActivity and btn_pick_video starts
				// MapSendMineActivity; both use 111, so a single result branch handles either.
				if (v.getId() == R.id.btn_take_video) {
					Intent intent = new Intent(getContext(),
							MapSendActivity.class);
					chatMoreTypeViewInterface.startActivityForResult(intent, 111);
				} else if (v.getId() == R.id.btn_pick_video) {
					Intent intent = new Intent(getContext(),
							MapSendMineActivity.class);
					chatMoreTypeViewInterface.startActivityForResult(intent, 111);
				}
			}
		};
		bottomPopWindow = new BottomPopWindow(getContext(), listener, "发送位置",
				"我的位置", "取消");
		// Shown at the bottom, centred horizontally, with zero offsets.
		chatMoreTypeViewInterface.showPopWindow(bottomPopWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return true;
	}
	
	@Override
	public String[] requestPermisions() {
		// Coarse location plus storage.
		return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
}
