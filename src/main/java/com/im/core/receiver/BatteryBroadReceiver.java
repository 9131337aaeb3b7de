/*
 * When the broadcast arrives, starts ZXPreChat_ChatService if IM configs are set, the
 * foreground-service option is enabled and the service is not already running.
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

public class BatteryBroadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        IMConfigs imConfigs = IMManager.getInstance().getImConfigs();
        if (imConfigs == null) {
            return;
        }
        if (!imConfigs.isEnabledForgroundService()) {
            return;
        }
        // Any exception from the running check or from the start is printed and dropped.
        try {
            if (!IMCoreUtils.isServiceRunning(context,ZXPreChat_ChatService.class.getName())) {
                // From Android O a background start needs startForegroundService, and the service
                // then enters the foreground itself in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, ZXPreChat_ChatService.class));
                } else {
                    context.startService(new Intent(context, ZXPreChat_ChatService.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
