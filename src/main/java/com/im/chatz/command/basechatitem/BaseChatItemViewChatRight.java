/*
 * Renders an outgoing text message in one of three modes: a quoted-message layout, a link preview
 * card, or a plain bubble with emoji images and clickable URL and phone spans. initView inflates
 * the layout and applies skin colors once. initData then calls setContent, which picks the mode,
 * and dealText, which wires the long-press menus. setContent must run first, because dealText
 * attaches its listener to baseQuoteItemView only when setContent left it non-null. A tap on a
 * phone span opens a bottom pop window, kept in a field so that its own click handler can dismiss
 * it.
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
import android.text.Spanned;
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
import com.google.gson.Gson;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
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
 * 文本聊天右侧布局
 */
@SuppressLint("NewApi")
public class BaseChatItemViewChatRight extends BaseChatItemView {

    // 引用消息视图
    private BaseQuoteItemView baseQuoteItemView;
    /**
     * Bubble text view; its long press is detected by a GestureDetector fed from a touch listener
     * rather than by a long-click listener.
     */
    private TextView tv_chatcontent;
    // 引用消息根布局
    private LinearLayout ll_quote;
    // 正常文本根布局
    private LinearLayout ll_message;
    // 链接卡片
    private LinearLayout linkInfoLinearLayout;
    // 链接标题
    private TextView linkAddressTextView;
    // 链接摘要
    private TextView linkAddressTextViewDes;
    // 链接Logo
    private ImageView linkLogoImageView;

