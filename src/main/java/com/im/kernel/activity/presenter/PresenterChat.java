/*
 * Drives the chat screen. It sits between the activity behind IViewChat, the IModleChat data model
 * and the IM core controllers, and turns clicks, touches, text edits and proximity-sensor readings
 * into model calls and view updates. Work done off the main thread posts its result to ChatHandler
 * as a WHAT_ code; this covers history loading in RecorderThread, RxJava loaders and voice
 * recognition threads. ChatHandler touches the view only while the presenter is not closed and the
 * activity is not finishing. Calls must come in order: initialize builds the handler and model,
 * start registers receivers, sensor and observers, stop undoes them, and close saves the draft and
 * finishes. The adapter's list is shared state: send-status, new-message, recall and recognition
 * paths find rows in it by message key, change them in place and then request a redraw.
 */
package com.im.kernel.activity.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.im.api.view.ChatListCustomButton;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.basechatgridview.BaseChatGridItemView;
import com.im.chatz.command.basespecialinput.BaseChatSpecialInputItemView;
import com.im.core.api.IMCore;
import com.im.core.api.controller.IMGroupController;
import com.im.core.api.controller.IMMessageController;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.ExpressionEntity;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.MessageContent;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.entity.QuoteChat;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.entity.VoiceTranslateResultEntity;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.message.SendChatManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.core.utils.log.JsonLogUtils;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.activity.ChatFastReplyActivity;
import com.im.kernel.activity.ChatSelectRemindList;
import com.im.kernel.activity.ChatWelcomeEditQuestionsAcitity;
import com.im.kernel.activity.IMCustomExpressionManagerActivity;
import com.im.kernel.activity.IMTransmitActivity;
import com.im.kernel.activity.model.IModleChat;
import com.im.kernel.activity.model.ModelChat;
import com.im.kernel.activity.view.IViewChat;
import com.im.kernel.adapter.ChatItemAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.AssistantCardContent;
import com.im.kernel.entity.ExpressionMsgContent;
import com.im.kernel.entity.RecallContentEntity;
import com.im.kernel.entity.SaveAssistantQAParam;
import com.im.kernel.phonetailor.PhoneTailorManager;
import com.im.kernel.service.LoadExpressionService;
import com.im.kernel.utils.AudioSystenClass;
import com.im.kernel.utils.CustomExpressionUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.voicerecord.VoiceDecoder;
import com.im.kernel.widget.BottomPopWindow2;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.IMChatActivityTipView;
import com.im.kernel.widget.IMChatActivityTipsViewReport;
import com.im.kernel.widget.IMExpressionPreviewWindow;
import com.im.kernel.widget.RecorderPopupWindow;
import com.zalnelia.app.R;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责聊天button点击和view显示与modle数据源的关联，以及chatmanager sdk模块与view之间的相关交互代码的关联
 */
public class PresenterChat implements IPresenterChat {

    /**
     * Message codes for ChatHandler. Background work posts one of these, and handleMessage
     * dispatches on it, so each value must stay distinct from the others posted to the handler.
     */
    protected static final int WHAT_SHOW_UNREADCOUNT = 105;
    protected static final int WHAT_GET_RECORD = 100;
    protected static final int WHAT_GET_EXTRA_RECORD = 101;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult. MY_PERMISSIONS_REQUESTCODE is passed to IMUtils.ShowDialog after
     * a refusal instead. A non-OK activity result carrying it makes afterActivityResult ask for
     * storage permission again.
     */
    protected static final int MY_PERMISSIONS_REQUEST_PERMISSION = 135;
    protected static final int MY_PERMISSIONS_REQUEST_PERMISSION_VOICE = 136;
    protected static final int MY_PERMISSIONS_REQUEST_PERMISSION_STORAGE = 137;
    public static final int MY_PERMISSIONS_REQUESTCODE = 138;
    protected static final int WHAT_SEND_STATE_CHANGED = 103;
    protected static final int WHAT_RECALL_CHAT = 106;
    protected static final int WHAT_SHOW_GROUP_ACTIVITIES = 107;
    protected static final int WHAT_SHOW_USER_INVAILID = 108;
    protected static final int WHAT_VOICE_RECOGNITION_FAILED = 109;
    protected static final int WHAT_VOICE_RECOGNITION_SUCCEED = 110;
    protected static final int WHAT_SHOW_GROUP_EXIT = 111;
    protected static final int WHAT_RECEIVED_NEW_MESSAGE = 112;
    protected static final int WHAT_SHOW_EXPRESSIONS = 113;

    /**
     * Whether the list shows selection boxes. showMultiSelect enters LISTSHOWSTATE_MULTISELECT.
     * The delete and cancel-send dialog dismiss listeners, the forward window's dismiss listener
     * and the header-right button each put it back to LISTSHOWSTATE_NOMAL and clear
     * multiSelectMap.
     */
    protected static final int LISTSHOWSTATE_NOMAL = 0;
    protected static final int LISTSHOWSTATE_MULTISELECT = 1;


    /**
     * Tracks which panel is open under the edit box. The toggle buttons in onClick compare against
     * it, so a second tap on the same button goes back to INPUTTYPE_WORD and reopens the keyboard
     * view.
     */
    protected static final int INPUTTYPE_MORE = 1;
    protected static final int INPUTTYPE_EMOJI = 2;
    protected static final int INPUTTYPE_FASTREPLY = 3;
    protected static final int INPUTTYPE_VOICE = 4;
    protected static final int INPUTTYPE_WORD = 5;


    /**
     * Only a weak reference to the activity is kept, so getView can return null once the activity
     * is collected. Most asynchronous callbacks therefore check getView() and isFinishing before
     * using it.
     */
    protected WeakReference<IViewChat> reference;

    protected ChatListCustomButton customButton;

    /**
     * Created in initialize. Every path that posts to it assumes initialize has run. close marks
     * it finished so results arriving later are ignored.
     */
    protected ChatHandler handler;
    /**
     * Set once a stored draft has been shown. close then saves even an empty edit box, so clearing
     * a loaded draft overwrites it instead of leaving the old text stored.
     */
    protected boolean isDraft = false;
    /**
     * History page index. 0 is the first load. onRefresh increments it before starting
     * RecorderThread. onGetRecord and the unread-count handler do their first-page extras only
     * when it is 0.
     */
    protected int page = 0;

    protected IModleChat modleChat;

    /**
     * Holds the grid item or special input that launched another activity. afterActivityResult
     * forwards the result to it, checking the grid item first, and then clears both fields, so a
     * later result is never routed to a stale view.
     */
    protected BaseChatGridItemView currentSendView;
    protected BaseChatSpecialInputItemView currentSendSpecialInput;
    /**
     * Points to the chat whose voice is playing. stopMedia uses it to decide whether playback must
     * stop, and mediaPlayStart resets its playState to 0 before switching to another message.
     */
    protected IMChat playingChat = null;
    protected AudioManager audioManager;
    protected PowerManager powerManager;
    protected PowerManager.WakeLock wakeLock;
    protected SensorManager mSensorManager;
    protected Sensor mSensor;
    protected int listShowState = LISTSHOWSTATE_NOMAL;
    protected int inputType = INPUTTYPE_WORD;
    public BottomPopWindow2 bottomPopWindow;
    protected RecorderPopupWindow recorderPopupWindow;//弹窗录音
    protected PhoneReceiver phoneReceiver;//电话监听
    protected HeadsetReceiver headsetReceiver;//耳机监听
    /**
     * Remembers the item and position when a grid item's permissions were missing, so
     * onRequestPermissionsResult can resume that same action after the user answers. Both are
     * reset once the answer is handled.
     */
    protected int requestPermissionPosition = -1;
    protected BaseChatGridItemView requestPermissionGridItemView;
    /**
     * Assistant Q&A parameters for the edit-questions screen. stop publishes them on the event bus
     * under paramUUID and then clears the field, so each launch hands them over once.
     */
    SaveAssistantQAParam param;

    /**
     * Maps the selection key to the selected message. The key is _id when positive, else a
     * non-empty messageid, else messagekey; isMultiSelected and setMultiSelect use the same rule.
     * The values are decorated clones, not the adapter's rows.
     */
    protected Map<String, IMChat> multiSelectMap = new HashMap<>();
    /**
     * Maps each @-mention's display name to its username. onClick turns the usernames into atlist,
     * and beforeTextChanged drops an entry when its mention is deleted from the text.
     */
    protected Map<String, String> remindName = new HashMap<>();
    /**
     * The assistant card whose answer was pasted into the edit box. The next send compares the
     * sent text against it, and the field is then cleared.
     */
    protected IMChat pasteAssistantChat;
    protected VoiceDecoder voiceDecoder;//音频解码

    /**
     * Initialises the activity's views first, then starts in word input mode with every bottom
     * panel closed.
     */
    public PresenterChat(ChatActivity activity) {
        reference = new WeakReference<>(activity);
        activity.initView();
        inputType = INPUTTYPE_WORD;
        activity.closeAllInput();
    }

    protected IViewChat getView() {
        return reference.get();
    }


    /*功能函数*/

