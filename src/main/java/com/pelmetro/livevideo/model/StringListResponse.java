/*
 * A code plus a list of plain strings as data.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class StringListResponse implements Serializable {
    public String code;
    public List<String> data;
}
