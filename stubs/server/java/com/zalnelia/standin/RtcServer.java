// Part of the stand-in server (see StandInServer): the call (RTC) commands of /AppSdkServelt and the
// media-channel commands that the NRTC engine stand-in uses (/nrtc/join, /nrtc/members, /nrtc/leave).
// Real room state: rooms with their members, each member's NRTC uid and token, who is in the media
// channel, heart-beats; nicknames and avatars come from the chat server's user directory. Multi-party invites, answers and hang-ups go to the members as chat messages
// (multiacinvite, multiacanswer, multiachangup) through the chat server.
package com.zalnelia.standin;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

public class RtcServer implements StandInServer.Handler {
    /** Members of a multi-party room; a member silent for longer than this is dropped. */
    static final int MAX_MEMBERS = 9;
    static final long HEARTBEAT_TIMEOUT_MS = 35_000;

    /** Member states as the app reads them: 0 invited (not answered), 1 in the call. */
    static final int INVITED = 0;
    static final int IN_CALL = 1;

    private final StandInServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private long nextUid = 10001;
    private long nextRoom = 1;

    static class User {
        final String username;
        final long uid;

        User(String username, long uid) {
            this.username = username;
            this.uid = uid;
        }
    }

    static class Member {
        final String username;
        int state;
        String token;
        long lastSeen;

        Member(String username, int state) {
            this.username = username;
            this.state = state;
            this.lastSeen = System.currentTimeMillis();
        }
    }

    static class Room {
        final String roomid;
        final int type;
        final String invitor;
        String groupid;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Set<Long> channel = new LinkedHashSet<>();
        boolean everJoined;
        boolean closed;

        Room(String roomid, int type, String invitor) {
            this.roomid = roomid;
            this.type = type;
            this.invitor = invitor;
        }
    }

    public RtcServer(StandInServer server) {
        this.server = server;
    }

    @Override
    public MockResponse handle(Request request) throws Exception {
        if (request.path.startsWith("/nrtc/")) {
            synchronized (this) {
                return StandInServer.json(gson.toJson(channel(request)));
            }
        }
        if (!"/AppSdkServelt".equals(request.path)) {
            return null;
        }
        String command = request.param("command");
        Map<String, Object> answer;
        List<Runnable> pushes = new ArrayList<>();
        synchronized (this) {
            String me = request.header("sdkimusername");
            me = me == null ? null : URLDecoder.decode(me, StandardCharsets.UTF_8);
            if (command == null) {
                return null;
            }
            switch (command) {
                case "getAudioRoomInfo":
                    answer = getAudioRoomInfo(request, me);
                    break;
                case "checkAudioRoomInfo":
                    answer = checkAudioRoomInfo(request, me);
                    break;
                case "getUserInfoByUsername":
                    answer = usersByName(request.param("names"));
                    break;
                case "getUserInfoByUid":
                    answer = usersByUid(request.param("uids"));
                    break;
                case "batchInviteUsers":
                    answer = batchInviteUsers(request, me, pushes);
                    break;
                case "getRoomMembers":
                    answer = getRoomMembers(request.param("roomid"));
                    break;
                case "reportAudioRoomState":
                    answer = reportAudioRoomState(request, me, pushes);
                    break;
                case "answerUserHeartBeat":
                    answer = heartBeat(request.param("roomid"), me, pushes);
                    break;
                default:
                    return null;
            }
            answer.put("command", command);
        }
        for (Runnable push : pushes) {
            push.run();
        }
        return StandInServer.json(gson.toJson(answer));
    }

    // ---- /AppSdkServelt commands ----

    private Map<String, Object> getAudioRoomInfo(Request request, String me) {
        String form = request.param("form");
        String type = request.param("type");
        if (me == null || form == null || !form.equals(me)) {
            return fail("用户信息错误");
        }
        Room room;
        if ("1".equals(type)) {
            String sendto = request.param("sendto");
            if (sendto == null || sendto.isEmpty() || sendto.equals(me)) {
                return fail("对方信息错误");
            }
            room = newRoom(1, me);
            room.members.put(sendto, new Member(sendto, INVITED));
        } else if ("2".equals(type)) {
            room = newRoom(2, me);
        } else {
            return fail("type错误");
        }
        Member self = room.members.get(me);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userid", userOf(me).uid);
        data.put("token", self.token);
        data.put("roomid", room.roomid);
        Map<String, Object> answer = ok();
        answer.put("data", gson.toJson(data));
        return answer;
    }

