/*
 * Renders a location-share message as a card. initView inflates the layout and applies skin
 * colours and background. initData then fills the title and description from msgContent, parsed
 * into IMMapMsgContentInfo, and calls dealImg for the map thumbnail and touch handling. Tapping
 * the card opens MapReadActivity with the whole chat, and a long press offers forward, quote,
 * multi-select and collect actions.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CollectionPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.IMChat;
import com.im.kernel.activity.MapReadActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMMapMsgContentInfo;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChatItemViewMapRight extends BaseChatItemView {
	
	
	private ImageView mmiv_img;
	private TextView name,desc;
	private View rl_mm_img;
	private String title1,sharePosition;

	public BaseChatItemViewMapRight(Context context, ChatItemInterface chatItemInterface) {
		super(context, chatItemInterface);
	}

	@Override
	public void initView() {
		// Inflation must come before initCommenView and the findViewById calls, because those look
		// up children that exist only once the layout is attached to this view.
		this.getLayoutInflater().inflate(R.layout.zxchat_discut_map_right, this, true);
		super.initCommenView();
		mmiv_img = (ImageView) findViewById(R.id.mmiv_img);
		name = (TextView) findViewById(R.id.tv_chat_title);
        name.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardTitleTextColor()));
        desc = (TextView) findViewById(R.id.tv_chat_desc);
        desc.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardInfoTextColor()));
		rl_mm_img = findViewById(R.id.rl_mm_img);
		rl_mm_img.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardBgResId());
	}
	
	
	@Override
	public void initData(final IMChat chat, int position, List<IMChat> mListData) {
		super.initCommenData(chat, position, mListData,false);
		try {
			// If the content or its title fails to parse, the exception is caught, and name and
			// desc are cleared.
			IMMapMsgContentInfo msgInfo = JSON.parseObject(chat.msgContent, IMMapMsgContentInfo.class);
			String title=msgInfo.title;
			String sharePosition=msgInfo.sharePosition;
			// The title holds two parts separated by a semicolon, the first shown as the title and
			// the second as the description; for example "Station;North exit" gives "Station" and
			// "North exit".
			String[] names=title.split(";");
			// When sharePosition is "true", the title becomes the fixed label "我的位置" (my
			// location), but the description is still taken from the second part of the title.
			if("true".equals(sharePosition)){
				name.setText("我的位置");
			}else if(names!=null&&names.length>0){
				name.setText(names[0]);
			}else{
				name.setText("");
			}
			if(names!=null&&names.length>1){
				desc.setText(names[1]);
			}else{
				desc.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			name.setText("");
			desc.setText("");
		}
		
		
		dealImg(chat,position);
	}


	private void dealImg(final IMChat chat, int position) {
         String path=null;
         // The thumbnail source depends on falg. For 0, 2 and 3 it is the local file named by
         // dataname. For 1 it is the pic field of the message JSON, and if that field can't be
         // read it falls back to the local file. Any other value leaves path null.
         if("0".equals(chat.falg)||"3".equals(chat.falg)){
        	 path="file://"+chat.dataname;
         }else if("2".equals(chat.falg)){
        	 path="file://"+chat.dataname;
         }else if("1".equals(chat.falg)){
        	 try {
				JSONObject jsonObject=new JSONObject(chat.msgContent);
				path=jsonObject.getString("pic");
			} catch (JSONException e) {
				e.printStackTrace();
				path="file://"+chat.dataname;
			}
        	 
         }
		// The same loading-map drawable is used as both placeholder and error image, so a failed
		// load still shows a map picture instead of an empty card.
		Glide.with(context).load(path).placeholder(R.drawable.zxchat_newicon_loadmap).error(R.drawable.zxchat_newicon_loadmap).transform(new RoundedCornersTransformation(context, IMUtils.dip2px(context, 7),0, RoundedCornersTransformation.CornerType.BOTTOM,IMUtils.dip2px(context, 235),IMUtils.dip2px(context, 100))).into(mmiv_img);
		rl_mm_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapReadActivity.class);
				intent.putExtra("chat", chat);
				IMUtils.startActivityWithAnim(context, intent);
			}
		});
		rl_mm_img.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// This card's long-press popup has four actions, compared with only forward and
				// quote on the merged-forward card.
				ArrayList<BasePopupItem> items = new ArrayList<BasePopupItem>() {{
					add(new TransmitPopupItem(chat, context));
					add(new QuotePopupItem(chat, chatItemInterface));
					add(new MultiSelectPopupItem(chat, chatItemInterface));
					add(new CollectionPopupItem(chat));
				}};
				showPopWindow(chat, items, false, rl_mm_img);
				return true;
			}
		});
	}

}
