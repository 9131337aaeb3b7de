/*
 * Process-wide singleton that connects the application to the IM core library. init stores the
 * Application and starts the core, image, map and floating-window libraries. setImInterfaces then
 * installs the host callbacks and starts push. Most other methods read
 * getImInterfaces().getApplication(), or use mApp from init, so both setup calls must come before
 * them. The class also holds shared state for the process: the ordered list of message command
 * handlers, the current chat activity, the skin, a lazily created send-callback manager and an
 * emoji tag to path cache that downloads files again when they are missing.
 */
package com.im.kernel.comment.manage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.im.api.configs.IMUIConfigs;
import com.im.api.interfaces.IMInterfaces;
import com.im.api.interfaces.IMUIInterfaces;
import com.im.api.observable.ChatSendCallBackManager;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.CommandLibHouseCard;
import com.im.chatz.command.CommandLibNewHouseCard;
import com.im.chatz.command.CommandRead;
import com.im.chatz.command.CommandTransMore;
import com.im.chatz.command.CommandUnreadDivider;
import com.im.chatz.command.CommandZChat;
import com.im.chatz.command.CommandZImg;
import com.im.chatz.command.CommandZVideo;
import com.im.chatz.command.CommandZVoice;
import com.im.chatz.command.middlecommand.CommandForbidden;
import com.im.chatz.command.middlecommand.CommandFriendAdd;
import com.im.chatz.command.middlecommand.CommandFriendRemove;
import com.im.chatz.command.middlecommand.CommandGroupBatchKick;
import com.im.chatz.command.middlecommand.CommandGroupCreate;
import com.im.chatz.command.middlecommand.CommandGroupDelete;
import com.im.chatz.command.middlecommand.CommandGroupExit;
import com.im.chatz.command.middlecommand.CommandGroupInvite;
import com.im.chatz.command.middlecommand.CommandGroupJoin;
import com.im.chatz.command.middlecommand.CommandGroupKick;
import com.im.chatz.command.middlecommand.CommandGroupModify;
import com.im.chatz.command.middlecommand.CommandGroupTransfer;
import com.im.chatz.command.middlecommand.CommandRecall;
import com.im.core.api.IMCore;
import com.im.core.api.config.IMConfigs;
import com.im.core.api.observables.ChatMessageManager;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.entity.IMChat;
import com.im.core.entity.NotificationConfigInfo;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.ExpressionDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.database.NotificationStateDbManager;
import com.im.core.manager.eventbus.IMEventBus;
import com.im.core.manager.message.IMChatReadKeeper;
import com.im.core.manager.notification.NotificationTools;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.ChatBreak;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.entity.PushParams;
import com.im.kernel.manager.IMCoreInterfacesImpl;
import com.im.kernel.manager.IMProcessMessageImpl;
import com.im.kernel.manager.IMSendMessageImpl;
import com.im.kernel.module.qamodule.model.QADbManager;
import com.im.kernel.push.IMPush;
import com.im.kernel.service.LoadExpressionService;
import com.im.kernel.utils.IMUtils;
import com.im.skin.IMSkin;
import com.lzf.easyfloat.EasyFloat;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatManager implements ChatConstants {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static ChatManager instance;
    /**
     * Filled with the app's versionName by init. It stays empty if the package lookup fails.
     */
    public static String version = "";
    public ChatBreak chatBreak;
    /**
     * Maps an emoji tag to a local file path. getEmoji fills it lazily, and setEmoji replaces the
     * whole map.
     */
    private HashMap<String, String> emoji = new HashMap<String, String>();
    /**
     * Ordered list of command handlers. CreateInterFaces rebuilds it, with the built-in handlers
     * first and the caller's extras last.
     */
    public List<Command> commandList = new ArrayList<Command>();
    private ChatActivity chatActivity;
    private ChatSendCallBackManager chatSendCallBackManager;
    private IMInterfaces imInterfaces;
    private IMUIInterfaces imuiInterfaces;
    private IMUIConfigs imuiConfigs;
    private IMSkin imSkin;
    private Application mApp;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Call this once with the Application before any other method, because setImInterfaces,
     * setImuiConfigs and getEmoji use the mApp stored here.
     */
    public void init(Application application) {
        this.mApp = application;

        //初始化IMManager
        IMManager.getInstance().init(application);
        IMUtils.toastMgr.builder.init(application);
        try {
            // A lookup failure is only logged, so startup continues and version stays at its
            // previous value.
            ChatManager.version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Glide stores its request on views under this id instead of the view's plain tag. Glide
        // requires this call before any ViewTarget is created.
        ViewTarget.setTagId(R.id.tag_glide);
        //初始化地图
        SDKInitializer.initialize(application);
        Fresco.initialize(application);

        // Core message processing and sending are routed through these implementations from here
        // on.
        IMCore.setImProcessMessageInterface(new IMProcessMessageImpl());
        IMCore.setImSendMessageInterface(new IMSendMessageImpl());

        EasyFloat.init(application, true);
    }

    /**
     * 登陆状态下返回true
     */
    public synchronized boolean isLogin() {
        // Returns false until setImInterfaces has been called. After that the host's own login
        // state decides.
        IMInterfaces imInterfaces = getImInterfaces();
        if (imInterfaces == null) {
            return false;
        }
        return imInterfaces.isLogin();
    }

    public synchronized void startChatService(IMConfigs configs) {
        // The inner storage directory is created before the core starts, so the core has a cache
        // path from the beginning.
        ChatFileCacheManager.getInstance().createInnerStoragePath(mApp);
        IMCore.startChat(configs);
    }

    public synchronized void stopChatService() {
        IMCore.stopChat();
        // Needs setImInterfaces to have been called already, or getImInterfaces() returns null and
        // this line throws.
        Context context = getImInterfaces().getApplication();
        context.stopService(new Intent(context, LoadExpressionService.class));
        QADbManager.closeQADBManager();
        IMChatReadKeeper.clearKeeper();
    }


    /**
     * Passes the raw text to IMManager and returns its boolean result unchanged.
     */
    public synchronized boolean sendSocketMessage(String needSendTxt) {
        return IMManager.getInstance().sendSocketMessage(needSendTxt);
    }

    /**
     * Map variant of the send. Unlike the string variant it is not synchronized on this manager.
     */
    public boolean sendSocketMessage(HashMap<String, String> data) {
        return IMManager.getInstance().sendSocketMessage(data);
    }

    public IMInterfaces getImInterfaces() {
        return imInterfaces;
    }

    public void setImInterfaces(IMInterfaces imInterfaces) {
        this.imInterfaces = imInterfaces;
        // The host callbacks are wrapped in an adapter for the core. Push setup uses mApp, so init
        // must run before this method.
        IMCore.setImInterfaces(new IMCoreInterfacesImpl(imInterfaces));
        IMPush.initPush(mApp);
    }

    public IMUIInterfaces getImuiInterfaces() {
        return imuiInterfaces;
    }

    public void setImuiInterfaces(IMUIInterfaces imuiInterfaces) {
        this.imuiInterfaces = imuiInterfaces;
    }

    public IMConfigs getImConfigs() {
        return IMManager.getInstance().getImConfigs();
    }

    public IMUIConfigs getImuiConfigs() {
        return imuiConfigs;
    }

    public void setImuiConfigs(IMUIConfigs imuiConfigs) {
        // Also registers notification channels on API 26 and later. It needs mApp from init and a
        // non-null imuiConfigs.
        this.imuiConfigs = imuiConfigs;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationTools.createAllNotificationChannels(this.mApp, getNotificationConfigInfos());
        }
    }

    /**
     * Builds the channel list from the configured channels, then appends a "message" channel and,
     * when voice broadcast is supported, a voice channel with a custom sound. For example, with
     * two configured channels and voice enabled the result holds four entries; with a null
     * configured list and voice disabled it holds one. The entries are appended to the very list
     * the config returns when that list is not null.
     */
    public ArrayList<NotificationConfigInfo> getNotificationConfigInfos() {
        ArrayList<NotificationConfigInfo> mInfo = imuiConfigs.getNotificationConfigInfos();
        // A null list from the config is replaced with an empty one, so the default channel is
        // always added.
        if (mInfo == null) {
            mInfo = new ArrayList<>();
        }

        NotificationConfigInfo messageChannelInfo = new NotificationConfigInfo();
        messageChannelInfo.id = "message";
        messageChannelInfo.name = "\u6d88\u606f";

        mInfo.add(messageChannelInfo);

        if (imuiConfigs.isSupportVoiceBroadCast()) {
            NotificationConfigInfo messageVoiceChannelInfo = new NotificationConfigInfo();
            messageVoiceChannelInfo.id = "xxyytx";
            messageVoiceChannelInfo.name = "\u6d88\u606f\u8bed\u97f3\u63d0\u9192";
            messageVoiceChannelInfo.soundUri = Uri.parse("android.resource://" + mApp.getPackageName() + "/" + getImuiConfigs().getSingchatNotificationVoiceResId());
            mInfo.add(messageVoiceChannelInfo);
        }

        return mInfo;
    }

    public void setSkin(IMSkin skin) {
        this.imSkin = skin;
        // The skin is stored before the event is posted, so subscribers that call getSkin() see
        // the new value.
        EventBus.getDefault().post(new IMEvent.SkinChangedeEvent());
    }

    public IMSkin getSkin() {
        return imSkin;
    }


    public IMEventBus geteBus() {
        return IMManager.getInstance().geteBus();
    }

    public ChatMessageManager getChatMsgManager() {
        return IMManager.getInstance().getChatMsgManager();
    }

    public ChatNetStateManager getChatNetManager() {
        return IMManager.getInstance().getChatNetManager();
    }

    /**
     * Each call builds a new MessageDbManager over the host Application. Nothing is cached here,
     * and the call needs setImInterfaces to have run first.
     */
    public MessageDbManager getChatDbManager() {
        return new MessageDbManager(getImInterfaces().getApplication());
    }

    /**
     * Builds the same type as getContactsDbManager, a new ContactsDbManager on every call.
     */
    public ContactsDbManager getImDbManager() {
        return new ContactsDbManager(getImInterfaces().getApplication());
    }

    public ContactsDbManager getContactsDbManager() {
        return new ContactsDbManager(getImInterfaces().getApplication());
    }

    /**
     * A new instance on every call. getEmoji and setEmoji use IMManager's expression manager
     * instead of this one.
     */
    public ExpressionDbManager getExpressionDbManager() {
        return new ExpressionDbManager(getImInterfaces().getApplication());
    }

    public NotificationStateDbManager getNotificationStateDbManager() {
        return new NotificationStateDbManager(getImInterfaces().getApplication());
    }

    /**
     * Created lazily on the first call and reused afterwards. It needs setImInterfaces to have run
     * first.
     */
    public ChatSendCallBackManager getChatSendCallBackManager() {
        if (chatSendCallBackManager == null) {
            chatSendCallBackManager = new ChatSendCallBackManager(getImInterfaces().getApplication());
        }
        return chatSendCallBackManager;
    }

    /**
     * Lazily creates and caches a ChatBreak. The field is public, so code can also set it
     * directly.
     */
    public ChatBreak getChatBreak() {
        if (chatBreak == null) {
            chatBreak = new ChatBreak();
        }
        return chatBreak;
    }

    /**
     * Clears the list first, so calling this again replaces the built-in handlers rather than
     * adding them twice. addCommandList must not be null, because addAll on null throws.
     */
    public void CreateInterFaces(List<Command> addCommandList) {
        commandList.clear();

        // Z系列
        commandList.add(new CommandZChat());
        commandList.add(new CommandZImg());
        commandList.add(new CommandZVoice());
        commandList.add(new CommandZVideo());
        // 通用
        commandList.add(new CommandUnreadDivider());
        commandList.add(new CommandTransMore());
        // 非好友通知
        commandList.add(new CommandForbidden());
        // 好友关系
        commandList.add(new CommandFriendAdd());
        commandList.add(new CommandFriendRemove());
        // 群组
        commandList.add(new CommandGroupCreate());
        commandList.add(new CommandGroupTransfer());
        commandList.add(new CommandGroupDelete());
        commandList.add(new CommandGroupExit());
        commandList.add(new CommandGroupInvite());
        commandList.add(new CommandGroupJoin());
        commandList.add(new CommandGroupKick());
        commandList.add(new CommandGroupBatchKick());
        commandList.add(new CommandGroupModify());
        commandList.add(new CommandRecall());
        commandList.add(new CommandLibHouseCard());
        commandList.add(new CommandLibNewHouseCard());
        commandList.add(new CommandRead());
        // 其他拓展命令
        commandList.addAll(addCommandList);
    }

    public ChatActivity getChatActivity() {
        return chatActivity;
    }

    public void setChatActivity(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /**
     * Reads push parameters from the intent's data URI query. Only if there is no data URI does it
     * read them from the extras, so a URI wins when both are present. It acts only when channel
     * equals "im" and chatinstruction is non-empty. For example, a URI with
     * ?channel=im&chatinstruction=X builds an IMChat carrying X and asks CommandControl for a
     * matching command. If there is no match, nothing happens.
     */
    public void parsePushIntent(Intent intent) {
        PushParams pushParams = null;

        Uri data = intent.getData();
        if (data != null) {
            pushParams = new PushParams();
            pushParams.channel = data.getQueryParameter("channel");
            pushParams.chattype = data.getQueryParameter("chattype");
            pushParams.chatinstruction = data.getQueryParameter("chatinstruction");
            pushParams.chatinstructiontype = data.getQueryParameter("chatinstructiontype");
            pushParams.from = data.getQueryParameter("from");
            pushParams.purpose = data.getQueryParameter("purpose");
            pushParams.pushExtend = data.getQueryParameter("pushExtend");
        } else if (intent.getExtras() != null) {
            pushParams = new PushParams();
            pushParams.channel = intent.getStringExtra("channel");
            pushParams.chattype = intent.getStringExtra("chattype");
            pushParams.chatinstruction = intent.getStringExtra("chatinstruction");
            pushParams.chatinstructiontype = intent.getStringExtra("chatinstructiontype");
            pushParams.from = intent.getStringExtra("from");
            pushParams.purpose = intent.getStringExtra("purpose");
            pushParams.pushExtend = intent.getStringExtra("pushExtend");
        }

        if (pushParams != null) {
            // A null channel fails equals safely, and an empty chatinstruction skips the lookup
            // entirely.
            if ("im".equals(pushParams.channel) && IMStringUtils.isNullOrEmpty(pushParams.chatinstruction) == false) {
                IMChat persistent = new IMChat();
                persistent.chatinstruction = pushParams.chatinstruction;
                persistent.purpose = pushParams.purpose;
                persistent.chattype = pushParams.chattype;
                persistent.chatinstructiontype = pushParams.chatinstructiontype;
                // The push's from value goes into the IMChat field named form.
                persistent.form = pushParams.from;

                Command command = CommandControl.getCommandEntityByCommand(persistent);
                if (command != null) {
                    // Needs setImInterfaces to have run, because the command starts from the host
                    // Application.
                    command.startPushIntent(pushParams, getImInterfaces().getApplication());
                }
            }
        }
    }

    /**
     * Stores the new filter in IMManager, then notifies chat message observers so lists refresh
     * with it.
     */
    public void setChatListCustomFilterCondition(String condition) {
        IMManager.getInstance().setChatListCustomFilterCondition(condition);

        getChatMsgManager().notifyObservers();
    }

    /**
     * On a cache miss the tag's path is queried from the expression database, and only a non-empty
     * path is cached, so unknown tags query again on every call. It returns null when no path is
     * known. If the cached file no longer exists on disk, it starts LoadExpressionService with
     * isRedownloadImage=true, unless that service is already running, and still returns the stale
     * path.
     */
    public String getEmoji(String tag) {
        if (emoji.containsKey(tag) == false) {
            String path = IMManager.getInstance().getExpressionDbManager().getLocalPath(tag);
            if (!IMStringUtils.isNullOrEmpty(path)) {
                emoji.put(tag, path);
            }
        }
        String ret = emoji.get(tag);

        // 本地表情文件缺失时重新下载
        if (!IMStringUtils.isNullOrEmpty(ret)) {
            File file = new File(ret);
            if (!file.exists()) {
                if (!IMUtils.isServiceRunning(mApp, LoadExpressionService.class.getName())) {
                    Intent service = new Intent(mApp, LoadExpressionService.class);
                    service.putExtra("isRedownloadImage", true);
                    mApp.startService(service);
                }
            }
        }
        return ret;
    }

    /**
     * Replaces the whole cache with the database's tag to path map. A null result keeps the
     * current cache.
     */
    public void setEmoji() {
        HashMap<String, String> expressions = IMManager.getInstance().getExpressionDbManager().queryEmojiPath();
        if (expressions != null) {
            emoji = expressions;
        }
    }
}
