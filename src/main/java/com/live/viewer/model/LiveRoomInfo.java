/*
 * Serializable record for one live room: ids and titles, host and assistant data, start and end
 * times, status strings, cover images, several play and push urls, two VideoStream animated
 * graphics, city, category and tag data, counters, pricing and sizing values. Nearly every field
 * is a String, so counts and times are kept as text; hometoptype, listid, xsize and ysize are the
 * only primitives.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class LiveRoomInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;

    public String zhiboid;
    public String videoTitle;
    public String title;

    public String hometoptitle;
    public int hometoptype;

    public String channelname;
    public String author;
    public String zalnelia_author;
    public String zalnelia_pubtimeshow;
    public String douid;

    public String starttime;
    public String endtime;

    public String createtime;
    public String date;
    public String groupid;
    public String groupname;
    public String multitype;

    public String status;
    public String screentype;
    public String chatroomid;
    public String streamid;
    public String coverimgurl;

    public String liveurl;
    public String livestatus;
    public String warmvideourl;
    public String url;

    /**
     * Both graphics are VideoStream objects, so the width, height and url of each come from that
     * class.
     */
    public VideoStream liveAnimatedGraphics;
    public VideoStream liveAnimatedGraphicWebp;

    public String insertZalnelia;
    public String zalnelia_coverimgurl7;
    public String hostnickname;
    public String hostuserid;
    public String hostusername;
    public String columnid;
    public String columnname;
    public String columnlogo;
    public String channeldescribe;
    public String onlinecount;
    public String allcount;
    public String hostavatar;
    public String userimg;
    public String imgpath;
    public String photo;
    public String cityid;
    public String cityname;
    public String citypinyin;
    public String categoryid;
    public String categroy;
    public String liveState;

    public String assistantuserid1;
    public String assistantuserid2;
    public String assistantuserid3;

    public String assistantusername1;
    public String assistantusername2;
    public String assistantusername3;

    public String tagids;
    public String tagnames;
    public String deleted;
    public String updatetime;
    /**
     * UPDATETIME and updatetime are separate fields because Java names are case sensitive; setting
     * one leaves the other untouched.
     */
    public String UPDATETIME;
    public String createuserid;
    public String createip;
    public String updateuserid;
    public String updateip;
    public String recommend;
    public String ifimcheck;
    public String addperson;

    public String publish;
    public String isad;
    public String pay;
    public String priceunit;
    public String averageviewtime;
    public String outputrate;
    public String rectype;
    public String positionCity;
    public String projname;
    public String point;

    public String username;
    public String hostrealname;
    public String likeCount;// 点赞数
    public String type;

    public String pushurl;
    /**
     * hostUserId and hostuserid, like mediaId and mediaid, are separate fields that must each be
     * set on their own.
     */
    public String hostUserId;

    public String istolling;//是否收费
    public String price;//播放价格
    public String playurlflv;//flv流
    public String wirelessimg;//无线图片
    public String liked;
    public String wapurl;//wap端流
    public String mediaid;//媒体id
    public String wirelesstitle;//无线标题
    public String nickname;
    /**
     * playurlrmtp sits beside the flv, hls and wap stream fields, and each stream url is stored
     * separately.
     */
    public String playurlrmtp;
    public String mediaId;
    public String heat;//热度
    public String housenames;
    public String playurlhls;//hls流
    public String size;
    /**
     * listid is an int and xsize and ysize are doubles, so they default to 0 rather than null.
     */
    public int listid;
    public double xsize;
    public double ysize;
    public String passportName;
    public String click;
    public String sortClick;
    public String vedioStatus;//播放状态
    public String tagNm;
}
