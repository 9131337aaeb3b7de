/*
 * Maps each chat-screen skin query to a drawable resource ID or a hex color string. Most
 * left-bubble items, the setting icons and the attachment pop-up backgrounds call IMSkin.isLight()
 * on every call and return one of two values. A mode switch is therefore picked up on the next
 * query without refreshing this object. Right-bubble resources, multiselect icons, unread
 * indicators and the left quote color ignore the mode and return one fixed value. The class holds
 * no state.
 */
package com.im.skin.doufangwhite;

import com.im.skin.R;

import com.im.skin.IMSkin;
import com.im.skin.SkinChatActivity;

/**
 * 聊天页换肤资源
 */
public class DFWhiteSkinChatActivity implements SkinChatActivity {
    @Override
    public int tvUnreadChatArrowBgResId() {
        return R.drawable.zxchat_unreadchat_arrow_df;
    }

    @Override
    public int tvUnreadNewChatArrowBgResId() {
        return R.drawable.zxchat_newchat_arrow_df;
    }

    @Override
    public int leftChatBubbleBgResId() {
        // The mode is read at the moment of the call rather than cached, so the bubble follows
        // whatever IMSkin.isLight() reports now.
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_newicon_qipao_lb;
        } else {
            return R.drawable.zxchat_newicon_qipao_ld;
        }
    }

    @Override
    public int rightChatBubbleBgResId() {
        // The right bubble background has no mode branch and is returned for both modes.
        return R.drawable.zxchat_newicon_qipao_rdf;
    }

    @Override
    public String leftChatBubbleTextColor() {
        if (IMSkin.isLight()) {
            // These colors are eight-digit strings with a leading alpha byte. FF makes them
            // opaque, so "#FF0E131A" is the opaque color 0E131A.
            return "#FF0E131A";
        } else {
            return "#FFE2E3EC";
        }
    }

    @Override
    public String leftChatBubbleLinkTextColor() {
        if (IMSkin.isLight()) {
            return "#FF2782D7";
        } else {
            return "#FF04BB90";
        }
    }

    @Override
    public int leftChatBubbleRTCResId() {
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_rtc_left_blue;
        } else {
            return R.drawable.zxchat_rtc_left_dark;
        }
    }

    @Override
    public int rightChatBubbleRTCResId() {
        return R.drawable.zxchat_rtc_right_blue;
    }

    @Override
    public int leftChatBubbleVRTCResId() {
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_vrtc_left_blue;
        } else {
            return R.drawable.zxchat_vrtc_left_dark;
        }
    }

    @Override
    public int rightChatBubbleVRTCResId() {
        return R.drawable.zxchat_vrtc_right_blue;
    }

    @Override
    public int leftChatBubbleVoiceResId() {
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_yuyinblue03;
        } else {
            return R.drawable.zxchat_yuyinleft_03_dark;
        }
    }

    @Override
    public int rightChatBubbleVoiceResId() {
        return R.drawable.zxchat_yuyinblueright_03;
    }

    /**
     * Switches on the same IMSkin.isLight() check as leftChatBubbleVoiceResId. Within one mode,
     * the static and animated left voice resources therefore come from the same branch.
     */
    @Override
    public int leftChatBubbleVoiceAnimResId() {
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_playvoiceanim_left_blue;
        } else {
            return R.drawable.zxchat_playvoiceanim_left_dark;
        }
    }

    @Override
    public int rightChatBubbleVoiceAnimResId() {
        return R.drawable.zxchat_playvoiceanim_right_blue;
    }

    @Override
    public int multiselectedResId() {
        return R.drawable.zxchat_chat_multiselect_s_df;
    }

    @Override
    public int multiunselectResId() {
        return R.drawable.zxchat_chat_multiselect_n_blue;
    }

    @Override
    public String fastReplySettingTextColor() {
        // Light mode reuses the orange #F8A233 that tvUnreadCountTextColor and the global text
        // color also return. Dark mode returns the same value as the dark-mode left link text
        // color.
        if (IMSkin.isLight()) {
            return "#F8A233";
        } else {
            return "#FF04BB90";
        }
    }

    @Override
    public int singleChatSettingIcon() {
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_personsetting;
        } else {
            return R.drawable.zxchat_personsetting_dark;
        }
    }

    @Override
    public int groupChatSettingIcon() {
        if (IMSkin.isLight()) {
            return R.drawable.zxchat_groupsetting;
        } else {
            return R.drawable.zxchat_groupsetting_dark;
        }
    }

    @Override
    public int albumSendBgResId() {
        if (IMSkin.isLight()) {
            // The attachment pop-up backgrounds from here through vrtcSendBgResId each pair a
            // light drawable with its _dark-suffixed counterpart, chosen by IMSkin.isLight().
            return com.im.skin.R.drawable.zxchat_chat_pop_img;
        } else {
            return com.im.skin.R.drawable.zxchat_chat_pop_img_dark;
        }
    }

    @Override
    public int cameraSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchat_chat_pop_video;
        } else {
            return com.im.skin.R.drawable.zxchat_chat_pop_video_dark;
        }
    }

    @Override
    public int fileSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.im_chat_pop_file;
        } else {
            return com.im.skin.R.drawable.im_chat_pop_file_dark;
        }
    }

    @Override
    public int mapSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchat_chat_pop_map;
        } else {
            return com.im.skin.R.drawable.zxchat_chat_pop_map_dark;
        }
    }

    @Override
    public int multirtcSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchat_chat_pop_multi_rtc;
        } else {
            return com.im.skin.R.drawable.zxchat_chat_pop_multi_rtc_dark;
        }
    }

    @Override
    public int rtcSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchat_chat_pop_rtc;
        } else {
            return com.im.skin.R.drawable.zxchat_chat_pop_rtc_dark;
        }
    }

    @Override
    public int vrtcSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.zxchat_chat_pop_vrtc;
        } else {
            return com.im.skin.R.drawable.zxchat_chat_pop_vrtc_dark;
        }
    }

    @Override
    public int collectionSendBgResId() {
        if (IMSkin.isLight()) {
            return com.im.skin.R.drawable.im_chat_pop_collection;
        } else {
            return com.im.skin.R.drawable.im_chat_pop_collection ;
        }
    }

    @Override
    public String leftChatBubbleQuoteColor() {
        // Unlike the other left-bubble colors, the quote color does not depend on the mode and
        // returns the same value in light and dark mode.
        return "#FF0E131A";
    }

    @Override
    public String rightChatBubbleLinkTextColor() {
        // This color uses the six-digit form with no alpha byte, unlike the eight-digit strings of
        // the other right-bubble colors.
        return "#FFED9F";
    }

    @Override
    public String rightChatBubbleQuoteColor() {
        return "#FFFFFFFF";
    }

    @Override
    public String rightChatBubbleTextColor() {
        return "#FFFFFFFF";
    }

    @Override
    public String tvUnreadCountTextColor() {
        // Matches fastReplySettingTextColor in light mode, but is returned regardless of mode.
        return "#F8A233";
    }
}
