/*
 * Handles each start intent by pulling the recent chat history from the server and replaying it
 * into the app. Each returned string is passed, in order, to processRecentChat, and if the app is
 * in the foreground, chat observers get the first string. Then a per-account flag is set and the
 * chat-list sync-complete callback fires. The mapped result is true only when that callback runs
 * without throwing.
 */
package com.im.core.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.im.core.common.ChatInit;
import com.im.core.entity.ChatHistoryByPageInfo;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.core.utils.log.JsonLogUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class GetRecentChatHistoryService extends IntentService{

    MessageDbManager dbManager;
    SharedPreferencesUtils sharedPreferencesUtils;

    public GetRecentChatHistoryService() {
        super("GetRecentChatHistoryServiceWorkThread");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbManager = new MessageDbManager(this);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The request is subscribed on the io scheduler, so the mapping below runs there rather
        // than on the IntentService worker thread.
        IMBaseLoader.observe(IMLoader.getRecentChatHistory().subscribeOn(Schedulers.io()).map(new Function<ChatHistoryByPageInfo, Boolean>() {
            @Override
            public Boolean apply(ChatHistoryByPageInfo chatHistoryByPageInfo) throws Exception {
                if(chatHistoryByPageInfo != null && chatHistoryByPageInfo.ret_code == 1)
                {

                    ArrayList<String> contents = chatHistoryByPageInfo.data;
                    if(contents != null && contents.size() > 0)
                    {
                        insertChat(contents);
                        if(IMCoreUtils.isAppOnForeground(GetRecentChatHistoryService.this))
                        {
                           IMManager.getInstance().getChatMsgManager().notifyObservers(contents.get(0));
                        }

                    }
                    // Set to 1 whenever ret_code is 1, even when the history is empty; the user
                    // name suffix gives each account its own flag.
                    sharedPreferencesUtils.PreferenceSetInt("getRecentFlag" + ChatInit.getImusername(), 1);
                    try {
                        //刷新chatlist;
                        IMManager.getInstance().getImInterfaces().onChatListDataSyncComplete();
                        return true;
                    } catch (Exception e) {
                        // A failing callback is logged and the mapping falls through to false.
                        JsonLogUtils.writeExceptionJson("客户端更新chat表异常",e);
                    }
                }
                return false;
            }
        })).subscribe(new IMBaseObserver());
    }

    public void insertChat(ArrayList<String> contents) {
        for (String s : contents) {
            IMManager.getInstance().getImProcessMessageInterface().processRecentChat(s);
        }
    }
}
