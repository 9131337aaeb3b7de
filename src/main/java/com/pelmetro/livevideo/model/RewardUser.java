package com.pelmetro.livevideo.model;

import java.io.Serializable;

/** One reward to an anchor: who gave it and how much (list row and the reward animation). */
public class RewardUser implements Serializable {
    public String rewardCount;
    public String userAvatar;
    public String userId;
    public String userName;
    public String userNickName;

    public RewardUser() {
    }

    public RewardUser(String userNickName, String rewardCount) {
        this.userNickName = userNickName;
        this.rewardCount = rewardCount;
    }
}
