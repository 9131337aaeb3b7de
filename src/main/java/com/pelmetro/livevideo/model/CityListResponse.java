/*
 * A city list answer: a city version string plus entries, each holding a city name and its pinyin
 * spelling.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class CityListResponse implements Serializable {
    public String cityversion;
    public List<CityItem> data;

    public static class CityItem implements Serializable {
        public String city_name;
        public String city_pinyin;
    }
}
