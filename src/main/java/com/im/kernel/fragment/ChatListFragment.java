/*
 * Shows the signed-in user's conversation list in a RecyclerView, with an optional title bar for
 * network state, a "more" popup menu and a contacts button. Two background loads feed it: stored
 * chats read from the message database, and extra items produced by each registered Command. Both
 * loads post their results to UIHandler on the main thread, where setChatList merges them into the
 * single list the adapter displays. Observers registered in onResume and removed in onPause
 * refresh the list on new messages, send callbacks and connection changes. Login state changes
 * also trigger a refresh, from onActivityCreated until onDestroy. On resume it may show a chain of
 * notification-permission, floating-window and test-push dialogs.
 */
package com.im.kernel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.base.FUTAnalyticsFragment;
import com.im.api.IM;
import com.im.api.configs.IMUIConfigs;
import com.im.api.observable.ChatListViewStateChangedObservable;
import com.im.api.view.ChatListCustomButton;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.api.IMCore;
import com.im.core.api.controller.IMMessageController;
import com.im.core.api.observables.ChatNetStateManager;
import com.im.core.api.observables.LoginStateObservable;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.activity.ChatCustomerListActivity;
import com.im.kernel.adapter.ChatListAdapter;
import com.im.kernel.adapter.PopWindowAdapter;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatListMoreOperationPopItem;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.interfaces.ChatListItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMOptionsPopupWindow;
import com.im.kernel.widget.IMSettingNotifyDialog;
import com.im.kernel.widget.IMSettingNotifyFloatDialog;
import com.im.kernel.widget.SystemSettingTipsDialog;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.zalnelia.app.R;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for the title bar's "more" and contact buttons.
 */
public class ChatListFragment extends FUTAnalyticsFragment implements View.OnClickListener, ChatConstants {

    RecyclerView rv_list;
    ChatListAdapter adapter;

    LinearLayout view_tips;
    private View ll_netstate;
    TextView tv_title;
    private View title;
    private View tv_point;
    private View pb_sending;
    TextView tv_net;
    private View ll_header_contact;
    private View ll_header_more;
    private ImageView iv_more;
    private ImageView iv_custom_btn;

    private PopupWindow mPopView;
    private PopWindowAdapter popAdapter;
    private View refresh_pop;
    private View pop_root;
    private ListView lv_refresh_pop;
    /**
     * Items for the "more" popup, refilled from the UI config by initPopItem each time initData
     * runs.
     */
    ArrayList<ChatListMoreOperationPopItem> popList = new ArrayList<ChatListMoreOperationPopItem>();

    /**
     * Last result of getExtra. It is kept so that a later chat load can be merged with it without
     * reloading.
     */
    ArrayList<IMChat> extradata = new ArrayList<IMChat>();
    /**
     * Last result of getChat. It is kept so that a later extra load can be merged with it without
     * reloading.
     */
    ArrayList<IMChat> messagedata = new ArrayList<IMChat>();

    private ChatListCustomButton chatListCustomButton;

    LinearLayout header_bar;//聊天列表标题

    /**
     * Created in initView before anything posts to it. Both background loaders and the message
     * observer post to it.
     */
    private UIHandler handler;

    private View im_nodata;
    private View ll_all;
    private Dialog progressDialog;
    /**
     * When true, none of the title-bar views are inflated or assigned. Every method that touches
     * them therefore checks this flag first.
     */
    private boolean isHideTitle = false;
    public RelativeLayout floattitle;
    private Dialog settingNotifyDialog;
    private Dialog settingNotifyFloatDialog;
    private Dialog remindTestPushDialog;


    ///////////////////////////////////////////////////////////////////////////
    // Fragment创建
    ///////////////////////////////////////////////////////////////////////////

    public static ChatListFragment newInstance(Bundle bundle) {
        // Any "titletype" int in the bundle overrides the UI config's choice of whether the title
        // is hidden; see onCreateView.
        ChatListFragment chatListFragment = new ChatListFragment();
        chatListFragment.setArguments(bundle);//保存传入的值
        return chatListFragment;
    }

