/*
 * Keeps one pending callback pair per message key, found by reflection on the subscriber. register
 * looks for public one-argument methods named command plus Start and command plus End, stores
 * them, and schedules a timeout. An accepted reply passed to startRegister calls the Start method
 * once and cancels the timeout. endRegister, or the timeout firing first, calls isFail on the chat
 * database manager with the key and then invokes the End method. The map and timers are static and
 * shared by all instances, and each constructor call replaces the map.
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

public class IMEventBus {

	public static Map<String, SubscriberMethod> map;
	/**
	 * Command names from the constructor's first comma-separated string; list2 holds the names
	 * from the second string.
	 */
	public ArrayList<String> list1 = new ArrayList<String>();
	public ArrayList<String> list2 = new ArrayList<String>();
	public static ArrayList<SubscriberMethod> singleList = new ArrayList<SubscriberMethod> ();
	/**
	 * One pending timer per message key; it is removed when the key is started, ended or times
	 * out.
	 */
	private static Map<String, Timer> timers = new HashMap<String, Timer>();

	public IMEventBus(String one, String two) {
		
		// split does not trim, so "a, b" yields "a" and " b", and the second name will not match
		// "b".
		String[] split = one.split(",");
		for (int i = 0; i < split.length; i++) {
			list1.add(split[i]);
		}
		
		split = two.split(",");
		for (int i = 0; i < split.length; i++) {
			list2.add(split[i]);
		}

		map = new HashMap<String, SubscriberMethod>();
	}

	/**
	 * Returns "one" if check is in list1, which wins when a name is in both lists, "two" if it is
	 * only in list2, and an empty string otherwise.
	 */
	public String isOneOrTwo(String check) {
		String result = "";
		for (int i = 0; i < list1.size(); i++) {
			if(check.equals(list1.get(i))){
				result = "one";
				break;
			}
		}
		if("".equals(result)){
			for (int j = 0; j < list2.size(); j++) {
				if(check.equals(list2.get(j))){
					result = "two";
				}
			}
		}
		return result;
	}
	
	/**
	 * 取消注册
	 * @param removes
	 */
	public void unRegister(ArrayList<String> removes){
		// Only the map entry is removed. The timer stays scheduled but finds no entry when it
		// fires, so no End callback runs.
		for (String remove : removes) {
			if(map.get(remove) != null){
				map.remove(remove);
			}
		}
	}

	public synchronized void register(Object subscriber, String command, String messagekey) {
		Class<?> subcriberClass = subscriber.getClass();
		// Uses a default timeout of 30000 ms.
		registerNew(subcriberClass, command, subscriber, messagekey, 30000);
	}

	/**
	 * 注册
	 * @param subscriber  实例对象
	 * @param command  方法名
	 * @param messagekey 唯一标识
	 * @param delayMillis  delayMillis 时间后消息回调
	 */
	public synchronized void register(Object subscriber, String command, String messagekey, long delayMillis) {
		Class<?> subcriberClass = subscriber.getClass();
		registerNew(subcriberClass, command, subscriber, messagekey, delayMillis);
	}

	public synchronized void startRegister(String messagekey, String result, String commands) {
		// Every "_ret" is stripped, so "login_ret" becomes "login". A reply named "command" is
		// accepted when the registered command is in list1; any other reply is accepted only if
		// its own name is in list2.
		String command = commands.replaceAll("_ret", "");
		SubscriberMethod smb = map.get(messagekey);
		if (smb == null) {
			return;
		}
		if("command".equals(command)){
			String isOk = isOneOrTwo(smb.command);
			if(!"one".equals(isOk)){
				return  ;
			}
		}else{
			String isOk = isOneOrTwo(command);
			if(!"two".equals(isOk)){
				return  ;
			}
		}
		// Removed before invoking, so the start callback runs once, and its timer is cancelled.
		map.remove(messagekey);
		Timer timer = timers.remove(messagekey);
		if (timer != null) {
			timer.cancel();
		}
		try {
			smb.methodStart.invoke(smb.objectStart, result);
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

	/**
	 * 结束回调
	 */
	public synchronized void endRegister(String messagekey) {
		SubscriberMethod smb = map.remove(messagekey);
		Timer timer = timers.remove(messagekey);
		if (timer != null) {
			timer.cancel();
		}
		try {
			// isFail runs before the End callback is invoked, and any exception from either call
			// is only printed.
			IMManager.getInstance().getChatDbManager().isFail(messagekey);
			smb.methodEnd.invoke(smb.objectEnd, messagekey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerNew(Class<?> subscriberClass, String command, Object subscriber, String messagekey, long delayMillis) {
		
		SubscriberMethod smb = null;
		// getMethods lists public methods, inherited ones included. Only one-parameter matches are
		// kept, so a missing method or one with a different number of parameters leaves its slot
		// null.
		Method[] methods = subscriberClass.getMethods();
		smb = new SubscriberMethod();
		smb.command = command;
		for (Method method : methods) {
			String methodName = method.getName();
			if (methodName.equals(command + "Start") || methodName.equals(command + "End")) {
				Class<?>[] parameterTypes = method.getParameterTypes();
				if (parameterTypes.length == 1) {
					Class<?> eventType = parameterTypes[0];
					if (methodName.equals(command + "Start")) {
						smb.methodStart = method;
						smb.eventTypeStart = eventType;
						smb.objectStart = subscriber;
					}
					if (methodName.equals(command + "End")) {
						smb.methodEnd = method;
						smb.eventTypeEnd = eventType;
						smb.objectEnd = subscriber;
					}
				}
			}
			
		}
		// Registering an existing key replaces both its entry and its timer slot, while the
		// earlier timer stays scheduled.
		map.put(messagekey, smb);
		
		final Timer timer = new Timer();
		timers.put(messagekey, timer);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				SubscriberMethod subscriber;
				// This takes the instance lock that the synchronized methods also use, so the
				// timeout and startRegister or endRegister cannot both claim the entry. The timer
				// slot is cleared only if it still holds this timer, so a newer registration's
				// timer is kept.
				synchronized (IMEventBus.this) {
					subscriber = map.get(messagekey);
					map.remove(messagekey);
					if (timers.get(messagekey) == timer) {
						timers.remove(messagekey);
					}
				}
				if (subscriber != null) {
					try {
						IMManager.getInstance().getChatDbManager().isFail(messagekey);
						subscriber.methodEnd.invoke(subscriber.objectEnd, messagekey);
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Cancelling ends the background thread of this Timer, which is created once per
				// registration.
				timer.cancel();

			}
		}, delayMillis);
	}

}
