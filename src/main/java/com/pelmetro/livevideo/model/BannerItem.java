/*
 * One banner entry: its content, link, image address and begin and end dates, all as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class BannerItem implements Serializable {
    public String content;
    public String link;
    public String imgUrl2;
    public String beginDate;
    public String endDate;
}
