package com.im.core.manager.request.service;

import com.im.core.entity.CheckSameGroupResult;
import com.im.core.entity.CollectionResult;
import com.im.core.entity.CustomExpressionsResult;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.entity.UsefulWordsDefaultResult;
import com.im.core.entity.UsefulWordsResult;
import com.im.core.entity.UsefulWordsUpdateResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 待验证服务
 */

public interface IMAuthRequestService {

    //收藏-指令
    @POST("/external/singlechat-service/v1/instruction/addToFavorites")
    Observable<SimpleResultEntity> addToFavorites(@HeaderMap Map<String,String> headers,
                                         @Body RequestBody condition);

    //删除收藏的指令
    @GET("/external/singlechat-service/v1/instruction/deleteFavorites")
    Observable<SimpleResultEntity> deleteFavorites(@HeaderMap Map<String,String> headers,
                                          @QueryMap Map<String,String> params);

    //获取收藏的指令
    @GET("/external/singlechat-service/v1/instruction/getFavorites")
    Observable<CollectionResult> getFavorites(@HeaderMap Map<String,String> headers,
                                     @QueryMap Map<String,String> params);

    //检测是否为同一个群
    @GET("/external/groupchat-service/v1/instruction/checkSameGroup")
    Observable<CheckSameGroupResult> checkSameGroup(@HeaderMap Map<String,String> headers,
                                           @QueryMap Map<String,String> params);

    //常用语-批量添加常用语
    @POST("/external/usermanager-service/v1/user/batchAddPhrase")
    Call<UsefulWordsResult> batchAddPhrase(@HeaderMap Map<String,String> headers,
                                        @Body RequestBody condition);

    //常用语-更新常用语
    @GET("/external/usermanager-service/v1/user/updatePhrase")
    Call<UsefulWordsUpdateResult> updateUsefulWords(@HeaderMap Map<String,String> headers,
                                                 @QueryMap Map<String,String> params);

    //常用语-删除常用语
    @GET("/external/usermanager-service/v1/user/deletePhrase")
    Call<UsefulWordsUpdateResult> deleteUsefulWords(@HeaderMap Map<String,String> headers,
                                                 @QueryMap Map<String,String> params);

    //常用语-获取常用语
    @GET("/external/usermanager-service/v1/user/getPhrase")
    Call<UsefulWordsResult> getUsefulWords(@HeaderMap Map<String,String> headers,
                                        @QueryMap Map<String,String> params);

    //常用语-获取默认常用语
    @GET("/external/usermanager-service/v1/user/getDefaultPhrase")
    Call<UsefulWordsDefaultResult> getDefaultUsefulWords(@HeaderMap Map<String,String> headers,
                                                      @QueryMap Map<String,String> params);

    //自定义表情-保存自定义表情
    @GET("/external/filedeal-service/v1/emoji/saveCustomEmoji")
    Call<CustomExpressionsResult> saveCustomEmoji(@HeaderMap Map<String,String> headers,
                                               @QueryMap Map<String,String> params);

    //自定义表情-获取自定义表情
    @GET("/external/filedeal-service/v1/emoji/getCustomEmoji")
    Call<CustomExpressionsResult> getCustomEmoji(@HeaderMap Map<String,String> headers,
                                              @QueryMap Map<String,String> params);

    //自定义表情-删除自定义表情
    @GET("/external/filedeal-service/v1/emoji/deleteCustomEmoji")
    Call<SimpleResultEntity> deleteCustomEmoji(@HeaderMap Map<String,String> headers,
                                            @QueryMap Map<String,String> params);

    //自定义表情-移动自定义表情
    @GET("/external/filedeal-service/v1/emoji/moveCustomEmoji")
    Call<CustomExpressionsResult> moveCustomEmoji(@HeaderMap Map<String,String> headers,
                                               @QueryMap Map<String,String> params);

    //自定义表情-增加自定义表情
    @GET("/external/filedeal-service/v1/emoji/addCustomEmoji")
    Call<CustomExpressionsResult> addCustomEmoji(@HeaderMap Map<String,String> headers,
                                              @QueryMap Map<String,String> params);

    //android-push
    @GET("/external/android-push-service/v1/android/push")
    Observable<SimpleResultEntity> push(@HeaderMap Map<String,String> headers,
                               @QueryMap Map<String,String> params);
}
