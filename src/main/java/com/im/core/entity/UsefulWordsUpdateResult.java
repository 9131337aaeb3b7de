/*
 * Serializable response for phrase edits and deletes. Its nested Data carries only the long maxRv.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 常用语修改、删除返回
 */
public class UsefulWordsUpdateResult implements Serializable {
    public int ret_code;
    public String msg;
    public Data data;

    public static class Data implements Serializable {
        public long maxRv;
    }
}
