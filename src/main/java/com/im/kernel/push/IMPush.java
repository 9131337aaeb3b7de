/*
 * Chooses a push-registration implementation from the device brand and runs it. initPush maps the
 * normalised brand to one PushInit subclass and calls its init with the given context. A brand
 * matching none of the four leaves push uninitialised.
 */
package com.im.kernel.push;

import android.content.Context;
import android.os.Build;

import com.im.kernel.push.initpush.HuaweiInit;
import com.im.kernel.push.initpush.OppoInit;
import com.im.kernel.push.initpush.PushInit;
import com.im.kernel.push.initpush.VivoInit;
import com.im.kernel.push.initpush.XiaomiInit;

public class IMPush {
    private static final String BRAND_HUAWEI = "huawei";
    private static final String BRAND_XIAOMI = "xiaomi";
    private static final String BRAND_OPPO = "oppo";
    private static final String BRAND_VIVO = "vivo";

    public static void initPush(Context context){
        PushInit pushInit = null;
        if (BRAND_HUAWEI.equals(getBrandName())){
            pushInit = new HuaweiInit();
        }else if (BRAND_XIAOMI.equals(getBrandName())){
            pushInit = new XiaomiInit();
        }else if (BRAND_OPPO.equals(getBrandName())){
            pushInit = new OppoInit();
        }else if (BRAND_VIVO.equals(getBrandName())){
            pushInit = new VivoInit();
        }
        if (pushInit != null){
            pushInit.init(context);
        }
    }

    private static String getBrandName() {
        // Lower-cases Build.BRAND and folds "honor" into "huawei", so those devices take the
        // HuaweiInit path; for example, "HONOR" becomes "huawei".
        String brand = Build.BRAND.toLowerCase();
        if ("honor".equals(brand)) {
            brand = "huawei";
        }
        return brand;
    }
}
