/*
 * Serializable resource entry with an id, url, title and audit values as strings. It also holds an
 * int position and an isChecked flag, which default to 0 and false.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

public class ResourceItem implements Serializable {
    public static final long serialVersionUID = 1L;

    public String id;

    public String url;

    public String title;

    public String deleted;
    public String createtime;
    public String updatetime;
    public String createuser;
    public String updateuser;

    public String type;

    public String updateuseroauid;

    public String createuseroauid;
    public int position;

    public boolean isChecked;
}
