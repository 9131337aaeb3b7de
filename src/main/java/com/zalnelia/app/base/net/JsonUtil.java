/*
 * Turns a JSON string into an instance of the given class with a new Gson on each call; any parse
 * failure is logged and null is returned.
 */
package com.zalnelia.app.base.net;

import com.zalnelia.app.base.util.LogUtils;

public class JsonUtil {
    public static <T> T fromJson(String json,Class<T> classOfT){
        T t = null;
        try{
            com.google.gson.Gson gson = new com.google.gson.Gson();
            t = gson.fromJson(json,classOfT);
        }catch (Exception e){
            LogUtils.logError("JsonParser", e.toString()+"___"+e.getMessage());
        }
        return t;
    }
}
