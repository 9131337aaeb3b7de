/*
 * Serializable response whose data is a plain list of default phrase strings.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 默认常用语
 */
public class UsefulWordsDefaultResult implements Serializable {
    public int ret_code;
    public String msg;
    public ArrayList<String> data;
}
