// Stand-in for the app's statistics endpoint sfservice.jsp?messagename=tongjiPageOptInfo: takes the page and
// click events FUTAnalytics uploads (form field "data", a JSON array) and the APM records ApmReporter posts
// ("performance"), keeps them, and answers {"result":"1"} so the app drops what it sent.
package com.zalnelia.standin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class TongjiServer implements StandInServer.Handler {
    private final List<String> received = new ArrayList<>();

    @Override
    public MockResponse handle(Request request) {
        if (!request.path.endsWith("sfservice.jsp") || !"tongjiPageOptInfo".equals(request.param("messagename"))) {
            return null;
        }
        String data = request.param("data") != null ? request.param("data") : request.param("performance");
        if (data == null) {
            return StandInServer.json("{\"result\":\"0\",\"message\":\"no data\"}");
        }
        synchronized (received) {
            received.add(data);
        }
        return StandInServer.json("{\"result\":\"1\"}");
    }

    /** The "data" / "performance" fields received so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
