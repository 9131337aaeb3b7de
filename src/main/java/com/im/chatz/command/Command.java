/*
 * Defines the abstract contract that each message command type implements, along with behaviour
 * shared by all of them. A subclass claims a message through isCommand. It shapes incoming
 * messages through getChatFromService and outgoing ones through getChatFromSend or dealChat, and
 * it supplies the view classes that render the message. Notifications go through notifyCommand or
 * notifyForeground: host filters first, then the subclass intent, then preChatNotify, and finally
 * showNotification builds the system notification. mContext is assigned only in initServiceChat,
 * and the ignore checks, the PendingIntent and the float-window check all read it.
 */
package com.im.chatz.command;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.im.api.IM;
import com.im.chatz.command.quoteitems.BaseQuoteItemView;
import com.im.chatz.command.quoteitems.CommonQuoteItemView;
import com.im.chatz.command.transmitdialogview.BaseTransmitDialogView;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.entity.NoticeConfigureInfo;
import com.im.core.entity.NotificationConfigInfo;
import com.im.core.entity.NotificationContentInfo;
import com.im.core.interfaces.ChatUploadCallback;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.notification.NotificationTools;
import com.im.core.manager.notification.SettingNotityManager;
import com.im.core.manager.syncinfo.SynchBusinessContactManager;
import com.im.core.manager.syncinfo.SynchContactsInfoManager;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.AppFrontBackHelper;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMNotifyFloatWinParam;
import com.im.kernel.entity.PushParams;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMNotifyFloatWindow;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 命令处理类的基类
 * 
 */
public abstract class Command {
	/**
	 * 创建对话
	 * 
	 * @param extras
	 */
	public abstract void createChat(HashMap<String, String> extras);

	/**
	 * 根据消息内容，构造消息的命令（带有“：”的命令）
	 */
	public abstract IMChat generateChatTypeInstructions(IMChat chat, String message);

	/** 上下文 */
	public Context mContext;

	/** 默认聊天 */
	public IMChat defaultChat = new IMChat();

	/** 子类转换消息时暂存的当前消息 */
	protected IMChat c;

	/**
	 * Returns the view class used to render the given message inside the chat screen.
	 */
	public abstract Class getChatActivityItem(IMChat chat);

	public abstract Class getListActivityItem();

	public abstract Class getchatMessageListActivityItem();

	/**
	 * This hook and the next one default to null, so no view class is supplied unless a subclass
	 * overrides them.
	 */
	public Class getchatCollectionActivityItem() {
		return null;
	}
	
	public Class getchatTransMoreActivityItem() {
    return null;
  }

	protected boolean isCreateChat;

	protected Class baseChatListItemView;
	protected Class baseChatMessageListItemView;

	/**
	 * 只支持文本及位置消息，左右两侧分别赋值 不支持图片语音混合列表的场景
	 */
	protected Class baseChatItemViewLeft;
	protected Class baseChatItemViewRight;

	/**
	 * Input-panel view classes; getBaseSpecialInputItemViews returns this list for any chat.
	 */
	public List<Class> baseChatSpecialInputItem;
  /**
   * The default supplies no class for any position, and getChatActivitySpecialInputItemWithChat
   * falls back to this.
   */
  public Class getChatActivitySpecialInputItem(int position) {
    return null;
  }
	/**
	 * Grid view classes for the chat input panel; stays null unless a subclass constructor fills
	 * it, as CommandCollection does.
	 */
	public List<Class> baseChatGridItemViews;

	public abstract Class getChatActivityGridViewItem(int position);

	/**
	 * Returns the shared list itself and ignores chat, so changing the returned list changes it
	 * for every chat.
	 */
	public List<Class> getBaseChatGridItemViews(IMChat chat) {
		return baseChatGridItemViews;
	}

	/**
	 * By default this ignores chat and delegates to getChatActivityGridViewItem, so a subclass can
	 * override either level.
	 */
	public Class getChatActivityGridViewItemWithChat(IMChat chat, int position) {
		return getChatActivityGridViewItem(position);
	}

