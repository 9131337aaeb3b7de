/*
 * Serializable page of HouseDetail entries with code, message and paging strings, plus a toString
 * for logs.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HouseListResponse implements Serializable {
    private static final long serialVersionUID = -88165676381207954L;

    public String code;
    public String message;
    public ArrayList<HouseDetail> dataList;
    public String pageNo;
    public String pageSize;
    public String pages;
    public String total;

    @Override
    public String toString() {
        // Prints code, message, paging values and the list, whose entries use the default Object
        // toString because HouseDetail does not override it; the prefix reads JPTJentityJson.
        return "JPTJentityJson{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", dataList=" + dataList +
                ", pageNo='" + pageNo + '\'' +
                ", pageSize='" + pageSize + '\'' +
                ", pages='" + pages + '\'' +
                ", total='" + total + '\'' +
                '}';
    }
}
