// Stand-in for the host app's passport and account calls on sfservice.jsp and sf2014.jsp (base.activity.MyLoginActivity,
// activity.my.MyAcountActivity / MyNickActivity / MyDesActivity, view.MyHeaderView, my.fragment.FollowOrFansListFragment):
// log in by SMS code (appSendMobileCode, appValidMobileBind; a phone nobody has yet gets a new user) or by account and
// password (apploginslider; the app sends the password RSA-encrypted with this server's key, whose modulus runs give it
// as -Dzalnelia.rsaModulus=KEY_MODULUS; after a wrong password the account's next try must first pass the slider page
// /slider, whose result the app sends back as gt/challenge/validate), the splash's daily re-login (appLoginInterface on sfservice.jsp, with the user
// name and the password the login answer gave; the anchor's own goes to livelogin.jsp, AnchorServer), the account page
// (getSensitiveUserInfo, for the user the request's "userid"
// header names; its 账号注销 link zhuxiaoUrl is the plain page /zhuxiao.html naming the account), saving nickname, sex, birthday and avatar (NIueYZf51I) and the description (shakingRoom_saveuserexinfo),
// wallet and coupons (accountInfos) and the follow and fans lists (live_getfollowList, live_getfansList). Users are
// HostScreensServer's (the lists name AnchorServer's anchors too); follows, balances and coupons ViewerServer's; it keeps the users' phones and passwords and the
// codes it sent. Only a test's own call (account(..)) sets a password. Requests must carry a valid "wirelesscode"
// (RequestSignature), else they are refused with 403.
package com.zalnelia.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

public class HostAccountServer implements StandInServer.Handler {
    /** This server's 1024-bit RSA key (public exponent 65537): the app encrypts passwords with the modulus. */
    public static final String KEY_MODULUS = "C1849EDB503BA165DC009DC9DF2BBA6032EB97BE43C64191FD46F214331DCB8DD58553838BBABEEFC7EE1654FADC21BC59BD567A07C6EC3C68702A955FE2B15D6289532A6537B20E4BBB98BAB5EBC383C10279691FAD03F1AA0483CDA39B16E25EE721E895186432DF0E45E08AB984FEAEC5398D141CD05AEBFE8B93C94164F3";
    private static final String KEY_PRIVATE_EXPONENT = "3F18D75509E98F7BEF4A522866B852CA180042175AF0D3235F32592F25E5929FB9DD8177F440DD0DC0A20C2D04286F6582DB1DCDA728809147BA3EE03A85E72F4AF228C27E3706D2621B96A5BF95706AFB2EEF8EB181D41BBF4CA7CF4F396E06C1B7DBC39A06DB965AB33743C83F54498BAAB427768227AB8B370ACA8945C179";
    private static final List<String> CALLS = Arrays.asList("appLoginInterface", "appSendMobileCode", "appValidMobileBind", "apploginslider",
            "getSensitiveUserInfo", "NIueYZf51I", "shakingRoom_saveuserexinfo", "accountInfos", "live_getfollowList", "live_getfansList");

    private final Gson gson = new Gson();
    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(9000);
    /** userid -> mobile phone; userid -> password. */
    private final Map<String, String> mobiles = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** mobile -> the code last sent to it. */
    private final Map<String, String> codes = new HashMap<>();
    /** userid -> {challenge, validate} of the slider its next password login must pass (after a wrong password). */
    private final Map<String, String[]> sliders = new HashMap<>();
    /** The slider's captcha id ("gt"). */
    private static final String SLIDER_GT = "standin-slider";

    public HostAccountServer(StandInServer server) {
        this.server = server;
    }

    /** Gives a user of HostScreensServer a phone and a password; only tests call it. */
    public synchronized void account(String userid, String mobile, String password) {
        mobiles.put(userid, mobile);
        passwords.put(userid, password);
    }

    /** userid follows other, as ViewerServer keeps follows; only tests call it. */
    public void follow(String userid, String other) {
        ViewerServer viewer = server.handler(ViewerServer.class);
        synchronized (viewer) {
            viewer.follows.computeIfAbsent(userid, k -> new HashSet<>()).add(other);
        }
    }

