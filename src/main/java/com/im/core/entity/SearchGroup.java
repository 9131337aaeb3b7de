/*
 * Response envelope for group search; data carries the matching groups and the paging values
 * total, pageSize and page, all as strings.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 该类用于搜素群
 */
public class SearchGroup implements Serializable {
    private static final long serialVersionUID = 2601722452742434095L;

    public String command;

    public String ret_code;

    public String msg;

    public dataBeam data;

    /**
     * Inner non-static class, so instances hold a reference to the enclosing SearchGroup.
     */
    public class dataBeam implements Serializable {
        public ArrayList<SearchGroupInfo> grouplist;
        public String total;
        public String pageSize;
        public String page;
    }
}
