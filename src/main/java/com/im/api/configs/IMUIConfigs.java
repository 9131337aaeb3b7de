/*
 * Holds the chat module's UI settings: feature switches, resource ids, activity classes, custom
 * views and lists of custom items. Fields get their defaults inline, so any option never set keeps
 * that default, or null, false or 0 for fields with no initializer. Each setter stores what it is
 * given with no checks and returns this, so a host app can chain all its options in one
 * expression. Most getters return the stored value unchanged. The default, group and business
 * avatar getters substitute a built-in drawable whenever the stored id is not positive.
 */
package com.im.api.configs;

import com.im.api.external.NoticeCommandShowInfo;
import com.im.api.external.SelectContactsExternalType;
import com.im.api.view.ChatFilesView;
import com.im.api.view.ChatGroupExpensionView;
import com.im.api.view.ChatListCustomButton;
import com.im.api.view.ChatListCustomHeadView;
import com.im.core.entity.NotificationConfigInfo;
import com.im.core.manager.files.UploadFilesManager;
import com.im.core.manager.files.interfaces.UploadManagerInterface;
import com.im.core.manager.search.entities.SearchContactsExternalType;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.entity.ChatListMoreOperationPopItem;
import com.im.kernel.entity.ContactsHeaderItem;
import com.im.kernel.widget.IMChatActivityTipView;
import com.zalnelia.app.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every option is an instance field, so two instances hold separate settings, and each one starts
 * with its own upload manager object. Declaring Serializable does not change how the setters or
 * getters behave.
 */
public class IMUIConfigs implements Serializable {
    /**
     * There is no initializer, so getAppName returns null until setAppName has been called.
     */
    private String appName;
    /**
     * Stored exactly as passed and null until set. Nothing in this class builds or checks the
     * action string.
     */
    private String chatIntentAction;
    /**
     * Null until setHelpWapUrl is called. The URL is kept as a plain string with no format check.
     */
    private String helpWapUrl;


    /**
     * 快捷回复；如果此字符串值不空，有快捷回复， 设为null或者空白字符串时，为没有快捷回复
     */
    private String fastReply;
    
    /**
     * 标题处附加称谓，比如 消息中心（商务通）
     */
    private String imAppellation;
    
    /**
     * Starts at -1. Only setImAppellation writes it, together with the title suffix, the text
     * colour and the more-button id, so there is no way to change it alone.
     */
    private int chatListBgColor = -1;
    /**
     * Starts at -1 and is returned unchanged by getChatListTextColor. Like the background colour,
     * it is written only through setImAppellation.
     */
    private int chatListTextColor = -1;
    /**
     * 沟通page，右上角增加自定义按钮
     */
    private ChatListCustomButton chatListCustomButton;
    /**
     * Written by setChatListCustomHeadView and read by getChatListHeadView; the setter and getter
     * names differ. The contacts page has its own field of the same type, so setting one never
     * affects the other.
     */
    private ChatListCustomHeadView chatListHeadView;
    /**不进行消息优化显示的消息对应的指令*/
    private ArrayList<NoticeCommandShowInfo>noticeCommandShowInfos;
    /**
     * 主要用于系统通知点击跳转时作为返回键时跳转的界面
     */
    
    private Class breakActivity;
    
    /**
     * Null until set. It is a raw Class, so any class is accepted and nothing here checks that it
     * is an Activity.
     */
    private Class chatAddFriendBySearchActivity;


    /**
     * app聊天页 统一打开web页的activity
     */
    private Class chatWebViewActivity = ChatCommonWebActivity.class;

    /**
     * app内不支持创建群
     */
    private boolean notSupportCreateGroup = false;
    /**
     * app内不支持加群
     */
    private boolean notSupportAddGroup = false;
    /**
     * 是否支持透明状态栏
     */
    private boolean isSupportTranslucentBar = false;
    /**
     * 设置应用图标
     */
    private int chatIcon = -1;
    /**
     * 设置通知栏小图标
     */
    private int smallIcon = -1;
    /**
     * 默认用户头像，未设置时使用内置默认头像
     */
    private int defaultAvatarResId = -1;
    /**
     * 默认圆形头像
     */
    private int defaultCircleAvatarResId = R.drawable.im_avatar_default_circle;
    /**
     * 默认群头像
     */
    private int defaultGroupAvatarResId = -1;

    /**
     * 默认商家头像
     */
    private int defaultBusinessAvatarResId = -1;

    /**
     * 添加自定义命令
     */
    private String[] chatCommandOther;
    /**
     * 设置自动回复
     */
    private boolean isSupportSettingAutoReply = true;
    
    /**
     * 转发到多人
     */
    private boolean isSupportTransmitToMultyUser = true;
    /**
     * 设置转发
     */
    private boolean isSupportTransmit = true;
    
    /**
     * 最大转发选中数量
     */
    private int maxMultiChoiceCountForTransmit = 20;

    /**沟通页标题布局Id*/
    private int chatListPageTitleLayoutId = R.layout.zxchat_header_tab_new;
    /**:沟通page，不支持chat置顶功能**/
    private boolean notSupportChatListSticky = false;

    /**
     * :沟通公告不置顶
     */
    private boolean notSupportChatListNoticeSticky = false;

    /**
     * No default. getFileProviderAuthority returns null until the host app supplies its authority
     * string.
     */
    private String fileProviderAuthority;
    /**
     * 文件上传管理类
     */
    private UploadManagerInterface uploadManager = new UploadFilesManager();

