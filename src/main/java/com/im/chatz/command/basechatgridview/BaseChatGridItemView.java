/*
 * Abstract base for one entry in the chat's extra-functions grid, holding the Context and the
 * callback that subclasses use to start activities, add messages and show windows. initView must
 * run before initData, because subclasses look up the views that initData fills.
 */
package com.im.chatz.command.basechatgridview;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.im.core.entity.IMChat;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;

public abstract class BaseChatGridItemView extends LinearLayout{

	protected Context mContext;
	protected ChatMoreTypeViewInterface chatMoreTypeViewInterface;

	public BaseChatGridItemView(Context context,
			ChatMoreTypeViewInterface chatMoreTypeViewInterface){
		super(context);
		this.mContext = context;
		this.chatMoreTypeViewInterface = chatMoreTypeViewInterface;
	}
	
	/**
	 * Default of null; the camera, album and location entries override it with the permissions
	 * their actions need.
	 */
	public String[] requestPermisions(){		
		return null;
	}
	
	public abstract void initView();
	public abstract void initData(IMChat imChat,int position);
	
	public abstract boolean beforeChatActivityGridViewOnActivityResult(IMChat imChat,int type);
	public abstract void afterChatActivityGridViewOnActivityResult(IMChat imChat,int requestCode,Intent data);
	
}