    /** The code last sent to that phone (what its owner reads in the SMS), or null. */
    public synchronized String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    @Override
    public MockResponse handle(Request r) {
        String p = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        String m = r.param("messagename");
        if ("slider".equals(p)) return slider(r.param("challenge"));
        if ("zhuxiao.html".equals(p)) return zhuxiaoPage(r.param("userid"));
        if (!Arrays.asList("sfservice.jsp", "sf2014.jsp").contains(p) || !CALLS.contains(m)) return null;
        if (!RequestSignature.check(r.params)) return new MockResponse().setResponseCode(403).setBody("bad wirelesscode");
        HostScreensServer host = server.handler(HostScreensServer.class);
        ViewerServer viewer = server.handler(ViewerServer.class);
        Object answer;
        synchronized (host) {
            synchronized (viewer) {
                synchronized (this) {
                    answer = answer(m, r, host, viewer);
                }
            }
        }
        return StandInServer.json(gson.toJson(answer));
    }

    private Object answer(String m, Request r, HostScreensServer host, ViewerServer viewer) {
        Map<String, Map<String, String>> users = host.users;
        switch (m) {
            case "appSendMobileCode": {
                String mobile = r.param("mobilephone");
                if (mobile == null || !mobile.matches("1\\d{10}")) return passport("0", "请输入正确的手机号", null);
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return passport("100", null, null);
            }
            case "appValidMobileBind": {
                String mobile = r.param("mobilephone");
                if (mobile == null || !String.valueOf(r.param("vcode")).equals(codes.get(mobile))) return passport("0", "验证码错误", null);
                codes.remove(mobile);
                String userid = idOf(mobiles, mobile);
                if (userid == null || !users.containsKey(userid)) {
                    userid = String.valueOf(ids.incrementAndGet());
                    host.user(userid, "用户" + mobile.substring(7), null);
                    mobiles.put(userid, mobile);
                }
                return passport("100", null, user(users.get(userid)));
            }
            case "apploginslider": {
                String account = String.valueOf(r.param("username"));
                String userid = users.containsKey(account) ? account : idOf(mobiles, account);
                for (Map<String, String> u : users.values()) if (account.equals(u.get("username"))) userid = u.get("userid");
                String password = decrypt(r.param("pwd"));
                String[] slider = userid == null ? null : sliders.get(userid);
                if (slider != null && !(SLIDER_GT.equals(r.param("gt")) && slider[0].equals(r.param("challenge"))
                        && slider[1] != null && slider[1].equals(r.param("validate")))) {
                    return map("return_result", "000", "isshowmathcode", "1", "sliderURL", server.url() + "/slider?challenge=" + slider[0]);
                }
                if (userid == null || password == null || !password.equals(passwords.get(userid))) {
                    if (userid != null) sliders.put(userid, new String[]{new BigInteger(64, random).toString(16), null});
                    return map("return_result", "000", "isshowmathcode", "0", "error_reason", "用户名或密码错误");
                }
                sliders.remove(userid);
                return user(users.get(userid));
            }
            case "appLoginInterface": {
                Map<String, String> u = null;
                for (Map<String, String> each : users.values()) if (each.get("username").equals(r.param("username"))) u = each;
                if (u == null || !String.valueOf(r.param("password")).equals(passwords.get(u.get("userid")))) {
                    return passport("0", "用户名或密码错误", null);
                }
                return passport("100", null, user(u));
            }
            case "getSensitiveUserInfo": {
                Map<String, String> u = users.get(r.header("userid"));
                if (u == null) return map("message", "请先登录");
                return map("message", "success", "userId", u.get("userid"), "userName", u.get("username"), "nickName", u.get("nickname"),
                        "avatar", u.get("avatar"), "sex", u.get("sex"), "birthday", u.get("birthday"),
                        "mobilePhone", mobiles.get(u.get("userid")), "mobileValid", mobiles.containsKey(u.get("userid")) ? "1" : "0", "isShowZhuxiao", "1",
                        "zhuxiaoUrl", server.url() + "/zhuxiao.html?userid=" + u.get("userid"));
            }
            case "NIueYZf51I": {
                Map<String, String> u = null;
                for (Map<String, String> each : users.values()) if (each.get("username").equals(r.param("username"))) u = each;
                if (u == null) return passport("0", "用户不存在", null);
                if (r.param("nickname") != null && r.param("nickname").trim().isEmpty()) return passport("0", "昵称不能为空", null);
                for (String k : new String[]{"nickname", "avatar", "sex", "birthday"}) if (r.param(k) != null) u.put(k, r.param(k).trim());
                return passport("100", null, user(u));
            }
            case "shakingRoom_saveuserexinfo": {
                JsonObject info = JsonParser.parseString(String.valueOf(r.param("userExInfoVo"))).getAsJsonObject();
                Map<String, String> u = users.get(info.has("passportid") ? info.get("passportid").getAsString() : null);
                if (u == null || !info.has("description")) return map("code", "0", "message", "保存失败");
                u.put("userdescription", info.get("description").getAsString());
                return map("code", "1", "message", "保存成功");
            }
            case "accountInfos": {
                String userid = r.param("soufunportID");
                int coupons = 0;
                for (ViewerServer.RedPacket c : viewer.coupons.values()) if (c.users.contains(userid)) coupons++;
                return map("wallet", String.valueOf(viewer.balances.getOrDefault(userid, 0)), "coupons", String.valueOf(coupons));
            }
            case "live_getfollowList":
            case "live_getfansList": {
                String userid = r.param("userid");
                boolean fans = "live_getfansList".equals(m);
                Set<String> mine = viewer.follows.getOrDefault(userid, Collections.emptySet());
                Set<String> others = new TreeSet<>();
                if (fans) {
                    for (Map.Entry<String, Set<String>> e : viewer.follows.entrySet()) if (e.getValue().contains(userid)) others.add(e.getKey());
                } else {
                    others.addAll(mine);
                }
                List<Object> items = new ArrayList<>();
                for (String other : others) {
                    Map<String, String> u = users.containsKey(other) ? users.get(other) : host.anchorUser(other); // a followed anchor too
                    if (u == null) u = Collections.emptyMap();
                    items.add(map("Source", fans ? other : userid, "Destination", fans ? userid : other, "userid", other,
                            "passportId", other, "username", u.get("username"), "nickname", u.get("nickname"), "photo", u.get("avatar"),
                            "userdescription", u.get("userdescription"), "isfocus", mine.contains(other) ? "1" : "0", "isonlive", "0"));
                }
                int from = Math.min(items.size(), toInt(r.param("from"))), to = Math.min(items.size(), Math.max(from, toInt(r.param("to"))));
                return map("Message", "success", "total", items.size(), "item", items.subList(from, to));
            }
            default:
                return null;
        }
    }

