/*
 * Shared constants for the chat layer: chat and instruction type names, protocol command strings,
 * call-status texts, search-mode codes, broadcast actions, URL paths, and paging and upload sizes.
 * As interface fields they are all implicitly public static final, so any class can read them
 * through the interface name.
 */
package com.im.kernel.comment;

public interface ChatConstants {

    /**
     * Same value as CHATINSTRUCTIONTYPE_MESSAGE. ChatBreak uses this same string as the extra key
     * for the dialog text.
     */
    String MESSAGE = "message";

    String SUBMIT_LOG = "log";

    int PAGE_SIZE = 20;
    /**
     * Upload kinds: 2 for video, 1 for pictures and voice.
     */
    int UPLOAD_VIDEO = 2;
    int UPLOAD_PIC_VOICE = 1;

    String CHATTYPE_SINGLE = "singlechat";
    String CHATTYPE_GROUP = "groupchat";
    String CHATTYPE_MEETING = "meetingchat";
    String CHATINSTRUCTIONTYPE_INSTRUCTION = "instruction"; //指令
    String CHATINSTRUCTIONTYPE_MESSAGE = "message"; //消息
    String CHATTYPE_NOTICE = "notice"; //通知消息

    String MESSAGE_BUSY_ME = "忙线未接听";
    String MESSAGE_BUSY_OTHER = "对方忙线中";
    String MESSAGE_TIMEOUT_ME = "对方无应答";
    /**
     * Same text as MESSAGE_HANGUP_OTHER, so the displayed string alone cannot tell a timeout from
     * a hang-up by the other side.
     */
    String MESSAGE_TIMEOUT_OTHER = "对方已取消";
    String MESSAGE_REFUSE_ME = "已拒绝";
    String MESSAGE_REFUSE_OTHER = "对方已拒绝";
    String MESSAGE_HANGUP_ME = "已取消";
    String MESSAGE_HANGUP_OTHER = "对方已取消";
    String MESSAGE_IMG__OPTION_FAIL = "fail";
    String CHAT_LIST_HELP_TIPS = "如果遇到收不到消息或收消息无提醒等情况，请点击右上角加号查看消息设置帮助";
//	批量发送消息内容
    String CHAT_SPEED_CONTENT = "您好，现在方便么？|可以留下您的联系方式么？|您的心理价位是多少？喜欢几居呢？";

    String MESSAGE_IMG_TYPE = "imgMessage";
    String MESSAGE_VOICE_TYPE = "voiceMessage";
    String MESSAGE_VIDEO_TYPE = "videoMessage";

    /**
     * The search page codes cover 0 to 7 but are not declared in order. The SEARCHGLOBAL_TYPE
     * values below reuse 0 to 3 for a different purpose, so a value from one set cannot be told
     * apart from the other.
     */
    int SEARCHTYPE_ALL = 0;//搜索页面
    int SEARCHTYPE_RECENT_CONTACTS = 5;//最近联系人
    int SEARCHTYPE_CONTACTS = 1;//通讯录列表;
    int SEARCHTYPE_TRANSMIT_ALL = 6;//转发时搜索页面
    int SEARCHTYPE_GROUP_FOR_GROUPLIST_ACT = 7;//群聊列表搜索
    int SEARCHTYPE_GROUP = 2;//群聊页面
    int SEARCHTYPE_COMBINEDCHAT = 3;//多选发送
    int SEARCHTYPE_CHAT = 4;//消息
    int SEARCHGLOBAL_TYPE_TITLE = 0;
    int SEARCHGLOBAL_TYPE_CONTENT = 1;
    int SEARCHGLOBAL_TYPE_RECORDER_TITLE = 2;
    int SEARCHGLOBAL_TYPE_MORE = 3;

    /**
     * A charset name. "UTF-8" is one that every Java platform supports.
     */
    String ENCODE = "UTF-8";
    //更新指定人信息广播
    String SYNCH_USERS_ACTIVITY_ACTION = "com.solvivo.im.users.synchusers";
    String SYNCH_USERS_EXTERNAL_ACTION = "com.solvivo.im.external.synchusers";
    //更新表情广播
    String SYNCH_USERS_EXPRESSION_FINISH_ACTION = "com.solvivo.im.external.expression_finish";

    /**
     * This path starts with a slash, ready to be appended to a base address; the parse command
     * below has none.
     */
    String URL_GET_GROUP_QRAPPSDK_PATH = "/GetGroupQrAppSdk";
    String URL_CHAT_PARSE_COMMAND = "parserHtml";


