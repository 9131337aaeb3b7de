/*
 * Response holding a list of LikeEntity items with a status code, a message, the total count as an
 * int and totalPage as a string.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 点赞列表数据实体
 */
public class LikeListResponse implements Serializable {
    /**
     * code : 100
     * data : []
     * totalPage : 0
     * total : 0
     */

    private static final long serialVersionUID = 1L;
    public String code;
    public int total;
    public String message;
    public String totalPage;
    public List<LikeEntity> data;


}
