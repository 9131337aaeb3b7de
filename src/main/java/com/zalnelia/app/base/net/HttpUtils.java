/*
 * Wraps one shared OkHttpClient that sends requests to the API base URL, adds the common headers
 * from NetworkConfig, and signs the params with the native ZalneLiaSec library. For query-string
 * calls the params are sorted by key, URL-encoded and followed by a wirelesscode signature; for
 * form posts the same kind of signature goes in a wirelesscode field. Each request is tagged with
 * the current activity name, the message name and a hash of the URL, and the cancel methods match
 * those tags against running calls. Asynchronous results are posted through a Handler, parsed with
 * JsonUtil when a response class is given, and passed to the ResponseCallback.
 */
package com.zalnelia.app.base.net;

import android.os.Handler;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.AppConfig;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor;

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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * 封装okhttp网络请求
 * 本类为单例模式
 */
public class HttpUtils {
    /**
     * Created lazily by getInstance; the constructor is private, so callers reach the client only
     * through this field.
     */
    public static HttpUtils instance;
    /**
     * Used by every request method, and by the cancel methods, which scan its dispatcher's running
     * calls.
     */
    public OkHttpClient okHttpClient;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first calls
     * getInstance. Callbacks land on the main thread only if that first call happens there.
     */
    private Handler mainHandler;
    public static String TAG = "HttpUtils";
    private static final MediaType imageType = MediaType.parse("image/*");

    private HttpUtils() {
        //构建OkHttpClient，设置超时时间
	     OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
	     // The profiler interceptor is added only when AppConfig.debugMode is set; otherwise the
	     // client has no extra interceptor.
	     if(AppConfig.debugMode) {
		     okHttpBuilder.addInterceptor(new OkHttpProfilerInterceptor());
	     }
	     // Allows 15 s to connect and 20 s for each read and write. A timeout arrives as an
	     // IOException in onFailure.
	     okHttpClient = okHttpBuilder.connectTimeout(15, TimeUnit.SECONDS)
			     .readTimeout(20, TimeUnit.SECONDS)
			     .writeTimeout(20, TimeUnit.SECONDS)
			     .build();
        mainHandler = new Handler();
    }

