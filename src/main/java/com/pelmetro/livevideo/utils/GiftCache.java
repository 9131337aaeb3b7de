/*
 * Caches the server's gift catalogue in three layers: a JSON copy in shared preferences, an
 * in-memory map keyed by gift code, and image files fetched by a download service. fetchGiftList
 * requests the catalogue and gives each gift a local file path. It then saves the page, starts the
 * download service, and rebuilds the map from the saved JSON. findGift fills the map on demand
 * from that JSON. Separately, a timestamp in its own preferences file lets callers decide about
 * once every seven days whether to fetch again.
 */
package com.pelmetro.livevideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.gift.GiftInfo;
import com.pelmetro.livevideo.gift.GiftPage;
import com.pelmetro.livevideo.gift.HttpDownGiftSevice;
import com.pelmetro.livevideo.http.HttpClient2;
import com.google.gson.Gson;

import java.util.HashMap;

public class GiftCache {

    /**
     * Shared static map filled only by refreshGiftMap; if two gifts share a code, the later one in
     * the list wins.
     */
    public static HashMap<String, GiftInfo> giftMap = new HashMap<String, GiftInfo>();

    public static void fetchGiftList(final Context context) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("messagename", "getGiftInfoList");
        param.put("pageNo", "1");
        // Asks for a single page of up to 1000 gifts, so any gifts beyond that are not cached.
        param.put("pageSize", "1000");
        param.put("service", "CompAppAndroid");
        HttpClient2.getInstance().getWithClass("txylive", param, GiftPage.class, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                GiftPage g = (GiftPage) obj;
                if (g != null && g.dataList != null && g.dataList.size() > 0) {
                    for (GiftInfo gf : g.dataList) {
                        gf.native_url = getGiftDirUrl() + "/" + buildGiftFilePath(gf.giftcode, gf.pic);
                    }
                    saveGiftList(g);

                    Intent intent = new Intent(context, HttpDownGiftSevice.class);
                    intent.putExtra("giftList", g.dataList);
                    context.startService(intent);
                    
                    // Runs after saveGiftList because the map is rebuilt from the JSON just
                    // stored, not from g itself.
                    refreshGiftMap();
                }
            }

            @Override
            public void onFailure2() {

            }
        });

    }

    public static void saveGiftList(GiftPage gifiList) {
        String str = new Gson().toJson(gifiList);
        new SharedPrefsHelper(LiveManager.getInstance().getContext()).saveString("GiftListShareName", "GiftListShareKey", str);
    }

    /**
     * Returns null when nothing is stored, when the JSON fails to parse, or when the list is
     * empty.
     */
    public static GiftPage readGiftList() {
        
        try {
            String str = new SharedPrefsHelper(LiveManager.getInstance().getContext()).getString("GiftListShareName", "GiftListShareKey");
            if(!CommonUtils.isEmpty(str)){
                GiftPage giftinfos = new Gson().fromJson(str, GiftPage.class);
                if (giftinfos != null && giftinfos.dataList != null && giftinfos.dataList.size() > 0) {
                    return giftinfos;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    public static void refreshGiftMap() {
        try {
            // Clearing first means that if the stored list is missing or unreadable, the map ends
            // up empty rather than stale.
            giftMap.clear();
            GiftPage giftinfos = readGiftList();
            if (giftinfos != null && giftinfos.dataList != null && giftinfos.dataList.size() > 0) {
                for (int i = 0; i < giftinfos.dataList.size(); i++) {
                    GiftInfo info = giftinfos.dataList.get(i);
                    giftMap.put(info.giftcode, info);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static GiftInfo findGift(String giftResId) {
        // An empty map triggers a reload from preferences, so this works before any fetch in this
        // process has finished.
        if (giftMap.size() <= 0) {
            refreshGiftMap();
        }

        if (giftMap.size() > 0) {
            return giftMap.get(giftResId);
        }
        return null;
    }

    public static String buildGiftFilePath(String resId, String url) {
        if (CommonUtils.isEmpty(url)) {
            return "";
        }
        String suffix = url.substring(url.lastIndexOf("."));
        return resId + suffix;
    }

    public static String getGiftDirUrl() {
        return CommonUtils.getDirectoryPath("/live/res/gift");
    }

    /**
     * On the first call, it stores the current time and returns true.
     */
    public static boolean isGiftListExpired(Context context) { // true为不缓存
        SharedPreferences preferences = context.getSharedPreferences("GiftOverTimeShareTime",Activity.MODE_PRIVATE);
        long cacheTime = preferences.getLong("time", 0);
        SharedPreferences.Editor editor = preferences.edit();
        if (cacheTime == 0) {
            editor.clear();
            editor.putLong("time", System.currentTimeMillis());
            editor.commit();
            return true;
        } else {
            // Seven days is 604,800,000 ms; once that has passed, the timestamp resets to now, so
            // calls within the next seven days return false.
            if (System.currentTimeMillis() - cacheTime >= 7 * 24 * 60 * 60 * 1000l) {
                editor.clear();
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                return true;
            }
        }
        return false;
    }
    
    /**
     * True when no list is stored, the JSON can't be read, or the list has no entries.
     */
    public static boolean isGiftListEmpty(){
        GiftPage page = readGiftList();
        if(page != null && page.dataList != null && page.dataList.size() > 0){
            return false;
        }
        return true;
    }
}
