package com.live.viewer.utils;

import android.os.Handler;

import com.google.gson.Gson;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.UserInfo;
import com.live.viewer.model.ChatMessageRequest;

import java.util.ArrayList;

/**
 * The viewer's live-room chat connection (one per process). Frames share the envelope of
 * ChatMessageRequest: login on open, then ping (heartbeat), publicChat, gift, like and quit, each
 * stamped with the token that the loginResponse gave (kept in LiveConstants.chatRoomCover).
 */
public class ChatManager2 {
    /** Live id of the open connection; "0" once the connection was closed for this viewer. */
    public static String currentLiveId = "";
    /** Heartbeat period; the handler's message 10006 sends the next ping. */
    public static final long HEARTBEAT_MILLIS = 20 * 1000;

    private static ChatManager2 instance;
    private final Gson gson = new Gson();
    private WebSocketManager socket = new WebSocketManager();

    public static synchronized ChatManager2 getInstance() {
        if (instance == null) {
            instance = new ChatManager2();
        }
        return instance;
    }

    public WebSocketManager getSocket() {
        return socket;
    }

    /** Opens the chat socket for the current live and logs in when it opens. */
    public void connect(Handler handler) {
        socket.close();
        socket = new WebSocketManager();
        currentLiveId = LiveConstants.zhiboIdKeyValue;
        socket.open(LiveConstants.chatServerUrl, handler, new Runnable() {
            @Override
            public void run() {
                send("login", "2", null, null);
            }
        });
    }

    /** Sends one ping and schedules the next one. */
    public void startHeartbeat(Handler handler) {
        send("ping", "8", null, null);
        if (handler != null) {
            handler.removeMessages(10006);
            handler.sendEmptyMessageDelayed(10006, HEARTBEAT_MILLIS);
        }
    }

    public void sendChat(String text) {
        ChatMessageRequest r = new ChatMessageRequest();
        send("publicChat", "3", r.new ChatMessageItem(text), "all");
    }

    /** categoryId indexes GiftUtils.giftNames; 8 is a money reward of quantity (yuan). */
    public void sendGift(int categoryId, int quantity) {
        sendGift(categoryId, String.valueOf(quantity));
    }

    public void sendGift(int categoryId, String quantity) {
        ChatMessageRequest r = new ChatMessageRequest();
        ChatMessageRequest.ChatMessageItem item;
        if (categoryId >= 0 && categoryId < GiftUtils.giftNames.length) {
            item = r.new ChatMessageItem("live_gift", quantity, "个", GiftUtils.giftNames[categoryId], "1", "", "");
        } else {
            item = r.new ChatMessageItem("live_reward", quantity, "元", "打赏", "3", "", "");
        }
        send("gift", "4", item, "all");
    }

    public void sendLike(String count) {
        ChatMessageRequest r = new ChatMessageRequest();
        ChatMessageRequest.ChatMessageItem item = r.new ChatMessageItem("");
        item.likeCount = count;
        send("like", "6", item, "all");
    }

    /** Says goodbye to the room and stops the heartbeat. */
    public void quit(Handler handler) {
        if (handler != null) {
            handler.removeMessages(10006);
        }
        send("quit", "9", null, null);
    }

    /** Drops the connection (it is opened again by connect). */
    public void release() {
        socket.close();
    }

    /** Drops the connection and marks it closed for this viewer, so the page checks again on resume. */
    public void close() {
        socket.close();
        currentLiveId = "0";
    }

    private void send(String type, String typeId, ChatMessageRequest.ChatMessageItem item, String receiverId) {
        ChatMessageRequest r = new ChatMessageRequest();
        UserInfo user = BaseApplication.getInstance() == null ? null : BaseApplication.getInstance().getLoginUser();
        r.userId = user != null ? user.userid : "";
        r.nickName = user != null ? LiveConstants.chatRoomNotice : "";
        r.userType = user != null ? "1" : "0";
        r.deviceType = "4";
        ChatMessageRequest.ChatMessageData data = r.new ChatMessageData();
        data.type = type;
        data.typeId = typeId;
        data.liveId = currentLiveId;
        data.liveType = "0";
        data.playId = LiveConstants.chatRoomTitle;
        data.receiverId = receiverId;
        data.token = LiveConstants.chatRoomCover;
        data.sfut = user != null ? user.sfut_cookie : "";
        data.version = "1.0.2";
        data.timestamp = String.valueOf(System.currentTimeMillis());
        data.content = new ArrayList<ChatMessageRequest.ChatMessageItem>();
        if (item != null) {
            data.content.add(item);
        }
        r.data = data;
        socket.send(gson.toJson(r));
    }
}
