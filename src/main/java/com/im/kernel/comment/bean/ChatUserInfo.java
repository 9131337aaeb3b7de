/*
 * Response wrapper for a single-user lookup: a success flag and an error message, both kept as
 * strings, plus a single ChatUser in Data.
 */
package com.im.kernel.comment.bean;

import java.io.Serializable;

public class ChatUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String IsSuccess;
    public String ErrMsg;

    private ChatUser Data;

    public ChatUser getData() {
        return Data;
    }

    public void setData(ChatUser Data) {
        this.Data = Data;
    }

    @Override
    public String toString() {
        return "ChatUserInfo [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg
                + ", Data=" + Data + "]";
    }

}