    /**
     * 重要客户不错过通知栏文案
     */
    private String notifySettingsTips = "重要客户不错过";
    /**是否隐藏沟通标题***/
    private boolean hideChatListTitle = false;
    /**
     * 联系人页面自定义header
     */
    private ArrayList<ContactsHeaderItem> contactsHeaderItems;

    /**
     * Same view type as the chat-list head view but a separate field. Null until
     * setContactsCustomHeaderItem is called.
     */
    private ChatListCustomHeadView contactsCustomHeaderItem;
    /**
     * 搜索的各项信息
     */
    private ArrayList<SearchContactsExternalType> searchContactsExternalTypes = new ArrayList<>();
    /**
     * 转发搜索的各项信息
     */
    private ArrayList<SearchContactsExternalType> transmitSearchContactsExternalTypes = new ArrayList<>();
    /**
     * 群设置页面也写选择人界面，定制各项搜索和联系人展示
     */
    private ArrayList<SelectContactsExternalType> selectContactsExternalTypes = new ArrayList<>();
    /**
     * 是否展示搜索记录
     */
    private boolean showSearchRecord = false;

    /**
     * 是否展示黑名单功能
     */
    private boolean supportBlackList = true;

    /**
     * 自定义群管理员标签文字，默认0下标为群主文字，1位管理员文字
     */
    private int[] groupManagerLable = null;

    /**
     * Starts null, like groupManagerLable, and is stored exactly as passed. The array length is
     * not checked here.
     */
    private int[] groupManagerLinearLable = null;
    /**
     * 群设置 群成员点击是否弹出对应人个人信息界面
     */
    private boolean startPersonalInfoByGroupMember = false;

    /**
     * 发起单聊后跳单聊页面，定制是否弹出对应人个人信息界面
     */
    private boolean startPersonalInfoBySingleChat = true;

    /**
     * 群信息是否展示群管理选项
     */
    private boolean supportSettingGroupManager = false;

    /**
     * 群信息
     */
    private ChatFilesView chatFilesView;

    /**
     * 是否支持将群公开建群选项
     */
    private boolean supportPublishGroup = false;

    /**
     * 群所有人是否能扩容群
     */
    private boolean supportExpensionGroup = false;

    /**
     * 成员管理界面，群的所有人可以转移允许
     */
    private boolean supportTransferGroupHost = false;

    /**
     * 是否展示快捷回复按钮，不展示则不支持切换输入法 快捷回复
     */
    private boolean showFastReply = true;
    /**
     * 是否展示RTC浮框，默认展示
     */
    private boolean showRtcOnTop = true;
    /**
     * 是否展示RTC九宫格文字提示，默认展示
     */
    private boolean showRtcGridIcon = true;

    /**
     * 是否展示音视频浮框，默认展示
     */
    private boolean showVRtcOnTop = true;
    /**
     * 是否展示音视频九宫格文字提示，默认展示
     */
    private boolean showVRtcGridIcon = true;

    /**相册内部视频支持最大时长**/
    private long maxAlbumVideoTimeLong = 5 * 60 * 1000 + 1;
    /**相机支持最大时长**/
    private int maxCameraVideoTimeLong = 15 * 1000 + 1;

    /**
     * 界面结构改变的app特殊处理
     */
    private ChatGroupExpensionView chatGroupExpensionView;

    /**
     * 群聊中是否展示推荐群，默认展示
     */
    private boolean supportRecommendGroup = true;
    /**
     * 界面是否要监听前跳界面的不显示前台推送通知
     */
    private boolean showForegroundNotifacation = true;

    /**
     * app是否上报已读状态
     */
    private boolean reportReadState = true;

    /**
     * app是否上报已读状态-群聊
     */
    private boolean reportGroupReadState = true;

    /**
     * 是否展示已读状态
     */
    private boolean showReadState = true;
    
    /**
     * 显示删除某人消息
     */
    private boolean isShowDeleteGroupMemberMessage = true;
    
    /**
     * 显示撤回消息
     */
    private boolean isShowRecallMessage = true;
    
    /**
     * 撤回消息支持最大时间 ms
     */
    private int timelongSupportRecall = 2*60*1000;

    /**
     * 是否支持保存助手问答记录
     */
    private boolean isSupportSaveAssistantQA = false;

    /**
     * 是否支持gif表情
     */
    private boolean isSupportGifExpression = false;

    /**
     *  是否支持外呼
     */
    private boolean supportCallOut = true;

    /**
     *  是否支持点击通话消息回拨
     */
    private boolean supportRtcWithMessageClick = true;

    /**
     * 是否支持语音播报
     */
    private boolean isSupportVoiceBroadCast = false;

    /**
     * 单聊通知提示音资源Id
     */
    private int singchatNotificationVoiceResId = 0;

    /**
     * 是否支持单聊设置
     */
    private boolean isSupportSingleChatSetting = true;

    /**
     * 是否支持群聊设置
     */
    private boolean isSupportGroupChatSetting = true;

    /**
     * 通知配置信息集合
     */
    private ArrayList<NotificationConfigInfo> notificationConfigInfos;

    /**
     * 多人音视频最大人数
     */
    private int meetingMemberMaxCount = 9;

    /**
     * 能否支持给有提醒功能的人发测试推送
     */
    private boolean isSupportRemindTestPush = false;

    /**
     * 是否支持引用回复
     */
    private boolean isSupportQuote = true;

