/*
 * Broadcasts chat connection and offline-message state codes to observers, and keeps the latest of
 * each in static fields that start as STATE_SUCCEED and STATE_OFFLINE_COMPLETE.
 */
package com.im.core.api.observables;

import java.util.Observable;

/**
 * 类描述：聊天网络状态变化观察者
 */
public class ChatNetStateManager extends Observable {
	public static final int STATE_CONNECTTING = 0;
	public static final int STATE_SUCCEED = 1;
	public static final int STATE_BROKEN = 2;
	public static final int STATE_HTTPMODE = 3;
	public static final int STATE_HTTPERROR = 4;
	public static final int STATE_OFFLINE_RECEIVING = 5;
	public static final int STATE_OFFLINE_COMPLETE = 6;

	public static int currentNetState = STATE_SUCCEED;
	
	public static int currentOfflineState = STATE_OFFLINE_COMPLETE;

	@Override
	public void notifyObservers() {
		// Observable only notifies once setChanged has been called. This no-argument path passes
		// null straight to the superclass and stores no state.
		setChanged();
		super.notifyObservers(null);

	};

	/**
	 * arg must be a non-null Integer. For example, 2 sets currentNetState and 6 sets
	 * currentOfflineState.
	 */
	@Override
	public void notifyObservers(Object arg) {
		// 小于离线状态值的是网络状态，其余为离线消息接收状态
		if (((Integer) arg) < STATE_OFFLINE_RECEIVING)
			currentNetState = (Integer) arg;
		else 
			currentOfflineState = (Integer) arg;
		setChanged();
		super.notifyObservers(arg);

	}

}
