/*
 * Renders a received chat message in one of four shapes, chosen in setContent: a large animated
 * emoji, text with a quoted message, a link preview card, or plain text with inline emoji images
 * and tappable URLs and phone numbers. initView inflates the layout and applies skin colours once;
 * initData then runs setContent before dealText. That order matters because dealText attaches its
 * long-press listener to baseQuoteItemView, which setContent has just set or cleared. Each branch
 * sets the visibility of the containers it uses, so a view that is bound again does not keep the
 * previous message's layout.
 */
package com.im.chatz.command.basechatitem;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.popupitem.AssistantQAPopupItem;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.CollectionPopupItem;
import com.im.chatz.command.popupitem.CopyPopupItem;
import com.im.chatz.command.popupitem.MultiSelectPopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.LinkMovementClickMethod;
import com.im.kernel.utils.LinkParseUtils;
import com.im.kernel.widget.BottomPopWindow;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字聊天
 *
 */
@SuppressLint("NewApi")
public class BaseChatItemViewChatLeft extends BaseChatItemView {

    private TextView tv_chatcontent;// 文字内容
    private LinearLayout ll_quote;// 引用消息
    private LinearLayout ll_message;
    /**
     * Created anew on every phone-number tap in showTelWin; kept as a field so the popup's own
     * click listener can dismiss it.
     */
    private BottomPopWindow bottomPopWindow;
    /**
     * Set only when showQuoteMessage builds a quote view, and cleared in the other branches, so
     * dealText never wires a quote view left from a previous message.
     */
    private BaseQuoteItemView baseQuoteItemView;
    private ImageView superEmoji;
    /**
     * Container of the link preview card: logo, title and description.
     */
    private LinearLayout linkInfoLinearLayout;
    private ImageView linkLogoImageView;
    private TextView linkAddressTextView;
    private TextView linkAddressTextViewDes;

