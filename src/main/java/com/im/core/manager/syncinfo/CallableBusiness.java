/*
 * Syncs the locally stored business list with the list returned by the IM interfaces, as a
 * Callable tagged with task id 2. call() runs the sync, passes the boolean outcome to the
 * listener's businessComplete when a listener is set, and returns the outcome in the result.
 * Entries present both locally and remotely are updated, remote-only ones are inserted, and
 * local-only ones are deleted.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;

import com.im.core.entity.ChatBusinessInfo;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class CallableBusiness implements Callable<SynchResult> {

    private ContactsDbManager manager;

    private SynchContactListener callback;

    CallableBusiness(Context context, SynchContactListener callback) {
        this.manager = new ContactsDbManager(context);
        this.callback = callback;
    }

    @Override
    public SynchResult call() {
        SynchResult result = new SynchResult();
        result.taskId = 2;
        // getBusinessList() returns false when the fetched list is null or empty.
        result.result = getBusinessList();
        if (callback != null) {
            callback.businessComplete(result.result);
        }
        return result;
    }

    /*
* 获取商家列表
*/
    private boolean getBusinessList() {
        // If this list is null or empty, nothing is updated or deleted and the sync reports failure.
        ArrayList<ChatBusinessInfo> infos = IMManager.getInstance().getImInterfaces().getBusinessList();
        if (infos == null || infos.size() == 0) {
            return false;
        }
        //先取出本地所有商家信息
        HashMap<String, ChatBusinessInfo> hashInfo = manager.queryBusinessMap();
        //对返回结果进行解析处理,去掉不需要更新的信息
        if (infos != null && infos.size() > 0) {
            // Worked example: local A, B, C and fetched A, D update A and insert D unless the
            // database already has it, then delete B and C.
            for (ChatBusinessInfo info : infos) {
                if (hashInfo.containsKey(info.businessId)) {//更新
                    hashInfo.remove(info.businessId);
                    manager.updateBusinessInfo(info);
                } else if (manager.hasBusinessInfo(info.businessId)) {//先查询数据库中是否有记录
                    manager.updateBusinessInfo(info);
                } else {//插入数据库
                    manager.insertBusinessInfo(info);
                }
            }
        }
        //删除剩下的hash中多余的商家数据即为不属于该客户端的数据
        if (hashInfo.size() > 0) {
            for (String businessId : hashInfo.keySet()) {
                manager.deleteBusinessInfo(businessId);
            }
        }
        return true;
    }
}
