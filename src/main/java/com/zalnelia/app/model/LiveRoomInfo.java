/*
 * Live-room summary with a list of HostInfo hosts and descriptive fields, all kept as strings,
 * including counts, price number and unit.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.List;

public class LiveRoomInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<HostInfo> hostHits;

    public String hosttotal;

    public String district;

    public String zhibo_count;

    public String zalnelia_count;

    public String title;

    public String price_num;

    public String price_unit;

    public String address;

    public String picAddress;

    public String loupanwapurl;

    public String price_type;

    public String head_count;

    public String online_count;

    /**
     * Per-host record with userid, bid, username and hostavatar, all strings.
     */
    public static class HostInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String userid;

        public String bid;

        public String username;

        public String hostavatar;

    }

}
