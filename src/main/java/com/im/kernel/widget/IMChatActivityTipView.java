/*
 * An abstract chat-screen tip view: initView builds the view once, then initData binds chat data
 * to it.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.view.View;

import com.im.core.entity.IMChat;

public abstract class IMChatActivityTipView {

	/**
	 * 对view进行初始化
	 */
	public abstract View initView(Context activity);

	/**
	 * 给view设置数据
	 */
	public abstract void initData(IMChat chat);
}
