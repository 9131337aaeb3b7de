/*
 * Makes the status bar translucent with a tinted view behind it and optionally applies a theme,
 * but only from KitKat on; on older versions the call does nothing. A value of 0 for either
 * resource skips that step.
 */
package com.im.kernel.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class ViewStyleUtils {

	/**
	 * 设置Activity主题、颜色
	 * @param activity 目标Activity
	 * @param colorResource 状态栏颜色资源，0表示不设置
	 * @param themeResource 主题资源，0表示不设置
	 */
	public static void setActivityStyle(Activity activity, int colorResource, int themeResource) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true, activity);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			if (themeResource != 0) {
				activity.setTheme(themeResource);
			}
			if (colorResource != 0) {
				tintManager.setStatusBarTintResource(colorResource);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(boolean on, Activity activity) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only true is passed here, so the translucent flag is always added, never cleared.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
