/*
 * Response envelope whose data is a single FriendInfo record.
 */
package com.im.core.entity;

import java.io.Serializable;

public class RemarkResultEntity implements  Serializable {
    private static final long serialVersionUID = -8888002109915080865L;
    public String command;
    public int ret_code;
    public String msg;
    public FriendInfo data;
}
