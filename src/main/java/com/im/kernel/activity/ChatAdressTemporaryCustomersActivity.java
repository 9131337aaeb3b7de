/*
 * Shows the user's recent contacts and either opens a contact's detail page or forwards a message
 * to the tapped contact. Each onResume, and each time the user-sync broadcast arrives, a
 * background thread reads the recent-contact list from ContactsDbManager. MyHandler then rebuilds
 * the adapter on the main thread and restores the last scroll offset. When the intent extra
 * "fromWhere" is "zhuanfa", a tap opens a confirm dialog instead. Confirming fills an IMChat from
 * the intent's "map" extra, stores it through MessageDbManager and opens ChatActivity. onCreate
 * also starts SynchImService.
 */
package com.im.kernel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.im.chatz.command.CommandControl;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsRecent;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.service.SynchImService;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.TemporaryCustomersListAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 最近联系人列表 */
public class ChatAdressTemporaryCustomersActivity extends BaseActivity {

	private ListView lv_TemporaryCustomers; // 列表
	private List<ContactsRecent> tempoaryContact; // 数据列表

	private TemporaryCustomersListAdapter tempoaryListAdapter; // 适配器
	/**
	 * Written by the scroll listener and read by the handler so that a reload keeps the list where
	 * the user left it.
	 */
	private int scrollPos;// record the select postion
	private int scrollTop;
	private ContactsDbManager contactsDbManager;
	/**
	 * Compared against "zhuanfa" in the item click listener to choose between forwarding and
	 * opening the contact's detail page.
	 */
	private String getIntentTag; // 数据通过intent传过来的标识
	/**
	 * Field names of IMChat mapped to string values; sendTansmitMessage copies them onto a new
	 * chat by reflection.
	 */
	private HashMap<String, String> map; // 传递聊天信息Map

	private View ll_header_right;

	private TextView tv_header_right;
	// 发送转发消息
	private MessageDbManager messageDbManager;
	private static final int MESSAGE_OK = 0;
	/**
	 * Built while the activity instance is constructed, on the main thread, so handleMessage runs
	 * there even though the data is posted from a worker thread.
	 */
	private Handler myHandler = new MyHandler(this);
	BroadcastReceiver synchUsersBroadCast;

	private View im_nodata;

	/**
	 * Holds the activity only weakly and ignores messages once it is finishing, so a query that
	 * completes after the screen closes touches no views.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ChatAdressTemporaryCustomersActivity> reference;

		MyHandler (ChatAdressTemporaryCustomersActivity activity) {
			reference = new WeakReference<ChatAdressTemporaryCustomersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatAdressTemporaryCustomersActivity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				case MESSAGE_OK:
					// The list is replaced on every load, and the click listener reads positions
					// from this same list, so clicks and adapter rows stay aligned.
					activity.tempoaryContact = (List<ContactsRecent>) msg.obj;
					if (activity.tempoaryContact != null && activity.tempoaryContact.size() > 0) {
						IMUtils.getTimeCategory(activity.tempoaryContact);
						activity.im_nodata.setVisibility(View.GONE);
						activity.tempoaryListAdapter = new TemporaryCustomersListAdapter(activity, activity.tempoaryContact);
						activity.lv_TemporaryCustomers.setVisibility(View.VISIBLE);
						activity.lv_TemporaryCustomers.setAdapter(activity.tempoaryListAdapter);
						// Reapplies the saved scroll: with scrollPos 5 and scrollTop -30, row 5 is
						// placed 30 px above the list's top edge, as it was before the reload.
						activity.lv_TemporaryCustomers.setSelectionFromTop(activity.scrollPos, activity.scrollTop);
					} else {
						// A null or empty result hides the list and shows the no-data view.
						activity.lv_TemporaryCustomers.setVisibility(View.GONE);
						activity.im_nodata.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_temporary_customers_list);
		setLeft("");
		setTitle("最近联系人");
		initView();
		initData();
		initListener();
		registerBroadCastReceiver();
		Intent intent = new Intent(this, SynchImService.class);
		intent.putExtra("taskId", 3);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate; the receiver exists for the whole life of
		// the activity.
		unregisterReceiver(synchUsersBroadCast);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not only in onCreate, picks up changes made while another screen was in
		// front.
		getAndShowData();
	}

	private void initView() {
		ll_header_right = (View) findViewById(R.id.ll_header_right);
		ll_header_right.setVisibility(View.VISIBLE);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_right.setVisibility(View.INVISIBLE);
		lv_TemporaryCustomers = (ListView) findViewById(R.id.lv_TemporaryCustomers);
		im_nodata = (View) findViewById(R.id.im_nodata);
	}

	private void initData() {

		contactsDbManager = new ContactsDbManager(ChatAdressTemporaryCustomersActivity.this);
		if (messageDbManager == null) {
			messageDbManager = new MessageDbManager(ChatAdressTemporaryCustomersActivity.this);
		}

		getIntentTag = getIntent().getStringExtra("fromWhere");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) { // 转发数据
			map = (HashMap<String, String>) bundle.get("map");
		}
	}

	/**
	 * 获取数据并显示
	 */
	private void getAndShowData() {

		// The database query runs off the main thread, and the result goes back only through
		// myHandler, never straight to the views.
		new Thread() {
			public void run() {
				// 获取最近联系人
				List<ContactsRecent> result = contactsDbManager.queryListRecentInfos();

				// 数据获取完成展示数据
				Message msg = new Message();
				msg.what = MESSAGE_OK;
				msg.obj = result;
				myHandler.sendMessage(msg);
			};
		}.start();
	}

