/*
 * Holds one card's data as public String fields, plus two boolean flags and two animated-cover
 * objects. The class has no logic and no checks, so code that reads a value such as onlinecount,
 * xsize or starttime must parse it and handle null itself.
 */
package live.module.core.data.model;

import java.io.Serializable;

/**
 * One card of the home live lists (a live, replay, trailer, short video, ad or the attention lists' rows).
 */
public class LiveItem implements Serializable {
    public String zhiboid;
    public String streamid;
    public String hostuserid;
    public String hostusername;
    public String hostnickname;
    public String hostavatar;
    public String hostdeleted;
    public String bid;
    public String columnid;
    public String columnname;
    public String columnlogo;
    public String coverimgurl;
    public String onlinecount;
    public String livestatus;
    public String liveurl;
    public String wapurl;
    public String wapfly;
    public String multitype;
    public String screentype;
    public String type;
    public String rectype;
    public String videoType;
    public String videosource;
    public String datasource;
    public String douid;
    public String categoryid;
    public String channelname;
    public String cityname;
    public String housenames;
    public String starttime;
    public String likeCount;
    public String isad;
    public String isPushCountry;
    public String xsize;
    public String ysize;
    public String adPlaceIdAndAdId;
    public String albumUrl;
    public String attentionLocalModel;
    public String attentionPageName;
    public String tabtxt;
    public String jumpto;
    public String bannerGif;
    public String wirelessImg;
    public String ClickUrl;
    public String Src;
    public String zalnelia_author;
    public String zalnelia_coverimgurl;
    public String fixedTxtAndpic;
    public String paiTxtAndPic;
    public String miaoshaTxtAndPic;
    public String pintuanTxtAndPic;
    public String mediaId;
    public String newhouseTags;
    public String yewutag;
    public String title;
    public String photo;
    public String bizsource;
    /**
     * These are the only primitive fields besides the cover sizes; a boolean left unset is false.
     */
    public boolean isNeedToShow;
    public boolean isVideoData;
    /**
     * Two animated covers, each an object with a URL and a pixel size; a field left unset is null.
     */
    public AnimatedGraphic liveAnimatedGraphics;
    public AnimatedGraphic liveAnimatedGraphicWebp;

    /** An animated cover: its URL and pixel size. */
    public static class AnimatedGraphic implements Serializable {
        public String url;
        /**
         * width and height are 0 when they are not set.
         */
        public int width;
        public int height;
    }
}
