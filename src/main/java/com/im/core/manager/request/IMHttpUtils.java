/*
 * Builds the header maps and MD5 signatures that IM requests carry. Each auth variant puts the
 * URL-encoded user name, the user's validate value and the current time in milliseconds into a
 * fresh map, then merges the headers from the IM configs. Signing sorts the fixed header names
 * together with the caller's keys and joins name=value pairs with no separator. It then appends
 * ChatInit.publickey and a fixed suffix and hashes the result, so the server has to see the same
 * header and parameter values that went into the string.
 */
package com.im.core.manager.request;

import com.im.core.api.config.IMConfigs;
import com.im.core.common.ChatInit;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMHttpUtils {

    static final String ENCODE = "UTF-8";

    /**
     * 增加IM相关的请求头
     */
    public static Map<String, String> getHeader() {
        // Returns a new map on each call, so callers may add to it without touching the configured
        // headers; the map is empty when no configs or headers are set.
        Map<String, String> map = new HashMap<>();
        IMConfigs imConfigs = IMManager.getInstance().getImConfigs();
        if (imConfigs != null && imConfigs.getHttpHeaders() != null) {
            map.putAll(imConfigs.getHttpHeaders());
        }
        return map;
    }

    /**
     * 获取请求头
     */
    public static Map<String, String> getAuthHeader() {
        Map<String, String> map = new HashMap<>();
        // UTF-8 is always supported, so the catch is not reached in practice; the finally block
        // fills in the remaining headers either way.
        try {
            map.put("sdkimusername", URLEncoder.encode(ChatInit.getImusername(), ENCODE));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } finally {
            map.put("sdkimsfut", ChatInit.getUserInfo().validate);
            map.put("sdkimdate", String.valueOf(System.currentTimeMillis()));
            // The configured headers are merged last, so a configured key named sdkimsfut or
            // sdkimdate replaces the value set just above.
            IMConfigs imConfigs = IMManager.getInstance().getImConfigs();
            if (imConfigs != null && imConfigs.getHttpHeaders() != null) {
                map.putAll(imConfigs.getHttpHeaders());
            }
        }

        return map;
    }

    public static Map<String, String> getAuthParams(Map<String, String> header, Map<String, String> params) {
        List<String> list = new ArrayList<String>() {{
            add("sdkimusername");
            add("sdkimdate");
            add("sdkimsfut");
        }};

        // A key that is both a parameter and one of the fixed names appears twice in the sorted
        // list and is signed twice with the parameter value.
        for (String key : params.keySet()) {
            list.add(key);
        }

        // 按键名排序后拼接签名串
        Collections.sort(list);
        StringBuilder signBuilder = new StringBuilder();

        String value;
        // Example: params {b=2, a=NULL} sort to a, b, sdkimdate, sdkimsfut, sdkimusername and give
        // a=b=2sdkimdate=…sdkimsfut=…sdkimusername=…; a null or empty parameter is dropped
        // entirely, while NULL keeps its key with an empty value.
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
                    // Header values are URL-decoded before signing, so the user name is signed in
                    // raw form although it is sent encoded.
                    signBuilder.append(IMStringUtils.isNullOrEmpty(header.get(sign)) ? "" : URLDecoder.decode(header.get(sign), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        signBuilder.append(ChatInit.publickey).append("YOUR_SIGN_KEY");
        // The sign is written into the caller's map, which is also the map returned.
        params.put("sign", IMStringUtils.getMD5Str(signBuilder.toString()));
        return params;
    }

    /**
     * 获取升级请求头
     */
    public static Map<String, String> getEscalationAuthHeader(Map<String, String> body) {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("sdkimusername", URLEncoder.encode(ChatInit.getImusername(), ENCODE));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } finally {
            map.put("sdkimsfut", ChatInit.getUserInfo().validate);
            // Unlike the plain auth header, this variant also sends and signs sdkusertype.
            map.put("sdkusertype", ChatInit.getUserType());
            map.put("sdkimdate", String.valueOf(System.currentTimeMillis()));
            IMConfigs imConfigs = IMManager.getInstance().getImConfigs();
            if (imConfigs != null && imConfigs.getHttpHeaders() != null) {
                map.putAll(imConfigs.getHttpHeaders());
            }
        }

        List<String> list = new ArrayList<String>() {{
            add("sdkimusername");
            add("sdkimdate");
            add("sdkimsfut");
            add("sdkusertype");
        }};

        for (String key : body.keySet()) {
            list.add(key);
        }

        // 按键名排序后拼接签名串
        Collections.sort(list);
        StringBuilder signBuilder = new StringBuilder();

        String value;
        for (String sign : list) {
            if (body.containsKey(sign)) {
                value = body.get(sign);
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
                    // Body keys that are absent are taken from the header map built above, so the
                    // signed date matches the sdkimdate header that is returned.
                    signBuilder.append(IMStringUtils.isNullOrEmpty(map.get(sign)) ? "" : URLDecoder.decode(map.get(sign), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        signBuilder.append(ChatInit.publickey).append("YOUR_SIGN_KEY");
        String signValue = IMStringUtils.getMD5Str(signBuilder.toString());
        IMUtilsLog.e("IMRetrofitLog", "sign=" + signValue);
        // The sign goes into the returned header map; the body map is only read.
        map.put("sign", signValue);
        return map;
    }

}
