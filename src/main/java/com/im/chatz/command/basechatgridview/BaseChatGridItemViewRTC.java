/*
 * A tile in the chat's extra-actions grid that starts a one-to-one voice call with the chat's
 * sender. initData fills the views found in initView with a label and an icon from the skin. On
 * tap, the before-hook looks up chat.form in the local contacts database and builds an
 * RTCMultiMember from it, using empty strings when no contact comes back. It copies the chat's
 * business id and type onto that member and passes it to RTC.startRTC. The hook always returns
 * false, and the after-hook is empty.
 */
package com.im.chatz.command.basechatgridview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.zalnelia.app.R;

public class BaseChatGridItemViewRTC extends BaseChatGridItemView {
    ImageView iv_function_icon;
    TextView tv_function_name;

    public BaseChatGridItemViewRTC(Context context, ChatMoreTypeViewInterface cmtvi) {
        super(context, cmtvi);
    }

    @Override
    public void initView() {
        // attachToRoot is true, so the tile's views become children of this view and can be found
        // by findViewById.
        LayoutInflater.from(mContext).inflate(R.layout.zxchat_gv_message_type_more_item, this, true);
        iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
        tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
    }

    @Override
    public void initData(IMChat chat, int position) {
        tv_function_name.setText("语音聊天");
        iv_function_icon.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().rtcSendBgResId());
    }

    @Override
    public boolean beforeChatActivityGridViewOnActivityResult(IMChat chat, int position) {
        // chat.form is used as the callee id. A null lookup result is handled on the next line.
        Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(chat.form);
        // For example, if no contact is stored, the member gets chat.form with an empty nickname
        // and an empty avatar, so the call still starts from the id alone.
        RTCMultiMember member = new RTCMultiMember(chat.form, contacts == null ? "" : NickNameUtil.getNickName(contacts), contacts == null ? "" : contacts.avatar);
        // The chat's business id and type are carried into the call through the member.
        member.businessId = chat.businessid;
        member.businessType = chat.businesstype;
        // This is the only line that differs in behaviour from the video tile, which calls
        // startVRTC instead.
        RTC.getInstance().startRTC(member);
        return false;
    }

    @Override
    public void afterChatActivityGridViewOnActivityResult(IMChat chat, int position, Intent data) {

    }
}
