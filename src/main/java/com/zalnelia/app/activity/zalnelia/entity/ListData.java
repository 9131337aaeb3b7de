/*
 * Holds a list of strings next to a separate size count.
 */
package com.zalnelia.app.activity.zalnelia.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表数据实体
 */
public class ListData implements Serializable
{
    public int size;
    public ArrayList<String> data;
    
}
