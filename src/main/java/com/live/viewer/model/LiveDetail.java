/*
 * Serializable record of one live broadcast, with numeric ids, counts and times as int or long and
 * the rest as strings, covering title, host, city, category, group, stream, replay urls, column
 * and up to three assistants.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class LiveDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive fields default to 0 when never set, so a 0 here cannot be told apart from an
     * absent value.
     */
    public long id;
    public String zhiboid;  //直播id
    public int loginrequired;

    public String channelname;  //直播标题
    public long starttime;  //开始时间
    public String avatar;    //主播头像
    public String nickname;  //播主昵称
    public String categoryname;
    public String cityname;  //城市
    public int allcount;  //观看次数
    public long endtime;  //结束时间
    public int onlinecount;  //在线人数
    public String coverimgurl;  //直播封面
    public int screentype;
    public String channeldescribe;  //频道描述
    public String streamid;  //直播流ID
    public int categoryid;
    public int groupid;
    public String groupname;
    public String tagids;
    public String tagnames;
    public int deleted;
    public long createtime;
    public long createuserid;
    public String updateip;
    public long updatetime;
    public long updateuserid;
    public int recommend;


    public String hostusername;//主播账号
    public String hostrealname;
    public String wirelessimg;//无线封面
    public String wirelesstitle;//无线标题
    public int multitype;
    public String videoid;//回看表的id
    public String videourlhls;//回看hls流
    public String videourlmp4;//回看mp4流
    public String vodurl;//回看vod流
    public int columnid;//直播间id
    public String columnname;//直播间名称
    public int hostuserid;//主播账号id
    public String chatroomid;
    public String citypinyin;
    public int cityid;
    public int ifimcheck;
    /**
     * The three assistants are kept as numbered name and id pairs rather than a list, so adding a
     * fourth means adding new fields.
     */
    public String assistantusername1;
    public String assistantusername2;
    public String assistantusername3;
    public int assistantuserid1;
    public int assistantuserid2;
    public int assistantuserid3;
}
