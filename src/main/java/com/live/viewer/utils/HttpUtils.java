/*
 * Wraps the shared synchronous string request and parses its response with Gson into an object or
 * a list. requestObject and requestList return null when the response is null or anything throws.
 * post discards both the response and any exception, and requestString passes the raw result
 * through without catching anything.
 */
package com.live.viewer.utils;

import com.zalnelia.app.base.util.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Http请求工具类
 */
public class HttpUtils {
	public static<T> T requestObject(Map<String, String> reqMap, Class<T> clazz,String url) {
		try {
			T obj = null;
			String requestData = com.zalnelia.app.base.net.HttpUtils.getInstance().requestStringSync(url,
					reqMap,false);
			LogUtils.logInfo("HttpUtils","requestData"+requestData);
			if (null != requestData) {
				obj = new Gson().fromJson(requestData, clazz);
			}
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	public static  String requestString(String url,Map<String, String> reqMap) {
		return com.zalnelia.app.base.net.HttpUtils.getInstance().requestStringSync(url,
				reqMap,false);
	}
	
	public static void post(Map<String, String> reqMap,String url){
		
		try {
			com.zalnelia.app.base.net.HttpUtils.getInstance().requestStringSync(url,
					reqMap,false);
		} catch (Exception e) {
		}
	}
	
	public static <T>List<T> requestList(Map<String, String> reqMap, Class clazz,String url) {
		try {
			List<T> list = null;
			String requestData = com.zalnelia.app.base.net.HttpUtils.getInstance().requestStringSync(url,
					reqMap,false);
			LogUtils.logInfo("HttpUtils","requestData"+requestData);
			if (null != requestData) {
				// ListType supplies List<clazz> to Gson, since a Class object alone cannot carry
				// the element type of a generic list.
				ListType listType = new ListType(clazz);
				list = new Gson().fromJson(requestData, listType);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Minimal ParameterizedType describing List with one element class and no owner type.
	 */
	private static class ListType implements ParameterizedType {
		Class elementClass;

		public ListType(Class elementClass) {
			this.elementClass = elementClass;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] { elementClass };
		}

		@Override
		public Type getRawType() {
			return List.class;
		}

		@Override
		public Type getOwnerType() {
			return null;
		}
	}
}
