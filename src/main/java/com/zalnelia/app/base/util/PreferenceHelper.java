/*
 * Wraps SharedPreferences access by file name. Each call opens the named file in private mode and
 * reads or writes one key, using commit so writes finish before the call returns. The replace
 * methods wipe the whole file before storing their single key, while putString adds its key
 * alongside the existing ones. putObject and getObject store an object as a Gson JSON string
 * through putString and getString.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalnelia.app.base.main.BaseApplication;
import com.google.gson.Gson;

public class PreferenceHelper{
	/**
	 * Holds the file opened by the last getter or clearPreferences call; each such call reassigns
	 * it, so it carries no state from one call to the next.
	 */
	SharedPreferences spf;
	Context context;

	public PreferenceHelper(Context context){
		this.context=context;
	}
	/**清空指定的preference*/
	public void clearPreferences(String pref){
		spf=context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		Editor e=spf.edit();
		e.clear();
		e.commit();
	}

	public String getString(String prefName, String key) {
		spf = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A missing key reads as an empty string, which getObject treats as absent.
		return spf.getString(key, "");
	}

	public void replaceString(String prefName, String key,String value){//替换配置的preference
		// The clear is committed first, so afterwards the file holds only this one key and every
		// other key under prefName is gone; the same holds for replaceBoolean and replaceLong.
		Editor e=	context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		e.clear();
		e.commit();
		e.putString(key, value);
		e.commit();
	}

	public void replaceBoolean(String prefName, String key,boolean value) {//替换配置的布尔值preference
		Editor e=	context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		e.clear();
		e.commit();
		e.putBoolean(key, value);
		e.commit();
	}

	public boolean getBoolean(String prefName, String key, boolean vlaue) {
		spf = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return spf.getBoolean(key, vlaue);
	}


	public void putString(String prefName, String key,String value){//新增配置preference
		Editor e=	context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		e.putString(key, value);
		e.commit();
	}

	public void replaceLong(String prefName, String key,long value) {//替换配置的preference
		Editor e=	context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		e.clear();
		e.commit();
		e.putLong(key, value);
		e.commit();
	}
	
	public Long getLong(String prefName, String key) {
		spf = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A missing key reads as 0, boxed into the returned Long.
		return spf.getLong(key, 0);
	}

	/**
	 * 保存用户头像
	 */
	public void saveAvatar(String avatar){
		// Writes to login_user_info only when a context exists and the application reports a
		// logged-in user; otherwise the avatar is not stored.
		if(context!=null){
			if(BaseApplication.getInstance().getLoginUser()!=null){
				Editor et = context.getSharedPreferences("login_user_info", Context.MODE_PRIVATE).edit();
				et.putString("avatar", avatar);
				et.commit();
			}
		}
	}

	public void putObject(String prefName, String key, Object vlaue) {
		// A null value writes nothing, so any earlier value stored for the key stays in place.
		if (vlaue == null) {
			return;
		}
		String data = new Gson().toJson(vlaue);
		putString(prefName, key, data);
	}

	public <T> T getObject(String prefName, String key,Class<T> clas){
		String data =  getString(prefName, key);
		if(StringUtils2.isEmpty(data)){
			return null;
		}
		// JSON that does not fit clas yields null instead of an exception, as a missing or empty
		// value does.
		try {
			return new Gson().fromJson(data,clas);
		} catch (Exception e) {
			return null;
		}
	}


}
