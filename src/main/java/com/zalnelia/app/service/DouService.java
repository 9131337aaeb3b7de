/*
 * Runs a background check every hour that asks the server for app configuration and applies what
 * it returns. onStartCommand stores the preference helper and starts the polling thread. Each pass
 * calls checkJsPatch, which sends the saved ptpVersion and copies config values into a static
 * activity field and the share_apm preferences. When the reply sets ptpUpdate to "1",
 * fetchP2pConfig downloads a string, caches it, and only then saves the new ptpVersion. onDestroy
 * interrupts the thread, which stops the loop.
 */
package com.zalnelia.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.zalnelia.app.activity.PublishZalneLiaActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class DouService extends Service {
	Context context;
	
	@Override
	public void onCreate() {
		// Kept so the anonymous response callbacks can build PreferenceHelper instances without
		// referring to the outer service.
		context = this;
		super.onCreate();
	}

	/**
	 * Assigned on every start command before the thread is created, and read inside
	 * fetchP2pConfig's callback, so checkJsPatch must not run before the first start command.
	 */
	PreferenceHelper cache;
	Thread pollThread;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		cache = new PreferenceHelper(this);
		// A start command starts a polling thread unless one is already running. Because the catch sits outside the
		// loop, any exception from a check or from sleep ends that thread for good.
		if (pollThread == null || !pollThread.isAlive()) {
		pollThread = new Thread(new Runnable() {	
			@Override public void run() {
				try {
					while(true) {
						checkJsPatch();
						// 1000*3600 is 3,600,000 ms; the first check runs as soon as the thread
						// starts, and each later check runs an hour after the previous one.
						Thread.sleep(1000*3600);// 1 hours
					}
				} catch (Exception e) { e.printStackTrace();}
		}});
		pollThread.start();
		}
		// Returns the base Service's default restart mode unchanged.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	public void checkJsPatch() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appKey", "fangAndroid");
		SharedPreferences sp = getSharedPreferences("douapp_patch", Context.MODE_PRIVATE);
		// Defaults to "0" until fetchP2pConfig has stored a value, so the first request sends
		// ptpVersion=0.
		String ptpVersion = sp.getString("ptpVersion", "0");
		map.put("ptpVersion", ptpVersion);
		map.put("apiVersion", "2");
		HttpUtils.getInstance().requestObject("jspatch.jsp", map, AppConfig.class, false, new ResponseCallback<AppConfig>()
		{
			@Override
			public void onSuccess(AppConfig appConfigInfo) {
				if(appConfigInfo != null){
					if("1".equals(appConfigInfo.ptpUpdate)){
						fetchP2pConfig(appConfigInfo.ptpVersion);
					}
					if(!StringUtils2.isNullOrEmpty(appConfigInfo.doufangtime)&&StringUtils2.isNumber(appConfigInfo.doufangtime)){
					// The value is multiplied by 60 before it is stored, so a doufangtime of "5"
					// sets configMaxCount to 300; a missing or non-numeric value leaves the
					// previous count in place.
					PublishZalneLiaActivity.configMaxCount = Integer.parseInt(appConfigInfo.doufangtime)*60;
					}
					// All three flags are overwritten on each successful check. The launch-time
					// flag is stored under a key starting with apm_, not the field's performance_
					// prefix, so readers must use that key.
					new PreferenceHelper(context).putString("share_apm","apm_launchtime_sholudMonitor",appConfigInfo.performance_launchtime_sholudMonitor);
					new PreferenceHelper(context).putString("share_apm","performance_apmlag_sholudMonitor",appConfigInfo.performance_apmlag_sholudMonitor);
					new PreferenceHelper(context).putString("share_apm","performance_apmlag_dropframe",appConfigInfo.performance_apmlag_dropframe);
				}
			}
		});		
	}
	
	
	public void fetchP2pConfig(final String version) {	
		HashMap<String, String> map = new HashMap<String, String>();	
		map.put("messagename", "msc_p2pconfig");
		map.put("os", "android");
		map.put("version", NetworkConfig.versionName);
		HttpUtils.getInstance().requestStringAsync("sfservice.jsp", map, new ResponseCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(!StringUtils2.isNullOrEmpty(result)){
					String strToRefer = "";
					// strToRefer is used only for the log line; the raw result is what gets
					// cached.
					strToRefer = StringUtils2.isValidText(result)?result:" 无数据";
					LogUtils.logInfo("wangmx_waptoapp_str", strToRefer);
					cache.replaceString("wap_to_app_refer_form","wap_to_app_refer_form_key", result);
					
					SharedPreferences sp = getSharedPreferences("douapp_patch", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					// The new version is written only after a non-empty config has been cached, so
					// if this request fails, the next hourly check still sends the earlier
					// version.
					edit.putString("ptpVersion", version);
					// commit writes synchronously, so the version is on disk before the callback
					// returns.
					edit.commit();
					}
    				}				
		});
	}
	
	@Override
	public void onDestroy() {
		// Interrupting a thread that is asleep makes sleep throw InterruptedException, which the
		// outer catch takes, ending the loop.
		if (pollThread != null) pollThread.interrupt();
		super.onDestroy();
	}

}
