/*
 * Serializable pair of city name and short name, with constructors that set both, the name only,
 * or neither.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class CityInfo implements Serializable

{
    private static final long serialVersionUID = 1L;

    public String shortName;

    public String cityName;

    public CityInfo(String cityName, String shortName)
    {
        this.cityName = cityName;
        this.shortName = shortName;
    }

    public CityInfo()
    {
    }

    /**
     * Leaves shortName null.
     */
    public CityInfo(String cityName)
    {
        this.cityName = cityName;
    }

}
