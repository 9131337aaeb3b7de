/*
 * On each received broadcast, starts ZXPreChat_ChatService when IM configs exist, the
 * foreground-service option is on and the service isn't running, using startForegroundService from
 * Android O onward.
 */
package com.im.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.im.core.api.config.IMConfigs;
import com.im.core.manager.IMManager;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMUtilsLog;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IMConfigs imConfigs = IMManager.getInstance().getImConfigs();
		if (imConfigs == null) {
			return;
		}
		if (!imConfigs.isEnabledForgroundService()) {
			return;
		}
		// Written on every broadcast that passes the config checks, even if the service is already
		// running.
		IMUtilsLog.log("ZxChatLogInfo",
				"屏幕监听广播");
		if (!IMCoreUtils.isServiceRunning(context,
				ZXPreChat_ChatService.class.getName())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(new Intent(context, ZXPreChat_ChatService.class));
			} else {
				context.startService(new Intent(context, ZXPreChat_ChatService.class));
			}
		}
	}

}
