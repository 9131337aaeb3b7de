/*
 * Shows the user's friends in a RecyclerView, with a letter side bar for jumping to a section. The
 * friend list is loaded from the contacts database on a worker thread each time the fragment
 * resumes and each time a sync broadcast arrives. The result is handed back through a Handler that
 * holds only a weak reference to the fragment, so it is dropped once the fragment or its activity
 * is gone. Creating the view also starts the sync service with task id 2 and subscribes to
 * skin-change events, which recolor the page background.
 */
package com.im.kernel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.Contacts;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.service.SynchImService;
import com.im.kernel.adapter.ContactListAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 好友列表
 */
public class ChatContactsListFragment extends Fragment {

    private RecyclerView elv_haoyou_menu;
    public RelativeLayout floattitle;
    private Context mContext;
    private ContactsDbManager dbManager;
    private ContactListAdapter myFriendAdapter;
    private TextView midLetterTextView;
    private MM_FriendList_SideBar_V2 sideBar;
    /**
     * Backs every adapter built here; initializeData replaces its contents rather than the list
     * object.
     */
    private List<Contacts> listMyFriend = new ArrayList<>();
    BroadcastReceiver synchUsersBroadCast;
    private static final int MESSAGE_OK = 0;
    /**
     * Created during field initialization, so it posts to the Looper of the thread that constructs
     * the fragment.
     */
    private MyHandler myHandler = new MyHandler(this);

    private View ll_customer;

    public static ChatContactsListFragment newInstance(Bundle args) {
        ChatContactsListFragment mChatContactsListFragment = new ChatContactsListFragment();
        mChatContactsListFragment.setArguments(args);
        return mChatContactsListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zxchat_chat_customer_list, null);
        initView(view);
        registerOnclickListener();
        registerBroadcast();
        Intent intent = new Intent(getActivity(), SynchImService.class);
        // 同步好友任务
        intent.putExtra("taskId", 2);
        getActivity().startService(intent);
        // Registration is paired with onDestroyView so a recreated view can register again;
        // EventBus rejects registering a subscriber that is already registered.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread; Color.parseColor throws if the skin returns a string it cannot
     * parse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinChanged(IMEvent.SkinChangedeEvent event) {
        /**
         * 设置Skin
         * */
        ll_customer.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().getCommonPageBackgroundColor()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFriendList();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver outlives recreated views because it is registered in onCreateView but
        // released only here; registerBroadcast's null check stops a second registration.
        getActivity().unregisterReceiver(synchUsersBroadCast);
    }

    public void initView(View view) {
        this.mContext = getActivity();
        elv_haoyou_menu = view.findViewById(R.id.elv_haoyou_menu);
        floattitle = view.findViewById(R.id.floattitle);
        ll_customer = view.findViewById(R.id.ll_customer);
        ll_customer.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().getCommonPageBackgroundColor()));
        midLetterTextView = view.findViewById(R.id.tv_list_mid_letter);
        sideBar = view.findViewById(R.id.sideBar);
        // "★" leads the index to match the starred section that getStarList puts at the top of the
        // list.
        sideBar.setRightCharacter(new String[]{"★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});
        sideBar.setTextView(midLetterTextView);
        myFriendAdapter = new ContactListAdapter(listMyFriend);
        elv_haoyou_menu.setAdapter(myFriendAdapter);
        // When no float view is supplied, floattitle keeps its layout state.
        View v = ChatManager.getInstance().getImuiInterfaces().getContactActivityFloatView(getContext());
        if (v != null) {
            floattitle.removeAllViews();
            floattitle.addView(v);
            floattitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 操作事件
     */
    public void registerOnclickListener() {
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter field is read at touch time, so the listener follows adapters that
                // initializeData later swaps in; -1 means no matching section and leaves the
                // scroll unchanged.
                int position = myFriendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    elv_haoyou_menu.scrollToPosition(position);
                }
            }
        });
    }

    /**
     * 注册广播接收者
     */
    private void registerBroadcast() {
        // 注册广播接口
        if (synchUsersBroadCast != null) {
            // Makes repeated onCreateView calls keep the existing receiver.
            return;
        }
        synchUsersBroadCast = new SynchUsersBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvivo.im.users.synchusers");
        filter.addAction("com.solvivo.im.external.synchusers");
        getActivity().registerReceiver(synchUsersBroadCast, filter);
    }

    /**
     * 从数据库获取好友列表
     */
    public void getFriendList() {
        // Each call starts its own thread, so overlapping loads each post a result, and the last
        // one handled decides what is shown.
        new Thread() {
            @Override
            public void run() {
                super.run();
                dbManager = new ContactsDbManager(mContext);
                ArrayList<Contacts> listmyfriend = new ArrayList<Contacts>();
                List<Contacts> dbmyFriend = dbManager.queryListFriendInfos();
                // An empty database still posts an empty list, which clears the shown friends.
                if (dbmyFriend.size() > 0) {
                    IMUtils.sortGroupItem(dbmyFriend);
                    // Starred friends appear twice: for friends Amy (starred) and Bob, the list is
                    // [★Amy, Amy, Bob].
                    listmyfriend = getStarList(dbmyFriend);
                    listmyfriend.addAll(dbmyFriend);
                }

                Message msg = new Message();
                msg.what = MESSAGE_OK;
                msg.obj = listmyfriend;
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取星标好友列表
     */
    private ArrayList<Contacts> getStarList(List<Contacts> list) {
        ArrayList<Contacts> newList = new ArrayList<Contacts>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Only entries with focus 1 and this exact relationship string are starred;
                // cloning lets FirstLetter become '★' without altering the original, which stays
                // under its own letter.
                if ((list.get(i).focus == 1) && "我的好友".equals(list.get(i).relationship)) {
                    Contacts tempitem = list.get(i).clone();
                    tempitem.FirstLetter = '★';
                    newList.add(tempitem);
                }
            }
        }
        return newList;
    }

    /**
     * 初始化数据并刷新列表
     */
    private void initializeData(ArrayList<Contacts> listmyfriend) {
        listMyFriend.clear();
        listMyFriend.addAll(listmyfriend);
        // A new adapter is set instead of notifying the old one, then the list scrolls back to the
        // top.
        myFriendAdapter = new ContactListAdapter(listMyFriend);
        elv_haoyou_menu.setAdapter(myFriendAdapter);
        elv_haoyou_menu.scrollToPosition(0);
    }

    private static class MyHandler extends Handler {
        WeakReference<ChatContactsListFragment> reference;

        MyHandler(ChatContactsListFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatContactsListFragment fragment = reference.get();
            // Drops the result if the fragment has been collected or its activity is gone or
            // finishing.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_OK:
                    ArrayList<Contacts> listmyfriend = (ArrayList<Contacts>) msg.obj;
                    fragment.initializeData(listmyfriend);
                    break;
            }
        }
    }

    //************************************** 广播 *********************************** //
    class SynchUsersBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Called on the main thread; getFriendList moves the database query off it.
            getFriendList();
        }

    }
}
