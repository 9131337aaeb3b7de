/*
 * Serializable record of one hot comment. It holds commenter fields (user_id, passportId,
 * username, nickname, photo, city), comment fields (id, content, score_main, timeinfo, add_time)
 * and what the comment points at (object, object_id, imageurl). Every field is a String, so
 * numeric values such as score_main are held as text.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;

/**
 * 热评对象
 */
public class HotComment implements Serializable
{
    public String user_id, id, object, score_main;
    public String nickname,object_id;
    public String username, passportId, city, photo;
    public String timeinfo, add_time, content;
    /** The commented video's cover. */
    public String imageurl;

    @Override
    public String toString() {
        // Lists every field except imageurl, for logging.
        return "HotCommentEntity{" +
                "score_main=" + score_main +
                ", city='" + city + '\'' +
                ", photo=" + photo +
                ", timeinfo='" + timeinfo + '\'' +
                ", object_id=" + object_id +
                ", content='" + content + '\'' +
                ", user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", id=" + id +
                ", passportId='" + passportId + '\'' +
                ", add_time=" + add_time +
                ", object='" + object + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