    public BaseChatItemViewChatRight(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        // The layout is attached to this view, so the findViewById calls below resolve against the
        // inflated children.
        getLayoutInflater().inflate(R.layout.zxchat_discut_text_right, this, true);
        super.initCommenView();
        tv_chatcontent = (TextView) findViewById(R.id.tv_chatcontent);
        // Skin colors arrive as strings; Color.parseColor throws IllegalArgumentException on a
        // malformed value.
        tv_chatcontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .rightChatBubbleTextColor()));
        tv_chatcontent.setLinkTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .rightChatBubbleLinkTextColor()));
        ll_quote = (LinearLayout) findViewById(R.id.ll_quote);
        linkInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_chat_link_info);
        linkInfoLinearLayout.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal()
                .mapCardBgResId());
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        ll_message.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .rightChatBubbleBgResId());
        linkLogoImageView = (ImageView) findViewById(R.id.iv_chat_link_logo);
        linkAddressTextView = (TextView) findViewById(R.id.tv_chat_link_address);
        linkAddressTextView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal()
                .mapCardTitleTextColor()));
        linkAddressTextViewDes = (TextView) findViewById(R.id.tv_chat_link_address_des);
        linkAddressTextViewDes.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal()
                .mapCardInfoTextColor()));
    }

    @Override
    public void initData(IMChat item, int position, List<IMChat> currentSendImChats) {
        super.initCommenData(item, position, currentSendImChats, false);
        // Runs before dealText so that baseQuoteItemView already reflects this message when the
        // long-press listeners are attached.
        setContent(item.message, item.msgContent);
        dealText(item);
    }

    /**
     * A null content becomes "" so the length check and regex scans below never see null; the link
     * card is computed first but only used when there is no quote.
     */
    protected void setContent(String content, String msgContent) {
        if (IMStringUtils.isNullOrEmpty(content)) {
            content = "";
        }
        ParsedURLInfo parsedURLInfo = isShowLinkCard(content, msgContent);
        IMChat quoteMsgEntity = IMUtils.isShowQuote(msgContent);
        // Quote wins over the link card: a URL-only content whose msgContent carries a quote
        // entity shows the quote layout and text bubble, not the card.
        if (quoteMsgEntity != null) {
            // The text is set before showQuoteMessage, which measures tv_chatcontent to size the
            // quote area.
            showMessage(content);
            showQuoteMessage(quoteMsgEntity);
        } else if (parsedURLInfo != null) {
            // Cleared so dealText does not attach its listener to a quote view left from an
            // earlier initData call on this same instance.
            baseQuoteItemView = null;
            showLinkCard(content, parsedURLInfo);
        } else {
            baseQuoteItemView = null;
            ll_quote.setVisibility(View.GONE);
            showMessage(content);
        }
    }

    /**
     * 消息展示
     *
     * @param content
     */
    private void showMessage(String content) {
        tv_chatcontent.setVisibility(View.VISIBLE);
        ll_message.setVisibility(View.VISIBLE);
        linkInfoLinearLayout.setVisibility(View.GONE);
        SpannableStringBuilder builder;
        // Past 1000 characters the emoji lookup is skipped, so a 1500-character message shows
        // "[name]" text literally; URL and phone spans are still applied.
        if (content.length() > 1000) {
            builder = new SpannableStringBuilder(content);
        } else {
            builder = showEmoji(content);
        }
        // Both parsers scan builder.toString(), which matches content character for character
        // because ImageSpans change drawing, not text, so match offsets line up with the builder.
        parseURL(content, builder);
        parseTel(content, builder);
        tv_chatcontent.setText(builder);
        // ClickableSpan taps are only dispatched through a movement method, so it is set after the
        // spans.
        tv_chatcontent.setMovementMethod(new LinkMovementClickMethod());
    }

    /**
     * URL,, 解析
     * @param content
     * @param builder
     */
    private void parseURL(String content, SpannableStringBuilder builder){
        if (!IMStringUtils.isNullOrEmpty(content)) {
            ArrayList<LinkParseUtils.Clickable> lists = LinkParseUtils.getMatchers(builder.toString());
            for (int i = 0; i < lists.size(); i++) {
                final LinkParseUtils.Clickable span = lists.get(i);
                int start = span.start;
                int end = span.end;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = span.url;
                        if (!url.contains("http://") && !url.contains("https://")) {
                            url = "http://" + url;
                        }
                        // The host app's hook gets the first chance with a null title; returning
                        // true means it handled the link and the built-in web activity is not
                        // opened.
                        if (ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, url)) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ChatCommonWebActivity.class);
                        intent.putExtra("chatCommonUrl", url);
                        intent.putExtra("content", url);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Link color uses the same skin key as setLinkTextColor in initView, and
                        // the underline is dropped.
                        ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity()
                                .rightChatBubbleLinkTextColor()));
                        ds.setUnderlineText(false);// 去除超链接的下划线
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * parseTel 电话号码解析
     * @param content
     * @param builder
     */
    private void parseTel(String content, SpannableStringBuilder builder){
        if (!IMStringUtils.isNullOrEmpty(content)) {
            // Phone matches come from getMatchersTel; span.url carries the matched number text
            // used by the click handler.
            ArrayList<LinkParseUtils.Clickable> lists = LinkParseUtils.getMatchersTel(builder.toString());
            for (int i = 0; i < lists.size(); i++) {
                final LinkParseUtils.Clickable span = lists.get(i);
                int start = span.start;
                int end = span.end;
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String tel = span.url;
                        showTelWin(tel);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity()
                                .rightChatBubbleLinkTextColor()));
                        ds.setUnderlineText(false);// 去除超链接的下划线
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 链接消息展示
     *
     * @param content
     */
    private void showLinkCard(final String content, final ParsedURLInfo parsedURLInfo) {
        // The card replaces everything else: the quote area and text bubble are both hidden.
        ll_quote.setVisibility(View.GONE);
        tv_chatcontent.setVisibility(View.GONE);
        ll_message.setVisibility(View.GONE);
        linkInfoLinearLayout.setVisibility(View.VISIBLE);
        // Glide falls back to the default link logo when the picture fails to load.
        Glide.with(context).load(parsedURLInfo.pic)
                .error(R.drawable.zxchat_chat_default_link_logo)
                .into(linkLogoImageView);
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
            linkAddressTextView.setVisibility(View.VISIBLE);
            linkAddressTextView.setText(parsedURLInfo.title);
        } else {
            linkAddressTextView.setVisibility(View.GONE);
        }
        // An empty description falls back to the raw content, the URL itself; an empty title just
        // hides its view.
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
            linkAddressTextViewDes.setText(parsedURLInfo.desc);
        } else {
            linkAddressTextViewDes.setText(content);
        }
        // The tap-to-open listener is only attached when logged in at bind time.
        if (ChatManager.getInstance().isLogin()) {
            linkInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tilte = parsedURLInfo.title;
                    String pic = parsedURLInfo.pic;
                    String desc = parsedURLInfo.desc;
                    if (IMStringUtils.isNullOrEmpty(desc)) {
                        desc = content;
                    }
                    if (ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), tilte, content)) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ChatCommonWebActivity.class);
                    intent.putExtra("chatCommonUrl", content);
                    intent.putExtra("chatTitle", tilte);
                    intent.putExtra("chatPicUrl", pic);
                    intent.putExtra("content", desc);
                    IMUtils.startActivityWithAnim(getContext(), intent);
                }
            });
        }
    }

    /**
     * 是否显示链接卡片信息
     *
     * @param content
     * @param msgContent
     */
    private ParsedURLInfo isShowLinkCard(String content, String msgContent) {
        ParsedURLInfo parsedURLInfo = null;
        // A card needs content to be a lone URL and msgContent to differ from it; if content and
        // msgContent are the same URL string, null is returned and a plain bubble is shown. A JSON
        // parse failure is caught and also yields null.
        if (IMUtils.isOnlyUrl(content) && !IMStringUtils.isNullOrEmpty(msgContent)) {
            if (!msgContent.equals(content)) {
                try {
                    Gson gson = new Gson();
                    parsedURLInfo = gson.fromJson(msgContent, ParsedURLInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return parsedURLInfo;
    }

    /**
     * 转换emoji
     * @param emojiText
     */
    private SpannableStringBuilder showEmoji(String emojiText) {
        SpannableStringBuilder sb = new SpannableStringBuilder(emojiText);
        try {
            // Non-greedy: "[a][b]" yields the names "a" and "b" rather than "a][b".
            Pattern pattern = Pattern.compile("\\[(.*?)\\]");
            Matcher matcher = pattern.matcher(emojiText);

            while (matcher.find()) {
                String emojiName = matcher.group(1);
                // Names with no emoji path or no file on disk are skipped and stay as bracket
                // text; any exception stops the scan but keeps the spans already set.
                String path = ChatManager.getInstance().getEmoji(emojiName);
                if (IMStringUtils.isNullOrEmpty(path))
                    continue;
                File file = new File(path);
                if (!file.exists())
                    continue;
                Uri uri = ChatFileUtils.uriFromFile(file);
                // The image covers the whole match, brackets included, aligned to the text bottom.
                ImageSpan span = new ImageSpan(getContext(), uri, DynamicDrawableSpan.ALIGN_BOTTOM);
                sb.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    protected void dealText(final IMChat chat) {
        // The same five-item menu is built fresh on each long press so the items capture the
        // current chat.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ArrayList<BasePopupItem> list = new ArrayList<BasePopupItem>() {
                    {
                        add(new CopyPopupItem(chat, context));
                        add(new TransmitPopupItem(chat, context));
                        add(new QuotePopupItem(chat, chatItemInterface));
                        add(new MultiSelectPopupItem(chat, chatItemInterface));
                        add(new CollectionPopupItem(chat));
                    }
                };
                showPopWindow(chat, list, false, v);
                return true;
            }
        };
        // Card, quote and bubble containers share one listener, which returns true to consume the
        // long press.
        linkInfoLinearLayout.setOnLongClickListener(onLongClickListener);
        ll_quote.setOnLongClickListener(onLongClickListener);
        ll_message.setOnLongClickListener(onLongClickListener);
        if (baseQuoteItemView != null) {
            baseQuoteItemView.setOnLongClickListener(onLongClickListener);
        }
        // The text view uses a gesture detector instead, so a long press anchors the menu to the
        // text view while taps still reach the movement method for link spans.
        final GestureDetector mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                ArrayList<BasePopupItem> list = new ArrayList<BasePopupItem>() {
                    {
                        add(new CopyPopupItem(chat, context));
                        add(new TransmitPopupItem(chat, context));
                        add(new QuotePopupItem(chat, chatItemInterface));
                        add(new MultiSelectPopupItem(chat, chatItemInterface));
                        add(new CollectionPopupItem(chat));
                    }
                };
                showPopWindow(chat, list, false, tv_chatcontent);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap defers to the default handling and triggers no action.
                return super.onDoubleTap(e);
            }
        });

        tv_chatcontent.setLongClickable(true);
        tv_chatcontent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the TextView process the same event, so link taps and text
                // handling keep working.
                mGesture.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Current phone sheet; replaced on every showTelWin call so the click handler dismisses the
     * one it belongs to.
     */
    private BottomPopWindow bottomPopWindow;

    private void showTelWin(final String phone) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before any action; ids other than the two checked below just close the
                // sheet.
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.btn_take_video) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call; a failure such as no dialer app is caught.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.btn_pick_video) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context
                            .CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("tel:", phone);
                    clipboardManager.setPrimaryClip(clip);
                    IMUtils.showToast(getContext(), "复制成功");
                }
            }
        };
        // The click handler routes by button id: btn_take_video dials, btn_pick_video copies the
        // number to the clipboard.
        bottomPopWindow = new BottomPopWindow(getContext(), l, "呼叫", "复制号码", "取消");
        bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
        bottomPopWindow.hideViewById(R.id.btn_pick_video);
        // Shown through chatItemInterface at bottom center with no offset.
        chatItemInterface.showPopWindow(bottomPopWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * showQuoteMessage 引用消息
     * @param quoteMsgEntity
     */
    private void showQuoteMessage(final IMChat quoteMsgEntity) {
        // measure(0, 0) uses UNSPECIFIED specs, so the width is the text's natural single-pass
        // width, set earlier by showMessage.
        tv_chatcontent.measure(0, 0);
        int measuredWidth = tv_chatcontent.getMeasuredWidth();
        Command commandEntityByCommand = CommandControl.getCommandEntityByCommand(quoteMsgEntity);
        if (commandEntityByCommand != null) {
            baseQuoteItemView = commandEntityByCommand.getQuoteItemView(quoteMsgEntity);
            if (baseQuoteItemView != null) {
                ll_quote.setVisibility(View.VISIBLE);
                View view = baseQuoteItemView.initQuote(getContext());
                ll_quote.removeAllViews();
                ll_quote.addView(view);
                baseQuoteItemView.initChildViewData(quoteMsgEntity);
                view.measure(0, 0);
                // Quote width is max(quote view natural width + 12dp, text width): at density 2, a
                // 200px quote gives 224px, and a 300px text makes 300px win.
                int measuredWidth2 = view.getMeasuredWidth() + IMUtils.dip2px(getContext(), 12);
                IMUtils.setWidth(ll_quote, Math.max(measuredWidth2, measuredWidth));
            } else {
                ll_quote.setVisibility(View.GONE);
            }
        } else {
            baseQuoteItemView = null;
            ll_quote.setVisibility(View.GONE);
        }
    }



}
