package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pageid;    //频道id
    public String name;    //频道名称（中文标识）
    public String identifycode;    //频道名称（英文标识）
    public String showName;    //前台显示的频道名称
    /**
     * An int code, while the neighbouring template code is a string.
     */
    public int showTemplate;    //频道模板 0：新房 1：二手房 2：房姐
    public String template;    //频道样式 0：默认
    public String sort;    //排序 0：热度排序 1：最新排序
    public String location;    //位置 0：关注频道 1：首页频道
    public String parentid;    //父级频道ID 0：代表首页根节点
    public String tagids;    //频道标签id列表 存放任务标签id，根据标签id列表取对应任务使用
    public String groupids;    //任务项列表，多级联动：child_group_id1,child_group_id2,...  多级联动，并且保持顺序
    public String moreUrl;    //查看更多跳转路径
    public String moreText;    //查看更多按钮文字
    public String more;    //是否需要查看更多，一般用于关注频道，不需要查看更多 0：不需要1：需要
    public String categoryids;    //多级联动时，分类ID列表
    /**
     * Stored as text, so the false case is a string comparison, not a boolean.
     */
    public String loading;    //是否异步加载，默认：true。如果false，则代表此频道需要立即加载。一般用于关注频道
    public String createtime;    //创建时间
    public String createuser;    //创建人
    /**
     * An int flag, unlike more and loading, which are strings.
     */
    public int videotype;    //1 视频栏目，0 普通频道
    /**
     * Children are ChannelItem, which extends VideoBase, so they also carry video fields.
     */
    public ArrayList<ChannelItem> childList;    //子栏目

}
