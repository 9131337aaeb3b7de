/*
 * Search results in four ProjectInfo lists, hit, data, rechouse and hothouse, each of them null
 * unless it is filled.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHits implements Serializable {
    public ArrayList<ProjectInfo> hit;
    public ArrayList<ProjectInfo> data;
    public ArrayList<ProjectInfo> rechouse;
    public ArrayList<ProjectInfo> hothouse;
}
