/*
 * Runs contact operations through IMContactsController (add, delete, blacklist, remark, star) and
 * turns each asynchronous result into a map sent to java.util.Observable observers. The success
 * and failure callbacks of each operation build a map with "command", "result" and "resultMsg"
 * keys and call notifyObservers, which sets the changed flag so each call reaches the registered
 * observers. Observers tell operations apart by the command string, and the plain and business
 * variants share one: both delete calls report "deletebuddy", both blacklist calls "movetoteam",
 * and both remark calls "setRemark". Observers are notified on whichever thread the controller
 * runs the callback.
 */
package com.im.api.observable;

import android.content.Context;

import com.im.core.api.controller.IMContactsController;
import com.im.core.interfaces.IMResultCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Activity 调用接口 关注这个之后 获取 对应通知
 */
public class ChatSendCallBackManager extends Observable {

    private Context mContext;

    public ChatSendCallBackManager(Context context) {
        mContext = context;
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }

    /**
     * 添加好友
     */
    public void addbuddy(String account) {

        // The request is asynchronous: addbuddy returns at once, and the outcome reaches observers
        // only through one of the two callbacks below.
        IMContactsController.addFriend(account, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {
                // Each callback builds a fresh HashMap, so an observer that keeps a map never sees
                // it changed by a later result.
                Map<String, Object> map = new HashMap<>();
                map.put("command", "addbuddy");
                // Here result holds a Chinese status label, and resultMsg holds the controller's
                // own message string on both success and failure.
                map.put("result", "添加成功");
                map.put("resultMsg", param);
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "addbuddy");
                map.put("result", "添加失败");
                map.put("resultMsg", param);
                notifyObservers(map);
            }
        });
    }

    /**
     * 删除好友
     */
    public void deletebuddy(String account) {
        IMContactsController.deleteFriend(account, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {

                Map<String, Object> map = new HashMap<>();
                map.put("command", "deletebuddy");
                map.put("resultMsg", param);
                map.put("result", "移出成功");
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "deletebuddy");
                map.put("result", "移出失败");
                // On failure the controller's message is dropped and a fixed Chinese retry message
                // is sent instead, unlike addbuddy, which passes param on.
                map.put("resultMsg", "操作失败，请稍后再试");
                notifyObservers(map);
            }
        });
    }
    /**
     * 删除好友业务
     */
    public void deleteBusinessBuddy(String businessId, String sourceId, String targetId) {
        // Passes the business, source and target ids to the controller unchanged; the map strings,
        // including the fixed failure text, match deletebuddy exactly.
        IMContactsController.deleteBusiness(businessId, sourceId,targetId, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {

                Map<String, Object> map = new HashMap<>();
                map.put("command", "deletebuddy");
                map.put("resultMsg", param);
                map.put("result", "移出成功");
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "deletebuddy");
                map.put("result", "移出失败");
                map.put("resultMsg", "操作失败，请稍后再试");
                notifyObservers(map);
            }
        });
    }

    /**
     * 加入黑名单
     */
    public void moveToBlackList(final String account) {
        IMContactsController.moveToBlackList(account, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {
                Map<String, Object> map = new HashMap<>();
                // Observers match blacklist results on the command string movetoteam rather than
                // on a blacklist name, so this string must stay in step with them.
                map.put("command", "movetoteam");
                map.put("resultMsg", param);
                map.put("result", "加入黑名单成功");
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "movetoteam");
                map.put("result", "加入黑名单失败");
                map.put("resultMsg", param);
                notifyObservers(map);
            }
        });
    }
    /**
     * 加入黑名单_业务
     */
    public void moveToBusinessBlackList(String businessId, String sourceId, String targetId) {
        // The business blacklist passes the controller's message on for both outcomes, as
        // moveToBlackList does, rather than using a fixed failure text like the business delete.
        IMContactsController.moveToBusinessBlackList(businessId, sourceId,targetId, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "movetoteam");
                map.put("resultMsg", param);
                map.put("result", "加入黑名单成功");
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "movetoteam");
                map.put("result", "加入黑名单失败");
                map.put("resultMsg", param);
                notifyObservers(map);
            }
        });

    }

    /**
     * 添加备注
     */
    public void setRemarkName(String account, String remarkName) {
        IMContactsController.setRemarkName(account, remarkName, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "setRemark");
                // Remark results use the codes succeed and failed in result and a fixed Chinese
                // message in resultMsg, so the controller's param is ignored on both paths.
                map.put("result", "succeed");
                map.put("resultMsg", "修改备注成功");
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "setRemark");
                map.put("result", "failed");
                map.put("resultMsg", "修改备注失败");
                notifyObservers(map);
            }
        });
    }

    /**
     * 添加备注_业务
     */
    public void setRemarkNameBusiness(String businessId, String buddyId,String sourceId, String remarkName) {
        // The arguments go to the controller in the order businessId, buddyId, sourceId,
        // remarkName, which differs from the source-then-target order of the other business calls.
        IMContactsController.setRemarkNameBusiness(businessId,buddyId,sourceId, remarkName, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "setRemark");
                map.put("result", "succeed");
                map.put("resultMsg", "修改备注成功");
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "setRemark");
                map.put("result", "failed");
                map.put("resultMsg", "修改备注失败");
                notifyObservers(map);
            }
        });
    }

    /**
     * 星标好友
     */
    public void setStarMark(String account, boolean isStar) {
        // isStar goes straight to the controller; the map does not record whether starring or
        // unstarring was asked for, so an observer sees only setFocus with succeed or failed.
        IMContactsController.setStarMark(account, isStar, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String param) {
                // Example: setStarMark("a", true) succeeding with param "ok" sends
                // {command=setFocus, result=succeed, resultMsg=ok}.
                Map<String, Object> map = new HashMap<>();
                map.put("command", "setFocus");
                map.put("result", "succeed");
                map.put("resultMsg", param);
                notifyObservers(map);
            }

            @Override
            public void onFailed(String param) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "setFocus");
                map.put("result", "failed");
                map.put("resultMsg", param);
                notifyObservers(map);
            }
        });
    }
}
