package com.zalnelia.app.base.im;

import android.content.Context;

import com.im.api.IM;
import com.im.api.interfaces.IMInterfaces;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.entity.RTCUser;
import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.util.AppConfig;
import com.zalnelia.app.base.util.AppConfig2;

import java.util.ArrayList;

/**
 * What the chat SDK asks of the host app: where the chat server is (the system property
 * zalnelia.imHostUrl, else the API host), the city, the device and whether a user is logged in.
 * The host has no customer-service contacts, business chats, meetings or old chat data.
 */
public class ZalneliaIMImplements implements IMInterfaces {

    @Override
    public String getForeignServeltName() {
        return "ForeignServelt";
    }

    @Override
    public void notifySynchDepartmentInfo(String response) {
    }

    @Override
    public ArrayList<Contacts> getKefuList() {
        return new ArrayList<>();
    }

    /** The host keeps no chat log files of its own to upload. */
    @Override
    public void uploadLocalLogFiles() {
    }

    @Override
    public ArrayList<ChatBusinessInfo> getBusinessList() {
        return new ArrayList<>();
    }

    @Override
    public String getCity() {
        return AppConfig2.currentCity;
    }

    /** The chat server's address, without a trailing "/". */
    @Override
    public String getHostUrl() {
        String host = System.getProperty("zalnelia.imHostUrl", ApiUrls.apiBaseUrl);
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    @Override
    public String getIMHostUrl() {
        return getHostUrl();
    }

    @Override
    public String getSevletName() {
        return "AppSdkServelt";
    }

    @Override
    public String getIMEI() {
        return NetworkConfig.getDeviceInfo(0);
    }

    @Override
    public String getReportConnectionHost() {
        return getHostUrl() + "/" + getSevletName();
    }

    @Override
    public Context getApplication() {
        return BaseApplication.getInstance();
    }

    @Override
    public String getAppCachePathRoot() {
        return "zalnelia";
    }

    @Override
    public void getZxChatFromService(IMChat chat) {
    }

    @Override
    public boolean isSupportCreateMeeting() {
        return false;
    }

    @Override
    public boolean isSupportBusinessChat() {
        return false;
    }

    @Override
    public boolean isPrintConsoleLog() {
        return AppConfig.debugMode;
    }

    @Override
    public boolean isLogin() {
        return BaseApplication.getInstance() != null && BaseApplication.getInstance().getLoginUser() != null;
    }

    /** The chat was ended by a login of this user elsewhere (ChatBreak): it stops here rather than log in again. */
    @Override
    public void chatSocketBreak() {
        IM.stopChat(BaseApplication.getInstance());
    }

    @Override
    public void onChatListDataSyncComplete() {
    }

    @Override
    public void sendChatSocketState(boolean available) {
        // The chat is logged in: calls sign their requests with the key this login gave.
        if (available) {
            RTC.getInstance().loginRTC(new RTCUser(ChatInit.getImusername(), ChatInit.getUserInfo().validate, ChatInit.publickey));
        }
    }

    @Override
    public ArrayList<IMChat> getMigrationChatData() {
        return null;
    }

    @Override
    public ArrayList<IMChat> getMigrationMessageData() {
        return null;
    }
}
