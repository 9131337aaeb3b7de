/*
 * Looks up users' names and avatars in the background and writes them to the local user table.
 * Usernames queued through synch() are drained by one worker thread at a time. The worker groups
 * them into batches of up to 100 distinct names and calls queryInfo for each. A shared working
 * flag decides whether a new thread must be started. querySingleInfo does the same lookup
 * synchronously for one user and returns the contact.
 */
package com.im.core.manager.syncinfo;

import com.im.core.entity.Contacts;
import com.im.core.entity.QueryUserNameAndAvatar;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.ForeignHttpApi;
import com.im.core.utils.IMStringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SynchContactsInfoManager implements Runnable {
    /**
     * Thread-safe queue shared by callers, which offer usernames, and the worker, which polls
     * them.
     */
    private volatile Queue<String> synchQueue;
    /**
     * True while a worker thread runs; it is set before the thread starts so a second caller does
     * not start another.
     */
    private final AtomicBoolean working = new AtomicBoolean(false);
    private Thread synchTask;

    private static SynchContactsInfoManager instance;

    private SynchContactsInfoManager() {
        synchQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Lazily creates the single shared instance under the class lock.
     */
    public synchronized static SynchContactsInfoManager getInstance() {
        if (instance == null) {
            synchronized (SynchContactsInfoManager.class) {
                if (instance == null)
                    instance = new SynchContactsInfoManager();
            }
        }
        return instance;
    }

    public void synch(String imusername) {
        // Null or empty names are dropped.
        if (IMStringUtils.isNullOrEmpty(imusername)) return;
        synchQueue.offer(imusername);
        // If a worker is already running it picks this name up; otherwise a new thread is started.
        startTask();
    }

    public void synch(ArrayList<String> imusernames) {
        if (imusernames == null || imusernames.size() < 1) return;
        for (String imusername : imusernames) {
            if (IMStringUtils.isNullOrEmpty(imusername)) continue;
            synchQueue.offer(imusername);
        }
        startTask();
    }

    /**
     * The flag is checked, then set with compareAndSet under its own lock, so two concurrent calls
     * start at most one thread.
     */
    private synchronized void startTask() {
        if (working.get()) {
            return;
        } else {
            synchronized (working) {
                //标记为工作中后再启动线程，避免连续调用时启动多个线程
                if (working.compareAndSet(false, true)) {
                    synchTask = new Thread(this);
                    synchTask.start();
                }
            }
        }
    }

    @Override
    public void run() {
        //标识开始，其他请求不触发新的线程
        working.set(true);
        ArrayList<String> synchs = new ArrayList<>();
        while (synchQueue.size() > 0) {
            String temp = synchQueue.poll();
            // Duplicates are removed only within the current batch; a name repeated in a later
            // batch is looked up again.
            if (!synchs.contains(temp))
                synchs.add(temp);
            // A batch is sent when it holds 100 distinct names or the queue is empty, e.g. 250
            // distinct names give batches of 100, 100 and 50.
            if (synchs.size() == 100 || synchQueue.size() == 0) {
                //处理数据
                queryInfo(synchs);
                synchs.clear();
            }
        }
        working.set(false);
        // Names offered after the loop ended but before the flag cleared found working true and
        // started nothing, so the queue is checked once more here.
        if (synchQueue.size() > 0) startTask();

    }

    /**
     * Makes sure every name has at least a placeholder row, then asks the server for all of them
     * in one comma-joined request. Each returned contact updates its stored row, with the nickname
     * spelling and acronym derived against the stored ones, or is inserted if no row exists. A
     * failed request leaves the placeholders as they are.
     */
    public void queryInfo(ArrayList<String> imusernames) {
        ContactsDbManager manager = IMManager.getInstance().getContactsDbManager();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < imusernames.size(); i++) {
            if (manager.queryUser(imusernames.get(i)) == null) {
                Contacts contact = new Contacts();
                contact.imusername = imusernames.get(i);
                contact.prefixlessname = IMStringUtils.deleteMH(contact.imusername);
                manager.insertUserInfo(contact);
            }
            names.append(",");
            names.append(imusernames.get(i));
        }
        // Skips the request for an empty list, where names stays empty.
        if (names.length() > 1) {
            QueryUserNameAndAvatar foreigners = ForeignHttpApi.batchQueryUserNameAndAvatar(names.substring(1));
            if (foreigners != null && foreigners.ret_code == 1 && foreigners.data != null) {
                for (Contacts pojo : foreigners.data) {

                    Contacts dbpojo = manager.queryUser(pojo.imusername);
                    if (dbpojo != null) {
                        if (!IMStringUtils.isNullOrEmpty(pojo.nickname)) {
                            String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(pojo.nickname, dbpojo.nickname,
                                    dbpojo.nickspell, dbpojo.nickacronym);
                            pojo.nickspell = sepellArrary[0];
                            pojo.nickacronym = sepellArrary[1];
                        }
                        pojo.prefixlessname = IMStringUtils.deleteMH(pojo.imusername);
                        manager.updateUserInfo(pojo);
                    } else {
                        if (!IMStringUtils.isNullOrEmpty(pojo.nickname)) {
                            String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(pojo.nickname);
                            pojo.nickspell = sepellArrary[0];
                            pojo.nickacronym = sepellArrary[1];
                        }
                        pojo.prefixlessname = IMStringUtils.deleteMH(pojo.imusername);
                        if (manager.queryUser(pojo.imusername) == null)
                            manager.insertUserInfo(pojo);
                        else manager.updateUserInfo(pojo);
                    }
                }
            }
        }
    }

    /**
     * 返回单个联系人的详细信息
     *
     * @param imusername 请求的联系人ID
     * @return 包含详细信息的联系人对象
     */
    public static Contacts querySingleInfo(String imusername) {
        // Same lookup as queryInfo for one name, done on the calling thread; only the first
        // returned contact is used and returned.
        ContactsDbManager manager = IMManager.getInstance().getContactsDbManager();
        QueryUserNameAndAvatar foreigners = ForeignHttpApi.batchQueryUserNameAndAvatar(imusername);
        if (foreigners != null && foreigners.ret_code == 1 && foreigners.data != null && foreigners.data.size() > 0) {
            Contacts pojo = foreigners.data.get(0);
            Contacts dbpojo = manager.queryUser(imusername);
            if (dbpojo != null) {
                if (!IMStringUtils.isNullOrEmpty(pojo.nickname)) {
                    String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(pojo.nickname, dbpojo.nickname,
                            dbpojo.nickspell, dbpojo.nickacronym);
                    pojo.nickspell = sepellArrary[0];
                    pojo.nickacronym = sepellArrary[1];
                }
                pojo.prefixlessname = IMStringUtils.deleteMH(pojo.imusername);
                manager.updateUserInfo(pojo);
            } else {
                if (!IMStringUtils.isNullOrEmpty(pojo.nickname)) {
                    String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(pojo.nickname);
                    pojo.nickspell = sepellArrary[0];
                    pojo.nickacronym = sepellArrary[1];
                }
                pojo.prefixlessname = IMStringUtils.deleteMH(pojo.imusername);
                if (manager.hasUser(pojo.imusername))
                    manager.updateUserInfo(pojo);
                else manager.insertUserInfo(pojo);
            }
            return pojo;
        }
        // On any failure, the caller gets a contact holding only the key fields, and a matching
        // row is inserted if none exists.
        Contacts failed = new Contacts();
        failed.imusername = imusername;
        failed.prefixlessname = IMStringUtils.deleteMH(failed.imusername);
        if (!manager.hasUser(failed.imusername)) {
            manager.insertUserInfo(failed);
        }
        return failed;

    }


}
