/*
 * Runs an Android background service that keeps the chat user connected to a message server over a
 * WebSocket, and switches to an HTTP mode run by HttpModeClient when the socket cannot be kept up.
 * init asks a dispatch endpoint for the socket address and keys, and the main-thread handler turns
 * that result into initConnect. The socket callbacks then pass receipts and chat messages on to
 * the database, the event bus and the processing queues. Two heartbeats guard the link: a 3-second
 * quick ping until the first reply arrives, then a 30-second ping whose misses post CHAT_ERROR.
 * Failures go through CHAT_ERROR and reConnect, which repeat the dispatch request, while atomic
 * flags shared across timer, pool and handler threads keep stale callbacks from acting.
 */
package com.im.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.pelmetro.imsecurity.IMSec;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.api.observables.LoginStateObservable;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatMessage;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMUserInfo;
import com.im.core.entity.MsgProcessBean;
import com.im.core.entity.OfflineMessageResult;
import com.im.core.entity.ReceiptInfo;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.IMManager;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.message.HttpModeClient;
import com.im.core.manager.message.MessageProcess;
import com.im.core.manager.message.ReceiveMessageController;
import com.im.core.manager.message.WebSocketClient;
import com.im.core.manager.notification.NotificationTools;
import com.im.core.manager.push.IMPushManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.receiver.TimeSetBroadcastReceiver;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.core.utils.log.JsonLogUtils;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.message.BasicNameValuePair;

public class ZXChat_ChatService extends Service {
    /**
     * Created while the service object is constructed, so Android's no-argument Handler
     * constructor binds it to the main looper. TRANSIT_OK and CHAT_ERROR posted from network and
     * timer threads are all handled on that one thread.
     */
    private MyHandler handler = new MyHandler();

    private IMUserInfo imUserinfo = null;
    /**
     * Keeps the last dispatch result that had a non-empty wsurl. An empty reply leaves the
     * previous value in place, and only a request error clears it to null.
     */
    private volatile ChatMessage chatMessage;//接口返回的消息

    public volatile WebSocketClient client;//连接管理器
    /**
     * Recent chats loaded in initDate, kept short by addToQueue and searched by contain for a
     * matching message id.
     */
    private Queue<IMChat> mQueue = null;
    /**
     * Rebuilt on every initConnect, so headers from an earlier attempt never carry over.
     */
    private List<BasicNameValuePair> extraHeaders = new ArrayList<>();
    private WebSocketClient.Handler connectionHandler;

    private String imUserName = "";//用户名
    /**
     * Attempt counter read by reConnect. Values 1 and 2 retry after 3 seconds; 3 and above switch
     * on HTTP mode and retry after 5 seconds. onConnectSucceed and initDate set it back to 1.
     */
    private volatile AtomicInteger count = new AtomicInteger(1);//重试次数

    private volatile AtomicBoolean isInitFail = new AtomicBoolean(false);//调度接口是否请求失败

    private ReceiveMessageController controller;

    /**
     * Handler message codes. TRANSIT_OK means the dispatch reply carries a socket address;
     * CHAT_ERROR means a failure that tears the connection down and schedules a reconnect.
     */
    private final int TRANSIT_OK = 0x0001;
    private final int CHAT_ERROR = 0x0002;

    //每隔30秒发送一次心跳，如果3次后都没收到回应那就重连
    private ScheduledExecutorService scheduledPool;
    /**
     * Set at the start of initConnect and cleared by a socket error or CHAT_ERROR. While it is
     * set, a second initConnect returns at once. onDestroy sets it for good.
     */
    private volatile AtomicBoolean serviceIsClose = new AtomicBoolean();//是否主动关闭或正在连接
    private volatile boolean destroyed;//onDestroy后迟到的回调不再连接
    /**
     * Number of 30-second pings sent since the last incoming message. Any received message resets
     * it, and so does a failed send.
     */
    private volatile AtomicInteger XTcounter = new AtomicInteger();
    /**
     * Used both as the first delay and as the gap between heartbeat runs, in milliseconds.
     */
    private final int alive_time = 30000;
    private Future future;//心跳任务
    private volatile AtomicBoolean inSocktetConn = new AtomicBoolean(false);//现在是否处于socket连接状态

