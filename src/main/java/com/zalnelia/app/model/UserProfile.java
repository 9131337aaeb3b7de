/*
 * Flat user profile and prompt record: header image and text, type, button text, links, user id,
 * real name and avatar.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
    public String headimg;
    public String headtxt;
    public String type;
    public String buttontxt;
    public String url;
    public String imgurl;
    public String userid;
    public String realName;
    public String avatar;
}
