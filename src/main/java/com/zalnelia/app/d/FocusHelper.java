/*
 * Checks whether an id belongs to the logged-in user and adjusts follow and fan counts. These
 * counts are kept as strings on in-memory UserInfo objects and never drop below zero.
 */
package com.zalnelia.app.d;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.util.StringUtils2;

public class FocusHelper {
    //判断是否为当前登录用户
    public static boolean isCurrentUser(String userid) {
        // An empty id is never the current user.
        if (StringUtils2.isEmpty(userid))	return false;

        // With no logged-in user the id is compared with "", which a non-empty id never equals.
        String myId = ZalneLiaApp.getSelf().getLoginUser() != null ? ZalneLiaApp.getSelf().getLoginUser().userid : "";
        return userid.equals(myId);
    }

    public static void updateFocusCount(boolean isFocus) {
        // Requires a logged-in user, as its fields are read without a null check.
        UserInfo currentUser = ZalneLiaApp.getSelf().getLoginUser();
        int focusnum = StringUtils2.toInt(currentUser.focusnum);
        if (isFocus)	focusnum++;
        else	focusnum--;
        // Unfollowing at "0" gives -1, which is clamped back to "0".
        focusnum = focusnum < 0 ? 0 : focusnum;
        currentUser.focusnum = String.valueOf(focusnum);
    }

    //当前用户关注别人时，关注数加1，目标粉丝数也加1
    //当前用户取消关注别人时，关注数减1，目标粉丝数也减1
    public static void updateFocusAndFansCount(UserInfo targetUser, boolean isFocus) {
        UserInfo currentUser = ZalneLiaApp.getSelf().getLoginUser();
        int focusnum = StringUtils2.toInt(currentUser.focusnum);
        if (isFocus)	focusnum++;
        else	focusnum--;
        focusnum = focusnum < 0 ? 0 : focusnum;
        currentUser.focusnum = String.valueOf(focusnum);

        // The target's fan count follows the same rule, e.g. "5" becomes "6" on follow and "4" on
        // unfollow.
        int fansnum = StringUtils2.toInt(targetUser.fansnum);
        if (isFocus)	fansnum++;
        else	fansnum--;
        fansnum = fansnum < 0 ? 0 : fansnum;
        targetUser.fansnum = String.valueOf(fansnum);
    }
}
