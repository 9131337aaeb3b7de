/*
 * Response envelope for sending a message, returning a ReceiptInfo with the message key and time.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 消息发送实体类
 */
public class SendMessageResult implements Serializable {
    private static final long serialVersionUID = 7060678969318157140L;

    public String command;
    public int ret_code;
    public String msg;
    public ReceiptInfo data;
}
