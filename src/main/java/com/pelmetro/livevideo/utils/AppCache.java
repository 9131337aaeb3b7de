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

    /** Server types (1 new-house project, 2 house type, 3 estate, 4 listed home) -> recommendType. */
    public static void initLabels() {
        labels.put("1", "1");
        labels.put("2", "2");
        labels.put("3", "4");
        labels.put("4", "5");
    }

    public static String getLabel(String type) {
        String label = labels.get(type);
        return label != null ? label : type;
    }
}
