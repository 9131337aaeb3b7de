/*
 * Keeps a single OkHttp WebSocket to the chat server, turns its callbacks into messages on an
 * Android Handler, and writes outgoing login and event messages as JSON. connect must run first,
 * because sendLogin and sendEvent both send through the webSocket field it sets. Incoming text
 * frames are parsed with fastjson into LoginResponse2, while outgoing messages are built with
 * Gson. Two LoginResponse2 objects, loginMessage and request, are kept and refilled across calls
 * instead of being built anew. Every failure is caught and logged rather than thrown to the
 * caller.
 */
package com.pelmetro.livevideo.http;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.Logger;
import com.google.gson.Gson;

import okio.ByteString;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketClient2 {
    /**
     * Stays null until connect runs; before that, sendLogin and sendEvent throw inside their try
     * blocks and only log the failure.
     */
    public WebSocket webSocket;
    OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();
    /**
     * Sent as data.version in the login message and in every event.
     */
    private String protocolVersion = "1.0.2";

    private WebSocket newWebSocket(String chatserverUrl, WebSocketListener listener) {
        Request request = new Request.Builder().url(chatserverUrl).build();
        return httpClient.newWebSocket(request, listener);
    }

    public void close() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure status code; the null reason sends no close
            // text.
            webSocket.close(1000, null);
        }
    }

    /**
     * A socket is built only when none exists, so repeated calls keep the first connection and its
     * listener; OkHttp does the handshake asynchronously and reports through the listener below.
     */
    public void connect(final Handler handler) {
        try {
            if (webSocket == null) {
                // OkHttp runs these callbacks on its own background thread, so results reach the
                // app only as messages posted to the given Handler.
                webSocket = newWebSocket(Constants2.chatSocketUrl, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        super.onOpen(webSocket, response);
                        Logger.error("OkWebSocketClient", "已经连接到服务器 ");
                        // Message code 1004 carries no object and signals that the handshake has
                        // finished.
                        handler.sendMessage((handler.obtainMessage(1004)));
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        super.onMessage(webSocket, text);
                        Logger.error("OkWebSocketClient", "接收到的消息text：" + text);
                        LoginResponse2 response = null;
                        try {
                            // A frame that fails to parse leaves response null and is logged and
                            // dropped without reaching the handler.
                            response = JSON.parseObject(text, LoginResponse2.class);
                        } catch (Exception e) {
                            Logger.error("OkWebSocketClient", "接收到的消息text：" + e.getMessage());
                        }
                        if (response != null) {
                            // Message code 1005 carries the parsed LoginResponse2 as its obj, and
                            // it is read on the handler's thread.
                            handler.sendMessage((handler.obtainMessage(1005, response)));
                        }

                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        super.onMessage(webSocket, bytes);
                        // Binary frames are only logged; nothing is forwarded to the handler.
                        Logger.error("OkWebSocketClient", "接收到的消息bytes：" + bytes.toString());
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                        Logger.error("OkWebSocketClient", "断开服务器连接onClosing");
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        super.onClosed(webSocket, code, reason);
                        Logger.error("OkWebSocketClient", "断开服务器连接onClosed");
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        super.onFailure(webSocket, t, response);
                        Logger.error("OkWebSocketClient", "连接发生了异常【异常原因：" + t.toString());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 登录直播间socket
    private LoginResponse2 loginMessage = new LoginResponse2();

    public void sendLogin() {
        try {
            // A fresh payload each time, so no data field from an earlier login is carried into
            // this one.
            loginMessage.data = new LoginResponse2.ChatPayload();
            {
                loginMessage.userId = Constants2.loginUserId;
                loginMessage.nickName = Constants2.anchorNickName;
                // The same userType and deviceType codes are used in sendEvent, so the two should
                // be kept in step.
                loginMessage.userType = "2";
                loginMessage.deviceType = "4";

                loginMessage.data.sfut = LiveManager.getInstance().getUserInfo().sfut_cookie;
                loginMessage.data.version = protocolVersion;
                loginMessage.data.type = "login";
                loginMessage.data.typeId = "2";
                loginMessage.data.liveId = Constants2.liveId;
                loginMessage.data.liveType = "1";

                loginMessage.data.ip = "127.0.0.1";
                loginMessage.data.IMEI = NetworkInfoHelper.imei;
                loginMessage.data.appVersion = NetworkInfoHelper.appVersion;
                // Milliseconds since the Unix epoch, written as a decimal string.
                loginMessage.data.timestamp = String.valueOf(System.currentTimeMillis());
            }
            // 转发消息
            String loginString = gson.toJson(loginMessage);
            // send only queues the frame; a socket that later fails is reported through onFailure,
            // not here.
            webSocket.send(loginString);
            // 登录串含有sfut凭证，不写入日志
            Logger.error("OkWebSocketClient", "loginString sent");
        } catch (Exception e) {
            Logger.error("OkWebSocketClient", "sendLogin failed: " + e.toString());
        }
    }

    /**
     * Built on the first sendEvent and reused after that, so the user, nickname, live id, IMEI and
     * app version are read from their sources only once.
     */
    private LoginResponse2 request = null;

    /**
     * @param typeId 1006 发送心跳     1007 退出
     */
    public void sendEvent(int typeId, StickerInfo sticker) {
        // sticker is only read for codes 1008, 1009, 1011, 1012 and 1013, so it may be null for
        // 1006, 1007 and 1010.
        try {
            if (request == null) {
                request = new LoginResponse2();
                request.data = new LoginResponse2.ChatPayload();
                request.data.content = new ArrayList<LoginResponse2.ChatMessage2>();
                request.userType = "2";
                request.deviceType = "4";
                request.userId = Constants2.loginUserId;
                request.nickName = Constants2.anchorNickName;
                request.data.version = protocolVersion;
                request.data.liveId = Constants2.liveId;
                request.data.liveType = "1";

                request.data.IMEI = NetworkInfoHelper.imei;
                request.data.appVersion = NetworkInfoHelper.appVersion;
            }
            // Only content, id and receiverId are reset here. The 1009 to 1013 branches set type
            // but not typeId, so typeId keeps whatever the last 1006, 1007 or 1008 call set. A
            // code that matches no branch resends the previous type with a new timestamp and
            // token.
            request.data.content.clear();
            request.data.id = "";
            request.data.receiverId = "";
            if (typeId == 1007) {
                request.data.type = "quit";
                request.data.typeId = "9";
            } else if (typeId == 1006) {
                request.data.type = "ping";
                request.data.typeId = "8";
            } else if (typeId == 1008) {
                LoginResponse2.ChatMessage2 message = new LoginResponse2.ChatMessage2();
                // A null sticker here throws inside the try, so the event is logged and not sent.
                message.stickerMode = sticker.stickerMode;
                message.stickerPictureUrl = sticker.stickerPictureUrl;
                message.stickerAction = sticker.stickerAction;
                message.stickerID = sticker.id;
                request.data.content.add(message);
                request.data.type = "sticker";
                request.data.typeId = "5";
            } else if (typeId == 1013) {
                LoginResponse2.ChatMessage2 message = new LoginResponse2.ChatMessage2();
                message.userId = sticker.userId;
                message.mic_state = sticker.micState;
                request.data.content.add(message);
                request.data.type = "mute";
            } else if (typeId == 1009) {
                request.data.type = "notification";
                LoginResponse2.ChatMessage2 message = new LoginResponse2.ChatMessage2();
                message.type = "pkadd";
                message.liveId = sticker.liveId;
                message.pkscreentype = "1";
                request.data.content.add(message);
            } else if (typeId == 1010) {
                request.data.type = "notification";
                LoginResponse2.ChatMessage2 message = new LoginResponse2.ChatMessage2();
                message.type = "pkdelete";
                request.data.content.add(message);
            } else if (typeId == 1011) {
                request.data.type = "gift";
                LoginResponse2.ChatMessage2 message = new LoginResponse2.ChatMessage2();
                message.type = "start_location";
                message.giftMode = "4";
                message.message = sticker.projName;
                message.newCode = sticker.newCode;
                // Both location branches address the message to "all"; every other code sends the
                // empty receiverId set above.
                request.data.receiverId = "all";
                request.data.content.add(message);
            } else if (typeId == 1012) {
                request.data.type = "gift";
                LoginResponse2.ChatMessage2 message = new LoginResponse2.ChatMessage2();
                message.type = "stop_location";
                message.giftMode = "4";
                message.message = sticker.projName;
                message.newCode = sticker.newCode;
                request.data.receiverId = "all";
                request.data.content.add(message);
            }
            // Timestamp and token are refreshed on every call, because the reused request would
            // otherwise carry the values from the previous event.
            request.data.timestamp =  String.valueOf(System.currentTimeMillis());

            // 转发消息
            request.data.token = Constants2.chatToken;
            String sendString = gson.toJson(request);
            // send returns false when the socket is closing or closed, or when its outgoing queue
            // is full; the result is only logged and never retried.
            boolean isSend = webSocket.send(sendString);
            // 发送串含有token，日志中只记录消息类型
            Logger.error("OkWebSocketClient", isSend + "sendString:" + request.data.type);
        } catch (Exception e) {
            Logger.error("OkWebSocketClient", "sendEvent " + typeId + " failed: " + e.toString());
        }
    }
}
