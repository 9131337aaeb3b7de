/*
 * Answers each appearance query of the chat screen with a constant. Color strings cover text and
 * backgrounds, and drawable ids cover bubbles, input switches, the recorder popup, attachment
 * entries, the message popup and the multi-select marks. Nothing is computed or cached, so
 * repeated calls return identical values.
 */
package com.im.skin.zalnelia;

import com.im.api.skin.SkinChatActivity;
import com.zalnelia.app.R;

/**
 * Dark chat-screen skin. Colors are #AARRGGBB strings. Where a skin drawable exists it comes from
 * R; the others are the shared, non-skin drawables.
 */
public class GreenSkinChatActivity implements SkinChatActivity {
    @Override
    public int tvUnreadChatArrowBgResId() {
        return R.drawable.zxchat_unreadchat_arrow_zalnelia;
    }

    /**
     * The unread count text, the left bubble link text, the swipe scheme and the fast-reply
     * setting all use this same string, so changing one alone breaks that match.
     */
    @Override
    public String tvUnreadCountTextColor() {
        return "#FF04BB90";
    }

    @Override
    public String titleDividerBgColor() {
        return "#FF17171A";
    }

    /**
     * The bottom bar and the expression panel share one background color string, so both areas
     * show the same background.
     */
    @Override
    public String bottomBgColor() {
        return "#FF131315";
    }

    @Override
    public String expressionsBgColor() {
        return "#FF131315";
    }

    /**
     * Text bubbles on both sides use the shared qipao drawables, while the rtc, vrtc and voice
     * bubbles further down use green variants.
     */
    @Override
    public int rightChatBubbleBgResId() {
        return R.drawable.zxchat_newicon_qipao_rd;
    }

    @Override
    public int leftChatBubbleBgResId() {
        return R.drawable.zxchat_newicon_qipao_ld;
    }

    @Override
    public String rightChatBubbleTextColor() {
        return "#FFFFFFFF";
    }

    @Override
    public String rightChatBubbleLinkTextColor() {
        return "#FF7DFFE1";
    }

    /**
     * #FFE2E3EC is shared by left bubble text, the voice-record label, both input views, the
     * recorder tips and map card titles.
     */
    @Override
    public String leftChatBubbleTextColor() {
        return "#FFE2E3EC";
    }

    @Override
    public String leftChatBubbleLinkTextColor() {
        return "#FF04BB90";
    }

    /**
     * #FF686C74 also colors the mid-screen message text and map card info.
     */
    @Override
    public String messageTimeTextColor() {
        return "#FF686C74";
    }

    @Override
    public int singleChatSettingIcon() {
        // The settings icons are the shared drawables, not skin ones, so they look the same across
        // skins.
        return R.drawable.zxchat_personsetting;
    }

    @Override
    public int groupChatSettingIcon() {
        return R.drawable.zxchat_groupsetting;
    }

    /**
     * The words, voice, emoji and add switches all use zalnelia drawables, so the whole input bar
     * follows this skin.
     */
    @Override
    public int wordsSendSwitchBgResId() {
        return R.drawable.zxchat_chat_list_word_icon_zalnelia;
    }

    @Override
    public int voiceSendSwitchBgResId() {
        return R.drawable.zxchat_chat_list_voice_icon_zalnelia;
    }

    @Override
    public int expressionsSendSwitchBgResId() {
        return R.drawable.zxchat_chat_list_emoji_icon_zalnelia;
    }

    @Override
    public int expressionsDeletBtnBgResId() {
        return R.drawable.im_expression_group_corner_bg_zalnelia;
    }

    @Override
    public int moreSendSwitchBgResId() {
        return R.drawable.zxchat_chat_bottom_add_zalnelia;
    }

    @Override
    public int submitButtonBgResId() {
        return R.drawable.zxchat_chat_bottom_send_zalnelia;
    }

    @Override
    public int wordsSendBgResId() {
        return R.drawable.zxchat_chat_edit_zalnelia;
    }

    @Override
    public int voiceRecordPressedBgResId() {
        return R.drawable.zxchat_chat_send_voice_s_zalnelia;
    }

    @Override
    public int voiceRecordUnPressedBgResId() {
        return R.drawable.zxchat_chat_send_voice_n_zalnelia;
    }

    @Override
    public String voiceRecordTextColor() {
        return "#FFE2E3EC";
    }

    @Override
    public String specialInputViewTextColor() {
        return "#FFE2E3EC";
    }

    @Override
    public int specialInputViewBgResId() {
        return R.drawable.im_top_more_command_bg_zalnelia;
    }

    @Override
    public String wordsInputViewTextColor() {
        return "#FFE2E3EC";
    }