    //收到消息
    String COMMONT_CHAT = "chat";
    //心跳代码
    String COMMONT_BREAK = "break";
    //图片消息
    String COMMONT_IMG = "img";
    //语音消息
    String COMMONT_VOICE = "voice";
    //视频消息
    String COMMONT_VIDEO = "video";
    //表情消息
    String COMMONT_EXPRESSION = "emoji";
    //表情全体在线消息
    String COMMONT_EXPRESSION_GROUP = "group_emoji";
    //位置消息
    String COMMONT_MAP = "location";
    //传文件消息
    String COMMONT_SENDFILE = "file";
    //过滤指令
    String COMMONT_FILTER = "filter";
    //小区楼盘卡片
    String COMMONT_LIB_HOUSE = "house";
    //新房楼盘卡片
    String COMMONT_LIB_NEWHOUSE = "newhouses";
    //位置消息群聊
    String COMMONT_GROUP_MAP = "group_location";
    //群聊发送文件
    String COMMONT_GROUP_SENDFILE = "group_file";
    //群出提示
    String COMMONT_GROUP_CREAT = "creategroup";
    /**
     * Group management commands. A command that gets a reply has a matching name with a "_ret"
     * suffix further down.
     */
    String COMMONT_GROUP_MODIFY = "modifygroup";
    String COMMONT_GROUP_JOIN = "joingroup";
    String COMMONT_GROUP_EXITE = "exitgroup";
    String COMMONT_GROUP_KICK = "kick";
    String COMMONT_GROUP_FLAG = "setGroupFlag";
    //全部提示
    String COMMONT_FORBIDDEN = "forbidden";
    String COMMONT_BATCHCHAT = "batchchat";
    String COMMONT_SYSKICK = "sysKickOutV2";
    //批量邀请
    String COMMONT_GROUP_INVITE_CREAT = "batchInviteCreate";
    /**
     * "_ret" names are the reply commands for the request with the same base name, as
     * batchInviteCreate and batchInviteCreate_ret.
     */
    String COMMONT_GROUP_INVITE_CREAT_RET = "batchInviteCreate_ret";
    String COMMONT_GROUP_INVITE_BATCH = "batchInvite";
    String COMMONT_GROUP_INVITE_BATCH_RET = "batchInvite_ret";
    String COMMONT_GROUP_BATCH_KICK = "batchkickV2";
    String COMMONT_GROUP_BATCH_KICK_RET = "batchkickV2_ret";
    String COMMONT_GROUP_BATCHCHAT = "group_batchchat";
    String COMMONT_GROUP_UNREADDIVIDER = "group_unreaddivider";
    String COMMONT_UNREADDIVIDER = "unreaddivider";
    String COMMONT_MOD_PASS = "modPassAndNoticeUser";
    String COMMONT_GROUP_INFO = "getgroupinfo";
    String COMMONT_FRIEND_ADD = "addbuddy";
    String COMMONT_FRIEND_ADD_RET = "addbuddy_ret";
    String COMMONT_FRIEND_MOVE = "movetoteam";
    String COMMONT_FRIEND_MOVE_RET = "movetoteam_ret";
    String COMMONT_FRIEND_STAR = "setFocus";
    String COMMONT_FRIEND_DELETE = "deletebuddy";
    String COMMONT_FRIEND_REMARK = "setRemark";
    /**
     * Group forms of message kinds add a "group_" prefix to the single-chat name, as "img" becomes
     * "group_img".
     */
    String COMMONT_GROUP_CHAT = "group_chat";
    String COMMONT_GROUP_IMG = "group_img";
    String COMMONT_GROUP_MODIFY_RET = "modifygroup_ret";
    String COMMONT_GROUP_EXITE_RET = "exitgroup_ret";
    String COMMONT_GROUP_JOIN_RET = "joingroup_ret";
    String COMMONT_GROUP_KICK_RET = "kick_ret";
    String COMMONT_GROUP_DELETE_RET = "deletegroup_ret";
    String COMMONT_GROUP_LIST = "getgrouplist";
    String COMMONT_GROUP_VOICE = "group_voice";
    String COMMONT_GROUP_VIDEO = "group_video";
    String COMMONT_LIB_HOUSE_GROUP = "group_house";
    String COMMONT_LIB_NEWHOUSE_GROUP = "group_newhouses";
    String COMMONT_GROUP_CHANGEMASTER_RET = "transfergroup_ret";
    String COMMONT_REPORT = "report";
    String COMMONT_REPORT_RET = "report_ret";

    /**
     * A Boolean constant, so it is final and always false; it cannot act as a runtime switch.
     */
    Boolean isCanScroll = false;

    String NotifySend_SecretKey = "YOUR_NOTIFY_SECRET_KEY";
}
