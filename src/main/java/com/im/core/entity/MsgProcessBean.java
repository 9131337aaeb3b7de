/*
 * Carries a raw message string into processing along with two flags: whether to remind and whether
 * to send a receipt.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 处理消息的一个bean
 */
public class MsgProcessBean implements Serializable {

    /**
     * Keeps remind and sendReceipt at their true defaults.
     */
    public MsgProcessBean(String message) {
        this.message = message;
    }

    /**
     * Sets all three fields; passing false turns off the reminder or the receipt for this message.
     */
    public MsgProcessBean(String msg, boolean rem, boolean receipt) {
        remind = rem;
        message = msg;
        sendReceipt = receipt;
    }

    public String message;
    public boolean remind = true;
    public boolean sendReceipt = true;
    private static final long serialVersionUID = -8732703088008349748L;

}