    public BaseChatItemViewChatLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    /**
     * Skin colours arrive as strings and go through Color.parseColor, which throws
     * IllegalArgumentException if the skin supplies an unparseable colour.
     */
    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_text_left, this, true);
        super.initCommenView();
        tv_chatcontent = findViewById(R.id.tv_chatcontent);
        tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleTextColor()));
        tv_chatcontent.setLinkTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
        ll_quote = findViewById(R.id.ll_quote);
        ll_message = findViewById(R.id.ll_message);
        ll_message.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleBgResId());

        linkInfoLinearLayout = findViewById(R.id.ll_chat_link_info);
        linkInfoLinearLayout.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardBgResId());

        linkLogoImageView = findViewById(R.id.iv_chat_link_logo);
        superEmoji = findViewById(R.id.iv_chat_super_emoji);
        linkAddressTextView = findViewById(R.id.tv_chat_link_address);
        linkAddressTextView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardTitleTextColor()));
        linkAddressTextViewDes = findViewById(R.id.tv_chat_link_address_des);
        linkAddressTextViewDes.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapCardInfoTextColor()));
    }

    /**
     * setContent must run before dealText; see the note on baseQuoteItemView.
     */
    @Override
    public void initData(final IMChat chat, int position, final List<IMChat> chatList) {
        super.initCommenData(chat, position, chatList, true);
        setContent(chat);
        dealText(chat);

    }

    /**
     * Branch priority is emoji purpose, then quote, then link card, then plain text. For example,
     * a message whose text is only a URL but whose msgContent is also a quote is drawn as a quote.
     * A null or empty message becomes "".
     */
    protected void setContent(IMChat chat) {
        String content = "";
        if (IMStringUtils.isNullOrEmpty(chat.message)) {
            content = "";
        } else {
            content = chat.message;
        }
        // Evaluated before the emoji check, so the JSON parse also runs for emoji messages even
        // though its result is then ignored.
        ParsedURLInfo parsedURLInfo = isShowLinkCard(content, chat.msgContent);

        IMChat newChat = IMUtils.isShowQuote(chat.msgContent);
        // The constant-first null check keeps a message with no purpose on the non-emoji paths.
        if (chat.purpose != null && chat.purpose.equals("emoji")) {
            ll_quote.setVisibility(GONE);
            tv_chatcontent.setVisibility(GONE);
            ll_message.setVisibility(GONE);
            linkInfoLinearLayout.setVisibility(GONE);
            superEmoji.setVisibility(VISIBLE);
            // The GIF is chosen by a substring of the text; if neither phrase appears, no new
            // image is loaded.
            if (content.contains("送鲜花")) {
                Glide.with(getContext())
                        .asGif()
                        .load(R.drawable.superemoji_001)
                        .centerCrop()
                        .transition(new DrawableTransitionOptions().crossFade(200))
                        .into(superEmoji);
            } else if (content.contains("扔鸡蛋")) {
                Glide.with(getContext())
                        .asGif()
                        .load(R.drawable.superemoji_002)
                        .centerCrop()
                        .transition(new DrawableTransitionOptions().crossFade(200))
                        .into(superEmoji);
            }
            baseQuoteItemView = null;
        } else if (newChat != null) {// 如果有引用
            // The text is laid out first, because showQuoteMessage measures tv_chatcontent to size
            // the quote box.
            showMessage(content);
            showQuoteMessage(newChat);
        } else if (parsedURLInfo != null) {// 如果是链接卡片
            baseQuoteItemView = null;
            showLinkCard(content, parsedURLInfo);
        } else {
            baseQuoteItemView = null;
            ll_quote.setVisibility(GONE);
            showMessage(content);
        }
    }

    /**
     * 显示文字消息内容
     */
    private void showMessage(String content) {
        superEmoji.setVisibility(GONE);
        tv_chatcontent.setVisibility(VISIBLE);
        ll_message.setVisibility(VISIBLE);
        linkInfoLinearLayout.setVisibility(GONE);
        SpannableStringBuilder sp = null;
        // Example: a 1001-character message skips the emoji scan and gets a plain builder; links
        // and phone numbers are still parsed.
        if (content.length() > 1000) {// 文本长度超过1000时，消息不显示动态emoji图
            sp = new SpannableStringBuilder(content);
        } else {
            sp = showEmoji(content);
        }
        parseURL(content, sp);
        parseTel(content, sp);// 电话号码处理
        tv_chatcontent.setText(sp);
        // ClickableSpan only receives taps when the TextView has a link-aware movement method.
        tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
    }

    // 网页 解析
    private void parseURL(String content, SpannableStringBuilder builder) {
        if (!IMStringUtils.isNullOrEmpty(content)) {
            ArrayList<LinkParseUtils.Clickable> mMatchers = LinkParseUtils.getMatchers(builder.toString());

            for (int i = 0; i < mMatchers.size(); i++) {
                final LinkParseUtils.Clickable m = mMatchers.get(i);
                int start = m.start;
                int end = m.end;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = m.url;
                        if (!url.contains("http://") && !url.contains("https://")) {
                            url = "http://" + url;
                        }
                        // The host app's showIMLinkUrl returning true means it handled the link;
                        // otherwise the built-in web activity opens it, with the URL also passed
                        // as the content.
                        if (!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(
                                getContext(), null, url)) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ChatCommonWebActivity.class);
                            intent.putExtra("chatCommonUrl", url);
                            intent.putExtra("content", url);
                            IMUtils.startActivityWithAnim(getContext(), intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
                        ds.setUnderlineText(false); // 去掉下划线
                    }

                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
    }

    /**
     * Same span scheme as parseURL, but a tap opens the call/copy popup with the matched number
     * instead of a page.
     */
    private void parseTel(String content, SpannableStringBuilder builder) {
        if (!IMStringUtils.isNullOrEmpty(content)) {
            ArrayList<LinkParseUtils.Clickable> mTelMatchers = LinkParseUtils
                    .getMatchersTel(builder.toString());
            for (int i = 0; i < mTelMatchers.size(); i++) {
                final LinkParseUtils.Clickable m = mTelMatchers.get(i);
                int start = m.start;
                int end = m.end;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = m.url;
                        showTelWin(url);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
                        ds.setUnderlineText(false);
                    }

                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The description falls back to the raw URL text when the parsed info has none. Glide shows
     * the default link logo if pic fails to load.
     */
    private void showLinkCard(final String content, final ParsedURLInfo parsedURLInfo) {
        ll_quote.setVisibility(GONE);
        tv_chatcontent.setVisibility(GONE);
        ll_message.setVisibility(GONE);
        linkInfoLinearLayout.setVisibility(VISIBLE);
        superEmoji.setVisibility(GONE);
        Glide.with(context).load(parsedURLInfo.pic).error(R.drawable.zxchat_chat_default_link_logo).into(linkLogoImageView);
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
            linkAddressTextView.setVisibility(VISIBLE);
            linkAddressTextView.setText(parsedURLInfo.title);
        } else {
            linkAddressTextView.setVisibility(GONE);
        }
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
            linkAddressTextViewDes.setText(parsedURLInfo.desc);
        } else {
            linkAddressTextViewDes.setText(content);
        }

        // The tap handler is attached only while logged in.
        if (ChatManager.getInstance().isLogin()) {
            linkInfoLinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = parsedURLInfo.title;
                    // The URL is the message text itself; isShowLinkCard returns info only when
                    // that text is nothing but a URL.
                    String url = content;
                    String chatPicUrl = parsedURLInfo.pic;
                    String desc = parsedURLInfo.desc;
                    // Uses the same desc fallback as the card, so the web page receives the text
                    // the card displayed.
                    if (IMStringUtils.isNullOrEmpty(desc))
                        desc = content;
                    if (ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(
                            getContext(), title, url)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ChatCommonWebActivity.class);
                    intent.putExtra("chatCommonUrl", url);
                    intent.putExtra("chatTitle", title);
                    intent.putExtra("chatPicUrl", chatPicUrl);
                    intent.putExtra("content", desc);
                    IMUtils.startActivityWithAnim(getContext(), intent);
                }
            });
        }
    }

    /**
     * 是否显示链接
     */
    private ParsedURLInfo isShowLinkCard(String content, String newContent) {
        ParsedURLInfo parsedURLInfo = null;
        // 只是Url ，链接内容不为空，链接内容和消息内容不一致
        if (IMUtils.isOnlyUrl(content) && !IMStringUtils.isNullOrEmpty(newContent) && !newContent.equals(content)) {
            try {
                parsedURLInfo = new Gson().fromJson(newContent, ParsedURLInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedURLInfo;
    }

    /**
     * 处理动态emoji图
     */
    private SpannableStringBuilder showEmoji(String content) {
        SpannableStringBuilder sp = new SpannableStringBuilder(content);
        try {
            Pattern pattern = Pattern.compile("\\[(.*?)\\]");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                String tag = matcher.group(1);
                String path = ChatManager.getInstance().getEmoji(tag);
                if (IMStringUtils.isNullOrEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                Uri uri = ChatFileUtils.uriFromFile(file);
                sp.setSpan(new ImageSpan(getContext(), uri, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }

    /**
     * Menus are offered only to logged-in users. The containers get a five-item menu anchored on
     * the pressed view. The text view gets a six-item menu that adds AssistantQAPopupItem, passes
     * true to showPopWindow and is anchored on tv_chatcontent.
     */
    protected void dealText(final IMChat chat) {
        if (ChatManager.getInstance().isLogin()) {
            OnLongClickListener longClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final ArrayList<BasePopupItem> popupItems = new ArrayList<BasePopupItem>() {
                        {
                            add(new CopyPopupItem(chat, context));
                            add(new TransmitPopupItem(chat, context));
                            add(new QuotePopupItem(chat, chatItemInterface));
                            add(new MultiSelectPopupItem(chat, chatItemInterface));
                            add(new CollectionPopupItem(chat));
                        }
                    };
                    showPopWindow(chat, popupItems, false, v);
                    return true;
                }
            };

            linkInfoLinearLayout.setOnLongClickListener(longClickListener);
            ll_quote.setOnLongClickListener(longClickListener);
            ll_message.setOnLongClickListener(longClickListener);
            // The listener is attached to a quote view only when setContent built one for this
            // message.
            if (baseQuoteItemView != null) {
                baseQuoteItemView.setOnLongClickListener(longClickListener);
            }
            // The text view goes through a GestureDetector rather than a plain long-click
            // listener, so a long press can be detected alongside span taps.
            final GestureDetector mGesture = new GestureDetector(getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                            final ArrayList<BasePopupItem> popupItems = new ArrayList<BasePopupItem>() {
                                {
                                    add(new CopyPopupItem(chat, context));
                                    add(new TransmitPopupItem(chat, context));
                                    add(new QuotePopupItem(chat, chatItemInterface));
                                    add(new MultiSelectPopupItem(chat, chatItemInterface));
                                    add(new AssistantQAPopupItem(chat, chatItemInterface));
                                    add(new CollectionPopupItem(chat));
                                }
                            };
                            showPopWindow(chat, popupItems, true, tv_chatcontent);
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return super.onDoubleTap(e);
                        }
                    });
            tv_chatcontent.setLongClickable(true);
            // Returning false lets the TextView keep handling the event, so link and phone spans
            // still respond to taps while the detector watches for a long press.
            tv_chatcontent.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGesture.onTouchEvent(event);
                    return false;
                }
            });
        }
    }

    /**
     * 弹出拨打电话窗口
     */
    private void showTelWin(final String tel) {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomPopWindow.dismiss();
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed
                // without the user.
                if (v.getId() == R.id.btn_take_video) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse(new StringBuffer().append("tel:")
                                        .append(tel).toString()));
                        // NEW_TASK allows the start when getContext() is not an Activity context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.btn_pick_video) {
                    // Copies the number as plain text and confirms with a toast.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = android.content.ClipData.newPlainText("tel:", tel);
                    clipboard.setPrimaryClip(clip);
                    IMUtils.showToast(getContext(), "复制成功");
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(getContext(), clickListener, "呼叫", "复制号码", "取消");
        bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
        bottomPopWindow.hideViewById(R.id.btn_pick_video);
        // The host interface shows the popup, anchored to the bottom centre with no offset.
        chatItemInterface.showPopWindow(bottomPopWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
    }

    /**
     * 显示引用消息
     */
    private void showQuoteMessage(IMChat newChat) {
        tv_chatcontent.measure(0, 0);
        int contentWidth = tv_chatcontent.getMeasuredWidth();
        Command command = CommandControl.getCommandEntityByCommand(newChat);
        if (command != null) {
            baseQuoteItemView = command.getQuoteItemView(newChat);
            if (baseQuoteItemView != null) {
                ll_quote.setVisibility(VISIBLE);
                View view = baseQuoteItemView.initQuote(getContext());
                // Clears any previous quote view so binding again does not stack views.
                ll_quote.removeAllViews();
                ll_quote.addView(view);
                baseQuoteItemView.initChildViewData(newChat);
                view.measure(0, 0);
                int quoteWidth = view.getMeasuredWidth() + IMUtils.dip2px(getContext(), 12);
                IMUtils.setWidth(ll_quote,Math.max(quoteWidth, contentWidth));
            } else {
                ll_quote.setVisibility(GONE);
            }
        } else {
            baseQuoteItemView = null;
            ll_quote.setVisibility(GONE);
        }
    }
}
