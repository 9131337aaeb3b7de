// Stand-in for the host app's short-video API behind its screens (sfservice.jsp, sf2014.jsp, txycommon.jsp,
// jspatch.jsp): home channels (with the live button's page of AnchorServer's lives; 直播's modules from its categories; 榜单's two rankings), city / follow / user video lists (each video's upload time as "N天前"), video detail (with its 举报 page), likes, collections, comments,
// publishing (with its community and label pickers), deleting, user info (AnchorServer's anchors too; with its wallet and coupon pages), search and its as-you-type tips (its videos; AnchorServer's lives, anchors and
// projects), the live tab's categories (AnchorServer's, with their tags), the sharer behind a share link, the city list, the deep links' route table and the update check. It keeps users, videos, likes,
// collections and comments
// in memory (follows are ViewerServer's) and answers from them. Every request must carry a valid "wirelesscode"
// (RequestSignature); a bad one is refused. Tests seed it through user(..), video(..) and setLatestVersion(..).
package com.zalnelia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class HostScreensServer implements StandInServer.Handler {
    private static final List<String> PATHS = Arrays.asList("sfservice.jsp", "sf2014.jsp", "txycommon.jsp", "jspatch.jsp");
    private static final Set<String> CALLS = new HashSet<>(Arrays.asList("GetShowLevelInfo", "shakingRoom_cityList",
            "shakingRoom_focusUsersZalnelia", "shakingRoom_list", "shakingRoom_detail", "shakingRoom_agree",
            "shakingRoom_collect_add", "shakingRoom_collect_delete", "shakingRoom_collect_mySelect", "shakingRoom_del",
            "shakingRoom_commentList", "shakingRoom_commentAdd", "esf_updatevInfohits", "shakingRoom_publish",
            "findUserInfo", "NewClientUpdate", "live_searchDetail", "shakingRoom_searchlist", "city_getCityList", "live_categoryList",
            "live_getLoupan", "shakingRoom_shareUsers", "shakingRoom_tips", "esf_keyWordSearch", "esf_getLoupanSearch", "shakingRoom_getLabelList",
            "msc_p2pconfig"));
    /** The app's share links (RecommendLinkHandler reads them back from the clipboard): this prefix and the video id. */
    private static final String SHARE_LINK = "https://u.shortlink.example/s/";
    /** The deep links' route table msc_p2pconfig serves (the app's own asset, read from the working directory) and its version. */
    private static final String ROUTES = "src/main/assets/waptoapp";
    private static final String ROUTES_VERSION = "1";

    private final Gson gson = new Gson();
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger(7000);
    /** userid -> user (userid, username, nickname, avatar; HostAccountServer adds what the user edits). */
    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** Newest first. */
    private final List<Map<String, Object>> videos = new ArrayList<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** user -> video id -> collection id */
    private final Map<String, Map<String, String>> collections = new HashMap<>();
    private final Map<String, List<Map<String, String>>> comments = new HashMap<>();
    /** The labels a video can be published under. */
    private final List<String> labels = new ArrayList<>(Arrays.asList("学区房", "地铁房", "精装修"));
    private String latestVersion;
    private boolean forceUpdate;
    /** live category id -> the template 直播's module of it shows its lives in (1 老样式 unless set, 2 新样式, 3 瀑布). */
    private final Map<String, Integer> liveTemplates = new HashMap<>();

    public HostScreensServer(StandInServer server) {
        this.server = server;
    }

    /** 首页's 直播 channel shows the live category's lives in that template (showTemplate); only tests call it. */
    public synchronized void showLivesAs(String categoryId, int showTemplate) {
        liveTemplates.put(categoryId, showTemplate);
    }

    /** Adds or replaces a user. */
    public synchronized void user(String userid, String nickname, String avatar) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userid", userid);
        u.put("username", "u" + userid);
        u.put("imUserName", "l:u" + userid); // the chat name the app logs the user in with ("l:" + username)
        u.put("nickname", nickname);
        u.put("avatar", avatar);
        users.put(userid, u);
    }

    /** Adds an approved video of the user in the city; returns its id. */
    public synchronized String video(String passportId, String city, String content) {
        Map<String, String> p = new HashMap<>();
        p.put("passportId", passportId);
        p.put("city", city);
        p.put("content", content);
        p.put("mediaId", "v" + ids.get() + ".mp4");
        return publish(p);
    }

    /** The user collects the video, as shakingRoom_collect_add does. */
    public synchronized void collect(String userid, String videoId) {
        collections.computeIfAbsent(userid, k -> new LinkedHashMap<>()).putIfAbsent(videoId, String.valueOf(ids.incrementAndGet()));
    }

    /** The version NewClientUpdate offers to older clients (null: none). */
    public synchronized void setLatestVersion(String version, boolean force) {
        latestVersion = version;
        forceUpdate = force;
    }

    /** The texts of the user's videos, newest first. */
    public synchronized List<String> videosOf(String passportId) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> v : videos) if (eq(v.get("passportId"), passportId)) out.add((String) v.get("content"));
        return out;
    }

    /** How often the video was played (esf_updatevInfohits). */
    public synchronized String hitsOf(String videoId) {
        return (String) find(videoId).get("hits");
    }

    public synchronized List<String> commentsOf(String videoId) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> c : comments.getOrDefault(videoId, Collections.emptyList())) out.add(c.get("content"));
        return out;
    }

    @Override
    public MockResponse handle(Request r) {
        String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        if ("wallet.html".equals(p) || "coupons.html".equals(p)) return pocketPage(p, r.param("userid"));
        if ("lives.html".equals(p)) return livesPage();
        if ("tousu.html".equals(p)) return htmlPage("举报", "<p>请选择举报原因</p><ul><li>虚假房源</li><li>广告营销</li><li>违法违规</li></ul>"); // shakingRoom_detail's tousuurl, a video's 举报
        if (p.startsWith("live/") && !p.contains(".")) return livePage(p.substring(5));
        if (!PATHS.contains(p)) return null;
        String m = "jspatch.jsp".equals(p) ? "jspatch" : r.param("messagename");
        if (m == null || (!CALLS.contains(m) && !"jspatch".equals(m))) return null;
        if (!RequestSignature.check(r.params)) {
            return StandInServer.json("{\"code\":\"-1\",\"message\":\"bad signature\"}");
        }
        Object answer;
        synchronized (this) {
            answer = answer(m, r);
        }
        return StandInServer.json(gson.toJson(answer));
    }

    private Object answer(String m, Request r) {
        String userid = first(r.param("passportId"), r.param("userid"), r.param("userId"), r.param("Userid"));
        switch (m) {
            case "jspatch":
                return map("ptpUpdate", ROUTES_VERSION.equals(r.param("ptpVersion")) ? "0" : "1", "ptpVersion", ROUTES_VERSION, "doufangtime", "5", "performance_launchtime_sholudMonitor", "1",
                        "performance_apmlag_sholudMonitor", "1", "performance_apmlag_dropframe", "15");
            case "msc_p2pconfig":
                try {
                    return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ROUTES)), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            case "GetShowLevelInfo": {
                List<Object> channels = new ArrayList<>();
                channels.add(map("pageid", "1", "name", "推荐", "identifycode", "tuijian", "showName", "推荐", "template", "4"));
                channels.add(map("pageid", "2", "name", "同城", "identifycode", "tongcheng", "showName", "同城", "template", "4"));
                // 直播: a module per live category (AnchorServer's; titled, with 更多直播 opening HomeLiveActivity), then the
                // anchors ("host") and the pictures ("pic"), untitled; ViewerServer's shakingRoom_zalneliaHomeList fills them
                List<Object> modules = new ArrayList<>();
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, Object> c : anchor.categories) {
                        String id = String.valueOf(c.get("id")), name = String.valueOf(c.get("name"));
                        modules.add(map("id", id, "name", name, "showName", name, "categoryids", id, "identifycode", "zhibo", "more", "1", "location", "1", "showTemplate", liveTemplates.getOrDefault(id, 1)));
                    }
                }
                modules.add(map("id", "host", "name", "主播", "showName", "0", "identifycode", "zhibo"));
                modules.add(map("id", "pic", "name", "图片", "showName", "0", "identifycode", "zhibo", "showTemplate", 6));
                // its code is the one under which the app also shows the brand logos placed (addAd("brandlogo", city, url))
                channels.add(map("pageid", "3", "name", "直播", "identifycode", "df_sy^zb_app", "showName", "直播", "template", "1", "childList", modules));
                // 榜单: ViewerServer's GetLivePopularityRank and GetVodInfoRank, each section shown with at least 10 items
                channels.add(map("pageid", "4", "name", "榜单", "identifycode", "bangdan", "showName", "榜单", "template", "3",
                        "childList", Arrays.asList(map("name", "人气直播", "shownum", 10), map("name", "精彩回放", "shownum", 10))));
                return map("code", "100", "data", channels, "wap_liveUrl", server.url() + "/lives.html");
            }
            case "shakingRoom_cityList":
                return page(r, filter(v -> "tongcheng".equals(r.param("identifycode")) ? eq(v.get("city"), r.param("city")) : true), userid);
            case "shakingRoom_focusUsersZalnelia": {
                Set<String> followed = followsOf(userid);
                return page(r, filter(v -> followed.contains(v.get("passportId"))), userid);
            }
            case "shakingRoom_list": // passportId names the publisher; a viewer's "userid" (the feed's video list) sees the videos as theirs
                return page(r, filter(v -> eq(v.get("passportId"), r.param("passportId"))), first(r.param("userid"), userid));
            case "shakingRoom_collect_mySelect": {
                Map<String, String> mine = collections.getOrDefault(userid, Collections.emptyMap());
                return page(r, filter(v -> mine.containsKey(v.get("id"))), userid);
            }
            case "shakingRoom_detail": {
                Map<String, Object> v = find(r.param("id"));
                if (v == null) return map("code", "0", "message", "视频不存在");
                return map("code", "1", "tousuurl", server.url() + "/tousu.html", "data", view(v, userid));
            }
            case "shakingRoom_agree": {
                Map<String, Object> v = find(r.param("zalneLiaId"));
                if (v == null) return map("code", 0, "message", "视频不存在");
                String who = first(userid, r.param("imei"));
                Set<String> set = likes.computeIfAbsent((String) v.get("id"), k -> new HashSet<>());
                boolean liked = set.add(who);
                if (!liked) set.remove(who);
                return map("code", 1, "message", liked ? "点赞成功" : "取消点赞成功", "data", String.valueOf(set.size()));
            }
            case "shakingRoom_collect_add": {
                if (userid == null || find(r.param("id")) == null) return map("result", map("result_code", "000", "message", "收藏失败"));
                Map<String, String> mine = collections.computeIfAbsent(userid, k -> new LinkedHashMap<>());
                String existing = mine.get(r.param("id"));
                if (existing != null) return map("result", map("result_code", "001", "message", "已收藏", "myselectid", existing));
                String sid = String.valueOf(ids.incrementAndGet());
                mine.put(r.param("id"), sid);
                return map("result", map("result_code", "100", "myselectid", sid));
            }
            case "shakingRoom_collect_delete": {
                Map<String, String> mine = collections.getOrDefault(r.param("UserID"), Collections.emptyMap()); // the app sends UserID and Myselectid
                String vid = null;
                for (Map.Entry<String, String> e : mine.entrySet()) if (e.getValue().equals(r.param("Myselectid"))) vid = e.getKey();
                if (vid == null) return map("result", map("result_code", "000", "message", "取消收藏失败"));
                mine.remove(vid);
                return map("result", map("result_code", "100"));
            }
            case "shakingRoom_del": {
                Map<String, Object> v = find(r.param("zalneliaId")); // the app names the video zalneliaId and its publisher publisherPassportId
                if (v == null || !eq(v.get("passportId"), r.param("publisherPassportId"))) return map("code", 0, "message", "删除失败");
                videos.remove(v);
                return map("code", 1, "message", "删除成功");
            }
            case "esf_updatevInfohits": {
                Map<String, Object> v = null; // the app names the played video by its address (inputstr)
                for (Map<String, Object> w : videos) if (eq(w.get("url"), r.param("inputstr"))) v = w;
                if (v != null) v.put("hits", String.valueOf(Integer.parseInt((String) v.get("hits")) + 1));
                return map("code", v == null ? 0 : 1);
            }
            case "shakingRoom_commentList": {
                List<Map<String, String>> list = comments.getOrDefault(r.param("vid"), new ArrayList<>());
                return map("code", "100", "total", String.valueOf(list.size()), "list", list);
            }
            case "shakingRoom_commentAdd": {
                Map<String, String> u = users.get(userid);
                String content = r.param("content");
                if (u == null || find(r.param("vid")) == null || content == null || content.trim().isEmpty()) {
                    return map("code", "0", "message", u == null ? "请先登录" : "点评失败");
                }
                Map<String, String> c = new LinkedHashMap<>();
                c.put("id", String.valueOf(ids.incrementAndGet()));
                c.put("content", content.trim());
                c.put("user_id", userid);
                c.put("user_name", u.get("username"));
                c.put("nickname", u.get("nickname"));
                c.put("avatar", u.get("avatar"));
                c.put("add_time", "刚刚");
                comments.computeIfAbsent(r.param("vid"), k -> new ArrayList<>()).add(0, c);
                return map("code", "100", "message", "点评成功");
            }
            case "shakingRoom_publish": {
                Map<String, String> p = new HashMap<>();
                try {
                    JsonObject json = JsonParser.parseString(r.param("json")).getAsJsonObject();
                    for (String k : json.keySet()) p.put(k, json.get(k).isJsonNull() ? null : json.get(k).getAsString());
                } catch (RuntimeException e) {
                    return map("code", 0, "message", "参数错误");
                }
                if (p.get("passportId") == null || p.get("mediaId") == null) return map("code", 0, "message", "发布失败");
                return map("code", 1, "data", publish(p));
            }
            case "live_categoryList": {
                List<Object> top = new ArrayList<>();
                top.add(map("id", "17", "name", "关注", "identifycode", "guanzhu", "isSelected", "0"));
                top.add(map("id", "18", "name", "直播", "identifycode", "zhibo", "isSelected", "1"));
                // the live categories (AnchorServer's) in the live list's header, each opening its own lives
                List<Object> categories = new ArrayList<>();
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, Object> c : anchor.categories) {
                        List<Object> tags = new ArrayList<>();
                        for (Object t : (List<?>) c.get("tagsData")) {
                            Map<?, ?> tag = (Map<?, ?>) t;
                            tags.add(map("id", String.valueOf(tag.get("id")), "name", String.valueOf(tag.get("name")), "param", "tagid=" + tag.get("id"), "isSelected", "0"));
                        }
                        categories.add(map("id", String.valueOf(c.get("id")), "name", String.valueOf(c.get("name")), "param", "categoryid=" + c.get("id"),
                                "isSelected", "0", "childList", tags));
                    }
                }
                return map("topCategory", top, "preXCategories", categories, "moreCategories", new ArrayList<>());
            }
            case "city_getCityList": {
                List<Object> all = new ArrayList<>();
                // in pinyin order, which the letter headers rely on
                String[][] cities = {{"北京", "bj"}, {"成都", "cd"}, {"广州", "gz"}, {"杭州", "hz"}, {"上海", "sh"}, {"深圳", "sz"}, {"武汉", "wh"}, {"西安", "xa"}};
                for (String[] c : cities) all.add(map("name", c[0], "pinyin", c[1], "firstLetterOfPinyin", c[1].substring(0, 1).toUpperCase()));
                return map("allCitys", all, "hotCitys", Arrays.asList(all.get(0), all.get(4), all.get(2), all.get(5)), "weilai", "");
            }
            case "live_searchDetail": {
                // the anchors (AnchorServer's) whose name holds the word
                String q = first(r.param("q"), "");
                List<Object> hosts = new ArrayList<>();
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null && !q.isEmpty()) synchronized (anchor) {
                    for (Map<String, String> a : anchor.anchors.values()) {
                        if (String.valueOf(a.get("nickname")).contains(q) || String.valueOf(a.get("username")).contains(q)) {
                            hosts.add(map("userid", a.get("userid"), "username", a.get("nickname"), "hostavatar", a.get("avatar")));
                        }
                    }
                }
                int page = Math.max(1, toInt(r.param("page"), 1)), size = Math.max(1, toInt(r.param("pagesize"), 20)); // the anchors of page `page`
                return map("zalnelia_count", String.valueOf(filter(v -> matches(v, q)).size()), "zhibo_count", String.valueOf(lives(q).size()),
                        "hosttotal", String.valueOf(hosts.size()), "hostHits", hosts.subList(Math.min(hosts.size(), (page - 1) * size), Math.min(hosts.size(), page * size)));
            }
            case "esf_keyWordSearch": {
                // the publish page's community picker: AnchorServer's projects whose name holds the word
                String q = first(r.param("q"), "");
                List<Object> hit = new ArrayList<>();
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null && !q.isEmpty()) synchronized (anchor) {
                    for (Map<String, String> p : anchor.projects) if (p.get("projname").contains(q)) hit.add(p);
                }
                return map("hits", map("query", q, "hit", hit));
            }
            case "esf_getLoupanSearch": {
                // nearby communities: those of the located city
                List<Object> near = new ArrayList<>();
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, String> p : anchor.projects) {
                        if (!eq(p.get("city"), r.param("city"))) continue;
                        Map<String, String> row = new LinkedHashMap<>(p);
                        row.put("projcode", p.get("newcode")); // the nearby list reads the code under this name
                        near.add(row);
                    }
                }
                return map("houses", map("houseinfo", near));
            }
            case "shakingRoom_getLabelList":
                return map("size", labels.size(), "data", labels);
            case "live_getLoupan": {
                // AnchorServer's projects whose name holds the word, with the lives bound to them and their anchors
                String q = first(r.param("q"), "");
                List<Object> hits = new ArrayList<>();
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null && !q.isEmpty()) synchronized (anchor) {
                    for (Map<String, String> p : anchor.projects) {
                        if (!p.get("projname").contains(q)) continue;
                        Set<String> lives = new HashSet<>(), hosts = new HashSet<>();
                        for (Map.Entry<String, List<Map<String, String>>> bound : anchor.houses.entrySet()) {
                            Map<String, String> l = anchor.lives.get(bound.getKey());
                            for (Map<String, String> h : bound.getValue()) {
                                if (l != null && !"1".equals(l.get("deleted")) && p.get("newcode").equals(h.get("houseCode"))) {
                                    lives.add(bound.getKey());
                                    hosts.add(l.get("hostuserid"));
                                }
                            }
                        }
                        hits.add(map("projname", p.get("projname"), "newcode", p.get("newcode"), "zhibo_count", lives.size(), "zhubo_count", hosts.size()));
                    }
                }
                int page = toInt(r.param("page"), 1), size = toInt(r.param("pagesize"), 20);
                return map("query", q, "total", hits.size(), "page", page, "pagesize", size,
                        "tipHits", hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size)));
            }
            case "shakingRoom_tips": {
                // the lives, AnchorServer's projects and the videos whose title holds the typed word
                String q = first(r.param("q"), "");
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> l : lives(q)) {
                    Map<String, Object> hit = new LinkedHashMap<>();
                    for (String k : new String[]{"rectype", "channelname", "zhiboid", "streamid", "livestatus", "screentype", "multitype", "hostuserid", "liveurl"}) hit.put(k, l.get(k));
                    hits.add(hit);
                }
                String type = "", newcode = "";
                AnchorServer anchor = server.handler(AnchorServer.class);
                if (anchor != null && !q.isEmpty()) synchronized (anchor) {
                    for (Map<String, String> p : anchor.projects) {
                        if (!p.get("projname").contains(q)) continue;
                        hits.add(map("word", p.get("projname"), "wordtype", "loupan", "newcode", p.get("newcode"), "datatype", "all"));
                        if (p.get("projname").equals(q)) { // the word names a project: the search opens on it
                            type = "loupan";
                            newcode = p.get("newcode");
                        }
                    }
                }
                for (Map<String, Object> v : filter(v -> matches(v, q))) hits.add(map("word", v.get("content"), "datatype", "all"));
                int size = toInt(r.param("pagesize"), 20);
                return map("query", q, "input_type", type, "input_newcode", newcode, "total", hits.size(), "page", 1, "pagesize", size,
                        "tipHits", hits.subList(0, Math.min(size, hits.size())));
            }
            case "shakingRoom_shareUsers": {
                // who shared the video of the link, for the recommend dialog
                String link = first(r.param("wapurl"), "");
                Map<String, Object> v = link.startsWith(SHARE_LINK) ? find(link.substring(SHARE_LINK.length())) : null;
                if (v == null) return map("url", "");
                return map("userid", v.get("passportId"), "realName", v.get("realName"), "headimg", v.get("headPortraitUrl"),
                        "headtxt", "分享了视频：" + v.get("content"), "buttontxt", "去看看", "url", link);
            }
            case "shakingRoom_searchlist": {
                boolean live = "zhibo".equals(r.param("rectype"));
                boolean hosts = r.param("rectype") == null && userid != null; // a page's 直播 tab: the user's own lives
                if (!live && !hosts && !"zalnelia".equals(r.param("rectype"))) return map("code", "1", "total", "0", "dataList", new ArrayList<>());
                String q = first(r.param("q"), "");
                List<Map<String, Object>> hits = hosts ? lives("", userid) : live ? lives(q) : filter(v -> matches(v, q));
                int page = toInt(r.param("page"), 1), size = toInt(r.param("pagesize"), 20);
                List<Object> rows = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                    if (live || hosts) {
                        rows.add(hits.get(i));
                        continue;
                    }
                    Map<String, Object> v = view(hits.get(i), null);
                    rows.add(map("rectype", "zalnelia", "douid", v.get("id"), "title", v.get("content"), "coverimgurl",
                            v.get("videoImgurl"), "xsize", v.get("xsize"), "ysize", v.get("ysize"), "likeCount", v.get("likeCount"),
                            "photo", v.get("headPortraitUrl")));
                }
                return map("code", "1", "total", String.valueOf(hits.size()), "pages", String.valueOf((hits.size() + size - 1) / size),
                        "dataList", rows);
            }
            case "findUserInfo": {
                Map<String, String> u = users.get(userid);
                // the chat's user page asks by user name (the chat name without its "l:")
                if (r.param("username") != null) for (Map<String, String> each : users.values()) if (r.param("username").equals(each.get("username"))) u = each;
                if (u == null) u = anchorUser(userid); // an anchor's page (from the lives and the search's 主播)
                if (u == null) return map("solvivo_passport", map("common", Collections.singletonList(map("return_result", "0", "error_reason", "用户不存在"))));
                Map<String, Object> info = new LinkedHashMap<>(u);
                info.put("return_result", "100");
                info.put("focusnum", String.valueOf(followsOf(userid).size()));
                info.put("fansnum", String.valueOf(fansOf(userid)));
                info.put("accMoneywap", server.url() + "/wallet.html?userid=" + u.get("userid"));
                info.put("couponwap", server.url() + "/coupons.html?userid=" + u.get("userid"));
                return map("solvivo_passport", map("common", Collections.singletonList(info)));
            }
            case "NewClientUpdate": {
                String current = r.header("version");
                if (latestVersion == null || compare(latestVersion, current == null ? "0" : current) <= 0) return map("code", "100");
                return map("code", "100", "newversion", latestVersion, "isupdate", forceUpdate ? "1" : "0",
                        "url", server.url() + "/files/zalnelia-" + latestVersion + ".apk", "size", "20M", "describe", "新版本 " + latestVersion);
            }
            default:
                return null;
        }
    }

    /** 我的's 钱包 and 优惠券 pages (findUserInfo's accMoneywap / couponwap): the user's balance or taken coupons (ViewerServer's). */
    private MockResponse pocketPage(String p, String userid) {
        ViewerServer viewer = server.handler(ViewerServer.class);
        String title, body;
        synchronized (viewer) {
            if ("wallet.html".equals(p)) {
                title = "我的钱包";
                body = "<p>余额：" + viewer.balances.getOrDefault(userid, 0) + " 元</p>";
            } else {
                title = "优惠券";
                StringBuilder list = new StringBuilder();
                for (ViewerServer.RedPacket c : viewer.coupons.values()) if (c.users.contains(userid)) list.append("<li>").append(c.discount).append("</li>");
                body = list.length() == 0 ? "<p>暂无优惠券</p>" : "<ul>" + list + "</ul>";
            }
        }
        return htmlPage(title, body);
    }

    /** A plain HTML page (UTF-8) with that title and body, as the stand-ins' web pages are served. */
    static MockResponse htmlPage(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    /** A live's link into its room (the waptoapp route zhiboroom), named by its title and anchor. */
    private static String liveLink(Map<String, String> l) {
        return "<a href=\"zalnelia://waptoapp/zhiboroom?liveid=" + l.get("zhiboid") + "\">" + l.get("channelname") + " · " + l.get("hostnickname") + "</a>";
    }

    /** 首页's live button (GetShowLevelInfo's wap_liveUrl): AnchorServer's lives, each a link into its room (the waptoapp route zhiboroom). */
    private MockResponse livesPage() {
        StringBuilder list = new StringBuilder();
        AnchorServer anchor = server.handler(AnchorServer.class);
        if (anchor != null) synchronized (anchor) {
            for (Map<String, String> l : anchor.lives.values()) {
                if ("1".equals(l.get("deleted"))) continue;
                list.insert(0, "<li>" + liveLink(l) + "</li>");
            }
        }
        return htmlPage("直播", list.length() == 0 ? "<p>暂无直播</p>" : "<ul>" + list + "</ul>");
    }

    /** A live's share page (AnchorServer's liveurl, as shared into a chat): its title and a link into its room. */
    private MockResponse livePage(String zhiboid) {
        AnchorServer anchor = server.handler(AnchorServer.class);
        Map<String, String> l = anchor == null ? null : anchor.live(zhiboid);
        if (l == null) return null;
        return htmlPage(l.get("channelname"), liveLink(l));
    }

    private String publish(Map<String, String> p) {
        String id = String.valueOf(ids.incrementAndGet());
        Map<String, String> u = users.get(p.get("passportId"));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", id);
        v.put("passportId", p.get("passportId"));
        v.put("passportName", u == null ? p.get("passportName") : u.get("username"));
        v.put("realName", u == null ? p.get("passportName") : u.get("nickname"));
        v.put("headPortraitUrl", u == null ? null : u.get("avatar"));
        v.put("imusername", u == null ? null : u.get("imUserName"));
        v.put("city", p.get("city"));
        v.put("content", p.get("content"));
        v.put("videoImgurl", p.get("videoImgurl"));
        v.put("projname", p.get("projname"));
        v.put("newcode", p.get("newCode"));
        v.put("tagNm", p.get("labelName"));
        String media = p.get("mediaId");
        v.put("url", media.startsWith("http") ? media : server.url() + "/files/" + media);
        v.put("vedioStatus", "3");
        v.put("xsize", 720);
        v.put("ysize", 1280);
        v.put("hits", "0");
        v.put("insertTime", String.valueOf(System.currentTimeMillis()));
        videos.add(0, v);
        return id;
    }

    private interface Test {
        boolean ok(Map<String, Object> v);
    }

    private List<Map<String, Object>> filter(Test t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : videos) if (t.ok(v)) out.add(v);
        return out;
    }

    private Map<String, Object> page(Request r, List<Map<String, Object>> all, String userid) {
        int page = toInt(first(r.param("page"), r.param("Pageindex")), 1); // 我的 → 收藏 asks by Pageindex
        int size = toInt(first(r.param("pagesize"), r.param("pageSize"), r.param("Pagesize")), 20);
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) data.add(view(all.get(i), userid));
        return map("code", "1", "total", String.valueOf(all.size()), "totalPage", String.valueOf((all.size() + size - 1) / size), "data", data);
    }

    /** The video as one viewer sees it. */
    private Map<String, Object> view(Map<String, Object> v, String userid) {
        Map<String, Object> out = new LinkedHashMap<>(v);
        Set<String> l = likes.getOrDefault((String) v.get("id"), Collections.emptySet());
        out.put("likeCount", String.valueOf(l.size()));
        out.put("liked", userid != null && l.contains(userid) ? "1" : "0");
        out.put("comment_num", String.valueOf(comments.getOrDefault((String) v.get("id"), Collections.emptyList()).size()));
        out.put("isCanComment", "1");
        out.put("timeinfo", ago(Long.parseLong((String) v.get("insertTime"))));
        String sid = userid == null ? null : collections.getOrDefault(userid, Collections.emptyMap()).get(v.get("id"));
        out.put("isCollected", sid == null ? "" : "1");
        out.put("myselectid", sid == null ? "" : sid);
        out.put("isfocus", followsOf(userid).contains(v.get("passportId")) ? "1" : "0");
        out.put("share_url", SHARE_LINK + v.get("id"));
        out.put("share_title", v.get("realName") + "的视频");
        out.put("share_describe", v.get("content"));
        return out;
    }

    /** A video's upload time as the lists show it (timeinfo): "刚刚", "5分钟前", "3小时前", "2天前". */
    private static String ago(long millis) {
        long m = (System.currentTimeMillis() - millis) / 60_000;
        return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
    }

    /** AnchorServer's lives whose title holds the word, as search rows. */
    private List<Map<String, Object>> lives(String q) {
        return lives(q, null);
    }

    /** With a host: that anchor's lives instead. */
    private List<Map<String, Object>> lives(String q, String host) {
        List<Map<String, Object>> out = new ArrayList<>();
        AnchorServer anchor = server.handler(AnchorServer.class);
        if (anchor == null || (q.isEmpty() && host == null)) return out;
        synchronized (anchor) {
            for (Map<String, String> l : anchor.lives.values()) {
                if ("1".equals(l.get("deleted")) || (host != null ? !host.equals(l.get("hostuserid")) : !String.valueOf(l.get("channelname")).contains(q))) continue;
                Map<String, Object> row = new LinkedHashMap<>(ViewerServer.listRow(l));
                row.put("rectype", "zhibo");
                out.add(row);
            }
        }
        ViewerServer viewer = server.handler(ViewerServer.class);
        if (host != null && viewer != null) synchronized (viewer) { // an anchor page's 直播 rows show how many watch each
            for (Map<String, Object> row : out) viewer.counted(server.handler(LiveRoomChatServer.class), row);
        }
        return out;
    }

    /** AnchorServer's anchor as a user (ishost "1": their page has a 直播 tab), or null. HostAccountServer's follow lists use it too. */
    Map<String, String> anchorUser(String userid) {
        AnchorServer anchor = server.handler(AnchorServer.class);
        if (anchor == null || userid == null) return null;
        synchronized (anchor) {
            Map<String, String> a = anchor.anchors.get(userid);
            if (a == null) return null;
            Map<String, String> u = new LinkedHashMap<>();
            u.put("userid", userid);
            u.put("username", a.get("username"));
            u.put("imUserName", "l:" + a.get("username"));
            u.put("nickname", a.get("nickname"));
            u.put("avatar", a.get("avatar"));
            u.put("ishost", "1");
            return u;
        }
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> v : videos) if (v.get("id").equals(id)) return v;
        return null;
    }

    private Set<String> followsOf(String userid) {
        ViewerServer viewer = server.handler(ViewerServer.class);
        if (viewer == null || userid == null) return Collections.emptySet();
        synchronized (viewer) {
            return new HashSet<>(viewer.follows.getOrDefault(userid, Collections.emptySet()));
        }
    }

    private int fansOf(String userid) {
        ViewerServer viewer = server.handler(ViewerServer.class);
        if (viewer == null) return 0;
        int n = 0;
        synchronized (viewer) {
            for (Set<String> s : viewer.follows.values()) if (s.contains(userid)) n++;
        }
        return n;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static boolean matches(Map<String, Object> v, String q) {
        return !q.isEmpty() && String.valueOf(v.get("content")).contains(q);
    }

    private static boolean eq(Object a, Object b) {
        return a != null && a.equals(b);
    }

    private static int toInt(String s, int d) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static String first(String... values) {
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
