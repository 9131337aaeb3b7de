/*
 * A code plus a list of TagInfo entries.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class TagListResponse implements Serializable {
    public String code;
    public List<TagInfo> dataList;
}
