/*
 * Plays a second chat user from test code. The constructor logs in over HTTP, opens a WebSocket to
 * the address in the reply, and blocks until the socket opens or 60 seconds pass. Incoming JSON
 * frames go into one shared queue, which both await and next consume, so a frame taken by one is
 * gone for the other. sendText writes a chat frame with the same fields the app sends, and close
 * ends the socket with code 1000.
 */
package com.im.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Test helper: a second chat user on a bare WebSocket, speaking the chat protocol to the stand-in server. */
public class ChatPeer {
    private static final OkHttpClient HTTP = new OkHttpClient();
    final String name;
    /**
     * OkHttp's listener thread fills this queue while the test thread drains it, hence a
     * thread-safe blocking queue.
     */
    final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private WebSocket socket;

    public ChatPeer(String baseUrl, String name) throws Exception {
        this.name = name;
        JSONObject login = new JSONObject();
        login.put("command", "login");
        login.put("username", name);
        login.put("nickname", name);
        login.put("validate", "cookie-" + name);
        JSONObject reply;
        try (Response r = HTTP.newCall(new Request.Builder().url(baseUrl + "/HttpConnection")
                .post(RequestBody.create(MediaType.parse("application/json"), login.toJSONString())).build()).execute()) {
            // The reply's "wsurl" becomes the socket URL, and its "publickey" is sent as the
            // Sec-WebSocket-Protocol header.
            reply = JSON.parseObject(r.body().string());
        }
        java.util.concurrent.CountDownLatch open = new java.util.concurrent.CountDownLatch(1);
        socket = HTTP.newWebSocket(new Request.Builder().url(reply.getString("wsurl"))
                .header("username", URLEncoder.encode(name, "utf-8"))
                .header("Sec-WebSocket-Protocol", reply.getString("publickey")).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                open.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // A frame starting with "ping" is answered with "pong" plus the same suffix, so
                // "ping42" gets "pong42". Frames starting with '{' are parsed and queued; anything
                // else is dropped.
                if (text.startsWith("ping")) webSocket.send("pong" + text.substring(4));
                else if (text.startsWith("{")) received.add(JSON.parseObject(text));
            }
        });
        // The boolean result of await is not checked, so after 60 seconds the constructor returns
        // whether or not the socket opened.
        open.await(60, TimeUnit.SECONDS);
    }

    /** Sends a text chat to a user (or to a group when groupid is given). */
    public void sendText(String to, String groupid, String text) {
        JSONObject chat = new JSONObject();
        chat.put("command", groupid == null ? "chat" : "group_chat");
        chat.put("chattype", groupid == null ? "singlechat" : "groupchat");
        chat.put("chatinstruction", groupid == null ? "chat" : "group_chat");
        chat.put("chatinstructiontype", "message");
        chat.put("form", name);
        chat.put("sendto", to);
        chat.put("groupid", groupid);
        chat.put("message", text);
        chat.put("clienttype", "phone");
        // A random messagekey keeps every frame distinct.
        chat.put("messagekey", UUID.randomUUID().toString());
        socket.send(chat.toJSONString());
    }

    /** The next received chat frame whose message is the given text, or null after the timeout. */
    public JSONObject await(String text, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        JSONObject f;
        // Each poll waits only for the time left, with a minimum of 1 ms. Frames with other
        // messages are taken off the queue and discarded while searching, so a later await cannot
        // see them.
        while ((f = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (text.equals(f.getString("message"))) return f;
        }
        return null;
    }

    /** The first received chat frame with this command (taken from the queue), or null; doesn't wait. */
    public JSONObject next(String command) {
        for (JSONObject f : received) {
            // Iterating a LinkedBlockingQueue tolerates concurrent additions. If another thread
            // has already taken the frame, remove returns false and the search goes on.
            if (command.equals(f.getString("command")) && received.remove(f)) return f;
        }
        return null;
    }

    public void close() {
        socket.close(1000, "bye");
    }

}
