/*
 * One house in a list: its id, its name, its old and new house codes, and its city.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class HouseItem implements Serializable {
    public String id;
    public String housename;
    public String houseCode;
    public String newHouseCode;
    public String cityName;
}
