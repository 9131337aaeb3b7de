/*
 * Declares what a host application implements so the IM module can get its settings (host and IM
 * server addresses, servlet names, IMEI, city, cache root, application Context) and its data
 * (customer service contacts, business list, chat and message rows for migration). It also covers
 * feature and logging flags, and lets the module report events back: the department sync response,
 * socket break and socket state, and completion of chat list sync. All members are abstract and no
 * state is held, so the implementing class decides what each one returns or does.
 */
package com.im.api.interfaces;

import android.content.Context;

import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;

import java.util.ArrayList;

public interface IMInterfaces {

    /**
    * 获取外部接口的servlet名称
    */
    String getForeignServeltName();
    /**
     * 和 服务器同步部门信息的回调接口
     */
    void notifySynchDepartmentInfo(String response);

    /**
     * 用于补充客服列表
     */
    ArrayList<Contacts> getKefuList();

    /**
     * 上传日志接口
     */
    void uploadLocalLogFiles();

    /**
     * 获取业务列表
     */
    ArrayList<ChatBusinessInfo> getBusinessList();
    /**
     * 获取当前用户所在城市
     */
    String getCity();

    /**
     * 获取主机地址
     */
    String getHostUrl();
    /**
     * 获取IM主机地址
     */
    String getIMHostUrl();
    /**
     * 获取后缀
     */
    String getSevletName();

    /**
     * 获取IMEI
     */
    String getIMEI();

    /**
     * 上传报障接口地址
     */
    String getReportConnectionHost();

    /**
     * 应用的上下文
     */
    Context getApplication();

    /**
     * 提供缓存根路径
     */
    String getAppCachePathRoot();

    /**
     * 从服务端获取会话
     * @param chat
     */
    void getZxChatFromService(IMChat chat);


    /**
    *  检查是否支持xx
    * */
    boolean isSupportCreateMeeting();
    boolean isSupportBusinessChat();

    /**
    *  是否在控制台打印日志
    */
    boolean isPrintConsoleLog();

    /**
     *  检查当前IM账号是否已登录
     */
    boolean isLogin();

    /**
     * 聊天socket断开的回调
     */
    void chatSocketBreak();

    /**
     * 会话列表数据同步完成的回调
     */
    void onChatListDataSyncComplete();

    /**
     * 上报聊天socket的连接状态
     */
    void sendChatSocketState(boolean available);

    /**
     * 获取消息列表
     */
    ArrayList<IMChat> getMigrationChatData();
    /**
     * 获取聊天mrssage表数据
     */
    ArrayList<IMChat> getMigrationMessageData();
}
