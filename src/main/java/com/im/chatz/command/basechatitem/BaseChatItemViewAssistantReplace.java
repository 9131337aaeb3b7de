/*
 * Shows an assistant prompt that offers to replace an answer or add it to the personal question
 * library. initData works out visibility from dataname the same way as the assistant card, then
 * parses msgContent as JSON into AssistantCardContent. The button clears the chat's unReadState
 * and dataname and hands the chat to chatItemInterface.replaceAssistantMessage.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.entity.AssistantCardContent;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.List;

public class BaseChatItemViewAssistantReplace extends BaseChatItemView {

    private TextView tv_replace;
    private TextView tv_tips;
    private View ll_assistant_replace_root;

    public BaseChatItemViewAssistantReplace(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        getLayoutInflater().inflate(R.layout.zxchat_discut_lib_assistant_replace, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv_replace = (TextView) findViewById(R.id.tv_replace);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        ll_assistant_replace_root = findViewById(R.id.ll_assistant_replace_root);
    }

    @Override
    public void initData(final IMChat chat, int index, List<IMChat> chatList) {
        if (IMStringUtils.isNullOrEmpty(chat.dataname)) {
            chat.dataname = IMUtils.isShowAssistantMessage(chat) ? "1" : "0";
        }

        if ("1".equals(chat.dataname)) {
            try {
                // Any exception in this block, including a failed JSON parse, hides the prompt.
                AssistantCardContent assistantCardContent = JSON.parseObject(chat.msgContent, AssistantCardContent.class);
                ll_assistant_replace_root.setVisibility(View.VISIBLE);
                // questionType "1" offers to replace the existing answer. Any other value, null
                // included, offers to add it to the personal library.
                if ("1".equals(assistantCardContent.questionType)) {
                    tv_tips.setText("是否替换原答案？");
                    tv_replace.setText("替换");
                } else {
                    tv_tips.setText("添加到个人问题库？");
                    tv_replace.setText("去添加");
                }
                tv_replace.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chat.unReadState = "0";
                        chat.dataname = "0";
                        chatItemInterface.replaceAssistantMessage(chat);
                    }
                });
            } catch (Exception e) {
                ll_assistant_replace_root.setVisibility(View.GONE);
            }
        } else {
            ll_assistant_replace_root.setVisibility(View.GONE);
        }
    }
}
