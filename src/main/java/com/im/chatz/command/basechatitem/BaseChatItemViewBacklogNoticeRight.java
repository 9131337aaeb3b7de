/*
 * Renders a right-bubble group to-do notice and lets members whose group role is "1" or "2" set or
 * recall that to-do. initView must run first: it inflates the layout and caches the views and skin
 * colors. initData then parses the to-do id from the message's JSON. It builds the bubble text
 * with emoji images, clickable links and phone numbers, and configures the setting button. Last,
 * dealText wires the long-press copy menus and the button's click. Set and recall each ask for
 * confirmation, show a progress dialog held in a shared field, call the server and toast failures.
 */
package com.im.chatz.command.basechatitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CopyPopupItem;
import com.im.core.entity.IMChat;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.GroupNoticeBacklog;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.LinkMovementClickMethod;
import com.im.kernel.utils.LinkParseUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.BottomPopWindow;
import com.im.kernel.widget.ChatCustomDialog;

import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <群待办查看></br>
 */
public class BaseChatItemViewBacklogNoticeRight extends BaseChatItemView {
	/**
	 * tv_chatcontent shows the message text; tv_setting and ll_settingbg form the set/recall
	 * button whose look showSetting switches.
	 */
	private TextView tv_chatcontent, tv_setting;
	private View ll_message, ll_settingbg;
	/**
	 * Progress dialog of the pending set or recall request; each request overwrites it, and
	 * cancelProgress dismisses and clears it.
	 */
	private Dialog progressDialog = null;
	private BottomPopWindow bottomPopWindow;

	/**
	 * Color and background resource read from the global skin in initView and used by showSetting
	 * for the already-set state.
	 */
	private int selectedTextColor, selectedBackgroundRes;

	public BaseChatItemViewBacklogNoticeRight(Context context, ChatItemInterface chatItemInterface) {
		super(context, chatItemInterface);
	}

