// Part of the stand-in server (see StandInServer): the chat server. POST /HttpConnection is the login dispatch,
// /chatws the chat WebSocket (text frames: ping/pong, chat messages acknowledged with "messageinfo:", receive pulls
// ended by "rcfinish", receipt, chatread), /AppSdkServelt?command=... the chat's HTTP commands (envelope
// {command, ret_code, msg, data}), /ForeignServelt the user directory and a group's activities (getGroupActivitiesForeign:
// those a test's own addGroupActivity placed, else none), /HttpDisconnect the logout,
// /external/groupchat-service/v1/instruction/checkSameGroup the user's groups with exactly the picked members. State (users,
// friends, groups, messages) lives in memory and every answer is built from it.
package com.zalnelia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class ChatServer implements StandInServer.Handler {
    /** Messages per receive / offline page. */
    static final int PAGE = 20;
    static final String FRIENDS = "\u6211\u7684\u597d\u53cb";
    /** What a device hears when the same user logs in on another. */
    public static final String KICKED = "您的账号已在其他设备登录，如非本人操作，请及时修改密码";

    static class User {
        final String name;
        String nickname = "";
        String avatar = "";
        String city = "";
        String validate = "";
        String publickey;
        WebSocket socket;
        /** The device (its imeinew header) whose socket that is. */
        String device;
        /** Single-chat message ids not yet confirmed by a receipt. */
        final java.util.TreeSet<Long> pending = new java.util.TreeSet<>();
        /** groupid -> highest message id confirmed by a receipt / read by chatread. */
        final Map<String, Long> groupReceived = new LinkedHashMap<>();
        final Map<String, Long> groupRead = new LinkedHashMap<>();
        /** friend -> {rv, remark, isdelete} */
        final Map<String, JSONObject> friends = new LinkedHashMap<>();
        /** peer -> time of the last single chat */
        final Map<String, Long> recent = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<String> appLogs = new ArrayList<>();

        User(String name) {
            this.name = name;
        }
    }

    static class Member {
        String role = "0";
        String cardname = "";
        long rv;
        int isdelete;
        long joinedAfter;
        String addtime;
    }

    static class Group {
        final String id;
        String name = "";
        String notice = "";
        String owner;
        String feature = "0";
        long rv;
        int isdelete;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** The group's activities {title, desc, url}, placed only by a test's own call (addGroupActivity). */
        final List<JSONObject> activities = new ArrayList<>();

        Group(String id) {
            this.id = id;
        }
    }

    private final StandInServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** messageid -> message as sent to clients */
    private final TreeMap<Long, JSONObject> messages = new TreeMap<>();
    private long lastId;
    private long lastRv;

    public ChatServer(StandInServer server) {
        this.server = server;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** A time in milliseconds as the server stores it. */
    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
    }

    static String decode(String s) {
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static MockResponse envelope(String command, int retCode, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("command", command);
        o.put("ret_code", retCode);
        o.put("msg", msg);
        o.put("data", data);
        return StandInServer.json(o.toJSONString());
    }

    synchronized User user(String name) {
        User u = users.get(name);
        if (u == null) {
            u = new User(name);
            users.put(name, u);
        }
        return u;
    }

    // ---- public API for other handlers and tests ----

    /** Directory entry {imusername, nickname, avatar, city} of a user who has logged in, else null. */
    public synchronized Map<String, String> userInfo(String username) {
        User u = users.get(username);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("imusername", u.name);
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatar);
        m.put("city", u.city);
        return m;
    }

    /** Delivers a message from the server side (e.g. RTC signalling) to a user as any incoming chat is delivered. */
    public synchronized void push(String toUsername, Map<String, String> chat) {
        JSONObject message = new JSONObject(new LinkedHashMap<>(chat));
        message.put("sendto", toUsername);
        if (!message.containsKey("chattype")) message.put("chattype", "singlechat");
        store(message);
        deliverSingle(toUsername, message);
    }

    /** Whether the user has a chat WebSocket open. */
    public synchronized boolean isOnline(String username) {
        User u = users.get(username);
        return u != null && u.socket != null;
    }

    /** Drops the user's chat WebSocket as a server restart or network loss would. */
    public void dropConnection(String username) {
        WebSocket socket;
        synchronized (this) {
            User u = users.get(username);
            socket = u == null ? null : u.socket;
            if (u != null) u.socket = null;
        }
        if (socket != null) socket.close(1001, "dropped");
    }

    /** An activity of a group (shown in its chat's banner): tapped, it opens url. */
    public synchronized void addGroupActivity(String groupid, String title, String desc, String url) {
        JSONObject a = new JSONObject(true);
        a.put("title", title);
        a.put("desc", desc);
        a.put("url", url);
        groups.get(groupid).activities.add(a);
    }

    /** The error reports (uploadAppLog errortype values) a user's client sent. */
    public synchronized List<String> appLogs(String username) {
        User u = users.get(username);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.appLogs);
    }

    // ---- HTTP ----

    @Override
    public MockResponse handle(Request request) throws Exception {
        switch (request.path) {
            case "/HttpConnection":
                return login(JSON.parseObject(request.bodyText()));
            case "/HttpDisconnect":
                logout(request.param("username"), request.param("imei"));
                return StandInServer.json("\"ok\"");
            case "/chatws":
                return new MockResponse().withWebSocketUpgrade(new Connection());
            case "/AppSdkServelt":
            case "/ForeignServelt":
                return command(request);
            case "/external/groupchat-service/v1/instruction/checkSameGroup":
                return sameGroups(request.param("username"), request.param("members"));
            default:
                return null;
        }
    }

    private synchronized MockResponse login(JSONObject body) {
        JSONObject reply = new JSONObject(true);
        String username = body == null ? null : body.getString("username");
        String validate = body == null ? null : body.getString("validate");
        if (username == null || username.isEmpty() || validate == null || validate.isEmpty()) {
            reply.put("state", "0");
            reply.put("desc", "invalid user or validate");
            return StandInServer.json(reply.toJSONString());
        }
        User u = user(username);
        u.validate = validate;
        if (body.getString("nickname") != null) u.nickname = body.getString("nickname");
        if (body.getString("city") != null) u.city = body.getString("city");
        u.publickey = UUID.randomUUID().toString().replace("-", "");
        reply.put("username", username);
        reply.put("desc", "ok");
        reply.put("state", "1");
        reply.put("ip", "127.0.0.1");
        reply.put("port", String.valueOf(server.url().substring(server.url().lastIndexOf(':') + 1)));
        reply.put("wsurl", server.wsUrl() + "/chatws");
        reply.put("secFlag", "0");
        reply.put("publickey", u.publickey);
        reply.put("servPublickey", "");
        return StandInServer.json(reply.toJSONString());
    }

    /** Only the device that logs out goes offline: one a second login replaced leaves the new one alone. */
    private void logout(String username, String imei) {
        boolean same;
        synchronized (this) {
            User u = username == null ? null : users.get(username);
            same = u != null && java.util.Objects.equals(u.device, imei);
        }
        if (same) dropConnection(username);
    }

    private String caller(Request request) {
        String name = decode(request.header("sdkimusername"));
        if (name == null || name.isEmpty()) name = request.param("imusername");
        if (name == null || name.isEmpty()) name = request.param("username");
        return name;
    }

    private synchronized MockResponse command(Request request) {
        String command = request.param("command");
        if (command == null) return null;
        String me = caller(request);
        User u = me == null ? null : user(me);
        switch (command) {
            case "getCurrentTime":
                return envelope(command, 1, "", now());
            case "putNoticeState":
            case "androidTokenRegister":
            case "setChatRead":
            case "setUserConfigure":
            case "setNoticeConfigure":
            case "setVoiceBroadcastState":
                if (u != null) u.settings.put("vb:" + request.param("type1") + ":" + request.param("type2"), request.param("state"));
                return envelope(command, 1, "", "");
            case "setSticky":
                if (u != null) u.settings.put(command, JSON.toJSONString(request.params));
                return envelope(command, 1, "", "");
            case "uploadAppLog":
                if (u != null) u.appLogs.add(request.param("errortype"));
                return envelope(command, 1, "", "");
            case "getUserConfigure": {
                JSONObject data = new JSONObject(true);
                data.put("personalmsg", 1);
                data.put("nightremind", 0);
                data.put("templateid", 1);
                return envelope(command, 1, "", data);
            }
            case "getNoticeConfigure":
                return envelope(command, 1, "", new JSONArray());
            case "getVoiceBroadcastState": {
                // {"chat": {subtype: state}, "notice": {...}}, from what setVoiceBroadcastState stored (type1 = chat/notice).
                JSONObject data = new JSONObject(true);
                if (u != null) {
                    for (Map.Entry<String, String> e : u.settings.entrySet()) {
                        String[] k = e.getKey().split(":", 3);
                        if (k.length == 3 && "vb".equals(k[0])) {
                            JSONObject byType = data.getJSONObject(k[1]);
                            if (byType == null) data.put(k[1], byType = new JSONObject(true));
                            byType.put(k[2], e.getValue());
                        }
                    }
                }
                return envelope(command, 1, "", data.toJSONString());
            }
            case "httpSendMessage": {
                JSONObject message = JSON.parseObject(request.param("message"));
                JSONObject info = receiveChat(u, message);
                return envelope(command, 1, "", info);
            }
            case "messageReceipt":
                if (u != null && request.param("mids") != null) {
                    for (String id : request.param("mids").split(",")) {
                        if (!id.isEmpty()) confirm(u, Long.parseLong(id.trim()));
                    }
                }
                return envelope(command, 1, "", "");
            case "getChatOffline":
                return offline(command, u, false, parseLong(request.param("cursor")));
            case "getGroupChatOffline":
                return offline(command, u, true, parseLong(request.param("cursor")));
            case "getNewMsgGroupid": {
                List<String> ids = new ArrayList<>();
                for (Group g : groupsOf(me)) {
                    long from = Math.max(u.groupReceived.getOrDefault(g.id, 0L), g.members.get(me).joinedAfter);
                    if (!groupMessages(g.id, me, from).isEmpty()) ids.add(g.id);
                }
                return envelope(command, 1, "", String.join(",", ids));
            }
            case "getGroupChatRead": {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Long> e : u.groupRead.entrySet()) {
                    JSONObject o = new JSONObject(true);
                    o.put("groupid", e.getKey());
                    o.put("messageid", e.getValue());
                    data.add(o);
                }
                return envelope(command, 1, "", data.toJSONString());
            }
            case "getRecentChatHistory":
                return envelope(command, 1, "", recentHistory(me));
            case "getFriends": {
                long rv = parseLong(request.param("rv"));
                JSONArray data = new JSONArray();
                for (Map.Entry<String, JSONObject> e : u.friends.entrySet()) {
                    if (e.getValue().getLongValue("rv") <= rv) continue;
                    JSONObject f = new JSONObject(true);
                    f.put("friend", e.getKey());
                    f.put("username", me);
                    f.put("groupname", FRIENDS);
                    f.put("remark", e.getValue().getString("remark"));
                    f.put("isdelete", e.getValue().getIntValue("isdelete"));
                    f.put("rv", e.getValue().getLongValue("rv"));
                    data.add(f);
                }
                return envelope(command, 1, "", data);
            }
            case "addBuddy": {
                String friend = request.param("friend") != null ? request.param("friend") : request.param("buddy");
                if (friend == null || !users.containsKey(friend)) return envelope(command, 0, "no such user", "");
                befriend(u, friend);
                befriend(user(friend), me);
                JSONObject ret = new JSONObject(true);
                ret.put("command", "addbuddy_ret");
                ret.put("form", friend);
                ret.put("sendto", me);
                ret.put("message", me + ",1");
                return envelope(command, 1, "", ret.toJSONString());
            }
            case "deleteBuddy": {
                String friend = request.param("friend") != null ? request.param("friend") : request.param("buddy");
                JSONObject f = friend == null ? null : u.friends.get(friend);
                if (f == null) return envelope(command, 0, "not a friend", "");
                f.put("isdelete", 1);
                f.put("rv", ++lastRv);
                return envelope(command, 1, "", "");
            }
            case "getRecentContacts": {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Long> e : u.recent.entrySet()) {
                    JSONObject o = new JSONObject(true);
                    o.put("imusername", e.getKey());
                    o.put("timestamp", e.getValue());
                    data.add(o);
                }
                return envelope(command, 1, "", data);
            }
            case "batchInviteCreate":
                return createGroup(command, u, request);
            case "batchInvite":
            case "batchKick":
            case "exitGroup":
            case "modifyGroup":
            case "setGroupNotice":
            case "updategroupcard":
                return changeGroup(command, me, groups.get(request.param("groupid")), request);
            case "getGroupInfoByUserName": {
                long rv = parseLong(request.param("rv"));
                JSONArray data = new JSONArray();
                for (Group g : groups.values()) {
                    Member m = g.members.get(me);
                    if (m != null && Math.max(g.rv, m.rv) > rv) data.add(groupJson(g, me));
                }
                return envelope(command, 1, "", data);
            }
            case "getGroupActivitiesForeign": {
                Group g = groups.get(request.param("groupid"));
                return envelope(command, 1, "", g == null ? new JSONArray() : new JSONArray(new ArrayList<>(g.activities)));
            }
            case "getGroupInfo": {
                JSONArray data = new JSONArray();
                Group g = groups.get(request.param("groupid"));
                if (g != null) data.add(groupJson(g, me));
                return envelope(command, 1, "", data);
            }
            case "getGroupUserList": {
                JSONArray data = new JSONArray();
                long rv = parseLong(request.param("rv"));
                String ids = request.param("groupid");
                for (String id : ids == null ? new String[0] : ids.split(",")) {
                    Group g = groups.get(id);
                    if (g == null) continue;
                    JSONObject entry = new JSONObject(true);
                    entry.put("groupid", id);
                    JSONArray list = new JSONArray();
                    for (Map.Entry<String, Member> e : g.members.entrySet()) {
                        if (e.getValue().rv <= rv) continue;
                        JSONObject m = new JSONObject(true);
                        m.put("member", e.getKey());
                        m.put("groupid", id);
                        m.put("role", e.getValue().role);
                        m.put("cardname", e.getValue().cardname);
                        m.put("rv", e.getValue().rv);
                        m.put("isdelete", e.getValue().isdelete);
                        m.put("addtime", e.getValue().addtime);
                        list.add(m);
                    }
                    entry.put("userlist", list);
                    data.add(entry);
                }
                return envelope(command, 1, "", data);
            }
            case "getChatMsgHistory":
            case "getGroupChatMsgHistory":
            case "getChatHistoryByPage":
            case "getGroupChatHistoryByPage": {
                // One page of the conversation, oldest first, before messageid (or before the timestamp, in milliseconds).
                String groupid = request.param("groupid");
                String peer = request.param("sendto");
                long before = request.param("messageid") == null ? Long.MAX_VALUE : parseLong(request.param("messageid"));
                String until = request.param("timestamp");
                if (until != null && !until.isEmpty()) until = time(parseLong(until));
                int limit = request.param("limit") == null ? PAGE : (int) parseLong(request.param("limit"));
                List<String> page = new ArrayList<>();
                for (JSONObject m : messages.headMap(before, false).descendingMap().values()) {
                    if (page.size() >= limit) break;
                    boolean mine = groupid != null ? groupid.equals(m.getString("groupid")) && groups.containsKey(groupid) && groups.get(groupid).members.containsKey(me)
                            : (me.equals(m.getString("form")) && peer.equals(m.getString("sendto"))) || (peer.equals(m.getString("form")) && me.equals(m.getString("sendto")));
                    if (!mine || (until != null && !until.isEmpty() && m.getString("messagetime").compareTo(until) >= 0)) continue;
                    page.add(0, m.toJSONString());
                }
                return envelope(command, 1, "", page);
            }
            case "batchQueryUserNameAndAvatarForeign": {
                JSONArray data = new JSONArray();
                String names = request.param("names");
                for (String name : names == null ? new String[0] : names.split(",")) {
                    User found = users.get(name);
                    if (found == null) continue;
                    JSONObject o = new JSONObject(true);
                    o.put("username", found.name);
                    o.put("nickname", found.nickname);
                    o.put("avatar", found.avatar);
                    data.add(o);
                }
                return envelope(command, 1, "", data);
            }
            case "getChatEmoji":
                return envelope(command, 1, "", emojiPackage());
            case "singleChatRecall":
            case "groupChatRecall":
                return envelope(command, 1, "", String.valueOf(recall(u, request.param("recallmessagekey"))));
            default:
                return null;
        }
    }

    private static final String[] EMOJI = {"[微笑]", "[大笑]", "[流泪]", "[生气]", "[点赞]", "[鼓掌]", "[玫瑰]", "[爱心]"};

    /** The one emoji package (packagetype 1: emoji typed into the text): its pictures, a plain coloured disc each, go to the file store. */
    private JSONObject emojiPackage() {
        JSONArray emoji = new JSONArray();
        for (int i = 0; i < EMOJI.length; i++) {
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = picture.createGraphics();
            g.setColor(java.awt.Color.getHSBColor(i / (float) EMOJI.length, 0.8f, 0.9f));
            g.fillOval(2, 2, 44, 44);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(picture, "png", png);
            } catch (java.io.IOException ex) {
                throw new java.io.UncheckedIOException(ex);
            }
            server.handler(FileStore.class).put("emoji/" + i + ".png", png.toByteArray());
            JSONObject e = new JSONObject(true);
            e.put("packageid", "1");
            e.put("emojiuuid", "emoji-" + i);
            e.put("description", EMOJI[i]);
            e.put("imageurl", server.url() + FileStore.PREFIX + "emoji/" + i + ".png");
            e.put("width", 48);
            e.put("height", 48);
            emoji.add(e);
        }
        JSONObject pack = new JSONObject(true);
        pack.put("packageid", "1");
        pack.put("description", "默认表情");
        pack.put("thumbnail", emoji.getJSONObject(0).getString("imageurl"));
        pack.put("rv", "1");
        pack.put("packagetype", 1);
        pack.put("sort", 1);
        pack.put("emoji_info", emoji);
        JSONObject data = new JSONObject(true);
        data.put("show_emoji", 1);
        data.put("packages", java.util.Collections.singletonList(pack));
        return data;
    }

    static long parseLong(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void befriend(User u, String friend) {
        JSONObject f = new JSONObject(true);
        f.put("rv", ++lastRv);
        f.put("remark", "");
        f.put("isdelete", 0);
        u.friends.put(friend, f);
    }

    /** The user's groups whose members are exactly the picked ones and the user, each with its latest text. */
    private synchronized MockResponse sameGroups(String username, String members) {
        java.util.Set<String> picked = new java.util.HashSet<>();
        for (String name : members == null ? new String[0] : members.split(",")) picked.add(name);
        picked.add(username);
        JSONArray data = new JSONArray();
        for (Group g : groupsOf(username)) {
            java.util.Set<String> current = new java.util.HashSet<>();
            for (Map.Entry<String, Member> e : g.members.entrySet()) {
                if (e.getValue().isdelete == 0) current.add(e.getKey());
            }
            if (!current.equals(picked)) continue;
            JSONObject o = new JSONObject(true);
            o.put("groupid", g.id);
            o.put("groupname", g.name);
            for (JSONObject m : messages.descendingMap().values()) {
                if (g.id.equals(m.getString("groupid")) && "group_chat".equals(m.getString("command"))) {
                    o.put("lastmessage", m.getString("message"));
                    o.put("lastmessagetime", m.getString("messagetime"));
                    break;
                }
            }
            data.add(o);
        }
        return envelope("checkSameGroup", 1, "", data);
    }

    private List<Group> groupsOf(String username) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            Member m = g.members.get(username);
            if (g.isdelete == 0 && m != null && m.isdelete == 0) list.add(g);
        }
        return list;
    }

    private JSONObject groupJson(Group g, String me) {
        JSONObject o = new JSONObject(true);
        o.put("groupid", g.id);
        o.put("groupname", g.name);
        o.put("groupnotice", g.notice);
        o.put("username", g.owner);
        o.put("rv", Math.max(g.rv, g.members.containsKey(me) ? g.members.get(me).rv : 0));
        o.put("count", g.members.size());
        o.put("limit", 50);
        o.put("isdelete", g.isdelete == 1 || !g.members.containsKey(me) || g.members.get(me).isdelete == 1 ? 1 : 0);
        o.put("feature", Integer.parseInt(g.feature));
        o.put("role", g.members.containsKey(me) ? g.members.get(me).role : "0");
        o.put("type", "0");
        o.put("attribute", "");
        return o;
    }

    private MockResponse createGroup(String command, User lord, Request request) {
        String list = request.param("grouplist");
        if (lord == null || list == null || list.isEmpty()) return envelope(command, 0, "no members", "");
        Group g = new Group(String.valueOf(100000 + groups.size() + 1));
        g.name = request.param("grouptitle") == null ? "" : request.param("grouptitle");
        g.owner = lord.name;
        g.feature = request.param("feature") == null ? "0" : request.param("feature");
        g.rv = ++lastRv;
        groups.put(g.id, g);
        addMember(g, lord.name, "1");
        StringBuilder result = new StringBuilder();
        for (String name : list.split(",")) {
            if (name.isEmpty() || name.equals(lord.name)) continue;
            // 0: no such user, 1: joined, 6: already in the group
            int code = !users.containsKey(name) ? 0 : g.members.containsKey(name) ? 6 : 1;
            if (code == 1) {
                addMember(g, name, "3");
            }
            if (result.length() > 0) result.append(';');
            result.append(name).append(',').append(users.containsKey(name) ? users.get(name).nickname : "").append(',').append(code);
        }
        JSONObject ret = new JSONObject(true);
        ret.put("command", "batchInviteCreate_ret");
        ret.put("chattype", "groupchat");
        ret.put("chatinstructiontype", "message");
        ret.put("form", lord.name);
        ret.put("groupid", g.id);
        ret.put("grouptitle", g.name);
        ret.put("message", lord.name + ",1," + g.id); // creator, result, group id (CommandGroupCreate)
        ret.put("msgContent", result.toString());
        ret.put("messagekey", UUID.randomUUID().toString());
        store(ret);
        deliverGroup(g, lord.name, ret);
        return envelope(command, 1, "", ret.toJSONString());
    }

    /**
     * A member's change of a group: inviting (members: 0 no such user, 1 joined, 6 already in), the owner's kick
     * (kicknames: 1 removed, 0 not), leaving (the owner's leave dissolves the group), its name, notice or the caller's
     * card name. The others in the group hear of joins, kicks, leaves and a new name as the chat's *_ret notices.
     */
    private MockResponse changeGroup(String command, String me, Group g, Request request) {
        Member mine = g == null || me == null ? null : g.members.get(me);
        if (mine == null || g.isdelete == 1) return envelope(command, 0, "not in the group", "");
        JSONObject ret = new JSONObject(true);
        ret.put("chattype", "groupchat");
        ret.put("form", me);
        ret.put("sendto", ""); // as a group chat's own sends: the chat list keeps its row under the group
        ret.put("groupid", g.id);
        ret.put("grouptitle", g.name);
        ret.put("messagekey", UUID.randomUUID().toString());
        StringBuilder result = new StringBuilder();
        List<String> gone = new ArrayList<>();
        switch (command) {
            case "batchInvite":
                for (String name : request.param("members") == null ? new String[0] : request.param("members").split(",")) {
                    int code = !users.containsKey(name) ? 0 : g.members.containsKey(name) ? 6 : 1;
                    if (code == 1) addMember(g, name, "3");
                    result.append(result.length() > 0 ? ";" : "").append(name).append(',').append(code == 0 ? "" : users.get(name).nickname).append(',').append(code);
                }
                ret.put("command", "batchInvite_ret");
                ret.put("message", me + ",1," + g.id);
                break;
            case "batchKick":
                if (!me.equals(g.owner)) return envelope(command, 0, "only the owner removes members", "");
                for (String name : request.param("kicknames") == null ? new String[0] : request.param("kicknames").split(",")) {
                    boolean out = !name.equals(me) && g.members.remove(name) != null;
                    if (out) gone.add(name);
                    result.append(result.length() > 0 ? ";" : "").append(name).append(',').append(out ? 1 : 0);
                }
                g.rv = ++lastRv;
                ret.put("command", "batchkickV2_ret");
                ret.put("message", me + ",1," + g.id);
                break;
            case "exitGroup":
                boolean dissolve = me.equals(g.owner);
                if (dissolve) g.isdelete = 1;
                g.members.remove(me);
                gone.add(me);
                g.rv = ++lastRv;
                ret.put("command", "exitgroup_ret");
                ret.put("message", g.id + (dissolve ? ",2" : ",1"));
                break;
            case "modifyGroup":
                g.name = request.param("groupname") == null ? "" : request.param("groupname");
                g.rv = ++lastRv;
                ret.put("command", "modifygroup_ret");
                ret.put("grouptitle", g.name);
                ret.put("message", g.id + ",1");
                result.append(g.name);
                break;
            case "setGroupNotice":
                g.notice = request.param("notice") == null ? "" : request.param("notice");
                g.rv = ++lastRv;
                return envelope(command, 1, "", g.notice.isEmpty() ? g.id : g.notice);
            default: // updategroupcard
                mine.cardname = request.param("cardname") == null ? "" : request.param("cardname");
                mine.rv = ++lastRv;
                return envelope(command, 1, "", "");
        }
        ret.put("msgContent", result.toString());
        store(ret);
        deliverGroup(g, me, ret);
        for (String name : gone) {
            User out = users.get(name);
            if (!name.equals(me) && out != null && out.socket != null) out.socket.send(ret.toJSONString());
        }
        return envelope(command, 1, "", ret.toJSONString());
    }

    private void addMember(Group g, String name, String role) {
        Member m = new Member();
        m.role = role;
        m.rv = ++lastRv;
        m.joinedAfter = lastId;
        m.addtime = now();
        g.members.put(name, m);
    }

    private MockResponse offline(String command, User u, boolean group, long cursor) {
        List<JSONObject> list = new ArrayList<>();
        if (group) {
            for (Group g : groupsOf(u.name)) {
                long from = Math.max(Math.max(cursor, u.groupReceived.getOrDefault(g.id, 0L)), g.members.get(u.name).joinedAfter);
                list.addAll(groupMessages(g.id, u.name, from));
            }
            list.sort((a, b) -> Long.compare(a.getLongValue("messageid"), b.getLongValue("messageid")));
        } else {
            for (Long id : u.pending.tailSet(cursor, false)) list.add(messages.get(id));
        }
        JSONArray page = new JSONArray();
        long last = cursor;
        for (JSONObject m : list.subList(0, Math.min(PAGE, list.size()))) {
            page.add(m.toJSONString());
            last = Math.max(last, m.getLongValue("messageid"));
        }
        JSONObject data = new JSONObject(true);
        data.put("message", page);
        data.put("cursor", last);
        data.put("total", list.size());
        return envelope(command, 1, "", data);
    }

    private JSONArray recentHistory(String me) {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : messages.values()) {
            String key;
            if ("groupchat".equals(m.getString("chattype"))) {
                Group g = groups.get(m.getString("groupid"));
                if (g == null || !g.members.containsKey(me)) continue;
                key = "g:" + g.id;
            } else if (me.equals(m.getString("form"))) {
                key = "u:" + m.getString("sendto");
            } else if (me.equals(m.getString("sendto"))) {
                key = "u:" + m.getString("form");
            } else {
                continue;
            }
            last.put(key, m);
        }
        JSONArray data = new JSONArray();
        for (JSONObject m : last.values()) data.add(m.toJSONString());
        return data;
    }

    private List<JSONObject> groupMessages(String groupid, String me, long after) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages.tailMap(after, false).values()) {
            if (groupid.equals(m.getString("groupid")) && !me.equals(m.getString("form"))) list.add(m);
        }
        return list;
    }

    // ---- messages ----

    private void store(JSONObject message) {
        long id = ++lastId;
        message.put("messageid", String.valueOf(id));
        message.put("messagetime", now());
        messages.put(id, message);
    }

    /** A chat from a client: stored, delivered, and answered with its {messagekey, messagetime}. */
    private JSONObject receiveChat(User from, JSONObject message) {
        if (from != null) message.put("form", from.name);
        message.remove("decodeversion");
        store(message);
        String groupid = message.getString("groupid");
        if ("groupchat".equals(message.getString("chattype")) || (groupid != null && !groupid.isEmpty())) {
            Group g = groups.get(groupid);
            if (g != null && g.members.containsKey(message.getString("form"))) deliverGroup(g, message.getString("form"), message);
        } else if (message.getString("sendto") != null) {
            String to = message.getString("sendto");
            long time = System.currentTimeMillis();
            if (from != null) from.recent.put(to, time);
            user(to).recent.put(message.getString("form"), time);
            deliverSingle(to, message);
        }
        JSONObject info = new JSONObject(true);
        info.put("messagekey", message.getString("messagekey"));
        info.put("messagetime", message.getString("messagetime"));
        return info;
    }

    private void deliverSingle(String to, JSONObject message) {
        User u = user(to);
        u.pending.add(message.getLongValue("messageid"));
        if (u.socket != null) u.socket.send(message.toJSONString());
    }

    private void deliverGroup(Group g, String sender, JSONObject message) {
        for (Map.Entry<String, Member> e : g.members.entrySet()) {
            if (e.getKey().equals(sender) || e.getValue().isdelete == 1) continue;
            User u = users.get(e.getKey());
            if (u != null && u.socket != null) u.socket.send(message.toJSONString());
        }
    }

    /** The sender's recall of one of its messages: its chat gets a recall_ret notice naming the message's key. */
    private boolean recall(User from, String key) {
        for (JSONObject m : messages.values()) {
            if (from == null || key == null || !key.equals(m.getString("messagekey")) || !from.name.equals(m.getString("form"))) continue;
            JSONObject notice = new JSONObject(true);
            notice.put("command", "recall");
            notice.put("chatinstruction", "recall_ret");
            notice.put("chatinstructiontype", "message");
            notice.put("chattype", m.getString("chattype"));
            notice.put("form", from.name);
            notice.put("sendto", m.getString("sendto"));
            notice.put("groupid", m.getString("groupid"));
            notice.put("nickname", m.getString("nickname"));
            notice.put("msgContent", "{\"recallmessagekey\":\"" + key + "\"}");
            notice.put("messagekey", UUID.randomUUID().toString());
            receiveChat(from, notice);
            if (from.socket != null) from.socket.send(notice.toJSONString()); // the sender's chat is told too, as of its other commands' *_ret
            return true;
        }
        return false;
    }

    /** A receipt: a single chat is no longer pending, a group is received up to that message. */
    private void confirm(User u, long id) {
        u.pending.remove(id);
        JSONObject m = messages.get(id);
        if (m != null && m.getString("groupid") != null && !m.getString("groupid").isEmpty()) {
            u.groupReceived.merge(m.getString("groupid"), id, Math::max);
        }
    }

    /** A receive pull: the next page of the chat's messages after messageid, then rcfinish. */
    private void pull(User u, WebSocket socket, JSONObject order) {
        String chattype = order.getString("chattype");
        long from = parseLong(order.getString("messageid"));
        List<JSONObject> list = new ArrayList<>();
        if ("groupchat".equals(chattype)) {
            Group g = groups.get(order.getString("groupid"));
            if (g != null && g.members.containsKey(u.name)) {
                list = groupMessages(g.id, u.name, Math.max(from, g.members.get(u.name).joinedAfter));
            }
        } else {
            for (Long id : u.pending.tailSet(from, false)) list.add(messages.get(id));
        }
        List<JSONObject> page = list.subList(0, Math.min(PAGE, list.size()));
        long last = from;
        for (JSONObject m : page) {
            socket.send(m.toJSONString());
            last = m.getLongValue("messageid");
        }
        JSONObject finish = new JSONObject(true);
        finish.put("chatinstruction", "rcfinish");
        finish.put("chatinstructiontype", "instruction");
        finish.put("chattype", chattype);
        finish.put("groupid", order.getString("groupid"));
        finish.put("meetingid", order.getString("meetingid"));
        finish.put("messagekey", order.getString("messagekey"));
        finish.put("isremain", list.size() > page.size() ? 1 : 0);
        finish.put("lastmessageid", String.valueOf(last));
        socket.send(finish.toJSONString());
    }

    private synchronized void frame(User u, WebSocket socket, String text) {
        if (text.startsWith("ping")) {
            socket.send("pong" + text.substring(4));
            return;
        }
        if (text.startsWith("pong")) return;
        JSONObject frame;
        try {
            frame = JSON.parseObject(text);
        } catch (Exception e) {
            return;
        }
        if (frame == null) return;
        String instruction = frame.getString("chatinstruction");
        if ("receive".equals(instruction)) {
            pull(u, socket, frame);
        } else if ("receipt".equals(instruction)) {
            confirm(u, parseLong(frame.getString("messageid")));
        } else if ("chatread".equals(instruction)) {
            String groupid = frame.getString("groupid");
            if (groupid != null && !groupid.isEmpty()) u.groupRead.put(groupid, parseLong(frame.getString("msgContent")));
            receiveChat(u, frame);
        } else {
            JSONObject info = receiveChat(u, frame);
            socket.send("messageinfo:" + info.toJSONString());
        }
    }

    /** One client's chat WebSocket. */
    class Connection extends WebSocketListener {
        private User user;

        @Override
        public void onOpen(WebSocket socket, Response response) {
            String name = decode(response.request().header("username"));
            WebSocket old = null;
            boolean elsewhere = false;
            synchronized (ChatServer.this) {
                User u = name == null ? null : users.get(name);
                if (u == null || u.publickey == null || !u.publickey.equals(response.request().header("Sec-WebSocket-Protocol"))) {
                    socket.close(1008, "not logged in");
                    return;
                }
                old = u.socket;
                u.socket = socket;
                elsewhere = old != null && !java.util.Objects.equals(u.device, response.request().header("imeinew"));
                u.device = response.request().header("imeinew");
                user = u;
            }
            if (elsewhere) {
                // A login on another device: the first one is told why before it is let go (its ChatBreak shows the text).
                JSONObject kick = new JSONObject(true);
                kick.put("command", "sysKickOutV2");
                kick.put("message", KICKED);
                old.send(kick.toJSONString());
            }
            if (old != null) old.close(1001, "replaced");
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (user != null) frame(user, socket, text);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, reason);
            gone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            gone(socket);
        }

        private void gone(WebSocket socket) {
            synchronized (ChatServer.this) {
                if (user != null && user.socket == socket) user.socket = null;
            }
        }
    }
}
