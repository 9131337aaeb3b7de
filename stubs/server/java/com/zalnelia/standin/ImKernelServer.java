// Part of the stand-in server (see StandInServer): the chat screens' own HTTP commands that the chat core does not
// call. /AppSdkServelt getUserState (empty data: the account is valid; else the account's state code, which the app
// turns into the notice it shows),
// /ClientInterface judgeADUser ("true" for a user marked as an advertiser). Other commands: null (next handler).
package com.zalnelia.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class ImKernelServer implements StandInServer.Handler {
    /** username -> state code of an account that is no longer valid (e.g. closed or banned). */
    private final Map<String, String> invalidUsers = new ConcurrentHashMap<>();
    /** usernames flagged as advertisers (the chat screen then offers to report them). */
    private final Map<String, Boolean> advertisers = new ConcurrentHashMap<>();

    /** Marks an account as no longer valid with a state code (tests and tools). */
    public void invalidate(String username, int state) {
        invalidUsers.put(username, String.valueOf(state));
    }

    public void markAdvertiser(String username) {
        advertisers.put(username, Boolean.TRUE);
    }

    @Override
    public MockResponse handle(Request request) {
        String command = request.param("command");
        if ("/AppSdkServelt".equals(request.path) && "getUserState".equals(command)) {
            String user = ChatServer.decode(request.param("username"));
            return ChatServer.envelope(command, 1, "", invalidUsers.getOrDefault(user == null ? "" : user, ""));
        }
        if ("/ClientInterface".equals(request.path) && "judgeADUser".equals(command)) {
            String user = ChatServer.decode(request.param("username"));
            return ChatServer.envelope(command, 1, "", String.valueOf(user != null && advertisers.containsKey(user)));
        }
        return null;
    }
}
