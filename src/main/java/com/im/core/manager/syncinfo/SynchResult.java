package com.im.core.manager.syncinfo;

/**
 * Result of one sync task; taskId identifies the task (2: groups, 4: recent contacts).
 */
class SynchResult {
    int taskId;
    /**
     * True when the task counts as successful by its own rule; see each task.
     */
    boolean result;
}
