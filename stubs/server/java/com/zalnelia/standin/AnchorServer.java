// Stand-in for the anchor side's HTTP API (com.pelmetro.livevideo.http.HttpClient2): GET <name>.jsp?messagename=...
// on livelogin, txyhost, txylive, txycommon, txyuser, txystat, sfservice, sf2014 and fangService, plus the image
// upload target (/UploadPhoto), the lives' recommendation and red packet pages (/recommend.html, /redpacket.html) and the
// ended lives' report pages (/report.html, their liveReport). It keeps anchors, lives, categories and tags, cities, projects, house types,
// resale houses, notices, bound houses, recommendations, stickers and time nodes in memory and answers from them. Only the messagenames the anchor
// side sends are answered here; others return null so other handlers (the viewer's) can take them. Requests must
// carry the "wirelesscode" signature of their parameters (RequestSignature, made the same way by the native
// SFBroadCastSec stand-in); others are refused with 403.
package com.zalnelia.standin;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.text.SimpleDateFormat;

import okhttp3.mockwebserver.MockResponse;

public class AnchorServer implements StandInServer.Handler {
    private static final List<String> JSPS = Arrays.asList("livelogin", "txyhost", "txylive", "txycommon", "txyuser",
            "txystat", "sfservice", "sf2014", "fangService");
    private static final String OK = "000000";
    /** The messagenames answered here: only these are refused without a signature, the others go to the next handler. */
    private static final List<String> CALLS = Arrays.asList("appLoginInterface", "appSendMobileCode", "appValidMobileBind",
            "GetHostDetail", "ModifyHost", "GetUserSign", "CreateLVBChannel", "GetLiveInfoList", "GetLiveInfoDetail",
            "ModifyLiveInfo", "DeleteLiveInfo", "DeleteVodInfo", "getHostNoticelist", "getGiftInfoList", "getFaceXMLForApp",
            "buildVod", "GetLiveHouseInfoList", "CreateLiveHouse", "DeleteLiveHouse", "GetRecommendInfoList",
            "batchCreateRecommendInfo", "DeleteRecommendInfo", "validateNewhouse", "stopLiveProjectLocation",
            "getESFAndXFAgentInfoList", "getProjByagentBId", "getRecommendationList", "GetSystemConfig", "GetAllCategory",
            "GetCategorysAndTags", "GetAllBackGroundImageList", "getCurrentActivityList", "GetPassportInfo", "joinChatMeeting",
            "quitChatMeeting", "setSelfChatMicState", "getUserInfoList", "checkLiveTitle", "GetStickerList", "CreateSticker",
            "ModifySticker", "newhouse_getAllCities", "newhouse_getProjInfo", "search_esfextend", "newhouse_loupan",
            "huxingList", "getESFList", "bcloginfo_post", "uploadVideo", "GetPointTagList", "GetTagPointList", "CreateTagPoint");

    private final Gson gson = new Gson();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final StandInServer server;

    /** userid -> anchor (the UserProfile fields plus "password", the MD5 of the password). */
    final Map<String, Map<String, String>> anchors = new LinkedHashMap<>();
    /** mobile -> verification code sent by appSendMobileCode. */
    final Map<String, String> mobileCodes = new HashMap<>();
    /** zhiboid -> live (LiveRoomInfo fields). */
    final Map<String, Map<String, String>> lives = new LinkedHashMap<>();
    /** zhiboid -> bound houses / recommendations / stickers. */
    final Map<String, List<Map<String, String>>> houses = new HashMap<>();
    final Map<String, List<Map<String, String>>> recommends = new HashMap<>();
    final Map<String, List<Map<String, String>>> stickers = new HashMap<>();
    /** zhiboid -> the stickers' log that replays play back: each insert (ended when deleted) and each delete. */
    final Map<String, List<Map<String, String>>> stickerLog = new HashMap<>();
    /** zhiboid -> the time nodes marked in it (tagName, createUser, createtime); groupid -> the node names its anchors may mark. */
    final Map<String, List<Map<String, String>>> tagPoints = new HashMap<>();
    final Map<String, List<String>> nodeNames = new HashMap<>();
    final List<Map<String, Object>> categories = new ArrayList<>();
    final List<Map<String, String>> cities = new ArrayList<>();
    final List<Map<String, String>> projects = new ArrayList<>();
    final List<Map<String, String>> backgrounds = new ArrayList<>();
    /** The activities (id, title, ischeck) an anchor's live can join (参与活动). */
    public final List<Map<String, String>> activities = new ArrayList<>();
    /** Gifts (giftcode, name, pic) and emoji faces (name, url, filename) the apps download. */
    public final List<Map<String, String>> gifts = new ArrayList<>();
    public final List<Map<String, String>> faces = new ArrayList<>();
    /** Text notices to anchors (content, link, beginDate, endDate), newest first. */
    public final List<Map<String, String>> notices = new ArrayList<>();
    /** Picture notices to anchors (imgUrl2, link), shown in turn above their lives. */
    public final List<Map<String, String>> banners = new ArrayList<>();
    /** Resale houses (HouseListing fields plus "projcode" and "buserid", the agent who lists it). */
    final List<Map<String, String>> listings = new ArrayList<>();

