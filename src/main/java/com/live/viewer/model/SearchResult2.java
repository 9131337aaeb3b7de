/*
 * Serializable search result: the query and input fields, role, int paging and timing counters,
 * and a list of SearchHit entries.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.List;

public class SearchResult2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<SearchHit> tipHits;
    public String query;
    public String input_type;
    public String input_newcode;
    public String role;
    public int pagesize;
    public int total;
    public int page;
    public int timeused;

    /**
     * SearchHit is a static nested class, so hits can be created without an enclosing
     * SearchResult2, unlike the inner classes in ChatMessageRequest.
     */
    public static class SearchHit implements Serializable {
        private static final long serialVersionUID = 1L;

        public String word;
        public String columnlogo;
        public String newhousecodes;
        /**
         * score is a double while sortScore is a string; the two are held separately and not
         * converted here.
         */
        public double score;
        public String wordtype;

        /**
         * rank and count are ints, so they default to 0 when never set.
         */
        public int rank;
        public String newcode;
        public String groupname;
        public String starttime;
        public String columnid;
        public String columnname;
        public String hostuserid;//主播id
        public String cityname;  //城市
        public String hostusername;//主播名称
        public String hostnickname;
        public String zhiboid;
        public String datatype;
        public String livestatus;  //直播状态
        public int count;
        public String channelname;
        public String streamid;
        public String sortScore;
        public String hostavatar;    //主播头像
        public String multitype;
        public String bannerGif;
        public String heat;
        public String rectype;
        public String onlinecount;
        public String screentype;
        public String tagnames;
        public String housenames;
        public String coverimgurl;
        public String insertZalnelia;
        public String mediaId;
        public String liveurl;
    }
}
