package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The tag points of a live (GetTagPointList): a list of TagItem. */
public class TagList extends ArrayList<TagList.TagItem> implements Serializable {

    public static class TagItem implements Serializable {
        public String tagName;
    }
}
