/*
 * Renders a shared-location message as a row in a merged list of forwarded records. initChildView
 * inflates the layout and caches the views. initContentData fills the name and description from
 * the message's JSON content and then calls dealImg for the map picture and tap handling.
 * initChildView must run first, because initContentData writes into the cached views.
 */
package com.im.map.baidu.command;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.chatz.command.transmorelistitem.BaseChatTransMoreItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.im.map.R;
import com.im.map.baidu.activity.MapReadActivity;
import com.im.map.baidu.entities.IMMapMsgContentInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChatTransMoreItemViewMap extends BaseChatTransMoreItemView {

	private TextView name;
	private TextView desc;
	private View rl_mm_img;
	private ImageView mmiv_img;

	public BaseChatTransMoreItemViewMap(Context context, ChatTransMoreItemInterface ctmii) {
		super(context, ctmii);
	}

	/**
	 * Reads "pic" from msgContent. If the JSON cannot be parsed or lacks that key, imgurl stays
	 * empty and the map drawable set here is what remains. Only the bottom corners are rounded, by
	 * 7dp, for a 235×100dp frame.
	 */
	private void dealImg(final IMChat chat) {
		Context mContext = getContext();
		String imgurl = "";
		try {
			JSONObject object = new JSONObject(chat.msgContent);
			imgurl = object.getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Glide.with(mContext)
				.load(imgurl)
				.placeholder(R.drawable.zxchat_newicon_loadmap)
				.error(R.drawable.zxchat_newicon_loadmap)
				.transform(
						new RoundedCornersTransformation(mContext, IMUtils
								.dip2px(mContext, 7), 0,
								RoundedCornersTransformation.CornerType.BOTTOM, IMUtils
								.dip2px(mContext, 235), IMUtils
								.dip2px(mContext, 100)))
				.into(mmiv_img);

		// When the user is not logged in, no click listener is set, so tapping the map frame does
		// nothing.
		if (ChatManager.getInstance().isLogin()) {
			rl_mm_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), MapReadActivity.class);
					intent.putExtra("chat", chat);
					IMUtils.startActivityWithAnim(BaseChatTransMoreItemViewMap.this.getContext(), intent);
				}
			});

		}

	}

	@Override
	public View initChildView() {
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.zxchat_transmore_record_map, null);
		mmiv_img = (ImageView) view.findViewById(R.id.mmiv_img);

		name = (TextView) view.findViewById(R.id.tv_chat_title);

		desc = (TextView) view.findViewById(R.id.tv_chat_desc);
		rl_mm_img=view.findViewById(R.id.rl_mm_img);
		return view;
	}

	@Override
	public void initContentData(IMChat chat, ArrayList<IMChat> multichatlist) {
		try {
			IMMapMsgContentInfo info = JSON.parseObject(chat.msgContent,  IMMapMsgContentInfo.class);
			String title = info.title;
			String sharePosition = info.sharePosition;
			// A title such as "Park;1 Main St" splits into "Park" for the name and "1 Main St" for
			// the description. A title with no ';' gives one element, so the description is
			// cleared. A null title throws here, and the catch leaves both texts unchanged.
			String[] split = title.split(";");
			// When sharePosition is "true", the fixed "my location" label replaces the first part,
			// but the description still comes from the second part.
			if("true".equals(sharePosition)){
				name.setText("我的位置");
			}else{
				if(split!=null&&split.length>0){
					name.setText(split[0]);
				}else{
					name.setText("");
				}
			}
			if(split!=null&&split.length>1){
				desc.setText(split[1]);
			}else{
				desc.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try, so the picture and click target are set even when the title
		// cannot be read.
		dealImg(chat);
	}

}
