package com.im.core.common;

/**
 * 意图常量
 */
public interface IMIntentActionConstants {

    /** 同步用户信息ACTION(外部) */
    String SYNCH_USERS_EXTERNAL_ACTION = "com.solvivo.im.external.synchusers";

    /** 表情重新下载完成ACTION */
    String SYNCH_USERS_EXPRESSION_FINISH_ACTION = "com.solvivo.im.external.expression_finish";

    /** 同步用户信息ACTION(界面) */
    String SYNCH_USERS_ACTIVITY_ACTION = "com.solvivo.im.users.synchusers";

}
