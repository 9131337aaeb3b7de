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

public class SynchContactManager {
    /**
     * No-op implementation, so callers override only the callbacks they need.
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
        this.context = context.getApplicationContext();
        spname = ChatInit.getImusername().replaceAll(":","_");
        // Holds the last synchAll time per account, keyed by the user name with colons replaced by
        // underscores.
        sharedPreferences = this.context.getSharedPreferences("synchAllTime", Context.MODE_PRIVATE);
    }

    public void synchAll() {
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableFriends(context, callback));
        tasks.add(new CallableGroups(context, callback));
        // Recent contacts are fetched only when no synchAll time has yet been stored for this
        // account.
        if(sharedPreferences.getLong(spname,-1) < 0)
            tasks.add(new CallableRecentContacts(context, callback));
        if (IMManager.getInstance().getImInterfaces().isSupportBusinessChat()) {
            tasks.add(new CallableBusiness(context, callback));
        }
        // synch blocks until all tasks end, so the timestamp is written afterwards, whether or not
        // the tasks succeeded.
        synch(tasks);
        sharedPreferences.edit().putLong(spname,System.currentTimeMillis()).apply();
    }

    public void synchFriendsOnly(){
        List<Callable<SynchResult>> tasks = new ArrayList<>();
        tasks.add(new CallableFriends(context, callback));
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
     * done. Returned results and task exceptions are discarded; outcomes reach only the callback.
     */
    private void synch(List<Callable<SynchResult>> tasks) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        try {
            executor.invokeAll(tasks);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
            if (callback != null) callback.allComplete();
        }
    }


}
