/*
 * Serializable holder of address parts. Its locationDesc method joins nation, province, city, dist
 * and area in that order, with no separators. It skips each part that StringUtils2.isNullOrEmpty
 * reports as null or empty, and the other fields are never used in the text.
 */
package com.zalnelia.app.base.model;

import com.zalnelia.app.base.util.StringUtils2;

import java.io.Serializable;

public class AddressInfo implements Serializable{
	public String nation;
	public String province;
	public String city;
	public String cityCode;
	public String distance;
	public String dist;
	public String direction;
	public String poi;
	public String poitype;
	public String street_number;
	public String town;
	public String village;
	public String area;
	public String pid;
	
	public String locationDesc(){
		String locationAddress = "";
		if(!StringUtils2.isNullOrEmpty(nation)){
			locationAddress = locationAddress + nation;
		}
		if(!StringUtils2.isNullOrEmpty(province)){
			locationAddress = locationAddress + province;
		}
		// City is skipped when it equals province, so a place whose province and city are both X
		// yields X once rather than XX.
		if(!StringUtils2.isNullOrEmpty(city) && !city.equals(province)){
			locationAddress = locationAddress + city;
		}
		if(!StringUtils2.isNullOrEmpty(dist)){
			locationAddress = locationAddress + dist;
		}
		if(!StringUtils2.isNullOrEmpty(area)){
			locationAddress = locationAddress + area;
		}
		return locationAddress;
	}
}
