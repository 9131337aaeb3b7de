/*
 * Adapts the host app's IMInterfaces to the IMCoreInterfaces contract the core IM layer calls, and
 * most methods pass straight through. On a successful socket connection it also starts
 * LoadExpressionService before forwarding the state. notifySyncContactCustomInfo forwards to
 * notifySynchDepartmentInfo. notifySyncUserConfig pulls voice-broadcast settings and fast-reply
 * phrases from the server into SharedPreferences and the local phrase database. Those loads call
 * IMLoader directly on the calling thread and key preferences by the current IM username.
 */
package com.im.kernel.manager;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.api.interfaces.IMInterfaces;
import com.im.core.api.config.IMCoreInterfaces;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMVoiceBroadcastStateResult;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.entity.UsefulWordsDefaultResult;
import com.im.core.entity.UsefulWordsResult;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.InfoVersionRecordDbManager;
import com.im.core.manager.database.UsefulWordsDbManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.service.LoadExpressionService;

import java.util.ArrayList;

/**
 * 描述             实现IMCoreInterfaces的类
 */
public class IMCoreInterfacesImpl implements IMCoreInterfaces {
    private IMInterfaces imInterfaces;

    public IMCoreInterfacesImpl(IMInterfaces imInterfaces) {
        this.imInterfaces = imInterfaces;
    }

    @Override
    public Context getApplication() {
        return imInterfaces.getApplication();
    }

    @Override
    public void sendChatSocketState(boolean b) {
        if (b) {
            //连接成功方才加载表情
            final Intent intent = new Intent(imInterfaces.getApplication(), LoadExpressionService.class);
            intent.putExtra("isConnected", true);
            imInterfaces.getApplication().startService(intent);
        }
        // Forwarded for both connect and disconnect, after the service start on connect.
        imInterfaces.sendChatSocketState(b);
    }

    @Override
    public void chatSocketBreak() {
        imInterfaces.chatSocketBreak();
    }

    @Override
    public void getZxChatFromService(IMChat chat) {
        imInterfaces.getZxChatFromService(chat);
    }

    @Override
    public String getIMEI() {
        return imInterfaces.getIMEI();
    }


    @Override
    public void onChatListDataSyncComplete() {
        imInterfaces.onChatListDataSyncComplete();
    }

    @Override
    public boolean isLogin() {
        return imInterfaces.isLogin();
    }

    @Override
    public String getHostUrl() {
        return imInterfaces.getHostUrl();
    }

    @Override
    public String getIMHostUrl() {
        return imInterfaces.getIMHostUrl();
    }

    @Override
    public String getReportConnectionHost() {
        return imInterfaces.getReportConnectionHost();
    }

    @Override
    public ArrayList<IMChat> getMigrationChatData() {
        return imInterfaces.getMigrationChatData();
    }

    @Override
    public ArrayList<IMChat> getMigrationMessageData() {
        return imInterfaces.getMigrationMessageData();
    }

    @Override
    public boolean isPrintConsoleLog() {
        return imInterfaces.isPrintConsoleLog();
    }
    /**
     * 上传本地日志文件
     */
    @Override
    public void uploadLocalLogFiles() {
        imInterfaces.uploadLocalLogFiles();
    }

    /**
     * @return 当前城市，如北京
     */
    @Override
    public String getCity() {
        return imInterfaces.getCity();
    }

    /**
     * @return 业务信息集合
     */
    @Override
    public ArrayList<ChatBusinessInfo> getBusinessList() {
        return imInterfaces.getBusinessList();
    }
    /**
     * @return 是否支持业务聊天
     */
    @Override
    public boolean isSupportBusinessChat() {
        return imInterfaces.isSupportBusinessChat();
    }

    @Override
    public void notifySyncContactCustomInfo(String s){
        imInterfaces.notifySynchDepartmentInfo(s);
    }

    @Override
    public void notifySyncUserConfig() {
        // Voice-broadcast settings are fetched first and fast-reply phrases second; each makes its
        // own server calls in turn.
        getVoiceBroadcastConfig();
        getUsefulWords();
    }

    @Override
    public String getAppCachePathRoot() {
        return imInterfaces.getAppCachePathRoot();
    }

