/*
 * Result of processing one received message: two IMChat records, one destined for the chat table
 * and one for the message table.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * @Description:接收类用户处理消息返回信息实体
 */
public class IMProcessReceivedMessage implements Serializable {


    private static final long serialVersionUID = -8303706252643731663L;


    /**
     * 插入chatTab表的IMChat
     */
    public IMChat chatInsertChatTab;

    /**
     * 插入MessageTab表的IMChat
     */
    public IMChat chatInsertMessageTab;


}
