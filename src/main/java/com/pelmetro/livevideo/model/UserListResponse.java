/*
 * A code plus a list of users, each with an id, a user name, a nickname, an avatar and a mic state
 * string.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class UserListResponse implements Serializable {
    public String code;
    public List<MicUserInfo> data;

    public static class MicUserInfo implements Serializable {
        public String userid;
        public String username;
        public String nickname;
        public String avatar;
        public String micState;
    }
}
