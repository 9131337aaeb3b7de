/*
 * Builds URLs for the IM host taken from IMManager, sends blocking HttpURLConnection requests to
 * them, and returns each response body as a string. GET helpers turn a parameter map into a query
 * string sorted by key; they skip null or empty values and send the literal "NULL" as an empty
 * value. POST helpers write either a JSON body or a form-encoded body. The /AppSdkServelt calls
 * add identity headers from getDoGetRequestHeader and a "sign" parameter computed as an MD5 over
 * sorted key=value pairs, so the headers must be built before the URL or body that is signed with
 * them. Most methods return "" or null for non-200 responses instead of throwing.
 */
package com.im.core.manager.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.im.core.common.ChatInit;
import com.im.core.common.IMConstants;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.log.JsonLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ChatHttp implements IMConstants {
    /**
     * doDispatch returns this instead of a body when the read times out, so callers can tell a
     * timeout apart from a null failure.
     */
    public static String TIME_OUT = "操作超时";
    /**
     * Charset used to URL-encode parameters and to decode response bodies.
     */
    static final String ENCODE = "UTF-8";

    /**
     * Calls /ClientInterface with the configured headers plus the identity headers. Returns null
     * for an empty URL, "" for any non-200 status, and the body otherwise.
     */
    public static String doGet(Map<String, String> params) throws Exception {
        String url = buildGetUrl(params);
        if (IMStringUtils.isNullOrEmpty(url)) {
            return null;
        }
        // getDoGetRequestHeader reads the current IM user, so this variant needs the ChatInit user
        // info to be set.
        HttpURLConnection hc = getConnection(url, getDoGetRequestHeader());
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }
        hc.disconnect();
        return result;
    }

    /**
     * Same flow as the one-argument variant, but the path comes from method and only the
     * configured HTTP headers are sent.
     */
    public static String doGet(Map<String, String> params, String method) throws Exception {


        String url = buildGetUrl(params, method);

        if ("".equals(url)) {
            return null;
        }
        // 1.创建Request
        HttpURLConnection hc = getConnection(url, IMManager.getInstance().getImConfigs().getHttpHeaders());
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }
        hc.disconnect();
        return result;
    }

    /**
     * The caller supplies both the path and the headers; when headers is null, no headers are
     * added.
     */
    public static String doGet(Map<String, String> params, String method, Map<String, String> headers) throws Exception {
        String url = buildGetUrl(params, method);

        if ("".equals(url)) {
            return null;
        }
        // 1.创建Request
        HttpURLConnection hc = getConnection(url, headers);
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }
        hc.disconnect();
        return result;
    }


    /**
     * Queries /OpenInterface about another URL. The target is URL-encoded into the url parameter,
     * or appended as raw text if UTF-8 is unavailable, and no headers are sent.
     */
    public static String doGetParsedURL(String command, String parsedUrl) throws Exception {

        String url = IMManager.getInstance().getImInterfaces().getHostUrl() + "/OpenInterface" + "?command=" + command + "&url=";
        try {
            url += URLEncoder.encode(parsedUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            url += parsedUrl;
            e.printStackTrace();
        }

        if ("".equals(url)) {
            return null;
        }
        // 1.创建Request
        HttpURLConnection hc = getConnection(url, null);
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }
        hc.disconnect();
        return result;
    }


    /**
     * Builds the query the same way as buildGetUrl but on the /Interface path. Here encoding
     * errors propagate as exceptions instead of being caught.
     */
    static String doGetGroupFlag(Map<String, String> params) throws Exception {

        StringBuilder sub_url = new StringBuilder();
        // host
        sub_url.append(IMManager.getInstance().getImInterfaces().getHostUrl());
        sub_url.append("/Interface");
        // 参数
        if (null != params && params.size() > 0) {
            sub_url.append("?");
            // 对key进行排序
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Sorting by key gives a fixed parameter order whatever the map's iteration order is.
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o,
                                   Map.Entry<String, String> o1) {
                    return (o.getKey().compareTo(o1.getKey()));
                }
            });

            for (Map.Entry<String, String> entry : infoIds) {
                String value = entry.getValue();
                if (IMStringUtils.isNullOrEmpty(value)) {
                    continue;
                }
                if ("NULL".equals(value)) {
                    value = URLEncoder.encode("", ENCODE);
                } else {
                    value = URLEncoder.encode(value, ENCODE);
                }
                sub_url.append(entry.getKey());
                sub_url.append("=");
                sub_url.append(value);
                sub_url.append("&");
            }
            // Removes the trailing "&" left by the loop, or the "?" itself when every value was
            // skipped, leaving the bare path.
            int len = sub_url.length();
            sub_url.deleteCharAt(len - 1);
        }

        String url = sub_url.toString();
        if ("".equals(url)) {
            return null;
        }
        // 1.创建Request
        HttpURLConnection hc = getConnection(url, IMManager.getInstance().getImConfigs().getHttpHeaders());
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }
        hc.disconnect();
        return result;
    }

    /**
     * Example: {b=2, a="x y", c=""} yields host/ClientInterface?a=x+y&b=2, because c is skipped
     * and URLEncoder turns the space into "+".
     */
    private static String buildGetUrl(Map<String, String> params) {
        StringBuilder sub_url = new StringBuilder();
        // host
        sub_url.append(IMManager.getInstance().getImInterfaces().getHostUrl());
        sub_url.append("/ClientInterface");
        // 参数
        try {
            if (null != params && params.size() > 0) {
                sub_url.append("?");
                // 对key进行排序
                List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
                Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> o,
                                       Map.Entry<String, String> o1) {
                        return (o.getKey().compareTo(o1.getKey()));
                    }
                });

                for (Map.Entry<String, String> entry : infoIds) {
                    String value = entry.getValue();
                    // Null or empty values are left out entirely; the literal "NULL" is how a
                    // caller sends a key with an empty value.
                    if (IMStringUtils.isNullOrEmpty(value)) {
                        continue;
                    }
                    if ("NULL".equals(value)) {
                        value = URLEncoder.encode("", ENCODE);
                    } else {
                        value = URLEncoder.encode(value, ENCODE);
                    }
                    sub_url.append(entry.getKey());
                    sub_url.append("=");
                    sub_url.append(value);
                    sub_url.append("&");
                }
                int len = sub_url.length();
                sub_url.deleteCharAt(len - 1);
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged, and the URL built so far is returned.
            e.printStackTrace();
        }
        return sub_url.toString();

    }

    /**
     * Same as buildGetUrl(params), except that method is appended directly after the host with no
     * separator added.
     */
    private static String buildGetUrl(Map<String, String> params, String method) {
        StringBuilder sub_url = new StringBuilder();
        // host
        sub_url.append(IMManager.getInstance().getImInterfaces().getHostUrl());
        sub_url.append(method);
        // 参数
        try {
            if (null != params && params.size() > 0) {
                sub_url.append("?");
                // 对key进行排序
                List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
                Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> o,
                                       Map.Entry<String, String> o1) {
                        return (o.getKey().compareTo(o1.getKey()));
                    }
                });

                for (Map.Entry<String, String> entry : infoIds) {
                    String value = entry.getValue();
                    if (IMStringUtils.isNullOrEmpty(value)) {
                        continue;
                    }
                    if ("NULL".equals(value)) {
                        value = URLEncoder.encode("", ENCODE);
                    } else {
                        value = URLEncoder.encode(value, ENCODE);
                    }
                    sub_url.append(entry.getKey());
                    sub_url.append("=");
                    sub_url.append(value);
                    sub_url.append("&");
                }
                int len = sub_url.length();
                sub_url.deleteCharAt(len - 1);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sub_url.toString();

    }

    /**
     * Fixed endpoint that receives the JSON bodies sent by doDispatch.
     */
    private static String buildPostUrl() {
        StringBuilder sub_url = new StringBuilder();
        sub_url.append(IMManager.getInstance().getImInterfaces().getHostUrl());
        sub_url.append("/HttpConnection");
        return sub_url.toString();

    }

    /**
     * POSTs params as one JSON object; the context argument is not used. Returns the body on 200,
     * TIME_OUT on a read timeout, and null for any other status.
     */
    static String doDispatch(Map<String, String> params, Context context) throws Exception {
        // 1.创建Request
        String url = buildPostUrl();
        if ("".equals(url)) {
            return null;
        }
        HttpURLConnection hc = getConnection(url, IMManager.getInstance().getImConfigs().getHttpHeaders());
        String params_str = JSON.toJSONString(params);
        setPost(hc, params_str);
        String result = null;
        try {
            int code = hc.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) { //正常响应
                // 从流中读取响应信息
                result = StreamToString(hc.getInputStream());
            }
        } catch (SocketTimeoutException e) {
            result = TIME_OUT;
        }
        hc.disconnect();
        return result;
    }

    /**
     * URL-encodes every value in place in the caller's map, then returns that map's entries sorted
     * by key. A null map gives an empty list.
     */
    private static List<Map.Entry<String, String>> fillPostParams(Map<String, String> params) {
        if (null == params) {
            return new ArrayList<Map.Entry<String, String>>();
        }
        // 参数编码
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                // A null value makes encode throw; the exception is logged and that entry stays
                // null.
                String s = URLEncoder.encode(entry.getValue(), ENCODE);
                // The caller's map keeps the encoded values after the request has been sent.
                params.put(entry.getKey(), s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 将参数放入list，并排序
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o,
                               Map.Entry<String, String> o1) {
                return (o.getKey().compareTo(o1.getKey()));
            }
        });
        return infoIds;
    }

    // ------------------------------------------------------------------------
    /**
     * 获取连接
     */

    public static HttpURLConnection getConnection(String urlStr, Map<String, String> headers) {
        // On any failure the exception is logged, and the method returns null or a connection on
        // which the headers were not all added.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // 设置通用的请求属性
            conn.setReadTimeout(10000);
            // Both limits are 10 000 ms; a read timeout surfaces as SocketTimeoutException from
            // getResponseCode.
            conn.setConnectTimeout(10000);
            if (conn != null && headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Header values are sent exactly as given; callers encode them when needed, as
                    // getDoGetRequestHeader does for the user name.
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Switches the connection to POST and writes the string in the platform default charset.
     * Failures are logged rather than thrown, so the later getResponseCode call reports the
     * outcome.
     */
    private static void setPost(HttpURLConnection conn, String params_str) {
        if (conn != null) {
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(params_str.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Flushing and closing the stream finishes the request body before the
                    // response is read.
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Writes a form body of key=value pairs sorted by key, each followed by "&", including the
     * last one. For example, {b=1, a="x y"} becomes "a=x+y&b=1&".
     */
    private static void setPost(HttpURLConnection conn, Map<String, String> params) {
        if (conn != null) {
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                List<Map.Entry<String, String>> infoIds = fillPostParams(params);
                StringBuilder sub_url = new StringBuilder();
                for (Map.Entry<String, String> entry : infoIds) {
                    sub_url.append(entry.getKey());
                    sub_url.append('=');
                    sub_url.append(entry.getValue());
                    sub_url.append('&');
                }
                OutputStream os = conn.getOutputStream();
                os.write(sub_url.toString().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * InputStream 转 String
     */
    private static String StreamToString(InputStream is) {
        // Reads the stream as UTF-8 line by line and joins the lines without separators, so line
        // breaks in the body are dropped. Returns null on a read error.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, ENCODE));
            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    is.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 拼接参数并发起 get 请求
    static String buildSubGetUrl(Map<String, String> params) {

        // Builds the /ClientInterface query and sends the GET itself with the configured headers.
        // Returns the body, "" on a non-200 status, or null when params is empty or an I/O error
        // occurs.
        StringBuilder sub_url = new StringBuilder();
        // host
        sub_url.append(IMManager.getInstance().getImInterfaces().getHostUrl() + "/ClientInterface");

        sub_url.append("?");
        // 参数
        try {
            if (null != params && params.size() > 0) {
                // 对key进行排序
                List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(params.entrySet());
                Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                    @Override
                    public int compare(Map.Entry<String, String> o,
                                       Map.Entry<String, String> o1) {
                        return (o.getKey().compareTo(o1.getKey()));
                    }
                });
                String value = null;
                int i = 0;
                for (Map.Entry<String, String> entry : infoIds) {
                    value = entry.getValue();
                    if (IMStringUtils.isNullOrEmpty(value)) {
                        continue;
                    }
                    if ("NULL".equals(value)) {
                        value = URLEncoder.encode("", ENCODE);
                    } else {
                        value = URLEncoder.encode(value, ENCODE);
                    }
                    // i counts the pairs appended so far; a pair is written without a trailing "&"
                    // when i equals the number of entries.
                    i++;
                    if (i != infoIds.size()) {
                        sub_url.append(entry.getKey());
                        sub_url.append("=");
                        sub_url.append(value);
                        sub_url.append("&");
                    } else {
                        sub_url.append(entry.getKey());
                        sub_url.append("=");
                        sub_url.append(value);
                    }
                }
                // 1.创建Request
                HashMap<String, String> headers = IMManager.getInstance().getImConfigs().getHttpHeaders();
                HttpURLConnection hc = getConnection(sub_url.toString(), headers);
                // 2.判断response状态, 3.获取Response内容
                int code = hc.getResponseCode();
                String result = "";
                if (code == HttpURLConnection.HTTP_OK) { //正常响应
                    // 从流中读取响应信息
                    result = StreamToString(hc.getInputStream());
                }
                hc.disconnect();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs params and POSTs them as a form body to /AppSdkServelt. The same header map is both
     * sent and signed, so the timestamp inside the signature matches the one in the header.
     */
    static String doPostRequest(Map<String, String> params) throws Exception {
        Map<String, String> headers = getDoGetRequestHeader();
        // 1.创建Request

        HttpURLConnection hc = getConnection(IMManager.getInstance().getImInterfaces().getHostUrl() + "/AppSdkServelt", headers);
        //设置参数
        Map<String, String> postParams = getDoPostRequestParam(headers, params);

        // getDoPostRequestParam has already added "sign" to params and returned the same map,
        // which setPost now URL-encodes in place.
        setPost(hc, postParams);
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }

        // Logs the command together with the status code whether or not the request succeeded; the
        // command value is read after it has been encoded.
        JsonLogUtils.writeHttpJson(params.get("command"), String.valueOf(code));
        hc.disconnect();
        return result;

    }

    /**
     * GET counterpart of doPostRequest: signs userParams, puts them in the query string, and sends
     * the identity headers.
     */
    public static String doGetRequest(Map<String, String> userParams) throws Exception {
        Map<String, String> headers = getDoGetRequestHeader();
        // 1.创建Request
        String param = getDoGetRequestUrl(headers, userParams, "/AppSdkServelt");
        if (IMStringUtils.isNullOrEmpty(param)) {
            return null;
        }

        HttpURLConnection hc = getConnection(param, headers);
        // 2.判断response状态, 3.获取Response内容
        int code = hc.getResponseCode();
        String result = "";
        if (code == HttpURLConnection.HTTP_OK) { //正常响应
            // 从流中读取响应信息
            result = StreamToString(hc.getInputStream());
        }

        JsonLogUtils.writeHttpJson(userParams.get("command"), String.valueOf(code));
        hc.disconnect();
        return result;
    }

    /**
     * 获取get请求公用 请求头
     */
    public static Map<String, String> getDoGetRequestHeader() throws Exception {
        // Copies the configured headers and adds the URL-encoded user name, the current time in
        // milliseconds and the user's validate value. Each call gets a fresh timestamp, so one
        // request's headers and signature must come from the same map.
        Map<String, String> headers = new HashMap<>();
        headers.putAll(IMManager.getInstance().getImConfigs().getHttpHeaders());
        headers.put("sdkimusername", URLEncoder.encode(ChatInit.getImusername(), "utf-8"));
        headers.put("sdkimdate", String.valueOf(System.currentTimeMillis()));
        headers.put("sdkimsfut", ChatInit.getUserInfo().validate);
        return headers;
    }

    /**
     * The three identity header keys and all user keys are sorted together, and each "key=value"
     * is appended with no separator, using header values URL-decoded and user values raw. The
     * public key and a fixed key string are then appended, and the MD5 of the result becomes
     * "sign". Example: {command=c} gives "command=c" + "sdkimdate=t" + "sdkimsfut=v" +
     * "sdkimusername=name" + both keys.
     */
    public static String getDoGetRequestUrl(Map<String, String> headers, Map<String, String> userParams, String method) throws Exception {
        List<String> headersKey = new ArrayList<String>() {
            {
                add("sdkimusername");
                add("sdkimdate");
                add("sdkimsfut");
            }
        };

        for (String key : userParams.keySet()) {
            headersKey.add(key);
        }

        Collections.sort(headersKey);

        StringBuffer params = new StringBuffer();
        String value = null;
        for (String key : headersKey) {
            // Keys missing from userParams are the header keys; a null or empty header value
            // contributes just "key=".
            if (!userParams.containsKey(key)) {
                params.append(key);
                params.append("=");
                params.append(IMStringUtils.isNullOrEmpty(headers.get(key)) ? "" : URLDecoder.decode(headers.get(key), "utf-8"));
            } else {
                value = userParams.get(key);
                // Empty values are skipped here just as buildGetUrl skips them, so the signed and
                // the sent parameters agree. "NULL" is signed as empty, which matches the empty
                // value that is sent.
                if (IMStringUtils.isNullOrEmpty(value)) {
                    continue;
                }
                if ("NULL".equals(value)) {
                    value = "";
                }
                params.append(key);
                params.append("=");
                params.append(value);
            }
        }
        params.append(ChatInit.publickey);
        params.append("YOUR_SIGN_KEY");
        String md5Str = IMStringUtils.getMD5Str(params.toString());
        // Adds "sign" to the caller's map; buildGetUrl then sends it with the other parameters in
        // sorted order.
        userParams.put("sign", md5Str);
        return buildGetUrl(userParams, method);
    }

    /**
     * Computes the same signature as getDoGetRequestUrl but returns the signed map for use as a
     * POST body instead of a URL.
     */
    public static Map<String, String> getDoPostRequestParam(Map<String, String> headers, Map<String, String> userParams) throws Exception {
        List<String> headersKey = new ArrayList<String>() {
            {
                add("sdkimusername");
                add("sdkimdate");
                add("sdkimsfut");
            }
        };

        for (String key : userParams.keySet()) {
            headersKey.add(key);
        }

        Collections.sort(headersKey);

        StringBuffer params = new StringBuffer();
        String value = null;
        for (String key : headersKey) {
            if (!userParams.containsKey(key)) {
                params.append(key);
                params.append("=");
                params.append(IMStringUtils.isNullOrEmpty(headers.get(key)) ? "" : URLDecoder.decode(headers.get(key), "utf-8"));
            } else {
                value = userParams.get(key);
                if (IMStringUtils.isNullOrEmpty(value)) {
                    continue;
                }
                if ("NULL".equals(value)) {
                    value = "";
                }
                params.append(key);
                params.append("=");
                params.append(value);
            }
        }
        params.append(ChatInit.publickey);
        params.append("YOUR_SIGN_KEY");
        String md5Str = IMStringUtils.getMD5Str(params.toString());
        userParams.put("sign", md5Str);
        return userParams;
    }


    /**
     * POSTs a JSON log string to the report host with the command upLoadThirdLogForAppSdk. Returns
     * "succeed" on 200 and null otherwise; errors while reading the status are logged.
     */
    static String postConnLog(String params_str) {


        Map<String, String> header = new HashMap<>();
        header.put("IM-DataType", "json");
        header.put("Content-Type", "application/json");

        // 1.创建Request
        String url = IMManager.getInstance().getImInterfaces().getReportConnectionHost() + "?command=upLoadThirdLogForAppSdk";
        HttpURLConnection hc = getConnection(url, header);
        setPost(hc, params_str);
        String result = null;
        try {
            int code = hc.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) { //正常响应
                result = "succeed";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hc != null) hc.disconnect();
        return result;

    }

    /**
     * POSTs params form-encoded to the report host without extra headers, encoding the values in
     * place. Returns the body on 200 and null otherwise.
     */
    static String getIsNeedUpLoadLog(Map<String, String> params) {
        // 1.创建Request
        HttpURLConnection hc = getConnection(IMManager.getInstance().getImInterfaces().getReportConnectionHost(), null);
        setPost(hc, params);

        String result = null;
        try {
            int code = hc.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) { //正常响应
                // 从流中读取响应信息
                result = StreamToString(hc.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hc != null) hc.disconnect();
        return result;
    }
}
