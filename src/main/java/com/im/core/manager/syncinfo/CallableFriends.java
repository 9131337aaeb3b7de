/*
 * Pulls the friend list changed since the stored friends version and merges it into the local
 * contacts table, as a Callable for task id 1. Each server entry is deleted, updated or inserted
 * against a map of local contacts. The highest rv seen becomes the new stored version, and the
 * updated usernames are passed to SynchContactsInfoManager for further syncing. The outcome goes
 * to the listener's friendComplete and the returned result, after which a custom-info sync is
 * requested whatever the outcome.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;

import com.im.core.entity.Contacts;
import com.im.core.entity.FriendInfo;
import com.im.core.entity.GetFriendList;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.InfoVersionRecordDbManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

class CallableFriends implements Callable<SynchResult> {

    private ContactsDbManager manager;

    private SynchContactListener callback;

    CallableFriends(Context context, SynchContactListener callback) {
        this.manager = new ContactsDbManager(context);
        this.callback = callback;
    }

    @Override
    public SynchResult call() {
        SynchResult result = new SynchResult();
        result.taskId = 1;
        InfoVersionRecordDbManager versionRecordDbManager = IMManager.getInstance().getInfoVersionRecordDbManager();
        //获取该用户的联系人版本信息
        long rv = versionRecordDbManager.getFriendsInfoVersion();
        GetFriendList getFriendList = ChatHttpApi.getFriendList(rv);
        // Only a response with ret_code 1 and a non-null data list is merged; anything else,
        // including a null response, reports false.
        if (getFriendList != null && getFriendList.ret_code == 1 && getFriendList.data != null) {
            boolean processed = false;
            try {
                ArrayList<String> synchList = new ArrayList<>();
                HashMap<String, Contacts> hashContacts = manager.queryContactsMap();
                for (FriendInfo friendInfo : getFriendList.data) {
                    // The version is raised before the empty-friend skip, so skipped and deleted
                    // entries still count. With a stored version of 10 and entries with rv 12, 15
                    // and 11, the version saved is 15.
                    if (friendInfo.rv > rv) {
                        rv = friendInfo.rv;
                    }
                    if (IMStringUtils.isNullOrEmpty(friendInfo.friend)) {
                        continue;
                    }
                    Contacts contacts = Contacts.fromFriendInfo(friendInfo);
                    // A delete for a friend absent from the local map does nothing. Like every
                    // delete, it is not added to synchList.
                    if (friendInfo.isdelete == 1) {//删除好友
                        if (hashContacts.containsKey(friendInfo.friend)) {
                            manager.deleteFriend(friendInfo.friend);
                            hashContacts.remove(friendInfo.friend);
                        }
                        continue;
                    } else if (hashContacts.containsKey(friendInfo.friend)) {//修改好友
                        if (!IMStringUtils.isNullOrEmpty(contacts.remarkname)) {
                            Contacts localContacts = hashContacts.get(friendInfo.friend);
                            // The new remark name is passed along with the stored remark name,
                            // spelling and acronym. Element 0 of the result becomes remarkspell
                            // and element 1 becomes remarkacronym.
                            String[] strings = IMStringUtils.synchInfoSepellAndAcronym(contacts.remarkname, localContacts.remarkname, localContacts.remarkspell, localContacts.remarkacronym);
                            contacts.remarkspell = strings[0];
                            contacts.remarkacronym = strings[1];
                        }
                        manager.updateFriend(contacts);
                        hashContacts.remove(friendInfo.friend);
                    } else {//新增好友
                        if (!IMStringUtils.isNullOrEmpty(contacts.remarkname)) {
                            String[] strings = IMStringUtils.synchInfoSepellAndAcronym(contacts.remarkname);
                            contacts.remarkspell = strings[0];
                            contacts.remarkacronym = strings[1];
                        }
                        // Existence is checked again by imusername, so a friend absent from the
                        // map but already stored is updated rather than inserted.
                        if (manager.hasContactsInfo(contacts.imusername)) {
                            manager.updateFriend(contacts);
                        } else {
                            manager.inserFriend(contacts);
                        }
                    }
                    synchList.add(contacts.imusername);
                }
                // The version is saved only after the loop completes, so an exception leaves the
                // old version in place and the next run fetches the same changes again.
                versionRecordDbManager.saveInfoVersion("friends", "friends", rv);
                SynchContactsInfoManager.getInstance().synch(synchList);
                processed = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The result is true only when the whole list was processed without an exception.
                result.result = processed;
            }
        } else {
            result.result = false;
        }
        if (callback != null) {
            callback.friendComplete(result.result);
        }
        //同步联系人自定义信息
        try {
            // This call runs in its own try block, so a failure here does not change the result
            // already reported.
            IMManager.getInstance().getImInterfaces().notifySyncContactCustomInfo(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
