/*
 * Shows an assistant card with a question, an expandable answer and close, paste and send buttons.
 * initData works out whether to show the card from the message's dataname value, "1" for show, and
 * computes it when it is empty. Question and answer text come from IMUtils. Each button clears
 * unReadState and dataname and hides the card. Paste and send also pass the chat to
 * chatItemInterface.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.IMExpandableTextView;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatItemViewAssistant extends BaseChatItemView {
    private TextView tv_question;
    private IMExpandableTextView expandableTextView;
    private View ll_assistant_root;
    private View tv_close;
    private View tv_paste;
    private View tv_send;
    /**
     * Collapsed state of the expandable answer, passed with the row index to the expandable text
     * view. It belongs to this view instance.
     */
    private SparseBooleanArray collapsedStatus = new SparseBooleanArray();

    public BaseChatItemViewAssistant(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_lib_assistant, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ll_assistant_root = findViewById(R.id.ll_assistant_root);
        tv_close = findViewById(R.id.tv_close);
        tv_paste = findViewById(R.id.tv_paste);
        tv_send = findViewById(R.id.tv_send);
        tv_question = (TextView) findViewById(R.id.tv_question);
        expandableTextView = (IMExpandableTextView) findViewById(R.id.expand_text_view);
    }

    @Override
    public void initData(IMChat chat, int index, List<IMChat> chatList) {
        if (IMStringUtils.isNullOrEmpty(chat.dataname)) {
            // The in-memory chat keeps the computed "1" or "0", so later binds of the same object
            // skip this check.
            chat.dataname = IMUtils.isShowAssistantMessage(chat) ? "1" : "0";
        }

        // Stores "0" in the database column for this message key on every bind. The visibility
        // below is still decided by the in-memory value set above.
        IMManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", "0");

        if ("1".equals(chat.dataname)) {
            String question = IMUtils.getAssistantQuestion(chat);
            String answer = IMUtils.getAssistantAnswer(chat);
            ll_assistant_root.setVisibility(View.VISIBLE);
            tv_question.setText(question);
            expandableTextView.setText(answer, collapsedStatus, index);
            tv_close.setOnClickListener(new OnClicked(chat));
            tv_paste.setOnClickListener(new OnClicked(chat));
            tv_send.setOnClickListener(new OnClicked(chat));
        } else {
            ll_assistant_root.setVisibility(View.GONE);
        }
    }

    private class OnClicked implements OnClickListener {

        IMChat chat;

        OnClicked(IMChat chat) {
            this.chat = chat;
        }

        @Override
        public void onClick(View v) {
            // All three buttons clear the same two fields before hiding the card. A rebind of the
            // same chat object then keeps it hidden.
            if (R.id.tv_close == v.getId()) {
                chat.unReadState = "0";
                chat.dataname = "0";
                ll_assistant_root.setVisibility(View.GONE);
            } else if (R.id.tv_paste == v.getId()) {
                chat.unReadState = "0";
                chat.dataname = "0";
                ll_assistant_root.setVisibility(View.GONE);
                chatItemInterface.pasteAssistantMessage(chat);
            } else if (R.id.tv_send == v.getId()) {
                chat.unReadState = "0";
                chat.dataname = "0";
                ll_assistant_root.setVisibility(View.GONE);
                chatItemInterface.sendAssistantMessage(chat);
            }
        }
    }
}
