/*
 * Runs one real-time call: the one RTCStateManager holds as its current entity, from ringing
 * through joining a channel to hang-up. onStartCommand starts a ring tone and then either requests
 * a room (calling side) or arms a one-minute timeout (called side). Two observers react to state
 * codes from RTCStateManager and to peer message strings from OtherMessageObservable, and both
 * lead into joinRoom, hangup or quitRoom. Calls of type 1 and 3 talk to a single peer
 * (members.get(0)) through the RTC interface, while type 2 uses the multi-member tasks plus a
 * 10-second heartbeat. quitRoom is the single teardown path: it clears the current call and stops
 * the service.
 */
package com.pelmetro.im.rtc_lib.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.pelmetro.im.rtc_lib.R;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMessage;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.helper.ChannelHelper;
import com.pelmetro.im.rtc_lib.listener.INRtcCallback;
import com.pelmetro.im.rtc_lib.manager.GetRoomTask;
import com.pelmetro.im.rtc_lib.manager.OtherMessageObservable;
import com.pelmetro.im.rtc_lib.manager.RTCMultiAnswerTask;
import com.pelmetro.im.rtc_lib.manager.RTCMultiHangupTask;
import com.pelmetro.im.rtc_lib.manager.RTCMultiInviteTask;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.utils.RTCHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.pelmetro.im.rtc_lib.utils.RTCUtils;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责运行rtc的服务,
 */

public class RTCService extends Service {


    /**
     * Message code for the one-minute no-response timer. It is posted when the callee starts
     * ringing or after the caller's invite goes out, it is removed on answer or in quitRoom, and
     * UIHandler handles it.
     */
    private static final int WHAT_TIMEOUT = 1;
    /**
     * One-thread scheduler for the type 2 heartbeat; startPool creates it and stopPool shuts it
     * down and sets it back to null.
     */
    private ScheduledExecutorService scheduledPool;


    /**
     * Created in onCreate, so it uses the Looper of the thread running onCreate, and timeout
     * messages are handled on that thread.
     */
    UIHandler handler;
    /**
     * Stays null when there was no current call at onCreate or its type was not 1, 2 or 3;
     * quitRoom checks for null before using it.
     */
    ChannelHelper helper;

