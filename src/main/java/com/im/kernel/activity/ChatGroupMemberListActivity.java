/*
 * Lists a group's members from the local contacts database: the member whose username equals the
 * group info's username is shown alone in a header row as the owner, and everyone else goes in a
 * letter-indexed list. GetMemberTask loads either all members or those matching the search box
 * text, refills the shared list and pinyin index, and initData then sets the owner row, empty
 * image and list visibility. onResume reloads unless a search is active. Taps open a user detail
 * screen. When manager setting is enabled and the current user is the owner, long presses switch a
 * member between roles 3 and 2 through IMGroupController.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.core.api.controller.IMGroupController;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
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
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：群成员列表
 */
public class ChatGroupMemberListActivity extends BaseActivity implements TextWatcher, OnTouchListener, OnItemClickListener, OnItemLongClickListener {
	private EditText et_keyword;
	private RelativeLayout rl_cancel;
	private View ll_header_right;
	private ListView lv_groupmembers;
	private ImageView iv_no_data;
	private RelativeLayout rl_data;
	private ChatGroupMembersAdapter adapter;
	private String groupid;
	private GroupInfo groupinfo;
	private View ll_host;
	private TextView tv_menu_child;
	private ImageView iv_left_icon;
	private Dialog mProcessDialog;

	/**
	 * Passed to the adapter in initView and only refilled in place by GetMemberTask, never
	 * reassigned, so the adapter and this activity work on one instance.
	 */
	private ArrayList<Member> list=new ArrayList<ChatGroupMembersAdapter.Member>();
	/**
	 * Section letters returned by IMUtils.sortGroupMemberItem, shared with the adapter for the
	 * side-bar lookup.
	 */
	private List<Character> pinyin=new ArrayList<Character>();
	/**
	 * Set only by a full load, never cleared, so during a search it still holds the owner from the
	 * last full load.
	 */
	private ContactsGroup host;
	/**
	 * True while the search box holds text; it blocks the onResume reload and hides the owner row.
	 */
	private boolean searchflag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_groupmember);
		setLeft("");
		setTitle("群成员");
		// The "groupinfo" extra must be present, because groupid and the owner match are both read
		// from it.
		groupinfo=(GroupInfo) getIntent().getSerializableExtra("groupinfo");
		groupid=groupinfo.groupid;
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here while searching would replace the filtered results with the full list.
		if(!searchflag){
			new GetMemberTask(ChatGroupMemberListActivity.this).execute();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(R.id.rl_cancel==v.getId()){
			// Emptying the box fires onTextChanged, which leaves search mode and reloads every
			// member.
			et_keyword.setText("");
		}
	}
	/**
	 * 标题右边的按钮，添加群成员
	 * @param view
	 */
	@Override
	protected void handleHeaderEventRight1(View view) {
		super.handleHeaderEventRight1(view);
		Intent addmember = new Intent();
		addmember.setClass(mContext, ChatGroupMemberAddActivity.class);
		addmember.putExtra("groupinfo", groupinfo);
		mContext.startActivity(addmember);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the owner header, so list rows are shifted by one; tapping position 3
		// opens list.get(2).
		if(position>0){
			ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(this, list.get(position-1).imChatGroupMember.imusername);
		}else if(host!=null){
			ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(this,host.imusername);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Only the owner may change roles, and the header row is excluded; returning false leaves
		// the press unconsumed.
		if(position>0&&host!=null&&host.imusername.equals(ChatInit.getImusername())){
			// Role 3 is a plain member and role 2 a manager, matching what setGroupManager writes
			// back on success.
			if(list.get(position-1).imChatGroupMember.role==3){//如果当前是普通成员
				final ChatCustomDialog dialog = new ChatCustomDialog(mContext,"", "设为管理员？", "取消", "确认");
				dialog.setDialogClickListener(new OnCustomDialogClickListener() {
					@Override
					public void onRightClick(ChatCustomDialog cd) {
						cd.dismiss();
						setGroupManager(position,true);
					}
					@Override
					public void onLeftClick(ChatCustomDialog cd) {
						cd.dismiss();
					}
				});
				dialog.show();
			}else if(list.get(position-1).imChatGroupMember.role==2){
				final ChatCustomDialog dialog = new ChatCustomDialog(mContext,"", "取消设置管理员？", "取消", "确认");
				dialog.setDialogClickListener(new OnCustomDialogClickListener() {
					@Override
					public void onRightClick(ChatCustomDialog cd) {
						cd.dismiss();
						setGroupManager(position,false);
					}
					@Override
					public void onLeftClick(ChatCustomDialog cd) {
						cd.dismiss();
					}
				});
				dialog.show();
			}
			// The press is consumed even when the role is neither 2 nor 3 and no dialog appears.
			return true;
		}
		return false;
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(R.id.lv_groupmembers==view.getId()){
			// ACTION_DOWN hides the keyboard; every other action is forwarded as a click on the
			// list.
			if(event.getAction() != MotionEvent.ACTION_DOWN) {
				lv_groupmembers.performClick();
			}else{
				updateKeyboardState(true);
			}
		}
		// The return value comes from the activity's own onTouchEvent, not from the list.
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each change starts a new task, and the result of each task refills the list when it
		// finishes.
		if(!IMStringUtils.isNullOrEmpty(s.toString())){
			rl_cancel.setVisibility(View.VISIBLE);
			ll_header_right.setVisibility(View.GONE);
			// Set before the task runs, so initData and the owner exclusion in the task both see
			// search mode.
			searchflag=true;
			new GetMemberTask(ChatGroupMemberListActivity.this).execute(s.toString());
		}else{
			searchflag=false;
			new GetMemberTask(ChatGroupMemberListActivity.this).execute();
			ll_header_right.setVisibility(View.VISIBLE);
			rl_cancel.setVisibility(View.GONE);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {}
	private void initView(){
		ll_header_right=findViewById(R.id.ll_header_right);
		ll_header_right.setVisibility(View.VISIBLE);
		//通过 R.id.tv_header_right找到标题进行设置
		TextView tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_header_right.setText("");
		tv_header_right.setVisibility(View.VISIBLE);
		//设置标题右边按钮的图标
		setRight1Drawable(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightQChatMoreButtonResId());
		et_keyword=(EditText) findViewById(R.id.et_keyword);
		et_keyword.addTextChangedListener(this);
		// Reuses the member item layout as the owner row, with the divider and the added marker
		// hidden.
		View head=LayoutInflater.from(mContext).inflate(R.layout.zxchat_groupmemberadd_item_layout, null);
		ll_host=head.findViewById(R.id.ll_host);
		tv_menu_child=(TextView) head.findViewById(R.id.tv_menu_child);
		iv_left_icon=(ImageView) head.findViewById(R.id.iv_left_icon);
		head.findViewById(R.id.line).setVisibility(View.GONE);
		((TextView) head.findViewById(R.id.tv_head)).setText("群主");
		View iv_added= head.findViewById(R.id.iv_added);
		iv_added.setVisibility(View.GONE);
		rl_data=(RelativeLayout) findViewById(R.id.rl_data);
		rl_cancel=(RelativeLayout) findViewById(R.id.rl_cancel);
		rl_cancel.setOnClickListener(this);
		rl_cancel.setVisibility(View.GONE);
		rl_data.setVisibility(View.VISIBLE);
		lv_groupmembers=(ListView) findViewById(R.id.lv_groupmembers);
		// The header is added before setAdapter, which older Android versions require.
		lv_groupmembers.addHeaderView(head);
		adapter=new ChatGroupMembersAdapter(mContext,list,pinyin);
		lv_groupmembers.setAdapter(adapter);
		lv_groupmembers.setOnItemClickListener(this);
		// Without this config flag, long presses are never delivered, so roles cannot be changed
		// from here.
		if (ChatManager.getInstance().getImuiConfigs().isSupportSettingGroupManager()) {
			lv_groupmembers.setOnItemLongClickListener(this);
		}
		lv_groupmembers.setOnTouchListener(this);
		iv_no_data=(ImageView) findViewById(R.id.iv_no_data);
		iv_no_data.setVisibility(View.GONE);
		TextView tv_list_mid_letter=(TextView) findViewById(R.id.tv_list_mid_letter);
		MM_FriendList_SideBar_V2 sideBar = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBar);
		sideBar.setRightCharacter(new String[]{ "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" ,"#" }); 
		sideBar.setTextView(tv_list_mid_letter);
		sideBar.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				// The adapter position excludes the header, so the header count is added back; a
				// letter at adapter position 4 selects list row 5, and -1 means no member is under
				// that letter.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_groupmembers.setSelection(position + lv_groupmembers.getHeaderViewsCount());
				}
			}
		});
	}
	private void initData() {
		// In search mode the owner is a normal result row, so the header is hidden and the empty
		// image shows when nothing matches.
		if(searchflag){
			if(list.size()>0){
				rl_data.setVisibility(View.VISIBLE);
				iv_no_data.setVisibility(View.GONE);
			}else{
				rl_data.setVisibility(View.GONE);
				iv_no_data.setVisibility(View.VISIBLE);
			}
			ll_host.setVisibility(View.GONE);
		}else{
			// Normal mode always shows the list, and shows the owner row only after a load has
			// found the owner.
			rl_data.setVisibility(View.VISIBLE);
			iv_no_data.setVisibility(View.GONE);
			if(host==null){
				ll_host.setVisibility(View.GONE);
			}else{
				ll_host.setVisibility(View.VISIBLE);
				tv_menu_child.setText(NickNameUtil.getNickName(host));
				ImageUtils.showAvatar(this, host.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(), iv_left_icon);
			}
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 更新软键盘状态.为true为关闭,false为打开
	 * @param softKeyboardState
	 */
	private void updateKeyboardState(boolean softKeyboardState){
		// Focus goes to the search box first, so the keyboard calls below act on its window.
		et_keyword.setFocusableInTouchMode(true);
		et_keyword.setFocusable(true);
		et_keyword.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		if(softKeyboardState){
			imm.hideSoftInputFromWindow(et_keyword.getWindowToken(), 0);
		}else{
			// Puts the cursor after the existing text before the keyboard opens.
			et_keyword.setSelection(et_keyword.getText().toString().length());//光标到末尾
			imm.showSoftInput(et_keyword, 0);
		}
	}
	/**
	 * 功能：显示 加载对话框
	 * @param info
	 */
	private void showDialog(String info) {
		// A new dialog is created only when none is showing, and none is created once the activity
		// is finishing.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (!IMStringUtils.isNullOrEmpty(info)) {
				if (!isFinishing()) {
					mProcessDialog = IMUtils.showProcessDialog(mContext, info);
				}
			} else if (!isFinishing()) { 
				mProcessDialog = IMUtils.showProcessDialog(mContext);
			}
			// Both branches skip creation while finishing, so the dialog can still be null here.
			if (mProcessDialog == null) return;
			//监听
			mProcessDialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mProcessDialog.cancel();
				}
			});
		}
	}
	/**
	 * 功能：取消 对话框
	 */
	private void cancelDialog() {
		// Called from both result callbacks, so it checks for a showing dialog before cancelling.
		if (null != mProcessDialog && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}
	/**
	 * 设置群的管理员
	 * @param position 点击对象position
	 * @param isAdd 是否添加为管理员
	 */
	private void setGroupManager(final int position, final boolean isAdd) {
		showDialog("正在加载");
		// Position is the ListView position, so the header offset is removed. The member is
		// captured now, so a list refill during the request still updates the row that was
		// pressed.
		final Member member = list.get(position-1);
		String username = member.imChatGroupMember.imusername;
		IMGroupController.setGroupManagers(groupid, username, isAdd, new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String info) {
				cancelDialog();
				if(isAdd){
					// The role is changed only locally after success; no reload runs, so the row
					// updates through notifyDataSetChanged.
					member.imChatGroupMember.role = 2;
					adapter.notifyDataSetChanged();
				}else{
					member.imChatGroupMember.role = 3;
					adapter.notifyDataSetChanged();
				}
				IMUtils.showToast(ChatGroupMemberListActivity.this, info);				
			}
			
			@Override
			public void onFailed(String message) {
				cancelDialog();
				IMUtils.showToast(ChatGroupMemberListActivity.this, message);				
			}
		});
	}
	/**
	 * Holds the activity weakly so a pending load does not keep a closed screen alive. It reads
	 * groupid and groupinfo, and writes host, from the background thread.
	 */
	private static class GetMemberTask extends AsyncTask<String, Void, ArrayList<Member>>{
		WeakReference<ChatGroupMemberListActivity> reference;
		GetMemberTask(ChatGroupMemberListActivity activity) {
			reference=new WeakReference<ChatGroupMemberListActivity>(activity);
		}
		@Override
		protected ArrayList<Member> doInBackground(String... param) {
			ChatGroupMemberListActivity activity = reference.get();
			if (activity!=null){
				boolean serrchkey=false;
				// Only a non-empty first argument selects the keyword search; no argument or an
				// empty one loads all members.
				if(param!=null&&param.length>0&&!IMStringUtils.isNullOrEmpty(param[0])){
					serrchkey=true;
				}
				List<ContactsGroup> groupmembers = null;
				if(serrchkey){
					groupmembers=new ContactsDbManager(activity).searchChatGroupMembers(activity.groupid, param[0]);
				}else{
					groupmembers=new ContactsDbManager(activity).searchChatGroupMembers(activity.groupid);
				}
				ArrayList<Member> lists=new ArrayList<Member>();
				for(ContactsGroup t:groupmembers){
					// The owner is split out only on full loads, so searches can return the owner
					// as an ordinary row.
					if(t.imusername.equals(activity.groupinfo.username)&&!serrchkey){//群主单独显示
						activity.host=t;
					}else{
						lists.add(new Member(t,0));
					}
				}
				return lists;
			}
			// Null signals a collected activity, and onPostExecute then leaves the screen
			// unchanged.
			return null;
			
		}
		@Override
		protected void onPostExecute(ArrayList<Member> result) {
			super.onPostExecute(result);
			ChatGroupMemberListActivity activity = reference.get();
			if (activity!=null){
				if(result!=null){
					// Both lists are cleared and refilled in place to keep the instances the
					// adapter was given.
					activity.list.clear();
					activity.pinyin.clear();
					// sortGroupMemberItem runs on result before it is copied into list, so list
					// receives result after that call.
					activity.pinyin.addAll(IMUtils.sortGroupMemberItem(result));//排序
					activity.list.addAll(result);
					activity.initData();
				}
			}
		}
	}
}
