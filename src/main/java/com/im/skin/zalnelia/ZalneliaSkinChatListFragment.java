/*
 * Supplies fixed colors and drawables for the chat list screen: item and sticky item backgrounds,
 * name, description, time and tag colors, the divider, the ignore icon, and the popup.
 */
package com.im.skin.zalnelia;

import com.im.api.skin.SkinChatListFragment;
import com.zalnelia.app.R;

public class ZalneliaSkinChatListFragment implements SkinChatListFragment {
    @Override
    public int chatListItemBgResId() {
        return R.drawable.im_chatlist_item_bg_zalnelia;
    }

    /**
     * Returns the same drawable as chatListItemBgResId, so sticky items get no background of their
     * own.
     */
    @Override
    public int chatListItemStickyBgResId() {
        return R.drawable.im_chatlist_item_bg_zalnelia;
    }

    @Override
    public String chatListNameTextColor() {
        return "#FFE2E3EC";
    }

    @Override
    public String chatListPageBgColor() {
        return "#FF17171A";
    }

    @Override
    public String chatListDescriptionTextColor() {
        return "#FF686C74";
    }

    @Override
    public String chatListTagDefaltBgColor() {
        return "#FF252529";
    }

    /**
     * Same RGB as the album skin's divider, which writes it without the alpha pair.
     */
    @Override
    public String chatListDividerLineColor() {
        return "#FF252527";
    }

    @Override
    public String chatListTagDefaltTextColor() {
        return "#FF989DA6";
    }

    @Override
    public String chatListTimeTextColor() {
        return "#FF3E4044";
    }

    @Override
    public int chatListIgnoreIconResId() {
        return R.drawable.zxchat_newicon_ignore_zalnelia;
    }

    @Override
    public int chatListPopupItemPressedBgResId() {
        return R.drawable.im_options_item_bg_zalnelia;
    }

    @Override
    public String chatListPopupWinTextColor() {
        return "#FFC4C4C4";
    }

    @Override
    public int chatListPopupWinBgResId() {
        return R.drawable.zxchat_center_dialog_bg_zalnelia;
    }
}
