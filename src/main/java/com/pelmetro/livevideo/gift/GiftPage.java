/*
 * Serializable page of gift results: response code and message, the gift list, server time, total
 * count and paging counters.
 */
package com.pelmetro.livevideo.gift;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 礼物集合分页实体
 */

public class GiftPage implements Serializable{

    public String code;
    public String message;

    public ArrayList<GiftInfo> dataList;
    public String  currentTime;
    public int total;
    public int pageNo; //页码
    public int pageSize; //每页大小
    public int pages; //总页数

}
