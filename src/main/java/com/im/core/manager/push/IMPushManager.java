/*
 * Registers this device's push token with the server through IMLoader, or clears it, depending on
 * the device brand and on whether a token is stored. The token is kept in shared preferences under
 * "pushtoken". Because of that, setPushtoken and registerPush can run in either order: whichever
 * runs second finds both the token and the user name and sends the registration.
 */
package com.im.core.manager.push;

import android.content.Context;
import android.os.Build;

import com.im.core.manager.IMManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;

public class IMPushManager {
    private static final String BRAND_XIAOMI = "xiaomi";
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_OPPO = "oppo";

    /**
     * Last user name passed to registerPush. setPushtoken reuses it, and it stays null until
     * registerPush has run once.
     */
    private String imusername;
    private static volatile IMPushManager instance;

    private IMPushManager() {
    }

    /**
     * Lazily creates the one shared instance on the first call and returns it on every later call.
     */
    public static synchronized IMPushManager getInstance() {
        if (instance == null) {
            synchronized (IMPushManager.class) {
                if (instance == null) {
                    instance = new IMPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty token is not saved, but registration still runs with whatever token was stored
     * earlier.
     */
    public void setPushtoken(String pushtoken) {
        if (!IMStringUtils.isNullOrEmpty(pushtoken)) {
            saveMemory(pushtoken);
        }
        registerPush(imusername);
    }


    public synchronized void registerPush(String imusername) {

        this.imusername = imusername;
        String pushtoken = getMemory();
        // An unsupported brand or a missing stored token sends a request that clears the
        // server-side token instead of registering one.
        if (!isSupportPush() || IMStringUtils.isNullOrEmpty(pushtoken)) {
            unRegisterPush();
            return;
        }

        // A null or empty user name skips registration without clearing anything on the server.
        if (!IMStringUtils.isNullOrEmpty(pushtoken) && !IMStringUtils.isNullOrEmpty(imusername)) {
            IMBaseLoader.observe(IMLoader.registerPushToken(pushtoken, getBrandName())).subscribe(new IMBaseObserver());
        }
    }


    /**
     * 将token存在本地
     */
    private void saveMemory(String token) {
        Context context = IMManager.getInstance().getImInterfaces().getApplication();
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        sharedPreferencesUtils.PreferenceSetString("pushtoken", token);
    }

    public String getMemory() {
        Context context = IMManager.getInstance().getImInterfaces().getApplication();
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        return sharedPreferencesUtils.PreferenceGetString("pushtoken");
    }


    public void unRegisterPush() {
        if (IMManager.getInstance().getImConfigs() != null) {
            // A null token and a null brand ask the server to drop the registration; nothing is
            // sent while no configs are loaded.
            IMBaseLoader.observe(IMLoader.registerPushToken(null, null)).subscribe(new IMBaseObserver());
        }
    }


    /**
     * 判断手机是否是华为 小米 vivo oppo 手机
     */
    public boolean isSupportPush() {
        // Compares the normalized brand against each of the four brand constants.
        if (BRAND_HUAWEI.equals(getBrandName()) ||
                BRAND_XIAOMI.equals(getBrandName()) ||
                BRAND_VIVO.equals(getBrandName()) ||
                BRAND_OPPO.equals(getBrandName())) {
            return true;
        }
        return false;
    }

    public String getBrandName() {
        // Lower-cases the brand so comparisons with the constants ignore case; one further brand
        // string is folded into BRAND_HUAWEI.
        String brand = Build.BRAND.toLowerCase();
        if ("honor".equals(brand)) {
            brand = BRAND_HUAWEI;
        }
        return brand;
    }


}