    private Room newRoom(int type, String creator) {
        Room room = new Room(String.valueOf(nextRoom++), type, creator);
        Member self = new Member(creator, IN_CALL);
        self.token = UUID.randomUUID().toString();
        room.members.put(creator, self);
        rooms.put(room.roomid, room);
        return room;
    }

    /** The invitee checks that the room it was called into is open and gets its uid and token. */
    private Map<String, Object> checkAudioRoomInfo(Request request, String me) {
        Room room = rooms.get(request.param("roomid"));
        Map<String, Object> data = new LinkedHashMap<>();
        Member member = room == null || me == null ? null : room.members.get(me);
        boolean valid = member != null && !room.closed
                && String.valueOf(room.type).equals(request.param("type"))
                && room.members.containsKey(request.param("form"));
        if (valid) {
            if (member.token == null) {
                member.token = UUID.randomUUID().toString();
            }
            member.lastSeen = System.currentTimeMillis();
            data.put("userid", userOf(me).uid);
            data.put("token", member.token);
        }
        data.put("checkResult", valid);
        Map<String, Object> answer = ok();
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> usersByName(String names) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.isEmpty()) {
                    list.add(profile(userOf(name), INVITED));
                }
            }
        }
        Map<String, Object> answer = ok();
        answer.put("data", list);
        return answer;
    }

    private Map<String, Object> usersByUid(String uids) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (uids != null) {
            for (String uid : uids.split(",")) {
                for (User u : users.values()) {
                    if (String.valueOf(u.uid).equals(uid)) {
                        list.add(profile(u, INVITED));
                    }
                }
            }
        }
        Map<String, Object> answer = ok();
        answer.put("data", list);
        return answer;
    }

    private Map<String, Object> batchInviteUsers(Request request, String me, List<Runnable> pushes) {
        Room room = rooms.get(request.param("roomid"));
        if (room == null || room.closed || room.type != 2 || me == null || !room.members.containsKey(me)) {
            return fail("房间不存在");
        }
        String groupid = request.param("groupid");
        if (groupid != null && !groupid.isEmpty()) {
            room.groupid = groupid;
        }
        List<String> invited = new ArrayList<>();
        for (String name : request.param("names") == null ? new String[0] : request.param("names").split(",")) {
            if (!name.isEmpty() && !room.members.containsKey(name) && room.members.size() < MAX_MEMBERS) {
                room.members.put(name, new Member(name, INVITED));
                invited.add(name);
            }
        }
        if (invited.isEmpty()) {
            return fail("没有可邀请的成员");
        }
        Map<String, Object> message = roomMessage(room);
        message.put("members", memberList(room));
        for (String name : room.members.keySet()) {
            if (!name.equals(me)) {
                pushes.add(push(me, name, room, "multiacinvite", message));
            }
        }
        return ok();
    }

    private Map<String, Object> getRoomMembers(String roomid) {
        Room room = rooms.get(roomid);
        if (room == null || room.closed) {
            return fail("房间不存在");
        }
        Map<String, Object> answer = ok();
        answer.put("data", memberList(room));
        return answer;
    }

    private Map<String, Object> reportAudioRoomState(Request request, String me, List<Runnable> pushes) {
        Room room = rooms.get(request.param("roomid"));
        Member member = room == null || me == null ? null : room.members.get(me);
        if (member == null || room.closed) {
            return fail("房间不存在");
        }
        String action = request.param("action");
        if ("answer".equals(action)) {
            member.state = IN_CALL;
            member.lastSeen = System.currentTimeMillis();
            Map<String, Object> message = roomMessage(room);
            for (String name : room.members.keySet()) {
                if (!name.equals(me)) {
                    pushes.add(push(me, name, room, "multiacanswer", message));
                }
            }
            return ok();
        }
        int state;
        if ("hangupAfterAnswer".equals(action)) {
            state = 1;
        } else if ("hangupBusy".equals(action)) {
            state = 2;
        } else if ("hangupTimeOut".equals(action)) {
            state = 3;
        } else {
            return fail("action错误");
        }
        leave(room, me, state, pushes);
        return ok();
    }

    private Map<String, Object> heartBeat(String roomid, String me, List<Runnable> pushes) {
        Room room = rooms.get(roomid);
        Member member = room == null || me == null ? null : room.members.get(me);
        if (member == null || room.closed) {
            return fail("房间不存在");
        }
        long now = System.currentTimeMillis();
        member.lastSeen = now;
        for (Member other : new ArrayList<>(room.members.values())) {
            if (other.state == IN_CALL && now - other.lastSeen > HEARTBEAT_TIMEOUT_MS) {
                leave(room, other.username, 1, pushes);
            }
        }
        return ok();
    }

    /**
     * Takes a member out of a multi-party room and tells the others how many remain; with nobody
     * left in the call (only unanswered invitees, or one member) the room closes and remainingNum
     * is 0 for everyone left.
     */
    private void leave(Room room, String username, int state, List<Runnable> pushes) {
        room.members.remove(username);
        room.channel.remove(userOf(username).uid);
        int inCall = 0;
        for (Member m : room.members.values()) {
            if (m.state == IN_CALL) inCall++;
        }
        boolean dissolve = inCall == 0 || room.members.size() <= 1;
        Map<String, Object> message = roomMessage(room);
        message.put("remainingNum", dissolve ? 0 : room.members.size());
        message.put("state", state);
        for (String name : room.members.keySet()) {
            pushes.add(push(username, name, room, "multiachangup", message));
        }
        if (dissolve) {
            room.closed = true;
        }
    }

    // ---- media channel (NRTC stand-in) ----

    private Map<String, Object> channel(Request request) {
        Room room = rooms.get(request.param("channel"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (room == null) {
            answer.put("code", 404);
            return answer;
        }
        long uid = parseLong(request.param("uid"));
        switch (request.path) {
            case "/nrtc/join": {
                Member member = null;
                for (Member m : room.members.values()) {
                    if (userOf(m.username).uid == uid) member = m;
                }
                if (room.closed || member == null || member.token == null || !member.token.equals(request.param("token"))) {
                    answer.put("code", 403);
                    return answer;
                }
                room.channel.add(uid);
                room.everJoined = true;
                break;
            }
            case "/nrtc/leave":
                room.channel.remove(uid);
                // A one-to-one call ends with its channel: later checks of the room fail.
                if (room.type != 2 && room.everJoined && room.channel.isEmpty()) {
                    room.closed = true;
                }
                break;
            case "/nrtc/members":
                break;
            default:
                answer.put("code", 404);
                return answer;
        }
        answer.put("code", 200);
        answer.put("members", new ArrayList<>(room.channel));
        return answer;
    }

    // ---- helpers ----

    private User userOf(String username) {
        User u = users.get(username);
        if (u == null) {
            u = new User(username, nextUid++);
            users.put(username, u);
        }
        return u;
    }

    /** A user's NRTC uid and state with the nickname and avatar of the chat's user directory. */
    private Map<String, Object> profile(User u, int state) {
        Map<String, String> info = server.handler(ChatServer.class).userInfo(u.username);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", u.username);
        p.put("nickname", info == null ? "" : info.get("nickname"));
        p.put("avatar", info == null ? "" : info.get("avatar"));
        p.put("uid", u.uid);
        p.put("state", state);
        return p;
    }

    private List<Map<String, Object>> memberList(Room room) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Member m : room.members.values()) {
            list.add(profile(userOf(m.username), m.state));
        }
        return list;
    }

    private Map<String, Object> roomMessage(Room room) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("invitor", room.invitor);
        message.put("roomid", room.roomid);
        if (room.groupid != null) {
            message.put("groupid", room.groupid);
        }
        return message;
    }

    /** A chat message from form to sendto carrying the call signalling, sent after the state lock. */
    private Runnable push(String form, String sendto, Room room, String command, Map<String, Object> message) {
        final Map<String, String> chat = new LinkedHashMap<>();
        chat.put("form", form);
        chat.put("username", form);
        chat.put("sendto", sendto);
        chat.put("tousername", sendto);
        chat.put("command", command);
        chat.put("chatinstruction", command);
        chat.put("chatinstructiontype", "message");
        chat.put("chattype", "singlechat");
        chat.put("message", gson.toJson(message));
        chat.put("messagekey", UUID.randomUUID().toString());
        chat.put("messagetime", String.valueOf(System.currentTimeMillis()));
        if (room.groupid != null) {
            chat.put("groupid", room.groupid);
        }
        final String to = sendto;
        return new Runnable() {
            @Override
            public void run() {
                server.handler(ChatServer.class).push(to, chat);
            }
        };
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret_code", 1);
        answer.put("msg", "success");
        return answer;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ret_code", 0);
        answer.put("msg", msg);
        return answer;
    }
}
