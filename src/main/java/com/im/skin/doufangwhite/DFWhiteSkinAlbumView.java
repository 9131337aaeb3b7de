/*
 * Supplies the album-picker resource IDs and colors for this skin as fixed values. No method here
 * checks IMSkin.isLight(), so results are the same in light and dark mode.
 */
package com.im.skin.doufangwhite;

import com.im.skin.R;

import android.graphics.Color;

import com.im.skin.SkinAlbumView;

public class DFWhiteSkinAlbumView implements SkinAlbumView {
    @Override
    public int getAlbumSelectedResId() {
        return R.drawable.zxchat_chat_multiselect_s_df;
    }

    @Override
    public int getAlbumUnSelectedResId() {
        return R.drawable.im_album_unselected_blue;
    }

    @Override
    public int getButtonResources() {
        return R.drawable.blu_button_skin;
    }

    @Override
    public int[] getCheckboxResources() {
        // A new two-element array is built on each call, so a caller that changes it affects no
        // other caller. Element 0 is the same drawable that getAlbumSelectedResId returns.
        return new int[]{R.drawable.zxchat_chat_multiselect_s_df, R.drawable.blue_select_n};
    }

    @Override
    public int getTextViewResources() {
        return R.color.blue_textview_skin;
    }

    @Override
    public int[] getCameraCancelandCofrimButtonResources() {
        return new int[]{R.drawable.df_confirm, R.drawable.blue_back_from_camera};
    }

    @Override
    public int getSelfColor() {
        // Color.parseColor treats a six-digit hex string as fully opaque, so this yields the ARGB
        // int 0xFFF8A233. The string is parsed again on every call.
        return Color.parseColor("#F8A233");
    }

    @Override
    public int getPreviewboxBackShape() {
        return R.drawable.im_album_blu_shape_framelayout_back;
    }

    @Override
    public int albumListItemArrowResId() {
        return com.im.skin.R.drawable.zxchat_triangle;
    }

    @Override
    public String albumListDividerLineColor() {
        return "#eeeeee";
    }
}
