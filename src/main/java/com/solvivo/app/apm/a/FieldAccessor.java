/*
 * Reads a named field by reflection from an owner class or any of its superclasses, resolving the
 * Field lazily once and reusing it. The constructor rejects a null owner or a null or empty name.
 * getValue either throws NoSuchFieldException or, in mute mode, returns null when no class in the
 * chain declares the field.
 */
package com.solvivo.app.apm.a;

import java.lang.reflect.Field;

public class FieldAccessor<Type> {
    private boolean resolved;
    private Field field;
    private Class<?> owner;
    private String fieldName;

    public FieldAccessor(Class<?>owner, String fieldName) {
        if(owner==null || fieldName==null || fieldName.length()==0)
            throw new IllegalArgumentException("Both of invoker and fieldName can not be null or nil.");

        this.owner = owner;
        this.fieldName = fieldName;
    }

    /**
     * Walks from the owner up through each superclass and keeps the first declaration found, made
     * accessible for private fields.
     */
    private synchronized void resolveField(){
        if(resolved)
            return;
        Class<?>currentClass = owner;
        while(currentClass!=null){
            try {
                Field targetField = currentClass.getDeclaredField(fieldName);
                targetField.setAccessible(true);
                field = targetField;
                break;
            } catch (Exception e) {
                // not declared here, try the superclass
            }
            currentClass = currentClass.getSuperclass();
        }
        // Set even when no field was found, so a failed lookup is not retried and later calls
        // report the same result.
        resolved = true;
    }

    public synchronized Type getValue(boolean mute,Object thiz)throws NoSuchFieldException, IllegalAccessException,
            IllegalArgumentException{
        resolveField();
        if(field==null){
            // Mute mode turns a missing field into a null result instead of an exception.
            if(mute){
                return null;
            }
            throw new NoSuchFieldException();
        }

        try {
            @SuppressWarnings("unchecked")
            Type type = (Type)field.get(thiz);
            return type;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("unable to cast object");
        }
    }

    public synchronized Type getValue(Object thiz)throws NoSuchFieldException, IllegalAccessException{
        return getValue(false,thiz);
    }
}
