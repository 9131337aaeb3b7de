/*
 * Structured message body: title, description, picture, an @-list string, an optional quoted
 * message and a parse status flag stored as a string.
 */
package com.im.core.entity;

import java.io.Serializable;

public class MessageContent implements Serializable {

    private static final long serialVersionUID = 5011428879574435391L;

    public String title;

    public String desc;

    public String pic;
    public String atlist;

    // 引用的消息
    public QuoteChat quote;
    /**
     * 标记是否被解析过
     * 0代表没有解析过
     * 1代表已经解析过
     * 默认是0
     */
    public String parseStatus = "0";

}
