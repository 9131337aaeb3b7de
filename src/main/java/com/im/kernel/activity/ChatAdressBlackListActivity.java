/*
 * Shows the user's blacklist as a letter-grouped list with a side index bar. Each onResume reloads
 * it on a new background thread, from the local contacts database or, when the intent carries both
 * businessid and businesstype, from ChatHttpApi, and posts the contacts and their group letters to
 * MyHandler. The handler, on the main thread, hides the progress dialog, builds a fresh adapter or
 * shows the empty view, and restores the saved scroll position. Tapping a contact opens a detail
 * screen or, when opened with fromWhere "zhuanfa", asks for confirmation and forwards the message
 * from the "map" extra to that contact.
 */
package com.im.kernel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import com.im.core.entity.BusinessContact;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.BlackCustomersListAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面名称：黑名单页面
 * 
 */
public class ChatAdressBlackListActivity extends BaseActivity {

	private ListView lv_blacklist;
	private View ll_header_right;
	private View im_nodata;
	private TextView tv_header_right;
	/**
	 * The list shown on screen; item clicks index it directly by click position, and it is
	 * replaced on every reload.
	 */
	private List<Contacts> blackContact;
	private ContactsDbManager dbManager;
	private List<Character> pinyin_list;
	private BlackCustomersListAdapter blackListAdapter;
	private MM_FriendList_SideBar_V2 sideBar;
	private TextView midLetterTextView;
	/**
	 * The message to forward, read from the launching intent's "map" extra; the forwarding path
	 * expects it to be present.
	 */
	private HashMap<String, String> map;
	private String getIntentTag;
	private MessageDbManager messageDbManager;
	private static final int MESSAGE_OK = 0;
	/**
	 * Created during construction on the main thread, so it uses the main looper and the loader
	 * threads can safely hand results to the UI through it.
	 */
	private Handler myHandler = new MyHandler(this);

	private static class MyHandler extends Handler {
		/**
		 * Held weakly so a pending message does not keep a closed activity alive; messages
		 * arriving after finish are dropped.
		 */
		WeakReference<ChatAdressBlackListActivity> reference;
		MyHandler(ChatAdressBlackListActivity activity){
			this.reference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatAdressBlackListActivity activity = reference.get();
			if (activity ==null || activity.isFinishing()){
				return;
			}
			activity.cancelProgress();
			switch (msg.what) {
				case MESSAGE_OK:
					// Result layout shared with both loaders: index 0 holds the contacts, index 1
					// their group letters from IMUtils.sortGroupItem.
					Object[] result = (Object[]) msg.obj;
					activity.blackContact = (List<Contacts>) result[0];
					activity.pinyin_list = (List<Character>) result[1];
					if (activity.blackContact != null && activity.blackContact.size() > 0) {
						activity.im_nodata.setVisibility(View.GONE);
						activity.lv_blacklist.setVisibility(View.VISIBLE);
						activity.blackListAdapter = new BlackCustomersListAdapter(activity,
								activity.blackContact, activity.pinyin_list);
						activity.lv_blacklist.setAdapter(activity.blackListAdapter);
						// Restores the offset saved by the scroll listener, so a reload in
						// onResume keeps the user's place instead of jumping to the top.
						activity.lv_blacklist.setSelectionFromTop(activity.scrollPos, activity.scrollTop);
					} else {
						activity.lv_blacklist.setVisibility(View.INVISIBLE);
						activity.im_nodata.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}
	Dialog progressDialog;
	public void showProgress(String msg) {
		progressDialog = IMUtils.showProcessDialog(this, msg);
	}

	public void cancelProgress(){
		// Dialog is cleared after cancel so repeated calls from every reload do nothing.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_black_customers_list);
		setLeft("");
		setTitle("黑名单");
		initView();
		initData();
		initListener();
		// Shown only once here, while onResume's load is still to come; the handler cancels it
		// when the first result arrives.
		showProgress("正在加载");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so this is both the first load and the refresh after
		// returning from a detail screen.
		if (isbusiness) {
			getBusinessBlackCustomersList();
		} else {
			getBlackCustomersList();
		}
	}

	private void initData() {
		pinyin_list = new ArrayList<Character>();
		dbManager = new ContactsDbManager(this);
		if (messageDbManager == null) {
			messageDbManager = new MessageDbManager(this);
		}
		getIntentTag = getIntent().getStringExtra("fromWhere");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			map = (HashMap<String, String>) bundle.get("map");
		}
		businessid = getIntent().getStringExtra("businessid");
		businesstype = getIntent().getStringExtra("businesstype");
		// Business mode needs both extras; for example a businessid with an empty businesstype
		// stays in the local-database mode.
		isbusiness = !IMStringUtils.isNullOrEmpty(businessid)
				&& !IMStringUtils.isNullOrEmpty(businesstype);
	}

	String businessid;
	String businesstype;
	boolean isbusiness = false;

	public void getBlackCustomersList() {

		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread. The results are handed to the main thread, which sets
				// the fields when MESSAGE_OK is handled.
				List<Contacts> list = dbManager.queryListBlackInfos();
				// Group letters are computed here as well, keeping the sort work off the UI
				// thread.
				List<Character> pinyin = IMUtils.sortGroupItem(list);
				Message msg = new Message();
				msg.what = MESSAGE_OK;
				msg.obj = new Object[]{list, pinyin};
				myHandler.sendMessage(msg);

			}

		}.start();

	}