    /**
     * 能否支持发送自定义表情
     */
    private boolean isSupportCustomExpression = false;

    /**
     * app沟通页面顶部tips话条集合
     */
    private ArrayList<IMChatActivityTipView> imChatActivityTipViews;

    /**
     * 是否使用本地会话记录
     */
    private boolean useLocalChatRecord;

    /**
     * 是否支持录制权限
     */
    private boolean isRecordRTC;


    /**
     * Starts at -1. Only setImAppellation writes it, so the more-button icon always changes
     * together with the title and the two colours.
     */
    private int chatListMoreButtonResId = -1;
    /**
     * Starts as an empty list, so getChatListMoreOperationPopItems returns an empty list rather
     * than null until the setter replaces it.
     */
    private ArrayList<ChatListMoreOperationPopItem> chatListMoreOperationPopItems = new ArrayList<>();

    /**
     * Like every setter here, this assigns the field and returns this, so calls chain, for example
     * new IMUIConfigs().setAppName(a).setFastReply(b).
     */
    public IMUIConfigs setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public IMUIConfigs setChatIntentAction(String chatIntentAction) {
        this.chatIntentAction = chatIntentAction;
        return this;
    }
    public IMUIConfigs setHelpWapUrl(String helpWapUrl) {
        this.helpWapUrl = helpWapUrl;
        return this;
    }

    public IMUIConfigs setFastReply(String fastReply) {
        this.fastReply = fastReply;
        return this;
    }

    /**
     * Sets four fields in one call. Passing -1 for a colour or the button id overwrites any
     * earlier value with -1, so callers must pass every argument they want to keep.
     */
    public IMUIConfigs setImAppellation(String imAppellation, int chatListBgColor, int chatListTextColor, int chatListMoreButtonResId) {
        this.imAppellation = imAppellation;
        this.chatListBgColor = chatListBgColor;
        this.chatListTextColor = chatListTextColor;
        this.chatListMoreButtonResId = chatListMoreButtonResId;
        return this;
    }

    /**
     * Replaces the default empty list by reference. Passing null makes the getter return null, and
     * later changes to the caller's list show through the getter.
     */
    public IMUIConfigs setChatListMoreOperationPopItems(ArrayList<ChatListMoreOperationPopItem> chatListMoreOperationPopItems) {
        this.chatListMoreOperationPopItems = chatListMoreOperationPopItems;
        return this;
    }

    /**
     * Null until set. getChatListCustomButton returns whatever object was stored here.
     */
    public IMUIConfigs setChatListCustomButton(ChatListCustomButton chatListCustomButton) {
        this.chatListCustomButton = chatListCustomButton;
        return this;
    }

    /**
     * Stores into the chatListHeadView field. Read it back with getChatListHeadView.
     */
    public IMUIConfigs setChatListCustomHeadView(ChatListCustomHeadView chatListHeadView) {
        this.chatListHeadView = chatListHeadView;
        return this;
    }

    /**
     * Null until set. The list reference is stored without copying.
     */
    public IMUIConfigs setNoticeCommandShowInfos(ArrayList<NoticeCommandShowInfo> noticeCommandShowInfos){
        this.noticeCommandShowInfos=noticeCommandShowInfos;
        return this;
    }

    /**
     * Raw Class stored as given; null until set. The field comment describes its use when a system
     * notification is tapped.
     */
    public IMUIConfigs setBreakActivity(Class breakActivity) {
        this.breakActivity = breakActivity;
        return this;
    }

    public IMUIConfigs setChatAddFriendBySearchActivity(Class chatAddFriendBySearchActivity) {
        this.chatAddFriendBySearchActivity = chatAddFriendBySearchActivity;
        return this;
    }

    /**
     * Overwrites the ChatCommonWebActivity default. Passing null replaces the default with null,
     * and getChatWebViewActivity then returns null.
     */
    public IMUIConfigs setChatWebViewActivity(Class chatWebViewActivity) {
        this.chatWebViewActivity = chatWebViewActivity;
        return this;
    }

    /**
     * A negative flag: passing true turns group creation off. The default false leaves it on.
     */
    public IMUIConfigs setNotSupportCreateGroup(boolean notSupportCreateGroup) {
        this.notSupportCreateGroup = notSupportCreateGroup;
        return this;
    }

    /**
     * A negative flag like notSupportCreateGroup: true turns joining groups off, and the default
     * false leaves it on.
     */
    public IMUIConfigs setNotSupportAddGroup(boolean notSupportAddGroup) {
        this.notSupportAddGroup = notSupportAddGroup;
        return this;
    }

    /**
     * Writes the field isSupportTranslucentBar, which starts false.
     */
    public IMUIConfigs setSupportTranslucentBar(boolean supportTranslucentBar) {
        isSupportTranslucentBar = supportTranslucentBar;
        return this;
    }

    /**
     * Stored as given. getChatIcon applies no fallback, so the initial -1 comes back unchanged if
     * this is never called.
     */
    public IMUIConfigs setChatIcon(int chatIcon) {
        this.chatIcon = chatIcon;
        return this;
    }

    /**
     * Stored as given, with no fallback in getSmallIcon. The initial value is -1.
     */
    public IMUIConfigs setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * Any value of 0 or below, including the initial -1, makes getDefaultAvatarResId return the
     * built-in avatar drawable instead.
     */
    public IMUIConfigs setDefaultAvatarResId(int defaultAvatarResId) {
        this.defaultAvatarResId = defaultAvatarResId;
        return this;
    }