    private void getVoiceBroadcastConfig(){
        SimpleResultEntity result = IMLoader.getVoiceBroadcastState();
        // Only a response with ret_code 1 and non-empty data is parsed; anything else leaves the
        // stored settings unchanged.
        if (result != null && result.ret_code == 1 && !IMStringUtils.isNullOrEmpty(result.data)) {
            IMVoiceBroadcastStateResult data = JSON.parseObject(result.data, IMVoiceBroadcastStateResult.class);
            if (data.chat != null && data.chat.size() > 0) {
                for (String from_type_parent : data.chat.keySet()) {
                    // Stores only the values "0" or "1". The key is the username with ':' turned
                    // into '_', then "_chat_", then the map key, so user "a:b" with key "3" gives
                    // "a_b_chat_3".
                    if ("0".equals(data.chat.get(from_type_parent)) || "1".equals(data.chat.get(from_type_parent))) {
                        SharedPreferencesUtils sp = new SharedPreferencesUtils(IMManager.getInstance().getImInterfaces().getApplication());
                        sp.PreferenceSetString(ChatInit.getImusername().replace(":", "_") + "_chat_" + from_type_parent, data.chat.get(from_type_parent));
                    }
                }
            }
            // The same rule for the notice map, using "_notice_" in the key.
            if (data.notice != null && data.notice.size() > 0) {
                for (String from_type_parent : data.notice.keySet()) {
                    if ("0".equals(data.notice.get(from_type_parent)) || "1".equals(data.notice.get(from_type_parent))) {
                        SharedPreferencesUtils sp = new SharedPreferencesUtils(IMManager.getInstance().getImInterfaces().getApplication());
                        sp.PreferenceSetString(ChatInit.getImusername().replace(":", "_") + "_notice_" + from_type_parent, data.notice.get(from_type_parent));
                    }
                }
            }
        }
    }

    private void getUsefulWords() {

        // Skips the sync when fast reply is off in the UI config or when less than a day has
        // passed since the last successful fetch.
        if (!ChatManager.getInstance().getImuiConfigs().isShowFastReply() || !needForUpdateUsefulWords()) {
            return;
        }
        InfoVersionRecordDbManager versionRecordDbManager = IMManager.getInstance().getInfoVersionRecordDbManager();
        //获取本地最新版本
        UsefulWordsDbManager dbManager = new UsefulWordsDbManager(IMManager.getInstance().getImInterfaces().getApplication());
        long localRv = versionRecordDbManager.getInfoVersion("phrase", "phrase");
        // A negative stored version is sent as 0.
        localRv = localRv < 0 ? 0 : localRv;
        //获取服务端最新版本
        UsefulWordsResult usefulWordsResult = IMLoader.getUsefulWords(localRv);
        if (usefulWordsResult != null && usefulWordsResult.ret_code == 1 && usefulWordsResult.data != null) {//获取成功
            SharedPreferencesUtils sp = new SharedPreferencesUtils(imInterfaces.getApplication());
            // Stored on any successful response before it is processed, so a reply with no changes
            // still delays the next fetch by a day.
            sp.PreferenceSetLong("updateUsefulWordsTime-" + ChatInit.getImusername(), System.currentTimeMillis());

            //服务端最新版本为0且无常用语时 叠加默认常用语
            if (usefulWordsResult.data.maxRv == 0 && usefulWordsResult.data.phrases == null) {
                // Fetches the default phrases and uploads them with batchAddPhrase, whose result
                // replaces usefulWordsResult. Only when phrases come back is the new version saved
                // and the local table replaced.
                UsefulWordsDefaultResult defaultWordsResult = IMLoader.getDefaultUsefulWords();
                if (defaultWordsResult != null && defaultWordsResult.data != null) {
                    usefulWordsResult = IMLoader.batchAddPhrase(defaultWordsResult.data);
                    if (usefulWordsResult != null && usefulWordsResult.ret_code == 1 && usefulWordsResult.data != null) {
                        if (usefulWordsResult.data.phrases != null) {
                            versionRecordDbManager.saveInfoVersion("phrase", "phrase", usefulWordsResult.data.maxRv);
                            dbManager.deleteAll();
                            dbManager.insert(usefulWordsResult.data.phrases);
                        }
                    }
                }


            } else if (usefulWordsResult.data.maxRv != 0 && usefulWordsResult.data.update == 1) {
                // Reached when the server version is nonzero and update is 1: the version is saved
                // and the local table is rebuilt. Any other combination leaves local phrases
                // untouched.
                versionRecordDbManager.saveInfoVersion("phrase", "phrase", usefulWordsResult.data.maxRv);
                //差异信息
                dbManager.deleteAll();
                // With no phrases returned, the table stays empty after deleteAll.
                if (usefulWordsResult.data.phrases != null) {
                    dbManager.insert(usefulWordsResult.data.phrases);
                }
            }


        }
    }

    /**
     * 是否需要更新快捷回复列表 间隔1天
     */
    private boolean needForUpdateUsefulWords() {

        long nowTime = System.currentTimeMillis();

        long lastTime =  new SharedPreferencesUtils(imInterfaces.getApplication()).PreferenceGetLong("updateUsefulWordsTime-" + ChatInit.getImusername());

        // 86400000 ms is 24 hours, so this is true only after more than a full day since the
        // stored fetch time.
        return ((nowTime - lastTime) > 86400000);
    }

}
