/*
 * One house type of a project: the city, codes, picture id and image, room, title and area, plus a
 * picked flag.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class HouseType implements Serializable {
    public String city;
    public String newcode;
    public String projName;
    public String hx_picid;
    public String hx_img;
    public String hx_room;
    public String hximg_title;
    public String hximg_detail_mianji;
    public boolean isSelected;
}
