// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, a JitPack-only library, in the fork with
// setm*TextSize/Blod styles): only the members the host app calls, drawn with plain Android views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public abstract class CommonNavigatorAdapter {
    private CommonNavigator navigator;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public float getTitleWeight(Context context, int index) {
        return 1;
    }

    public final void attach(CommonNavigator navigator) {
        this.navigator = navigator;
    }

    public final void notifyDataSetChanged() {
        if (navigator != null) navigator.rebuild();
    }
}
