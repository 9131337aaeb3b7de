/*
 * Serializable holder of a column's id, name, status, order type and city name, all as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;


public class ColumnQuery implements Serializable {
    public String columnid;

    public String name;

    public String status;

    public String ordertype;

    public String cityname;

}
