/*
 * Renders the one-line chat-list preview for a house card message by parsing the message JSON and
 * picking which of its fields to show from a card template list read through LibHouseModle.
 * initView builds the single-line grey TextView once, and initData fills it for each row. It is
 * hidden when any lookup step yields nothing.
 */
package com.im.chatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.LibHouseEntity;
import com.im.kernel.entity.LibHouseModle;
import com.im.kernel.utils.Tools;

import java.util.List;

public class BaseChatListItemViewLibHouseCard extends BaseChatListItemView {
	private TextView tv_message;
	public BaseChatListItemViewLibHouseCard(Context context) {
		super(context);
	}
	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListDescriptionTextColor()));
		tv_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv_message.setEllipsize(TextUtils.TruncateAt.END);
		return tv_message;
	}
	@Override
	public void initData(IMChat chat, int position, List<IMChat> list) {
		// Prefix pieces from the base class: num comes before nick in the final text.
		String nick = getUserNick(chat);;
		String num = getCountForIgnore(chat);
		String content = null;
		// Each failure below (empty content, JSON that does not parse, no template file, no
		// matching template, empty abs field) leaves content null, so the preview row is hidden.
		if(!IMStringUtils.isNullOrEmpty(chat.msgContent)){
			LibHouseEntity imLibHouseEntity = null;
			try {
				imLibHouseEntity = JSON.parseObject(chat.msgContent, LibHouseEntity.class);
			} catch (Exception e) {
				imLibHouseEntity = null;
			}
			if(imLibHouseEntity!= null){
				// Templates come from a locally stored JSON array, read again on every bind.
				String libHouse = LibHouseModle.readFile(context);
				if(!IMStringUtils.isNullOrEmpty(libHouse)){
					List<LibHouseModle> list2 = JSON.parseArray(libHouse, LibHouseModle.class);
					LibHouseModle defaultLibHouse = null;
					if(list2!= null && list2.size()>0){
						for(LibHouseModle l:list2){
							// The first entry that matches either the chat typeid or "default"
							// wins, so with templates [default, typeA] a typeA chat uses the
							// default entry.
							if(l.cardType.equals(chat.typeid) || l.cardType.equals("default")){
								defaultLibHouse = l;
								break;
							}
						}
					}
					// abs names the field of the parsed entity to show; getField resolves it
					// against imLibHouseEntity.
					if(defaultLibHouse!= null && !IMStringUtils.isNullOrEmpty(defaultLibHouse.abs)){
						content = LibHouseModle.getField(imLibHouseEntity, defaultLibHouse.abs);
					}
					
				}
			}
		}
		// Visibility is set on both branches because the row view can be reused for another chat.
		if(IMStringUtils.isNullOrEmpty(content)){
			tv_message.setVisibility(View.GONE);
		}else{
			tv_message.setVisibility(View.VISIBLE);
			tv_message.setText(num + nick + content);
		}
		if (!Tools.isGroupChat(chat)) {
			showIdentityIcon(chat);
		}
	}
	
}
