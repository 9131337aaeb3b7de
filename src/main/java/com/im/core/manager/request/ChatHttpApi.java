/*
 * Static wrappers for the chat server: each method builds a parameter map keyed by "command",
 * sends it through ChatHttp and turns the reply into an entity from com.im.core.entity. Most calls
 * go out by GET through doGetRequest. addCorpusQuestion and modifyCorpusQuestion use
 * doPostRequest, and a few use dedicated ChatHttp helpers. The group-flag reply is XML, which
 * getBean maps onto public fields by reflection; the other replies are JSON. User name, user type,
 * city and IMEI are read from ChatInit and IMManager at call time, and the class keeps no state of
 * its own. Most methods catch every exception, print it, and return null (or false), so callers
 * must check for null.
 */
package com.im.core.manager.request;

import android.util.Xml;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.im.core.common.ChatInit;
import com.im.core.entity.AppSdkHttpBaseResult;
import com.im.core.entity.BusinessContact;
import com.im.core.entity.ChatBusinessContactDetailResult;
import com.im.core.entity.ChatBusinessContactResult;
import com.im.core.entity.ChatHistoryByPageInfo;
import com.im.core.entity.ChatMsgHistoryInfo;
import com.im.core.entity.ConnectionLogEntity;
import com.im.core.entity.GetFriendList;
import com.im.core.entity.GroupFlag;
import com.im.core.entity.OfflineMessageResult;
import com.im.core.entity.PopDataEntity;
import com.im.core.entity.ProblemListInfo;
import com.im.core.entity.QuestionsAndAnswerInfo;
import com.im.core.entity.SearchGroup;
import com.im.core.entity.SendMessageResult;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.entity.SubmitLogResultInfo;
import com.im.core.entity.TemCustomerInfos;
import com.im.core.entity.VoiceTranslateResultEntity;
import com.im.core.entity.WelcomeTextInfo;
import com.im.core.manager.IMManager;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/***
 * 请求服务器接口
 */
public class ChatHttpApi {

