/*
 * Process-wide singleton hub for the IM core. The host calls init and setImInterfaces, then
 * startChatService, which stores the IMConfigs that isLogin depends on. The running
 * ZXChat_ChatService registers itself through initChatService, so sendSocketMessage can reach its
 * socket; when that fails, sendSocketMessage falls back to HttpModeClient. The manager owns one
 * event bus and three observables shared by every caller. Each database getter builds a new
 * manager bound to the current context.
 */
package com.im.core.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.im.core.api.config.IMConfigs;
import com.im.core.api.config.IMCoreInterfaces;
import com.im.core.api.observables.ChatMessageManager;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMProcessMessageInterface;
import com.im.core.interfaces.IMSendMessageInterface;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.ExpressionDbManager;
import com.im.core.manager.database.InfoVersionRecordDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.database.NotificationStateDbManager;
import com.im.core.manager.eventbus.IMEventBus;
import com.im.core.manager.message.HttpModeClient;
import com.im.core.manager.request.IMLoader;
import com.im.core.service.ZXChat_ChatService;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.core.utils.log.JsonLogUtils;

import java.util.HashMap;

/**
 * IM核心管理器：持有外部接口与配置、聊天服务、观察者、事件总线和数据库管理器，
 * 并负责经socket（或http模式）发送消息
 */