    public AnchorServer(StandInServer server) {
        this.server = server;
        addAnchor("anchor", "123456", "13800000000", "主播小安", "1", "0");
        Map<String, Object> c1 = category("1", "新房", tag("11", "楼盘导购"), tag("12", "样板间"), tag("13", "工地探访"));
        Map<String, String> onSite = tag("23", "实景看房");
        onSite.put("isFixed", "1"); // a live at a fixed listing (实景直播): its place is marked and checked on air
        Map<String, Object> c2 = category("2", "二手房", tag("21", "小区探访"), tag("22", "带看"), onSite);
        categories.add(c1);
        categories.add(c2);
        nodeNames.put("1", new ArrayList<>(Arrays.asList("开场介绍", "楼盘区位", "样板间", "户型讲解", "价格优惠", "互动答疑")));
        cities.add(map("id", "bj", "city_name", "北京", "city_pinyin", "beijing"));
        cities.add(map("id", "sh", "city_name", "上海", "city_pinyin", "shanghai"));
        projects.add(map("projname", "阳光花园", "projName", "阳光花园", "newcode", "1010001", "projCode", "1010001", "id", "1010001", "category", "xf", "city", "北京", "mainnames", "阳光花园", "lat", "39.98", "lon", "116.31"));
        projects.add(map("projname", "滨江小区", "projName", "滨江小区", "newcode", "1010002", "projCode", "1010002", "id", "1010002", "category", "esf", "city", "北京", "mainnames", "滨江小区", "lat", "39.9", "lon", "116.4"));
        backgrounds.add(map("id", "1", "title", "默认背景", "url", "/files/bg1.png"));
        activities.add(map("id", "1", "title", "看房团", "ischeck", "0"));
        listings.add(map("houseid", "2001", "title", "滨江小区 南北通透三居", "projcode", "1010002", "projname", "滨江小区", "buildarea", "98",
                "room", "3", "hall", "2", "forward", "南北", "price", "520", "pricetype", "万", "priceperarea", "53061", "city", "北京", "buserid", "agent1"));
    }

    /** The code last sent to that phone (what the anchor reads in the SMS), or null. */
    public synchronized String codeSentTo(String mobile) {
        return mobileCodes.get(mobile);
    }

    /** Adds an anchor; applystatus "1" = approved for lives, optstatus "1" = suspended. Returns the userid. */
    public synchronized String addAnchor(String username, String password, String mobile, String nickname, String applystatus, String optstatus) {
        String userid = String.valueOf(ids.incrementAndGet());
        // cityid is a number: the viewer reads GetHostDetail's data as its UserInfo, with an int cityid; sexy is "0" (男) or "1" (女), an index the profile page parses
        Map<String, String> a = map("userid", userid, "username", username, "password", md5(password), "mobile", mobile,
                "nickname", nickname, "applystatus", applystatus, "optstatus", optstatus, "hosttypeid", "1", "isYy", "0",
                "isHasMeeting", "0", "definition", "20", "iscanbindhouse", "1", "isCanRecommendHouse", "1", "cityid", "1",
                "cityname", "北京", "groupid", "1", "groupname", "默认", "realname", nickname, "sexy", "0", "intro", "", "shopurl", "", "avatar", "",
                "hosttypename", "机构主播", "company", "示例房产经纪有限公司",
                "servicesupporttxt", "客服热线 400-000-0000");
        anchors.put(userid, a);
        return userid;
    }

    /** Changes an anchor's field (e.g. applystatus) by username. */
    public synchronized void setAnchor(String username, String field, String value) {
        Map<String, String> a = byName(username);
        if (a != null) a.put(field, value);
    }

    /** A live of the anchor (as CreateLVBChannel makes it) from start to end (epoch ms); returns it. */
    public synchronized Map<String, String> addLive(String hostuserid, String title, long start, long end) {
        return addLive(hostuserid, title, start, end, null);
    }

    /** A meeting live (isMeeting "1") with that password when meetPwd is not null. */
    public synchronized Map<String, String> addLive(String hostuserid, String title, long start, long end, String meetPwd) {
        Map<String, String> params = map("hostuserid", hostuserid, "channelname", title, "screentype", "1", "isliveimmediately", "0",
                "categoryid", "1", "categoryname", "新房", "tagids", "11", "tagnames", "楼盘导购", "ifimcheck", "0", "isFixed", "0", "columnid", "0", "multitype", "1");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        if (anchors.containsKey(hostuserid)) params.put("cityname", anchors.get(hostuserid).get("cityname")); // the app sends its anchor's city
        if (meetPwd != null) {
            params.put("isMeeting", "1");
            params.put("meetPwd", meetPwd);
        }
        params.put("starttime", f.format(new java.util.Date(start)));
        params.put("endtime", f.format(new java.util.Date(end)));
        Map<?, ?> created = (Map<?, ?>) createLive(params);
        return lives.get(String.valueOf(created.get("message")));
    }

    /** The live with that title, or null. */
    public synchronized Map<String, String> liveTitled(String channelname) {
        for (Map<String, String> l : lives.values()) if (channelname.equals(l.get("channelname"))) return l;
        return null;
    }

    /** The projects bound to a live (CreateLiveHouse). */
    public synchronized List<Map<String, String>> houses(String zhiboid) {
        return new ArrayList<>(list(houses, zhiboid));
    }

    /** Binds the project with that newcode to the live (as CreateLiveHouse does); the binding's id, or null for an unknown project. */
    public synchronized String bindHouse(String zhiboid, String code, String cityname) {
        String name = null;
        for (Map<String, String> p : projects) if (p.get("newcode").equals(code)) name = p.get("projname");
        if (name == null) return null;
        String id = String.valueOf(ids.incrementAndGet());
        list(houses, zhiboid).add(map("id", id, "housename", name, "houseCode", code, "newHouseCode", code, "cityName", cityname));
        return id;
    }

