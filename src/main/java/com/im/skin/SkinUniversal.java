/*
 * Returns the colour strings and drawable ids shared by all skins, choosing a light or dark value
 * from IMSkin.isLight() on every call. It keeps no state, so each answer follows the last
 * IMSkin.setDarkMode call; a view that read a value earlier keeps the old mode until it asks
 * again. Drawable getters pair a light resource with a dark one, often the same name plus
 * _zalnelia.
 */
package com.im.skin;

// 通用切肤
public class SkinUniversal {
    // 页面背景色
    public String getCommonPageBackgroundColor() {
        // The flag starts light, so before any setDarkMode call this gives "#FFEDEDED"; after
        // setDarkMode(true) it gives "#FF0E0E10".
        return IMSkin.isLight() ? "#FFEDEDED" : "#FF0E0E10";
    }

    // 弹出框
    public int dialogBgResId() {
        // Drawable form of the dialog background; dialogBgColor below offers it as a colour
        // string.
        return IMSkin.isLight() ? R.drawable.im_settingnotify_dialog_bg : R.drawable.im_settingnotify_dialog_bg_zalnelia;
    }

    public String dialogBgColor() {
        // Colours here use both six- and eight-digit hex forms, as in this pair, so whatever
        // parses them must accept both.
        return IMSkin.isLight() ? "#FFFFFF" : "#FF232329";
    }

    public String dialogTitleTextColor() {
        // Its dark value is the same as dialogDesTextColor's, so only light mode separates the
        // title from the description.
        return IMSkin.isLight() ? "#999D9E" : "#FF686C74";
    }

    public String dialogItemTextColor() {
        // Many text getters in this class share "#FFE2E3EC" as the dark value; each holds its own
        // copy, so changing dark text means editing them one by one.
        return IMSkin.isLight() ? "#394043" : "#FFE2E3EC";
    }

    public String dialogDesTextColor() {
        return IMSkin.isLight() ? "#606668" : "#FF686C74";
    }

    public String dialogDividerLineColor() {
        return IMSkin.isLight() ? "#FFF2F2F2" : "#FF252529";
    }

    public String dialogConfirmTextColor() {
        // Same light and dark values as dialogItemTextColor.
        return IMSkin.isLight() ? "#394043" : "#FFE2E3EC";
    }

    // 无数据视图提示文字颜色
    public String noDataViewTipsTextColor() {
        return IMSkin.isLight() ? "#606668" : "#FF989DA6";
    }

    // 新聊天列表
    public int chatListItemBgResId() {
        // Light mode reuses im_options_item_bg, which the popup item getters also return, while
        // dark mode has a chat list drawable shared only with the sticky variant.
        return IMSkin.isLight() ? R.drawable.im_options_item_bg : R.drawable.im_chatlist_item_bg_zalnelia;
    }

    public int chatListItemStickyBgResId() {
        // Dark mode returns the same drawable as chatListItemBgResId, so a sticky item only looks
        // different in light mode.
        return IMSkin.isLight() ? R.drawable.im_options_item_sticky_bg : R.drawable.im_chatlist_item_bg_zalnelia;
    }

