/*
 * Renders a received group backlog notice message in a left-hand chat bubble and lets group
 * managers mark it as a group backlog or withdraw that mark. initData reads the backlog id from
 * the message's JSON content and builds the bubble text with emoji image spans, clickable links
 * and clickable phone numbers. It then shows or hides the action button based on the flag in
 * chat.dataname and the viewer's group role. A click on that button opens a confirm dialog, then
 * sends a set or recall request through IMLoader while a progress dialog, held in a field and
 * cleared by cancelProgress, is shown. initData uses the views and skin colors that initView
 * assigns.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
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

public class BaseChatItemViewBacklogNoticeLeft extends BaseChatItemView {
    private TextView tv_chatcontent;
    private View ll_message;
    private TextView tv_setting;
    private View ll_settingbg;
    /**
     * Shared by the set and recall flows; each flow assigns it before sending its request, and
     * cancelProgress closes it when the response or error arrives.
     */
    private Dialog progressDialog = null;
    /**
     * Kept as a field because the click listener built in showTelWin must dismiss the same window
     * it was passed to.
     */
    private BottomPopWindow bottomPopWindow;

    /**
     * Both values come from the global skin in initView and are applied only when the setting flag
     * is "1".
     */
    private int selectedTextColor;
    private int selectedBackgroundRes;

    public BaseChatItemViewBacklogNoticeLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    /**
     * Parses msgContent as JSON into GroupNoticeBacklog and returns its backlogId. A parse error,
     * or a null parse result, yields null, which is then passed as-is to the set and recall
     * requests.
     */
    private String getBacklogid(String msgContent) {
        try {
            GroupNoticeBacklog groupNoticeBacklog = JSON.parseObject(msgContent, GroupNoticeBacklog.class);
            if (groupNoticeBacklog != null) {
                return groupNoticeBacklog.backlogId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Phone positions are found in s.toString() rather than in content, so the offsets line up
     * with the spannable even when emoji spans were added to it. content is only used for the
     * empty check.
     */
    private void parseTel(String content, SpannableStringBuilder s) {
        if (IMStringUtils.isNullOrEmpty(content)) {
            return;
        }
        //解析文本中的电话号
        ArrayList<LinkParseUtils.Clickable> clickList = LinkParseUtils.getMatchersTel(s.toString());
        for (int i = 0; i < clickList.size(); i++) {
            final LinkParseUtils.Clickable clickLink = clickList.get(i);
            int start = clickLink.start;
            int end = clickLink.end;
            ClickableSpan clickT = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Each span captures its own Clickable, so every number in the text dials or
                    // copies its own value.
                    final String phoneNumber = clickLink.url;
                    showTelWin(phoneNumber);
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));// 设置文本颜色
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            };
            // 设置ClickableSpan
            s.setSpan(clickT, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * Works like parseTel but for hyperlinks; both methods run on the same unmodified text, so
     * their offsets stay valid.
     */
    private void parseURL(String content, SpannableStringBuilder s) {
        if (IMStringUtils.isNullOrEmpty(content)) {
            return;
        }
        //解析文本中的超链接
        ArrayList<LinkParseUtils.Clickable> clickList = LinkParseUtils.getMatchers(s.toString());
        for (int i = 0; i < clickList.size(); i++) {
            final LinkParseUtils.Clickable clickLink = clickList.get(i);
            int start = clickLink.start;
            int end = clickLink.end;
            ClickableSpan clickT = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    String url = clickLink.url;
                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = "http://" + url;
                    }
                    // The host app handles the link first; only when showIMLinkUrl returns false
                    // is the built-in web activity opened, with the URL as both extras.
                    if (!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, url)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ChatCommonWebActivity.class);
                        intent.putExtra("chatCommonUrl", url);
                        intent.putExtra("content", url);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));// 设置文本颜色
                    // 去掉下划线
                    ds.setUnderlineText(false);
                }
            };
            // 设置ClickableSpan
            s.setSpan(clickT, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Asks for confirmation; on the right button it shows progress, starts the recall request and
     * closes the dialog at once without waiting for the response.
     */
    private void recallBacklog(final String backlogid) {
        showConfirmDialogDialog("撤回群待办？", new ChatCustomDialog.OnCustomDialogClickListener() {

            @Override
            public void onLeftClick(ChatCustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(ChatCustomDialog dialog) {
                progressDialog = IMUtils.showProcessDialog(getContext(), "正在加载");
                IMBaseLoader.observe(IMLoader.recallBacklog(backlogid)).a(new IMBaseObserver<SimpleResultEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        cancelProgress();
                        IMUtils.showToast(getContext(), "请求失败，请稍后重试");
                    }

                    @Override
                    public void onNext(SimpleResultEntity entity) {
                        super.onNext(entity);
                        cancelProgress();
                        if (entity == null) {
                            IMUtils.showToast(getContext(), "请求失败，请稍后重试");
                        } else {
                            // A ret_code of 1 counts as success and shows nothing; any other code
                            // shows the server message only when that message is non-empty.
                            if (entity.ret_code != 1) {
                                if (!IMStringUtils.isNullOrEmpty(entity.msg)) {
                                    IMUtils.showToast(getContext(), entity.msg);
                                }
                            }
                        }
                    }
                });
                // Dismissing here runs right after the request is started, so the confirm dialog
                // is gone while the progress dialog stays up.
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as recallBacklog, but with its own prompt and the settingBacklog request. The
     * bubble's flag is not changed here on success.
     */
    private void setBacklog(final String backlogid) {
        showConfirmDialogDialog("是否设置为群待办？", new ChatCustomDialog.OnCustomDialogClickListener() {
            @Override
            public void onLeftClick(ChatCustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(ChatCustomDialog dialog) {
                progressDialog = IMUtils.showProcessDialog(getContext(), "正在加载");
                IMBaseLoader.observe(IMLoader.settingBacklog(backlogid)).a(new IMBaseObserver<SimpleResultEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        cancelProgress();
                        IMUtils.showToast(getContext(), "请求失败，请稍后重试");
                    }

                    @Override
                    public void onNext(SimpleResultEntity entity) {
                        super.onNext(entity);
                        cancelProgress();
                        if (entity == null) {
                            IMUtils.showToast(getContext(), "请求失败，请稍后重试");
                        } else {
                            if (entity.ret_code != 1) {
                                if (!IMStringUtils.isNullOrEmpty(entity.msg)) {
                                    IMUtils.showToast(getContext(), entity.msg);
                                }
                            }
                        }
                    }
                });
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces each bracketed token with an image span when a local emoji file exists. For "hi
     * [smile][x]" the non-greedy pattern finds "smile" and "x" separately. A token with no path or
     * a missing file is left as plain text. On any exception, the spans added so far are kept.
     */
    private SpannableStringBuilder showEmoji(String content) {
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        try {
            String zhengze = "\\[(.*?)\\]";
            Pattern p = Pattern.compile(zhengze);
            Matcher m = p.matcher(content);
            while (m.find()) {
                String emojiDrawable = m.group(1);
                String p_path = ChatManager.getInstance().getEmoji(emojiDrawable);
                if (IMStringUtils.isNullOrEmpty(p_path)) {
                    continue;
                }
                //这里加载图片标签
                File file = new File(p_path);
                if (!file.exists()) {
                    continue;
                }
                Uri url = ChatFileUtils.uriFromFile(file);
                ImageSpan span = new ImageSpan(getContext(), url, ImageSpan.ALIGN_BOTTOM);
                // The span covers the brackets too, so the whole "[smile]" token is drawn as the
                // image.
                ss.setSpan(span, m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }

    private void showMessage(String content) {
        tv_chatcontent.setVisibility(View.VISIBLE);
        ll_message.setVisibility(View.VISIBLE);
        SpannableStringBuilder s;
        // Text over 1000 characters skips emoji parsing and only gets link and phone spans.
        if (content.length() > 1000) {
            s = new SpannableStringBuilder(content);
        } else {
            s = showEmoji(content);
        }
        parseURL(content, s);
        parseTel(content, s);
        tv_chatcontent.setText(s);
        // Without a movement method the ClickableSpans would not receive clicks.
        tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
    }

    private void showSetting(String settingFlag) {
        // Only roles "1" and "2" see the action; missing group info hides it as well.
        if (chatItemInterface.getGroupInfo() == null || (!"1".equals(chatItemInterface.getGroupInfo().role) && !"2".equals(chatItemInterface.getGroupInfo().role))) {
            ll_settingbg.setVisibility(View.GONE);
            return;
        }
        //0-设置为群待办,1-已设置为群待办,其他-隐藏操作
        if ("0".equals(settingFlag)) {
            ll_settingbg.setVisibility(View.VISIBLE);
            ll_settingbg.setBackgroundResource(R.drawable.P1);
            tv_setting.setTextColor(Color.parseColor("#727272"));
            tv_setting.setText("设为群待办");
        } else if ("1".equals(settingFlag)) {
            ll_settingbg.setVisibility(View.VISIBLE);
            ll_settingbg.setBackgroundResource(selectedBackgroundRes);
            tv_setting.setTextColor(selectedTextColor);
            tv_setting.setText("已设为群待办");
        } else {
            ll_settingbg.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a new bottom popup on each tap. Its listener dismisses the popup first, then dials
     * for R.id.D or copies the number for R.id.w.
     */
    private void showTelWin(final String phone) {
        OnClickListener itemsOnClick = new OnClickListener() {
            public void onClick(View v) {
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.D) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        // The dial intent is started from a possibly non-Activity context, so it
                        // is given the new-task flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.w) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("tel:", phone));
                    IMUtils.showToast(getContext(), "复制成功");
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(getContext(), itemsOnClick, "呼叫", "复制号码", "取消");
        bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
        bottomPopWindow.hideViewById(R.id.w);
        chatItemInterface.showPopWindow(bottomPopWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The reference is cleared only when the dialog was still showing; an already-dismissed dialog
     * keeps its reference until the next flow overwrites it.
     */
    public void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Wires the long-press copy popup on the bubble and the text, and the click on the action
     * button that runs set or recall.
     */
    protected void dealText(final IMChat chat, String settingFlag, final String backlogid) {
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<BasePopupItem> basePopupItems = new ArrayList<BasePopupItem>() {{
                    add(new CopyPopupItem(chat, context));
                }};
                showPopWindow(chat, basePopupItems, false, v);
                return true;
            }
        };
        ll_message.setOnLongClickListener(longClickListener);
        // The text view gets its long press through a GestureDetector rather than a long-click
        // listener, so touches still reach the link spans.
        final GestureDetector mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                ArrayList<BasePopupItem> basePopupItems = new ArrayList<BasePopupItem>() {{
                    add(new CopyPopupItem(chat, context));
                }};
                showPopWindow(chat, basePopupItems, false, tv_chatcontent);
            }
        });
        tv_chatcontent.setLongClickable(true);
        tv_chatcontent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGesture.onTouchEvent(event);
                // Returning false lets the TextView keep handling the touch, so link and phone
                // spans stay clickable.
                return false;
            }
        });
        ll_settingbg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag captured at bind time decides the action; values other than "0" and "1"
                // make the click do nothing.
                if ("0".equals(settingFlag)) {
                    setBacklog(backlogid);
                } else if ("1".equals(settingFlag)) {
                    recallBacklog(backlogid);
                }
            }
        });
    }

    @Override
    public void initData(final IMChat chat, final int position, List<IMChat> chatList) {
        super.initCommenData(chat, position, chatList, false);
        String backlogid = getBacklogid(chat.msgContent);
        setContent(chat.message, chat.dataname);
        dealText(chat, chat.dataname, backlogid);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.j2, this, true);
        tv_chatcontent = (TextView) findViewById(R.id.F7);
        // Caps bubble width at screen width minus 135dp, for example 1080px at density 3 gives
        // 1080 - 405 = 675px. The cast requires the view's context to be an Activity.
        tv_chatcontent.setMaxWidth(Tools.getScreenWidth((Activity) getContext()) - Tools.dip2px(getContext(), 135F));
        tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleTextColor()));
        tv_chatcontent.setLinkTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
        ll_message = findViewById(R.id.D3);
        ll_message.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleBgResId());

        // The global text color and selector background are read once here and reused by
        // showSetting for the "1" state.
        selectedTextColor = Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalTextColor());
        selectedBackgroundRes = ChatManager.getInstance().getSkin().getSkinGlobal().getChatRecordSelectorBgResId();
        tv_setting = (TextView) findViewById(R.id.K9);
        ll_settingbg = findViewById(R.id.U3);
        super.initCommenView();
    }

    /**
     * Null or empty content becomes "", so showMessage can call length() and renders an empty
     * bubble with no spans.
     */
    protected void setContent(String content, String settingFlag) {
        if (IMStringUtils.isNullOrEmpty(content)) {
            content = "";
        }
        showMessage(content);
        showSetting(settingFlag);
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must press 取消 (left)
     * or 确定 (right).
     */
    public void showConfirmDialogDialog(String message, ChatCustomDialog.OnCustomDialogClickListener onCustomDialogClickListener) {
        ChatCustomDialog resendDialog = new ChatCustomDialog(getContext(), "群待办", message, "取消", "确定");
        resendDialog.setDialogClickListener(onCustomDialogClickListener);
        resendDialog.setCanceledOnTouchOutside(false);
        resendDialog.setCancelable(false);
        resendDialog.show();
    }

}
