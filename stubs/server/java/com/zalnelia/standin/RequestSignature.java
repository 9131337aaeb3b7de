// Part of the stand-in server (see StandInServer): the plain request signature ("wirelesscode") that
// the native stand-ins stubs/native/ZalneLiaSec.c and SFBroadCastSec.c compute, so handlers can
// check a request the same way.
package com.zalnelia.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public final class RequestSignature {
    private RequestSignature() {
    }

    /** Lowercase hex MD5 of the text, as the native getSec / getSecNew give it. */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text the app signs (HttpUtils.buildQueryString, HttpClient2.buildQuery): "k1=v1&k2=v2"
     * sorted by key, empty values left out, "NULL" sent empty, values URL-encoded.
     */
    public static String signedText(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            if (value == null || value.isEmpty()) continue;
            if ("NULL".equals(value)) value = "";
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /**
     * True when the request's "wirelesscode" signs the given parameters, or all the others when
     * none are named (ApmReporter, for one, signs only "messagename").
     */
    public static boolean check(Map<String, String> params, String... signedKeys) {
        String code = params.get("wirelesscode");
        if (code == null) return false;
        Map<String, String> signed = new TreeMap<>(params);
        signed.remove("wirelesscode");
        if (signedKeys.length > 0) signed.keySet().retainAll(Arrays.asList(signedKeys));
        // An empty value is left out of the text HttpUtils signs; HttpClient2 signs one it sent as "NULL" as "k=".
        Map<String, String> sentAsNull = new TreeMap<>(signed);
        sentAsNull.replaceAll((k, v) -> v.isEmpty() ? "NULL" : v);
        return code.equals(sign(signedText(signed))) || code.equals(sign(signedText(sentAsNull)));
    }
}
