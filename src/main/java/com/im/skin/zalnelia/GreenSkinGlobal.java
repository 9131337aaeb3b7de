/*
 * Supplies the app-wide skin values for this theme as constant data: drawable resource IDs from
 * the app's R class and colour strings, most in eight-digit #AARRGGBB form with an FF alpha. Each
 * method returns a fixed value with no state or side effects, so callers may query in any order
 * and any number of times.
 */
package com.im.skin.zalnelia;

import com.im.api.skin.SkinGlobal;
import com.zalnelia.app.R;

public class GreenSkinGlobal implements SkinGlobal {

	@Override
	public int getSelectedResId() {
		return R.drawable.zxchat_chat_multiselect_s_zalnelia;
	}

	@Override
	public int getSelectedSortResId() {
		return R.drawable.zxchat_dot_green;
	}

	@Override
	public int getUnselectResId() {
		return R.drawable.zxchat_chat_multiselect_n_green;
	}

	@Override
	public int getSwitchOn() {
		return R.drawable.im_message_on_zalnelia;
	}

	@Override
	public int getSwitchOff() {
		return R.drawable.im_message_off_green;
	}

	@Override
	public int getCommonTitleLeftReturnButtonResId() {
		// Unlike the star and title-more icons further down, this drawable is specific to this
		// skin.
		return R.drawable.zxchat_newicon_back_zalnelia;
	}

	@Override
	public int getFriendStarSettingOnResId() {
		// These are the shared drawables rather than skin ones.
		return R.drawable.zxchatstar_settingon;
	}

	@Override
	public int getFriendStarSettingOffResId() {
		return R.drawable.zxchatstar_settingoff;
	}

	@Override
	public int getCommonTitleRightAvatarMoreButtonResId() {
		return R.drawable.zxchat_title_more;
	}

	@Override
	public int getCommonTitleRightQChatMoreButtonResId() {
		return R.drawable.zxchat_add_tab;
	}

	@Override
	public String getCommonPageBackgroundColor() {
		return "#FF0E0E10";
	}

	@Override
	public String getCommonTitleBackgroundColor() {
		return "#FF17171A";
	}

	@Override
	public String getCommonTitleLeftTextColor() {
		return "#FFE2E3EC";
	}

	@Override
	public String getCommonTitleMidTextColor() {
		return "#FFE2E3EC";
	}

	@Override
	public String getCommonTitleRightTextColor() {
		// This accent value is repeated as a separate literal in getGlobalTextColor and
		// dialogCancelTextColor, so changing the accent means editing all three.
		return "#FF04BB90";
	}

	@Override
	public int getGlobalButtonResId() {
		return R.drawable.zxchat_btn_info_sendmsg_green;
	}

	@Override
	public String getGlobalTextColor() {
		return "#FF04BB90";
	}

	@Override
	public int getGlobalButtonStrokeBackgroudResId() {
		return R.drawable.green_stroke_btn_skin;
	}

	@Override
	public int getIMTransmitProgressResId() {
		return R.drawable.im_transmit_loading_d;
	}

	@Override
	public int dialogBgResId() {
		return R.drawable.im_settingnotify_dialog_bg_zalnelia;
	}

	@Override
	public String dialogBgColor() {
		// Dialog colours pair with the drawable from dialogBgResId; keep the colour in line with
		// that drawable's look when either changes.
		return "#FF232329";
	}

	@Override
	public String dialogTitleTextColor() {
		return "#FF686C74";
	}

	@Override
	public String dialogDesTextColor() {
		return "#FF686C74";
	}

	@Override
	public String dialogDividerLineColor() {
		// Written with six hex digits and no alpha byte, unlike every other colour string in this
		// class.
		return "#2C2C31";
	}

	@Override
	public String dialogCancelTextColor() {
		return "#FF04BB90";
	}

	@Override
	public String dialogItemTextColor() {
		return "#FFE2E3EC";
	}

	@Override
	public String dialogConfirmTextColor() {
		return "#FFE2E3EC";
	}

	@Override
	public int noDataViewImgResId() {
		return R.drawable.im_newicon_nodata_zalnelia;
	}

	@Override
	public String noDataViewTipsContent() {
		// The empty-list tip is a hard-coded Chinese literal, not a string resource, so it does
		// not follow the device locale.
		return "还没有任何数据";
	}

	@Override
	public String noDataViewTipsTextColor() {
		return "#FF989DA6";
	}

}
