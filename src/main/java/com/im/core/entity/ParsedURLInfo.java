/*
 * Title, picture and description extracted from a link, with a string parse status flag.
 */
package com.im.core.entity;

import java.io.Serializable;

public class ParsedURLInfo implements Serializable {
    private static final long serialVersionUID = -1281458933854802281L;

    public String title;
    public String pic;
    public String desc;

    /**
     * 标记是否解析过链接
     * 0:代表没有解析过
     * 1:代表解析成功
     * 默认是0
     */
    public String parseStatus = "0";

    /**
     * Omits parseStatus, so two infos differing only in status print the same.
     */
    @Override
    public String toString() {

        return "ParsedURLInfo [title=" + title + ", pic=" + pic + ", desc="
                + desc + "]";
    }
}
