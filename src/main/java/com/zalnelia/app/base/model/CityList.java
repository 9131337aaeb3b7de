/*
 * Serializable container with one string field and two CityInfo lists, allCitys and hotCitys.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;
import java.util.List;

public class CityList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String weilai;
	public List<CityInfo> allCitys;
	public List<CityInfo> hotCitys;

}
