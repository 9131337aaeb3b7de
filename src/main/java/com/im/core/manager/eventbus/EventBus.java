/*
 * Matches replies to pending requests by tag and calls reflected methods back on the object that
 * registered. A caller registers an object under a tag and a command. registerNew finds that
 * object's public one-argument <command>Start and <command>End methods, stores them in the shared
 * static map and arms a Timer for the tag. When a reply arrives, startRegister checks its command
 * against the two lists built in the constructor and calls Start with the message. endRegister, or
 * the timer expiring, marks the tag failed through the chat database manager and calls End with
 * the tag. Whichever path runs first removes the tag, so the later paths find nothing.
 */
package com.im.core.manager.eventbus;

import com.im.core.manager.IMManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EventBus {
	/** single反射bean */
	public static ArrayList<SubscriberMethod> singleList = new ArrayList<SubscriberMethod>();
	/**
	 * Keyed by tag and shared by all instances; each constructor replaces it with an empty map, so
	 * registrations made before that are no longer found.
	 */
	public static Map<String,SubscriberMethod> map;
	/**
	 * Holds one Timer per pending tag, so that a reply or an explicit end can cancel its timeout.
	 */
	private static Map<String,Timer> timers = new HashMap<String,Timer>();
	public ArrayList<String> list1;
	public ArrayList<String> list2;
	
	/**
	 * Both arguments are comma-separated lists; for example "a,b" gives list1 [a, b]. Neither may
	 * be null, because split is called on each.
	 */
	public EventBus(String command,String command_ret) {
		list1 = new ArrayList<String>();
		// 分割字符串
		String[] commands = command.split(",");
		for (int i = 0; i < commands.length; i++) {
			list1.add(commands[i]);
		}
		list2 = new ArrayList<String>();
		String[] commands_ret = command_ret.split(",");
		for (int i = 0; i < commands_ret.length; i++) {
			list2.add(commands_ret[i]);
		}
		map = new HashMap<String,SubscriberMethod>();
	}
	
	/** 超时注册 */
	public synchronized void register(Object eventBusBean,String command,final String tag){
		// The default timeout is 1000 * 30 = 30000 ms.
		registerNew(eventBusBean.getClass(),command,eventBusBean,tag, 1000 * 30);
	}
	/** 超时注册 */
	public synchronized void register(Object eventBusBean,String command,final String tag,long timeout){
		registerNew(eventBusBean.getClass(),command,eventBusBean,tag,timeout);
	}
	
	/** 超时异常 */
	public synchronized void endRegister(final String tag){
		// An unknown tag gives null here. The invoke below then throws, and that exception is
		// caught and printed. The entry and its timer are removed.
		SubscriberMethod eventBusBean = map.get(tag);
		map.remove(tag);
		Timer timer = timers.remove(tag);
		if (timer != null) {
			timer.cancel();
		}
		try{
			IMManager.getInstance().getChatDbManager().isFail(tag);
			eventBusBean.methodEnd.invoke(eventBusBean.objectEnd, tag);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * With list1 [login] and list2 [chat], "login" gives "one", "chat" gives "two" and "x" gives
	 * the empty string; list1 is checked first, so a command in both lists counts as "one".
	 */
	public String isOneOrTwo(String command){
		String s = "";
		for (int i = 0 ;i< list1.size(); i++) {
			if(command.equals(list1.get(i))){
				s = "one";
				break;
			}
		}
		if("".equals(s)){
			for (int j = 0; j < list2.size(); j++) {
				if(command.equals(list2.get(j))){
					s = "two";
				}
			}
		}
		return s;
	}
	public synchronized void startRegister(String tag,String msg,String command_ret){
		// replaceAll strips every "_ret", so "chat_ret" becomes "chat". If the result is the
		// literal "command", the registered entry's own command must be in list1; otherwise the
		// stripped reply command must be in list2. If the check fails, the reply is ignored and
		// the tag stays pending.
		String command = command_ret.replaceAll("_ret", "");
		SubscriberMethod eventBusBean = map.get(tag);
		if(eventBusBean == null){
			return;
		}
		if("command".equals(command)){
			if(!"one".equals(isOneOrTwo(eventBusBean.command))){
				return;
			}
		}else{
			if(!"two".equals(isOneOrTwo(command))){
				return;
			}
		}
		// The entry is removed before invoking, so Start runs at most once and the pending timer
		// is cancelled.
		map.remove(tag);
		Timer timer = timers.remove(tag);
		if (timer != null) {
			timer.cancel();
		}
		try{
			eventBusBean.methodStart.invoke(eventBusBean.objectStart, msg);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void registerNew(Class<?> eventBusBean, String command, Object object,final String tag, long timeout) {
		// getMethods returns public methods, inherited ones included. Only a method named command
		// plus Start or End with exactly one parameter is kept, and a later match overwrites an
		// earlier one; if none match, those fields stay null.
		Method[] methodimo = eventBusBean.getMethods();
		SubscriberMethod subscriberMethod = new SubscriberMethod();
		subscriberMethod.command = command;
		for (Method method : methodimo) {
			String methodName = method.getName();
			if (methodName.equals(command + "Start") || methodName.equals(command + "End")) {
				// get the parameters
				Class<?>[] parameterTypes = method.getParameterTypes();
				// only methods with exactly one parameter are used
				if (parameterTypes.length == 1) {
					// is the parameter type
					Class<?> eventType = parameterTypes[0];
					if (methodName.equals(command + "Start")) {
						subscriberMethod.methodStart = method;
						subscriberMethod.eventTypeStart = eventType;
						subscriberMethod.objectStart = object;
					}
					if (methodName.equals(command + "End")) {
						subscriberMethod.methodEnd = method;
						subscriberMethod.eventTypeEnd = eventType;
						subscriberMethod.objectEnd = object;
					}
				}
			}
		}
		// Registering a tag that is already pending replaces its map entry.
		map.put(tag, subscriberMethod);
		//定时器，看看是否有超时没有处理的消息
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread. It removes the entry first, under the bus lock,
				// so that a late reply finds nothing.
				SubscriberMethod eb;
				synchronized (EventBus.this) {
					eb = map.get(tag);
					map.remove(tag);
					// Clears the timers entry only while it still refers to this timer, so a newer
					// registration under the same tag keeps its own timer.
					if (timers.get(tag) == timer) {
						timers.remove(tag);
					}
				}
				if(eb != null){
					try{
						IMManager.getInstance().getChatDbManager().isFail(tag);
						eb.methodEnd.invoke(eb.objectEnd, tag);
						Thread.sleep(50);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// Cancelling ends this timer's background thread once its single task has run.
				timer.cancel();
			}
		};
		timers.put(tag, timer);
		timer.schedule(timerTask,timeout);
	}

	public void unRegister(final ArrayList<String> tag){
		for (String str : tag) {
			if(map.get(str) != null){
				map.remove(str);
			}
		}
	}
}
