// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, a JitPack-only library, in the fork with
// setm*TextSize/Blod styles): only the members the host app calls, drawn with plain Android views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/** The line under the selected title; this stand-in keeps its settings and draws nothing. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;
    private int mode;
    private float lineWidth, lineHeight, roundRadius;
    private Integer[] colors;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setColors(Integer... colors) { this.colors = colors; }

    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }

    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }

    public void setMode(int mode) { this.mode = mode; }

    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; }
}
