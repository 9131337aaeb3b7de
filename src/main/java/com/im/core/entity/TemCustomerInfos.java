/*
 * Serializable response whose data list pairs each IM username with a long timestamp.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最近联系人（临时客户）列表
 */
public class TemCustomerInfos implements Serializable {
    public int ret_code;
    public String msg;
    public ArrayList<dataBeam> data;

    public static class dataBeam implements Serializable {
        public String imusername;
        public long timestamp;
    }
}
