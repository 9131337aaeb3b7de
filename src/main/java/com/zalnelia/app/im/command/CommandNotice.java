/*
 * Handles IM chats whose instruction is "notice" and whose purpose is system_notice or live_warn.
 * Incoming chats are copied to an IMMessage marked read and stored once through DataStore. Such
 * chats go into the chat list table only, and each row is drawn by BaseChatListItemViewNotice.
 * Tapping a row opens MySystemNoticeOrLiveWarnActivity with a "from" extra. Notifications and
 * pushes parse a BannerInfo from JSON: jumpType "0" opens a URL in the in-app browser, "1" builds
 * an internal route, and a missing banner or URL falls back to the chat list.
 */
package com.zalnelia.app.im.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.activity.DFBrowserActivity;
import com.zalnelia.app.activity.MySystemNoticeOrLiveWarnActivity;
import com.zalnelia.app.base.db.entity.BannerInfo;
import com.zalnelia.app.base.db.entity.IMMessage;
import com.zalnelia.app.base.db.manager.DataStore;
import com.zalnelia.app.base.net.JsonUtil;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.WapRouteManager;
import com.zalnelia.app.im.activities.ZalneliaChatListActivity;
import com.zalnelia.app.im.command.chatlistitem.BaseChatListItemViewNotice;
import com.pelmetro.usertrack.FUTAnalytics;
import com.im.chatz.command.Command;
import com.im.core.entity.IMChat;
import com.im.kernel.entity.PushParams;

import java.util.HashMap;

public class CommandNotice extends Command {
    public static final int BIDUTONGZHI = 7;
    /**
     * Set one above BIDUTONGZHI, so it is 8.
     */
    public static final int BIDUZHIDU = BIDUTONGZHI + 1;
    /**
     * Same text as the literals that isCommand, jumpChatListActivityItem and the list row compare
     * purpose against; changing it here alone would not change those checks.
     */
    public static final String purpose_notice = "system_notice";
    public static final String purpose_live = "live_warn";
    String TAG = "CommandNotice";

    /**
     * Sets the row view class that getListActivityItem hands back for the chat list.
     */
    public CommandNotice() {
        super();
        baseChatListItemView = BaseChatListItemViewNotice.class;
    }

    @Override
    public boolean isSendByView() {
        return false;
    }

    /**
     * Both checks must pass. For example, instruction "notice" with purpose "live_warn" returns
     * this, while "notice" with any other purpose returns null.
     */
    @Override
    public Command isCommand(IMChat chat) {
        if ("notice".equals(chat.chatinstruction)) {
            if ("system_notice".equals(chat.purpose)
                    || "live_warn".equals(chat.purpose)) {
                return this;
            }
        }
        return null;
    }

    @Override
    public boolean isInsert() {
        return false;
    }

    /**
     * Together with isInsertMessage returning false, a notice shows as a chat list row but is not
     * written to the message table. The stored copy comes from getChatFromService instead.
     */
    @Override
    public boolean isInsertChatListTable(IMChat chat) {
        return true;
    }

    @Override
    public boolean isInsertMessage(IMChat chat) {
        return false;
    }

    @Override
    public boolean isGroupCommand(IMChat chat) {
        return false;
    }

    @Override
    public Class getListActivityItem() {
        return baseChatListItemView;
    }

    @Override
    public Class getChatActivityItem(IMChat celaIMChat) {
        return null;
    }

    @Override
    public Class getchatMessageListActivityItem() {
        return null;
    }

    @Override
    public Class getChatActivityGridViewItem(int position) {
        return null;
    }

    /**
     * Returns early on a null chat or an empty purpose. The "from" extra is set only for the two
     * known purposes. Any other non-empty purpose still starts the activity, without "from". The
     * "列表-弱推-" event is tracked on every tap that gets past the checks.
     */
    @Override
    public void jumpChatListActivityItem(Context context,
                                         IMChat celaIMChat) {
        if (celaIMChat == null) {
            return;
        }
        LogUtils.logError(TAG, "jumpChatListActivityItem" + celaIMChat.toString());
        String command = celaIMChat.purpose;
        if (StringUtils2.isEmpty(command)) {
            return;
        }
        Intent intent = new Intent(context, MySystemNoticeOrLiveWarnActivity.class);
        if ("system_notice".equals(command)) {
            FUTAnalytics.trackEvent("列表-公告-", null);
            intent.putExtra("from", purpose_notice);
        } else if (purpose_live.equals(command)) {
            FUTAnalytics.trackEvent("列表-开播提醒-", null);
            intent.putExtra("from", purpose_live);
        }
        FUTAnalytics.trackEvent("列表-弱推-", null);
        context.startActivity(intent);
    }


    @Override
    public String getNotificationContent(IMChat chat) {
        return chat.message;
    }

    @Override
    public String getUserkey(IMChat chat) {
        // For example, instruction "notice" and purpose "system_notice" give the key
        // "notice_system_notice", so each purpose gets its own key.
        return chat.chatinstruction + "_" + chat.purpose;
    }

