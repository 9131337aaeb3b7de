/*
 * Response wrapper for a multi-user lookup: a success flag and an error message as strings, plus a
 * list of ChatUser in Data.
 */
package com.im.kernel.comment.bean;

import java.io.Serializable;
import java.util.List;

public class ChatUsers implements Serializable {

    public String IsSuccess;
    public String ErrMsg;

    public List<ChatUser> Data;

    public List<ChatUser> getData() {
        return Data;
    }

    public void setData(List<ChatUser> Data) {
        this.Data = Data;
    }

    @Override
    public String toString() {
        return "ChatUsers [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg
                + ", Data=" + Data + "]";
    }

}
