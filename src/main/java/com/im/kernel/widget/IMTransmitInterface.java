package com.im.kernel.widget;

import com.im.kernel.entity.TransmitContact;

/**
 * @功能描述 转发适配器回调
 */
public interface IMTransmitInterface {
    /**
     * 创发新聊天
     */
    void creatNewChat();

    /**
     * 适配器Item点击回调
     * @param imusername id
     * @param contact
     */
    void onItemClicked(String imusername, TransmitContact contact);
}
