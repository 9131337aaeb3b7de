package com.pelmetro.livevideo.utils;

import com.pelmetro.livevideo.model.RewardUser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Process-wide caches of the live screens: rewards waiting for their animation, and the labels
 * that map a server recommendation type to the picker's recommendType.
 */
public class AppCache {
    public static final LinkedList<RewardUser> pendingItems = new LinkedList<>();
    private static final Map<String, String> labels = new HashMap<>();

    public static synchronized void enqueue(RewardUser reward) {
        pendingItems.add(reward);
    }

    public static synchronized RewardUser dequeue() {
        return pendingItems.poll();
    }

    /** Server types (the kind names the viewer's rows show, RecommendActivity.typeNames) -> recommendType. */
    public static void initLabels() {
        labels.put("新房楼盘", "1");
        labels.put("新房户型", "2");
        labels.put("二手房小区", "4");
        labels.put("二手房房源", "5");
    }

    public static String getLabel(String type) {
        String label = labels.get(type);
        return label != null ? label : type;
    }
}
