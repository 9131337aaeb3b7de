package live.module.core.data.model;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The live shown in the home banner: state images and texts, warm-up video and the latest barrage.
 */
public class LiveInfo implements Serializable {
    public String zhiboid;
    public String videoid;
    public String hostuserid;
    public String columnid;
    public String coverimgurl;
    public String livestatus;
    public String liveurl;
    public String wapfly;
    public String multitype;
    public String screentype;
    public String onlinecount;
    public String starttime;
    public String warmvideourl;
    public String zhiboingImg;
    public String zhiboingTxt;
    public String yuyuezhiboImg;
    public String vozhiboImg;
    public ArrayList<Danmu> danmu;

    /** One barrage line: who sent it and what. */
    public static class Danmu implements Serializable {
        public String nickName;
        public String content;
    }
}
