/*
 * Renders the body of a text chat-record row in one of three modes. A link card is shown when the
 * message is only a URL and msgContent parses as ParsedURLInfo. A super-emoji GIF is shown when
 * purpose is "emoji". Otherwise the text is styled. Text mode turns bracketed emoji codes into
 * local image spans, then adds clickable spans for web addresses and phone numbers found by
 * LinkParseUtils. Link taps go first to the host's showIMLinkUrl hook and open
 * ChatCommonWebActivity only when it returns false. Phone taps open a bottom popup. Every mode
 * sets the visibility of all three content views, because the same bound views are reused.
 */
package com.im.chatz.command.transmorelistitem;

import android.app.Activity;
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
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.LinkMovementClickMethod;
import com.im.kernel.utils.LinkParseUtils;
import com.im.kernel.widget.BottomPopWindow;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseChatTransMoreItemViewChat extends BaseChatTransMoreItemView {
    private LinearLayout ll_chat_link_info;
    private TextView tv_chat_link_address;
    private TextView tv_chat_link_address_des;
    private TextView tv_message;
    private ImageView iv_chat_link_logo;
    private ImageView superEmoji;

    public BaseChatTransMoreItemViewChat(Context context,ChatTransMoreItemInterface chatTransMoreItemInterface) {
        super(context,chatTransMoreItemInterface);
    }


    /**
     * 消息展示
     *
     */
    @Override
    public View initChildView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_chat, null);
        ll_chat_link_info = contentView.findViewById(R.id.ll_chat_link_info);
        tv_chat_link_address = contentView.findViewById(R.id.tv_chat_link_address);
        tv_chat_link_address_des = contentView.findViewById(R.id.tv_chat_link_address_des);
        tv_message = contentView.findViewById(R.id.tv_message);
        iv_chat_link_logo = contentView.findViewById(R.id.iv_chat_link_logo);
        superEmoji = contentView.findViewById(R.id.iv_chat_super_emoji);
        return contentView;
    }

    /**
     * 创建内容
     */
    @Override
    public void initContentData(IMChat imChat, ArrayList<IMChat> chats) {
        showContent(imChat);
    }
    /**
     * Kept as a field so the popup's own click listener can dismiss it.
     */
    BottomPopWindow bottomPopWindow;

    private void showContent(IMChat info) {
        // A null message becomes "", so all later string calls need no null checks.
        String message = IMStringUtils.isNullOrEmpty(info.message) ? "" : info.message;
        // The card check runs first, so a URL-only message with usable metadata never reaches the
        // emoji or text branches.
        ParsedURLInfo parsedURLInfo = isShowLinkCard(message, info.msgContent);
        //显示消息内容
        if (parsedURLInfo != null) {
            showLinkCard(message, parsedURLInfo);
        } else if (info.purpose != null && info.purpose.equals("emoji")) {
            tv_message.setVisibility(View.GONE);
            ll_chat_link_info.setVisibility(View.GONE);
            superEmoji.setVisibility(View.VISIBLE);
            // Only these two phrases select a GIF: "送鲜花" (send flowers) picks superemoji_001 and
            // "扔鸡蛋" (throw eggs) picks superemoji_002.
            if (message.contains("送鲜花")) {
                Glide.with(getContext()).asGif().load(Integer.valueOf(R.drawable.superemoji_001)).centerCrop().into(superEmoji);
            } else if (message.contains("扔鸡蛋")) {
                Glide.with(getContext()).asGif().load(Integer.valueOf(R.drawable.superemoji_002)).centerCrop().into(superEmoji);
            }
        } else {
            superEmoji.setVisibility(View.GONE);
            tv_message.setVisibility(View.VISIBLE);
            ll_chat_link_info.setVisibility(View.GONE);
            SpannableStringBuilder builder;
            // Messages over 1000 characters skip the emoji regex scan. A 1001-character message
            // shows its bracket codes as plain text.
            if (message.length() > 1000) {
                builder = new SpannableStringBuilder(message);
            } else {
                builder = showEmoji(message);
            }
            // The URL and phone offsets are computed on the raw message and applied to builder.
            // This lines up because image spans cover text without changing its length.
            parseURL(message, builder);
            parseTel(message, builder);
            tv_message.setText(builder);
            // Taps on the ClickableSpan ranges are only delivered with a movement method
            // installed.
            tv_message.setMovementMethod(new LinkMovementClickMethod());
        }
    }

    /**
     * Returns null unless the message is only a URL and msgContent is non-empty and differs from
     * it. A Gson parse error is logged and also yields null, which drops the row back to text
     * mode.
     */
    private ParsedURLInfo isShowLinkCard(String message, String msgContent) {
        ParsedURLInfo parsedURLInfo = null;
        if (IMUtils.isOnlyUrl(message) && !IMStringUtils.isNullOrEmpty(msgContent) && !msgContent.equals(message)) {
            try {
                Gson gson = new Gson();
                parsedURLInfo = gson.fromJson(msgContent, ParsedURLInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedURLInfo;
    }

    private void showLinkCard(final String message, final ParsedURLInfo parsedURLInfo) {
        tv_message.setVisibility(View.GONE);
        ll_chat_link_info.setVisibility(View.VISIBLE);
        superEmoji.setVisibility(View.GONE);
        // Falls back to the default link logo when pic cannot be shown.
        ImageUtils.showAvatar(getContext(), parsedURLInfo.pic, R.drawable.zxchat_chat_default_link_logo, iv_chat_link_logo);
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
            tv_chat_link_address.setVisibility(View.VISIBLE);
            tv_chat_link_address.setText(parsedURLInfo.title);
        } else {
            tv_chat_link_address.setVisibility(View.GONE);
        }
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
            tv_chat_link_address_des.setText(parsedURLInfo.desc);
        } else {
            // Without a description, the URL itself is shown under the title.
            tv_chat_link_address_des.setText(message);
        }
        // The tap handler is attached only while logged in.
        if (ChatManager.getInstance().isLogin()) {
            ll_chat_link_info.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = parsedURLInfo.title;
                    String picUrl = parsedURLInfo.pic;
                    String des = parsedURLInfo.desc;
                    if (IMStringUtils.isNullOrEmpty(des))
                        des = message;
                    // A true return means the host handled the link itself, and the built-in web
                    // page is skipped.
                    boolean outshow = ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), title, message);
                    if (!outshow) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ChatCommonWebActivity.class);
                        intent.putExtra("chatCommonUrl", message);
                        intent.putExtra("chatTitle", title);
                        intent.putExtra("chatPicUrl", picUrl);
                        intent.putExtra("content", des);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    }
                }
            });
        }
    }

    /**
     * 识别消息中的URL
     *
     * @param message
     * @param builder
     */
    private void parseURL(String message, SpannableStringBuilder builder) {
        //没有文字
        if (IMStringUtils.isNullOrEmpty(message)) {
            return;
        }
        //设置可检查URL
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        // Each Clickable carries the start, end and url of one match within message.
        ArrayList<LinkParseUtils.Clickable> clickList = LinkParseUtils.getMatchers(message);
        for (int i = 0; i < clickList.size(); i++) {
            //构建url Span
            LinkParseUtils.Clickable clickable = clickList.get(i);
            int start = clickable.start;
            int end = clickable.end;
            ClickableSpan urlSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    String url = clickable.url;
                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = "http://" + url;
                    }
                    boolean outshow = ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, url);
                    if (!outshow) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ChatCommonWebActivity.class);
                        intent.putExtra("chatCommonUrl", url);
                        intent.putExtra("content", url);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link colour comes from the current skin at draw time, and the underline
                    // is removed.
                    ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
                    ds.setUnderlineText(false);
                }
            };
            // 显示url Span
            builder.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 识别消息中的Tel
     *
     * @param message
     * @param builder
     */
    private void parseTel(String message, SpannableStringBuilder builder) {
        //没有文字
        if (IMStringUtils.isNullOrEmpty(message)) {
            return;
        }
        //设置可检查电话号码
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        Linkify.addLinks(spannableString, Linkify.PHONE_NUMBERS);

        // Phone matches come from a separate matcher but follow the same span construction as
        // URLs.
        ArrayList<LinkParseUtils.Clickable> clickList = LinkParseUtils.getMatchersTel(message);
        for (int i = 0; i < clickList.size(); i++) {
            //构建电话号码 Span
            LinkParseUtils.Clickable clickable = clickList.get(i);
            int start = clickable.start;
            int end = clickable.end;
            ClickableSpan urlSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    String url = clickable.url;
                    // A tap opens the choice popup rather than dialling at once.
                    showTelWin(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleLinkTextColor()));
                    ds.setUnderlineText(false);
                }
            };
            // 显示电话号码 Span
            builder.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The non-greedy pattern matches each bracketed code separately. In "hi[smile]", the group is
     * "smile" and the span covers offsets 2 to 9. Codes with no mapped path, or whose file is
     * missing, stay as text. Any exception is logged and the builder is returned with the spans
     * placed so far.
     */
    private SpannableStringBuilder showEmoji(String msg) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(msg);
        try {
            // 正则表达式
            String patternString = "\\[(.*?)\\]";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(msg);
            while (matcher.find()) {
                String group = matcher.group(1);
                String emoji = ChatManager.getInstance().getEmoji(group);
                if (IMStringUtils.isNullOrEmpty(emoji)) {
                    continue;
                }
                File file = new File(emoji);
                if (file.exists()) {
                    Uri uri = ChatFileUtils.uriFromFile(file);
                    ImageSpan imageSpan = new ImageSpan(getContext(), uri, ImageSpan.ALIGN_BOTTOM);
                    int start = matcher.start();
                    int end = matcher.end();
                    spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Shows a bottom popup with "呼叫" (call), "复制号码" (copy number) and "取消" (cancel). Its title
     * reads "This may be a phone number, you can".
     */
    private void showTelWin(String telUrl) {
        String victoryName = "呼叫";
        final String finalTelUrl = telUrl;
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before acting on any button.
                bottomPopWindow.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                if (v.getId() == R.id.btn_take_video) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + finalTelUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.btn_pick_video) {
                    // Copies the bare number as plain text labelled "tel:" and shows "复制成功"
                    // (copied).
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData disPlayName = ClipData.newPlainText("tel:", finalTelUrl);
                    clipboard.setPrimaryClip(disPlayName);
                    IMUtils.showToast(getContext(), "复制成功");
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(getContext(), itemsOnClick, victoryName, "复制号码", "取消");
        bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
        bottomPopWindow.hideViewById(R.id.btn_pick_video);
        // Requires the row's Context to be an Activity, because its window's decor view anchors
        // the popup.
        bottomPopWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
