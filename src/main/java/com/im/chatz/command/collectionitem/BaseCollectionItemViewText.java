/*
 * Renders a saved text chat message inside a collection list item, either as a link preview card
 * or as plain text with tappable links and phone numbers. initChildData passes the message text
 * and its extra content to setContent. setContent parses that extra content as JSON link metadata
 * only when the text is a lone URL, and a parseStatus of "1" selects the card while any other
 * result takes the text path. The text path builds one SpannableStringBuilder, adds emoji image
 * spans, and then lays URL and phone spans over the same builder. Clicks on links, numbers or the
 * card act only while the inherited showInfo flag is set.
 */
package com.im.chatz.command.collectionitem;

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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.comment.manage.ChatManager;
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

public class BaseCollectionItemViewText extends BaseCollectionItemView {
    private TextView tv_text;
    private ImageView iv_icon;
    private TextView tv_title, tv_description;
    private View rl_link;
    /**
     * A new window replaces this one on each showTelWin call, and the button listener dismisses
     * whichever window the field holds at click time.
     */
    private BottomPopWindow bottomPopWindow;

    public BaseCollectionItemViewText(Context context, Boolean boolMoreSelect) {
        super(context, boolMoreSelect);
    }

    @Override
    protected View initChildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_text, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        rl_link = view.findViewById(R.id.rl_link);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        return view;
    }

    @Override
    protected void initChildData(final IMChat chat) {
        setContent(chat.message, chat.msgContent);
    }

    protected void setContent(String content, String msgContent) {
        // Null content becomes "" so the length check, regex scans and JSON comparison below never
        // see null.
        if (IMStringUtils.isNullOrEmpty(content)) {
            content = "";
        }
        // A null result, whether from text that is not a lone URL, from absent or identical
        // metadata, or from malformed JSON, falls through to the plain text path.
        ParsedURLInfo isShowlink = isShowLinkCard(content, msgContent);
        if (isShowlink != null && "1".equals(isShowlink.parseStatus))
            showLinkCard(content, isShowlink);
        else
            showMessage(content);
        // This runs after either branch, but it only wires tv_text, which is hidden in card mode.
        setListener();
    }

    private void setListener() {
        // Without a gesture listener from the base class nothing is attached, and a fresh detector
        // is built on every setContent call.
        if (simpleOnGestureListener != null) {
            final GestureDetector mGesture = new GestureDetector(getContext(), simpleOnGestureListener);
            tv_text.setLongClickable(true);
            tv_text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGesture.onTouchEvent(event);
                    // Returning false lets the TextView and its movement method still consume the
                    // event, so span clicks and long clicks keep working while the detector only
                    // observes.
                    return false;
                }
            });
        }
    }

    private void showMessage(String message) {
        tv_text.setVisibility(View.VISIBLE);
        rl_link.setVisibility(View.GONE);
        SpannableStringBuilder WidgetSpan = null;
        // very long texts skip emoji parsing
        if (message.length() > 1000)
            WidgetSpan = new SpannableStringBuilder(message);
        else
            WidgetSpan = showEmoji(message);
        // Image spans leave the characters unchanged, so offsets found in WidgetSpan.toString()
        // line up with message.
        parseURL(message, WidgetSpan);
        parseTel(message, WidgetSpan);
        tv_text.setText(WidgetSpan);
        // ClickableSpan.onClick only fires when a link-aware movement method is installed on the
        // TextView.
        tv_text.setMovementMethod(new LinkMovementClickMethod());
    }

    private void parseURL(String message, SpannableStringBuilder WidgetSpan) {
        if (!IMStringUtils.isNullOrEmpty(message)) {
            ArrayList<LinkParseUtils.Clickable> arrayList = LinkParseUtils.getMatchers(WidgetSpan.toString());
            for (int i = 0; i < arrayList.size(); i++) {
                final LinkParseUtils.Clickable span = arrayList.get(i);
                int start = span.start;
                int end = span.end;
                WidgetSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String link = span.url;
                        if (!link.contains("http://") && !link.contains("https://")) {
                            link = "http://" + link;
                        }
                        if (showInfo) {
                            // The host app's interface handles the link first, and the built-in
                            // web screen opens only when that call returns false.
                            if (!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), null, link)) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), ChatCommonWebActivity.class);
                                intent.putExtra("chatCommonUrl", link);
                                intent.putExtra("content", link);
                                IMUtils.startActivityWithAnim(getContext(), intent);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The color is read from the skin at each draw, and Color.parseColor
                        // throws IllegalArgumentException for a string it cannot parse.
                        ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void parseTel(String message, SpannableStringBuilder WidgetSpan) {
        if (!IMStringUtils.isNullOrEmpty(message)) {
            ArrayList<LinkParseUtils.Clickable> arrayList = LinkParseUtils.getMatchersTel(WidgetSpan.toString());
            for (int i = 0; i < arrayList.size(); i++) {
                final LinkParseUtils.Clickable span = arrayList.get(i);
                int start = span.start;
                int end = span.end;
                WidgetSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // showInfo is read at click time, not when the span is created.
                        if (showInfo) {
                            String link = span.url;
                            showTelWin(link);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().rightChatBubbleLinkTextColor()));
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void showLinkCard(final String text, final ParsedURLInfo parsedURLInfo) {
        tv_text.setVisibility(View.GONE);
        rl_link.setVisibility(View.VISIBLE);
        // Glide shows the default link logo when the preview picture fails to load.
        Glide.with(getContext())
             .load(parsedURLInfo.pic)
             .error(R.drawable.zxchat_chat_default_link_logo)
             .into(iv_icon);
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.title)) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(parsedURLInfo.title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (!IMStringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
            tv_description.setText(parsedURLInfo.desc);
        } else {
            // Without a description, the card shows the raw text, which here is the lone URL.
            tv_description.setText(text);
        }
        // When showInfo is false, this method sets no click listener on the item.
        if (showInfo)
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String AppName = parsedURLInfo.title;
                    String pic = parsedURLInfo.pic;
                    String desc = parsedURLInfo.desc;
                    if (IMStringUtils.isNullOrEmpty(desc))
                        desc = text;
                    // The raw text is the target URL, and the card title is passed alongside it as
                    // the name.
                    if (!ChatManager.getInstance().getImuiInterfaces().showIMLinkUrl(getContext(), AppName, text)) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ChatCommonWebActivity.class);
                        intent.putExtra("chatCommonUrl", text);
                        intent.putExtra("chatTitle", AppName);
                        intent.putExtra("chatPicUrl", pic);
                        intent.putExtra("content", desc);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    }
                }
            });
    }

    private ParsedURLInfo isShowLinkCard(String text, String msgContent) {
        ParsedURLInfo parsedURLInfo = null;
        if (IMUtils.isOnlyUrl(text)) {
            // Metadata equal to the text itself is skipped because it is only the URL again, not
            // parseable card data.
            if (!IMStringUtils.isNullOrEmpty(msgContent) && !msgContent.equals(text)) {
                try {
                    parsedURLInfo = new Gson().fromJson(
                            msgContent, ParsedURLInfo.class);
                } catch (Exception e) {
                    // Malformed JSON is only logged, leaving parsedURLInfo null so the caller
                    // shows plain text.
                    e.printStackTrace();
                }
            }
        }
        return parsedURLInfo;
    }

    private SpannableStringBuilder showEmoji(String text) {
        SpannableStringBuilder WidgetSpan = new SpannableStringBuilder(text);
        try {
            // The non-greedy group splits "[smile][cry]" into "smile" and "cry" rather than one
            // match "smile][cry".
            Pattern p = Pattern.compile("\\[(.*?)\\]");
            Matcher m = p.matcher(text);
            while (m.find()) {
                String group = m.group(1);
                String fileName = ChatManager.getInstance().getEmoji(group);
                // A name with no registered emoji, or a path whose file is absent, leaves the
                // bracketed text visible as typed.
                if (IMStringUtils.isNullOrEmpty(fileName)) {
                    continue;
                }
                File file = new File(fileName);
                if (file != null && file.exists()) {
                    Uri uri = ChatFileUtils.uriFromFile(file);
                    // The span covers the brackets too, so all seven characters of "[smile]" draw
                    // as one image.
                    WidgetSpan.setSpan(new ImageSpan(getContext(), uri,
                            ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            // After an exception, the builder is returned with whatever spans were already set.
            e.printStackTrace();
        }
        return WidgetSpan;
    }

    private void showTelWin(final String phone) {
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes before either action, and a tap on any other button only
                // closes it.
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.btn_take_video) {
                    try {
                        Uri uri = Uri.parse("tel:" + phone);
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        IMUtils.startActivityWithAnim(getContext(), intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.btn_pick_video) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The number is copied as plain text with "tel:" as the clip label.
                    cmb.setPrimaryClip(ClipData.newPlainText("tel:", phone));
                    IMUtils.showToast(getContext(), "复制成功");
                }
            }
        };
        bottomPopWindow = new BottomPopWindow(getContext(), itemsOnClick, "呼叫", "复制号码", "取消");
        bottomPopWindow.setTitle("这可能是一个电话号码，你可以");
        bottomPopWindow.hideViewById(R.id.btn_pick_video);

        // 设置layout在PopupWindow中显示的位置
        bottomPopWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
