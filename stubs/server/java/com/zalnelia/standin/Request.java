// Part of the stand-in server (see StandInServer): one parsed HTTP request.
package com.zalnelia.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

public class Request {
    public final RecordedRequest recorded;
    public final String method;
    /** Path without the query, e.g. /AppSdkServelt */
    public final String path;
    /** Query parameters, then form fields of an application/x-www-form-urlencoded body. */
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;

    public Request(RecordedRequest recorded) {
        this.recorded = recorded;
        this.method = recorded.getMethod();
        String target = recorded.getPath() == null ? "/" : recorded.getPath();
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.body = recorded.getBody().readByteArray();
        if (q >= 0) parse(target.substring(q + 1));
        String type = recorded.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            try {
                parse(bodyText());
            } catch (IllegalArgumentException notAForm) {
                // e.g. a picture posted with HttpURLConnection's default form type (PhotoUploader): the body stays as it came
            }
        }
    }

    private void parse(String query) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return recorded.getHeader(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
