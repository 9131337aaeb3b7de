/*
 * Search result page with the query, paging and timing ints, an untyped role, and a list of
 * SearchHit tips carrying score, rank and counts.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.List;

public class SearchResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String query;

    public Object role;

    public List<SearchHit> tipHits;

    public int total;

    public int page;

    public int timeused;

    public int pagesize;

    public static class SearchHit implements Serializable {
        private static final long serialVersionUID = 1L;

        public double score;

        public int rank;

        public String projname;

        public int zhubo_count;
        
        public int zhibo_count;
        
        public String newcode;
        
        public String coverImgUrl;

        public String district;
        
        /**
         * Starts false on every hit, and nothing in this class changes it.
         */
        public boolean isLaseItem = false;
    }

}
