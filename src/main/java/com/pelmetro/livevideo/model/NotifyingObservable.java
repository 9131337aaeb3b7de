package com.pelmetro.livevideo.model;

import java.util.Observable;

/** An Observable whose notifyObservers always reaches its observers (no setChanged needed first). */
public class NotifyingObservable extends Observable {
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
