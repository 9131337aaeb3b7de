package com.im.kernel.module.qamodule.model;

import com.im.kernel.module.qamodule.bean.QADataBean;

import java.util.List;

public interface IQAModel {

    /**
     * Marks every stored QA message as read.
     */
    void setAllReaded();
    /**
     * 加载本地数据 原始 原始
     *
     * @return
     */
    List<QADataBean> loadInitDataFromDb();

    /**
     * 分页查询后根据消息产生时间升序
     *
     * @param pageSize
     * @param pageIndex
     * @return
     */
    List<QADataBean> loadInitDataFromDbByPageDesc(int pageSize, int pageIndex);

    /**
     * 客户端组装问题数据并发送
     *
     * @param qatype
     * @param message
     * @param id
     * @return
     */
    QADataBean sendQuestion(String qatype, String message, String id);

    /**
     * 发送问题
     * @param questionBean
     */
    void sendQuestion(QADataBean questionBean);


    /**
     * 保存数据到数据库
     * @param qaDataBean
     */
    void saveQADataBean(QADataBean qaDataBean);

    /**
     * Returns null for a blank key or when no row matches.
     */
    QADataBean getQAMessage(String msgkey);

    /**
     * Sets the delivery state to 1 (sent). The failure method below sets it to -1.
     */
    void sendQAMessageSuccess(String msgkey);

    void sendQAMessageFaild(String msgkey);

    /**
     * Sets status to 1 (resolved); the unresolve method sets -1.
     */
    void resolveQAQuestion(String msgkey);

    void unresolveQAQuestion(String msgkey);

    /**
     * The row with the highest _id, or null when the table is empty.
     */
    QADataBean getLastQAMessage();

    /**
     * 释放资源
     */
    void close();
}
