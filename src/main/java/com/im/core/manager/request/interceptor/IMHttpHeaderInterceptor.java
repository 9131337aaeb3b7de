/*
 * Adds the headers from the IM configs to each outgoing OkHttp request without signing anything.
 * The configured headers are appended after the existing ones, so a name already on the request is
 * sent twice rather than replaced. A request passes through unchanged when no headers are
 * configured.
 */
package com.im.core.manager.request.interceptor;

import com.im.core.manager.IMManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class IMHttpHeaderInterceptor implements Interceptor {

    static final String ENCODE = "UTF-8";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();
        Map<String, String> headers = getDoGetRequestHeader();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
            newBuilder.headers(headerBuilder.build());
        }
        return chain.proceed(newBuilder.build());
    }

    private Map<String, String> getDoGetRequestHeader() {
        // A fresh copy on each call, so intercept iterates its own map rather than the configured
        // one.
        Map<String, String> headers = new HashMap<>();
        if (IMManager.getInstance().getImConfigs() != null) {
            headers.putAll(IMManager.getInstance().getImConfigs().getHttpHeaders());
        }
        return headers;
    }

}
