/*
 * Supplies shared widget resources for this skin: selection and switch icons, buttons, title-bar
 * colors and icons, the empty-view image and text, and dialog colors. Most title-bar items and the
 * friend star toggle call IMSkin.isLight() on each call and return one of two values; the rest are
 * constants. Colors come back as hex strings, some with an alpha byte ("#FF17171A") and some
 * without ("#FFFFFF").
 */
package com.im.skin.doufangwhite;

import com.im.skin.R;

import com.im.skin.IMSkin;
import com.im.skin.SkinGlobal;

/**
 * 全局控件换肤资源
 */
public class DFWhiteSkinGlobal implements SkinGlobal {
    @Override
    public int getSelectedResId() {
        // This is the same drawable as the album and chat multiselect selected icons, so all three
        // places show one selected mark.
        return R.drawable.zxchat_chat_multiselect_s_df;//选中
    }
    @Override
    public int getSelectedSortResId() {
        return R.drawable.zxchat_dot_blue;   //按插入顺序的选中icon
    }
    @Override
    public int getUnselectResId() {
        return R.drawable.zxchat_chat_multiselect_n_blue;
    }
    @Override
    public int getGlobalButtonResId() {
        return R.drawable.zxchat_btn_info_sendmsg_blue;
    }
    @Override
    public int getSwitchOn() {
        // The on and off switch drawables come from different sets (_df versus _blue suffix), and
        // neither depends on the mode.
        return R.drawable.im_message_on_df;
    }
    @Override
    public int getSwitchOff() {
        return R.drawable.im_message_off_blue;
    }
    @Override
    public String getCommonTitleBackgroundColor() {
        // The mode is read on every call, not cached, so title bars set up after a mode change get
        // the new background.
        if (IMSkin.isLight()) {
            //标题背景颜色
            return "#FFFFFF";
        } else {
            return "#FF17171A";
        }
    }
    @Override
    public int getCommonTitleLeftReturnButtonResId() {
        if (IMSkin.isLight()) {
            //左上角返回按钮
            return com.im.skin.R.drawable.zxchat_newicon_back;
        } else {
            return com.im.skin.R.drawable.zxchat_newicon_back_dark;
        }
    }
    @Override
    public String getCommonTitleMidTextColor() {
        if (IMSkin.isLight()) {
            return "#FF0E131A";
        } else {
            return "#FFE2E3EC";
        }
    }
    @Override
    public String getCommonTitleLeftTextColor() {
        if (IMSkin.isLight()) {
            return "#FF0E131A";
        } else {
            return "#FFE2E3EC";
        }
    }
    @Override
    public String getCommonTitleRightTextColor() {
        // The right title text uses the orange hex in both modes, unlike the mid and left title
        // colors, which switch with IMSkin.isLight().
        return "#F8A233";
    }
    @Override
    public int getCommonTitleRightAvatarMoreButtonResId() {
        if (IMSkin.isLight()) {
            //聊天设置icon
            return com.im.skin.R.drawable.zxchat_title_more;
        } else {
            return com.im.skin.R.drawable.zxchat_title_more_dark;
        }
    }

    @Override
    public int getCommonTitleRightQChatMoreButtonResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchat_add_tab;
        } else {
            return com.im.skin.R.drawable.zxchat_add_tab_dark;
        }
    }


    @Override
    public int getGlobalButtonStrokeBackgroudResId() {

        return R.drawable.blue_stroke_btn_skin;
    }

    @Override
    public int getIMTransmitProgressResId() {
        return R.drawable.im_transmit_loading_df;
    }

    @Override
    public int noDataViewImgResId() {
        return R.drawable.im_newicon_nodata_dfw;
    }

    @Override
    public int getEditTextBgId() {
        return R.drawable.dfw_gray_edittext_bg;
    }

    @Override
    public String getGlobalTextColor() {
        return "#F8A233";
    }
    @Override
    public int getTopFilletBgResId() {
        return  R.drawable.dfw_bg_top_fillet_white;
    }

    @Override
    public String dialogCancelTextColor() {
        return "#5E76A7";
    }

    @Override
    public String noDataViewTipsContent() {
        // Returns a fixed Chinese literal rather than a string resource, so the text does not
        // follow the device locale.
        return  "空空如也";
    }

    @Override
    public int getFriendStarSettingOnResId() {
        // The on and off star icons switch on the same mode check, so both states of the toggle
        // come from the same branch.
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchatstar_settingon;
        } else {
            return com.im.skin.R.drawable.zxchatstar_settingon_dark;
        }
    }

    @Override
    public int getFriendStarSettingOffResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchatstar_settingoff;
        } else {
            return com.im.skin.R.drawable.zxchatstar_settingoff_dark;
        }
    }

    @Override
    public int getChatRecordSelectorBgResId() {
        return R.drawable.im_chat_record_selector_bg_df;
    }
}
