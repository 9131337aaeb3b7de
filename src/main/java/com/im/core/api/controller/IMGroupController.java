/*
 * Runs group-chat operations for the signed-in user and reports each outcome to a caller-supplied
 * callback. Most remote operations share one path: an IMLoader request on an io thread, then a map
 * step that checks ret_code and usually parses the reply's data into an IMChat, then local
 * database writes and a locally stored system notice passed to both chat observer managers, then a
 * main-thread observer that chooses success or failure text. The local query methods at the end
 * read the contacts database through IMBaseLoader and hand results to an IMDatabaseCallBack. Most
 * outcomes reach the caller through a WeakReference and the three helpers at the bottom, which
 * drop the result silently when the referent is gone. Local chat rows for a group are keyed by the
 * current user name, an underscore, the groupid and the suffix chat_.
 */
package com.im.core.api.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.GroupFlag;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.GroupListMembers;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMCreateGroupResult;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.interfaces.IMDatabaseCallBack;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.files.COSUploadManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.IMFileUtils;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.request.ChatHttp;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.request.IMLoader;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMCoreTools;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Holds no state of its own: every method is static and shares state only through the IMManager
 * singleton, ChatInit's current user name and the databases and preferences it writes.
 */
public class IMGroupController {

    /**
     * 创建群聊
     * @param members  创建群聊成员
     * @param groupName  群聊名称
     * @param groupNotice  群聊简介
     */
    public static void createGroup(ArrayList<Contacts> members, String groupName, String groupNotice, boolean isPublic, final IMResultCallBack<IMCreateGroupResult> callBack){
        // Successful results go out through this weak reference, while the early failure below and
        // onError call callBack directly.
        final WeakReference<IMResultCallBack<IMCreateGroupResult>> reference = new WeakReference<>(callBack);

        // A null or empty list fails at once on the calling thread, before any request is made and
        // before anything is written locally.
        if(members == null || members.size() == 0){
            callBack.onFailed("建群失败");
            return;
        }
        // selectMember maps each imusername to its Contacts so classifyMember can turn the
        // server's per-member entries back into contacts for the tip names; a repeated imusername
        // keeps only the last Contacts but still appears twice in memberStr.
        final HashMap<String, Contacts> selectMember = new HashMap<>();
        StringBuilder memberStr = new StringBuilder();
        StringBuilder memberNickStr = new StringBuilder();

        for (int i = 0; i < members.size(); i++) {
            selectMember.put(members.get(i).imusername, members.get(i));
            // Each name gets a leading comma, and substring(1) at the request drops the first one;
            // for example u1 and u2 build ",u1,u2" and send "u1,u2".
            memberStr.append(",").append(members.get(i).imusername);

            // Only the first three nicknames are joined, with no separator, for the fallback
            // notice used when no member got in.
            if(i < 3){
                memberNickStr.append(NickNameUtil.getNickName(members.get(i)));
            }
        }
        // In RxJava only the subscribeOn nearest the source picks the thread, so the request and
        // the map run on an io thread; observeOn then moves onNext and onError to the main thread.
        IMLoader.batchInviteCreate(memberStr.substring(1), groupName, groupNotice, isPublic)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, IMCreateGroupResult>() {
                    // Turns the reply into an IMCreateGroupResult; isSucceed stays false unless
                    // the message check and a non-empty msgContent both pass, and local rows are
                    // written only on that success path.
                    @Override
                    public IMCreateGroupResult apply(SimpleResultEntity entity) throws Exception {
                        IMCreateGroupResult result = new IMCreateGroupResult();
                        // A null entity, a ret_code other than 1 or empty data is a failure; the
                        // server's msg, when present, becomes the tip, otherwise onNext falls back
                        // to its generic retry text.
                        if(entity == null || entity.ret_code != 1 || IMStringUtils.isNullOrEmpty(entity.data)){
                            if(entity != null && !IMStringUtils.isNullOrEmpty(entity.msg)){
                                result.tips = entity.msg;
                            }
                            return result;
                        }
                        StringBuilder tipsContent = new StringBuilder();

                        // If parsing fails or chat.message is null, the exception reaches onError
                        // and the caller gets the generic failure text.
                        IMChat chat = JSON.parseObject(entity.data, IMChat.class);
                        // chat.message is a comma list; creation succeeds only with more than two
                        // fields and "1" as the second. For example "g1,1,x" passes, while "g1,1"
                        // or "g1,0,x" returns a result with no tips.
                        String[] strings = chat.message.split(",");
                        if(strings.length > 2 && "1".equals(strings[1]) && !IMStringUtils.isNullOrEmpty(chat.msgContent)){
                            result.isSucceed = true;
                            result.groupid = chat.groupid;

                            // msgContent holds one entry per invited member, separated by ';'.
                            // classifyMember groups them into lists under integer keys, and each
                            // non-empty list adds one fragment naming its users, each fragment
                            // starting with a full-width comma.
                            String[] successGroupStr = chat.msgContent.split(";");
                            SparseArray memberArray = IMCoreTools.classifyMember(chat.groupid, successGroupStr, selectMember);
                            // SparseArray.get returns null for an absent key, so every list is
                            // null-checked before its size is read.
                            if(memberArray.get(0) != null
                                    && ((ArrayList) memberArray.get(0)).size() > 0){
                                tipsContent.append("，").append("用户")
                                        .append(IMCoreTools.getTipsName((ArrayList) memberArray.get(0)))
                                        .append("不是合法用户，无法加入");
                            }
                            if(memberArray.get(2) != null
                                    && ((ArrayList) memberArray.get(2)).size() > 0){
                                tipsContent.append("，").append("群成员已达到上限人数，")
                                        .append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(2)))
                                        .append("无法加入");
                            }
                            if(memberArray.get(5) != null
                                    && ((ArrayList) memberArray.get(5)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(5)))
                                        .append("已被群主拉黑，无法加入");
                            }
                            if(memberArray.get(4) != null
                                    && ((ArrayList) memberArray.get(4)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(4)))
                                        .append("无法获取到群信息");
                            }
                            if(memberArray.get(6) != null
                                    && ((ArrayList) memberArray.get(6)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(6)))
                                        .append("已在该群");
                            }
                            if(memberArray.get(8) != null
                                    && ((ArrayList) memberArray.get(8)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(8)))
                                        .append("无法加入私有群");
                            }
                            // Key 1 names the members who got in and becomes the notice text. When
                            // it is empty, the notice reports failure using the first three
                            // nicknames, plus a count when three or more were chosen; for example
                            // five members give three names followed by 等5人.
                            if(memberArray.get(1) != null
                                    && ((ArrayList) memberArray.get(1)).size() > 0){
                                chat.message = "你邀请" + IMCoreTools.getTipsName((ArrayList) memberArray.get(1)) + "加入了群聊";
                            }else{
                                chat.message = "你邀请" + memberNickStr + (members.size() >= 3 ? "等"+ members.size() +"人" : "") + "进群失败";
                            }
                            // Tips stay empty when no fragment was added; otherwise the fragments
                            // follow a fixed creation prefix, so the caller has text only when
                            // some members were turned away.
                            result.tips = (tipsContent.length() == 0 ? "" : "创建群聊成功" + tipsContent.toString());

                            // The notice is normalized before storage: recipient and sender come
                            // from sendto and form, and user_key is the user name + "_" + groupid
                            // + "chat_"; for example u1 and g9 give u1_g9chat_, the key exitGroup
                            // deletes by.
                            chat.tousername = chat.sendto;
                            chat.username = chat.form;
                            chat.state = "1";
                            chat.unReadState = "1";
                            chat.newcount = 0;
                            chat.isComMsg = 0;
                            chat.user_key = ChatInit.getImusername() + "_" + chat.groupid + "chat_";
                            // The row is inserted first, then the same IMChat is handed to both
                            // observer managers.
                            IMManager.getInstance().getChatDbManager().insertToIM(chat, true, true);
                            IMManager.getInstance().getChatMsgManager().notifyObservers(chat);
                            IMManager.getInstance().getChatMsgRevManager().notifyObservers(chat);

                            // The group's info is requested for the new groupid after the notice
                            // is stored, still inside map on the io thread.
                            SynchSingleGroupManager manager = new SynchSingleGroupManager(IMManager.getInstance().getImInterfaces().getApplication(), result.groupid, null);
                            manager.getGroupInfo(result.groupid);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<IMCreateGroupResult>(){
                    @Override
                    public void onNext(IMCreateGroupResult result) {
                        super.onNext(result);
                        // isSucceed alone decides success; a failed result carries the server tip
                        // when one was set, otherwise the generic retry text.
                        if(result.isSucceed){
                            responseSucceed(reference, result);
                        }else if(!IMStringUtils.isNullOrEmpty(result.tips)){
                            responseFailed(reference, result.tips);
                        }else{
                            responseFailed(reference, "创建群聊失败，请重试！");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors from the request, JSON parsing or the local writes in map all end
                        // here.
                        callBack.onFailed("创建群聊失败，请重试！");
                    }
                });
    }

    /**
     * 预搜索群
     */
    public static void preSearchGroup(final String groupid, IMResultCallBack<GroupInfo> callBack){
        // Checks the local contacts database first and goes to the network only when the group is
        // not stored locally.
        final WeakReference<IMResultCallBack<GroupInfo>> reference = new WeakReference<>(callBack);
        IMBaseLoader.observe(Observable.fromCallable(new Callable<GroupInfo>() {
            @Override
            public GroupInfo call() throws Exception {
                GroupInfo groupInfo = IMManager.getInstance().getContactsDbManager().queryGroupInfo(groupid);
                if(groupInfo == null){
                    // Both blocking network calls run whenever the local lookup misses, even if
                    // the group list then comes back empty.
                    ArrayList<GroupInfo> groups = IMLoader.getGroupInfosCall(groupid);
                    ArrayList<GroupListMembers> members = IMLoader.getGroupMemberListCall(groupid);

                    // The remote group is used only when exactly one comes back. Its count is
                    // overwritten only when exactly one member list with a non-null userlist also
                    // comes back; otherwise it keeps the parsed value.
                    if(groups != null && groups.size() == 1){
                        groupInfo = groups.get(0);
                        if(members != null && members.size() == 1 && members.get(0).userlist != null){
                            groupInfo.count = members.get(0).userlist.size();
                        }
                    }
                }
                // In RxJava 2 a null returned from fromCallable becomes a NullPointerException
                // sent to onError, so a group found nowhere reaches the caller through onError
                // with the same failure text.
                return groupInfo;
            }
        })).subscribe(new IMBaseObserver<GroupInfo>() {
            @Override
            public void onNext(GroupInfo groupInfo) {
                super.onNext(groupInfo);
                if(groupInfo != null){
                    responseSucceed(reference, groupInfo);
                }else{
                    responseFailed(reference, "群信息查询失败，请重试");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                responseFailed(reference, "群信息查询失败，请重试");
            }
        });
    }

    /**
     * 加入群聊
     * @param groupid  群ID
     */
    public static void joinGroup(final String groupid, final IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        IMLoader.joinGroup(groupid)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, String>() {
                    @Override
                    public String apply(SimpleResultEntity result) throws Exception {
                        // Each failure case maps to its own failure text; onNext tells success
                        // apart only by comparing with the success string returned at the end.
                        if(result == null || result.ret_code != 1 || IMStringUtils.isNullOrEmpty(result.data)){
                            return "加入失败";
                        }
                        IMChat chat = JSON.parseObject(result.data, IMChat.class);
                        // The second comma field must be "1" or "5" to count as joined; any other
                        // value, or fewer than two fields, returns the text about the group being
                        // full.
                        String[] contentStr = chat.message.split(",");
                        if(contentStr.length < 2 || !("1".equals(contentStr[1]) || "5".equals(contentStr[1]) ) ){
                            return "您所添加群人员已满，请试试其他群";
                        }
                        // Unlike create and invite, the join notice sets isComMsg to 1, and its
                        // groupid and user_key come from the reply's first field rather than the
                        // groupid argument, which is used only for the refresh below.
                        chat.isComMsg = 1;
                        chat.groupid = chat.message.split(",")[0];
                        chat.user_key = ChatInit.getImusername() + "_" + chat.message.split(",")[0] + "chat_";
                        // The reply's message is overwritten with local welcome text only after
                        // all its fields have been read.
                        chat.message = "欢迎您加入群聊";
                        chat.unReadState = "1";
                        IMManager.getInstance().getChatDbManager().insertToIM(chat, true, true);
                        IMManager.getInstance().getChatMsgManager().notifyObservers(chat);
                        IMManager.getInstance().getChatMsgRevManager().notifyObservers(chat);

                        SynchSingleGroupManager manager = new SynchSingleGroupManager(IMManager.getInstance().getImInterfaces().getApplication(), groupid, null);
                        manager.getGroupInfo(groupid);
                        return "加群成功";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<String>(){
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        if("加群成功".equals(s)){
                            responseSucceed(reference, "加群成功");
                        }else{
                            responseFailed(reference, s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "加入失败");
                    }
                });
    }

    /**
     * 群聊 加人
     * @param groupid  群ID
     * @param members  新加入成员列表
     */
    public static void groupInvite(String groupid, ArrayList<Contacts> members, IMResultCallBack<IMCreateGroupResult> callBack){
        // members must be non-null and non-empty; an empty list leaves memberStr empty, and
        // substring(1) then throws on the calling thread before any request.
        final WeakReference<IMResultCallBack<IMCreateGroupResult>> reference = new WeakReference<>(callBack);
        StringBuilder memberStr = new StringBuilder();
        final HashMap<String, Contacts> selectMember = new HashMap<>();
        StringBuilder memberNickStr = new StringBuilder();

        // Builds the same lookup map, comma list and three-nickname fallback as createGroup.
        for (int i = 0; i < members.size(); i++) {
            selectMember.put(members.get(i).imusername, members.get(i));
            memberStr.append(",").append(members.get(i).imusername);

            if(i < 3){
                memberNickStr.append(NickNameUtil.getNickName(members.get(i)));
            }
        }
        IMLoader.batchInvite(groupid, memberStr.substring(1))
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, IMCreateGroupResult>() {
                    @Override
                    public IMCreateGroupResult apply(SimpleResultEntity entity) throws Exception {
                        IMCreateGroupResult result = new IMCreateGroupResult();
                        // A failed reply yields an empty result with isSucceed false and no tips,
                        // and it is still passed to onSucceed below, so callers must check
                        // isSucceed.
                        if(entity == null || entity.ret_code != 1 || IMStringUtils.isNullOrEmpty(entity.data)){
                            return result;
                        }
                        StringBuilder tipsContent = new StringBuilder();
                        IMChat chat = JSON.parseObject(entity.data, IMChat.class);
                        // Unlike createGroup, the reply's message fields are not checked; a
                        // non-empty msgContent alone is enough for success.
                        if(!IMStringUtils.isNullOrEmpty(chat.msgContent)){
                            result.isSucceed = true;
                            result.groupid =  chat.groupid;

                            String[] successGroupStr = chat.msgContent.split(";");
                            SparseArray memberArray = IMCoreTools.classifyMember(chat.groupid, successGroupStr, selectMember);
                            if(memberArray.get(0) != null
                                    && ((ArrayList) memberArray.get(0)).size() > 0){
                                tipsContent.append("，").append("用户")
                                        .append(IMCoreTools.getTipsName((ArrayList) memberArray.get(0)))
                                        .append("不是合法用户，无法加入");
                            }
                            if(memberArray.get(2) != null
                                    && ((ArrayList) memberArray.get(2)).size() > 0){
                                tipsContent.append("，").append("群成员已达到上限人数，")
                                        .append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(2)))
                                        .append("无法加入");
                            }
                            if(memberArray.get(5) != null
                                    && ((ArrayList) memberArray.get(5)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(5)))
                                        .append("已被群主拉黑，无法加入");
                            }
                            if(memberArray.get(4) != null
                                    && ((ArrayList) memberArray.get(4)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(4)))
                                        .append("无法获取到群信息");
                            }
                            if(memberArray.get(6) != null
                                    && ((ArrayList) memberArray.get(6)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(6)))
                                        .append("已在该群");
                            }
                            if(memberArray.get(8) != null
                                    && ((ArrayList) memberArray.get(8)).size() > 0){
                                tipsContent.append("，").append("用户").append(IMCoreTools.getTipsName((ArrayList) memberArray.get(8)))
                                        .append("无法加入私有群");
                            }
                            if(memberArray.get(1) != null
                                    && ((ArrayList) memberArray.get(1)).size() > 0){
                                chat.message = "你邀请" + IMCoreTools.getTipsName((ArrayList) memberArray.get(1)) + "加入了群聊";
                            }else{
                                chat.message = "你邀请" + memberNickStr + (members.size() >= 3 ? "等"+ members.size() +"人" : "") + "进群失败";
                            }
                            // The leading full-width comma is cut off instead of adding a prefix,
                            // so the tip starts directly with the first fragment.
                            result.tips = (tipsContent.length() == 0 ? "" : tipsContent.substring(1));

                            chat.tousername = chat.sendto;
                            chat.username = chat.form;
                            chat.state = "1";
                            chat.unReadState = "1";
                            chat.newcount = 0;
                            chat.isComMsg = 0;
                            chat.user_key = ChatInit.getImusername() + "_" + chat.groupid + "chat_";
                            IMManager.getInstance().getChatDbManager().insertToIM(chat, true, true);
                            IMManager.getInstance().getChatMsgManager().notifyObservers(chat);
                            IMManager.getInstance().getChatMsgRevManager().notifyObservers(chat);

                            SynchSingleGroupManager manager = new SynchSingleGroupManager(IMManager.getInstance().getImInterfaces().getApplication(), result.groupid, null);
                            manager.getGroupInfo(result.groupid);
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<IMCreateGroupResult>(){
                    @Override
                    public void onNext(IMCreateGroupResult result) {
                        super.onNext(result);
                        // onNext always reports success whatever isSucceed says; only an exception
                        // from the request, parsing or local writes reaches the failure text.
                        responseSucceed(reference, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "添加失败");
                    }
                });
    }

    /**
     * 移除群成员
     * @param groupid            群ID
     * @param memberStr          移除成员账号
     * @param needShowKickTips   true 显示移除 false 不显示
     */
    public static void groupKick(String groupid, String memberStr, boolean needShowKickTips, IMResultCallBack<IMChat> callBack){
        // memberStr is sent unchanged. The result is the locally built notice IMChat, and the
        // caller gets failure when nobody was removed.
        final WeakReference<IMResultCallBack<IMChat>> reference = new WeakReference<>(callBack);
        IMLoader.batchKick(groupid, memberStr)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, IMChat>() {
                    @Override
                    public IMChat apply(SimpleResultEntity entity) throws Exception {
                        if(entity == null || entity.ret_code != 1 || IMStringUtils.isNullOrEmpty(entity.data)){
                            // In RxJava 2 a null from map becomes a NullPointerException sent to
                            // onError, so every null return in this map reaches the caller as the
                            // same failure text.
                            return null;
                        }
                        IMChat chat = JSON.parseObject(entity.data, IMChat.class);
                        // At least two comma fields with "1" as the second are required. A null
                        // message or msgContent makes split throw, which onError reports as
                        // failure.
                        String[] strings = chat.message.split(",");
                        if(strings.length < 2 || !"1".equals(strings[1])){
                            return null;
                        }
                        String[] groups = chat.msgContent.split(";");
                        // classifyKickMember groups the per-member entries. Only key 1 is used,
                        // holding the removed members named in the notice; when it is empty the
                        // call fails even though the server accepted the request.
                        SparseArray memberArray = IMCoreTools.classifyKickMember(chat.groupid, groups);
                        if(memberArray.get(1) != null
                                && ((ArrayList) memberArray.get(1)).size() > 0)
                        {
                            chat.message = "你将" + IMCoreTools.getTipsName((ArrayList) memberArray.get(1)) + "移出了群聊";

                            chat.tousername = chat.sendto;
                            chat.username = chat.form;
                            chat.state = "1";
                            chat.unReadState = "1";
                            chat.newcount = 0;
                            chat.isComMsg = 0;
                            chat.user_key = ChatInit.getImusername() + "_" + chat.groupid + "chat_";

                            // The group refresh runs whenever someone was removed, regardless of
                            // needShowKickTips.
                            SynchSingleGroupManager manager = new SynchSingleGroupManager(IMManager.getInstance().getImInterfaces().getApplication(), chat.groupid, null);
                            manager.getGroupInfo(chat.groupid);

                            // needShowKickTips only controls whether the notice is stored and
                            // broadcast; the built chat is returned to the caller either way.
                            if(needShowKickTips){
                                IMManager.getInstance().getChatDbManager().insertToIM(chat, true, true);
                                IMManager.getInstance().getChatMsgManager().notifyObservers(chat);
                                IMManager.getInstance().getChatMsgRevManager().notifyObservers(chat);
                            }

                            return chat;
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new IMBaseObserver<IMChat>(){
                     @Override
                     public void onNext(IMChat chat) {
                         super.onNext(chat);
                         if(chat != null){
                             responseSucceed(reference, chat);
                         }else{
                             responseFailed(reference, "删除失败");
                         }
                     }

                     @Override
                     public void onError(Throwable e) {
                         super.onError(e);
                         responseFailed(reference, "删除失败");
                     }
                 });
    }

    /**
     * 退群
     */
    public static void exitGroup(final String groupid, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        IMLoader.exitGroup(groupid)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity entity) throws Exception {
                        if(entity == null || entity.ret_code != 1 || IMStringUtils.isNullOrEmpty(entity.data)){
                            return false;
                        }
                        IMChat chat = JSON.parseObject(entity.data, IMChat.class);
                        String[] strings = chat.message.split(",");
                        // The reply must name this groupid in its first field and carry "1" or "2"
                        // in the second; for groupid g9, "g9,2" passes and "g8,1" does not. Only
                        // then is local data removed.
                        if(strings.length < 2 || !(strings[0].equals(groupid) && ("1".equals(strings[1])
                                || "2".equals(strings[1])) ) ){
                            return false;
                        }
                        // Deletes the group's chat list by the same user_key the other methods
                        // insert under, then the group's info row, so a rejected exit leaves local
                        // data untouched.
                        IMManager.getInstance().getChatDbManager().deleteListChat(ChatInit.getImusername() + "_" + groupid + "chat_");
                        IMManager.getInstance().getContactsDbManager().deleteGroupInfo(groupid);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean isExit) {
                        super.onNext(isExit);
                        if(isExit){
                            responseSucceed(reference, "退群成功");
                        }else{
                            responseFailed(reference, "退群失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "退群失败");
                    }
                });
    }

    /**
     * 更改群头像
     */
    public static void updateGroupLogo(final String groupid, File filePath, IMResultCallBack<String> callBack){
        // Works in two stages: the file is uploaded first, and only a successful upload's returned
        // string is sent to the server as the new logo and passed back on success.
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        COSUploadManager manager = new COSUploadManager();
        // filePath must be non-null, since getPath is read before the upload starts.
        manager.uploadFile(filePath.getPath(), new FileBackDataI() {
            @Override
            public void onPostBack(final String data, boolean isSuccess) {
                if(isSuccess){
                    IMLoader.updateGroupLogo(groupid, data)
                            .subscribeOn(Schedulers.io())
                            .map(new Function<SimpleResultEntity, Boolean>() {

                                @Override
                                public Boolean apply(SimpleResultEntity result) throws Exception {
                                    // Only ret_code is checked; on 1 the uploaded string is stored
                                    // in the group's avatar column.
                                    if(result != null && result.ret_code == 1){
                                        ContentValues values = new ContentValues();
                                        values.put("avatar", data);
                                        IMManager.getInstance().getContactsDbManager()
                                                .updateGroupProperty(values, groupid);
                                        return true;
                                    }
                                    return false;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new IMBaseObserver<Boolean>(){
                                @Override
                                public void onSubscribe(Disposable d) {
                                    super.onSubscribe(d);
                                }

                                @Override
                                public void onNext(Boolean isUpdate) {
                                    super.onNext(isUpdate);
                                    if(isUpdate){
                                        responseSucceed(reference, data);
                                    }else{
                                        responseFailed(reference, "修改失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    responseFailed(reference, "修改失败");
                                }
                            });
                }else{
                    // Upload failure is reported straight from the upload callback, outside any Rx
                    // chain, so it runs on whichever thread the upload manager calls back on.
                    responseFailed(reference, "上传失败");
                }
            }
        });
    }

    /**
     * 更新群名称
     */
    public static void updateGroupName(final String groupid, final String groupName, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        IMLoader.modifyGroup(groupid, groupName)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, String>() {

                    @Override
                    public String apply(SimpleResultEntity entity) throws Exception{
                        // On failure the server msg, when present, is returned as the failure
                        // text, otherwise a fixed failure string.
                        if(entity == null || entity.ret_code != 1 || IMStringUtils.isNullOrEmpty(entity.data)){
                            if(entity != null && !IMStringUtils.isNullOrEmpty(entity.msg)){
                                return entity.msg;
                            }
                            return "修改失败";
                        }
                        // The first two entries of the result go to groupspell and groupacronym
                        // and are stored together with the new name.
                        String[] spells = IMStringUtils.synchInfoSepellAndAcronym(groupName);
                        ContentValues values = new ContentValues();
                        values.put("groupname", groupName);
                        values.put("groupspell", spells[0]);
                        values.put("groupacronym", spells[1]);
                        IMManager.getInstance().getContactsDbManager().updateGroupProperty(values, groupid);

                        // The reply's data must parse as an IMChat. Its notice gets a fresh random
                        // messagekey and local text built from groupName.
                        IMChat extraMsgChat = JSON.parseObject(entity.data,IMChat.class);
                        extraMsgChat.tousername = extraMsgChat.sendto;
                        extraMsgChat.username = extraMsgChat.form;
                        extraMsgChat.state = "1";
                        extraMsgChat.unReadState = "1";
                        extraMsgChat.newcount = 0;
                        extraMsgChat.isComMsg = 0;
                        extraMsgChat.messagekey = UUID.randomUUID().toString();
                        extraMsgChat.user_key = ChatInit.getImusername() + "_" +extraMsgChat.groupid + "chat_" ;
                        extraMsgChat.message = "你修改群名称为" + groupName;
                        IMManager.getInstance().getChatDbManager().insertToIM(extraMsgChat, true, true);
                        IMManager.getInstance().getChatMsgManager().notifyObservers(extraMsgChat);
                        IMManager.getInstance().getChatMsgRevManager().notifyObservers(extraMsgChat);
                        // onNext treats only this exact string as success, so any text returned on
                        // failure must differ from it.
                        return "修改成功";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<String>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onNext(String info) {
                        super.onNext(info);
                        if("修改成功".equals(info)){
                            responseSucceed(reference, info);
                        }else{
                            responseFailed(reference, info);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "修改失败");
                    }
                });
    }

    /**
     * 修改群名片
     */
    public static void updateCardName(final String groupid, final String cardName, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        IMLoader.updateGroupCardName(groupid, cardName)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity gcUpdate) throws Exception{
                        // Only ret_code is checked here, not data. On success the new card name is
                        // written to the current user's member row in this group.
                        if(gcUpdate == null || gcUpdate.ret_code != 1){
                            return false;
                        }
                        ContentValues values = new ContentValues();
                        values.put("cardname", cardName);
                        IMManager.getInstance().getContactsDbManager()
                                .updateGroupMemberProperty(values, ChatInit.getImusername(), groupid);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onNext(Boolean isCg) {
                        super.onNext(isCg);
                        if(isCg){
                            responseSucceed(reference, "修改成功");
                        }else{
                            responseFailed(reference, "修改失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "修改失败");
                    }
                });
    }

    /**
     * 修改群公告
     */
    public static void updateNotice(final String groupid, final String notice, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);

        IMLoader.setGroupNotice(groupid, notice)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity gcUpdate) throws Exception {
                        // Unlike updateCardName, non-empty data is also required; only then is the
                        // notice text stored locally.
                        if(gcUpdate == null || gcUpdate.ret_code != 1 || IMStringUtils.isNullOrEmpty(gcUpdate.data)){
                            return false;
                        }
                        ContentValues values = new ContentValues();
                        values.put("groupnotice", notice);
                        IMManager.getInstance().getContactsDbManager().updateGroupProperty(values, groupid);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>(){

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        if(success){
                            responseSucceed(reference, "修改成功");
                        }else{
                            responseFailed(reference, "修改失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        responseFailed(reference, "修改失败");
                    }
                });
    }

    /**
     * 设置群 忽略
     */
    public static void updateIgnoreState(final String groupid, final boolean isIgnoreNotice, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);

        IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // setGroupFlag is a blocking call made inside the callable; a reply whose value is
                // "1" counts as success, and anything else, including null, is failure.
                GroupFlag groupFlag = ChatHttpApi.setGroupFlag(groupid, isIgnoreNotice);
                if(groupFlag != null && "1".equals(groupFlag.value)){
                    ContentValues values = new ContentValues();
                    // The stored value is the inverse of the flag: ignoring writes "0" and not
                    // ignoring writes "1", to both the attribute column and the preference.
                    values.put("attribute", isIgnoreNotice ? "0" : "1");
                    IMManager.getInstance().getContactsDbManager().updateGroupProperty(values, groupid);
                    // The preference file is per user, named with a _msgignore suffix and keyed by
                    // groupid; apply commits the edit asynchronously.
                    SharedPreferences preferences = IMManager.getInstance().getImInterfaces().getApplication()
                            .getSharedPreferences(ChatInit.getImusername() + "_msgignore" ,Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(groupid, isIgnoreNotice ? "0" : "1");
                    editor.apply();
                    return true;
                }
                return false;
            }
        })).subscribe(new IMBaseObserver<Boolean>(){
            @Override
            public void onNext(Boolean isCg) {
                super.onNext(isCg);
                if(isCg){
                    responseSucceed(reference, "设置成功");
                }else{
                    responseFailed(reference, "设置失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                responseFailed(reference, "设置失败");
            }
        });
    }

    /**
     * 设置群 公开/私有
     */
    public static void setGroupPublicState(final String groupid, final boolean isPublic, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        IMLoader.setGroupType(groupid, isPublic)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResult) throws Exception {
                        boolean isCg = (simpleResult != null && simpleResult.ret_code == 1);
                        if(isCg){
                            ContentValues values = new ContentValues();
                            // feature is the inverse of isPublic: 1 ^ 1 = 0 for public, 1 ^ 0 = 1
                            // for private.
                            values.put("feature", 1 ^ (isPublic ? 1 : 0));
                            IMManager.getInstance().getContactsDbManager().updateGroupProperty(values, groupid);
                        }
                        return isCg;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean isCg) {
                        if(isCg){
                            responseSucceed(reference, "设置成功");
                        }else{
                            responseFailed(reference, "设置失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseFailed(reference, "设置失败");
                    }
                });
    }

    /**
     * 转让群
     */
    public static void transferGroupHost(final String groupid, final String username, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        IMLoader.transferGroup(groupid, username)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResult) throws Exception {
                        // Success needs ret_code 1 and non-empty data, because data is parsed into
                        // the notice chat.
                        boolean isCg = simpleResult != null && simpleResult.ret_code == 1 && !IMStringUtils.isNullOrEmpty(simpleResult.data);
                        if(isCg){
                            Context context = IMManager.getInstance().getImInterfaces().getApplication();
                            IMChat extraMsgChat = JSON.parseObject(simpleResult.data,IMChat.class);
                            // The new owner's nickname is looked up for this group before the
                            // group refresh below runs.
                            extraMsgChat.message = "你将群主转让给" + NickNameUtil.getNickName(username, groupid);
                            extraMsgChat.messagekey = UUID.randomUUID().toString();
                            extraMsgChat.tousername = extraMsgChat.sendto;
                            extraMsgChat.username = extraMsgChat.form;
                            extraMsgChat.state = "1";
                            extraMsgChat.unReadState = "1";
                            extraMsgChat.newcount = 0;
                            extraMsgChat.isComMsg = 0;
                            extraMsgChat.user_key = ChatInit.getImusername() + "_" + extraMsgChat.groupid + "chat_" ;
                            // The notice is inserted through a new MessageDbManager built on the
                            // application context rather than IMManager's chat database manager,
                            // then notified the same way as in the other methods.
                            MessageDbManager messageDbManager = new MessageDbManager(context);
                            messageDbManager.insertToIM(extraMsgChat, true, true);
                            IMManager.getInstance().getChatMsgManager().notifyObservers(extraMsgChat);
                            IMManager.getInstance().getChatMsgRevManager().notifyObservers(extraMsgChat);

                            SynchSingleGroupManager manager = new SynchSingleGroupManager(context, groupid, null);
                            manager.getGroupInfo(groupid);
                        }
                        return isCg;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean isCg) {
                        if(isCg){
                            responseSucceed(reference, "转让成功");
                        }else{
                            responseFailed(reference, "转让失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseFailed(reference, "转让失败");
                    }
                });

    }

    /**
     * 设置群管理员
     *
     * @param username       被设置的人
     * @param isSetManager  true 设置管理员 false 解除管理员
     */
    public static void setGroupManagers(final String groupid, final String username, final boolean isSetManager, IMResultCallBack<String> callBack){
        final WeakReference<IMResultCallBack<String>> reference = new WeakReference<>(callBack);
        // isSetManager chooses the action string sent with the request: add when true, cancel when
        // false.
        IMLoader.setGroupManager(groupid, username, isSetManager ? "add" : "cancel")
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {
                        boolean isCg = (simpleResultEntity != null && simpleResultEntity.ret_code == 1);
                        if(isCg){
                            ContentValues values = new ContentValues();
                            // On success the member's role column becomes 2 when adding and 3 when
                            // cancelling.
                            values.put("role", isSetManager ? 2 : 3);
                            IMManager.getInstance().getContactsDbManager().updateGroupMemberProperty(values, username, groupid);
                        }
                        return isCg;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>(){
                    @Override
                    public void onNext(Boolean isCg) {
                        if(isCg){
                            responseSucceed(reference, "设置成功");
                        }else{
                            responseFailed(reference, "设置失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseFailed(reference, "设置失败");
                    }
                });
    }

    /**
     * 获取群活动
     */
    public static void getGroupActives(String groupid, IMResultCallBack<ArrayList<GroupActivitiesEntity.GroupActivity>> callBack, Activity activity){
        final WeakReference<IMResultCallBack<ArrayList<GroupActivitiesEntity.GroupActivity>>> reference = new WeakReference<>(callBack);
        // The activity is passed to IMBaseLoader.observe along with the chain.
        IMBaseLoader.observe(IMLoader.getGroupActivities(groupid)
                .subscribeOn(Schedulers.io())
                .map(new Function<GroupActivitiesEntity, ArrayList<GroupActivitiesEntity.GroupActivity>>() {

                    @Override
                    public ArrayList<GroupActivitiesEntity.GroupActivity> apply(GroupActivitiesEntity groupActivitiesEntity) throws Exception {
                        if(groupActivitiesEntity != null && groupActivitiesEntity.ret_code == 1 && groupActivitiesEntity.data != null){
                            return groupActivitiesEntity.data;
                        }
                        // A null here becomes a NullPointerException in onError under RxJava 2,
                        // which still gives the caller the failure text.
                        return null;
                    }
                }), activity).subscribe(new IMBaseObserver<ArrayList<GroupActivitiesEntity.GroupActivity>>(){
                    @Override
                    public void onNext(ArrayList<GroupActivitiesEntity.GroupActivity> actives) {
                        super.onNext(actives);
                        // An empty list also counts as failure, so onSucceed is only ever called
                        // with at least one activity.
                        if(actives == null || actives.size() <= 0){
                            responseFailed(reference, "获取失败");
                        }else{
                            responseSucceed(reference, actives);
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
     * 获取群二维码
     */
    public static void getGroupQRCodeFile(final String groupid, final IMResultCallBack<File> callBack){
        final WeakReference<IMResultCallBack<File>> reference = new WeakReference<>(callBack);
        IMBaseLoader.observe(Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // Uses the image cache directory when external storage is mounted, otherwise a
                // pic_cache folder under the app's internal cache.
                final String path =  (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ?
                        ChatFileCacheManager.getInstance().getImOtherImageCacheDir() :
                        IMManager.getInstance().getImInterfaces().getApplication().getCacheDir().getAbsolutePath() + "/cache/pic_cache";
                // The name includes the current user and groupid, so each user and group pair gets
                // its own cached file.
                String fileName = "qrcode_" + ChatInit.getImusername() + "_" + groupid + ".jpg";

                File fileDir = new File(path);
                File qrcodeFile = new File(path, fileName);
                // A cached file of at least 10 bytes is returned without any request. A shorter
                // one, such as the empty file left after a non-200 reply, is deleted and fetched
                // again.
                if(qrcodeFile.exists()){
                    if(qrcodeFile.length() < 10){
                        qrcodeFile.delete();
                    }else{
                        return qrcodeFile;
                    }
                }

                // The directory must exist before the FileOutputStream below is opened, which
                // would otherwise throw FileNotFoundException.
                if(!fileDir.exists()){
                    fileDir.mkdirs();
                }

                // The query carries groupid and the current user; the same header map is used both
                // to build the URL and to open the connection.
                Map<String, String> pMap = new HashMap<>();
                pMap.put("groupid", groupid);
                pMap.put("im_username", ChatInit.getImusername());

                Map<String, String> headMap = ChatHttp.getDoGetRequestHeader();
                String url = ChatHttp.getDoGetRequestUrl(headMap, pMap, "/GetGroupQrAppSdk");
                // Opening the stream creates or truncates the target file before the connection is
                // tried; from here the finally block is responsible for closing and cleanup.
                FileOutputStream output = new FileOutputStream(qrcodeFile);

                HttpURLConnection conn = null;
                InputStream inputStream = null;
                // complete marks that the file may be kept; any exception leaves it false, so
                // finally deletes the partly written file.
                boolean complete = false;
                try {
                    conn = ChatHttp.getConnection(url, headMap);
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                        inputStream = conn.getInputStream();
                        // 先读入内存
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        // 缓冲数据
                        byte[] buf = new byte[1024];
                        // The whole body is buffered in memory and written in one call; count
                        // totals the bytes read.
                        int num = 0;
                        int count = 0;
                        // 开始读取
                        while ((num = inputStream.read(buf)) != -1) {
                            data.write(buf, 0, num);
                            count += num;
                        }
                        // 完成后将其写入到文件
                        output.write(data.toByteArray());
                        data.close();
                        inputStream.close();
                        output.close();
                        complete = true;
                        // A body of 10 bytes or fewer is still written but null is returned, and
                        // the next call deletes it through the length check above; for example 8
                        // bytes fail now and are fetched again later.
                        return 10 >= count ? null : qrcodeFile;
                    }
                    // A non-200 status keeps an empty file and returns null, which RxJava 2 turns
                    // into an onError, so the caller gets the failure text.
                    output.close();
                    complete = true;
                    return null;
                } finally {
                    // Runs on every exit, including exceptions, and disconnects the connection
                    // whatever was closed above.
                    IMFileUtils.closeQuietly(inputStream);
                    IMFileUtils.closeQuietly(output);
                    if(conn != null){
                        conn.disconnect();
                    }
                    if(!complete){
                        qrcodeFile.delete();
                    }
                }
            }
        })).subscribe(new IMBaseObserver<File>(){
            @Override
            public void onNext(File file) {
                super.onNext(file);
                if(file != null){
                    responseSucceed(reference, file);
                }else{
                    responseFailed(reference, "获取二维码失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                responseFailed(reference, "获取二维码失败");
            }
        });
    }

    /**
     * 获取推荐群聊
     */
    public static void recommendGroups(final boolean isLogin, IMResultCallBack<ArrayList<SearchGroupInfo>> callBack){
        final WeakReference<IMResultCallBack<ArrayList<SearchGroupInfo>>> reference = new WeakReference<>(callBack);
        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<SearchGroupInfo>>() {
            @Override
            public ArrayList<SearchGroupInfo> call() throws Exception {
                // isLogin is passed on unchanged; a null list reaches onError and an empty list
                // reaches onNext, and both end as failure.
                return IMLoader.recommendGroups(isLogin);
            }
        })).subscribe(new IMBaseObserver<ArrayList<SearchGroupInfo>>(){
            @Override
            public void onNext(ArrayList<SearchGroupInfo> groups) {
                super.onNext(groups);
                if(groups != null && groups.size() > 0){
                    responseSucceed(reference, groups);
                }else{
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
     * 获取全部群列表
     */
    public static void getGroupList(IMDatabaseCallBack<ArrayList<GroupInfo>> callBack){
        final WeakReference<IMDatabaseCallBack<ArrayList<GroupInfo>>> reference = new WeakReference<>(callBack);
        // When not logged in, the method returns without calling the callback at all.
        if (!IMManager.getInstance().isLogin()) {
            return;
        }
        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<GroupInfo>>() {
            @Override
            public ArrayList<GroupInfo> call() throws Exception {
                return IMManager.getInstance().getContactsDbManager().queryGroupsList();
            }
        })).subscribe(new IMBaseObserver<ArrayList<GroupInfo>>(){
                @Override
                public void onNext(ArrayList<GroupInfo> groupInfos) {
                    super.onNext(groupInfos);
                    // These query observers override only onNext, so a result is passed to
                    // onResult unfiltered and errors are left to IMBaseObserver.
                    responseData(reference, groupInfos);
                }
            });
    }

    /**
     * 获取群信息
     */
    public static void getGroupInfo(IMDatabaseCallBack<GroupInfo> callBack, final String groupid){
        final WeakReference<IMDatabaseCallBack<GroupInfo>> reference = new WeakReference<>(callBack);
        if (!IMManager.getInstance().isLogin()) {
            return;
        }
        IMBaseLoader.observe(Observable.fromCallable(new Callable<GroupInfo>() {
            @Override
            public GroupInfo call() throws Exception {
                // If queryGroupInfo returns null, RxJava 2 turns it into an error, and since this
                // observer has no onError override, responseData is not called.
                return IMManager.getInstance().getContactsDbManager().queryGroupInfo(groupid);
            }
        })).subscribe(new IMBaseObserver<GroupInfo>(){
            @Override
            public void onNext(GroupInfo groupInfos) {
                super.onNext(groupInfos);
                responseData(reference, groupInfos);
            }
        });
    }

    /**
     * 搜索 群列表
     * @param retrieve  搜索关键字
     */
    public static void searchGroupList(final String retrieve, IMDatabaseCallBack<ArrayList<GroupInfo>> callBack){
        final WeakReference<IMDatabaseCallBack<ArrayList<GroupInfo>>> reference = new WeakReference<>(callBack);
        if (!IMManager.getInstance().isLogin()) {
            return;
        }
        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<GroupInfo>>() {
            @Override
            public ArrayList<GroupInfo> call() throws Exception {
                // retrieve is passed to the database search unchanged.
                return IMManager.getInstance().getContactsDbManager().searchGroups(retrieve);
            }
        })).subscribe(new IMBaseObserver<ArrayList<GroupInfo>>(){
            @Override
            public void onNext(ArrayList<GroupInfo> groupInfos) {
                super.onNext(groupInfos);
                responseData(reference, groupInfos);
            }
        });
    }

    /**
     * 获取群成员
     */
    public static void searchGroupMembers(final String groupid, IMDatabaseCallBack<ArrayList<ContactsGroup>> callBack){
        final WeakReference<IMDatabaseCallBack<ArrayList<ContactsGroup>>> reference = new WeakReference<>(callBack);
        if (!IMManager.getInstance().isLogin()) {
            return;
        }
        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<ContactsGroup>>() {
            @Override
            public ArrayList<ContactsGroup> call() throws Exception {
                return IMManager.getInstance().getContactsDbManager().searchChatGroupMembers(groupid);
            }
        }).subscribeOn(Schedulers.io()).map(new Function<ArrayList<ContactsGroup>, ArrayList<ContactsGroup>>() {
            @Override
            public ArrayList<ContactsGroup> apply(ArrayList<ContactsGroup> members) throws Exception {
                // Non-empty lists are sorted in place by sortGroupMember; a null or empty list
                // becomes a new empty list, so map never returns null and the callback always gets
                // a list.
                if(members != null && members.size() > 0){
                    IMStringUtils.sortGroupMember(members);
                    return members;
                }
                return new ArrayList<ContactsGroup>();
            }
        })).subscribe(new IMBaseObserver<ArrayList<ContactsGroup>>(){
            @Override
            public void onNext(ArrayList<ContactsGroup> groupInfos) {
                super.onNext(groupInfos);
                responseData(reference, groupInfos);
            }
        });
    }


    //region 数据返回

    private static <T> void responseData(WeakReference<IMDatabaseCallBack<T>> reference, T data){
        // Shared end of the database queries: a null reference or cleared referent drops the data
        // silently, and an exception from onResult is printed and swallowed so it does not leave
        // the observer's onNext.
        if(reference == null){ return; }
        IMDatabaseCallBack<T> callBack = reference.get();
        if(callBack != null){
            try {
                callBack.onResult(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as responseData for successful results: nothing is delivered once the referent is
     * cleared, and an exception thrown by onSucceed is printed and swallowed.
     */
    private static <T> void responseSucceed(WeakReference<IMResultCallBack<T>> reference, T data){
        if(reference == null){ return; }
        IMResultCallBack<T> callBack = reference.get();
        if(callBack != null){
            try {
                callBack.onSucceed(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules for failure text; callers always pass a non-empty message, so onFailed never
     * receives null from this class.
     */
    private static <T> void responseFailed(WeakReference<IMResultCallBack<T>> reference, String message){
        if(reference == null){ return; }
        IMResultCallBack<T> callBack = reference.get();
        if(callBack != null){
            try {
                callBack.onFailed(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //endregion
}
