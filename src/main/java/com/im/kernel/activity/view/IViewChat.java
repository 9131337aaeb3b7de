/*
 * Abstract base for the chat screen activity, built on FUTAnalyticsActivity, that declares the
 * operations the chat UI must offer without implementing any of them. These cover showing and
 * scrolling message lists, toggling the emoji, more, voice and phrase input panels, and editing
 * the input text. They also cover dialogs and progress, multi-select, titles, tips and group
 * activities. Subclasses supply the actual views, and callers work only through these methods.
 */
package com.im.kernel.activity.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.pelmetro.usertrack.base.FUTAnalyticsActivity;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMPhraseEntity;
import com.im.kernel.adapter.ChatItemAdapter;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.widget.ChatCustomDialog;

import java.util.ArrayList;

public abstract class IViewChat extends FUTAnalyticsActivity {
    public abstract void initView();

    public abstract void registListener();

    public abstract void showNewComeChats(ArrayList<IMChat> newComeChats, int lastPosition);

    public abstract void showExtraRecord(ArrayList<IMChat> extraChats);

    public abstract void showNewUnreadChat();

    public abstract void stopRefreshList();

    /**
     * The input panels come in visible/invisible pairs, but wordsVisable below is declared without
     * a matching hide method.
     */
    public abstract void emojiVisable();

    public abstract void emojiInvisable();

    public abstract void moreVisable();

    public abstract void moreInvisable();

    public abstract void voiceVisable();

    public abstract void voiceInvisable();

    public abstract void wordsVisable();

    /**
     * Shows the phrase panel filled with the given phrases, and frInvisable hides it.
     */
    public abstract void frVisable(ArrayList<IMPhraseEntity> phrases);

    public abstract void frInvisable();

    public abstract String getEditContent();

    public abstract void setEditContent(String result);

    public abstract void closeAllInput();

    public abstract void deleteRecord(int posFirst);

    public abstract void setRecordPressed(boolean pressed);

    public abstract void setSelect(int index);

    public abstract void showDraft(String str);

    public abstract void setQuote(String result);

    public abstract void scrollToUnreadDivider(ArrayList<IMChat> chatList);

    public abstract void showRecord(ArrayList<IMChat> chatList, IMChat instructionLocation);

    public abstract void showUnreadCount(Integer unreadMessageCount, IMChat top);

    public abstract void showSubmitButton(boolean b);

    public abstract void setExpressions(ArrayList<ExpressionGroupEntity> groupList);

    public abstract void setAutoCompletePhraseData(ArrayList<String> data, String filterText);

    public abstract void showTitle(String timTitle, String waitingUuid, String menuTitle);

    public abstract void showTipsDialog(String content);

    public abstract void setMultiSelectCount(int count);

    public abstract void showMultiSelectView(boolean visible);

    /**
     * Takes a ChatCustomDialog click listener and also a dismiss listener, so callers learn of
     * either outcome.
     */
    public abstract void showConfirmDialogDialog(String title,
                                                 ChatCustomDialog.OnCustomDialogClickListener listener, DialogInterface.OnDismissListener onDismissListener);

    public abstract void setCustomHeadBg(int resId, boolean playGif);

    /**
     * Exposes the ChatItemAdapter so callers can work with it directly rather than through these
     * methods.
     */
    public abstract ChatItemAdapter getAdapter();

    public abstract View getListContentView();

    public abstract IMChat getTop();

    public abstract void showTipsView(IMChat top);

    public abstract void setGroupActivities(
            ArrayList<GroupActivitiesEntity.GroupActivity> groupActivityList);

    /**
     * Takes the network state as an int rather than a boolean.
     */
    public abstract void refreshNetState(int netIsConnected);

    public abstract void showProgress(String content);

    public abstract void cancelProgress();

    public abstract void toastAndCancelProgress(String str);

    public abstract void showQuitGroupDialog(String content);

    public abstract void showSettingButton(int resId);

    public abstract void startSelectRemindListActivity(Intent caller);

    /**
     * Takes the chat to act on plus a ChatMoreTypeViewInterface callback to hand to the view being
     * set up.
     */
    public abstract void initMoreTypeView(IMChat chat, ChatMoreTypeViewInterface chatMoreTypeViewInterface);

    /**
     * Takes a height value by which the list is to be offset.
     */
    public abstract void listScrollOffset(int height);
}
