/*
 * Shows a quoted text message. initChildViewData trims the text, then takes one of two paths. If
 * the message is only a URL, it shows a link title taken from msgContent. Otherwise it renders the
 * text with bracketed emoji keys replaced by image spans and sizes the content view from a
 * shorter, emoji-adjusted copy. A tap on the bubble opens QuoteTextContentActivity with the full,
 * untrimmed message.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.activity.QuoteTextContentActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMImageSpan;
import com.zalnelia.app.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TextQuoteItemView extends BaseQuoteItemView {

    private TextView tv_quotecontent;
    /**
     * Emoji span edge in pixels (17 dp), computed once in initQuote, which must run before
     * initChildViewData.
     */
    private int emojiSize = 0;

    @Override
    public View initQuote(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.im_quote_item_text,null);
        tv_quotename = root.findViewById(R.id.tv_quotename);
        tv_quotetime = root.findViewById(R.id.tv_quotetime);
        tv_quotecontent = root.findViewById(R.id.tv_quotecontent);

        emojiSize = IMUtils.dip2px(context, 17);
        return root;
    }

    @Override
    public void initChildViewData(final IMChat quote) {
        tv_quotecontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleQuoteColor()));
        setNameAndTime(quote);
        String content = quote.message;

        // contentFinal is what gets displayed: a message longer than 170 characters is cut to its
        // first 169.
        if (content.length() > 170 ){
            content = content.substring( 0 , 169);
        }
        final String contentFinal = content;

        // From here content is only used to measure width. It holds at most 50 characters, and
        // each emoji key that resolves to an existing file is later swapped for "em". Example:
        // "hi[smile]" is measured as "hiem".
        if (content.length() > 50 ){
            content = content.substring( 0 , 50);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), QuoteTextContentActivity.class);
                intent.putExtra("text",quote.message);
                IMUtils.startActivityWithAnim(v.getContext(),intent);
            }
        });

        if (Tools.isOnlyUrl(quote.message)){
            try {
                // Any failure, such as msgContent not being JSON or lacking a title, falls back to
                // showing the trimmed text.
                JSONObject json = new JSONObject(quote.msgContent);
                String title = "[链接]";
                title += json.getString("title");
                tv_quotecontent.setText(title);
            }catch (Exception e){
                e.printStackTrace();
                tv_quotecontent.setText(contentFinal);
            }

        } else {
            //表情
            SpannableStringBuilder spannableSB = null;
            try {
                spannableSB = new SpannableStringBuilder(contentFinal);
                // The pattern is non-greedy, so "[a][b]" yields keys a and b rather than one key,
                // and each span covers its brackets too. Keys with no stored emoji path, or whose
                // file is missing, stay as plain text.
                Matcher m = Pattern.compile("\\[(.*?)\\]").matcher(contentFinal);
                while (m.find()) {
                    String key = m.group(1);
                    String _epath = ChatManager.getInstance().getEmoji(key);

                    if (IMStringUtils.isNullOrEmpty(_epath)) {
                        continue;
                    }

                    File file = new File(_epath);
                    if (!file.exists()){
                        continue;
                    }
                    Uri eimageuri = ChatFileUtils.uriFromFile(file);
                    spannableSB.setSpan(new IMImageSpan(tv_quotecontent.getContext(), eimageuri, ImageSpan.ALIGN_BOTTOM, emojiSize, emojiSize), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content = content.replace("[" + key + "]", "em");
                }
            } catch (Exception e) {
                // If an error happens partway through the loop, the spans already set are kept and
                // still shown.
                e.printStackTrace();
                IMUtilsLog.e("cga","解析替换表情出错");
            }

            //原显示宽度，按此计算重新布局文本宽度
            final int tvWidth = 207;
            // Measured width capped at 207, treated as dp and converted to pixels.
            int contentWidth = IMUtils.getTextWidth(13, content);
            contentWidth = IMUtils.dip2px(tv_quotecontent.getContext(),  Math.min(contentWidth,tvWidth));
            IMUtils.setWidth(tv_quotecontent, contentWidth);
            tv_quotecontent.setText(spannableSB != null ? spannableSB : contentFinal);
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        root.setOnLongClickListener(l);
    }
}
