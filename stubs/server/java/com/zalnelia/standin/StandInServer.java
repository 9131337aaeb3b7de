// Stand-in for the app's servers (chat dispatch + WebSocket, the chat's /AppSdkServelt commands, file storage,
// and, registered by other parts, their own HTTP and WebSocket APIs): one small program on okhttp's MockWebServer,
// HTTP and WebSocket on one port. Each part plugs in a Handler; state lives in the handlers.
package com.zalnelia.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServer {

    /** One part of the server. Returns null when the request is not its own, so the next handler is asked. */
    public interface Handler {
        MockResponse handle(Request request) throws Exception;
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /** The messagenames (or paths) a test makes fail: their calls are answered 500, as by a failing server. */
    public final Set<String> failing = new CopyOnWriteArraySet<>();

    public StandInServer() {
        // One line per part; the first handler that answers wins.
        add(new FileStore());
        add(new ChatServer(this));
        add(new ImKernelServer());
        add(new RtcServer(this));
        add(new TongjiServer());
        add(new HostAccountServer(this)); // before AnchorServer: the host's own login calls on sfservice.jsp
        add(new AnchorServer(this));
        add(new LiveRoomChatServer(this));
        add(new MusicServer(this));
        add(new HostApiServer());
        add(new HostScreensServer(this));
        add(new ViewerServer(this));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                Request request = new Request(recorded);
                if (failing.contains(request.param("messagename")) || failing.contains(request.path)) return new MockResponse().setResponseCode(500).setBody("failing");
                try {
                    for (Handler handler : handlers) {
                        MockResponse response = handler.handle(request);
                        if (response != null) return response;
                    }
                    return new MockResponse().setResponseCode(404).setBody("no handler for " + request.path);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    public StandInServer add(Handler handler) {
        handlers.add(handler);
        return this;
    }

    /** The registered handler of that type (for tests and for handlers that share state), or null. */
    public <T> T handler(Class<T> type) {
        for (Handler handler : handlers) {
            if (type.isInstance(handler)) return type.cast(handler);
        }
        return null;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public StandInServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public StandInServer start() throws IOException {
        return start(0);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** Base address without a trailing slash, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The same address for WebSockets, e.g. ws://127.0.0.1:8080 */
    public String wsUrl() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(body);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + s.url());
        Thread.currentThread().join();
    }
}