    /**
     * Values of 0 or below fall back to the built-in group drawable in getDefaultGroupAvatarResId.
     */
    public IMUIConfigs setDefaultGroupAvatarResId(int defaultGroupAvatarResId) {
        this.defaultGroupAvatarResId = defaultGroupAvatarResId;
        return this;
    }

    /**
     * Values of 0 or below fall back to the built-in shop drawable in
     * getDefaultBusinessAvatarResId.
     */
    public IMUIConfigs setDefaultBusinessAvatarResId(int defaultBusinessAvatarResId) {
        this.defaultBusinessAvatarResId = defaultBusinessAvatarResId;
        return this;
    }

    /**
     * The array reference is stored, not copied, so later changes to the caller's array are
     * visible through getChatCommandOther. Null until set.
     */
    public IMUIConfigs setChatCommandOther(String[] chatCommandOther) {
        this.chatCommandOther = chatCommandOther;
        return this;
    }

    /**
     * Starts true. Passing false turns the auto-reply setting off.
     */
    public IMUIConfigs setSupportSettingAutoReply(boolean isSupportSettingAutoReply) {
        this.isSupportSettingAutoReply = isSupportSettingAutoReply;
        return this;
    }

    /**
     * Starts true. This flag is stored separately from isSupportTransmit and is not combined with
     * it here.
     */
    public IMUIConfigs setSupportTransmitToMultyUser(boolean isSupportTransmitToMultyUser) {
        this.isSupportTransmitToMultyUser = isSupportTransmitToMultyUser;
        return this;
    }

    /**
     * Starts true. Passing false turns forwarding off.
     */
    public IMUIConfigs setSupportTransmit(boolean isSupportTransmit) {
        this.isSupportTransmit = isSupportTransmit;
        return this;
    }

    /**
     * Starts at 20. There is no range check, so 0 or a negative count is stored as is.
     */
    public IMUIConfigs setMaxMultiChoiceCountForTransmit(int maxMultiChoiceCountForTransmit) {
        this.maxMultiChoiceCountForTransmit = maxMultiChoiceCountForTransmit;
        return this;
    }

    /**
     * Replaces the default R.layout.zxchat_header_tab_new layout id. No fallback is applied, so
     * the getter returns exactly this value.
     */
    public IMUIConfigs setChatListPageTitleLayoutId(int chatListPageTitleLayoutId) {
        this.chatListPageTitleLayoutId = chatListPageTitleLayoutId;
        return this;
    }

    /**
     * A negative flag: true turns pinning of chats off. The default false keeps pinning on.
     */
    public IMUIConfigs setNotSupportChatListSticky(boolean notSupportChatListSticky) {
        this.notSupportChatListSticky = notSupportChatListSticky;
        return this;
    }

    /**
     * Stored as given; null until set.
     */
    public IMUIConfigs setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    /**
     * Replaces the UploadFilesManager created for this instance. Passing null is stored as null.
     */
    public IMUIConfigs setUploadManager(UploadManagerInterface uploadManager) {
        this.uploadManager = uploadManager;
        return this;
    }

    /**
     * 重要客户不错过通知栏文案
     * @param notifySettingsTips
     * @return
     */
    public IMUIConfigs setNotifySettingsTips(String notifySettingsTips) {
        this.notifySettingsTips = notifySettingsTips;
        return this;
    }

    /**
     * 设置联系人自定义header
     * @param contactsHeaderItems
     * @return
     */
    public IMUIConfigs setContactsHeaderItems(ArrayList<ContactsHeaderItem> contactsHeaderItems) {
        this.contactsHeaderItems = contactsHeaderItems;
        return this;
    }

    /**
     * Writes the contacts page head view field, which is separate from the chat-list head view.
     */
    public IMUIConfigs setContactsCustomHeaderItem(ChatListCustomHeadView contactsCustomHeaderItem) {
        this.contactsCustomHeaderItem = contactsCustomHeaderItem;
        return this;
    }

    /**
     * 是否隐藏沟通标题
     *
     * @return
     */
    public IMUIConfigs setHideChatListTitle(boolean hideChatListTitle) {
        this.hideChatListTitle = hideChatListTitle;
        return this;
    }

    /**
     * 设置搜索页面定制的各项结构
     * @param searchContactsExternalTypes
     * @return
     */
    public IMUIConfigs setSearchContactsExternalTypes(ArrayList<SearchContactsExternalType> searchContactsExternalTypes) {
        this.searchContactsExternalTypes = searchContactsExternalTypes;
        return this;
    }

    /**
     * 设置转发页面搜索页面定制的各项结构
     * @param transmitSearchContactsExternalTypes
     * @return
     */
    public IMUIConfigs setTransmitSearchContactsExternalTypes(ArrayList<SearchContactsExternalType> transmitSearchContactsExternalTypes) {
        this.transmitSearchContactsExternalTypes = transmitSearchContactsExternalTypes;
        return this;
    }

    /**
     * 设置搜索是否显示搜索记录
     * @param showSearchRecord
     * @return
     */
    public IMUIConfigs setShowSearchRecord(boolean showSearchRecord) {
        this.showSearchRecord = showSearchRecord;
        return this;
    }

    /**
     * 设置是否支持黑名单，false->不支持 true-支持
     * @param supportBlackList
     * @return
     */
    public IMUIConfigs setSupportBlackList(boolean supportBlackList) {
        this.supportBlackList = supportBlackList;
        return this;
    }

