/*
 * Backs a chat screen for one single or group conversation. The constructor reads the launching
 * Intent, and prepareUserData must run next, because it builds the current IMChat and its
 * user_key, which every later database call keys on. getRecord pages history from the local
 * message database and falls back to the server when a page runs short, tracking unread messages
 * so it can insert an unread divider. Incoming chats are queued by receivedNewChat and later
 * merged into a copy of the adapter list by showReceivedNewChat. The remaining methods cover
 * drafts, quoting, forwarding, voice and link previews, expressions and phrase matching.
 */
package com.im.kernel.activity.model;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.CommandTransMore;
import com.im.chatz.command.middlecommand.CommandRecall;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.ExpressionEntity;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMPhraseEntity;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.entity.QuoteChat;
import com.im.core.entity.SimpleChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.database.UsefulWordsDbManager;
import com.im.core.manager.request.ChatHttp;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.syncinfo.SynchContactsInfoManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.activity.ChatSettingActivity;
import com.im.kernel.activity.ChatSettingGroupActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RecallUtils;
import com.im.kernel.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Chat model for ordinary conversations; getModel returns a ModelBusinessChat instead when the
 * Intent qualifies.
 */
public class ModelChat implements IModleChat {


	/**
	 * Target page size; a local page shorter than this makes getRecord ask the server for more.
	 */
	protected static final int PAGESIZE = 20;
	protected Context context;
	protected String fromwhere;// 来自哪里(通知?用户详情?群聊天通知?群组列表?全局搜索?聊天列表?)
	protected String group_id;
	protected String form;// 聊天的对象id
	protected String customSource;// 自定义来源
	protected IMChat chat;// 当前跟用户聊天及显示的聊天内容
	protected boolean fromSearchLocal = false;// 是否从聊天记录跳进来
	protected boolean isReturnBackToList = false;// 是否回到消息列表
	protected int unReadCount = 0;// 未读消息的条数
	protected ArrayList<IMChat> unReadList;// 未读消息集合
	/**
	 * Number of records already handed to the view, used as the offset into getMessageList; at 0,
	 * getRecord also reloads the unread list and reports read state.
	 */
	public int currentIndex = 0;
	protected Contacts imContact;// 跟用户聊天人的信息
	protected GroupInfo imChatGroup;// 跟群组聊天的信息
	protected IMChat dividerChat = null;// 未读消息分隔线
	protected String[] fastReplys;// 快捷回复消息
	protected ArrayList<IMChat> extraRecords;// 即时聊天里面的额外的布局(针对不同的命令)
	/**
	 * Result of prepareUserData: 0 on success, 1 when the group could not be found in the local
	 * contacts database.
	 */
	protected int prepared=0;
	private Map<String, String> recognizedChat = new HashMap<String, String>();
	/**
	 * Written by receivedNewChat and drained by showReceivedNewChat, so arrival and display can
	 * run on different threads without locks.
	 */
	protected volatile ConcurrentLinkedQueue<IMChat> newChatQueue = new ConcurrentLinkedQueue<IMChat>();
	/**
	 * Message.what value for the dialogs built in dealQunDiaog that say the group is no longer
	 * usable.
	 */
	private final static int WHAT_SHOW_GROUP_EXIT = 111;
	private UsefulWordsDbManager usefulWordsDbManager;
	/**
	 * Fixed fields merged into every read-receipt socket message; the user name and type are
	 * captured from ChatInit when this model is created.
	 */
	private final HashMap<String, String> chatReadMessage = new HashMap<String, String>() {
		{
			put("form", ChatInit.getImusername());
			put("type", ChatInit.getUserType());
			put("chatinstruction", "chatread");
			put("chatinstructiontype", "instruction");
			put("clienttype", "phone");
		}
	};

	/**
	 * chat may be null here; prepareUserData then builds one from form or group_id.
	 */
	public ModelChat(Context context, Intent intent) {
		this.context = context;
		this.fromwhere = intent.getStringExtra("fromwhere");
		this.group_id = intent.getStringExtra("group_id");
		this.form = intent.getStringExtra("form");
		this.customSource = intent.getStringExtra("customSource");
		chat = (IMChat) intent.getSerializableExtra("chat");
		usefulWordsDbManager = new UsefulWordsDbManager(context);
	}

	public static ModelChat getModel(Context context, Intent intent) {
		if (ModelBusinessChat.isBusiness(intent)) {
			return new ModelBusinessChat(context, intent);
		} else {
			return new ModelChat(context, intent);
		}
	}

