/*
 * Response envelope for a remark name request whose data is only a boolean outcome; toString
 * prints all four fields on one line.
 */
package com.im.core.entity;

import java.io.Serializable;

public class RemarksNameInfo implements Serializable {
    private static final long serialVersionUID = -7633311893528318188L;

    public String command;
    public int ret_code;
    public boolean data;
    public String msg;

    @Override
    public String toString() {
        return "RemarksNameInfo:[command:" + command + " ret_code:" + ret_code + " data:" + data + " msg:" + msg + "]";
    }

}
