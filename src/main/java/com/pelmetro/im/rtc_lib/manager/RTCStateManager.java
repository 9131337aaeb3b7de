package com.pelmetro.im.rtc_lib.manager;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;

import java.util.Observable;

/**
 * 通信状态管理器
 */
public class RTCStateManager extends Observable {

    /** 对方挂断*/
    public static final int NOTI_HANGUP = 10000;
    /** 对方接听*/
    public static final int NOTI_ANSWER = 10001;
    /** 自己加入RTC*/
    public static final int NOTI_JOINED = 10002;
    /** 自己加入RTC失败*/
    public static final int NOTI_JOINFAILED = 10003;
    /** 自己被对方挂断*/
    public static final int NOTI_OTHER_HANGUP = 10004;
    /** 自己被对方接听*/
    public static final int NOTI_OTHER_ANSWER = 10005;
    /** 自己被对方踢出房间*/
    public static final int NOTI_KICKED = 10006;

    /** 多人通话时邀请成员失败通知*/
    public static final int NOTI_INVITE_MORE_FAILED = 10008;
    /** 主持人挂断所有通话成员的解散群通话的通知*/
    public static final int NOTI_ALL_MEMBERS_HANGUP = 10009;
    /** 音视频通话正式建立*/
    public static final int NOTI_CALL_ESTABLISHED = 10010;
    /** 音视频通话，对方加入*/
    public static final int NOTI_CALL_OTHER_JOINED = 10011;
    /** 音视频通话，对方离开*/
    public static final int NOTI_CALL_OTHER_LEFT = 10012;

    private static volatile RTCStateManager instance = null;
    /** 正在通话的RTC的实体类*/
    private volatile RtcEntity rtcEntity = null;

    /** 单例加载*/
    public static synchronized RTCStateManager getInstance() {
        if (instance == null) {
            synchronized (RTC.class) {
                if (instance == null) {
                    instance = new RTCStateManager();
                }
            }
        }
        return instance;
    }

    /** 设置为通话中状态*/
    public void setInRTC(RtcEntity rtcEntity) {
        // The field is volatile, so this write without the lock is still visible to the
        // synchronized readers.
        this.rtcEntity = rtcEntity;
    }

    /**
     * Makes this the current call when no call is; returns the call that was current before, or
     * null when the line was free and this call took it. Invites arrive on their own threads, so
     * the check and the set are one step.
     */
    public synchronized RtcEntity setInRTCIfFree(RtcEntity rtcEntity) {
        RtcEntity current = this.rtcEntity;
        if (current == null) {
            this.rtcEntity = rtcEntity;
        }
        return current;
    }

    /** 设置为空闲（非通话）状态*/
    public synchronized void setOutRTC() {
        this.rtcEntity = null;
    }

    /**
     * 获取当前通话的RTC的实体类
     * @return
     */
    public synchronized RtcEntity getCurRTC() {
        return rtcEntity;
    }

    /** 是否正处于RTC通话状态中*/
    public synchronized boolean isInRTCState() {
        // A non-null entity is the only in-call marker. setOutRTC makes getCurRTC return null and
        // this return false.
        return rtcEntity != null;
    }

    @Override
    public void notifyObservers() {
        // Without setChanged, Observable skips observers. Callers pass the NOTI_* codes above as
        // the data argument.
        setChanged();
        super.notifyObservers();
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
