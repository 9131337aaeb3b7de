// Stand-in for the live-room chat WebSocket (/ws): the anchor's WebSocketClient2 and the viewers send the JSON
// envelope {code, userId, nickName, userType, deviceType, data:{type, typeId, liveId, token, timestamp, content:[..]}}.
// A "login" joins the room of data.liveId and is answered with a loginResponse carrying the member's token; every
// later message must carry that token. "ping" is answered with the room's statisticResponse (personCount of the
// viewers, countBase the viewers its anchor added with ModifyLiveInfo addperson); "quit" leaves; every other type
// (publicChat, gift, like, sticker, notification, mute, kickOut, ...) is relayed to the room as "<type>Response" and
// kept as the room's history. The anchor's login (userType "2") puts a live that has not started on air. A live's
// room is one, whether it is named by the live's zhiboid (the viewers) or its stream id (the anchor's screens).
package com.zalnelia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class LiveRoomChatServer implements StandInServer.Handler {
    private final Gson gson = new Gson();
    private final StandInServer server;
    /** zhiboid -> room. */
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** stream id -> zhiboid, of the lives whose room someone joined by stream id. */
    private final Map<String, String> streams = new LinkedHashMap<>();

    public LiveRoomChatServer(StandInServer server) {
        this.server = server;
    }

    /** The zhiboid of a live named by its stream id, else the id as given (asked outside this handler's lock). */
    private String key(String liveId) {
        AnchorServer anchor = server == null ? null : server.handler(AnchorServer.class);
        String zhiboid = anchor == null || liveId == null ? null : anchor.zhiboidOfStream(liveId);
        return zhiboid == null ? liveId : zhiboid;
    }

    /** The viewers the anchor added to the live (ModifyLiveInfo addperson), "0" before any (asked outside this handler's lock). */
    private String addedViewers(String zhiboid) {
        AnchorServer anchor = server == null ? null : server.handler(AnchorServer.class);
        Map<String, String> live = anchor == null || zhiboid == null ? null : anchor.live(zhiboid);
        String added = live == null ? null : live.get("addperson");
        return added == null || added.isEmpty() ? "0" : added;
    }

    /** Whether the live is on air (livestatus 2) (asked outside this handler's lock). */
    private boolean onAir(String zhiboid) {
        AnchorServer anchor = server == null ? null : server.handler(AnchorServer.class);
        Map<String, String> live = anchor == null || zhiboid == null ? null : anchor.live(zhiboid);
        return live != null && "2".equals(live.get("livestatus"));
    }

    public static class Member {
        public String userId, nickName, userType, token;
        WebSocket socket;
    }

    public static class Room {
        public final Map<String, Member> members = new LinkedHashMap<>();
        /** The viewers (not the anchor) who logged in while the live was on air, kept when they leave. */
        public final Set<String> viewers = new LinkedHashSet<>();
        /** Relayed messages, oldest first. */
        public final List<JsonObject> history = new ArrayList<>();
        /** Likes sent in the room (the viewers' "like" messages carry their count). */
        public int likes;
    }

    /** The room of a live (null before anyone logged in to it). */
    public synchronized Room room(String liveId) {
        return rooms.get(streams.getOrDefault(liveId, liveId));
    }

    @Override
    public MockResponse handle(Request request) {
        if (!"/ws".equals(request.path)) return null;
        return new MockResponse().withWebSocketUpgrade(new Connection());
    }

    class Connection extends WebSocketListener {
        Member member;
        String liveId;
        String countBase = "0";

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (Exception e) {
                webSocket.send("{\"code\":\"10002\",\"message\":\"bad message\"}");
                return;
            }
            JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
            String type = str(data, "type");
            String loginKey = "login".equals(type) ? key(str(data, "liveId")) : null;
            if (loginKey != null || "ping".equals(type)) countBase = addedViewers(loginKey != null ? loginKey : liveId); // what the statistic answers carry
            if (loginKey != null && "2".equals(str(msg, "userType")) && server != null) server.handler(AnchorServer.class).onAir(loginKey);
            boolean watches = loginKey != null && onAir(loginKey);
            synchronized (LiveRoomChatServer.this) {
                if ("login".equals(type)) {
                    login(webSocket, msg, str(data, "liveId"), loginKey, watches);
                    return;
                }
                if (member == null || !member.token.equals(str(data, "token"))) {
                    webSocket.send(envelope("10001", null, "errorResponse", new JsonArray()));
                    return;
                }
                Room room = rooms.get(liveId);
                if ("ping".equals(type)) {
                    webSocket.send(statistic(room));
                } else if ("quit".equals(type)) {
                    room.members.remove(member.userId);
                    member = null;
                } else {
                    JsonArray content = data.has("content") && data.get("content").isJsonArray() ? data.getAsJsonArray("content") : new JsonArray();
                    if ("like".equals(type)) {
                        for (int i = 0; i < content.size(); i++) {
                            try {
                                room.likes += Integer.parseInt(str(content.get(i).getAsJsonObject(), "likeCount"));
                            } catch (Exception e) {
                                // a like without a count adds nothing
                            }
                        }
                        // its answer carries the room's likes, which the viewers' like counters show
                        for (int i = 0; i < content.size(); i++) {
                            if (content.get(i).isJsonObject()) content.get(i).getAsJsonObject().addProperty("likeCount", String.valueOf(room.likes));
                        }
                    }
                    String reply = envelope("10000", member, type + "Response", content);
                    room.history.add(JsonParser.parseString(reply).getAsJsonObject());
                    for (Member m : room.members.values()) m.socket.send(reply);
                }
            }
        }

        private void login(WebSocket webSocket, JsonObject msg, String given, String key, boolean onAir) {
            if (given != null && !given.equals(key)) streams.put(given, key);
            liveId = key;
            Room room = rooms.get(liveId);
            if (room == null) rooms.put(liveId, room = new Room());
            member = new Member();
            member.userId = str(msg, "userId");
            member.nickName = str(msg, "nickName");
            member.userType = str(msg, "userType");
            member.token = UUID.randomUUID().toString();
            member.socket = webSocket;
            room.members.put(member.userId, member);
            if (onAir && !"2".equals(member.userType)) room.viewers.add(member.userId);
            JsonObject reply = JsonParser.parseString(envelope("10000", member, "loginResponse", new JsonArray())).getAsJsonObject();
            reply.getAsJsonObject("data").addProperty("token", member.token);
            webSocket.send(reply.toString());
            String stat = statistic(room);
            for (Member m : room.members.values()) m.socket.send(stat);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            left();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left();
        }

        private void left() {
            synchronized (LiveRoomChatServer.this) {
                if (member != null && rooms.containsKey(liveId)) rooms.get(liveId).members.remove(member.userId);
                member = null;
            }
        }

        private String statistic(Room room) {
            int viewers = 0;
            for (Member m : room.members.values()) if (!"2".equals(m.userType)) viewers++;
            JsonArray content = new JsonArray();
            JsonObject c = new JsonObject();
            c.addProperty("personCount", String.valueOf(viewers));
            c.addProperty("countBase", countBase);
            c.addProperty("allOnline", String.valueOf(room.members.size()));
            c.addProperty("likeCount", String.valueOf(room.likes));
            content.add(c);
            return envelope("10000", member, "statisticResponse", content);
        }

        private String envelope(String code, Member from, String type, JsonArray content) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            if (from != null) {
                o.addProperty("userId", from.userId);
                o.addProperty("nickName", from.nickName);
                o.addProperty("userType", from.userType);
            }
            JsonObject d = new JsonObject();
            d.addProperty("type", type);
            d.addProperty("liveId", liveId);
            d.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            d.add("content", content);
            o.add("data", d);
            return gson.toJson(o);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
