/*
 * Serializable holder of company fields: name, companytype, ids, city, logo, case count, quality
 * score, pc and wap urls, tel400 and imsoufunname, plus a separate type string, all set directly.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String wapurl;
    public String companytype;
    public String cityname;
    public String bid;
    public String selfbid;
    public String cityid;
    public String companyid;
    public String logo;
    public String casecount;
    public String qualityscore;
    public String companyname;
    public String pcurl;
    public String imsoufunname;
    public String tel400;

    public String type;

}
