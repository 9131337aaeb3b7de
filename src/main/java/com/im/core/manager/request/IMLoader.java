/*
 * Static helpers that turn chat operations (friends, groups, messages, settings, phrases, emoji,
 * favorites) into HTTP calls through Retrofit service interfaces. Most methods build a string map
 * keyed by "command" and usually add the current user from ChatInit. They take
 * IMHttpUtils.getAuthHeader(), pass header and params through IMHttpUtils.getAuthParams, and send
 * the copy that fixParams filters through IMRequestService. A few attach an MD5 "sign" with the
 * plain header instead, and the IMAuthRequestService methods derive their header from the finished
 * parameter map with getEscalationAuthHeader. Observable-returning methods hand back the request
 * unsubscribed, with getCurrentTimeLag alone choosing a scheduler; the rest block on
 * Call.execute() and return null when the call throws (several also when the reply is not a
 * success).
 */
package com.im.core.manager.request;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.AutoReplyGet;
import com.im.core.entity.BusinessContact;
import com.im.core.entity.ChatBusinessContactDetailResult;
import com.im.core.entity.ChatHistoryByPageInfo;
import com.im.core.entity.ChatMessage;
import com.im.core.entity.ChatMsgHistoryInfo;
import com.im.core.entity.CheckSameGroupResult;
import com.im.core.entity.CollectionResult;
import com.im.core.entity.Contacts;
import com.im.core.entity.CustomExpressionsResult;
import com.im.core.entity.ExpressionResult;
import com.im.core.entity.GetGroupList;
import com.im.core.entity.GetGroupListMember;
import com.im.core.entity.GetIMUserConfigureEntity;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.GroupListMembers;
import com.im.core.entity.NoticeConfigureEntity;
import com.im.core.entity.OfflineMessageResult;
import com.im.core.entity.RecommendGroups;
import com.im.core.entity.RemarkResultEntity;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.entity.SendMessageResult;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.entity.UsefulWordsDefaultResult;
import com.im.core.entity.UsefulWordsResult;
import com.im.core.entity.UsefulWordsUpdateResult;
import com.im.core.manager.IMManager;
import com.im.core.manager.request.retrofit.IMAuthRetrofitServiceManager;
import com.im.core.manager.request.retrofit.IMRetrofitGsonServiceManager;
import com.im.core.manager.request.retrofit.IMRetrofitServiceManager;
import com.im.core.manager.request.service.IMAuthRequestService;
import com.im.core.manager.request.service.IMRequestService;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Response;

/**
 * IM接口加载器
 *
 */

public class IMLoader {

