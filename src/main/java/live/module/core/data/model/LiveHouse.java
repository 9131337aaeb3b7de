package live.module.core.data.model;

import java.io.Serializable;

/**
 * A recommended house (project) row of the home live list.
 */
public class LiveHouse implements Serializable {
    public String title;
    public String icon;
    public String picAddress;
    public String district;
    public String price_num;
    public String price_unit;
    public String jianmianTxt;
    public String livestatus;
    public String newcode;
    public String wirelessUrl;
}
