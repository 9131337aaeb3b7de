/*
 * Runs contact sync tasks one after another on a single worker and reports them to one shared
 * listener. synchAll builds the full task list: friends and groups always, recent contacts only
 * before the first recorded full sync, and business chat when it is supported. It then records a
 * per-account timestamp. The synch*Only methods each run one task kind. Every public method blocks
 * the calling thread until its tasks finish.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.im.core.common.ChatInit;
import com.im.core.manager.IMManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SynchContactManager {
    /**
     * No-op implementation of every callback, so callers can extend it and override only the
     * events they need.
     */
    public static class SynchCallBack implements SynchContactListener{
        @Override
        public void recentContactsComplete(boolean result) {

        }

        @Override
        public void grouplistComplete(boolean result, ArrayList<String> newgroupIds) {

        }

        @Override
        public void groupMemberComplete(boolean result) {

        }

        @Override
        public void friendComplete(boolean result) {

        }

        @Override
        public void businessComplete(boolean result) {

        }

        @Override
        public void kefuComplete(boolean result) {

        }

        @Override
        public void allComplete() {

        }
    }
    private SynchContactListener callback;
    private Context context;
    private SharedPreferences sharedPreferences;
    private String spname;

    public SynchContactManager(Context context, SynchContactListener listener) {
        this.callback = listener;
        // The application context is stored and passed to every task.
        this.context = context.getApplicationContext();
        // Preference key for this account, the username with ':' replaced by '_'; it is read at
        // construction, so a manager keeps the key of the account active then.
        spname = ChatInit.getImusername().replaceAll(":","_");
        sharedPreferences = this.context.getSharedPreferences("synchAllTime", Context.MODE_PRIVATE);
    }

    public void synchAll() {
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableFriends(context, callback));
        tasks.add(new CallableGroups(context, callback));
        // Any stored timestamp skips the recent contacts import, since the default -1 means none;
        // the stored time itself is never compared to anything.
        if(sharedPreferences.getLong(spname,-1) < 0)
            tasks.add(new CallableRecentContacts(context, callback));
        if (IMManager.getInstance().getImInterfaces().isSupportBusinessChat()) {
            tasks.add(new CallableBusiness(context, callback));
        }
        // synch blocks until all tasks end, so the timestamp is written afterwards, unless the wait
        // was interrupted or the recent contacts import (task 4) failed, which is then retried.
        boolean recentFailed = false;
        for (Future<SynchResult> done : synch(tasks)) {
            try {
                SynchResult result = done.get();
                // A task whose get() throws is only logged here and cannot be matched to a task
                // id.
                if (result.taskId == 4 && !result.result) recentFailed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!recentFailed && !Thread.currentThread().isInterrupted())
            sharedPreferences.edit().putLong(spname,System.currentTimeMillis()).apply();
    }

    public void synchFriendsOnly(){
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableFriends(context, callback));
        // The returned futures are ignored; results reach only the listener.
        synch(tasks);
    }

    public void synchGroupsOnly(){
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableGroups(context, callback));
        synch(tasks);
    }

    public void synchBusinessOnly(){
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableBusiness(context, callback));
        synch(tasks);
    }

    public void synchRecentOnly(){
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableRecentContacts(context, callback));
        synch(tasks);
    }

    public void synchKefuOnly(){
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableCustomerService(context, callback));
        synch(tasks);
    }


    /**
     * A single-thread pool runs tasks one at a time in list order. The caller blocks until all are
     * done. Outcomes reach the callback; the finished futures are returned (none if interrupted).
     */
    private List<Future<SynchResult>> synch(List<Callable<SynchResult>> tasks) {
        // A new pool is created for every call and shut down in finally, so it is discarded once
        // the call returns.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        List<Future<SynchResult>> done = new ArrayList<>();
        boolean interrupted = false;
        try {
            done = executor.invokeAll(tasks);
        } catch (InterruptedException e) {
            interrupted = true;
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } finally {
            executor.shutdown();
            // allComplete fires after the tasks finish, whatever their results, but not when the
            // wait was interrupted.
            if (callback != null && !interrupted) callback.allComplete();
        }
        return done;
    }


}