    /**
     * Decides title visibility before initView runs, because initView only inflates the title bar
     * when it is shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zxchat_chat_list, null);
        //判断是否显示标题
        Bundle bundle = getArguments();
        // A titletype of -1 or a missing key means "not set". In that case the UI config decides:
        // 0 hides the title, and any positive value shows it.
        int titletype = -1;
        if (bundle != null) {
            titletype = bundle.getInt("titletype", -1);
        }
        if (titletype >= 0) {
            isHideTitle = titletype == 0;
        } else {
            isHideTitle = ChatManager.getInstance().getImuiConfigs().isHideChatListTitle();
        }
        initView(view);

        // Paired with the unregister in onDestroyView. Events such as skin changes are only
        // received while the view exists.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Removed in onDestroy rather than onPause, so login changes still trigger refreshData
        // while the fragment is paused.
        LoginStateObservable.getInstance().addObserver(loginStateObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // initData and registerListener run again on every resume, so config changes made while
        // paused are applied to the title bar.
        initData();
        registerListener();
        ChatManager.getInstance().getChatSendCallBackManager().addObserver(sendCallBackObserver);
        if (!isHideTitle) {
            IMCore.regitstConnStateObserver(netObserver);
        }
        IMCore.regitstNewMsgDelayedComeObserver(messageObserver);

        // The dialogs are only offered to a logged-in user with an attached activity. Here the
        // notification check passes directly or its time gate is satisfied. In that case the
        // floating-window dialog is offered when its config is on, overlay permission is missing
        // and its own time gate allows it. Otherwise the test-push reminder is offered, provided
        // the user's "_pushedMessage" flag is unset. When notifications are off, the settings
        // dialog is shown first, and its dismiss listener continues the same chain.
        FragmentActivity activity = getActivity();
        if (ChatManager.getInstance().isLogin() && activity != null) {
            if (IMUtils.checkNotifySetting(getContext()) || IMUtils.JudgeTime(getContext())) {
                if (ChatManager.getInstance().getImuiConfigs().isShowForegroundNotifacation() && !PermissionUtils.checkPermission(activity) && !IMUtils.JudgeFloatTime(getContext())) {
                    addFloatDialog(activity);
                } else if (ChatManager.getInstance().getImuiConfigs().isSupportRemindTestPush() &&
                        IM.checkPushEnable()
                        && !(new SharedPreferencesUtils(getContext()).PreferenceGetBoolean(ChatInit.getImusername().replaceAll(":", "_") + "_pushedMessage", false))
                        && !IMUtils.JudgePushTestFloatTime(getContext())) {
                    showRemindTestPush(activity);
                }
            } else {
                addDialog();
            }
        }
        // Runs after the observers are registered, so an update that arrives during the load still
        // schedules another refresh.
        refreshData();
        ChatListViewStateChangedObservable.getInstance().onResume();
    }

    /**
     * Undoes exactly what onResume registered. The conn-state observer is only touched when the
     * title is shown, matching onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(sendCallBackObserver);
        if (!isHideTitle) {
            IMCore.unRegitstConnStateObserver(netObserver);
        }
        IMCore.unRegitstNewMsgDelayedComeObserver(messageObserver);
        ChatListViewStateChangedObservable.getInstance().onPause();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LoginStateObservable.getInstance().deleteObserver(loginStateObserver);
        super.onDestroy();
    }

    /**
     * Called on the main thread by EventBus. It repaints the background and list, and when the
     * title is shown it rebuilds the title bar from the configured layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(IMEvent.SkinChangedeEvent event) {
        ll_all.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListPageBgColor()));

        adapter.notifyDataSetChanged();

        if (!isHideTitle) {
            // The old title view is dropped, and every title-bar field below is rebound to the new
            // view. Listeners must therefore be set again afterwards.
            header_bar.removeAllViews();

            View title = LayoutInflater.from(getContext()).inflate(ChatManager.getInstance().getImuiConfigs().getChatListPageTitleLayoutId(), null);

            view_tips = (LinearLayout) title.findViewById(R.id.view_tips);
            ll_netstate = title.findViewById(R.id.ll_netstate);
            tv_title = (TextView) title.findViewById(R.id.tv_title);
            this.title = title.findViewById(R.id.title);
            tv_point = title.findViewById(R.id.tv_point);
            pb_sending = title.findViewById(R.id.pb_sending);
            tv_net = (TextView) title.findViewById(R.id.tv_net);

            ll_header_contact = title.findViewById(R.id.ll_header_contact);
            ll_header_more = title.findViewById(R.id.ll_header_more);
            iv_more = (ImageView) title.findViewById(R.id.iv_more);
            iv_custom_btn = (ImageView) title.findViewById(R.id.iv_custom_btn);
            header_bar.addView(title);

            View tipsView = ChatManager.getInstance().getImuiInterfaces().getChatListActivityTipsView(getContext());
            if (tipsView != null) {
                view_tips.removeAllViews();
                view_tips.addView(tipsView);
                view_tips.setVisibility(View.VISIBLE);
            }
        }
        // Reapplies config colours, the title text and the popup adapter to the freshly inflated
        // views, then reattaches click listeners to them.
        initData();
        registerListener();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////

    private void initView(View view) {
        // The handler holds only a weak reference to this fragment, so posted messages do not keep
        // a destroyed fragment alive.
        handler = new UIHandler(this);


        header_bar = (LinearLayout) view.findViewById(R.id.header_bar);
        //悬浮
        floattitle = (RelativeLayout) view.findViewById(R.id.floattitle);

        im_nodata = view.findViewById(R.id.im_nodata);
        ll_all = view.findViewById(R.id.ll_all);
        ll_all.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListPageBgColor()));
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        rv_list.addOnScrollListener(onScrollListener);

        // The adapter shares the `list` field itself. setChatList mutates that same instance in
        // place and then notifies the adapter, so the reference must never be replaced.
        adapter = new ChatListAdapter(list, new ListInterface());
        rv_list.setAdapter(adapter);
        //添加悬浮view
        View floatView = ChatManager.getInstance().getImuiInterfaces().getChatListActivityFloatView(getContext());
        // An optional floating view from the host app's UI interfaces. The container stays in its
        // layout default state when none is supplied.
        if (floatView != null) {
            floattitle.removeAllViews();
            floattitle.addView(floatView);
            floattitle.setVisibility(View.VISIBLE);
        }

        // Only the hidden-title case skips inflation. The popup views below exist only when the
        // title is shown, and registerListener and initData rely on that.
        if (isHideTitle) {
            header_bar.setVisibility(View.GONE);
        } else {
            View title = LayoutInflater.from(getContext()).inflate(ChatManager.getInstance().getImuiConfigs().getChatListPageTitleLayoutId(), null);
            header_bar.addView(title);

            view_tips = (LinearLayout) title.findViewById(R.id.view_tips);
            ll_netstate = title.findViewById(R.id.ll_netstate);
            tv_title = (TextView) title.findViewById(R.id.tv_title);
            this.title = title.findViewById(R.id.title);
            tv_point = title.findViewById(R.id.tv_point);
            pb_sending = title.findViewById(R.id.pb_sending);
            tv_net = (TextView) title.findViewById(R.id.tv_net);


            ll_header_contact = title.findViewById(R.id.ll_header_contact);

            ll_header_more = title.findViewById(R.id.ll_header_more);
            iv_more = (ImageView) title.findViewById(R.id.iv_more);
            iv_custom_btn = (ImageView) title.findViewById(R.id.iv_custom_btn);
            // The popup content is inflated once here and reused by every PopupWindow that
            // initMPopView creates.
            refresh_pop = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_im_show_pop, null);
            lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);
            pop_root = refresh_pop.findViewById(R.id.pop_root);

            header_bar.setVisibility(View.VISIBLE);


            // An optional tips view supplied by the host app replaces whatever the tips container
            // held.
            View tipsView = ChatManager.getInstance().getImuiInterfaces().getChatListActivityTipsView(getContext());
            if (tipsView != null) {
                view_tips.removeAllViews();
                view_tips.addView(tipsView);
                view_tips.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Uses the title-bar views and the popup content, so it does nothing when the title is hidden.
     */
    private void registerListener() {
        if (!isHideTitle) {
            ll_header_more.setOnClickListener(this);
            ll_header_contact.setOnClickListener(this);

            // The popup content fills the whole screen. A tap anywhere outside the menu dismisses
            // it and clears mPopView, so the next "more" click creates a fresh popup.
            refresh_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopView.dismiss();
                    mPopView = null;
                }
            });
            // The popup is dismissed before the item runs its action. mPopView is left non-null,
            // and showPopNew recreates it because it is no longer showing.
            lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (mPopView != null) {
                        mPopView.dismiss();
                    }
                    popList.get(position).onClicked(getActivity());
                }
            });
        }
    }

    /**
     * Applies the title-bar options from IMUIConfigs and rebuilds the popup menu contents.
     */
    private void initData() {
        if (!isHideTitle) {
            IMUIConfigs imuiconfigs = ChatManager.getInstance().getImuiConfigs();
            String im_chat_title = imuiconfigs.getImAppellation();

            if (!IMStringUtils.isNullOrEmpty(im_chat_title)) {
                tv_title.setText(im_chat_title);
            }
            // For these options, -1 means "not configured", and the layout's default is kept. An
            // opaque white colour, whose int value is also -1, is treated the same way.
            if (imuiconfigs.getChatListBgColor() != -1) {
                title.setBackgroundColor(imuiconfigs.getChatListBgColor());
            }
            if (imuiconfigs.getChatListTextColor() != -1) {
                tv_title.setTextColor(imuiconfigs.getChatListTextColor());
            }
            if (imuiconfigs.getChatListMoreButtonResId() != -1) {
                iv_more.setImageResource(imuiconfigs.getChatListMoreButtonResId());
            }
            // When a custom button is configured, its icon is shown here. onClick also sends the
            // contact button's click to it instead of opening the customer list.
            chatListCustomButton = imuiconfigs.getChatListCustomButton();
            if (chatListCustomButton != null) {
                iv_custom_btn.setImageResource(chatListCustomButton.getBackgroundResId());
            }
            // popList is refilled before the new adapter wraps it, so the adapter always sees the
            // current items.
            initPopItem();
            popAdapter = new PopWindowAdapter(popList, getContext());
            lv_refresh_pop.setAdapter(popAdapter);
        }
    }

    /**
     * Queues a net-state redraw from the offline state when the title is shown, then starts both
     * background loads. Their results arrive in any order as handler messages 1 and 2.
     */
    private void refreshData() {
        if (!isHideTitle) {
            // Goes through the handler rather than a direct call, so the title views are updated
            // on the handler's thread even when refreshData is called from an observer.
            handler.sendEmptyMessage(3);
        }
        getExtra(getContext());
        getChat(getContext());
    }

    /**
     * 刷新网络状态
     */
    private void refreshNetState(int state) {
        // Maps connection states to title-bar views. 1 shows the plain title, and 3 shows it with
        // the dot. 5 shows "receiving messages" with a spinner, and 4 shows "network disconnected"
        // without one. Any other value leaves the views unchanged.
        switch (state) {
            case 1: {
                tv_title.setVisibility(View.VISIBLE);
                ll_netstate.setVisibility(View.GONE);
                tv_point.setVisibility(View.GONE);
                break;
            }
            case 3: {
                tv_title.setVisibility(View.VISIBLE);
                ll_netstate.setVisibility(View.GONE);
                tv_point.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                tv_title.setVisibility(View.GONE);
                pb_sending.setVisibility(View.VISIBLE);
                ll_netstate.setVisibility(View.VISIBLE);
                tv_net.setText("消息收取中");
                tv_point.setVisibility(View.GONE);
                break;
            }
            case 4: {
                tv_title.setVisibility(View.GONE);
                pb_sending.setVisibility(View.GONE);
                ll_netstate.setVisibility(View.VISIBLE);
                tv_net.setText("网络已断开");
                tv_point.setVisibility(View.GONE);
                break;
            }
            // State 6 marks the end of offline-message sync. It is redrawn using the current live
            // connection state in ChatNetStateManager.
            case 6: {
                IMUtilsLog.e("ZxChatLogInfo", "chatlist 离线消息接收完成切换网络状态==========" + ChatNetStateManager.currentNetState);
                refreshNetState(ChatNetStateManager.currentNetState);
                break;
            }
        }
    }

    /******************************************************
     * 更多按钮处理
     *****************************************************/
    private void initPopItem() {
        // The "more" button is hidden when the config supplies no popup items, so showPopNew is
        // only reachable with a non-empty menu.
        popList.clear();
        popList.addAll(ChatManager.getInstance().getImuiConfigs().getChatListMoreOperationPopItems());
        if (popList.size() > 0) {
            ll_header_more.setVisibility(View.VISIBLE);
        } else {
            ll_header_more.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the popup. With none, one is created. A showing popup is dismissed and forgotten. A
     * dismissed but still referenced one is discarded and rebuilt.
     */
    private void showPopNew() {
        if (mPopView == null) {
            initMPopView();
        } else {
            // A non-null mPopView that is not showing was closed through an item click or an
            // outside touch, without the reference being cleared.
            if (mPopView.isShowing()) {
                mPopView.dismiss();
                mPopView = null;
            } else {
                mPopView = null;
                initMPopView();
            }
        }
    }

    /**
     * Builds a transparent, full-screen PopupWindow around the shared popup content. The menu
     * inside it is positioned just below the "more" icon.
     */
    private void initMPopView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int NavigationBar = getNavigationBarHeight(getActivity());
        int StatusBar = getStatusBarHeight(getActivity());

        // The height adds the status bar and navigation bar to the display height, so the overlay
        // covers the whole physical screen. For example, 2200 + 72 + 130 = 2402 pixels.
        mPopView = new PopupWindow(refresh_pop, screenWidth, screenHeight + StatusBar + NavigationBar);
        // A transparent background drawable. Together with outside-touchable and focusable, it
        // lets the platform dismiss the popup on back or an outside touch.
        mPopView.setBackgroundDrawable(new ColorDrawable(0));
        mPopView.setOutsideTouchable(true);
        // With clipping disabled, the window may extend past the screen bounds. This is needed
        // because it is taller than the display and is shown at a negative y.
        mPopView.setClippingEnabled(false);
        mPopView.setFocusable(true);

        int[] location = new int[2];
        iv_more.getLocationOnScreen(location);

        int heightItem = iv_more.getMeasuredHeight();
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) pop_root.getLayoutParams();
        // The popup is drawn starting StatusBar pixels above the screen top. The status-bar height
        // is therefore added back to place the menu 5 px below the icon. For example, an icon at
        // y=60 that is 48 px tall, with a 72 px status bar, gives 60 + 48 + 5 + 72 = 185.
        int marginTop = location[1] + heightItem + 5 + StatusBar;
        param.setMargins(0, marginTop, 20, 0);
        pop_root.setLayoutParams(param);
        mPopView.setAnimationStyle(R.style.popwin_anim_style);
        // A y offset of -StatusBar makes the overlay start above the status bar, matching the
        // extra height added above.
        mPopView.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, -StatusBar);
        mPopView.update();
    }

    /**
     * Shows the notification-settings dialog once per instance. Its dismiss listener continues the
     * dialog chain with the same conditions as onResume.
     */
    private void addDialog() {
        if (settingNotifyDialog == null) {
            settingNotifyDialog = new IMSettingNotifyDialog(getContext());
        }
        // The listener is reattached on every call because the dialog instance is reused across
        // resumes.
        settingNotifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                FragmentActivity activity = getActivity();
                if (null != activity) { //在消息提醒弹窗关闭之后
                    if (ChatManager.getInstance().getImuiConfigs().isShowForegroundNotifacation() && !PermissionUtils.checkPermission(activity) && !IMUtils.JudgeFloatTime(getContext())) {
                        addFloatDialog(activity);
                    } else if (ChatManager.getInstance().getImuiConfigs().isSupportRemindTestPush() &&
                            IM.checkPushEnable()
                            && !(new SharedPreferencesUtils(getContext()).PreferenceGetBoolean(ChatInit.getImusername().replaceAll(":", "_") + "_pushedMessage", false))
                            && !IMUtils.JudgePushTestFloatTime(getContext())) {
                        showRemindTestPush(activity);
                    }
                }
            }
        });
        // The dialog cannot be cancelled by back or an outside touch. It closes only through its
        // own controls, which then trigger the chained dialogs.
        settingNotifyDialog.setCancelable(false);
        if (!settingNotifyDialog.isShowing()) {
            settingNotifyDialog.show();
        }
    }

    /**
     * Shows the floating-window permission dialog. When it is dismissed, the test-push reminder
     * may follow under the same conditions used in onResume.
     */
    private void addFloatDialog(Activity activity) {
        if (settingNotifyFloatDialog == null) {
            settingNotifyFloatDialog = new IMSettingNotifyFloatDialog(activity);
        }
        // The fragment may have been detached by dismiss time, so the activity is checked again
        // before the next dialog is offered.
        settingNotifyFloatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != getActivity()) { //在悬浮消息提醒弹窗关闭之后
                    if (ChatManager.getInstance().getImuiConfigs().isSupportRemindTestPush() &&
                            IM.checkPushEnable()
                            && !(new SharedPreferencesUtils(getContext()).PreferenceGetBoolean(ChatInit.getImusername().replaceAll(":", "_") + "_pushedMessage", false))
                            && !IMUtils.JudgePushTestFloatTime(getContext())) {
                        showRemindTestPush(getActivity());
                    }
                }
            }
        });
        settingNotifyFloatDialog.setCancelable(false);
        if (!settingNotifyFloatDialog.isShowing()) {
            settingNotifyFloatDialog.show();
        }
    }

    /**
     * Shows the test-push reminder dialog, which cannot be cancelled.
     */
    private void showRemindTestPush(Activity activity) {
        // The existing dialog is reused only while it is showing. Otherwise a new one is built for
        // the given activity.
        if (remindTestPushDialog == null || (remindTestPushDialog != null && !remindTestPushDialog.isShowing())) {
            remindTestPushDialog = new SystemSettingTipsDialog(activity);
        }
        remindTestPushDialog.setCancelable(false);
        remindTestPushDialog.show();
    }

    //全屏下获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's status_bar_height dimension in pixels. The value does not depend on
        // whether the bar is currently visible.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //取导航栏高度
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when isNavigationBarShow reports no bar. Otherwise it returns the platform's
        // navigation_bar_height dimension in pixels.
        int result = 0;
        if (isNavigationBarShow(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //判断是否有导航栏
    public static boolean isNavigationBarShow(Context context) {
        // The context must be an Activity on API 17 and above, because of the cast to reach its
        // WindowManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//版本不低于17
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            Point realPoint = new Point();
            //获取需要在app上展示的大小
            display.getSize(point);
            //获取在设备上的真正大小
            display.getRealSize(realPoint);
            //如果两个值不相等，就说明存在导航栏
            return realPoint.y != point.y;
        } else {//版本小于17
            // On older versions, a device with neither a permanent menu key nor a hardware back
            // key is assumed to use an on-screen navigation bar.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!menu && !back) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Dialog相关
     */
    private void showProgress(String s) {
        // Keeps the dialog so that cancelProgress can close it. A second call replaces the
        // reference without closing the earlier dialog.
        progressDialog = IMUtils.showProcessDialog(getContext(), s);
    }

    /**
     * The reference is cleared only when the dialog was still showing.
     */
    private void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Used from the send-callback observer, so the dialog and toast work is moved onto the UI
     * thread. It is skipped when the fragment has no activity.
     */
    private void toastAndCancelProgress(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    cancelProgress();
                    IMUtils.showToast(getActivity(), msg);
                }
            });
        }
    }

    /**
     * Handles the title bar's "more" and contact buttons.
     */
    @Override
    public void onClick(View v) {
        // Both buttons require login. Otherwise the configured fallback activity is opened in a
        // new task and nothing else happens.
        if (!ChatManager.getInstance().isLogin()) {
            Intent intent = new Intent(getContext(), ChatManager.getInstance().getImuiConfigs().getBreakActivity());
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if (v.getId() == R.id.ll_header_more) {
            showPopNew();
        } else if (v.getId() == R.id.ll_header_contact) {
            // A configured custom button takes over the contact button. Without one, the built-in
            // customer list opens.
            if (chatListCustomButton != null) {
                chatListCustomButton.onClicked(getContext());
            } else {
                Intent intent = new Intent(getContext(), ChatCustomerListActivity.class);
                startActivity(intent);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 渲染列表
    ///////////////////////////////////////////////////////////////////////////

    // 渲染
    private void setChatList(ArrayList<IMChat> chatz, ArrayList<IMChat> info) {
        // Rebuilds the shared adapter list. Chats come first, then each extra item with issort < 0
        // is appended to the end. Extra items with issort ≥ 0 are inserted at the front in their
        // own order. For example, chats [A, B] and extras [X(0), Y(-1), Z(2)] give [X, Z, A, B,
        // Y].
        list.clear();
        if (chatz != null) {
            list.addAll(chatz);
        }
        if (info != null && info.size() > 0) {
            int location = 0;
            for (IMChat chat : info) {
                if (chat.issort.intValue() < 0) {
                    list.add(chat);
                } else {
                    list.add(location++, chat);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // A configured head view counts as content, so the empty placeholder stays hidden even
        // when the list is empty.
        if (list.size() > 0 || ChatManager.getInstance().getImuiConfigs().getChatListHeadView() != null) {
            im_nodata.setVisibility(View.GONE);
        } else {
            im_nodata.setVisibility(View.VISIBLE);
        }
    }

    // 置顶
    private void setSticky(IMChat chat, Boolean isSticky) {
        // Pins or unpins a conversation on the server side. On success with true, both lists are
        // reloaded. On failure, the reason is shown as a toast.
        showProgress("正在加载");
        IMResultCallBack<Boolean> imResultCallBack = new IMResultCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean b) {
                cancelProgress();
                if (b) {
                    refreshData();
                }
            }

            @Override
            public void onFailed(String reason) {
                cancelProgress();
                IMUtils.showToast(getContext(), reason);
            }
        };

        // The key depends on the chat type: group id for group chats, `form` for single chats, and
        // the command's notice name for notices.
        if ("groupchat".equals(chat.chattype)) {
            IMMessageController.setGroupChatTopState(chat.groupid, isSticky, imResultCallBack);
        } else if ("singlechat".equals(chat.chattype)) {
            IMMessageController.setSingleChatTopState(chat.form, isSticky, imResultCallBack);
        } else if ("notice".equals(chat.chattype)) {
            Command command = CommandControl.getCommandEntityByCommand(chat);
            IMMessageController.setNotificationTopState(command.getNoticeDisturberName(chat), isSticky, imResultCallBack);
        }
    }

    // 加载消息
    private void getExtra(final Context context) {
        // Runs on a background thread through IMBaseLoader. It asks every command in
        // ChatManager.commandList for its extra list items and concatenates them in command order.
        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                List<Command> structureCommandList = ChatManager.getInstance().commandList;
                ArrayList<IMChat> arrayList = new ArrayList<IMChat>();//这里在子线程处理消息的合并显示
                // Commands that return null or an empty list contribute nothing, and the loop
                // moves on.
                for (int i = 0; i < structureCommandList.size(); i++) {
                    List<IMChat> temp = structureCommandList.get(i).getStructureDataList(context);
                    if (temp == null || temp.size() == 0) {
                        continue;
                    }
                    arrayList.addAll(temp);
                }
                // The result is always posted, so an empty load clears the previous extra items.
                Message message = new Message();
                message.what = 2;
                message.obj = arrayList;
                handler.sendMessage(message);
                return 1;
            }
        }), this).subscribe(new IMBaseObserver());
    }

    // 加载聊天消息
    private void getChat(final Context context) {
        // Runs on a background thread and posts the stored conversation list as message 1, with
        // pinned chats first.
        IMBaseLoader.observe(io.reactivex.Observable.fromCallable(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                if (ChatManager.getInstance().isLogin()) {
                    // The database correction runs at most once per fragment instance. The
                    // per-user preference flag stops it from running again for that user after it
                    // has completed once.
                    if (!errorCorrection) {//纠正数据库
                        errorCorrection = true;
                        String imusername = ChatInit.getImusername();
                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
                        if (!sharedPreferencesUtils.PreferenceGetBoolean("errorCorrection_" + imusername, false)) {//只纠正一次
                            new MessageDbManager(context).errorCorrection(imusername);
                            sharedPreferencesUtils.PreferenceSetBoolean("errorCorrection_" + imusername, true);
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    ArrayList<IMChat> chats = new MessageDbManager(context).getChatList();
                    if (chats != null) {
                        // A chat counts as pinned when it is a single chat with usersticky 1, or
                        // its group info has sticky 1, or its notice config has topstate 1. The
                        // same test is used by the long-press menu.
                        ArrayList<IMChat> topChatList = new ArrayList<IMChat>();//置顶的
                        ArrayList<IMChat> chatList = new ArrayList<IMChat>();//未置顶的
                        for (IMChat chat1 : chats) {
                            if (("singlechat".equals(chat1.chattype) && chat1.usersticky == 1)
                                    || (chat1.groupInfo != null && chat1.groupInfo.sticky == 1)
                                    || (chat1.noticeConfigureInfo != null && chat1.noticeConfigureInfo.topstate == 1)) {
                                topChatList.add(chat1);
                            } else {
                                chatList.add(chat1);
                            }
                        }
                        // Only pinned chats are re-sorted. Unpinned chats keep the order returned
                        // by getChatList and follow them.
                        Tools.sortChatByToporder(topChatList);
                        topChatList.addAll(chatList);//置顶优先显示
                        message.obj = topChatList;
                        handler.sendMessage(message);
                    }
                } else {//未登录需要刷列表
                    // When logged out, an empty list is posted so that the previous user's chats
                    // are cleared from the screen.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = new ArrayList<IMChat>();
                    handler.sendMessage(message);
                }
                return 1;
            }
        }), this).subscribe(new IMBaseObserver());
    }


    ///////////////////////////////////////////////////////////////////////////
    // handler
    ///////////////////////////////////////////////////////////////////////////
    private static class UIHandler extends Handler {

        /**
         * A weak reference, so delayed messages such as the 500 ms refresh find null after the
         * fragment is collected and are dropped.
         */
        WeakReference<ChatListFragment> reference;

        UIHandler(ChatListFragment chatListFragment) {
            reference = new WeakReference<ChatListFragment>(chatListFragment);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ChatListFragment fragment = reference.get();
            if (fragment == null) {
                return;
            }
            // what codes: 1 is the chat list, 2 the extra items, 3 the offline net state, and 4 a
            // debounced full refresh.
            switch (msg.what) {
                // Stores the new chats and merges them with the cached extras. A result from
                // getExtra that arrives later merges with these chats in turn.
                case 1: { // 聊天消息加载完成
                    ArrayList<IMChat> data = (ArrayList<IMChat>) msg.obj;
                    fragment.messagedata.clear();
                    fragment.messagedata.addAll(data);
                    fragment.setChatList(data, fragment.extradata);
                    break;
                }
                case 2: { // 其他消息加载完成
                    ArrayList<IMChat> data = (ArrayList<IMChat>) msg.obj;
                    fragment.extradata.clear();
                    fragment.extradata.addAll(data);
                    fragment.setChatList(fragment.messagedata, data);
                    break;
                }
                // Uses the offline sync state rather than the live connection state. State 6
                // inside refreshNetState then switches to the live state.
                case 3: {
                    fragment.refreshNetState(ChatNetStateManager.currentOfflineState);
                    break;
                }
                case 4: {
                    fragment.refreshData();
                    break;
                }
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 观察者
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 处理发送回调
     */
    private Observer sendCallBackObserver = new Observer() {

        // Handles send results delivered as a map. Only the "movetoteam" command, sent after a
        // blacklist request, closes the progress dialog, shows a toast and reloads.
        @Override
        public void update(Observable observable, Object data) {
            Map<String, Object> message = (Map<String, Object>) data;
            String command = (String) message.get("command");
            if (command != null && "movetoteam".equals(command)) {
                toastAndCancelProgress("添加成功");
                refreshData();//刷新界面数据
            }
        }
    };

    /**
     * Connection-state updates carry an Integer state and may arrive off the UI thread, so the
     * redraw is posted to the activity.
     */
    private Observer netObserver = new Observer() {

        @Override
        public void update(Observable observable, final Object data) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshNetState((Integer) data);
                    }
                });
            }
        }
    };

    /**
     * Debounces incoming messages. Each one cancels the pending refresh and schedules another 500
     * ms later, so a burst yields one reload 500 ms after its last message.
     */
    private Observer messageObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (handler != null) {
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 500);
            }
        }
    };

    /**
     * Reloads on any login change. Logging out leads getChat to post an empty list.
     */
    private Observer loginStateObserver = new Observer() {

        @Override
        public void update(Observable arg0, Object arg1) {
            refreshData();
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 内部类
    ///////////////////////////////////////////////////////////////////////////
    private class ListInterface implements ChatListItemInterface {

        /**
         * Handles taps and long presses on list rows. Positions index into the shared `list`.
         */
        @Override
        public void onItemClick(int position) {
            // A failure in the statistics hook is only printed, so it never blocks opening the
            // conversation.
            try {
                ChatManager.getInstance().getImuiInterfaces().imUsedStatistics();
            } catch (Exception e) {
                e.printStackTrace();
            }
            IMChat bean = list.get(position);
            CommandControl.getCommandEntityByCommand(bean).jumpChatListActivityItem(getContext(), bean);
        }

        /**
         * Builds the long-press menu: pin or unpin when supported for the chat type, then delete,
         * then block-and-delete for single chats when blacklists are enabled.
         */
        @Override
        public void onItemLongClick(View view, int position) {
            final IMChat chat = list.get(position);
            // A row whose command matches any extra item's command gets no menu at all.
            for (IMChat ichat : extradata) {
                if (chat.command.equals(ichat.command)) {
                    return;//不向聊天列表内添加数据的消息不做处理
                }
            }
            IMUIConfigs imuiConfigs = ChatManager.getInstance().getImuiConfigs();

            // The pin item appears for single and group chats unless chat-list pinning is
            // disabled. For notices it depends on the separate notice-pinning flag.
            ArrayList<IMOptionsPopupWindow.OptionsWinItems> optionsItems = new ArrayList<IMOptionsPopupWindow.OptionsWinItems>();
            //处理单聊的置顶
            if ((!imuiConfigs.isNotSupportChatListSticky() && "singlechat".equals(chat.chattype))
                    //处理群聊的置顶
                    || (!imuiConfigs.isNotSupportChatListSticky() && "groupchat".equals(chat.chattype))
                    //处理通知的置顶
                    || (!imuiConfigs.isNotSupportChatListNoticeSticky() && "notice".equals(chat.chattype))) {
                //已经置顶显示取消置顶
                if (("singlechat".equals(chat.chattype) && chat.usersticky == 1)
                        || (chat.groupInfo != null && chat.groupInfo.sticky == 1)
                        || (chat.noticeConfigureInfo != null && chat.noticeConfigureInfo.topstate == 1)) {
                    // Shown for a chat that is already pinned. The pinned test matches the one
                    // used in getChat.
                    optionsItems.add(new IMOptionsPopupWindow.OptionsWinItems() {
                        @Override
                        public String itemText() {
                            return "取消置顶";
                        }

                        @Override
                        public void onItemClick() {
                            setSticky(chat, false);
                        }
                    });
                } else {
                    optionsItems.add(new IMOptionsPopupWindow.OptionsWinItems() {

                        @Override
                        public String itemText() {
                            return "置顶";
                        }

                        @Override
                        public void onItemClick() {
                            setSticky(chat, true);
                        }
                    });
                }
            }
            //删除
            optionsItems.add(new IMOptionsPopupWindow.OptionsWinItems() {

                @Override
                public String itemText() {
                    return "删除";
                }

                @Override
                public void onItemClick() {
                    // The database row is removed and any host app listener is notified before the
                    // list is refreshed.
                    new SharedPreferencesUtils(getContext()).PreferenceSetBoolean("alreadyAll" + chat.user_key, true);//只将此消息从聊天列表中删除,不标记已读，并且不显示未读数量
                    new MessageDbManager(getContext()).deleteListChat(chat.user_key);

                    //当消息从会话列表删除的时候，如果外部需要统一处理消息已读未读状态，通知外部消息删除
                    try {
                        ChatManager.getInstance().getImuiInterfaces().notifyChatListDataDelete(chat);
                    } catch (Exception e) {
                        IMUtilsLog.e("ZxChatLogInfo", "notifyChatListDataDelete error");
                    }
                    //判断如果是置顶的取消置顶退出，非置顶的刷新界面
                    if (("singlechat".equals(chat.chattype) && chat.usersticky == 1)
                            || (chat.groupInfo != null && chat.groupInfo.sticky == 1)) {
                        // A pinned single or group chat is first unpinned. setSticky reloads the
                        // list on success, so no separate refresh is needed in that branch.
                        setSticky(chat, false);//取消置顶
                    } else {
                        refreshData();
                    }
                }
            });
            //拉黑
            if ("singlechat".equals(chat.chattype) && imuiConfigs.isSupportBlackList()) {
                // Deletes the row, then blocks the contact unless the stored relationship already
                // equals the blacklist label.
                optionsItems.add(new IMOptionsPopupWindow.OptionsWinItems() {

                    @Override
                    public String itemText() {
                        return "拉黑并删除";
                    }

                    @Override
                    public void onItemClick() {
                        new SharedPreferencesUtils(getContext()).PreferenceSetBoolean("alreadyAll" + chat.user_key, true);//只将此消息从聊天列表中删除,不标记已读并且不显示未读数量
                        Contacts person = new ContactsDbManager(getContext()).queryUserInfo(chat.tousername);
                        new MessageDbManager(getContext()).deleteListChat(chat.user_key);

                        // The move request finishes asynchronously. The progress dialog stays up
                        // until sendCallBackObserver sees the "movetoteam" result, closes it and
                        // reloads.
                        if (!"黑名单".equals(person.relationship)) {//如果不是黑名单，将对方拉入黑名单
                            ChatManager.getInstance().getChatSendCallBackManager().moveToBlackList(chat.tousername);
                            showProgress("正在添加黑名单");
                        } else {//已经是黑名单,直接刷新界面
                            // When already blocked, only usersticky is checked, which is enough
                            // here because this option exists only for single chats.
                            if (chat.usersticky == 1) {//判断如果是置顶的取消置顶退出，非置顶的刷新界面
                                setSticky(chat, false);
                            } else {
                                refreshData();
                            }
                        }
                    }
                });
            }
            //弹出操作窗口
            new IMOptionsPopupWindow(getContext()).setOptionsItem(optionsItems).showCenterHorizental(view);
        }
    }

    /**
     * Forwards scroll state changes and scroll offsets to ChatListViewStateChangedObservable, so
     * other components can react to list scrolling.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            ChatListViewStateChangedObservable.getInstance().onListScrollStateChanged(recyclerView,newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ChatListViewStateChangedObservable.getInstance().onListScrolled(recyclerView,dx,dy);
        }
    };

    /**
     * Set on the loader thread by getChat, so the database correction is attempted at most once
     * per fragment instance.
     */
    boolean errorCorrection = false;//纠正数据库

    /**
     * Filled only by setChatList on the main thread, and shared with the adapter created in
     * initView.
     */
    private ArrayList<IMChat> list = new ArrayList<IMChat>();//聊天消息与其他消息合并后的列表

}