    /** The time nodes marked in a live (CreateTagPoint). */
    public synchronized List<Map<String, String>> tagPoints(String zhiboid) {
        return new ArrayList<>(list(tagPoints, zhiboid));
    }

    public synchronized Map<String, String> live(String zhiboid) {
        return lives.get(zhiboid);
    }

    /** The anchor joined its live's room (LiveRoomChatServer): a live that had not started is on air, and each viewer
     *  who asked to be reminded of it (ViewerServer's reminders) gets the chat's 开播提醒 notice (purpose live_warn). */
    public void onAir(String zhiboid) {
        Map<String, String> l;
        synchronized (this) {
            l = lives.get(zhiboid);
            if (l == null || !"1".equals(l.get("livestatus"))) return;
            l.put("livestatus", "2");
            l = new LinkedHashMap<>(l);
        }
        HostScreensServer host = server.handler(HostScreensServer.class);
        ViewerServer viewer = server.handler(ViewerServer.class);
        ChatServer chat = server.handler(ChatServer.class);
        if (host == null || viewer == null || chat == null) return;
        List<String> to = new ArrayList<>();
        synchronized (host) { // host before viewer, as ViewerServer locks them
            synchronized (viewer) {
                for (String userid : viewer.reminders.keySet()) {
                    Map<String, String> u = host.users.get(userid);
                    if (u != null && viewer.reminders.get(userid).contains(zhiboid)) to.add(u.get("imUserName"));
                }
            }
        }
        for (String name : to) {
            Map<String, String> notice = new LinkedHashMap<>();
            notice.put("form", "l:system"); // the chat's system sender, as its other notices have it (消息 drops rows without one)
            notice.put("command", "notice");
            notice.put("chatinstruction", "notice");
            notice.put("chattype", "notice");
            notice.put("purpose", "live_warn");
            notice.put("messagekey", java.util.UUID.randomUUID().toString());
            notice.put("housetitle", l.get("channelname"));
            notice.put("message", l.get("hostnickname") + "开播了，快来看看吧");
            notice.put("msgContent", gson.toJson(map("zhiboid", zhiboid, "type", "0", "screentype", l.get("screentype"),
                    "multitype", l.get("multitype"), "columnid", l.get("columnid")))); // the viewer's coding: type 0 is on air
            chat.push(name, notice);
        }
    }

    /** The zhiboid of the live with that stream id, or null. */
    public synchronized String zhiboidOfStream(String streamid) {
        Map<String, String> l = byStream(streamid);
        return l == null ? null : l.get("zhiboid");
    }

    /** The ended live whose replay has that videoid, or null. */
    public synchronized Map<String, String> vod(String videoid) {
        if (videoid == null) return null;
        for (Map<String, String> l : lives.values()) if (videoid.equals(l.get("videoid"))) return l;
        return null;
    }

    @Override
    public MockResponse handle(Request r) throws Exception {
        if ("/UploadPhoto".equals(r.path)) {
            // multipart "img": the picture is kept in the file store and its address is the answer (plain text)
            String name = "upload" + ids.incrementAndGet() + ".jpg";
            FileStore files = server == null ? null : server.handler(FileStore.class);
            if (files != null) files.put(name, firstPart(r.body));
            return new MockResponse().setBody(serverUrl() + "/files/" + name);
        }
        String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        if ("house.html".equals(p)) return housePage(r.param("id"));
        if ("recommend.html".equals(p)) return recommendPage(r.param("zhiboid"));
        if ("redpacket.html".equals(p)) return redPacketPage(r.param("zhiboid"));
        if ("report.html".equals(p)) return reportPage(r.param("zhiboid"));
        if (!p.endsWith(".jsp") || !JSPS.contains(p.substring(0, p.length() - 4))) return null;
        String m = r.param("messagename");
        if (m == null) return null;
        if (!RequestSignature.check(r.params)) {
            return CALLS.contains(m) ? new MockResponse().setResponseCode(403).setBody("bad wirelesscode") : null;
        }
        Object answer;
        synchronized (this) {
            answer = answer(m, r);
        }
        if (answer == null) return null;
        return StandInServer.json(answer instanceof String ? (String) answer : gson.toJson(answer));
    }

    private String serverUrl() {
        return server == null ? "" : server.url();
    }

