/*
 * A list of red packets, each with its send time, its total money, its packet count and how many
 * packets were grabbed, all as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class RedPacketListResponse implements Serializable {
    public List<RedPacketItem> dataList;

    public static class RedPacketItem implements Serializable {
        public String sendTime;
        public String totalMoney;
        public String totalPackagesCount;
        public String robPackagesCount;
    }
}
