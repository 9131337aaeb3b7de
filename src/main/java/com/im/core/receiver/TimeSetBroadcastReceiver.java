/*
 * Recomputes IMManager's time lag on every broadcast; ZXPreChat_ChatService registers it for time,
 * date and timezone changes.
 */
package com.im.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.im.core.manager.IMManager;

public class TimeSetBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
			IMManager.getInstance().setTimeLag();
	}

}