    private Object answer(String m, Request r) {
        switch (m) {
            // ---- login (livelogin.jsp)
            case "appLoginInterface": {
                Map<String, String> a = byName(r.param("username"));
                if (a == null || !a.get("password").equals(r.param("password"))) return passport("0", "用户名或密码错误", null);
                return passport("100", null, a);
            }
            case "appSendMobileCode": {
                String mobile = r.param("mobilephone");
                if (byField("mobile", mobile) == null) return passport("0", "该手机号未绑定主播账号", null);
                mobileCodes.put(mobile, String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
                return passport("100", null, null);
            }
            case "appValidMobileBind": {
                String mobile = r.param("mobilephone");
                Map<String, String> a = byField("mobile", mobile);
                if (a == null || !r.param("vcode").equals(mobileCodes.get(mobile))) return passport("0", "验证码错误", null);
                mobileCodes.remove(mobile);
                return passport("100", null, a);
            }
            // ---- anchor (txyhost.jsp)
            case "GetHostDetail": {
                Map<String, String> a = anchors.get(r.param("userid"));
                if (a == null) return result("100001", "主播不存在");
                Map<String, String> d = new LinkedHashMap<>(a);
                d.remove("password");
                Map<String, Object> host = resp(OK, "data", d);
                host.put("message", "success"); // the viewer's notice page checks it
                return host;
            }
            case "ModifyHost": {
                Map<String, String> a = anchors.get(r.param("userid"));
                if (a == null) return result("100001", "主播不存在");
                for (String k : new String[]{"nickname", "intro", "avatar", "shopurl", "card", "coverImgUrl", "wirelessImg", "definition"}) {
                    if (r.param(k) != null) a.put(k, r.param(k));
                }
                return result(OK, "修改成功");
            }
            case "GetUserSign":
                return map("appid", "1400000000", "sign", md5(r.param("userid") + ":sig")); // LoadingActivity reads it as AppSign
            // ---- lives (txylive.jsp)
            case "CreateLVBChannel":
                return createLive(r);
            case "GetLiveInfoList":
                return liveList(r);
            case "GetLiveInfoDetail": {
                // the anchor's screens send the stream id (from a QR code or the list) as zhiboid too
                Map<String, String> l = lives.get(r.param("zhiboid"));
                if (l == null) l = byStream(r.param("zhiboid"));
                if (l == null) l = byStream(r.param("streamid"));
                if (l == null) return result("100002", "直播不存在");
                if ("1".equals(l.get("deleted"))) return result(OK, "success"); // a deleted live has no detail (the preview page says so)
                // the live's heat: the likes sent in its chat room
                LiveRoomChatServer chat = server == null ? null : server.handler(LiveRoomChatServer.class);
                LiveRoomChatServer.Room room = chat == null ? null : chat.room(l.get("zhiboid"));
                l.put("activeheat", String.valueOf(room == null ? 0 : room.likes));
                Map<String, Object> v = view(l);
                // the anchor's rooms show 应用推荐 and 发红包 only with these pages
                v.put("wapSdkRecommd", serverUrl() + "/recommend.html?zhiboid=" + l.get("zhiboid"));
                v.put("wapRedPacket", serverUrl() + "/redpacket.html?zhiboid=" + l.get("zhiboid"));
                Map<String, Object> detail = resp(OK, "data", v);
                detail.put("currentTime", String.valueOf(System.currentTimeMillis()));
                detail.put("message", "success"); // the viewer's preview page checks it
                return detail;
            }
            case "ModifyLiveInfo": {
                Map<String, String> l = lives.get(r.param("zhiboid"));
                if (l == null) return result("100002", "直播不存在");
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (!e.getKey().equals("messagename") && !e.getKey().equals("wirelesscode")) l.put(e.getKey(), e.getValue());
                }
                // the editor sends its times as yyyyMMddHHmmss, kept as millis as CreateLVBChannel keeps them
                if (r.param("starttime") != null) l.put("starttime", toMillis(r.param("starttime"), System.currentTimeMillis()));
                if (r.param("endtime") != null) l.put("endtime", toMillis(r.param("endtime"), System.currentTimeMillis() + 3600_000L));
                if ("1".equals(r.param("isliveend"))) end(l);
                return result(OK, l.get("zhiboid"));
            }
            case "DeleteLiveInfo": {
                Map<String, String> l = lives.get(r.param("zhiboid"));
                if (l == null) return result("100002", "直播不存在");
                l.put("deleted", "1");
                return result(OK, "删除成功");
            }
            case "DeleteVodInfo": {
                Map<String, String> l = vod(r.param("videoid"));
                if (l == null) return result("100002", "回放不存在");
                l.remove("videoid");
                l.remove("vodurl");
                return result(OK, "删除成功");
            }
            case "getHostNoticelist":
                return map("code", OK, "proportion", "3.04", "txtData", notices, "picData", banners);
            case "getGiftInfoList":
                return resp(OK, "dataList", gifts);
            case "getFaceXMLForApp": {
                // the pictures are files the apps download: "still" on their emoji pages. The viewer asks sf2014.jsp
                // and reads the list at the top; the anchor side reads it under "root".
                List<Map<String, String>> face = new ArrayList<>();
                for (Map<String, String> f : faces) {
                    Map<String, String> e = new LinkedHashMap<>(f);
                    e.put("imgtype", "still");
                    face.add(e);
                }
                return r.path.endsWith("sf2014.jsp") ? map("face", face) : map("root", map("face", face));
            }
            case "buildVod": { // the live ran out of its time: it ends, and its recording is its replay
                Map<String, String> l = lives.get(r.param("zhiboId"));
                if (l == null) return result("100002", "直播不存在");
                end(l);
                return result(OK, "");
            }
            case "GetLiveHouseInfoList":
                return resp(OK, "dataList", list(houses, r.param("zhiboid")));
            case "CreateLiveHouse": {
                String id = bindHouse(r.param("zhiboid"), r.param("newhousecode"), r.param("cityname"));
                return id == null ? result("100004", "楼盘不存在") : result(OK, id);
            }
            case "DeleteLiveHouse": {
                // the client sends only the binding's id
                for (List<Map<String, String>> bound : houses.values()) {
                    if (bound.removeIf(h -> h.get("id") != null && h.get("id").equals(r.param("id")))) return result(OK, "删除成功");
                }
                return result("100004", "不存在");
            }
            case "GetRecommendInfoList":
                return resp(OK, "dataList", list(recommends, r.param("zhiboid")));
            case "batchCreateRecommendInfo": // the editor's picks, answered with the ones made (tests seed viewer rows as recommendJson)
                if (r.param("recommendInfoBOList") == null) return resp(OK, "dataList", addRecommends(r.param("zhiboid"), r.param("recommendJson")));
                return resp(OK, "dataList", addRecommends(r.param("zhiboId"), r.param("recommendInfoBOList")));
            case "DeleteRecommendInfo": // named by its id alone
                for (List<Map<String, String>> l : recommends.values()) if (l.removeIf(x -> x.get("id").equals(r.param("id")))) return result(OK, "删除成功");
                return result("100004", "不存在");
            case "validateNewhouse": {
                // the anchor's fix must be within 1 km of the marked project
                for (Map<String, String> p : projects) {
                    if (!p.get("newcode").equals(r.param("projcodes"))) continue;
                    double km = distanceKm(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")),
                            Double.parseDouble(r.param("lat")), Double.parseDouble(r.param("lon")));
                    return km <= 1 ? result(OK, "验证成功") : result("100008", "不在楼盘附近");
                }
                return result("100004", "楼盘不存在");
            }
            case "stopLiveProjectLocation":
                return result(OK, "");
            case "getESFAndXFAgentInfoList":
            case "getProjByagentBId":
                return resp(OK, "data", projects);
            case "getRecommendationList":
                return map("code", OK, "rechouse", projects, "hothouse", new ArrayList<>());
            // ---- common (txycommon.jsp)
            case "GetSystemConfig":
                return map("onLineUserRules", Arrays.asList(map("concurrenceLow", "0", "concurrenceUpper", "1000000", "concurrenceMultiple", "1", "concurrenceBase", "0")), "flowerServiceIp", server == null ? "" : server.wsUrl() + "/ws",
                        "paymentPwdIndex", serverUrl() + "/paypassword.html"); // the pay password's page (ViewerServer), the reward's 忘记密码
            case "GetAllCategory": {
                List<Map<String, String>> l = new ArrayList<>();
                for (Map<String, Object> c : categories) l.add(map("id", (String) c.get("id"), "name", (String) c.get("name"), "ischeck", "0"));
                return resp(OK, "dataList", l);
            }
            case "GetCategorysAndTags":
                return resp(OK, "dataList", categories);
            case "GetAllBackGroundImageList":
                return gson.toJson(backgrounds);
            case "getCurrentActivityList":
                return resp(OK, "data", activities);
            case "GetPassportInfo": {
                Map<String, String> a = byName(r.param("username"));
                if (a == null) return map("passportCommonBean", map("returnResult", "0"));
                return map("passportCommonBean", map("returnResult", "100", "userId", a.get("userid"), "userName", a.get("username")));
            }
            case "joinChatMeeting": {
                Map<String, String> l = null;
                for (Map<String, String> x : lives.values()) if (x.get("chatMeetingId") != null && x.get("chatMeetingId").equals(r.param("roomId"))) l = x;
                if (l == null) return result("100006", "会议不存在");
                String pwd = l.get("meetPwd");
                if (pwd != null && !pwd.isEmpty() && !pwd.equals(r.param("meetPwd"))) return result("100007", "会议密码错误");
                List<Map<String, String>> members = list(houses, "meeting:" + l.get("chatMeetingId"));
                members.removeIf(x -> x.get("userid").equals(r.param("userId")));
                members.add(map("userid", r.param("userId"), "micState", "0"));
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("zhiboId", l.get("zhiboid"));
                config.put("streamId", l.get("streamid"));
                config.put("sdkAppId", 1400000000L);
                config.put("userSig", md5(r.param("userId") + ":sig"));
                config.put("micState", false);
                config.put("layers", l.get("layers") == null ? new ArrayList<>() : gson.fromJson(l.get("layers"), List.class)); // the host's speaker layout, a JSON array set on the live
                Map<String, Object> answer = resp(OK, "data", config);
                answer.put("currentTime", System.currentTimeMillis());
                return answer;
            }
            case "quitChatMeeting": {
                list(houses, "meeting:" + r.param("roomId")).removeIf(x -> x.get("userid").equals(r.param("userId")));
                return result(OK, "");
            }
            case "setSelfChatMicState": {
                for (Map<String, String> x : list(houses, "meeting:" + r.param("roomId")))
                    if (x.get("userid").equals(r.param("userId"))) x.put("micState", r.param("micState"));
                return result(OK, "");
            }
            case "getUserInfoList": {
                List<Map<String, String>> users = new ArrayList<>();
                String wanted = r.param("passportids");
                for (Map<String, String> a : anchors.values()) {
                    if (wanted == null || Arrays.asList(wanted.split(",")).contains(a.get("userid"))) {
                        users.add(map("userid", a.get("userid"), "username", a.get("username"), "nickname", a.get("nickname"), "avatar", a.get("avatar")));
                    }
                }
                return resp(OK, "data", users);
            }
            case "GetPointTagList":
                return resp(OK, "data", nodeNames.getOrDefault(String.valueOf(r.param("groupId")), new ArrayList<>()));
            case "GetTagPointList":
                return gson.toJson(list(tagPoints, stickerLive(r)));
            case "CreateTagPoint": {
                if (lives.get(stickerLive(r)) == null) return result("100002", "直播不存在");
                list(tagPoints, stickerLive(r)).add(map("tagName", r.param("tagName"), "createUser", r.param("createUser"),
                        "createtime", String.valueOf(System.currentTimeMillis())));
                return result(OK, "");
            }
            case "checkLiveTitle":
                return result(OK, "");
            case "GetStickerList":
                return gson.toJson(list(stickers, stickerLive(r)));
            case "CreateSticker": {
                String id = String.valueOf(ids.incrementAndGet());
                Map<String, String> sticker = map("id", id, "stickerMode", r.param("stickerMode"), "stickerAction", "insert",
                        "stickerPictureUrl", r.param("stickerPictureUrl"), "createTime", String.valueOf(System.currentTimeMillis())); // a replay shows it from then
                list(stickers, stickerLive(r)).add(sticker);
                list(stickerLog, stickerLive(r)).add(new HashMap<>(sticker));
                return result(OK, id);
            }
            case "ModifySticker": {
                if ("1".equals(r.param("deleted"))) {
                    String now = String.valueOf(System.currentTimeMillis()); // a replay hides it from then
                    for (Map<String, String> s : list(stickerLog, stickerLive(r))) if (s.get("id").equals(r.param("id"))) s.putIfAbsent("endTime", now);
                    list(stickerLog, stickerLive(r)).add(map("id", r.param("id"), "stickerMode", r.param("stickerMode"), "stickerAction", "delete", "createTime", now));
                    list(stickers, stickerLive(r)).removeIf(s -> s.get("id").equals(r.param("id")));
                }
                for (Map<String, String> s : list(stickers, stickerLive(r))) {
                    if (s.get("id").equals(r.param("id"))) {
                        if (r.param("stickerPictureUrl") != null) s.put("stickerPictureUrl", r.param("stickerPictureUrl"));
                    }
                }
                return result(OK, r.param("id"));
            }
            // ---- houses (fangService.jsp)
            case "newhouse_getAllCities":
                return map("cityversion", "1", "data", cities);
            case "newhouse_getProjInfo": {
                for (Map<String, String> p : projects) if (p.get("newcode").equals(r.param("newcode"))) return map("projinfo", p);
                return map("projinfo", null);
            }
            case "search_esfextend":
            case "newhouse_loupan": {
                List<Map<String, String>> hit = new ArrayList<>();
                String q = r.param("q") != null ? r.param("q") : r.param("keyword");
                for (Map<String, String> p : projects) if (q == null || p.get("projname").contains(q)) hit.add(p);
                return map("hits", map("hit", hit));
            }
            case "huxingList":
                return map("root", map("rescode", "1", "hxdatalist", map("hxone", Arrays.asList(
                        map("hx_picid", "1", "hx_room", "3", "hximg_title", "三室两厅", "hximg_detail_mianji", "98", "newcode", r.param("newcode"))))));
            case "getESFList": {
                List<Map<String, String>> hit = new ArrayList<>();
                for (Map<String, String> h : listings) {
                    if (r.param("projcodes") != null && !r.param("projcodes").isEmpty() && !h.get("projcode").equals(r.param("projcodes"))) continue;
                    if (r.param("houseids") != null && !Arrays.asList(r.param("houseids").split(",")).contains(h.get("houseid"))) continue;
                    if (r.param("buserid") != null && !h.get("buserid").equals(r.param("buserid"))) continue;
                    if (r.param("exc_buserid") != null && !r.param("exc_buserid").isEmpty() && h.get("buserid").equals(r.param("exc_buserid"))) continue;
                    if (r.param("keyword") != null && !r.param("keyword").isEmpty() && !(h.get("title") + h.get("projname")).contains(r.param("keyword"))) continue;
                    hit.add(h);
                }
                return map("countinfo", Arrays.asList(map("allcount", String.valueOf(hit.size()))), "houseinfo", hit);
            }
            case "bcloginfo_post":
                return result(OK, "");
            case "uploadVideo":
                return String.valueOf(ids.incrementAndGet());
            default:
                return null;
        }
    }

