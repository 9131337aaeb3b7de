/*
 * Signs each GET and each form-encoded POST that passes through OkHttp and points it at the host's
 * /AppSdkServelt endpoint. intercept first builds the auth header map (user name, validate value,
 * timestamp and configured headers) and appends it to the request. It then hands that same map to
 * the signer, so the signed values match the headers sent. A GET has its query rebuilt from the
 * signed parameters; a form POST gets a new body carrying the parameters plus sign and a URL with
 * no query. Other methods and non-form POST bodies only receive the added headers.
 */
package com.im.core.manager.request.interceptor;

import com.im.core.common.ChatInit;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IMHttpRequestInterceptor implements Interceptor {

    static final String ENCODE = "UTF-8";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newBuilder = request.newBuilder();
        String method = request.method();
        Map<String, String> headers = getDoGetRequestHeader();
        Headers.Builder headerBuilder = request.headers().newBuilder();
        // Headers are appended, so a name already on the request is sent twice rather than
        // replaced.
        if (headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerBuilder.add(entry.getKey(), entry.getValue());
            }
            newBuilder.headers(headerBuilder.build());
        }
        if(method.equals("GET")){
            HttpUrl url = request.url();
            Map<String, String> params = new HashMap<>();
            // Only the first value of a repeated query name is kept, since queryParameter returns
            // the first; the rebuilt URL drops the others.
            for (String name : url.queryParameterNames()) {
                String value = url.queryParameter(name);
                if(value != null){
                    params.put(name, value);
                }
            }
            // The new URL is built from the configured host, so the request's own host and path
            // are replaced, not just its query.
            newBuilder.url(getDoGetRequestUrl(headers, params));
        } else if(method.equals("POST")){
            RequestBody requestBody = request.body();
            requestBody.contentType();
            if(requestBody instanceof FormBody) {
                Map<String, String> params = new HashMap<>();
                // Form fields are read in decoded form, and a repeated field name keeps only its
                // last value in the map.
                for(int i = 0 ;i< ((FormBody)requestBody).size();i++){
                    params.put(((FormBody)requestBody).name(i), ((FormBody)requestBody).value(i));
                }
                FormBody.Builder formBuilder = gtDoPostRequestParam(headers, params);
                newBuilder = newBuilder.method(request.method(),formBuilder.build());
                // Passing null yields the bare endpoint URL, so any query string on the original
                // POST is dropped.
                newBuilder.url(buildGetUrl(null));
            }
        }
        return chain.proceed(newBuilder.build());
    }
    /**
     * 获取Get请求头
     */
    public static Map<String, String> getDoGetRequestHeader() {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("sdkimusername", URLEncoder.encode(ChatInit.getImusername(), ENCODE));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } finally {
            // Configured headers go in first so the fixed values written after them win on a
            // shared name, which is the reverse of the order in IMHttpUtils.
            map.putAll(IMManager.getInstance().getImConfigs().getHttpHeaders());
            map.put("sdkimsfut", ChatInit.getUserInfo().validate);
            map.put("sdkimdate", String.valueOf(System.currentTimeMillis()));
        }

        return map;
    }

    public static String getDoGetRequestUrl(Map<String, String> header, Map<String, String> params) {
        List<String> list = new ArrayList<String>() {{
            add("sdkimusername");
            add("sdkimdate");
            add("sdkimsfut");
        }};

        // A parameter with the same name as a fixed header is listed twice and signed twice with
        // its parameter value instead of the header's.
        for (String key : params.keySet()) {
            list.add(key);
        }

        // 按键名排序后拼接签名串
        Collections.sort(list);
        StringBuilder signBuilder = new StringBuilder();

        String value;
        // Pairs are joined with no separator, e.g. params {page=1, q=NULL} sort to page, q,
        // sdkimdate, sdkimsfut, sdkimusername and give page=1q=sdkimdate=…; a null or empty
        // parameter is left out of the string.
        for (String sign : list) {
            if (params.containsKey(sign)) {
                value = params.get(sign);
                if (IMStringUtils.isNullOrEmpty(value)) {
                    continue;
                } else if ("NULL".equals(value)) {
                    value = "";
                }
                signBuilder.append(sign);
                signBuilder.append("=");
                signBuilder.append(value);
            } else {
                try {
                    signBuilder.append(sign);
                    signBuilder.append("=");
                    // The header value is decoded again, so the user name is signed in raw form
                    // while it is sent URL-encoded.
                    signBuilder.append(IMStringUtils.isNullOrEmpty(header.get(sign)) ? "" : URLDecoder.decode(header.get(sign), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        signBuilder.append(ChatInit.publickey).append("YOUR_SIGN_KEY");
        // The sign is added to the caller's map, so it also appears in the URL built next.
        params.put("sign", IMStringUtils.getMD5Str(signBuilder.toString()));

        return buildGetUrl(params);
    }

    public static FormBody.Builder gtDoPostRequestParam(Map<String, String> header, Map<String, String> params) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        List<String> list = new ArrayList<String>() {{
            add("sdkimusername");
            add("sdkimdate");
            add("sdkimsfut");
        }};

        for (String key : params.keySet()) {
            list.add(key);
        }

        // 按键名排序后拼接签名串
        Collections.sort(list);
        StringBuilder signBuilder = new StringBuilder();

        String value;
        for (String sign : list) {
            if (params.containsKey(sign)) {
                value = params.get(sign);
                // Every parameter goes into the form in sorted key order, empty ones included, but
                // only non-empty ones are signed; fixed header names missing from params are
                // signed but not added to the form.
                formBuilder.add(sign, value);
                if (IMStringUtils.isNullOrEmpty(value)) {
                    continue;
                } else if ("NULL".equals(value)) {
                    value = "";
                }
                signBuilder.append(sign);
                signBuilder.append("=");
                signBuilder.append(value);
            } else {
                try {
                    signBuilder.append(sign);
                    signBuilder.append("=");
                    signBuilder.append(IMStringUtils.isNullOrEmpty(header.get(sign)) ? "" : URLDecoder.decode(header.get(sign), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        signBuilder.append(ChatInit.publickey).append("YOUR_SIGN_KEY");
        // The sign field is added last, after all parameters.
        formBuilder.add("sign", IMStringUtils.getMD5Str(signBuilder.toString()));

        return formBuilder;
    }

    /**
     * Same signing as the GET path, but it returns the caller's map with sign added instead of a
     * URL.
     */
    public static Map<String, String> getDoPostRequestParam(Map<String, String> header, Map<String, String> params) {
        List<String> list = new ArrayList<String>() {{
            add("sdkimusername");
            add("sdkimdate");
            add("sdkimsfut");
        }};

        for (String key : params.keySet()) {
            list.add(key);
        }

        // 按键名排序后拼接签名串
        Collections.sort(list);
        StringBuilder signBuilder = new StringBuilder();

        String value;
        for (String sign : list) {
            if (params.containsKey(sign)) {
                value = params.get(sign);
                if (IMStringUtils.isNullOrEmpty(value)) {
                    continue;
                } else if ("NULL".equals(value)) {
                    value = "";
                }
                signBuilder.append(sign);
                signBuilder.append("=");
                signBuilder.append(value);
            } else {
                try {
                    signBuilder.append(sign);
                    signBuilder.append("=");
                    signBuilder.append(IMStringUtils.isNullOrEmpty(header.get(sign)) ? "" : URLDecoder.decode(header.get(sign), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        signBuilder.append(ChatInit.publickey).append("YOUR_SIGN_KEY");
        params.put("sign", IMStringUtils.getMD5Str(signBuilder.toString()));

        return params;
    }

    /**
     * get方式请求时，请求参数拼接
     */
    private static String buildGetUrl(Map<String, String> params) {
        StringBuilder url = new StringBuilder();
        // The endpoint is always host plus /AppSdkServelt; only the query part depends on params.
        url.append(IMManager.getInstance().getImInterfaces().getHostUrl());
        url.append("/AppSdkServelt");
        if (params != null && params.size() > 0) {
            try {
                url.append("?");
                // Entries are sorted by key with case-sensitive String ordering, which gives a
                // fixed query order whatever the HashMap iteration order.
                List<Map.Entry<String, String>> paramsList = new ArrayList<>(params.entrySet());
                Collections.sort(paramsList, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                        return o1.getKey().compareTo(o2.getKey());
                    }
                });
                for (Map.Entry entry : paramsList) {
                    String paramValue = (String) entry.getValue();
                    if(IMStringUtils.isNullOrEmpty(paramValue)){
                        continue;
                    }
                    // NULL is sent as an empty value, as the signer treats it; null or empty
                    // values are left out of the URL just as they are left out of the signature.
                    if ("NULL".equals(paramValue)) {
                        paramValue = URLEncoder.encode("", ENCODE);
                    } else {
                        paramValue = URLEncoder.encode(paramValue, ENCODE);
                    }
                    // Keys are appended without encoding, and values use form encoding, so {b=x y}
                    // becomes b=x+y.
                    url.append((String) entry.getKey()).append("=").append(paramValue).append("&");
                }
                // 去掉末尾多余的分隔符
                url.deleteCharAt(url.length() - 1);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url.toString();
    }

}
