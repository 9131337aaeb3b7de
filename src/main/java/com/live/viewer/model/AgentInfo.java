/*
 * Serializable holder of public string fields for a user and the company, project, house, city,
 * photo and contact values tied to it; callers read and write the fields directly.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class AgentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String UserId;
    public String CompanyName;
    public String ProjName;
    public String QrCodeImTalk;
    public String QrCodeTel;
    public String QrCode400;
    public String City;
    public String HouseId;
    public String PhotoUrl;
    public String UserName;
    public String ImUserName;
    public String Telephone;

    public String type;
    public String AgentName;
    public String AgentId;


}
