/*
 * Shows the signed-in user's conversation list, with an optional title bar that carries the
 * network state, a "more" menu and a contact button. Two background threads each read one source
 * and post it to UIHandler: getChat reads conversations from the message database, and getExtra
 * collects extra entries from every registered command. UIHandler caches each result in
 * messagedata or extradata and rebuilds the shared list that the adapter displays. Login-state,
 * connection, new-message and send-callback observers trigger refreshes. The connection,
 * new-message and send-callback observers are added in onResume and removed in onPause, while the
 * login observer lives from onActivityCreated to onDestroy. Long-pressing a row offers pin or
 * unpin, delete, and blacklist-and-delete actions.
 */
package com.im.kernel.activity;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmetro.usertrack.base.FUTAnalyticsFragment;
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
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.adapter.ChatListAdapter;
import com.im.kernel.adapter.PopWindowAdapter;
import com.im.kernel.comment.ChatConstants;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ChatListMoreOperationPopItem;
import com.im.kernel.interfaces.ChatListItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMOptionsPopupWindow;
import com.im.kernel.widget.IMSettingNotifyDialog;
import com.im.kernel.widget.IMSettingNotifyFloatDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements View.OnClickListener only for the two title-bar buttons, so onClick runs only when
 * the title bar was built.
 */
public class ChatListFragment extends FUTAnalyticsFragment implements View.OnClickListener, ChatConstants {

    LinearLayout header_bar;
    private View ll_netstate;
    private ImageView iv_custom_btn;
    private ImageView iv_more;
    private View ll_header_contact;
    private View ll_header_more;
    RecyclerView rv_list;
    TextView tv_title, tv_net;
    LinearLayout view_tips;
    public RelativeLayout floattitle;
    private View title;
    private View pb_sending;
    private View tv_point;
    private Dialog progressDialog;
    ChatListAdapter adapter;
    private ListView lv_refresh_pop;
    private PopWindowAdapter popAdapter;
    /**
     * Filled by initPopItem from the UI config. The popup ListView's positions index straight into
     * this list, so its order must match popAdapter's.
     */
    ArrayList<ChatListMoreOperationPopItem> popList = new ArrayList<>();
    private View im_nodata, pop_root;
    /**
     * Last extra list posted by getExtra. It is kept so a later conversation-only update can
     * rebuild the list, and onItemLongClick uses it to skip the menu for extra rows.
     */
    ArrayList<IMChat> extradata = new ArrayList<>();
    /**
     * Last conversation list posted by getChat. It is kept so a later extras-only update can be
     * merged with it.
     */
    ArrayList<IMChat> messagedata = new ArrayList<>();
    private View refresh_pop;
    private Dialog settingNotifyDialog;
    private Dialog settingNotifyFloatDialog;
    /**
     * Set once in onCreateView. When true the title layout is never inflated, so every title view
     * and the popup fields stay null, and each path that touches them checks this flag first.
     */
    private boolean isHideTitle = false;
    private ChatListCustomButton chatListCustomButton;

