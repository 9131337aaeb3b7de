/*
 * Serializable house listing with title, image, area, price and layout values as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

public class HouseListing implements Serializable {
    public String houseid;
    public String title;
    public String titleimage;
    public String buildarea;
    public String price;
    public String forward;
    public String projname;
    public String pricetype;
    public String priceperarea;
    public String room;
    public String hall;
    public String city;
    /**
     * The only non-string field. It defaults to false and carries a selection state on the object
     * itself.
     */
    public boolean isSelected;
}