    /**
     * Current ring tone player; play sets it, stopPlay releases it and sets it to null, and the
     * delayed start thread in play reads it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new UIHandler(this);
        // Both observers are registered before any call work starts, so state codes and peer
        // messages sent during the call reach this service.
        RTCStateManager.getInstance().addObserver(statusObserver);
        OtherMessageObservable.getInstance().addObserver(messageObserver);
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();

        // The channel helper is chosen once, from the call present at creation, and its mode is
        // the call's type.
        if (rtc != null) {
            if (rtc.type == 1) {
                helper = new ChannelHelper(this, callback, 1);
            } else if (rtc.type == 3) {
                helper = new ChannelHelper(this, callback, 3);
            } else if (rtc.type == 2) {
                helper = new ChannelHelper(this, callback, 2);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Ringing stops and both observers are removed from the singletons before the heartbeat is
        // stopped, so nothing calls back into the destroyed service.
        stopPlay();
        getRoomCallBack = null;
        callback = null;
        RTCStateManager.getInstance().deleteObserver(statusObserver);
        OtherMessageObservable.getInstance().deleteObserver(messageObserver);
        stopPool();
        super.onDestroy();
    }

    /**
     * Any channel error ends the call through quitRoom, after the base handling runs.
     */
    INRtcCallback callback = new INRtcCallback() {
        @Override
        public void onError(int error, int s) {
            super.onError(error, s);
            quitRoom();
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The current call is read again on each start, and with no current call the service stops
        // itself. The result of super keeps the default start mode.
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
        if (rtc != null) {
            // Attaches the helper this service joins with to the entity, so the entity carries the
            // same channel.
            rtc.helper = this.helper;
            if (rtc.currentState == RtcEntity.STATE_CALLOUT) {
                play(R.raw.sfq);
                if (rtc.type == 1 || rtc.type == 3) {
                    // Types 1 and 3 request a room for the single peer, so at least one member is
                    // required; type 2 requests a room with no member. In both cases the result
                    // arrives in getRoomCallBack.
                    GetRoomTask task = new GetRoomTask(rtc.members.get(0), getRoomCallBack);
                    task.execute();
                } else if (rtc.type == 2) {
                    new GetRoomTask(getRoomCallBack).execute();
                }
            } else if (rtc.currentState == RtcEntity.STATE_CALLIN) {
                // Callee side (STATE_CALLIN) rings and hangs up by itself if nothing happens within one
                // minute.
                play(R.raw.sfc);
                // 一分钟无响应自动挂断
                handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 60 * 1000);
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * On success the room id, token and user id are stored on the current call before joining; if
     * the call was cleared in the meantime, the result is dropped. On failure the user sees the
     * message, observers get NOTI_JOINFAILED and the call ends.
     */
    GetRoomTask.CallBack getRoomCallBack = new GetRoomTask.CallBack() {
        @Override
        public void onSucceed(String roomid, String token, long userid) {
            RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
            if (rtc != null) {
                rtc.roomid = roomid;
                rtc.token = token;
                rtc.userid = userid;
                joinRoom(rtc);
            }
        }

        @Override
        public void onFailed(String msg) {
            RTCUtils.showToast(RTCService.this, msg);
            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_JOINFAILED);
            quitRoom();
        }
    };



    /**
     * Every notification argument is cast to int, so this observer expects only integer state
     * codes from RTCStateManager.
     */
    Observer statusObserver = new Observer() {
        @Override
        public void update(Observable o, Object state) {
            int stateType = (int) state;
            switch (stateType) {
                // A local hang-up sends the type's status text together with the formatted talk
                // time; in hangup, type 2 with a non-empty time sends "hangupAfterAnswer" whatever
                // the status text is.
                case RTCStateManager.NOTI_HANGUP:
                    RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
                    if (rtc != null) {
                        if (rtc.type == 1 || rtc.type == 3) {
                            hangup("hangup", RTCUtils.showTimeCount());
                        } else if (rtc.type == 2) {
                            hangup("hangupAfterAnswer", RTCUtils.showTimeCount());
                        }
                    }
                    break;
                // The callee accepted, so the room data stored on the entity is used to join;
                // without a current call the join is reported as failed.
                case RTCStateManager.NOTI_ANSWER:
                    RtcEntity join = RTCStateManager.getInstance().getCurRTC();
                    if (join != null) {
                        joinRoom(join);
                    } else {
                        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_JOINFAILED);
                        quitRoom();
                    }
                    break;
                case RTCStateManager.NOTI_KICKED:
                    quitRoom();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts to message strings from peers; any other string is ignored.
     */
    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable o, Object obj) {
            // A single-peer answer moves the call to talking and cancels the timeout, but it does
            // not set talkStartTime here.
            if ("acanswer".equals(obj) || "vcanswer".equals(obj)) {
                RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
                if (rtc != null) {
                    stopPlay();
                    rtc.currentState = RtcEntity.STATE_TALKING;
                    RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_OTHER_ANSWER);
                    handler.removeMessages(WHAT_TIMEOUT);
                } else {
                    quitRoom();
                }
            } else if ("multiacanswer".equals(obj)) {
                RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
                if (rtc != null) {
                    // Only the first answer while still inviting (STATE_CALLOUT) moves the call to
                    // talking. Later answers from other members leave talkStartTime alone.
                    if (rtc.currentState == RtcEntity.STATE_CALLOUT) {
                        stopPlay();
                        rtc.currentState = RtcEntity.STATE_TALKING;
                        rtc.talkStartTime = System.currentTimeMillis();
                        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_OTHER_ANSWER);
                        handler.removeMessages(WHAT_TIMEOUT);
                    }
                } else {
                    quitRoom();
                }
            } else if ("achangup".equals(obj) || "vchangup".equals(obj)) {
                // For a single peer, one hang-up ends the call; for a group, "multiachangup" means
                // every member left.
                RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_OTHER_HANGUP);
                quitRoom();
            } else if ("multiachangup".equals(obj)) {
                RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_ALL_MEMBERS_HANGUP);
                quitRoom();
            }
        }
    };

    /**
     * The caller side sends the invite and arms the timeout; the callee side becomes talking,
     * sends the answer and cancels the timeout.
     */
    private void joinRoom(RtcEntity rtc) {
        // A return of 0 means the channel was joined. Any other value reports failure (NOTI_JOINFAILED) and
        // ends the call.
        int ret = helper.joinChannel(rtc.token, rtc.roomid, rtc.userid);
        if (ret == 0) {
            if (rtc.currentState == RtcEntity.STATE_CALLOUT) {
                //通知对方，我开启了通话，您可以进来接听
                if (rtc.type == 1) {
                    // With null status and time, the message carries only invitor and roomid, with
                    // no status and no timelong.
                    RTCMessage message = buildHangUpEntity(rtc, null, null);
                    RTC.getInstance().getRtcInterface().sendRTCInviteMessage(rtc.members.get(0), message);
                } else if (rtc.type == 3) {
                    RTCMessage message = buildHangUpEntity(rtc, null, null);
                    RTC.getInstance().getRtcInterface().sendVRTCInviteMessage(rtc.members.get(0), message);
                } else if (rtc.type == 2) {
                    // The heartbeat starts together with the invite, so it runs while the group is
                    // still ringing (STATE_CALLOUT).
                    startPool();
                    // Builds a comma-joined list of every member except the current user. For
                    // members "a", "me", "b" with user "me", the builder holds ",a,b" and
                    // substring(1) gives "a,b". At least one other member is required.
                    StringBuilder builder = new StringBuilder();
                    for (RTCMultiMember member : rtc.members) {
                        if (!RTC.getInstance().getUser().getImUsername().equals(member.username)) {
                            builder.append(",").append(member.username);
                        }
                    }
                    RTCMultiInviteTask task = new RTCMultiInviteTask(
                            builder.substring(1), rtc.roomid, rtc.groupid, new RTCMultiInviteTask.Callback() {
                        @Override
                        public void onSucceed() {
                        }

                        @Override
                        public void onFailed() {
                            RTCUtils.showToast(RTCService.this, "邀请失败");
                            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_JOINFAILED);
                            quitRoom();
                        }
                    });
                    task.start();
                }
                // The same one-minute timeout covers every call type once the invite is sent.
                handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 60 * 1000);
            } else if (rtc.currentState == RtcEntity.STATE_CALLIN) {
                stopPlay();
                // For the callee, joining the channel means the call was answered. It moves to
                // talking (STATE_TALKING) and the talk time starts here.
                rtc.currentState = RtcEntity.STATE_TALKING;
                rtc.talkStartTime = System.currentTimeMillis();
                //通知对方，我加入了频道。您也进来吧
                if (rtc.type == 1) {
                    RTCMessage e = buildHangUpEntity(rtc, null, null);
                    RTC.getInstance().getRtcInterface().sendRTCAnswerMessage(rtc.members.get(0), e);
                } else if (rtc.type == 3) {
                    RTCMessage e = buildHangUpEntity(rtc, null, null);
                    RTC.getInstance().getRtcInterface().sendVRTCAnswerMessage(rtc.members.get(0), e);
                } else if (rtc.type == 2) {
                    startPool();
                    // Marks the current user's own member entry as state 1 and tells member
                    // observers; the loop stops at the first matching username.
                    for (RTCMultiMember member : rtc.members) {
                        if (RTC.getInstance().getUser().getImUsername()
                                .equals(member.username)) {
                            member.state = 1;
                            RTCMultiMemberStateChangedObservable.getInstance().memberStateChanged(member);
                            break;
                        }
                    }
                    // Reports this member's answer for the group room.
                    new RTCMultiAnswerTask(rtc).start();
                }
                RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_JOINED);

                // Cancels the ringing timeout armed in onStartCommand.
                handler.removeMessages(WHAT_TIMEOUT);
            }
        } else {
            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_JOINFAILED);
            quitRoom();
        }
    }

    /**
     * Sends a hang-up matching the call type and then always calls quitRoom, even when there is no
     * current call. For type 2 the timeout path passes an empty time, so its status text is sent
     * unchanged.
     */
    private void hangup(String info, String timeLong) {
        RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
        if (rtc != null) {
            if (rtc.type == 1) {
                RTC.getInstance().getRtcInterface().sendRTCHangUpMessage(rtc.members.get(0), buildHangUpEntity(rtc, info, timeLong));
            } else if (rtc.type == 3) {
                RTC.getInstance().getRtcInterface().sendVRTCHangUpMessage(rtc.members.get(0), buildHangUpEntity(rtc, info, timeLong));
            } else if (rtc.type == 2) {
                if (IMStringUtils.isNullOrEmpty(timeLong)) {
                    new RTCMultiHangupTask(rtc.roomid, info).start();
                } else {
                    new RTCMultiHangupTask(rtc.roomid, "hangupAfterAnswer").start();
                }
            }
        }
        quitRoom();
    }

    /**
     * Order matters: the heartbeat stops and the current call is cleared first, so later heartbeat
     * runs or timeout messages find no call and do nothing. Then the channel is left and disposed,
     * the timeout is removed and stopSelf leads to onDestroy, which stops the ring tone.
     */
    private void quitRoom() {
        stopPool();
        RTCStateManager.getInstance().setOutRTC();
        if (helper != null) {
            helper.quitChannel();
            helper.dispose();
        }

        handler.removeMessages(WHAT_TIMEOUT);
        stopSelf();
    }

    /**
     * Used for invite, answer and hang-up messages alike. timelong is filled only for a non-empty
     * time: for example, "05:12" becomes "通话时长 05:12".
     */
    public RTCMessage buildHangUpEntity(RtcEntity entity, String info, String timeLong) {
        RTCMessage rtcHangup = new RTCMessage();
        rtcHangup.invitor = entity.invitor;
        rtcHangup.roomid = entity.roomid;
        rtcHangup.status = info;
        if (!IMStringUtils.isNullOrEmpty(timeLong)) {
            rtcHangup.timelong = "通话时长 " + timeLong;
        }
        return rtcHangup;
    }


    /**
     * Creates a looping ring tone player. When the prepared callback runs, a background thread
     * waits 1300 ms and starts playback only if the field is still non-null, so a stopPlay during
     * that wait keeps it silent.
     */
    private void play(int res) {
        mediaPlayer = MediaPlayer.create(this, res);
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (RTCService.this.mediaPlayer != null) {
                            RTCService.this.mediaPlayer.start();
                        }
                    }
                }).start();
            }


        });
    }

    // 停止播放
    private synchronized void stopPlay() {
        // Setting the field to null makes repeated calls do nothing and tells the delayed start
        // thread not to play.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Holds the service only weakly, so a pending one-minute message does not keep a destroyed
     * service alive; if the service is gone, the message is ignored.
     */
    private static class UIHandler extends Handler {

        WeakReference<RTCService> reference;

        UIHandler(RTCService s) {
            this.reference = new WeakReference<>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RTCService rtcService = reference.get();
            if (rtcService == null) {
                return;
            }
            // A caller still unanswered sends "timeout" (types 1 and 3) or "hangupTimeOut" (type
            // 2); any other state, such as a callee still ringing, sends "hangup" or
            // "hangupTimeOut". Observers are then told that the peer or all members hung up.
            if (msg.what == WHAT_TIMEOUT) {
                RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
                if (rtc != null) {
                    if (rtc.currentState == RtcEntity.STATE_CALLOUT) {
                        if (rtc.type == 1 || rtc.type == 3) {
                            rtcService.hangup("timeout", "");
                            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_OTHER_HANGUP);
                        } else if (rtc.type == 2) {
                            rtcService.hangup("hangupTimeOut", "");
                            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_ALL_MEMBERS_HANGUP);
                        }
                    } else {
                        if (rtc.type == 1 || rtc.type == 3) {
                            rtcService.hangup("hangup", "");
                            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_OTHER_HANGUP);
                        } else if (rtc.type == 2) {
                            rtcService.hangup("hangupTimeOut", "");
                            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_ALL_MEMBERS_HANGUP);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts successful heartbeats since the last startPool, which resets it to 0; it is only used
     * in logs.
     */
    private volatile AtomicInteger XTcounter = new AtomicInteger();
    /**
     * Time in milliseconds used as both the first delay and the gap between heartbeats; because
     * the delay is fixed, a slow HTTP call pushes the next run back.
     */
    private final int alive_time = 10000;
    private Future future;

    /**
     * Cancels the running task with interrupt, shuts the pool down and sets both fields to null,
     * so a second call does nothing. Both quitRoom and onDestroy call it.
     */
    public void stopPool() {
        IMUtilsLog.e("rtc", "关闭心跳线程池");
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        if (scheduledPool != null) {
            scheduledPool.shutdownNow();
            scheduledPool = null;
        }
    }

    /**
     * Creates a new one-thread scheduler; the first heartbeat goes out 10 s after this call.
     */
    public void startPool() {
        IMUtilsLog.e("rtc", "多人语音通话准备启动心跳:" + XTcounter.get() + "__" + scheduledPool);
        XTcounter.set(0);
        scheduledPool = Executors.newScheduledThreadPool(1);
        IMUtilsLog.e("rtc", "多人语音通话心跳线程池创建成功:" + XTcounter.get() + "__" + scheduledPool);
        future = scheduledPool.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                RtcEntity rtc = RTCStateManager.getInstance().getCurRTC();
                // Sends only for type 2 calls that are ringing out or talking and have a room id;
                // otherwise this run is skipped and the schedule goes on. An exception thrown from
                // run would stop all later runs.
                if (rtc != null && rtc.type == 2 && (rtc.currentState == RtcEntity.STATE_TALKING || rtc.currentState == RtcEntity.STATE_CALLOUT)) {
                    if (!IMStringUtils.isNullOrEmpty(rtc.roomid)) {
                        IMUtilsLog.e("rtc", "多人语音通话心跳开始::" + XTcounter.get());
                        Math.random();
                        // Blocking HTTP heartbeat for the room; a failure is only logged, and the
                        // next attempt is the next scheduled run.
                        boolean result = RTCHttpApi.answerUserHeartBeat(rtc.roomid);
                        if (!result) {
                            IMUtilsLog.e("rtc", "多人语音通话心跳发送失败");
                        } else {
                            IMUtilsLog.e("rtc", "多人语音通话心跳发送成功");
                            XTcounter.getAndIncrement();
                        }
                    }
                }
            }
        }, alive_time, alive_time, TimeUnit.MILLISECONDS);
        IMUtilsLog.e("rtc", "多人语音通话心跳启动");
    }

}
