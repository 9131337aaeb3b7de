/*
 * Serializable holder for one banner: image and link urls tied to a zhiboid, content, status and
 * deleted flags, and creation and update time, user and ip, all as strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class BannerItem implements Serializable {
    public String id;
    public String zhiboid;
    public String imageurl;
    public String linkurl;
    public String content;
    public String status;
    public String deleted;
    public String createtime;
    public String createuserid;
    public String createusernickname;
    public String createip;
    public String updatetime;
    public String updateuserid;
    public String updateusernickname;
    public String updateip;

}
