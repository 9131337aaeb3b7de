/*
 * Serializable record of one gift as the server sends it, with every field kept as a string. Being
 * Serializable lets a list of gifts travel as an Intent extra.
 */
package com.pelmetro.livevideo.gift;

import java.io.Serializable;

/**
 *
 * 礼物信息实体
 */

public class GiftInfo implements Serializable{


    public String id;                   //主键
    public String specifictplid;        //模板id
    public String groupname;            //分组名称
    public String name;                 //名称
    public String rank;                 //排名编号
    public String createuseroauid;
    public String createuser;
    public String updateuseroauid;
    public String updateuser;

    public String livetype;
    public String res_id;               //关联资源主键
    public String giftcode;             //礼物编码
    public String type;                 //资源类型
    /**
     * HttpDownGiftSevice downloads from the URL in pic and writes the bytes to the local path in
     * native_url.
     */
    public String pic;                  //资源地址
    public String native_url;           //本地资源地址
    public String intro;                //简介
    public String unit;                 //所属单位
    public String status;               //状态
    public String createtime;           //创建时间
    public String updatetime;           //更新时间


}
