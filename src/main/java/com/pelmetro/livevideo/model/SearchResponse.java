/*
 * The top of a search answer; the results sit in hits.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class SearchResponse implements Serializable {
    public SearchHits hits;
}
