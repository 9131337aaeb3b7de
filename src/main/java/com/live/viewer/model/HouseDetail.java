/*
 * Serializable holder for one house listing: ids and names, subject and description, types, cover
 * image and address, a linked zhiboId and zhiboSubject, price fields, room counts, urls, audit
 * users and times, and ranking and recommendation values, all as strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class HouseDetail implements Serializable {
    private static final long serialVersionUID = -7934757707540335968L;
    public String id;
    public String houseId;
    public String houseName;
    public String subject;
    public String description;
    public String type;
    public String houseType;
    public String coverImgUrl;
    public String address;
    public String zhiboId;
    public String zhiboSubject;
    /**
     * 标签
     */
    public String tags;
    public String status;
    public String purpose;
    /**
     * price, desprice, priceunit and pricetype are separate strings; this class does no conversion
     * between them.
     */
    public String price;
    public String updateUser;
    public String createUser;
    public String district;
    public String recommendCount;
    public String houseNumber;
    public String room;
    public String ting;
    public String wei;
    public String chu;
    public String pcUrl;
    public String mUrl;
    public String createUserOAUid;
    public String updateUserOAUid;
    public String appTelephone;
    public String areaSize;
    public String isselected;
    public String cityName;
    public String houseTypeNew;
    public String forward;
    public String commentNum;
    public String desprice;
    public String ordernumexceptsth;
    public String updateTime;
    public String createTime;
    public String isrecommend;
    public String myselectid;
    public String score;
    public String tradingArea;
    public String rank;
    public String finishdate;
    public String priceunit;
    public String pricetype;
    public String redEnvelope;
    public String qudaotag;
    public String picAddressType;
    /**
     * Purpose and purpose are distinct fields because Java names are case sensitive, so each is
     * set and read on its own.
     */
    public String Purpose;


}
