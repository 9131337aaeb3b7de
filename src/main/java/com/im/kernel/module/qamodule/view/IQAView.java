/*
 * Lists what the Q&A screen offers its presenter: reading and setting the input text, setting the
 * title, appending or prepending messages, ending a pull-to-refresh, and flagging a message whose
 * send failed.
 */
package com.im.kernel.module.qamodule.view;

import com.im.kernel.module.qamodule.bean.QADataBean;

import java.util.List;

public interface IQAView {
    /**
     * 获取输入框的内容
     */
    String getEditKeyword();

    /**
     * 为输入框赋值
     */
    void setEditKeyword(String Keyword);

    /**
     * 设置title
     */
    void setTitle(String title);

    /**
     * 渲染列表
     */
    void showData(List<QADataBean> dataBeans);

    void showData(QADataBean dataBean);
    /**
     * 渲染更多数据
     */
    void showPreData(List<QADataBean> dataBeans);

    /**
     * 停止刷新
     */
    void stopRefresh();

    /**
     * 发送失败的消息做标记：
     */
    void sendFaild(String messageKey);

}
