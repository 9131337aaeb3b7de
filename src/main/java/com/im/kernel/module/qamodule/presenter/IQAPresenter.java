/*
 * Declares the contract between the question-and-answer chat screen and its presenter. It covers
 * starting the conversation, sending and resending questions, tracking delivery by message key,
 * paging history and shutting down. Clicks on list items and on the solved, unsolved and feedback
 * buttons also arrive through the inherited view holder listener.
 */
package com.im.kernel.module.qamodule.presenter;

import android.content.Context;

import com.im.kernel.module.qamodule.adapter.ViewHolder.QAViewHolder;
import com.im.kernel.module.qamodule.bean.QADataBean;
import com.im.kernel.module.qamodule.view.QAActivity;

import java.lang.ref.WeakReference;

public interface IQAPresenter extends  QAViewHolder.OnItemClickListener{

    /**
     * 完成启动操作
     * 初始化数据，初始化发送一问题，重置编辑框关键字
     */
    void start();

    /**
     * 根据需要发送问题
     * @param qaType
     * @param content
     * @param id
     * @return
     */
    QADataBean sendQuestion(String qaType, String content, String id);

    /**
     * Puts an already built question back into delivery tracking and sends it again, reusing the
     * same bean and message key instead of creating a new question.
     */
    void resendQuestion(QADataBean questionBean);

    /**
     * 提供关联的Activity弱引用
     * @return
     */
    WeakReference<QAActivity> getWeakActivity();

    /**
     * 跳转到问题反馈页
     * @param context
     */
    void jumpToQestionFeedbackActivty(Context context);

    /**
     * 停止观察Socket消息，结束检查线程并关闭Model
     */
    void removeObserver();

    /**
     * 刷新列表，加载历史数据
     */
    void refreshListView();

    /**
     * 发送消息成功状态转换
     */
    void sendSuccess(String msgkey);

    /**
     * 发送消息失败状态转换
     */
    void sendFaild(String msgkey);

    /**
     * 聊天页面关闭时执行操作
     */
    void onFinish();
}
