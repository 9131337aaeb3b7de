/*
 * Meeting title and floating-view icon ids, reached through IMSkin.getSkinRTCMeeting().
 */
package com.im.skin;

public interface SkinRTCMeeting {

    int getMeetingTitleRightMoreResId();
    int getMeetingTitleRightShareResId();
    int getRtcFloatViewIconResId();
    int getRtcFloatShareScreenViewIconResId();
    
}
