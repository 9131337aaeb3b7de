package com.pelmetro.livevideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelmetro.livevideo.model.LoginResponse;
import com.pelmetro.livevideo.utils.PreferencesHelper;
import com.pelmetro.share.model.ShareInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The anchor side's globals: the logged-in anchor, the application context, and what a host app
 * hands in when it embeds these screens (request headers, channel, location, share handler).
 */
public class LiveManager {
    private static LiveManager instance;

    /** The logged-in anchor (null until login or loadUserInfo). */
    public static LoginResponse.Common userInfo;

    /** True when a host app has set this manager up; its params then replace the device headers. */
    public boolean initialized;
    public Map<String, String> params = new HashMap<>();
    public String channel = "";
    public String agentId;
    public String latitude;
    public String longitude;

    private Context context;
    private Callback callback;

    /** Share handler of a host app. */
    public interface Callback {
        void share(Activity activity, View anchor, ShareInfo shareInfo);
    }

    public static LiveManager getInstance() {
        if (instance == null) {
            synchronized (LiveManager.class) {
                if (instance == null) {
                    instance = new LiveManager();
                }
            }
        }
        return instance;
    }

    /** The application context; also starts Fresco, which the anchor's image views draw with. */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this.context);
        }
    }

    public Context getContext() {
        return context;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public LoginResponse.Common getUserInfo() {
        return userInfo != null ? userInfo : loadUserInfo();
    }

    /** Reads the anchor saved at login; null when nobody is logged in. */
    public LoginResponse.Common loadUserInfo() {
        userInfo = PreferencesHelper.loadObject(context.getSharedPreferences("zb_login_user_info", Context.MODE_PRIVATE), LoginResponse.Common.class);
        return userInfo;
    }
}
