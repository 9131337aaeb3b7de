/*
 * Copies an object's public field values into a SharedPreferences file by reflection and rebuilds
 * an object of a class from it. Field names serve as keys, and each save replaces the whole file.
 */
package com.pelmetro.livevideo.utils;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreferencesHelper {
	/**
	 * Clears every key first, so keys not written by this object are lost. Only String, Boolean,
	 * Float, Integer and Long values are stored. Null and other types, such as Double, are
	 * skipped, so those keys end up absent.
	 */
	public static void saveObject(SharedPreferences preference, Object obj) throws Exception {
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.apply();

		// For Object.class, getPublicFields returns null, and the loop throws a
		// NullPointerException to the caller.
		List<Field> fields = getPublicFields(obj.getClass());
		for (Field field : fields) {
			String filedName = field.getName();
			try {
				Object filedObject = field.get(obj);
				if (filedObject instanceof String) {
					editor.putString(filedName, (String) filedObject);
				} else if (filedObject instanceof Boolean) {
					editor.putBoolean(filedName, (Boolean) filedObject);
				} else if (filedObject instanceof Float) {
					editor.putFloat(filedName, (Float) filedObject);
				} else if (filedObject instanceof Integer) {
					editor.putInt(filedName, (Integer) filedObject);
				} else if (filedObject instanceof Long) {
					editor.putLong(filedName, (Long) filedObject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.apply();
	}

	/**
	 * Returns null when the file is empty, when the class has no public fields, or when creating
	 * the instance fails, for example when there is no public no-argument constructor. Keys match
	 * field names ignoring case, and the first match wins.
	 */
	public static <T> T loadObject(SharedPreferences preference, Class<T> cls) {
		T object = null;
		try {
			Map<String, ?> preferenceMap = preference.getAll();
			List<Field> fields = getPublicFields(cls);
			if (preferenceMap.size() > 0 && fields.size() > 0) {
				object = cls.newInstance();

				for (Map.Entry<String, ?> entry : preferenceMap.entrySet()) {
					String key = entry.getKey();
					Object objectFiled = entry.getValue();
					for (Field field : fields) {
						if (field.getName().equalsIgnoreCase(key)) {
							// A value whose type does not fit the field throws. The catch ends the
							// loop, so an object with only the earlier entries applied is
							// returned.
							field.set(object, objectFiled);
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}

	public static void clearPreferences(SharedPreferences preference) {
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.apply();
	}

	/**
	 * getFields also returns inherited and static public fields.
	 */
	public static List<Field> getPublicFields(Class<?> type) throws Exception {
		if (type.equals(Object.class))
			return null;
		List<Field> fieldList = new ArrayList<Field>();
		Field[] fields = type.getFields();
		for(int i=0;i<fields.length; i++){    
			fieldList.add(fields[i]);
		}
		return fieldList;
	}
}
