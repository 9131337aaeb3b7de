package com.im.kernel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chatz.command.CommandControl;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.entity.GroupActivitiesEntity;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMPhraseEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.presenter.IPresenterChat;
import com.im.kernel.activity.presenter.PresenterChat;
import com.im.kernel.activity.view.IViewChat;
import com.im.kernel.adapter.ChatItemAdapter;
import com.im.kernel.adapter.SpecialInputAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.utils.IMStatusBarUtil;
import com.im.kernel.utils.IMTouchListCloseKeyBoardUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.ChatCustomSingleButtonDialog;
import com.im.kernel.widget.ChatUnreadBar;
import com.im.kernel.widget.GroupActivitiesView;
import com.im.kernel.widget.IMChatActivityTipView;
import com.im.kernel.widget.IMExpressionView;
import com.im.kernel.widget.IMMoreTypeViewPager;
import com.im.kernel.widget.IMPhraseAutoCompleteView;
import com.im.kernel.widget.IMPhraseView;
import com.im.kernel.widget.IMPullToRefreshListView;
import com.im.skin.IMSkin;
import com.zalnelia.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatActivity extends IViewChat {

    LinearLayout ll_tipsview;
    IMPullToRefreshListView rv_chat;
    ImageView iv_backbutton;
    TextView tv_head, tv_subhead;
    TextView tv_online;
    public View btn_sub;
    public View ib_chat_add;

    public View rl_message_type_more;
    LinearLayout rl_bottom;
    public View iv_chat_list_word_voice;
    public View ib_chat_emoji;
    public View rl_title;
    public View rl_net;
    TextView tv_netstate;
    TextView tv_header_right;
    TextView btn_chat_list_voice_btn_word;
    public View rl_chat;
    public View pb_sending;
    public View rl_multiselect;
    public View tv_multiselect_transmit;
    TextView tv_multiselect_count;
    public View rl_cancelquote;
    ImageView iv_header;
    EditText et_keywored;
    public View rl_head;
    public View ll_header_left;
    public View ll_custom_header;
    ImageView iv_custom_header;
    public View ll_header_right;
    IMMoreTypeViewPager my_mroe_type_view_pager;
    LinearLayout ll_dot;
    public View v_title_divider;

    private GroupActivitiesView groupActivitiesView;
    protected ExpressionBroadcastReceiver expressionReceiver;
    ChatUnreadBar ll_unreadbar;
    ChatUnreadBar ll_newchatbar;
    ArrayList<IMChat> list = new ArrayList<IMChat>();
    ChatItemAdapter adapter;
    SpecialInputAdapter specialInputAdapter;
    IMPhraseView v_phrase;
    public IMPhraseAutoCompleteView auto_complete;
    public View ll_bottom;
    public View rl_quote;
    public View tv_point;
    public RecyclerView rv_special_input;
    TextView tv_quotecontent;

    IMExpressionView expressionView;

    Dialog progressDialog;

    /**
     * Holds the last count passed in. It is reset to 0 once the first unread message has been
     * seen.
     */
    private int unreadcount = 0;
    protected IPresenterChat presenterChat;
    private ArrayList<IMChatActivityTipView> chatActivityTipViews;
    private boolean customHeaderVisibility = false;

    /**
     * 触摸空白处关闭键盘
     */
    private IMTouchListCloseKeyBoardUtils touchEmptyCloseKeyBoardUtils;

    /**
     * Scroll state changes re-check the unread bar with the stored count and close the group
     * activities panel. Reaching the bottom hides the new-message bar.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            showUnreadCount(null, null);
            groupActivitiesView.close();
            presenterChat.onViewScroll();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (rv_chat.isInBottom()) {
                ll_newchatbar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The status bar is styled before setContentView. The statistics call is isolated so a failure
     * there cannot stop the screen opening. Both receivers are registered here and unregistered in
     * onDestroy, so the two must stay paired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStateBar();
        setContentView(R.layout.zxchat_activity_chat);
        try {
            ChatManager.getInstance().getImuiInterfaces().imUsedStatistics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        createPresenter();
        StartBroadcastReceiver();
    }

    protected void setStateBar() {
        if (ChatManager.getInstance().getImuiConfigs()
                .isSupportTranslucentBar()) {
            IMStatusBarUtil.setColor(this, Color.parseColor(ChatManager.getInstance()
                    .getSkin().getSkinGlobal()
                    .getCommonTitleBackgroundColor()));
            if (IMSkin.isLight()) {
                IMStatusBarUtil.setLightMode(this);
            } else {
                IMStatusBarUtil.setDarkMode(this);
            }
        }
    }

    protected void createPresenter() {
        presenterChat = new PresenterChat(this);
        presenterChat.initialize(getIntent());
    }


    /**
     * Clears the previous conversation's rows before the presenter loads the new intent, so old
     * messages are not shown under the new chat.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        list.clear();
        adapter.notifyDataSetChanged();
        presenterChat.initialize(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenterChat.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterChat.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenterChat.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenterChat.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
        unregisterReceiver(expressionReceiver);
    }

    /**
     * Only the first back press event goes to the presenter and is consumed. Held-key repeats fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            presenterChat.close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 触摸关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchEmptyCloseKeyBoardUtils.autoClose(this, ev);
        return super.dispatchTouchEvent(ev);
    }


    private static final int SELECT_REMIND = 200;

    /**
     * Only a successful SELECT_REMIND result goes to addRemind. All other results, including a
     * cancelled SELECT_REMIND, go to afterActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_REMIND:
                    presenterChat.addRemind(data);
                    break;
                default:
                    presenterChat.afterActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            presenterChat.afterActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * overridePendingTransition must follow the start call to apply to this transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.zxchat_push_left_in,
                R.anim.zxchat_push_left_out);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.zxchat_push_left_in,
                R.anim.zxchat_push_left_out);
    }

    /**
     * The keyboard is hidden before finishing while the window is still attached. The exit
     * animation is applied after super.finish().
     */
    @Override
    public void finish() {
        IMUtils.hideSoftKeyBoard(this);
        super.finish();
        overridePendingTransition(
                R.anim.zxchat_push_right_in,
                R.anim.zxchat_push_right_out);
    }

    /**
     * Any broadcast with action "finish" closes this screen.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void initView() {
        ll_header_left = findViewById(R.id.ll_header_left);
        rl_net = findViewById(R.id.rl_net);
        tv_point = findViewById(R.id.tv_point);
        rl_title = findViewById(R.id.rl_title);
        rl_chat = findViewById(R.id.rl_chat);
        rl_chat.setBackgroundColor(Color.parseColor(ChatManager.getInstance()
                .getSkin().getSkinUniversal().getCommonPageBackgroundColor()));
        rl_head = findViewById(R.id.rl_head);
        rl_head.setBackgroundColor(Color.parseColor(ChatManager.getInstance()
                .getSkin().getSkinGlobal().getCommonTitleBackgroundColor()));
        v_title_divider = findViewById(R.id.v_title_divider);
        v_title_divider.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().titleDividerBgColor()));
        iv_backbutton = (ImageView) findViewById(R.id.iv_backbutton);
        iv_backbutton.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftReturnButtonResId());
        ll_header_right = findViewById(R.id.ll_header_right);
        iv_chat_list_word_voice = findViewById(R.id.iv_chat_list_word_voice);
        ib_chat_add = findViewById(R.id.ib_chat_add);
        btn_sub = findViewById(R.id.btn_sub);
        btn_sub.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        ib_chat_emoji = findViewById(R.id.ib_chat_emoji);
        v_phrase = (IMPhraseView) findViewById(R.id.v_phrase);
        auto_complete = (IMPhraseAutoCompleteView) findViewById(R.id.auto_complete);
        rl_message_type_more = findViewById(R.id.rl_message_type_more);
        pb_sending = findViewById(R.id.pb_sending);
        ll_unreadbar = (ChatUnreadBar) findViewById(R.id.ll_unreadbar);
        ll_newchatbar = (ChatUnreadBar) findViewById(R.id.ll_newchatbar);
        ll_bottom = findViewById(R.id.ll_bottom);
        ll_bottom.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal()
                .bottomBgColor()));
        rl_multiselect = findViewById(R.id.rl_multiselect);
        tv_multiselect_transmit = findViewById(R.id.tv_multiselect_transmit);
        tv_multiselect_transmit.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_header_right.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightTextColor()));
        ll_custom_header = findViewById(R.id.ll_custom_header);
        iv_custom_header = (ImageView) findViewById(R.id.iv_custom_header);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        rl_bottom.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().bottomBgColor()));
        ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
        ll_tipsview = (LinearLayout) findViewById(R.id.ll_tipsview);
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_subhead = (TextView) findViewById(R.id.tv_subhead);
        tv_online = (TextView) findViewById(R.id.tv_online);
        tv_netstate = (TextView) findViewById(R.id.tv_netstate);
        rl_quote = findViewById(R.id.rl_quote);
        tv_quotecontent = (TextView) findViewById(R.id.tv_quotecontent);
        rl_cancelquote = findViewById(R.id.rl_cancelquote);
        tv_head.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_subhead.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_online.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        tv_netstate.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
        btn_chat_list_voice_btn_word = (TextView) findViewById(R.id.btn_chat_list_voice_btn_word);
        btn_chat_list_voice_btn_word.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().voiceRecordUnPressedBgResId());
        btn_chat_list_voice_btn_word.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().voiceRecordTextColor()));
        tv_multiselect_count = (TextView) findViewById(R.id.tv_multiselect_count);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        rv_chat = (IMPullToRefreshListView) findViewById(R.id.rv_chat);
        rv_special_input = (RecyclerView) findViewById(R.id.rv_special_input);
        et_keywored = (EditText) findViewById(R.id.et_keywored);
        et_keywored.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().wordsInputViewTextColor()));
        et_keywored.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().wordsSendBgResId());
        my_mroe_type_view_pager = (IMMoreTypeViewPager) findViewById(R.id.my_mroe_type_view_pager);
        groupActivitiesView = (GroupActivitiesView) findViewById(R.id.groupActivitiesView);
    }

    /**
     * Views must be looked up before this runs, since every listener is attached to fields set in
     * initView. The expression panel is created once here with a 250 dp height and reused on every
     * open.
     */
    @Override
    public void registListener() {
        touchEmptyCloseKeyBoardUtils = new IMTouchListCloseKeyBoardUtils(presenterChat);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        expressionView = new IMExpressionView(this, presenterChat, Tools.dip2px(this, 250));
        adapter = new ChatItemAdapter(list, presenterChat);
        rv_chat.setAdapter(adapter);
        rv_chat.setOnScrollListener(onScrollListener);
        ll_header_left.setOnClickListener(presenterChat);
        ll_custom_header.setOnClickListener(presenterChat);
        ll_header_right.setOnClickListener(presenterChat);
        btn_sub.setOnClickListener(presenterChat);
        ib_chat_add.setOnClickListener(presenterChat);
        iv_chat_list_word_voice.setOnClickListener(presenterChat);
        ib_chat_emoji.setOnClickListener(presenterChat);
        et_keywored.setOnTouchListener(presenterChat);
        ll_unreadbar.setOnClickListener(presenterChat);
        ll_newchatbar.setOnClickListener(presenterChat);
        rl_cancelquote.setOnClickListener(presenterChat);
        et_keywored.addTextChangedListener(presenterChat);
        v_phrase.setCallBack(presenterChat);
        auto_complete.setCallBack(presenterChat);
        tv_multiselect_transmit.setOnClickListener(presenterChat);
        tv_header_right.setOnClickListener(presenterChat);
        btn_chat_list_voice_btn_word.setOnTouchListener(presenterChat);
        rv_chat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // A smaller bottom means the list shrank, for example when the keyboard opens. It
                // then scrolls to the bottom after layout, but only when there are records.
                if (bottom < oldBottom) {
                    rv_chat.post(new Runnable() {

                        @Override
                        public void run() {
                            if (adapter.getCount() > 0)
                                rv_chat.setSelection(rv_chat.getBottom());
                        }
                    });
                }
            }
        });
        rv_chat.setOnRefreshListener(presenterChat);


        initTipsViews();

    }


    /**
     * Runs on the UI thread so it can be called from any thread. State 1 shows the title without
     * the point, state 3 shows the title with the point, and state 4 shows the disconnected bar.
     * Any other value leaves the views unchanged.
     */
    @Override
    public void refreshNetState(final int net_state) {
        runOnUiThread(new Runnable() {
            public void run() {
                switch (net_state) {
                    case 1:
                        rl_title.setVisibility(View.VISIBLE);
                        rl_net.setVisibility(View.GONE);
                        tv_point.setVisibility(View.GONE);
                        break;
                    case 4:
                        rl_title.setVisibility(View.GONE);
                        tv_point.setVisibility(View.GONE);
                        pb_sending.setVisibility(View.GONE);
                        rl_net.setVisibility(View.VISIBLE);
                        tv_netstate.setText("网络已断开");
                        break;
                    case 3:
                        rl_title.setVisibility(View.VISIBLE);
                        rl_net.setVisibility(View.GONE);
                        tv_point.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    @Override
    public ChatItemAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void startSelectRemindListActivity(Intent intent) {
        startActivityForResult(intent, SELECT_REMIND);
    }

    /**
     * Old tip views are removed first, so repeated calls do not stack duplicates. The container is
     * made visible even when there are no tips.
     */
    private void initTipsViews() {
        ll_tipsview.removeAllViews();
        chatActivityTipViews = presenterChat.getTipsViews();
        if (chatActivityTipViews != null && chatActivityTipViews.size() > 0) {
            for (IMChatActivityTipView tipView : chatActivityTipViews) {
                View view = tipView.initView(this);
                ll_tipsview.addView(view);
            }
        }
        ll_tipsview.getParent().requestLayout();
        ll_tipsview.setVisibility(View.VISIBLE);
    }

    /**
     * Only reaches tip views created by the last initTipsViews call.
     */
    @Override
    public void showTipsView(IMChat data) {
        if (chatActivityTipViews != null && chatActivityTipViews.size() > 0) {
            for (IMChatActivityTipView tipView : chatActivityTipViews) {
                tipView.initData(data);
            }
        }
    }

    /**
     * A subtitle shrinks the title from 17 to 16 so both lines fit. An empty count hides the
     * online label.
     */
    @Override
    public void showTitle(final String title, final String count, final String subhead) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_head.setText(title);
                if (IMStringUtils.isNullOrEmpty(count)) {
                    tv_online.setVisibility(View.GONE);
                } else {
                    tv_online.setVisibility(View.VISIBLE);
                    tv_online.setText(count);
                }
                if (IMStringUtils.isNullOrEmpty(subhead)) {
                    tv_subhead.setVisibility(View.GONE);
                    tv_head.setTextSize(17);
                } else {
                    tv_subhead.setVisibility(View.VISIBLE);
                    tv_subhead.setText(subhead);
                    tv_head.setTextSize(16);

                }
            }
        });

    }

    @Override
    public void showDraft(String draft) {
        et_keywored.setText(draft);
        et_keywored.setSelection(draft.length());
    }

    @Override
    public void setRecordPressed(boolean Pressed) {
        if (Pressed) {
            btn_chat_list_voice_btn_word.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().voiceRecordPressedBgResId());
            btn_chat_list_voice_btn_word.setText("松开 结束");
        } else {
            btn_chat_list_voice_btn_word.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().voiceRecordUnPressedBgResId());
            btn_chat_list_voice_btn_word.setText("按住 说话");
        }
    }

    /**
     * Hiding also clears the auto-complete suggestions and is delayed 100 ms, using the decor
     * view's window token. Showing requests focus first, because the soft keyboard attaches to the
     * focused field.
     */
    public void updateKeyboardState(boolean isHidden) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (isHidden) {
            setAutoCompletePhraseData(null, null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View v = getWindow().peekDecorView();
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }, 100);
        } else {
            et_keywored.setFocusableInTouchMode(true);
            et_keywored.setFocusable(true);
            et_keywored.requestFocus();
            imm.showSoftInput(et_keywored, 0);
            et_keywored.requestFocusFromTouch();
        }
    }

    /**
     * moreInvisable resets the send button to the add button, so the text check must come after
     * it. The keyboard opens 500 ms later, after the other panels have closed.
     */
    @Override
    public void wordsVisable() {
        listScrollOffset(list.size() - 1);
        moreInvisable();
        emojiInvisable();
        frInvisable();
        voiceInvisable();
        if (et_keywored.getText().toString().length() > 0) {
            btn_sub.setVisibility(View.VISIBLE);
            ib_chat_add.setVisibility(View.GONE);
        }
        groupActivitiesView.close();
        et_keywored.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateKeyboardState(false);
            }
        }, 500);
    }

    @Override
    public void voiceVisable() {
        listScrollOffset(list.size() - 1);
        updateKeyboardState(true);
        et_keywored.clearFocus();
        moreInvisable();
        emojiInvisable();
        frInvisable();
        iv_chat_list_word_voice.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().wordsSendSwitchBgResId());
        btn_chat_list_voice_btn_word.setVisibility(View.VISIBLE);
        et_keywored.setVisibility(View.GONE);
        rl_quote.setVisibility(View.GONE);
        groupActivitiesView.close();

    }

    /**
     * The quote bar is restored only when quote text exists. setQuote clears that text when there
     * is no quote.
     */
    @Override
    public void voiceInvisable() {
        iv_chat_list_word_voice.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().voiceSendSwitchBgResId());
        btn_chat_list_voice_btn_word.setVisibility(View.GONE);
        et_keywored.setVisibility(View.VISIBLE);
        if (!IMStringUtils.isNullOrEmpty(tv_quotecontent.getText().toString())) {
            rl_quote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The keyboard is hidden and focus cleared before the panel opens. The emoji, phrase and voice
     * panels are closed so only one input panel shows.
     */
    @Override
    public void moreVisable() {
        listScrollOffset(list.size() - 1);
        updateKeyboardState(true);
        et_keywored.clearFocus();
        ib_chat_add.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().wordsSendSwitchBgResId());
        emojiInvisable();
        frInvisable();
        voiceInvisable();
        rl_message_type_more.setVisibility(View.VISIBLE);
        groupActivitiesView.close();
    }

    @Override
    public void moreInvisable() {
        rl_message_type_more.setVisibility(View.GONE);
        btn_sub.setVisibility(View.GONE);
        ib_chat_add.setVisibility(View.VISIBLE);
        ib_chat_add.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().moreSendSwitchBgResId());
    }

    /**
     * The emoji panel replaces the keyboard. Focus returns to the text field after 500 ms so typed
     * emoji go into it, but the keyboard is not shown again.
     */
    @Override
    public void emojiVisable() {
        listScrollOffset(list.size() - 1);
        updateKeyboardState(true);
        et_keywored.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_keywored.setFocusableInTouchMode(true);
                et_keywored.setFocusable(true);
                et_keywored.requestFocus();
            }
        }, 500);
        moreInvisable();
        frInvisable();
        voiceInvisable();
        if (et_keywored.getText().toString().length() > 0) {
            btn_sub.setVisibility(View.VISIBLE);
            ib_chat_add.setVisibility(View.GONE);
        }
        ib_chat_emoji.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().wordsSendSwitchBgResId());
        addEmoji();
        groupActivitiesView.close();
    }

    /**
     * Removes whichever expression view is currently attached to the bottom bar. Does nothing if
     * none is attached.
     */
    @Override
    public void emojiInvisable() {
        removeEmoji(hasEmoji());
        ib_chat_emoji.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().expressionsSendSwitchBgResId());
    }

    /**
     * Same sequence as emojiVisable, but with the phrase panel. The parameter hides the record
     * list field, so the record list is reached through this.list.
     */
    @Override
    public void frVisable(ArrayList<IMPhraseEntity> list) {
        listScrollOffset(this.list.size() - 1);
        updateKeyboardState(true);
        et_keywored.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_keywored.setFocusableInTouchMode(true);
                et_keywored.setFocusable(true);
                et_keywored.requestFocus();
            }
        }, 500);
        moreInvisable();
        emojiInvisable();
        voiceInvisable();
        if (et_keywored.getText().toString().length() > 0) {
            btn_sub.setVisibility(View.VISIBLE);
            ib_chat_add.setVisibility(View.GONE);
        }
        v_phrase.setData(list);
        v_phrase.setVisibility(View.VISIBLE);
        groupActivitiesView.close();
    }

    @Override
    public void frInvisable() {
        v_phrase.setData(null);
        v_phrase.setVisibility(View.GONE);
    }

    /**
     * Closes the keyboard and every input panel. Multi-select calls this before hiding the bottom
     * bar.
     */
    @Override
    public void closeAllInput() {
        groupActivitiesView.close();
        updateKeyboardState(true);
        et_keywored.clearFocus();
        emojiInvisable();
        voiceInvisable();
        frInvisable();
        moreInvisable();
    }

    /**
     * Returns the oldest loaded record, or null when nothing is loaded.
     */
    @Override
    public IMChat getTop() {
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A null or empty list hides the activities view.
     */
    @Override
    public void setGroupActivities(ArrayList<GroupActivitiesEntity.GroupActivity> activities) {
        if (activities != null && activities.size() > 0) {
            groupActivitiesView.setActivities(activities);
            groupActivitiesView.setVisibility(View.VISIBLE);
        } else {
            groupActivitiesView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getListContentView() {
        return rv_chat;
    }

    /**
     * The flag is kept so leaving multi-select restores the custom header to its last state.
     */
    @Override
    public void setCustomHeadBg(int i, boolean onlyPublic) {
        customHeaderVisibility = onlyPublic;
        if (onlyPublic) {
            ll_custom_header.setVisibility(View.VISIBLE);
            iv_custom_header.setImageResource(i);
        } else {
            ll_custom_header.setVisibility(View.GONE);
        }

    }


    @Override
    public void setExpressions(ArrayList<ExpressionGroupEntity> list) {
        expressionView.setExpressions(list);
    }

    @Override
    public void setAutoCompletePhraseData(ArrayList<String> autoPhraseTextArray, String inputText) {
        auto_complete.setData(autoPhraseTextArray, inputText);
    }

    /**
     * An empty or null quote clears the text as well. Other methods use that text to decide
     * whether the quote bar may reappear.
     */
    @Override
    public void setQuote(String quote) {
        if (IMStringUtils.isNullOrEmpty(quote)) {
            tv_quotecontent.setText("");
            rl_quote.setVisibility(View.GONE);
        } else {
            tv_quotecontent.setText(quote);
            rl_quote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showNewUnreadChat() {
        ll_newchatbar.setVisibility(View.GONE);
        rv_chat.post(new Runnable() {
            @Override
            public void run() {
                rv_chat.setSelection(list.size() - 1);
            }
        });
    }

    /**
     * Finds the expression panel by type among the bottom bar's children. Returns null when it is
     * not attached.
     */
    private IMExpressionView hasEmoji() {
        int count = rl_bottom.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = rl_bottom.getChildAt(i);
            if (view instanceof IMExpressionView) {
                return (IMExpressionView) view;
            }
        }
        return null;
    }

    private void addEmoji() {
        rl_bottom.addView(expressionView);
    }

    private void removeEmoji(IMExpressionView view) {
        if (view != null) {
            rl_bottom.removeView(view);
        }
    }

    @Override
    public void showProgress(String text) {
        progressDialog = IMUtils.showProcessDialog(this, text);
    }

    /**
     * Cancels only a dialog that is still showing, and drops the reference so a later call does
     * nothing.
     */
    @Override
    public void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Runs on the UI thread because it may be called from background work.
     */
    @Override
    public void toastAndCancelProgress(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgress();
                IMUtils.showToast(ChatActivity.this, text);
            }
        });
    }

    /**
     * The special input row is shown only when the command reports at least one entry. A new
     * adapter is created on each call.
     */
    @Override
    public void initMoreTypeView(IMChat item, ChatMoreTypeViewInterface moreTypeViewInterface) {
        my_mroe_type_view_pager.initMoreType(item, ll_dot, moreTypeViewInterface);
        int count = CommandControl.getChatActivitySpecialInputCount(item);
        if (count > 0) {
            specialInputAdapter = new SpecialInputAdapter(moreTypeViewInterface, item);
            rv_special_input.setAdapter(specialInputAdapter);
            rv_special_input.setVisibility(View.VISIBLE);
        } else {
            rv_special_input.setVisibility(View.GONE);
        }
    }

    /**
     * Estimates whether the given records fit inside the list's current height. Each record's
     * predicted height in dip is summed and converted to px. The loop stops as soon as the total
     * reaches the list height, so long histories are not fully measured. Returns true only when
     * the total stays below the list height. An empty list gives 0 px and returns true whenever
     * the list has a positive height.
     */
    public boolean isStackFromEnd(ArrayList<IMChat> list) {
        boolean out = false;
        int listHeight = 0;
        for (int k = 0; k < list.size(); k++) {
            int height = CommandControl.getCommandEntityByCommand(list.get(k))
                    .getChatItemPredictionHeightDip(list.get(k));
            // The last record never gets the 33 dip deduction; every other record is checked
            // against the record after it.
            if (k < list.size() - 1) {
                IMChat chat = list.get(k + 1);
                // 33 dip is subtracted when the next record is within 60 seconds of this one, or
                // when either time is missing or cannot be parsed. Example: 100 dip, with the next
                // message 30 s later, counts as 67 dip.
                if (chat != null && !IMStringUtils.isNullOrEmpty(chat.messagetime)) {
                    try {
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date date1 = dateTimeFormat.parse(chat.messagetime);
                        Date date2 = dateTimeFormat
                                .parse(list.get(k).messagetime);
                        long m = Math.abs(date1.getTime() - date2.getTime());
                        if (m <= 60 * 1000) {
                            height -= 33;
                        }
                    } catch (Exception e) {
                        height -= 33;
                    }
                } else {
                    height -= 33;
                }
            }
            listHeight += Tools.dip2px(this, height);
            // Compared in px after conversion, so the break happens once the visible area is
            // filled.
            if (rv_chat.getHeight() <= listHeight) {
                break;
            }
        }
        if (listHeight < rv_chat.getHeight()) {
            out = true;
        }
        return out;
    }

    /**
     * Page 0 replaces the whole list. Later pages prepend older records. A later page with no
     * records changes nothing, but the refresh spinner is still stopped.
     */
    @Override
    public void showRecord(ArrayList<IMChat> list, IMChat chat) {
        int count = 0;
        if (list.size() > 0) {
            count = list.size() - 1;
        }
        if (presenterChat.getCurrentPage() == 0) {
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
            if (chat != null) {
                // Searches from the newest record backwards for the record to focus, using
                // chatEquals, and selects the first match found.
                for (int i = count; i >= 0; i--) {
                    if (chatEquals(this.list.get(i), chat)) {
                        final int finalSelect = i;
                        rv_chat.post(new Runnable() {

                            @Override
                            public void run() {
                                rv_chat.setSelection(finalSelect);
                            }
                        });
                        break;
                    }
                }
            } else {
                // With no record to focus, page 0 opens at the bottom. Selection is posted so it
                // runs after the list has laid out the new data.
                rv_chat.post(new Runnable() {

                    @Override
                    public void run() {
                        rv_chat.setSelection(rv_chat.getBottom());
                    }
                });
            }
        } else if (list.size() > 0) {
            // After prepending, this index is the last of the older batch, so the view stays next
            // to the record that was on top before. Example: 20 older records prepended gives
            // selection 19.
            final int finalSelect = list.size() - 1;
            this.list.addAll(0, list);
            adapter.notifyDataSetChanged();
            rv_chat.post(new Runnable() {
                @Override
                public void run() {
                    rv_chat.setSelection(finalSelect);
                }
            });
        }
        stopRefreshList();
    }

    /**
     * The argument is a position in the adapter's list, not a message id.
     */
    @Override
    public void deleteRecord(int id) {
        adapter.getList().remove(id);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showExtraRecord(ArrayList<IMChat> imChats) {
        final ArrayList<IMChat> checks = imChats;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                list.addAll(checks);
                adapter.notifyDataSetChanged();
                rv_chat.post(new Runnable() {

                    @Override
                    public void run() {
                        rv_chat.setSelection(rv_chat.getBottom());
                    }
                });
            }
        });
    }

    @Override
    public void showNewComeChats(ArrayList<IMChat> list, int newChatCount) {
        // Read before the data is replaced, because after notifyDataSetChanged the list may no
        // longer report being at the bottom.
        boolean atBottom = rv_chat.isInBottom();
        adapter.getList().clear();
        adapter.getList().addAll(list);
        adapter.notifyDataSetChanged();
        // If the user was at the bottom, it follows new messages. Otherwise it only shows the
        // new-message bar with the count. A count of 0 shows nothing.
        if (atBottom) {
            rv_chat.post(new Runnable() {
                @Override
                public void run() {
                    rv_chat.setSelection(rv_chat.getBottom());
                }
            });
        } else if (newChatCount > 0) {
            ll_newchatbar.setVisibility(View.VISIBLE);
            ll_newchatbar.setNewChat(newChatCount);
        }
    }

    /**
     * -1 means no unread divider has been located.
     */
    private int dividerposition = -1;

    /**
     * A null count keeps the stored count. The scroll listener calls this with nulls so the bar is
     * re-evaluated with the last known count. The bar is hidden first and shown again only when
     * unread messages are still off screen.
     */
    @Override
    public void showUnreadCount(Integer unreadcount, IMChat unReadChat) {
        if (unreadcount != null) {
            this.unreadcount = unreadcount;
        }
        ll_unreadbar.setVisibility(View.GONE);
        if (this.unreadcount > 0) { // 未读消息
            // 查找未读消息分隔条
            if (dividerposition < 0 || dividerposition >= list.size() || (!"unreaddivider".equals(list.get(dividerposition).command)
                    && !"group_unreaddivider".equals(list.get(dividerposition).command))) { // 自动重新定位未读消息分隔条位置
                for (int i = 0; i < list.size(); i++) {
                    if ("unreaddivider".equals(list.get(i).command)
                            || "group_unreaddivider".equals(list.get(i).command)) {
                        dividerposition = i;
                        break;
                    }
                }
            }
            int curposition = rv_chat.getFirstVisiblePosition();
            boolean shownewbar = true;
            if (dividerposition >= 0) {
                // The first visible row is at or above the divider, so the first unread message is
                // on screen.
                if (curposition <= dividerposition) {
                    shownewbar = false; // 当前界面显示了第一条未读消息
                }
            }
            if (shownewbar) { // 显示未读条
                if (unReadChat != null) {
                    // Marks the given unread record with "visible" before the bar is shown.
                    unReadChat.message = "visible";
                }
                ll_unreadbar.setVisibility(View.VISIBLE);
                ll_unreadbar.setUnreadCount(this.unreadcount);
            } else { // 当前界面显示了所有未读消息，未读消息条可以隐藏了
                // Resetting to 0 keeps the bar hidden on later scroll events until a new count
                // arrives.
                this.unreadcount = 0;
            }
        }
    }

    /**
     * Prepends records, then jumps to the unread divider. Prepending shifts every index, so the
     * cached divider index is re-validated before use.
     */
    @Override
    public void scrollToUnreadDivider(ArrayList<IMChat> list) {
        groupActivitiesView.close();
        this.list.addAll(0, list);
        adapter.notifyDataSetChanged();
        // 查找未读消息分隔条
        if (dividerposition < 0 || dividerposition >= this.list.size() || (!"unreaddivider".equals(this.list.get(dividerposition).command)
                && !"group_unreaddivider".equals(this.list.get(dividerposition).command))) { // 自动重新定位未读消息分隔条位置
            for (int i = 0; i < this.list.size(); i++) {
                if ("unreaddivider".equals(this.list.get(i).command)
                        || "group_unreaddivider".equals(this.list.get(i).command)) {
                    dividerposition = i;
                    break;
                }
            }
        }
        // 定位未读消息分隔条
        if (dividerposition > -1) {
            rv_chat.post(new Runnable() {
                @Override
                public void run() {
                    rv_chat.setSelection(dividerposition);
                }
            });
        }
    }

    /**
     * Leaving multi-select restores the header buttons from the saved flags, so changes made while
     * selecting take effect on exit.
     */
    @Override
    public void showMultiSelectView(boolean showMulti) {
        if (showMulti) {
            closeAllInput();
            ll_bottom.setVisibility(View.GONE);
            ll_header_right.setVisibility(View.GONE);
            ll_custom_header.setVisibility(View.GONE);
            rl_multiselect.setVisibility(View.VISIBLE);
            tv_header_right.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);
            ll_custom_header.setVisibility(customHeaderVisibility ? View.VISIBLE : View.GONE);
            if (isShowSetting) {
                ll_header_right.setVisibility(View.VISIBLE);
            } else {
                ll_header_right.setVisibility(View.GONE);
            }
            rl_multiselect.setVisibility(View.GONE);
            tv_header_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMultiSelectCount(int count) {
        tv_multiselect_count.setText("已选：" + count);
    }

    /**
     * One shared reference for both single-button dialogs. A new one is built only when none is
     * showing, so repeated calls do not stack dialogs.
     */
    private ChatCustomSingleButtonDialog qunDialog;

    /**
     * Cannot be dismissed by touch or back. Confirming leaves the group, then closes the chat.
     */
    @Override
    public void showQuitGroupDialog(String text) {
        if (qunDialog == null || !qunDialog.isShowing()) {

            qunDialog = new ChatCustomSingleButtonDialog(this, text, "我知道了");
            qunDialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {
                @Override
                public void onRightClick(ChatCustomSingleButtonDialog dialog) {
                    dialog.dismiss();
                    presenterChat.exitGroup();
                    presenterChat.close();
                }
            });
            qunDialog.setCanceledOnTouchOutside(false);
            qunDialog.setCancelable(false);
            qunDialog.show();
        }
    }

    @Override
    public void showTipsDialog(String text) {
        if (qunDialog == null || !qunDialog.isShowing()) {

            qunDialog = new ChatCustomSingleButtonDialog(this, text, "确定");
            qunDialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {
                @Override
                public void onRightClick(ChatCustomSingleButtonDialog dialog) {
                    dialog.dismiss();
                }
            });
            qunDialog.setCanceledOnTouchOutside(false);
            qunDialog.setCancelable(false);
            qunDialog.show();
        }
    }

    /**
     * A new dialog is created on every call. The dismiss listener is optional.
     */
    @Override
    public void showConfirmDialogDialog(String text, ChatCustomDialog.OnCustomDialogClickListener dialog_listener, DialogInterface.OnDismissListener dismiss_listener) {
        ChatCustomDialog dialog = new ChatCustomDialog(this, null, text, "取消", "确定");
        dialog.setDialogClickListener(dialog_listener);
        if (dismiss_listener != null) {
            dialog.setOnDismissListener(dismiss_listener);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean isShowSetting = false;

    /**
     * Any positive resource id shows the settings button with that icon. 0 or a negative value
     * hides it.
     */
    @Override
    public void showSettingButton(int res) {
        isShowSetting = res > 0;
        if (isShowSetting) {
            ll_header_right.setVisibility(View.VISIBLE);
            iv_header.setImageResource(res);
        } else {
            ll_header_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopRefreshList() {
        rv_chat.onRefreshComplete();
    }

    @Override
    public String getEditContent() {
        return et_keywored.getText().toString();
    }

    /**
     * Puts the cursor at the end of the new text.
     */
    @Override
    public void setEditContent(String text) {
        et_keywored.setText(text);
        et_keywored.setSelection(getEditContent()
                .length());
    }

    @Override
    public void setSelect(int position) {
        rv_chat.setSelection(position);
    }

    /**
     * Waits 500 ms while the quote bar is visible, otherwise only until the next layout pass.
     */
    @Override
    public void listScrollOffset(final int i) {
        if (rl_quote.getVisibility() == View.VISIBLE) {
            rv_chat.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rv_chat.setSelection(rv_chat.getBottom());
                }
            }, 500);
        } else {
            rv_chat.post(new Runnable() {

                @Override
                public void run() {
                    rv_chat.setSelection(rv_chat.getBottom());
                }
            });
        }
    }

    @Override
    public void showSubmitButton(boolean show) {
        if (show) {
            ib_chat_add.setVisibility(View.GONE);
            btn_sub.setVisibility(View.VISIBLE);
        } else {
            ib_chat_add.setVisibility(View.VISIBLE);
            btn_sub.setVisibility(View.GONE);
        }
    }

    public String getChatToUsername() {
        return presenterChat.getChatToUsername();
    }

    /**
     * Two records match when any one of these is equal: positive _id on both, non-empty messageid
     * on both, or non-empty messagekey on both. A null on either side never matches.
     */
    private boolean chatEquals(IMChat a, IMChat b) {
        if (a != null && b != null) {
            if ((a._id > 0 && b._id > 0 && a._id == b._id) || (!IMStringUtils.isNullOrEmpty(a.messageid)
                    && !IMStringUtils.isNullOrEmpty(b.messageid)
                    && a.messageid.equals(b.messageid)) || (!IMStringUtils.isNullOrEmpty(a.messagekey)
                    && !IMStringUtils.isNullOrEmpty(b.messagekey)
                    && a.messagekey.equals(b.messagekey))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the finish receiver and the expression receiver. onDestroy unregisters both.
     */
    private void StartBroadcastReceiver() {
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("finish");
        registerReceiver(mFinishReceiver, finishFilter);
        expressionReceiver = new ExpressionBroadcastReceiver();
        IntentFilter iFilter = new IntentFilter();
        /**
         * 接收动态表情包发送成功与否的广播
         */
        iFilter.addAction("com.solvivo.im.external.expression_finish");
        registerReceiver(expressionReceiver, iFilter);
    }

    /**
     * Reloads the expression list whenever the expression-finish broadcast arrives.
     */
    class ExpressionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.solvivo.im.external.expression_finish".equals(intent.getAction())) {
                presenterChat.getExpression();

            }
        }
    }

    /**
     * The page name prefix depends on whether this is a group chat or a single chat.
     */
    @Override
    public String getPageName() {

        if (presenterChat.isGroup()) {
            return "im_groupchat_" + ChatManager.getInstance().getImuiInterfaces().getFUTAnalyticsConfigAppName();
        } else {
            return "im_singlechat_" + ChatManager.getInstance().getImuiInterfaces().getFUTAnalyticsConfigAppName();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        presenterChat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
