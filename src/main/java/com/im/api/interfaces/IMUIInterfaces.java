/*
 * Declares UI hooks a host application implements for the IM screens: extra plus-menu items, a
 * content check before sending, list badges and tip or float views, top buttons and sliding views
 * on chat pages, and navigation to feedback, user detail, VR viewing and test-push pages. It also
 * covers QR decoding, RTC setup and call ability, analytics names and notice text. All members are
 * abstract and no state is held, so the implementing class decides what each hook returns or does.
 */
package com.im.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.im.api.view.ChatListCustomButton;
import com.im.api.view.ChatSlidingView;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.RTCCallbackAbility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most members receive the core chat, contact or group entity, so one implementation can give
 * different results for each conversation.
 */
public interface IMUIInterfaces {

    /**
    * 外部拓展的加号弹出项
    * */
    ArrayList<BasePopupItem> getExternalPopItems(IMChat chat, Context context);


    /**
     *  选择发送的时候检查敏感词汇
     */
    String judgeIllegalChatContent(String content);


    /**
     * list item的角标
     */
    void showChatListTag(IMChat chat, TextView textView);


    /**
     * 顶部的自定义按钮
     * */
    ChatListCustomButton getChatActivityTopCustomButton(Contacts contacts);
    /**
     * Overload of the preceding method for group chats: GroupInfo takes the place of Contacts, so
     * an implementation has to handle both kinds of chat target.
     */
    ChatListCustomButton getChatActivityTopCustomButton(GroupInfo groupInfo);


    /**
     * 系统通知是否显示通知栏
     */
    boolean isShouldShowNotification(IMChat chat);

    /**
     * 会话列表中通知被点击的回调
     * @param chat
     */
    void onChatListNoticeClicked(IMChat chat);
    /**
     * 在聊天列表中删除消息后的回调
     */
    void notifyChatListDataDelete(IMChat chat);


    /**
     * 展示聊天列表tip
     * */
    View getChatListActivityTipsView(Context context);

    /**
     * 拿到通讯录的浮层
     * @param context
     * @return
     */
    View getContactActivityFloatView(Context context);
    /*
     跳转到会话或tab界面*/
    void jumpChatOrTabActivity(Context context);

    /**
     * Float view for the chat list screen, the counterpart of getContactActivityFloatView on the
     * contacts screen; it takes a Context so it can build the view.
     */
    View getChatListActivityFloatView(Context context);

    /**
     * IM用户使用了之后通知
     */
    void imUsedStatistics();



    /*
    跳转到反馈界面*/
    void jumpFeedbackActivity(Context context);

    /**
     * 解析二维码结果
     */
    void parseQRCode(Context context, String result);

    /**
     * 对截图内容获取二维码
     */
    String recognitionQRCode(Bitmap bitmap);

    /**
     * 群聊标题被点击的回调
     */
    void onGroupChatTitleClick(GroupInfo groupInfo);

    /**
     * 获取到url的回调
     */
    boolean showIMLinkUrl(Context context, String sourceStr, String href);

    /**
     * 返回展示的身份图标
     */
    int showIdentityIcon(IMChat chat);

    /**
     * 聊天界面的侧滑视图
     * @param contacts
     * @return
     */
    ChatSlidingView showChatSlidingView(Contacts contacts);
    /**
     *  跳转到房源的VR看房功能
     */
    void startShowHouseVRChat(Context context, String toId, String toName, String houseId);
    /**
     * 跳转到业务联系人详情界面
     */
    void startBusinessContactDetailActivity(Context context, String toId, String toName, String businessId);

    /**
     * 跳转到个人信息界面
     */
    void startUserDetailActivity(Context context, String id);

    /**
     * 聊天界面的副标题
     */
    String getChatActivitySubtitle(IMChat chat);


    /**
     * 获取发送的自定义参数
     */
    void getSendCustomizedParam(IMChat chat);


    /**
     * RTC的准备工作
     */
    void prepareRTC();
    /**
     * 获取通话能力
     */
    RTCCallbackAbility getRTCCallbackAbility(IMChat chat);


    /**
     * 是否打开听筒播放音频
     */
    boolean couldSwitchLouder();


    /**
     * 是否支持群通话
     */
    boolean hasGroupChatMultiRtcPermision(IMChat chat);
    /**
     * 聊天界面创建时的回调
     */
    void onChatActivityCreate(IMChat chat);

    /**
     * 统计配置的应用名
     */
    String getFUTAnalyticsConfigAppName();

    /**
     * 收到通知的描述
     */
    String getReceivedNoticeDescrip(IMChat chat);

    /**
     * 推荐群组的请求参数
     */
    HashMap<String, String> getRecommendGroupsParam(HashMap<String, String> params);

    /**
     * 用户失效时展示的提示
     */
    String showUserInvalidMessage(int type);

    /**
     * 跳转到推送测试界面
     */
    void startTestPushActivity(Context context);
}
