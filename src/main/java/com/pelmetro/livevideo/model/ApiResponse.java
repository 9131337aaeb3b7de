/*
 * Response envelope with a code, a message and one user profile record in data. The nested profile
 * holds account, host, channel, city and status values as strings. It also holds a list of host
 * privileges, so callers parse any numeric or flag values themselves.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;


public class ApiResponse implements Serializable {
    public String code;
    public String message;

    public UserProfile data;

    /**
     * Declared as a non-static inner class, so each instance holds a reference to its enclosing
     * ApiResponse. That also means one can only be created through an outer instance.
     */
    public class UserProfile implements Serializable {
        public String oauid;
        public String username;
        public String nickname;
        public String realname;
        public String sexy;
        public String intro;

        public String ranktype;
        public String company;
        public String card;
        public String avatar;
        public String iscanbindhouse;
        public String mobile;
        public String userid;
        public String groupid;
        public String groupname;
        public String hosttypeid;
        public String hosttypename;
        public String bangid;
        public String channelName;
        public String cityid;
        public String cityname;
        public String coverImgUrl;

        public String definition;
        public String definitionStr;

        public String status;
        public String optstatus;
        public String applystatus;
        public String iscityfresh;
        public String shopurl;
        public String isHasMeeting;
        public String deleted;
        public String createip;
        public String createtime;
        public String updateip;
        public String updatetime;

        /**
         * Privilege entries in HostPrivilege form, one object per list element.
         */
        public List<HostPrivilege> livehostprivpojo;

        public String logstatus;
        public String logdate;
        public String oauser;

        public String isYy;
        public String isCanRecommendHouse;
        public String servicesupporttxt;
        public String wirelessImg;
    }
}