    /**
     * Returns null when the chat is null, or when its purpose or msgContent is empty. A JSON parse
     * failure is swallowed and leaves bannerInfo null, which falls through to the chat list
     * action.
     */
    @Override
    public Intent getNotificationIntent(IMChat chat) {
        Intent intent = null;
        if (chat == null) {
            return null;
        }
        String command = chat.purpose;
        if (StringUtils2.isEmpty(command) || StringUtils2.isEmpty(chat.msgContent)) {
            return null;
        }
        LogUtils.logError(TAG, "getNotificationIntent" + chat.toString());
        FUTAnalytics.trackEvent("列表-强推-", null);


        BannerInfo bannerInfo = null;
        try {
            bannerInfo = JsonUtil.fromJson(chat.msgContent, BannerInfo.class);
        } catch (Exception e) {

        }

        // The else branch covers both a failed parse and a banner with an empty URL. A banner with
        // a URL but a jumpType other than "0" or "1" returns a null intent.
        if (bannerInfo != null && !StringUtils2.isEmpty(bannerInfo.androidRouterurl)) {
            if ("0".equals(bannerInfo.jumpType)) {
                // 0跳 h5页 使用内置浏览器打开
                intent = new Intent(ZalneLiaApp.getSelf()
                        .getApplicationContext(),
                        DFBrowserActivity.class);
                intent.putExtra("useWapTitle", true);
                intent.putExtra("wapurl", bannerInfo.androidRouterurl);
                intent.putExtra("haveShare", true);
            } else if ("1".equals(bannerInfo.jumpType)) {
                //跳转内部protocol
                intent = WapRouteManager.getInstance().buildWapRouteIntent(
                        ZalneLiaApp.getSelf().getApplicationContext(),
                        Uri.parse(bannerInfo.androidRouterurl));
            }
        } else {
            intent = new Intent("com.zalnelia.app.im.activities.doufangchatlistactivity");
        }
        return intent;
    }

    /**
     * Copies only the fields listed here from the chat. readmsg "1" marks the stored notice as
     * already read.
     */
    public IMMessage imchatCastToImMessage(IMChat chat) {
        IMMessage message = new IMMessage();
        message.chatinstruction = chat.chatinstruction;
        message.purpose = chat.purpose;
        message.messagetime = chat.messagetime;
        message.housetitle = chat.housetitle;
        message.msgContent = chat.msgContent;
        message.message = chat.message;
        message.messagekey = chat.messagekey;
        message.sendto = chat.sendto;
        message.readmsg = "1";// 全部已读
        return message;
    }

    @Override
    public void createChat(HashMap<String, String> params) {

    }

    /**
     * Starts the screen directly instead of returning an intent. A null params or empty purpose
     * does nothing. An empty pushExtend or a failed parse opens the chat list.
     */
    @Override
    public void startPushIntent(PushParams params, Context context) {
        if (params == null) {
            return;
        }
        String command = params.purpose;
        if (StringUtils2.isEmpty(command)) {
            return;
        }
        LogUtils.logError(TAG, "startPushIntent" + params.toString());

        BannerInfo bannerInfo = null;
        try {
            if (!StringUtils2.isEmpty(params.pushExtend)) {
                bannerInfo = JsonUtil.fromJson(params.pushExtend, BannerInfo.class);
            }
        } catch (Exception e) {

        }

        if (bannerInfo != null && !StringUtils2.isEmpty(bannerInfo.androidRouterurl)) {
            // A banner with a URL and a jumpType other than "0" or "1" starts nothing.
            if ("0".equals(bannerInfo.jumpType)) {
                // 0跳 h5页 使用内置浏览器打开
                PageRouter.openBrowser(context, true, true, new String[]{bannerInfo.androidRouterurl});
            } else if ("1".equals(bannerInfo.jumpType)) {
                //跳转内部protocol (the context is the application's, so the screen opens in a new task)
                Intent route = WapRouteManager.getInstance().buildWapRouteIntent(context, Uri.parse(bannerInfo.androidRouterurl));
                if (route != null) context.startActivity(route.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            // A new-task flag is added here as well, because this may be called with a
            // non-activity context.
            context.startActivity(new Intent(context, ZalneliaChatListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    @Override
    public Intent getForegroundNotifyIntent(IMChat chat) {
        return null;
    }

    /**
     * Stores the converted message only if no matching entry exists, then returns the chat itself,
     * unchanged.
     */
    @Override
    public IMChat getChatFromService(IMChat chat) {
        LogUtils.logError(TAG, "getChatFromService" + chat.toString());
        DataStore.getInstance().insertIfAbsent(imchatCastToImMessage(chat));
        return chat;
    }

    @Override
    public IMChat getChatFromSend(IMChat chat, HashMap<String, String> params, String messageKey) {
        // Passes the chat through the inherited dealChat and then forGroupChat, in that order, and
        // returns the result of dealChat.
        IMChat celaIMChat = dealChat(chat, params);
        forGroupChat(celaIMChat, messageKey);
        return celaIMChat;

    }

    @Override
    public IMChat generateChatTypeInstructions(IMChat chat, String cmdJsonObject) {
        // Ignores cmdJsonObject and returns the chat unchanged.
        return chat;
    }
}
