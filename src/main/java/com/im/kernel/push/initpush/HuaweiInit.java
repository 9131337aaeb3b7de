/*
 * Registers on the HMS path by fetching a token inside an RxJava callable and storing each
 * non-empty result through IMCore.setPushtoken. The app id comes from meta-data via getMetaData. A
 * failed getToken is printed and becomes a null return.
 */
package com.im.kernel.push.initpush;

import android.content.Context;

import com.huawei.hms.aaid.HmsInstanceId;
import com.im.core.api.IMCore;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class HuaweiInit extends PushInit {
    private static final String APPID = "com.huawei.hms.client.appid";

    @Override
    public void init(Context context) {
        getToken(context);
    }

    private void getToken(final Context context) {
        IMBaseLoader.observe(Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // getMetaData sits outside the try, so a missing app id reaches the observable as
                // an IllegalArgumentException instead of a null.
                String appId= getMetaData(context, APPID);
                try {
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    return token;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // RxJava 2's fromCallable turns a null return into an error, so onNext only sees
                // non-null tokens; the empty check still filters "".
                return null;
            }
        })).subscribe(new IMBaseObserver<String>(){
            @Override
            public void onNext(String token) {
                super.onNext(token);
                if (!IMStringUtils.isNullOrEmpty(token)){
                    IMCore.setPushtoken(token);
                }
            }
        });
    }
}
