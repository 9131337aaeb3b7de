/*
 * Maps gift names to drawable resources and keeps a first-in, first-out queue of gift records. The
 * name arrays and resource arrays pair up by index, and each lookup map is filled from them on
 * first use. Records go in through addGift and come out oldest first through pollGift, both
 * synchronized on the class.
 */
package com.live.viewer.utils;

import com.live.viewer.R;
import com.live.viewer.model.GiftRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftUtils {
	 //虚拟礼物资源文件

	public static String title;
    public static  String[] tags=new String[]{"买房必看","好房推荐","大咖访谈","家居装修","现场直击","装修必看","内部培训","对外培训"};
    public static  String[] slogans=new String[]{"星屋直播，房产干货聊不停!","星屋直播，足不出户就看房!","看星屋直播，听大咖侃房!","星屋直播，家居资讯一手掌控!","星屋直播，直击第一现场!","星屋直播，家装干货聊不停!","星屋直播，让成长加速!","星屋直播，让成长加速!"};
	
	static Map<String, String> giftIdMap = new HashMap<String, String>();	

	/**
	 * giftNames[i] pairs with giftIds[i]; initGiftIdMap copies indexes 0 to 7 one by one, so both
	 * arrays need at least eight entries.
	 */
	public static String[] giftNames = new String[] { "鲜花", "车库", "泳池", "平房", "花园", "别墅", "写字楼",
			"商业街" };
	public static int[] giftIds = new int[] { R.drawable.live_gift_flower,
			R.drawable.live_gift_barn, R.drawable.live_gift_pool,
			R.drawable.live_gift_bungalow, R.drawable.live_gift_garden,
			R.drawable.live_gift_villa, R.drawable.live_gift_office,
			R.drawable.live_gift_cbd };

	/**
	 * Cash gift names are resource-style strings, paired by index with cashGiftIds.
	 */
	public static String[] cashGiftNames = new String[] { "live_gift_cash",
			"live_gift_coupon", "live_gift_lottery" };
	public static int[] cashGiftIds = new int[] { R.drawable.live_gift_cash,
			R.drawable.live_gift_coupon, R.drawable.live_gift_lottery };

	static Map<String, Integer> giftNameToId = new HashMap<String, Integer>();
	static Map<String, Integer> cashGiftNameToId = new HashMap<String, Integer>();

	public static List<GiftRecord> giftQueue = new ArrayList<GiftRecord>();

	public static int getGiftId(String name) {
		// The map is built lazily while it is empty; an unknown or null name returns -1.
		if (giftNameToId.size() <1) {
			initGiftIdMap();
		}
		if (giftNameToId.get(name) != null) {
			return giftNameToId.get(name);
		}
		return -1;
	}

	public static void initGiftIdMap() {
		giftNameToId.put(giftNames[0], giftIds[0]);
		giftNameToId.put(giftNames[1], giftIds[1]);
		giftNameToId.put(giftNames[2], giftIds[2]);
		giftNameToId.put(giftNames[3], giftIds[3]);
		giftNameToId.put(giftNames[4], giftIds[4]);
		giftNameToId.put(giftNames[5], giftIds[5]);
		giftNameToId.put(giftNames[6], giftIds[6]);
		giftNameToId.put(giftNames[7], giftIds[7]);
	}

	public static int getCashGiftId(String name) {
		if (cashGiftNameToId.size() <1) {
			initCashGiftIdMap();
		}
		if (cashGiftNameToId.get(name) != null) {
			return cashGiftNameToId.get(name);
		}
		return -1;
	}

	public static void initCashGiftIdMap() {
		cashGiftNameToId.put(cashGiftNames[0], cashGiftIds[0]);
		cashGiftNameToId.put(cashGiftNames[1], cashGiftIds[1]);
		cashGiftNameToId.put(cashGiftNames[2], cashGiftIds[2]);
	}

	public static synchronized void addGift(GiftRecord record) {
		giftQueue.add(record);
	}

	public static synchronized GiftRecord pollGift() {
		GiftRecord record = null;
		// Returns a new GiftRecord copied from the head, then removes the head; an empty queue
		// gives null.
		if (giftQueue.size() > 0) {
			record = new GiftRecord(giftQueue.get(0).giftName,
					giftQueue.get(0).userName, giftQueue.get(0).imgId,
					giftQueue.get(0).giftCount);
			giftQueue.remove(0);
		}
		return record;
	}

}