    /**
     * 修复请求参数, 去除空内容的参数
     *
     * @param params 参数
     * @return 请求参数
     */
    private static HashMap<String, String> fixParams(HashMap<String, String> params) {
        // Builds a new map rather than editing the caller's, so the map a method filled, and that
        // getAuthParams already saw, stays as it was. Example: {friend:"a", remark:"NULL", pic:""}
        // becomes {friend:"a", remark:""}.
        HashMap<String, String> newParams = new HashMap<>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            // A value for which IMStringUtils.isNullOrEmpty is true is dropped, so an optional
            // argument left null or empty is left out of the request instead of being sent with no
            // value.
            if (IMStringUtils.isNullOrEmpty(value)) {
                continue;
            }
            // Within this filter the literal "NULL" is the one way to keep a key with an empty
            // value: it passes the empty check above and is rewritten to "" here, which
            // getRemarksUpdateInfo relies on to send a blank remark.
            if ("NULL".equals(value)) {
                value = "";
            }
            newParams.put(key, value);
        }
        return newParams;
    }


    /**
     * 获取消息
     *
     * @param param 请求参数
     * @return 消息
     */
    public static Observable<ChatMessage> getChatMessage(Map<String, String> param) {
        // Unlike the command-style methods, the map is serialized by fastjson into a JSON request
        // body and sent with the plain IMHttpUtils.getHeader() rather than the auth header, and it
        // does not pass through fixParams.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(param));
        return imRequestService.getChatMessage(IMHttpUtils.getHeader(), requestBody);
    }

    /**
     * 掉线操作
     *
     * @param imei 手机IMEI值
     */
    public static Observable<String> offline(String imei) {
        // Sent without getAuthParams or fixParams, so the map reaches the service exactly as built
        // here, including an imei that is null or empty.
        HashMap<String, String> maps = new HashMap<>();
        maps.put("username", ChatInit.getImusername());
        maps.put("os", "android");
        maps.put("imei", imei);
        return IMRetrofitServiceManager.getInstance().create(IMRequestService.class)
                .offline(IMHttpUtils.getHeader(), maps);
    }

    /**
     * 获取系统当前时间差
     */
    public static Observable<Long> getCurrentTimeLag() {
        // Only the command is supplied, no user name, and unlike most command methods the map is
        // sent without fixParams.
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getCurrentTime");
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        IMRequestService requestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        // subscribeOn(Schedulers.io()) makes the request run on RxJava's IO pool whatever thread
        // subscribes; every other Observable method here leaves the scheduler choice to the
        // caller.
        return requestService.doGetRequest(headerMap, params)
                .subscribeOn(Schedulers.io())
                .map(new Function<SimpleResultEntity, Long>() {
                    // Function is RxJava's mapper; apply runs once for each SimpleResultEntity the
                    // request emits.
                    @Override
                    public Long apply(SimpleResultEntity simpleResultEntity) {
                        // Success needs all three conditions: a body, ret_code 1 and non-empty
                        // data. data is the server time string that IMCoreUtils.getTimeLag turns
                        // into the lag.
                        if (simpleResultEntity != null && simpleResultEntity.ret_code == 1 && !IMStringUtils.isNullOrEmpty(simpleResultEntity.data)) {
                            return IMCoreUtils.getTimeLag(simpleResultEntity.data);
                        }
                        // A failed or empty reply maps to 0L rather than an error item; a
                        // transport failure still reaches onError, because map runs only on
                        // emitted values.
                        return 0L;
                    }
                });
    }

    /**
     * 设置群聊保存，非保存到电脑上
     */
    public static Observable<SimpleResultEntity> setGroupType(String groupId, boolean save) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", groupId);
        // The flag is inverted when encoded: save=true sends feature "0" and save=false sends "1".
        // batchInviteCreate uses the same mapping.
        params.put("feature", save ? "0" : "1");
        params.put("command", "setGroupType");
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }


    /**
     * 获取用户状态,在线还是离线
     *
     * @param username 用户名
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> getUserState(String username) {
        // The state looked up belongs to the username argument, not to the logged-in user from
        // ChatInit, which this request does not send.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getUserState");
        params.put("username", username);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 设置免打扰
     *
     * @param disturber 好友名称
     * @param ignore    是否忽略通知
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> setNoticeIgnore(String disturber, boolean ignore) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // setNoticeIgnore and setNoticeTop share the setNoticeConfigure command and differ only in
        // the flag key, "state" here against "topstate" there, so each request carries one of the
        // two settings.
        params.put("command", "setNoticeConfigure");
        params.put("disturber", disturber);
        // true is sent as "1" and false as "0".
        params.put("state", ignore ? "1" : "0");
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 设置置顶
     *
     * @param disturber 好友名称
     * @param top       是否置顶
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> setNoticeTop(String disturber, boolean top) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "setNoticeConfigure");
        params.put("disturber", disturber);
        // Because only "topstate" is sent, this request carries no "state" value for the ignore
        // flag.
        params.put("topstate", top ? "1" : "0");
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 添加好友
     *
     * @param friend 好友名称
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> addBuddy(String friend) {
        // friend is the account being added and username is the current user, read from ChatInit
        // at call time.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "addBuddy");
        params.put("friend", friend);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * Counterpart of addBuddy: deletename is the contact removed from the current user's list,
     * with the same auth and filtering steps.
     */
    public static Observable<SimpleResultEntity> deleteBuddy(String deleteName) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "deleteBuddy");
        params.put("deletename", deleteName);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 删除服务经纪人
     *
     * @param businessId   工号
     * @param businessType 经济人类型
     * @param deleteName   要删除的名称
     */
    public static Observable<SimpleResultEntity> deleteBuddyBusiness(String businessId, String businessType, String deleteName) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // Business variant of deleteBuddy: businessid and businesstype are sent alongside
        // deletename, and any of them left null or empty is dropped by fixParams rather than sent
        // blank.
        params.put("command", "deleteBuddyBusiness");
        params.put("username", ChatInit.getImusername());
        params.put("businessid", businessId);
        params.put("businesstype", businessType);
        params.put("deletename", deleteName);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }


    /**
     * 移入黑名单
     *
     * @param moveName 好友名称
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> moveToTeam(String moveName) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "moveToTeam");
        params.put("movename", moveName);
        // The team is always the literal 黑名单, the same value moveToBlackBusiness sends, so both
        // methods target one team name.
        params.put("teamname", "黑名单");
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 移入服务经纪人黑名单
     *
     * @param moveName     好友名称
     * @param businessId   经济人工号
     * @param businessType 经纪人类型
     */
    public static Observable<SimpleResultEntity> moveToBlackBusiness(String moveName, String businessId, String businessType) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // The command is moveToTeamBusiness rather than moveToTeam, and the business id and type
        // travel with the move; every key here goes through fixParams.
        params.put("command", "moveToTeamBusiness");
        params.put("username", ChatInit.getImusername());
        params.put("businessid", businessId);
        params.put("businesstype", businessType);
        params.put("teamname", "黑名单");
        params.put("movename", moveName);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 修改备注名
     *
     * @param friend 好友名称
     * @param remark 备注名称
     * @return RemarkResultEntity
     */
    public static Observable<RemarkResultEntity> getRemarksUpdateInfo(String friend, String remark) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "setRemark");
        params.put("username", ChatInit.getImusername());
        params.put("friend", friend);
        // An empty remark is swapped for "NULL" so that fixParams turns it into "" and still sends
        // the remark key. Example: remark "" becomes "NULL" here and remark="" in the request;
        // without this step the key would be dropped entirely.
        params.put("remark", IMStringUtils.isNullOrEmpty(remark) ? "NULL" : remark);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.getRemarksUpdateInfo(headerMap, fixParams(params));
    }

    /**
     * 设置人脉备注
     */
    public static Observable<SimpleResultEntity> setRemarkBusiness(String businessId, String businessType, String friend, String remark) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "setRemarkBusiness");
        params.put("username", ChatInit.getImusername());
        params.put("businessid", businessId);
        params.put("businesstype", businessType);
        params.put("friend", friend);
        // There is no "NULL" substitution here, so an empty remark is removed by fixParams and the
        // request has no remark key at all, unlike getRemarksUpdateInfo.
        params.put("remark", remark);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 收藏好友
     *
     * @param friend 好友名称
     * @param isAdd  增加/删除
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> getStarMarksUpdateInfo(String friend, boolean isAdd) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        // This request skips getAuthHeader/getAuthParams; it uses the plain header and proves
        // itself with the sign computed below.
        Map<String, String> headerField = IMHttpUtils.getHeader();

        HashMap<String, String> paramMap = new HashMap<>();
        // isAdd=true encodes as "1" and false as "0"; the same string feeds both the focus
        // parameter and the signed text, so the two match.
        String focus = isAdd ? "1" : "0";
        paramMap.put("command", "setFocus");
        paramMap.put("focus", focus);
        paramMap.put("friend", friend);

        // The signed text joins key=value pairs in alphabetical key order with no separators.
        // Example: focus "1" and friend "bob" give "command=setFocusfocus=1friend=bob", and
        // ChatInit.publickey plus the fixed suffix are then appended before
        // IMStringUtils.getMD5Str hashes the whole.
        String sign = "command=setFocus" + "focus=" + focus + "friend=" + friend;
        sign = IMStringUtils.getMD5Str(sign + ChatInit.publickey
                + "SIGN_KEY_PLACEHOLDER");
        // im_username and sign are added after the hash is taken, so neither is part of the signed
        // text.
        paramMap.put("im_username", ChatInit.getImusername());
        paramMap.put("sign", sign);

        return imRequestService.requestClientGet(headerField, fixParams(paramMap));
    }

    /**
     * 判断是否为维尚普通用户
     *
     * @param username 用户名
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> getCheckWeiShangUser(String username) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        Map<String, String> headerField = IMHttpUtils.getHeader();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("command", "judgeADUser");
        paramMap.put("username", username);
        // Same signing scheme in one expression: "command=judgeADUser", "username=" plus the
        // argument, then publickey and the fixed suffix, hashed on the next step.
        String sign = "command=judgeADUser" + "username=" + username + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER";

        sign = IMStringUtils.getMD5Str(sign);
        // As with setFocus, im_username is attached unsigned; fixParams then drops any of these
        // keys whose value is empty.
        paramMap.put("im_username", ChatInit.getImusername());
        paramMap.put("sign", sign);

        return imRequestService.requestClientGet(headerField, fixParams(paramMap));
    }

    /**
     * 创建群组
     *
     * @param group     群行员
     * @param groupName 群名称
     * @param pic       群图片
     * @param save      是否保存在电脑
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> batchInviteCreate(String group, String groupName, String pic, boolean save) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("grouplist", group);
        params.put("grouptitle", groupName);
        params.put("grouppic", pic);
        // Same encoding as setGroupType: keeping the group (save=true) sends feature "0".
        params.put("feature", save ? "0" : "1");
        params.put("command", "batchInviteCreate");
        // The limit is the fixed string "50" on every creation request; the method offers no way
        // to change it.
        params.put("limit", "50");
        // The creator is sent as grouplord from ChatInit, while grouplist carries the invited
        // members exactly as the caller formatted them.
        params.put("grouplord", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 添加群成员
     *
     * @param groupId 群ID
     * @param add     群行员
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> batchInvite(String groupId, String add) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "batchInvite");
        params.put("groupid", groupId);
        // members is passed as one string in whatever format the caller built; this method does no
        // joining or checking.
        params.put("members", add);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 删除群成员
     *
     * @param groupId 群ID
     * @param delete  群行员
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> batchKick(String groupId, String delete) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "batchKick");
        params.put("username", ChatInit.getImusername());
        params.put("groupid", groupId);
        // kicknames, like members in batchInvite, is a caller-formatted string sent unchanged.
        params.put("kicknames", delete);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 退出群
     *
     * @param groupId 群ID
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> exitGroup(String groupId) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "exitGroup");
        params.put("username", ChatInit.getImusername());
        params.put("groupid", groupId);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 加入群聊
     *
     * @param groupId 群ID
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> joinGroup(String groupId) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "joinGroup");
        params.put("groupid", groupId);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 更改群名片
     *
     * @param groupId  群聊ID
     * @param cardName 群昵称
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> updateGroupCardName(String groupId, String cardName) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "updategroupcard");
        params.put("cardname", cardName);
        params.put("groupid", groupId);
        // This command names the current user with the key im_username, where most group commands
        // here use username.
        params.put("im_username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 修改群聊图标
     *
     * @param groupId 群ID
     * @param logo    群图片地址
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> updateGroupLogo(String groupId, String logo) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "setGroupPic");
        params.put("pic", logo);
        params.put("groupid", groupId);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 设置群公告
     *
     * @param groupId 群ID
     * @param notice  公告内容
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> setGroupNotice(String groupId, String notice) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "setGroupNotice");
        params.put("notice", notice);
        params.put("groupid", groupId);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 修改群聊名称
     *
     * @param groupId   群ID
     * @param groupName 群名称
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> modifyGroup(String groupId, String groupName) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "modifyGroup");
        params.put("groupname", groupName);
        params.put("groupid", groupId);
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 转让群聊
     *
     * @param groupId     群ID
     * @param newUsername 用户名
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> transferGroup(String groupId, String newUsername) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", groupId);
        // The transfer is described by two keys: newOwner from the argument and oldOwner as the
        // current user.
        params.put("newOwner", newUsername);
        params.put("command", "transferGroup");
        params.put("oldOwner", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 设置群管理员
     *
     * @param groupId    群ID
     * @param imUsername 好友名称
     * @param action     增加/删除
     * @return SimpleResultEntity
     */
    public static Observable<SimpleResultEntity> setGroupManager(String groupId, String imUsername, String action) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("groupid", groupId);
        // im_username here is the member being promoted or demoted, not the caller; the caller
        // goes in as owner, and action is forwarded unchanged.
        params.put("im_username", imUsername);
        params.put("command", "setGroupManager");
        params.put("owner", ChatInit.getImusername());
        params.put("action", action);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }


    /**
     * 获取群详情,不在主线程
     *
     * @param groupId 群ID
     * @return 群行员
     */
    public static ArrayList<GroupInfo> getGroupInfosCall(String groupId) {
        // Blocking variant: it sends the same getGroupInfo command as getGroupInfos but executes
        // on the calling thread and parses data itself, so it has to run off Android's main
        // thread.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getGroupInfo");
        params.put("groupid", groupId);
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        Call<SimpleResultEntity> call = imRequestService.doGetRequestCall(headerMap, fixParams(params));
        try {
            // execute() performs the HTTP exchange synchronously; an IOException or runtime error
            // from it or from parsing lands in the catch below.
            Response<SimpleResultEntity> response = call.execute();
            SimpleResultEntity result = response.body();
            // data is a JSON array string that fastjson parses into GroupInfo objects; a non-1
            // ret_code, a missing body or empty data skips parsing and falls through to null.
            if (result != null && result.ret_code == 1 && !IMStringUtils.isNullOrEmpty(result.data)) {
                return new ArrayList<>(JSON.parseArray(result.data, GroupInfo.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null stands for every failure path here (transport error, parse error, unsuccessful
        // reply), so callers need a null check rather than expecting an empty list.
        return null;
    }

    /**
     * 获取群成员
     *
     * @param groupid 群ID
     * @return 群行成为列表
     */
    public static ArrayList<GroupListMembers> getGroupMemberListCall(String groupid) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getGroupUserList");
        // No user name or version is sent; the group id alone selects whose members are listed.
        params.put("groupid", groupid);

        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        Call<SimpleResultEntity> call = imRequestService.doGetRequestCall(headerMap, fixParams(params));

        try {
            Response<SimpleResultEntity> response = call.execute();
            SimpleResultEntity result = response.body();
            if (result != null && result.ret_code == 1 && !IMStringUtils.isNullOrEmpty(result.data)) {
                // Same success rule and parsing as getGroupInfosCall, producing GroupListMembers
                // instances.
                return new ArrayList<>(JSON.parseArray(result.data, GroupListMembers.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取群市场界面
     *
     * @param groupID 群聊ID
     */
    public static Observable<GroupActivitiesEntity> getGroupActivities(String groupID) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        // Plain header without getAuthParams, as with the other commands here whose names end in
        // "Foreign".
        Map<String, String> headerField = IMHttpUtils.getHeader();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("command", "getGroupActivitiesForeign");
        paramMap.put("groupid", groupID);
        // city is read from ChatInit.getUserInfo() at call time; a null or empty cityname is
        // dropped by fixParams.
        paramMap.put("city", ChatInit.getUserInfo().cityname);
        return imRequestService.getGroupActivities(headerField, fixParams(paramMap));
    }

    /**
     * 聊天消息撤回
     *
     * @param messageKey 消息撤回标识
     */
    public static Observable<SimpleResultEntity> chatRecall(String messageKey, String groupId) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 个人撤回
        if (IMStringUtils.isNullOrEmpty(groupId)) {
            // An empty groupId selects the one-to-one recall command and leaves groupid out; a
            // non-empty one selects groupChatRecall and adds the id.
            params.put("command", "singleChatRecall");
        } else { // 群撤回
            params.put("command", "groupChatRecall");
            params.put("groupid", groupId);
        }
        // 消息标记
        params.put("clienttype", "phone");
        // 发送人
        params.put("form", ChatInit.getImusername());
        // 消息标识
        params.put("recallmessagekey", messageKey);
        // 用户类型
        params.put("type", ChatInit.getUserType());
        // The keys set after the branch (clienttype, form, recallmessagekey, type) are the same
        // for both recall kinds.
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 推荐群组数据请求
     *
     * @param isTrade 是否为商品
     */
    public static ArrayList<SearchGroupInfo> recommendGroups(boolean isTrade) {

        // Both branches execute synchronously inside one try, so any runtime exception raised
        // while building or sending either request is printed and turns into a null return.
        try {
            HashMap<String, String> params = new HashMap<>();

            if (isTrade) { // 商品
                // 国服接口
                IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);

                // The trade branch uses the auth header and getAuthParams, with city from the
                // logged-in user's info and userType from IMManager's configs.
                params.put("command", "recommendGroup");
                params.put("city", ChatInit.getUserInfo().cityname);
                params.put("imusername", ChatInit.getImusername());
                params.put("userType", IMManager.getInstance().getImConfigs().getImUserType());

                Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
                IMHttpUtils.getAuthParams(headerMap, params);

                // recommendGroupsCall yields a Call, and execute() blocks until the reply is
                // converted into RecommendGroups.
                Response<RecommendGroups> response = imRequestService.recommendGroupsCall(headerMap, fixParams(params)).execute();

                if (response != null) {
                    RecommendGroups recommendGroups = response.body();
                    // Here ret_code is compared with the string "1", unlike the int comparisons
                    // used on SimpleResultEntity elsewhere in this class.
                    if (recommendGroups != null && "1".equals(recommendGroups.ret_code) && recommendGroups.data != null) {
                        return recommendGroups.data;
                    }
                }
            } else {
                // 国际接口
                IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
                // This branch sends the plain header without getAuthParams, and its city comes
                // from IMManager's interfaces rather than ChatInit.
                Map<String, String> headerField = IMHttpUtils.getHeader();

                params.put("command", "recommendGroupEntryForeign");
                params.put("city", IMManager.getInstance().getImInterfaces().getCity());
                // In this branch the imusername key holds the device IMEI, not the user name.
                params.put("imusername", IMManager.getInstance().getImInterfaces().getIMEI());

                // A different service method, recommendGroupsforeignCall, is used, though it
                // converts into the same RecommendGroups type.
                Response<RecommendGroups> response = imRequestService.recommendGroupsforeignCall(headerField, fixParams(params)).execute();
                if (response != null) {
                    RecommendGroups recommendGroups = response.body();
                    if (recommendGroups != null && "1".equals(recommendGroups.ret_code) && recommendGroups.data != null) {
                        // Items from this endpoint carry the member count in count and the logo in
                        // pic; copying them into groupusercount and grouplogo lets callers read
                        // either branch's results through the same fields. The list is changed in
                        // place and then returned.
                        for (SearchGroupInfo searchGroupInfo : recommendGroups.data) {
                            searchGroupInfo.groupusercount = searchGroupInfo.count;
                            searchGroupInfo.grouplogo = searchGroupInfo.pic;
                        }
                        return recommendGroups.data;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on exceptions and on unsuccessful or empty replies from either branch.
        return null;
    }

    /**
     * 消息提醒状态
     *
     * @param isOpen 是否打开
     */
    public static Observable<SimpleResultEntity> putNoticeState(boolean isOpen) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "putNoticeState");
        // 用户名
        params.put("imusername", ChatInit.getImusername());
        // 用户类型
        params.put("usertype", ChatInit.getUserType());
        // 手机IMEI值
        params.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
        // 手机类型
        params.put("os", "android");
        // 手机品牌
        params.put("brand", Build.BRAND.toLowerCase());
        // true sends "1" and false "0". brand is Build.BRAND lowercased with the default locale.
        params.put("state", isOpen ? "1" : "0");
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 获取群组/单聊离线消息
     *
     * @param group 群组/单聊
     * @param time  获取的时间距离当前时间
     */
    public static Observable<OfflineMessageResult> getOfflineMessage(boolean group, long time) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // group picks between getGroupChatOffline and getChatOffline; both kinds share the
        // remaining keys.
        if (group) {
            // 群
            params.put("command", "getGroupChatOffline");
        } else {
            // 单
            params.put("command", "getChatOffline");
        }
        // 手机ID
        params.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
        // 消息距离当前时间
        params.put("cursor", String.valueOf(time));
        // 用户名
        params.put("imusername", ChatInit.getImusername());
        // time goes out as decimal text in cursor, e.g. 3600000 becomes "3600000"; no unit
        // conversion happens in this method.
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.getOfflineMessage(headerMap, fixParams(params));
    }

    /**
     * IM错误日志上传接口
     *
     * @param errorType 错误类型
     * @param network   网络类型
     */
    public static Observable<SimpleResultEntity> uploadAppLog(int errorType, String network) {
        // errorType is sent as decimal text (e.g. 3 becomes "3"), and a null or empty network is
        // dropped by fixParams.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "uploadAppLog");
        // 手机类型
        params.put("os", "android");
        // 异常的类型
        params.put("errortype", String.valueOf(errorType));
        // 网络类型
        params.put("network", network);
        // 用户名
        params.put("username", ChatInit.getImusername());
        // 用户类型
        params.put("usertype", ChatInit.getUserType());
        // 手机品牌
        params.put("brand", Build.BRAND.toLowerCase());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 单聊设置置顶
     *
     * @param sticky     是否置顶
     * @param friendName 聊友名称
     */
    public static Observable<SimpleResultEntity> setSingleChatSticky(String sticky, String friendName) {
        // Single and group sticky requests differ only in type ("singlechat" or "groupchat") and
        // in what target holds (a friend name or a group id); sticky is the caller's string,
        // passed unchanged.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "setSticky");
        // 用户名
        params.put("username", ChatInit.getImusername());
        // 消息类型
        params.put("type", "singlechat");
        // 消息目标人
        params.put("target", friendName);
        // 是否置顶
        params.put("sticky", sticky);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 群聊设置置顶
     *
     * @param sticky  是否置顶
     * @param groupId 群ID
     */
    public static Observable<SimpleResultEntity> setGroupChatSticky(String sticky, String groupId) {
        // Group counterpart of setSingleChatSticky; target carries the group id.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "setSticky");
        // 用户名
        params.put("username", ChatInit.getImusername());
        // 消息类型
        params.put("type", "groupchat");
        // 消息目标人
        params.put("target", groupId);
        // 是否置顶
        params.put("sticky", sticky);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 单聊注册推送
     *
     * @param regid 推送注册ID
     * @param brand 手机品牌标识
     */
    public static Observable<SimpleResultEntity> registerPushToken(String regid, String brand) {
        // regid and brand are both supplied by the caller, so unlike putNoticeState the brand is
        // not read from Build here; an empty regid is dropped by fixParams.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "androidTokenRegister");
        // 推送Token
        params.put("regid", regid);
        // 品牌
        params.put("brand", brand);
        // 用户登录名
        params.put("imusername", ChatInit.getImusername());

        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 获取单聊更多消息记录
     *
     * @param sendToName      被发消息人
     * @param ignoreMessageId 忽略消息id
     */
    public static Observable<ChatMsgHistoryInfo> getSingleChatMsgHistory(String sendToName, String ignoreMessageId) {
        // messageid is put only when non-empty, so a call with no ignoreMessageId sends no
        // messageid at all; fn "p" selects the direction described in getChatMsgHistoryBusiness.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getChatMsgHistory");
        // 被发消息人
        params.put("sendto", sendToName);
        // 历史消息分类
        params.put("fn", "p");
        // 是否忽略消息记录
        if (!IMStringUtils.isNullOrEmpty(ignoreMessageId)) {
            // 忽略消息id
            params.put("messageid", ignoreMessageId);
        }
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.getChatMsgHistory(headerMap, fixParams(params));
    }

    /**
     * 获取群聊更多消息记录
     *
     * @param groupId         群ID
     * @param ignoreMessageId 忽略消息id
     */
    public static Observable<ChatMsgHistoryInfo> getGroupChatMsgHistory(String groupId, String ignoreMessageId) {
        // Same shape as getSingleChatMsgHistory with groupid in place of sendto; both go through
        // the getChatMsgHistory service method and yield ChatMsgHistoryInfo.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getGroupChatMsgHistory");
        // 群ID
        params.put("groupid", groupId);
        // 历史消息分类
        params.put("fn", "p");
        // 是否忽略消息记录
        if (!IMStringUtils.isNullOrEmpty(ignoreMessageId)) {
            // 忽略消息id
            params.put("messageid", ignoreMessageId);
        }
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.getChatMsgHistory(headerMap, fixParams(params));
    }

    /**
     * 获取关注的单聊/群聊/服务经济人 消息记录
     *
     * @param businessId   经纪人工号
     * @param businessType 经纪人类型
     * @param username     对方的登录名
     * @param messageId    上一次读取的消息id
     */
    public static Observable<ChatMsgHistoryInfo> getChatMsgHistoryBusiness(String businessId, String businessType, String username, String messageId) {
        // Here messageid is always put, and fixParams removes it when empty, which has the same
        // effect as the conditional puts in the two methods above.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getChatMsgHistoryBusiness");
        // 用户名
        params.put("imusername", ChatInit.getImusername());
        // 经纪人工号
        params.put("businessid", businessId);
        // 经济人类型
        params.put("businesstype", businessType);
        // 聊天对方用户名
        params.put("sendto", username);
        // 上一次读取的消息id
        params.put("messageid", messageId);
        // The page size is fixed at "20", the count named in the fn comment below.
        params.put("pageSize", "20");
        // P-获取该消息前20条记录；N-获取该消息后20条记录
        params.put("fn", "p");
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.getChatMsgHistory(headerMap, fixParams(params));
    }

    /**
     * 获取最近聊天列表
     */
    public static Observable<ChatHistoryByPageInfo> getRecentChatHistory() {
        // Only the command and user name are sent; no page argument is passed, even though the
        // reply type is ChatHistoryByPageInfo.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getRecentChatHistory");
        // 用户名
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.getRecentChatHistory(headerMap, fixParams(params));
    }

    /**
     * 消息发送http接口
     *
     * @param message 发送的消息
     */
    public static Observable<SendMessageResult> sendMessage(String message) {
        // message is sent unchanged as one parameter with no encoding in this method, and the
        // reply is typed as SendMessageResult rather than SimpleResultEntity.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "httpSendMessage");
        // 发送消息内容
        params.put("message", message);
        // The IMEI comes from IMManager's interfaces at call time and is dropped by fixParams if
        // empty.
        params.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.sendMessage(headerMap, fixParams(params));
    }

    /**
     * 发送已读消息回执
     *
     * @param mids 消息ID
     */
    public static Observable<SimpleResultEntity> sendReceipt(String mids) {
        // mids is one string holding the read message ids in the caller's format.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "messageReceipt");
        // 已读消息的id
        params.put("mids", mids);
        // 手机IMEI的值
        params.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
        // 用户名
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 服务经纪人详情
     *
     * @param businessId        经纪人工号
     * @param businessType      经纪人类型
     * @param anotherImusername 目标用户名（人脉的聊友登录名）
     */
    public static BusinessContact getUserInfoBussiness(String businessId, String businessType, String anotherImusername) {
        // Uses IMRetrofitGsonServiceManager instead of IMRetrofitServiceManager, as do
        // getGroupList, getGroupInfos and both getGroupMemberList overloads.
        IMRequestService imRequestService = IMRetrofitGsonServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getUserInfoBussiness");
        // 用户名
        params.put("username", ChatInit.getImusername());
        // 经纪人工号
        params.put("businessid", businessId);
        // 经济人类型
        params.put("businesstype", businessType);
        // 目标用户名（人脉的聊友登录名）
        params.put("othername", anotherImusername);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        Call<ChatBusinessContactDetailResult> call = imRequestService.getUserInfoBussiness(headerMap, fixParams(params));

        try {
            ChatBusinessContactDetailResult result = call.execute().body();
            // Only the inner data is returned, and only when ret_code is 1 and data is non-null;
            // anything else, including an exception, gives null.
            if (result != null && result.ret_code == 1 && result.data != null) {
                // 成功，有返回
                return result.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取群列表信息
     *
     * @param rv 群聊信息版本号
     */
    public static GetGroupList getGroupList(long rv) {
        // rv is the caller's current group-info version, sent as decimal text; the raw
        // GetGroupList body is returned with no ret_code check, so callers judge success
        // themselves.
        IMRequestService imRequestService = IMRetrofitGsonServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getGroupInfoByUserName");
        // 群聊信息版本号
        params.put("rv", String.valueOf(rv));
        // 用户名
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        Call<GetGroupList> call = imRequestService.getGroupList(headerMap, fixParams(params));

        try {
            // Retrofit's body() is null for a non-2xx response, so a null return can mean an
            // exception or an HTTP error status.
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定群详情
     *
     * @param groupId 群ID
     */
    public static GetGroupList getGroupInfos(String groupId) {
        // Reuses the getGroupList service method with the getGroupInfo command, so one group's
        // details arrive in the same GetGroupList shape as the full list.
        IMRequestService imRequestService = IMRetrofitGsonServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getGroupInfo");
        params.put("groupid", groupId);
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        Call<GetGroupList> call = imRequestService.getGroupList(headerMap, fixParams(params));

        try {
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取群成员
     *
     * @param rv 群成员信息版本号
     */
    public static GetGroupListMember getGroupMemberList(String rv, String groupId) {
        // 这里获取群成员需要详细信息
        IMRequestService imRequestService = IMRetrofitGsonServiceManager.getInstance().create(IMRequestService.class);
        // rv is a String here; a null or empty rv is removed by fixParams, which makes this
        // request the same as the one-argument overload's.
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getGroupUserList");
        // 群ID
        params.put("groupid", groupId);
        // 群成员信息版本号
        params.put("rv", rv);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        Call<GetGroupListMember> call = imRequestService.getGroupMemberList(headerMap, fixParams(params));

        try {
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取群成员
     *
     * @param groupId 群ID
     */
    public static GetGroupListMember getGroupMemberList(String groupId) {
        // 这里获取群成员需要详细信息
        IMRequestService imRequestService = IMRetrofitGsonServiceManager.getInstance().create(IMRequestService.class);
        // Same request as the two-argument overload, minus rv.
        HashMap<String, String> params = new HashMap<>();
        // 命令
        params.put("command", "getGroupUserList");
        // 群ID
        params.put("groupid", groupId);
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        Call<GetGroupListMember> call = imRequestService.getGroupMemberList(headerMap, fixParams(params));

        try {
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取用户配置相关
     */
    public static GetIMUserConfigureEntity getUserConfigure() {
        // Blocking; returns the raw body without checking ret_code, or null on an exception.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getUserConfigure");
        params.put("username", ChatInit.getImusername());
        params.put("usertype", ChatInit.getUserType());

        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        Call<GetIMUserConfigureEntity> call = imRequestService.getUserConfigure(headerMap, fixParams(params));

        try {
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用户配置设置，小于0的值不提交
     *
     * @param personalmsg ImConfigs.PERSONALMSG,
     * @param ntipsetting ImConfigs.NIGHTREMIND
     */
    public static Observable<SimpleResultEntity> setUserConfigure(int personalmsg, int ntipsetting) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "setUserConfigure");
        // Values below zero are skipped, so -1 means "leave unchanged". Example: (1, -1) sends
        // personalmsg=1 only, and (-1, -1) sends just the command and user name; 0 passes the
        // check and is sent.
        if (personalmsg > -1) {
            params.put("personalmsg", String.valueOf(personalmsg));
        }
        if (ntipsetting > -1) {
            // ntipsetting goes out under the key nightremind.
            params.put("nightremind", String.valueOf(ntipsetting));
        }
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        return imRequestService.doGetRequest(headerMap, fixParams(params));
    }

    /**
     * 获取预提醒信息
     */
    public static NoticeConfigureEntity getNoticeConfigure() {
        // Blocking read of the notice configuration, returning the raw body or null like
        // getUserConfigure.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getNoticeConfigure");
        params.put("imusername", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        Call<NoticeConfigureEntity> call = imRequestService.getNoticeConfigure(headerMap, fixParams(params));

        try {
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 语音播报是否开启
     */
    public static SimpleResultEntity getVoiceBroadcastState() {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getVoiceBroadcastState");
        params.put("username", ChatInit.getImusername());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);

        // doGetRequestCall is the Call-returning counterpart of doGetRequest; the body is returned
        // as is, with no ret_code check.
        Call<SimpleResultEntity> call = imRequestService.doGetRequestCall(headerMap, fixParams(params));

        try {
            return call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取表情列表
     */
    public static ExpressionResult getChatEmoji() {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("command", "getChatEmoji");
        params.put("usertype", ChatInit.getUserType());
        Map<String, String> headerMap = IMHttpUtils.getAuthHeader();
        IMHttpUtils.getAuthParams(headerMap, params);
        // The emoji list request names only the user type, not the user.
        Call<ExpressionResult> call = imRequestService.getChatEmoji(headerMap, fixParams(params));
        try {
            Response<ExpressionResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取常用语列表
     */
    public static UsefulWordsResult getUsefulWords(long rv) {
        // From here on most requests go through IMAuthRequestService: the header comes from
        // getEscalationAuthHeader(params) and params skip fixParams, so a null user name is passed
        // as is.
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> params = new HashMap<>();
        // 版本号
        params.put("rv", String.valueOf(rv));
        // 用户名
        params.put("username", ChatInit.getImusername());
        // params is fully built before getEscalationAuthHeader is called; a key added after that
        // call would take no part in deriving the header.
        Call<UsefulWordsResult> call = imAuthRequestService.getUsefulWords(IMHttpUtils.getEscalationAuthHeader(params), params);

        try {
            Response<UsefulWordsResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取默认常用语
     */
    public static UsefulWordsDefaultResult getDefaultUsefulWords() {
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> params = new HashMap<>();
        // The default list needs no parameters, yet an empty map is still passed so the header is
        // derived the same way.
        Call<UsefulWordsDefaultResult> call = imAuthRequestService.getDefaultUsefulWords(IMHttpUtils.getEscalationAuthHeader(params), params);

        try {
            Response<UsefulWordsDefaultResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改常用语
     *
     * @param phrases 常用语
     * @param id      常用语ID
     */
    public static UsefulWordsUpdateResult updateUsefulWords(String phrases, long id) {
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> params = new HashMap<>();

        // phrase and id are the only keys; no user name is sent, unlike getUsefulWords.
        params.put("phrase", phrases);
        params.put("id", String.valueOf(id));

        Call<UsefulWordsUpdateResult> call = imAuthRequestService.updateUsefulWords(IMHttpUtils.getEscalationAuthHeader(params), params);
        try {
            Response<UsefulWordsUpdateResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除常用语
     *
     * @param id 常用语ID
     */
    public static UsefulWordsUpdateResult deleteUsefulWords(long id) {
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> params = new HashMap<>();

        // The id is sent as decimal text, e.g. 42 becomes "42".
        params.put("id", String.valueOf(id));

        Call<UsefulWordsUpdateResult> call = imAuthRequestService.deleteUsefulWords(IMHttpUtils.getEscalationAuthHeader(params), params);
        try {
            Response<UsefulWordsUpdateResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加常用语
     *
     * @param phrases 常用语
     */
    public static UsefulWordsResult batchAddPhrase(ArrayList<String> phrases) {
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        // The map holds Objects because phrases is a list; fastjson writes it as a JSON array
        // under "phrases", e.g. ["hi","ok"].
        Map<String, Object> params = new HashMap<>();

        // The header is derived from an empty string map, so the body's contents take no part in
        // it.
        Map<String, String> headers = IMHttpUtils.getEscalationAuthHeader(new HashMap<String, String>());

        params.put("phrases", phrases);
        params.put("username", ChatInit.getImusername());

        Call<UsefulWordsResult> call = imAuthRequestService.batchAddPhrase(headers, RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params)));
        try {
            Response<UsefulWordsResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取聊天自动回复
     */
    public static Observable<AutoReplyGet> getAutoReplyTip() {
        // Plain header plus a sign, with im_username unsigned and no fixParams.
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        Map<String, String> headerField = IMHttpUtils.getHeader();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("im_username", ChatInit.getImusername());
        paramMap.put("command", "getAutoReplyTip");
        // Only the command is signed: "command=getAutoReplyTip" followed by publickey and the
        // fixed suffix, then MD5-hashed.
        String sign = IMStringUtils.getMD5Str("command=getAutoReplyTip" + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER");
        paramMap.put("sign", sign);
        // setAutoReplyTip uses this same service method, so both reply as AutoReplyGet.
        return imRequestService.getAutoReplyTip(headerField, paramMap);
    }

    /**
     * 设置聊天自动回复
     *
     * @param tip     自动回复语
     * @param isClose 是否关闭
     */
    public static Observable<AutoReplyGet> setAutoReplyTip(String tip, String isClose) {
        IMRequestService imRequestService = IMRetrofitServiceManager.getInstance().create(IMRequestService.class);
        Map<String, String> headerField = IMHttpUtils.getHeader();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("tip", tip);
        paramMap.put("im_username", ChatInit.getImusername());
        paramMap.put("command", "setAutoReplyTip");
        paramMap.put("isClose", isClose);
        // The signed text lists command, isClose and tip in alphabetical order with their values;
        // e.g. isClose "0" and tip "hi" give "command=setAutoReplyTipisClose=0tip=hi" before
        // publickey and the suffix. Changing a value after this line would leave sign out of step
        // with the sent parameters.
        String sign = IMStringUtils.getMD5Str("command=setAutoReplyTip" + "isClose=" + isClose + "tip=" + tip
                + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER");
        paramMap.put("sign", sign);
        return imRequestService.getAutoReplyTip(headerField, paramMap);
    }

    /**
     * 手机品牌TOKEN推送
     *
     * @param brand   品牌
     * @param token   token
     * @param title   消息通知标题
     * @param content 消息通知内容
     */
    public static Observable<SimpleResultEntity> testPush(String brand, String token, String title, String content) {
        // Sends a push to the current user, since sendto is the logged-in name, through the given
        // brand and token, with the header derived from the finished map.
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sendto", ChatInit.getImusername());
        paramMap.put("usertype", ChatInit.getUserType());
        paramMap.put("brand", brand);
        paramMap.put("token", token);
        paramMap.put("title", title);
        paramMap.put("content", content);
        return imRequestService.push(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);
    }

    /**
     * 检查是否处于同一群
     */
    public static Observable<CheckSameGroupResult> checkSameGroup(ArrayList<Contacts> friends) {
        // Members are joined with a leading comma that substring(1) strips: friends a and b give
        // ",a,b" and then "a,b". friends must be non-empty, since substring(1) on an empty builder
        // throws StringIndexOutOfBoundsException before any request is made.
        StringBuilder members = new StringBuilder();
        for (Contacts friend : friends) {
            members.append(",");
            members.append(friend.imusername);
        }
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        paramMap.put("members", members.substring(1));
        return imAuthRequestService.checkSameGroup(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);
    }

    /**
     * 获取自定义表情
     */
    public static CustomExpressionsResult getCustomEmoji() {
        // The custom-emoji methods share one pattern: username plus one id or payload key, a
        // header from that map, a blocking execute, and the raw body or null.
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());

        Call<CustomExpressionsResult> call = imRequestService.getCustomEmoji(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);

        try {
            Response<CustomExpressionsResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加自定义表情
     *
     * @param emojis 自定义表情
     */
    public static CustomExpressionsResult addCustomEmoji(String emojis) {
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        // emoji carries the caller's string unchanged.
        paramMap.put("emoji", emojis);

        Call<CustomExpressionsResult> call = imRequestService.addCustomEmoji(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);

        try {
            Response<CustomExpressionsResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送自定义表情到服务器
     *
     * @param ids 自定义表情id
     */
    public static CustomExpressionsResult saveCustomEmoji(String ids) {
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        // This method sends the ids under "emojiuuid", while move and delete use "emojiuuids".
        paramMap.put("emojiuuid", ids);

        Call<CustomExpressionsResult> call = imRequestService.saveCustomEmoji(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);

        try {
            Response<CustomExpressionsResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 移动自定义表情
     *
     * @param ids 自定义表情id
     */
    public static CustomExpressionsResult moveCustomEmoji(String ids) {
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        // Same key as deleteCustomEmoji; ids is the caller's string, passed unchanged.
        paramMap.put("emojiuuids", ids);

        Call<CustomExpressionsResult> call = imRequestService.moveCustomEmoji(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);

        try {
            Response<CustomExpressionsResult> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除自定义表情
     *
     * @param ids 自定义表情id
     */
    public static SimpleResultEntity deleteCustomEmoji(String ids) {
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        paramMap.put("emojiuuids", ids);

        // Delete replies as SimpleResultEntity, while the other emoji calls reply as
        // CustomExpressionsResult.
        Call<SimpleResultEntity> call = imRequestService.deleteCustomEmoji(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);

        try {
            Response<SimpleResultEntity> response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 聊天消息收藏
     *
     * @param chatMessage 收藏信息
     */
    public static Observable<SimpleResultEntity> addToFavorites(String chatMessage) {
        // Favorites are posted as a JSON body, yet the header is still derived from the same
        // string map before it is serialized.
        IMAuthRequestService imAuthRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);
        Map<String, String> params = new HashMap<>();

        params.put("username", ChatInit.getImusername());
        params.put("chatMessage", chatMessage);

        // chatMessage is a String, so fastjson writes it into the body as a quoted string value,
        // not as a nested object.
        return imAuthRequestService.addToFavorites(IMHttpUtils.getEscalationAuthHeader(params), RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params)));
    }

    /**
     * 取消聊天消息收藏
     */
    public static Observable<SimpleResultEntity> deleteFavorites(String id) {
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        paramMap.put("id", id);

        // The id is passed as a string map here, not as a JSON body like addToFavorites.
        return imRequestService.deleteFavorites(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);
    }

    /**
     * 获取聊天收藏消息
     *
     * @param offset 查询的偏移量
     * @param limit  单页查询消息数
     */
    public static Observable<CollectionResult> getFavorites(int offset, int limit) {
        IMAuthRequestService imRequestService = IMAuthRetrofitServiceManager.getInstance().create(IMAuthRequestService.class);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("username", ChatInit.getImusername());
        // offset and limit go out as decimal text, e.g. offset 20 and limit 10 become "20" and
        // "10".
        paramMap.put("offset", String.valueOf(offset));
        paramMap.put("limit", String.valueOf(limit));

        return imRequestService.getFavorites(IMHttpUtils.getEscalationAuthHeader(paramMap), paramMap);
    }

}
