package com.im.core.api.config;

import android.content.Context;

import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;

import java.util.ArrayList;

/**
 * im交互接口
 *
 */
public interface  IMCoreInterfaces {

    /**
     * 获取是否处于登录状态，true：登录状态，false：未登录状态
     * @return
     */
    boolean isLogin();

    /**
     * 获取是否开启打印日志
     * @return
     */
    boolean isPrintConsoleLog();
    /**
     * 获取应用的缓存根路径
     * @return
     */
    String getAppCachePathRoot();

    /**
     * 获取应用的application
     * @return
     */
    Context getApplication();

    /**
     * 获取定位的城市名字
     * @return
     */
    String getCity();

    /**
     * 获取IM服务HttpServer地址
     * @return
     */
    String getIMHostUrl();

    /**
     * 获取子业务的HttpServer地址
     * @return
     */
    String getHostUrl();

    /**
     * 获取用户的手机串号
     * @return
     */
    String getIMEI();

    /**
     * 上传日志
     */
    public void uploadLocalLogFiles();

    /**
     * 获取IM链接的服务器地址
     * @return
     */
    String getReportConnectionHost();

    /**
     * 获取备份的聊天列表的数据
     * @return
     */
     ArrayList<IMChat> getMigrationChatData() ;

    /**
     * 获取备份的聊天消息列表的数据
     * @return
     */
     public ArrayList<IMChat> getMigrationMessageData();

    /**
     * 更新会话列表完成回调
     */
    public void  onChatListDataSyncComplete();

    /**
     * 通知app去同步用户配置
     */
    public void notifySyncUserConfig();

    /**
     * 通知app去同步联系人自定义信息
     */
    public void notifySyncContactCustomInfo(String customInfoJson);

    /**
     * 获取工作交流聊天
     */
    public void  getZxChatFromService(IMChat imChat);

    /**
     * 获取用户业务权限列表
     * @return
     */
    public ArrayList<ChatBusinessInfo> getBusinessList();

    /**
     * 是否支持业务聊天
     * @return
     */
    public boolean isSupportBusinessChat();

    /**
     * 本地链接的状态
     */
    public void sendChatSocketState(boolean connected);

    /**
     * 本地链接的服务断开
     */
    public void chatSocketBreak();

}
