/*
 * Response envelope for a question list whose data is a list of QuestionsBean entries.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.List;

public class ProblemListInfo implements Serializable {
    private static final long serialVersionUID = 5397005975831791168L;
    public String command;
    public int ret_code;
    public List<QuestionsBean> data;
    public String msg;

    /**
     * Quotes command and msg in single quotes and prints data through List.toString, which calls
     * each QuestionsBean.toString, or prints null when data is absent.
     */
    @Override
    public String toString() {
        return "ProblemListInfo{" +
                "command='" + command + '\'' +
                ", ret_code=" + ret_code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }




}
