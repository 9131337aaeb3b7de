/*
 * Emoji keyboard made of six ViewPager pages of emoji grids, a row of six page-indicator dots and
 * an editable text buffer, str. The grid adapters receive this view. addEmojiText and
 * deleteEmojiText change str and push the whole new string to the ICoallBack set through
 * setonCallBack. Only the three-argument constructor inflates the layout; the two-argument one
 * just stores the context.
 */
package com.im.kernel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.ChatEmojiAdapter;
import com.im.kernel.adapter.ChatEmojiPagerAdapter;
import com.im.kernel.comment.ChatEmojiConstants;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表情
 */
public class EmojiView extends LinearLayout {

    private Context mContext;
    /**
     * Index of the page last selected, updated in onPageSelected.
     */
    private int emojiCurrentPage;//表情当前页数
    /**
     * Text built up by emoji picks and deletions. deleteEmojiText removes a trailing "[...]" token
     * as one unit.
     */
    public String str;
    private ViewPager pager_emoji;//表情翻页控件
    private ImageView emoji_dot_1;
    private ImageView emoji_dot_2;
    private ImageView emoji_dot_3;
    private ImageView emoji_dot_4;
    private ImageView emoji_dot_5;
    private ImageView emoji_dot_6;

    /**
     * Must be set through setonCallBack before any text change, since both edit methods call it
     * without a null check.
     */
    ICoallBack icallBack = null;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Builds the pager immediately and starts from the given text.
     */
    public EmojiView(Context context, AttributeSet attrs, String str) {
        super(context, attrs);
        this.mContext = context;
        this.str = str;
        initView(mContext);
    }

    public void clearStr() {
        // Resets the buffer without notifying the callback.
        str = "";
    }

    public void setonCallBack(ICoallBack icallBack1) {
        icallBack = icallBack1;
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        View.inflate(context, R.layout.emoji_view, this);
        pager_emoji         = (ViewPager) findViewById(R.id.pager_emoji);
        emoji_dot_1         = (ImageView) findViewById(R.id.iv_emoji_dot_1);
        emoji_dot_2         = (ImageView) findViewById(R.id.iv_emoji_dot_2);
        emoji_dot_3         = (ImageView) findViewById(R.id.iv_emoji_dot_3);
        emoji_dot_4         = (ImageView) findViewById(R.id.iv_emoji_dot_4);
        emoji_dot_5         = (ImageView) findViewById(R.id.iv_emoji_dot_5);
        emoji_dot_6         = (ImageView) findViewById(R.id.iv_emoji_dot_6);

        List<View> pages = new ArrayList<View>();
        // Creates six pages, indices 0 to 5, matching the six indicator dots. Each grid adapter
        // gets its page index and 5 along with this view.
        for (int i = 0; i <= 5; i++) {
            View page = LayoutInflater.from(mContext).inflate(R.layout.zxchat_emoji_viewpager_item, null);
            GridView gridView = (GridView) page.findViewById(R.id.chat_emoji_grid);
            gridView.setAdapter(new ChatEmojiAdapter(mContext, this, ChatEmojiConstants.EMOJI_PIC, i, 5));
            pages.add(page);
        }
        pager_emoji.setAdapter(new ChatEmojiPagerAdapter(pages));
        pager_emoji.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All six dots are first switched off, and then only the dot for position is
                // switched on.
                emojiCurrentPage = position;
                emoji_dot_1.setImageResource(R.drawable.zxchat_emoji_pointer_off);
                emoji_dot_2.setImageResource(R.drawable.zxchat_emoji_pointer_off);
                emoji_dot_3.setImageResource(R.drawable.zxchat_emoji_pointer_off);
                emoji_dot_4.setImageResource(R.drawable.zxchat_emoji_pointer_off);
                emoji_dot_5.setImageResource(R.drawable.zxchat_emoji_pointer_off);
                emoji_dot_6.setImageResource(R.drawable.zxchat_emoji_pointer_off);
                switch (position) {
                    case 0:
                        emoji_dot_1.setImageResource(R.drawable.zxchat_emoji_pointer_on);
                        break;
                    case 1:
                        emoji_dot_2.setImageResource(R.drawable.zxchat_emoji_pointer_on);
                        break;
                    case 2:
                        emoji_dot_3.setImageResource(R.drawable.zxchat_emoji_pointer_on);
                        break;
                    case 3:
                        emoji_dot_4.setImageResource(R.drawable.zxchat_emoji_pointer_on);
                        break;
                    case 4:
                        emoji_dot_5.setImageResource(R.drawable.zxchat_emoji_pointer_on);
                        break;
                    case 5:
                        emoji_dot_6.setImageResource(R.drawable.zxchat_emoji_pointer_on);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 添加表情文字
     */
    public void addEmojiText(String text) {
        // Appends text and reports the full new string, not just the added part.
        str = str + text;
        icallBack.onCallBack(str);
    }

    /**
     * 删除一个表情或者一个字符
     */
    public void deleteEmojiText() {
        if (!IMStringUtils.isNullOrEmpty(str)) {
            // A trailing ']' marks an emoji token. The loop trims one character at a time until
            // the remainder ends with '[' and then cuts the text just before that '['. For
            // example, "ab[smile]" shrinks to "ab[" (length 3), so str becomes its first 2
            // characters, "ab". If no '[' is found, str is left unchanged.
            if (str.endsWith("]")) {
                // cutStr keeps the untouched text while substr is shortened.
                final String cutStr = str;
                String substr = str;
                for (int i = 0; i < str.length(); i++) {
                    substr = substr.substring(0, substr.length() - 1);
                    if (substr.endsWith("[")) {
                        str = cutStr.substring(0, substr.length() - 1);
                        break;
                    }
                }

            } else {
                if (!"".equals(str)) {
                    // Otherwise only the last character is removed, so "abc" becomes "ab".
                    str = str.substring(0, str.length() - 1);
                } else {
                    str = "";
                }
            }
            // Notifies with the resulting text after either branch.
            icallBack.onCallBack(str);
        }
    }

    /**
     * Receives the complete current text after every change.
     */
    public interface ICoallBack {
        void onCallBack(String str);
    }
}
