/*
 * Renders a merged-forward card whose message field holds a JSON array of the forwarded chats.
 * From that array it builds a title and up to three one-line previews. The title is cardtitle from
 * msgContent, or else getTitle applied to the first forwarded chat. Each preview pairs a sender
 * name with the description its Command gives for multi-forward display. When the user is logged
 * in, tapping opens ChatTransMoreActivity with the whole chat, and a long press offers forward and
 * quote.
 */
package com.im.chatz.command.basechatitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.QuotePopupItem;
import com.im.chatz.command.popupitem.TransmitPopupItem;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatTransMoreActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：左边的合并转发
 */
@SuppressLint("NewApi")
public class BaseChatItemViewTransMoreLeft extends BaseChatItemView {
    private TextView tv_record_title, tv_record_content1, tv_record_content2, tv_record_content3;
    /**
     * ll_chat_record_info is the single touch target for both opening the record and the
     * long-press popup.
     */
    private View ll_chat_record_info;

    public BaseChatItemViewTransMoreLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        this.getLayoutInflater().inflate(R.layout.zxchat_discut_transmore_left, this, true);
        super.initCommenView();
        tv_record_title = (TextView) findViewById(R.id.tv_record_title);
        tv_record_content1 = (TextView) findViewById(R.id.tv_record_content1);
        tv_record_content2 = (TextView) findViewById(R.id.tv_record_content2);
        tv_record_content3 = (TextView) findViewById(R.id.tv_record_content3);
        ll_chat_record_info = findViewById(R.id.ll_chat_record_info);
    }


    @Override
    public void initData(final IMChat chat, int position, List<IMChat> mListData) {
        super.initCommenData(chat, position, mListData, true);
        // 解析合并的聊天记录
        List<IMChat> chats = null;
        try {
            // A malformed message leaves chats null, and the later checks treat that as no
            // records.
            chats = JSON.parseArray(chat.message, IMChat.class);
        } catch (Exception e) {
            // 解析失败时按无记录处理
        }
        String title = "";
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            try {
                title = new JSONObject(chat.msgContent).getString("cardtitle");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getTitle is consulted only when cardtitle is absent, empty or unreadable and at least
        // one record parsed.
        if (IMStringUtils.isNullOrEmpty(title) && chats != null && chats.size() > 0) {
            title = getTitle(chats.get(0));
        }
        tv_record_title.setText(title);
        // All three preview lines are hidden first, so lines left over from an earlier binding
        // don't remain when this card has fewer records.
        tv_record_content1.setVisibility(View.GONE);
        tv_record_content2.setVisibility(View.GONE);
        tv_record_content3.setVisibility(View.GONE);
        if (chats != null && chats.size() > 0) {
            for (int i = 0; i < 3 && i < chats.size(); i++) {
                IMChat chatx = chats.get(i);
                if (chatx == null) {
                    continue;
                }
                // Records for which CommandControl finds no Command are skipped, because the
                // preview text comes from that Command.
                Command command = CommandControl.getCommandEntityByCommand(chatx);
                if (command == null) {
                    continue;
                }
                String realName = NickNameUtil.getNickName(chatx);
                // If the resolved nickname equals the sender id after deleteMH, a non-empty
                // agentname that differs from that id is shown instead.
                if (IMStringUtils.deleteMH(chatx.form).equals(realName) && !IMStringUtils.isNullOrEmpty(chatx.agentname) && !IMStringUtils.deleteMH(chatx.form).equals(IMStringUtils.deleteMH(chatx.agentname))) {
                    realName = chatx.agentname;
                }
                StringBuilder builder = new StringBuilder();
                // Each line reads name, a full-width colon, then the description, such as "Li："
                // followed by that text.
                builder.append(realName);
                builder.append("：");
                builder.append(command.getMultiTransDescription(chatx));
                String str = builder.toString();
                switch (i) {
                    case 0:
                        tv_record_content1.setText(str);
                        tv_record_content1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        tv_record_content2.setText(str);
                        tv_record_content2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        tv_record_content3.setText(str);
                        tv_record_content3.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        // Both handlers are attached only for a logged-in user; otherwise this call leaves the
        // card without any touch actions of its own.
        if (ChatManager.getInstance().isLogin()) {
        ll_chat_record_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChatTransMoreActivity.class);
                intent.putExtra("chat", chat);
                IMUtils.startActivityWithAnim(getContext(), intent);
            }
        });
        //长按出现气泡
        ll_chat_record_info.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                ArrayList<BasePopupItem> items = new ArrayList<BasePopupItem>() {{
                    add(new TransmitPopupItem(chat, context));
                    add(new QuotePopupItem(chat, chatItemInterface));
                }};
                showPopWindow(chat, items, true, ll_chat_record_info);

                return true;
            }
        });

        }
    }

    /**
     * Builds a fallback title from one forwarded chat and always appends "的聊天记录" (chat record).
     * For a group chat it tries grouptitle, then the group name stored in the local contacts
     * database under groupid, then the fixed "群聊" (group chat). Otherwise it joins both nicknames
     * with "和" (and), so senders Li and Wang give "Li和Wang的聊天记录".
     */
    private String getTitle(IMChat chat) {
        String title = "";
        if (Tools.isGroupChat(chat)) {
            if (!IMStringUtils.isNullOrEmpty(chat.grouptitle)) {
                title = chat.grouptitle;
            } else {
                //db拿title
                ContactsDbManager mDbManager = new ContactsDbManager(getContext());
                GroupInfo currentGroup = mDbManager.queryGroupInfo(chat.groupid);
                if (currentGroup != null && !IMStringUtils.isNullOrEmpty(currentGroup.groupname)) {
                    title = currentGroup.groupname;
                }
            }
            if (IMStringUtils.isNullOrEmpty(title)) {
                title = "群聊";
            }
        } else {
            title = NickNameUtil.getNickName(chat.form)
                    + "和" + NickNameUtil.getNickName(chat.sendto);
        }
        return title + "的聊天记录";
    }


}
