/*
 * Declares the chat screen's skin values, reached through IMSkin.getSkinChatActivity(): bubble
 * styles in left/right pairs, unread-message arrows, send-panel backgrounds and setting icons.
 * Colours come back as strings, images and backgrounds as int resource ids.
 */
package com.im.skin;

public interface SkinChatActivity {
    // 左气泡背景
    int leftChatBubbleBgResId();
    // 左气泡文字颜色
    String leftChatBubbleTextColor();
    // 左气泡中的超链接文字颜色
    String leftChatBubbleLinkTextColor();
    // 左语音资源
    int leftChatBubbleVoiceResId();
    // 左语音动画
    int leftChatBubbleVoiceAnimResId();
    // 左视频
    int leftChatBubbleRTCResId();
    // 左音频
    int leftChatBubbleVRTCResId();
    // 左气泡中回复消息文字颜色
    String leftChatBubbleQuoteColor();

    // 右气泡背景
    int rightChatBubbleBgResId();
    // 右气泡文字颜色
    String rightChatBubbleTextColor();
    // 右气泡中的超链接文字颜色
    String rightChatBubbleLinkTextColor();
    // 右语音资源
    int rightChatBubbleVoiceResId();
    // 右语音动画
    int rightChatBubbleVoiceAnimResId();
    // 右视频
    int rightChatBubbleRTCResId();
    // 右音频
    int rightChatBubbleVRTCResId();
    // 右气泡中回复消息文字颜色
    String rightChatBubbleQuoteColor();

    // 查看未读消息的箭头样式
    int tvUnreadChatArrowBgResId();
    // 查看新消息的箭头样式
    int tvUnreadNewChatArrowBgResId();
    // 未读消息数颜色
    String tvUnreadCountTextColor();

    /**
     * These send-panel backgrounds have one getter per entry, with no left/right pair as the
     * bubbles have.
     */
    int rtcSendBgResId();

    int collectionSendBgResId();

    int mapSendBgResId();

    int cameraSendBgResId();

    int fileSendBgResId();

    int albumSendBgResId();

    int vrtcSendBgResId();

    int multirtcSendBgResId();

    int singleChatSettingIcon();

    int groupChatSettingIcon();

    String fastReplySettingTextColor();

    /**
     * Ids for the selected and unselected multi-select mark.
     */
    int multiselectedResId();

    int multiunselectResId();

}
