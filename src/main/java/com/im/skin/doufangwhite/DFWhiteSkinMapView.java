/*
 * Returns fixed drawable IDs for the map screens' confirm, show-popup and my-location buttons for
 * this skin. None of them depend on IMSkin.isLight().
 */
package com.im.skin.doufangwhite;

import com.im.skin.R;

import com.im.skin.SkinMapView;

/**
 * 地图换肤资源
 */
public class DFWhiteSkinMapView implements SkinMapView {
    @Override
    public int locationComfirmButtonBgResId() {
        return R.drawable.sendmap_comfirm_icon_df;
    }

    @Override
    public int mapReadShowPopupBtnBgResId() {
        return R.drawable.road_icon_df;
    }

    @Override
    public int mapReadMyLocBtnBgResId() {
        return  com.im.skin.R.drawable.map_location;
    }
}
