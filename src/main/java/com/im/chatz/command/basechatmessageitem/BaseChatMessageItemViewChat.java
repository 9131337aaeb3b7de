/*
 * Renders a text chat message as a styled TextView below the base header. Emoji keys in square
 * brackets become image spans, URLs and phone numbers become clickable spans, and a phone tap
 * opens a bottom popup. showContent builds one SpannableStringBuilder and passes it through
 * showEmoji, parseURL and parseTel in that order before setting it. All spans use offsets into the
 * unmodified message, so they stay aligned because no step changes the text length.
 */
package com.im.chatz.command.basechatmessageitem;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.LinkMovementClickMethod;
import com.im.kernel.utils.LinkParseUtils;
import com.im.kernel.utils.LinkParseUtils.Clickable;
import com.im.kernel.widget.BottomPopWindow;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseChatMessageItemViewChat extends BaseChatMessageItemView {
	private TextView chatcontent;
	public BaseChatMessageItemViewChat(Context context) {
		super(context);
	}
	@Override
	public void initView() {
		// Called from the base constructor, so chatcontent is added after the title header.
		chatcontent = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int dip2px = 7;
		// Vertical margins of 7 dip, left 12 and right 8, converted to pixels with the base
		// helper.
		params.bottomMargin = params.topMargin = dip2px(mContext, dip2px);
		params.leftMargin = dip2px(mContext, 12);
		params.rightMargin = dip2px(mContext, 8);
		chatcontent.setLayoutParams(params);
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		addView(chatcontent);
	}
	@Override
	public void initData(final IMChat chat, int position, List<IMChat> list) {
		// Exceptions are swallowed so a malformed message cannot break list rendering; the view
		// then keeps whatever text it held before.
		try {
			showContent(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**显示文本内容**/
	private void showContent(IMChat chat) {
		// A null or empty message becomes "", and the link parsers skip an empty string.
		String message = IMStringUtils.isNullOrEmpty(chat.message) ? "" : chat.message;
		SpannableStringBuilder style = null;
		// Messages over 1000 characters skip the emoji regex and file lookups and get only link
		// spans.
		if(message.length() > 1000){
			style = new SpannableStringBuilder(message);
		}else{
			style = showEmoji(message);
		}
		parseURL(message,style);
		parseTel(message,style);
		chatcontent.setText(style);
		// Without a movement method, ClickableSpan taps would not be delivered.
		chatcontent.setMovementMethod(new LinkMovementClickMethod());// 响应链接
	}
	/**解析URL**/
	private void parseURL(String message,SpannableStringBuilder style){
		if(!IMStringUtils.isNullOrEmpty(message)){
			Linkify.addLinks(new SpannableStringBuilder(message), Linkify.WEB_URLS);
			// LinkParseUtils supplies the start, end and url of each match; the span covers that
			// character range in style.
			ArrayList<Clickable> matchers = LinkParseUtils.getMatchers(message);
			for(int i=0 ;i < matchers.size();i++){
				final Clickable span = matchers.get(i);
				int start = span.start;
				int end = span.end;
				style.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor())); // 使用皮肤中的链接颜色
						ds.setUnderlineText(false); // 不设置字体有下划线
					}
					@Override
					public void onClick(View arg0) {
						 String url = span.url;
						 if (!url.contains("http://") && !url.contains("https://")) {
							 url = "http://" + url;
						 }
						 
						 // The host app may handle the link itself; only when it returns false
						 // does the built-in web activity open it.
						 if(!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, url)){
							 Intent intent = new Intent();
							 intent.setClass(getContext(), ChatCommonWebActivity.class);
							 intent.putExtra("chatCommonUrl",url);
							 intent.putExtra("content", url);
							 IMUtils.startActivityWithAnim(getContext(), intent);
						 }
					}
				}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	/**解析tel**/
	private void parseTel(String message,SpannableStringBuilder style){
		if(!IMStringUtils.isNullOrEmpty(message)){
			Linkify.addLinks(new SpannableStringBuilder(message), Linkify.PHONE_NUMBERS);
			// Phone matches come from a separate matcher, but they are spans on the same builder
			// as the URL spans.
			ArrayList<Clickable> matchers = LinkParseUtils.getMatchersTel(message);
			for(int i=0 ;i < matchers.size();i++){
				final Clickable span = matchers.get(i);
				int start = span.start;
				int end = span.end;
				style.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor())); // 使用皮肤中的链接颜色
						ds.setUnderlineText(false); // 不设置字体有下划线
					}
					@Override
					public void onClick(View arg0) {
						String url = span.url;
						// The matched text is handed to the popup as the phone number.
						showTelWin(url);
					}
				}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
	/**解析表情**/
	private SpannableStringBuilder showEmoji(String message) {
		SpannableStringBuilder style = new SpannableStringBuilder(message);
		try {
			// The non-greedy group turns "[smile][cry]" into the keys smile and cry, not one key
			// spanning both.
			Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(message);
			while (matcher.find()) {
				final String key = matcher.group(1);
				final String imgUrl = ChatManager.getInstance().getEmoji(key);
				// Keys with no mapped path, or whose image file is missing, stay as plain bracket
				// text.
				if (IMStringUtils.isNullOrEmpty(imgUrl)) {
					continue;
				}
				File file = new File(imgUrl);
				if(!file.exists()){
					continue;
				}
				Uri uri = ChatFileUtils.uriFromFile(file);
				// The image span covers the whole bracketed key including the brackets, so the
				// underlying text is unchanged.
				style.setSpan(new ImageSpan(getContext(), uri, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return style;
	}
	/**
	 * Kept as a field so the click listener can dismiss the popup it was shown from.
	 */
	BottomPopWindow bottomPopWindow;
	/**显示tel点击后弹出框**/
	private void showTelWin(final String phone){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPopWindow.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				if (v.getId() == R.id.btn_take_video) {// 呼叫
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMUtils.startActivityWithAnim(getContext(), intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(v.getId() == R.id.btn_pick_video){
					ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// The clipboard entry carries only the bare number; "tel:" is just the clip
					// label.
					cm.setPrimaryClip(ClipData.newPlainText("tel:", phone));
					IMUtils.showToast(getContext(), "复制成功");
				}
			}
		};
		
		// A new popup is created on every phone tap, replacing the field's previous one.
		bottomPopWindow = new BottomPopWindow(getContext(), listener, "呼叫", "复制号码", "取消");
		bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
		bottomPopWindow.hideViewById(R.id.btn_pick_video);
		// The cast requires mContext to be an Activity, and the popup is anchored to the bottom of
		// its window.
		bottomPopWindow.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
}
