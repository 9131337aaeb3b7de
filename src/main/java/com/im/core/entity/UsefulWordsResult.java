/*
 * Serializable response for phrase queries and batch adds. The nested Data holds a long maxRv, an
 * update flag and phrase entities.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 常用语查询、批量添加返回
 */
public class UsefulWordsResult implements Serializable {
    public int ret_code;
    public String msg;
    public Data data;

    public static class Data implements Serializable {
        public long maxRv;
        /** 1：有更新 */
        public int update;
        public ArrayList<IMPhraseEntity> phrases;
    }
}
