/*
 * Serializable response. Its nested Data holds the custom-welcome flag, the welcome text and a
 * list of QuestionsBean entries.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 欢迎语及常见问题
 */
public class WelcomeTextInfo implements Serializable {
    public int ret_code;
    public String msg;
    public Data data;

    public static class Data implements Serializable {
        /** 1：开启自定义欢迎语 */
        public int is_custom;
        public String welcome;
        public ArrayList<QuestionsBean> questions;
    }
}
