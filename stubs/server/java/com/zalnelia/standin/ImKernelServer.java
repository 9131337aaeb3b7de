// Part of the stand-in server (see StandInServer): the chat screens' own HTTP commands that the chat core does not
// call. /AppSdkServelt getUserState (empty data: the account is valid; a user marked invalid gets the notice to show),
// /ClientInterface judgeADUser ("true" for a user marked as an advertiser). Other commands: null (next handler).
package com.zalnelia.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class ImKernelServer implements StandInServer.Handler {
    /** username -> the notice shown when chatting with a user whose account is no longer valid. */
    private final Map<String, String> invalidUsers = new ConcurrentHashMap<>();
    /** usernames flagged as advertisers (the chat screen then offers to report them). */
    private final Map<String, Boolean> advertisers = new ConcurrentHashMap<>();

    /** Marks an account as no longer valid, with the notice the chat screen shows (tests and tools). */
    public void invalidate(String username, String notice) {
        invalidUsers.put(username, notice);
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