	/**
	 * 解析群待办ID
	 */
	private String getBacklogid(String content) {
		// Returns backlogId from the to-do JSON, or null when parsing yields no object or throws
		// (the exception is only printed).
		try {
			GroupNoticeBacklog backlog = JSON.parseObject(content, GroupNoticeBacklog.class);
			if (backlog != null) {
				return backlog.backlogId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析电话号码
	 */
	private void parseTel(final String url, SpannableStringBuilder spanableInfo) {
		// The url argument is only checked for emptiness; matches come from the builder's own text
		// so span offsets line up with it.
		if (IMStringUtils.isNullOrEmpty(url)) {
			return;
		}
		ArrayList<LinkParseUtils.Clickable> timedate = LinkParseUtils.getMatchersTel(spanableInfo.toString());
		for (int i = 0; i < timedate.size(); i++) {
			final LinkParseUtils.Clickable span = timedate.get(i);
			int start = span.start;
			int end = span.end;
			ClickableSpan clickSpan = new ClickableSpan() {
				public void onClick(View widget) {
					String tel = span.url;
					// Opens the call popup for the matched number instead of dialing straight
					// away.
					showTelWin(tel);
				}

				public void updateDrawState(TextPaint ds) {
					// Uses the skin's link color for the right bubble and drops the underline a
					// ClickableSpan draws by default.
					ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));
					ds.setUnderlineText(false);
				}
			};
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
			spanableInfo.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 解析链接
	 */
	private void parseURL(final String url, SpannableStringBuilder spanableInfo) {
		if (IMStringUtils.isNullOrEmpty(url)) {
			return;
		}
		ArrayList<LinkParseUtils.Clickable> timedate = LinkParseUtils.getMatchers(spanableInfo.toString());
		for (int i = 0; i < timedate.size(); i++) {
			final LinkParseUtils.Clickable span = timedate.get(i);
			int start = span.start;
			int end = span.end;
			ClickableSpan clickSpan = new ClickableSpan() {
				public void onClick(View widget) {
					String newurl = span.url;
					if (!newurl.contains("http://") && !newurl.contains("https://")) {
						newurl = "http://" + newurl;
					}
					// The host app may handle the link itself through showIMLinkUrl; only when it
					// returns false does the built-in web activity open, receiving the URL both as
					// its address and as its content.
					if (!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, newurl)) {
						Intent intent = new Intent();
						intent.setClass(getContext(), ChatCommonWebActivity.class);
						intent.putExtra("chatCommonUrl", newurl);
						intent.putExtra("content", newurl);
						IMUtils.startActivityWithAnim(getContext(), intent);
					}
				}

				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));
					ds.setUnderlineText(false);
				}
			};
			spanableInfo.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 撤回群待办
	 */
	private void recallBacklog(final String backlogId) {
		showConfirmDialogDialog("撤回群待办？", new ChatCustomDialog.OnCustomDialogClickListener() {

			@Override
			public void onRightClick(ChatCustomDialog dialog) {
				// Shown before the request starts and dismissed through cancelProgress in both
				// onNext and onError.
				progressDialog = IMUtils.showProcessDialog(getContext(), "正在加载");
				IMBaseLoader.observe(IMLoader.recallBacklog(backlogId)).a(new IMBaseObserver<SimpleResultEntity>() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						cancelProgress();
						IMUtils.showToast(getContext(), "请求失败，请稍后重试");
					}

					@Override
					public void onNext(SimpleResultEntity simpleResultEntity) {
						super.onNext(simpleResultEntity);
						cancelProgress();
						// A null result counts as failure; a ret_code other than 1 toasts the
						// server's msg only when one is present, and ret_code 1 shows nothing
						// here.
						if (simpleResultEntity == null) {
							IMUtils.showToast(getContext(), "请求失败，请稍后重试");
						} else if (simpleResultEntity.ret_code != 1) {
							if (!IMStringUtils.isNullOrEmpty(simpleResultEntity.msg)) {
								IMUtils.showToast(getContext(), simpleResultEntity.msg);
							}
						}
					}
				});
				// The confirm dialog closes right away, without waiting for the request to finish.
				dialog.dismiss();
			}

			@Override
			public void onLeftClick(ChatCustomDialog dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置群待办
	 */
	private void setBacklog(final String backlogId) {
		showConfirmDialogDialog("是否设置为群待办？", new ChatCustomDialog.OnCustomDialogClickListener() {

			@Override
			public void onRightClick(ChatCustomDialog dialog) {
				// Same flow as recallBacklog; only the request sent differs.
				progressDialog = IMUtils.showProcessDialog(getContext(), "正在加载");
				IMBaseLoader.observe(IMLoader.settingBacklog(backlogId)).a(new IMBaseObserver<SimpleResultEntity>() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						cancelProgress();
						IMUtils.showToast(getContext(), "请求失败，请稍后重试");
					}

					@Override
					public void onNext(SimpleResultEntity simpleResultEntity) {
						super.onNext(simpleResultEntity);
						cancelProgress();
						if (simpleResultEntity == null) {
							IMUtils.showToast(getContext(), "请求失败，请稍后重试");
						} else if (simpleResultEntity.ret_code != 1) {
							if (!IMStringUtils.isNullOrEmpty(simpleResultEntity.msg)) {
								IMUtils.showToast(getContext(), simpleResultEntity.msg);
							}
						}
					}
				});
				dialog.dismiss();
			}

			@Override
			public void onLeftClick(ChatCustomDialog dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示表情
	 */
	private SpannableStringBuilder showEmoji(String sbString) {
		SpannableStringBuilder sb = new SpannableStringBuilder(sbString);
		try {
			// Non-greedy bracket match: in "hi[a][b]" it finds "[a]" and "[b]" separately, not one
			// "[a][b]" run.
			Matcher m = Pattern.compile("\\[(.*?)\\]").matcher(sbString);
			while (m.find()) {
				String key = m.group(1);
				String value = ChatManager.getInstance().getEmoji(key);
				// Keys with no registered emoji path, or whose file is missing, stay as plain
				// bracket text.
				if (IMStringUtils.isNullOrEmpty(value)) {
					continue;
				} else {
					File file = new File(value);
					if (!file.exists()) {
						continue;
					}
					Uri resourceUri = ChatFileUtils.uriFromFile(file);
					ImageSpan span = new ImageSpan(getContext(), resourceUri, DynamicDrawableSpan.ALIGN_BOTTOM);
					// The image covers the whole bracketed run, e.g. in "hi[a]" the span runs from
					// offset 2 to 5.
					sb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			// On any failure the spans placed so far are kept and the builder is still returned.
			e.printStackTrace();
		}
		return sb;
	}

	private void showMessage(String sbmessage) {
		tv_chatcontent.setVisibility(View.VISIBLE);
		ll_message.setVisibility(View.VISIBLE);

		SpannableStringBuilder spanableInfo;
		//文字过长时不解析表情
		if (sbmessage.length() > 1000) {
			spanableInfo = new SpannableStringBuilder(sbmessage);
		} else {
			spanableInfo = showEmoji(sbmessage);
		}
		// URL spans go on before phone spans, both onto the same builder that may already hold
		// emoji image spans.
		parseURL(sbmessage, spanableInfo);
		parseTel(sbmessage, spanableInfo);
		tv_chatcontent.setText(spanableInfo);
		// Without a link movement method the clickable spans would not receive taps.
		tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
	}

	/**
	 * 是否展示设置按钮 要考虑权限
	 * 
	 * @param typesetting 待办状态，"0"未设置，"1"已设置
	 */
	private void showSetting(String typesetting) {
		// Only group roles "1" and "2" see the button; it is also hidden when there is no group
		// info.
		if (chatItemInterface.getGroupInfo() == null || !("1".equals(chatItemInterface.getGroupInfo().role) || "2".equals(chatItemInterface.getGroupInfo().role))) {
			ll_settingbg.setVisibility(View.GONE);
			return;
		}
		if ("0".equals(typesetting)) {
			ll_settingbg.setVisibility(View.VISIBLE);
			// Not-set state uses a fixed drawable and gray text; the set state below uses the skin
			// values read in initView.
			ll_settingbg.setBackgroundResource(R.drawable.P1);
			tv_setting.setTextColor(Color.parseColor("#727272"));
			tv_setting.setText("设为群待办");
		} else if ("1".equals(typesetting)) {
			ll_settingbg.setVisibility(View.VISIBLE);
			ll_settingbg.setBackgroundResource(selectedBackgroundRes);
			tv_setting.setTextColor(selectedTextColor);
			tv_setting.setText("已设为群待办");
		} else {
			// Any other status, including null, hides the button.
			ll_settingbg.setVisibility(View.GONE);
		}
	}

	/**
	 * 弹出电话窗口展示
	 * 
	 * @param inphone 电话号码
	 */
	private void showTelWin(final String inphone) {
		View.OnClickListener btnSegmntLoadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomPopWindow.dismiss();
				// The view with id D starts the dialer with a tel: URI in a new task; a failure to
				// start is printed and ignored.
				if (v.getId() == R.id.D) {
					try {
						Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + inphone));
						intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						IMUtils.startActivityWithAnim(getContext(), intent1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (v.getId() == R.id.w) {
					ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// "tel:" here is only the clip label; the clip text is the bare number.
					ClipData cd = ClipData.newPlainText("tel:", inphone);
					cm.setPrimaryClip(cd);
					IMUtils.showToast(getContext(), "复制成功");
				}
			}
		};

		bottomPopWindow = new BottomPopWindow(getContext(), btnSegmntLoadListener, "呼叫", "复制号码", "取消");
		bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
		bottomPopWindow.hideViewById(R.id.w);

		// Shown through chatItemInterface, anchored bottom-center with no offset.
		chatItemInterface.showPopWindow(bottomPopWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void cancelProgress() {
		// Does nothing when no dialog exists or it is already hidden; clearing the field
		// afterwards makes a repeat call do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void dealText(final IMChat chat, final String typesetting, final String backlogId) {
		//长按菜单
		View.OnLongClickListener longListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// A fresh list per press, holding only a copy item for this message.
				ArrayList<BasePopupItem> clickItems = new ArrayList<BasePopupItem>() {
					{
						add(new CopyPopupItem(chat, context));
					}
				};

				showPopWindow(chat, clickItems, false, v);
				return true;
			}
		};
		// The long press on the bubble container and the gesture detector on the text view both
		// open the same copy menu.
		ll_message.setOnLongClickListener(longListener);

		//长按菜单（用GestureDetector监听）
		GestureDetector mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			public boolean onDoubleTap(MotionEvent e) {
				return super.onDoubleTap(e);
			}

			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);

				ArrayList<BasePopupItem> clickItems = new ArrayList<BasePopupItem>() {
					{
						add(new CopyPopupItem(chat, context));
					}
				};

				showPopWindow(chat, clickItems, false, tv_chatcontent);
			}
		});
		tv_chatcontent.setLongClickable(true);
		// onTouch returns false so the TextView still handles the event itself, keeping link taps
		// working while the detector watches for long presses.
		tv_chatcontent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGesture.onTouchEvent(event);
				return false;
			}
		});
		ll_settingbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// typesetting and backlogId are captured when the item is bound: "0" asks to set,
				// "1" asks to recall, and any other value ignores the click.
				if ("0".equals(typesetting)) {
					setBacklog(backlogId);
				} else if ("1".equals(typesetting)) {
					recallBacklog(backlogId);
				}
			}
		});
	}

	@Override
	public void initData(final IMChat chat, int position, List<IMChat> chatList) {
		super.initCommenData(chat, position, chatList, false);
		// The to-do id comes from the JSON in msgContent, while the shown text is chat.message and
		// the set/not-set status is chat.dataname.
		String backlogId = getBacklogid(chat.msgContent);
		setContent(chat.message, chat.dataname);
		dealText(chat, chat.dataname, backlogId);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.k2, this, true);
		tv_chatcontent = (TextView) findViewById(R.id.F7);
		// The cast requires the item's context to be an Activity; the bubble may span the screen
		// width less 135dp, e.g. 1080px at density 3 leaves 1080 - 405 = 675px.
		int mScreenWidth = Tools.getScreenWidth((Activity) getContext());
		tv_chatcontent.setMaxWidth(mScreenWidth - Tools.dip2px(getContext(), 135.0F));
		tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleTextColor()));
		tv_chatcontent.setLinkTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));

		ll_message = findViewById(R.id.D3);
		ll_message.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleBgResId());

		selectedTextColor = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
		selectedBackgroundRes = ChatManager.getInstance().getSkin().getSkinGlobal().getChatRecordSelectorBgResId();

		tv_setting = (TextView) findViewById(R.id.K9);
		ll_settingbg = findViewById(R.id.U3);

		// Called only after this bubble's own views have been looked up.
		super.initCommenView();
	}

	protected void setContent(String sb, String backlogid) {
		String sbmessage = "";
		// A null or empty message becomes an empty string, so showMessage never receives null.
		if (!IMStringUtils.isNullOrEmpty(sb)) {
			sbmessage = sb;
		}
		showMessage(sbmessage);
		showSetting(backlogid);
	}

	/**
	 * 确认对话框
	 * 
	 * @param title
	 *            内容
	 * @param listener
	 *            监听
	 */
	public void showConfirmDialogDialog(String title, ChatCustomDialog.OnCustomDialogClickListener listener) {
		ChatCustomDialog dialog = new ChatCustomDialog(getContext(), "群待办", title, "取消", "确定");
		dialog.setDialogClickListener(listener);

		dialog.setCanceledOnTouchOutside(false); // 点击Dialog外部不关闭Dialog
		// The back key cannot close it either, so it closes only through a button, and both
		// listeners in this class dismiss it themselves.
		dialog.setCancelable(false);
		dialog.show();
	}
}