	public List<Class> getBaseSpecialInputItemViews(IMChat chat) {
		return baseChatSpecialInputItem;
	}

	public Class getChatActivitySpecialInputItemWithChat(IMChat chat, int position) {
		return getChatActivitySpecialInputItem(position);
	}

	/**
	 * Each call builds a new CommonQuoteItemView, whatever the chat.
	 */
	public BaseQuoteItemView getQuoteItemView(IMChat chat) {
		return new CommonQuoteItemView();
	}


	/**
	 * 获取命令对应的插件类
	 * 
	 * @return 成功返回对应的Command<br/>
	 *         不需要处理的返回NULL
	 */
	public abstract Command isCommand(IMChat chat);

	/**
	 * 获取消息命令对应的插件类
	 * 
	 * @param chat
	 * @return
	 */
	public abstract IMChat getChatFromService(IMChat chat);

	/**
	 * Sets the message direction before the subclass conversion. For a message from someone else,
	 * sendto and username become the current user, tousername becomes the sender, and isComMsg is
	 * 1. For the user's own message, tousername keeps the recipient and isComMsg is 0. Example:
	 * current user u1 and form u2 give username u1, tousername u2, isComMsg 1.
	 */
	public IMChat getChatFromServiceWhenGetHistory(IMChat chat) {
		if (!ChatInit.getImusername().equals(chat.form)) {// 别人发给自己则别人信息为发送人列表名，聊天中为发送人名
			chat.sendto = ChatInit.getImusername();
			chat.tousername = chat.form;
			chat.username = chat.sendto;
			chat.isComMsg = 1;
		} else {// 自己发送给别人则，自己信息为发送人
			chat.tousername = chat.sendto;
			chat.username = chat.form;
			chat.isComMsg = 0;
		}
		return getChatFromService(chat);
	}


	/**
	 * 发送消息信息
	 * 
	 * @return
	 */
	public abstract IMChat getChatFromSend(IMChat chat, HashMap<String, String> extras, String sendtype);

