/*
 * Serializable reward entry with count, avatar, id, name and nickname for one user, all strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class RewardUser implements Serializable {
    public static final long serialVersionUID = 1L;

    public String rewardCount;
    public String userAvatar;
    public String userId;
    public String userName;
    public String userNickName;

}
