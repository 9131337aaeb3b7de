/*
 * The same class serves as the response envelope (code, message, state, total), as the single data
 * item, and as each entry of list. One level therefore reads the envelope fields and the next
 * reads comment fields such as content, user data and add_time.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BaikeComment implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String message;

    public String stateInfo;

    public String resulteState;

    public String total;

    /**
     * The entries are BaikeComment objects themselves, so a list item may in turn hold its own
     * list and data.
     */
    public ArrayList<BaikeComment> list;

    public BaikeComment data;

    public String id;
    public String content; // 回复内容
    public String user_id;
    public String user_name;
    public String user_show;
    public String add_time;
    public String nickname;
    public String avatar;

    @Override
    public String toString() {
        return "BaikeCommentInfo{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", stateInfo='" + stateInfo + '\'' +
                ", resulteState='" + avatar + '\'' +
                ", total='" + user_show + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                ", photo='" + user_id + '\'' +
                ", username='" + user_name + '\'' +
                ", pUsername='" + add_time + '\'' +
                '}';
    }
}
