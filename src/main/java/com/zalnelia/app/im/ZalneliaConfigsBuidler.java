/*
 * Supplies the IM library's configuration for the app. buildUIConfigs returns a fresh IMUIConfigs
 * set through one long setter chain: app name, notification action and icons, default avatars, the
 * chat list title layout and feature switches. getSupportCommand returns the command objects used
 * to handle incoming chats. Both methods are static and share no state, so they can be called in
 * any order and as often as needed.
 */
package com.zalnelia.app.im;

import com.zalnelia.app.R;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.im.ZalneliaConfigsBuidlerBase;
import com.zalnelia.app.im.command.CommandNotice;
import com.im.api.configs.IMUIConfigs;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandFile;
import com.im.chatz.command.CommandZMap;
import com.im.chatz.command.CommandZMultiRtc;
import com.im.chatz.command.CommandZRTC;
import com.im.chatz.command.CommandZRTCAnswer;
import com.im.chatz.command.CommandZRTCInvite;
import com.im.chatz.command.CommandZVRTC;
import com.im.chatz.command.CommandZVRTCAnswer;
import com.im.chatz.command.CommandZVRTCInvite;

import java.util.ArrayList;

/**
 * Adds only static factories to its base class and keeps no fields, so nothing here needs an
 * instance.
 */
public class ZalneliaConfigsBuidler extends ZalneliaConfigsBuidlerBase {

    /**
     * Builds a new object on every call, so callers never share one. Each setter returns the
     * object the next setter is called on, and the last one's result is returned.
     */
    public static IMUIConfigs buildUIConfigs() {
        return new IMUIConfigs()
                .setAppName("抖房")// 应用名字
                .setChatIntentAction("com.zalnelia.app.imchat")// 点击通知栏启动聊天后台界面的自定义action
                .setChatListCustomHeadView(null)// 聊天列表的头部自定义view
                .setNoticeCommandShowInfos(null)// 单聊匹配应用的命令字
                .setBreakActivity(MainActivity.class)
                .setChatAddFriendBySearchActivity(null)
                .setNotSupportCreateGroup(false)
                .setSupportTransmit(false)
                .setNotSupportAddGroup(true)// 设定添加群聊讨论组隐藏
                .setChatIcon(R.mipmap.img_df_icon)// IM大appicon
                .setSmallIcon(R.mipmap.img_df_icon)// 通知栏小icon
                .setDefaultAvatarResId(R.drawable.icon_user_default)
                .setDefaultGroupAvatarResId(R.drawable.icon_user_default)
                .setChatCommandOther(null) // 设置其他应该的命令字
                .setSupportSettingAutoReply(false)
                .setSupportTransmitToMultyUser(false)
                .setMaxMultiChoiceCountForTransmit(20)
                .setShowForegroundNotifacation(false)
                .setShowSearchRecord(true)
                .setSupportBlackList(false)
                .setSupportPublishGroup(true)
                .setSupportExpensionGroup(true)
                .setSupportTransferGroupHost(true)
                .setShowFastReply(false)
                .setShowRtcOnTop(false)
                .setShowVRtcOnTop(false)
                .setShowDeleteGroupMemberMessage(true) // 设置显示删除群组成员按钮
                .setShowRecallMessage(false)//设置显示消息撤回菜单
                .setSupportSaveAssistantQA(false)
                .setSupportGifExpression(false)//不支持gif表情
                .setSupportCallOut(false)
                .setSupportVoiceBroadCast(false)
                .setSupportSingleChatSetting(false)
                .setSupportGroupChatSetting(false)
                .setStartPersonalInfoByGroupMember(false)
                .setStartPersonalInfoBySingleChat(false)
                .setChatListPageTitleLayoutId(R.layout.im_header_tab_df)
                .setNotSupportChatListSticky(true)
                .setShowReadState(false)
                .setNotSupportChatListNoticeSticky(true)
                ;

    }

    /**
     * Returns a new list on each call, filled by an anonymous ArrayList initializer. CommandZMap
     * and CommandFile are added before CommandNotice, then the call commands. Because the method
     * is static, the anonymous subclass holds no outer instance.
     */
    public static ArrayList<Command> getSupportCommand() {
        return new ArrayList<Command>() {
            {
                add(new CommandZMap());
                add(new CommandFile());
                // The only command here from the app's own package; the others come from the IM
                // library's command package.
                add(new CommandNotice());
                // Call signalling: the commands hand it to RTC (calls out stay off, setSupportCallOut).
                add(new CommandZRTCInvite());
                add(new CommandZRTCAnswer());
                add(new CommandZRTC());
                add(new CommandZVRTCInvite());
                add(new CommandZVRTCAnswer());
                add(new CommandZVRTC());
                add(new CommandZMultiRtc());
            }
        };
    }

}
