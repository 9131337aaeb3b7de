/*
 * Flat video detail record that accepts the same value under several spellings, such as vid and
 * videoid or time_len and TimeLen. The getters pick one spelling in a fixed priority order,
 * skipping values that StringUtils2.isEmpty reports as empty, and return null when every candidate
 * is empty. getPicUrl is the exception: it returns ImageSrc directly. toString prints only a
 * subset of the fields.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

import com.zalnelia.app.base.util.StringUtils2;

/**
 * 视频详情页 返回实体
 */

public class VideoDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is separate from vid and videoid; getVid reads neither this field nor id.
     */
    public String videoId;

    public String id;

    public String vid;

    public String videoid;

    /**
     * newCode and newcode are distinct fields, and toString prints only newcode.
     */
    public String newCode;

    public String newcode;

    public String categoryid;

    public String bid;

    public String city;

    public String insertTime;

    public String videoImgurl;

    public String videoTitle;

    public String title;

    public String ClickUrl;

    public String doufangid;

    public String passportId;

    public String passportName;

    public String houtairegistdate;


    /**
     * getPicUrl returns ImageSrc and never falls back to pic_url.
     */
    public String pic_url;

    public String ImageSrc;

    /**
     * Kept as strings, so callers must parse them before using them as sizes.
     */
    public String Height;

    public String Width;

    public String video_url;

    public String videourl;

    public String time_len;

    public String TimeLen;

    public String ViewUrl;

    public String liveurl;

    public String play_num;

    public String vodurl;

    public String content;

    public String timeinfo;

    public String hostuserid;

    public String rectype;

    /**
     * len and Len are distinct fields, and no getter here reads either one.
     */
    public String len;

    public String SourceFile;

    public String projname;

    public String Len;

    /**
     * xsize and ysize are doubles, unlike the string Height and Width.
     */
    public double xsize;

    public double ysize;

    public String registdate;

    public String videodefaultpic;

    public String FilePathByMP4;

    public String videolength;

    public String videosize;

    public String vedioStatus;

    public String videosource;

    public String size;

    public String typenew;

    public String imusername;

    public String authReason;

    public String myselectid;

    public String PlaceID;

    public String point;
    public String PlayNum;

    public String isfocus;
    public String url;

    public String tagNm;

    public String headPortraitUrl;

    public String positionCity;

    public String realName;

    public String adtag;

    public String IsDeepLink;

    public String liveState;

    public String zhiboid;

    public String share_title;

    public String share_describe;

    public String share_url;

    public String iconExtend;
    public String gifSrc;
    public String liked;

    public String likeCount;

    public String comment_num;
    public String isCollected;

    public String isCanComment;
    public String columnId;

    public String miniprogram_url;
    //主页编辑控件显示 0无效视频，可编辑 1正常显示 2编辑审核中 3审核未通过
    public String screentype;

    public String mediaId;

    public String multitype;  // 0普通视频 1多图 2视频

    public boolean isOnMeasure;
    
    /**
     * Prefers vid over videoid: with vid empty and videoid set, it returns videoid; with both
     * empty, it returns null.
     */
    public String getVid() {
        if(!StringUtils2.isEmpty(vid)) {
            return vid;
        }
        if(!StringUtils2.isEmpty(videoid)) {
            return videoid;
        }
        return null;
    }

    public String getPicUrl() {
        return ImageSrc;
    }

    /**
     * The order is FilePathByMP4, SourceFile, video_url, videourl, and the first non-empty one
     * wins. For example, an empty FilePathByMP4 and a set SourceFile yield SourceFile.
     */
    public String getVideoUrl() {
        String videoUrl = "";
        if (!StringUtils2.isEmpty(FilePathByMP4)) {
            videoUrl = FilePathByMP4;
        } else if (!StringUtils2.isEmpty(SourceFile)) {
            videoUrl = SourceFile;
        } else if (!StringUtils2.isEmpty(video_url)) {
            videoUrl = video_url;
        } else if (!StringUtils2.isEmpty(videourl)) {
            videoUrl = videourl;
        } else {
            // Returns null, not an empty string, when no source is found, so callers need a null
            // check.
            videoUrl = null;
        }
        return videoUrl;
    }

    /**
     * time_len wins over TimeLen; videolength and len are not consulted.
     */
    public String getTimeLength() {
        String timeLength = "";
        if (!StringUtils2.isEmpty(time_len)) {
            timeLength = time_len;
        } else if (!StringUtils2.isEmpty(TimeLen)) {
            timeLength = TimeLen;
        } else {
            timeLength = null;
        }
        return timeLength;
    }

    /**
     * play_num wins over PlayNum, and the result is null when both are empty.
     */
    public String getPlayNum() {
        String playNum = "";
        if (!StringUtils2.isEmpty(play_num)) {
            playNum = play_num;
        } else if (!StringUtils2.isEmpty(PlayNum)) {
            playNum = PlayNum;
        } else {
            playNum = null;
        }
        return playNum;
    }


    @Override
    public String toString() {
        return "DetailVideoEntity{" +
                "vid='" + vid + '\'' +
                ", videoid='" + videoid + '\'' +
                ", newcode='" + newcode + '\'' +
                ", title='" + title + '\'' +
                ", pic_url='" + pic_url + '\'' +
                ", ImageSrc='" + ImageSrc + '\'' +
                ", video_url='" + video_url + '\'' +
                ", videourl='" + videourl + '\'' +
                ", time_len='" + time_len + '\'' +
                ", TimeLen='" + TimeLen + '\'' +
                ", play_num='" + play_num + '\'' +
                ", PlayNum='" + PlayNum + '\'' +
                ", registdate='" + registdate + '\'' +
                ", SourceFile='" + SourceFile + '\'' +
                ", FilePathByMP4='" + FilePathByMP4 + '\'' +
                ", videolength='" + videolength + '\'' +
                ", len='" + len + '\'' +
                '}';
    }
}
