/*
 * Wraps one OkHttp WebSocket at a time. setParams must run before connect; connect opens a socket
 * with the extra headers, incoming text goes to the handler, and send writes text frames. Loss
 * from a remote close or a failure is funnelled through lost, which reports only for the current
 * socket and at most once per connect. disconnect marks the close as the user's, so no callback
 * follows it.
 */
package com.im.core.manager.message;

import com.im.core.utils.IMUtilsLog;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * 聊天长连接（文本帧WebSocket），基于okhttp。回调在okhttp的读线程上执行。
 * 连接失败或被关闭时回调一次onErrorDisConnectNew；主动disconnect不回调。
 */
public class WebSocketClient {

    public interface Handler {
        void onConnectNew();

        void onMessageNew(String message);

        void onErrorDisConnectNew(String error);
    }

    /**
     * One client is shared by every instance; a read timeout of 0 disables it, so an idle
     * long-lived connection is not dropped by OkHttp.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private URI uri;
    private Handler handler;
    private List<BasicNameValuePair> extraHeaders;
    private volatile WebSocket webSocket;
    private volatile boolean closedByUser;
    /**
     * Guarded by the instance monitor; set once a loss has been reported and cleared by connect.
     */
    private boolean lost;

    public void setParams(URI uri, Handler handler, List<BasicNameValuePair> extraHeaders) {
        this.uri = uri;
        this.handler = handler;
        this.extraHeaders = extraHeaders;
    }

    public synchronized void connect() {
        // Resetting both flags lets the same object reconnect after a loss or a disconnect.
        closedByUser = false;
        lost = false;
        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                // Headers with a null value are skipped because OkHttp's addHeader rejects null.
                if (header.getValue() != null) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        // Replacing webSocket makes lost ignore any later callbacks from the previous socket.
        webSocket = HTTP_CLIENT.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (!closedByUser) handler.onConnectNew();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (!closedByUser) handler.onMessageNew(text);
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the peer's close with the same code to finish the handshake, then
                // reports the loss without waiting for onClosed.
                socket.close(code, reason);
                lost(socket, "closed " + code + " " + reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                lost(socket, String.valueOf(t));
            }
        });
    }

    private void lost(WebSocket socket, String error) {
        synchronized (this) {
            // Ignores a user close, a loss already reported, and a stale socket; for example,
            // onClosing followed by onFailure on the same socket reports only once.
            if (closedByUser || lost || socket != webSocket) {
                return;
            }
            lost = true;
            webSocket = null;
        }
        // The handler runs outside the lock, so other threads calling connect or disconnect are
        // not blocked while it works.
        IMUtilsLog.log("WebSocketClient", "socket断开:" + error);
        handler.onErrorDisConnectNew(error);
    }

    /**
     * 未连接或发送队列已满时返回false
     */
    public boolean send(String message) {
        // A local copy is used because disconnect may null the field between the check and the
        // send.
        WebSocket socket = webSocket;
        return socket != null && socket.send(message);
    }

    public synchronized void disconnect() {
        closedByUser = true;
        WebSocket socket = webSocket;
        webSocket = null;
        if (socket != null) {
            // 1000 is a normal closure; closedByUser was set first, so the resulting onClosing or
            // onFailure is ignored.
            socket.close(1000, "disconnect");
        }
    }
}
