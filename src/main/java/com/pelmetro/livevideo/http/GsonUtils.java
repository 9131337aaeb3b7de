/*
 * Thin Gson wrappers. fromJson builds a new Gson per call and returns null when parsing throws,
 * and toJson serializes a list.
 */
package com.pelmetro.livevideo.http;

import com.google.gson.Gson;

import java.util.List;

/**
 * Json转化工具类
 */
public class GsonUtils {

    public static  <T> T fromJson(String json, Class<T> clazz) {
        T model = null;
        try {
            model = new Gson().fromJson(json, clazz);
        } catch (Exception ex) {
        }
        return model;
    }

    public static <T> String toJson(List<T> list) {
        String listJson;

        listJson = new Gson().toJson(list);
        return listJson;
    }

}
