/*
 * Loads one group from the server and mirrors it into the local contacts database. execute runs
 * getGroupInfo on a new thread, and getGroupInfo hands the first returned group record to
 * getGroupUserList. getGroupUserList fetches the member list and acts only when the logged-in user
 * is in it and the group role is "1", "2" or "3": it upserts the group row, stores the group
 * attribute in the per-account preferences, upserts every member and deletes local members missing
 * from the server list. getGroupInfoWithoutMembers stores only the group row and attribute, with
 * the role check but no membership check. Listener callbacks always carry the constructor's
 * groupid.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GetGroupList;
import com.im.core.entity.GetGroupListMember;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.GroupMemberInfo;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.IMLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Description :获取一个群到内存
 */
public class SynchSingleGroupManager
{
    private ContactsDbManager manager;// 数据库查询
    private String groupid;
    private SynchListener listener;
    /**
     * Values written through this editor map a group id to that group's attribute, and each put is
     * committed at once.
     */
    private SharedPreferences.Editor msgIgnoreSpEditor;

    /**
     * The preference file is named after the logged-in user plus "_msgignore", so each account
     * keeps its own map from group id to group attribute.
     */
    public SynchSingleGroupManager(Context context,String groupid,SynchListener listener)
    {
        this.groupid = groupid;
      this.listener = listener;
        manager = new ContactsDbManager(context);
        msgIgnoreSpEditor = context.getSharedPreferences(ChatInit.getImusername() + "_msgignore", Context.MODE_PRIVATE).edit();

    }

    /**
     * Each call starts a fresh thread, so the network and database work stay off the caller's
     * thread, and succeed or failed arrive on that background thread.
     */
    public void execute(){
        new Thread(){
            @Override
            public void run() {
                super.run();
                getGroupInfo(groupid);
            }
        }.start();
    }

    public void getGroupInfo(String groupid)
    {
      GetGroupList result =  IMLoader.getGroupInfos(groupid);
      // A null response, a ret_code other than 1 or an empty data list counts as failure; on
      // success only the first record in data is used.
      if(result != null && result.ret_code ==1 && result.data != null && result.data.size() > 0)
      {
          GroupInfo groupInfo = result.data.get(0);
          getGroupUserList(groupInfo);
      }
      else if(listener != null)
      {
          // Reports the constructor's groupid, which can differ from the parameter passed in.
          listener.failed(this.groupid);
      }
    }
    //不获取成员列表
    public void getGroupInfoWithoutMembers(String groupid)
    {
        GetGroupList result =  IMLoader.getGroupInfos(groupid);
        if(result != null && result.ret_code ==1 && result.data != null && result.data.size() > 0)
        {
            GroupInfo groupInfo = result.data.get(0);
            // Any other role leaves the database and preferences untouched, and this method makes
            // no callback on success.
            if (groupInfo != null && ("1".equals(groupInfo.role) || "2".equals(groupInfo.role)|| "3".equals(groupInfo.role))) {
                if (manager.hasGroupInfo(groupInfo.groupid)) {
                    manager.updateGroupInfo(groupInfo);
                } else {
                    manager.inserGroupInfo(groupInfo);
                }
                // The key is this.groupid rather than groupInfo.groupid.
                msgIgnoreSpEditor.putString(this.groupid, groupInfo.attribute);
                msgIgnoreSpEditor.commit();
            }

        }
        else if(listener != null)
        {
            listener.failed(this.groupid);
        }
    }
    public void getGroupUserList(GroupInfo groupInfo)
    {

                // Members are fetched for the constructor's groupid; groupInfo is used only for
                // its role, its row and its attribute.
                GetGroupListMember getGroupListMember = IMLoader
                        .getGroupMemberList(groupid);
                // Members already stored for this group, keyed by member id; entries are removed
                // as they reappear on the server list, so whatever remains afterwards is stale.
                HashMap<String, ContactsGroup> dbGroupUsers = manager
                        .queryGroupMemberMap(groupid);
                ArrayList<String> memberList = new ArrayList<String>();
                if (getGroupListMember != null
                        && getGroupListMember.ret_code == 1 && getGroupListMember.data != null&&getGroupListMember.data.size()>0) {
                    ArrayList<GroupMemberInfo> userList = getGroupListMember.data
                            .get(0).userlist;
                    // Nothing is written when the logged-in user is absent from the list or the
                    // role check fails, yet succeed is still called below.
                    if (userList != null && userList.size() > 0&&containsMe(userList)) {
                        if (groupInfo != null && ("1".equals(groupInfo.role) || "2".equals(groupInfo.role)|| "3".equals(groupInfo.role))) {
                        if (manager.queryGroupInfo(groupInfo.groupid) == null) {
                            manager.inserGroupInfo(groupInfo);
                        } else {
                            manager.updateGroupInfo(groupInfo);
                        }

                        msgIgnoreSpEditor.putString(groupid, groupInfo.attribute);
                        msgIgnoreSpEditor.commit();

                            for (GroupMemberInfo userInfo : userList) {
                                final ContactsGroup user = ContactsGroup
                                        .fromGroupMemberInfo(userInfo);
                                // Example: local members {a, b, c} and server list {a, c, d}
                                // update a and c, insert d, and leave only b in the map for
                                // deletion.
                                if (dbGroupUsers.containsKey(userInfo.member)) {
                                    dbGroupUsers.remove(userInfo.member);
                                    manager.updateGroupMember(user);
                                } else {
                                    // A member missing from the snapshot may still have a row, so
                                    // existence is checked again before choosing update or insert.
                                    if (manager.hasGroupMember(user)) {
                                        manager.updateGroupMember(user);
                                    } else {
                                        manager.inserGroupMember(user);
                                    }
                                }
                                memberList.add(userInfo.member);
                            }
                        SynchContactsInfoManager.getInstance().synch(memberList);
                        // Members that were stored locally but are not on the server list are
                        // deleted here.
                        if (dbGroupUsers.size() > 0) {
                            Iterator iterator = dbGroupUsers.keySet().iterator();
                            while(iterator.hasNext()){
                                Object key = iterator.next();
                                manager.deleteGroupMember(dbGroupUsers.get(key));
                            }
                        }
                        }


                        }

                    // Reached whenever the member request itself succeeded, whether or not
                    // anything was stored.
                    if(listener != null)
                    {
                        listener.succeed(groupid);
                    }
                }
                else if(listener != null)
                {
                    listener.failed(groupid);
                }

        }

    private boolean containsMe(ArrayList<GroupMemberInfo> userList) {
        for (GroupMemberInfo userInfo : userList) {
           if(ChatInit.getImusername().equals(userInfo.member))
           {
               return true;
           }
        }
        return false;
    }

    public interface SynchListener
    {
        public void succeed(String gid);
        public void failed(String gid);
    }
}
