/*
 * Builds one shared Retrofit client aimed at the IM host URL and hands out service proxies from
 * it. The private constructor sets a 5-second connect timeout and 20-second read and write
 * timeouts. It adds a body-level logging interceptor only when console logging is on, and
 * registers the RxJava2 call adapter and the fastjson converter factory. getInstance builds the
 * object lazily on first call and reads its settings from IMManager's interfaces at that moment,
 * so they must be ready before then, and later changes to them are not picked up.
 */
package com.im.core.manager.request.retrofit;

import com.im.core.manager.IMManager;
import com.im.core.utils.IMUtilsLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 自定义Retrofit  （待认证的）
 */
public class IMAuthRetrofitServiceManager {    /**
     * 超时时间-默认5秒S
     */
    private static final int DEFAULT_TIME_OUT = 5;
    /**
     * 默认读取超时时间
     */
    private static final int DEFAULT_READ_TIME_OUT = 20;
    private Retrofit mRetrofit;
    private static volatile IMAuthRetrofitServiceManager instance;

    //构造方法私有
    private IMAuthRetrofitServiceManager() {
        //手动创建一个OkHttpClient并设置超时时间
        // 日志打印
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String msg) {
                IMUtilsLog.e("IMRetrofitLog","retrofitBack = " + msg);
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        if(IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            builder.addInterceptor(httpLoggingInterceptor);
        }

        // Unlike the other two managers, which read the general host URL, this one reads the IM
        // host URL.
        String baseUrl = IMManager.getInstance().getImInterfaces().getIMHostUrl();
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .baseUrl(baseUrl + "")
                .build();
    }

    public static synchronized IMAuthRetrofitServiceManager getInstance() {
        if (instance == null) {
            synchronized (IMAuthRetrofitServiceManager.class){
                if(instance == null) {
                    instance = new IMAuthRetrofitServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取对应的Service
     * @param service Service 的 class
     */
    public <T> T create(Class<T> service) {
        // Each call yields a new proxy that shares this client, its timeouts and its converter.
        return mRetrofit.create(service);
    }
}