    /**
     * 自定义群管理员文字，群主为0 按下标，管理员为1
     * @param groupManagerLable
     */
    public IMUIConfigs setGroupManagerLable(int[] groupManagerLable) {
        this.groupManagerLable = groupManagerLable;
        return this;
    }

    /**
     * Stored by reference. getGroupManagerLinearLable returns null until this is called.
     */
    public IMUIConfigs setGroupManagerLinearLable(int[] groupManagerLinearLable) {
        this.groupManagerLinearLable = groupManagerLinearLable;
        return this;
    }

    /**
     * 群成员管理界面点击头像是否跳个人信息页面，true，跳个人信息，false，点击无效
     * @param startPersonalInfoByGroupMember
     */
    public IMUIConfigs setStartPersonalInfoByGroupMember(boolean startPersonalInfoByGroupMember) {
        this.startPersonalInfoByGroupMember = startPersonalInfoByGroupMember;
        return this;
    }

    /**
     * 创建单聊后，是否跳转单聊Activity时弹出个人信息界面 ture 弹出，false，不弹出
     * @param startPersonalInfoBySingleChat
     */
    public IMUIConfigs setStartPersonalInfoBySingleChat(boolean startPersonalInfoBySingleChat) {
        this.startPersonalInfoBySingleChat = startPersonalInfoBySingleChat;
        return this;
    }


    /**
     * 自定义群信息是否显示群管理 true -> 显示，false ->不显示
     * @param supportSettingGroupManager
     * @return
     */
    public IMUIConfigs setSupportSettingGroupManager(boolean supportSettingGroupManager) {
        this.supportSettingGroupManager = supportSettingGroupManager;
        return this;
    }

    /**
     * 自定义群信息界面
     * @param chatFilesView
     * @return
     */
    public IMUIConfigs setChatFilesView(ChatFilesView chatFilesView) {
        this.chatFilesView = chatFilesView;
        return this;
    }

    /**
     * 是否支持公开建群选项，true -> 支持，false ->不支持
     * @param supportPublishGroup
     */
    public IMUIConfigs setSupportPublishGroup(boolean supportPublishGroup) {
        this.supportPublishGroup = supportPublishGroup;
        return this;
    }

    /**
     * 是否支持扩容群，true -> 支持，false ->不支持
     * @param supportExpensionGroup
     */
    public IMUIConfigs setSupportExpensionGroup(boolean supportExpensionGroup) {
        this.supportExpensionGroup = supportExpensionGroup;
        return this;
    }

    /**
     * 成员管理界面，允许群的所有人转移群，默认false，不支持转移
     * @param supportTransferGroupHost
     */
    public IMUIConfigs setSupportTransferGroupHost(boolean supportTransferGroupHost) {
        this.supportTransferGroupHost = supportTransferGroupHost;
        return this;
    }


    /**
     * 群设置也会写选择人界面，自定义展示形式，定制各项
     * @param selectContactsExternalTypes
     */
    public IMUIConfigs setSelectContactsExternalTypes(ArrayList<SelectContactsExternalType> selectContactsExternalTypes) {
        this.selectContactsExternalTypes = selectContactsExternalTypes;
        return this;
    }

    /**
     * 是否展示快捷回复按钮，不展示则不支持切换输入法 快捷回复
     * @param showFastReply
     */
    public IMUIConfigs setShowFastReply(boolean showFastReply) {
        this.showFastReply = showFastReply;
        return this;
    }

    /**
     * 是否展示RTC浮框，默认展示
     * @param showRtcOnTop
     */
    public IMUIConfigs setShowRtcOnTop(boolean showRtcOnTop) {
        this.showRtcOnTop = showRtcOnTop;
        return this;
    }

    /**
     * 是否展示RTC九宫格文字提示，默认展示
     * @param showRtcGridIcon
     */
    public IMUIConfigs setShowRtcGridIcon(boolean showRtcGridIcon) {
        this.showRtcGridIcon = showRtcGridIcon;
        return this;
    }
    /**
     * 是否展示音视频九宫格文字提示，默认展示
     * @param showVRtcGridIcon
     */
    public IMUIConfigs setShowVRtcGridIcon(boolean showVRtcGridIcon) {
        this.showVRtcGridIcon = showVRtcGridIcon;
        return this;
    }

    /**
     * 是否展示音视频浮框，默认展示
     * @param showVRtcOnTop
     */
    public IMUIConfigs setShowVRtcOnTop(boolean showVRtcOnTop) {
        this.showVRtcOnTop = showVRtcOnTop;
        return this;
    }
    /**
     * 相册支持最大视频时长
     * @param maxAlbumVideoTimeLong
     * @return
     */
    public IMUIConfigs setMaxAlbumVideoTimeLong(long maxAlbumVideoTimeLong) {
        this.maxAlbumVideoTimeLong = maxAlbumVideoTimeLong;
        return this;
    }
    /**
     * 相机支持最大视频时长
     * @param maxCameraVideoTimeLong
     * @return
     */
    public IMUIConfigs setMaxCameraVideoTimeLong(int maxCameraVideoTimeLong) {
        this.maxCameraVideoTimeLong = maxCameraVideoTimeLong;
        return this;
    }

    /**
     * 界面结构改变的app特殊处理
     * @param chatGroupExpensionView
     * @return
     */
    public IMUIConfigs setChatGroupExpensionView(ChatGroupExpensionView chatGroupExpensionView) {
        this.chatGroupExpensionView = chatGroupExpensionView;
        return this;
    }

