/*
 * Callbacks for sync progress: one per task with its success flag, plus allComplete once a whole
 * batch of tasks ends.
 */
package com.im.core.manager.syncinfo;

import java.util.ArrayList;

public interface SynchContactListener {
    void recentContactsComplete(boolean result);
    void grouplistComplete(boolean result, ArrayList<String> newgroupIds);
    void groupMemberComplete(boolean result);
    void friendComplete(boolean result);
    void businessComplete(boolean result);
    void kefuComplete(boolean result);
    void allComplete();
}