	public void getBusinessBlackCustomersList() {

		new Thread() {
			@Override
			public void run() {
				// Network call made on this worker thread; a null or empty result yields an empty
				// list and the empty view.
				ArrayList<BusinessContact> businessContactsBlackList = ChatHttpApi
						.getBlackListBusiness(businessid, businesstype);
				List<Contacts> list = new ArrayList<Contacts>();
				if (businessContactsBlackList != null
						&& businessContactsBlackList.size() > 0) {
					for (BusinessContact businessContact : businessContactsBlackList) {
						Contacts contacts = new Contacts();
						contacts.imusername = businessContact.imusername;
						contacts.nickname = businessContact.nickname;
						contacts.avatar = businessContact.avatar;
						contacts.remarkname = businessContact.remark;
						contacts.relationship = businessContact.groupname;
						contacts.busiId = businessid;
						contacts.busiType = businesstype;
						// Each server entry is converted to a Contacts object tagged with the
						// current business id and type so the shared adapter can show both
						// sources.
						contacts.contacttype = 1;
						list.add(contacts);
					}
				}
				List<Character> pinyin = IMUtils.sortGroupItem(list);
				Message msg = new Message();
				msg.what = MESSAGE_OK;
				msg.obj = new Object[]{list, pinyin};
				myHandler.sendMessage(msg);

			}

		}.start();

	}

	private void initView() {
		ll_header_right = findViewById(R.id.ll_header_right);
		ll_header_right.setVisibility(View.VISIBLE);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		// INVISIBLE keeps the text's layout space while showing nothing in the right header.
		tv_header_right.setVisibility(View.INVISIBLE);
		lv_blacklist = (ListView) findViewById(R.id.lv_blacklist);
		im_nodata = findViewById(R.id.im_nodata);
		sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.blackcustomers_sideBar);
		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBar.setTextView(midLetterTextView);
	}

	private void initListener() {
		sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String str) {
				if(blackListAdapter != null) {
					// Uses the first character of the touched letter; -1 means no group starts
					// with it, so the list stays where it is.
					int position = blackListAdapter.getPositionForSection(str.charAt(0));
					if (position != -1) {
						lv_blacklist.setSelection(position);
					}
				}
			}
		});

		lv_blacklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contacts bean = blackContact.get(position);

				// Business mode always opens the business contact detail, ignoring fromWhere.
				if (isbusiness) {
					ChatManager.getInstance().getImuiInterfaces()
							.startBusinessContactDetailActivity(ChatAdressBlackListActivity.this,
									bean.imusername, businessid, businesstype);
					return;
				}

				if ("zhuanfa".equals(getIntentTag)) {
					showSendDialog(bean);
				} else {
					ChatManager.getInstance().getImuiInterfaces()
							.startUserDetailActivity(ChatAdressBlackListActivity.this, bean.imusername);
				}
			}
		});

		lv_blacklist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is taken only when scrolling stops, but scrollTop is refreshed on
				// every state change. It is the first visible row's top offset in pixels, or 0
				// with no rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = lv_blacklist.getFirstVisiblePosition();
				}
				View v = lv_blacklist.getChildAt(0);
				scrollTop = (v == null) ? 0 : v.getTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private int scrollPos;
	private int scrollTop;

	/**
	 * 
	 * Description:提示是否发送好友信息
	 * 
	 * @param bean
	 */
	protected void showSendDialog(final Contacts bean) {
		// The dialog width is four fifths of the screen: for a width of 1080 pixels, 1080 * 4 / 5
		// gives 864.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.zxchat_dialog_send_confirm, null);
		Button confirm_btn = (Button) dialogView
				.findViewById(R.id.dialog_confirm_btn);
		Button cancel_btn = (Button) dialogView
				.findViewById(R.id.dialog_cancel_btn);
		TextView send_to_user = (TextView) dialogView
				.findViewById(R.id.send_to_user);
		send_to_user.setText(NickNameUtil.getNickName(bean));
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is resized and given the custom view, so these
		// settings act on an existing window.
		dialog.show();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setContentView(dialogView);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact with the soft keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 创建chat并跳到聊天界面
				sendTansmitMessage(bean);
			}
		});
	}

	protected void sendTansmitMessage(Contacts bean) {
		IMChat chat = new IMChat();
		// Each entry is written into the IMChat field of the same name by reflection. Keys with no
		// matching field, or values the field cannot take, raise an exception that is swallowed,
		// so that entry is skipped.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			try {
				Field field = IMChat.class.getDeclaredField(entry.getKey());
				field.setAccessible(true);
				field.set(chat, entry.getValue());
			} catch (Exception e) {
			}
		}

		chat.sendto = bean.imusername;
		chat.tousername = bean.imusername;
		// Built as own user name, "_", contact name, then "chat_": for users A and B this gives
		// "A_Bchat_".
		chat.user_key = ChatInit.getImusername() + "_" + bean.imusername
				+ "chat_";
		IMChat command = IMStringUtils.getChatForMap(map);
		// The command entity chosen for the map's command turns the prepared chat into the message
		// to forward.
		IMChat transmit = CommandControl
				.getCommandEntityByCommand(command).getChatTransmit(chat, "0");
		messageDbManager.insertToIM(transmit, true, true);
		// Set after insertToIM has run, so these values go into the extras that tell ChatActivity
		// who the conversation is with.
		transmit.form = bean.imusername;
		transmit.sendto = ChatInit.getImusername();
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("chat", transmit);
		intent.putExtra("sendtowhere", transmit.form);
		intent.putExtra("fromwhere", transmit.sendto);
		startActivity(intent);
	}

}
