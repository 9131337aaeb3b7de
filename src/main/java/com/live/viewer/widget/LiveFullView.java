/*
 * Full-screen overlay for the live player. It inflates its layout, binds the chat list view to an
 * adapter built over chatList, adds the layout to itself and starts hidden. The host supplies one
 * click listener for the chat phrase, flowers, praise, praise area, recommend and shrink controls.
 * It turns chat, flowers and the shrink button on or off through the setters.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.live.viewer.adapter.ChatMsgAdapter;
import com.live.viewer.model.ChatMessage2;

import java.util.ArrayList;
import java.util.List;

public class LiveFullView extends RelativeLayout {

	private Context context;
	private View rootView;
	private TextView chatText;// 固定消息聊天
	private Button flowersButton, praiseButton, smallButton;// 送花,点赞, 缩小
	private RelativeLayout chatLayout;// 聊天容器
	private ListView chatListView;
	private ChatMsgAdapter chatAdapter;

	private PraiseLayout praiseLayout;// 点赞容器
	private ImageView recommendButton;// 全屏推荐
	private ImageView redSpot;// 红点
	
	/**
	 * Handed to the chat adapter at construction; it is package-visible, and nothing in this class
	 * adds entries to it.
	 */
	List<ChatMessage2> chatList = new ArrayList<ChatMessage2>();
	
	public LiveFullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public LiveFullView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.live_view_fullview, null);
		recommendButton = (ImageView) rootView.findViewById(R.id.btn_tuijian);
		redSpot = (ImageView) rootView.findViewById(R.id.iv_redspot);
		chatText = (TextView) rootView.findViewById(R.id.tv_chat);// 固定消息聊天文字

		flowersButton = (Button) rootView.findViewById(R.id.btn_flowers);
		chatLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_bottomchat);
		praiseButton = (Button) rootView.findViewById(R.id.btn_praise);
		chatListView = (ListView) rootView.findViewById(R.id.lv_chat);

		praiseLayout = (PraiseLayout) rootView.findViewById(R.id.rl_fullpraise);
		smallButton = (Button) rootView.findViewById(R.id.btn_small);
		
		chatAdapter = new ChatMsgAdapter(context, chatList);
		chatListView.setAdapter(chatAdapter);
	
		addView(rootView);
		// Hidden until the host shows it.
		setVisibility(View.GONE);
	}

	/******************************** 点击事件监听 ****************************/

	public void setFullViewClickListener(View.OnClickListener clickListener) {
		// One listener serves all six controls, so the caller must tell them apart by view id.
		recommendButton.setOnClickListener(clickListener);
		chatText.setOnClickListener(clickListener);// 发送固定语句 
		flowersButton.setOnClickListener(clickListener);// 送花
		praiseButton.setOnClickListener(clickListener);//  点赞
		praiseLayout.setOnClickListener(clickListener);
		smallButton.setOnClickListener(clickListener);// 恢复半屏
	}

	/**
	 * A null flag throws when it is unboxed.
	 */
	public void setButtonSmallVisible(Boolean flag) {
		if (flag) {
			smallButton.setVisibility(View.VISIBLE);
		} else {
			smallButton.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Only clickability changes: the chat phrase text and flowers button stop responding to taps,
	 * while praise, recommend and shrink stay active.
	 */
	public void setChatEnabled(boolean enable){
		if(enable){
			chatText.setClickable(true);
			flowersButton.setClickable(true);
		}else{
			chatText.setClickable(false);
			flowersButton.setClickable(false);
		}
	}
}
