/*
 * Restarts ZXPreChat_ChatService after a connectivity broadcast, but only when IM configs exist,
 * the foreground-service option is on, an active network is available and the service is not
 * already running.
 */
package com.im.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.im.core.api.config.IMConfigs;
import com.im.core.manager.IMManager;
import com.im.core.service.ZXPreChat_ChatService;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMUtilsLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IMConfigs imConfigs = IMManager.getInstance().getImConfigs();
		if (imConfigs == null) {
			return;
		}
		if (!imConfigs.isEnabledForgroundService()) {
			return;
		}

		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager the network state can't be read, so nothing is started.
		if (manager == null){
			return;
		}
		// Null when there is no active network, which the check below treats as unavailable.
		NetworkInfo mobNetInfo = manager.getActiveNetworkInfo();
		
		IMUtilsLog.log("ZxChatLogInfo",
				"网络变化广播~");
		if (mobNetInfo != null && mobNetInfo.isAvailable() ) {
			//网络改变的时候可以启动服务
			if (!IMCoreUtils.isServiceRunning(context,
					ZXPreChat_ChatService.class.getName())) {
				// Android O and later need startForegroundService for a start from the background.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(new Intent(context, ZXPreChat_ChatService.class));
				} else {
					context.startService(new Intent(context, ZXPreChat_ChatService.class));
				}
			}
		}
	}
}
