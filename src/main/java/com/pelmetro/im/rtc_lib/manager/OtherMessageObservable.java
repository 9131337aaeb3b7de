package com.pelmetro.im.rtc_lib.manager;

import com.pelmetro.im.rtc_lib.RTC;

import java.util.Observable;

/**
 * Carries the other side's call signalling to RTCService as a command string: acanswer, vcanswer,
 * multiacanswer, achangup, vchangup or multiachangup.
 */
public class OtherMessageObservable extends Observable {
    private static volatile OtherMessageObservable instance = null;

    public static synchronized OtherMessageObservable getInstance() {
        if (instance == null) {
            synchronized (RTC.class) {
                if (instance == null) {
                    instance = new OtherMessageObservable();
                }
            }
        }
        return instance;
    }

    @Override
    public void notifyObservers(Object data) {
        setChanged();
        super.notifyObservers(data);
    }
}
