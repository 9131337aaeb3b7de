/*
 * Base vertical layout for a single message in a chat-message list. It inflates a shared header
 * with the sender name and time, and subclasses append their body in initView. setData fills the
 * header from the chat and business info, then hands off to the subclass initData. The constructor
 * runs initBasicView and then initView, so the header views exist before any subclass content is
 * added.
 */
package com.im.chatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChatMessageItemView extends LinearLayout {
	protected TextView username;
	protected TextView chattime;
	protected IMChat mchat;
	private LayoutInflater layoutInflater;
	protected Context mContext;
	
	public BaseChatMessageItemView(Context context) {
		// Set before initBasicView, which inflates through getLayoutInflater and needs mContext.
		super(context);
		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.parseColor("#f2f2f2"));
		initBasicView();
		// This runs inside the super constructor, so a subclass field given a value here must not
		// have an initializer, or the initializer would overwrite it afterwards.
		initView();
	}

	public void setChat(IMChat chat){
		mchat = chat;
	}
	protected void initBasicView() {
		// Attaching to this puts the header first in the vertical layout, above whatever initView
		// adds.
		getLayoutInflater().inflate(R.layout.zxchat_message_title_item, this, true);
		username = (TextView) findViewById(R.id.chatmessage_imusername_tv);
		chattime = (TextView) findViewById(R.id.chatmessage_time_tv);
		
	}
	
	/**
	 * 此方法在父类中判断是不是需要时间与昵称，显示出来
	 * @param chat
	 * @param position
	 * @param businessInfo
	 * @param chats
	 */
	public void setData(IMChat chat, int position, ChatBusinessInfo businessInfo, ArrayList<IMChat> chats){
			if (null!= chat) {
				// The business naming branch needs all four conditions; otherwise the name is
				// resolved from sender and group.
				if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat() 
						&& businessInfo!= null 
						&& !IMStringUtils.isNullOrEmpty(chat.businessid) 
						&& !IMStringUtils.isNullOrEmpty(chat.businesstype)) {
					
					//当发送消息不是自己时，显示业务ID和名称
					if (!ChatInit.getImusername().equals(chat.form)) {
						// The nickname lookup key joins business id and sender with "|", for
						// example "b1|userA".
						username.setText( NickNameUtil.getNickName(chat.businessid + "|" + chat.form));
					}else{
						// Own messages show the business name, or "店铺" when it is empty.
						username.setText(IMStringUtils.isNullOrEmpty(businessInfo.businessName)?"店铺":businessInfo.businessName);
					}
				}else {
					username.setText(NickNameUtil.getNickName(chat.form, chat.groupid));
				}
				if (!TextUtils.isEmpty(chat.messagetime)) {
					// Only a three-part time is shortened: "09:30:15" shows as "09:30". Any other
					// shape leaves chattime with whatever text it already had.
					String[] time = chat.messagetime.split(":");
					if(time.length == 3){
						chattime.setText(time[0] + ":" + time[1]);
					}
				}
			}
		// Called even when chat is null, so initData implementations receive that null.
		initData(chat, position, chats);
	}
	
	/**初始化视图**/
	public abstract void initView();
	
	/**初始化数据**/
	public abstract void initData(IMChat chat, int position, List<IMChat> list);

	public LayoutInflater getLayoutInflater() {
		if (null == layoutInflater) {
			layoutInflater = LayoutInflater.from(mContext);
		}
		return layoutInflater;
	}
	
	/**
	 * Rounds half up: at density 3.0, 7 dip gives 21.5, which truncates to 21 px.
	 */
	public static int dip2px(Context context, int dipValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5F);
	}

	/**
	 * The inverse rounding: at density 3.0, 22 px gives 7.83, which truncates to 7 dip.
	 */
	public static int px2dip(Context context, int pxValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5F);
	}
}
