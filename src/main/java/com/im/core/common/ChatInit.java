/*
 * Reads the current IM user's identity from the configuration held by IMManager. When no
 * configuration or user is set, it falls back to an empty IMUserInfo or an empty string.
 * getChatZhongzhuan combines these values with the app version, device model and brand, and the
 * client public key into a parameter map for a login command.
 */
package com.im.core.common;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelmetro.imsecurity.IMSec;
import com.im.core.api.config.IMConfigs;
import com.im.core.entity.IMUserInfo;
import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;

import java.util.HashMap;

/**
 * 
 * 类描述：IM 初始化信息
 */
public class ChatInit {

	public static String publickey;

	/**
	 * 获取头像
	 * */
	public static String getLogoUrl() {
		return getUserInfo().photourl;
	}

	/**
	 * 获取用户信息
	 * */
	public static IMUserInfo getUserInfo() {
		IMUserInfo imUserInfo = null;
		IMConfigs appConfigs = IMManager.getInstance().getImConfigs();
		// A missing configuration and a missing user both return a fresh empty IMUserInfo, so
		// callers can read its fields without a null check, though the fields themselves may be
		// null.
		if (appConfigs == null) {
			return new IMUserInfo();
		}
		imUserInfo = appConfigs.getImUserInfo();
		if (imUserInfo == null) {
			return new IMUserInfo();
		}
		return imUserInfo;
	}

	/**
	 * 获取用户类型
	 * */
	public static String getUserType() {
		IMConfigs appConfigs = IMManager.getInstance().getImConfigs();
		if (appConfigs == null) {
			return "";
		}
		return appConfigs.getImUserType();
	}

	/**
	 * 获取用户类型前缀
	 * */
	private static String getImUserType() {
		IMConfigs appConfigs = IMManager.getInstance().getImConfigs();
		if (appConfigs == null) {
			return "";
		}
		return appConfigs.getImUserTypePref();
	}

	/**
	 * 获取聊天用户名
	 * */
	public static String getImusername() {
		// The chat user name is the type prefix joined to the raw user name: prefix "p" and
		// username "u1" give "pu1", and a null username appends the text "null".
		return getImUserType() + getUserInfo().username;
	}

	/**
	 * 获取聊天昵称
	 * */
	public static String getNickname() {
		return IMStringUtils.deleteMH(getUserInfo().agentname);
	}

	/**
	 * 获取头像
	 * */
	public static String getPhoto() {
		return getUserInfo().photourl;
	}

	/**
	 * 获取聊天中转params信息
	 * */
	public static HashMap<String, String> getChatZhongzhuan() {
		IMUserInfo info = getUserInfo();
		if (info == null)
			return null;
		// version stays empty if the lookup of the app's own package fails; the exception is
		// printed and the map is still built.
		String version = "";
		Application application = null;
		try {
			application = (Application) IMManager.getInstance().getImInterfaces().getApplication();
			PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Fields that are null in the user info go in as null values, which HashMap allows.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
		paramsMap.put("os", "android");
		paramsMap.put("agentid", info.soufunid);
		paramsMap.put("username", getImusername());
		paramsMap.put("city", info.cityname);
		paramsMap.put("usertype", getUserType());
		paramsMap.put("nickname", ChatInit.getNickname());
		paramsMap.put("version", version);
		paramsMap.put("validate", getUserInfo().validate);
		paramsMap.put("command", "login");
		paramsMap.put("sdk", " 3.3");
		paramsMap.put("sdkversion", "9.1");// 接入聊聊sdk版本号
		paramsMap.put("sysInfo", android.os.Build.MODEL);
		paramsMap.put("weather", android.os.Build.BRAND);
		paramsMap.put("cliPublicKey", IMSec.getInstance().getMyPubKey(IMManager.getInstance().getImInterfaces().getApplication()));
		return paramsMap;
	}
}
