/*
 * Plain serializable response holder. The data field stays a raw string, which callers parse
 * themselves.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 聊天接口的通用返回 {command, ret_code, msg, data}，ret_code为1表示成功
 */
public class SimpleResultEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String command;
    public int ret_code;
    public String msg;
    public String data;
}
