/*
 * Exposes static entry points for the chat layer: fetching message history from the server,
 * setting top or sticky state for notifications and chats, reading and writing the local chat and
 * notification tables, and handing send, compress and upload work to other managers. Server calls
 * start from an IMLoader observable and end in an IMBaseObserver subclass, which turns each
 * response into onSucceed or onFailed on an IMResultCallBack held through a WeakReference, using
 * the private responseSucceed and responseFailed helpers. Database calls wrap an IMManager db
 * manager call in Observable.fromCallable, run only while IMManager reports a logged-in user, and
 * hand the result to an IMDatabaseCallBack. The sticky and top setters write the confirmed state
 * to the local database inside map on the io scheduler, and only afterwards deliver the outcome on
 * the Android main thread. Sending, compressing and uploading delegate directly to
 * SendChatManager, Compressor and a new COSUploadManager.
 */
package com.im.core.api.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.im.core.entity.ChatMsgHistoryInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.NoticeConfigureInfo;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.interfaces.IMDatabaseCallBack;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.compressor.Compressor;
import com.im.core.manager.files.COSUploadManager;
import com.im.core.manager.files.interfaces.FileUploadListener;
import com.im.core.manager.message.SendChatManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;
import java.util.concurrent.Callable;

/**
 * Holds no state: every member is static, so callers never create an instance and concurrent calls
 * share nothing here except the IMManager and SendChatManager singletons.
 */
public class IMMessageController {

