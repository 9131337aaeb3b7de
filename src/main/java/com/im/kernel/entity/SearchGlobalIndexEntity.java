/*
 * Pairs an index title with an int search type, both set by its only constructor.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**全局搜索索引实体
 *
 */

public class SearchGlobalIndexEntity implements Serializable {

    private static final long serialVersionUID = 3643779946850035178L;
    public String title;
    public int searchType;

    public SearchGlobalIndexEntity(String title, int type) {
        this.title = title;
        this.searchType = type;
    }
}
