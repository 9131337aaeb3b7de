/*
 * Serializable search keyword entry; count is its only numeric field, and every other field is a
 * String.
 */
package com.live.viewer.model;

import java.io.Serializable;

/**
 * 搜索关键词
 */
public class SearchKeyword implements Serializable {
	private static final long serialVersionUID = 1L;
	public String citypy;
	public int count;
	public String distinctkey;
	public String iskept;
	public String keyword;
	public String newcode;
	public String wordtype;
}
