/*
 * Synchronizes the user's group list and then the members of each group with the server, as sync
 * task 2. call() fetches groups changed since the stored groups version and applies them to the
 * local database against a map of stored groups. It also builds member requests in batches of up
 * to 20 groups. Each batch is then sent to fetch members, which are written per group, and their
 * usernames are handed to SynchContactsInfoManager for profile lookup. Listener callbacks report
 * the group list outcome first and the member phase after.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GetGroupList;
import com.im.core.entity.GetGroupListMember;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.GroupMemberInfo;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.InfoVersionRecordDbManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

class CallableGroups implements Callable<SynchResult> {

    private Context context;
    private ContactsDbManager manager;
    private SynchContactListener callback;

    CallableGroups(Context context, SynchContactListener listener) {
        super();
        this.manager = new ContactsDbManager(context);
        this.context = context;
        this.callback = listener;
    }

    @Override
    public SynchResult call() {
        SynchResult result = new SynchResult();
        result.taskId = 2;
        // The result is false only when the group list request fails; once the list arrives, the
        // member phase always reports true.
        result.result = getGroupIdList();
        return result;
    }

    private boolean getGroupIdList() {
        InfoVersionRecordDbManager infoVersionRecordDbManager = IMManager.getInstance().getInfoVersionRecordDbManager();
        int clear = 0;
        // Per-account flag key, with ':' in the username replaced by '_'. Until the flag is set to
        // 1 after a successful fetch, the stored groups version is ignored and 0 is sent, so the
        // server returns the full group list.
        String clearKey = ChatInit.getImusername().replaceAll(":", "_") + "_updategroupdb";
        clear = new SharedPreferencesUtils(context).
                PreferenceGetInt(clearKey);
        long ver = infoVersionRecordDbManager.getGroupsInfoVersion();
        if (clear < 1) {
            ver = 0;
        }
        // Group attributes are staged per group id in this account's preferences and applied after
        // the loop, only when the list request succeeds.
        SharedPreferences.Editor editor = context.getSharedPreferences(ChatInit.getImusername() + "_msgignore", Context.MODE_PRIVATE).edit();

        GetGroupList getgrouplist = IMLoader.getGroupList(ver);
        if (getgrouplist != null && getgrouplist.ret_code == 1 && getgrouplist.data != null) {
            new SharedPreferencesUtils(context).
                    PreferenceSetInt(clearKey, 1);
            //遍历数据库中的所有群信息
            Map<String, GroupInfo> grouplist = manager.queryGroupsMap();
            // Comma-joined ids of the current batch; the leading comma is dropped with
            // substring(1) when the batch is stored.
            StringBuilder groupids = new StringBuilder();
            ArrayList<String[]> getGroupUsers = new ArrayList<>(); //需要load群成员的群Id
            // Request entries of the current batch, each with a group id and that group's stored
            // member version, sent as one JSON array.
            ArrayList<HashMap<String, String>> params = new ArrayList<>();
            //遍历所有返回的群
            int c = 0;
            // Set when saving a new group throws; it keeps the groups version from advancing, so
            // the same changes are requested again next time.
            boolean groupSaveFailed = false;
            // Ids of groups not in the local map, passed to grouplistComplete.
            ArrayList<String> groupIds = new ArrayList<>();
            for (GroupInfo info :
                    getgrouplist.data) {
                c++;
                // The version to store becomes the highest rv among returned groups, e.g. stored 5
                // and rvs 7, 9, 6 give 9.
                if (info.rv > ver) ver = info.rv;
                //是否已经解散该群
                if (info.isdelete == 0) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("groupid", info.groupid);
                    param.put("rv", String.valueOf(infoVersionRecordDbManager.getGroupMembersInfoVersion(info.groupid)));
                    params.add(param);
                    groupids.append(",");
                    groupids.append(info.groupid);

                    editor.putString(info.groupid, info.attribute);

                    // Known groups are updated in place and removed from the map, so a duplicate
                    // id later in the response takes the insert branch, which rechecks with
                    // hasGroupInfo.
                    if (grouplist.containsKey(info.groupid)) {
                        if (!IMStringUtils.isNullOrEmpty(info.groupname)) {
                            GroupInfo dbinfo = grouplist.get(info.groupid);
                            // The new name is passed along with the stored name, spelling and
                            // acronym to derive the spelling and acronym fields.
                            String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(info.groupname, dbinfo.groupname,
                                    dbinfo.groupspell, dbinfo.groupacronym);
                            info.groupspell = sepellArrary[0];
                            info.groupacronym = sepellArrary[1];
                        }
                        manager.updateGroupInfo(info);
                        grouplist.remove(info.groupid);
                    } else {
                        //插入新的群
                        try {
                            groupIds.add(info.groupid);
                            if (!IMStringUtils.isNullOrEmpty(info.groupname)) {
                                String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(info.groupname);
                                info.groupspell = sepellArrary[0];
                                info.groupacronym = sepellArrary[1];
                            }
                            if (manager.hasGroupInfo(info.groupid)) {
                                manager.updateGroupInfo(info);
                            } else {
                                manager.inserGroupInfo(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            groupSaveFailed = true;
                        }
                    }
                } else {
                    //该群已被解散
                    if (grouplist.containsKey(info.groupid)) {
                        // A dissolved group is deleted only if it is stored locally, and its
                        // members are not requested.
                        manager.deleteGroupInfo(info.groupid);
                        grouplist.remove(info.groupid);
                    }
                }
                // c counts every returned group, dissolved ones too, so a batch of 20 groups may
                // carry fewer member requests; a batch in which every group is dissolved is
                // dropped.
                if (c == 20) {
                    if (params.size() > 0)
                        getGroupUsers.add(new String[]{JSON.toJSONString(params), groupids.substring(1)});
                    groupids = new StringBuilder();
                    params.clear();
                    c = 0;
                }
            }
            //更新群列表同步时间标识
            if (!groupSaveFailed)
                infoVersionRecordDbManager.saveInfoVersion("groups", "groups", ver);
            // Applied even when some inserts failed.
            editor.apply();
            //群列表同步完成，回回调
            if (callback != null) callback.grouplistComplete(true, groupIds);
            // The last partial batch is added after the callback. For example, 45 active groups
            // give batches of 20, 20 and 5, so three member requests.
            if (params.size() > 0)
                getGroupUsers.add(new String[]{JSON.toJSONString(params), groupids.substring(1)});
            return getGroupUserList(getGroupUsers);
        }
        //群列表同步失败
        if (callback != null) callback.grouplistComplete(false, null);
        return false;
    }

    /**
     * Sends one member request per batch in order; a failed request is skipped, and the method
     * reports true regardless.
     */
    private boolean getGroupUserList(ArrayList<String[]> getGroupUsers) {
        //获取群成员列表
        if (getGroupUsers != null && getGroupUsers.size() > 0) {
            for (String[] s : getGroupUsers) {
                doGetMembers(s[0], s[1]);
            }
        }
        if (callback != null) callback.groupMemberComplete(true);
        return true;

    }

    /**
     * Members are walked from last to first; active ones are updated or inserted by username,
     * removed ones are deleted if stored, and the highest member rv is saved as that group's
     * member version.
     */
    private void doGetMembers(String param, String groupids) {
        GetGroupListMember groupListMember = IMLoader.getGroupMemberList(param, groupids);
        if (groupListMember != null && groupListMember.ret_code == 1 && groupListMember.data != null && groupListMember.data.size() > 0) {
            ArrayList<String> getfriendsinfo = new ArrayList<>();
            for (int i = 0; i < groupListMember.data.size(); i++) {
                ArrayList<GroupMemberInfo> userlist = groupListMember.data.get(i).userlist;
                if (userlist != null && userlist.size() > 0) {
                    // Stored members of this group keyed by username; entries are removed as they
                    // are matched, so a duplicate username falls through to the hasGroupMember
                    // check.
                    HashMap<String, ContactsGroup> dbmemlists = manager.queryGroupMemberMap(groupListMember.data.get(i).groupid);
                    long groupver = 0;
                    for (int b = userlist.size() - 1; b > -1; b--) {
                        if (userlist.get(b).rv > groupver) {
                            groupver = userlist.get(b).rv;
                        }
                        if (userlist.get(b).isdelete == 0) {
                            ContactsGroup pojo = ContactsGroup.fromGroupMemberInfo(userlist.get(b));
                            if (dbmemlists.containsKey(pojo.imusername)) {
                                manager.updateGroupMember(pojo);
                                dbmemlists.remove(pojo.imusername);
                            } else {
                                if (manager.hasGroupMember(pojo)) {
                                    manager.updateGroupMember(pojo);
                                } else {
                                    manager.inserGroupMember(pojo);
                                }
                            }
                            // Collects distinct usernames of active members for the profile
                            // lookup.
                            if (!getfriendsinfo.contains(pojo.imusername)) getfriendsinfo.add(pojo.imusername);
                        } else if (dbmemlists.containsKey(((GroupMemberInfo) userlist.get(b)).member)) {
                            manager.deleteGroupMember(dbmemlists.get(((GroupMemberInfo) userlist.get(b)).member));
                            dbmemlists.remove(((GroupMemberInfo) userlist.get(b)).member);
                        }
                    }
                    // Saved only for groups whose user list is non-empty; a group with no entries
                    // keeps its old member version.
                    IMManager.getInstance().getInfoVersionRecordDbManager().saveInfoVersion(groupListMember.data.get(i).groupid, "groupmembers", groupver);
                }
                //同步群成员的用户信息
                SynchContactsInfoManager.getInstance().synch(getfriendsinfo);
                // The list is reused per group, so each group's usernames are queued separately;
                // synch ignores an empty list.
                getfriendsinfo.clear();
            }
        }
    }

    public static class GmRv {
        String groupid;
        long rv;
    }
}
