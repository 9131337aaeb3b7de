/*
 * Shows the user's friends from the local contacts database in a ListView with a custom header and
 * an alphabet side bar. Creating the view starts SynchImService to sync friends and registers a
 * receiver for sync broadcasts. The receiver and onResume both call getFriendList, which loads and
 * sorts contacts on a new thread, puts starred copies first and posts the result through
 * MyHandler. The handler hands the data to a new adapter and restores the scroll position that the
 * scroll listener saved. The receiver is unregistered in onDestroy.
 */
package com.im.kernel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.im.core.entity.Contacts;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.service.SynchImService;
import com.im.kernel.adapter.MyFriendAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.AddressChatCustomerListHeader;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatContactsListFragment extends Fragment{
	/**
	 * The only message code that MyHandler acts on.
	 */
	private static final int MESSAGE_OK = 0;
	private AddressChatCustomerListHeader listHeader;// 自定义添加的头部
	private ListView elv_haoyou_menu;// 好友listview
	private MyFriendAdapter myFriendAdapter;
	private List<Contacts> listMyFriend = new ArrayList<>();
	private Context mContext;
	private ContactsDbManager dbManager;
	private MM_FriendList_SideBar_V2 sideBar;
	private TextView midLetterTextView;// 字母
	/**
	 * Index of the first visible row, header included, saved when scrolling stops;
	 * setSelectionFromTop uses it with scrollTop after each reload.
	 */
	private int scrollPos; // 标记上次滑动位置
	private int scrollTop; // 标记上次滑动位置
	/**
	 * Bound to the looper of the thread that constructs the fragment; it holds the fragment only
	 * weakly, so queued messages do not keep it alive.
	 */
	private MyHandler myHandler = new MyHandler(this);

    public static ChatContactsListFragment newInstance(Bundle args) {
        ChatContactsListFragment fragment = new ChatContactsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zxchat_chat_customer_list, null);
        initView(view);
        registerOnclickListener();
        registerBroadcast();
        //同步联系人
        Intent intent2 = new Intent(getActivity(), SynchImService.class);
        // taskId 2 asks the service to sync friends; the receiver registered above reloads the
        // list when a sync broadcast arrives.
        intent2.putExtra("taskId", 2);//同步好友
        getActivity().startService(intent2);
        return view;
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
        // Pairs with registerBroadcast, which onCreateView calls.
        getActivity().unregisterReceiver(synchUsersBroadCast);
    }

    public void initView(View view) {
        mContext = getActivity();

        listHeader = new AddressChatCustomerListHeader(mContext);
        elv_haoyou_menu = (ListView) view.findViewById(R.id.elv_haoyou_menu);
        elv_haoyou_menu.addHeaderView(listHeader);// 添加自定义的headerView

        midLetterTextView = (TextView) view.findViewById(R.id.tv_list_mid_letter);
        sideBar = (MM_FriendList_SideBar_V2) view.findViewById(R.id.sideBar);

        // ★ comes first to match the FirstLetter that getStarList gives starred copies, and #
        // closes the index.
        final String[] character = new String[]{"★","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
        sideBar.setRightCharacter(character);
        sideBar.setTextView(midLetterTextView);

        myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend);
        elv_haoyou_menu.setAdapter(myFriendAdapter);
    }

    public void registerOnclickListener() {
        sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter's position does not count the header, so the header count is added:
                // with one header, a section at adapter position 4 selects list row 5. A value of
                // -1 means no contact starts with that letter.
                int position = myFriendAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    elv_haoyou_menu.setSelection(position + elv_haoyou_menu.getHeaderViewsCount());
                }
            }
        });

        elv_haoyou_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listMyFriend == null || listMyFriend.size() == 0) {
                    return;
                }

                // 去掉 自定义listview_head的位置
                if (i > 0) {
                    Contacts c = listMyFriend.get(i - 1);
                    ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(getActivity(), c.imusername);
                }
            }
        });

        elv_haoyou_menu.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle state, so the first visible position is saved only once scrolling
                // stops. The first child's top offset is taken on every state change, and 0 is
                // used when no child is laid out.
                if (scrollState == 0) {
                    scrollPos = elv_haoyou_menu.getFirstVisiblePosition();
                }
                View topView = elv_haoyou_menu.getChildAt(0);
                scrollTop = topView == null ? 0 : topView.getTop();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** 应用内消息注册 */
    BroadcastReceiver synchUsersBroadCast;
    private void registerBroadcast() {
        synchUsersBroadCast = new SynchUsersBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        // Either action makes the receiver reload the list from the database.
        intentFilter.addAction("com.solvivo.im.users.synchusers");// 同步我的好友
        intentFilter.addAction("com.solvivo.im.external.synchusers");// 同步App：同聊好友
        getActivity().registerReceiver(synchUsersBroadCast, intentFilter);
    }

    class SynchUsersBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFriendList();
        }
    }

    /**
     * Each call starts a new thread and creates a new database manager, and the result comes back
     * through the handler rather than being returned. An empty database still posts an empty list,
     * which clears the friends shown.
     */
    public void getFriendList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                dbManager = new ContactsDbManager(mContext);
                ArrayList<Contacts> listEnd = new ArrayList<>();
                List<Contacts> listCicles = dbManager.queryListFriendInfos();// 查询好友列表
                if (listCicles.size() > 0) {
                    // Sorting comes first, so the starred copies keep the same order as the main
                    // list. Starred friends then appear twice: once under ★ at the top and once in
                    // their own letter group.
                    IMUtils.sortGroupItem(listCicles);
                    listEnd = getStarList(listCicles);// 获取星标好友
                    listEnd.addAll(listCicles);
                }

                Message msg = new Message();
                msg.what = MESSAGE_OK;
                msg.obj = listEnd;
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    private ArrayList<Contacts> getStarList(List<Contacts> listCicles) {
        ArrayList<Contacts> starList = new ArrayList<>();
        Contacts contacts;
        if (listCicles != null) {
            for (int i = 0; i < listCicles.size(); i++) {
                // A friend counts as starred when focus is 1 and the relationship equals this
                // literal group name.
                if (listCicles.get(i).focus == 1 && "我的好友".equals(listCicles.get(i).relationship)) {
                    // The clone is the one changed, so the original entry keeps its real first
                    // letter for its own group.
                    contacts = listCicles.get(i).clone();
                    contacts.FirstLetter = '★';
                    starList.add(contacts);
                }
            }
        }

        return starList;
    }

    private void initializeData(ArrayList<Contacts> list) {
        listMyFriend.clear();
        listMyFriend.addAll(list);
        // A new adapter is set on each reload rather than notifying the old one.
        // setSelectionFromTop then puts the saved row back at its saved pixel offset.
        myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend);
        elv_haoyou_menu.setAdapter(myFriendAdapter);
        elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);// 恢复上次滑动位置
    }

    private static class MyHandler extends Handler {
        WeakReference<ChatContactsListFragment> reference;

        MyHandler(ChatContactsListFragment hotCityFragment) {
            reference = new WeakReference<>(hotCityFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatContactsListFragment fragment = reference.get();
            // Drops the result if the fragment has been collected or its activity is missing or
            // finishing.
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                switch (msg.what) {
                    case MESSAGE_OK:
                        // The cast is unchecked; getFriendList always puts an ArrayList of
                        // Contacts in obj for MESSAGE_OK.
                        fragment.initializeData((ArrayList<Contacts>) msg.obj);
                        break;
                }
            }
        }
    }
}
