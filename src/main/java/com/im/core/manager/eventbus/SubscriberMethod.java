/*
 * Holds what IMEventBus registers for one message key: the Start and End methods, their parameter
 * types, their target objects and the command name.
 */
package com.im.core.manager.eventbus;

import com.im.core.entity.IMChat;

import java.io.Serializable;
import java.lang.reflect.Method;

public class SubscriberMethod implements Serializable{
	
	public Method methodStart;
	public Class<?> eventTypeStart;
	public Object objectStart;
	
	public Method methodEnd;
	public Class<?> eventTypeEnd;
	public Object objectEnd;

	public IMChat chat;
	public String command;

}
