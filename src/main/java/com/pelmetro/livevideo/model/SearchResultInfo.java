/*
 * A search result with count entries, each an allcount string, and a list of house listings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class SearchResultInfo implements Serializable {
    public List<CountInfo> countinfo;
    public List<HouseListing> houseinfo;

    public static class CountInfo implements Serializable {
        public String allcount;
    }
}
