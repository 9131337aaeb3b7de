/*
 * Serializable pair of public strings: an id and its sort value.
 */
package com.im.kernel.entity;

public class AnswerSortEntity implements java.io.Serializable{
	
	private static final long serialVersionUID = 1451324898224718483L;
	public String id;
	public String sort;
	
}
