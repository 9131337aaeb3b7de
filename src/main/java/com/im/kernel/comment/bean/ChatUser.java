/*
 * Serializable record for one chat user: an id, a display name, a logo URL, city, organisation,
 * phone, real name, an introduction and an IM username. toString prints every field.
 */
package com.im.kernel.comment.bean;

import java.io.Serializable;

public class ChatUser implements Serializable {
    private static final long serialVersionUID = 1L;
    public String SolvivoId;
    public String SolvivoName;
    public String LogoUrl;
    public String CityName;
    public String OrgName;
    public String Phone;
    public String TrueName;
    public String Introduction;
    public String imUsername;

    @Override
    public String toString() {
        return "ChatUser [SolvivoId=" + SolvivoId + ", SolvivoName=" + SolvivoName
                + ", LogoUrl=" + LogoUrl + ", CityName=" + CityName
                + ", OrgName=" + OrgName + ", Phone=" + Phone + ", TrueName="
                + TrueName + ", Introduction=" + Introduction + ", imUsername=" + imUsername
                + "]";
    }
}
