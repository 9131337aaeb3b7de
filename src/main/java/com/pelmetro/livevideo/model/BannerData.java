/*
 * Banner data: a proportion string plus separate lists of picture banners and text banners.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class BannerData implements Serializable {
    public String proportion;
    public List<BannerItem> picData;
    public List<BannerItem> txtData;
}
