package live.module.core.data.model;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * A page of live cards: total count, dataList (the attention lists get them in data).
 */
public class LiveListResponse implements Serializable {
    public String total;
    public String code;
    public String message;
    public String pageNo;
    public String pages;
    public ArrayList<LiveItem> dataList;
    public ArrayList<LiveItem> data;
}