    /**
     * Number of quick pings sent without any reply. Any incoming message resets it.
     */
    private volatile AtomicInteger quickPingPongCounter = new AtomicInteger();
    private Timer quickPingPongTimer;//快速心跳任务计时器
    private volatile Timer httpmodeTimer;//http模式计时器


    private BroadcastReceiver timeSetReceiver = new TimeSetBroadcastReceiver();

    private volatile boolean getRecentFlag = false;//是否有获取离线的标记位
    /**
     * Set in onConnectNew and cleared by the first incoming message. That first message is what
     * counts as a working connection, and it triggers onConnectSucceed.
     */
    private volatile AtomicBoolean waitingFirstPong = new AtomicBoolean(false);//刚建立连接，等待第一个回包返回


    /**
     * Adds the user name, service and client instances, thread, process id and connecting flag to
     * each line, so lines from different reconnect attempts and processes can be told apart.
     */
    private void getLog(String logInfo) {
        IMUtilsLog.log("ZxChatLogInfo", "ZXChat_ChatService______" + logInfo + " ：：：：： " + imUserName + "===" + this + "====" + imUserName + "==" + client + "===" + Thread.currentThread()
                + "=====" + android.os.Process.myPid() + "===" + serviceIsClose);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        // Order matters here. The service registers itself with IMManager before anything can call
        // back into it, and initDate loads local state. The heartbeat pool starts but idles until
        // inSocktetConn is set, and init fires the dispatch request. An exception from init is
        // caught so creation still completes.
        super.onCreate();
        getLog("service启动:");
        IMManager.getInstance().initChatService(this);//给协议类设置ChatService
        initDate();
        registReceiver();//监听系统时间变化的广播
        startPool();
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registReceiver() {
        // Listens for the system time, date and time zone change actions; onDestroy unregisters
        // the receiver.
        IntentFilter intentf = new IntentFilter();
        intentf.addAction("android.intent.action.TIME_SET");//系统时间
        intentf.addAction(Intent.ACTION_DATE_CHANGED);//系统日期
        intentf.addAction(Intent.ACTION_TIMEZONE_CHANGED);//系统时区
        registerReceiver(timeSetReceiver, intentf);
    }

    public void initDate() {
        // Starts the one-time data migration, then resets the retry counter, reads the user info
        // and name, and fills the duplicate-check queue with the chats returned by getLeate10.
        dataMigration();
        mQueue = new LinkedList<>();
        count.set(1);
        imUserinfo = ChatInit.getUserInfo();
        imUserName = ChatInit.getImusername();
        MessageDbManager messageDbManager = new MessageDbManager(this);
        ArrayList<IMChat> leate10 = messageDbManager.getLeate10();
        mQueue.addAll(leate10);
    }

    private synchronized void reConnect() {
        // Schedules the next dispatch attempt. Starting from count 1: the first failure waits 3 s
        // and count becomes 2; the second waits 3 s and count becomes 3. The third and every later
        // failure start HTTP mode and wait 5 s, until a successful connection resets the count.
        getLog("socket开始重连接----" + count.get() + "----" + isInitFail.get() + "----" + chatMessage);
        if (count.get() < 3) {
            setDelayed(3);
        } else {
            HttpModeClient.getInstance().start(getApplication());
            setDelayed(5);
        }
        count.getAndAdd(1);
    }

    private synchronized void setDelayed(int seconds) {
        // Posts init to the main handler after the delay. stopSocket removes all pending posts, so
        // tearing the socket down also cancels a scheduled retry.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLog("socket开始重连接delayed----" + count.get() + "----" + isInitFail.get() + "----" + chatMessage);
                getLog("socket准备开始重新调度:" + count.get());
                init();
            }
        }, seconds * 1000);
    }

    public synchronized void initConnect(String key, String url) {
        // key is sent as the Sec-WebSocket-Protocol header and url is the dispatch wsurl. Returns
        // at once while another connect is in progress.
        if (serviceIsClose.get()) return;
        if (imUserinfo == null) {
            imUserinfo = ChatInit.getUserInfo();
        }
        if (IMStringUtils.isNullOrEmpty(imUserName)) {
            imUserName = ChatInit.getImusername();
        }
        getLog("socket开始连接");
        // Marked before connecting, so any re-entrant call is rejected until an error clears the
        // flag.
        serviceIsClose.set(true);
        IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_CONNECTTING);
        extraHeaders = new ArrayList<>();
        extraHeaders.add(new BasicNameValuePair("imeinew", IMManager.getInstance().getImInterfaces().getIMEI()));
        // The city name is URL-encoded. If encoding throws, the city header is simply left out and
        // the connect goes ahead.
        try {
            extraHeaders.add(new BasicNameValuePair("city", URLEncoder.encode(imUserinfo.cityname, "utf-8")));
        } catch (Exception e) {
        }
        extraHeaders.add(new BasicNameValuePair("Sec-WebSocket-Protocol", key));
        extraHeaders.add(new BasicNameValuePair("sfut", ChatInit.getUserInfo().validate));
        try {
            extraHeaders.add(new BasicNameValuePair("username", URLEncoder.encode(imUserName, "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferencesUtils sp = new SharedPreferencesUtils(this);
        int flag = sp.PreferenceGetInt("getRecentFlag" + ChatInit.getImusername());
        MessageDbManager messageDbManager = new MessageDbManager(ZXChat_ChatService.this);
        // The full history fetch is chosen only when getAllList returns no rows and the per-user
        // preference is below 1. onConnectSucceed reads this flag.
        getRecentFlag = (messageDbManager.getAllList().size() == 0) && flag < 1;//本地没有数据，并且是第一次
        // The new client is published before the old one is disconnected. An error callback from
        // the old connection then sees client != current and returns without scheduling another
        // reconnect.
        WebSocketClient previous = client;
        final WebSocketClient current = new WebSocketClient();
        client = current;
        if (previous != null) {
            try {
                previous.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Create and connect new connection
        connectionHandler = new WebSocketClient.Handler() {

            @Override
            public void onConnectNew() {
                // At this point the socket is open but not yet trusted. Quick pings start and
                // waitingFirstPong is set, so the first reply of any kind completes the
                // connection. The notification setting is also uploaded here.
                getLog("socket连接成功:" + connectionHandler);

                //刚连接时先开启快速心跳
                waitingFirstPong.set(true);
                startQuickPingPong();

                XTcounter.set(0);
                inSocktetConn.set(true);
                putNoticeState();
            }

            @Override
            public void onMessageNew(String message) {
                // Any incoming text proves the link is alive. Both heartbeat counters are cleared
                // and the quick ping stops before the message is classified.
                quickPingPongCounter.set(0);//收到消息就说明socket是好的，所以就重置一下快速心跳计数器
                stopQuickPingPong();//关闭快速心跳

                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_SUCCEED);
                JsonLogUtils.writeReceiveJson(message, "socket收到消息");
                XTcounter.set(0);
                // Only the first message after onConnectNew runs onConnectSucceed, because the
                // flag is cleared here.
                if (waitingFirstPong.get()) {
                    waitingFirstPong.set(false);
                    onConnectSucceed();//因为第一次ping返回则是socket真正连接成功的标志
                }
                if (IMStringUtils.isNullOrEmpty(message)) {
                    return;
                }
                // Replies to our own pings need nothing beyond the counter reset above.
                if (message.startsWith("pong")) {
                    return;
                }
                if (message.startsWith("ping")) {
                    getLog("socket收到服务器端的心跳:");
                    // Answers a server ping with the same text, "ping" replaced by "pong". For
                    // example, "ping:512" is answered as "pong:512".
                    send(message.replace("ping", "pong"));
                    return;
                }
                getLog("socket收到服务器的消息:" + message);

                if (message.startsWith("messageinfo")) {
                    // The JSON starts after the prefix plus one separator character. The receipt
                    // marks the stored message as sent and is published on the event bus under its
                    // messagekey.
                    ReceiptInfo receiptInfo = JSON.parseObject(message.substring("messageinfo".length() + 1), ReceiptInfo.class);
                    String messageId = receiptInfo.messagekey;
                    MessageDbManager messageDbManager = new MessageDbManager(ZXChat_ChatService.this);
                    messageDbManager.updateSendSecess(receiptInfo);
                    IMManager.getInstance().geteBus().startRegister(messageId, message, "command");
                } else {
                    try {
                        // The controller gets the message first. When insert returns false, the
                        // message goes to the MessageProcess queue instead. Any exception here is
                        // logged and the message is not queued.
                        if (!controller.insert(message)) {
                            MessageProcess.getInstance().insertQueue(new MsgProcessBean(message));
                        }
                    } catch (Exception e) {
                        JsonLogUtils.writeExceptionJson("插入消息处理队列异常",e);
                    }
                }
            }

            @Override
            public void onErrorDisConnectNew(String error) {
                // Errors after onDestroy, or from a client that has already been replaced, are
                // ignored so they cannot start a reconnect.
                if (destroyed || client != current) return;//已主动关闭或已被新连接替换
                // Reports failure type 2, resets all connection state and heartbeats, then hands
                // the reconnect to the main thread through CHAT_ERROR.
                reportErrorToServer(2);
                serviceIsClose.set(false);
                inSocktetConn.set(false);
                XTcounter.set(0);
                quickPingPongCounter.set(0);
                stopQuickPingPong();
                waitingFirstPong.set(false);
                getLog("socket错误=====" + error);
                if (!serviceIsClose.get()) {//不是主动关闭的
                    handler.sendEmptyMessage(CHAT_ERROR);
                    IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_BROKEN);
                }
                JsonLogUtils.writeSocketChangedJson("ChatService:socket错误" + error);
            }
        };

        client.setParams(URI.create(url), connectionHandler, extraHeaders);
        client.connect();
        getLog("socket连接操作结束等待回应");
        // Starts the 10-second switch to HTTP mode; onConnectSucceed cancels it once the first
        // reply arrives.
        startHttpModeTimer();
    }

    public void init() {
        // Requests the dispatch endpoint. If this reply, or an earlier one kept in the field, has
        // a wsurl, the result is applied and TRANSIT_OK is posted. Otherwise failure type 1 is
        // reported and CHAT_ERROR schedules another try.
        IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_CONNECTTING);
        getLog("请求聊天调度接口获取socket连接地址");
        IMBaseLoader.observe(IMLoader.getChatMessage(ChatInit.getChatZhongzhuan())).subscribe(new IMBaseObserver<ChatMessage>() {
            @Override
            public void onNext(ChatMessage chatMessage) {
                super.onNext(chatMessage);
                if (chatMessage != null && !IMStringUtils.isNullOrEmpty(chatMessage.wsurl)) {
                    ZXChat_ChatService.this.chatMessage = chatMessage;
                }
                if (ZXChat_ChatService.this.chatMessage != null &&
                        !IMStringUtils.isNullOrEmpty(ZXChat_ChatService.this.chatMessage.wsurl)) {
                    getLog("调度接口成功__" + ZXChat_ChatService.this.chatMessage.wsurl + "__" + ZXChat_ChatService.this.chatMessage.publickey);
                    //保存服务器公钥
                    IMSec.getInstance().setServerPublicKey(ZXChat_ChatService.this.chatMessage.servPublickey);
                    //保存公钥

                    ChatInit.publickey = ZXChat_ChatService.this.chatMessage.publickey;

                    // secFlag counts as on only for the exact string "1".
                    IMManager.getInstance().secFlag = "1".equals(ZXChat_ChatService.this.chatMessage.secFlag);

                    handler.sendEmptyMessage(TRANSIT_OK);


                    // Observers are told the user is logged in as soon as a usable address is
                    // known, before the socket connects.
                    LoginStateObservable.getInstance().notifyObservers(true);
                } else {
                    getLog("调度接口请求失败");
                    reportErrorToServer(1);
                    isInitFail.set(true);
                    handler.sendEmptyMessage(CHAT_ERROR);
                    IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_BROKEN);
                }
            }

            @Override
            public void onError(Throwable e) {
                reportErrorToServer(1);
                getLog("聊天调度接口异常:" + e);
                // A request error discards any earlier result, so only a fresh successful reply
                // supplies a socket address again.
                chatMessage = null;
                isInitFail.set(true);
                handler.sendEmptyMessage(CHAT_ERROR);
                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_BROKEN);
            }
        });

    }


    /**
     * Once destroyed is set, every message is dropped, so work queued before onDestroy cannot
     * reopen a connection.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) return;
            switch (msg.what) {
                case TRANSIT_OK:
                    isInitFail.set(false);
                    getLog("handler__准备开始进行socket连接");
                    // If the stored reply was cleared before this message ran, the dispatch is
                    // retried instead of connecting.
                    if (chatMessage != null) {
                        initConnect(chatMessage.publickey, chatMessage.wsurl);
                        IMPushManager.getInstance().registerPush(ChatInit.getImusername());
                        UserSettingsManager.getInstance().init();
                    } else {
                        reConnect();
                    }
                    break;
                case CHAT_ERROR:
                    // Tells the app the socket is down, stops the receive controller and clears
                    // the connecting flag so the next initConnect is accepted, then schedules the
                    // retry.
                    IMManager.getInstance().getImInterfaces().sendChatSocketState(false);//发现连接异常，立即通知前端
                    if (controller != null) {
                        controller.stop();
                        controller = null;
                    }
                    serviceIsClose.set(false);
                    inSocktetConn.set(false);
                    XTcounter.set(0);
                    stopQuickPingPong();

                    reConnect();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * http模式定时器：连接10秒后转入http模式
     */
    private void startHttpModeTimer() {
        // A timer is created only when none exists. The field stays set after the task fires,
        // until stopHttpModeTimer runs, so later connect attempts schedule nothing until then.
        if (httpmodeTimer == null) {
            httpmodeTimer = new Timer();
            synchronized (httpmodeTimer) {
                httpmodeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, 10 seconds after the connect attempt
                        // that created the timer.
                        HttpModeClient.getInstance().start(getApplication());//10秒之后还未连接成功则转入http模式
                    }
                }, 10000);//10秒
            }
        }
    }

    private void stopHttpModeTimer() {
        // Cancels a pending switch and clears the field, so the next initConnect can schedule a
        // new one.
        if (httpmodeTimer != null) {
            synchronized (httpmodeTimer) {
                httpmodeTimer.cancel();
                httpmodeTimer.purge();
                httpmodeTimer = null;
            }
        }
    }

    /**
     * 心跳停止与启动
     */
    public void stopPool() {
        // Cancels the heartbeat task with interruption and shuts the pool down. Clearing both
        // fields lets startPool build a fresh pool.
        getLog("关闭心跳线程池:");
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        if (scheduledPool != null) {
            scheduledPool.shutdownNow();
            scheduledPool = null;
        }
    }

    public void startPool() {

        getLog("准备启动心跳:" + XTcounter.get() + "__" + scheduledPool);
        // A single-thread pool runs the task every 30 s after a 30 s first delay. Each delay is
        // counted from the end of the previous run. The task does nothing while no socket is
        // connected.
        scheduledPool = Executors.newScheduledThreadPool(1);
        getLog("心跳线程池创建成功:" + XTcounter.get() + "__" + scheduledPool);
        future = scheduledPool.scheduleWithFixedDelay(new Runnable() {

            public void run() {
                if (inSocktetConn.get()) {
                    getLog("心跳开始::" + XTcounter.get());

                    JsonLogUtils.writeHeartbeat("一般心跳","心跳开始::" + XTcounter.get());
                    // Trace from a reset counter of 0: three ticks send pings and raise it to 1, 2
                    // and 3. The fourth tick with still no reply finds 3, reports type 3 and posts
                    // CHAT_ERROR, about 120 s after the last message.
                    if (XTcounter.get() >= 3) {
                        reportErrorToServer(3);
                        getLog("长时间未收到服务器的心跳回应而断开socket进行重连");
                        JsonLogUtils.writeHeartbeat("一般心跳","长时间未收到服务器的心跳回应而断开socket进行重连");
                        XTcounter.set(0);
                        handler.sendEmptyMessage(CHAT_ERROR);
                        IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_BROKEN);
                        return;
                    }
                    getLog("正常发送心跳");
                    // The payload is "ping:" plus a whole number from 100 to 999, for example
                    // "ping:347".
                    int ping = (int) (100 + Math.random() * 900);
                    String preMessage = "ping" + ":" + ping;
                    // A failed send restarts the count instead of counting toward a timeout.
                    if (!send(preMessage)) {
                        getLog("心跳发送失败");
                        XTcounter.set(0);
                        return;
                    }
                    XTcounter.getAndIncrement();
                }

            }

        }, alive_time, alive_time, TimeUnit.MILLISECONDS);
        getLog("心跳启动");
    }

    /**
     * 建立连接阶段：开启快速心跳，每3秒钟发一次
     */
    public synchronized void startQuickPingPong() {
        // Only one quick-ping timer exists at a time. It fires at once and then every 3 s. With no
        // reply, the ticks at 0, 3 and 6 s raise the counter to 3, and the tick at 9 s reports
        // type 3 and posts CHAT_ERROR.
        if (quickPingPongTimer == null) {
            getLog("准备开始快速心跳::" + quickPingPongCounter.get());
            quickPingPongTimer = new Timer();
            synchronized (quickPingPongTimer) {
                quickPingPongCounter.set(0);
                quickPingPongTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (inSocktetConn.get()) {
                            getLog("快速心跳开始::" + quickPingPongCounter.get());

                            JsonLogUtils.writeHeartbeat("快速心跳","快速心跳开始::" + quickPingPongCounter.get());
                            if (quickPingPongCounter.get() >= 3) {
                                reportErrorToServer(3);
                                getLog("未收到服务器的快速心跳回应而断开socket进行重连");
                                JsonLogUtils.writeHeartbeat("快速心跳","未收到服务器的快速心跳回应而断开socket进行重连");
                                quickPingPongCounter.set(0);
                                handler.sendEmptyMessage(CHAT_ERROR);
                                IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_BROKEN);
                                return;
                            }
                            getLog("正常发送快速心跳");
                            //为了统一，这里还是用ping加随机数
                            int ping = (int) (100 + Math.random() * 900);
                            String preMessage = "ping" + ":" + String.valueOf(ping);
                            if (!send(preMessage)) {
                                getLog("快速心跳发送失败");
                                quickPingPongCounter.set(0);
                                return;
                            }
                            quickPingPongCounter.getAndIncrement();
                        }

                    }
                }, 0, 3000);
            }
        }
    }

    public synchronized void stopQuickPingPong() {
        // Synchronized with startQuickPingPong, so a start and a stop on different threads cannot
        // leave two timers. Clearing the field lets the next connection start a new one.
        if (quickPingPongTimer != null) {
            synchronized (quickPingPongTimer) {
                getLog("关闭快速心跳");
                quickPingPongTimer.cancel();
                quickPingPongTimer.purge();
                quickPingPongTimer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The closed and destroyed flags are set before stopSocket. The disconnect's error
        // callback and any queued handler messages then do nothing. Only after that is the service
        // removed from IMManager.
        getLog("onDestroy__service主动关闭");
        unregisterReceiver(timeSetReceiver);
        stopPool();
        stopQuickPingPong();
        stopHttpModeTimer();
        if (controller != null) {
            controller.stop();
            controller = null;
        }
        serviceIsClose.set(true);
        destroyed = true;
        JsonLogUtils.writeSocketChangedJson("ChatService:service主动关闭");
        stopSocket();
        IMManager.getInstance().deleteChatService();
        super.onDestroy();
    }

    public synchronized void stopSocket() {
        getLog("scocket主动关闭" + client);
        // Removes every pending handler post, including delayed reconnects and queued TRANSIT_OK
        // or CHAT_ERROR messages.
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            try {
                client.disconnect();
                // client is cleared only when disconnect does not throw.
                client = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean send(String str) {
        // Returns false when there is no client or the client throws. The heartbeat tasks react to
        // false by resetting their miss counters.
        if (client != null) {
            try {
                return client.send(str);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getLog("onStartCommand__service启动");
        // START_STICKY asks Android to recreate the service after its process is killed.
        return START_STICKY;
    }


    private synchronized void addToQueue(IMChat Chat) {
        // Drops the oldest entry only once the queue holds more than 10, so it settles at 11: at
        // size 11 it polls down to 10, then the offer brings it back to 11.
        if (mQueue != null && mQueue.size() > 10) {
            mQueue.poll();
        }
        mQueue.offer(Chat);
    }

    private synchronized boolean contain(IMChat Chat) {
        // Matches on messageid only. Entries with a null id never match, and a null or empty queue
        // gives false.
        if (mQueue != null && mQueue.size() != 0) {
            for (IMChat offline : mQueue) {
                if (offline.messageid != null && offline.messageid.equals(Chat.messageid)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    private void dataMigration() {
        // Copies chats and messages from the host app into the local database once per user, then
        // records completion in a per-user preference. Without a user name it returns false and
        // sets no flag, so the next initDate tries again. Locking the service object keeps it
        // apart from synchronized methods such as initConnect.
        IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (ZXChat_ChatService.this) {
                    if (IMStringUtils.isNullOrEmpty(ChatInit.getImusername())) {
                        return false;
                    }
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(ZXChat_ChatService.this);
                    boolean isMigrationOver = sharedPreferencesUtils.PreferenceGetBoolean("dataMigration" + ChatInit.getImusername(), false);
                    if (!isMigrationOver) {
                        MessageDbManager messageDbManager = new MessageDbManager(ZXChat_ChatService.this);
                        ArrayList<IMChat> migrationChatData = IMManager.getInstance().getImInterfaces().getMigrationChatData();
                        if (migrationChatData != null && migrationChatData.size() > 0) {
                            messageDbManager.insertChat(migrationChatData);
                        }
                        ArrayList<IMChat> migrationMessageData = IMManager.getInstance().getImInterfaces().getMigrationMessageData();
                        if (migrationMessageData != null && migrationMessageData.size() > 0) {
                            messageDbManager.insertMessage(migrationMessageData);
                        }
                        sharedPreferencesUtils.PreferenceSetBoolean("dataMigration" + ChatInit.getImusername(), true);
                    }
                    return true;
                }
            }
        })).subscribe(new IMBaseObserver());


    }


    private void putNoticeState() {
        // Uploads whether notifications are enabled, coded 1 for on and 2 for off. It uploads only
        // when the stored code is below 1 or differs from the current one. The code is saved only
        // in onNext, so a failed upload is retried at the next connection. The preference key
        // replaces ":" in the user name with "_".
        if (!IMManager.getInstance().isLogin()) return;
        final SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(ZXChat_ChatService.this);
        final String key = "putNoticeState" + ChatInit.getImusername().replaceAll(":", "_");
        int lastSuccessPutState = sharedPreferencesUtils.PreferenceGetInt(key);
        boolean open = NotificationTools.checkNotifySetting(ZXChat_ChatService.this);
        final int curState = open ? 1 : 2;//标记这次的状态
        if (lastSuccessPutState < 1 || lastSuccessPutState != curState) {//之前没有上传成功过、或者之前上传的跟这次的不一样
            IMBaseLoader.observe(IMLoader.putNoticeState(open)).subscribe(new IMBaseObserver<SimpleResultEntity>() {
                @Override
                public void onNext(SimpleResultEntity simpleResultEntity) {
                    super.onNext(simpleResultEntity);
                    sharedPreferencesUtils.PreferenceSetInt(key, curState);
                }
            });
        }
    }

    /**
     * App切前台时，如果当前处于长连接没断开时，
     * 还需要走一遍离线获取（http），从而判断是否需要立刻将socket断开进入http模式
     */
    public void startOnFrontGetOffline() {
        // Acts only when logged in with a live socket. It fetches offline messages over HTTP. If
        // any come back, the socket is dropped, HTTP mode starts and CHAT_ERROR schedules a fresh
        // dispatch. A ret_code other than 1, or missing data, leaves the socket alone.
        if (!IMManager.getInstance().isLogin()) return;
        if (!inSocktetConn.get()) return;//未登录、未处于建立连接状态，则不接受新消息
        IMBaseLoader.observe(IMLoader.getOfflineMessage(false, 0L)).subscribe(new IMBaseObserver<OfflineMessageResult>() {
            @Override
            public void onNext(OfflineMessageResult messageResult) {
                super.onNext(messageResult);
                if (messageResult == null || messageResult.ret_code != 1 || messageResult.data == null) {
                    return;
                }
                if (messageResult.data.message != null && messageResult.data.message.size() > 0) {
                    //有新消息，断开连接，
                    stopSocket();
                    serviceIsClose.set(false);
                    inSocktetConn.set(false);
                    waitingFirstPong.set(false);
                    XTcounter.set(0);
                    quickPingPongCounter.set(0);
                    stopQuickPingPong();
                    getLog("socket错误=====后台切前台，当前处于连接状态，走一遍http，有新消息，断开连接并走http模式");
                    JsonLogUtils.writeOperatorJson("后台切前台","后台切前台，当前处于连接状态，走一遍http，有新消息，断开连接并走http模式");
                    HttpModeClient.getInstance().start(getApplication());
                    if (!serviceIsClose.get()) {//不是主动关闭的
                        handler.sendEmptyMessage(CHAT_ERROR);
                        IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_BROKEN);
                    }
                }else{
                    JsonLogUtils.writeOperatorJson("后台切前台","后台切前台，当前处于连接状态，走一遍http，未检测到新消息");
                }
            }
        });
    }

    public void onConnectSucceed() {
        // Reached once per connection, from the first incoming message. It stops HTTP mode and its
        // timer, syncs the time offset, and starts either the full history fetch or the app's
        // sync-complete callback. It then replaces the receive controller, resets count to 1 and
        // reports the socket as up.
        HttpModeClient.getInstance().stop();//停止http模式
        stopHttpModeTimer();
        IMManager.getInstance().setTimeLag();


        if (getRecentFlag) {
            SharedPreferencesUtils sp = new SharedPreferencesUtils(this);
            // Stores -1 for this user when the history fetch is launched.
            sp.PreferenceSetInt("getRecentFlag" + ChatInit.getImusername(), -1);
            Intent intent = new Intent(this, GetRecentChatHistoryService.class);
            startService(intent);
        } else {
            try {
                IMManager.getInstance().getImInterfaces().onChatListDataSyncComplete();
            } catch (Exception e) {
                JsonLogUtils.writeExceptionJson("客户端更新chat表异常", e);
            }
        }


        JsonLogUtils.clearNeedlessLogFile();

        JsonLogUtils.writeSocketChangedJson("ChatService:socket连接成功");
        // The old controller is stopped before the new one is created, so the service holds at
        // most one controller at a time.
        if (controller != null) {
            controller.stop();
            controller = null;
        }
        controller = new ReceiveMessageController(this);
        controller.start();
        count.set(1);
        IMManager.getInstance().getChatNetManager().notifyObservers(ChatNetStateManager.STATE_SUCCEED);
        IMManager.getInstance().getImInterfaces().sendChatSocketState(true);//发送socket状态
    }


    public void reportErrorToServer(int type){
        // In this class, type 1 is a dispatch failure, 2 a socket error and 3 a heartbeat timeout.
        // Reports are limited per type and user to one an hour: a report at minute 0 blocks the
        // same type until after minute 60. The time is saved before the upload, so a failed upload
        // still counts.
        Context context = IMManager.getInstance().getImInterfaces().getApplication();
        //在1小时内就不要再上报了
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        String key = "reportConnectError_" + type + "_" + ChatInit.getImusername();
        long now = System.currentTimeMillis();
        long reportTime = sharedPreferencesUtils.PreferenceGetLong(key);
        if (now - reportTime > 60 * 60 * 1000) {//超过1小时
            sharedPreferencesUtils.PreferenceSetLong(key, now);
            IMBaseLoader.observe(IMLoader.uploadAppLog(type,IMCoreUtils.getNetWorkType(context))).subscribe(new IMBaseObserver());
        }


    }

}
