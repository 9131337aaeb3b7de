package com.live.viewer.utils;

import android.os.Handler;

import com.google.gson.Gson;
import com.live.viewer.model.ChatMessageRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One OkHttp WebSocket to the live-room chat server. Each text frame is parsed into a
 * ChatMessageRequest and posted to the handler as message 10005; a failure goes to the
 * ErrorListener, which schedules the reconnect.
 */
public class WebSocketManager {

    public interface ErrorListener {
        void scheduleReconnect();
    }

    private static final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private WebSocket webSocket;
    private ErrorListener errorListener;
    private volatile boolean closedByUser;

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Opens the socket to url; onOpen runs when it is ready to send. */
    public void open(String url, final Handler handler, final Runnable onOpen) {
        closedByUser = false;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                webSocket = socket; // onOpen can run before open() has stored the socket; the login is sent through it
                if (onOpen != null) {
                    onOpen.run();
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                ChatMessageRequest message;
                try {
                    message = gson.fromJson(text, ChatMessageRequest.class);
                } catch (Exception e) {
                    return;
                }
                if (message != null && handler != null) {
                    handler.sendMessage(handler.obtainMessage(10005, message));
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                if (!closedByUser && socket == webSocket && errorListener != null) {
                    final ErrorListener listener = errorListener;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.scheduleReconnect();
                            }
                        });
                    }
                }
            }
        });
    }

    public boolean send(String text) {
        return webSocket != null && webSocket.send(text);
    }

    public void close() {
        closedByUser = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