    public int chatListIgnoreIconResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_newicon_ignore : R.drawable.zxchat_newicon_ignore_zalnelia;
    }

    // 名字颜色
    public String chatListNameTextColor() {
        return IMSkin.isLight() ? "#FF0E131A" : "#FFE2E3EC";
    }

    // 时间颜色
    public String chatListTimeTextColor() {
        return IMSkin.isLight() ? "#C0C0C0" : "#FF3E4044";
    }

    // 描述颜色
    public String chatListDescriptionTextColor() {
        return IMSkin.isLight() ? "#A4A7A9" : "#FF686C74";
    }

    // 分割线颜色
    public String chatListDividerLineColor() {
        return IMSkin.isLight() ? "#FFDBDBDB" : "#FF252527";
    }

    // 群标签默认颜色
    public String chatListTagDefaltTextColor() {
        return IMSkin.isLight() ? "#FF5F626A" : "#FF989DA6";
    }

    // 群标签默认颜色，标签内部交替颜色
    public String chatListTagDefaltBgColor() {
        return IMSkin.isLight() ? "#FFE5E5E5" : "#FF252529";
    }

    // 长按item背景颜色
    public int chatListPopupItemPressedBgResId() {
        // Its dark drawable differs from chatListItemBgResId's even though both share
        // im_options_item_bg in light mode.
        return IMSkin.isLight() ? R.drawable.im_options_item_bg : R.drawable.im_options_item_bg_zalnelia;
    }
    // 长按item创建弹窗背景
    public int chatListPopupWinBgResId() {
        // The dark drawable here has a different prefix and base name from the light one, not just
        // a suffix; a rename of either must update this pair.
        return IMSkin.isLight() ? R.drawable.im_centerdialog_bg : R.drawable.zxchat_center_dialog_bg_zalnelia;
    }
    // 长按item弹窗文字颜色
    public String chatListPopupWinTextColor() {
        return IMSkin.isLight() ? "#FF394043" : "#FFC4C4C4";
    }

    // 页面背景色
    public String chatListPageBgColor() {
        return IMSkin.isLight() ? "#FFFFFFFF" : "#FF17171A";
    }

    // 未读消息背景
    public int llUnreadChatBgResId() {
        // Both branches name zxchat_unreadchat_bg, so the result does not change with the mode.
        return IMSkin.isLight() ? R.drawable.zxchat_unreadchat_bg : R.drawable.zxchat_unreadchat_bg;
    }

    // 分割线颜色
    public String titleDividerBgColor() {
        return IMSkin.isLight() ? "#FFE0E0E0" : "#FF17171A";
    }

    // 底部栏背景色
    public String bottomBgColor() {
        // Dark mode gives "#FF131315" here and in expressionsBgColor, so the bottom bar and
        // expression panel only differ in light mode.
        return IMSkin.isLight() ? "#FFF6F6F6" : "#FF131315";
    }

    // 表情栏背景色
    public String expressionsBgColor() {
        return IMSkin.isLight() ? "#FFECECEC" : "#FF131315";
    }

    /**
     * Each input-bar drawable getter needs both resources to exist, since a missing R.drawable
     * field stops the build, not just dark mode.
     */
    public int voiceSendSwitchBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_list_voice_icon : R.drawable.zxchat_chat_list_voice_icon_zalnelia;
    }

    public int expressionsSendSwitchBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_list_emoji_icon : R.drawable.zxchat_chat_list_emoji_icon_zalnelia;
    }

    public int expressionsDeletBtnBgResId() {
        return IMSkin.isLight() ? R.drawable.im_expression_group_corner_bg : R.drawable.im_expression_group_corner_bg_zalnelia;
    }

    public int wordsSendSwitchBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_list_word_icon : R.drawable.zxchat_chat_list_word_icon_zalnelia;
    }

    public int moreSendSwitchBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_bottom_add : R.drawable.zxchat_chat_bottom_add_zalnelia;
    }

    public int wordsSendBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_edit : R.drawable.zxchat_chat_edit_zalnelia;
    }

    // 录音
    public int voiceRecordPressedBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_send_voice_s : R.drawable.zxchat_chat_send_voice_s_zalnelia;
    }

    public int voiceRecordUnPressedBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_chat_send_voice_n : R.drawable.zxchat_chat_send_voice_n_zalnelia;
    }

    public String voiceRecordTextColor() {
        return IMSkin.isLight() ? "#FF596062" : "#FFE2E3EC";
    }

    // 功能按钮背景
    public int specialInputViewBgResId() {
        return IMSkin.isLight() ? R.drawable.im_top_more_command_bg : R.drawable.im_top_more_command_bg_zalnelia;
    }

    public String specialInputViewTextColor() {
        return IMSkin.isLight() ? "#394043" : "#FFE2E3EC";
    }

    // 普通文字消息的颜色
    public String wordsInputViewTextColor() {
        return IMSkin.isLight() ? "#333333" : "#FFE2E3EC";
    }

    // 中间提示文字颜色
    public String messageInMidTextColor() {
        // Its light value equals recorderTipsTextColor's, while the dark values of the two differ.
        return IMSkin.isLight() ? "#FFFFFFFF" : "#FF686C74";
    }

    // 消息时间颜色
    public String messageTimeTextColor() {
        return IMSkin.isLight() ? "#FF8D9496" : "#FF686C74";
    }

    // 中间提示背景
    public int messageInMidBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_middlecommand_circular_rect : R.drawable.zxchat_middlecommand_circular_rect_zalnelia;
    }

    // 录音弹窗
    public int recorderPopupWindowBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_popupwin_circular_rect_voice : R.drawable.zxchat_popupwin_circular_rect_voice_zalnelia;
    }

    public int recorderProcessAnimationDrawableResId() {
        // This and the next three recorder getters do not read the mode and always return the same
        // drawable.
        return R.drawable.zxchat_switchimage;
    }

    public int recorderMicIconResId() {
        return R.drawable.zxchat_res_pop_say;
    }

    public int recorderCancelIconResId() {
        return R.drawable.zxchat_res_say_cancle;
    }

    public int recorderErrorIconResId() {
        return R.drawable.zxchat_res_time_err;
    }

    public int recorderTipsBgResId() {
        return IMSkin.isLight() ? R.drawable.im_recorder_win_tips_bg : R.drawable.im_recorder_win_tips_bg_zalnelia;
    }

    public String recorderTipsTextColor() {
        return IMSkin.isLight() ? "#FFFFFFFF" : "#FFE2E3EC";
    }

    // 长按item背景颜色
    public int messagePopupItemPressedBgResId() {
        // The message popup getters return exactly what the chat list popup getters return, in
        // both modes, but from separate code; keep the two sets in step when changing either.
        return IMSkin.isLight() ? R.drawable.im_options_item_bg : R.drawable.im_options_item_bg_zalnelia;
    }

    // 长按item创建弹窗背景
    public int messagePopupWinBgResId() {
        return IMSkin.isLight() ? R.drawable.im_centerdialog_bg : R.drawable.zxchat_center_dialog_bg_zalnelia;
    }

    // 长按item弹窗文字颜色
    public String messagePopupWinTextColor() {
        return IMSkin.isLight() ? "#FF394043" : "#FFC4C4C4";
    }

    // 地图卡片背景色
    public int mapCardBgResId() {
        // As with the popup window drawable, the dark resource has its own base name rather than
        // the light name plus a suffix.
        return IMSkin.isLight() ? R.drawable.zxchat_white_circular_rect : R.drawable.zxchat_dark_circular_rect_zalnelia;
    }

    // 地图卡片主标题颜色
    public String mapCardTitleTextColor() {
        return IMSkin.isLight() ? "#394043" : "#FFE2E3EC";
    }

    // 卡片描述标题颜色
    public String mapCardInfoTextColor() {
        return IMSkin.isLight() ? "#999999" : "#FF686C74";
    }

    // 地图详情页背景色
    public String mapReadBgColor() {
        return IMSkin.isLight() ? "#FFFFFFFF" : "#FF17171A";
    }

    // 地图详情页主标题颜色
    public String mapReadTitleColor() {
        // The map read title and address colours repeat the map card title and info colours in
        // both modes.
        return IMSkin.isLight() ? "#394043" : "#FFE2E3EC";
    }

    // 地图详情页地址描述颜色
    public String mapReadAdressInfoColor() {
        return IMSkin.isLight() ? "#999999" : "#FF686C74";
    }

    // 地图搜索背景色
    public String mapSendSearchLayoutBgColor() {
        return IMSkin.isLight() ? "#EEEEEF" : "#FF17171A";
    }

    // 地图搜索框背景
    public int mapSendSearchEditBgResId() {
        return IMSkin.isLight() ? R.drawable.zxchat_search_edit : R.drawable.zxchat_search_edit_zalnelia;
    }

    // 地图搜索图标
    public int mapSendSearchIconResId() {
        // The dark variant uses the _dark suffix, unlike the _zalnelia suffix of the other dark
        // drawables.
        return IMSkin.isLight() ? R.drawable.zxchat_newicon_search_glass : R.drawable.zxchat_newicon_search_glass_dark;
    }

    // 地图搜索输入框文本
    public String mapSendSearchTextColor() {
        // Same pair as wordsInputViewTextColor.
        return IMSkin.isLight() ? "#333333" : "#FFE2E3EC";
    }

    // 地图搜索结果item背景
    public String mapSendSearchResultItemBgColor() {
        // Its dark value matches mapReadBgColor and chatListPageBgColor in dark mode.
        return IMSkin.isLight() ? "#FFFFFF" : "#FF17171A";
    }

    // 地图搜索结果item标题
    public String mapSendSearchResultItemTitleTextColor() {
        return IMSkin.isLight() ? "#464646" : "#FFE2E3EC";
    }

    // 地图搜索结果item地址
    public String mapSendSearchResultItemAddressTextColor() {
        // Light mode gives "#464646" for both title and address; only dark mode tells them apart.
        return IMSkin.isLight() ? "#464646" : "#FF686C74";
    }

    // 栏目分割线颜色
    public String universalDividerColor() {
        // Same light and dark values as chatListTagDefaltBgColor.
        return IMSkin.isLight() ? "#FFE5E5E5" : "#FF252529";
    }
}