	/**
	 * Resolves the conversation target and loads its cached info, e.g. user "a" with group "g1"
	 * gives user_key "a_g1chat_", and with peer "b" gives "a_bchat_".
	 */
	@Override
	public int prepareUserData() {

		// 聊天是由什么地方跳进来的
		if (!IMStringUtils.isNullOrEmpty(fromwhere)) {
			// Entries from these screens return to the message list when closed.
			if ("notify".equals(fromwhere) || "joinGroup".equals(fromwhere)
					|| "createGroup".equals(fromwhere)
					|| "userDetail".equals(fromwhere)
					|| "groupList".equals(fromwhere)) {
				// 回到消息列表
				isReturnBackToList = true;
			}
			else if ("searchGlobal".equals(fromwhere)) {
				// 标志是不是从本地搜索中搜索过来的，对于本地搜索数据加载一次性的，如果标志为true
				// 则一次性将搜索的那条聊天记录之前的所有聊天记录取出
				fromSearchLocal = true;
			}
		}

		// A passed-in chat decides the target: its groupid overrides the Intent's group_id, or its
		// form overrides form.
		if (chat != null) {
			if (Tools.isGroupChat(chat)) {
				this.group_id = chat.groupid;
				chat.chattype = "groupchat";
			} else {
				this.form = chat.form;
				chat.chattype = "singlechat";
			}
		} else {
			// 在消息列表打开窗口
			chat = new IMChat();
			chat.username = ChatInit.getImusername();
			chat.form = this.form;
			chat.tousername = this.form;
			if (!IMStringUtils.isNullOrEmpty(group_id)) {
				chat.user_key = ChatInit.getImusername() + "_" + group_id + "chat_";
				chat.groupid = group_id;
				chat.chattype = "groupchat";
			} else {
				chat.user_key = chat.username + "_" + chat.form + "chat_";
				chat.chattype = "singlechat";
			}
		}
		// Applied even when customSource is null, so a passed-in chat's source is replaced.
		chat.source=customSource;

		//读取联系人数据库
		ContactsDbManager contactsDbManager=new ContactsDbManager(context);
		if (!IMStringUtils.isNullOrEmpty(group_id)) {
			//取出当前群组信息
			imChatGroup= contactsDbManager.queryGroupInfo(group_id);
			// Returns early, leaving imChatGroup null and chat without groupInfo.
			if(imChatGroup==null){
				prepared = 1;
				return prepared;
			}
			chat.groupInfo=imChatGroup;
			chat.grouptitle =imChatGroup.groupname;
		}else {
			// 单聊则查询聊天人的信息
			imContact = contactsDbManager.queryUserInfo(chat.form);
		}
		prepared = 0;
		return prepared;
	}
	/**
	 * Marks every stored message under this conversation's user_key as read.
	 */
	@Override
	public void updateReadState() {

		// 当前聊天人的聊天信息的已读处理
		new MessageDbManager(context).updateState(chat.user_key);

	}
	/**
	 * Returns one to three entries: [title], [title, count or null, subtitle], or [groupname,
	 * count]. Group count 0 gives "" and 5 gives "(5)". Database results replace the cached group
	 * or contact only when found; a single chat with no contact anywhere falls back to
	 * SynchContactsInfoManager.
	 */
	@Override
	public String[] getTitleName() {

		String subtitle=ChatManager.getInstance().getImuiInterfaces().getChatActivitySubtitle(chat);
		ContactsDbManager contactsDbManager=new ContactsDbManager(context);
		// 表明跟群组聊天，取出群组信息
		if (!IMStringUtils.isNullOrEmpty(group_id)) {
			GroupInfo groupInfo = contactsDbManager.queryGroupInfo(group_id);
			if (groupInfo != null) {
				imChatGroup = groupInfo;
			}
			if (imChatGroup != null) {
				String qunname = imChatGroup.groupname;
				String userCount = "";
				if (imChatGroup.count < 1) {
					userCount = "";
				} else {
					userCount = "(" + imChatGroup.count + ")";
				}
				if(!IMStringUtils.isNullOrEmpty(subtitle)){
					return new String[]{qunname,userCount,subtitle};
				}
				return new String[]{qunname,userCount};
			} else {
				if(!IMStringUtils.isNullOrEmpty(subtitle)){
					return new String[]{!IMStringUtils
							.isNullOrEmpty(chat.grouptitle) ? chat.grouptitle : group_id,null,subtitle};
				}
				return new String[]{!IMStringUtils
						.isNullOrEmpty(chat.grouptitle) ? chat.grouptitle : group_id};
			}
		} else {

			Contacts chatter = contactsDbManager
					.queryUserInfo(chat.form);
			if (chatter != null) {
				imContact = chatter;
			}
			if (imContact == null) {
				imContact = SynchContactsInfoManager.querySingleInfo(chat.form);
			}

			if(!IMStringUtils.isNullOrEmpty(subtitle)){
				return new String[]{NickNameUtil
						.getNickName(imContact),null,subtitle};
			}

			return new String[]{NickNameUtil
					.getNickName(imContact)};

		}
	}
	@Override
	public IMChat getCurrentChat() {
		return chat;
	}
	@Override
	public boolean isGroup() {
		return !IMStringUtils.isNullOrEmpty(group_id);
	}
	/**
	 * Returns null when no draft exists or its text is empty.
	 */
	@Override
	public String getDraft() {
		MessageDbManager messageDbManager = new MessageDbManager(context);
		IMChat chat = messageDbManager.getDraftByKey(this.chat.user_key);
		if (chat != null && !IMStringUtils.isNullOrEmpty(chat.message)) {
			return chat.message;
		} else {
			return null;
		}

	}
	/**
	 * An empty or null draft deletes the stored draft; otherwise a chat row flagged isdraft = 1,
	 * with a fresh messagekey and the current user as sender, is written through insertToIM.
	 */
	@Override
	public void saveDraft(String draft) {
		MessageDbManager mDbManager = new MessageDbManager(context);
		if (!IMStringUtils.isNullOrEmpty(draft)) {
			IMChat mIMChat = new IMChat();
			if (!IMStringUtils.isNullOrEmpty(group_id)) {
				mIMChat.command = "group_chat";
			} else {
				mIMChat.command = "chat";
			}
			mIMChat.user_key = chat.user_key;
			mIMChat.nickname = chat.nickname;
			mIMChat.form = chat.username;
			mIMChat.sendto = chat.tousername;
			mIMChat.username = mIMChat.form;
			mIMChat.tousername = mIMChat.sendto;
			mIMChat.type = ChatInit.getUserType();
			mIMChat.message = draft;
			mIMChat.clienttype = "phone";
			mIMChat.sendtime = Tools.getDate();
			mIMChat.messagetime = mIMChat.sendtime;
			mIMChat.datetime = Tools.getDateTime(mIMChat.sendtime);
			mIMChat.state = "0";
			mIMChat.unReadState = "0";
			mIMChat.newcount = 0;
			mIMChat.isComMsg = 0;
			mIMChat.City = chat.City;
			mIMChat.agentname = ChatInit.getNickname();
			mIMChat.agentcity = ChatInit.getUserInfo().cityname;
			mIMChat.agentId = chat.agentId;
			mIMChat.msgContent = mIMChat.message;
			mIMChat.grouptitle = chat.grouptitle;
			mIMChat.groupid = chat.groupid;
			mIMChat.purpose = chat.purpose;
			mIMChat.messagekey = UUID.randomUUID().toString();
			mIMChat.falg = "0";
			mIMChat.isdraft = 1;
			mDbManager.insertToIM(mIMChat, true, true);
		} else {
			mDbManager.deleteDraftByKey(chat.user_key);
		}
	}
	/**
	 * Builds one page in display order, oldest first, since element 0 anchors the next server
	 * query. loadType 0 skips the server once the alreadyAll flag is set for this user_key, while
	 * any other loadType always allows it. Any exception is swallowed and the partial list is
	 * returned.
	 */
	@Override
	public ArrayList<IMChat> getRecord(ArrayList<IMChat> listChat,int loadType) {
		ArrayList<IMChat> list = new ArrayList<IMChat>();
		MessageDbManager messageDbManager = new MessageDbManager(context);
		try {
			// The unread list is only fetched on the first page; later pages keep consuming the
			// same list.
			if (currentIndex == 0) {
				// 取出数据库中未读总数
				unReadList = messageDbManager.getUnreadChatAllList(chat.user_key);
			}
			// 如果是从搜索界面进来的，根据搜索条件就取出相关的记录
			if (fromSearchLocal) {
				// Search entry loads every record up to the searched message's time in one pass.
				list.addAll(messageDbManager.getSearchChatAllList(chat.user_key, chat.messagetime));
				// 第一次的时候是还没去服务器端取消息记录的，所以listChatDB未点开聊天窗口时就是初始状态长度为0，
				// 而点开聊天窗口时在listcatDB中取不到消息记录的，所以要去服务器端取消息记录，放在已经取出来的消息记录的前面
			} else {
				list.addAll(messageDbManager.getMessageList(chat.user_key,currentIndex));
			}

			// 如果最终的集合数量还没够，就要从服务器端取，防止漏掉

			if (list.size() < PAGESIZE
					&& (loadType!=0||!new SharedPreferencesUtils(context)
					.PreferenceGetBoolean("alreadyAll" + chat.user_key, false))) {

				// Server anchor time: the oldest loaded row, else the oldest row already shown,
				// else now.
				String messageTime = String.valueOf(System.currentTimeMillis());
				if(list.size()>0){
					IMChat chatTemp=list.get(0);
					messageTime =IMStringUtils.messageTimeToTimeStamp(chatTemp.messagetime);
				}else {
					if(listChat.size()>0){
						IMChat chatTemp=listChat.get(0);
						messageTime =IMStringUtils.messageTimeToTimeStamp(chatTemp.messagetime);
					}
				}
				// Because the list is cleared first, the count passed below is always PAGESIZE,
				// and the page is replaced by the database re-read done in getServerRecorder.
				list.clear();
				list.addAll(getServerRecorder(PAGESIZE -list.size(), messageTime,messageDbManager));
			}

			if (currentIndex == 0) {
				// Read receipts are reported only for the first page.
				setChatRead(list);
			}
			// Captured before the loop below consumes unReadList.
			unReadCount = unReadList.size();
			currentIndex = currentIndex + list.size();
			
			// Walks the page from newest to oldest, removing each unread entry whose _id matches
			// the last element of unReadList. When the list empties, a divider is inserted just
			// above the oldest unread row; e.g. page of 5 with 2 unread: i=1 and i=2 match, and
			// the divider goes in at index 3. Later iterations do nothing once unReadList is
			// empty.
			for (int i = 1; i <= list.size(); i++) {
				if (unReadList.size() > 0) {
					if (list.get(list.size() - i)._id == unReadList.get(unReadList.size() - 1)._id) {
						unReadList.remove(unReadList.size() - 1);
					}
					if (unReadList.size() == 0) {
						// The divider is shown only when more than one page has been loaded.
						IMChat chat = createUnreadDivider(currentIndex > PAGESIZE ? "visible" : "gone");
						list.add(list.size() - i, chat);
					}
				}
			}

		} catch (Exception e) {
		}

		return list;
	}
	/**
	 * On a background thread, finds the newest message sent by the other party and reports it read
	 * if its chatreadstate is "0" and its type is "message"; the search stops at that message even
	 * when nothing is reported. The group branch also passes groupid.
	 */
	private void setChatRead(final ArrayList<IMChat> listChat) {
		if (ChatManager.getInstance().getImuiConfigs().isReportReadState()&& !isGroup() && listChat != null
				&& listChat.size() > 0) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						for (int i = listChat.size(); i > 0; i--) {
							IMChat item = listChat.get(i - 1);
							if (!ChatInit.getImusername().equals(
									item.form)) {
								if ("0".equals(item.chatreadstate)
										&& "message"
										.equals(item.chatinstructiontype)) {
									ChatHttpApi.setChatRead(item.form,
											item.messagekey, item.messageid);
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}else if (ChatManager.getInstance().getImuiConfigs().isReportGroupReadState()&& isGroup() && listChat != null
				&& listChat.size() > 0) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						for (int i = listChat.size(); i > 0; i--) {
							IMChat item = listChat.get(i - 1);
							if (!ChatInit.getImusername().equals(
									item.form)) {
								if ("0".equals(item.chatreadstate)
										&& "message"
										.equals(item.chatinstructiontype)) {
									ChatHttpApi.setGroupChatRead(item.form,
											item.messagekey, item.messageid, item.groupid);
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * message carries the read message's key, msgContent its id, and messagekey a new id for the
	 * receipt itself; the fixed fields from chatReadMessage are added last.
	 */
	private void sendChatReadSocket(String messageId, String messageKey, String sender) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagekey", UUID.randomUUID().toString());
		map.put("message", messageKey);
		map.put("sendto", sender);
		map.put("msgContent", messageId);
		if (isGroup()) {
			map.put("groupid", group_id);
			map.put("chattype", "groupchat");
		} else {
			map.put("chattype", "singlechat");
		}
		map.putAll(chatReadMessage);
		ChatManager.getInstance().sendSocketMessage(map);
	}
	/**
	 * Rebuilt on each call from every registered command's bottom-of-window rows, in command
	 * order.
	 */
	@Override
	public ArrayList<IMChat> getExtraRecord() {
		extraRecords = new ArrayList<IMChat>();
		List<Command> commandList = ChatManager.getInstance().commandList;
		for (int i = 0; i < commandList.size(); i++) {
			List<IMChat> chatList = commandList.get(i).showInChatWindowBottom(getCurrentChat());
			if (chatList != null && chatList.size() > 0) {
				extraRecords.addAll(chatList);
			}
		}
		return extraRecords;
	}

	/**
	 * Moves all still-unread messages behind a visible divider and advances currentIndex by their
	 * count; unReadList must have been set by a first-page getRecord.
	 */
	@Override
	public ArrayList<IMChat> getAllUnread() {
		ArrayList<IMChat> result=new ArrayList<>();
		if (unReadList.size() > 0) {
			result.add(createUnreadDivider("visible"));
			result.addAll(unReadList);
			currentIndex = currentIndex + unReadList.size();
			unReadList.clear();
		}
		unReadCount = 0;
		return result;
	}
	@Override
	public int getUnReadCount() {
		return unReadCount;
	}
	@Override
	public IMChat getDividerChat() {
		return dividerChat;
	}
	/**
	 * The divider's message field holds its visibility, "visible" or "gone"; each call also
	 * replaces dividerChat, so getDividerChat returns the latest one.
	 */
	private IMChat createUnreadDivider(String msg) {
		dividerChat = new IMChat();
		dividerChat.sendto = ChatInit.getImusername();
		dividerChat.messagetime = Tools.getDate();
		dividerChat.form = chat.tousername;
		dividerChat.messagekey = UUID.randomUUID().toString();
		dividerChat.isComMsg = 1;
		dividerChat.message = msg;

		if (isGroup()) {
			dividerChat.command = "group_unreaddivider";
		} else {
			dividerChat.command = "unreaddivider";
		}
		dividerChat.tousername = chat.tousername;
		dividerChat.user_key = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
		return dividerChat;
	}

	/**
	 * Fetches raw JSON pages and keeps only chats that have a command handler, a messagetime and
	 * pass the handler's checks. Inside the loop, chat is the parsed message, not the field. E.g.
	 * user "a" receiving from "b" gives user_key "a_bchat_", isComMsg 1 and tousername "b"; every
	 * kept row is marked read and falg "1".
	 */
	protected ArrayList<IMChat> getServerData(int count, String messageTime) {

		ArrayList<String> array = null;
		if (isGroup()) {
			array = ChatHttpApi.getGroupChatHistoryByPage(count, chat.groupid, messageTime);
		} else {

			array = ChatHttpApi.getChatHistoryByPage(count, chat.form, messageTime);
		}
		ArrayList<IMChat> listChat = new ArrayList<IMChat>();
		if (array != null && array.size() > 0) {
			for (String str : array) {

				IMChat chat= JSON.parseObject(str, IMChat.class);


				Command commandEntity = CommandControl.getCommandEntityByCommand(chat);
				if (commandEntity == null
						|| IMStringUtils.isNullOrEmpty(chat.messagetime)) {
					continue;
				}
				chat = commandEntity.getChatFromServiceWhenGetHistory(chat);
				if (chat != null && commandEntity.isInsertMessage(chat)) {
					chat.falg = "1";

					if (IMStringUtils.isNullOrEmpty(group_id)) {
						if (chat.form.equals(ChatInit.getImusername())) {
							chat.user_key = ChatInit.getImusername() + "_" + chat.sendto + "chat_";
						} else {
							chat.user_key = ChatInit.getImusername() + "_" + chat.form + "chat_";
						}
					} else {
						chat.user_key = ChatInit.getImusername() + "_" + group_id + "chat_";
						chat.groupid = group_id;
					}
					chat.isComMsg = ChatInit.getImusername().equals(chat.form) ? 0 : 1;
					chat.tousername = ChatInit.getImusername().equals(chat.form) ? chat.sendto : chat.form;
					chat.state = "0";
					chat.unReadState = "0";
					listChat.add(chat);
				}

			}
		}

		return listChat;
	}
	/**
	 * Stores the server rows, marks the conversation as fully fetched on the first page, then
	 * re-reads the page from the database so the result follows local storage and ordering.
	 */
	protected ArrayList<IMChat> getServerRecorder(int count, String messageTime,MessageDbManager messageDbManager) {
		ArrayList<IMChat> list = new ArrayList<IMChat>();
		ArrayList<IMChat> listServer = getServerData(count, messageTime);
		// 将从服务器端下载回来的数据插入到消息列表数据库中,防止重复添加数据,从SQLite数据库获取分页记录

		if (listServer.size() > 0) {

			messageDbManager.insertMessage(listServer);
		}
		if (currentIndex == 0&&listServer!=null) {
			new SharedPreferencesUtils(context)
					.PreferenceSetBoolean("alreadyAll" + chat.user_key, true);
		}

		// 与本地化一样，处理完数据后，再次去取一便数据
		if (fromSearchLocal) {
			list.addAll(messageDbManager.getSearchChatAllList(chat.user_key, chat.messagetime));
		} else {
			list.addAll(messageDbManager.getMessageList(chat.user_key,currentIndex));
		}
		return list;

	}
	@Override
	public boolean isReturnBackToList() {
		return isReturnBackToList;
	}
	/**
	 * Opens single or group settings, passing the current chat along.
	 */
	@Override
	public Intent getSettingIntent() {
		Intent intent = new Intent();
		if (IMStringUtils.isNullOrEmpty(group_id)) {
			intent.setClass(context, ChatSettingActivity.class);
			intent.putExtra("form", form);
		} else {
			intent.setClass(context, ChatSettingGroupActivity.class);
			intent.putExtra("groupid", group_id);
		}
		intent.putExtra("chat", chat);
		return intent;
	}
	/**
	 * Clears fastReplys and reads every stored phrase.
	 */
	@Override
	public ArrayList<IMPhraseEntity> loadFastReplys() {
		fastReplys=null;
		return new UsefulWordsDbManager(context).readAll();
	}
	@Override
	public boolean isFromSearchLocal() {
		return fromSearchLocal;
	}
	@Override
	public void setFromSearchLocal(boolean fromSearchLocal) {
		this.fromSearchLocal = fromSearchLocal;
	}
	@Override
	public Contacts getImContact() {
		return imContact;
	}

	@Override
	public GroupInfo getImChatGroup() {
		return imChatGroup;
	}
	@Override
	public String getUserKey() {
		return chat.user_key;
	}

	/**
	 * Returns a dialog message for group dissolution, for a kick list containing the current user,
	 * or for the user's own exit; otherwise null.
	 */
	private Message dealQunDiaog(final IMChat chat) {
		// 群聊设置，是否此群已经被解散
		if ("deletegroup_ret".equals(chat.command)) {
			Message msg = new Message();
			msg.what = WHAT_SHOW_GROUP_EXIT;
			msg.obj = "该群已被解散";
			return msg;
		}
		// 群管理接口是否应含自己
		else if ("batchkickV2_ret".equals(chat.command)
				&& !IMStringUtils.isNullOrEmpty(chat.msgContent)
				&& Tools.kickMemberContainsMe(chat.msgContent)) {
			Message msg = new Message();
			msg.what = WHAT_SHOW_GROUP_EXIT;
			msg.obj = "你已被移出该群";
			return msg;
		}
		// 是否返回自己退出某个群
		else if ("exitgroup_ret".equals(chat.command)
				&& ChatInit.getImusername().equals(chat.form)) {
			Message msg = new Message();
			msg.what = WHAT_SHOW_GROUP_EXIT;
			msg.obj = "你已退出该群";
			return msg;
		}

		return null;
	}
	/**
	 * Only chats for this conversation are queued; for groups, the returned Message may ask the UI
	 * to show an exit dialog.
	 */
	@Override
	public Message receivedNewChat(IMChat chat) {
		if(getUserKey().equals(chat.user_key)){
			newChatQueue.offer(chat);
			if(isGroup()){
				return dealQunDiaog(chat);
			}
		}
		return null;
	}
	/**
	 * Works on a copy so the caller can swap lists. For each queued chat with a handler, incoming
	 * senders get display names and avatars from the group member table or the cached contact. The
	 * handler places the chat into the copy, a read receipt is sent when enabled, and a recall of
	 * the quoted message drops the quote. Stored messages are marked read at the end.
	 */
	@Override
	public ArrayList<IMChat> showReceivedNewChat(ArrayList<IMChat> listAdapter) {
		ArrayList<IMChat> tempList=new ArrayList<IMChat>(listAdapter);
		while (newChatQueue.size()>0){
			IMChat chat=newChatQueue.poll();

			// 设置聊天活动
			Command commandEntity = CommandControl
					.getCommandEntityByCommand(chat);
			if (commandEntity == null) {
				continue;
			}
			if(!ChatInit.getImusername().equals(chat.form)){
				//读取数据库对方信息
				if(isGroup()){
					ContactsGroup contactsGroup =ChatManager.getInstance().getContactsDbManager()
							.queryChatGroupMember(chat.groupid, chat.form);
					if(contactsGroup!=null){
						chat.dbAvatar=contactsGroup.avatar;
						chat.dbCardName=contactsGroup.cardname;
						chat.dbRemarkName=contactsGroup.remarkname;
						chat.dbNickName=contactsGroup.nickname;
					}
				}else {
					if(imContact!=null){
						chat.dbNickName =imContact.nickname;
						chat.dbRemarkName =imContact.remarkname;
						chat.dbAvatar =imContact.avatar;
					}
				}

			}

			commandEntity.receivedChatShowInChatActivity(tempList, chat);

			if (!isGroup() && ChatManager.getInstance().getImuiConfigs().isReportReadState()) {
				if (!ChatInit.getImusername().equals(chat.form)
						&& commandEntity.isSendChatRead()
						&& "message".equals(chat.chatinstructiontype)) {
					sendChatReadSocket(chat.messageid, chat.messagekey,
							chat.form);
				}
			}else if(isGroup() && ChatManager.getInstance().getImuiConfigs().isReportGroupReadState()){
				if (!ChatInit.getImusername().equals(chat.form)
						&& commandEntity.isSendChatRead()
						&& "message".equals(chat.chatinstructiontype)) {
					sendChatReadSocket(chat.messageid, chat.messagekey,
							chat.form);
				}
			}
			if (commandEntity instanceof CommandRecall && quoteChat != null) {
				String messagekey = RecallUtils.getRecallMsgKey(chat);
				if (!IMStringUtils.isNullOrEmpty(messagekey)
						&& messagekey.equals(quoteChat.messagekey)) {
					quoteChat = null;
				}
			}
		}
		updateReadState();
		return tempList;
	}
	/**
	 * Removes the conversation's messages and the group's stored info.
	 */
	@Override
	public void deleteGroupInfo() {
		new MessageDbManager(context).deleteListChat(chat.user_key);
		new ContactsDbManager(context).deleteGroupInfo(group_id);
	}
	/**
	 * The command builds the outgoing chat, which is stored before the customization hook runs and
	 * the source is set.
	 */
	@Override
	public IMChat constructChatForSend(Command commandEntity,IMChat chat, HashMap<String, String> map) {
		chat = commandEntity.getChatFromSend(chat,map,group_id);
		new MessageDbManager(context).insertToIM(chat,commandEntity.isInsertChatListTable(chat), true);
		//处理自定义逻辑
		ChatManager.getInstance().getImuiInterfaces().getSendCustomizedParam(chat);
		chat.source=customSource;
		return chat;
	}
	/**
	 * Starts from default share text; parseStatus becomes "1" when the response parses to an
	 * object and "0" on a null parse or any exception, and is left untouched when the response is
	 * null.
	 */
	@Override
	public ParsedURLInfo getParsedURLInfoByURL(String text) {
		ParsedURLInfo urlInfo = new ParsedURLInfo();
		urlInfo.title = "内容分享";
		urlInfo.pic = "";
		urlInfo.desc = text;
		try {
			String result = ChatHttp.doGetParsedURL(
					"parserHtml", text);
			if (result != null) {
				ParsedURLInfo parsedInfo = JSON.parseObject(result, ParsedURLInfo.class);

				if (parsedInfo != null) {
					urlInfo.parseStatus = "1";
					if (!IMStringUtils.isNullOrEmpty(parsedInfo.title)) {
						urlInfo.title = parsedInfo.title;
					}
					if (!IMStringUtils.isNullOrEmpty(parsedInfo.pic)) {
						urlInfo.pic = parsedInfo.pic;
					}
					if (!IMStringUtils.isNullOrEmpty(parsedInfo.desc)) {
						urlInfo.desc = parsedInfo.desc;
					}
				}
				else {
					urlInfo.parseStatus = "0";
				}

			}
		} catch (Exception e) {
			urlInfo.parseStatus = "0";
		}
		return urlInfo;
	}
	@Override
	public void updateMsgContent(IMChat chat, String msgContent) {
		new MessageDbManager(context).updateColum(chat.messagekey, "msgContent", msgContent);
	}
	/**
	 * Returns null for a missing or empty file. Size is in whole kilobytes by integer division,
	 * e.g. 3500 bytes and 12 seconds gives message "3;12;;".
	 */
	@Override
	public HashMap<String, String> getVoiceSendMap(int second, String amrPath) {
		HashMap<String, String> map=null;
		File file = new File(amrPath);
		// 如果只创建本地文件，那么长度为0
		if (file.exists() && file.length() != 0) {
			int file_size = (int) (file.length() / 1024);
			map = new HashMap<String, String>();
			map.put("command", "voice");
			map.put("dataname", amrPath);
			map.put("message", file_size + ";" + second + ";;");
		}
		return map;
	}
	/**
	 * Wraps each selected chat, sorts by time, and builds a "batchchat" send whose card title is
	 * the group name or "me和peer" followed by "的聊天记录".
	 */
	@Override
	public IMChat getMultiTransSendMap(Map<String, IMChat> selectedTransChat) {
		ArrayList<SimpleChat> data=new ArrayList<SimpleChat>();
		for(String key:selectedTransChat.keySet()){
			data.add(new SimpleChat(selectedTransChat.get(key)));
		}
		Tools.sortChatByTime(data);
		String title;
		if (isGroup()) {
			// In group mode imChatGroup may be missing; the title falls back to the chat's
			// group title, then to "群聊".
			if (imChatGroup != null && !IMStringUtils.isNullOrEmpty(imChatGroup.groupname)) {
				title = imChatGroup.groupname;
			} else {
				title = chat.grouptitle;
			}
			if(IMStringUtils.isNullOrEmpty(title)){
				title="群聊";
			}
		} else {
			// The current user's nickname, or the cleaned user name when it is empty.
			String name1 =ChatInit.getNickname();
			if(IMStringUtils.isNullOrEmpty(name1)){
				name1= IMStringUtils.deleteMH(ChatInit.getImusername());
			}
			String name2= NickNameUtil.getNickName(imContact);
			title=name1+"和"+name2;
		}
		Map<String, Object> chatAttr = new HashMap<String, Object>();
		chatAttr.put("cardtitle", title+"的聊天记录");

		HashMap<String, String> sendmap = new HashMap<String, String>();
		sendmap.put("command", "batchchat");
		sendmap.put("message", JSON.toJSONString(data));
		sendmap.put("msgContent", JSON.toJSONString(chatAttr));
		CommandTransMore chatModelTransMore = new CommandTransMore();

		return chatModelTransMore.getChatFromSend(chat, sendmap,group_id);
	}
	/**
	 * Group id for group chats, otherwise the peer id.
	 */
	@Override
	public String getChatToUsername() {
		return IMStringUtils.isNullOrEmpty(group_id)?form:group_id;
	}
	/**
	 * Keeps the paging offset aligned when one row is added to the view outside getRecord.
	 */
	@Override
	public void increaseCurrentIndex() {
		currentIndex = currentIndex + 1;
	}
	@Override
	public void resetCurrentIndex() {
		currentIndex = 0;
	}
	/**
	 * Drops the quote when it points at the deleted message.
	 */
	@Override
	public boolean deleteChat(IMChat chat) {
		if(quoteChat!=null&&quoteChat.messagekey.equals(chat.messagekey)){
			quoteChat=null;
		}
		return new MessageDbManager(context).deleteChat(chat);
	}
	@Override
	public int getPrepared() {
		return prepared;
	}
	@Override
	public void setRecognized(String localIdValue, String txtResult) {
		recognizedChat.put(localIdValue,txtResult);
	}
	@Override
	public void recognizedFailed(String localIdValue) {
		recognizedChat.remove(localIdValue);
	}
	@Override
	public ArrayList<ExpressionGroupEntity> getExpressionGroups() {
		ArrayList<ExpressionGroupEntity> groupList = ChatManager.getInstance()
				.getExpressionDbManager().getExpressionGroups();

		// The custom group, led by an "add" entry, goes in at index 1; requiring a non-empty list
		// keeps that index valid, e.g. a single group gives it as the second entry.
		if (ChatManager.getInstance().getImuiConfigs().isSupportCustomExpression()
				&& groupList.size() > 0) {
			// 如果用户自定义了表情图片
			ExpressionGroupEntity mIMUIExpressionGroup = new ExpressionGroupEntity();
			mIMUIExpressionGroup.emoji_info = ChatManager.getInstance()
					.getExpressionDbManager().getCustomExpressions();

			ExpressionEntity addEmoji = new ExpressionEntity();
			addEmoji.description = "add";
			addEmoji.packageid = "101";
			mIMUIExpressionGroup.emoji_info.add(0, addEmoji);

			mIMUIExpressionGroup.packageid = "101";
			mIMUIExpressionGroup.packagetype = 0;
			groupList.add(1, mIMUIExpressionGroup);
		}

		return groupList;
	}
	/**
	 * Returns null for groups, when the per-user switch is off (it defaults to on), when fast
	 * reply is disabled, or for searches under two characters. The key replaces ':' with '_', e.g.
	 * "u:1" becomes "u_1_match_phrase".
	 */
	@Override
	public ArrayList<String> matchPhrase(String search) {
		if(isGroup()){
			return null;
		}
		SharedPreferencesUtils sharedPreferencesUtils=new SharedPreferencesUtils(context);
		if(sharedPreferencesUtils.PreferenceGetBoolean(
				ChatInit.getImusername().replaceAll(":","_")+"_match_phrase",true)
				&&ChatManager.getInstance().getImuiConfigs().isShowFastReply() && search.length() >= 2){
			return usefulWordsDbManager.match(search);
		}
		return null;
	}
	/**
	 * Message currently being quoted; cleared by setQuoteChat(null), deleteChat or a matching
	 * recall.
	 */
	private QuoteChat quoteChat;
	/**
	 * The quote's author name comes from the current user's nickname or the message's dbNickName.
	 * For "chat" instructions msgContent is dropped, except that a URL-only message with a
	 * distinct stored preview keeps that preview re-serialized; a parse failure leaves it null.
	 */
	@Override
	public void setQuoteChat(IMChat chat) {
		if(chat==null){
			quoteChat=null;
			return;
		}
		quoteChat=new QuoteChat(chat);
		if(ChatInit.getImusername().equals(chat.form)){
			quoteChat.agentname= ChatInit.getNickname();
		}else {
			quoteChat.agentname=chat.dbNickName;
		}
		if ("chat".equals(chat.chatinstruction)) {
			quoteChat. msgContent = null;
			if (IMUtils
					.isOnlyUrl(chat.message)
					&& !IMStringUtils.isNullOrEmpty(chat.msgContent)
					&& !chat.msgContent.equals(chat.message)) {
				try {
					ParsedURLInfo temp = new Gson()
							.fromJson(chat.msgContent,
									ParsedURLInfo.class);
					quoteChat. msgContent = JSON.toJSONString(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public QuoteChat getQuoteChat() {
		return quoteChat;
	}

	@Override
	public String getCustomSource() {
		return customSource;
	}

	/**
	 * This model carries no business info and returns null.
	 */
	@Override
	public ChatBusinessInfo getBusinessInfo() {
		return null;
	}
}
