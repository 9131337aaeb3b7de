/*
 * Recursive envelope: each node's data lists child NestedResponse nodes, forming a tree of code,
 * message and timestamp entries.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通用的嵌套数据结构
 */
public class NestedResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String message;

    public String timestamp;

    public ArrayList<NestedResponse> data;

}