    @Override
    public int getListChatWithMessageKey(String messageKey) {

        // A linear scan that returns the index of the first row whose messagekey equals the key.
        // It returns -1 when the view is gone or finishing, when the list is null or when no row
        // matches. Callers treat -1 as a row that is no longer shown.
        if (getView() != null && !getView().isFinishing()) {
            ArrayList<IMChat> list = getView().getAdapter().getList();
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {

                    if (messageKey.equals(list.get(i).messagekey)) {

                        return i;

                    }
                }
            }
        }
        return -1;
    }

    /**
     * After a voice message finishes, this finds another incoming voice message whose state is not
     * "3" and plays it. mediaPlayStart then sets that message to "3", so a message is picked
     * automatically only once.
     */
    public void getNextUnreadVoiceChat(String messageKey) {
        if (getView() != null && !getView().isFinishing()) {

            ArrayList<IMChat> list = getView().getAdapter().getList();
            if (list != null) {
                boolean isNext = false;
                // The scan runs from the end toward index 0 and starts matching only after it
                // passes the finished message. The check comes before the flag is set, so the
                // finished row is never picked. For example, with 6 rows and the finished one at
                // index 4, indexes 5 and 4 are skipped and 3, 2, 1, 0 are tried in that order.
                int pos = list.size() - 1;
                for (int i = pos; i >= 0; i--) {

                    IMChat imChat = list.get(i);
                    if (isNext && imChat.isComMsg == 1 && ("group_voice".equals(imChat.command) || "voice".equals(imChat.command)) && !"3".equals(imChat.state)) {
                        mediaPlayStart(imChat, i);
                        return;
                    }
                    if (messageKey.equals(imChat.messagekey)) {
                        isNext = true;
                    }
                }

            }
        }


    }

    @Override
    public int getListShowState() {
        return listShowState;
    }

    @Override
    public void showMultiSelect() {

        // Closes the panels, drops any earlier selection and redraws so every row shows its
        // selection box, then resets the counter to 0.
        inputType = INPUTTYPE_WORD;
        getView().closeAllInput();
        listShowState = LISTSHOWSTATE_MULTISELECT;
        multiSelectMap.clear();
        getView().getAdapter().notifyDataSetChanged();
        getView().showMultiSelectView(true);
        getView().setMultiSelectCount(multiSelectMap.size());

    }

    @Override
    public boolean isMultiSelected(IMChat chat) {

        // Uses the same key rule as setMultiSelect. A row with _id 42 is looked up as "42".
        // Without a positive _id, a non-empty messageid is used, and otherwise the messagekey.
        String messageKey = chat._id > 0 ? String.valueOf(chat._id) : (!IMStringUtils.isNullOrEmpty(chat.messageid) ? chat.messageid : chat.messagekey);
        return multiSelectMap.containsKey(messageKey);

    }

    @Override
    public boolean setMultiSelect(IMChat chat, boolean isChecked) {

        // Returns false when a check is refused and true otherwise. Unchecking always succeeds; it
        // removes the key and updates the counter.
        if (isChecked) {

            // Only messages with falg "1" can be checked. sendChatObserver sets "1" on
            // sendSucceed, so failed, compressing or uploading messages are refused without a
            // toast.
            if ("1".equals(chat.falg)) {

                if (canMultiSelect(chat)) {

                    // Caps the selection at 15. The size is tested before inserting, so with 14
                    // selected a 15th is accepted, and a 16th gets the toast and false.
                    if (multiSelectMap.size() < 15) {

                        // A clone is stored so the sender nickname and avatar can be filled in for
                        // forwarding without changing the row the adapter shows. Outgoing messages
                        // take the user's own photo, and incoming ones take the stored avatar.
                        IMChat imChat = chat.clone();
                        imChat.agentname = NickNameUtil.getNickName(chat.form, modleChat.isGroup() ? chat.groupid : "", false);
                        imChat.icon = chat.isComMsg == 0 ? ChatInit.getPhoto() : chat.dbAvatar;

                        // For text messages msgContent is rebuilt. It is kept only when the
                        // message is a bare URL with a separate non-empty msgContent, which is
                        // read as ParsedURLInfo with Gson and written back as JSON. Otherwise it
                        // becomes null, and a parse failure also leaves it null.
                        if ("chat".equals(chat.chatinstruction)) {
                            String msgContent = null;
                            if (IMUtils.isOnlyUrl(chat.message) && !IMStringUtils.isNullOrEmpty(chat.msgContent) && !chat.msgContent.equals(chat.message)) {

                                try {

                                    ParsedURLInfo info = new Gson().fromJson(chat.msgContent, ParsedURLInfo.class);
                                    msgContent = JSON.toJSONString(info);

                                } catch (Exception e) {

                                    e.printStackTrace();

                                }

                            }

                            imChat.msgContent = msgContent;
                        }

                        // The key is computed from the original chat, not the clone, so it matches
                        // what isMultiSelected computes for the list row.
                        String messageKey = chat._id > 0 ? String.valueOf(chat._id) : (!IMStringUtils.isNullOrEmpty(chat.messageid) ? chat.messageid : chat.messagekey);
                        multiSelectMap.put(messageKey, imChat);

                        getView().setMultiSelectCount(multiSelectMap.size());

                        return true;
                    }
                    IMUtils.showToast(getView(), "最多转发15条");
                }

                return false;

            }

            return false;
        }
        String messageKey = chat._id > 0 ? String.valueOf(chat._id) : (!IMStringUtils.isNullOrEmpty(chat.messageid) ? chat.messageid : chat.messagekey);
        multiSelectMap.remove(messageKey);
        getView().setMultiSelectCount(multiSelectMap.size());


        return true;
    }

    @Override
    public void restoreBottom() {

        inputType = INPUTTYPE_WORD;
        getView().closeAllInput();
    }

    @Override
    public void chatRecall(IMChat chat) {

        // The progress dialog opened here is closed by the WHAT_RECALL_CHAT handler on both
        // success and failure. A message that IMUtils.isSupportRecall rejects gets only the
        // failure toast, and no request is sent.
        if (IMUtils.isSupportRecall(chat)) {

            showProgress();
            recall(chat);

        } else {

            IMUtils.showToast(getView(), "消息撤回失败");

        }

    }

    @Override
    public void deleteChat(final IMChat chat) {


        // Asks for confirmation first, and only the right-hand button starts deleteChatTask.
        getView().showConfirmDialogDialog("确定删除？", new ChatCustomDialog.OnCustomDialogClickListener() {
            @Override
            public void onLeftClick(ChatCustomDialog dialog) {

                dialog.dismiss();

            }

            @Override
            public void onRightClick(ChatCustomDialog dialog) {

                deleteChatTask(chat);
                dialog.dismiss();

            }
        }, new DialogInterface.OnDismissListener() {
            // Runs after either button and also resets multi-select, so the list always leaves
            // selection mode when this dialog closes.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                listShowState = LISTSHOWSTATE_NOMAL;
                multiSelectMap.clear();
                getView().getAdapter().notifyDataSetChanged();
                getView().showMultiSelectView(false);

            }
        });
    }

    @Override
    public View getListContentView() {

        return getView().getListContentView();
    }

    @Override
    public ChatBusinessInfo getBusinessInfo() {
        return modleChat.getBusinessInfo();
    }

    protected boolean canMultiSelect(IMChat chat) {

        // Each message command decides through CommandControl whether its messages may be
        // selected.
        return CommandControl.getCommandEntityByCommand(chat).canMultiSelect(chat);

    }

    public boolean isSend() {
        try {
            // Offline shows the no-network toast and returns false. Any exception from the check
            // also counts as offline.
            if (IMUtils.isNetConn(getView())) {
                return true;
            } else {
                IMUtils.showToast(getView(), "尚未连接网络，请确认网络连接");
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registered for phone-state broadcasts in registerBroadcast. On each broadcast that is not an
     * outgoing call, it attaches phoneStateListener to the telephony service, and that listener
     * stops recording and playback when a call rings.
     */
    public class PhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // 去电时不处理
                if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {

                        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

                    }
                }
            }

        }
    }

    /**
     * The headset broadcast's "state" extra is handled this way: 1 means plugged in and takes the
     * speakerphone off, and 0 goes back to the loudspeaker, subject to changeToSpeaker's
     * configuration check. Any other value is ignored.
     */
    class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:

                    int state = intent.getIntExtra("state", 0);

                    if (state == 1) {

                        changeToHeadset();
                    } else if (state == 0) {

                        changeToSpeaker();
                    }

                    break;
            }

        }
    }

    /**
     * Paired with unRegisterBroadcast in stop. Both receivers are created afresh on every start.
     */
    protected void registerBroadcast() {

        phoneReceiver = new PhoneReceiver();
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        getView().registerReceiver(phoneReceiver, intFilter);

        headsetReceiver = new HeadsetReceiver();
        intFilter = new IntentFilter();
        intFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        getView().registerReceiver(headsetReceiver, intFilter);


    }

    /**
     * Must follow registerBroadcast. Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered, so stop relies on start having run.
     */
    protected void unRegisterBroadcast() {

        getView().unregisterReceiver(phoneReceiver);
        getView().unregisterReceiver(headsetReceiver);

    }


    /**
     * Acts only on CALL_STATE_RINGING. An incoming call ends any recording and any voice playback
     * through stopMedia.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //来电铃响

                    stopMedia();
                    break;
            }

        }
    };

    /**
     * Cancels the recording through interrupt rather than stopRecord, so no voice message is
     * produced. The popup reference is dropped so later touch events find none. Called on a
     * ringing call, in stop, and before a new recording starts.
     */
    protected void stopMedia() {


        inRecording = false;

        if (recorderPopupWindow != null) {

            recorderPopupWindow.interrupt();
            recorderPopupWindow.dismiss();
            recorderPopupWindow = null;

        }

        if (playingChat != null) {
            mediaPlayStop(playingChat, -1);
        }


    }

    //将声音调为外音
    public void changeToSpeaker() {

        // Switches to the loudspeaker only when the UI interfaces allow it. Otherwise the current
        // routing is left unchanged.
        if (ChatManager.getInstance().getImuiInterfaces().couldSwitchLouder()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    //将声音调为耳机
    public void changeToHeadset() {

        audioManager.setSpeakerphoneOn(false);

    }

    /**
     * Routes sound to the earpiece. MODE_IN_COMMUNICATION is used from API 11 on, and MODE_IN_CALL
     * before that.
     */
    public void changeToReceiver() {

        audioManager.setSpeakerphoneOn(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }

    }

    /**
     * Creates the proximity wake lock on first use and acquires it on every call, so the screen
     * turns off while the phone is held to the ear. Needs powerManager, which start sets.
     */
    protected void setScreenOff() {
        if (wakeLock == null) {
            //得到当前应用的电源锁
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fang:im");
        }

        wakeLock.acquire();
    }

    protected void setScreenOn() {
        // With reference counting turned off, a single release frees the lock however many acquire
        // calls repeated near readings made. Setting the field to null lets setScreenOff build a
        // fresh lock next time.
        if (wakeLock != null) {

            //结构需要同wakeLock.acquire()配对
            wakeLock.setReferenceCounted(false);

            //释放当前的电源锁
            wakeLock.release();
            wakeLock = null;
        }
    }


    /*生命周期*/

    @Override
    public void initialize(Intent intent) {

        // Order matters. The handler must exist before any loader below posts to it. Login is
        // checked before the model is built: a logged-out user is sent to the list screen, and the
        // activity is finished.
        listShowState = LISTSHOWSTATE_NOMAL;
        showNewComeMessage.set(true);
        getView().showMultiSelectView(false);
        getView().registListener();

        handler = new ChatHandler(this);

        if (!ChatManager.getInstance().isLogin()) {

            ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(getView());
            getView().finish();
            return;

        }

        modleChat = ModelChat.getModel(getView(), intent);
        // prepareUserData returns 0 when the chat can be shown, 1 when the user has left the group
        // and 2 when the user is no longer in the store. Only 0 starts loading history, draft,
        // title and expressions.
        int result = modleChat.prepareUserData();
        if (result == 0) {

            getView().initMoreTypeView(modleChat.getCurrentChat(), this);

            boolean isGroupChat = modleChat.isGroup();

            // The header settings button gets the group or single-chat icon when that kind of
            // setting is enabled. 0 is passed when neither applies.
            if (isGroupChat && ChatManager.getInstance().getImuiConfigs().isSupportGroupChatSetting()) {
                getView().showSettingButton(ChatManager.getInstance().getSkin().getSkinChatActivity().groupChatSettingIcon());
            } else if (!isGroupChat && ChatManager.getInstance().getImuiConfigs().isSupportSingleChatSetting()) {
                getView().showSettingButton(ChatManager.getInstance().getSkin().getSkinChatActivity().singleChatSettingIcon());
            } else {

                getView().showSettingButton(0);
            }

            // Each entry starts from page 0 with the model's message index reset, so
            // RecorderThread loads the newest page.
            getView().setGroupActivities(null);
            page = 0;
            modleChat.resetCurrentIndex();

            // The progress dialog opened here is cancelled by onGetRecord when the first page
            // arrives.
            showProgress();
            getDraft();
            new RecorderThread().start();
            getGroupActivities();
            getUserState();
            getShowData();
            getExpression();
        } else if (result == 1) {

            getView().showQuitGroupDialog("你已退出该群");
        } else if (result == 2) {

            getView().showQuitGroupDialog("你已不在该店铺");

        }

        // Runs for every prepareUserData result, including the left-group and left-store cases.
        ChatManager.getInstance().setChatActivity((ChatActivity) getView());

        requestWriteStoragePermission();

        // From here until close, send-status events from the IM core reach sendChatObserver.
        IMMessageController.registerSendChatObserver(sendChatObserver);


    }

    @Override
    public void start() {

        // Paired with stop, which removes the network observer, the send-callback observer, the
        // receivers and the sensor listener added here.
        IMCore.regitstConnStateObserver(netStateObserver);

        ChatManager.getInstance().getChatSendCallBackManager().addObserver(sendCallbackObserver);
        registerBroadcast();

        // 设置音频流并获取实例
        audioManager = (AudioManager) getView().getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getView().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // 选择近距离传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // The proximity sensor drives onSensorChanged, which switches between earpiece and
            // loudspeaker during voice playback.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        }
        // Playback starts in normal mode on the loudspeaker. powerManager is fetched only here, so
        // setScreenOff works only after start.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        AudioSystenClass.setSpeakerOn();

        powerManager = (PowerManager) getView().getSystemService(Context.POWER_SERVICE);

    }

    @Override
    public void resume() {

        ChatManager.getInstance().getImuiInterfaces().prepareRTC();


        getView().showTipsView(modleChat.getCurrentChat());
        getView().refreshNetState(ChatNetStateManager.currentNetState);
        getView().getAdapter().notifyDataSetChanged();

        // pause always clears the flag, so every resume that follows a pause immediately refreshes
        // the list and, for groups, the title once. The flag is then set back so new arrivals are
        // debounced again.
        if (!showNewComeMessage.get()) {

            handler.sendEmptyMessage(WHAT_RECEIVED_NEW_MESSAGE);
            showNewComeMessage.set(true);
            getShowData();

        }

    }

    @Override
    public void pause() {


        // With the flag off, newChatObserver drops its debounced refresh instead of scheduling
        // one, and any refresh already pending is cancelled here.
        showNewComeMessage.set(false);
        handler.removeMessages(WHAT_RECEIVED_NEW_MESSAGE);
    }


    @Override
    public void stop() {

        // Publishes the assistant Q&A parameters now. saveAssistantMessage and
        // replaceAssistantMessage start the editor activity, this activity stops, and the editor
        // receives the parameters through the event bus keyed by the paramUUID it got in its
        // intent.
        if (param != null) {

            ChatManager.getInstance().geteBus().startRegister(param.paramUUID, JSON.toJSONString(param), "intentParam");
            param = null;

        }

        // Stops recording and playback before the receivers, sensor and telephony listener are
        // removed.
        stopMedia();

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        unRegisterBroadcast();

        // Detaches the listener that PhoneReceiver attached, so a ringing call no longer reaches
        // this presenter.
        TelephonyManager tm = (TelephonyManager) getView().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        IMCore.unRegitstConnStateObserver(netStateObserver);
        ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(sendCallbackObserver);
    }

    @Override
    public void close() {

        // Unregisters first and marks the handler finished, so background results that arrive
        // later do not touch a finishing activity.
        IMMessageController.unRegisterSendChatObserver(sendChatObserver);

        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler.setFinished(true);
        }

        IMManager.getInstance().getChatMsgRevManager().deleteObserver(newChatObserver);

        // Saves when there is text, or when a draft had been loaded, so a draft that was emptied
        // is saved as empty.
        String content = getView().getEditContent();
        if (!IMStringUtils.isNullOrEmpty(content) || isDraft) {
            modleChat.saveDraft(content);
        }

        // Some entries ask to land back on the chat list. The exit animation is applied after
        // finish.
        if (modleChat.isReturnBackToList()) {

            ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(getView());
        }
        getView().finish();
        getView().overridePendingTransition(R.anim.zxchat_push_right_in, R.anim.zxchat_push_right_out);

    }

    @Override
    public void exitGroup() {
        modleChat.deleteGroupInfo();
    }


    /**
     * The member picker answers through the event bus (intentParamStart), not with a result
     * intent, so a result intent carries no members to add.
     */
    @Override
    public void addRemind(Intent data) {
    }

    //返回群成员
    public void intentParamStart(String uuid) {

        // The argument is parsed as a JSON array of ContactsGroup. A null parse result adds
        // nothing.
        List<ContactsGroup> list = JSON.parseArray(uuid, ContactsGroup.class);

        if (list != null) {

            for (ContactsGroup contactsGroup : list) {

                // The nickname is preferred; without one, the username passed through
                // IMStringUtils.deleteMH is shown.
                String name = IMStringUtils.isNullOrEmpty(contactsGroup.nickname) ? IMStringUtils.deleteMH(contactsGroup.imusername) : contactsGroup.nickname;
                String content = getView().getEditContent();
                // Each member appends "@name ". If the text already ends with "@", only "name " is
                // added. For example, "hi @" with member Ann becomes "hi @Ann ".
                content = content.endsWith("@") ? content + name + " " : content + "@" + name + " ";

                getView().setEditContent(content);
                // The mapping lets onClick build atlist and lets beforeTextChanged remove the
                // mention. A second member with the same display name replaces the earlier
                // username.
                remindName.put(name, contactsGroup.imusername);

            }

        }


    }

    public void intentParamEnd(String uuid) {


    }

    @Override
    public void reportWeishang() {

        // Does nothing without a contact. A relationship of "黑名单" (blacklist) only shows a toast.
        // Otherwise a chat with business info uses the business blacklist call with its id and
        // type, and sendCallbackObserver closes the progress dialog when the result arrives.
        if (modleChat.getImContact() != null) {
            if ("黑名单".equals(modleChat.getImContact().relationship)) {
                IMUtils.showToast(getView(), "该用户已在您的黑名单中");
            } else {

                if (modleChat.getBusinessInfo() != null) {

                    ChatManager.getInstance().getChatSendCallBackManager().moveToBusinessBlackList(modleChat.getCurrentChat().tousername, modleChat.getBusinessInfo().businessId, modleChat.getBusinessInfo().businessType);

                } else {

                    ChatManager.getInstance().getChatSendCallBackManager().moveToBlackList(modleChat.getCurrentChat().tousername);

                }
                getView().showProgress("正在添加黑名单");
            }
        }

    }

    @Override
    public void afterActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result goes to whichever view launched the activity, the grid item first.
        // Both references are then cleared.
        if (resultCode == Activity.RESULT_OK) {

            if (currentSendView != null) {

                currentSendView.afterChatActivityGridViewOnActivityResult(modleChat.getCurrentChat(), requestCode, data);

            } else if (currentSendSpecialInput != null) {

                currentSendSpecialInput.afterChatActivitySpecialInputOnActivityResult(modleChat.getCurrentChat(), requestCode, data);

            }

            currentSendView = null;
            currentSendSpecialInput = null;

        } else if (requestCode == MY_PERMISSIONS_REQUESTCODE) {

            // A non-OK result with this code comes back from the dialog that IMUtils.ShowDialog
            // opened after a refusal. Storage permission is requested again.
            requestWriteStoragePermission();
            return;

        }

    }

    @Override
    public String getChatToUsername() {

        return modleChat.getChatToUsername();
    }

    @Override
    public int getCurrentPage() {
        return page;
    }

    @Override
    public boolean isGroup() {
        return modleChat.isGroup();
    }

    /**
     * Set to true by requestVoicePermission and onBaseChatGridItemViewClicked whenever they
     * request permissions. onRequestPermissionsResult reads it to decide whether to show the
     * explanation dialog on older versions.
     */
    protected boolean ishavePermission = false;
    /**
     * Voice-button drag state: 1 means normal recording, and 2 means cancellation is armed because
     * the finger moved far enough up.
     */
    int state;
    float touchMoveY;
    float touchDownY;
    /**
     * 录音状态
     */
    protected boolean inRecording = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        // For a grid item, permissions are re-checked with checkSelfPermission rather than read
        // from grantResults. Every permission the item lists must be granted before its action
        // resumes.
        if (MY_PERMISSIONS_REQUEST_PERMISSION == requestCode) {

            // Depends on PhoneTailorManager.getMinVersion and on ishavePermission, which is set
            // whenever a request was made.
            if (PhoneTailorManager.getMinVersion(getView()) <= Build.VERSION_CODES.M && ishavePermission) {
                IMUtils.ShowDialog(getView(), "为正常使用音视频等信息，请允许访问设备权限", MY_PERMISSIONS_REQUESTCODE);
            }

            if (requestPermissionGridItemView != null) {

                boolean result = true;
                String[] permissionList = requestPermissionGridItemView.requestPermisions();
                for (String s : permissionList) {

                    if (ContextCompat.checkSelfPermission(getView(), s) != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }


                // When the item goes on to start another activity, it is kept as currentSendView
                // so afterActivityResult can deliver the result. Otherwise the saved item,
                // position and send view are cleared, and the panels close either way.
                if (result && requestPermissionGridItemView.beforeChatActivityGridViewOnActivityResult(modleChat.getCurrentChat(), requestPermissionPosition)) {

                    inputType = INPUTTYPE_WORD;
                    getView().closeAllInput();
                    currentSendView = requestPermissionGridItemView;

                } else {

                    requestPermissionGridItemView = null;
                    requestPermissionPosition = -1;
                    inputType = INPUTTYPE_WORD;
                    getView().closeAllInput();
                    currentSendView = null;

                }

            } else {

                requestPermissionGridItemView = null;
                requestPermissionPosition = -1;
                inputType = INPUTTYPE_WORD;
                getView().closeAllInput();
                currentSendView = null;

            }


        } else if (MY_PERMISSIONS_REQUEST_PERMISSION_VOICE == requestCode) {

            // From API 23 on, the dialog is shown if either of the two requested voice
            // permissions, audio or storage, is still denied. The length check guards the access
            // to permissions[1].
            if (PhoneTailorManager.getMinVersion(getView()) >= Build.VERSION_CODES.M) {

                if (grantResults.length > 1) {

                    if (ContextCompat.checkSelfPermission(getView(),
                            permissions[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getView(),
                            permissions[1]) != PackageManager.PERMISSION_GRANTED) {

                        IMUtils.ShowDialog(getView(), "为正常使用音视频等信息，请允许访问设备权限", MY_PERMISSIONS_REQUESTCODE);

                    }

                }

            } else {

                if (ishavePermission) {
                    IMUtils.ShowDialog(getView(), "为正常使用音视频等信息，请允许访问设备权限", MY_PERMISSIONS_REQUESTCODE);
                }
            }


        } else if (MY_PERMISSIONS_REQUEST_PERMISSION_STORAGE == requestCode) {

            // Storage is requested alone, so only the first entry is checked. An empty result, as
            // from an interrupted request, shows nothing.
            if (grantResults.length > 0) {

                if (ContextCompat.checkSelfPermission(getView(),
                        permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    IMUtils.ShowDialog(getView(), "为正常显示收到的图片音视频等信息，请允许访问设备权限", MY_PERMISSIONS_REQUESTCODE);

                }
            }
        }
    }

    /**
     * 点击发送内容之后
     *
     * @param info
     */
    @Override
    public void sendExpressionGif(ExpressionEntity info) {


        // Builds an "emoji" message whose text is the description in brackets; for example,
        // description smile gives "[smile]". The URL, uuid and size are serialized into
        // msgContent, and the local gif path is the dataname. addMessageToList then creates the
        // message and sends it.
        ExpressionMsgContent messageContent = new ExpressionMsgContent();
        messageContent.emojiurl = info.gifurl;
        messageContent.emojiuuid = info.emojiuuid;
        messageContent.width = String.valueOf(info.width);
        messageContent.height = String.valueOf(info.height);

        HashMap<String, String> itemMap = new HashMap<>();
        itemMap.put("command", "emoji");//按照会话的种类
        itemMap.put("message", "[" + info.description + "]");//消息
        itemMap.put("msgContent", JSON.toJSONString(messageContent));//将图片信息放入的内容
        itemMap.put("dataname", info.gifpath);//将图片名称放入的对应文件字段
        addMessageToList(modleChat.getCurrentChat(), itemMap);

    }

    /**
     * 删除备注名
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // Deleting any character of a tracked @-mention removes the whole mention. Only group
        // chats keep mentions.
        if (modleChat.isGroup()) {

            // A count of 1 means exactly one character is about to be replaced or deleted. Larger
            // edits leave mentions untouched.
            if (count == 1) {

                String content = s.toString();

                // Worked example with "hi @Ann x" when deleting the space at index 7: start is 7,
                // lastIndexOf("@", 8) gives 3, and indexOf(" ", 7) gives 7.
                int atIndex = content.lastIndexOf("@", count + start);
                if (atIndex > -1) {

                    int nextindex = content.indexOf(" ", start);
                    // 7 - 3 = 4 > 1, so the name is characters 4 to 6, "Ann". When no space
                    // follows, indexOf returns -1, the difference is negative, and nothing
                    // happens.
                    if (nextindex - atIndex > 1) {
                        String name = s.subSequence(atIndex + 1, nextindex).toString();

                        if (remindName.containsKey(name)) {

                            remindName.remove(name);

                            // String.replace removes every occurrence of "@Ann " from the text,
                            // not only the one being edited.
                            getView().setEditContent(content.replace("@" + name + " ", ""));

                        }

                    }
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The send button is shown only while the text is non-empty.
        getView().showSubmitButton(!IMStringUtils.isNullOrEmpty(s.toString()));

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Exact trimmed keywords act as hidden commands. The first two upload log or database
        // files, the third clears the local log and database files, and the fourth uploads both.
        // Each returns before mention, length and phrase handling run.
        String content = s.toString().trim();
        if (TextUtils.equals(content, "\\/log")) {

            JsonLogUtils.encryptLogUpload(LogUploadcallBack);
            return;

        } else if (TextUtils.equals(content, "\\/database")) {

            JsonLogUtils.encryptDbUpload(LogUploadcallBack);
            return;

        } else if (TextUtils.equals(content, "\\/clean")) {

            JsonLogUtils.clearLocaLogAndDbFile();
            return;

        } else if (TextUtils.equals(content, "#fang#")) {

            JsonLogUtils.encryptDbUpload(LogUploadcallBack);
            JsonLogUtils.encryptLogUpload(LogUploadcallBack);
            return;

        }


        // In a group, outside draft display, the member picker opens whenever Tools.getNumChar
        // returns false for the text.
        if (!Tools.getNumChar(s.toString()) && modleChat.isGroup() && !editDraft) {//@群成员
            startRemindMember();
        }
        // Text longer than 5000 characters after trimming is replaced with its first 4999
        // characters, and a toast names the limit.
        if (content.length() > 5000) {

            getView().setEditContent(content.substring(0, 4999));
            IMUtils.showToast(getView(), "你最多可输入5000字");
        }
        // Phrase suggestions follow the current text, except for the text that showDraft just put
        // in.
        if (!editDraft) { //显示草稿时不去匹配
            ArrayList<String> word = modleChat.matchPhrase(content);
            getView().setAutoCompletePhraseData(word, content);

        }

        // editDraft suppresses only the first afterTextChanged after getDraft's showDraft, and
        // every later edit is handled normally.
        editDraft = false;


    }

    /**
     * Reports only a successful upload, and only while the activity is alive. Failures are silent.
     */
    IMResultCallBack LogUploadcallBack = new IMResultCallBack<Boolean>() {
        @Override
        public void onSucceed(Boolean isSuccess) {
            if (isSuccess) {
                if (getView() != null && !getView().isFinishing()) {
                    IMUtils.showToast(getView(), "上传日志文件到im服务器成功");
                }
            }

        }

        @Override
        public void onFailed(String error) {

        }
    };

    @Override
    public void onClick(View v) {

        // While recording, every click is ignored, so no other action runs while the recording
        // popup is up.
        if (inRecording) {
            return;
        }

        if (v.getId() == R.id.ll_header_right) {
            getView().startActivity(modleChat.getSettingIntent());

        } else if (v.getId() == R.id.ll_header_left) {

            close();

        } else if (v.getId() == R.id.btn_sub) {


            if (isSend()) {

                // isSend checks the network first. Empty text or text rejected by
                // judgeIllegalChatContent shows a toast and leaves the edit box as it was.
                String content = getView().getEditContent();
                if (IMStringUtils.isNullOrEmpty(content)) {
                    IMUtils.showToast(getView(), "发送的内容不能为空！");
                    return;
                }

                String message = ChatManager.getInstance().getImuiInterfaces().judgeIllegalChatContent(content);
                if (!IMStringUtils.isNullOrEmpty(message)) {
                    IMUtils.showToast(getView(), message);
                    return;
                }

                // The box is cleared before the message is built, and the send goes through
                // addMessageToList.
                getView().setEditContent("");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("command", "chat");
                hashMap.put("message", content);

                String atlist = null;
                // atlist joins usernames with commas. Each name is prefixed with ",", and the
                // leading comma is dropped, so ",u1,u2" becomes "u1,u2", in HashMap iteration
                // order. The map is cleared so mentions apply to this message only.
                if (remindName.size() > 0) {

                    StringBuilder builder = new StringBuilder();
                    for (String key : remindName.keySet()) {

                        builder.append(",");
                        builder.append(remindName.get(key));

                    }

                    atlist = builder.substring(1);
                    remindName.clear();

                }

                QuoteChat quoteChat = modleChat.getQuoteChat();
                // msgContent is attached only when there are mentions or a quote, and it then
                // carries both fields.
                if (!IMStringUtils.isNullOrEmpty(atlist) || quoteChat != null) {

                    MessageContent messageContent = new MessageContent();
                    messageContent.quote = quoteChat;
                    messageContent.atlist = atlist;
                    hashMap.put("msgContent", JSON.toJSONString(messageContent));

                }

                IMChat chat = addMessageToList(modleChat.getCurrentChat(), hashMap);
                // The quote applies to one message and is cleared once it is sent.
                quoteChat(null);

                // When an assistant answer was pasted and then edited, a second
                // "assistant_replace" message carries the card with the sent text as its answer.
                // An unchanged answer sends nothing extra. The paste is forgotten in finally, even
                // if parsing fails.
                if (pasteAssistantChat != null) {

                    try {

                        AssistantCardContent assistantCardContent = JSON.parseObject(pasteAssistantChat.msgContent, AssistantCardContent.class);

                        if (assistantCardContent != null && IMUtils.isAssistantQA(chat) && !content.equals(IMUtils.getAssistantAnswer(pasteAssistantChat))) {

                            assistantCardContent.answer = content;
                            HashMap<String, String> assistantReplaceHash = new HashMap<>();
                            assistantReplaceHash.put("command", "assistant_replace");
                            assistantReplaceHash.put("msgContent", JSON.toJSONString(assistantCardContent));
                            addMessageToList(modleChat.getCurrentChat(), assistantReplaceHash);

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    } finally {

                        pasteAssistantChat = null;

                    }

                }

            }
        } else if (v.getId() == R.id.ib_chat_add) {

            // Works as a toggle. Tapping the more button again returns to word mode and refreshes
            // phrase suggestions for the current text. The voice and emoji buttons below behave
            // the same way.
            if (inputType == INPUTTYPE_MORE) {
                inputType = INPUTTYPE_WORD;
                getView().wordsVisable();

                String content = getView().getEditContent();
                ArrayList<String> word = modleChat.matchPhrase(content);
                getView().setAutoCompletePhraseData(word, content);

            } else {

                inputType = INPUTTYPE_MORE;
                getView().moreVisable();

            }

        } else if (v.getId() == R.id.iv_chat_list_word_voice) {
            if (inputType == INPUTTYPE_VOICE) {
                inputType = INPUTTYPE_WORD;
                getView().wordsVisable();

                String content = getView().getEditContent();
                ArrayList<String> word = modleChat.matchPhrase(content);
                getView().setAutoCompletePhraseData(word, content);

            } else {
                // Opening the voice panel records an analytics event, and the emoji panel below
                // does the same.
                FUTAnalytics.trackEvent("底部-发送语音-icon", new HashMap<String, String>());
                inputType = INPUTTYPE_VOICE;
                getView().voiceVisable();

            }

        } else if (v.getId() == R.id.ib_chat_emoji) {

            if (inputType == INPUTTYPE_EMOJI) {
                inputType = INPUTTYPE_WORD;
                getView().wordsVisable();
                String content = getView().getEditContent();
                ArrayList<String> word = modleChat.matchPhrase(content);
                getView().setAutoCompletePhraseData(word, content);

            } else {
                FUTAnalytics.trackEvent("底部-发送表情-icon", new HashMap<String, String>());
                inputType = INPUTTYPE_EMOJI;
                getView().emojiVisable();
                // Expression groups are reloaded each time the emoji panel opens, and
                // WHAT_SHOW_EXPRESSIONS hands them to the view.
                getExpression();
            }

        } else if (v.getId() == R.id.ll_newchatbar) {

            getView().showNewUnreadChat();

        } else if (v.getId() == R.id.ll_unreadbar) {

            // The unread bar hides itself by showing 0 and scrolls to the divider before the first
            // unread message.
            getView().showUnreadCount(0, null);
            getView().scrollToUnreadDivider(modleChat.getAllUnread());

        } else if (v.getId() == R.id.tv_multiselect_transmit) {

            if (multiSelectMap.size() > 0) {

                // Forwarding needs at least one selected message. The choice window then resets
                // multi-select when it closes.
                showTransmoreWindow();

            } else {

                IMUtils.showToast(getView(), "请至少选择一条");

            }

        } else if (v.getId() == R.id.tv_header_right) {

            // The header's right button cancels multi-select and hides the selection boxes.
            listShowState = LISTSHOWSTATE_NOMAL;

            multiSelectMap.clear();
            getView().getAdapter().notifyDataSetChanged();


            getView().showMultiSelectView(false);

        } else if (v.getId() == R.id.ll_custom_header) {

            customButton.onClicked(getView());

        } else if (v.getId() == R.id.rl_cancelquote) {

            quoteChat(null);

        }


    }

    protected void onEditTouchDown() {

        // Touching the edit box returns to word mode and refreshes phrase suggestions for the
        // current text.
        inputType = INPUTTYPE_WORD;
        getView().wordsVisable();

        String content = getView().getEditContent();
        ArrayList<String> word = modleChat.matchPhrase(content);
        getView().setAutoCompletePhraseData(word, content);


    }


    @Override
    public boolean onLongClick(View view) {


        // Long clicks are consumed while recording and passed on otherwise.
        return inRecording;
    }

    @Override
    public void onRefresh() {
        // Each refresh loads one older page. page is incremented before the thread reads it.
        page++;
        new RecorderThread().start();
    }


    /**
     * When sensorManager change
     */

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only while a voice message is playing. Sensor readings at other times leave audio
        // routing and the screen alone.
        if (null == voiceDecoder) return;
        if (voiceDecoder.isPlaying()) {//播放时要切换

            // A reading equal to the sensor's maximum range is taken as far from the ear, and
            // anything lower as near.
            if (event.values[0] == mSensor.getMaximumRange()) {


                audioManager.setMode(AudioManager.MODE_NORMAL);


            } else {

                // Near the ear, the voice-call stream is used, so the volume keys control the
                // earpiece level.
                getView().setVolumeControlStream(android.media.AudioManager.STREAM_VOICE_CALL);

                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            // Far: loudspeaker, if allowed, and the screen lock is released. Near: earpiece, and
            // the proximity lock turns the screen off.
            if (event.values[0] == mSensor.getMaximumRange()) {
                changeToSpeaker();
                setScreenOn();
            } else {
                changeToReceiver();
                setScreenOff();


            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {


    }

    @Override
    public void onViewScroll() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A further down event while recording is consumed and starts nothing.
                if (inRecording) {
                    return true;
                }

                if (R.id.btn_chat_list_voice_btn_word == view.getId()) {


                    // Stops any playback or earlier recording before a new recording starts.
                    stopMedia();

                    // If permissions are missing, they are requested, and the touch is still
                    // consumed without recording. The user has to press again after granting.
                    if (requestVoicePermission()) {

                        inRecording = true;
                        getView().setRecordPressed(true);
                        touchDownY = motionEvent.getY();

                        state = 1;// 用来恢复成正常录制状态

                        // A new voice file is created in the cache, and its full path is given to
                        // the popup, which records into it.
                        String voiceFileName = ChatFileCacheManager.getInstance().createVoiceFile();


                        String voiceFileUrl = ChatFileCacheManager.getInstance().getVoicePath() + File.separator + voiceFileName;
                        LayoutInflater inflater = (LayoutInflater) getView().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        View contentView = inflater.inflate(R.layout.zxchat_recorde_popupwin, null);

                        recorderPopupWindow = new RecorderPopupWindow(contentView, voiceFileUrl, recordeListener);
                        recorderPopupWindow.showAtLocation(getView().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        recorderPopupWindow.startRecord();

                    }
                    return true;

                } else if (view.getId() == R.id.et_keywored) {
                    // Without a break, this event falls through the MOVE and UP cases. Their
                    // voice-button checks fail for the edit box, so the method returns false and
                    // the edit box handles the touch itself.
                    onEditTouchDown();

                }
            case MotionEvent.ACTION_MOVE:
                if (R.id.btn_chat_list_voice_btn_word == view.getId()) {
                    touchMoveY = motionEvent.getY();

                    // Dragging up by more than 2.5 button heights arms cancellation. For example,
                    // a 100px button pressed at y=500 and moved to y=240 gives 260 > 250. Moving
                    // back under the threshold resumes normal recording.
                    if (touchDownY - touchMoveY > (view.getHeight() * 2.5)) {
                        if (recorderPopupWindow != null && state == 1) {
                            recorderPopupWindow.preparecancel();
                            state = 2;
                        }
                    } else {
                        if (state == 2) {
                            if (recorderPopupWindow != null) {
                                recorderPopupWindow.showRecording();
                                state = 1;
                            }
                        }
                    }
                    return true;
                }


            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:


                // On release, state 2 discards the recording through interrupt. Otherwise
                // stopRecord ends it, and recordeListener.onComplete receives the length and path.
                if (R.id.btn_chat_list_voice_btn_word == view.getId()) {

                    inRecording = false;
                    getView().setRecordPressed(false);
                    if (recorderPopupWindow != null) {

                        if (state == 2) {
                            // 取消录制
                            recorderPopupWindow.interrupt();
                            recorderPopupWindow.dismiss();

                        } else {
                            // 录制完成
                            recorderPopupWindow.stopRecord();

                        }
                    }
                    return true;
                }

        }
        return false;
    }


    /*******************************异步线程（更新UI）************************/
    boolean editDraft = false;
    /**
     * Receives the IMCore connection state as an Integer. It is registered in start and removed in
     * stop.
     */
    protected Observer netStateObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {

            getView().refreshNetState((Integer) data);

        }
    };
    /**
     * Handles result maps from the send-callback manager. A "movetoteam" command shows the success
     * toast and closes the chat. Without a command, a non-empty "result" text is shown and the
     * progress dialog closed.
     */
    protected Observer sendCallbackObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {

            Map<String, String> map = (Map<String, String>) data;
            String command = map.get("command");

            if (command != null) {

                if ("movetoteam".equals(command)) {
                    getView().toastAndCancelProgress("添加成功");
                    close();

                }

            } else {

                String message = map.get("result");
                if (!IMStringUtils.isNullOrEmpty(message)) {
                    getView().toastAndCancelProgress(message);
                }

            }

        }
    };
    /**
     * True while the screen is in front. initialize and resume set it, pause clears it, and
     * newChatObserver reads it.
     */
    protected volatile AtomicBoolean showNewComeMessage = new AtomicBoolean(true);

    /**
     * Handles chats from the IM receive manager. RecorderThread registers it, and close removes
     * it.
     */
    protected Observer newChatObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {

            if (!(getView() == null || getView().isFinishing()) && data != null) {


                IMChat chat = (IMChat) data;
                // receivedNewChat returns a ready message when the model handles the chat itself.
                // That message is posted as it is.
                Message message = modleChat.receivedNewChat(chat);
                if (message != null) {

                    handler.sendMessage(message);

                } else {

                    // Otherwise refreshes are debounced. Each chat cancels the pending
                    // WHAT_RECEIVED_NEW_MESSAGE and reposts it 500 ms later, so ten chats arriving
                    // within 500 ms give one showNewChat. While paused, the refresh is dropped,
                    // and resume catches up.
                    if (showNewComeMessage.get()) {

                        handler.removeMessages(WHAT_RECEIVED_NEW_MESSAGE);
                        handler.sendEmptyMessageDelayed(WHAT_RECEIVED_NEW_MESSAGE, 500);

                    } else {

                        handler.removeMessages(WHAT_RECEIVED_NEW_MESSAGE);

                    }
                }
            }
        }
    };

    /**
     * Status events keyed by messagekey update the matching row in place and post
     * WHAT_SEND_STATE_CHANGED with its position. Events for rows no longer shown are ignored.
     */
    protected Observer sendChatObserver = new Observer() {
        @Override
        public void update(Observable observable, Object object) {

            if (!(getView() == null || getView().isFinishing()) && object != null) {

                HashMap<String, Object> map = (HashMap<String, Object>) object;

                String status = (String) map.get("status");
                String messageKey = (String) map.get("messagekey");

                if (!IMStringUtils.isNullOrEmpty(status) && !IMStringUtils.isNullOrEmpty(messageKey)) {

                    // The falg values set here are sendSucceed "1", sendFailed "2", compressStart
                    // "4", compressSucceed "3" and uploadSucceed "0". resendMessage uses the same
                    // "4", "3" and "0" before compress-upload, upload and plain send.
                    if ("sendSucceed".equals(status)) {

                        int position = getListChatWithMessageKey(messageKey);

                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            chat.falg = "1";
                            // The time from the event replaces the local send time when one is
                            // given.
                            String messagetime = (String) map.get("messagetime");
                            if (!IMStringUtils.isNullOrEmpty(messagetime)) {
                                chat.messagetime = messagetime;
                            }

                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }

                    } else if ("sendFailed".equals(status)) {

                        int position = getListChatWithMessageKey(messageKey);

                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            chat.falg = "2";


                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }

                    } else if ("compressStart".equals(status)) {

                        int position = getListChatWithMessageKey(messageKey);

                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            chat.falg = "4";


                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }


                    } else if ("compressSucceed".equals(status)) {

                        int position = getListChatWithMessageKey(messageKey);

                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            chat.falg = "3";


                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }


                    } else if ("uploadSucceed".equals(status)) {

                        int position = getListChatWithMessageKey(messageKey);
                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            chat.falg = "0";
                            // After an upload, the row's text and content are replaced with the
                            // values carried by the event.
                            chat.message = (String) map.get("message");
                            chat.msgContent = (String) map.get("msgContent");

                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }

                    } else if ("uploadProgress".equals(status)) {


                        int position = getListChatWithMessageKey(messageKey);
                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            // The percent entry is cast to Integer, so the event must carry it as
                            // an Integer.
                            chat.uploadProgress = (Integer) map.get("percent");


                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }

                    } else if ("downloadFileSucceed".equals(status)) {


                        int position = getListChatWithMessageKey(messageKey);

                        if (position >= 0) {

                            IMChat chat = getView().getAdapter().getList().get(position);
                            // Only the row's dataname changes, and the redraw picks it up.
                            chat.dataname = (String) map.get("dataname");

                            Message message = handler.obtainMessage(WHAT_SEND_STATE_CHANGED);
                            message.arg1 = position;
                            handler.sendMessage(message);

                        }

                    }
                }
            }
        }
    };
    protected RecorderPopupWindow.OnRecordeListener recordeListener = new RecorderPopupWindow.OnRecordeListener() {
        @Override
        public void onComplete(int audioTime, String path) {


            // An audioTime below 2 counts as too short. The popup shows its too-fast state and is
            // dismissed 1000 ms later, and nothing is sent.
            if (2 > audioTime) {

                recorderPopupWindow.toofast();
                // The popup is captured here, so the delayed dismiss closes this window even if
                // recorderPopupWindow has been replaced or nulled by then.
                final RecorderPopupWindow tooShort = recorderPopupWindow;
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        if (tooShort != null) {

                            tooShort.dismiss();
                        }


                        return true;
                    }
                }).sendEmptyMessageDelayed(0, 1000);


            } else {


                recorderPopupWindow.dismiss();

                // A null map from the model means the recording could not be used, and it is
                // reported as a refused recording permission.
                HashMap<String, String> map = modleChat.getVoiceSendMap(audioTime, path);
                if (map != null) {

                    IMChat chat = addMessageToList(modleChat.getCurrentChat(), map);
                    // After the row is added, the voice file is uploaded and the message sent
                    // through the controller.
                    IMMessageController.uploadAndSendMessage(chat);

                } else {


                    IMUtils.showToast(getView(), "录音失败，录音权限被拒绝");
                }


            }


        }

        @Override
        public void onException(Exception e) {

            // Any recording exception is reported the same way as a refused permission.
            IMUtils.showToast(getView(), "录音失败，录音权限被拒绝");

        }
    };

    @Override
    public IMChat addMessageToList(final IMChat currentChat, HashMap<String, String> map) {
        // The map's command decides which Command handles the message. The model builds the full
        // outgoing IMChat from the map and the current chat.
        IMChat instruction = IMStringUtils.getChatForMap(map);
        Command commandObject = CommandControl.getCommandEntityByCommand(instruction);
        IMChat imChat = modleChat.constructChatForSend(commandObject, currentChat, map);

        ChatItemAdapter adapter = getView().getAdapter();
        ArrayList<IMChat> list = adapter.getList();
        // The row is appended at the end and the list scrolled to it, and the model's current
        // index grows with it.
        list.add(imChat);

        modleChat.increaseCurrentIndex();
        adapter.notifyDataSetChanged();
        int size = list.size();
        getView().setSelect(size - 1);

        if (IMStringUtils.isNullOrEmpty(imChat.msgContent) && "chat".equals(imChat.chatinstruction) && Tools.isOnlyUrl(imChat.message)) {

            String httpUrl = imChat.message.startsWith("www.") && (imChat.message.endsWith(".com") || imChat.message.contains(".com/")) ? "http://" + imChat.message : imChat.message;
            getParsedUrlInfo(imChat, httpUrl);

        } else {
            // A command whose view sends the message itself is only added here.
            if (!commandObject.isSendByView()) {
                sendMessage(imChat);
            }
        }

        return imChat;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        getView().startActivityForResult(intent, requestCode);

    }

    @Override
    public void showPopWindow(PopupWindow popupWindow, int gravity, int left, int top) {

        popupWindow.showAtLocation(getView().getWindow().getDecorView(), gravity, left, top);

    }

    public boolean requestVoicePermission() {

        // Returns true only when both audio and storage permission are held. Otherwise it requests
        // them under the voice code and returns false, so the current press does not record.
        String[] permissionList = new String[]{android.Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        boolean result = PhoneTailorManager.checkPermission(getView(), permissionList);


        if (!result) {

            ishavePermission = !result;

            ActivityCompat.requestPermissions(getView(),
                    permissionList,
                    MY_PERMISSIONS_REQUEST_PERMISSION_VOICE);
            return false;

        } else {

            return true;

        }
    }

    @Override
    public void recognizeVoice(final IMChat chat) {


        // Marks the row to show the recognition area, records that in the model and scrolls to it
        // before any result exists.
        if (!IMStringUtils.isNullOrEmpty(chat.messagekey)) {

            final int position = getListChatWithMessageKey(chat.messagekey);
            if (position >= 0) {

                final IMChat imChat = getView().getAdapter().getList().get(position);
                imChat.showVoiceRecognitionInfo = true;
                modleChat.setRecognized(imChat.messagekey, imChat.messagetime);
                getView().getAdapter().notifyDataSetChanged();
                getView().setSelect(position);


                // Recognition runs on a new thread only when no result is stored in messageInfos.
                // Otherwise the stored text is shown.
                if (IMStringUtils.isNullOrEmpty(chat.messageInfos)) {


                    new Thread() {
                        @Override
                        public void run() {

                            recognize(imChat);
                        }
                    }.start();

                }


            }

        }

    }

    @Override
    public void pasteAssistantMessage(IMChat chat) {

        // The pasted chat is kept so onClick can compare the sent text with the original answer.
        this.pasteAssistantChat = chat;
        String content = IMUtils.getAssistantAnswer(chat);
        inputType = INPUTTYPE_WORD;
        getView().wordsVisable();
        getView().showDraft(content);

    }

    @Override
    public void sendAssistantMessage(IMChat chat) {

        // Sends the assistant's answer unchanged as a plain text message.
        HashMap<String, String> map = new HashMap<>();
        map.put("command", "chat");
        map.put("message", IMUtils.getAssistantAnswer(chat));
        addMessageToList(modleChat.getCurrentChat(), map);

    }

    @Override
    public void replaceAssistantMessage(IMChat chat) {

        try {

            // Opens the editor for an existing card. operate is 1 when questionType is "0" and 0
            // otherwise. The random paramUUID links the intent with the event-bus post in stop,
            // and a parse failure shows a toast instead.
            AssistantCardContent content = JSON.parseObject(chat.msgContent, AssistantCardContent.class);

            if (content != null) {

                param = new SaveAssistantQAParam(content);
                param.paramUUID = UUID.randomUUID().toString();
                param.operate = "0".equals(content.questionType) ? 1 : 0;
                Intent intent = new Intent(getView(), ChatWelcomeEditQuestionsAcitity.class);
                intent.putExtra("paramUUID", param.paramUUID);
                getView().startActivity(intent);

            }


        } catch (Exception e) {

            IMUtils.showToast(getView(), "替换失败");

        }

    }

    @Override
    public void saveAssistantMessage(IMChat chat) {

        if (getView() == null || getView().isFinishing()) {

            return;

        }


        // Collects answers for the tapped question. Starting at the tapped message, which is
        // included, outgoing assistant Q&A messages are gathered, up to 10.
        param = new SaveAssistantQAParam();
        param.question = chat.message;
        param.answers = new ArrayList<>();

        ArrayList<IMChat> list = getView().getAdapter().getList();
        boolean ref = false;
        String firstAnswer = "";
        for (int i = 0; i < list.size(); i++) {

            IMChat item = list.get(i);
            if (chat.messagekey.equals(item.messagekey)) {
                ref = true;
            }
            if (ref) {
                if (item.isComMsg == 0 && IMUtils.isAssistantQA(item)) {

                    if (item.message.length() > firstAnswer.length()) {
                        firstAnswer = item.message;
                    }
                    param.answers.add(item.message);

                }

            }

            // Collection stops as soon as 10 answers are held. The check runs after every row,
            // whether or not it added one.
            if (param.answers.size() == 10) {
                break;
            }

        }

        // The longest answer is moved to the front. ["ab","abcd","a"] becomes ["abcd","ab","a"].
        // remove drops only the first equal string, so a duplicate of the longest stays in its
        // place.
        if (param.answers.size() > 0) {
            param.answers.remove(firstAnswer);
            param.answers.add(0, firstAnswer);
        }

        param.operate = 0;
        param.paramUUID = UUID.randomUUID().toString();


        Intent intent = new Intent(getView(), ChatWelcomeEditQuestionsAcitity.class);
        intent.putExtra("paramUUID", param.paramUUID);
        getView().startActivity(intent);

    }

    @Override
    public void reEditRecalledMessage(String more) {

        // Appends the recalled text to whatever is already in the edit box.
        getView().setEditContent(getView().getEditContent() + more);

    }

    @Override
    public void reparseLink(final IMChat chat) {
        final String httpUrl = chat.message.startsWith("www.") && (chat.message.endsWith(".com") || chat.message.contains(".com/")) ? "http://" + chat.message : chat.message;

        if (Arrays.asList(getView().getResources().getTextArray(R.array.unparse_suffixes)).contains(httpUrl.substring(httpUrl.lastIndexOf(".")))) {
            return;
        }

        getView().showProgress("正在加载");


        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<ParsedURLInfo>() {

            @Override
            public ParsedURLInfo call() throws Exception {
                return modleChat.getParsedURLInfoByURL(httpUrl);
            }
        })).subscribe(new IMBaseObserver<ParsedURLInfo>() {


            @Override
            public void onNext(ParsedURLInfo parsedURLInfo) {
                super.onNext(parsedURLInfo);

                getView().cancelProgress();
                // Only parseStatus "1" counts as parsed. The model saves the new content, and the
                // list is redrawn.
                if (parsedURLInfo != null && "1".equals(parsedURLInfo.parseStatus)) {

                    chat.msgContent = JSON.toJSONString(parsedURLInfo);
                    modleChat.updateMsgContent(chat, chat.msgContent);

                    if (!(getView() == null || getView().isFinishing())) {
                        getView().getAdapter().notifyDataSetChanged();
                    }

                } else {


                    getView().toastAndCancelProgress("链接解析失败，请稍后重试");

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getView().cancelProgress();
            }

        });

    }

    @Override
    public void quoteChat(IMChat chat) {

        if (chat != null) {

            modleChat.setQuoteChat(chat);

            QuoteChat quoteChat = modleChat.getQuoteChat();
            // The quote bar shows the quoted sender and the command's description of the message,
            // joined by ":".
            IMChat quoted = quoteChat.toIMChat();

            Command commandEntityByCommand = CommandControl.getCommandEntityByCommand(quoted);
            String description = commandEntityByCommand.getDescription(quoted);

            getView().setQuote(quoteChat.agentname + ":" + description);

            // Quoting switches to word mode so the reply can be typed.
            inputType = INPUTTYPE_WORD;
            getView().wordsVisable();
        } else {

            modleChat.setQuoteChat(null);
            getView().setQuote(null);

        }

    }

    @Override
    public String getCustomSource() {
        return modleChat.getCustomSource();
    }

    /**
     * Runs on the thread started by recognizeVoice and returns results through the handler.
     */
    protected void recognize(final IMChat chat) {

        if (!IMStringUtils.isNullOrEmpty(chat.message)) {

            // The voice path is the text before the first ";" of the message.
            String voicePath = chat.message.split(";")[0];

            if (!IMStringUtils.isNullOrEmpty(voicePath)) {

                VoiceTranslateResultEntity entity = ChatHttpApi.voiceTranslate(voicePath, chat.messagekey);
                // Success requires ret_code 1, data present and non-empty voicecontent. Anything
                // else falls through to the failure path below.
                if (entity != null && entity.ret_code == 1 && entity.data != null && !IMStringUtils.isNullOrEmpty(entity.data.voicecontent)) {

                    String messageInfoJson = JSON.toJSONString(entity.data);
                    // The result JSON and state "3" are stored in the database, so later views
                    // show the stored text and recognizeVoice skips the request.
                    ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "messageInfos", messageInfoJson);
                    ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "state", "3");

                    int position = getListChatWithMessageKey(chat.messagekey);

                    if (position >= 0) {

                        IMChat imChat = getView().getAdapter().getList().get(position);
                        imChat.messageInfos = messageInfoJson;
                        imChat.state = "3";
                        Message message = handler.obtainMessage(WHAT_VOICE_RECOGNITION_SUCCEED);
                        message.arg1 = position;
                        handler.sendMessage(message);

                    } else {


                        // When the row has left the list, the model is told recognition failed
                        // even though a result was stored.
                        modleChat.recognizedFailed(chat.messagekey);


                    }

                    return;

                }

            }

        }

        // On failure the recognition area is hidden again, and WHAT_VOICE_RECOGNITION_FAILED shows
        // the toast.
        Message message = handler.obtainMessage(WHAT_VOICE_RECOGNITION_FAILED);
        modleChat.recognizedFailed(chat.messagekey);
        int position = getListChatWithMessageKey(chat.messagekey);
        if (position >= 0) {

            getView().getAdapter().getList().get(position).showVoiceRecognitionInfo = false;
            message.arg1 = position;


        }
        handler.sendMessage(message);

    }

    @Override
    public void setSpecialInputView(BaseChatSpecialInputItemView currentSendSpecialInput) {
        this.currentSendSpecialInput = currentSendSpecialInput;
    }

    @Override
    public void showFastReply() {

        // Opens the fast-reply panel with replies loaded from the model.
        inputType = INPUTTYPE_FASTREPLY;
        getView().frVisable(modleChat.loadFastReplys());
    }

    @Override
    public void onBaseChatGridItemViewClicked(BaseChatGridItemView item, int position) {

        // Checks the item's permissions first. When any is missing, the item and position are
        // saved and the request answered in onRequestPermissionsResult.
        String[] permissionList = item.requestPermisions();


        boolean result = PhoneTailorManager.checkPermission(getView(), permissionList);


        if (!result) {

            ishavePermission = !result;

            requestPermissionPosition = position;
            requestPermissionGridItemView = item;
            ActivityCompat.requestPermissions(getView(),
                    item.requestPermisions(),
                    MY_PERMISSIONS_REQUEST_PERMISSION);

            return;

        }

        // A true result means the item has started another activity and waits for its result, so
        // it is kept as currentSendView. The panels close in both cases.
        if (item.beforeChatActivityGridViewOnActivityResult(modleChat.getCurrentChat(), position)) {

            inputType = INPUTTYPE_WORD;
            getView().closeAllInput();
            currentSendView = item;

        } else {

            inputType = INPUTTYPE_WORD;
            getView().closeAllInput();
            currentSendView = null;

        }


    }

    @Override
    public GroupInfo getCurrentGroupInfo() {


        return modleChat.getImChatGroup();
    }

    @Override
    public void startRemindMember() {

        final Intent intent = new Intent(getView(), ChatSelectRemindList.class);
        intent.putExtra("serverid", modleChat.getCurrentChat().groupid);
        // isManager is true for group role "1" or "2", and false without group info.
        intent.putExtra("isManager", modleChat.getImChatGroup() != null ? ("1".equals(modleChat.getImChatGroup().role) || "2".equals(modleChat.getImChatGroup().role)) : false);

        // A random key ties this launch to the event bus, and intentParamStart receives the chosen
        // members.
        final String key = UUID.randomUUID().toString();
        intent.putExtra("paramUUID", key);
        ChatManager.getInstance().geteBus().register(this, "intentParam", key);
        getView().startSelectRemindListActivity(intent);

    }

    public void requestWriteStoragePermission() {

        String[] permissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Asks only when the permission is not yet granted, and the answer arrives in the storage
        // branch of onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getView(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getView(),
                    permissionList,
                    MY_PERMISSIONS_REQUEST_PERMISSION_STORAGE);

        }

    }

    @Override
    public void report(IMChat chat) {

        // Reporting a message reports its conversation partner, and the message itself is not
        // used.
        reportWeishang();

    }

    public class RecorderThread extends Thread {
        @Override
        public void run() {

            super.run();
            Message message = handler.obtainMessage(WHAT_GET_RECORD);

            // Loads the current page on this worker thread. The adapter's list is passed to the
            // model, and the result goes to onGetRecord through the handler.
            message.obj = modleChat.getRecord(getView().getAdapter().getList(), page);

            // The new-message observer is registered after each load. If close has already run,
            // which marks the handler finished, it is removed again so a closed chat stops
            // receiving.
            IMManager.getInstance().getChatMsgRevManager().addObserver(newChatObserver);
            if (handler.finished) {
                IMManager.getInstance().getChatMsgRevManager().deleteObserver(newChatObserver);
            }

            handler.sendMessage(message);
            // The read state is updated after the records are posted.
            modleChat.updateReadState();
        }
    }


    @Override
    public void mediaPlayStart(final IMChat mediaChat, int position) {

        // Only one voice plays at a time, so any earlier decoder is stopped and the previous
        // chat's play state reset.
        if (voiceDecoder != null) {
            voiceDecoder.stopPlay();
            voiceDecoder = null;
        }
        final ChatItemAdapter adapter = getView().getAdapter();
        if (playingChat != null) {

            playingChat.playState = 0;

        }


        // A message without a local file only has its row redrawn, and nothing plays.
        if (IMStringUtils.isNullOrEmpty(mediaChat.dataname)) {

            adapter.notifyDataSetChanged();

            return;

        }
        mediaChat.playState = 1;
        adapter.notifyDataSetChanged();

        // An incoming message that has not been played is marked "3" in memory and in the
        // database, which keeps getNextUnreadVoiceChat from choosing it again.
        if (mediaChat.isComMsg == 1 && !"3".equals(mediaChat.state)) {

            mediaChat.state = "3";
            ChatManager.getInstance().getChatDbManager().updateColum(mediaChat.messagekey, "state", "3");

        }


        playingChat = mediaChat;

        // The listeners reset the play state on error, completion and exception, so the row's
        // indicator always stops with the sound.
        voiceDecoder = new VoiceDecoder(mediaChat.dataname);
        voiceDecoder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mediaChat.playState = 0;
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        voiceDecoder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaChat.playState = 0;
                adapter.notifyDataSetChanged();
                // Completion moves on to the next unread incoming voice, which can replace
                // playingChat before the check below.
                getNextUnreadVoiceChat(mediaChat.messagekey);
                // The proximity lock is kept only while the next unread voice goes on playing.
                if (playingChat == mediaChat) {
                    setScreenOn();
                }
            }
        });

        voiceDecoder.setExceptionListener(new VoiceDecoder.ExceptionListener() {
            @Override
            public void onException(Exception e) {
                mediaChat.playState = 0;
                adapter.notifyDataSetChanged();
            }
        });

        voiceDecoder.startPlay();

    }

    @Override
    public void mediaPlayStop(IMChat mediaChat, int position) {

        // Clears the playing chat and releases any proximity lock before stopping the decoder.
        playingChat = null;
        setScreenOn();
        if (voiceDecoder != null) {
            voiceDecoder.stopPlay();
            voiceDecoder = null;
        }
        final ChatItemAdapter adapter = getView().getAdapter();

        mediaChat.playState = 0;


        if (position > 0) {

            adapter.notifyDataSetChanged();


        } else {

            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void remindMember(IMChat chat) {

        String userName = chat.form;

        // Builds the mention from the sender's nickname passed through deleteMH, or from the
        // sender's username when there is no nickname, and appends "@name " to the edit box.
        String nickName = IMStringUtils.isNullOrEmpty(chat.dbNickName) ? IMStringUtils.deleteMH(chat.form) : IMStringUtils.deleteMH(chat.dbNickName);

        String content = getView().getEditContent() + "@" + nickName + " ";

        getView().setEditContent(content);
        remindName.put(nickName, userName);

    }

    @Override
    public void resendMessage(IMChat imChat) {

        // A resend chooses its path from the command. A message that needs compression gets falg
        // "4", an upload-only message "3" and a plain message "0"; the value is written to the
        // database before the matching controller call, and sendChatObserver later moves it on.
        Command commandEntityByCommand = CommandControl.getCommandEntityByCommand(imChat);

        if (commandEntityByCommand.isNeedUpload(imChat)) {

            if (commandEntityByCommand.isNeedCompress(imChat)) {

                imChat.falg = "4";
                ChatManager.getInstance().getChatDbManager().updateColum(imChat.messagekey, "falg", imChat.falg);
                IMMessageController.compressUploadAndSendMessage(imChat);

            } else {

                imChat.falg = "3";
                ChatManager.getInstance().getChatDbManager().updateColum(imChat.messagekey, "falg", imChat.falg);
                IMMessageController.uploadAndSendMessage(imChat);

            }

        } else {

            imChat.falg = "0";
            ChatManager.getInstance().getChatDbManager().updateColum(imChat.messagekey, "falg", imChat.falg);
            IMMessageController.sendMessage(imChat);

        }


    }

    @Override
    public void cancelSend(final IMChat chat) {

        Command commandEntityByCommand = CommandControl.getCommandEntityByCommand(chat);

        // Only commands that support cancelling offer it, and the confirmation dialog resets
        // multi-select when it closes.
        if (commandEntityByCommand != null && commandEntityByCommand.isSupportCancelSend()) {

            getView().showConfirmDialogDialog("是否要中止发送该消息？", new ChatCustomDialog.OnCustomDialogClickListener() {
                @Override
                public void onLeftClick(ChatCustomDialog dialog) {

                    dialog.dismiss();

                }

                @Override
                public void onRightClick(ChatCustomDialog dialog) {

                    IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            // The cancel request runs on a background thread. Status 0 means it
                            // was stopped in time, and the message is then recalled.
                            return SendChatManager.getInstance().cancelSend(chat.messagekey);
                        }
                    })).subscribe(new IMBaseObserver<Integer>() {
                        @Override
                        public void onNext(Integer status) {
                            super.onNext(status);

                            if (status == 0) {

                                chatRecall(chat);

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A failed cancel is reported as already uploaded and to be recalled
                            // later.
                            IMUtils.showToast(getView(), "已上传成功,无法取消,请稍后撤回");
                        }
                    });
                    dialog.dismiss();

                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    listShowState = LISTSHOWSTATE_NOMAL;
                    multiSelectMap.clear();
                    getView().getAdapter().notifyDataSetChanged();
                    getView().showMultiSelectView(false);

                }
            });

        }

    }

    @Override
    public void sendMessage(IMChat imChat) {

        IMMessageController.sendMessage(imChat);

    }

    protected void showTransmoreWindow() {


        bottomPopWindow = new BottomPopWindow2(getView(), new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is merged forwarding, where the model combines the selection
                        // into one chat. Position 1 forwards the stored clones one by one, with
                        // the current chat passed back to the forward screen.
                        switch (position) {
                            case 0:

                                Intent intent = new Intent(getView(),
                                        IMTransmitActivity.class);

                                IMChat imChat = modleChat.getMultiTransSendMap(multiSelectMap);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("chat",
                                        imChat);
                                intent.putExtras(bundle);

                                getView().startActivity(intent);
                                break;

                            case 1:

                                ArrayList<IMChat> arrayList = new ArrayList<>();
                                for (String key : multiSelectMap.keySet()) {
                                    arrayList.add(multiSelectMap.get(key));
                                }
                                Intent intentToWeibo = new Intent(getView(),
                                        IMTransmitActivity.class);

                                Bundle b = new Bundle();
                                b.putSerializable("multiList",
                                        arrayList);
                                b.putSerializable("returnChat", modleChat.getCurrentChat());

                                intentToWeibo.putExtras(b);
                                getView().startActivity(intentToWeibo);
                                break;
                        }
                        bottomPopWindow.dismiss();
                    }
                }

                , "合并转发"
                , "逐条转发");

        // Closing the window by any means leaves multi-select and clears the selection.
        bottomPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                listShowState = LISTSHOWSTATE_NOMAL;
                multiSelectMap.clear();
                getView().getAdapter().notifyDataSetChanged();
                getView().showMultiSelectView(false);
            }
        });

        //显示窗口
        showPopWindow(bottomPopWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void messageCreateFailed(IMChat chat) {

        // Only redraws the list, and the message carries no position.
        handler.sendEmptyMessage(WHAT_SEND_STATE_CHANGED);

    }

    @Override
    public ArrayList<IMChatActivityTipView> getTipsViews() {

        ArrayList<IMChatActivityTipView> tipView = new ArrayList<>();

        // The report tip is always first, followed by any tips from the UI configuration.
        tipView.add(new IMChatActivityTipsViewReport(this));

        if (ChatManager.getInstance().getImuiConfigs().getImChatActivityTipViews() != null) {

            tipView.addAll(ChatManager.getInstance().getImuiConfigs().getImChatActivityTipViews());

        }

        return tipView;
    }

    protected void getShowData() {


        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                // The title comes as an array. Three entries fill all three title parts, two leave
                // the third null, and one leaves both others null.
                return modleChat.getTitleName();
            }
        }), getView()).subscribe(new IMBaseObserver<String[]>() {

            @Override
            public void onNext(String[] s) {
                super.onNext(s);

                if (!(getView() == null || getView().isFinishing())) {

                    if (s != null) {

                        if (s.length > 2) {

                            getView().showTitle(s[0], s[1], s[2]);

                        } else if (s.length > 1) {

                            getView().showTitle(s[0], s[1], null);

                        } else {
                            getView().showTitle(s[0], null, null);
                        }

                    }

                    if (modleChat.isGroup()) {

                        // The header's custom button comes from the UI interfaces for the group or
                        // the contact. Without one, the header background is reset and hidden.
                        customButton = ChatManager.getInstance().getImuiInterfaces().getChatActivityTopCustomButton(modleChat.getImChatGroup());

                    } else {

                        customButton = ChatManager.getInstance().getImuiInterfaces().getChatActivityTopCustomButton(modleChat.getImContact());
                    }


                    if (customButton != null) {
                        getView().setCustomHeadBg(customButton.getBackgroundResId(), customButton.getVisibility());
                    } else {
                        getView().setCustomHeadBg(0, false);
                    }
                }
            }

        });

    }

    protected void deleteChatTask(final IMChat chat) {

        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                // The row position is found before the model deletes the message. -1 is returned
                // when the row is missing or the deletion fails.
                int position = getListChatWithMessageKey(chat.messagekey);

                return position >= 0 && modleChat.deleteChat(chat) ? position : -1;

            }
        }), getView()).subscribe(new IMBaseObserver<Integer>() {
            @Override
            public void onNext(Integer status) {
                super.onNext(status);

                if (!(getView() == null || getView().isFinishing())) {

                    if (status >= 0) {//删除成功

                        getView().deleteRecord(status);

                        // The quote bar is cleared when the model's quote is gone, as happens when
                        // the quoted message is the one deleted.
                        if (modleChat.getQuoteChat() == null) {
                            getView().setQuote(null);
                        }

                    } else {

                        IMUtils.showToast(getView(), "删除失败");

                    }

                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (!(getView() == null || getView().isFinishing())) {

                    IMUtils.showToast(getView(), "删除失败");

                }
            }
        });

    }

    protected void getDraft() {

        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return modleChat.getDraft();
            }
        }), getView()).subscribe(new IMBaseObserver<String>() {

            @Override
            public void onNext(String s) {
                super.onNext(s);

                if (!(getView() == null || getView().isFinishing())) {

                    // Both flags are set before showDraft, so the text change it causes does not
                    // open the member picker or phrase matching, and close will save the draft
                    // again.
                    isDraft = true;
                    editDraft = true;
                    getView().showDraft(s);

                }

            }

        });

    }

    protected void getParsedUrlInfo(final IMChat imChat, final String httpUrl) {


        if (Arrays.asList(getView().getResources().getTextArray(R.array.unparse_suffixes)).contains(httpUrl.substring(httpUrl.lastIndexOf(".")))) {

            sendMessage(imChat);
            return;

        }

        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<ParsedURLInfo>() {

            @Override
            public ParsedURLInfo call() throws Exception {
                return modleChat.getParsedURLInfoByURL(httpUrl);
            }
        })).subscribe(new IMBaseObserver<ParsedURLInfo>() {

            @Override
            public void onNext(ParsedURLInfo parsedURLInfo) {
                super.onNext(parsedURLInfo);

                // The message is sent whatever the outcome: parsed content is stored first, while
                // a null result or an error sends it unchanged.
                if (parsedURLInfo != null) {

                    imChat.msgContent = JSON.toJSONString(parsedURLInfo);
                    modleChat.updateMsgContent(imChat, imChat.msgContent);

                    sendMessage(imChat);

                    if (!(getView() == null || getView().isFinishing())) {
                        getView().getAdapter().notifyDataSetChanged();
                    }

                } else {

                    sendMessage(imChat);

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                sendMessage(imChat);
            }

        });

    }

    protected void extraRecord() {


        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<ArrayList<IMChat>>() {
            @Override
            public ArrayList<IMChat> call() throws Exception {

                return modleChat.getExtraRecord();
            }
        }), getView()).subscribe(new IMBaseObserver<ArrayList<IMChat>>() {
            @Override
            public void onNext(ArrayList<IMChat> s) {
                super.onNext(s);

                // Only a non-empty extra list reaches the handler, which then closes the progress
                // dialog and shows the extra records.
                if (!(s == null || s.size() <= 0)) {

                    Message message = handler.obtainMessage(WHAT_GET_EXTRA_RECORD, s);
                    handler.sendMessage(message);

                }

            }
        });


    }

    @Override
    public void startPhraseConfig() {
        // Opens the phrase settings screen with the panels closed.
        inputType = INPUTTYPE_WORD;
        getView().closeAllInput();
        Intent intent = new Intent(getView(), ChatFastReplyActivity.class);
        getView().startActivity(intent);
    }

    @Override
    public void sendPhraseMessage(String phrase) {
        // Sends the chosen phrase as a plain text message and closes the panels.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "chat");
        hashMap.put("message", phrase);
        addMessageToList(modleChat.getCurrentChat(), hashMap);
        inputType = INPUTTYPE_WORD;
        getView().closeAllInput();
    }

    @Override
    public void completePhraseMessage(String word) {
        getView().setEditContent(word);
    }

    @Override
    public String getEditContent() {
        return getView().getEditContent();
    }

    @Override
    public void onEmojiEdit(String name) {
        getView().setEditContent(name);
    }

    @Override
    public void onGifSend(ExpressionEntity info) {

        // The entry with package id "101" and description "add" opens the custom expression
        // manager, and every other entry is sent as an emoji message.
        if ("101".equals(info.packageid) && "add".equals(info.description)) {

            IMCustomExpressionManagerActivity.start(getView());


        } else {
            sendExpressionGif(info);
        }
    }

    @Override
    public void loadGif() {


        // The expression service is started only when it is not already running.
        if (!IMUtils.isServiceRunning(getView(), LoadExpressionService.class.getName())) {
            Intent intent = new Intent(getView(), LoadExpressionService.class);
            getView().startService(intent);
        }

    }

    @Override
    public void onGifLongClick(ExpressionEntity info, View anchor) {

        showExpressionPreview(info, anchor);

    }


    private void showExpressionPreview(final ExpressionEntity expression, View anchor) {

        // One callback is shared by move and delete. It closes the progress dialog either way and
        // shows the message on failure.
        CustomExpressionUtils.Callback callback = new CustomExpressionUtils.Callback() {
            @Override
            public void succeed(ArrayList<ExpressionEntity> info) {


                cancelProgress();


            }

            @Override
            public void failed(String message) {
                cancelProgress();
                IMUtils.showToast(getView(), message);
            }
        };
        IMExpressionPreviewWindow imExpressionPreviewWindow = new IMExpressionPreviewWindow(
                getView(), expression, new IMExpressionPreviewWindow.Callback() {
            @Override
            public void move(ExpressionEntity expression) {

                showProgress();
                CustomExpressionUtils.moveExpression(expression, callback);
            }

            @Override
            public void delete(final ExpressionEntity expressionEntity) {

                // Deleting needs confirmation, and the progress dialog opens only after the
                // right-hand button.
                getView().showConfirmDialogDialog("确定删除？", new ChatCustomDialog.OnCustomDialogClickListener() {
                    @Override
                    public void onLeftClick(ChatCustomDialog customDialog) {
                        customDialog.dismiss();
                    }

                    @Override
                    public void onRightClick(ChatCustomDialog customDialog) {

                        customDialog.dismiss();

                        showProgress();

                        CustomExpressionUtils.deleteExpression(expressionEntity, callback);
                    }
                }, null);

            }
        });

        imExpressionPreviewWindow.showPreView(anchor);
    }

    @Override
    public void closeKeyboard() {

        // The voice panel stays open. Any other panel closes, and the screen returns to word mode.
        if (inputType == INPUTTYPE_VOICE) {
            return;
        }
        inputType = INPUTTYPE_WORD;
        getView().closeAllInput();
    }

    @Override
    public void getExpression() {


        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<ArrayList<ExpressionGroupEntity>>() {
            @Override
            public ArrayList<ExpressionGroupEntity> call() throws Exception {
                return modleChat.getExpressionGroups();

            }
        }), getView()).subscribe(new IMBaseObserver<ArrayList<ExpressionGroupEntity>>() {
            @Override
            public void onNext(ArrayList<ExpressionGroupEntity> s) {
                super.onNext(s);

                if (!(getView() == null || getView().isFinishing())) {


                    // The groups go through the handler, so the view is set only while the handler
                    // is not finished.
                    Message message = new Message();
                    message.what = WHAT_SHOW_EXPRESSIONS;
                    message.obj = s;
                    handler.sendMessage(message);
                }

            }
        });


    }


    protected void recall(final IMChat preRecalledMessage) {

        // editEnabled is read before constructRecallChat changes chatinstruction to "recall_ret",
        // and only text messages are editable.
        final boolean editEnabled = "chat".equals(preRecalledMessage.chatinstruction);


        IMBaseLoader.observe(IMLoader.chatRecall(preRecalledMessage.messagekey, preRecalledMessage.groupid).subscribeOn(Schedulers.io()).map(new Function<SimpleResultEntity, IMChat>() {
            @Override
            public IMChat apply(SimpleResultEntity simpleResultEntity) throws Exception {
                if (simpleResultEntity != null) {

                    // The server accepts the recall only with ret_code 1 and data "true". The
                    // message is then turned into its recall placeholder on the io thread.
                    if (simpleResultEntity.ret_code == 1 && "true".equals(simpleResultEntity.data)) {

                        constructRecallChat(preRecalledMessage);
                        return preRecalledMessage;
                    }
                }
                return null;
            }
        }), getView()).subscribe(new IMBaseObserver<IMChat>() {
            @Override
            public void onNext(IMChat imChat) {
                super.onNext(imChat);
                Message message = new Message();
                message.what = WHAT_RECALL_CHAT;

                // Text messages are marked "recall_edit", and the handler keeps those in the list
                // even when recall messages are configured to be hidden.
                if (editEnabled) {

                    imChat.chatinstruction = "recall_edit";

                }

                message.obj = imChat;
                handler.sendMessage(message);


            }

            @Override
            public void onError(Throwable e) {
                // An error posts a message with no object, so the handler shows the recall-failed
                // toast.
                super.onError(e);
                Message message = new Message();
                message.what = WHAT_RECALL_CHAT;
                handler.sendMessage(message);

            }
        });

    }

    /** Kept here: getGroupActives holds its callback only weakly, so a collection before the answer dropped it. */
    private IMResultCallBack<ArrayList<GroupActivitiesEntity.GroupActivity>> groupActivitiesCallBack;

    protected void getGroupActivities() {


        // Activities are loaded for groups only. The callback is held in groupActivitiesCallBack
        // while the request runs, and only a non-empty result is posted.
        if (modleChat.isGroup()) {

            IMGroupController.getGroupActives(modleChat.getImChatGroup().groupid, groupActivitiesCallBack = new IMResultCallBack<ArrayList<GroupActivitiesEntity.GroupActivity>>() {
                @Override
                public void onSucceed(ArrayList<GroupActivitiesEntity.GroupActivity> result) {
                    if (!(getView() == null || getView().isFinishing())) {
                        if (result != null && result.size() > 0) {

                            Message msg = handler.obtainMessage(WHAT_SHOW_GROUP_ACTIVITIES, result);
                            handler.sendMessage(msg);

                        }

                    }


                }

                @Override
                public void onFailed(String errorMessage) {


                }


            }, getView());

        }


    }

    protected void getUserState() {


        // User state is loaded for single chats only. A failing department-info sync is swallowed
        // so the state lookup still goes ahead.
        if (!modleChat.isGroup()) {

            IMBaseLoader.observe(IMLoader.getUserState(modleChat.getChatToUsername()).subscribeOn(Schedulers.io()).map(new Function<SimpleResultEntity, String>() {
                @Override
                public String apply(SimpleResultEntity simpleResultEntity) throws Exception {

                    try {

                        ChatManager.getInstance().getImInterfaces().notifySynchDepartmentInfo(modleChat.getChatToUsername());

                    } catch (Exception e) {

                        e.printStackTrace();

                    }


                    if (simpleResultEntity != null) {

                        // Only ret_code 1 yields the state text. The handler parses it with
                        // Integer.valueOf and asks the UI interfaces for a message to show.
                        if (simpleResultEntity.ret_code == 1) {
                            return simpleResultEntity.data;
                        }
                    }
                    return null;
                }
            }), getView()).subscribe(new IMBaseObserver<String>() {
                @Override
                public void onNext(String s) {
                    super.onNext(s);

                    if (!(getView() == null || getView().isFinishing())) {

                        if (!IMStringUtils.isNullOrEmpty(s)) {
                            Message message = new Message();
                            message.obj = s;
                            message.what = WHAT_SHOW_USER_INVAILID;
                            handler.sendMessage(message);

                        }


                    }

                }
            });


        }


    }

    protected void constructRecallChat(IMChat preRecalledMessage) {

        // Turns the message into a "recall_ret" placeholder in place. Its msgContent records the
        // recalled message key, and its text says the user recalled it.
        RecallContentEntity contentEntity = new RecallContentEntity();
        contentEntity.recallmessagekey = preRecalledMessage.messagekey;
        contentEntity.recallchat = preRecalledMessage;


        preRecalledMessage.chatinstruction = "recall_ret";
        preRecalledMessage.chatinstructiontype = "message";
        preRecalledMessage.command = "recall_ret";
        preRecalledMessage.msgContent = JSON.toJSONString(contentEntity);
        preRecalledMessage.message = "你撤回了一条消息";


    }

    public void showProgress() {


        // Any open dialog is cancelled first, so a single dialog is tracked and cancelProgress
        // closes it.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }


        progressDialog = IMUtils.showProcessDialog(getView());


    }

    Dialog progressDialog;

    public void cancelProgress() {

        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

    }


    protected void onGetRecord(final ArrayList<IMChat> list) {

        cancelProgress();
        IMChat dividerChat = null;
        // A chat opened from local search shows a divider at the found message on the first page
        // only, and the flag is cleared so later loads skip it.
        if (page == 0 && modleChat.isFromSearchLocal()) {
            dividerChat = modleChat.getCurrentChat();
            modleChat.setFromSearchLocal(false);
        }
        getView().showRecord(list, dividerChat);


        if (page == 0) {

            // On the first page, the extra records are fetched 200 ms after the list is shown, and
            // the unread count 700 ms after that.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    extraRecord();

                }
            }, 200);

        }

        handler.sendEmptyMessageDelayed(WHAT_SHOW_UNREADCOUNT, 700);

    }

    protected void showNewChat() {

        // A snapshot of the list and the quote is taken, so the background merge works on a stable
        // copy.
        final int oriSize = getView().getAdapter().getCount();
        final ArrayList<IMChat> oriList = new ArrayList<IMChat>(getView().getAdapter().getList());
        final QuoteChat oriQuoteChat = modleChat.getQuoteChat();

        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<ArrayList<IMChat>>() {
            @Override
            public ArrayList<IMChat> call() throws Exception {

                return modleChat.showReceivedNewChat(oriList);
            }
        }), getView()).subscribe(new IMBaseObserver<ArrayList<IMChat>>() {
            @Override
            public void onNext(ArrayList<IMChat> list) {
                super.onNext(list);

                if (!(getView() == null || getView().isFinishing())) {

                    final int nowSize = list.size();

                    // When the model's quote disappeared during the merge, the quote bar is
                    // cleared. Only quotes of another sender's message also show the recalled tip.
                    if (oriQuoteChat != null && modleChat.getQuoteChat() == null) {//引用消息被删除了

                        getView().setQuote(null);
                        if (!ChatInit.getImusername().equals(oriQuoteChat.form)) {

                            getView().showTipsDialog("引用消息已被撤回");
                        }

                    }

                    // Messages sent during the background load were appended after oriList was
                    // taken, so they are kept at the end.
                    ArrayList<IMChat> shownList = getView().getAdapter().getList();
                    // Rows added during the background load, such as messages sent meanwhile, sit
                    // after oriSize and are appended at the end.
                    list.addAll(shownList.subList(Math.min(oriSize, shownList.size()), shownList.size()));

                    // The new-message count compares sizes before the append. For example, a merge
                    // growing 20 rows to 23 reports 3, and a merge that shrinks reports 0.
                    getView().showNewComeChats(list, nowSize > oriSize ? nowSize - oriSize : 0);


                }
            }
        });


    }


    /**
     * A Handler on the thread that built it, which is the thread initialize runs on. It dispatches
     * the WHAT_ codes to the presenter and view.
     */
    protected static class ChatHandler extends Handler {
        PresenterChat presenterChat;
        /**
         * Set by close and read by RecorderThread from another thread, so it is volatile.
         */
        volatile boolean finished;

        public ChatHandler(PresenterChat presenterChat) {

            this.presenterChat = presenterChat;
            finished = false;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IViewChat activity = presenterChat.getView();
            // Every message is dropped once the presenter is closed or the activity is gone or
            // finishing.
            if (!finished && !(activity == null || activity.isFinishing())) {
                switch (msg.what) {
                    case WHAT_GET_RECORD:
                        presenterChat.onGetRecord((ArrayList<IMChat>) msg.obj);
                        break;

                    case WHAT_GET_EXTRA_RECORD:
                        presenterChat.cancelProgress();

                        ArrayList<IMChat> extraList = (ArrayList<IMChat>) msg.obj;
                        if (extraList != null) {

                            activity.showExtraRecord(extraList);
                        }


                        break;
                    case WHAT_SEND_STATE_CHANGED:

                        activity.getAdapter().notifyDataSetChanged();

                        break;
                    case WHAT_RECALL_CHAT:

                        presenterChat.cancelProgress();

                        if (msg.obj != null) {

                            IMChat recalledChat = (IMChat) msg.obj;
                            int position = presenterChat.getListChatWithMessageKey(recalledChat.messagekey);
                            if (position >= 0) {
                                ChatItemAdapter adapter = activity.getAdapter();
                                // When recall messages are configured hidden and the message is
                                // not "recall_edit", the row is removed. Otherwise the placeholder
                                // takes its place.
                                if (!ChatManager.getInstance().getImuiConfigs().isShowRecallMessage() && !"recall_edit".equals(recalledChat.chatinstruction)) {

                                    adapter.getList().remove(position);
                                    adapter.notifyDataSetChanged();


                                } else {

                                    // Inserting at the position shifts the old row down by one,
                                    // and that row is then removed. For example, inserting at 3
                                    // moves the old row to 4, and index 4 is removed.
                                    adapter.getList().add(position, recalledChat);
                                    adapter.getList().remove(position + 1);
                                    adapter.notifyDataSetChanged();

                                }
                            }

                        } else {

                            IMUtils.showToast(presenterChat.getView(), "消息撤回失败");

                        }
                        break;
                    case WHAT_SHOW_UNREADCOUNT:
                        // Only the first page shows the unread divider, and later pages show the
                        // count alone.
                        if (presenterChat.page == 0) {
                            int count = presenterChat.modleChat.getUnReadCount();
                            IMChat dividereChat = presenterChat.modleChat.getDividerChat();
                            activity.showUnreadCount(count, dividereChat);
                        } else {
                            int count = presenterChat.modleChat.getUnReadCount();
                            activity.showUnreadCount(count, null);
                        }
                        break;

                    case WHAT_SHOW_GROUP_ACTIVITIES:
                        presenterChat.getView().setGroupActivities((ArrayList<GroupActivitiesEntity.GroupActivity>) msg.obj);
                        break;
                    case WHAT_SHOW_USER_INVAILID:

                        String status = (String) msg.obj;
                        // The status is the text from getUserState's response, parsed as an
                        // integer.
                        String message = ChatManager.getInstance().getImuiInterfaces().showUserInvalidMessage(Integer.valueOf(status));
                        if (!IMStringUtils.isNullOrEmpty(message)) {

                            presenterChat.getView().showTipsDialog(message);

                        }
                        break;
                    case WHAT_VOICE_RECOGNITION_FAILED:
                        IMUtils.showToast(presenterChat.getView(), "转文字失败");
                        // The toast is always shown, and the row is redrawn so its recognition
                        // area disappears.
                        if (msg.arg1 >= 0) {
                            activity.getAdapter().notifyDataSetChanged();
                        }

                        break;
                    case WHAT_VOICE_RECOGNITION_SUCCEED:
                        activity.getAdapter().notifyDataSetChanged();
                        presenterChat.getView().setSelect(msg.arg1);
                        break;
                    case WHAT_SHOW_GROUP_EXIT:

                        String tip = (String) msg.obj;
                        presenterChat.getView().showQuitGroupDialog(tip);

                        break;
                    case WHAT_RECEIVED_NEW_MESSAGE:


                        // Merges the received chats into the list. In a group, the title is
                        // reloaded too.
                        presenterChat.showNewChat();

                        if (presenterChat.modleChat.isGroup()) {
                            presenterChat.getShowData();
                        }

                        break;


                    case WHAT_SHOW_EXPRESSIONS:

                        ArrayList<ExpressionGroupEntity> result = (ArrayList<ExpressionGroupEntity>) msg.obj;

                        presenterChat.getView().setExpressions(result);

                        break;

                }
            }

        }
    }
}
