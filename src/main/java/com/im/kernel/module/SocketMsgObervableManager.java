/*
 * Holds one process-wide SocketMsgObservable, created eagerly when the class loads and handed out
 * through getInstance().getObservable().
 */
package com.im.kernel.module;

/**
 * socket消息接收类
 */

public class SocketMsgObervableManager {
	private static final SocketMsgObervableManager ourInstance = new SocketMsgObervableManager();
	private SocketMsgObservable observable =new SocketMsgObservable();

	public static SocketMsgObervableManager getInstance() {
		return ourInstance;
	}

	private SocketMsgObervableManager() {
	}

	public  SocketMsgObservable getObservable(){
			return observable;
	}

}
