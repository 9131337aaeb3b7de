/*
 * Callable for sync task id 3 whose call() builds a SynchResult, sets its taskId to 3 and returns
 * it without further work.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;

import com.im.core.manager.database.ContactsDbManager;

import java.util.concurrent.Callable;

class CallableCustomerService implements Callable<SynchResult> {

    private ContactsDbManager manager;

    private SynchContactListener callback;

    CallableCustomerService(Context context, SynchContactListener callback) {
        this.manager = new ContactsDbManager(context);
        this.callback = callback;
    }


    @Override
    public SynchResult call() {
        SynchResult result = new SynchResult();
        result.taskId = 3;
        return result;
    }
}
