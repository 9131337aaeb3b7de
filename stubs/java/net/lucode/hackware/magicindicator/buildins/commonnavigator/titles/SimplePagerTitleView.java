// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, a JitPack-only library, in the fork with
// setm*TextSize/Blod styles): only the members the host app calls, drawn with plain Android views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** A title that switches colour, size and boldness when selected. */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor, selectedColor;
    private float normalSize = 15, selectedSize = 15;
    private boolean normalBold, selectBold;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The library's title also gets 10dp side padding and end ellipsizing; this stub sets
        // neither, so titles sit edge to edge and long ones are cut off.
        setSingleLine();
    }

    public void setNormalColor(int color) { normalColor = color; }

    public void setSelectedColor(int color) { selectedColor = color; }

    public void setmNormalTextSize(float sp) { normalSize = sp; }

    public void setmSelectedTextSize(float sp) { selectedSize = sp; }

    public void setmNormalBlodStyle(boolean bold) { normalBold = bold; }

    public void setmSelectBlodStyle(boolean bold) { selectBold = bold; }

    @Override
    public void onSelected(int index, int totalCount) {
        apply(selectedColor, selectedSize, selectBold);
        setSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        apply(normalColor, normalSize, normalBold);
        setSelected(false);
    }

    private void apply(int color, float size, boolean bold) {
        setTextColor(color);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
