/*
 * Fetches room credentials on a background thread and hands them to a callback on the main thread.
 * For a one-to-one call it first looks up the other user by username and copies that user's uid,
 * nickname and avatar into the first member of the current RtcEntity, then requests the one-to-one
 * room. A multi-person call requests its room directly. onPostExecute parses the reply and calls
 * onSucceed only when the user id, room id and token are all present.
 */
package com.pelmetro.im.rtc_lib.manager;

import android.os.AsyncTask;

import com.pelmetro.im.rtc_lib.entity.GetAudioRoomInfo;
import com.pelmetro.im.rtc_lib.entity.RTCMembersResult;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.entity.SimpleResult;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.im.core.utils.IMStringUtils;

import org.json.JSONException;

/**
 * 获取房间任务
 */

public class GetRoomTask extends AsyncTask<Void, Void, SimpleResult>{
    // 1 单人通话，2 多人语音，3 视频
    private int type;
    private RTCMultiMember otherSide;
    private CallBack callBack;

    public GetRoomTask(RTCMultiMember otherSide, CallBack callBack){
        this.otherSide = otherSide;
        this.callBack = callBack;
        // The type is fixed by the constructor: this one gives 1, and the callback-only one gives
        // 2.
        this.type = 1;
    }

    public GetRoomTask(CallBack callBack){
        this.callBack = callBack;
        this.type = 2;
    }

    @Override
    protected SimpleResult doInBackground(Void... params) {
        // If the user lookup fails or returns no data, no room is requested and null is returned,
        // which leads to onFailed.
        if (type == 1 || type == 3){
            RTCMembersResult result = RTCHttpApi.getUserInfoByUsername(otherSide.username);
            if (result != null && result.ret_code == 1 && result.data != null) { // 成功
                for (RTCMultiMember user : result.data) {
                    if (user.username.equals(otherSide.username)) { // 对方信息
                        // This local RtcEntity hides the otherSide field only inside this block;
                        // the first member of the current call is taken to be the other party.
                        RtcEntity otherSide = RTCStateManager.getInstance().getCurRTC();
                        if (otherSide != null) {
                            otherSide.members.get(0).uid = user.uid;
                            otherSide.members.get(0).nickname = user.nickname;
                            otherSide.members.get(0).avatar = user.avatar;
                        }
                        break;
                    }
                }
                // Here otherSide is the field again, because the local variable ended with its
                // block; the room is requested even if no returned user matched the username.
                return RTCHttpApi.getAudioRoomInfo(otherSide.username); // 1对1通话
            }
        }else if (type == 2){
            return RTCHttpApi.getMultiAudioRoomInfo();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SimpleResult simpleResult) {
        super.onPostExecute(simpleResult);

        if (simpleResult != null && callBack != null) {
            if (simpleResult.ret_code == 1 && !IMStringUtils.isNullOrEmpty(simpleResult.data)) {
                try {
                    GetAudioRoomInfo getAudioRoomInfo = new GetAudioRoomInfo(simpleResult.data);
                    if (getAudioRoomInfo.userid > 0 &&
                            !IMStringUtils.isNullOrEmpty(getAudioRoomInfo.roomid) &&
                            !IMStringUtils.isNullOrEmpty(getAudioRoomInfo.token)) {
                        // If the call was ended while the request ran, no callback is made at all,
                        // neither success nor failure.
                        if (RTCStateManager.getInstance().getCurRTC() == null) {
                            return;
                        }
                        callBack.onSucceed(getAudioRoomInfo.roomid, getAudioRoomInfo.token, getAudioRoomInfo.userid);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on a null result, a ret_code other than 1, empty data, a JSON parse error, or a
        // missing user id, room id or token.
        if (callBack != null) {
            callBack.onFailed("通话失败，请稍后重试");
        }
    }

    public interface CallBack {
        void onSucceed(String roomid, String token, long userid);

        void onFailed(String error);
    }
}
