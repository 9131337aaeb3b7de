package com.im.kernel.interfaces;

import android.view.View;

/**
 * 描述             聊天列表单击和长按
 */
public interface ChatListItemInterface {
    /**
     * 列表单击回调
     */
    void onItemClick( int position);
    /**
     * 列表长按回调
     */
    void onItemLongClick(View view, int position);
}
