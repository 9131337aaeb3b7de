/*
 * Builds one shared Retrofit client aimed at the general host URL, whose responses are mapped with
 * Gson rather than fastjson. The private constructor sets a 5-second connect timeout and 20-second
 * read and write timeouts, and adds a body-level logging interceptor only when console logging is
 * on. It also registers the RxJava2 call adapter. getInstance creates the object lazily on first
 * call and reads host and logging settings from IMManager's interfaces at that moment, so they
 * must be ready before then and stay fixed afterward; create returns service proxies from that
 * client.
 */
package com.im.core.manager.request.retrofit;

import com.im.core.manager.IMManager;
import com.im.core.utils.IMUtilsLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 自定义Retrofit
 */
public class IMRetrofitGsonServiceManager {    /**
     * 超时时间-默认5秒S
     */
    private static final int DEFAULT_TIME_OUT = 5;
    /**
     * 默认读取超时时间
     */
    private static final int DEFAULT_READ_TIME_OUT = 20;
    private Retrofit mRetrofit;
    private static volatile IMRetrofitGsonServiceManager instance;

    //构造方法私有
    private IMRetrofitGsonServiceManager() {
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
        // At BODY level every request and response line, header and body goes to IMUtilsLog.e
        // under the IMRetrofitLog tag.
        if(IMManager.getInstance().getImInterfaces().isPrintConsoleLog()) {
            builder.addInterceptor(httpLoggingInterceptor);
        }

        String baseUrl = IMManager.getInstance().getImInterfaces().getHostUrl();

        // Gson fills entity classes by matching JSON keys to field names.
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())//使用Gson
                .baseUrl(baseUrl + "")
                .build();
    }

    public static synchronized IMRetrofitGsonServiceManager getInstance() {
        if (instance == null) {
            synchronized (IMRetrofitGsonServiceManager.class){
                if(instance == null) {
                    instance = new IMRetrofitGsonServiceManager();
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
        return mRetrofit.create(service);
    }
}
