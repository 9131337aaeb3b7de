/*
 * Response holding a followed-user list, a message and an integer total. Each FollowItem builds a
 * FollowRecord once, caches it in followInfo and reuses it afterwards.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.List;

import com.zalnelia.app.activity.my.model.FollowRecord;

public class FollowListResponse implements Serializable
{
    public String Message;
    public List<FollowItem> item;
    public int total;

    public static class FollowItem implements Serializable {
        public String nickname;
        public String photo;
        public String isfocus;
        public String bid;
        public String passportId;
        public String userdescription;
        public String isonlive;//只有在userid = zhuboid 时，即请求code=203时，检查传入的userid 是否在直播。0 没直播 1 直播中
        public String userid;
        public int Id;
        public String username;
        public String Source;
        public String Destination;
        public FollowRecord followInfo;

        /**
         * 关注用户信息对象 转到我的关注列表需要的关注信息对象
         */
        public FollowRecord adaptToFollowView() {
            // The record is built only while followInfo is null, so later changes to isfocus,
            // Source, userid or bid are not reflected.
            if(followInfo == null) {
                // Only the exact string "1" passes Source. Any other isfocus value, including
                // null, passes an empty string instead.
                if("1".equals(isfocus)) {
                    followInfo =  new FollowRecord(Source, userid, bid);
                } else {
                    followInfo =  new FollowRecord("", userid, bid);
                }
            }
            return followInfo;
        }
    }
}