    /**
     * 以下接口分页获取单聊、群聊及会议聊天的历史消息
     * @param limit 条数
     * @param sendTo 对方id(单聊)
     * @param time 拉取此时间点的历史消息
     * @return
     */
    public static ArrayList<String> getChatHistoryByPage(int limit,String sendTo,String time) {
        // Requests one page of single-chat history with the other user at the given time point;
        // limit is sent as text, so a page size of 20 goes out as "20".
        try {
            Map<String, String> map = new HashMap<>();
            map.put("command", "getChatHistoryByPage");
            map.put("fn", "p");
            map.put("limit", String.valueOf(limit));
            map.put("sendto", sendTo);
            map.put("timestamp", time);
            map.put("im_username", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(map);
            ChatMsgHistoryInfo resultBean = JSON.parseObject(result, ChatMsgHistoryInfo.class);
            // ret_code is compared as the string "1" here, while the group and meeting variants
            // compare an int. A non-1 code, a null parse or an exception all give null; otherwise
            // the server's data list is returned.
            if (resultBean != null && "1".equals(resultBean.ret_code))
                return resultBean.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Group variant of the paging call: the group id goes under "groupid" and the reply is parsed
     * into ChatHistoryByPageInfo, whose ret_code is numeric.
     */
    public static ArrayList<String> getGroupChatHistoryByPage(int limit,String groupid,String time) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("command", "getGroupChatHistoryByPage");
            map.put("fn", "p");
            map.put("limit", String.valueOf(limit));
            map.put("groupid", groupid);
            map.put("timestamp", time);
            map.put("im_username", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(map);
            ChatHistoryByPageInfo resultBean = JSON.parseObject(result, ChatHistoryByPageInfo.class);
            if (resultBean != null && resultBean.ret_code == 1)
                return resultBean.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Meeting history pages by message id rather than by time: groupid is sent as "meetingid" and
     * messageid marks the paging point; no im_username is added.
     */
    public static ArrayList<String> getMeetingChatHistoryByPage(int limit,String groupid,String messageid) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("command", "getMeetingChatHistoryByPage");
            map.put("fn", "p");
            map.put("limit", String.valueOf(limit));
            map.put("meetingid", groupid);
            map.put("messageid",messageid);
            String result = ChatHttp.doGetRequest(map);
            ChatHistoryByPageInfo resultBean = JSON.parseObject(result, ChatHistoryByPageInfo.class);
            if (resultBean != null && resultBean.ret_code == 1)
                return resultBean.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最近联系人
     * @return TemCustomerInfos
     */
    public static TemCustomerInfos getTemCustomer(){
        // Only the command is sent, and the parsed TemCustomerInfos is returned without checking
        // its result code, so callers must inspect it themselves.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("command", "getRecentContacts");
            String result = ChatHttp.doGetRequest(params);
            return JSON.parseObject(result,TemCustomerInfos.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 搜索组织
     * @param filter 关键字
     * @param pageNo 页码
     * @return
     */
    public static SearchGroup searchGroup(String filter, String pageNo) {
        // Page size is fixed at 20 while the page number is passed through as text. City comes
        // from ChatInit's user info; if that info is null, the resulting NullPointerException is
        // caught and null is returned.
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("command", "searchGroup");
            params.put("city", ChatInit.getUserInfo().cityname);
            params.put("key", filter);
            params.put("pageSize", "20");
            params.put("page", pageNo);
            params.put("userType", IMManager.getInstance().getImConfigs().getImUserType());
            params.put("imusername", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(params);
            return JSON.parseObject(result, SearchGroup.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取好友列表
     * @param version
     * @return
     */
    public static GetFriendList getFriendList(long version){
        // version is sent as "rv", and the whole GetFriendList reply is returned unchecked,
        // leaving ret_code handling to the caller.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("command", "getFriends");
            params.put("rv", String.valueOf(version));
            params.put("imusername", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(params);
            return JSON.parseObject(result, GetFriendList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 发送自我介绍
     * @param data 聊天群组
     * @return
     */
    public static AppSdkHttpBaseResult selfIntroduction(String data) {
        // data is the group id the introduction goes to; the reply is parsed into the generic
        // AppSdkHttpBaseResult.
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("command", "selfIntroduction");
            map.put("im_username", ChatInit.getImusername());
            map.put("groupid", data);
            String selfDesc = ChatHttp.doGetRequest(map);
            return JSON.parseObject(selfDesc,AppSdkHttpBaseResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取离线消息(单聊/Group聊共用)
     * @param flag 单聊或者Group聊标识 true Group聊 false 单聊
     * @param cursor 游标
     * @return
     */
    public static OfflineMessageResult getOfflineMessage(boolean flag,long cursor){
        // flag picks the command: true fetches group offline messages and false single-chat ones.
        // Both share the device IMEI, the cursor and the user name, so one OfflineMessageResult
        // type parses either reply.
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            if (flag) {
                param.put("command", "getGroupChatOffline");
            } else {
                param.put("command", "getChatOffline");
            }
            param.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
            param.put("cursor", String.valueOf(cursor));
            param.put("imusername", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(param);
            return JSON.parseObject(result,OfflineMessageResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以http方式发送聊天消息
     * @param httpSendMessage
     * @return
     */
    public static SendMessageResult sendMessage(String httpSendMessage){
        // The message string is sent as given under "message", together with the IMEI, over a GET
        // request like the other calls.
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "httpSendMessage");
            param.put("message", httpSendMessage);
            param.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
            String result = ChatHttp.doGetRequest(param);
            return JSON.parseObject(result,SendMessageResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发送离线消息回执
     * @param mids 请求参数messageid
     * @return
     */
    public static SimpleResultEntity sendReceipt(String mids){
        // mids is forwarded unchanged as a single parameter, along with the IMEI and the current
        // user name.
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "messageReceipt");
            param.put("mids", mids);
            param.put("imei", IMManager.getInstance().getImInterfaces().getIMEI());
            param.put("username", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(param);
            return JSON.parseObject(result,SimpleResultEntity.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Group聊离线消息拉取
     * @return
     */
    public static SimpleResultEntity getNewMsgGroupid(){
        // Client type is fixed to "phone"; the reply is a SimpleResultEntity whose content the
        // caller interprets.
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "getNewMsgGroupid");
            param.put("clienttype", "phone");
            param.put("username", ChatInit.getImusername());
            String result = ChatHttp.doGetRequest(param);
            return JSON.parseObject(result,SimpleResultEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置Group聊免打扰
     * @param groupid groupid
     * @param isOpen true开启(免打扰) false 关闭(打扰)
     * @return
     */
    public static GroupFlag setGroupFlag(String groupid,boolean isOpen){
        // Parameters are built before the try block. isOpen true maps to flag "0" (do-not-disturb
        // on) and false to "1", so the value sent is the inverse of the boolean.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("command", "setGroupFlag");
        params.put("groupid", groupid);
        params.put("username", ChatInit.getImusername());
        params.put("flag", isOpen ? "0" : "1");
        try {
            // This call returns XML rather than JSON, so the reply goes through getBean; a null
            // reply returns null before any parsing.
            String groupFlagXml = ChatHttp.doGetGroupFlag(params);
            if (groupFlagXml == null) {
                return null;
            }
            return ChatHttpApi.getBean(groupFlagXml, GroupFlag.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * xml解析
     * @param xmlStr
     * @param c
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> T getBean(String xmlStr, Class<T> c) throws Exception {
        // mode counts tags that matched a public field of the bean, and at the end it decides
        // whether the bean is returned.
        T bean = null;
        int mode = 0;
        XmlPullParser pullParser = null;
        try {
            // Android's pull parser reads the XML from an in-memory string.
            pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xmlStr));
            int event = pullParser.getEventType(); // 当前事件

            String name = null;
            Field f = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // The bean is created through the class's no-argument constructor when the
                        // document starts, so every target class needs one. If creation fails, the
                        // outer catch prints the error and null is returned because mode is still
                        // 0.
                        bean = c.newInstance();
                        break;
                    case XmlPullParser.START_TAG:
                        name = pullParser.getName();
                        if(bean != null) {
                            try {
                                // getField only finds public fields, including inherited ones. A
                                // tag with no matching field, such as the root element, throws
                                // NoSuchFieldException, which is caught and printed, and parsing
                                // moves on to the next event.
                                f = bean.getClass().getField(name);
                                if (f != null) {
                                    // mode is raised before the assignment, so a field that exists
                                    // but cannot be set still counts as a match.
                                    mode++;
                                    try {
                                        // nextText reads the element's text and moves the parser
                                        // to its end tag. If it throws, for example on an element
                                        // with child tags, the current event text is tried
                                        // instead. Both values are Strings, so only String-typed
                                        // fields can be filled.
                                        f.set(bean, pullParser.nextText());
                                    } catch (Exception e) {
                                        f.set(bean, pullParser.getText());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                event = pullParser.next(); // 下一个事件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: <result><ret_code>1</ret_code></result> parsed into a class with a public
        // String ret_code gives one match, so the bean is returned. XML whose tags match no field
        // returns null even though a bean was created.
        return mode != 0 ? bean : null;
    }

    /***
     * 上报聊天日志
     * @param hashMap 聊天日志
     * @return
     */
    public static SubmitLogResultInfo getChatDataResult(Map hashMap) {

        try {
            // The given map is handed unchanged to ChatHttp.buildSubGetUrl, and the string it
            // returns is parsed as the upload result.
            String info = ChatHttp.buildSubGetUrl(hashMap);
            return JSON.parseObject(info, SubmitLogResultInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断是否需要上报日志
     * @param appType appType
     * @return
     */
    public static boolean judgeIsNeedUpLoadLog(String appType) {

        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("command", "judgeIsNeedUpLoadLog");
            params.put("apptype", appType);
            // Uses ChatHttp.getIsNeedUpLoadLog rather than the common doGetRequest helper.
            String info = ChatHttp.getIsNeedUpLoadLog(params);
            SimpleResultEntity resultBean = JSON.parseObject(info, SimpleResultEntity.class);
            // Upload is needed only when ret_code is 1 and data is the string "1". A null reply,
            // any other value or an exception gives false.
            return resultBean != null && resultBean.ret_code == 1 && "1".equals(resultBean.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 上报链接日志到服务器
     * @param logs logs
     */
    public static void submitConnectLog(ArrayList<ConnectionLogEntity> logs) {
        try {
            // The list is wrapped under the key "data", so the posted JSON has the shape
            // {"data":[...]}. Nothing is returned, and failures are only printed.
            HashMap<String, ArrayList<ConnectionLogEntity>> params = new HashMap<String, ArrayList<ConnectionLogEntity>>();
            params.put("data", logs);
            ChatHttp.postConnLog(JSON.toJSONString(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取某一类型的黑名单列表
     * @param businessid
     * @param businesstype
     * @return
     */
    public static ArrayList<BusinessContact> getBlackListBusiness(String businessid, String businesstype) {
        try {
            // groupname is fixed to the blacklist group, so the friends-by-business command lists
            // only contacts in that group.
            Map<String, String> map = new HashMap<String, String>();
            map.put("command", "getFriendsBusiness");
            map.put("imusername", ChatInit.getImusername());
            map.put("businessid",businessid);
            map.put("businesstype",businesstype);
            map.put("groupname", "黑名单");
            String result = ChatHttp.doGetRequest(map);
            // This reply is parsed with Gson instead of fastjson, so ChatBusinessContactResult is
            // mapped by Gson's field rules here.
            Gson gson = new Gson();
            ChatBusinessContactResult resultBean = gson.fromJson(result, ChatBusinessContactResult.class);
            // null covers a failed request, a non-1 code and a missing data list alike.
            if (resultBean != null && resultBean.ret_code == 1 && resultBean.data != null) {
                return resultBean.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 根据类型获取会话列表
     * @param businessid 根据类型
     * @param businesstype 根据
     * @param page 页码
     * @return
     */
    public static ArrayList<BusinessContact> getRecentContactsBusiness(String businessid, String businesstype,int page) {
        // Page size is fixed at 20 and page is the caller's page number; a list is returned only
        // when ret_code is 1 and data is non-null.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("command", "getRecentContactsBusiness");
            params.put("imusername", ChatInit.getImusername());
            params.put("businessid",businessid);
            params.put("businesstype",businesstype);
            params.put("page", String.valueOf(page));
            params.put("pagesize", "20");
            String result = ChatHttp.doGetRequest(params);
            ChatBusinessContactResult resultBean = JSON.parseObject(result, ChatBusinessContactResult.class);
            if (resultBean != null && resultBean.ret_code == 1 && resultBean.data != null) {
                return resultBean.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取某一类型的个人详情
     * @param businessid businessid
     * @param businesstype businesstype
     * @param onIMuserName 查询某人
     * @return
     */
    public static BusinessContact getUserInfoBussiness(String businessid, String businesstype, String onIMuserName) {
        try {
            // username is the current user and othername is the user being looked up. A single
            // BusinessContact is returned only when ret_code is 1 and data is present.
            Map<String, String> params = new HashMap<String, String>();
            params.put("command", "getUserInfoBussiness");
            params.put("username", ChatInit.getImusername());//自己的
            params.put("businessid",businessid);
            params.put("businesstype",businesstype);
            params.put("othername", onIMuserName);//要查询的用户的im_username
            String result = ChatHttp.doGetRequest(params);
            ChatBusinessContactDetailResult resultBean = JSON.parseObject(result, ChatBusinessContactDetailResult.class);
            if (resultBean != null && resultBean.ret_code == 1 && resultBean.data != null) {
                return resultBean.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据类型获取与某人聊天消息列表
     * @param businessid businessid
     * @param businesstype businesstype
     * @param friendimusername 某好友的userName
     * @param messageTime 拉取此时间点的历史消息
     * @param limit 条数
     * @return
     */
    public static ArrayList<String> getChatHistoryByPageBusiness(String businessid,String businesstype,String friendimusername,String messageTime,int limit) {
        try {
            // Uses the same paging parameters as getChatHistoryByPage plus the business id and
            // type. Here a reply with ret_code 1 returns its data even when that is null.
            Map<String, String> map = new HashMap<String, String>();
            map.put("command", "getChatHistoryByPageBusiness");
            map.put("im_username", ChatInit.getImusername());
            map.put("businessid", businessid);
            map.put("businesstype", businesstype);
            map.put("sendto", friendimusername);
            map.put("timestamp", messageTime);
            map.put("fn", "p");
            map.put("limit", String.valueOf(limit));
            String result = ChatHttp.doGetRequest(map);
            ChatHistoryByPageInfo resultBean = JSON.parseObject(result, ChatHistoryByPageInfo.class);
            if (resultBean == null || resultBean.ret_code != 1) {
                return null;
            }
            return resultBean.data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 单聊回执接口
     * @param sendTo 请求参数sendto
     * @param oldmessagekey 请求参数oldmessagekey
     * @param oldmessageid 请求参数oldmessageid
     * @return
     */
    public static SimpleResultEntity setChatRead(String sendTo, String oldmessagekey, String oldmessageid) {

        try {
            // The current user goes under the key "form" and the user type from ChatInit under
            // "type". oldmessagekey and oldmessageid identify the message being acknowledged.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "setChatRead");
            param.put("clienttype", "phone");
            param.put("form", ChatInit.getImusername());
            param.put("sendto", sendTo);
            param.put("oldmessagekey", oldmessagekey);
            param.put("oldmessageid", oldmessageid);
            param.put("type", ChatInit.getUserType());
            String result = ChatHttp.doGetRequest(param);
            return JSON.parseObject(result, SimpleResultEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Group聊回执接口
     * @param sendTo 请求参数sendto
     * @param oldmessagekey 请求参数oldmessagekey
     * @param oldmessageid 请求参数oldmessageid
     * @param groupid 请求参数groupid
     * @return
     */
    public static SimpleResultEntity setGroupChatRead(String sendTo, String oldmessagekey,
                                               String oldmessageid, String groupid) {
        try {
            // Sends the same fields as setChatRead, plus groupid.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "setGroupChatRead");
            param.put("clienttype", "phone");
            param.put("form", ChatInit.getImusername());
            param.put("sendto", sendTo);
            param.put("groupid", groupid);
            param.put("oldmessagekey", oldmessagekey);
            param.put("oldmessageid", oldmessageid);
            param.put("type", ChatInit.getUserType());
            String result = ChatHttp.doGetRequest(param);

            return JSON.parseObject(result, SimpleResultEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 获取聊天的回执信息
     */
    public static SimpleResultEntity getGroupChatRead() {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            // Sends no user name, only the command, client type and user type.
            param.put("command", "getGroupChatRead");
            param.put("clienttype", "phone");
            param.put("type", ChatInit.getUserType());
            String result = ChatHttp.doGetRequest(param);

            return JSON.parseObject(result, SimpleResultEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 音频解析
     * @param fullPath 带格式的音频链接
     * @param messageKey 请求参数messageKey
     * @return
     */
    public static VoiceTranslateResultEntity voiceTranslate(String fullPath,String messageKey) {
        try {
            // fullPath is the audio URL including its format; messageKey is sent as "messagekey".
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "voiceTranslate");
            param.put("voiceurl", fullPath);
            param.put("messagekey", messageKey);
            String str = ChatHttp.doGetRequest(param);
            return JSON.parseObject(str, VoiceTranslateResultEntity.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取自己设置的欢迎语
     * @return
     */
    public static WelcomeTextInfo getCorpusWelcome() {
        try {
            // Reads the welcome text for the current user name and user type.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("command", "getCorpusWelcome");
            param.put("username", ChatInit.getImusername());
            param.put("usertype", ChatInit.getUserType());

            return JSON.parseObject(ChatHttp.doGetRequest(param), WelcomeTextInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置欢迎语
     * @param welcome 欢迎模板欢迎语
     * @param isCustom 1 自定义 0 模板
     * @param questions 修改欢迎语Json
     * @return
     */
    public static WelcomeTextInfo setCorpusWelcome(
            String welcome, String isCustom, String questions) {
        // isCustom is "1" for custom text and "0" for a template; questions carries a JSON string
        // and is sent as given.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("command", "setCorpusWelcome");
            params.put("welcome", welcome);
            params.put("is_custom", isCustom);
            params.put("questions", questions);
            params.put("username", ChatInit.getImusername());
            return JSON.parseObject(ChatHttp.doGetRequest(params), WelcomeTextInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 获取自己设置的问答模板
     */
    public static ProblemListInfo getCorpusQuestion(String show) {
        try {
            // show is passed through to the server unchanged, together with the current user name.
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "getCorpusQuestion");
            params.put("show",show);
            params.put("username", ChatInit.getImusername());
            return JSON.parseObject(ChatHttp.doGetRequest(params), ProblemListInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 添加问答
     * @param qus 问题
     * @param ans 答案
     * @return
     */
    public static QuestionsAndAnswerInfo addCorpusQuestion(String qus, String ans) {
        try {
            // New questions are always added with is_show "0", and this call uses a POST request.
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "addCorpusQuestion");
            params.put("question", qus);
            params.put("answer", ans);
            params.put("is_show","0");
            params.put("username", ChatInit.getImusername());
            return JSON.parseObject(ChatHttp.doPostRequest(params), QuestionsAndAnswerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取欢迎语模板
     * @return
     */
    public static PopDataEntity getWelcomeTemplate() {
        // Sends the same user name and user type as getCorpusWelcome, but the reply is parsed as
        // PopDataEntity.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "getWelcomeTemplate");
            params.put("username", ChatInit.getImusername());
            params.put("usertype", ChatInit.getUserType());
            return JSON.parseObject(ChatHttp.doGetRequest(params), PopDataEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除问答
     * @param id 问答id
     * @return
     */
    public static ProblemListInfo deleteCorpusQuestion(String id) {
        try {
            // Deletion goes over GET, and the reply is parsed as a ProblemListInfo.
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "deleteCorpusQuestion");
            params.put("username", ChatInit.getImusername());
            params.put("id",id);
            return JSON.parseObject(ChatHttp.doGetRequest(params), ProblemListInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改问答
     * @param id 问答id
     * @param qu 问题
     * @param ans 答案
     * @param show 未使用
     * @return
     */
    public static ProblemListInfo modifyCorpusQuestion(String id, String qu, String ans, String show) {
        try {
            // Sent by POST like addCorpusQuestion; id selects the entry whose question and answer
            // are replaced.
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "modifyCorpusQuestion");
            params.put("username", ChatInit.getImusername());
            params.put("question", qu);
            params.put("answer", ans);
            params.put("id",id);
            return JSON.parseObject(ChatHttp.doPostRequest(params), ProblemListInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 开启/关闭 推送语音
     * @param type 类型
     * @param subtype 子类型
     * @param state 状态
     */
    public static SimpleResultEntity setVoiceBroadcastState(String type, String subtype,
                                                          String state) {
        try {
            // type and subtype go out as "type1" and "type2"; state is passed through as text.
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "setVoiceBroadcastState");
            params.put("type1", type);
            params.put("type2", subtype);
            params.put("state", state);
            params.put("username", ChatInit.getImusername());
            return JSON.parseObject(ChatHttp.doGetRequest(params), SimpleResultEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
