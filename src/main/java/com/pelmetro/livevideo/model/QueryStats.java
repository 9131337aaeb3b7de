/*
 * Serializable query statistics: total count, ds count and time used, as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

public class QueryStats implements Serializable {
    private static final long serialVersionUID = 1L;

    public String allcount;
    public String dscount;
    public String timeused;
}
