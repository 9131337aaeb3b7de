/*
 * A Retrofit converter factory that hands every response body to FastJsonResponseBodyConvert for
 * the requested type.
 */
package com.im.core.manager.request.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 用fastjson解析返回内容的Retrofit转换工厂
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    /**
     * Only the response side is overridden; for request bodies the base Factory returns null, so
     * Retrofit looks for another factory.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new FastJsonResponseBodyConvert<>(type);
    }
}