    /**
     * The bundle may carry an int "titletype": 0 hides the title bar, a positive value shows it,
     * and a missing or negative value falls back to the UI config.
     */
    public static ChatListFragment newInstance(Bundle bundle) {
        ChatListFragment fragment = new ChatListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Forwards each scroll event of the list to the shared view-state observable, so outside
     * listeners can follow the list's scrolling.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            ChatListViewStateChangedObservable.getInstance().onListScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            ChatListViewStateChangedObservable.getInstance().onListScrolled(recyclerView, dx, dy);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the root's layout attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.zxchat_chat_list, null);
        Bundle bundle = getArguments();
        int titleType = -1;
        if (null != bundle) {
            titleType = bundle.getInt("titletype", -1);
        }
        // Worked example: titletype 0 gives isHideTitle true, titletype 2 gives false, and -1 uses
        // isHideChatListTitle() from the config.
        if (titleType >= 0) {
            isHideTitle = titleType == 0 ? true : false;
        } else {
            isHideTitle = ChatManager.getInstance().getImuiConfigs().isHideChatListTitle();
        }
        // Must run after isHideTitle is decided, because initView builds the title bar only when
        // it is shown.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the other observers, this one stays registered while the fragment is paused, so a
        // login change refreshes the list even off screen.
        LoginStateObservable.getInstance().addObserver(loginStateObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData fills popList and title styling before registerListener wires the click
        // handlers. Both run on every resume, and refreshData is left to the end so the views are
        // ready when results arrive.
        initData();
        registerListener();
        ChatManager.getInstance().getChatSendCallBackManager().addObserver(sendCallBackObserver);
        // The connection observer calls refreshNetState, which touches title views, so it is
        // registered only when those views exist.
        if (!isHideTitle) {
            IMCore.regitstConnStateObserver(netObserver);
        }
        IMCore.regitstNewMsgDelayedComeObserver(messageObserver);
        if (ChatManager.getInstance().isLogin()) {
            // If notifications are allowed or the JudgeTime check passes, only the floating-window
            // permission is checked. Otherwise the notification dialog is shown, and its dismiss
            // listener runs the same floating-window check afterwards.
            if (IMUtils.checkNotifySetting(getContext()) || IMUtils.JudgeTime(getContext())) {
                // 前台通知
                IMUIConfigs imuiConfigs = ChatManager.getInstance().getImuiConfigs();
                if (imuiConfigs.isShowForegroundNotifacation()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        boolean hasAlert = com.lzf.easyfloat.permission.PermissionUtils.checkPermission(activity);
                        if (!hasAlert && !IMUtils.JudgeFloatTime(getContext())) {
                            addFloatDialog(activity);// 加后台服务是否可以被应用通知
                        }
                    }
                }
            } else {
                addDialog();// 加通知权限
            }
        }
        refreshData();
        ChatListViewStateChangedObservable.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes exactly the observers added in onResume, keeping the same isHideTitle condition
        // so the registrations and removals pair up.
        ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(sendCallBackObserver);
        if (!isHideTitle) {
            IMCore.unRegitstConnStateObserver(netObserver);
        }
        IMCore.unRegitstNewMsgDelayedComeObserver(messageObserver);
        ChatListViewStateChangedObservable.getInstance().onPause();
    }


    @Override
    public void onDestroy() {
        LoginStateObservable.getInstance().deleteObserver(loginStateObserver);
        super.onDestroy();
    }

    private UIHandler handler;

    private void initView(View view) {
        // The handler is created here on the main thread, so it is bound to the main looper.
        // Background threads post to it, which means initView must run before refreshData.
        handler = new UIHandler(this);
        header_bar = (LinearLayout) view.findViewById(R.id.header_bar);
        floattitle = (RelativeLayout) view.findViewById(R.id.floattitle);
        // Color.parseColor throws IllegalArgumentException if the skin returns a malformed color
        // string.
        view.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().chatListPageBgColor()));
        im_nodata = view.findViewById(R.id.im_nodata);
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.addOnScrollListener(onScrollListener);
        // The adapter holds this same list instance. setChatList changes it in place and then
        // notifies, so the field must never be replaced with a new list.
        adapter = new ChatListAdapter(list, new ListInterface());
        rv_list.setAdapter(adapter);

        //全局浮窗设置
        View floatView = ChatManager.getInstance().getImuiInterfaces().getChatListActivityFloatView(getContext());
        // A float view from the host app replaces anything already in floattitle. With no float
        // view, the container keeps its layout default.
        if (null != floatView) {
            floattitle.removeAllViews();
            floattitle.addView(floatView);
            floattitle.setVisibility(View.VISIBLE);
        }

        //hide Title
        if (isHideTitle) {
            header_bar.setVisibility(View.GONE);
        } else {

            // The configured title layout must contain each id looked up below, because later code
            // uses these views without null checks.
            View view1 = LayoutInflater.from(getContext()).inflate(ChatManager.getInstance().getImuiConfigs().getChatListPageTitleLayoutId(), null);
            header_bar.addView(view1);
            view_tips = (LinearLayout) view1.findViewById(R.id.view_tips);
            ll_netstate = view1.findViewById(R.id.ll_netstate);
            tv_title = (TextView) view1.findViewById(R.id.tv_title);
            title = view1.findViewById(R.id.title);
            tv_point = view1.findViewById(R.id.tv_point);
            pb_sending = view1.findViewById(R.id.pb_sending);
            tv_net = (TextView) view1.findViewById(R.id.tv_net);
            ll_header_contact = view1.findViewById(R.id.ll_header_contact);
            ll_header_more = view1.findViewById(R.id.ll_header_more);
            iv_more = (ImageView) view1.findViewById(R.id.iv_more);
            iv_custom_btn = (ImageView) view1.findViewById(R.id.iv_custom_btn);
            // The popup content is inflated once here and reused by every PopupWindow that
            // initMPopView creates.
            refresh_pop = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_im_show_pop, null);
            lv_refresh_pop = (ListView) refresh_pop.findViewById(R.id.lv_refresh_pop);
            pop_root = refresh_pop.findViewById(R.id.pop_root);

            header_bar.setVisibility(View.VISIBLE);
            //搜索下方View
            View tipsView = ChatManager.getInstance().getImuiInterfaces().getChatListActivityTipsView(getContext());
            if (null != tipsView) {
                view_tips.removeAllViews();
                view_tips.addView(tipsView);
                view_tips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tapping the dimmed area dismisses the popup and clears mPopView. Choosing an item only
     * dismisses it, so showPopNew later finds a window that is not showing and rebuilds it.
     */
    private void registerListener() {
        if (!isHideTitle) {
            ll_header_more.setOnClickListener(this);
            ll_header_contact.setOnClickListener(this);
            refresh_pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopView.dismiss();
                    mPopView = null;
                }
            });
            lv_refresh_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mPopView) {
                        mPopView.dismiss();
                    }
                    // The position indexes popList, which is the same list popAdapter displays,
                    // and the chosen item receives the hosting activity.
                    popList.get(position).onClicked(getActivity());
                }
            });
        }
    }

    /**
     * Applies title customisations from the UI config. For each int value, -1 means "not
     * configured" and the layout default is kept.
     */
    private void initData() {
        if (!isHideTitle) {
            IMUIConfigs imuiConfigs = ChatManager.getInstance().getImuiConfigs();
            // 自定义客服中心名称
            String imAppellation = imuiConfigs.getImAppellation();
            if (!IMStringUtils.isNullOrEmpty(imAppellation)) {
                tv_title.setText(imAppellation);
            }
            // 自定义标题背景颜色
            int chatListBgColor = imuiConfigs.getChatListBgColor();
            if (-1 != chatListBgColor) {
                title.setBackgroundColor(chatListBgColor);
            }
            // 自定义标题字体颜色
            int chatListTextColor = imuiConfigs.getChatListTextColor();
            if (-1 != chatListTextColor) {
                tv_title.setTextColor(chatListTextColor);
            }
            //自定义更多按钮图片
            int chatListMoreButtonResId = imuiConfigs.getChatListMoreButtonResId();
            if (-1 != chatListMoreButtonResId) {
                iv_more.setImageResource(chatListMoreButtonResId);
            }
            //自定义客服按钮
            chatListCustomButton = imuiConfigs.getChatListCustomButton();
            if (null != chatListCustomButton) {
                iv_custom_btn.setImageResource(chatListCustomButton.getBackgroundResId());
            }
            // 自定义更多按钮功能
            initPopItem();
            // A new adapter is built on every resume because initPopItem reloads popList from the
            // config first.
            popAdapter = new PopWindowAdapter(popList, getContext());
            lv_refresh_pop.setAdapter(popAdapter);
        }
    }

    /**
     * Message 3 re-applies the offline state to the title. getExtra and getChat then run on
     * separate threads in parallel. Whichever result arrives first is merged with the other
     * source's cached data, so the list is complete once both have arrived.
     */
    private void refreshData() {
        if (!isHideTitle) {
            handler.sendEmptyMessage(3);
        }
        getExtra(getContext());
        getChat(getContext());
    }

    //更新网络状态
    private void refreshNetState(int currentState) {
        switch (currentState) {
            case 1:
                tv_title.setVisibility(View.VISIBLE);
                ll_netstate.setVisibility(View.GONE);
                tv_point.setVisibility(View.GONE);
                break;
            case 4:
                tv_title.setVisibility(View.GONE);
                pb_sending.setVisibility(View.GONE);
                ll_netstate.setVisibility(View.VISIBLE);
                tv_net.setText("网络已断开");
                tv_point.setVisibility(View.GONE);
                break;
            case 3:
                tv_title.setVisibility(View.VISIBLE);
                ll_netstate.setVisibility(View.GONE);
                tv_point.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_title.setVisibility(View.GONE);
                pb_sending.setVisibility(View.VISIBLE);
                ll_netstate.setVisibility(View.VISIBLE);
                tv_net.setText("消息收取中");
                tv_point.setVisibility(View.GONE);
                break;
            case 6:
                IMUtilsLog.e("ZxChatLogInfo", "chatlist 离线消息接收完成切换网络状态==========" + ChatNetStateManager.currentNetState);
                refreshNetState(ChatNetStateManager.currentNetState);
                break;
            default:
                break;
        }
    }

    //自定义功能按钮
    private void initPopItem() {
        // Clears before adding, so repeated resumes do not duplicate the configured items. An
        // empty config hides the "more" button entirely.
        popList.clear();
        popList.addAll(ChatManager.getInstance().getImuiConfigs().getChatListMoreOperationPopItems());
        if (popList.size() > 0) {
            ll_header_more.setVisibility(View.VISIBLE);
        } else {
            ll_header_more.setVisibility(View.GONE);
        }
    }

    //显示隐藏更多项弹窗
    private PopupWindow mPopView;

    /**
     * Acts as a toggle: a showing popup is dismissed, and a missing or already-dismissed one is
     * rebuilt from scratch.
     */
    private void showPopNew() {
        if (null == mPopView) {
            initMPopView();
        } else {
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
     * The window covers the full screen plus the status and navigation bars, and clipping is
     * disabled so it can extend over them. It is placed at y = -statusBarHeight, so the status bar
     * height is added back to the menu's top margin. Example: with a status bar of 60 px and
     * iv_more at screen y 80 with height 100, the margin is 245, the window top sits at screen
     * -60, and the menu appears at screen 185, 5 px below the button.
     */
    private void initMPopView() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int navigationBarHeight = getNavigationBarHeight(getActivity());
        int statusBarHeight = getStatusBarHeight(getActivity());
        mPopView = new PopupWindow(refresh_pop, widthPixels, heightPixels + statusBarHeight + navigationBarHeight);
        // A background drawable, here fully transparent, is set so that outside touches can
        // dismiss the window.
        mPopView.setBackgroundDrawable(new ColorDrawable(0));
        //点击空白处时，隐藏掉pop窗口
        mPopView.setOutsideTouchable(true);
        mPopView.setClippingEnabled(false);
        mPopView.setFocusable(true);
        //显示的坐标
        int[] loc = new int[2];
        iv_more.getLocationOnScreen(loc);
        int height = iv_more.getMeasuredHeight();
        // This cast requires pop_root's parent in the popup layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pop_root.getLayoutParams();
        layoutParams.setMargins(0, loc[1] + height + 5 + statusBarHeight, 20, 0);
        pop_root.setLayoutParams(layoutParams);
        mPopView.setAnimationStyle(R.style.popwin_anim_style);
        mPopView.showAtLocation(getActivity().getWindow().getDecorView(), 0, 0, -statusBarHeight);
        mPopView.update();
    }

    /**
     * Updates may arrive off the main thread, so the state is posted to the UI thread. The
     * argument must be an Integer state code, and updates that arrive while no activity is
     * attached are dropped.
     */
    private Observer netObserver = new Observer() {
        @Override
        public void update(Observable o, final Object arg) {
            if (null != getActivity()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshNetState((int) arg);
                    }
                });
            }
        }
    };
    /**
     * Debounces incoming messages: each update cancels the pending refresh and schedules a new one
     * 500 ms later. A burst of messages less than 500 ms apart therefore causes a single refresh
     * 500 ms after the last one.
     */
    private Observer messageObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (null != handler) {
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 500);
            }
        }
    };

    /**
     * The argument must be a Map of String to String. Only the "movetoteam" command is handled: it
     * cancels the progress dialog, shows a toast on the UI thread and reloads the list.
     */
    private Observer sendCallBackObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Map<String, String> map = (Map<String, String>) arg;
            String command = map.get("command");
            if (null != command && "movetoteam".equals(command)) {
                toastAndCancelProgress("添加成功");
                refreshData();
            }
        }
    };

    /**
     * The dialog instance is reused across resumes, and its dismiss listener is set again on each
     * call. Because the dialog cannot be cancelled, it closes only through its own controls, and
     * its dismissal then triggers the floating-window permission check.
     */
    private void addDialog() {
        if (null == settingNotifyDialog) {
            settingNotifyDialog = new IMSettingNotifyDialog(getContext());
        }
        settingNotifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 前台通知
                IMUIConfigs imuiConfigs = ChatManager.getInstance().getImuiConfigs();
                if (imuiConfigs.isShowForegroundNotifacation()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        boolean hasAlert = com.lzf.easyfloat.permission.PermissionUtils.checkPermission(activity);
                        if (!hasAlert && !IMUtils.JudgeFloatTime(getContext())) {
                            addFloatDialog(activity);// 加后台服务是否可以被应用通知
                        }
                    }
                }
            }
        });
        settingNotifyDialog.setCancelable(false);
        if (!settingNotifyDialog.isShowing()) {
            settingNotifyDialog.show();
        }
    }

    /**
     * Reuses one non-cancelable dialog and skips show() if it is already visible, so repeated
     * resumes do not stack dialogs.
     */
    private void addFloatDialog(Activity activity) {
        if (null == settingNotifyFloatDialog) {
            settingNotifyFloatDialog = new IMSettingNotifyFloatDialog(activity);
        }
        settingNotifyFloatDialog.setCancelable(false);
        if (!settingNotifyFloatDialog.isShowing()) {
            settingNotifyFloatDialog.show();
        }
    }

    //登录状态变化时刷新列表
    private Observer loginStateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            refreshData();
        }
    };

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //获取虚拟按键高度
    public static int getNavigationBarHeight(Context context) {
        if (isNavigationBarShow(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * 判断当前是否有虚拟按键
     */
    public static boolean isNavigationBarShow(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !(menu || back);
        }
    }

    /**
     * The adapter's backing data. It is rebuilt only by setChatList on the main thread, and it is
     * indexed by the row positions the adapter reports.
     */
    private ArrayList<IMChat> list = new ArrayList<IMChat>();

    /**
     * Holds the fragment weakly so queued or delayed messages do not keep it alive, and it ignores
     * messages once the fragment has been collected. Codes: 1 is a conversation list, 2 is an
     * extras list, 3 re-applies the offline state, and 4 is a debounced full refresh.
     */
    private static class UIHandler extends Handler {
        WeakReference<ChatListFragment> reference;

        UIHandler(ChatListFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatListFragment fragment = reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1:
                        ArrayList<IMChat> messages = (ArrayList<IMChat>) msg.obj;
                        // The new conversation list is cached before merging, so a later extras
                        // update is combined with the latest conversations.
                        fragment.messagedata.clear();
                        fragment.messagedata.addAll(messages);
                        fragment.setChatList(messages, fragment.extradata);
                        break;
                    case 2:
                        ArrayList<IMChat> extras = (ArrayList<IMChat>) msg.obj;
                        fragment.extradata.clear();
                        fragment.extradata.addAll(extras);
                        fragment.setChatList(fragment.messagedata, extras);
                        break;
                    case 3:
                        // Uses the offline-receiving state rather than the connection state.
                        // Message 3 is only sent when the title bar exists.
                        fragment.refreshNetState(ChatNetStateManager.currentOfflineState);
                        break;
                    case 4:
                        // 新的ChatList
                        fragment.refreshData();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * In-memory guard written from getChat's worker thread, so each fragment instance checks the
     * per-user preference at most once. The preference itself makes the database correction run
     * once per user name.
     */
    boolean errorCorrection = false;

    /**
     * Conversations go first. Extras with issort >= 0 are then inserted at the front in their
     * original order, and extras with issort < 0 are appended. Example: conversations [A, B] with
     * extras [X(0), Y(-1), Z(3)] give [X, Z, A, B, Y]. The empty-state view is shown only when the
     * merged list is empty.
     */
    private void setChatList(ArrayList<IMChat> datas, ArrayList<IMChat> extra) {
        list.clear();
        if (datas != null) {
            list.addAll(datas);
        }
        if (extra != null && extra.size() > 0) {
            int i = 0;
            for (IMChat chat : extra) {
                if (chat.issort < 0) {
                    list.add(chat);
                } else {
                    list.add(i, chat);
                    i++;
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            im_nodata.setVisibility(View.GONE);
        } else {
            im_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the tracked dialog reference, so only the most recently shown progress dialog can
     * later be cancelled.
     */
    private void showProgress(String msg) {
        progressDialog = IMUtils.showProcessDialog(getContext(), msg);
    }

    private void cancelProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. Nothing happens if
     * the fragment is detached.
     */
    private void toastAndCancelProgress(final String msg) {
        if (null != getActivity()) {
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
     * A user who is not logged in is sent to the configured break activity, and neither button
     * action runs. FLAG_ACTIVITY_NEW_TASK is added to the intent.
     */
    @Override
    public void onClick(View v) {
        if (!ChatManager.getInstance().isLogin()) {
            Intent intent = new Intent(getContext(), ChatManager.getInstance().getImuiConfigs().getBreakActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.ll_header_more) {//更多
            showPopNew();
        } else if (v.getId() == R.id.ll_header_contact) {//联系人
            // A configured custom button takes over the contact button. Without one, the built-in
            // customer list opens.
            if (null != chatListCustomButton) {
                chatListCustomButton.onClicked(getContext());
            } else {
                startActivity(new Intent(getContext(), ChatCustomerListActivity.class));
            }
        }
    }


    /**
     * Shows a progress dialog and then calls the pin API that matches the chat type: a group id
     * for groups, the peer name for single chats, and the command's disturber name for notices. A
     * successful true result reloads the list, while a false result only closes the dialog. A
     * failure shows the returned message as a toast.
     */
    private void setSticky(final IMChat chat, Boolean state) {
        showProgress("正在加载");
        IMResultCallBack callBack = new IMResultCallBack<Boolean>() {
            @Override
            public void onSucceed(Boolean var) {
                cancelProgress();
                if (var) {
                    refreshData();
                }
            }

            @Override
            public void onFailed(String var) {
                cancelProgress();
                IMUtils.showToast(getContext(), var);
            }
        };
        if ("groupchat".equals(chat.chattype)) {//群聊
            IMMessageController.setGroupChatTopState(chat.groupid, state, callBack);
        } else if ("singlechat".equals(chat.chattype)) {//单聊
            IMMessageController.setSingleChatTopState(chat.form, state, callBack);
        } else if ("notice".equals(chat.chattype)) {//通知
            //获取type
            Command command = CommandControl.getCommandEntityByCommand(chat);
            String disturbername = command.getNoticeDisturberName(chat);
            IMMessageController.setNotificationTopState(disturbername, state, callBack);
        }
    }

    // 在子线程中收集各命令提供的附加会话
    private void getExtra(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<Command> commandList = ChatManager.getInstance().commandList;
                ArrayList<IMChat> extras = new ArrayList<>();
                for (int i = 0; i < commandList.size(); i++) {
                    List<IMChat> structureDataList = commandList.get(i).getStructureDataList(context);
                    if (structureDataList != null && structureDataList.size() != 0) {
                        extras.addAll(structureDataList);
                    }
                }
                // The result is always posted, so an empty load clears the previous extra items.
                Message message = new Message();
                message.what = 2;
                message.obj = extras;
                handler.sendMessage(message);
            }
        }.start();
    }

    // 在子线程中读取会话列表，置顶会话排在前面
    private void getChat(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (ChatManager.getInstance().isLogin()) {
                    if (!errorCorrection) {
                        errorCorrection = true;
                        String imusername = ChatInit.getImusername();
                        SharedPreferencesUtils utils = new SharedPreferencesUtils(context);
                        // The preference key is per user name, so switching accounts runs the
                        // correction once for each new account.
                        if (!utils.PreferenceGetBoolean("errorCorrection_" + imusername, false)) {
                            new MessageDbManager(context).errorCorrection(imusername);
                            utils.PreferenceSetBoolean("errorCorrection_" + imusername, true);
                        }
                    }
                    Message message = new Message();
                    message.what = 1;
                    ArrayList<IMChat> chatList = new MessageDbManager(context).getChatList();
                    if (chatList != null) {
                        ArrayList<IMChat> stickyChats = new ArrayList<>();
                        ArrayList<IMChat> otherChats = new ArrayList<>();
                        for (IMChat chat : chatList) {
                            // A chat counts as pinned if it is a pinned single chat, has pinned
                            // group info, or has notice configuration with topstate 1. The other
                            // chats keep the order the database returned.
                            if (("singlechat".equals(chat.chattype) && chat.usersticky == 1)
                                    || (chat.groupInfo != null && chat.groupInfo.sticky == 1)
                                    || (chat.noticeConfigureInfo != null && chat.noticeConfigureInfo.topstate == 1)) {
                                stickyChats.add(chat);
                            } else {
                                otherChats.add(chat);
                            }
                        }
                        // Only the pinned chats are re-sorted by their top order. The unpinned
                        // ones are then appended behind them.
                        Tools.sortChatByToporder(stickyChats);
                        stickyChats.addAll(otherChats);
                        message.obj = stickyChats;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = new ArrayList<IMChat>();
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Row positions index into list, which is the adapter's own data, so they stay valid as long
     * as the adapter was notified after the last rebuild.
     */
    private class ListInterface implements ChatListItemInterface {

        @Override
        public void onItemClick(int position) {
            // A failure in the statistics hook is only logged, so the click still opens the chat.
            try {
                ChatManager.getInstance().getImuiInterfaces().imUsedStatistics();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The command that matches the chat decides which screen the row opens.
            IMChat chat = list.get(position);
            //获取跳转类型
            Command command = CommandControl.getCommandEntityByCommand(chat);
            command.jumpChatListActivityItem(getContext(), chat);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            final IMChat chat = list.get(position);
            // A row whose command equals the command of any extra entry gets no menu at all.
            for (IMChat imChat : extradata) {
                if (chat.command.equals(imChat.command)) {
                    return;
                }
            }

            //页面配置
            IMUIConfigs imuiConfigs = ChatManager.getInstance().getImuiConfigs();

            //功能列表
            ArrayList<IMOptionsPopupWindow.OptionsWinItems> items = new ArrayList<>();

            //置顶设置
            if ((!imuiConfigs.isNotSupportChatListSticky() && "singlechat".equals(chat.chattype))
                    || (!imuiConfigs.isNotSupportChatListSticky() && "groupchat".equals(chat.chattype))
                    || (!imuiConfigs.isNotSupportChatListNoticeSticky() && "notice".equals(chat.chattype))) {
                if (("singlechat".equals(chat.chattype) && chat.usersticky == 1)
                        || (chat.groupInfo != null && chat.groupInfo.sticky == 1)
                        || (chat.noticeConfigureInfo != null && chat.noticeConfigureInfo.topstate == 1)) {
                    items.add(new IMOptionsPopupWindow.OptionsWinItems() {
                        @Override
                        public void onItemClick() {
                            setSticky(chat, false);
                        }

                        @Override
                        public String itemText() {
                            return "取消置顶";
                        }
                    });
                } else {
                    items.add(new IMOptionsPopupWindow.OptionsWinItems() {
                        @Override
                        public void onItemClick() {
                            setSticky(chat, true);
                        }

                        @Override
                        public String itemText() {
                            return "置顶";
                        }
                    });
                }
            }

            //删除
            items.add(new IMOptionsPopupWindow.OptionsWinItems() {
                @Override
                public void onItemClick() {
                    // Sets the per-chat "alreadyAll" preference and then deletes the row from the
                    // database. Pinned single or group chats are unpinned, and that call reloads
                    // the list on success. Every other chat, including pinned notices, reloads
                    // directly.
                    new SharedPreferencesUtils(getContext()).PreferenceSetBoolean("alreadyAll" + chat.user_key, true);
                    new MessageDbManager(getContext()).deleteListChat(chat.user_key);
                    try {
                        ChatManager.getInstance().getImuiInterfaces().notifyChatListDataDelete(chat);
                    } catch (Exception e) {
                        IMUtilsLog.e("ZxChatLogInfo", "notifyChatListDataDelete error");
                    }
                    if (("singlechat".equals(chat.chattype) && chat.usersticky == 1)
                            || (chat.groupInfo != null && chat.groupInfo.sticky == 1)) {
                        setSticky(chat, false);
                    } else {
                        refreshData();
                    }
                }

                @Override
                public String itemText() {
                    return "删除";
                }
            });

            //拉黑
            if ("singlechat".equals(chat.chattype) && imuiConfigs.isSupportBlackList()) {
                items.add(new IMOptionsPopupWindow.OptionsWinItems() {
                    @Override
                    public void onItemClick() {
                        new SharedPreferencesUtils(getContext()).PreferenceSetBoolean("alreadyAll" + chat.user_key, true);
                        // The contact's local record is read before the row is deleted, and its
                        // relationship decides the path below.
                        Contacts contacts = new ContactsDbManager(getContext()).queryUserInfo(chat.tousername);
                        new MessageDbManager(getContext()).deleteListChat(chat.user_key);
                        // For a contact not yet blacklisted, the move is requested and a progress
                        // dialog stays up until cancelProgress runs, which sendCallBackObserver
                        // does on a "movetoteam" command. For a contact already blacklisted, only
                        // the unpin or the reload happens.
                        if (!"黑名单".equals(contacts.relationship)) {
                            ChatManager.getInstance().getChatSendCallBackManager().moveToBlackList(chat.tousername);
                            showProgress("正在添加黑名单");
                        } else {
                            if (chat.usersticky == 1) {
                                setSticky(chat, false);
                            } else {
                                refreshData();
                            }
                        }
                    }

                    @Override
                    public String itemText() {
                        return "拉黑并删除";
                    }
                });
            }

            // The menu is shown centred horizontally on the long-pressed row's view.
            new IMOptionsPopupWindow(getContext()).setOptionsItem(items).showCenterHorizental(view);
        }
    }
}
