package com.solvivo.app.live.utils;

import android.content.Context;

import live.module.core.data.model.HomeCategory;

/**
 * Which sub category of a live category starts selected: the one the server marks isSelected "1",
 * else the first.
 */
public class CategoryIndexHelper {

    public static int getSelectedIndex(Context context, HomeCategory category) {
        if (category != null && category.childList != null) {
            for (int i = 0; i < category.childList.size(); i++) {
                if ("1".equals(category.childList.get(i).isSelected)) {
                    return i;
                }
            }
        }
        return 0;
    }
}
