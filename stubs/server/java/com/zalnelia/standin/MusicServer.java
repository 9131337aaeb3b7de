// Part of the stand-in server (see StandInServer): the short-video editor's music list.
// sfservice.jsp?messagename=esf_getsdkmaterial (type=music) answers {"result":"1","musiclist":[...]} with each track's
// name, length in seconds (timelen) and address (materialpath); GET /music/<n>.wav returns track n as a silent WAV
// of its length. The catalogue starts with two tracks; tests may add more, and may have a track's sending break off
// halfway (cutOff), as over a dropped connection.
package com.zalnelia.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class MusicServer implements StandInServer.Handler {
    private static final String PREFIX = "/music/";
    private static final int SAMPLE_RATE = 8000;
    private final StandInServer server;
    private final List<String> names = new ArrayList<>();
    private final List<Integer> seconds = new ArrayList<>();
    /** The tracks (by number) whose sending breaks off halfway. */
    public final Set<Integer> cutOff = new CopyOnWriteArraySet<>();

    public MusicServer(StandInServer server) {
        this.server = server;
        addTrack("轻快", 15);
        addTrack("舒缓", 30);
    }

    public synchronized void addTrack(String name, int lengthSeconds) {
        names.add(name);
        seconds.add(lengthSeconds);
    }

    @Override
    public synchronized MockResponse handle(Request request) {
        if (request.path.endsWith("sfservice.jsp") && "esf_getsdkmaterial".equals(request.param("messagename"))) {
            StringBuilder json = new StringBuilder("{\"result\":\"1\",\"musiclist\":[");
            for (int i = 0; i < names.size(); i++) {
                json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names.get(i).replace("\"", "\\\""))
                        .append("\",\"timelen\":").append(seconds.get(i))
                        .append(",\"coverpicpath\":\"\",\"materialpath\":\"").append(server.url()).append(PREFIX).append(i).append(".wav\"}");
            }
            return StandInServer.json(json.append("]}").toString());
        }
        if (request.path.startsWith(PREFIX) && request.path.endsWith(".wav")) {
            int index;
            try {
                index = Integer.parseInt(request.path.substring(PREFIX.length(), request.path.length() - 4));
            } catch (NumberFormatException e) {
                return new MockResponse().setResponseCode(404);
            }
            if (index < 0 || index >= names.size()) {
                return new MockResponse().setResponseCode(404);
            }
            MockResponse wav = new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(silentWav(seconds.get(index))));
            return cutOff.contains(index) ? wav.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : wav;
        }
        return null;
    }

    /** 8 kHz mono 8-bit PCM of the given length, all silence. */
    private static byte[] silentWav(int lengthSeconds) {
        int dataSize = SAMPLE_RATE * lengthSeconds;
        Buffer wav = new Buffer();
        wav.writeUtf8("RIFF").writeIntLe(36 + dataSize).writeUtf8("WAVE")
                .writeUtf8("fmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1).writeIntLe(SAMPLE_RATE).writeIntLe(SAMPLE_RATE)
                .writeShortLe(1).writeShortLe(8)
                .writeUtf8("data").writeIntLe(dataSize);
        for (int i = 0; i < dataSize; i++) {
            wav.writeByte(0x80);
        }
        return wav.readByteArray();
    }
}
