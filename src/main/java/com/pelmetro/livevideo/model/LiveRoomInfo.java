/*
 * Serializable description of one live room. It covers the host, column, city, schedule and
 * status, the stream and playback URLs, meeting details, and linked activity values. Almost every
 * value is a string, so callers convert numbers, flags and times themselves. It is shared by
 * PagedResponse, which holds a list of rooms, and SimpleResponse, which holds one room.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

public class LiveRoomInfo implements Serializable {
    public String name;

    public String type;

    public String columnid;

    public String columnname;

    public String cityid;
    public String cityname;

    public String hostuserid;
    public String hostusername;
    public String hostnickname;
    public String hostrealname;
    public String hostavatar;

    public String channeldescribe;

    public String tagids;

    public String tagnames;

    public String zhiboid;

    public String channelname;

    public String starttime;

    public String meetTimeInfo;
    public String endtime;

    public String livestatus;

    public String groupid;

    public String groupname;

    public String screentype;

    public String coverimgurl;

    public String liveReport;

    public String deleted;

    public String status;

    public String createuserid;
    public String createtime;
    public String updatetime;

    public String updateuserid;

    public String loginrequired;

    public String vodurl;

    public String miniShare;
    public String createip;
    public String updateip;

    public String chatMeetingId;

    /**
     * Nested meeting object, kept next to the plain chatMeetingId string.
     */
    public MeetingInfo chatMeetingInfo;
    public String roomId;
    public String projectJson;
    public String videoid;
    public String tuwenplayurl;
    public String vodInfoUrl;
    public String meituUrl;
    public String meituLink;
    public String streamid;
    public String attendeetoken;
    /**
     * The play URLs are stored separately for each protocol (RTMP, FLV, HLS), so a player can
     * choose one without rewriting another.
     */
    public String playurlrmtp;
    public String playurlflv;
    public String playurlhls;
    public String pkplayurlrmtp;
    public String chatroomid;
    public String liveurl;
    public String pushurl;
    public String rtmpurl;
    public String outputrate;

    public String isrecommend;
    public String isliveimmediately;
    public String isbangpan;
    public String backgroundImg;
    public String ifimcheck;

    public String isFixed;
    public String isBoom;
    public String isMirrorMode;
    public String multitype;
    public String publish;
    public String isTest;
    public String warmImg;
    public String wirelessimg;
    public String wirelesstitle;
    /**
     * Assistant slots are fixed, numbered fields rather than a list.
     */
    public String assistantuserid1;
    public String assistantusername1;
    public String assistantuserid2;
    public String backgroundImgTitle;
    public String isMeeting;
    public String meetSubject;
    public String meetStartTime;
    public String meetEndTime;
    public String meetPwd;
    public String categoryid;
    public String categoryname;
    public String recommend;
    /**
     * An explicit no-argument constructor that only calls super, so instances can be built with
     * every field null.
     */
    public LiveRoomInfo() {
        super();
    }

    /**
     * Nested appointment object, stored alongside the flat activity id, name and title strings.
     */
    public AppointmentInfo activityInfo;
    public String activityIds;
    public String activityNames;
    public String activityTitles;

    public String wapRedPacket;
    public String wapSdkRecommd;


}
