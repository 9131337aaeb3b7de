/*
 * Builds, signs and sends the library's HTTP GET requests, and fetches avatar bitmaps.
 * doGetRequest drives the path: getDoGetRequestHeader makes the sdkim header map once, and
 * getDoGetRequestUrl signs the command parameters together with those headers and adds the sign.
 * buildGetUrl then turns everything into a sorted, URL-encoded query, and getConnection opens the
 * connection with the same header map. Building that map once per call keeps the timestamp inside
 * the signature equal to the one sent as a header. The user, config headers, host URL and servlet
 * name all come from the RTC singleton.
 */
package com.pelmetro.im.rtc_lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.constant.RTCConstant;
import com.pelmetro.im.rtc_lib.entity.RTCUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.im.core.manager.files.IMFileUtils;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;

public class RTCHttpUtils implements RTCConstant {

    public static int environment = 0;

    /**
     * Returns the body of a 200 response, an empty string for any other status, and null when no
     * URL could be built. Exceptions thrown while signing or reading reach the caller.
     */
    public static String doGetRequest(Map<String, String> headers) throws Exception {

        RTCUser user = RTC.getInstance().getUser();
        Map<String, String> doGetRequestHeader = getDoGetRequestHeader();
        String requestUrl = getDoGetRequestUrl(user, doGetRequestHeader, headers, RTC.getInstance().getRtcInterface().getSevletName());
        if (IMStringUtils.isNullOrEmpty(requestUrl)) return null;

        IMUtilsLog.e("rtc", "request======url====" + requestUrl);
        String result = "";
        HttpURLConnection conn = getConnection(requestUrl, doGetRequestHeader);
        try {
            int code = conn.getResponseCode();
            IMUtilsLog.e("rtc", "request======code====" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                result = StreamToString(inputStream);
                IMUtilsLog.e("rtc", "request======result====" + result);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Starts from the configured extra HTTP headers, then adds the user name URL-encoded as UTF-8,
     * the current time in milliseconds and the user's sfut value. A config header with one of
     * these three names is overwritten.
     */
    private static Map<String, String> getDoGetRequestHeader() throws Exception {
        RTCUser user = RTC.getInstance().getUser();
        final Map<String, String> headers = new HashMap<String, String>();
        headers.putAll(RTC.getInstance().getRtcConfig().getHttpHeaders());
        headers.put("sdkimusername", URLEncoder.encode(user.getImUsername(), "utf-8"));
        headers.put("sdkimdate", String.valueOf(System.currentTimeMillis()));
        headers.put("sdkimsfut", user.getSfut());
        return headers;
    }

    /**
     * Computes an MD5 signature over the sorted parameter names and values and stores it in
     * headers under "sign", so the caller's map is changed. It then returns the full URL.
     */
    private static String getDoGetRequestUrl(RTCUser user, Map<String, String> xHeaders, Map<String, String> headers, String url) throws Exception {

        final List<String> hearderkeySort = new ArrayList<String>() {
            {
                add("sdkimusername");
                add("sdkimdate");
                add("sdkimsfut");
            }
        };

        // Every request parameter name is added to the three sdkim names, and the list is sorted
        // with String.compareTo, which is case-sensitive.
        for (String key : headers.keySet()) {
            hearderkeySort.add(key);
        }

        Collections.sort(hearderkeySort);
        StringBuilder urlBuilder = new StringBuilder();

        // Pairs are joined with no separator. Example: command=getRoomMembers, roomid=12 and
        // clienttype=phone sort as clienttype, command, roomid, sdkimdate, sdkimsfut,
        // sdkimusername. That gives clienttype=phonecommand=getRoomMembersroomid=12sdkimdate=…,
        // with the key material appended after the last pair.
        for (String s : hearderkeySort) {
            if (headers.containsKey(s)) {
                String text = headers.get(s);
                // Request values that IMStringUtils.isNullOrEmpty accepts are left out of the
                // signature, just as buildGetUrl leaves them out of the URL. "NULL" is signed as
                // an empty value, and buildGetUrl also sends it as one.
                if (IMStringUtils.isNullOrEmpty(text)) continue;
                if ("NULL".equals(text)) text = "";

                urlBuilder.append(s).append("=").append(text);

            } else {
                // Names not in the request come from the sdkim header map. The user name is
                // decoded back, so the signature covers the plain name while the header carries
                // the encoded form.
                final String value = xHeaders.get(s);
                urlBuilder.append(s).append("=").append(IMStringUtils.isNullOrEmpty(value) ? "" : URLDecoder.decode(xHeaders.get(s), "utf-8"));
            }
        }

        // The user's public key and a fixed suffix are appended after the last pair before
        // hashing.
        String body = urlBuilder.append(user.getPublicKey()).append("SIGN_KEY_PLACEHOLDER").toString();
        String sign = IMStringUtils.getMD5Str(body);
        IMUtilsLog.e("rtc", "request======sign====" + sign);
        headers.put("sign", sign);
        return buildGetUrl(headers, url);
    }

    /**
     * Opens the connection with 10-second connect and read timeouts and copies every xHeaders
     * entry as a request header. Any exception is printed, and whatever connection was made so
     * far, possibly null, is returned.
     */
    private static HttpURLConnection getConnection(String url, final Map<String, String> xHeaders) {
        URL requestUrl = null;
        HttpURLConnection conn = null;
        try {
            requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);

            if (xHeaders != null) {
                for (Map.Entry<String, String> entry : xHeaders.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Appends the servlet path to the host URL, then the entries sorted by key as key=value pairs
     * joined by "&". Values are URL-encoded as UTF-8.
     */
    private static String buildGetUrl(Map<String, String> headers, String url) {
        StringBuilder sb = new StringBuilder(RTC.getInstance().getRtcInterface().getHostUrl());
        sb.append(url);
        try {
            if (headers != null) {
                if (headers.size() > 0) {
                    sb.append("?");

                    final List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(headers.entrySet());
                    Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                        @Override
                        public int compare(Map.Entry<String, String> item, Map.Entry<String, String> o) {
                            return item.getKey().compareTo(o.getKey());
                        }
                    });

                    for (Map.Entry<String, String> entry : infoIds) {

                        String value = entry.getValue();
                        if (IMStringUtils.isNullOrEmpty(value)) continue;
                        if ("NULL".equals(value)) value = URLEncoder.encode("", "UTF-8");
                        else value = URLEncoder.encode(value, "UTF-8");

                        sb.append(entry.getKey()).append("=").append(value).append("&");
                    }

                    // Removes the trailing "&"; if every value was skipped, this removes the "?"
                    // instead.
                    sb.deleteCharAt(sb.length() - 1);
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 将输入流转为字符串
     *
     * @param is 从网络获取的输入流
     */
    private static String StreamToString(InputStream is) {
        // Reads the stream as UTF-8 line by line, dropping the line breaks. Returns null if
        // reading fails.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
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
                    // Both the raw stream and the reader are closed here, so the caller must not
                    // reuse the stream.
                    is.close();
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads an image URL and decodes it. Returns null if the URL, the connection or the read
     * fails, and BitmapFactory also yields null for data it cannot decode.
     */
    public static Bitmap getNetWorkBitmap(String avatar_url) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            imgUrl = new URL(avatar_url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly covers the case where an exception skipped is.close() above.
            IMFileUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }
}