	/**
	 * 通知栏推送通知<br/>
	 * 
	 * @param chat
	 */
	public final void notifyCommand(IMChat chat) {
		// Each gate returns silently, and any exception in the chain is printed and swallowed, so
		// notification failures never reach the caller.
		try {
			// 默认不推送
			if(!ChatManager.getInstance().getImuiInterfaces().isShouldShowNotification(chat)){
				return;
			}
			// The subclass intent is the tap target; a null intent means this command shows no
			// system notification.
			Intent i = getNotificationIntent(chat);
			if (i == null) {
				return;
			}
			// preChatNotify covers group mute, notice do-not-disturb and the global notification
			// switch; true means skip.
			if (preChatNotify(chat)) {
				return;
			}
			showNotification(chat, i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示通知栏
	 * 
	 * @param chat
	 * @param i
	 */
	private void showNotification(IMChat chat, Intent i) {
		// The application context is used for posting, while the PendingIntent below uses mContext
		// as set by initServiceChat.
		Context mcontext = ChatManager.getInstance().getImInterfaces().getApplication();
		String message = IMStringUtils.delHTMLTag(getNotificationContent(chat));
		// One id per chat from NotificationTools serves as both the PendingIntent request code and
		// the notification id. With FLAG_UPDATE_CURRENT, a matching earlier pending intent with
		// the same id gets its extras replaced.
		int notifyId = NotificationTools.resetAndGetI(chat);
		PendingIntent chatPending = PendingIntent.getActivity(mContext, notifyId, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// messagetime is parsed as yyyy-MM-dd HH:mm:ss; text in another layout, such as a bare
		// time, throws ParseException and falls back to the current time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millis;
		try {
			millis = format.parse(chat.messagetime).getTime();
		} catch (ParseException e) {
			millis = System.currentTimeMillis();
		}
		NotificationContentInfo contentInfo = new NotificationContentInfo();
		contentInfo.message = message;
		contentInfo.time = millis;
		contentInfo.chatPending = chatPending;
		contentInfo.id = notifyId;
		contentInfo.smallIconResId = ChatManager.getInstance().getImuiConfigs().getSmallIcon();
		contentInfo.largeIconResId = ChatManager.getInstance().getImuiConfigs().getChatIcon();
		contentInfo.appname = ChatManager.getInstance().getImuiConfigs().getAppName();
		// notificationConfigInfo may return null, either at night or when no custom sound applies,
		// and that value is passed on unchanged.
		NotificationTools.notifyChat(mcontext, notificationConfigInfo(chat), contentInfo);
	}

	/**
	 * 显示通知栏内容 前台使用
	 * 
	 * @param chat
	 */
	public final void notifyForeground(IMChat chat) {
		try {
			// 默认不推送
			if(!ChatManager.getInstance().getImuiInterfaces().isShouldShowNotification(chat)){
				return;
			}
			// Unlike notifyCommand, this also requires the foreground-notification flag and takes
			// its intent from getForegroundNotifyIntent. That method returns null in this class,
			// so nothing shows unless a subclass overrides it.
			if (!ChatManager.getInstance().getImuiConfigs().isShowForegroundNotifacation() ) {
				return;
			}
			Intent i = getForegroundNotifyIntent(chat);
			if (i == null) {
				return;
			}
			if (preChatNotify(chat)) {
				return;
			}
			showNotification(chat, i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows an in-app float window over the current activity. It is gated by the same foreground
	 * flag, and nothing appears when no parameters apply or no activity is current.
	 */
	public void showNotifyFloatWindow(IMChat chat){
		if (!ChatManager.getInstance().getImuiConfigs().isShowForegroundNotifacation() ) {
			return;
		}
		IMNotifyFloatWinParam notifyFloatWinParam = getNotifyFloatWinParam(chat);
		if(notifyFloatWinParam==null){
			return;
		}
		Activity activity=AppFrontBackHelper.getHelper().getCurrentActivity();
		if(activity==null){
			return;
		}
		IMNotifyFloatWindow.show(activity, notifyFloatWinParam);
	}

	/**
	 * 获取前台通知的内容
	 *
	 * @param chat
	 * @return
	 */
	public String getDescription(IMChat chat) {
		// The default uses the raw message text as the float-window description.
		return chat.message;
	}

	/**
	 * 前台显示通知栏内容
	 * 
	 * 
	 * @param chat
	 * @return
	 */
	public Intent getForegroundNotifyIntent(IMChat chat) {
		return null;
	}

	private IMNotifyFloatWinParam getNotifyFloatWinParam(IMChat chat){
		// Only single-chat messages whose instruction type is message get a float window.
		if (chat == null || !"singlechat".equals(chat.chattype) || !"message"
				.equals(chat.chatinstructiontype)) {
			return null;
		}
		// Suppressed when the chat screen is alive, on top, and already open on a conversation
		// with this sender, since the message is then visible there.
		ChatActivity activity = ChatManager.getInstance().getChatActivity();
		// 当前是聊天界面，并且在前台时不显示前台通知
		if  (activity !=null && !activity.isFinishing()
				&& Tools.isTopActivity(mContext, activity
				.getComponentName().toString()) && !IMStringUtils.isNullOrEmpty(activity.getChatToUsername()) && activity.getChatToUsername()
				.equals(chat.form)){
			return null;
		}
		// Reuses the foreground intent, so a float window appears only for commands that override
		// getForegroundNotifyIntent.
		Intent i = getForegroundNotifyIntent(chat);
		if (i == null) {
			return null;
		}
		IMNotifyFloatWinParam imNotifyFloatWinParam=new IMNotifyFloatWinParam();
		imNotifyFloatWinParam.intent=i;
		imNotifyFloatWinParam.avatar=chat.dbAvatar;
		imNotifyFloatWinParam.name= NickNameUtil.getNickName(chat);
		imNotifyFloatWinParam.message=getDescription(chat);
		imNotifyFloatWinParam.isShowReply=true;
		return imNotifyFloatWinParam;
	}

	/**
	 * 获取通知栏内容
	 * 
	 * @param chat
	 * @return
	 */
	public abstract String getNotificationContent(IMChat chat);

	/**
	 * 通知栏中点击需要跳转的activity
	 * 
	 * @return
	 */
	public abstract Intent getNotificationIntent(IMChat chat);

	/**
	 * 是否插入当前消息
	 * 
	 */
	public boolean isInsertMessage(IMChat chat) {
		// Delegates to the chat-free isInsert, so a subclass can override either level.
		return isInsert();
	}

	/**
	 * 获取当前用户自己的消息转发唯一标识<br/>
	 * 
	 * @param chat
	 * @return
	 */
	public String getUserkey(IMChat chat) {
		String userKey;
		// Picks the key by priority: business chats first (both businessid and businesstype set),
		// then groups, then one-to-one. With current user u1: businessid b9 and tousername u2 give
		// u1_b9_u2chat_; groupid g7 gives u1_g7chat_; otherwise the result is u1_u2chat_.
		if (!IMStringUtils.isNullOrEmpty(chat.businessid) && !IMStringUtils.isNullOrEmpty(chat.businesstype)) {
			userKey = ChatInit.getImusername() + "_" + chat.businessid + "_" + chat.tousername + "chat_";
		} else if(isGroupCommand(chat)){
			userKey = ChatInit.getImusername() + "_" + chat.groupid + "chat_";
		} else {
			userKey = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
		}
		return userKey;
	}

	/**
	 * 判断是否为群聊
	 * 
	 * @param chat
	 * @return true，属于群聊；false 不属于群聊
	 */
	public abstract boolean isGroupCommand(IMChat chat);


	/**
	 * 是否转到interceptActivity在插入<br/>
	 * 默认全转到interceptActivity处理
	 * 
	 */
	public boolean isInsert() {
		return true;
	}

	/**
	 * 是否发送到view显示<br/>
	 * 默认发到view
	 */
	public abstract boolean isSendByView();

	/**
	 * 是否发送到view显示
	 * 
	 * @param chat
	 * @return
	 */
	public boolean isSendByView(IMChat chat) {
		return isSendByView();
	}

	/**
	 * 是否需要添加到chatlist数据表中插入或更新<br/>
	 * 默认要加入到列表中
	 * 
	 */
	public boolean isInsertChatListTable(IMChat chat) {
		return true;
	}

	/**
	 * 多选转发消息描述
	 * 
	 */
	public String getMultiTransDescription(IMChat chat) {
		return chat.message;
	}

	/**
	 * 进入通知栏中聊天页面
	 * 
	 * @param pushParams
	 * @param context
	 */
	public void startPushIntent(PushParams pushParams, Context context) {
		// The default ignores pushParams and lets the host open its chat or tab screen.
		ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(context);
	}

	/**
	 * 点击聊天项跳转
	 * 
	 * @param context
	 * @param chat
	 */
	public abstract void jumpChatListActivityItem(Context context, IMChat chat);

	/**
	 * 附带chatdto公共字段，通知栏信息等，备注：仅service用
	 */
	public void initServiceChat(IMChat chat) {
		// mContext is assigned only here and is read later by the notification and ignore checks.
		mContext = ChatManager.getInstance().getImInterfaces().getApplication();
		// Only incoming single, group or meeting messages from another user get contact data
		// attached.
		if (chat != null && ("singlechat".equals(chat.chattype) || "groupchat".equals(chat.chattype)
				|| "meetingchat".equals(chat.chattype))
				&& !IMStringUtils.isNullOrEmpty(chat.form) && !chat.form.equals(ChatInit.getImusername())) {
			Contacts contact = null;
			ContactsDbManager dbmanager = ChatManager.getInstance().getContactsDbManager();
			// Business contacts are stored under businessid|form, for example b9|u2. A local miss
			// falls back to fetching through SynchBusinessContactManager; plain contacts likewise
			// fall back to SynchContactsInfoManager.
			if (!IMStringUtils.isNullOrEmpty(chat.businessid) && !IMStringUtils.isNullOrEmpty(chat.businesstype)) {
				contact = dbmanager.queryUserInfo(chat.businessid + "|" + chat.form);
				if (contact == null) {
					contact = SynchBusinessContactManager.getBusinessContact(chat.businessid, chat.businesstype,
							chat.form);
				}
				chat.dbAvatar = contact.avatar;
				chat.dbRemarkName = contact.remarkname;
				chat.dbNickName = contact.nickname;
			} else {
				contact = dbmanager.queryUserInfo(chat.form);
				if (contact == null) {
					contact = SynchContactsInfoManager.querySingleInfo(chat.form);
				}
				chat.dbAvatar = contact.avatar;
				chat.dbRemarkName = contact.remarkname;
				chat.dbNickName = contact.nickname;
			}
			// For a group not yet in the local database, group info is fetched without members;
			// nothing here reads the result.
			if ("groupchat".equals(chat.chattype) && !IMStringUtils.isNullOrEmpty(chat.groupid)) {
				if (dbmanager.queryGroupInfo(chat.groupid) == null) {
					SynchSingleGroupManager synchSingleGroupManager = new SynchSingleGroupManager(mContext,
							chat.groupid, null);
					synchSingleGroupManager.getGroupInfoWithoutMembers(chat.groupid);
				}
			}
		}
	}

	/**
	 * 应该过滤
	 * @param chat
	 * @return
	 */
	private final boolean preChatNotify(IMChat chat) {
		// Any one reason is enough to skip: the group is muted, the notice is set to
		// do-not-disturb, or notifications are switched off globally.
		if (isGroupIgnore(chat)) {// 群聊忽略
			return true;
		}
		if (isNoticeIgnore(chat)) {
			return true;
		}
		if (!SettingNotityManager.getInstance().getSettingNotityManager().isOpen) {
			return true;
		}
		return false;
	}

	/**
	 * 设置推送消息参数
	 * @param chat
	 * @return
	 */
	public NotificationConfigInfo notificationConfigInfo(IMChat chat) {
		// Returns null when the night setting is 0 and IMUtils reports night time.
		int state = UserSettingsManager.getInstance().getNightremind();
		if (state == 0 && IMUtils.isInNight()) {// 夜间模式不接收消息提醒
			return null;
		}
		NotificationConfigInfo configInfo = null;
		// A custom sound config is built only when chat voice broadcast state is 1 and the message
		// is a single-chat message of instruction type message from a sender whose name starts
		// with l:; in every other case the result is null.
		if ("1".equals(IM.getVoiceBroadcastState("chat","all"))) {
			if (chat != null && "singlechat".equals(chat.chattype) && "message"
					.equals(chat.chatinstructiontype) && !IMStringUtils.isNullOrEmpty(chat.form) && chat.form
					.startsWith("l:")) {
				configInfo = new NotificationConfigInfo();
				// The sound is an android.resource URI built from the package name and the
				// configured resource id, paired with a fixed channel id and name.
				configInfo.soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ChatManager
						.getInstance().getImInterfaces().getApplication().getPackageName() + "/" + ChatManager
						.getInstance().getImuiConfigs().getSingchatNotificationVoiceResId());
				configInfo.id = "xxyytx";
				configInfo.name = "消息语音提醒";
			}
		}
		return configInfo;
	}

	/**
	 * 判断是否忽略提醒
	 * 
	 * @param chat
	 * @return true：忽略提醒（群设置为0：接收消息不提醒）
	 */
	private boolean isGroupIgnore(IMChat chat) {
		// binary stays null when there is no group id or mContext is unset, and null never counts
		// as muted.
		String binary = null;
		if (!IMStringUtils.isNullOrEmpty(chat.groupid) && mContext != null) {
			SharedPreferences msgSetPreference = mContext.getSharedPreferences(
					ChatInit.getImusername() + "_msgignore", 0);
			// Reads a per-user preference file keyed by group id; a missing entry defaults to 1,
			// so only an explicit 0 mutes. Example: group g7 stored as 0 is ignored unless the
			// message mentions the user.
			binary = msgSetPreference.getString(chat.groupid, "1");
		}
		// An @-mention always notifies, even in a muted group.
		if (IMCoreUtils.isAtMe(chat)) {
			return false;
		}
		return !IMStringUtils.isNullOrEmpty(binary) && "0".equals(binary);
	}

	private boolean isNoticeIgnore(IMChat chat) {
		// Only notice messages consult do-not-disturb. The owning command names the config row
		// through getNoticeDisturberName, and state 1 means ignore; no command or no config row
		// means notify.
		if ("notice".equals(chat.chattype)) {
			// 是否忽略提醒
			Command command = CommandControl.getCommandEntityByCommand(chat);
			if (command != null) {
				String groupName = command.getNoticeDisturberName(chat);
				NoticeConfigureInfo configInfo = ChatManager.getInstance().getNotificationStateDbManager()
						.queryConfig(groupName);
				if (configInfo != null) {
					if (configInfo.state == 1) {// 1为免打扰
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取免打扰主键
	 *
	 * @return
	 */
	public String getNoticeDisturberName(IMChat chat) {
		return null;
	}

	/**
	 * 获取转发的chatdto<br/>
	 * 转发消息的部分参数通过传送的消息或命令改变
	 * 
	 * @param chat
	 * @param messageType
	 * @return
	 */
	public IMChat getChatTransmit(IMChat chat, String messageType) {
		// 公用参数
		chat.form = ChatInit.getImusername();
		// Mutates and returns the same chat object, resetting it into a fresh outgoing message
		// from the current user.
		chat.username = ChatInit.getImusername();
		chat.type = ChatInit.getUserType();
		chat.clienttype = "phone";
		chat.sendtime = Tools.getDate();
		chat.messagetime = Tools.getDate();
		chat.datetime = Tools.getDateTime(Tools.getDate());
		chat.state = "0";
		chat.unReadState = "0";
		chat.newcount = 0;
		chat.isComMsg = 0;
		chat.agentname = ChatInit.getNickname();
		chat.agentId = ChatInit.getUserInfo().soufunid;
		chat.agentcity = ChatInit.getUserInfo().cityname;
		// A new messagekey and a null messageid make the forward a distinct message, since
		// receivedChatShowInChatActivity deduplicates on these two ids.
		chat.messagekey = UUID.randomUUID().toString();
		chat.messageid = null;
		chat.messagetype = "imgMessage";// 默认将MessageType设置为图片消息类型
		chat.falg = "0";
		chat.isdraft = 0;
		// 转发消息生成对应命令
		generateChatTypeInstructions(chat, chat.groupid);
		// The generateChatTypeInstructions call above receives chat.groupid as its second
		// argument, and its return value is discarded; the caller gets the mutated input.
		return chat;
	}

	/**
	 * 获取消息插件对应的ChatDto
	 *
	 * @param template
	 */
	public IMChat dealChat(IMChat chat, HashMap<String, String> template) {
		// Builds a new outgoing message: template entries are copied by reflection into IMChat
		// fields of the same name, and then the fixed assignments below overwrite them.
		IMChat imchat = new IMChat();
		for (Map.Entry<String, String> key : template.entrySet()) {
			try {
				// A key with no declared IMChat field, or whose field does not accept a String,
				// throws and is skipped. Example: a template of message=hi and form=x sets message
				// to hi, but form is later replaced by the current user.
				Field field = IMChat.class.getDeclaredField(key.getKey());
				field.setAccessible(true);
				field.set(imchat, key.getValue());
			} catch (Exception e) {
			}
		}
		imchat.nickname = chat.nickname;
		imchat.form = ChatInit.getImusername();
		// The source chat's tousername becomes the recipient; user_key, the business fields, City
		// and grouptitle are also carried over from it.
		imchat.sendto = chat.tousername;
		imchat.username = imchat.form;
		imchat.tousername = imchat.sendto;
		imchat.type = ChatInit.getUserType();
		imchat.clienttype = "phone";
		imchat.sendtime = Tools.getDate();
		imchat.messagetime = imchat.sendtime;
		imchat.datetime = Tools.getDateTime(imchat.sendtime);
		imchat.state = "0";
		imchat.unReadState = "0";
		imchat.user_key = chat.user_key;// 消息唯一标识
		imchat.businesstype = chat.businesstype;
		imchat.businessid = chat.businessid;
		imchat.newcount = 0;
		imchat.isComMsg = 0;
		imchat.messagekey = UUID.randomUUID().toString();
		imchat.falg = "0";
		imchat.agentname = ChatInit.getNickname();
		imchat.agentId = ChatInit.getUserInfo().soufunid;
		imchat.agentcity = ChatInit.getUserInfo().cityname;
		imchat.City = chat.City;
		imchat.grouptitle = chat.grouptitle;
		imchat.chatreadstate = "0";
		return imchat;
	}

	/**
	 * 群聊中需要添加特殊命令
	 * 
	 * @param chat
	 * @param groupid
	 */
	public void forGroupChat(IMChat chat, String groupid) {
		// An empty groupid leaves chat unchanged. Otherwise the command gets the group_ prefix
		// once (text becomes group_text, while group_text stays as is), and sendto is cleared
		// because the group id now addresses the message.
		if (!IMStringUtils.isNullOrEmpty(groupid)) {
			if (!chat.command.contains("group_")) {
				chat.command = "group_" + chat.command;
			}
			chat.groupid = groupid;
			chat.sendto = "";
		}
	}

	/**
	 * assistantservice，通知ui界面consult_id<br/>
	 * 是否执行展现IChatshow的show方法
	 * 
	 * @return
	 */
	public boolean isSendChatRead() {
		return true;
	}

	/**
	 * 在chatactivity中显示（区别于assistat），仅在返回消息中
	 * 
	 * @param chats
	 * @param chat
	 */
	public void receivedChatShowInChatActivity(ArrayList<IMChat> chats, IMChat chat) {
		// Skips chat if any list entry shares a non-empty messagekey or messageid with it. &&
		// binds tighter than ||, so each id is compared only when the list entry has it set.
		for (IMChat chat2 : chats) {
			if (!IMStringUtils.isNullOrEmpty(chat2.messagekey) && chat2.messagekey.equals(chat.messagekey)
					|| !IMStringUtils.isNullOrEmpty(chat2.messageid) && chat2.messageid.equals(chat.messageid)) {
				return;
			}
		}
		// Appends at the end, so the list keeps arrival order.
		chats.add(chat);
	}
	/**
	 * 在chatMessageListActivity中分类显示
	 *
	 * @param chat
	 */
	public ArrayList<IMChat> showInChatWindowBottom(IMChat chat) {
		return null;
	}

	/**
	 * 异步队列中发送前对文件进行处理
	 * 
	 * @param chat
	 * @param callBack 处理后的chat通过回调返回
	 * @param outPath
	 */
	public void compressFile(IMChat chat, IMResultCallBack<IMChat> callBack, String outPath) {

	}

	/**
	 * 异步队列中是否需要压缩
	 * 
	 * @param chat
	 * @return
	 */
	public boolean isNeedCompress(IMChat chat) {
		return false;
	}

	/**
	 * 异步队列中是否需要个性化上传
	 * 
	 * @param chat
	 * @return
	 */
	public boolean isNeedUpload(IMChat chat) {
		return false;
	}

	public void uploadFile(IMChat chat, ChatUploadCallback resultCallBack) {

	}

	/**
	 * 获取转发页面
	 * 
	 * @return
	 */
	public BaseTransmitDialogView getBaseTransmitDialogView() {
		return null;
	}

	/**
	 * 是否支持多选
	 * 
	 * @return
	 */
	public boolean canMultiSelect(IMChat chat) {
		return false;
	}

	/**
	 * 判断是否支持取消发送
	 * 
	 * @return
	 */
	public boolean isSupportCancelSend() {
		return false;
	}
	
	/*
	 * 获取底层数据,对应好字段逐条填入
	 */
	public List<IMChat> getStructureDataList(Context context){
		return null;
	}

	/**
	 * 获取列表预测高度
	 * @param chat
	 * @return
	 */
	public int getChatItemPredictionHeightDip(IMChat chat){
		return 0;
	}

	/**
	 * 引用展示
	 * @param context
	 * @param chat
	 */
	public void showQuoteInfo(Context context, IMChat chat) {

	}
}
