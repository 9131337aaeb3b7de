/*
 * Serializable page of RewardUser entries with int total, pages, pageNo and pageSize counters.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.List;

public class RewardPage implements Serializable {
    public static final long serialVersionUID = 1L;

    public int total;
    public int pages;
    public List<RewardUser> dataList;
    public int pageNo;
    public int pageSize;
}
