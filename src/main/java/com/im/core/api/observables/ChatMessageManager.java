/*
 * Observable that calls setChanged before each notify. Without that call, java.util.Observable
 * skips its observers.
 */
package com.im.core.api.observables;

import java.util.Observable;

/**
 * 类描述：新消息观察者，参数为收到或变化的IMChat，无参数表示列表需要刷新
 */
public class ChatMessageManager extends Observable {

	@Override
	public void notifyObservers() {
		setChanged();
		super.notifyObservers();
	}

	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
