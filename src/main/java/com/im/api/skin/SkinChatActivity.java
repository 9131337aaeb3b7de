/*
 * Lists the styling values the chat screen reads from a skin: the voice-record button, title bar
 * icons, left and right message bubbles, the bottom input area and its send buttons, popups,
 * recorder tips, unread markers and map message cards. Int getters are named as resource ids and
 * String getters as colors, so an implementor supplies both kinds.
 */
package com.im.api.skin;

public interface SkinChatActivity {
	/**
	 * Background of the hold-to-record button when not pressed; the next getter gives the pressed
	 * one, and together they are the button's two states.
	 */
	public int voiceRecordUnPressedBgResId();
	public int voiceRecordPressedBgResId();
	//按住录音按钮字体颜色
	public String voiceRecordTextColor();
	
	//单聊界面右上角按钮
	public int singleChatSettingIcon();
	//群聊界面右上角按钮
	public int groupChatSettingIcon();
	//swipe dot 颜色
	public String swipSchemeColor();
	//标题分割线颜色
	public String titleDividerBgColor();
	
	//消息时间颜色
	public String messageTimeTextColor();
	//会话底部背景色
	public String bottomBgColor();
	//日期时间消息背景
	public int messageInMidBgResId();
	//日期时间消息字体颜色
	public String messageInMidTextColor();
	//右侧聊天 音频
	public int rightChatBubbleVoiceResId();
	//右侧聊天 音频动画
	public int rightChatBubbleVoiceAnimResId();
	//左侧聊天 音频
	public int leftChatBubbleVoiceResId();
	//左侧聊天 音频动画
	public int leftChatBubbleVoiceAnimResId();

	//右侧聊天气泡背景
	public int rightChatBubbleBgResId();
	//右侧聊天气泡语音通话(RTC)
	public int rightChatBubbleRTCResId();
	//右侧聊天气泡音视频通话(VRTC)
	public int rightChatBubbleVRTCResId();
	//左侧聊天气泡背景
	public int leftChatBubbleBgResId();
	//左侧聊天气泡语音通话(RTC)
	public int leftChatBubbleRTCResId();
	//左侧聊天气泡音视频通话(VRTC)
	public int leftChatBubbleVRTCResId();

	//右侧聊天字体颜色
	public String rightChatBubbleTextColor();
	//右侧聊天连接颜色
	public String rightChatBubbleLinkTextColor();
	//左侧聊天字体颜色
	public String leftChatBubbleTextColor();
	//左侧聊天连接颜色
	public String leftChatBubbleLinkTextColor();

	//底部输入区域按钮背景
	public int wordsSendSwitchBgResId();
	/**
	 * Background of the voice switch, one of the four bottom-area switch buttons grouped under the
	 * comment above.
	 */
	public int voiceSendSwitchBgResId();
	public int expressionsSendSwitchBgResId();
	/**
	 * Background of the more switch, the last of the four switch buttons.
	 */
	public int	 moreSendSwitchBgResId();
	//底部输入区域特殊功能view
	public int specialInputViewBgResId();
	/**
	 * Text color of the special input view, paired with the background just above it.
	 */
	public String specialInputViewTextColor();
	//底部输入区域滚动条
	public String wordsInputViewTextColor();
	//表情收起按钮背景
	public int expressionsDeletBtnBgResId();
	//表情背景色
	public String expressionsBgColor();
	//多选
	public int multiunselectResId();
	/**
	 * Mark for a selected message in multi-select mode, the counterpart of the unselected mark
	 * above.
	 */
	public int multiselectedResId();
	//文字发送按钮
	public int submitButtonBgResId();
	/**
	 * Pressed background of an item in the message popup; the next two give the popup window
	 * background and its text color.
	 */
	public int messagePopupItemPressedBgResId();
	public int messagePopupWinBgResId();
	public String messagePopupWinTextColor();
	
	
	//右侧聊天快捷回复设置文本色
	public String fastReplySettingTextColor();
	
	//录音提示框文本色
	public String recorderTipsTextColor();
	//录音背景图
	public int recorderTipsBgResId();
	//录音取消图标
	public int recorderCancelIconResId();
	//录音警告图标
	public int recorderErrorIconResId();
	//录音麦克风图标
	public int recorderMicIconResId();
	//录音播放动画
	public int recorderProcessAnimationDrawableResId();
	//点击录音图标弹出窗口背景色
	public int recorderPopupWindowBgResId();
	
	
	
	//零时会话--未读消息--箭头背景
	public int tvUnreadChatArrowBgResId();
	//零时会话--未读消息--文本色
	public String tvUnreadCountTextColor();

	//--------------------------------地图消息Item----------------------------------------------------
	//地图消息气泡背景图
    public int mapCardBgResId();
	//地图消息气泡文字颜色
    public String mapCardInfoTextColor();
	//地图消息气泡标题颜色
    public String mapCardTitleTextColor();

    //--------------------------------图片音频文件发送区域----------------------------------------------------
	//图片发送按钮
    public int albumSendBgResId();
	//拍摄发送按钮
    public int cameraSendBgResId();
	//文件发送按钮
    public int fileSendBgResId();
	//地图发送按钮
    public int mapSendBgResId();
	//音视频发送按钮
	public int rtcSendBgResId();
	//多人通话发送按钮
    public int multirtcSendBgResId();
	//视频通话发送按钮
    public int vrtcSendBgResId();
	//文字发送按钮背景
    public int wordsSendBgResId();

}
