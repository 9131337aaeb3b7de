package com.im.kernel.interfaces;

import android.content.Intent;
import android.widget.PopupWindow;

import com.im.chatz.command.basechatgridview.BaseChatGridItemView;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemView;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;

import java.util.HashMap;

/**
 * 描述             聊天更多视图 回调
*/
public interface ChatMoreTypeViewInterface {

    /**
     * 用于item点击
     */
    void onBaseChatGridItemViewClicked(BaseChatGridItemView basicChatItemView,int resId);

    /**
     *  添加消息到list/和数据库
     */
    IMChat addMessageToList(IMChat chat, HashMap<String, String> otherMap);

    /**
     *  发送消息
     */
    void sendMessage(IMChat chat);

    /**
     *  消息创建失败
     */
    void messageCreateFailed(IMChat chat);
    /**
     * 获取群信息
     */
    GroupInfo getCurrentGroupInfo();
    /**
     * 启动ActivityForResult
     */
    void startActivityForResult(Intent data,int code);
    /**
     * 设置特殊输入视图
     */
    void setSpecialInputView(BaseChatSpecialInputItemView baseChatSpecialInputItemView);
    /**
     * 获取来源
     */
    String getCustomSource();
    /**
     * 展示PopWindow
     */
    void showPopWindow(PopupWindow popupWindow, int gravity, int x, int y);

    /**
     * 显示快速回复
     */
    void showFastReply();


    /**
     * 群@
     * */
    void startRemindMember();

}
