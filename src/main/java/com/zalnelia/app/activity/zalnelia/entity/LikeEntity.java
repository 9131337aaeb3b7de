/*
 * Serializable record of one like: doufang item fields (id, image url, video url, media id), user
 * fields (username, passportId, nickname, photo) and two time strings, timeinfo and liketime.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;

/**
 * 点赞对象数据实体
 */
public class LikeEntity implements Serializable {
    public String doufangid;
    public String doufangimgurl;
    public String nickname;
    public String photo;
    public String doufangvideourl;
    public String doufangmediaid;
    public String timeinfo;
    public String liketime;
    public String username;
    public String passportId;

    @Override
    public String toString() {
        // Prints all ten fields quoted, for logging.
        return "ZanEntity{" +
                "doufangid='" + doufangid + '\'' +
                ", doufangimgurl='" + doufangimgurl + '\'' +
                ", nickname='" + nickname + '\'' +
                ", photo='" + photo + '\'' +
                ", doufangvideourl='" + doufangvideourl + '\'' +
                ", doufangmediaid='" + doufangmediaid + '\'' +
                ", timeinfo='" + timeinfo + '\'' +
                ", liketime='" + liketime + '\'' +
                ", username='" + username + '\'' +
                ", passportId='" + passportId + '\'' +
                '}';
    }

}
