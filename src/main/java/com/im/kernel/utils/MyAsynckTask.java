/*
 * Runs preTask on the calling thread, doInBack on a new thread, and then postTask through a
 * Handler bound to the Looper of the thread that built the object, so instances must be created on
 * a thread with a Looper. If doInBack throws, postTask never runs.
 */
package com.im.kernel.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 功能:替代AsynckTask实现类
 */
public abstract class MyAsynckTask
{
	public MyAsynckTask()
	{

	}

	/**
	 * 入口方法
	 */
	public void execute()
	{
		preTask();

		new Thread()
		{
			public void run()
			{

				doInBack();
				// 发送结束信号
				handler.sendEmptyMessage(0);
			};
		}.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			// 调用执行结束后方法
			postTask();
		};
	};

	public abstract void doInBack();

	/**
	 * 执行前方法
	 */
	public abstract void preTask();

	/**
	 * 执行完毕后方法
	 */
	public abstract void postTask();
}
