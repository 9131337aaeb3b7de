// Stand-in for the viewer side's HTTP API (com.live.viewer.utils.HttpUtils over the host's base.net.HttpUtils):
// the txylive/txycommon/txyuser/txystat/sfservice/sf2014 messagenames of watching a live or replay that the anchor's
// AnchorServer does not answer (and 榜单's rankings of a city's lives on air and replays by how many watched them). Lives, stickers and recommendations are the anchor's (AnchorServer); chat history,
// bans and kicks come from the live-room chat (LiveRoomChatServer). It keeps follows, reminders, view records,
// reward accounts and rewards, red packets and coupons, the pages' red-bag campaigns and ads (placed by a test's own
// addCampaign / addAd) itself, and lists a live's red packets and rewards to its anchor
// (GetRedPacketList, GetRewardList). Reward money is a payment: an account starts at 0 and only a test's own call (setBalance)
// gives it money; a reward is paid only right after the account's pay password (set only by a test's own call,
// setPayPassword; its page /paypassword.html does not set it) was checked. Lives carry the anchor's livestatus; the viewer's lists answer it in the viewer's
// coding. Requests must carry the "wirelesscode" signature (RequestSignature), else they are refused with 403.
package com.zalnelia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class ViewerServer implements StandInServer.Handler {
    private static final String OK = "000000";
    private static final Set<String> VIEWER_CALLS = new HashSet<>(Arrays.asList("GetVodDetail", "GetUserBlackList",
            "GetLiveChatList", "GetMaxCount", "GetStickerLogList", "GetRecommendAllInfo", "GetSelectRecommendList",
            "saveViewData", "CreateBarrage", "GetTuwenList", "CheckNewTuwen", "GetUserFocusList", "CreateUserFocus",
            "DeleteUserFocus", "shakingRoom_userFollowExists", "shakingRoom_followAdd", "shakingRoom_userFollowCancel",
            "GetUserAccount", "GetRewordFee", "CheckPayPassword", "GetPayPasswordStatus", "LiveReward", "live_GetRewardList", "GetRewardList", "live_getRedPacket", "live_getCoupon", "GetRedPacketList",
            "crashreport", "shakingRoom_recolist", "shakingRoom_tuijianShowList", "shakingRoom_GetFocusLiveList",
            "myhome_liveCategoryp2p", "esf_getAdinfoList", "app2020_commonActivity", "shakingRoom_zalneliaHomeList", "live_indexAds",
            "GetLivePopularityRank", "GetVodInfoRank"));
    private final Gson gson = new Gson();
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger(5000);

    /** userid -> followed anchor ids. */
    final Map<String, Set<String>> follows = new HashMap<>();
    /** userid -> zhiboids to be reminded of. */
    final Map<String, Set<String>> reminders = new HashMap<>();
    /** zhiboid -> viewer ids that saved a view or opened its replay. */
    final Map<String, Set<String>> views = new HashMap<>();
    /** passportid -> balance in yuan. */
    final Map<String, Integer> balances = new HashMap<>();
    /** passportid -> pay password; users whose password was just checked may pay one reward. */
    final Map<String, String> payPasswords = new HashMap<>();
    final Set<String> passwordChecked = new HashSet<>();
    /** zhiboid -> userid -> rewarded yuan. */
    final Map<String, Map<String, Integer>> rewards = new HashMap<>();
    /** userid -> times of their last rewards (rate limit: 6 a minute). */
    final Map<String, List<Long>> rewardTimes = new HashMap<>();
    /** hbid -> {money left (fen), count left, grabbed userids}. */
    final Map<String, RedPacket> redPackets = new HashMap<>();
    /** couponid -> {discount, count left, users}. */
    final Map<String, RedPacket> coupons = new HashMap<>();
    /** ad type (banner, dfwd_app, ...) + "|" + city -> its place's ads (esf_getAdinfoList's AdInfo: PlaceID, AdID, Src, ClickUrl). */
    final Map<String, List<Map<String, String>>> ads = new HashMap<>();
    /** pageid + "|" + city -> the page's running campaign (app2020_commonActivity's activity: img, popWindowImg, url, howlongtoshow, isNeedLogin). */
    final Map<String, Map<String, String>> campaigns = new HashMap<>();

    static class RedPacket {
        int left;
        int count;
        String discount;
        /** A red packet's live (zhiboid, or null), total (fen) and when it was sent (ms). */
        String zhiboid;
        int total;
        long sent;
        final Set<String> users = new HashSet<>();
    }

    public ViewerServer(StandInServer server) {
        this.server = server;
    }

    /** Gives a viewer's reward account money (yuan); only tests call it. */
    public synchronized void setBalance(String userid, int yuan) {
        balances.put(userid, yuan);
    }

    /** Sets a viewer's pay password; only tests call it. */
    public synchronized void setPayPassword(String userid, String password) {
        payPasswords.put(userid, password);
    }

    /** A viewer's reward (yuan) in the live zhiboid, kept as LiveReward keeps it; only tests call it. */
    public synchronized void addReward(String zhiboid, String userid, int yuan) {
        rewards.computeIfAbsent(zhiboid, k -> new LinkedHashMap<>()).merge(userid, yuan, Integer::sum);
    }

    /** A red packet of totalYuan split over count grabs; returns its hbid (sent in the chat as the gift name). */
    public synchronized String addRedPacket(int totalYuan, int count) {
        return addRedPacket(null, totalYuan, count);
    }

    /** The same, sent in the live zhiboid: its anchor's GetRedPacketList lists it. */
    public synchronized String addRedPacket(String zhiboid, int totalYuan, int count) {
        RedPacket p = new RedPacket();
        p.left = totalYuan * 100;
        p.total = p.left;
        p.count = count;
        p.zhiboid = zhiboid;
        p.sent = System.currentTimeMillis();
        String id = String.valueOf(ids.incrementAndGet());
        redPackets.put(id, p);
        return id;
    }

    /** A coupon with count copies; returns its couponid. */
    public synchronized String addCoupon(String discount, int count) {
        RedPacket p = new RedPacket();
        p.discount = discount;
        p.count = count;
        String id = String.valueOf(ids.incrementAndGet());
        coupons.put(id, p);
        return id;
    }

    /** An ad at a place (type, e.g. banner for the home lists, dfwd_app for 我的) in a city: tapped, it opens clickUrl. */
    public synchronized void addAd(String type, String city, String clickUrl) {
        String id = String.valueOf(ids.incrementAndGet());
        ads.computeIfAbsent(type + "|" + city, k -> new ArrayList<>()).add(new HashMap<>(Map.of("PlaceID", type, "AdID", id,
                "Src", "", "ClickUrl", clickUrl)));
    }

    /** The ad at that place in that city that opens clickUrl ends. */
    public synchronized void removeAd(String type, String city, String clickUrl) {
        ads.get(type + "|" + city).removeIf(ad -> clickUrl.equals(ad.get("ClickUrl")));
    }

    /** A campaign on a page (pageid, e.g. live_sy_app) in a city: its red bag shows after seconds and opens url. */
    public synchronized void addCampaign(String pageid, String city, String url, int seconds, boolean needLogin) {
        campaigns.put(pageid + "|" + city, new HashMap<>(Map.of("img", "", "popWindowImg", "", "url", url,
                "howlongtoshow", String.valueOf(seconds), "isNeedLogin", needLogin ? "是" : "否")));
    }

    @Override
    public MockResponse handle(Request r) throws Exception {
        String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        if ("paypassword.html".equals(p)) return HostScreensServer.htmlPage("设置/找回交易密码", "<p>交易密码只由账户本人设置</p>"); // GetSystemConfig's paymentPwdIndex
        if (!Arrays.asList("txylive.jsp", "txycommon.jsp", "txyuser.jsp", "txystat.jsp", "sfservice.jsp", "sf2014.jsp").contains(p)) {
            return null;
        }
        String m = r.param("messagename");
        if (m == null || !VIEWER_CALLS.contains(m)) return null;
        if (!RequestSignature.check(r.params)) {
            return new MockResponse().setResponseCode(403).setBody("bad wirelesscode");
        }
        AnchorServer anchor = server.handler(AnchorServer.class);
        LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        HostScreensServer host = server.handler(HostScreensServer.class);
        Object answer;
        synchronized (host) { // its users' nicknames; host before this, as HostScreensServer and HostAccountServer lock them
            synchronized (this) {
                answer = answer(m, r, anchor, chat, host);
            }
        }
        if (answer == null) return null;
        return StandInServer.json(answer instanceof String ? (String) answer : gson.toJson(answer));
    }

    private Map<String, String> live(AnchorServer anchor, String zhiboid) {
        if (anchor == null || zhiboid == null) return null;
        synchronized (anchor) {
            Map<String, String> l = anchor.live(zhiboid);
            return l == null ? null : new LinkedHashMap<>(l);
        }
    }

    /** The rewarder as HostScreensServer holds the account (username, nickname), the id for a user it does not know. */
    private static String name(HostScreensServer host, String userid, String key) {
        Map<String, String> u = host.users.get(userid);
        return u == null ? userid : u.get(key);
    }

    private Object answer(String m, Request r, AnchorServer anchor, LiveRoomChatServer chat, HostScreensServer host) {
        String zhiboid = first(r.param("zhiboid"), r.param("zhiboId"));
        String userid = first(r.param("userid"), r.param("passportid"), r.param("PassportID"));
        switch (m) {
            case "GetVodDetail": {
                Map<String, String> vod = anchor == null ? null : anchor.vod(r.param("videoid"));
                Map<String, String> l = vod == null ? null : live(anchor, vod.get("zhiboid"));
                if (l == null) return result(OK, "回放不存在"); // a deleted replay: success without data
                l.put("videourlmp4", server.url() + "/files/vod" + l.get("zhiboid") + ".mp4");
                l.put("nickname", l.get("hostnickname")); // the replay rooms name and show the anchor by these
                l.put("avatar", l.get("hostavatar"));
                l.put("onlinecount", String.valueOf(watched(chat, l.get("zhiboid")))); // the replay's top shows how many watched
                Map<String, Object> resp = resp(OK, "data", l);
                resp.put("currentTime", System.currentTimeMillis());
                return resp;
            }
            case "GetUserBlackList": {
                List<Map<String, String>> list = new ArrayList<>();
                String type = banType(chat, zhiboid, userid);
                if (type != null) list.add(map("type", type, "userid", userid, "zhiboid", zhiboid));
                Map<String, String> l = live(anchor, zhiboid); // a replay's opening checks its logged-in viewer: one who watched, unless kicked out
                if (l != null && userid != null && "3".equals(l.get("livestatus")) && !"0".equals(type)) views.computeIfAbsent(zhiboid, k -> new HashSet<>()).add(userid);
                return resp(OK, "dataList", list);
            }
            case "GetLiveChatList": {
                List<Map<String, String>> list = new ArrayList<>();
                for (JsonObject h : chatLines(chat, zhiboid)) {
                    JsonObject d = h.getAsJsonObject("data");
                    list.add(map("id", String.valueOf(list.size() + 1), "msg", h.toString(), "senderId", str(h, "userId"),
                            "sendernickname", str(h, "nickName"), "zhiboId", zhiboid, "time", str(d, "timestamp"), "deleted", "0"));
                }
                int total = list.size();
                if ("0".equals(r.param("sort"))) java.util.Collections.reverse(list); // sort 0 is newest first, 1 oldest first
                if ("1".equals(r.param("isbypage"))) { // page pageNo (from 1) of pageSize lines
                    list = page(list, Integer.parseInt(first(r.param("pageNo"), "1")), Integer.parseInt(first(r.param("pageSize"), "20")));
                }
                Map<String, Object> resp = resp(OK, "dataList", list);
                resp.put("total", String.valueOf(total));
                return resp;
            }
            case "GetMaxCount": {
                if (live(anchor, zhiboid) == null) return result("100002", "直播不存在");
                return result(OK, String.valueOf(watched(chat, zhiboid)));
            }
            case "GetStickerLogList": {
                if (anchor == null) return "[]";
                synchronized (anchor) {
                    return gson.toJson(new ArrayList<>(anchor.stickerLog.getOrDefault(String.valueOf(zhiboid), new ArrayList<>())));
                }
            }
            case "GetRecommendAllInfo":
            case "GetSelectRecommendList": {
                List<Map<String, String>> list = new ArrayList<>();
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, String> i : anchor.recommends.getOrDefault(String.valueOf(zhiboid), new ArrayList<>())) list.add(new LinkedHashMap<>(i));
                }
                return resp(OK, "dataList", list);
            }
            case "saveViewData": // the replay player sends its stream id (videoId) and passportId
                views.computeIfAbsent(String.valueOf(first(zhiboid, anchor == null ? null : anchor.zhiboidOfStream(r.param("videoId")))),
                        k -> new HashSet<>()).add(String.valueOf(first(userid, r.param("passportId"))));
                return map("code", OK, "message", "", "currentTime", String.valueOf(System.currentTimeMillis()));
            case "CreateBarrage": // a moderated live's chat line, held for the anchor's review: its sender and live
                if (r.param("senderid") == null) return result("100005", "请先登录");
                if (live(anchor, zhiboid) == null) return result("100002", "直播不存在");
                return result(OK, "已提交审核");
            case "GetTuwenList": { // no anchor screen posts 图文, so a live's list is empty; the panel checks "success"
                Map<String, Object> tuwen = resp(OK, "dataList", new ArrayList<>());
                tuwen.put("message", "success");
                return tuwen;
            }
            case "CheckNewTuwen":
                return result(OK, "0");
            // ---- reminders (txyuser.jsp)
            case "GetUserFocusList": {
                List<Map<String, String>> list = new ArrayList<>();
                for (String z : reminders.getOrDefault(String.valueOf(userid), new HashSet<>())) {
                    if (zhiboid == null || zhiboid.equals(z)) list.add(map("zhiboid", z, "userid", userid));
                }
                return resp(OK, "dataList", list);
            }
            case "CreateUserFocus":
                if (userid == null) return result("100005", "请先登录");
                reminders.computeIfAbsent(userid, k -> new HashSet<>()).add(zhiboid);
                return result(OK, "添加提醒成功");
            case "DeleteUserFocus":
                if (userid == null || !reminders.getOrDefault(userid, new HashSet<>()).remove(zhiboid)) return result("100004", "提醒不存在");
                return result(OK, "取消提醒成功");
            // ---- following an anchor (sfservice.jsp)
            case "shakingRoom_userFollowExists": {
                String u = first(r.param("source"), userid);
                boolean f = u != null && follows.getOrDefault(u, new HashSet<>()).contains(r.param("destination"));
                return map("state", String.valueOf(f), "source", u, "destination", r.param("destination"));
            }
            case "shakingRoom_followAdd": {
                String u = first(r.param("source"), userid);
                if (u == null || r.param("destination") == null) return map("state", "false", "message", "请先登录");
                if (u.equals(r.param("destination"))) return map("state", "false", "message", "您不能关注自己！");
                boolean added = follows.computeIfAbsent(u, k -> new HashSet<>()).add(r.param("destination"));
                return map("state", added ? "true" : "Already Exists");
            }
            case "shakingRoom_userFollowCancel": {
                String u = first(r.param("source"), userid);
                boolean removed = u != null && follows.getOrDefault(u, new HashSet<>()).remove(r.param("destination"));
                return map("state", String.valueOf(removed));
            }
            // ---- rewards
            case "GetUserAccount":
                if (userid == null) return result("100005", "请先登录");
                return result(OK, String.valueOf(balances.getOrDefault(userid, 0)));
            case "GetRewordFee":
                return map("code", OK, "message", "", "feeList", Arrays.asList("1", "2", "5", "10", "20", "50"));
            case "CheckPayPassword": {
                boolean right = userid != null && r.param("password") != null && r.param("password").equals(payPasswords.get(userid));
                if (right) passwordChecked.add(userid);
                return map("Content", String.valueOf(right), "Message", "", "ServerTime", String.valueOf(System.currentTimeMillis()));
            }
            case "GetPayPasswordStatus":
                // "true": the account has a pay password (the page to reset it is GetSystemConfig's paymentPwdIndex)
                return map("Content", String.valueOf(userid != null && payPasswords.containsKey(userid)), "Message", "",
                        "ServerTime", String.valueOf(System.currentTimeMillis()));
            case "LiveReward": {
                if (userid == null) return result("100005", "请先登录");
                if (!passwordChecked.remove(userid)) return result("200003", "交易密码未验证");
                int amount = parse(r.param("amount"));
                if (amount <= 0) return result("200001", "打赏金额不正确");
                List<Long> times = rewardTimes.computeIfAbsent(userid, k -> new ArrayList<>());
                long now = System.currentTimeMillis();
                times.removeIf(t -> now - t > 60_000);
                if (times.size() >= 6) return result("200006", "1分钟内打赏频率不得超过6次");
                int balance = balances.getOrDefault(userid, 0);
                if (balance < amount) return result("200002", "余额不足");
                balances.put(userid, balance - amount);
                times.add(now);
                rewards.computeIfAbsent(String.valueOf(zhiboid), k -> new LinkedHashMap<>()).merge(userid, amount, Integer::sum);
                return result(OK, "打赏成功");
            }
            case "live_GetRewardList": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, Integer> e : rewards.getOrDefault(String.valueOf(zhiboid), new HashMap<>()).entrySet()) {
                    list.add(map("userId", e.getKey(), "userName", name(host, e.getKey(), "username"), "userNickName", name(host, e.getKey(), "nickname"), "rewardCount", String.valueOf(e.getValue()), "userAvatar", ""));
                }
                list.sort((a, b) -> Integer.parseInt(b.get("rewardCount")) - Integer.parseInt(a.get("rewardCount")));
                Map<String, Object> resp = new LinkedHashMap<>();
                resp.put("total", list.size());
                resp.put("pages", 1);
                resp.put("pageNo", 1);
                resp.put("pageSize", 50);
                resp.put("dataList", list);
                return resp;
            }
            // ---- red packets and coupons
            case "live_getRedPacket": {
                RedPacket p = redPackets.get(r.param("hbid"));
                if (p == null || userid == null || p.count <= 0 || p.users.contains(userid)) return map("success", "false", "money", "");
                int fen = p.count == 1 ? p.left : Math.max(1, p.left / p.count);
                p.left -= fen;
                p.count--;
                p.users.add(userid);
                return map("success", "true", "money", String.format("%.2f", fen / 100.0));
            }
            case "GetRedPacketList": {
                // the anchor's red packets sent in the live of that stream (newest first): total, time, packages and grabs
                String live = anchor == null ? null : anchor.zhiboidOfStream(r.param("streamid"));
                List<RedPacket> sent = new ArrayList<>();
                for (RedPacket p : redPackets.values()) if (live != null && live.equals(p.zhiboid)) sent.add(p);
                sent.sort((a, b) -> Long.compare(b.sent, a.sent));
                List<Map<String, String>> list = new ArrayList<>();
                for (RedPacket p : sent) {
                    list.add(map("sendTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(p.sent)),
                            "totalMoney", String.format("%.2f", p.total / 100.0), "totalPackagesCount", String.valueOf(p.count + p.users.size()),
                            "robPackagesCount", String.valueOf(p.users.size())));
                }
                return resp(OK, "dataList", list);
            }
            case "GetRewardList": {
                // the rewards in the live of that stream to its anchor (largest first); message is their total in yuan
                String live = anchor == null ? null : anchor.zhiboidOfStream(r.param("streamid"));
                List<Map<String, String>> list = new ArrayList<>();
                int total = 0;
                for (Map.Entry<String, Integer> e : rewards.getOrDefault(String.valueOf(live), new HashMap<>()).entrySet()) {
                    list.add(map("userId", e.getKey(), "userNickName", name(host, e.getKey(), "nickname"), "rewardCount", String.valueOf(e.getValue()), "userAvatar", ""));
                    total += e.getValue();
                }
                list.sort((a, b) -> Integer.parseInt(b.get("rewardCount")) - Integer.parseInt(a.get("rewardCount")));
                Map<String, Object> resp = resp(OK, "dataList", list);
                resp.put("message", String.valueOf(total));
                return resp;
            }
            case "live_getCoupon": {
                RedPacket p = coupons.get(r.param("couponid"));
                if (p == null || userid == null || p.count <= 0 || p.users.contains(userid)) return map("code", "FAIL", "issuccess", "F", "Result", new HashMap<>());
                p.count--;
                p.users.add(userid);
                return map("code", "SUCCESS", "issuccess", "T", "Result", map("discount", p.discount));
            }
            case "shakingRoom_recolist": {
                // replays to recommend (a notice's, pagefrom yugaorec): the ended lives, of the same category when one is named;
                // else a 直播 module's 更多直播 list (HomeLiveActivity): all the category's lives, as the module shows them
                boolean replays = "yugaorec".equals(r.param("pagefrom"));
                List<Map<String, String>> list = new ArrayList<>();
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, String> l : anchor.lives.values()) {
                        if ((replays && !"3".equals(l.get("livestatus"))) || "1".equals(l.get("deleted"))) continue;
                        String c = r.param("categoryids");
                        if (c != null && !c.isEmpty() && !c.equals(l.get("categoryid"))) continue;
                        list.add(counted(chat, listRow(l)));
                    }
                }
                Map<String, Object> resp = resp("200", "dataList", list);
                resp.put("total", String.valueOf(list.size()));
                return resp;
            }
            // ---- the home live lists (sfservice.jsp)
            case "shakingRoom_tuijianShowList":
            case "shakingRoom_GetFocusLiveList": {
                // lives, newest first: all of them, or those of the anchors the user follows
                Set<String> followed = "shakingRoom_GetFocusLiveList".equals(m) ? follows.getOrDefault(String.valueOf(r.param("userId")), new HashSet<>()) : null;
                List<Map<String, String>> all = new ArrayList<>();
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, String> l : anchor.lives.values()) {
                        if ("1".equals(l.get("deleted"))) continue;
                        if (followed != null && !followed.contains(l.get("hostuserid"))) continue;
                        if (r.param("categoryid") != null && !r.param("categoryid").equals(l.get("categoryid"))) continue;
                        if (r.param("tagid") != null && !Arrays.asList(String.valueOf(l.get("tagids")).split(",")).contains(r.param("tagid"))) continue;
                        Map<String, String> item = counted(chat, listRow(l));
                        item.put("type", "live");
                        item.put("rectype", "zhibo"); // a live's row: its anchor's name and avatar open the anchor's page
                        all.add(0, item);
                    }
                }
                List<Map<String, String>> pageItems = page(all, Math.max(1, parse(r.param("pageNo"))), Math.max(1, parse(r.param("pageSize"))));
                Map<String, Object> resp = resp("100", followed != null ? "data" : "dataList", pageItems);
                resp.put("total", String.valueOf(all.size()));
                return resp;
            }
            case "GetLivePopularityRank":
            case "GetVodInfoRank": {
                // 榜单 (txylive.jsp): the asked city's lives on air, or its replays, most watched first; a page of pageSize
                boolean replays = "GetVodInfoRank".equals(m);
                List<Map<String, String>> all = new ArrayList<>();
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, String> l : anchor.lives.values()) {
                        if ("1".equals(l.get("deleted")) || !String.valueOf(r.param("cityname")).equals(l.get("cityname"))) continue;
                        if (replays ? l.get("videoid") != null : "2".equals(l.get("livestatus"))) all.add(listRow(l));
                    }
                }
                for (Map<String, String> row : all) row.put("onlinecount", String.valueOf(watched(chat, row.get("zhiboid"))));
                all.sort((a, b) -> Integer.parseInt(b.get("onlinecount")) - Integer.parseInt(a.get("onlinecount")));
                Map<String, Object> resp = resp(OK, "dataList", page(all, Math.max(1, parse(r.param("pageNo"))), Math.max(1, parse(r.param("pageSize")))));
                resp.put("total", String.valueOf(all.size()));
                return resp;
            }
            case "myhome_liveCategoryp2p": {
                // a category with its tags as sub categories
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, Object> c : anchor.categories) {
                        if (!String.valueOf(c.get("id")).equals(r.param("id"))) continue;
                        List<Map<String, String>> children = new ArrayList<>();
                        for (Object t : (List<?>) c.get("tagsData")) {
                            Map<?, ?> tag = (Map<?, ?>) t;
                            children.add(map("id", String.valueOf(tag.get("id")), "name", String.valueOf(tag.get("name")), "param", "tagid=" + tag.get("id"), "isSelected", "0"));
                        }
                        return map("id", String.valueOf(c.get("id")), "name", String.valueOf(c.get("name")), "param", "categoryid=" + c.get("id"), "childList", children);
                    }
                }
                return map("id", r.param("id"), "childList", new ArrayList<>());
            }
            case "shakingRoom_zalneliaHomeList": {
                // the 直播 channel's modules named in moduleids ("id,videotype,identifycode;..."; HostScreensServer's
                // GetShowLevelInfo lists them): a category's lives, the approved anchors ("host"; liveStatus "1" with the
                // live while one is on air) and the pictures a test placed as ads ("pic": addAd("live_pic", city, url))
                List<Object> modules = new ArrayList<>();
                for (String module : String.valueOf(r.param("moduleids")).split(";")) {
                    String id = module.split(",")[0];
                    List<Map<String, String>> rows = new ArrayList<>();
                    if ("pic".equals(id)) {
                        rows.addAll(ads.getOrDefault("live_pic|" + r.param("city"), new ArrayList<>()));
                    } else if (anchor != null) synchronized (anchor) {
                        if ("host".equals(id)) {
                            for (Map<String, String> a : anchor.anchors.values()) {
                                if (!"1".equals(a.get("applystatus")) || "1".equals(a.get("optstatus"))) continue;
                                Map<String, String> row = map("hostUserId", a.get("userid"), "hostUserName", a.get("username"), "nickName", a.get("nickname"), "avatar", a.get("avatar"), "liveStatus", "0");
                                for (Map<String, String> l : anchor.lives.values()) {
                                    if (!a.get("userid").equals(l.get("hostuserid")) || !"2".equals(l.get("livestatus")) || "1".equals(l.get("deleted"))) continue;
                                    row.putAll(map("liveStatus", "1", "zhiboid", l.get("zhiboid"), "screentype", l.get("screentype"), "streamid", l.get("streamid"),
                                            "liveurl", l.get("liveurl"), "multitype", l.get("multitype"), "categoryid", l.get("categoryid")));
                                }
                                rows.add(row);
                            }
                        } else {
                            for (Map<String, String> l : anchor.lives.values()) {
                                if (!id.equals(l.get("categoryid")) || "1".equals(l.get("deleted"))) continue;
                                rows.add(counted(chat, listRow(l)));
                            }
                        }
                    }
                    modules.add(map("dataId", id, "type", id, "videoInfoRestList", rows));
                }
                return map("zalneliaHomeCategoryResults", modules);
            }
            case "live_indexAds": {
                // the 直播 channel's ad groups, the nth shown after the nth module: per category (the modules GetShowLevelInfo
                // lists first) the ads a test placed after it (addAd("live_index" + categoryid, city, url)); none placed: none
                List<Object> groups = new ArrayList<>();
                int placed = 0;
                if (anchor != null) synchronized (anchor) {
                    for (Map<String, Object> c : anchor.categories) {
                        List<Map<String, String>> group = ads.getOrDefault("live_index" + c.get("id") + "|" + r.param("city"), new ArrayList<>());
                        groups.add(map("AdInfo", group));
                        if (!group.isEmpty()) placed = groups.size();
                    }
                }
                return map("ad", groups.subList(0, placed));
            }
            case "esf_getAdinfoList":
            {
                List<Map<String, String>> placed = ads.get(r.param("type") + "|" + r.param("city"));
                List<Object> root = new ArrayList<>();
                if (placed != null) root.add(map("PlaceInfo", List.of(map("PlaceID", r.param("type"), "AdInfo", placed))));
                return map("adroot", map("root", root));
            }
            case "app2020_commonActivity":
                return map("activity", campaigns.get(r.param("pageid") + "|" + r.param("city")));
            case "crashreport":
                return result(OK, "");
            default:
                return null;
        }
    }

    /** A copy of the live as the viewer's lists show it: its status as they read it and its start time as they print it. */
    static Map<String, String> listRow(Map<String, String> live) {
        Map<String, String> row = new LinkedHashMap<>(live);
        row.put("livestatus", viewerStatus(live.get("livestatus")));
        row.put("starttime", listTime(live.get("starttime")));
        return row;
    }

    /** The anchor's livestatus (1 not started, 2 on air, 3 ended) as the viewer's lists read it (1 on air, 2 notice, 3 replay). */
    static String viewerStatus(String anchorStatus) {
        return "1".equals(anchorStatus) ? "2" : "2".equals(anchorStatus) ? "1" : anchorStatus;
    }

    /** A live's starttime (epoch milliseconds) as the home and search lists show it: "MM-dd HH:mm". */
    static String listTime(String millis) {
        try {
            return new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    /** The list row with its onlinecount: a replay's, how many watched; a live's, who is in its room and the viewers its
     *  anchor added (ModifyLiveInfo addperson), as its room counts them (LiveRoomChatServer's allOnline and countBase). */
    <M extends Map<String, ? super String>> M counted(LiveRoomChatServer chat, M row) {
        String zhiboid = (String) row.get("zhiboid");
        row.put("onlinecount", String.valueOf("3".equals(row.get("livestatus")) ? watched(chat, zhiboid) : onlineCount(chat, zhiboid) + parse(String.valueOf(row.get("addperson")))));
        return row;
    }

    /** "0" kicked out, "2" banned from chatting, from the anchor's chat commands in the room's history; else null. */
    private static String banType(LiveRoomChatServer chat, String zhiboid, String userid) {
        String type = null;
        if (userid == null) return null;
        for (JsonObject h : history(chat, zhiboid)) {
            JsonObject d = h.getAsJsonObject("data");
            JsonArray content = d.has("content") && d.get("content").isJsonArray() ? d.getAsJsonArray("content") : new JsonArray();
            for (int i = 0; i < content.size(); i++) {
                if (!content.get(i).isJsonObject() || !userid.equals(str(content.get(i).getAsJsonObject(), "userId"))) continue;
                if ("kickOutResponse".equals(str(d, "type"))) type = "0";
                else if ("disableSendMsgResponse".equals(str(d, "type")) && type == null) type = "2";
            }
        }
        return type;
    }

    /** How many watched the live: the viewers (not its anchor, userType "2") who chatted or are in its room, who logged in to it on air and who saved a view. */
    int watched(LiveRoomChatServer chat, String zhiboid) {
        Set<String> seen = new HashSet<>();
        for (JsonObject h : history(chat, zhiboid)) if (str(h, "userId") != null && !"2".equals(str(h, "userType"))) seen.add(str(h, "userId"));
        LiveRoomChatServer.Room room = chat == null ? null : chat.room(zhiboid);
        if (room != null) synchronized (chat) { for (LiveRoomChatServer.Member m : room.members.values()) if (!"2".equals(m.userType)) seen.add(m.userId); seen.addAll(room.viewers); }
        Set<String> v = views.get(zhiboid);
        if (v != null) seen.addAll(v);
        return seen.size();
    }

    private static int onlineCount(LiveRoomChatServer chat, String zhiboid) {
        if (chat == null || zhiboid == null) return 0;
        synchronized (chat) {
            LiveRoomChatServer.Room room = chat.room(zhiboid);
            return room == null ? 0 : room.members.size();
        }
    }

    private static List<JsonObject> history(LiveRoomChatServer chat, String zhiboid) {
        if (chat == null || zhiboid == null) return new ArrayList<>();
        synchronized (chat) {
            LiveRoomChatServer.Room room = chat.room(zhiboid);
            return room == null ? new ArrayList<>() : new ArrayList<>(room.history);
        }
    }

    /** The chat lines (publicChatResponse) sent in the live's room, oldest first. */
    static List<JsonObject> chatLines(LiveRoomChatServer chat, String zhiboid) {
        List<JsonObject> lines = history(chat, zhiboid);
        lines.removeIf(h -> !"publicChatResponse".equals(str(h.getAsJsonObject("data"), "type")));
        return lines;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Page page (from 1) of size items. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        return new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
    }

    private static String first(String... values) {
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return null;
    }

    private static int parse(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, Object> resp(String code, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", "");
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> result(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }
}
