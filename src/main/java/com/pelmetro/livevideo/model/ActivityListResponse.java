/*
 * A response with a code, a message and a list of activities, each holding an id, a title and a
 * checked flag.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class ActivityListResponse implements Serializable {
    public String code;
    public String message;
    public List<ActivityItem> data;

    public static class ActivityItem implements Serializable {
        public String id;
        public String title;
        public boolean ischeck;
    }
}
