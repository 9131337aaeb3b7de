/*
 * Shows a fixed safety notice in the chat: communicate safely, beware of micro-merchants, report
 * suspicious users. It has a link labelled "举报并拉黑" (report and block) that hands this row's chat
 * to chatItemInterface.report.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatItemViewReport extends BaseChatItemView {
    private TextView tv_message, tv_report;

    public BaseChatItemViewReport(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        // The layout is inflated before the lookups below, and the row is set to full width with
        // wrap-content height so the centred notice spans the list.
        this.getLayoutInflater().inflate(R.layout.zxchat_discut_report, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().messageInMidTextColor()));
        View llBg = findViewById(R.id.ll_bg);
        llBg.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().messageInMidBgResId());
        tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        tv_report = (TextView) findViewById(R.id.tv_report);
    }


    @Override
    public void initData(final IMChat chat, int position, List<IMChat> mListData) {
        // Only the send time depends on the chat; the notice and link text are the same for every
        // row.
        dealMessageTime(position, chat, mListData);
        String transMsg = "保障安全沟通，谨防微商，发现异常用户可举报。";
        tv_message.setText(transMsg);
        tv_report.setText("举报并拉黑");
        tv_report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click hands over the IMChat that was bound when initData ran, captured
                // through the final parameter.
                chatItemInterface.report(chat);
            }
        });
    }
}