public class IMManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile IMManager instance;

    private Application application;
    /**
     * These fields are volatile, so values set through setImInterfaces, startChatService and
     * initChatService are visible to other threads without locking.
     */
    private volatile IMCoreInterfaces imInterfaces;
    private volatile IMConfigs imConfigs;
    private volatile ZXChat_ChatService chatService;
    private IMProcessMessageInterface imProcessMessageInterface;
    private IMSendMessageInterface imSendMessageInterface;
    private String chatListCustomFilterCondition;
    /**
     * Set by the setTimeLag observer. It stays 0 until that request delivers a value.
     */
    private volatile long timeLag;

    /** 调度返回secFlag为"1"时为true */
    public volatile boolean secFlag;

    /**
     * Built once with the string "chatsend" and a comma-separated list that includes
     * "chatcompress", the tag CompressManager posts under.
     */
    private final IMEventBus eBus = new IMEventBus("chatsend", "rcfinish,chatcompress,intentParam");
    private final ChatNetStateManager chatNetManager = new ChatNetStateManager();
    /**
     * Two separate ChatMessageManager instances, so observers registered on one are not notified
     * by the other.
     */
    private final ChatMessageManager chatMsgManager = new ChatMessageManager();
    private final ChatMessageManager chatMsgRevManager = new ChatMessageManager();

    private IMManager() {
    }

    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        JsonLogUtils.init();
    }

    public void setImInterfaces(IMCoreInterfaces imInterfaces) {
        this.imInterfaces = imInterfaces;
    }

    public IMCoreInterfaces getImInterfaces() {
        return imInterfaces;
    }

    public IMConfigs getImConfigs() {
        return imConfigs;
    }

    private Context getContext() {
        // Prefers the host's application and falls back to the one passed to init. It returns null
        // if neither was provided.
        return imInterfaces != null ? imInterfaces.getApplication() : application;
    }

    /**
     * 保存配置并启动聊天服务（已登录时）；启用前台服务时经守护服务ZXPreChat_ChatService启动
     */
    public synchronized void startChatService(IMConfigs imConfigs) {
        // The configs are stored before the login check, so later isLogin calls see them even when
        // no service starts here.
        this.imConfigs = imConfigs;
        if (!isLogin()) {
            return;
        }
        // isLogin has just required imInterfaces, so this context comes from the host's
        // application.
        Context context = getContext();
        if (imConfigs.isEnabledForgroundService()) {
            Intent intent = new Intent(context, ZXPreChat_ChatService.class);
            // From Android 8.0 (API 26), a service started this way must call startForeground soon
            // after starting, or the system stops the app. Older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            context.startService(new Intent(context, ZXChat_ChatService.class));
        }
    }

    /**
     * 通知服务器下线，停止http模式与聊天服务
     */
    public synchronized void stopChatService() {
        Context context = getContext();
        // The offline request is sent only when a username is configured. imInterfaces is
        // dereferenced here, so it must be set by then.
        if (imConfigs != null && !IMStringUtils.isNullOrEmpty(imConfigs.getImUserInfo() == null ? null : imConfigs.getImUserInfo().username)) {
            // Fire-and-forget: the subscription is not awaited, and the services below stop right
            // away.
            IMBaseLoader.observe(IMLoader.offline(imInterfaces.getIMEI())).subscribe(new IMBaseObserver<String>());
        }
        HttpModeClient.getInstance().stop();
        context.stopService(new Intent(context, ZXChat_ChatService.class));
        context.stopService(new Intent(context, ZXPreChat_ChatService.class));
        // Net-state observers are told the connection is broken after both services are stopped.
        chatNetManager.notifyObservers(ChatNetStateManager.STATE_BROKEN);
    }

    public void initChatService(ZXChat_ChatService service) {
        this.chatService = service;
    }

    public void deleteChatService() {
        // Once this is cleared, sendSocketMessage goes straight to the http fallback.
        this.chatService = null;
    }

    public boolean sendSocketMessage(HashMap<String, String> data) {
        // fastjson turns the map into a JSON object string. For example, a map holding
        // command=chat becomes {"command":"chat"}, with key order taken from HashMap iteration.
        return sendSocketMessage(JSON.toJSONString(data));
    }

    /**
     * socket连接时经socket发送，否则在http模式下经http发送；发不出返回false
     */
    public boolean sendSocketMessage(String data) {
        // Copying the volatile field to a local means a concurrent deleteChatService cannot null
        // it between the check and the send call.
        ZXChat_ChatService service = chatService;
        // Falls through when no service is registered or its send returns false.
        if (service != null && service.send(data)) {
            return true;
        }
        IMUtilsLog.log("IMManager", "socket未连接，转http发送:" + data);
        // Whatever HttpModeClient returns becomes the result, so false means neither path took the
        // message.
        return HttpModeClient.getInstance().send(data);
    }

    /**
     * 已登录且有用户信息时为true
     */
    public boolean isLogin() {
        // Stays false until startChatService has supplied configs with a non-empty username and
        // the host reports a login.
        return imInterfaces != null && imInterfaces.isLogin()
                && imConfigs != null && imConfigs.getImUserInfo() != null
                && !IMStringUtils.isNullOrEmpty(imConfigs.getImUserInfo().username);
    }

    /**
     * 商家聊天只在支持商家聊天时展示
     */
    public boolean isLegalChat(IMChat chat) {
        // Chats without a businessid are accepted unconditionally. Business chats also need
        // imInterfaces set and isSupportBusinessChat to return true.
        if (IMStringUtils.isNullOrEmpty(chat.businessid)) {
            return true;
        }
        return imInterfaces != null && imInterfaces.isSupportBusinessChat();
    }

    public IMEventBus geteBus() {
        return eBus;
    }

    public ChatNetStateManager getChatNetManager() {
        return chatNetManager;
    }

    public ChatMessageManager getChatMsgManager() {
        return chatMsgManager;
    }

    public ChatMessageManager getChatMsgRevManager() {
        return chatMsgRevManager;
    }

    /**
     * Each call constructs a new manager, so callers share no instance state through these
     * getters.
     */
    public MessageDbManager getChatDbManager() {
        return new MessageDbManager(getContext());
    }

    public ContactsDbManager getContactsDbManager() {
        return new ContactsDbManager(getContext());
    }

    public ExpressionDbManager getExpressionDbManager() {
        return new ExpressionDbManager(getContext());
    }

    public NotificationStateDbManager getNotificationStateDbManager() {
        return new NotificationStateDbManager(getContext());
    }

    public InfoVersionRecordDbManager getInfoVersionRecordDbManager() {
        return new InfoVersionRecordDbManager(getContext());
    }

    public IMProcessMessageInterface getImProcessMessageInterface() {
        return imProcessMessageInterface;
    }

    public void setImProcessMessageInterface(IMProcessMessageInterface imProcessMessageInterface) {
        this.imProcessMessageInterface = imProcessMessageInterface;
    }

    public IMSendMessageInterface getImSendMessageInterface() {
        return imSendMessageInterface;
    }

    public void setImSendMessageInterface(IMSendMessageInterface imSendMessageInterface) {
        this.imSendMessageInterface = imSendMessageInterface;
    }

    /**
     * 向服务器取当前时间，记下与本机时间的差值
     */
    public void setTimeLag() {
        // The request runs asynchronously, so timeLag changes only when onNext arrives, some time
        // after this method returns.
        IMBaseLoader.observe(IMLoader.getCurrentTimeLag()).subscribe(new IMBaseObserver<Long>() {
            @Override
            public void onNext(Long lag) {
                timeLag = lag;
            }
        });
    }

    public String getChatListCustomFilterCondition() {
        return chatListCustomFilterCondition;
    }

    public void setChatListCustomFilterCondition(String chatListCustomFilterCondition) {
        this.chatListCustomFilterCondition = chatListCustomFilterCondition;
    }
}
