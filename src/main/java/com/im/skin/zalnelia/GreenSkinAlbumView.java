/*
 * Gives the album picker fixed resource ids and colors. getTextViewResources is the only method
 * that loads anything: on each call it reads a ColorStateList from the application's resources.
 */
package com.im.skin.zalnelia;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.im.api.skin.SkinAlbumView;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

/**
 * Album picker skin that mixes zalnelia and green drawables.
 */
public class GreenSkinAlbumView implements SkinAlbumView {

    @Override
    public int getButtonResources() {
        return R.drawable.green_button_skin;
    }

    @Override
    public ColorStateList getTextViewResources() {
        // Resources come from the chat manager's application rather than from a caller's context,
        // so no activity is needed to resolve the state list.
        return ChatManager.getInstance().getImInterfaces()
                .getApplication()
                .getResources()
                .getColorStateList(R.color.green_textview_skin);
    }

    @Override
    public int getPreviewboxBackShape() {
        return R.drawable.im_album_green_shape_framelayout_back;
    }

    @Override
    public int[] getCheckboxResources() {
        // Two entries, the zalnelia drawable first and the green one second, the same pairing as
        // getAlbumSelectedResId and getAlbumUnSelectedResId.
        return new int[]{R.drawable.zalnelia_select_y, R.drawable.green_select_n};
    }

    @Override
    public int[] getCameraCancelandCofrimButtonResources() {
        return new int[]{R.drawable.zalnelia_confirm, R.drawable.green_back_from_camera};
    }

    @Override
    public int getSelfColor() {
        // Parsed on every call from the same string the chat skin uses for unread counts and
        // links.
        return Color.parseColor("#FF04BB90");
    }

    @Override
    public int getAlbumSelectedResId() {
        return R.drawable.zxchat_chat_multiselect_s_zalnelia;
    }

    @Override
    public int getAlbumUnSelectedResId() {
        return R.drawable.im_album_unselected_green;
    }

    @Override
    public int albumListItemArrowResId() {
        return R.drawable.right_arrow_zalnelia;
    }

    @Override
    public String albumListDividerLineColor() {
        // Six-digit form with no alpha pair; the chat-list skin writes the same RGB with an alpha
        // pair as #FF252527.
        return "#252527";
    }
}
