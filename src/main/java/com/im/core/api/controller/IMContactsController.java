/*
 * Wraps the contact operations of an IM layer, such as adding, deleting, blacklisting, remarking
 * and starring friends, plus queries and field updates on the local contacts database, and
 * delivers each result to a caller-supplied callback. Server-backed methods follow one pattern: an
 * IMLoader observable is mapped on the io scheduler, where the response is checked and the local
 * database is updated, then observed on the Android main thread, where a Boolean, String or
 * Integer decides success or failure. Plain contacts trigger SynchImService with taskId 2 after a
 * change, while business contacts run a SynchBusinessContactManager. Database-only methods return
 * early when not logged in and report through responseData. Every callback is held through a
 * WeakReference, so a collected callback silently receives nothing.
 */
package com.im.core.api.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.RemarkResultEntity;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.interfaces.IMDatabaseCallBack;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.manager.syncinfo.SynchBusinessContactManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMCoreTools;
import com.im.core.utils.IMStringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 功能描述：联系人控制类
 */

public class IMContactsController {


    /**
     * 功能描述：添加好友
     *
     * @param friend   好友IM用户名
     */
    public static void addFriend(final String friend, IMResultCallBack<String> callBack) {

        // The callback is held weakly so this pending request does not keep the caller, such as an
        // Activity implementing the callback, reachable; if it is collected before the response,
        // responseSucceed and responseFailed find null and do nothing.
        final WeakReference reference = new WeakReference(callBack);

        // The request runs on the io scheduler, the map step parses on that same background
        // thread, and only the final String is handed to the observer on the main thread.
        IMLoader.addBuddy(friend)
                .subscribeOn(Schedulers.io())
                //解析数据
                .map(new Function<SimpleResultEntity, String>() {
                    @Override
                    public String apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        // A null response or an empty data string skips parsing and yields the
                        // generic failure text; otherwise analyzeAddFriend turns the raw data into
                        // a message for this friend.
                        if (simpleResultEntity != null && !IMStringUtils.isNullOrEmpty(simpleResultEntity.data)) {

                            return IMCoreTools.analyzeAddFriend(friend, simpleResultEntity.data);
                        }
                        return "添加失败";
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);

                        // Success is an exact string match on "添加成功"; any other text returned by
                        // analyzeAddFriend is passed to the caller unchanged as the failure
                        // reason.
                        if ("添加成功".equals(s)) {

                            responseSucceed(reference, friend);

                        } else {

                            responseFailed(reference, s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Network or parsing exceptions from upstream arrive here and are reported
                        // with the same generic text as an empty response.
                        responseFailed(reference, "添加失败");
                    }
                });
    }


