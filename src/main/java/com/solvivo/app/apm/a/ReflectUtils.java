/*
 * Reads one field value by name through a new FieldAccessor per call, so nothing is cached between
 * calls.
 */
package com.solvivo.app.apm.a;

public class ReflectUtils {
    public static<T> T getFieldValue(Class<?> clazz, String fieldName, Object object)throws Exception{
        FieldAccessor<T> accessor = new FieldAccessor<T>(clazz, fieldName);
        return accessor.getValue(object);
    }
}