    /**群聊中是否展示推荐群，默认支持 true ，false->不展示
     * @param supportRecommendGroup
     */
    public IMUIConfigs setSupportRecommendGroup(boolean supportRecommendGroup) {
        this.supportRecommendGroup = supportRecommendGroup;
        return this;
    }

    /**
     * 前台推送是否需要监听跳转界面弹出通知
     * @param showForegroundNotifacation
     * @return
     */
    public IMUIConfigs setShowForegroundNotifacation(boolean showForegroundNotifacation) {
        this.showForegroundNotifacation = showForegroundNotifacation;
        return this;
    }

    /**
     * 上报已读状态
     * @param reportReadState
     * @return
     */
    public IMUIConfigs setReportReadState(boolean reportReadState) {
        this.reportReadState = reportReadState;
        return this;
    }
    /**
     * 群聊上报已读状态
     * @param reportGroupReadState
     * @return
     */
    public IMUIConfigs setReportGroupReadState(boolean reportGroupReadState) {
        this.reportGroupReadState = reportGroupReadState;
        return this;
    }

    /**
     * 是否展示已读状态
     * @param showReadState
     * @return
     */
    public IMUIConfigs setShowReadState(boolean showReadState) {
        this.showReadState = showReadState;
        return this;
    }

    /**
     * Starts true.
     */
    public IMUIConfigs setShowDeleteGroupMemberMessage(boolean isShowDeleteGroupMemberMessage) {
        this.isShowDeleteGroupMemberMessage = isShowDeleteGroupMemberMessage;
        return this;
    }
    /**
     * Starts true.
     */
    public IMUIConfigs setShowRecallMessage(boolean isShowRecallMessage) {
        this.isShowRecallMessage = isShowRecallMessage;
        return this;
    }
    /**
     * The default is 2*60*1000 = 120000 ms, which is two minutes. There is no check, so 0 or a
     * negative value is stored as is.
     */
    public IMUIConfigs setTimelongSupportRecall(int timelongSupportRecall) {
        this.timelongSupportRecall = timelongSupportRecall;
        return this;
    }
    /**
     * Starts false.
     */
    public IMUIConfigs setSupportSaveAssistantQA(boolean isSupportSaveAssistantQA) {
        this.isSupportSaveAssistantQA = isSupportSaveAssistantQA;
        return this;
    }
    /**
     * Starts false.
     */
    public IMUIConfigs setSupportGifExpression(boolean isSupportGifExpression) {
        this.isSupportGifExpression = isSupportGifExpression;
        return this;
    }
    /**
     * Starts true.
     */
    public IMUIConfigs setSupportCallOut(boolean supportCallOut) {
        this.supportCallOut = supportCallOut;
        return this;
    }

    /**:沟通公告不支持置顶**/
    public IMUIConfigs setNotSupportChatListNoticeSticky(boolean notSupportChatListNoticeSticky) {
        this.notSupportChatListNoticeSticky = notSupportChatListNoticeSticky;
        return this;
    }

    /**
     * Writes isSupportVoiceBroadCast, which starts false.
     */
    public IMUIConfigs setSupportVoiceBroadCast(boolean supportVoiceBroadCast) {
        isSupportVoiceBroadCast = supportVoiceBroadCast;
        return this;
    }

    /**
     * 单聊通知提示音，非0时为提示音的resId
     * @param singchatNotificationVoiceResId
     * @return
     */
    public IMUIConfigs setSingchatNotificationVoiceResId(int singchatNotificationVoiceResId) {
        this.singchatNotificationVoiceResId = singchatNotificationVoiceResId;
        return this;
    }

    /**
     * Null until set. The list is stored by reference.
     */
    public IMUIConfigs setNotificationConfigInfos(ArrayList<NotificationConfigInfo> notificationConfigInfos) {
        this.notificationConfigInfos = notificationConfigInfos;
        return this;
    }

    /**
     * Starts true.
     */
    public IMUIConfigs setSupportSingleChatSetting(boolean supportSingleChatSetting) {
        isSupportSingleChatSetting = supportSingleChatSetting;
        return this;
    }

    /**
     * Starts true. This flag is independent of the single-chat setting flag.
     */
    public IMUIConfigs setSupportGroupChatSetting(boolean supportGroupChatSetting) {
        isSupportGroupChatSetting = supportGroupChatSetting;
        return this;
    }

    /**
     * Starts at 9. No lower or upper bound is enforced here.
     */
    public IMUIConfigs setMeetingMemberMaxCount(int meetingMemberMaxCount) {
        this.meetingMemberMaxCount = meetingMemberMaxCount;
        return this;
    }

    /**
     * 默认圆形头像
     * @param defaultCircleAvatarResId
     * @return
     */
    public IMUIConfigs setDefaultCircleAvatarResId(int defaultCircleAvatarResId) {
        this.defaultCircleAvatarResId = defaultCircleAvatarResId;
        return this;
    }

    /**
     * 设置能否支持给有提醒功能的人发测试推送
     * @param supportRemindTestPush
     * @return
     */
    public IMUIConfigs setSupportRemindTestPush(boolean supportRemindTestPush) {
        isSupportRemindTestPush = supportRemindTestPush;
        return this;
    }

    /**
     * 设置是否支持引用回复
     * @param supportQuote
     * @return
     */
    public IMUIConfigs setSupportQuote(boolean supportQuote) {
        isSupportQuote = supportQuote;
        return this;
    }

