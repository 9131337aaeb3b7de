/*
 * One page of collection items: the paging counters are strings except offset, which is an int,
 * and the entries are in result.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类描述：我收藏列表返回数据
 */
public class CollectionResultData implements Serializable {

	private static final long serialVersionUID = -3530842474400835372L;

	public String currentPage;

	public String pageCount;

	public String pageSize;

	public String count;

	public int offset;

	public ArrayList<CollectionEntity> result;
}
