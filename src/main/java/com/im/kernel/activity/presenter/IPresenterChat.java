/*
 * Declares the chat screen presenter as one type that is at once a sensor listener, text watcher,
 * click, long-click and touch listener, and the callback for the chat item, more-type panel,
 * keyboard-closing list, expression, phrase and pull-to-refresh widgets, so a single object can be
 * registered for all of them. It also declares lifecycle hooks, activity-result and
 * permission-result entry points, and queries such as the chat partner, group status and current
 * page.
 */
package com.im.kernel.activity.presenter;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.core.entity.ExpressionEntity;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.utils.IMTouchListCloseKeyBoardUtils;
import com.im.kernel.widget.IMChatActivityTipView;
import com.im.kernel.widget.IMExpressionView;
import com.im.kernel.widget.IMPhraseAutoCompleteView;
import com.im.kernel.widget.IMPhraseView;
import com.im.kernel.widget.IMPullToRefreshListView;

import java.util.ArrayList;

public interface IPresenterChat
        extends SensorEventListener, TextWatcher, View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, ChatItemInterface, ChatMoreTypeViewInterface,
        IMTouchListCloseKeyBoardUtils.Callback, IMExpressionView.CallBack, IMPhraseAutoCompleteView.CallBack,
        IMPhraseView.CallBack, IMPullToRefreshListView.OnRefreshListener {

    /**
     * Takes the request code, result code and returned Intent in the same shape as an activity
     * result.
     */
    void afterActivityResult(int requestCode, int resultCode, final Intent data);

    void resume();

    void pause();

    void start();

    void stop();

    void close();

    String getChatToUsername();

    void getExpression();// Gif表情相关

    void sendExpressionGif(ExpressionEntity emot);

    void initialize(Intent caller);

    void onViewScroll();

    boolean isGroup();

    void exitGroup();

    void reportWeishang();

    int getCurrentPage();

    ArrayList<IMChatActivityTipView> getTipsViews();

    void addRemind(Intent data);

    void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions, @NonNull int[] grantResults);
}
