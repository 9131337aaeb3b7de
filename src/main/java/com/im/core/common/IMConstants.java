/*
 * Shared constants for the chat SDK: server path segments, chat type and command names,
 * notification preference keys, and search-type codes. Fields of an interface are implicitly
 * public static final, so the bare int declarations are constants too.
 */
package com.im.core.common;

/**
 * 常用变量
 */
public interface IMConstants {

	/**
	 * Each of these path segments starts with a slash, so it can follow a host directly.
	 */
	public static final String URL_CHAT_DEFAULT_SEVELET = "/AppSdkServelt";
	public static final String URL_CHAT_FOREIGN_SEVELET = "/ForeignServelt";
	public static final String URL_CHAT_ZHONGZHUAN_HOST_PATH = "/HttpConnection";
	public static final String URL_CHAT_ZHONGZHUAN_DISC_PATH = "/HttpDisconnect";
	public static final String URL_CHAT_HISTORY_REMARKS_HOST_PATH = "/ClientInterface";
	public static final String URL_CHAT_GROUPFLAG_HOST_PATH = "/Interface";

	// 获得二维码接口地址
	public static final String URL_GET_GROUP_QRAPPSDK_PATH = "/GetGroupQrAppSdk";

	/**
	 * CollectionEntity.toChat sets one of these two as the chat type, choosing group when the
	 * command contains "group_".
	 */
	public static final String CHATTYPE_SINGLE = "singlechat";
	public static final String CHATTYPE_GROUP = "groupchat";
	public static final String CHATINSTRUCTIONTYPE_MESSAGE = "message";

	public final static String NotifySend_SecretKey = "YOUR_NOTIFY_SECRET_KEY";// 解密key

	public static final String COMMONT_CHAT = "chat";
	public static final String COMMONT_GROUP_CHAT = "group_chat";
	public static final String COMMONT_IMG = "img";
	public static final String SP_CHAT_PROMPT_SETTING_SOUND = "prompttone";
	public static final String SP_CHAT_NOTIFY_SETTING = "sp_chat_notify_set";
	public static final String SP_CHAT_NOTIFY_SETTING_OPEN = "open";
	public static final String SP_CHAT_NOTIFY_SETTING_SOUND = "sound";
	public static final String SP_CHAT_NOTIFY_SETTING_VIBRATE = "vibrate";
	public static final String SP_CHAT_NOTIFY_SETTING_WAKELOCK = "wakelock";

	/**
	 * The SEARCHTYPE_ and SEARCHGLOBAL_TYPE_ codes are separate sequences that both start at 0, so
	 * compare a code only within its own set.
	 */
	int SEARCHTYPE_ALL = 0;// 搜索全类型
	int SEARCHTYPE_CONTACTS = 1;// 搜索联系人
	int SEARCHTYPE_GROUP = 2;// 搜索群组
	int SEARCHTYPE_COMBINEDCHAT = 3;// 搜索群组和联系人聊天记录
	int SEARCHTYPE_CHAT = 4;// 搜索群成员和他的聊天记录,或好友和他的聊天记录

	int SEARCHTYPE_RECENT_CONTACTS = 5;// 最近聊天联系人
	int SEARCHTYPE_TRANSMIT_ALL = 6;// 转发界面全部
	int SEARCHTYPE_GROUP_FOR_GROUPLIST_ACT = 7;// 搜索群组针对于群组列表页，对应群显示群名称不显示群ID
	int SEARCHGLOBAL_TYPE_TITLE = 0;// 全局搜索类型-标题
	int SEARCHGLOBAL_TYPE_CONTENT = 1;// 全局搜索类型-内容（不带标题栏）
	int SEARCHGLOBAL_TYPE_RECORDER_TITLE = 2;// 全局搜索类型-记录标题
	int SEARCHGLOBAL_TYPE_MORE = 3;// 全局搜索类型-类型更多
}