    private Object createLive(Request r) {
        return createLive(r.params);
    }

    /**
     * The live ends now (the viewer shows the end view once the server time reaches endtime): its recording is the replay,
     * found by videoid (the viewer's lists send the stream id).
     */
    private void end(Map<String, String> l) {
        l.put("livestatus", "3");
        l.put("endtime", String.valueOf(System.currentTimeMillis()));
        l.put("videoid", l.get("streamid"));
        l.put("vodurl", serverUrl() + "/files/vod" + l.get("zhiboid") + ".mp4");
    }

    /** A recommended house's page (its mUrl): the house's name, or nothing for an unknown house. */
    private synchronized MockResponse housePage(String houseId) {
        for (List<Map<String, String>> l : recommends.values()) for (Map<String, String> i : l) {
            if (houseId != null && houseId.equals(i.get("houseId"))) return HostScreensServer.htmlPage(i.get("houseName"), "<p>" + i.get("houseName") + "</p>");
        }
        return null;
    }

    /** A live's recommendation page (its wapSdkRecommd): its bound projects and its recommended projects and estates (the
     *  ones 标记位置 offers), each once with links that ask the anchor's room (the "liveApp" script bridge) to start or stop
     *  checking the anchor's place against it. */
    private synchronized MockResponse recommendPage(String zhiboid) {
        if (lives.get(zhiboid) == null) return null;
        Map<String, String> marks = new LinkedHashMap<>(); // code -> name
        for (Map<String, String> h : list(houses, zhiboid)) marks.put(h.get("houseCode"), h.get("housename"));
        for (Map<String, String> i : list(recommends, zhiboid)) {
            if ("新房楼盘".equals(i.get("type")) || "二手房小区".equals(i.get("type"))) marks.putIfAbsent(i.get("houseId"), i.get("houseName"));
        }
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> m : marks.entrySet()) {
            String args = "('" + m.getKey() + "','" + m.getValue() + "')";
            rows.append("<li>").append(m.getValue()).append(" <a href=\"javascript:liveApp.startLocation").append(args)
                    .append("\">标记</a> <a href=\"javascript:liveApp.stopLocation").append(args).append("\">取消标记</a></li>");
        }
        return HostScreensServer.htmlPage("应用推荐", rows.length() == 0 ? "<p>暂无楼盘</p>" : "<ul>" + rows + "</ul>");
    }

    /** A live's red packet page (its wapRedPacket), naming the live. */
    private synchronized MockResponse redPacketPage(String zhiboid) {
        Map<String, String> l = lives.get(zhiboid);
        return l == null ? null : HostScreensServer.htmlPage("发红包", "<p>给直播「" + l.get("channelname") + "」的观众发红包</p>");
    }

    /** An ended live's report page (its liveReport): its title, how many watched it (ViewerServer), the likes and chat
     *  lines sent in its room (LiveRoomChatServer) and the yuan rewarded in it (ViewerServer). */
    private MockResponse reportPage(String zhiboid) {
        String title;
        synchronized (this) {
            Map<String, String> l = lives.get(zhiboid);
            if (l == null || !"3".equals(l.get("livestatus"))) return null;
            title = l.get("channelname");
        }
        LiveRoomChatServer chat = server.handler(LiveRoomChatServer.class);
        ViewerServer viewer = server.handler(ViewerServer.class);
        int watched, likes, yuan = 0, lines = ViewerServer.chatLines(chat, zhiboid).size();
        synchronized (chat) {
            LiveRoomChatServer.Room room = chat.room(zhiboid);
            likes = room == null ? 0 : room.likes;
        }
        synchronized (viewer) { // viewer before chat, as ViewerServer locks them
            watched = viewer.watched(chat, zhiboid);
            for (int y : viewer.rewards.getOrDefault(zhiboid, new HashMap<>()).values()) yuan += y;
        }
        return HostScreensServer.htmlPage("直播数据", "<p>" + title + "</p><ul><li>观看人数：" + watched + "</li><li>点赞数：" + likes
                + "</li><li>聊天：" + lines + "条</li><li>打赏：" + yuan + "元</li></ul>");
    }

    /** The items (the app's JSON list) kept for the live in that store, each given an id; the ones kept. */
    private List<Map<String, String>> keep(Map<String, List<Map<String, String>>> store, String zhiboid, String json) {
        List<Map<String, String>> items = json == null ? null : gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() {}.getType());
        if (items == null) return new ArrayList<>();
        for (Map<String, String> i : items) {
            i.put("id", String.valueOf(ids.incrementAndGet()));
            list(store, zhiboid).add(i);
        }
        return items;
    }

    /**
     * The recommendations an anchor picked (the app's items as JSON) kept for the live under the kind's name as type (the
     * editor's recommendType 1 新房楼盘, 2 新房户型, 4 二手房小区, 5 二手房房源), the one type the viewer's rows and the editor's
     * labels read, with the picked house's page; the ones made.
     */
    private List<Map<String, String>> addRecommends(String zhiboid, String json) {
        List<Map<String, String>> made = keep(recommends, zhiboid, json);
        for (Map<String, String> i : made) {
            String picked = i.remove("recommendType");
            if (picked != null) i.put("type", new String[] {"", "新房楼盘", "新房户型", "", "二手房小区", "二手房房源"}[Integer.parseInt(picked)]);
            if (picked != null) i.putIfAbsent("mUrl", serverUrl() + "/house.html?id=" + i.get("houseId"));
        }
        return made;
    }

    private Object createLive(Map<String, String> p) {
        Map<String, String> host = anchors.get(p.get("hostuserid"));
        if (host == null) return result("100001", "主播不存在");
        if (!"1".equals(host.get("applystatus")) || "1".equals(host.get("optstatus"))) return result("100003", "没有直播权限");
        String zhiboid = String.valueOf(ids.incrementAndGet());
        String streamid = "stream" + zhiboid;
        Map<String, String> l = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("messagename") && !e.getKey().equals("wirelesscode")) l.put(e.getKey(), e.getValue());
        }
        long now = System.currentTimeMillis();
        boolean immediate = "1".equals(p.get("isliveimmediately"));
        l.put("zhiboid", zhiboid);
        l.put("streamid", streamid);
        l.put("hostnickname", host.get("nickname"));
        l.put("hostavatar", host.get("avatar"));
        l.put("createuserid", p.get("hostuserid")); // the rooms show the creator's id; PK refuses it
        l.putIfAbsent("iscanreward", "1"); // the anchor's app sends no such switch: its viewers may reward it (打赏)
        l.putIfAbsent("isTest", "0"); // a live not sent as a test (a scheduled one sends no isTest) is none: its rooms show their counts
        l.put("groupid", host.get("groupid")); // the live rooms offer the time nodes of the anchor's group
        l.put("livestatus", immediate ? "2" : "1"); // 1 not started, 2 on air, 3 ended
        l.put("deleted", "0");
        l.put("createtime", String.valueOf(now));
        l.put("starttime", immediate ? String.valueOf(now) : toMillis(p.get("starttime"), now));
        l.put("endtime", immediate ? String.valueOf(now + 2 * 3600_000L) : toMillis(p.get("endtime"), now + 3600_000L));
        String secret = "?txSecret=" + md5(streamid + l.get("endtime")) + "&txTime=" + Long.toHexString(Long.parseLong(l.get("endtime")) / 1000);
        l.put("pushurl", "rtmp://127.0.0.1/live/" + streamid + secret);
        l.put("rtmpurl", "rtmp://127.0.0.1/live/" + streamid + secret);
        l.put("playurlrmtp", "rtmp://127.0.0.1/live/" + streamid);
        l.put("pkplayurlrmtp", "rtmp://127.0.0.1/live/" + streamid + secret);
        l.put("playurlflv", serverUrl() + "/live/" + streamid + ".flv");
        l.put("playurlhls", serverUrl() + "/live/" + streamid + ".m3u8");
        l.put("liveurl", serverUrl() + "/live/" + zhiboid);
        l.put("chatroomid", zhiboid);
        if ("1".equals(p.get("isMeeting"))) {
            l.put("chatMeetingId", String.valueOf(800000 + ids.incrementAndGet()));
            if (p.get("meetPwd") == null) l.put("meetPwd", "");
        }
        lives.put(zhiboid, l);
        // the form's recommendations and bound projects (its HouseItems) are the live's from now on
        addRecommends(zhiboid, p.get("recommendJson"));
        keep(houses, zhiboid, p.get("houseJson"));
        return result(OK, zhiboid);
    }

    /** "yyyyMMddHHmmss" as the client sends it -> epoch milliseconds as it reads it back. */
    private static String toMillis(String compact, long fallback) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
            return String.valueOf(f.parse(compact).getTime());
        } catch (Exception e) {
            return String.valueOf(fallback);
        }
    }

    /** A live as the apps read it: the meeting room as an object; the names of its category and activities (the client
     *  sends only their ids) and its warm-up picture (sent as "warmimg") under the names the lists and the editor read. */
    private Map<String, Object> view(Map<String, String> l) {
        Map<String, Object> v = new LinkedHashMap<>(l);
        if (l.get("chatMeetingId") != null) v.put("chatMeetingInfo", map("roomId", l.get("chatMeetingId"), "meetPwd", l.get("meetPwd")));
        for (Map<String, Object> c : categories) if (c.get("id").equals(l.get("categoryid"))) v.put("categoryname", c.get("name"));
        if (l.get("activityIds") != null) {
            List<String> chosen = Arrays.asList(l.get("activityIds").split(",")), titles = new ArrayList<>();
            for (Map<String, String> a : activities) if (chosen.contains(a.get("id"))) titles.add(a.get("title"));
            v.put("activityTitles", String.join(",", titles));
        }
        if (l.get("warmimg") != null) v.put("warmImg", l.get("warmimg"));
        if ("3".equals(l.get("livestatus"))) v.put("liveReport", serverUrl() + "/report.html?zhiboid=" + l.get("zhiboid")); // 我的直播's 数据
        return v;
    }

    private Object liveList(Request r) {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> l : lives.values()) {
            if ("1".equals(l.get("deleted"))) continue;
            if (r.param("hostuserid") != null && !r.param("hostuserid").equals(l.get("hostuserid"))) continue;
            all.add(0, l);
        }
        int size = parse(r.param("pageSize"), 20), page = parse(r.param("pageNo"), 1);
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> l : all.subList(from, to)) rows.add(view(l));
        Map<String, Object> m = resp(OK, "dataList", rows);
        m.put("total", String.valueOf(all.size()));
        m.put("pages", String.valueOf(Math.max(1, (all.size() + size - 1) / size)));
        m.put("pageNo", String.valueOf(page));
        m.put("currentTime", String.valueOf(System.currentTimeMillis()));
        return m;
    }

    private Map<String, String> byName(String username) {
        return byField("username", username);
    }

    private Map<String, String> byField(String field, String value) {
        if (value == null) return null;
        for (Map<String, String> a : anchors.values()) if (value.equals(a.get(field))) return a;
        return null;
    }

    /** The zhiboid of a sticker or time-node call: the live screens send the stream id as "zhiboId". */
    private String stickerLive(Request r) {
        String id = r.param("zhiboid") != null ? r.param("zhiboid") : r.param("zhiboId");
        Map<String, String> l = byStream(id);
        return l == null ? id : l.get("zhiboid");
    }

    private Map<String, String> byStream(String streamid) {
        if (streamid == null) return null;
        for (Map<String, String> l : lives.values()) if (streamid.equals(l.get("streamid"))) return l;
        return null;
    }

    private static List<Map<String, String>> list(Map<String, List<Map<String, String>>> store, String key) {
        return store.computeIfAbsent(String.valueOf(key), k -> new ArrayList<>());
    }

    private static Map<String, Object> passport(String result, String reason, Map<String, String> a) {
        Map<String, String> common = map("return_result", result, "error_reason", reason);
        if (a != null) {
            common.put("userid", a.get("userid"));
            common.put("username", a.get("username"));
            common.put("password", a.get("password"));
            common.put("nickname", a.get("nickname"));
            common.put("sfut_cookie", md5("sfut" + a.get("userid")));
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("common", common);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("solvivo_passport", p);
        return m;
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

    /** Great-circle distance between two points, in km. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> category(String id, String name, Map<String, String>... tags) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("name", name);
        c.put("tagsData", new ArrayList<>(Arrays.asList(tags)));
        return c;
    }

    private static Map<String, String> tag(String id, String name) {
        return map("id", id, "name", name, "isFixed", "0", "ischeck", "0");
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    /** The content of the first part of a multipart body. */
    static byte[] firstPart(byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        int start = text.indexOf("\r\n\r\n");
        if (lineEnd < 0 || start < 0) return body;
        String boundary = text.substring(0, lineEnd);
        int end = text.indexOf("\r\n" + boundary, start + 4);
        return Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end);
    }

    private static int parse(String s, int d) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return d;
        }
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