    /**
     * The slider page of a challenge: sliding to the end hands gt, challenge and the validate this page issues to the
     * app (DFBrowserActivity's "passport" bridge), which sends them with the next password login.
     */
    private synchronized MockResponse slider(String challenge) {
        for (String[] s : sliders.values()) {
            if (!s[0].equals(challenge)) continue;
            s[1] = new BigInteger(64, random).toString(16);
            return HostScreensServer.htmlPage("安全验证", "<p>请拖动滑块完成验证</p><input type=\"range\" min=\"0\" max=\"100\" value=\"0\" onchange=\"if (this.value == 100) "
                    + "window.passport.onSliderAuthed('" + SLIDER_GT + "', '" + challenge + "', '" + s[1] + "')\">");
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The account page's 账号注销 (getSensitiveUserInfo's zhuxiaoUrl): a plain page naming the account. */
    private MockResponse zhuxiaoPage(String userid) {
        HostScreensServer host = server.handler(HostScreensServer.class);
        Map<String, String> u;
        synchronized (host) {
            u = host.users.get(userid);
        }
        if (u == null) return new MockResponse().setResponseCode(404);
        return HostScreensServer.htmlPage("账号注销", "<p>注销账号：" + u.get("nickname") + "（" + u.get("username") + "）</p>");
    }

    /** The user as the login answers give it (UserInfo). */
    private Map<String, Object> user(Map<String, String> u) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.put("return_result", "100");
        out.put("mobilephone", mobiles.get(u.get("userid")));
        out.put("password", passwords.get(u.get("userid"))); // the daily re-login sends it back
        out.put("sfut_cookie", AnchorServer.md5("sfut" + u.get("userid"))); // the chat logs in with it
        return out;
    }

    private static Map<String, Object> passport(String result, String reason, Map<String, Object> user) {
        Map<String, Object> item = user == null ? new LinkedHashMap<>() : user;
        item.put("return_result", result);
        if (reason != null) item.put("error_reason", reason);
        return map("solvivo_passport", map("common", Collections.singletonList(item)));
    }

    /** RSA with this server's private key; PKCS#1 v1.5 is 00 02 <non-zero padding> 00 <text>. Null when it is not that. */
    private static String decrypt(String hex) {
        try {
            byte[] em = new BigInteger(hex, 16).modPow(new BigInteger(KEY_PRIVATE_EXPONENT, 16), new BigInteger(KEY_MODULUS, 16)).toByteArray();
            int i = 1;
            while (i < em.length && em[i] != 0) i++;
            return em[0] == 2 && i < em.length ? new String(em, i + 1, em.length - i - 1, StandardCharsets.UTF_8) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String idOf(Map<String, String> byId, String value) {
        for (Map.Entry<String, String> e : byId.entrySet()) if (e.getValue().equals(value)) return e.getKey();
        return null;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
