/*
 * Calls the server's foreign endpoint for group and user data. Each method builds a command map,
 * sends it with ChatHttp.doGet to the "/ForeignServelt" path with a null third argument, and
 * parses the JSON reply. fastjson parses three of the replies and Gson the user lookup; any
 * exception is printed and null is returned.
 */
package com.im.core.manager.request;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.im.core.common.ChatInit;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.GroupChatMsgHistorEntity;
import com.im.core.entity.IMChat;
import com.im.core.entity.QueryUserNameAndAvatar;
import com.im.core.entity.RecommendGroups;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.manager.IMManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ForeignHttpApi {

    /**
     * 查询推荐组织
     * @return
     */
    public static ArrayList<SearchGroupInfo> recommendGroups() {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "recommendGroupEntryForeign");
            // City and IMEI come from the host app's IMManager interfaces; the IMEI is sent under
            // the key imusername.
            map.put("city", IMManager.getInstance().getImInterfaces().getCity());
            map.put("imusername", IMManager.getInstance().getImInterfaces().getIMEI());
            String result = ChatHttp.doGet(map, "/ForeignServelt", null);
            RecommendGroups start = JSON.parseObject(result, RecommendGroups.class);
            // ret_code is a string here; only "1" with a non-null list passes.
            if (start != null && "1".equals(start.ret_code) && start.data != null) {
                // Copies count into groupusercount and pic into grouplogo, so the same values are
                // also present under those fields of each entry.
                for (SearchGroupInfo info : start.data) {
                    info.groupusercount = info.count;
                    info.grouplogo = info.pic;
                }
                return start.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 群组活动列表获取
     * @param groupid groupid
     * @return
     */
    public static ArrayList<GroupActivitiesEntity.GroupActivity> getGroupActivities(String groupid) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "getGroupActivitiesForeign");
            map.put("groupid", groupid);
            // City comes from ChatInit's user info rather than from IMManager.
            map.put("city", ChatInit.getUserInfo().cityname);

            String temp = ChatHttp.doGet(map, "/ForeignServelt",null);
            GroupActivitiesEntity resultBean = JSON.parseObject(temp, GroupActivitiesEntity.class);
            if (resultBean != null && resultBean.ret_code == 1)
                return resultBean.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fetches group chat history by group id alone, with no paging parameters; the IMChat list is
     * returned only when ret_code is 1.
     */
    public static ArrayList<IMChat> getGroupChatMsgHistor(String groupid) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "getGroupChatMsgHistoryForeign");
            map.put("groupid",groupid);
            String temp = ChatHttp.doGet(map, "/ForeignServelt",null);
            GroupChatMsgHistorEntity resultBean = JSON.parseObject(temp, GroupChatMsgHistorEntity.class);
            if (resultBean != null && resultBean.ret_code == 1) {
                return resultBean.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * userNames is sent as one "names" value; the Gson-parsed reply is returned without checking
     * its result code.
     */
    public static QueryUserNameAndAvatar batchQueryUserNameAndAvatar(String userNames) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("command", "batchQueryUserNameAndAvatarForeign");
            map.put("names",userNames);
            String result = ChatHttp.doGet(map, "/ForeignServelt",null);
            return new Gson().fromJson(result, QueryUserNameAndAvatar.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
