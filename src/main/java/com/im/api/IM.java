/*
 * Exposes the IM library to the host app as static calls that mostly forward to the ChatManager
 * singleton, with some going to IMCore, the contact and group controllers, IMLoader and the push
 * and settings managers. The wiring calls (init, the interface and config setters, skin, custom
 * commands) hand objects to ChatManager, which the later calls read back through getInstance().
 * Screen helpers build an Intent with string-keyed extras and launch it through
 * IMUtils.startActivityWithAnim or startActivityForResult. Database helpers wrap one query or
 * update in Observable.fromCallable, run it through IMBaseLoader.observe and report through a
 * callback; most of them do nothing, and never call back, when ChatManager reports no login.
 * Server-backed settings change local state only after the server answers with ret_code 1.
 */
package com.im.api;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.im.api.configs.IMUIConfigs;
import com.im.api.interfaces.IMInterfaces;
import com.im.api.interfaces.IMUIInterfaces;
import com.im.api.observable.ChatListViewStateChangedObservable;
import com.im.api.observable.ChatSendCallBackManager;
import com.im.api.view.CustomLable;
import com.im.camera.activity.CameraActivity;
import com.im.camera.pictures.PicturesAndVideosActivity;
import com.im.chatz.command.Command;
import com.im.core.api.IMCore;
import com.im.core.api.config.IMConfigs;
import com.im.core.api.controller.IMContactsController;
import com.im.core.api.controller.IMGroupController;
import com.im.core.api.observables.ChatMessageManager;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.NoticeConfigureInfo;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.interfaces.IMDatabaseCallBack;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.push.IMPushManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.request.IMLoader;
import com.im.core.manager.syncinfo.SynchBusinessContactManager;
import com.im.core.manager.syncinfo.SynchContactsInfoManager;
import com.im.core.utils.AppFrontBackHelper;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.ChatCustomerListActivity;
import com.im.kernel.activity.ChatFastReplyActivity;
import com.im.kernel.activity.ChatGroupMemberAddActivity;
import com.im.kernel.activity.ChatLanguageTemplateLibraryActivity;
import com.im.kernel.activity.ChatMessagesActivity;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.activity.ChatSearchGroupActivity;
import com.im.kernel.activity.ChatSettingHelpWebActivity;
import com.im.kernel.activity.ChatShopListActivity;
import com.im.kernel.activity.IMChatRecordsActivity;
import com.im.kernel.activity.IMTransmitActivity;
import com.im.kernel.activity.SearchGlobalActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMSharedHousecardEntity;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.TransmitParsedURLInfoTask;
import com.im.skin.IMSkin;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.Callable;

/**im对外接口，可进行初始化操作，可启动聊天页面，也可对一些基础数据进行操作**/
@SuppressWarnings("unused")
public abstract class IM {

	/**im初始化，传入application*/
	public static void init(Application application){
		// Stores the Application in the ChatManager singleton, which nearly every other method
		// here reaches through ChatManager.getInstance().
		ChatManager.getInstance().init(application);
	}

	/******************************以下为初始化以及相关基础方法设置********************************/

	/**设置im的对外接口*/
	public static void setImInterfaces(IMInterfaces imInterfaces){
		ChatManager.getInstance().setImInterfaces(imInterfaces);
	}

	/**设置im的UI部分对外接口**/
	public static void setImuiInterfaces(IMUIInterfaces imuiInterfaces){
		ChatManager.getInstance().setImuiInterfaces(imuiInterfaces);
	}

	/**设置im的一些通用配置信息*/
	public static void setImuiConfigs(IMUIConfigs imuiConfigs){
		ChatManager.getInstance().setImuiConfigs(imuiConfigs);
	}

	/**设置IM部分界面显示资源的接口*/
	public static void setImSkin(IMSkin skin){
		ChatManager.getInstance().setSkin(skin);
	}

	/**传入自定义command命令定义集合*/
	public static void addCustomCommands(List<Command> customCommands){
		// Hands the whole list to ChatManager.CreateInterFaces in one call. The list is passed on
		// as it is, with no copying or filtering here.
		ChatManager.getInstance().CreateInterFaces(customCommands);
	}

	/**启动聊天服务，传入启动参数**/
	public synchronized static void startChat(Context context, IMConfigs imconfigs){
		// The start, stop, send and message-observer registration methods are all static
		// synchronized, so they share the lock on IM.class. A start, a stop and a send from
		// different threads therefore run one after another, never interleaved.
		ChatManager.getInstance().startChatService(imconfigs);
	}

	/**停止聊天服务*/
	public synchronized static void stopChat(Context context){
		ChatManager.getInstance().stopChatService();
	}

	/**发送websocket消息*/
	public synchronized static boolean sendMessage(HashMap<String, String> map){
		// Returns the boolean from ChatManager.sendSocketMessage unchanged. The map is passed
		// through with no validation here.
		return ChatManager.getInstance().sendSocketMessage(map);
	}

	/******************以上为启动聊天方式；以及对消息的一点操作*************************/

	/**获得消息接收的被观察者对象，通过添加观察者实现对消息到来的监听*/
	public static ChatMessageManager getChatMsgManager(){
		// The observer list that notifyChatListDataChanged triggers lives on this object. It is
		// separate from the IMCore delayed-message registration used by regitstNewMsgComeObserver.
		return ChatManager.getInstance().getChatMsgManager();
	}

	public static synchronized void regitstNewMsgComeObserver(Observer observer){
		// Registers with IMCore's delayed new-message registration rather than with the
		// ChatMessageManager returned by getChatMsgManager.
		IMCore.regitstNewMsgDelayedComeObserver(observer);
	}

