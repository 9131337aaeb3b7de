/*
 * Serializable city entry holding its name, its pinyin and the first letter of that pinyin.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;

public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String pinyin;
	public String firstLetterOfPinyin;

}
