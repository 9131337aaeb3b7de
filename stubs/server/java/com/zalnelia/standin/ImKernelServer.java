// Part of the stand-in server (see StandInServer): the chat screens' own HTTP commands that the chat core does not
// call. /AppSdkServelt getUserState (empty data: the account is valid; else the account's state code, which the app
// turns into the notice it shows),
// /ClientInterface judgeADUser ("true" for a user marked as an advertiser), /AppSdkServelt addCorpusQuestion (keeps a
// question and its answer for the user), getCorpusQuestion (the user's kept questions, in the order added),
// modifyCorpusQuestion (new question and answer for the user's question with that id) and deleteCorpusQuestion (drops
// it); these two answer with the user's remaining questions, or ret_code 0 when the id is not among them.
// POST /external/singlechat-service/v1/instruction/addToFavorites ({username, chatMessage}) keeps the message among
// the user's favorites.
// Other commands: null (next handler).
package com.zalnelia.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class ImKernelServer implements StandInServer.Handler {
    /** username -> state code of an account that is no longer valid (e.g. closed or banned). */
    private final Map<String, String> invalidUsers = new ConcurrentHashMap<>();
    /** usernames flagged as advertisers (the chat screen then offers to report them). */
    private final Map<String, Boolean> advertisers = new ConcurrentHashMap<>();
    /** username -> the questions with answers the user keeps for the welcome message. */
    private final Map<String, JSONArray> corpus = new ConcurrentHashMap<>();
    private final AtomicInteger corpusIds = new AtomicInteger();
    /** username -> the messages (JSON) the user added to favorites. */
    private final Map<String, JSONArray> favorites = new ConcurrentHashMap<>();

    /** Marks an account as no longer valid with a state code (tests and tools). */
    public void invalidate(String username, int state) {
        invalidUsers.put(username, String.valueOf(state));
    }

    public void markAdvertiser(String username) {
        advertisers.put(username, Boolean.TRUE);
    }

    /** The messages a user added to favorites, in the order added. */
    public JSONArray favorites(String username) {
        return favorites.getOrDefault(username, new JSONArray());
    }

    @Override
    public MockResponse handle(Request request) {
        String command = request.param("command");
        if ("/external/singlechat-service/v1/instruction/addToFavorites".equals(request.path)) {
            JSONObject body = com.alibaba.fastjson.JSON.parseObject(request.bodyText());
            String user = body == null ? null : body.getString("username");
            if (user == null || body.getString("chatMessage") == null) return ChatServer.envelope("addToFavorites", 0, "参数错误", null);
            favorites.computeIfAbsent(user, k -> new JSONArray()).add(body.getString("chatMessage"));
            return ChatServer.envelope("addToFavorites", 1, "收藏成功", null);
        }
        if ("/AppSdkServelt".equals(request.path) && "getUserState".equals(command)) {
            String user = ChatServer.decode(request.param("username"));
            return ChatServer.envelope(command, 1, "", invalidUsers.getOrDefault(user == null ? "" : user, ""));
        }
        if ("/ClientInterface".equals(request.path) && "judgeADUser".equals(command)) {
            String user = ChatServer.decode(request.param("username"));
            return ChatServer.envelope(command, 1, "", String.valueOf(user != null && advertisers.containsKey(user)));
        }
        if ("/AppSdkServelt".equals(request.path) && "addCorpusQuestion".equals(command)) {
            String user = ChatServer.decode(request.param("username"));
            JSONObject q = new JSONObject(true);
            q.put("id", corpusIds.incrementAndGet());
            q.put("question", request.param("question"));
            q.put("answer", request.param("answer"));
            q.put("is_show", request.param("is_show"));
            q.put("username", user);
            corpus.computeIfAbsent(user == null ? "" : user, k -> new JSONArray()).add(q);
            return ChatServer.envelope(command, 1, "请求成功", q);
        }
        if ("/AppSdkServelt".equals(request.path) && "getCorpusQuestion".equals(command)) {
            String user = ChatServer.decode(request.param("username"));
            return ChatServer.envelope(command, 1, "请求成功", corpus.getOrDefault(user == null ? "" : user, new JSONArray()));
        }
        if ("/AppSdkServelt".equals(request.path)
                && ("modifyCorpusQuestion".equals(command) || "deleteCorpusQuestion".equals(command))) {
            String user = ChatServer.decode(request.param("username"));
            JSONArray list = corpus.getOrDefault(user == null ? "" : user, new JSONArray());
            JSONObject q = null;
            for (Object o : list) {
                if (String.valueOf(((JSONObject) o).get("id")).equals(request.param("id"))) q = (JSONObject) o;
            }
            if (q == null) return ChatServer.envelope(command, 0, "问答不存在", null);
            if ("deleteCorpusQuestion".equals(command)) {
                list.remove(q);
            } else {
                q.put("question", request.param("question"));
                q.put("answer", request.param("answer"));
            }
            return ChatServer.envelope(command, 1, "请求成功", list);
        }
        return null;
    }
}
