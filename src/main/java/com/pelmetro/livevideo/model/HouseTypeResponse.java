/*
 * A nested answer for house types: root holds a result code and hxdatalist, and the hxone list of
 * hxdatalist carries the HouseType entries.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class HouseTypeResponse implements Serializable {
    public Root root;

    public static class Root implements Serializable {
        public String rescode;
        public HxDataList hxdatalist;
    }

    public static class HxDataList implements Serializable {
        public List<HouseType> hxone;
    }
}
