/*
 * Tag groups: each group has an id, a name and its tags, and each tag has an id, a name, an
 * isFixed string and a checked flag.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class TagGroupResponse implements Serializable {
    public String code;
    public List<TagGroup> dataList;

    public static class TagGroup implements Serializable {
        public String id;
        public String name;
        public List<Tag> tagsData;

        public static class Tag implements Serializable {
            public String id;
            public String name;
            public String isFixed;
            public boolean ischeck;
        }
    }
}
