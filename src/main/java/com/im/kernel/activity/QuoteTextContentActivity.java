/*
 * Shows one text message full-screen, with emoji keys turned into images and web links and phone
 * numbers turned into tappable spans. onCreate reads the "text" extra and sizes the text view.
 * onStart passes the text, wrapped in newlines, to showMessage, which builds a
 * SpannableStringBuilder, adds link and phone spans and installs it with a link-aware movement
 * method. A link tap opens the host's link handler or a web page, and a number tap opens a call
 * sheet; the tapflag field keeps a link tap from also closing the page.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.LinkMovementClickMethod;
import com.im.kernel.utils.LinkParseUtils;
import com.im.kernel.widget.BottomPopWindow;
import com.im.kernel.widget.IMImageSpan;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteTextContentActivity extends BaseActivity {

	private int screenHeight;

	/**
	 * Kept as a field so the item listener built in showTelWin can dismiss it; each phone tap
	 * replaces it with a new window.
	 */
	private BottomPopWindow bottomPopWindow;

	/**
	 * 初始化View
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_quote_text_view);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		// Emoji images are drawn as squares of this size in showEmoji, which only runs after this
		// assignment.
		emojiSize = IMUtils.dip2px(this, 32);

		tv_content = (TextView) findViewById(R.id.tv_content);
		// The minimum height is the screen height less 100 dp, so even a short message fills most
		// of the page.
		tv_content.setMinHeight(screenHeight - IMUtils.dip2px(this, 100));
		rl_content = findViewById(R.id.rl_content);
		// Tapping the area around the text closes the page.
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The text is only stored here; spans are built in onStart, so they are rebuilt each time
		// the page starts again.
		text = getIntent().getStringExtra("text");
	}

	private View rl_content;
	private String text;
	private TextView tv_content;

	/**
	 * 页面显示时进行相关的初始化工作
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!IMStringUtils.isNullOrEmpty(text)) {
			// Null or empty text leaves the view unset; otherwise newlines are added before and
			// after the message.
			showMessage("\n" + text + "\n");
		}
	}

	/**
	 * 进行文字、表情、Url、电话号码等的初始化
	 * @param message 要显示的消息
	 */
	private void showMessage(final String message) {
		SpannableStringBuilder builder;
		// Messages longer than 1000 characters skip emoji matching and get only link and phone
		// spans.
		if (message.length() > 1000) {
			builder = new SpannableStringBuilder(message);
		} else {
			builder = showEmoji(message);
		}
		// Both parsers scan builder.toString(), which has the same characters as message because
		// spans never change text, so the matched start and end indices fit the builder.
		parseURL(message, builder);
		parseTel(message, builder);
		tv_content.setText(builder);
		tv_content.setMovementMethod(new LinkMovementClickMethod());
		tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A link or phone span sets tapflag to false in its own onClick. The next click
				// that reaches the text view then only resets the flag, so tapping a link does not
				// also close the page.
				if (!tapflag) {
					tapflag = true;
					return;
				}
				finish();
			}
		});
	}

	/**
	 * 解析消息中Url
	 */
	private void parseURL(final String message, final SpannableStringBuilder builder) {
		if (!IMStringUtils.isNullOrEmpty(message)) {
			ArrayList<LinkParseUtils.Clickable> matchers;
			matchers = LinkParseUtils.getMatchers(builder.toString());
			for (int i = 0; i < matchers.size(); i++) {
				final LinkParseUtils.Clickable span = matchers.get(i);
				final int start = span.start;
				final int end = span.end;
				ClickableSpan ting = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						tapflag = false;
						String uri = span.url;
						if (!(uri.contains("http://") || uri.contains("https://"))) {
							uri = "http://" + uri;
						}
						// The host app's IM interface gets the first chance at the link; when it
						// returns true, no web page is opened.
						boolean isDeal = ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, uri);
						if (isDeal) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(getContext(), ChatCommonWebActivity.class);
						intent.putExtra("chatCommonUrl", uri);
						intent.putExtra("content", uri);
						IMUtils.startActivityWithAnim(getContext(), intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						//设置链接的颜色
						ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
						ds.setUnderlineText(false);
					}
				};
				builder.setSpan(ting, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * Starts true, so a plain tap on the text closes the page; link and phone spans clear it.
	 */
	boolean tapflag = true;

	/**
	 * 解析消息中的电话号码
	 */
	private void parseTel(final String message, final SpannableStringBuilder builder) {
		if (!IMStringUtils.isNullOrEmpty(message)) {
			ArrayList<LinkParseUtils.Clickable> matchersTel;
			matchersTel = LinkParseUtils.getMatchersTel(builder.toString());
			for (int i = 0; i < matchersTel.size(); i++) {
				final LinkParseUtils.Clickable span = matchersTel.get(i);
				final int start = span.start;
				final int end = span.end;
				ClickableSpan ting = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						tapflag = false;
						String uri = span.url;
						showTelWin(uri);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
						ds.setUnderlineText(false);
					}
				};
				builder.setSpan(ting, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private int emojiSize = 0;
	public Activity getContext() {
		return this;
	}

	/**
	 * 添加表情
	 */
	private SpannableStringBuilder showEmoji(String message) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(message);
		try {
			// The lazy group takes the shortest bracketed key, so "[a][b]" yields the keys "a" and
			// "b" rather than one key "a][b".
			Pattern pat = Pattern.compile("\\[(.*?)\\]");
			Matcher mat = pat.matcher(message);
			while (mat.find()) {
				String key = mat.group(1);
				String emojiPath = ChatManager.getInstance().getEmoji(key);
				// Keys with no emoji path, or whose file is missing on disk, stay as plain
				// bracketed text.
				if (!IMStringUtils.isNullOrEmpty(emojiPath)) {
					final File emojiFile = new File(emojiPath);
					if (!emojiFile.exists())
						continue;
					Uri uriFromFile = ChatFileUtils.uriFromFile(emojiFile);
					IMImageSpan span = new IMImageSpan(getContext(), uriFromFile, 0, emojiSize, emojiSize);
					// The image span covers the whole match, brackets included.
					spannable.setSpan(span, mat.start(), mat.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			// Any failure stops matching but keeps the spans already set, so the text is still
			// shown.
			e.printStackTrace();
		}
		return spannable;
	}

	/**
	 * 设置联系人的电话号码窗口
	 */
	private void showTelWin(final String uri) {
		View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is dismissed before any button's action runs.
				bottomPopWindow.dismiss();
				if (v.getId() == R.id.btn_take_video) {// 拨打号码
					try {
						// ACTION_DIAL opens the dialer with the number filled in but does not
						// place the call; a failure such as having no dialer app is caught and
						// only logged.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMUtils.startActivityWithAnim(getContext(), intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (v.getId() == R.id.btn_pick_video) {// 复制号码
					ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// The number goes to the clipboard as plain text labelled "tel:".
					ClipData label11 = ClipData.newPlainText("tel:", uri);
					clip.setPrimaryClip(label11);
					IMUtils.showToast(getContext(), "复制成功");
				}
			}
		};
		bottomPopWindow = new BottomPopWindow(getContext(), itemsOnClick, "呼叫", "复制号码", "取消");
		bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
		bottomPopWindow.hideViewById(R.id.btn_pick_video);
		//显示窗口
		bottomPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
