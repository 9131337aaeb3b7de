/*
 * Fetches the reward list and the red packet list of the live stream named by Constants2.liveId.
 * Both go through HttpClient2's txylive GET, passing a response class for each, and relay success
 * or failure to a RewardCallback.
 */
package com.pelmetro.livevideo.utils;

import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.RedPacketListResponse;
import com.pelmetro.livevideo.model.RewardListResponse;

import java.util.HashMap;

/** Rewards and red packets of the current live (Constants2.liveId). */
public class RewardApi {
    public interface RewardCallback {
        void onSuccess(Object result);

        void onFail();
    }

    public static void getRewardList(RewardCallback callback) {
        request("GetRewardList", RewardListResponse.class, callback);
    }

    public static void getRedBagList(RewardCallback callback) {
        request("GetRedPacketList", RedPacketListResponse.class, callback);
    }

    /**
     * Both requests share the service parameter and differ only in messagename. streamid is read
     * at call time, so Constants2.liveId must be set before calling. The callbacks are forwarded
     * unchanged, on whatever thread HttpClient2 invokes them.
     */
    private static void request(String name, Class<?> type, final RewardCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", name);
        params.put("service", "CompAppAndroid");
        params.put("streamid", Constants2.liveId);
        HttpClient2.getInstance().getWithClass("txylive", params, type, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure2() {
                callback.onFail();
            }
        });
    }
}
