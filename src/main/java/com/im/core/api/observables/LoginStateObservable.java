/*
 * Holds one process-wide Observable for login state. It is created lazily under double-checked
 * locking.
 */
package com.im.core.api.observables;

import java.util.Observable;

/**
 * 类描述：登录状态观察者，参数true为调度登录成功，false为被踢下线
 */
public class LoginStateObservable extends Observable {
	private static volatile LoginStateObservable instance;

	public static LoginStateObservable getInstance() {
		// The instance field is volatile, so the unsynchronized first check sees a fully built
		// object.
		if (instance == null) {
			synchronized (LoginStateObservable.class) {
				if (instance == null) {
					instance = new LoginStateObservable();
				}
			}
		}
		return instance;
	}

	@Override
	public void notifyObservers(Object arg) {
		// Without setChanged, Observable.notifyObservers would skip all observers.
		setChanged();
		super.notifyObservers(arg);
	}
}
