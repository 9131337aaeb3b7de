package com.pelmetro.livevideo.trtc.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Where the video of each of up to five members goes on a meeting page (init gives the screen
 * size): one fills the screen, two share it side by side, three or four form a 2x2 grid, five a
 * 2x3 grid.
 */
public class MemberLayout {
    private static int screenWidth = 1080, screenHeight = 1920;

    public static void init(Context context, int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static FrameLayout.LayoutParams getLayoutParams(int index, int count) {
        int columns = count <= 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : count <= 4 ? 2 : 3;
        int w = screenWidth / columns, h = count <= 1 ? screenHeight : count == 2 ? w * 4 / 3 : screenHeight / rows;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = (index % columns) * w;
        lp.topMargin = (index / columns) * h + (count == 2 ? (screenHeight - h) / 2 : 0);
        return lp;
    }
}