	private void initListener() {
		// 最近联系人列表
		lv_TemporaryCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactsRecent bean = tempoaryContact.get(position);
				if ("zhuanfa".equals(getIntentTag)) {
					showSendDialog(bean);
				} else {
					ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(ChatAdressTemporaryCustomersActivity.this, bean.imusername);
				}
			}
		});

		lv_TemporaryCustomers.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible row is saved only when scrolling stops, but the top offset of
				// the first child is taken on every state change, and it is 0 when the list has no
				// children.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = lv_TemporaryCustomers.getFirstVisiblePosition();
				}
				View v = lv_TemporaryCustomers.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	protected void showSendDialog(final ContactsRecent bean) {

		// For a display 1080 px wide, the dialog becomes 1080 * 4 / 5 = 864 px wide.
		int width = getWindowManager().getDefaultDisplay().getWidth();

		View view = (View) LayoutInflater.from(ChatAdressTemporaryCustomersActivity.this).inflate(R.layout.zxchat_dialog_send_confirm, null);

		Button btnConfirm = (Button) view.findViewById(R.id.dialog_confirm_btn);
		Button btnCancel = (Button) view.findViewById(R.id.dialog_cancel_btn);
		TextView send_to_user = (TextView) view.findViewById(R.id.send_to_user);

		send_to_user.setText(NickNameUtil.getNickName(bean));

		final AlertDialog dialog = new AlertDialog.Builder(ChatAdressTemporaryCustomersActivity.this).create();
		// The dialog must be shown before its window attributes and content view are set.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(view);
		// 去掉FLAG_ALT_FOCUSABLE_IM标志位
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendTansmitMessage(bean);
			}
		});
	}

	protected void sendTansmitMessage(ContactsRecent bean) {

		IMChat chat = new IMChat();
		// Each key is looked up as a declared field of IMChat and set to its value; keys with no
		// matching field, or whose field cannot take a String, are skipped silently.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				Field f = IMChat.class.getDeclaredField(entry.getKey());
				f.setAccessible(true);
				f.set(chat, entry.getValue());
			} catch (Exception e) {
			}
		}

		chat.sendto = bean.imusername; // 设置接收人
		chat.tousername = bean.imusername;
		// With own user "me" and contact "bob", the key becomes "me_bobchat_".
		chat.user_key = ChatInit.getImusername() + "_" + bean.imusername + "chat_";

		// The command entity is chosen from the forwarded data, and it builds the chat that is
		// actually stored and sent.
		IMChat sendchat = CommandControl.getCommandEntityByCommand(IMStringUtils.getChatForMap(map)).getChatTransmit(chat, "0");

		messageDbManager.insertToIM(sendchat, true, true); // 转发消息入库
		// Set after insertToIM, so form and sendto change only on the object handed to
		// ChatActivity: form becomes the contact and sendto becomes the own user.
		sendchat.form = bean.imusername;
		sendchat.sendto = ChatInit.getImusername();
		// 跳转进入聊天界面
		Intent in = new Intent();
		in.setClass(ChatAdressTemporaryCustomersActivity.this, ChatActivity.class);
		in.putExtra("chat", sendchat);
		in.putExtra("sendtowhere", sendchat.form);
		in.putExtra("fromwhere", sendchat.sendto);
		startActivity(in);

	}

	/**
	 * 注册人员更新同步广播
	 */
	private void registerBroadCastReceiver() {
		// Any broadcast with this action reloads the list through the same path as onResume.
		synchUsersBroadCast = new SynchUsersBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.solvivo.im.users.synchusers");
		registerReceiver(synchUsersBroadCast, intentFilter);
	}

	public class SynchUsersBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getAndShowData();
		}

	}

}
