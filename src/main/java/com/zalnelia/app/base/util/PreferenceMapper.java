/*
 * Copies data between a SharedPreferences file and an object's public fields by reflection.
 * loadFromPreferences builds a new instance and sets each field whose name matches a stored key,
 * ignoring case. saveToPreferences writes each public field of a supported type under its exact
 * name. Errors are printed rather than thrown.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PreferenceMapper {

	/**
	 * 传入SharedPreferences对象和类型，返回一个类
	 */
	public static <T> T loadFromPreferences(SharedPreferences preferences,Class<T> clz) {
		// Stays null when the file is empty, when the class has no public fields, or when
		// newInstance throws, for example on a class without an accessible no-argument
		// constructor.
		T value = null;
		try {

			Map<String,?> keyValueMap = preferences.getAll();
			List<Field> fields = getPublicFields(clz);

			if (keyValueMap.size() > 0 && fields.size() > 0 ) {
				value = clz.newInstance();

				for (Entry<String, ?> entry: keyValueMap.entrySet()) {
					String key = entry.getKey();
					Object propertyValue = entry.getValue();

					for (Field field: fields) {
						String fieldName = field.getName();
						// Keys match field names without regard to case, so key "UserName" fills
						// field userName, and final fields are skipped. A stored value whose type
						// does not fit its field throws, which ends the loop, and the instance is
						// returned with only the fields set before that point.
						if (fieldName.equalsIgnoreCase(key) && !Modifier.isFinal(field.getModifiers())) {
							field.set(value, propertyValue);
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			// log error
			e.printStackTrace();
		} 

		return value;
	}

	/**
	 * getFields lists public fields, including inherited ones; for Object.class itself the method
	 * returns null instead of a list.
	 */
	public static List<Field> getPublicFields(Class<?> clz) throws Exception {
		List<Field> fields = new ArrayList<Field>();
		if(clz.equals(Object.class)){
			return null;
		}
		Field[] leftFields = clz.getFields();

		for (int i = 0 ; i < leftFields.length; i ++) {
			fields.add(leftFields[i]);
		}	
		return fields;
	}


	public static void saveToPreferences(Context context,String prefName, Object vlaue) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The commit wipes the file first, so afterwards it holds only the object's current fields.
			editor.clear();

			List<Field> fields = getPublicFields(vlaue.getClass());

			for (Field field: fields) {
				String name = field.getName();
				try {
					Object obj = field.get(vlaue);
					// Only String, Boolean, Float, Integer and Long values are stored. Null fields
					// and other types, such as Double, are left out and so are absent after the
					// clear.
					if (obj instanceof String) {
						editor.putString(name, (String)obj);
					}
					else if (obj instanceof Boolean) {
						editor.putBoolean(name, (Boolean)obj);
					}
					else if (obj instanceof Float) {
						editor.putFloat(name, (Float)obj);
					}
					else if (obj instanceof Integer) {
						editor.putInt(name, (Integer)obj);
					}
					else if (obj instanceof Long) {
						editor.putLong(name, (Long)obj);
					}

				} catch (Exception e) {
					// A field that cannot be read is skipped, and the remaining fields are still
					// written.
					e.printStackTrace();
				}
			}

			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
		}
	}



}
