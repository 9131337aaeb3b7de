/*
 * Response envelope for a single question and answer, with the content held in the nested
 * DataBean.
 */
package com.im.core.entity;

import java.io.Serializable;

public class QuestionsAndAnswerInfo implements Serializable {
    private static final long serialVersionUID = 1437322679665957330L;
    public String command;
    public int ret_code;
    public DataBean data;
    public String msg;

    /**
     * Prints data through DataBean.toString, or null when data is absent.
     */
    @Override
    public String toString() {
        return "QuestionsAndAnswerInfo{" +
                "command='" + command + '\'' +
                ", ret_code=" + ret_code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Unlike QuestionsBean, is_show is a String here and there is no sort or selection field, so
     * the two types cannot stand in for each other when parsing.
     */
    public static class DataBean implements Serializable {
        private static final long serialVersionUID = -278184079887824177L;
        public String question;
        public String answer;
        public String is_show;
        public int id;
        public String username;

        @Override
        public String toString() {
            return "DataBean{" +
                    "question='" + question + '\'' +
                    ", answer='" + answer + '\'' +
                    ", is_show='" + is_show + '\'' +
                    ", id=" + id +
                    ", username='" + username + '\'' +
                    '}';
        }
    }
}
