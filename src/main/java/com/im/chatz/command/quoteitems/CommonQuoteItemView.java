/*
 * Text-style preview for quoted messages handled by a Command. CommandControl picks the Command
 * for the quote, and that Command's getDescription supplies the body text. A tap on the bubble
 * hands the quote back to the same Command's showQuoteInfo. Name and time come from the shared
 * setNameAndTime.
 */
package com.im.chatz.command.quoteitems;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

public class CommonQuoteItemView extends BaseQuoteItemView{

    private TextView tv_quotecontent;

    @Override
    public View initQuote(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.im_quote_item_text,null);
        tv_quotename = root.findViewById(R.id.tv_quotename);
        tv_quotetime = root.findViewById(R.id.tv_quotetime);
        tv_quotecontent = root.findViewById(R.id.tv_quotecontent);
        return root;
    }

    @Override
    public void initChildViewData(final IMChat quote) {
        tv_quotecontent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinChatActivity().leftChatBubbleQuoteColor()));
        final Command command = CommandControl.getCommandEntityByCommand(quote);
        setNameAndTime(quote);
        String content = command.getDescription(quote);
        tv_quotecontent.setText(content);

        // Each call replaces root's click listener, so a reused view always acts on the quote
        // bound last.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                command.showQuoteInfo(v.getContext(),quote);
            }
        });
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        root.setOnLongClickListener(l);
    }

}
