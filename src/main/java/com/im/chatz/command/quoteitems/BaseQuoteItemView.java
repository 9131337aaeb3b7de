/*
 * Shared base for the small preview views that show a quoted message inside a chat bubble. A
 * subclass's initQuote inflates its layout and must assign root, tv_quotename and tv_quotetime.
 * Only after that may initChildViewData fill the views from an IMChat, usually by calling
 * setNameAndTime. Each subclass attaches the long-press listener itself.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;

public abstract class BaseQuoteItemView {
    protected View root;            // root view
    /**
     * Assigned by each subclass in initQuote; setNameAndTime dereferences both, so they must be
     * set before it runs.
     */
    protected TextView tv_quotename, tv_quotetime;

    public abstract View initQuote(Context context);

    public abstract void initChildViewData(IMChat quote);

    protected void setNameAndTime(IMChat quote){
        tv_quotename.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleQuoteColor()));
        tv_quotetime.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleQuoteColor()));
        String date = " " + Tools.getDate(quote.messagetime);

        String nameStr = quote.agentname;

        // When the quote has no agent name, the sender's nickname is looked up from its form field
        // instead.
        if (IMStringUtils.isNullOrEmpty(nameStr)){
            nameStr = NickNameUtil.getNickName(quote.form, null, false);
        }

        //原显示宽度，按此计算name的宽度
        final int tvWidth = 207;
        //昵称宽度不超过总宽度减去时间宽度
        int nameWidth = IMUtils.getTextWidth(13, nameStr);
        //时间宽度，额外留出2的余量
        int timeWidth = IMUtils.getTextWidth(13, date);
        // Both measured widths are treated as dp, since they are later passed to dip2px, and the
        // name only gets what the time leaves. Example: a time width of 60 becomes 62, so a
        // 180-wide name is capped at 207 - 62 = 145.
        timeWidth = timeWidth + 2;
        int nameMaxWidth = tvWidth - timeWidth;
        nameWidth = Math.min(nameWidth, nameMaxWidth);

        nameWidth = IMUtils.dip2px(tv_quotename.getContext(), nameWidth );
        IMUtils.setWidth(tv_quotename, nameWidth);
        IMUtils.setWidth(tv_quotetime, IMUtils.dip2px(tv_quotetime.getContext(), timeWidth));

        tv_quotename.setText(nameStr);
        tv_quotetime.setText(date);
    }

    public abstract void setOnLongClickListener(View.OnLongClickListener l);
}
