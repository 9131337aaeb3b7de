/*
 * One home-page module as received: paging and labelling fields, a type and showTemplate that
 * select how it is shown, and either a row of VideoBase items or a list of AdInfo.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.zalnelia.app.base.model.AdInfo;

public class HomeCategory implements Serializable {
    public static final long serialVersionUID = 7741033638881447413L;

    public String dataName;

    public String dataId;

    public String query;

    public int total;

    public String role;

    public String identifycode;

    public String showName;
    public String moreUrl;
    public String moreText;
    public String timeused;

    /**
     * page and pagesize are ints, so they read as 0 until set, unlike the string counters in other
     * responses here.
     */
    public int page;

    public int pagesize;

    //         0：视频行；1：视频列表；2：广告
    public String type;

    public String itemViewType;
    //     伴随type文字类型，保证唯一性
    public String location;
    //        视频模块有值：1；广告模块:0
    public String more;
    //行数据
    public ArrayList<VideoBase> videoInfoRestList;
    //广告数据
    public ArrayList<AdInfo> AdInfo;

    //    showTemplate    12==六六
    // 101/1v1 视频
    // 5:focus
    // 6:times
    // 3:live
    // 7:ad
    // 4:vod
    // 8:navigation
    // 9：nearbyLive
    // 10：钻石区
    public int showTemplate;
}
