/*
 * Search result wrapper: hits carries the query, sort and filter strings together with the
 * ProjectEntity matches in hit.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResponse implements Serializable {

    public SearchHits hits;

    public class SearchHits implements Serializable {
        public String query;
        public String sort;
        public String filter;
        public ArrayList<ProjectEntity> hit;

    }


}
