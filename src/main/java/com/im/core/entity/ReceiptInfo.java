/*
 * Send receipt data pairing a message key with its message time.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 消息发送回执实体类
 */
public class ReceiptInfo implements Serializable {

    private static final long serialVersionUID = 6720100964171130440L;
    public String messagetime;
    public String messagekey;
}
