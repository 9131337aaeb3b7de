/*
 * Gives the meeting title-bar more and share icons and the floating-window icons for this skin.
 * All are fixed drawable IDs with no light or dark branching.
 */
package com.im.skin.doufangwhite;

import com.im.skin.R;

import com.im.skin.SkinRTCMeeting;

public class DFWhiteSkinRTCMeeting implements SkinRTCMeeting {
    @Override
    public int getMeetingTitleRightMoreResId() {
        return R.drawable.rtc_meeting_title_more;
    }

    @Override
    public int getMeetingTitleRightShareResId() {
        return R.drawable.rtc_meeting_title_share;
    }

    @Override
    public int getRtcFloatViewIconResId() {
        return R.drawable.rtc_float_icon_df;
    }

    @Override
    public int getRtcFloatShareScreenViewIconResId() {
        return R.drawable.rtc_float_share_screen_icon_df;
    }
 }
