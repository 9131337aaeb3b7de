/*
 * Map-screen button backgrounds, as int ids, reached through IMSkin.getSkinMapView().
 */
package com.im.skin;

public interface SkinMapView {
    int mapReadMyLocBtnBgResId();
    int mapReadShowPopupBtnBgResId();
    int locationComfirmButtonBgResId();
}
