/*
 * Imports temporary customers from the server as recent contacts, as sync task 4, and queues their
 * usernames for profile lookup.
 */
package com.im.core.manager.syncinfo;

import android.content.Context;

import com.im.core.entity.ContactsRecent;
import com.im.core.entity.TemCustomerInfos;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.ChatHttpApi;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class CallableRecentContacts implements Callable<SynchResult> {
    private ContactsDbManager manager;
    private SynchContactListener callback;

    CallableRecentContacts(Context context, SynchContactListener listener) {
        super();
        this.manager = new ContactsDbManager(context);
        this.callback = listener;
    }

    @Override
    public SynchResult call() {
        SynchResult result = new SynchResult();
        // SynchContactManager checks this id to decide whether the first-sync timestamp can be
        // written.
        result.taskId = 4;
        TemCustomerInfos customerInfos = ChatHttpApi.getTemCustomer();
        // A missing response, a ret_code other than 1, or null data all give a false result.
        if (customerInfos != null && customerInfos.ret_code == 1 && customerInfos.data != null) {
            // The result is false if a database write or the user info sync throws.
            // Rows written before the throw remain, but their user info sync is skipped.
            try {
            ArrayList<String> userformcust = new ArrayList<>();
            for (TemCustomerInfos.dataBeam customer : customerInfos.data) {
                ContactsRecent contactsRecent = ContactsRecent.fromTemCustomer(customer);
                manager.synchRecentContacts(contactsRecent);
                userformcust.add(contactsRecent.imusername);
            }
            // Usernames are queued only after all rows are written.
            SynchContactsInfoManager.getInstance().synch(userformcust);
            result.result = true;
            }catch (Exception e){
                e.printStackTrace();
                result.result = false;
            }
        } else {
            result.result = false;
        }
        // The listener hears the outcome in every case, including a caught exception, before the
        // result is returned.
        if (callback != null) callback.recentContactsComplete(result.result);
        return result;
    }
}
