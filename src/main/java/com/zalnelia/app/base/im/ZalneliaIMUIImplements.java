/*
 * Implements the chat SDK's UI hooks for the host. Only four methods do work:
 * jumpChatOrTabActivity goes through the package manager, showIMLinkUrl through PageRouter, and
 * prepareRTC through the RTC singleton. startUserDetailActivity sends an asynchronous findUserInfo
 * request, and its callback opens the user's page or shows a toast. The other methods return fixed
 * values or have empty bodies, and no state is kept between calls.
 */
package com.zalnelia.app.base.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.im.api.interfaces.IMUIInterfaces;
import com.im.api.view.ChatListCustomButton;
import com.im.api.view.ChatSlidingView;
import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.RTCCallbackAbility;
import com.im.core.utils.IMStringUtils;
import com.pelmetro.im.rtc_lib.RTC;
import com.zalnelia.app.base.model.PassportUserResponse;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host app's side of the chat screens: a user's avatar opens that user's page, a link opens
 * the in-app browser, "back to the app" brings the app's task to the front, and every notice may
 * notify. The host adds no extra menus, buttons, tags, identity icons or QR handling. Once a chat
 * screen shows, call screens may open.
 */
public class ZalneliaIMUIImplements implements IMUIInterfaces {

    @Override
    public ArrayList<BasePopupItem> getExternalPopItems(IMChat chat, Context context) {
        // Null: the host has no popup items of its own.
        return null;
    }

    /** No word filter: nothing is refused. */
    @Override
    public String judgeIllegalChatContent(String content) {
        return null;
    }

    @Override
    public void showChatListTag(IMChat chat, TextView textView) {
        // The chat list's tag view is always hidden.
        textView.setVisibility(View.GONE);
    }

    @Override
    public ChatListCustomButton getChatActivityTopCustomButton(Contacts contacts) {
        // No extra top button on the chat screen, for a contact here or for a group in the
        // overload below.
        return null;
    }

    @Override
    public ChatListCustomButton getChatActivityTopCustomButton(GroupInfo groupInfo) {
        return null;
    }

    @Override
    public boolean isShouldShowNotification(IMChat chat) {
        return true;
    }

    @Override
    public void onChatListNoticeClicked(IMChat chat) {
    }

    @Override
    public void notifyChatListDataDelete(IMChat chat) {
    }

    @Override
    public View getChatListActivityTipsView(Context context) {
        return null;
    }

    @Override
    public View getContactActivityFloatView(Context context) {
        return null;
    }

    /** Brings the app back to the front (its launcher screen hands over to the open task). */
    @Override
    public void jumpChatOrTabActivity(Context context) {
        // getLaunchIntentForPackage gives null when the package has no launcher activity, and then
        // nothing starts.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed because the start goes through the application context, which is
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public View getChatListActivityFloatView(Context context) {
        return null;
    }

    @Override
    public void imUsedStatistics() {
    }

    @Override
    public void jumpFeedbackActivity(Context context) {
    }

    @Override
    public void parseQRCode(Context context, String result) {
    }

    @Override
    public String recognitionQRCode(Bitmap bitmap) {
        return null;
    }

    @Override
    public void onGroupChatTitleClick(GroupInfo groupInfo) {
    }

    /** Opens the link in the in-app browser. */
    @Override
    public boolean showIMLinkUrl(Context context, String sourceStr, String href) {
        // An empty link is reported as not shown (false), and nothing opens.
        if (StringUtils2.isEmpty(href)) {
            return false;
        }
        PageRouter.openBrowser(context, true, true, href);
        return true;
    }

    @Override
    public int showIdentityIcon(IMChat chat) {
        // Returns 0 rather than a drawable id, so there is no icon.
        return 0;
    }

    @Override
    public ChatSlidingView showChatSlidingView(Contacts contacts) {
        return null;
    }

    @Override
    public void startShowHouseVRChat(Context context, String toId, String toName, String houseId) {
    }

    @Override
    public void startBusinessContactDetailActivity(Context context, String toId, String toName, String businessId) {
    }

    /**
     * Opens the user's page. The chat gives its user name (the type prefix and the host's user
     * name), the page wants the user id: it is asked for by that name first.
     */
    @Override
    public void startUserDetailActivity(final Context context, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "findUserInfo");
        params.put("service", "doufangapp");
        // The chat id goes through IMStringUtils.deleteMH before it is sent as the username.
        params.put("username", IMStringUtils.deleteMH(id));
        params.put("category", "c2c");
        // The request is asynchronous: the page or the toast appears only when onSuccess runs,
        // using the context captured from the caller.
        HttpUtils.getInstance().requestObject("sf2014.jsp", params, PassportUserResponse.class, false, new ResponseCallback<PassportUserResponse>() {
            @Override
            public void onSuccess(PassportUserResponse response) {
                // The first entry of solvivo_passport.common is the user; a missing response, a
                // missing passport or an empty list gives null.
                UserInfo user = response == null || response.solvivo_passport == null || response.solvivo_passport.common == null
                        || response.solvivo_passport.common.isEmpty() ? null : response.solvivo_passport.common.get(0);
                // Only return_result "100" counts as found; any other code, or no user, shows a
                // short toast instead of the page.
                if (user != null && "100".equals(user.return_result)) {
                    PageRouter.openOthersInfo(context, user.userid);
                } else {
                    ToastUtil2.showToastShort(context, "该用户不存在");
                }
            }
        });
    }

    @Override
    public String getChatActivitySubtitle(IMChat chat) {
        return null;
    }

    @Override
    public void getSendCustomizedParam(IMChat chat) {
    }

    @Override
    public void prepareRTC() {
        // Delegates to the RTC singleton's setPreparedLaunchView.
        RTC.getInstance().setPreparedLaunchView();
    }

    @Override
    public RTCCallbackAbility getRTCCallbackAbility(IMChat chat) {
        return null;
    }

    @Override
    public boolean couldSwitchLouder() {
        // Switching to the loudspeaker is always allowed.
        return true;
    }

    @Override
    public boolean hasGroupChatMultiRtcPermision(IMChat chat) {
        // Group chats get no multi-party call permission.
        return false;
    }

    @Override
    public void onChatActivityCreate(IMChat chat) {
    }

    @Override
    public String getFUTAnalyticsConfigAppName() {
        // The app name handed to the SDK's analytics configuration.
        return "android_zalnelia";
    }

    @Override
    public String getReceivedNoticeDescrip(IMChat chat) {
        // Null: no custom description for received notices.
        return null;
    }

    @Override
    public HashMap<String, String> getRecommendGroupsParam(HashMap<String, String> params) {
        // The params come back unchanged, because the host adds no recommendation parameters.
        return params;
    }

    @Override
    public String showUserInvalidMessage(int type) {
        // Null: no host text for an invalid user.
        return null;
    }

    @Override
    public void startTestPushActivity(Context context) {
    }
}
