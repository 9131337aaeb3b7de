/*
 * Wraps one shared OkHttpClient for the app's JSP API and upload endpoints. Each public request
 * method builds a URL and queues the call asynchronously. On OkHttp's worker thread it reads the
 * body, then posts the outcome through mainHandler, so HttpCallback methods run on the thread
 * whose Looper created the singleton. Success goes to onSuccess as a raw string, or as a
 * Gson-parsed object in getWithClass. Network errors and non-2xx statuses go to onFailure2. GET
 * queries come from buildQuery, which sorts and encodes the parameters and appends a wirelesscode
 * computed by SFBroadCastSec.
 */
package com.pelmetro.livevideo.http;

import android.os.Handler;

import com.pelmetro.livevideo.utils.AppConfig;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 二次封装okhttp
 *
 */

public class HttpClient2 {

    public static String tag = "HttpUtils";

    private OkHttpClient client;

    private Handler mainHandler;

    private HttpClient2() {
        // Every call shares these limits: 15 s to connect and 20 s per read or write.
        this.client = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS).build();

        // The no-argument Handler binds to the Looper of the creating thread and fails on a thread
        // without one. The first getInstance call therefore decides where every callback runs.
        this.mainHandler = new Handler();
    }

    public static HttpClient2 instance;

    /**
     * Creates the single instance lazily, taking the lock only while it is still null.
     */
    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2();
                }
            }
        }

        return instance;
    }

    private final static MediaType imageType = MediaType.parse("image/*");

    /**
     * Callbacks always arrive through mainHandler. A null callback is allowed and simply receives
     * nothing.
     */
    public interface HttpCallback {
        void onFailure2();

        void onSuccess(Object result);
    }

    public void getWithClass(String url, Map<String, String> params, final Class clazz, final HttpCallback callback) {
        // Example: url "list" with params {b=2, a=x} gives apiBaseUrl +
        // "list.jsp?a=x&b=2&wirelesscode=…". params must not be null, because buildQuery calls
        // size() on it.
        final String urlNew = Constants2.apiBaseUrl + url + ".jsp" + buildQuery(params);
        Logger.error("okhttp", urlNew);
        Request request = NetworkInfoHelper.createRequestBuilder()
                .url(urlNew).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it. Parsing happens later, on the
                    // handler thread.
                    deliverSuccess(response.body().string(), callback, clazz);
                } else {
                    // Non-2xx responses are closed unread and reported as failures, with no status
                    // code passed on.
                    response.close();
                    deliverFailure(callback);
                }
            }
        });
    }


    /**
     * Sends the same request as getWithClass, but onSuccess receives the raw body String.
     */
    public void getString(String url, Map<String, String> params, final HttpCallback callback) {
        final String urlNew = Constants2.apiBaseUrl + url + ".jsp" + buildQuery(params);
        Logger.error("okhttp", urlNew);
        Request request = NetworkInfoHelper.createRequestBuilder()
                .url(urlNew).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String responseBody = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(responseBody);
                            }
                        }
                    });
                } else {
                    response.close();
                    deliverFailure(callback);
                }
            }

        });
    }

    public void uploadImage(String path, final HttpCallback callback) {
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // An empty path sends nothing and never calls back.
        if (!CommonUtils.isEmpty(path)) {
            File file = new File(path);
            mb.addFormDataPart("img", file.getName(), RequestBody.create(imageType, file));

            MultipartBody body = mb.build();
            final String requestUrl = Constants2.uploadBaseUrl + "/UploadPhoto";
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverFailure(callback);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final String responseBody = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    Logger.error("okhttp", "HttpPost方式请求成功，返回数据如下：" + responseBody);
                                    callback.onSuccess(responseBody);
                                }
                            }
                        });
                    } else {
                        Logger.error("okhttp", "HttpPost方式请求失败，返回数据如下：" + response.message());
                        response.close();
                        deliverFailure(callback);
                    }
                }
            });
        }
    }


    /**
     * Cancels queued and running calls. OkHttp reports a canceled call through onFailure, so those
     * callbacks receive onFailure2.
     */
    public void cancelAll() {
        this.client.dispatcher().cancelAll();
    }


    /**
     * Parses on the handler thread, and only when a callback exists. GsonUtils.fromJson returns
     * null on bad JSON, so onSuccess can receive null.
     */
    private <T> void deliverSuccess(final String responseBody, final HttpCallback callback, final Class<T> clazz) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    Logger.error("okhttp", "HttpGet方式请求成功，返回数据如下：" + responseBody);
                    T t;
                    t = GsonUtils.fromJson(responseBody, clazz);
                    callback.onSuccess(t);
                }
            }
        });
    }

    private <T> void deliverFailure(final HttpCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure2();
                }
            }
        });
    }

    /**
     * Returns "" for an empty map. Otherwise it returns "?" plus key=value pairs sorted by key and
     * URL-encoded in UTF-8, then &wirelesscode= computed over the pairs. Example: {b:"2", a:"x y"}
     * gives "?a=x+y&b=2&wirelesscode=" followed by the code computed from "a=x+y&b=2".
     */
    public static String buildQuery(Map<String, String> parameters) {
        StringBuilder urlBuilder = new StringBuilder();
        try {
            if (parameters.size() > 0) {
                urlBuilder.append("?");
                List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>(parameters.entrySet());
                // Sorting by key makes the string, and so the input to the code, independent of
                // map order.
                Collections.sort(params, new Comparator<Map.Entry<String, String>>() {
                    public int compare(Map.Entry<String, String> entry1,
                                       Map.Entry<String, String> entry2) {
                        return entry1.getKey().compareTo(entry2.getKey());
                    }
                });

                for (Map.Entry<String, String> element : params) {
                    String value = element.getValue();
                    // A null or empty value drops the whole pair, while the literal "NULL" sends
                    // the key with an empty value, as "key=".
                    if (CommonUtils.isEmpty(value))
                        continue;
                    if ("NULL".equals(value)) {
                        value = "";
                        value = URLEncoder.encode(value, "utf-8");
                    } else {
                        value = URLEncoder.encode(value, "utf-8");
                    }
                    urlBuilder.append(element.getKey()).append("=").append(value).append("&");
                }
                // Removes the trailing "&". When every value was skipped, it removes the lone "?"
                // instead, leaving an empty string.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only a non-empty query gets a wirelesscode. The all-skipped case therefore returns "".
        if (!CommonUtils.isEmpty(urlBuilder.toString()) || urlBuilder.toString().length() > 0) {
            // Drops the leading "?", so the native routine sees only the pairs.
            String urlTmp = urlBuilder.toString().substring(1, urlBuilder.toString().length());
            String securityCode = urlTmp;
            try {
                // AppConfig.testEnvironment selects getSec, otherwise getSecNew is used. If the
                // native call throws, the pair string itself is appended as the code.
                if (AppConfig.testEnvironment) {
                    securityCode = SFBroadCastSec.getSec(urlTmp);
                } else {
                    securityCode = SFBroadCastSec.getSecNew(urlTmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            urlBuilder.append("&wirelesscode=" + securityCode);
        }

        return urlBuilder.toString();
    }


    /**
     * 上传多个文件:
     *
     * @param urls     文件路径集合
     * @param params   接口参数
     * @param callback 回调
     */
    public void uploadFiles(List<String> urls, Map<String, String> params, final HttpCallback callback) {

        // An empty or null file list means no request and no callback.
        if (urls == null || urls.size() == 0) return;

        StringBuilder url = new StringBuilder(Constants2.apiBaseUrl);
        url.append("fangService.jsp");


        // Params are optional here, unlike in the GET methods.
        if (params != null && params.size() > 0) {

            String query = buildQuery(params);

            if (query != null && query.length() > 0) {
                url.append(query);
            }
        }


        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (String path : urls) {
            if (!CommonUtils.isEmpty(path)) {
                File file = new File(path);
                // Each file becomes a part named after its file name and sent as text/plain, and
                // empty paths are skipped. If every path is empty, MultipartBody.build() throws,
                // because a multipart body needs at least one part.
                mb.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MediaType.parse("text/plain"), file));
            }
        }

        MultipartBody requestBody = mb.build();

        // Unlike uploadImage, this request carries the common headers from createRequestBuilder.
        Request request = NetworkInfoHelper.createRequestBuilder()
                .url(url.toString())
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String responseBody = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                Logger.error("okhttp", "HttpPost方式请求成功，返回数据如下：" + responseBody);
                                callback.onSuccess(responseBody);
                            }
                        }
                    });
                } else {
                    Logger.error("okhttp", "HttpPost方式请求失败，返回数据如下：" + response.message());
                    response.close();
                    deliverFailure(callback);
                }
            }
        });
    }
}
