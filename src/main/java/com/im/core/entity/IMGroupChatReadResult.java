/*
 * Pairs a group id with a message id held as a long rather than a string.
 */
package com.im.core.entity;

import java.io.Serializable;

public class IMGroupChatReadResult implements Serializable {

    private static final long serialVersionUID = 635084894959801307L;
    public String groupid;
    public long messageid;

}
