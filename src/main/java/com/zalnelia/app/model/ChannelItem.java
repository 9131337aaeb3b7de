package com.zalnelia.app.model;

/**
 * Extends VideoBase, so a channel item carries the same video fields as a list entry.
 */
public class ChannelItem extends VideoBase {
    public String pageid;    //频道id
    public String name;    //频道名称（中文标识）
    public String categoryids;    //多级联动时，分类ID列表
    public String createuser;    //创建人
    public String parentid;    //父级频道ID 0：代表首页根节点
    public int shownum;    //一次展示的分数
}