    /**
     * 设置能否支持发送自定义表情
     * @param supportCustomExpression
     * @return
     */
    public IMUIConfigs setSupportCustomExpression(boolean supportCustomExpression) {
        isSupportCustomExpression = supportCustomExpression;
        return this;
    }

    /**
     * 设置app顶部话条
     * @param imChatActivityTipViews
     * @return
     */
    public IMUIConfigs setImChatActivityTipViews(ArrayList<IMChatActivityTipView> imChatActivityTipViews) {
        this.imChatActivityTipViews = imChatActivityTipViews;
        return this;
    }

    /**
     * 是否使用本地会话记录,默认不使用
     * @param useLocalChatRecord
     * @return
     */
    public IMUIConfigs setUseLocalChatRecord(boolean useLocalChatRecord){
        this.useLocalChatRecord = useLocalChatRecord;
        return this;
    }

    /**
     * 设置是否支持录制权限
     * @param recordRTC
     * @return
     */
    public IMUIConfigs setRecordRTC(boolean recordRTC){
        isRecordRTC = recordRTC;
        return this;
    }

    /**
     * Like every getter here, this returns the stored field. The avatar getters further down are
     * the only ones that compute a value.
     */
    public String getAppName() {
        return appName;
    }

    public String getChatIntentAction() {
        return chatIntentAction;
    }
    public String getHelpWapUrl() {
        return helpWapUrl;
    }

    public String getFastReply() {
        return fastReply;
    }

    public String getImAppellation() {
        return imAppellation;
    }

    public int getChatListBgColor() {
        return chatListBgColor;
    }

    public int getChatListTextColor() {
        return chatListTextColor;
    }

    public int getChatListMoreButtonResId() {
        return chatListMoreButtonResId;
    }

    /**
     * Never null unless setChatListMoreOperationPopItems was given null, because the field starts
     * as an empty list.
     */
    public ArrayList<ChatListMoreOperationPopItem> getChatListMoreOperationPopItems() {
        return chatListMoreOperationPopItems;
    }

    public ChatListCustomButton getChatListCustomButton() {
        return chatListCustomButton;
    }

    /**
     * Returns the value stored by setChatListCustomHeadView.
     */
    public ChatListCustomHeadView getChatListHeadView() {
        return chatListHeadView;
    }

    public ArrayList<NoticeCommandShowInfo> getNoticeCommandShowInfos() {
        return noticeCommandShowInfos;
    }

    public Class getBreakActivity() {
        return breakActivity;
    }

    public Class getChatAddFriendBySearchActivity() {
        return chatAddFriendBySearchActivity;
    }

    /**
     * Returns ChatCommonWebActivity.class unless a setter call replaced it.
     */
    public Class getChatWebViewActivity() {
        return chatWebViewActivity;
    }

    public boolean isNotSupportCreateGroup() {
        return notSupportCreateGroup;
    }

    public boolean isNotSupportAddGroup() {
        return notSupportAddGroup;
    }

    public boolean isSupportTranslucentBar() {
        return isSupportTranslucentBar;
    }