	public static synchronized void unRegitstNewMsgComeObserver(Observer observer){
		// Pass the same Observer instance that was given to regitstNewMsgComeObserver, so IMCore
		// can find it and remove it.
		IMCore.unRegitstNewMsgDelayedComeObserver(observer);
	}

	/**获得消息发送回调管理对象*/
	public static ChatSendCallBackManager getChatSendCallBackManager(){
		// Returns the ChatManager instance's send-callback manager, so the caller can observe the
		// outcome of sends made through sendMessage or the chat screens.
		return ChatManager.getInstance().getChatSendCallBackManager();
	}

	/******************以上为观察消息状态的方法***********************/

	/**解析push传入的intent*/
	public static void parsePushIntent(Intent intent){
		// When no user is logged in, the push intent is dropped silently and nothing is parsed.
		if (ChatManager.getInstance().isLogin()){
			ChatManager.getInstance().parsePushIntent(intent);
		}
	}

	/******************以上为push消息点击之后的处理相关***********************/

	/**获得未读消息总数，出错时返回0*/
	public static void getUnreadCount(final IMDatabaseCallBack<Long> callBack){
		// If no user is logged in, the callback is never called. The caller must not wait on it in
		// that case.
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<Long>() {
				@Override
				public Long call() throws Exception {
					// The count query runs inside fromCallable, so it executes on whatever
					// scheduler IMBaseLoader.observe applies and not on the calling thread.
					return ChatManager.getInstance().getChatDbManager().getALLNewCountContact();
				}
			})).subscribe(new IMBaseObserver<Long>() {
				@Override
				public void onNext(Long s) {
					// super.onNext runs first so IMBaseObserver's own handling happens before the
					// caller's callback.
					super.onNext(s);
					if (callBack != null)
						callBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					// An error is reported as 0L. A failed query therefore looks the same to the
					// caller as having no unread messages.
					if (callBack != null)
						callBack.onResult(0L);
				}
			});
		}
	}

	/******************以下为启动聊天相关界面的方法*****************************/
	/**启动im单聊界面，输入聊天对象的名字，以及是否在个人界面发起聊天*/
	public static void startSingleChatActivity(Context context, String singleChatUserName, final boolean isFromUserDetail){
		startSingleChatActivity(context, singleChatUserName, isFromUserDetail, null);
	}

	/**启动im单聊界面，输入聊天对象的名字，是否在个人界面发起聊天，以及自定义来源*/
	public static void startSingleChatActivity(Context context, String singleChatUserName, final boolean isFromUserDetail, String customSource){
		// ChatActivity is the target for single, group and business chats; only the extras differ.
		// Single and business chats put the peer under the key "form", and group chats put the id
		// under "group_id".
		Intent chat=new Intent(context, ChatActivity.class);
		chat.putExtra("form", singleChatUserName);
		// customSource is added only when it is non-empty, so both null and "" leave the extra
		// absent.
		if (!IMStringUtils.isNullOrEmpty(customSource)){
			chat.putExtra("customSource", customSource);
		}
		// "fromwhere" is set only when the flag is true. When it is false the extra is left out
		// rather than stored as false.
		if(isFromUserDetail){
			chat.putExtra("fromwhere","userDetail");
		}
		IMUtils.startActivityWithAnim(context, chat);
	}

	/**启动im群聊界面，输入聊天群的Id，以及是否从加入群开始发起聊天*/
	public static void startGroupChatActivity(Context context, String group_id, final boolean isFromJoinGroup){
		startGroupChatActivity(context, group_id, isFromJoinGroup, null);
	}

	/**启动im群聊界面，输入聊天群的Id，是否从加入群开始发起聊天，以及自定义来源*/
	public static void startGroupChatActivity(Context context, String group_id, final boolean isFromJoinGroup, String customSource){
		// Group variant of the same launch. The group id goes under "group_id", and "joinGroup" is
		// the "fromwhere" value that marks entry from joining a group.
		Intent chat_group=new Intent(context, ChatActivity.class);
		chat_group.putExtra("group_id",group_id);
		if (!IMStringUtils.isNullOrEmpty(customSource)){
			chat_group.putExtra("customSource", customSource);
		}
		if(isFromJoinGroup){
			chat_group.putExtra("fromwhere","joinGroup");
		}
		IMUtils.startActivityWithAnim(context, chat_group);
	}

	/**启动im业务模块聊天界面；
	 * 新窗口会携带相关业务信息，即业务id以及业务类型*/
	public static void startBusinessChatActivity(Context context, String singleChatUserName, final boolean isFromUserDetail, String businessId, String businessType){
		// Unlike the single-chat variant, this one has no customSource overload. businessid and
		// businesstype are put even when null.
		Intent chat=new Intent(context, ChatActivity.class);
		chat.putExtra("form", singleChatUserName);
		chat.putExtra("businessid", businessId);
		chat.putExtra("businesstype", businessType);
		if(isFromUserDetail){
			chat.putExtra("fromwhere","userDetail");
		}
		IMUtils.startActivityWithAnim(context, chat);
	}

	/**启动im单聊记录界面，传入对话对象，业务信息为null
	 * */
	public static void startSingleChatHistoryActivity(Context context, String singleChatUserName){
		startSingleChatHistoryActivity(context, singleChatUserName, null);
	}

	/**启动im单聊记录界面，传入对话对象以及相关对话业务信息
	 * */
	public static void startSingleChatHistoryActivity(Context context, String singleChatUserName, ChatBusinessInfo businessInfo){
		Intent chatHistroy;
		// The isUseLocalChatRecord config picks between IMChatRecordsActivity and
		// ChatMessagesActivity. Both targets receive exactly the same extras below.
		if (ChatManager.getInstance().getImuiConfigs().isUseLocalChatRecord()){
			chatHistroy=new Intent(context, IMChatRecordsActivity.class);
		}else{
			chatHistroy=new Intent(context, ChatMessagesActivity.class);
		}
		chatHistroy.putExtra("from", singleChatUserName);
		// When called through the two-argument overload, businessInfo is null and is stored as a
		// null extra.
		chatHistroy.putExtra("businessinfo", businessInfo);
		// "sendto" carries the logged-in user's IM name from ChatInit, so the history screen
		// receives both sides of the conversation.
		chatHistroy.putExtra("sendto", ChatInit.getImusername());
		chatHistroy.putExtra("chat_type", "chat_single");
		IMUtils.startActivityWithAnim(context, chatHistroy);
	}

	/**启动im群聊记录界面，传入群聊群id
	 */
	public static void startGroupChatHistoryActivity(Context context, String groupid){
		Intent chatHistroy;
		// Uses the same config switch as the single-chat history, so both history kinds open the
		// same screen type.
		if (ChatManager.getInstance().getImuiConfigs().isUseLocalChatRecord()){
			chatHistroy=new Intent(context, IMChatRecordsActivity.class);
		}else{
			chatHistroy=new Intent(context, ChatMessagesActivity.class);
		}
		// The key here is "groupid", without an underscore. This differs from "group_id" used for
		// the group chat screen, so each key must stay matched to the screen that reads it.
		chatHistroy.putExtra("groupid", groupid);
		chatHistroy.putExtra("chat_type", "chat_group");
		IMUtils.startActivityWithAnim(context, chatHistroy);
	}

	/**启动im搜索/加入群聊界面**/
	public static void startSearchAndAddGroupActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, ChatSearchGroupActivity.class));
	}

	/**启动im群聊创建界面/选择好友界面**/
	public static void startCreateGroupActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, ChatGroupMemberAddActivity.class));
	}

	/**启动im帮助中心界面，未配置帮助地址时不启动**/
	public static void startIMHelpActivity(Context context){
		// The help address comes from the IMUIConfigs passed to setImuiConfigs. If it is null or
		// empty, no screen opens and the caller gets no signal.
		String helpWapUrl = ChatManager.getInstance().getImuiConfigs().getHelpWapUrl();
		if (!IMStringUtils.isNullOrEmpty(helpWapUrl)){
			Intent helpIntent=new Intent(context, ChatSettingHelpWebActivity.class);
			helpIntent.putExtra("chatTitle", "消息设置帮助");
			helpIntent.putExtra("chatCommonUrl", helpWapUrl);
			IMUtils.startActivityWithAnim(context, helpIntent);
		}
	}

	/**启动im快速回复设置页**/
	public static void startFastReplySettingActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, ChatFastReplyActivity.class));
	}

	/**启动im话术模板库界面**/
	public static void startAssistantQASettingActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, ChatLanguageTemplateLibraryActivity.class));
	}

	/**启动im全局搜索界面**/
	public static void startSearchLocalActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, SearchGlobalActivity.class));
	}

	/**启动im客户列表界面**/
	public static void startContactsActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, ChatCustomerListActivity.class));
	}

	/**启动im店铺列表界面**/
	public static void startShopListActivity(Context context){
		IMUtils.startActivityWithAnim(context, new Intent(context, ChatShopListActivity.class));
	}

	/**启动im拍摄界面**/
	public static void startCameraActivity(Activity activity, int requestCode){
		// The camera and album helpers take an Activity and use startActivityForResult. The result
		// therefore returns to that Activity's onActivityResult, tagged with requestCode.
		activity.startActivityForResult(new Intent(activity, CameraActivity.class),requestCode);
	}

	/**启动im多图选择界面**/
	public static void startAlbumActivity(Activity activity, int requestCode, int picNum) {
		Intent intent=new Intent(activity, PicturesAndVideosActivity.class);
		// picNum is forwarded under "PIC_NUM" without any range check.
		intent.putExtra("PIC_NUM", picNum);
		activity.startActivityForResult(intent, requestCode);
	}

	/**启动im类型分享界面，分享房源**/
	public static void sharedHouseCard(Context context, IMSharedHousecardEntity sharedHousecardEntity){
		// When no user is logged in, the share screen does not open and nothing is reported.
		if (ChatManager.getInstance().isLogin()){
			Intent intent=new Intent(context, IMTransmitActivity.class);
			Bundle bundle=new Bundle();
			// The entity travels in a Bundle as a Serializable under "sharedHousecardEntity", so
			// the receiving screen gets it through the Intent extras.
			bundle.putSerializable("sharedHousecardEntity",sharedHousecardEntity);
			intent.putExtras(bundle);
			IMUtils.startActivityWithAnim(context, intent);
		}
	}

	/**启动im大图阅览界面**/
	public static void startMediaShowActivity(Context context, IMChat chat, ArrayList<IMChat> list) {
		// Only opens when logged in. Both the chosen message and the full list are serialized into
		// the Intent.
		if (ChatManager.getInstance().isLogin()){
			Intent intent=new Intent(context, ChatPictureAlbumActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("chat", chat);
			bundle.putSerializable("list",list);
			intent.putExtras(bundle);
			IMUtils.startActivityWithAnim(context, intent);
		}
	}

	/******************************以上为启动相关界面的接口，可根据需要自行选择********************************/

	/**更新个人自定义标签的方法
	 * @param imusername 对方im用户名
	 * @param label 对方个人自定义标签，为null时清空
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void updateContactInfoCustomLable(String imusername, CustomLable label, IMDatabaseCallBack<Boolean> imDatabaseCallBack) {
		// A null label becomes the empty string, which the doc comment describes as clearing the
		// label. A non-null label is stored as its Gson JSON text.
		IMContactsController.updateContactInfoCustomLable(imusername, label == null?"":new Gson().toJson(label), imDatabaseCallBack);
	}

	public static void updateFriendDepartment(String imusername, String department, IMDatabaseCallBack<Boolean> iimDatabaseCallBack){
		// Forwards directly with no login check here, unlike the database helpers further down.
		IMContactsController.updateFriendDepartment(imusername, department, iimDatabaseCallBack);
	}

	/**更新个人自定义排序信息的方法
	 * @param imusername 对方im用户名
	 * @param customInfo 对方个人自定义排序信息
	 * @param IMDatabaseCallBack 回调函数
	 * */
	public static void updateContactInfoCustomExtra(String imusername, String customInfo, IMDatabaseCallBack<Boolean> IMDatabaseCallBack) {
		// customInfo is stored as given; no JSON conversion happens here, unlike the label update
		// above.
		IMContactsController.updateContactInfoCustomExtra(imusername, customInfo, IMDatabaseCallBack);
	}

	/**更新消息列表中自定义标签以及自定义筛选条件的方法
	 * @param imusername 对方im用户名
	 * @param label 对方个人自定义标签
	 * @param customFilterCondition 对方个人自定义筛选条件
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void updateChatListCustomInfo(final String imusername, final CustomLable label, final String customFilterCondition, final IMDatabaseCallBack<Boolean> imDatabaseCallBack) {
		// If no user is logged in, the callback is never called.
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					ContentValues contentValues=new ContentValues();
					// Writes the columns "chatlable" and "customFilterCondition" together. A null
					// label is stored as "", matching updateContactInfoCustomLable, while a null
					// customFilterCondition is stored as null.
					contentValues.put("chatlable",label == null?"":new Gson().toJson(label));
					contentValues.put("customFilterCondition", customFilterCondition);
					// The result is true only when at least one row changed. An imusername with no
					// chat row yields false rather than an error.
					return ChatManager.getInstance().getChatDbManager().updateChatCustomInfo(imusername, contentValues) > 0;
				}
			})).subscribe(new IMBaseObserver<Boolean>() {
				@Override
				public void onNext(Boolean s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	public static void updateChatListUnreadCount(final String imusername, final int unreadCount, final IMDatabaseCallBack<Boolean> imDatabaseCallBack) {
		// A negative unreadCount is rejected up front, and the callback is never called in that
		// case.
		if (ChatManager.getInstance().isLogin() && unreadCount >= 0){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					ContentValues contentValues=new ContentValues();
					contentValues.put("newcount", unreadCount);
					// The state column follows the count. For example, unreadCount 0 writes
					// newcount 0 and state "0", while unreadCount 3 writes newcount 3 and state
					// "1".
					if (unreadCount == 0)
						contentValues.put("state", "0");
					else
						contentValues.put("state", "1");
					return ChatManager.getInstance().getChatDbManager().updateChatCustomInfo(imusername, contentValues) > 0;
				}
			})).subscribe(new IMBaseObserver<Boolean>() {
				@Override
				public void onNext(Boolean s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	/**查询个人数据接口
	 * @param imusername 对方im用户名
	 * @param IMDatabaseCallBack 回调函数
	 *
	 * */
	public static void queryContactInfo(String imusername, IMDatabaseCallBack<Contacts> IMDatabaseCallBack) {
		IMContactsController.queryContactInfo(imusername, IMDatabaseCallBack);
	}

	/**查询所有好友数据接口
	 * @param IMDatabaseCallBack 回调函数
	 *
	 * */
	public static void queryFriends(IMDatabaseCallBack<ArrayList<Contacts>> IMDatabaseCallBack) {
		IMContactsController.queryFriends(IMDatabaseCallBack);
	}

	/**查询星标好友数据接口
	 * @param IMDatabaseCallBack 回调函数
	 *
	 * */
	public static void queryStarFriends(IMDatabaseCallBack<ArrayList<Contacts>> IMDatabaseCallBack){
		IMContactsController.queryStarFriends(IMDatabaseCallBack);
	}

	/**查询消息列表接口
	 * @param selection 查询条件
	 * @param selectionArgs 查询条件动态插入参数
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void queryChatList(final String selection, final String[] selectionArgs, final IMDatabaseCallBack<ArrayList<IMChat>> imDatabaseCallBack) {
		// selection is appended right after "select * from chat ", so it must start with a clause
		// such as "where newcount > ?" with selectionArgs {"0"}. An empty selection returns all
		// rows. Values belong in selectionArgs for the ? placeholders, not spliced into the text.
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<IMChat>>() {
				@Override
				public ArrayList<IMChat> call() throws Exception {
					// Passes true as the third argument here, while queryMessageList passes false
					// against the message table.
					return ChatManager.getInstance().getChatDbManager().queryChatList("select * from chat "+selection, selectionArgs, true);
				}
			})).subscribe(new IMBaseObserver<ArrayList<IMChat>>() {
				@Override
				public void onNext(ArrayList<IMChat> s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	/**查询消息记录接口
	 * @param selection 查询条件
	 * @param selectionArgs 查询条件动态插入参数
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void queryMessageList(final String selection, final String[] selectionArgs, final IMDatabaseCallBack<ArrayList<IMChat>> imDatabaseCallBack) {
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<IMChat>>() {
				@Override
				public ArrayList<IMChat> call() throws Exception {
					// Same contract as queryChatList, but the selection is applied to the message
					// table.
					return ChatManager.getInstance().getChatDbManager().queryChatList("select * from message "+selection, selectionArgs, false);
				}
			})).subscribe(new IMBaseObserver<ArrayList<IMChat>>() {
				@Override
				public void onNext(ArrayList<IMChat> s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	/**为消息列表对象插入方法;即新建一个聊天消息的聊天列表
	 * @param chat 会话对象
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void insertToChat(final IMChat chat, final IMDatabaseCallBack<Boolean> imDatabaseCallBack) {
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Reports true once insertToIM returns without throwing. Any exception goes to
					// onError, and the caller then receives null.
					ChatManager.getInstance().getChatDbManager().insertToIM(chat, true, false);
					return true;
				}
			})).subscribe(new IMBaseObserver<Boolean>() {
				@Override
				public void onNext(Boolean s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	/**删除会话列表对象
	 * @param imusername 对方im用户名
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void deleteListChat(final String imusername, final IMDatabaseCallBack<Boolean> imDatabaseCallBack) {
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// As with insertToChat, true only means deleteListChat did not throw; it does
					// not say whether a row existed.
					ChatManager.getInstance().getChatDbManager().deleteListChat(imusername);
					return true;
				}
			})).subscribe(new IMBaseObserver<Boolean>() {
				@Override
				public void onNext(Boolean s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	/**消息免打扰设置，注意此处是为联网设置
	 * @param disturber 对方im用户名
	 * @param isIgnore 目标设置状态
	 * @param imDatabaseCallBack 回调函数，当前线程在主线程，可直接使用
	 * */
	public static void setNotificationIgnoreState(final String disturber, final boolean isIgnore, final IMDatabaseCallBack<Boolean> imDatabaseCallBack){
		if (ChatManager.getInstance().isLogin()){
			// The server call comes first. The local notification-state row is written only inside
			// map, after a successful reply.
			IMLoader.setNoticeIgnore(disturber, isIgnore)
					.subscribeOn(Schedulers.io())
					.map(new Function<SimpleResultEntity, Boolean>() {
						@Override
						public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {
							// A null reply or any ret_code other than 1 yields false and leaves
							// the local database unchanged.
							if (simpleResultEntity != null && simpleResultEntity.ret_code == 1){
								NoticeConfigureInfo noticeConfigureInfo=new NoticeConfigureInfo();
								noticeConfigureInfo.disturber = disturber;
								// Stores state 1 when ignoring and 0 when not. For example,
								// isIgnore true writes state 1 for that disturber.
								noticeConfigureInfo.state = isIgnore?1:0;
								ChatManager.getInstance().getNotificationStateDbManager().updateIgnoreState(noticeConfigureInfo);
								return true;
							}else {
								return false;
							}
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new IMBaseObserver<Boolean>() {
						@Override
						public void onNext(Boolean s) {
							super.onNext(s);
							if (imDatabaseCallBack != null)
								imDatabaseCallBack.onResult(s);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							if (imDatabaseCallBack != null)
								imDatabaseCallBack.onResult(null);
						}
					});
		}
	}

	/**消息置顶设置，注意此处是为联网设置
	 * @param disturber 对方im用户名
	 * @param isTop 目标设置状态
	 * @param imDatabaseCallBack 回调函数，当前线程在主线程，可直接使用
	 * */
	public static void setNotificationTopState(final String disturber, final boolean isTop, final IMDatabaseCallBack<Boolean> imDatabaseCallBack){
		if (ChatManager.getInstance().isLogin()){
			// Same flow as setNotificationIgnoreState: the server update first, then the local
			// write only when ret_code is 1.
			IMLoader.setNoticeTop(disturber, isTop)
					.subscribeOn(Schedulers.io())
					.map(new Function<SimpleResultEntity, Boolean>() {
						@Override
						public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {
							if (simpleResultEntity != null && simpleResultEntity.ret_code == 1){
								NoticeConfigureInfo noticeConfigureInfo=new NoticeConfigureInfo();
								noticeConfigureInfo.disturber = disturber;
								// Pinning writes both topstate and toporder as 1, and unpinning
								// writes both as 0.
								noticeConfigureInfo.topstate = isTop ? 1 : 0;
								noticeConfigureInfo.toporder = isTop ? 1 : 0;
								ChatManager.getInstance().getNotificationStateDbManager().updateTopState(noticeConfigureInfo);
								return true;
							}else {
								return false;
							}
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new IMBaseObserver<Boolean>() {
						@Override
						public void onNext(Boolean s) {
							super.onNext(s);
							if (imDatabaseCallBack != null)
								imDatabaseCallBack.onResult(s);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							if (imDatabaseCallBack != null)
								imDatabaseCallBack.onResult(null);
						}
					});
		}
	}

	/**查询单聊用户配置信息
	 * @param disturber 对方im用户名
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void getNotificationConfigs(final String disturber, final IMDatabaseCallBack<NoticeConfigureInfo> imDatabaseCallBack) {
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<NoticeConfigureInfo>() {
				@Override
				public NoticeConfigureInfo call() throws Exception {
					// In RxJava 2, a null returned from fromCallable becomes a
					// NullPointerException. A missing config therefore reaches the callback as
					// null through onError.
					return ChatManager.getInstance().getNotificationStateDbManager().queryConfig(disturber);
				}
			})).subscribe(new IMBaseObserver<NoticeConfigureInfo>() {
				@Override
				public void onNext(NoticeConfigureInfo s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	/**查询所有会话用户配置信息
	 * @param imDatabaseCallBack 回调函数
	 * */
	public static void getAllNotificationConfigs(final IMDatabaseCallBack<HashMap<String, NoticeConfigureInfo>> imDatabaseCallBack) {
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<HashMap<String, NoticeConfigureInfo>>() {
				@Override
				public HashMap<String, NoticeConfigureInfo> call() throws Exception {
					// Returns all stored configs in one map. As above, a null result arrives as
					// null through onError.
					return ChatManager.getInstance().getNotificationStateDbManager().queryConfigs();
				}
			})).subscribe(new IMBaseObserver<HashMap<String, NoticeConfigureInfo>>() {
				@Override
				public void onNext(HashMap<String, NoticeConfigureInfo> s) {
					super.onNext(s);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (imDatabaseCallBack != null)
						imDatabaseCallBack.onResult(null);
				}
			});
		}
	}

	//http get请求方法，为app提供的额外接口
	public static String doHttpGetRequest(Map<String, String> paras){
		// Returns the String result directly, so the call completes before returning. Calling it
		// on the main thread runs that work there.
		return IMCore.doHttpGetRequest(paras);
	}

	/**设置会话列表中自定义筛选条件**/
	public static void setChatListCustomFilterCondition(String customFilterCondition){
		// Stores the condition on ChatManager only; the database is not touched here.
		ChatManager.getInstance().setChatListCustomFilterCondition(customFilterCondition);
	}

	/**注册聊天列表状态变化的观察者
	 * @param chatListViewStateChangedObserver 观察者
	 */
	public static void registChatListViewStateChangedObserver(Observer chatListViewStateChangedObserver){
		// Adds the observer to the ChatListViewStateChangedObservable singleton. The unregister
		// method below must receive the same instance.
		ChatListViewStateChangedObservable.getInstance().addObserver(chatListViewStateChangedObserver);
	}

	/**取消注册聊天列表状态变化的观察者*/
	public static void unRegistChatListViewStateChangedObserver(Observer chatListViewStateChangedObserver){
		ChatListViewStateChangedObservable.getInstance().deleteObserver(chatListViewStateChangedObserver);
	}

	/**主动通知聊天消息有变化，通知消息接收的观察者
	 */
	public static void notifyChatListDataChanged(){
		// Triggers the observers on the same ChatMessageManager returned by getChatMsgManager.
		ChatManager.getInstance().getChatMsgManager().notifyObservers();
	}

	/**通过广播通知刷新联系人列表
	 */
	public static void notifyContactsListDataChanged(){
		// Sends a broadcast with this action through the Application taken from the IMInterfaces
		// passed to setImInterfaces. Only receivers registered for that action string see it.
		ChatManager.getInstance().getImInterfaces().getApplication().sendBroadcast(new Intent("com.solvivo.im.external.synchusers"));
	}

	/******************************以上对于app提供一些开发接口以及一些特殊接口******************************/

	//获取user的无效状态，失败时不回调
	public static void getUserInvalidState(final String imusername, final IMDatabaseCallBack<Integer> callBack, Activity activity){
		// The result reaches callBack only on success; onFailed is empty, so on failure the caller
		// hears nothing. callBack is not null-checked, so it must be non-null.
		IMContactsController.getUserInvalidState(imusername, new IMResultCallBack<Integer>() {
			@Override
			public void onSucceed(Integer s) {
				callBack.onResult(s);
			}

			@Override
			public void onFailed(String errmessage) {

			}
		}, activity);
	}

	/**获得群聊列表
	 * */
	public static void getGroupList(final IMDatabaseCallBack<ArrayList<GroupInfo>> callBack) {
		// If no user is logged in, the controller is not called and the callback never runs.
		if (ChatManager.getInstance().isLogin())
			IMGroupController.getGroupList(callBack);
	}

	/**im群聊相关信息获取
	 * @param groupId 聊天群的groupid
	 * @param callBack 回调函数
	 * */
	public static void getGroupInfo(IMDatabaseCallBack<GroupInfo> callBack, String groupId) {
		// Unlike getGroupList, there is no login check; the call goes straight to the controller.
		IMGroupController.getGroupInfo(callBack, groupId);
	}

	/**通过关键字搜索群列表方法
	 * */
	public static void searchGroupList(String keyWord, IMDatabaseCallBack<ArrayList<GroupInfo>> callBack) {
		IMGroupController.searchGroupList(keyWord, callBack);
	}

	public static void searchGroupMembers(final String groupid, final IMDatabaseCallBack<ArrayList<ContactsGroup>> callBack){
		if (ChatManager.getInstance().isLogin()){
			IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<ContactsGroup>>() {
				@Override
				public ArrayList<ContactsGroup> call() throws Exception {
					// Reads members from the local contacts database only.
					return ChatManager.getInstance().getContactsDbManager().searchChatGroupMembers(groupid);
				}
			})).subscribe(new IMBaseObserver<ArrayList<ContactsGroup>>() {
				@Override
				public void onNext(ArrayList<ContactsGroup> s) {
					super.onNext(s);
					if (callBack != null)
						callBack.onResult(s);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					if (callBack != null)
						callBack.onResult(null);
				}
			});
		}
	}

	/******************************以上为聊天群相关接口******************************/

	/**转发一个http的链接信息，app自行传入的链接信息*/
	public static void transmitHttpLink(Activity activity, String httpUrl){
		// A new TransmitParsedURLInfoTask is created for each call and started with execute().
		new TransmitParsedURLInfoTask(activity, httpUrl).execute();
	}

	/******************************以上为额外接口******************************/

	//以下为APP前后台回调接口
	public static void addAppFrontBackListener(AppFrontBackHelper.OnAppStatusListener onAppStatusListener){
		// Listeners are held by the AppFrontBackHelper singleton. Remove the same instance through
		// removeAppFrontBackListener.
		AppFrontBackHelper.getHelper().addListener(onAppStatusListener);
	}

	public static void removeAppFrontBackListener(AppFrontBackHelper.OnAppStatusListener onAppStatusListener){
		AppFrontBackHelper.getHelper().removeListener(onAppStatusListener);
	}

	//以下为语音播报相关接口
	public static void setVoiceBroadcastState(final String type, final String questiontype, final String state, final IMResultCallBack<String> callBack) {
		// Both login and the isSupportVoiceBroadCast config must hold. Otherwise the else branch
		// reports "功能未开启" at once, on the caller's thread.
		if (ChatManager.getInstance().isLogin() && ChatManager.getInstance().getImuiConfigs().isSupportVoiceBroadCast())
			new Thread(){
				@Override
				public void run() {
					SimpleResultEntity simpleResultEntity = ChatHttpApi.setVoiceBroadcastState(type, questiontype, state);
					if (simpleResultEntity != null && simpleResultEntity.ret_code == 1){
						// The preference key is the IM username with ':' replaced by '_', then
						// type and questiontype, all joined by '_'. For example, user "a:b", type
						// "t" and questiontype "q" give "a_b_t_q". The key must match the one
						// built in getVoiceBroadcastState.
						new SharedPreferencesUtils(ChatManager.getInstance().getImInterfaces().getApplication()).PreferenceSetString(ChatInit.getImusername().replace(":", "_")+"_"+type+"_"+questiontype, state);
						if (callBack != null)
							callBack.onSucceed("设置成功");
					}else{
						if (callBack != null)
							callBack.onFailed("设置失败");
					}
				}
			}.start();
		else
			if (callBack != null)
				callBack.onFailed("功能未开启");
	}

	public static String getVoiceBroadcastState(String type, String questiontype){
		boolean isSupportVoiceBroadCast = ChatManager.getInstance().getImuiConfigs().isSupportVoiceBroadCast();
		if (isSupportVoiceBroadCast){
			// Builds the same key as setVoiceBroadcastState, so a stored state is read back from
			// the same preference.
			String voiceBroadcastKey = ChatInit.getImusername().replace(":", "_") + "_" + type + "_" + questiontype;
			String keyValue = new SharedPreferencesUtils(ChatManager.getInstance().getImInterfaces().getApplication()).PreferenceGetString(voiceBroadcastKey);
			// With the feature enabled but nothing stored for the key, the default is "1". With
			// the feature disabled, "0" is returned whatever is stored.
			if (IMStringUtils.isNullOrEmpty(keyValue)){
				return "1";
			}else {
				return keyValue;
			}
		}else {
			return "0";
		}
	}

	//以下为获得新消息提醒，和夜间消息提醒方法

	public static int getPersonalmsg() {
		// Both getters read cached values from UserSettingsManager without any network call.
		return UserSettingsManager.getInstance().getPersonalmsg();
	}

	public static int getNightremind() {
		return UserSettingsManager.getInstance().getNightremind();
	}

	public static void setPersonalmsg(final int personalmsg, final IMResultCallBack<Boolean> callBack){
		// Passes -1 in the night-remind position, mirroring setNightremind, which passes -1 in the
		// personal-message position.
		IMBaseLoader.observe(IMLoader.setUserConfigure(personalmsg, -1)).subscribe(new IMBaseObserver<SimpleResultEntity>() {
			@Override
			public void onNext(SimpleResultEntity s) {
				super.onNext(s);
				// The local setting changes only on ret_code 1. On failure, the server's msg is
				// passed on when a reply exists, and "设置失败" is used otherwise. callBack is not
				// null-checked.
				if (s != null && s.ret_code == 1){
					UserSettingsManager.getInstance().setPersonalmsg(personalmsg);
					callBack.onSucceed(true);
				}else {
					if (s != null){
						callBack.onFailed(s.msg);
					}else {
						callBack.onFailed("设置失败");
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				callBack.onFailed("设置失败");
			}
		});
	}

	public static void setNightremind(final int nightremind, final IMResultCallBack<Boolean> callBack){
		IMBaseLoader.observe(IMLoader.setUserConfigure(-1, nightremind)).subscribe(new IMBaseObserver<SimpleResultEntity>() {
			@Override
			public void onNext(SimpleResultEntity s) {
				super.onNext(s);
				// Same handling as setPersonalmsg, applied to the night-remind value.
				if (s != null && s.ret_code == 1){
					UserSettingsManager.getInstance().setNightremind(nightremind);
					callBack.onSucceed(true);
				}else {
					if (s != null){
						callBack.onFailed(s.msg);
					}else {
						callBack.onFailed("设置失败");
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				callBack.onFailed("设置失败");
			}
		});
	}

	//以下为缓存清理相关接口
	/**获得IM缓存大小*/
	public static String getIMCacheSize() {
		return IMCore.getIMCacheSize();
	}

	/**清理IM缓存数据区域*/
	public static void clearIMCache(){
		IMCore.clearIMCache();
	}

	//先查本地数据库，没有时再从网络获取
	public static void queryIMContactInfo(final String imusername, final IMResultCallBack<Contacts> resultCallBack, Activity activity){
		// Looks in the local contacts database first and falls back to SynchContactsInfoManager
		// only when that returns null. Both steps run inside the same callable.
		IMBaseLoader.observe(Observable.fromCallable(new Callable<Contacts>() {
			@Override
			public Contacts call() throws Exception {
				Contacts contacts = IMManager.getInstance().getContactsDbManager().queryUserInfo(imusername);
				if (contacts == null){
					contacts = SynchContactsInfoManager.querySingleInfo(imusername);
				}
				return contacts;
			}
		}), activity).subscribe(new IMBaseObserver<Contacts>() {
			@Override
			public void onNext(Contacts s) {
				super.onNext(s);
				// A null fallback result fails either way: RxJava 2 turns a null from fromCallable
				// into an error, so onError reports the same "查询失败".
				if (s != null)
					resultCallBack.onSucceed(s);
				else {
					resultCallBack.onFailed("查询失败");
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				resultCallBack.onFailed("查询失败");
			}
		});
	}

	//先查本地数据库，没有时再从网络获取业务联系人
	public static void queryIMBusinessContactInfo(final String businessid, final String businesstype, final String imusername, final IMResultCallBack<Contacts> resultCallBack, Activity activity){
		IMBaseLoader.observe(Observable.fromCallable(new Callable<Contacts>() {
			@Override
			public Contacts call() throws Exception {
				// The local lookup uses imusername and businessid. businesstype is used only by
				// the network fallback.
				Contacts contacts = IMManager.getInstance().getContactsDbManager().queryBusinessUserInfo(imusername, businessid);
				if (contacts == null){
					contacts = SynchBusinessContactManager.getBusinessContact(businessid, businesstype, imusername);
				}
				return contacts;
			}
		}), activity).subscribe(new IMBaseObserver<Contacts>() {
			@Override
			public void onNext(Contacts s) {
				super.onNext(s);
				if (s != null)
					resultCallBack.onSucceed(s);
				else {
					resultCallBack.onFailed("查询失败");
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				resultCallBack.onFailed("查询失败");
			}
		});
	}

	//检查推送是否可用
	public static boolean checkPushEnable(){
		// Push counts as available when IMPushManager's memory string is non-empty; null or ""
		// means unavailable.
		String memory = IMPushManager.getInstance().getMemory();
		return !IMStringUtils.isNullOrEmpty(memory);
	}

	public static void testPushMessage(final Context context, final String title, final String messageContent, final IMResultCallBack<Boolean> imResultCallBack){
		// The flag is written before any check, so it is set even when push is unavailable and the
		// callback reports failure. replaceAll is given ":", which has no regex meaning, so the
		// key matches the one built with replace elsewhere.
		new SharedPreferencesUtils(context).PreferenceSetBoolean(ChatInit.getImusername().replaceAll(":", "_")+"_pushedMessage", true);
		IMPushManager imPushManager = IMPushManager.getInstance();
		String brandName = imPushManager.getBrandName();
		String memory = imPushManager.getMemory();
		if (!IMStringUtils.isNullOrEmpty(memory)){
			IMBaseLoader.observe(IMLoader.testPush(brandName, memory, title, messageContent)).subscribe(new IMBaseObserver<SimpleResultEntity>() {
				@Override
				public void onNext(SimpleResultEntity s) {
					super.onNext(s);
					// A reply with ret_code other than 1 still arrives through onSucceed, as
					// false. onFailed is used only for errors and for devices without push.
					imResultCallBack.onSucceed(s != null && s.ret_code == 1);
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					imResultCallBack.onFailed("发送失败");
				}
			});
		}else {
			// This failure is reported synchronously, on the caller's thread.
			imResultCallBack.onFailed("当前设备不支持推送");
		}
	}

	//本地无此联系人时，仅在备注名非空时作为好友插入
	public static void setCustomRemarkName(final String imusername, final String customRemarkName, final IMDatabaseCallBack<Boolean> callBack){
		IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Looks up the contact through queryContactsInfo, which is a different lookup from
				// the queryUserInfo used in queryIMContactInfo.
				Contacts contacts = IMManager.getInstance().getContactsDbManager().queryContactsInfo(imusername);
				if (contacts == null){
					contacts = new Contacts();
					contacts.imusername = imusername;
					contacts.remarkname = customRemarkName;
					// The spell and acronym are derived from the remark name: index 0 of the
					// returned array is the spell and index 1 is the acronym.
					String[] spellAndAcronym1 = IMStringUtils.synchInfoSepellAndAcronym(contacts.remarkname);
					contacts.remarkspell = spellAndAcronym1[0];
					contacts.remarkacronym = spellAndAcronym1[1];
					// A contact not found locally is inserted only when the name is non-empty,
					// with relationship "我的好友". An empty name with no local contact writes
					// nothing, yet the result is still true.
					if (!IMStringUtils.isNullOrEmpty(customRemarkName)){
						contacts.relationship = "我的好友";
						IMManager.getInstance().getContactsDbManager().inserFriend(contacts);
					}
				}else {
					// An existing contact is updated even when customRemarkName is empty, which
					// overwrites its remark and the derived spellings.
					contacts.remarkname = customRemarkName;
					String[] spellAndAcronym1 = IMStringUtils.synchInfoSepellAndAcronym(contacts.remarkname);
					contacts.remarkspell = spellAndAcronym1[0];
					contacts.remarkacronym = spellAndAcronym1[1];
					IMManager.getInstance().getContactsDbManager().updateFriend(contacts);
				}
				return true;
			}
		})).subscribe(new IMBaseObserver<Boolean>() {
			@Override
			public void onNext(Boolean s) {
				super.onNext(s);
				if (callBack != null)
					callBack.onResult(s);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// Errors are reported as false here, unlike the other database helpers, which
				// report null.
				if (callBack != null)
					callBack.onResult(false);
			}
		});
	}
}
