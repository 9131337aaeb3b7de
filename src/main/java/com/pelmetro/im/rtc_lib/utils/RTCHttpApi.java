/*
 * Wraps each RTC server command as one static call: it fills a map of command parameters, passes
 * it to RTCHttpUtils.doGetRequest, which signs it and sends it as a GET query string, and turns
 * the returned JSON into a result object. Every method catches any exception, prints it and
 * returns null, or false for the heartbeat, so callers must check for that. All of them depend on
 * the RTC user being set, because doGetRequest reads it for signing.
 */
package com.pelmetro.im.rtc_lib.utils;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.CheckAudioRoomResult;
import com.pelmetro.im.rtc_lib.entity.RTCMembersResult;
import com.pelmetro.im.rtc_lib.entity.SimpleResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于http的一些接口请求
 */
public class RTCHttpApi {

    /**
     * Asks for room info with type "1", naming the current IM user as "form" and the other party
     * as sendto. The raw response string goes to the SimpleResult constructor rather than through
     * Gson.
     */
    public static SimpleResult getAudioRoomInfo(String sendto) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "getAudioRoomInfo");
        headers.put("type", "1");
        headers.put("clienttype", "phone");
        headers.put("form", RTC.getInstance().getUser().getImUsername());
        headers.put("sendto", sendto);
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            return new SimpleResult(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same command as getAudioRoomInfo, but with type "2" and no sendto entry. The sender
     * is still taken from the current RTC user.
     */
    public static SimpleResult getMultiAudioRoomInfo() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "getAudioRoomInfo");
        headers.put("type", "2");
        headers.put("clienttype", "phone");
        headers.put("form", RTC.getInstance().getUser().getImUsername());
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            return new SimpleResult(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks a room id against the server with type "1"; unlike getAudioRoomInfo, the sender comes
     * from the caller. Gson returns null for an empty body, so a non-200 reply, for which
     * doGetRequest yields "", also ends in null.
     */
    public static CheckAudioRoomResult checkAudioRoomid(String from, String roomid, String sendto) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "checkAudioRoomInfo");
        headers.put("form", from);
        headers.put("type", "1");
        headers.put("sendto", sendto);
        headers.put("roomid", roomid);
        headers.put("clienttype", "phone");
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            Gson gson = new Gson();
            return gson.fromJson(resultJson, CheckAudioRoomResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Identical to checkAudioRoomid except that type is "2". The order the entries are put in does
     * not matter, because the keys are sorted before signing and before the URL is built.
     */
    public static CheckAudioRoomResult checkMultiAudioRoomid(String from, String roomid, String sendto) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "checkAudioRoomInfo");
        headers.put("form", from);
        headers.put("sendto", sendto);
        headers.put("roomid", roomid);
        headers.put("type", "2");
        headers.put("clienttype", "phone");
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            Gson gson = new Gson();
            return gson.fromJson(resultJson, CheckAudioRoomResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * uids is sent as one value, so any list of ids must already be joined by the caller. The
     * response is mapped onto RTCMembersResult.
     */
    public static RTCMembersResult getUserInfoByUid(String uids) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "getUserInfoByUid");
        headers.put("uids", uids);
        headers.put("clienttype", "phone");
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            Gson gson = new Gson();
            return gson.fromJson(resultJson, RTCMembersResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up members by user name instead of uid, following the same request and parsing path as
     * getUserInfoByUid.
     */
    public static RTCMembersResult getUserInfoByUsername(String names) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "getUserInfoByUsername");
        headers.put("names", names);
        headers.put("clienttype", "phone");
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            Gson gson = new Gson();
            return gson.fromJson(resultJson, RTCMembersResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Invites the given names into roomid for groupId. A groupid that IMStringUtils.isNullOrEmpty
     * accepts is dropped from both the signature and the URL, while the literal "NULL" is sent as
     * an empty value.
     */
    public static SimpleResult batchInviteUsers(String roomid, String names, String groupId) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "batchInviteUsers");
        headers.put("roomid", roomid);
        headers.put("names", names);
        headers.put("groupid", groupId);
        headers.put("clienttype", "phone");
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            return new SimpleResult(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the member list of roomid and parses it with Gson, like the user lookups.
     */
    public static RTCMembersResult getRoomMembers(String roomid) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "getRoomMembers");
        headers.put("roomid", roomid);
        headers.put("clienttype", "phone");
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            Gson gson = new Gson();
            return gson.fromJson(resultJson, RTCMembersResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports that this client answered roomid, using reportAudioRoomState with action fixed to
     * "answer".
     */
    public static SimpleResult reportMultiAnswer(String roomid) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "reportAudioRoomState");
        headers.put("clienttype", "phone");
        headers.put("action", "answer");
        headers.put("roomid", roomid);
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            return new SimpleResult(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same reportAudioRoomState command as reportMultiAnswer, but the caller supplies the
     * action string.
     */
    public static SimpleResult reportMultiHangup(String roomid, String action) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "reportAudioRoomState");
        headers.put("clienttype", "phone");
        headers.put("action", action);
        headers.put("roomid", roomid);
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            return new SimpleResult(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a heartbeat for roomid and reduces the reply to a flag.
     */
    public static boolean answerUserHeartBeat(String roomid) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("command", "answerUserHeartBeat");
        headers.put("clienttype", "phone");
        headers.put("roomid", roomid);
        try {
            String resultJson = RTCHttpUtils.doGetRequest(headers);
            Gson gson = new Gson();
            SimpleResult result = gson.fromJson(resultJson, SimpleResult.class);
            boolean isSuccess;
            if (result != null) {
                // Only ret_code 1 counts as success. A null parse result, such as from the empty
                // string returned on a non-200 status, gives false, as does any exception.
                isSuccess = result.ret_code == 1;
            } else {
                isSuccess = false;
            }
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