    public static HttpUtils getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a second
        // thread that also saw null from building another client.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * HttpGet方式请求
     */
    public void getObject(HashMap<String, String> params, final Class responseClass,
                          final ResponseCallback callback) {
        // Sends a GET to "sfservice.jsp" on the base URL. buildQueryString returns "" for an empty
        // map, otherwise "?k=v&...&wirelesscode=<sig>".
        String url = ApiUrls.apiBaseUrl + "sfservice.jsp" + buildQueryString(params, true);
        LogUtils.logError("okhttp", url);
        // The tag hashes the full URL, query and signature included, so cancelByUrl must be given
        // the same full tag to match.
        final String requestTag = buildRequestTag(url, params.get("messagename"));
        LogUtils.logError("okhttp", "requestTag == " + requestTag);
        // buildRequestBody returns a builder that already holds the common headers; only the URL
        // and the tag are set here.
        Request request = NetworkConfig.buildRequestBody().url(url).tag(requestTag).build();
        if (callback != null) {
            callback.onFailure(requestTag);
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
	            // A non-2xx status closes the response and is reported through deliverFailure, the
	            // same way as a network error.
	            if(response.isSuccessful()) {
		            // body().string() reads the whole body on the OkHttp worker thread and closes
		            // it. JSON parsing is left for deliverObject on the handler thread.
		            deliverObject(response.body().string(), callback, responseClass);
	            } else {
		            response.close();
		            deliverFailure(callback);
	            }
            }
        });
    }

	public void postObjectWithBody(String url, HashMap<String, String> params, boolean newEncryptMode,
								   final Class responseClass,
								   final ResponseCallback callback) {
		// No body is attached and post() is never called, so OkHttp sends this as a GET. It works
		// like getObject, except the caller chooses the path.
		url = ApiUrls.apiBaseUrl + url + buildQueryString(params, true);
		LogUtils.logError("okhttp", url);
		final String requestTag = buildRequestTag(url, params.get("messagename"));
		LogUtils.logError("okhttp", "requestTag == " + requestTag);
		Request request = NetworkConfig.buildRequestBody().url(url).tag(requestTag).build();
		if (callback != null) {
			callback.onFailure(requestTag);
		}
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if(response.isSuccessful()) {
					deliverObject(response.body().string(), callback, responseClass);
				} else {
					response.close();
					deliverFailure(callback);
				}
			}
		});
	}

    /**
     * Blocks the calling thread until the response arrives, so it cannot run on the Android main
     * thread. Returns the raw body text, or null for a non-2xx status or any IOException.
     */
    public String requestStringSync(String url, Map<String, String> params, boolean newEncryptMode) {
	    url = ApiUrls.apiBaseUrl + url + buildQueryString(params, true);
	    LogUtils.logError("okhttp", url);
	    final String requestTag = buildRequestTag(url, params.get("messagename"));
	    LogUtils.logError("okhttp", "requestTag == " + requestTag);
	    Request request = NetworkConfig.buildRequestBody().url(url).tag(requestTag).build();
	    try {
		    Response response = okHttpClient.newCall(request).execute();
		    // Throwing here sends a bad status into the catch below, so both failure cases end in
		    // the same null return.
		    if (!response.isSuccessful()) {
			    response.close();
			    throw new IOException("Unexpected code " + response);
		    }
		    String responseData = response.body().string();//string()

		    return responseData;
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
	    return null;
    }

    /**
     * 异步请求，结果在主线程回调
     * @param apiurl
     */
    public void requestStringAsync(String apiurl, HashMap<String, String> params,
                                   final ResponseCallback callback) {
        // Builds the URL and tag the same way as getObject, but hands the body over as a raw
        // string with no JSON parsing.
        String url = ApiUrls.apiBaseUrl + apiurl + buildQueryString(params, true);
        LogUtils.logError("okhttp", url);
        final String requestTag = buildRequestTag(url, params.get("messagename"));
        LogUtils.logError("okhttp", "requestTag == " + requestTag);
        Request request = NetworkConfig.buildRequestBody().url(url).tag(requestTag).build();
        if (callback != null) {
            callback.onFailure(requestTag);
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
	            if(response.isSuccessful()) {
		            final String responseData = response.body().string();//string()
		            LogUtils.logError("requestStringByAsync", responseData);
		            // The body is read on the worker thread; only the callback call is posted to
		            // the handler.
		            mainHandler.post(new Runnable() {
			            @Override
			            public void run() {
				            if (callback != null)
					            callback.onSuccess(responseData);
			            }
		            });
	            } else {
		            response.close();
		            deliverFailure(callback);
	            }
            }
        });
    }

	/**
	 * 请求返回值不处理
	 * @param url
	 */
	public void requestIgnoringResult(String url) {
		// The URL is used exactly as given, with no base URL, params or signature added. The
		// common headers are still attached.
		LogUtils.logError("okhttp", url);
		// An empty message name makes buildRequestTag leave that part out, giving
		// "<Activity>-<hash>".
		final String requestTag = buildRequestTag(url, "");
		LogUtils.logError("okhttp", "requestTag == " + requestTag);
		Request request = NetworkConfig.buildRequestBody().url(url).tag(requestTag).build();
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Closing the response frees its connection even though the body is never read.
				// Failures are dropped without any callback.
				response.close();
			}
		});
	}

    /**
     * HttpPost方式
     *
     * @param params
     * @param callback
     */
    public void requestObject(String apiurl,
		    HashMap<String, String> params, final Class responseClass, boolean encryptStr,
                              final ResponseCallback callback) {
        // Unlike the GET methods, this URL has no query string: all params go in the form body,
        // and the tag is built from the bare URL.
        String url = ApiUrls.apiBaseUrl + apiurl;
        LogUtils.logError("okhttp", url);
        final String requestTag = buildRequestTag(url, params.get("messagename"));
        LogUtils.logError("okhttp", "requestTag == " + requestTag);
        if (callback != null) {
            callback.onFailure(requestTag);
        }
        // buildFormBody writes a fresh wirelesscode into params, so the caller's map is changed
        // after this call.
        FormBody.Builder formBody = buildFormBody(params);
        //以post 方式提交 ，并设置okhttpTag
        Request request = NetworkConfig.buildRequestBody().url(url).post(formBody.build()).tag(requestTag).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
	            if(response.isSuccessful()) {
		            deliverObject(response.body().string(), callback, responseClass);
	            } else {
		            response.close();
		            deliverFailure(callback);
	            }
            }
        });
    }

    /**
     * 取消tag以指定前缀开头的请求
     *
     * @param url
     */
    public void cancelByUrlPrefix(String url) {
        // Only calls the dispatcher reports as running are checked; calls still waiting in its
        // queue are not cancelled.
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            // A prefix such as "LoginActivity-" matches every tag that buildRequestTag made for
            // that activity, so all of its running requests are cancelled.
            if (call.request().tag() != null && !StringUtils2.isEmpty(call.request().tag().toString()) && call.request().tag().toString().startsWith(url)) {
                call.cancel();
            }
        }
    }

    /**
     * 取消tag与指定值相同的请求
     *
     * @param url
     */
    public void cancelByUrl(String url) {
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            // An empty url cancels nothing; otherwise a tag must equal it exactly.
            if (!StringUtils2.isEmpty(url) && call.request().tag() != null && call.request().tag().toString().equals(url)) {
                call.cancel();
            }
        }
    }


    /**
     * 在主线程解析返回数据并回调
     *
     * @param successString
     * @param callback
     * @param cls
     * @param <T>
     */
    private <T> void deliverObject(final String successString, final ResponseCallback callback,
                                   final Class<T> cls) {
        // Runs on the handler's thread. The JSON is parsed there, and nothing is parsed at all
        // when callback is null.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    LogUtils.logError("okhttp", "HttpGet方式请求成功，返回数据如下：" + successString);
                    // The cast is unchecked; the object's real type is cls, the class the request
                    // method was given.
                    T retObject = (T) JsonUtil.fromJson(successString, cls);
                    callback.onSuccess(retObject);
                }
            }
        });
    }

    /**
     * 在主线程回调请求失败
     *
     * @param callback
     * @param <T>
     */
    private <T> void deliverFailure(final ResponseCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * 按key排序生成参数串，并签名
     *
     * @param params
     */
    public static String buildQueryString(Map<String, String> params, boolean isSignature) {
	    StringBuilder sb = new StringBuilder();
	    try {
		    // Example: {b="2", a="x y"} sorts to a, b and builds "?a=x+y&b=2". The text after "?"
		    // is signed, and with isSignature true the result is "?a=x+y&b=2&wirelesscode=<sig>".
		    if (params.size() > 0) {
			    sb.append("?");
			    List<Map.Entry<String, String>> listEntry = new ArrayList<Map.Entry<String,
					    String>>(params.entrySet());
			    // Sorting by key fixes the order of the query and of the signed text, whatever
			    // order the HashMap iterates in.
			    Collections.sort(listEntry, new Comparator<Map.Entry<String, String>>() {
				    @Override
				    public int compare(Map.Entry<String, String> entry1,
						    Map.Entry<String, String> entry2) {
					    return compareEntries(entry1, entry2);
				    }

				    public int compareEntries(Map.Entry<String, String> entry1,
						    Map.Entry<String, String> entry2) {
					    return (entry1.getKey()).compareTo(entry2.getKey());
				    }
			    });
			    for (Map.Entry entry : listEntry) {
				    String value = (String) entry.getValue();
				    // An empty value drops its key from both the query and the signed text.
				    if (StringUtils2.isEmpty(value)) {
					    continue;
				    }

				    // The literal "NULL" keeps its key but sends an empty value, e.g. "k=". An
				    // empty value removes the key entirely.
				    if ("NULL".equals(value)) {
					    value = URLEncoder.encode("", "utf-8");
				    } else {
					    value = URLEncoder.encode(value, "utf-8");
				    }

				    sb.append((String) entry.getKey());
				    sb.append("=");
				    sb.append(value);
				    sb.append("&");
			    }
			    // Removes the trailing "&". If every value was skipped, it removes the "?"
			    // instead, leaving sb empty.
			    sb.deleteCharAt(sb.length() - 1);
		    }
	    } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
	    }

	    // When there is nothing to sign, "" is returned, so callers add nothing to the URL.
	    if (StringUtils2.isEmpty(sb.toString()) && sb.toString().length() <= 0) {
		    return sb.toString();
	    }

	    // substring(1) strips the leading "?", so getSec receives only "k=v&...".
	    String str = sb.toString().substring(1, sb.toString().length());
	    try {
		    str = ZalneLiaSec.getSec(str);
	    } catch (Exception e) {
		    e.printStackTrace();
	    }

	    // With isSignature false only the signature is returned, which buildFormBody stores as a
	    // form field. With true it is appended to the query string.
	    if(!isSignature) {
		    return str;
	    } else {
		    sb.append("&wirelesscode=" + str);
		    return sb.toString();
	    }
    }

    /**
     * Returns null when params is empty or when any exception is thrown.
     */
    public FormBody.Builder buildFormBody(Map<String, String> params) {
	    try {
		    if (params.size() > 0) {
			    params.remove("wirelesscode"); // a map used before still holds its old code
			    // With isSignature false this returns only the signature over the sorted, encoded
			    // params. wirelesscode is not included because it was just removed.
			    String wirelessCheckSec = buildQueryString(params, false);
			    params.put("wirelesscode", wirelessCheckSec);

			    FormBody.Builder builder = new FormBody.Builder();
			    // Values are added unencoded, because FormBody encodes them itself, and in the
			    // map's iteration order. Empty values are skipped, as they are in the signed text.
			    for (Map.Entry entry : params.entrySet()) {
				    String value = (String) entry.getValue();
				    if (StringUtils2.isEmpty(value)) {
					    continue;
				    }
				    builder.add((String) entry.getKey(), value);
			    }
			    return builder;
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
	    return null;
    }

	/**
	 * Builds the same sorted, encoded text as buildQueryString and returns only its signature.
	 * Returns null when no value is non-empty, and exceptions from getSec are not caught here.
	 */
	public static String encryptParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			if (params.size() > 0) {
				sb.append("?");
				List<Map.Entry<String, String>> listEntry = new ArrayList<Map.Entry<String,
						String>>(params.entrySet());
				Collections.sort(listEntry, new Comparator<Map.Entry<String, String>>() {
					@Override
					public int compare(Map.Entry<String, String> entry1,
									   Map.Entry<String, String> entry2) {
						return compareEntries(entry1, entry2);
					}

					public int compareEntries(Map.Entry<String, String> entry1,
											  Map.Entry<String, String> entry2) {
						return (entry1.getKey()).compareTo(entry2.getKey());
					}
				});
				for (Map.Entry entry : listEntry) {
					String value = (String) entry.getValue();
					if (StringUtils2.isEmpty(value)) {
						continue;
					}
					if ("NULL".equals(value)) {
						value = URLEncoder.encode("", "utf-8");
					} else {
						value = URLEncoder.encode(value, "utf-8");
					}
					sb.append((String) entry.getKey());
					sb.append("=");
					sb.append(value);
					sb.append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (StringUtils2.isEmpty(sb.toString()) && sb.toString().length() <= 0) {
			return null;
		}

		String str = sb.toString().substring(1, sb.toString().length());
		return ZalneLiaSec.getSec(str);
	}

    /**
     * 构建requestTag 用于取消指定网络请求
     * @param url
     * @param messageName
     */
    private String buildRequestTag(String url, String messageName) {
        // The activity part stays "" when no current activity is known, which gives tags that
        // start with "-".
        String currentActivity = "";
	    if(BaseApplication.getCurrentActivity() != null) {
            currentActivity = BaseApplication.getCurrentActivity().getClass().getSimpleName();
	    }
        // With no message name the tag is "<Activity>-<url hash>"; otherwise it is
        // "<Activity>-<messagename>-<url hash>".
        if(StringUtils2.isAllEmpty(new String[]{messageName})) {
            return currentActivity + "-" + url.hashCode();
        }
        return currentActivity + "-" + messageName + "-" + url.hashCode();
    }
}
