/*
 * Gives the map screens' skin values for this theme: colours for the search box and result list
 * used when sending a location, colours for the screen that shows a received location, and
 * drawable IDs for its buttons. Every getter returns a fixed value, and the instance holds no
 * state.
 */
package com.im.skin.zalnelia;

import com.im.api.skin.SkinMapView;
import com.zalnelia.app.R;

public class GreenSkinMapView implements SkinMapView {
	@Override
	public int mapSendSearchEditBgResId() {
		return R.drawable.zxchat_search_edit_zalnelia;
	}

	@Override
	public String mapSendSearchLayoutBgColor() {
		// Same literal as the common title background in GreenSkinGlobal; the two are not linked,
		// so a theme change must update both.
		return "#FF17171A";
	}

	@Override
	public String mapSendSearchTextColor() {
		return "#FFE2E3EC";
	}

	@Override
	public String mapSendSearchResultItemTitleTextColor() {
		return "#FFE2E3EC";
	}

	@Override
	public String mapSendSearchResultItemAddressTextColor() {
		return "#FF686C74";
	}

	@Override
	public String mapSendSearchResultItemBgColor() {
		return "#FF17171A";
	}

	@Override
	public String mapSendSearchResultDividerColor() {
		return "#FF252529";
	}

	@Override
	public String mapReadTitleColor() {
		return "#FFE2E3EC";
	}

	@Override
	public String mapReadAdressInfoColor() {
		return "#FF686C74";
	}

	@Override
	public String mapReadBgColor() {
		return "#FF17171A";
	}

	@Override
	public int locationComfirmButtonBgResId() {
		return R.drawable.sendmap_comfirm_icon_zalnelia;
	}

	@Override
	public int mapReadShowPopupBtnBgResId() {
		return R.drawable.road_icon_zalnelia;
	}

	@Override
	public int mapReadMyLocBtnBgResId() {
		return R.drawable.map_location_zalnelia;
	}

}