    public int getChatIcon() {
        return chatIcon;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * Worked example: with the default -1, the test -1 > 0 fails and the built-in zxchat avatar is
     * returned. Setting 0 also falls back, and any positive id is returned as is.
     */
    public int getDefaultAvatarResId() {
        return defaultAvatarResId>0 ? defaultAvatarResId : R.drawable.zxchat_newicon_avatar_default;
    }

    /**
     * Same rule as the default avatar: with the initial -1, the built-in group drawable is
     * returned.
     */
    public int getDefaultGroupAvatarResId() {
        return defaultGroupAvatarResId>0 ? defaultGroupAvatarResId : R.drawable.zxchat_newicon_group_default;
    }

    /**
     * A stored id of 0 or below returns the built-in shop drawable. A positive id is passed
     * through unchanged.
     */
    public int getDefaultBusinessAvatarResId() {
        return defaultBusinessAvatarResId>0 ? defaultBusinessAvatarResId : R.drawable.im_newicon_default_shop;
    }
    public String[] getChatCommandOther() {
        return chatCommandOther;
    }

    public boolean isSupportSettingAutoReply() {
        return isSupportSettingAutoReply;
    }

    public boolean isSupportTransmitToMultyUser() {
        return isSupportTransmitToMultyUser;
    }

    public boolean isSupportTransmit() {
        return isSupportTransmit;
    }

    /**
     * Returns 20 unless a setter call replaced it.
     */
    public int getMaxMultiChoiceCountForTransmit() {
        return maxMultiChoiceCountForTransmit;
    }

    public int getChatListPageTitleLayoutId() {
        return chatListPageTitleLayoutId;
    }

    public boolean isNotSupportChatListSticky() {
        return notSupportChatListSticky;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    /**
     * Returns this instance's UploadFilesManager unless setUploadManager replaced it, possibly
     * with null.
     */
    public UploadManagerInterface getUploadManager() {
        return uploadManager;
    }

    public String getNotifySettingsTips() {
        return notifySettingsTips;
    }

    public ArrayList<ContactsHeaderItem> getContactsHeaderItems() {
        return contactsHeaderItems;
    }

    public ChatListCustomHeadView getContactsCustomHeaderItem() {
        return contactsCustomHeaderItem;
    }

    public boolean isHideChatListTitle() {
        return hideChatListTitle;
    }

    /**
     * Returns the live list, so adding to it changes this configuration directly.
     */
    public ArrayList<SearchContactsExternalType> getSearchContactsExternalTypes() {
        return searchContactsExternalTypes;
    }

    public ArrayList<SearchContactsExternalType> getTransmitSearchContactsExternalTypes() {
        return transmitSearchContactsExternalTypes;
    }

    public boolean isShowSearchRecord() {
        return showSearchRecord;
    }

    public boolean isSupportBlackList() {
        return supportBlackList;
    }

    /**
     * Null until set. Callers reading index 0 or 1 depend on the array supplied to the setter.
     */
    public int[] getGroupManagerLable() {
        return groupManagerLable;
    }

    public int[] getGroupManagerLinearLable(){
        return groupManagerLinearLable;
    }

    public boolean isStartPersonalInfoByGroupMember() {
        return startPersonalInfoByGroupMember;
    }

    public boolean isStartPersonalInfoBySingleChat() {
        return startPersonalInfoBySingleChat;
    }

    public boolean isSupportSettingGroupManager() {
        return supportSettingGroupManager;
    }

    public ChatFilesView getChatFilesView() {
        return chatFilesView;
    }

    public boolean isSupportPublishGroup() {
        return supportPublishGroup;
    }

    public boolean isSupportExpensionGroup() {
        return supportExpensionGroup;
    }

    public boolean isSupportTransferGroupHost() {
        return supportTransferGroupHost;
    }

    /**
     * Returns the live list, which starts empty.
     */
    public ArrayList<SelectContactsExternalType> getSelectContactsExternalTypes() {
        return selectContactsExternalTypes;
    }

    public boolean isShowFastReply() {
        return showFastReply;
    }

    public boolean isShowRtcOnTop() {
        return showRtcOnTop;
    }

    public boolean isShowVRtcOnTop() {
        return showVRtcOnTop;
    }

    public boolean isShowRtcGridIcon() {
        return showRtcGridIcon;
    }
    public boolean isShowVRtcGridIcon() {
        return showVRtcGridIcon;
    }

    /**
     * Returns 300001 unless it was changed; the type is long.
     */
    public long getMaxAlbumVideoTimeLong() {
        return maxAlbumVideoTimeLong;
    }

    /**
     * Returns 15001 unless it was changed; the type is int.
     */
    public int getMaxCameraVideoTimeLong() {
        return maxCameraVideoTimeLong;
    }

    public ChatGroupExpensionView getChatGroupExpensionView() {
        return chatGroupExpensionView;
    }

    public boolean isSupportRecommendGroup() {
        return supportRecommendGroup;
    }

    public boolean isShowForegroundNotifacation() {
        return showForegroundNotifacation;
    }

    public boolean isReportReadState() {
        return reportReadState;
    }
    public boolean isReportGroupReadState() {
        return reportGroupReadState;
    }

    public boolean isShowReadState() {
        return showReadState;
    }

    public boolean isShowDeleteGroupMemberMessage() {
        return isShowDeleteGroupMemberMessage;
    }

    public boolean isShowRecallMessage() {
        return isShowRecallMessage;
    }

    /**
     * Returns 120000 unless it was changed.
     */
    public int getTimelongSupportRecall() {
        return timelongSupportRecall;
    }

    public boolean isSupportSaveAssistantQA() {
        return isSupportSaveAssistantQA;
    }

    public boolean isSupportGifExpression() {
        return isSupportGifExpression;
    }

    public boolean isSupportCallOut() {
        return supportCallOut;
    }

    public boolean isSupportRtcWithMessageClick() {
        return supportRtcWithMessageClick;
    }

    public boolean isNotSupportChatListNoticeSticky() {
        return notSupportChatListNoticeSticky;
    }

    public boolean isSupportVoiceBroadCast() {
        return isSupportVoiceBroadCast;
    }

    /**
     * Null until setNotificationConfigInfos has been called.
     */
    public ArrayList<NotificationConfigInfo> getNotificationConfigInfos() {
        return notificationConfigInfos;
    }

    public boolean isSupportGroupChatSetting() {
        return isSupportGroupChatSetting;
    }

    public boolean isSupportSingleChatSetting() {
        return isSupportSingleChatSetting;
    }

    /**
     * Returns 9 unless it was changed.
     */
    public int getMeetingMemberMaxCount() {
        return meetingMemberMaxCount;
    }

    /**
     * Returned with no fallback, unlike the other avatar getters.
     */
    public int getDefaultCircleAvatarResId() {
        return defaultCircleAvatarResId;
    }

    public boolean isSupportRemindTestPush() {
        return isSupportRemindTestPush;
    }

    public boolean isSupportQuote() {
        return isSupportQuote;
    }

    public boolean isSupportCustomExpression() {
        return isSupportCustomExpression;
    }

    /**
     * Null until set.
     */
    public ArrayList<IMChatActivityTipView> getImChatActivityTipViews() {
        return imChatActivityTipViews;
    }
    /**
     * False unless setUseLocalChatRecord(true) was called.
     */
    public boolean isUseLocalChatRecord(){
        return useLocalChatRecord;
    }
    /**
     * Returns 0 when no sound was configured.
     */
    public int getSingchatNotificationVoiceResId(){
        return singchatNotificationVoiceResId;
    }
    /**
     * False unless setRecordRTC(true) was called.
     */
    public boolean  isRecordRTC(){
        return isRecordRTC;
    }
}
