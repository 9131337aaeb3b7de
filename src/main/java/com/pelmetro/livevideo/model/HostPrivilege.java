/*
 * Serializable record that links a user to a column. It carries type, status, display name, logo,
 * order type and timestamps, all as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;


public class HostPrivilege implements Serializable {
    public String id;
    public String columnid;
    public String userid;

    public String type;
    public String status;



    public String name;
    public String logo;
    public String ordertype;



    public String createtime;
    public String updatetime;
}
