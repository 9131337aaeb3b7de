// Part of the stand-in server (see StandInServer): file storage. PUT or POST /files/<name> stores the body,
// GET /files/<name> returns it; it stands in for the cloud object storage the chat uploads to.
package com.zalnelia.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class FileStore implements StandInServer.Handler {
    public static final String PREFIX = "/files/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public MockResponse handle(Request request) {
        if (!request.path.startsWith(PREFIX)) return null;
        String name = request.path.substring(PREFIX.length());
        if ("PUT".equals(request.method) || "POST".equals(request.method)) {
            files.put(name, request.body);
            return new MockResponse().setHeader("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(request.body)) + "\"");
        }
        byte[] data = files.get(name);
        if (data == null) return new MockResponse().setResponseCode(404);
        return new MockResponse().setBody(new Buffer().write(data));
    }

    public void put(String name, byte[] data) {
        files.put(name, data);
    }

    public byte[] get(String name) {
        return files.get(name);
    }
}
