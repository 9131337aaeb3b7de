/*
 * Callback contract through which a chat message item reaches its host. It covers multi-select,
 * actions on one message such as quoting, deleting, resending, recalling, reporting and cancelling
 * a send, the assistant-message operations, and reports of voice playback starting and stopping.
 * It also queries list state, business info, source and popup placement.
 */
package com.im.kernel.interfaces;

import android.view.View;
import android.widget.PopupWindow;

import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;

/**
 * 描述             聊天 回调
 */
public interface ChatItemInterface {

    /**
     * 展示多选框
     */
    void showMultiSelect();

    /**
     * 多选回调
     */
    boolean setMultiSelect(IMChat chat, boolean isSelect);

    /**
     * 是否选中
     */
    boolean isMultiSelected(IMChat chat);

    /**
     * 语音识别
     */
    void recognizeVoice(IMChat chat);

    /**
     * 引用回复
     */
    void quoteChat(IMChat chat);

    /**
     * 保存助手消息
     */
    void saveAssistantMessage(IMChat chat);
    /**
     * 粘贴助手消息
     */
    void pasteAssistantMessage(IMChat chat);
    /**
     * 替换助手消息
     */
    void replaceAssistantMessage(IMChat chat);
    /**
     * 发送助手消息
     */
    void sendAssistantMessage(IMChat chat);

    /**
     * 删除聊天消息
     */
    void deleteChat(IMChat chat);

    /**
     * 重试发送
     */
    void resendMessage(IMChat chat);

    /**
     * 语音聊天MediaPlayer播放开始
     */
    void mediaPlayStart(IMChat chat, int position);

    /**
     * 语音聊天MediaPlayer播放结束
     */
    void mediaPlayStop(IMChat chat, int position);

    /**
     * 聊天撤回
     */
    void chatRecall(IMChat chat);

    /**
     * 获取列表状态
     */
    int getListShowState();
    /**
     * Returns the view that holds the message list, for example as an anchor when positioning
     * popups over it.
     */
    View getListContentView();

    /**
     * 消息滑动到底部
     */
    void restoreBottom();
    /**
     * 获取message在列表中的位置
     */
    int getListChatWithMessageKey(String userKey);

    /**
     * 获取业务信息
     */
    ChatBusinessInfo getBusinessInfo();

    /**
     * 获取来源
     */
    String getCustomSource();
    /**
     * 展示PopWindow
     */
    void showPopWindow(PopupWindow popupWindow, int gravity, int x, int y);
    /**
     * 重新编辑撤回消息
     */
    void reEditRecalledMessage(String content);

    /**
     * 重解析链接卡片
     */
    void reparseLink(IMChat chat);

    /**
     * 举报
     */
    void report(IMChat chat);

    /**
     * 撤销发送
     * */
    public void cancelSend(IMChat chat);

    /**
     * 群@
     * */
    void remindMember(IMChat chat);
}