    /**
     * 获取单聊历史消息
     *
     * @param chatId  对方的id
     * @param lastMsgId 当前最后一条messageId？
     */
    public static void getSingleChatMsgHistory(String chatId, String lastMsgId, IMResultCallBack<ArrayList<String> > callback, Activity activity){
        // The callback is held only weakly. If the caller keeps no strong reference to it, for
        // example an anonymous callback created inline, it can be collected before the response
        // arrives, and the result is then dropped without any call.
        final WeakReference<IMResultCallBack<ArrayList<String>>> reference = new WeakReference<>(callback);

        // chatId and lastMsgId are passed to IMLoader unchanged, and the activity is handed to
        // IMBaseLoader.observe together with the request.
        IMBaseLoader.observe(IMLoader.getSingleChatMsgHistory(chatId, lastMsgId), activity)
                .subscribe(new IMBaseObserver<ChatMsgHistoryInfo>() {
                    @Override
                    public void onNext(ChatMsgHistoryInfo entity) {
                        // The base observer's onNext runs first, so its own handling happens
                        // before the caller is notified.
                        super.onNext(entity);
                        // There are three outcomes. A non-empty data list is a success that
                        // carries the list. Otherwise a non-blank server msg is a failure with
                        // that text. Anything else fails with the fixed text. For example, data =
                        // [] with msg = "" reaches the last branch, so an empty history is
                        // reported as a failure, not as an empty success.
                        if (entity != null && entity.data != null && entity.data.size() > 0) {
                            responseSucceed(reference, entity.data);
                        } else if (entity != null && !IMStringUtils.isNullOrEmpty(entity.msg)) {
                            responseFailed(reference, entity.msg);
                        } else {
                            responseFailed(reference, "获取失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Every stream error, including a network failure, produces the same
                        // generic text, and the Throwable itself is not passed on to the caller.
                        responseFailed(reference, "获取失败");
                    }
                });
    }

    /**
     * 获取群聊历史消息
     *
     * @param chatId  群的id
     * @param lastMsgId 当前最后一条messageId？
     */
    public static void getGroupChatMsgHistory(String chatId, String lastMsgId, IMResultCallBack<ArrayList<String> > callBack, Activity activity){
        final WeakReference<IMResultCallBack<ArrayList<String>>> reference = new WeakReference<>(callBack);
        // Same three-way handling as getSingleChatMsgHistory; only the IMLoader request differs,
        // here keyed by the group id.
        IMBaseLoader.observe(IMLoader.getGroupChatMsgHistory(chatId, lastMsgId), activity)
                .subscribe(new IMBaseObserver<ChatMsgHistoryInfo>() {
                    @Override
                    public void onNext(ChatMsgHistoryInfo entity) {
                        super.onNext(entity);
                        if (entity != null && entity.data != null && entity.data.size() > 0) {
                            responseSucceed(reference, entity.data);
                        } else if (entity != null && !IMStringUtils.isNullOrEmpty(entity.msg)) {
                            responseFailed(reference, entity.msg);
                        } else {
                            responseFailed(reference, "获取失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "获取失败");
                    }
                });
    }

    /**
     * 获取业务消息历史记录 单聊 群聊
     * @param userKey 用户唯一标识
     */
    public static void getBusinessChatRecord(String userKey,int res_type,String res_id){

    }

    public static void getChatRecord(String userKey,int res_type, String res_id){

    }

    /**
     * 获取业务消息历史
     */
    public static void getChatMsgHistoryBusiness(String chatId, String lastMsgId,String res_type,String res_id, IMResultCallBack<ArrayList<String> > callBack, Activity activity){
        final WeakReference<IMResultCallBack<ArrayList<String>>> reference = new WeakReference<>(callBack);
        // res_type and res_id arrive as strings here and are forwarded unchanged, together with
        // the chat id and lastMsgId.
        IMBaseLoader.observe(IMLoader.getChatMsgHistoryBusiness(chatId, lastMsgId, res_type, res_id), activity)
                .subscribe(new IMBaseObserver<ChatMsgHistoryInfo>() {
                    @Override
                    public void onNext(ChatMsgHistoryInfo entity) {
                        super.onNext(entity);
                        // Same rule as the other history calls: only a non-empty list counts as
                        // success, otherwise the server msg is used, or the generic text if msg is
                        // blank.
                        if (entity != null && entity.data != null && entity.data.size() > 0) {
                            responseSucceed(reference, entity.data);
                        } else if (entity != null && !IMStringUtils.isNullOrEmpty(entity.msg)) {
                            responseFailed(reference, entity.msg);
                        } else {
                            responseFailed(reference, "获取失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "获取失败");
                    }
                });
    }

    /**
     * 获取详情草稿
     * @param chatid 用户唯一标识
     * @param userid 当前用户唯一标识
     * @param chattype 类型
     * @param fbid 商品ID
     * @param databaseCallBack 回调
     */
    public static void getDraftByKey(String chatid, String userid, String chattype, String fbid, IMDatabaseCallBack<Boolean> databaseCallBack){

    }


    /**
     * 获取草稿
     */
    public static void getDraftByKey(String userKey,IMDatabaseCallBack<IMChat> databaseCallBack){

    }

    /**
     * TODO 设置通知免打扰
     * @param disturber 目标id
     * @param isIgnore 是否免打扰
     * @param callback 回调
     */
    public static void setNotificationIgnoreState(String disturber, boolean isIgnore, IMResultCallBack<Boolean> callback){
    }

    /**
     * 设置通知置顶状态
     * @param disturber 目标id
     * @param isTop 是否置顶
     * @param callback 回调
     */
    public static void setNotificationTopState(final String disturber, final boolean isTop, IMResultCallBack<Boolean> callback){
        // Weak reference, as in the history calls: a collected callback silently receives nothing.
        final WeakReference<IMResultCallBack<Boolean>> reference = new WeakReference<>(callback);
        // The request only carries the target id and the new state; the local table is changed
        // below, once the server has answered.
        IMLoader.setNoticeTop(disturber,isTop)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, SimpleResultEntity>() {
                    @Override
                    public SimpleResultEntity apply(SimpleResultEntity simpleResultEntity) throws Exception {
                        // ret_code == 1 is the success marker. The local row is only updated after
                        // the server confirms, so the local table never records a state the server
                        // rejected.
                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {
                            final com.im.core.entity.NoticeConfigureInfo configureInfo = new NoticeConfigureInfo();
                            configureInfo.disturber = disturber;
                            // topstate and toporder follow the same flag. For example, isTop =
                            // true stores 1 in both, and isTop = false stores 0 in both.
                            configureInfo.topstate = isTop ? 1 : 0;
                            configureInfo.toporder = isTop ? 1 : 0;
                            // This runs inside map, so the database write finishes on the
                            // background scheduler before the observer sees the response. If this
                            // write throws, the stream switches to onError and the caller receives
                            // the failure text.
                            IMManager.getInstance().getNotificationStateDbManager().updateTopState(configureInfo);
                        }
                        // The entity is returned unchanged, so onNext repeats the same ret_code
                        // check to pick success or failure.
                        return simpleResultEntity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<SimpleResultEntity>() {
                    @Override
                    public void onNext(SimpleResultEntity registerInfo) {
                        super.onNext(registerInfo);
                        // Success is decided by ret_code alone; the callback always receives true,
                        // never the entity.
                        if (registerInfo != null && registerInfo.ret_code == 1) {
                            responseSucceed(reference, true);
                        } else if (registerInfo != null && !IMStringUtils.isNullOrEmpty(registerInfo.msg)) {
                            responseFailed(reference, registerInfo.msg);
                        } else if (isTop) {
                            responseFailed(reference, "通知置顶失败");
                        } else {
                            responseFailed(reference, "取消置顶失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors use the same direction-based text; the Throwable is not
                        // forwarded.
                        if (isTop) {
                            responseFailed(reference, "通知置顶失败");
                        } else {
                            responseFailed(reference, "取消置顶失败");
                        }
                    }
                });
    }

    /**
     * 设置单聊置顶
     * @param disturber 单聊的好友id
     * @param isTopSticky 是否置顶
     * @param callback 回调
     */
    public static void setSingleChatTopState(final String disturber, final boolean isTopSticky, IMResultCallBack<Boolean> callback){
        final WeakReference<IMResultCallBack<Boolean>> reference = new WeakReference<>(callback);
        // A char concatenated with "" becomes a one-character string, so true sends "1" and false
        // sends "0". The state argument comes first and the friend id second.
        IMLoader.setSingleChatSticky(isTopSticky ? '1' + "" : '0' + "", disturber)// 置顶状态，0-不置顶 1-置顶
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, SimpleResultEntity>() {
                    @Override
                    public SimpleResultEntity apply(SimpleResultEntity simpleResultEntity) throws Exception {
                        // The local friend row is only changed after the server returns ret_code
                        // 1.
                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {
                            // The same boolean is stored as 1 or 0 in the contacts table, matching
                            // the "1"/"0" sent to the server.
                            IMManager.getInstance().getContactsDbManager().updateFriendSticky(disturber, isTopSticky ? 1 : 0);
                        }
                        return simpleResultEntity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<SimpleResultEntity>() {
                    @Override
                    public void onNext(SimpleResultEntity registerInfo) {
                        super.onNext(registerInfo);
                        if (registerInfo != null && registerInfo.ret_code == 1) {
                            responseSucceed(reference, true);
                        } else if (registerInfo != null && !IMStringUtils.isNullOrEmpty(registerInfo.msg)) {
                            responseFailed(reference, registerInfo.msg);
                        } else if (isTopSticky) {
                            responseFailed(reference, "置顶失败");
                        } else {
                            responseFailed(reference, "取消置顶失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isTopSticky) {
                            responseFailed(reference, "置顶失败");
                        } else {
                            responseFailed(reference, "取消置顶失败");
                        }
                    }
                });
    }

    /**
     * 设置群置顶
     * @param groupid 群聊id
     * @param isTopSticky 是否置顶
     * @param callback 回调
     */
    public static void setGroupChatTopState(final String groupid, final boolean isTopSticky, IMResultCallBack<Boolean> callback){
        final WeakReference<IMResultCallBack<Boolean>> reference = new WeakReference<>(callback);
        // Same "1"/"0" string encoding as setSingleChatTopState, with the state first and the
        // group id second.
        IMLoader.setGroupChatSticky(isTopSticky ? '1' + "" : '0' + "", groupid)// 置顶状态，0-不置顶 1-置顶
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, SimpleResultEntity>() {
                    @Override
                    public SimpleResultEntity apply(SimpleResultEntity simpleResultEntity) throws Exception {
                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {
                            // The group row in the contacts table gets 1 or 0 only after the
                            // server confirms with ret_code 1.
                            IMManager.getInstance().getContactsDbManager().updateGroupSticky(groupid, isTopSticky ? 1 : 0);
                        }
                        return simpleResultEntity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<SimpleResultEntity>() {
                    @Override
                    public void onNext(SimpleResultEntity registerInfo) {
                        super.onNext(registerInfo);
                        if (registerInfo != null && registerInfo.ret_code == 1) {
                            responseSucceed(reference, true);
                        } else if (registerInfo != null && !IMStringUtils.isNullOrEmpty(registerInfo.msg)) {
                            responseFailed(reference, registerInfo.msg);
                        } else if (isTopSticky) {
                            responseFailed(reference, "置顶失败");
                        } else {
                            responseFailed(reference, "取消置顶失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isTopSticky) {
                            responseFailed(reference, "置顶失败");
                        } else {
                            responseFailed(reference, "取消置顶失败");
                        }
                    }
                });
    }

    /**
     * 根据聊天用户id获取用户的通知配置
     * @param disturber 聊天用户id
     */
    public static void getNotificationConfigs(final String disturber, final IMDatabaseCallBack<NoticeConfigureInfo> callBack){
        // When no user is logged in, nothing runs and the callback is never invoked, so callers
        // must not wait on an answer in that state.
        if (IMManager.getInstance().isLogin()) {
            // The Callable defers the query until subscription, and it runs on whatever scheduler
            // IMBaseLoader.observe applies.
            IMBaseLoader.observe(Observable.fromCallable(new Callable<com.im.core.entity.NoticeConfigureInfo>() {
                @Override
                public com.im.core.entity.NoticeConfigureInfo call() throws Exception {
                    // If queryConfig returns null, RxJava 2's fromCallable signals an error
                    // instead of onNext, and this observer does not override onError, so the
                    // callback is not called.
                    return IMManager.getInstance().getNotificationStateDbManager().queryConfig(disturber);
                }
            }))
                    .subscribe(new IMBaseObserver<com.im.core.entity.NoticeConfigureInfo>() {

                        @Override
                        public void onNext(com.im.core.entity.NoticeConfigureInfo noticeConfigureInfo) {
                            super.onNext(noticeConfigureInfo);
                            // Unlike the server calls, the callback is held strongly here, and a
                            // null callback is allowed; the query still runs.
                            if (callBack != null) {
                                callBack.onResult(noticeConfigureInfo);
                            }
                        }
                    });
        }
    }

    /**
     * 获取所有聊天用户的通知配置
     */
    public static void getAllNotificationConfigs(final IMDatabaseCallBack<HashMap<String,NoticeConfigureInfo>> callBack){
        if (IMManager.getInstance().isLogin()) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<HashMap<String,com.im.core.entity.NoticeConfigureInfo>>() {
                @Override
                public HashMap<String,com.im.core.entity.NoticeConfigureInfo> call() throws Exception {
                    // The whole map returned by the notification db manager is delivered as is, in
                    // one onNext.
                    return IMManager.getInstance().getNotificationStateDbManager().queryConfigs();
                }
            }))
                    .subscribe(new IMBaseObserver<HashMap<String, NoticeConfigureInfo>>() {

                        @Override
                        public void onNext(HashMap<String,com.im.core.entity.NoticeConfigureInfo> hashMapOfMessage) {
                            super.onNext(hashMapOfMessage);
                            if (callBack != null) {
                                callBack.onResult(hashMapOfMessage);
                            }
                        }
                    });
        }
    }

    /**
     * 设置分组配置的附加过滤条件
     * @param additionalFilterCondition 附加条件
     */
    public static void setChatListCustomFilterCondition(String additionalFilterCondition){
        // Only stores the condition on the IMManager singleton. There is no login check and no
        // database write in this call.
        IMManager.getInstance().setChatListCustomFilterCondition(additionalFilterCondition);
    }

    /**
     * 根据聊天用户id更新数据库:chat表的自定义字段
     * @param userKey 聊天用户id
     * @param lable 自定义分组标签
     * @param customFilterCondition 设置分组配置的附加过滤条件
     */
    public static void updateChatListCustomInfo(final String userKey, final String lable,final String customFilterCondition, final IMDatabaseCallBack<Boolean> callBack){
        // Silently does nothing when logged out; the callback then receives no result.
        if (IMManager.getInstance().isLogin()) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    ContentValues contentValues = new ContentValues();
                    // Both columns are written on every call, even when one of the values is
                    // unchanged.
                    contentValues.put("chatlable", lable);
                    contentValues.put("customFilterCondition", customFilterCondition);
                    // Reports true only if at least one row changed. For example, a userKey with
                    // no chat row gives 0 and therefore false.
                    return IMManager.getInstance().getChatDbManager().updateChatCustomInfo(userKey, contentValues) > 0;
                }
            })).subscribe(new IMBaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    if(callBack!=null){
                        callBack.onResult(aBoolean);
                    }
                }
            });

        }
    }

    /**
     * 用户用户id更新聊天未读数
     * @param userKey 聊天用户id
     * @param chatCount 未读数
     */
    public static void updateChatListUnreadCount(final String userKey,
                                                 final int chatCount,final IMDatabaseCallBack<Boolean> callBack){
        // A negative count is ignored in the same way as being logged out: no update happens and
        // the callback is not called.
        if (IMManager.getInstance().isLogin() && chatCount >= 0) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    ContentValues contentValues = new ContentValues();
                    // newcount takes the given count, and state is derived from it.
                    contentValues.put("newcount", chatCount);
                    // State is stored as the string "0" when the count is zero and "1" otherwise.
                    // For example, chatCount = 3 writes newcount 3 and state "1", while chatCount
                    // = 0 writes newcount 0 and state "0".
                    if (chatCount == 0) {
                        contentValues.put("state", 0 + "");
                    } else {
                        contentValues.put("state", 1 + "");
                    }
                    // As with updateChatListCustomInfo, the result is true only when some row was
                    // actually updated.
                    return IMManager.getInstance().getChatDbManager().updateChatCustomInfo(userKey, contentValues) > 0;
                }
            })).subscribe(new IMBaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    if(callBack !=null){
                        callBack.onResult(aBoolean);
                    }
                }
            });
        }
    }

    /**
     * 获取表情分组
     */
    public static void getExpressionGroups(){

    }

    /**
     * 获取图片和视频消息
     * @param userKey 用户唯一标识
     */
    public static void getPicAndVideoChatMessage(String userKey){

    }

    /**
     * 根据传入的查询语句返回需要的chatList
     * @param sqlWhere 查询语句
     */
    public static void queryChatList(final String sqlWhere, final String[] param, final IMDatabaseCallBack<ArrayList<com.im.core.entity.IMChat>> callBack){
        if (IMManager.getInstance().isLogin()) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<com.im.core.entity.IMChat>>() {
                @Override
                public ArrayList<com.im.core.entity.IMChat> call() throws Exception {
                    // sqlWhere is appended right after the table name, so it must start with a
                    // clause such as "where ..." or "order by ...", or be empty. param is passed
                    // alongside the statement to the chat db manager.
                    String sql = "select * from chat " + sqlWhere;
                    // The third argument is true here and false in queryMessageList; apart from
                    // the table name, that is the only difference between the two queries.
                    return IMManager.getInstance().getChatDbManager().queryChatList(sql, param, true);
                }
            })).subscribe(new IMBaseObserver<ArrayList<com.im.core.entity.IMChat>>() {
                @Override
                public void onNext(ArrayList<com.im.core.entity.IMChat> imChats) {
                    super.onNext(imChats);
                    // There is no null check on this path, so callBack must be non-null.
                    callBack.onResult(imChats);
                }
            });

        }
    }

    /**
     * 根据sql查询语句检索符合搜搜的聊天消息
     * @param sqlWhere 查询语句
     * @param callBack 回调
     */
    public static void queryMessageList(final String sqlWhere, final String[] param, final IMDatabaseCallBack<ArrayList<com.im.core.entity.IMChat>> callBack){
        if (IMManager.getInstance().isLogin()) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<com.im.core.entity.IMChat>>() {
                @Override
                public ArrayList<com.im.core.entity.IMChat> call() throws Exception {
                    // Same construction as queryChatList but against the message table, so
                    // sqlWhere must again start with a clause keyword.
                    String sql = "select * from message " + sqlWhere;
                    return IMManager.getInstance().getChatDbManager().queryChatList(sql, param, false);
                }
            })).subscribe(new IMBaseObserver<ArrayList<com.im.core.entity.IMChat>>() {
                @Override
                public void onNext(ArrayList<com.im.core.entity.IMChat> list) {
                    super.onNext(list);
                    // The callback is required here as well; the list comes back as IMChat items.
                    callBack.onResult(list);
                }
            });

        }
    }

    /**
     * 插入聊天数据
     * @param imChat 会话用户
     * @param callBack 回调
     */
    public static void insertToChat(final com.im.core.entity.IMChat imChat, final IMDatabaseCallBack<Boolean> callBack){
        if (IMManager.getInstance().isLogin()) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The flags true and false are passed unchanged to insertToIM, and its outcome
                    // is not inspected.
                    IMManager.getInstance().getChatDbManager().insertToIM(imChat, true, false);
                    // True means only that insertToIM returned without throwing. A thrown
                    // exception becomes onError, and the callback is not called.
                    return true;
                }
            })).subscribe(new IMBaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    if(callBack !=null){
                        callBack.onResult(aBoolean);
                    }
                }
            });

        }
    }

    /**
     * 根据用户userKey删除聊天
     */
    public static void deleteListChat(final String userKey, final IMDatabaseCallBack<Boolean> callBack){
        if (IMManager.getInstance().isLogin()) {
            IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // Removes the chat for userKey through the chat db manager.
                    IMManager.getInstance().getChatDbManager().deleteListChat(userKey);
                    // As with insertToChat, true only means the delete call returned normally; it
                    // does not say whether a row existed.
                    return true;
                }
            })).subscribe(new IMBaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);
                    if(callBack !=null){
                        callBack.onResult(aBoolean);
                    }
                }
            });
        }
    }

    /**
     * TODO 解析URLInfo
     */
    public static synchronized void parseUrl(String url, final IMResultCallBack<ParsedURLInfo> callBack){
    }


    /**
     * TODO 根据关键字查询
     */
    public static void queryGifPath(String keyword){

    }

    /**
     * 注册监听发送消息
     */
    public static void registerSendChatObserver(Observer observer){
        // Registers with the SendChatManager singleton; pair every registration with
        // unRegisterSendChatObserver for the same observer.
        SendChatManager.getInstance().addObserver(observer);
    }

    /**
     * 取消监听发送消息
     */
    public static void unRegisterSendChatObserver(Observer observer){
        // Must be given the same observer instance that was registered.
        SendChatManager.getInstance().deleteObserver(observer);
    }

    /**
     * 发送消息
     */
    public static void sendMessage(IMChat imChat){
        // This is the plain send path: no upload and no compression happen here.
        SendChatManager.getInstance().sendChat(imChat);
    }

    /**
     * 上传并发送消息（不压缩）
     */
    public static void uploadAndSendMessage(IMChat imChat){
        // The middle path: the attachment is uploaded and then sent, without being compressed
        // first.
        SendChatManager.getInstance().uploadAndSend(imChat);
    }

    /**
     * 压缩、上传并发送消息
     */
    public static void compressUploadAndSendMessage(IMChat imChat){
        // The full path: compress, upload, then send, all handled by SendChatManager.
        SendChatManager.getInstance().compressUploadAndSend(imChat);
    }

    /**
     * 压缩视频
     */
    public static String compressVideo(String sourcePath, String destinationFolder, int quality){
        // Any exception is printed and turned into a null return, so null is the only failure
        // signal; on success, the string from Compressor is returned.
        try {
            // Compressor is obtained from the application object exposed by IMManager's
            // interfaces, not from an activity.
            return Compressor.with(IMManager.getInstance().getImInterfaces().getApplication()).compressVideo(sourcePath, destinationFolder, quality);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 压缩图片
     */
    public static String compressPic(String sourcePath, String destinationFolder) {
        try {
            // The argument order is reversed from this method's parameters: the destination folder
            // comes first, then the source wrapped in a File.
            return Compressor.with(IMManager.getInstance().getImInterfaces().getApplication()).compress(destinationFolder, new File(sourcePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 压缩图片
     * @param maxSize 压缩质量 80 -50 10 最高就是原来的大小
     */
    public static String compressPic(String sourcePath, String destinationFolder, int maxSize) {
        try {
            // maxSize is forwarded unchanged as the third argument; its meaning is described by
            // the comment above.
            return Compressor.with(IMManager.getInstance().getImInterfaces().getApplication()).compress(destinationFolder, new File(sourcePath), maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传图片（上传其他类型附件）
     */
    public static void uploadFile(String filePath, FileUploadListener fileUploadListener){
        // A new COSUploadManager is created on every call, so no upload state is shared between
        // calls; progress and results arrive only through the listener.
        new COSUploadManager().uploadFile(filePath, fileUploadListener);
    }

    /**
     * 上传视频
     */
    public static void uploadVideo(String videoPath, FileUploadListener fileUploadListener){
        // Same as uploadFile but routed to uploadVideo, again on a fresh manager.
        new COSUploadManager().uploadVideo(videoPath, fileUploadListener);
    }

    /**
     * Resolves the weak reference and does nothing when the reference itself or its referent is
     * null.
     */
    private static <T> void responseData(WeakReference<IMDatabaseCallBack<T>> callBackWeakReference, T result) {
        if (callBackWeakReference != null) {
            final IMDatabaseCallBack<T> callBack = callBackWeakReference.get();
            if (callBack != null) {
                // A callback that throws is caught and printed, so the exception does not escape
                // into the observer method that called this helper.
                try {
                    callBack.onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Delivers a success result through the weak reference; a collected callback is skipped
     * without notice.
     */
    private static <T> void responseSucceed(WeakReference<IMResultCallBack<T>> callBackWeakReference, T result) {
        if (callBackWeakReference != null) {
            final IMResultCallBack<T> callBack = callBackWeakReference.get();
            if (callBack != null) {
                try {
                    // Exceptions thrown by onSucceed are printed and swallowed, so the observer
                    // chain continues normally.
                    callBack.onSucceed(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * T only ties the reference to the callback type; failures always carry a message string
     * instead of a T.
     */
    private static <T> void responseFailed(WeakReference<IMResultCallBack<T>> callBackWeakReference, String result) {
        if (callBackWeakReference != null) {
            final IMResultCallBack<T> callBack = callBackWeakReference.get();
            if (callBack != null) {
                try {
                    // As in responseSucceed, an exception thrown by the callback is printed and
                    // not rethrown.
                    callBack.onFailed(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
