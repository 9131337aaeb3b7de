/*
 * Tracks whether the app is in the foreground and which Activity was last created or resumed, by
 * hooking Application lifecycle callbacks. The single instance comes from getHelper, and nothing
 * is tracked until register has been called with the Application. Inside the callback object, a
 * counter of started activities fires onFront on each listener when it rises from 0 to 1 and
 * onBack when it falls from 1 to 0. Listeners are notified in the order they were added.
 */
package com.im.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 监听Activity切换管理类，可以直接注册在自己的Application类，在应用里面调用其相关方法，可以 1.监听App的前后台切换 2.获取栈顶的Activity实例
 */
public class AppFrontBackHelper
{

	/**
	 * Holds the single instance that getHelper creates lazily; volatile so a fully built instance
	 * is seen across threads.
	 */
	private static volatile AppFrontBackHelper helper;

	/**
	 * 栈顶的Activity实例
	 */
	public Activity currentActivity;

	/**
	 * 存储用户添加的回调接口
	 */
	private ArrayList<OnAppStatusListener> mOnAppStatusListeners = new ArrayList<OnAppStatusListener>();

	/**
	 * 内部的Activity生命周期回调处理类
	 */
	private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
	{
		//这个变量的大于0的时候代表应用处于前台,否则代表处于后台
		private int activityStartCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			// Set on create and on resume and cleared only when that activity is destroyed, so this
			// holds the last created or resumed activity even after it stops.
			currentActivity = activity;
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
			// Moving between activities fires no event: A started makes 1 (onFront), B started
			// makes 2, A stopped makes 1, so only leaving every activity reaches 0.
			activityStartCount++;
			//从后台回前台的时候触发
			if (activityStartCount == 1)
			{
				//数组大于0时才调用下一步，避免空转
				if (mOnAppStatusListeners != null && mOnAppStatusListeners.size() > 0)
				{
					for (OnAppStatusListener listener : mOnAppStatusListeners)
					{
						listener.onFront();
					}
				}
			}
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			// Refreshing on resume keeps currentActivity pointing at the visible activity when the
			// user returns to one already created.
			currentActivity = activity;
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
			// Reaching exactly 0 means no started activity remains, which is the only point at
			// which onBack is sent.
			activityStartCount--;
			//从前台回到后台的时候触发
			if (activityStartCount == 0)
			{
				//数组大于0时才调用下一步，避免空转
				if (mOnAppStatusListeners != null && mOnAppStatusListeners.size() > 0)
				{
					for (OnAppStatusListener listener : mOnAppStatusListeners)
					{
						listener.onBack();
					}
				}

			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{

		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			// The reference is cleared only if the destroyed activity is the tracked one;
			// destroying a background activity leaves currentActivity unchanged.
			if (currentActivity == activity)
			{
				currentActivity = null;
			}
		}
	};

	private AppFrontBackHelper()
	{
	}

	/**
	 * 获取到单例模式对象
	 *
	 * @return 单例对象
	 */
	public static synchronized AppFrontBackHelper getHelper()
	{
		// The instance is created on the first call, and later calls return that same object.
		if (helper == null)
		{
			synchronized (AlbumNotifyHelper.class)
			{
				if (helper == null)
				{
					helper = new AppFrontBackHelper();
				}
			}
		}
		return helper;
	}

	/**
	 * 需要再使用的地方，传入Application对象
	 *
	 * @param application
	 */
	public void register(Application application)
	{
		// Activity tracking starts only from this call onward; activities already started before
		// it are not counted.
		application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	/**
	 * 需要再使用的地方，取消监听
	 *
	 * @param application
	 */
	public void unRegister(Application application)
	{
		application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
	}

	/**
	 * 添加回调接口，来方便使用者监听回调，activity切换的时候，前后台会相应
	 *
	 * @param listener
	 */
	public void addListener(OnAppStatusListener listener)
	{
		if (listener == null)
		{
			return;
		}

		// Duplicates are not filtered, so a listener added twice is notified twice per transition.
		mOnAppStatusListeners.add(listener);
	}

	/**
	 * 移除回调接口实例
	 *
	 * @param listener
	 */
	public void removeListener(OnAppStatusListener listener)
	{
		if (mOnAppStatusListeners == null || mOnAppStatusListeners.size() <= 0)
		{
			return;
		}

		// Only the first entry that is the same object (compared with ==, not equals) is removed,
		// so a listener added twice needs two removeListener calls.
		int i = -1;
		//找到需要删除的实例
		for (int j = 0; j < mOnAppStatusListeners.size(); j++)
		{
			if (mOnAppStatusListeners.get(j) == listener)
			{
				i = j;
				break;
			}
		}
		//进行删除操作
		if (i >= 0)
		{
			mOnAppStatusListeners.remove(i);
		}

	}

	/**
	 * 外部获取到栈顶的Activity实例
	 *
	 * @return
	 */
	public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	/**
	 * Callback pair invoked by the lifecycle counter: onFront on the 0-to-1 change and onBack on
	 * the 1-to-0 change.
	 */
	public static interface OnAppStatusListener
	{
		public void onFront();

		public void onBack();
	}
}
