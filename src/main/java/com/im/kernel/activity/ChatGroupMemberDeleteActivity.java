/*
 * Lists a group's members from the local database and lets the user tick members, search them by
 * keyword, confirm and send a kick request. onResume starts GetMemberTask, which reads members off
 * the main thread, pulls out the group owner and the current user's admin entry, and hands the
 * rest to initData for the sectioned list and header. Taps toggle each Member's selectState and
 * add or remove its ContactsGroup in deleteMembers. The right header button joins the selected
 * usernames for IMGroupController.groupKick, whose callback posts to UIHandler to reload or report
 * failure. The main list and search results share the same Member objects.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.core.api.controller.IMGroupController;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.adapter.ChatGroupMembersAdapter;
import com.im.kernel.adapter.ChatGroupMembersAdapter.Member;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.ChatCustomDialog.OnCustomDialogClickListener;
import com.im.kernel.widget.MM_FriendList_SideBar_V2;
import com.im.kernel.widget.MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatGroupMemberDeleteActivity extends BaseActivity implements
		TextWatcher, OnTouchListener, OnItemClickListener {
	
	/**
	 * Message codes the kick callback posts to UIHandler; they only tell the two outcomes apart.
	 */
	private static final int HANDLER_KICKMEMBERSFAILED = 0;
	private static final int HANDLER_KICKMEMBERSSUCCEED = 1;
	
	private ListView lv_groupmembers;
	private UIHandler handler;
	/**
	 * Filled by GetMemberTask while it sorts the members; shown in the header and never added to
	 * list.
	 */
	private ContactsGroup host, manager;
	private ChatGroupMembersAdapter adapter;
	/**
	 * Section letters returned by IMUtils.sortGroupMemberItem; the main adapter gets this list and
	 * the sidebar lookup goes through it.
	 */
	private List<Character> pinyin = new ArrayList<Character>();
	/**
	 * SearchTask copies references from this list, so searchList holds the same Member objects and
	 * a selectState change in one shows in the other.
	 */
	private ArrayList<Member> list = new ArrayList<Member>();
	private ArrayList<Member> searchList = new ArrayList<Member>();
	/**
	 * ContactsGroup entries of ticked members in tick order; its size drives the right header
	 * label, and initData empties it on each reload.
	 */
	private ArrayList<ContactsGroup> deleteMembers = new ArrayList<ContactsGroup>();
	private LinearLayout headerHost;
	private Dialog mProcessDialog;
	private IMResultCallBack<IMChat> kickCallBack;
	private View ll_showall, rl_search, rl_showsearch, rl_cancel, iv_no_data;
	private EditText et_keyword;
	private ListView lv_searchmembers;
	private ChatGroupMembersAdapter searchAdapter;
	private String groupid;
	private GroupInfo groupinfo;
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_groupmember_delete);
		setLeft("");
		setTitle("删除群成员");
		setRight1("");
		// The launching Intent must carry a GroupInfo under "groupinfo"; its groupid is read at
		// once.
		this.groupinfo = (GroupInfo) getIntent().getSerializableExtra(
				"groupinfo");
		this.groupid = groupinfo.groupid;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume; initData then replaces the list and drops any selection made
		// before.
		new GetMemberTask(this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.lv_groupmembers) {
			// Position 0 is the headerHost view, so member rows are shifted by one: tapping
			// position 3 reads list.get(2).
			if (position > 0) {
				// State 1 is unticked and 2 is ticked; any other value changes nothing, though the
				// adapter is still notified.
				switch (list.get(position - 1).selectState) {
				case 1:
					list.get(position - 1).selectState = 2;
					deleteMembers
							.add(list.get(position - 1).imChatGroupMember);
					// With three members ticked the right header button reads "删除(3)".
					setRight1("删除(" + deleteMembers.size() + ")");
					break;
				case 2:
					list.get(position - 1).selectState = 1;
					deleteMembers
							.remove(list.get(position - 1).imChatGroupMember);
					if (deleteMembers.size() == 0) {
						setRight1("");
					} else
						setRight1("删除(" + deleteMembers.size() + ")");
					break;
				}
				adapter.notifyDataSetChanged();
			}
		} else if (parent.getId() == R.id.lv_searchmembers) {
			// The search list has no header view, so position indexes searchList directly.
			switch (searchList.get(position).selectState) {
			case 1:
				searchList.get(position).selectState = 2;
				deleteMembers.add(searchList.get(position).imChatGroupMember);
				setRight1("删除(" + deleteMembers.size() + ")");
				tv_back.setText("确定");
				break;
			case 2:
				searchList.get(position).selectState = 1;
				deleteMembers.remove(searchList.get(position).imChatGroupMember);
				
				// The label is recomputed by scanning the shown results, so "确定" stays while any
				// other shown result is still ticked.
				tv_back.setText("取消");
				for (Member member : searchList) {
					if (member.selectState == 2) {
						tv_back.setText("确定");
						break;
					}
				}
				
				if (deleteMembers.size() == 0) {
					setRight1("");
				} else
					setRight1("删除(" + deleteMembers.size() + ")");
				break;
			}
			searchAdapter.notifyDataSetChanged();
			// The main adapter is refreshed too because the toggled Member object also sits in
			// list.
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		super.handleHeaderEventRight1(v);
		FUTAnalytics.trackEvent("确定删除-确认-", new HashMap<String, String>());
		// The event is tracked on every tap, but the confirm dialog appears only when something is
		// ticked.
		if (deleteMembers.size()>0) {
			ChatCustomDialog dlg = new ChatCustomDialog(
					mContext, "", "确定删除？", "取消", "确认");
			dlg.setDialogClickListener(new OnCustomDialogClickListener() {
				@Override
				public void onLeftClick(ChatCustomDialog dialog) {
					dialog.dismiss();
				}
				@Override
				public void onRightClick(ChatCustomDialog dialog) {
					dialog.dismiss();
					// Usernames are joined with commas and the trailing comma removed: "u1" and
					// "u2" give "u1,u2," and then "u1,u2". deleteMembers was non-empty when the
					// dialog was shown, so there is a comma to delete.
					StringBuilder sb=new StringBuilder();
					for (ContactsGroup contactsGroup : deleteMembers) {
						sb.append(contactsGroup.imusername).append(",");
					}
					sb.deleteCharAt(sb.length()-1);
					doDeleteMembers(sb.toString());
				}
			});
			dlg.show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.rl_search) {// 显示搜索
			showSearchMember();
		} else if (v.getId() == R.id.rl_showsearch) {// 返回显示所有成员
			// Clearing the text also fires onTextChanged with an empty keyword, which runs its
			// reset branch.
			et_keyword.setText("");
			searchList.clear();
			searchAdapter.notifyDataSetChanged();
			lv_searchmembers.setVisibility(View.GONE);
			// Restores the translucent overlay that SearchTask replaces with white when results
			// arrive.
			rl_showsearch.setBackgroundColor(Color.parseColor("#33000000"));
			showAllMember();
		} else if (v.getId() == R.id.rl_cancel) {// 删除搜索的关键字
			et_keyword.setText("");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (R.id.lv_searchmembers == v.getId()) {
			// ACTION_DOWN hides the soft keyboard; every later action of the gesture calls
			// performClick.
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				lv_searchmembers.performClick();
			} else {
				updateKeyboardState(true);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each non-empty change starts a new SearchTask on a snapshot of list.
		if (!IMStringUtils.isNullOrEmpty(s.toString())) {
			rl_cancel.setVisibility(View.VISIBLE);
			new SearchTask(this).execute(s.toString());
		} else {
			// An empty keyword returns the search panel to its starting look: no results, no
			// empty-state image, translucent overlay and a "取消" label.
			tv_back.setText("取消");
			searchList.clear();
			searchAdapter.notifyDataSetChanged();
			rl_cancel.setVisibility(View.GONE);
			lv_searchmembers.setVisibility(View.GONE);
			iv_no_data.setVisibility(View.GONE);
			rl_showsearch.setBackgroundColor(Color.parseColor("#33000000"));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	
	/**
	 * 发送请求，删除成员
	 */
	private void doDeleteMembers(String kickMembers) {
		// Results go through handler, which was created on the main thread in initView, so the
		// dialog and toast work runs on the main thread whatever thread the callback uses.
		// groupKick holds its callback weakly: the page keeps it until the answer comes.
		IMGroupController.groupKick(groupid, kickMembers,ChatManager.getInstance().getImuiConfigs().isShowDeleteGroupMemberMessage(), kickCallBack = new IMResultCallBack<IMChat>() {
			@Override
			public void onSucceed(IMChat s) {
				handler.sendEmptyMessage(HANDLER_KICKMEMBERSSUCCEED);
			}
			@Override
			public void onFailed(String t) {
				handler.sendEmptyMessage(HANDLER_KICKMEMBERSFAILED);
			}
		});
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		handler=new UIHandler(this);
		ll_showall = findViewById(R.id.ll_showall);
		rl_search = findViewById(R.id.rl_search);
		rl_showsearch = findViewById(R.id.rl_showsearch);
		rl_showsearch.setOnClickListener(this);
		rl_cancel = findViewById(R.id.rl_cancel);
		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_no_data = findViewById(R.id.iv_no_data);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		lv_searchmembers = (ListView) findViewById(R.id.lv_searchmembers);
		// The search adapter gets no section list and no head row; its rows come only from
		// searchList.
		searchAdapter = new ChatGroupMembersAdapter(mContext, searchList, null);
		searchAdapter.setShowHead(false);
		lv_searchmembers.setAdapter(searchAdapter);

		rl_search.setOnClickListener(this);
		rl_cancel.setVisibility(View.GONE);
		et_keyword.addTextChangedListener(this);
		lv_searchmembers.setOnTouchListener(this);
		lv_searchmembers.setOnItemClickListener(this);
		rl_cancel.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		
		// Inflated without a parent and added as a header before setAdapter, as older platform
		// versions require.
		headerHost=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.zxchat_groupmemberdelete_header, null);

		lv_groupmembers = (ListView) findViewById(R.id.lv_groupmembers);
		lv_groupmembers.addHeaderView(headerHost);
		adapter = new ChatGroupMembersAdapter(mContext, list, pinyin);
		lv_groupmembers.setAdapter(adapter);
		lv_groupmembers.setOnItemClickListener(this);

		TextView tv_toast_midvisible = (TextView) findViewById(R.id.tv_list_mid_letter);
		MM_FriendList_SideBar_V2 sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
		// The 27 index letters the sidebar shows; "#" is the last entry.
		sideBar.setRightCharacter(new String[] { "A", "B", "C", "D", "E", "F",
				"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
				"S", "T", "U", "V", "W", "X", "Y", "Z", "#" });
		sideBar.setTextView(tv_toast_midvisible);

		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Adapter positions exclude the header, so the header count is added: a letter
				// first found at adapter position 4 with one header selects row 5. A result of -1
				// means no section for that letter, and the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_groupmembers.setSelection(position + lv_groupmembers.getHeaderViewsCount());
				}
			}
		});
	}

	/**
	 * 初始化数据
	 *
	 * @param members
	 *            组成员
	 */
	private void initData(ArrayList<Member> members) {
		// The reloaded members are new Member objects in state 1, so earlier selections are
		// dropped here.
		list.clear();
		pinyin.clear();
		deleteMembers.clear();
		// sortGroupMemberItem receives members before they are copied into list; its return value
		// becomes the section letters.
		pinyin.addAll(IMUtils.sortGroupMemberItem(members));
		list.addAll(members);
		adapter.notifyDataSetChanged();
		if (deleteMembers.size() == 0) {
			setRight1("");
		} else {
			setRight1("删除(" + deleteMembers.size() + ")");
		}
		// The count covers list only, so the owner and the current user's admin entry are not
		// counted.
		setTitle("删除群成员(" + list.size() + ")");
		View ll_manager = headerHost.findViewById(R.id.ll_manager);
		View line = headerHost.findViewById(R.id.line);
		ImageView host_icon = (ImageView) headerHost.findViewById(R.id.host_icon);
		ImageView manager_icon = (ImageView) headerHost.findViewById(R.id.manager_icon);
		TextView host_name = (TextView) headerHost.findViewById(R.id.host_name);
		TextView manager_name = (TextView) headerHost.findViewById(R.id.manager_name);
		TextView host_mark = (TextView) headerHost.findViewById(R.id.host_mark);
		TextView manager_mark = (TextView) headerHost.findViewById(R.id.manager_mark);
		// With no admin entry for the current user, the header shows only the owner row marked
		// "我". Otherwise the owner is marked "群主" and a second row marks the admin entry "我".
		if (manager == null) {
			ll_manager.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			
			host_mark.setText("我");
			showname(host_name, host);
			ImageUtils.showAvatar(this, host.avatar, ChatManager
					.getInstance().getImuiConfigs().getDefaultAvatarResId(),
					host_icon);
		} else {
			ll_manager.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			
			host_mark.setText("群主");
			manager_mark.setText("我");
			
			showname(host_name, host);
			showname(manager_name, manager);
			
			ImageUtils.showAvatar(this, host.avatar, ChatManager
					.getInstance().getImuiConfigs().getDefaultAvatarResId(),
					host_icon);
			ImageUtils.showAvatar(this, manager.avatar, ChatManager
					.getInstance().getImuiConfigs().getDefaultAvatarResId(),
					manager_icon);
		}

	}
	
	/**
	 * 显示成员昵称
	 */
	private void showname(TextView view,ContactsGroup member){
		view.setText(NickNameUtil.getNickName(member));
	}

	/**
	 * 显示所有的成员
	 */
	private void showAllMember() {
		// Hides the keyboard but keeps et_keyword focused, because updateKeyboardState always
		// requests focus.
		updateKeyboardState(true);
		rl_showsearch.setVisibility(View.GONE);
	}

	/**
	 * 显示搜索成员的界面
	 */
	private void showSearchMember() {
		rl_showsearch.setVisibility(View.VISIBLE);
		tv_back.setText("取消");
		updateKeyboardState(false);
	}

	/**
	 * 让输入框获取焦点，并隐藏或显示软键盘
	 * 
	 * @param isSearchToHide
	 *            是否隐藏软键盘
	 */
	private void updateKeyboardState(boolean isSearchToHide) {
		// Focus is requested in both cases so showSoftInput has a focused view to attach to.
		et_keyword.setFocusableInTouchMode(true);
		et_keyword.setFocusable(true);
		et_keyword.requestFocus();
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (mInputMethodManager == null)
			return;
		if (isSearchToHide) {// 隐藏软键盘
			mInputMethodManager.hideSoftInputFromWindow(
					et_keyword.getWindowToken(), 0);
		} else {
			// Puts the cursor after any keyword already typed.
			et_keyword.setSelection(et_keyword.getText().toString().length());
			mInputMethodManager.showSoftInput(et_keyword, 0);
		}
	}

	private void toast(String m) {
		IMUtils.showToast(mContext, m);
	}

	/**
	 * 显示圆形进度条
	 *
	 * @param title
	 *            进度条中的提示文字
	 */
	private void showDialog(String title) {
		// A dialog already showing is left as is, and none is created once the activity is
		// finishing.
		if (mProcessDialog != null && mProcessDialog.isShowing())
			return;
		if (!IMStringUtils.isNullOrEmpty(title)) {
			if (!isFinishing())
				mProcessDialog = IMUtils.showProcessDialog(mContext, title);
		} else {
			if (!isFinishing())
				mProcessDialog = IMUtils.showProcessDialog(mContext);
		}
		if (mProcessDialog == null)
			return;
		mProcessDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mProcessDialog.cancel();
			}
		});
	}

	/**
	 * // 取消进度条
	 */
	private void cancelDialog() {
		// Only a showing dialog is cancelled; a null or already closed one is ignored.
		if (mProcessDialog != null && mProcessDialog.isShowing())
			mProcessDialog.cancel();
	}

	/** 搜索匹配的结果,耗时操作放在子线程中 **/
	private static class SearchTask extends
			AsyncTask<String, Void, ArrayList<Member>> {

		WeakReference<ChatGroupMemberDeleteActivity> reference;
		private final ArrayList<Member> members;

		/**
		 * The copy is taken on the calling thread, so the background scan iterates a snapshot
		 * instead of the live list.
		 */
		SearchTask(ChatGroupMemberDeleteActivity activity) {
			this.reference = new WeakReference<ChatGroupMemberDeleteActivity>(
					activity);
			this.members = new ArrayList<Member>(activity.list);
		}

		@Override
		protected ArrayList<Member> doInBackground(String... params) {
			// A cleared reference yields null, which onPostExecute ignores.
			ChatGroupMemberDeleteActivity activity = reference.get();
			String keyword = params[0];
			if (activity != null) {
				ArrayList<Member> listtemp = new ArrayList<Member>();
				for (Member p : members) {
					ContactsGroup cg = p.imChatGroupMember;
					// Matching is a case-sensitive substring test with String.contains on card
					// name, remark name or nickname, or on the username after
					// IMStringUtils.deleteMH; null or empty fields are skipped. The keyword "an"
					// matches a nickname "Dan".
					if ((!IMStringUtils.isNullOrEmpty(cg.cardname) && cg.cardname.contains(keyword))
							|| (!IMStringUtils.isNullOrEmpty(cg.remarkname) && cg.remarkname.contains(keyword))
							|| (!IMStringUtils.isNullOrEmpty(cg.nickname) && cg.nickname.contains(keyword))
							|| (!IMStringUtils.isNullOrEmpty(cg.imusername) && IMStringUtils.deleteMH(cg.imusername).contains(keyword))) {
							listtemp.add(p);
					}
				}
				return listtemp;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Member> result) {
			super.onPostExecute(result);
			ChatGroupMemberDeleteActivity activity = reference.get();
			if (activity != null && !activity.isFinishing() && result != null) {
				// Results, even an empty set, turn the overlay white and reset the label before
				// the ticked check below.
				activity.rl_showsearch.setBackgroundColor(Color.parseColor("#ffffff"));
				activity.tv_back.setText("取消");
				if (result.size() > 0) {
					activity.iv_no_data.setVisibility(View.GONE);
					activity.searchList.clear();
					activity.searchList.addAll(result);
					activity.searchAdapter.notifyDataSetChanged();
					activity.lv_searchmembers.setVisibility(View.VISIBLE);
					// The label is reset to "取消" above and switched to "确定" when a shown result
					// is selected.
					for (Member member : result) {
						if (member.selectState == 2) {
							activity.tv_back.setText("确定");
							break;
						}
					}
					
				} else {
					// No match clears the old results and shows the empty-state image instead of
					// the list.
					activity.searchList.clear();
					activity.searchAdapter.notifyDataSetChanged();
					activity.lv_searchmembers.setVisibility(View.GONE);
					activity.iv_no_data.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 加载群成员,耗时操作放在子线程中 **/
	private static class GetMemberTask extends
			AsyncTask<String, Void, ArrayList<Member>> {
		WeakReference<ChatGroupMemberDeleteActivity> reference;

		GetMemberTask(ChatGroupMemberDeleteActivity activity) {
			this.reference = new WeakReference<ChatGroupMemberDeleteActivity>(
					activity);
		}

		@Override
		protected ArrayList<Member> doInBackground(String... params) {
			ChatGroupMemberDeleteActivity activity = reference.get();
			if (activity != null) {
				// Members are read from the local ContactsDbManager by groupid.
				List<ContactsGroup> result = new ContactsDbManager(activity).searchChatGroupMembers(activity.groupid);
				ArrayList<Member> temp = new ArrayList<Member>();
				for (ContactsGroup m : result) {
					// The owner check runs first; an entry with role 2 whose username is the
					// current user's becomes manager; every other entry becomes an unticked
					// Member. So neither the owner nor that admin entry can be ticked.
					if (m.imusername.equals(activity.groupinfo.username))
						activity.host = m;
					else if (m.role==2&&m.imusername.equals(ChatInit.getImusername()))
						activity.manager = m;
					else
						temp.add(new Member(m, 1));
				}
				return temp;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Member> result) {
			super.onPostExecute(result);
			ChatGroupMemberDeleteActivity activity = reference.get();
			// Results are applied only if the activity still exists, is not finishing and the scan
			// ran.
			if (activity != null && !activity.isFinishing() && result != null) {
				activity.initData(result);
			}
		}
	}

	private static class UIHandler extends Handler {

		WeakReference<ChatGroupMemberDeleteActivity> reference;

		UIHandler(ChatGroupMemberDeleteActivity context) {
			reference = new WeakReference<ChatGroupMemberDeleteActivity>(
					context);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is held weakly; messages that arrive after it has been collected do
			// nothing.
			super.handleMessage(msg);
			ChatGroupMemberDeleteActivity context = reference.get();
			if (context != null)
				switch (msg.what) {
				case HANDLER_KICKMEMBERSFAILED:
					context.cancelDialog();
					context.toast("删除失败");
					break;
				case HANDLER_KICKMEMBERSSUCCEED:
					// A successful kick reloads members from the database, which also clears the
					// selection and the header count through initData.
					new GetMemberTask(context).execute();
					context.cancelDialog();
					context.toast("删除成功");
					break;
				}
		}
	}

}
