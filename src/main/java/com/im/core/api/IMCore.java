/*
 * A static facade over the IM framework: each method forwards to a singleton, mostly IMManager,
 * plus IMPushManager, ChatFileCacheManager and the static ChatHttp. Lifecycle calls go to
 * IMManager, which takes the Application in init and the configs in startChat. Observer
 * registration is split across three managers reached through IMManager: the network manager for
 * connection state, the message manager for delayed messages and the receive manager for new
 * messages. Most methods are static synchronized and so share the IMCore class lock.
 */
package com.im.core.api;

import android.app.Application;

import com.im.core.api.config.IMConfigs;
import com.im.core.api.config.IMCoreInterfaces;
import com.im.core.interfaces.IMProcessMessageInterface;
import com.im.core.interfaces.IMSendMessageInterface;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.push.IMPushManager;
import com.im.core.manager.request.ChatHttp;

import java.util.Map;
import java.util.Observer;

/**
 * im核心api
 *
 */
public class IMCore {

    /**
     * 在Application中初始化IMCore框架
     *
     * @param application
     */
    public static void init(Application application) {
        // Hands the Application to the same IMManager singleton that the other lifecycle and
        // observer methods reach through getInstance().
        IMManager.getInstance().init(application);
    }

    /**
     * 设置Im接口
     *
     * @param imInterfaces
     */
    public static void setImInterfaces(IMCoreInterfaces imInterfaces) {
        IMManager.getInstance().setImInterfaces(imInterfaces);
    }

    /**
     * 开启Im聊天服务
     * @param imConfigs
     */
    public synchronized static void startChat(IMConfigs imConfigs) {
        // Like stop and the observer methods, this holds the IMCore class lock; init,
        // setImInterfaces, the HTTP call and the cache calls do not.
        IMManager.getInstance().startChatService(imConfigs);
    }


    /**
     * 关闭Im聊天服务
     */
    public synchronized static void stopChat() {
        IMManager.getInstance().stopChatService();
    }

    /**
     * 设置IM处理消息的接口
     */
    public synchronized static void setImProcessMessageInterface(IMProcessMessageInterface impmi) {
        IMManager.getInstance().setImProcessMessageInterface(impmi);
    }

    /**
     * 设置IM发送消息的接口
     */
    public synchronized static void setImSendMessageInterface(IMSendMessageInterface imsmi) {
        IMManager.getInstance().setImSendMessageInterface(imsmi);
    }

    /**
     * 设置推送token
     */
    public synchronized static void setPushtoken(String pushToken) {
        IMPushManager.getInstance().setPushtoken(pushToken);
    }

    /**
     * 注册监听Im服务连接状态的观察者
     */
    public synchronized static void regitstConnStateObserver(Observer observer) {
        // Connection-state observers go on the network manager, a different object from the two
        // message managers used below.
        IMManager.getInstance().getChatNetManager().addObserver(observer);
    }

    /**
     * 注销监听Im服务连接状态的观察者
     */
    public synchronized static void unRegitstConnStateObserver(Observer observer) {
        IMManager.getInstance().getChatNetManager().deleteObserver(observer);
    }

    /**
     * 注册监听新消息延迟传来的观察者
     */
    public synchronized static void regitstNewMsgDelayedComeObserver(Observer observer) {
        IMManager.getInstance().getChatMsgManager().addObserver(observer);
    }

    /**
     * 注销监听新消息延迟传来的观察者
     */
    public synchronized static void unRegitstNewMsgDelayedComeObserver(Observer observer) {
        IMManager.getInstance().getChatMsgManager().deleteObserver(observer);
    }

    /**
     * 注册监听新消息传来的观察者
     */
    public synchronized static void regitstNewMsgComeObserver(Observer observer) {
        IMManager.getInstance().getChatMsgRevManager().addObserver(observer);
    }

    /**
     * 注销监听新消息传来的观察者
     */
    public synchronized static void unRegitstNewMsgComeObserver(Observer observer) {
        IMManager.getInstance().getChatMsgRevManager().deleteObserver(observer);
    }

    /**
     * 发起基于IMHttp的请求，失败时返回空字符串
     */
    public static String doHttpGetRequest(Map<String, String> params) {
        // Starts as the empty string and the catch leaves it unchanged, so any exception from
        // ChatHttp reaches the caller only as "".
        String result = "";
        try {
            result = ChatHttp.doGetRequest(params);
        } catch (Exception e) {
        }
        return result;
    }

    //获取Im的缓存大小
    public static String getIMCacheSize() {
        // The cache size is returned as a String exactly as the cache manager formats it.
        return ChatFileCacheManager.getInstance().getCacheSize();
    }

    //清除Im的缓存
    public static void clearIMCache() {
        ChatFileCacheManager.getInstance().deleteCache();
    }

}
