/*
 * Broadcast receiver that, on every broadcast it receives, creates a WeChat API client and
 * registers a fixed app id string with it.
 */
package com.pelmetro.share.share.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 将微信AppId注册到微信中
 */
public class WXAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null, false);
		wxApi.registerApp("appid");
	}
}
