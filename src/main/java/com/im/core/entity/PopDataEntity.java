/*
 * Response envelope listing templates, each DataBean holding template text and an isChoose
 * selection flag that starts false.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.List;

public class PopDataEntity  implements Serializable {
    private static final long serialVersionUID = 3417862296710677071L;

    public String command;
    public int ret_code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 6206732126215622586L;

        public String template;
        public boolean isChoose;
    }
}
