/*
 * Broadcasts changes to the multi-person call member list to java.util.Observable observers,
 * sending each change as a map that holds a command name and the affected member.
 */
package com.pelmetro.im.rtc_lib.manager;

import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class RTCMultiMemberStateChangedObservable extends Observable {
    private static volatile RTCMultiMemberStateChangedObservable instance = null;

    /** 单例加载*/
    public static synchronized RTCMultiMemberStateChangedObservable getInstance() {
        // Singleton: the method is synchronized and also double-checks under a lock on RTC.class.
        if (instance == null) {
            synchronized (RTC.class) {
                if (instance == null) {
                    instance = new RTCMultiMemberStateChangedObservable();
                }
            }
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable delivers nothing unless the changed flag is set, so setting it here
        // lets every call reach all observers.
        setChanged();
        super.notifyObservers(data);
    }

    /**
     * 添加一个多人通话成员
     * @param member
     */
    public void addMember(RTCMultiMember member) {
        // Each event map has the keys command and member; the command is addMember, deleteMember
        // or memberStateChanged, after the method that sends it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("command", "addMember");
        map.put("member", member);
        notifyObservers(map);
    }

    /**
     * 删除一个多人通话成员
     * @param member
     */
    public void deleteMember(RTCMultiMember member) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("command", "deleteMember");
        map.put("member", member);
        notifyObservers(map);
    }

    /**
     * 成员状态改变
     * @param member
     */
    public void memberStateChanged(RTCMultiMember member) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("command", "memberStateChanged");
        map.put("member", member);
        notifyObservers(map);
    }
}