    /**
     * 功能描述：删除好友
     *
     * @param friend   好友IM用户名
     */
    public static void deleteFriend(final String friend, IMResultCallBack<String> callBack) {
        final WeakReference reference = new WeakReference(callBack);

        // Local cleanup happens inside map, so it runs on the io thread and only after the server
        // reply has been checked.
        IMLoader.deleteBuddy(friend)
                .subscribeOn(Schedulers.io())
                //解析数据
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        // ret_code 1 is treated as success here. Any other code, or a null entity,
                        // leaves the local chat history and contact row untouched and reports
                        // "删除失败".
                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {

                            //清除聊天记录
                            IMManager.getInstance().getChatDbManager()
                                    .deleteListChat(ChatInit.getImusername()
                                            + "_" + friend + "chat_");
                            //移除好友
                            IMManager.getInstance().getContactsDbManager().deleteFriend(friend);
                            //同步联系人列表
                            Context context = IMManager.getInstance().getImInterfaces().getApplication();
                            // The same service intent with taskId 2 is sent by every non-business
                            // method that changes a contact, so the contact list is
                            // re-synchronised after the local edit.
                            Intent intent = new Intent(context, SynchImService.class);
                            intent.putExtra("taskId", 2);
                            context.startService(intent);

                            // Returning true only after the local deletions means a database
                            // exception thrown above turns into onError and a failure report
                            // instead.
                            return true;
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            // On success the caller gets back the friend's IM user name that was
                            // passed in, not any text from the server.
                            responseSucceed(reference, friend);

                        } else {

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
     * 功能描述：删除业务领域内的好友
     * @param friend       好友IM用户名
     * @param businessId   业务领域ID
     * @param businessType 业务领域类型
     */
    public static void deleteBusiness(final String friend,
                                      final String businessId,
                                      String businessType,
                                      IMResultCallBack<String> callBack) {

        final WeakReference reference = new WeakReference(callBack);

        // The loader takes businessId, businessType and friend in that order, which differs from
        // the parameter order of this method.
        IMLoader.deleteBuddyBusiness(businessId, businessType, friend)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {

                            // Business-scoped contacts are stored under a composite key of
                            // businessId, a pipe and the user name, so businessId "b1" and friend
                            // "zhang" delete the row "b1|zhang". Unlike deleteFriend, no chat
                            // history is cleared and no sync service is started.
                            IMManager.getInstance().getContactsDbManager().deleteFriend(businessId + "|" + friend);

                            return true;
                        }
                        return false;

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            responseSucceed(reference, friend);

                        } else {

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
     * Blacklists a plain (non-business) contact through the moveToTeam request, then upserts the
     * local row with relationship set to "黑名单" and sticky cleared, and restarts the contact sync
     * service; reports the friend name or "加入黑名单失败".
     */
    public static void moveToBlackList(final String friend, IMResultCallBack<String> callBack) {

        final WeakReference reference = new WeakReference(callBack);
        IMLoader.moveToTeam(friend).
                subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity,Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {

                            // The lookup uses the plain user name; a missing row is created rather
                            // than treated as an error, so blacklisting works for users who were
                            // never in the local list.
                            Contacts user = IMManager.getInstance()
                                    .getContactsDbManager().queryContactsInfo(friend);

                            if (user == null) {

                                user = new Contacts();
                                user.imusername = friend;
                                user.relationship = "黑名单";
                                user.sticky = 0;
                                IMManager.getInstance().getContactsDbManager().inserFriend(user);

                            } else {
                                user.relationship = "黑名单";
                                // Pinning is reset along with the relationship, so a blacklisted
                                // contact no longer stays stuck to the top of lists that sort on
                                // sticky.
                                user.sticky = 0;
                                IMManager.getInstance().getContactsDbManager().updateFriend(user);
                            }

                            //同步联系人列表
                            Context context = IMManager.getInstance().getImInterfaces().getApplication();
                            // Same taskId 2 sync as the other plain-contact operations; it is
                            // started from the io thread inside map.
                            Intent intent = new Intent(context, SynchImService.class);
                            intent.putExtra("taskId", 2);
                            context.startService(intent);

                            return true;

                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            responseSucceed(reference, friend);

                        } else {

                            responseFailed(reference, "加入黑名单失败");

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        responseFailed(reference, "加入黑名单失败");
                    }

                });
    }


    /**
     * Note the argument order: friend comes first here, while deleteBusiness and
     * setRemarkNameBusiness take businessId or friend in other positions.
     */
    public static void moveToBusinessBlackList(final String friend, final String businessId,
                                               String businessType,
                                               IMResultCallBack<String> callBack) {

        final WeakReference reference = new WeakReference(callBack);

        IMLoader.moveToBlackBusiness(friend, businessId, businessType)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity,Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {

                            // Business rows are looked up by user name and business id together,
                            // matching the composite key written below when no row exists yet.
                            Contacts user = IMManager.getInstance().getContactsDbManager()
                                    .queryBusinessContactsInfo(friend, businessId);

                            if (user == null) {

                                user = new Contacts();
                                // A new business row gets the key businessId + "|" + friend, for
                                // example "b1|zhang", which is the same form deleteBusiness
                                // removes.
                                user.imusername = businessId + "|" + friend;
                                user.relationship = "黑名单";
                                IMManager.getInstance().getContactsDbManager().inserFriend(user);

                            } else {
                                // Unlike moveToBlackList, the sticky flag is left as it was for
                                // business contacts.
                                user.relationship = "黑名单";
                                IMManager.getInstance().getContactsDbManager().updateFriend(user);
                            }

                            //加入黑名单之后，需要同步一次数据
                            SynchBusinessContactManager
                                    manager = new SynchBusinessContactManager(businessId, businessType, friend);
                            // The business sync is triggered inside map, after the local upsert,
                            // so the database already holds the blacklist state when it runs.
                            manager.execute();

                            return true;

                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            responseSucceed(reference, friend);

                        } else {

                            responseFailed(reference, "加入黑名单失败");
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        responseFailed(reference, "加入黑名单失败");
                    }

                });
    }


    /**
     * 功能描述：修改好友备注名称
     *
     * @param friend     好友IM用户名
     * @param remarkName 备注名称
     */
    public static void setRemarkName(final String friend, final String remarkName,
                                     IMResultCallBack<String> callBack) {

        final WeakReference reference = new WeakReference(callBack);

        // The remark response carries its own entity type; its data field supplies the isdelete
        // flag and the group name written into relationship.
        IMLoader.getRemarksUpdateInfo(friend, remarkName)
                .subscribeOn(Schedulers.io())
                //解析返回结果
                .map(new Function<RemarkResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(RemarkResultEntity remarkResultEntity) throws Exception {

                        //设置备注成功则更新本地数据，isdelete为1时删除本地数据
                        if (remarkResultEntity != null && remarkResultEntity.ret_code == 1) {

                            // Two outcomes: with data present and isdelete not 1 the contact is
                            // upserted; with isdelete equal to 1, or with no data at all, the
                            // local row is deleted.
                            if (remarkResultEntity.data != null && remarkResultEntity.data.isdelete != 1) {

                                Contacts user = IMManager.getInstance().getContactsDbManager().queryContactsInfo(friend);

                                if (user == null) {

                                    user = new Contacts();
                                    user.imusername = friend;
                                    user.remarkname = remarkName;
                                    // The helper returns a two-element array; index 0 is stored as
                                    // remarkspell and index 1 as remarkacronym.
                                    String[] spell = IMStringUtils.synchInfoSepellAndAcronym(user.remarkname);
                                    user.remarkspell = spell[0];
                                    user.remarkacronym = spell[1];

                                    // A missing contact is only inserted when the remark is
                                    // non-empty, so clearing the remark of an unknown contact
                                    // writes nothing locally while still reporting success.
                                    if (!IMStringUtils.isNullOrEmpty(remarkName)) {
                                        user.relationship = remarkResultEntity.data.groupname;
                                        IMManager.getInstance().getContactsDbManager().inserFriend(user);
                                    }


                                } else {

                                    user.remarkname = remarkName;
                                    String[] spell = IMStringUtils.synchInfoSepellAndAcronym(user.remarkname);
                                    user.remarkspell = spell[0];
                                    user.remarkacronym = spell[1];
                                    // An existing row is always rewritten, even with an empty
                                    // remark, and its relationship is replaced by the server's
                                    // group name.
                                    user.relationship = remarkResultEntity.data.groupname;
                                    IMManager.getInstance().getContactsDbManager().updateFriend(user);
                                }

                            } else {

                                // Deletion is by plain user name; the sync service below still
                                // starts and the method still reports success.
                                IMManager.getInstance().getContactsDbManager().deleteFriend(friend);
                            }

                            //同步联系人列表
                            Context context = IMManager.getInstance().getImInterfaces().getApplication();
                            Intent intent = new Intent(context, SynchImService.class);
                            intent.putExtra("taskId", 2);
                            context.startService(intent);

                            return true;
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            responseSucceed(reference, friend);

                        } else {

                            responseFailed(reference, "修改备注失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        responseFailed(reference, "修改备注失败");

                    }
                });

    }


    /**
     * 功能描述：修改业务领域内好友的备注名称
     *
     * @param friend     好友IM用户名
     * @param remarkName 备注名称
     * @param businessId 业务领域ID
     */
    public static void setRemarkNameBusiness(
            final String friend, final String remarkName, final String businessId, String businessType, IMResultCallBack<String> callBack) {

        final WeakReference reference = new WeakReference(callBack);
        // Requests the business remark change; the loader's argument order is businessId,
        // businessType, friend, remarkName.
        IMLoader.setRemarkBusiness(businessId, businessType, friend, remarkName)
                .subscribeOn(Schedulers.io())
                //解析数据
                .map(new Function<SimpleResultEntity,Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {

                            Contacts user = IMManager.getInstance().getContactsDbManager()
                                    .queryBusinessContactsInfo(friend, businessId);

                            // A new business row gets only its composite key and the remark
                            // fields; no relationship is set, unlike the plain setRemarkName
                            // insert.
                            if (user == null) {

                                user = new Contacts();
                                user.imusername = businessId + "|" + friend;
                                user.remarkname = remarkName;
                                String[] spell = IMStringUtils.synchInfoSepellAndAcronym(user.remarkname);
                                user.remarkspell = spell[0];
                                user.remarkacronym = spell[1];
                                IMManager.getInstance().getContactsDbManager().inserFriend(user);


                            } else {

                                user.remarkname = remarkName;
                                String[] spell = IMStringUtils.synchInfoSepellAndAcronym(user.remarkname);
                                user.remarkspell = spell[0];
                                user.remarkacronym = spell[1];
                                IMManager.getInstance().getContactsDbManager().updateFriend(user);
                            }

                            //修改备注之后，需要同步一次数据
                            SynchBusinessContactManager manager =
                                    new SynchBusinessContactManager(businessId, businessType, friend);
                            // Runs the business sync after the local write, mirroring
                            // moveToBusinessBlackList.
                            manager.execute();

                            return true;

                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            responseSucceed(reference, friend);

                        } else {

                            responseFailed(reference, "修改备注失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        responseFailed(reference, "修改备注失败");
                    }
                });
    }


    /**
     * 功能描述：设置或取消好友星标
     *
     * @param sign       是否标星 ：true标星；false取消标星
     */
    public static void setStarMark(final String imUserName, final boolean sign,
                                   IMResultCallBack<String> callBack) {

        final WeakReference reference = new WeakReference(callBack);

        IMLoader.getStarMarksUpdateInfo(imUserName, sign)
                .subscribeOn(Schedulers.io())
                //解析数据
                .map(new Function<SimpleResultEntity, Boolean>() {
                    @Override
                    public Boolean apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        // This endpoint uses a different success rule from the others: ret_code
                        // must be 0 and data must be the literal string "true"; ret_code 1 counts
                        // as failure here.
                        if (simpleResultEntity != null && "true".equals(simpleResultEntity.data) && simpleResultEntity.ret_code == 0) {

                            //更新数据库
                            Contacts user = IMManager.getInstance().getContactsDbManager().queryUserInfo(imUserName);

                            if (user == null) {

                                user = new Contacts();
                                user.imusername = imUserName;
                                // The boolean maps to the focus column: true stores 1, false
                                // stores 0.
                                user.focus = sign ? 1 : 0;
                                IMManager.getInstance().getContactsDbManager().inserFriend(user);

                            } else {

                                user.focus = sign ? 1 : 0;
                                IMManager.getInstance().getContactsDbManager().updateFriend(user);
                            }

                            Context context = IMManager.getInstance().getImInterfaces().getApplication();
                            Intent intent = new Intent(context, SynchImService.class);
                            intent.putExtra("taskId", 2);
                            context.startService(intent);

                            return true;
                        }
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean flag) {
                        super.onNext(flag);

                        if (flag) {

                            // The success payload is a status text, not the user name: "标星成功" when
                            // starring, "取消星标" when unstarring.
                            responseSucceed(reference, sign ? "标星成功" : "取消星标");

                        } else {

                            // Failure text is built from the same flag, for example sign false
                            // gives "取消标星失败".
                            responseFailed(reference, (sign ? "设置" : "取消") + "标星失败");

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        responseFailed(reference, (sign ? "设置" : "取消") + "标星失败");
                    }

                });
    }


    /**
     * 功能描述：获取用户的无效状态
     *
     * @param imUserName 对方IM用户名
     * @param activity   观察者的activity
     */
    public static void getUserInvalidState(final String imUserName, IMResultCallBack<Integer> callBack, Activity activity) {

        final WeakReference reference = new WeakReference(callBack);

        // When not logged in the method returns without any request and without calling the
        // callback at all.
        if (!IMManager.getInstance().isLogin()) {

            return;

        }

        // The mapped observable is handed to IMBaseLoader.observe together with the activity, and
        // the returned observable is what gets subscribed.
        IMBaseLoader.observe(IMLoader.getUserState(imUserName)
                .subscribeOn(Schedulers.io())
                //解析数据
                .map(new Function<SimpleResultEntity, Integer>() {
                    @Override
                    public Integer apply(SimpleResultEntity simpleResultEntity) throws Exception {

                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1 && !IMStringUtils.isNullOrEmpty(simpleResultEntity.data)) {
                            // The data string is parsed as a number, for example "2" gives 2;
                            // non-numeric data throws NumberFormatException, which reaches onError
                            // and becomes "查询失败".
                            return Integer.valueOf(simpleResultEntity.data);
                        }
                        // Any unusable reply, such as a null entity, ret_code other than 1 or
                        // empty data, yields 1 instead of an error.
                        return 1;
                    }
                }), activity)
                .subscribe(new IMBaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        // The parsed state, or the default 1, is delivered through onSucceed.
                        responseSucceed(reference, integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseFailed(reference, "查询失败");
                    }
                });
    }



    /**
     * 功能描述：更新指定好友自定义标签
     * @param imUserName
     * @param lable
     */
    public static void updateContactInfoCustomLable(final String imUserName,final String lable,
                                                    IMDatabaseCallBack<Boolean> callBack){
      final  WeakReference reference= new WeakReference(callBack);

        // Like the other database-only methods, a logged-out state returns silently and the
        // callback is never invoked.
        if (!IMManager.getInstance().isLogin()){
            return;
        }

        // The database update is wrapped in fromCallable so it runs when IMBaseLoader.observe
        // subscribes, rather than on the calling thread at this point.
        IMBaseLoader.observe(
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {

                        // Only the userlable column is written; other columns of the row are left
                        // untouched.
                        ContentValues values=new ContentValues();
                        values.put("userlable",lable);
                        // The result is true when at least one row was updated, so an unknown
                        // imUserName gives false rather than an error.
                        return IMManager.getInstance().getContactsDbManager().updateUserCustomInfos(imUserName,values)>0;
                    }
                }))
                .subscribe(new IMBaseObserver<Boolean>() {
                    // Only onNext is overridden here, so an exception from the update is not
                    // forwarded to the callback by this subscriber.
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);

                        responseData(reference,aBoolean);
                    }
                });

    }



    /**
     * 功能描述：更新好友部门
     * @param imUserName
     * @param department
     */
    public static void updateFriendDepartment(final String imUserName,final String department,IMDatabaseCallBack<Boolean> callBack){

        final  WeakReference reference= new WeakReference(callBack);

        if (!IMManager.getInstance().isLogin()){

            return;
        }

        IMBaseLoader.observe(
            Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {

                    ContentValues values=new ContentValues();
                    values.put("department",department);
                    // The department goes through updateContactInfo, whereas the label and
                    // custominfo updates go through updateUserCustomInfos.
                    return IMManager.getInstance().getContactsDbManager().updateContactInfo(imUserName,values)>0;
                }
            }))
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);

                        responseData(reference,aBoolean);
                    }
                });
    }


    /**
     * 功能描述：更新自定义信息custominfo
     * @param imUserName
     * @param custominfo
     */
    public static void updateContactInfoCustomExtra(final String imUserName,final String custominfo,
                                                    IMDatabaseCallBack<Boolean> callBack){
        final  WeakReference reference= new WeakReference(callBack);

        if (!IMManager.getInstance().isLogin()){
            return;
        }

        IMBaseLoader.observe(
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {

                        ContentValues values=new ContentValues();
                        // A null custominfo is stored as an empty string, so the column is
                        // overwritten with "" rather than left as it was.
                        values.put("custominfo",custominfo==null?"":custominfo);
                        return IMManager.getInstance().getContactsDbManager().updateUserCustomInfos(imUserName,values)>0;
                    }
                }))
                .subscribe(new IMBaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);

                        // Delivers true or false from the row count; as in the label update,
                        // errors are not forwarded by this subscriber.
                        responseData(reference,aBoolean);
                    }
                });
    }



    /**
     * 功能描述：查询指定好友详细信息
     * @param imUserName
     */
    public static void queryContactInfo(final String imUserName,IMDatabaseCallBack<Contacts> callBack){
        final  WeakReference reference= new WeakReference(callBack);

        if (!IMManager.getInstance().isLogin()){
            return;
        }

        IMBaseLoader.observe(
                Observable.fromCallable(new Callable<Contacts>() {
                    @Override
                    public Contacts call() throws Exception {

                        // RxJava 2 fromCallable does not allow a null result, so a missing contact
                        // turns into a NullPointerException delivered to onError below.
                        return IMManager.getInstance().getContactsDbManager().queryUserInfo(imUserName);
                    }
                }))
                .subscribe(new IMBaseObserver<Contacts>() {

                    @Override
                    public void onNext(Contacts contacts) {
                        super.onNext(contacts);

                        responseData(reference,contacts);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // Errors, including the not-found case above, are reported as a null
                        // Contacts, so callers must null-check the result.
                        responseData(reference,null);
                    }
                });
    }



    /**
     * 功能描述：查询所有好友
     */
    public static void queryFriends(IMDatabaseCallBack<ArrayList<Contacts>> callBack){

        final  WeakReference reference= new WeakReference(callBack);

        if (!IMManager.getInstance().isLogin()){
            return;
        }

        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<Contacts>>() {
            @Override
            public ArrayList<Contacts> call() throws Exception {

                // The list comes from queryListFriendInfos on the background subscription;
                // whatever it returns, empty or not, is passed through as is.
                return IMManager.getInstance().getContactsDbManager().queryListFriendInfos();
            }
        }))
                .subscribe(new IMBaseObserver<ArrayList<Contacts>>() {
                    @Override
                    public void onNext(ArrayList<Contacts> contacts) {
                        super.onNext(contacts);

                        responseData(reference,contacts);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // A failed query delivers null rather than an empty list, so callers see
                        // null on error.
                        responseData(reference,null);
                    }
                });

    }



    /**
     * 功能描述：查询所有标星好友
     */
    public static void queryStarFriends(IMDatabaseCallBack<ArrayList<Contacts>> callBack){

        final  WeakReference reference= new WeakReference(callBack);

        if (!IMManager.getInstance().isLogin()){
            return;
        }

        IMBaseLoader.observe(Observable.fromCallable(new Callable<ArrayList<Contacts>>() {
            @Override
            public ArrayList<Contacts> call() throws Exception {
                // Same shape as queryFriends but reads starred contacts through
                // queryListStarFriendInfos.
                return IMManager.getInstance().getContactsDbManager().queryListStarFriendInfos();
            }
        }))
                .subscribe(new IMBaseObserver<ArrayList<Contacts>>() {
                    // Only onNext is handled here; unlike queryFriends there is no onError
                    // override that would deliver null.
                    @Override
                    public void onNext(ArrayList<Contacts> contacts) {
                        super.onNext(contacts);

                        responseData(reference,contacts);
                    }

                });

    }


    /**
     * 功能描述：弱引用返回查询数据结果
     */
    private static <T> void responseData(WeakReference<IMDatabaseCallBack<T>> reference,T data){

        // Used by every database-only method; the callers pass raw WeakReferences, so T is taken
        // from the data argument. Nothing happens when the reference or its target is null.
        if (reference != null) {
            IMDatabaseCallBack<T> imDatabaseCallBack = reference.get();
            if (imDatabaseCallBack != null) {

                try {
                    // Exceptions thrown inside the caller's onResult are caught and printed, so
                    // they do not propagate back into the observer that called this helper.
                    imDatabaseCallBack.onResult(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * 功能描述：弱引用返回结果
     */
    private static <T> void responseSucceed(WeakReference<IMResultCallBack<T>> reference,
                                            T data) {
        // Shared success path for server-backed methods: the weakly held callback is dereferenced
        // once, and a collected callback means the result is dropped without notice.
        if (reference != null) {
            IMResultCallBack<T> imResultCallBack = reference.get();
            if (imResultCallBack != null) {

                try {
                    // A callback that throws is caught and logged here, so its exception does not
                    // propagate back into the observer that delivered the result.
                    imResultCallBack.onSucceed(data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Counterpart of responseSucceed for failures; it always passes a String message whatever T
     * the callback is typed with, and likewise skips collected callbacks and catches exceptions
     * from onFailed.
     */
    private static <T> void responseFailed(WeakReference<IMResultCallBack<T>> reference,
                                           String msg) {
        if (reference != null) {
            IMResultCallBack<T> imResultCallBack = reference.get();
            if (imResultCallBack != null) {

                try {
                    imResultCallBack.onFailed(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
