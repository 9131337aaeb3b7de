/*
 * Builds a ParameterizedType for List<E> from an element class given at runtime: raw type List,
 * one type argument and no owner type.
 */
package com.pelmetro.livevideo.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ListParameterizedType implements ParameterizedType {

	Class elementType;
	
	public ListParameterizedType(Class type){
		this.elementType = type;
	}
	
	@Override
	public Type[] getActualTypeArguments() {
		return new Type[]{elementType};
	}

	@Override
	public Type getOwnerType() {
		return null;
	}

	@Override
	public Type getRawType() {
		return List.class;
	}

}