    @Override
    public int messageInMidBgResId() {
        return R.drawable.zxchat_middlecommand_circular_rect_zalnelia;
    }

    @Override
    public String messageInMidTextColor() {
        return "#FF686C74";
    }

    @Override
    public int recorderPopupWindowBgResId() {
        return R.drawable.zxchat_popupwin_circular_rect_voice_zalnelia;
    }

    @Override
    public int recorderProcessAnimationDrawableResId() {
        // The recorder popup icons are also the shared drawables, while its background and tips use
        // zalnelia drawables.
        return R.drawable.zxchat_switchimage;
    }

    @Override
    public int recorderMicIconResId() {
        return R.drawable.zxchat_res_pop_say;
    }

    @Override
    public int recorderCancelIconResId() {
        return R.drawable.zxchat_res_say_cancle;
    }

    @Override
    public int recorderErrorIconResId() {
        return R.drawable.zxchat_res_time_err;
    }

    @Override
    public int recorderTipsBgResId() {
        return R.drawable.im_recorder_win_tips_bg_zalnelia;
    }

    @Override
    public String recorderTipsTextColor() {
        return "#FFE2E3EC";
    }

    /**
     * Album, camera and map entries use zalnelia drawables, while the file, rtc, vrtc and multi
     * rtc entries use shared ones.
     */
    @Override
    public int albumSendBgResId() {
        return R.drawable.zxchat_chat_pop_img_zalnelia;
    }

    @Override
    public int cameraSendBgResId() {
        return R.drawable.zxchat_chat_pop_video_zalnelia;
    }

    @Override
    public int fileSendBgResId() {
        return R.drawable.im_chat_pop_file;
    }

    @Override
    public int mapSendBgResId() {
        return R.drawable.zxchat_chat_pop_map_zalnelia;
    }

    @Override
    public int rtcSendBgResId() {
        return R.drawable.zxchat_chat_pop_rtc;
    }

    @Override
    public int vrtcSendBgResId() {
        return R.drawable.zxchat_chat_pop_vrtc;
    }

    @Override
    public int multirtcSendBgResId() {
        return R.drawable.zxchat_chat_pop_multi_rtc;
    }

    @Override
    public int messagePopupItemPressedBgResId() {
        return R.drawable.im_options_item_bg_zalnelia;
    }

    @Override
    public String messagePopupWinTextColor() {
        // Popup colors and drawables match the chat-list popup entries in
        // ZalneliaSkinChatListFragment.
        return "#FFC4C4C4";
    }

    @Override
    public int messagePopupWinBgResId() {
        return R.drawable.zxchat_center_dialog_bg_zalnelia;
    }

    /**
     * The map card takes a zalnelia background, and its title and info reuse the left bubble text
     * and message time colors.
     */
    @Override
    public int mapCardBgResId() {
        return R.drawable.zxchat_dark_circular_rect_zalnelia;
    }

    @Override
    public String mapCardTitleTextColor() {
        return "#FFE2E3EC";
    }

    @Override
    public String mapCardInfoTextColor() {
        return "#FF686C74";
    }

    @Override
    public String swipSchemeColor() {
        return "#FF04BB90";
    }

    @Override
    public String fastReplySettingTextColor() {
        return "#FF04BB90";
    }

    /**
     * Call and voice bubbles each have a green drawable for each side. The voice pair also has a
     * separate animation drawable for each side.
     */
    @Override
    public int leftChatBubbleRTCResId() {
        return R.drawable.zxchat_rtc_left_green;
    }

    @Override
    public int rightChatBubbleRTCResId() {
        return R.drawable.zxchat_rtc_right_green;
    }

    @Override
    public int leftChatBubbleVRTCResId() {
        return R.drawable.zxchat_vrtc_left_green;
    }

    @Override
    public int rightChatBubbleVRTCResId() {
        return R.drawable.zxchat_vrtc_right_green;
    }

    @Override
    public int leftChatBubbleVoiceResId() {
        return R.drawable.zxchat_yuyingreen03;
    }

    @Override
    public int rightChatBubbleVoiceResId() {
        return R.drawable.zxchat_yuyingreenright_03;
    }

    @Override
    public int leftChatBubbleVoiceAnimResId() {
        return R.drawable.zxchat_playvoiceanim_left_green;
    }

    @Override
    public int rightChatBubbleVoiceAnimResId() {
        return R.drawable.zxchat_playvoiceanim_right_green;
    }

    @Override
    public int multiselectedResId() {
        // The selected state uses a zalnelia drawable and the unselected state a green one.
        return R.drawable.zxchat_chat_multiselect_s_zalnelia;
    }

    @Override
    public int multiunselectResId() {
        return R.drawable.zxchat_chat_multiselect_n_green;
    }
}
