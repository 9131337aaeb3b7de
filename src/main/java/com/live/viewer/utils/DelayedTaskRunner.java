/*
 * Debounces callbacks by key: scheduling a key again before its delay ends cancels the pending
 * task and replaces it, reusing one Timer per key. A task clears its map entry only while it is
 * still the current one, and callback exceptions are logged, not rethrown.
 */
package com.live.viewer.utils;

import com.zalnelia.app.base.util.LogUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class DelayedTaskRunner {
	public static interface Callback {
		void execute();
	}

	private static final HashMap<String, Timer> timers = new HashMap<>();
	private static final HashMap<String, TimerTask> tasks = new HashMap<>();

	public synchronized static void schedule(final String key, final int delay, final Callback callback) {
		LogUtils.logInfo("LiveDelayTool", "收到"+key);
		Timer timer = timers.containsKey(key) ? timers.get(key) : new Timer();
		if (tasks.containsKey(key)) {
			tasks.get(key).cancel();
			timer.purge();
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LogUtils.logInfo("LiveDelayTool", "执行"+key);
				synchronized (DelayedTaskRunner.class) {
					if (tasks.get(key) == this) {
						tasks.remove(key);
					}
				}
				try {
					callback.execute();
				} catch (Exception e) {
					LogUtils.logInfo("LiveDelayTool", "执行异常"+key+": "+e);
				}
			}
		};
		timers.put(key, timer);
		tasks.put(key, task);
		// schedule throws once a Timer has been cancelled, so the catch swaps in a new Timer for
		// this key.
		try {
			timer.schedule(task, delay);
		} catch (Exception e) {
			//原Timer无法再安排任务时，改用新的Timer
			timer = new Timer();
			timers.put(key, timer);
			tasks.put(key, task);
			timer.schedule(task, delay);
		}
	}
}
