/*
 * Serializable user profile with numeric ids, status values and counts as int or long, and names,
 * company, group, intro, avatar, city, contact and host type fields as strings.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String company;
    public String nickname;
    public String groupname;
    public int groupid;
    public String intro;
    public String bangid;
    public String sexy;
    public String shopurl;
    public String avatar;
    /**
     * favoriteusercount is a long, while the ids and status values are int.
     */
    public long favoriteusercount;
    public int oauid;
    public String realname;
    public int optstatus;
    public int deleted;
    public long createtime;
    public String createip;
    public int userid;
    public int cityid;
    public String cityname;
    public String idTagsColorV;
    /**
     * Elements are typed as Object, so callers must cast each entry to the type they expect.
     */
    public ArrayList<Object > livehostprivpojo;
    public String applystatus;
    public String card;
    public String oauser;
    public int hosttypeid;
    public String hosttypename;
    public int ranktype;
    public long updatetime;
    public String updateip;
    public String mobile;
    public String username;
    public String imusername;
    public int menable;
}
