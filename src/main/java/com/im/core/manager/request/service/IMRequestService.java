/*
 * Declares the Retrofit endpoints of the IM servlet-style host. Every method maps onto one of five
 * fixed relative paths, and many methods share a path, so whatever selects the server-side
 * operation has to travel in the header or parameter maps the caller passes. Headers go out
 * through @HeaderMap. Parameters go out as a query string for GET, as form fields for the one
 * form-encoded POST, or as a raw RequestBody for the two body POSTs. Observable methods run when
 * subscribed, Call methods on execute or enqueue, and the typed results depend on the converter of
 * the Retrofit instance that builds the proxy.
 */
package com.im.core.manager.request.service;

import com.im.core.entity.AutoReplyGet;
import com.im.core.entity.ChatBusinessContactDetailResult;
import com.im.core.entity.ChatHistoryByPageInfo;
import com.im.core.entity.ChatMessage;
import com.im.core.entity.ChatMsgHistoryInfo;
import com.im.core.entity.ExpressionResult;
import com.im.core.entity.GetGroupList;
import com.im.core.entity.GetGroupListMember;
import com.im.core.entity.GetIMUserConfigureEntity;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.NoticeConfigureEntity;
import com.im.core.entity.OfflineMessageResult;
import com.im.core.entity.RecommendGroups;
import com.im.core.entity.RemarkResultEntity;
import com.im.core.entity.SendMessageResult;
import com.im.core.entity.SimpleResultEntity;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Most parameter maps are typed as HashMap, so callers must pass that class; only offline accepts
 * any Map. Retrofit rejects null keys or values in these maps when it builds the request.
 */
public interface IMRequestService {

    String connectsevlet = "/HttpConnection";
    /**
     * Only offline uses this path, and its result is declared as a plain String rather than an
     * entity.
     */
    String disconnectsevlet = "/HttpDisconnect";
    /**
     * Most calls hit this path: the generic GET and POST, group lists and members, sending
     * messages, history, offline messages, emoji, notices, remarks, merchant info, group rejoin
     * and user configuration.
     */
    String sdksevlet = "/AppSdkServelt";
    /**
     * Used by requestClientGet and getAutoReplyTip.
     */
    String clientsevlet = "/ClientInterface";
    /**
     * Used for the third-party GET and POST, group activities and the quick group join call.
     */
    String foreignsevlet = "/ForeignServelt";


    /**
     * 共用Get请求
     */
    @GET(sdksevlet)
    Observable<SimpleResultEntity> doGetRequest(@HeaderMap Map<String,String> headerMap,
                                       @QueryMap HashMap<String,String> params);
    /**
     * 共用Get请求
     */
    @GET(sdksevlet)
    Call<SimpleResultEntity> doGetRequestCall(@HeaderMap Map<String,String> headerMap,
                                       @QueryMap HashMap<String,String> params);

    /**
     * 共用Post请求
     */
    @FormUrlEncoded
    @POST(sdksevlet)
    Observable<SimpleResultEntity> doPostRequest(@HeaderMap Map<String,String> headerMap,
                                        @FieldMap HashMap<String,String> params);

    //第三方Get请求
    @GET(foreignsevlet)
    Observable<SimpleResultEntity> foreignGetRequest(@HeaderMap Map<String,String> headerMap,
                                            @QueryMap HashMap<String,String> params);

    //第三方Post请求
    @POST(foreignsevlet)
    Observable<SimpleResultEntity> foreignPostRequest(@HeaderMap Map<String,String> headerMap,
                                             @Body RequestBody condition);

    //客户端接口-get
    @GET(clientsevlet)
    Observable<SimpleResultEntity> requestClientGet(@HeaderMap Map<String,String> headerMap, @QueryMap HashMap<String,String> params);

    //群列表
    @GET(sdksevlet)
    Call<GetGroupList> getGroupList(@HeaderMap Map<String, String> headerMap, @QueryMap HashMap<String,String> params);

    //群组成员
    @GET(sdksevlet)
    Call<GetGroupListMember> getGroupMemberList(@HeaderMap Map<String,String> headerMap,
                                             @QueryMap HashMap<String,String> params);


    //获取群活动信息
    @GET(foreignsevlet)
    Observable<GroupActivitiesEntity> getGroupActivities(@HeaderMap Map<String,String> headerMap,
                                                @QueryMap HashMap<String,String> params);

    //下线Get请求
    @GET(disconnectsevlet)
    Observable<String> offline(@HeaderMap Map<String, String> headerMap, @QueryMap Map<String,String> params);

    //发送消息Get请求
    @GET(sdksevlet)
    Observable<SendMessageResult> sendMessage(@HeaderMap Map<String, String> headerMap, @QueryMap HashMap<String,String> params);

    //发送消息回执Post请求
    @POST(connectsevlet)
    Observable<ChatMessage> getChatMessage(@HeaderMap Map<String, String> headerMap,
                                  @Body RequestBody condition);

    //自动回复-get请求
    @GET(clientsevlet)
    Observable<AutoReplyGet> getAutoReplyTip(@HeaderMap Map<String, String> headerMap, @QueryMap HashMap<String,String> params);

    //获取表情架构
    @GET(sdksevlet)
    Call<ExpressionResult> getChatEmoji(@HeaderMap Map<String,String> headerMap,
                                     @QueryMap HashMap<String,String> params);

    //获取聊天记录
    @GET(sdksevlet)
    Observable<ChatMsgHistoryInfo> getChatMsgHistory(@HeaderMap Map<String,String> headerMap,
                                            @QueryMap HashMap<String,String> params);

    //获取离线消息
    @GET(sdksevlet)
    Observable<OfflineMessageResult> getOfflineMessage(@HeaderMap Map<String,String> headerMap,
                                              @QueryMap HashMap<String,String> params);


    //获取聊天记录分页相关信息
    @GET(sdksevlet)
    Observable<ChatHistoryByPageInfo> getRecentChatHistory(@HeaderMap Map<String,String> headerMap,
                                                  @QueryMap HashMap<String,String> params);

    //获取屏蔽信息和特色聊天设置
    @GET(sdksevlet)
    Call<NoticeConfigureEntity> getNoticeConfigure(@HeaderMap Map<String,String> headerMap,
                                                @QueryMap HashMap<String,String> params);

    //获取备注信息
    @GET(sdksevlet)
    Observable<RemarkResultEntity> getRemarksUpdateInfo(@HeaderMap Map<String,String> headerMap,
                                               @QueryMap HashMap<String,String> params);

    //获取商家信息
    @GET(sdksevlet)
    Call<ChatBusinessContactDetailResult> getUserInfoBussiness(@HeaderMap Map<String,String> headerMap,
                                                            @QueryMap HashMap<String,String> params);

    //直接快速加群
    @GET(foreignsevlet)
    Call<RecommendGroups> recommendGroupsforeignCall(@HeaderMap Map<String,String> headerMap,
                                                  @QueryMap HashMap<String,String> params);

    //重新加入群组
    @GET(sdksevlet)
    Call<RecommendGroups> recommendGroupsCall(@HeaderMap Map<String,String> headerMap,
                                           @QueryMap HashMap<String,String> params);

    //获取用户配置
    @GET(sdksevlet)
    Call<GetIMUserConfigureEntity> getUserConfigure(@HeaderMap Map<String,String> headerMap,
                                                 @QueryMap HashMap<String,String> params);
}
