/*
 * Shows the notice left in place of a recalled message, centred and skin-coloured. Rows whose
 * chatinstruction is recall_edit also get a re-edit link.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.RecallContentEntity;
import com.im.kernel.interfaces.ChatItemInterface;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatItemViewRecall extends BaseChatItemView {
    private TextView tv_message, tv_reedit;

    public BaseChatItemViewRecall(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        this.getLayoutInflater().inflate(R.layout.zxchat_discut_recall, this, true);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().messageInMidTextColor()));
        View llBg = findViewById(R.id.ll_bg);
        llBg.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().messageInMidBgResId());
        tv_sendtime = (TextView) findViewById(R.id.tv_sendtime);
        tv_reedit = (TextView) findViewById(R.id.tv_reedit);
    }


    @Override
    public void initData(final IMChat chat, int position, List<IMChat> mListData) {
        dealMessageTime(position, chat, mListData);
        // The notice text is chat.message as it stands; msgContent is read only when the re-edit
        // link is tapped.
        String recallMsg = chat.message;
        tv_message.setText(recallMsg);
        // Visibility is set on both branches so that a view bound again to a plain recall notice
        // hides a link left visible by an earlier recall_edit row.
        if ("recall_edit".equals(chat.chatinstruction)) {
            tv_reedit.setVisibility(View.VISIBLE);
            tv_reedit.setText("重新编辑");
            tv_reedit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recalled content is parsed from msgContent at click time, not during
                    // binding. Only the message of its nested recallchat is passed back through
                    // reEditRecalledMessage.
                    RecallContentEntity entity = JSON.parseObject(chat.msgContent, RecallContentEntity.class);
                    chatItemInterface.reEditRecalledMessage(entity.recallchat.message);
                }
            });
        } else {
            tv_reedit.setVisibility(View.GONE);
        }
    }
}
