/*
 * Shows and edits the settings of one group chat: member tiles, name, own card name, notice,
 * avatar, mute, pin, public state, record shortcuts and quitting. The group id and chat object
 * arrive in the launching Intent, and initView wires the static rows once. Each onResume loads the
 * group from the local database on a background task, then runs a server sync and loads again if
 * the sync succeeds. The load fills the shared fields that initData and onClick read. Edits call
 * the group or message controller; their callbacks close the progress dialog and write the
 * accepted value back into the fields, groupinfo and the views.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.api.configs.IMUIConfigs;
import com.im.api.view.ChatFilesView;
import com.im.api.view.ChatGroupExpensionView;
import com.im.core.api.controller.IMGroupController;
import com.im.core.api.controller.IMMessageController;
import com.im.core.common.ChatInit;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.ChatSettingGroupAdapter;
import com.im.kernel.adapter.ChatSettingGroupAdapter.ChatSettingGroupMember;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.ChatCustomEditDialog;
import com.im.kernel.widget.ChatCustomSingleButtonDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群聊设置
 */
public class ChatSettingGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Message codes for UIHandler; each code selects one branch of handleMessage.
	 */
	private static final int HANDLER_CHANGENAMEFAILED = 0;
	private static final int HANDLER_CHANGENAMESUCCEED = 1;
	private static final int HANDLER_QUITGROUPFAILED = 2;
	private static final int HANDLER_QUITGROUPSUCCEED = 3;

	private UIHandler handler;
	private View rl_groupmember,rl_files, rl_publicgroup,rl_transfer,rl_expension, rl_groupqrcode;//rl_groupqrcode二维码所在行
	private View tv_set_public_tips;
	private TextView tv_expension;

	private TextView tv_groupname, tv_namecard, tv_notice;
	private TextView tv_quitgroup, tv_groupid;
	private ImageView iv_groupavatar, iv_ignore, iv_set_sticky, iv_set_public;


	private ChatSettingGroupAdapter adapter;
	/**
	 * Backing list shared with the grid adapter. It is cleared and refilled in place after each
	 * load, so the adapter must keep this same instance.
	 */
	private ArrayList<ChatSettingGroupMember> list = new ArrayList<ChatSettingGroupAdapter.ChatSettingGroupMember>();

	/**
	 * Stays null until the first load finds the group locally; onClick ignores every tap while it
	 * is null.
	 */
	private GroupInfo groupinfo;
	private ContactsGroup self;
	private String groupid, groupname, namecard, notice;
	/**
	 * Derived from groupinfo on each load. ignore means mute is on, isPublic means the group is
	 * public, and isHost or isManager unlock editing the name and notice.
	 */
	private boolean ignore = false,isSticky = false, isHost = false,isPublic=false, isManager = false, showMoreMember=false;
	private Dialog mProcessDialog;
	private ChatFilesView chatFilesView;
	private ChatGroupExpensionView chatGroupExpensionView;
	IMUIConfigs configs;
	private IMChat chat;
	/**
	 * Reads the group id and chat from the Intent before initView. The data load is left to
	 * onResume, so it runs again whenever the page returns to the front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_settinggroup);
		setTitle("聊天信息");
		setLeft("");
		groupid = getIntent().getStringExtra("groupid");
		chat = (IMChat)getIntent().getSerializableExtra("chat");
		handler = new UIHandler(this);
		initView();
	}

	/**
	 * Loads local data at once, so the page fills without waiting for the network. When the
	 * single-group sync succeeds, a second load shows the refreshed rows. A failed sync leaves the
	 * local data on screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new GetDataAsyncTask(this).execute();
		new SynchSingleGroupManager(mContext, groupid, new SynchSingleGroupManager.SynchListener() {

			@Override
			public void succeed(String result) {
				new GetDataAsyncTask(ChatSettingGroupActivity.this).execute();
			}

			@Override
			public void failed(String result) {

			}
		}).execute();
	}

	/**
	 * Runs the database queries off the main thread and builds the member grid. A weak reference
	 * lets a pending task avoid holding a closed page.
	 */
	private static class GetDataAsyncTask extends AsyncTask<Void, Void, ArrayList<ChatSettingGroupMember>> {

		WeakReference<ChatSettingGroupActivity> reference;

		private GetDataAsyncTask(ChatSettingGroupActivity activity) {
			reference = new WeakReference<ChatSettingGroupActivity>(activity);
		}

		@Override
		protected ArrayList<ChatSettingGroupMember> doInBackground(Void... params) {
			// Returns null if the page is already gone, and onPostExecute then does nothing.
			ChatSettingGroupActivity activity = reference.get();
			if (activity != null) {
				ContactsDbManager cb = new ContactsDbManager(activity);
				GroupInfo tmp_groupinfo = cb.queryGroupInfo(activity.groupid);
				if (tmp_groupinfo != null) {
					activity.groupinfo = tmp_groupinfo;
					activity.groupname = tmp_groupinfo.groupname;
					activity.notice = tmp_groupinfo.groupnotice;
					// The current user is host when the group's owner username equals the
					// logged-in IM username.
					activity.isHost = tmp_groupinfo.username.equals(ChatInit.getImusername());
					// Role "2" marks a manager. Mute is on when attribute is "0", the group is
					// public when feature is 0, and it is pinned when sticky is 1.
					activity.isManager = "2".equals(tmp_groupinfo.role);
					activity.ignore = "0".equals(tmp_groupinfo.attribute);
					activity.isPublic = tmp_groupinfo.feature==0;
					activity.isSticky=tmp_groupinfo.sticky==1;
				}
				// Reads the user's own member row; its card name fills the card-name row and is
				// matched in updateCardName.
				activity.self = cb.queryMeInGroupMember(activity.groupid);
				if (activity.self != null) {
					activity.namecard = activity.self.cardname;
				}
				// Keeps the grid at 15 tiles at most. Tracing the cases: a plain member of a
				// private group gets 15 members; in a public group a plain member gets 14 members
				// plus an add tile; a host or manager gets 13 members plus add and delete tiles.
				int groupMemberLimit = 15;
				if (activity.isPublic || activity.isHost || activity.isManager) {
					groupMemberLimit = 14;
				}
				int availgroupMemberLimit = groupMemberLimit;
				if (activity.isHost || activity.isManager) {
					availgroupMemberLimit--;
				}
				List<ContactsGroup> list = cb.queryChatGroupMembers(activity.groupid,
						availgroupMemberLimit);

				// showMoreMember is set to true here whatever the member count.
				activity.showMoreMember=true;
				ArrayList<ChatSettingGroupMember> result = new ArrayList<ChatSettingGroupMember>();
				for (ContactsGroup g : list) {
					if (g != null) {
						// Members with role below 3 get control 3 and the rest get control 0.
						// onItemClick treats both the same way, opening the user's profile.
						if(g.role < 3){
							result.add(new ChatSettingGroupMember(g, 3));
						}else{
							result.add(new ChatSettingGroupMember(g, 0));
						}
					}
				}
				// The add tile (control 1) goes after the members, then the delete tile (control
				// 2) for hosts and managers. The action tiles therefore always end the grid.
				if (activity.isPublic || activity.isHost || activity.isManager) {
					result.add(new ChatSettingGroupMember(null, 1));
				}
				if (activity.isHost || activity.isManager) {
					result.add(new ChatSettingGroupMember(null, 2));
				}
				return result;
			} else{
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ChatSettingGroupMember> result) {
			super.onPostExecute(result);
			ChatSettingGroupActivity activity = reference.get();
			// Skips the UI update if the page was collected or is finishing.
			if (activity != null && !activity.isFinishing()) {
				if (result != null) {
					activity.list.clear();
					activity.list.addAll(result);
				}
				activity.initData();
			}
		}
	}

	/**
	 * Routes each settings row by view id. Every branch relies on groupinfo, so taps are ignored
	 * until a load has found the group.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (groupinfo == null) {
			return;
		}
		if (R.id.rl_groupmember == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(mContext, ChatGroupMemberGridActivity.class);
            intent.putExtra("groupinfo", groupinfo);
            mContext.startActivity(intent);
		} else if (R.id.rl_namecard == v.getId()) {
			FUTAnalytics.trackEvent("我的群名片--", new HashMap<String, String>());
			showEditDialog(namecard, 10, new ChatCustomEditDialog.OnCustomDialogClickListener() {

				@Override
				public void onRightClick(ChatCustomEditDialog dialog, String editString) {
					// An empty card name is accepted and clears it; otherwise only letters, digits
					// or Chinese pass. An unchanged value sends nothing, but the dialog closes in
					// every case.
					if (!IMStringUtils.isNullOrEmpty(editString) && !IMStringUtils.isLetterDigitOrChinese(editString)) {
						toast("群名片不合法");
					} else if (!IMUtils.isNetConn(mContext)) {
						toast("无网络连接");
					} else if (!editString.equals(namecard)) {
						updateCardName(editString, groupid);
					}
					dialog.dismiss();
				}

				@Override
				public void onLeftClick(ChatCustomEditDialog dialog, String editString) {
					dialog.dismiss();
				}
			});
		} else if (R.id.rl_groupname == v.getId()) {
			FUTAnalytics.trackEvent("群聊名称--", new HashMap<String, String>());
			// Only the host or a manager may rename the group; others get a one-button notice
			// instead of the editor.
			if (!(isHost || isManager)) {
				ChatCustomSingleButtonDialog dialog = new ChatCustomSingleButtonDialog(
						mContext, "只有群主或管理员才可修改群名称", "确定" );
				dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {

					@Override
					public void onRightClick(ChatCustomSingleButtonDialog dialog) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				showEditDialog(groupname, 30, new ChatCustomEditDialog.OnCustomDialogClickListener() {

					@Override
					public void onRightClick(ChatCustomEditDialog dialog, String editString) {
						editString = editString.trim();
						// groupNameInvalable returns an error message, and any non-empty result
						// blocks the update.
						String showError=IMStringUtils.groupNameInvalable(editString);
						if (!IMStringUtils.isNullOrEmpty(showError)) {
							toast(showError);
						} else if (!IMUtils.isNetConn(mContext)) {
							toast("无网络连接");
						} else if (!editString.equals(groupname)) {
							editString = editString.replace(",", "，");
							updateGroupName(editString);
						}
						dialog.dismiss();
					}

					@Override
					public void onLeftClick(ChatCustomEditDialog dialog, String editString) {
						dialog.dismiss();
					}
				});
			}
		}else if(R.id.rl_groupqrcode==v.getId()){
			Intent intent=new Intent(this,ChatGroupQRcodeActivity.class);
			intent.putExtra("groupid", groupid);
			intent.putExtra("groupname", groupname);
			intent.putExtra("groupavatar", groupinfo.pic);
			startActivity(intent);
		} else if (R.id.rl_recorder == v.getId()) {
			Intent intent;
			// The configuration chooses between the local records page and the server message
			// page; both get the same extras.
			if(configs.isUseLocalChatRecord()){
				intent =new Intent(this, IMChatRecordsActivity.class);
			}else{
			  intent = new Intent(this, ChatMessagesActivity.class);
			}
			intent.putExtra("groupid", groupid);
			intent.putExtra("chat_type", "chat_group");
			intent.putExtra("chat",chat);
			startActivity(intent);

		} else if (v.getId() == R.id.ll_record_file) {
			Intent intent = new Intent(this, IMChatRecordsActivity.class);
			intent.putExtra("groupid", groupid);
			intent.putExtra("chat_type", "chat_group");
			intent.putExtra("chat",chat);
			// The page extra picks a tab on the records screen: 1 for media, 2 for files, 3 for
			// links.
			intent.putExtra("page", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_record_media) {
			Intent intent = new Intent(this, IMChatRecordsActivity.class);
			intent.putExtra("groupid", groupid);
			intent.putExtra("chat_type", "chat_group");
			intent.putExtra("chat",chat);
			intent.putExtra("page", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_record_link) {
			Intent intent = new Intent(this, IMChatRecordsActivity.class);
			intent.putExtra("groupid", groupid);
			intent.putExtra("chat_type", "chat_group");
			intent.putExtra("chat",chat);
			intent.putExtra("page", 3);
			startActivity(intent);
		} else if (R.id.rl_groupavatar == v.getId()) {
			FUTAnalytics.trackEvent("群头像--", new HashMap<String, String>());
			Intent intent = new Intent(this, ChatAvatarShowActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			// The avatar screen gets editing rights for managers as well as the host.
			intent.putExtra("ishost", isHost||isManager);
			startActivity(intent);
		} else if (R.id.rl_notice == v.getId()) {
			FUTAnalytics.trackEvent("群公告--", new HashMap<String, String>());
			if (!(isHost || isManager)) {
				ChatCustomSingleButtonDialog dialog = new ChatCustomSingleButtonDialog(
						mContext, "只有群主或管理员才可修改群公告", "确定" );
				dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {

					@Override
					public void onRightClick(ChatCustomSingleButtonDialog dialog) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// The notice is capped at 120 characters and has no content check, so an emptied
				// notice is sent as is.
				showEditDialog(notice, 120, new ChatCustomEditDialog.OnCustomDialogClickListener() {

					@Override
					public void onRightClick(ChatCustomEditDialog dialog, String editString) {
						if (!editString.equals(notice)) {
							updateNotice(editString);
						}
						dialog.dismiss();
					}

					@Override
					public void onLeftClick(ChatCustomEditDialog dialog, String editString) {
						dialog.dismiss();
					}
				});
			}
		} else if (R.id.iv_ignore == v.getId()) {
			if (IMUtils.isNetworkAvailable(this)) {
				// Sends the opposite of the current state; the switch image changes only after the
				// server accepts it.
				FUTAnalytics.trackEvent("消息免打扰-"+(ignore?"关-":"开-"), new HashMap<String, String>());
				setGroupIgnore(!ignore, groupid);
			} else {
				toast("无网络连接，请检查网络设置");
			}
		} else if (R.id.iv_set_sticky == v.getId()) {
			// The pin switch shows no progress dialog and needs no network check first.
			updateTopStickyState(groupid, !isSticky);
		} else if (R.id.tv_quitgroup == v.getId()) {
			FUTAnalytics.trackEvent("退出并解散群聊--", new HashMap<String, String>());
			// Quitting is confirmed by a two-button dialog; only the right button calls quitGroup.
			ChatCustomDialog dialog = new ChatCustomDialog(
					mContext, "", "确定退出该群？", "取消", "确认" );
			dialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

				@Override
				public void onRightClick(ChatCustomDialog dialog) {
					dialog.dismiss();
					quitGroup(groupid);
				}

				@Override
				public void onLeftClick(ChatCustomDialog dialog) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if(v.getId()==R.id.rl_files){
			chatFilesView.startChatFilesActivity(this, getUserkey());
		}else if(v.getId() == R.id.rl_transfer){
			Intent intent = new Intent();
            intent.setClass(mContext, ChatGroupMemberGridActivity.class);
            intent.putExtra("groupinfo", groupinfo);
            // Opens the same member grid as the member row, with transferHost set so it is used to
            // pick a new host.
            intent.putExtra("transferHost",true);
            mContext.startActivity(intent);
		}else if(v.getId()==R.id.rl_expension){
			chatGroupExpensionView.startGroupExpensionActivity(this, groupinfo);
		}else if (v.getId()== R.id.iv_set_public){
			// Only the host may change the public state; managers get the no-permission toast.
			if (isHost) {
				if (IMUtils.isNetworkAvailable(this)) {
					FUTAnalytics.trackEvent("设置公开群-"+(isPublic?"关-":"开-"), new HashMap<String, String>());
					setGroupPublic();
				} else{
					toast("无网络连接，请检查网络设置");
				}
			}else{
				toast("没有权限设置公开群");
			}
		}
	}

	/**
	 * Builds the key for the chat files screen from user and group. For user "u1" and group "g9"
	 * this gives "u1_g9chat_".
	 */
	private String getUserkey() {
		return ChatInit.getImusername() + "_" +groupid+ "chat_";
	}

	/**
	 * Dispatches a grid tap by the tile's control code set in GetDataAsyncTask: 1 opens
	 * add-member, 2 opens delete-member, 0 and 3 open the member's profile.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (list.get(position).control) {
			case 1:
				Intent intent1 = new Intent();
				intent1.setClass(mContext, ChatGroupMemberAddActivity.class);
				intent1.putExtra("groupinfo", groupinfo);
				mContext.startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent();
				intent2.setClass(mContext, ChatGroupMemberDeleteActivity.class);
				intent2.putExtra("groupinfo", groupinfo);
				mContext.startActivity(intent2);
				break;
			case 0:
			case 3:
				// Member tiles open a profile only when the configuration enables it; otherwise
				// the tap does nothing.
				if(ChatManager.getInstance().getImuiConfigs().isStartPersonalInfoByGroupMember()) {
					ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(this, list.get(position).member.imusername);
				}
				break;
		}
	}

	/**
	 * Finds views and sets listeners for the rows that do not depend on group data. The expansion,
	 * transfer and public-switch rows get their listeners in initData, once host and public state
	 * are known.
	 */
	private void initView() {
		configs= ChatManager.getInstance().getImuiConfigs();
		rl_groupmember = (RelativeLayout) findViewById(R.id.rl_groupmember);
		RelativeLayout rl_namecard = (RelativeLayout) findViewById(R.id.rl_namecard);
		RelativeLayout rl_groupname = (RelativeLayout) findViewById(R.id.rl_groupname);
		RelativeLayout rl_recorder = (RelativeLayout) findViewById(R.id.rl_recorder);
		View ll_record_file_view = findViewById(R.id.ll_record_file);
		View ll_record_media_view=findViewById(R.id.ll_record_media);
		View ll_record_link_view = findViewById(R.id.ll_record_link);
		RelativeLayout rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
		RelativeLayout rl_groupavatar = (RelativeLayout) findViewById(R.id.rl_groupavatar);
		rl_groupqrcode=(RelativeLayout) findViewById(R.id.rl_groupqrcode);
		iv_ignore = ((ImageView) findViewById(R.id.iv_ignore));
		iv_set_sticky = ((ImageView) findViewById(R.id.iv_set_sticky));
		iv_set_public = ((ImageView) findViewById(R.id.iv_set_public));
		// Every switch starts off; initData sets the real state once the data has loaded.
		iv_ignore.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal()
				  .getSwitchOff());
		iv_set_sticky.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal()
				  .getSwitchOff());
		iv_set_public.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal()
				  .getSwitchOff());
		iv_groupavatar = ((ImageView) findViewById(R.id.iv_groupavatar));
		tv_quitgroup = ((TextView) findViewById(R.id.tv_quitgroup));

		tv_namecard = ((TextView) findViewById(R.id.tv_namecard));
		tv_groupname = ((TextView) findViewById(R.id.tv_groupname));
		tv_groupid = ((TextView) findViewById(R.id.tv_groupid));
		tv_expension=(TextView)findViewById(R.id.tv_expension);

		tv_notice = ((TextView) findViewById(R.id.tv_notice));
		GridView gv_member = ((GridView) findViewById(R.id.gv_member));
		rl_files=findViewById(R.id.rl_files);
		rl_publicgroup=findViewById(R.id.rl_publicgroup);
      	rl_transfer=findViewById(R.id.rl_transfer);
		rl_expension=findViewById(R.id.rl_expension);
		tv_set_public_tips=findViewById(R.id.tv_set_public_tips);
		View ll_local_records = findViewById(R.id.ll_local_records);
		View tv_more_records = findViewById(R.id.tv_more_records);
		// The adapter shares list, so later refills only need notifyDataSetChanged.
		adapter = new ChatSettingGroupAdapter(this, list);

		gv_member.setAdapter(adapter);
		gv_member.setOnItemClickListener(this);
		rl_groupmember.setOnClickListener(this);
		rl_namecard.setOnClickListener(this);
		rl_groupname.setOnClickListener(this);
		rl_recorder.setOnClickListener(this);
		rl_notice.setOnClickListener(this);
		rl_groupavatar.setOnClickListener(this);
		rl_groupqrcode.setOnClickListener(this);
		iv_ignore.setOnClickListener(this);
		iv_set_sticky.setOnClickListener(this);
		tv_quitgroup.setOnClickListener(this);
		ll_record_file_view.setOnClickListener(this);
		ll_record_media_view.setOnClickListener(this);
		ll_record_link_view.setOnClickListener(this);
		if(configs.isNotSupportChatListSticky()){
			findViewById(R.id.rl_sticky).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rl_sticky).setVisibility(View.VISIBLE);
		}
		// Without a files view from the configuration the files row is hidden and gets no
		// listener, so its branch in onClick cannot run.
		chatFilesView = configs.getChatFilesView();
		if(chatFilesView==null){
		  	rl_files.setVisibility(View.GONE);
		}else{
			rl_files.setVisibility(View.VISIBLE);
			rl_files.setOnClickListener(this);
		}
		if(configs.isUseLocalChatRecord()){
			ll_local_records.setVisibility(View.VISIBLE);
			tv_more_records.setVisibility(View.VISIBLE);
		}else{
			ll_local_records.setVisibility(View.GONE);
			tv_more_records.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes the loaded fields into the views; it runs after each load finishes, so it must
	 * tolerate a null groupinfo.
	 */
	private void initData() {
		adapter.notifyDataSetChanged();
		// The host's quit button says that quitting also dissolves the group.
		tv_quitgroup.setText(isHost ? "退出并解散群聊" : "退出群聊");
		if (IMStringUtils.isNullOrEmpty(groupname)) {
			tv_groupname.setText("");
		} else {
			tv_groupname.setText(groupname);
		}
		// The title shows the member count only when it is positive. For example, a count of 8
		// gives "聊天信息(8)", and a count of 0 gives the plain title.
		if (groupinfo != null && groupinfo.count > 0) {
			setTitle("聊天信息(" + groupinfo.count+")");
		} else {
			setTitle("聊天信息");
		}
		rl_groupmember.setVisibility(View.VISIBLE);
		tv_groupid.setText(IMStringUtils.isNullOrEmpty(groupid) ? "" : groupid);
		tv_namecard.setText(IMStringUtils.isNullOrEmpty(namecard) ? "未设置" : namecard);
		tv_notice.setText(IMStringUtils.isNullOrEmpty(notice) ? "暂无内容" : notice);
		iv_ignore.setImageResource(ignore ? ChatManager.getInstance().getSkin().getSkinGlobal()
				  .getSwitchOn() : ChatManager.getInstance().getSkin().getSkinGlobal()
				  .getSwitchOff());
		
		
		iv_set_sticky.setImageResource(isSticky ? ChatManager.getInstance().getSkin().getSkinGlobal()
				  .getSwitchOn()
				: ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());

		// With no groupinfo, an empty picture path is passed, so the configured default group
		// avatar is the fallback.
		ImageUtils.showAvatar(this,
				groupinfo!=null?groupinfo.pic:"",
				ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),
				iv_groupavatar);
		chatGroupExpensionView=configs.getChatGroupExpensionView();
		// The expansion row needs support in the configuration, a view from the configuration,
		// host rights and a non-empty description; failing any one hides it.
		if(configs.isSupportExpensionGroup()&&this.chatGroupExpensionView!=null&&isHost){
			String expensionDes=chatGroupExpensionView.getDescription(groupinfo);
			if(!IMStringUtils.isNullOrEmpty(expensionDes)){
				tv_expension.setText(expensionDes);
				rl_expension.setVisibility(View.VISIBLE);
				rl_expension.setOnClickListener(this);
			}else{
				rl_expension.setVisibility(View.GONE);
			}
		}else{
			rl_expension.setVisibility(View.GONE);
		}
		// When public groups are supported, change() decides whether the switch, tips, divider and
		// QR-code row show on or off.
		if(configs.isSupportPublishGroup()){
			rl_publicgroup.setVisibility(View.VISIBLE);
			tv_set_public_tips.setVisibility(View.VISIBLE);
			change();
			iv_set_public.setOnClickListener(this);
		}else{
			rl_publicgroup.setVisibility(View.GONE);
			tv_set_public_tips.setVisibility(View.GONE);
		}
		if(configs.isSupportTransferGroupHost() && isHost){
			rl_transfer.setVisibility(View.VISIBLE);
			rl_transfer.setOnClickListener(this);
		}else{
			rl_transfer.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens an edit dialog prefilled with the current value and limited to the given length.
	 */
	private void showEditDialog(String oldstring, int length,
								ChatCustomEditDialog.OnCustomDialogClickListener listener) {
		// A longer stored value is cut so the prefill fits the limit. For example, a 150-character
		// notice with limit 120 shows its first 120 characters.
		if(!IMStringUtils.isNullOrEmpty(oldstring)&&length>0&&oldstring.length()>length){
			oldstring=oldstring.substring(0, length);
		}
		ChatCustomEditDialog editDialog = new ChatCustomEditDialog(mContext,
				oldstring, "取消", "确认", length);
		editDialog.setDialogClickListener(listener);
		editDialog.show();
	}

	/**
	 * 关键字匹配
	 */
	private boolean contains(String str, String... keys) {
		// Returns true at the first key found inside str; a null str, or no keys, gives false.
		if (str == null)
			return false;
		for (String key : keys) {
			if (str.contains(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts the toast to the UI thread, so controller callbacks can call it from any thread.
	 */
	private void toast(final String m) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					IMUtils.showToast(mContext, m);
			}
		});
	}
	/**
	 * Opens at most one progress dialog at a time and opens none while the page is finishing. A
	 * null or empty message uses the default dialog text.
	 */
	private void showDialog(String m) {
		if (mProcessDialog == null
				|| !mProcessDialog.isShowing()) {
			if(!IMStringUtils.isNullOrEmpty(m)){
				if(!isFinishing()){
					mProcessDialog = IMUtils.showProcessDialog(mContext, m);
				}
			}else{
				if(!isFinishing()){
					mProcessDialog = IMUtils.showProcessDialog(mContext);
				}
			}
			// The dismiss listener cancels the dialog as well, so dismissing it also runs its
			// cancel path.
			if (mProcessDialog != null)
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					mProcessDialog.cancel();
				}
			});
		}
	}

	/**
	 * Cancels only a dialog that is showing, so repeated calls from callbacks do nothing extra.
	 */
	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	/**
	 * Carries controller results back to the UI thread through message codes, with a weak
	 * reference to the page.
	 */
	private static class UIHandler extends Handler {

		WeakReference<ChatSettingGroupActivity> reference;

		UIHandler(ChatSettingGroupActivity activity) {
			reference = new WeakReference<ChatSettingGroupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatSettingGroupActivity activity = reference.get();
			if(activity==null){
				return;
			}
			switch (msg.what) {
				// A failed rename puts the name field back to the value stored in groupinfo.
				case HANDLER_CHANGENAMEFAILED:
					activity.groupname = activity.groupinfo.groupname;
					activity.cancelDialog();
					activity.toast("群名称修改失败");
					break;
				// A successful rename writes the name into groupinfo and saves it to the local
				// database before updating the label.
				case HANDLER_CHANGENAMESUCCEED:
					activity.groupinfo.groupname = activity.groupname;
					new ContactsDbManager(activity).updateGroupInfo(activity.groupinfo);
					activity.tv_groupname.setText(activity.groupname);
					activity.cancelDialog();
					activity.toast("群名称修改成功");
					break;
				// Shows the text carried in msg.obj; quitGroup puts a fixed retry message there
				// rather than the server's error.
				case HANDLER_QUITGROUPFAILED:
					activity.cancelDialog();
					activity.toast(msg.obj.toString());
					break;
				// After quitting, the page leaves through goBackAnother instead of returning to
				// the group's chat.
				case HANDLER_QUITGROUPSUCCEED:
					activity.cancelDialog();
					activity.goBackAnother();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Asks the UI layer to open the chat or tab screen, then closes this page.
	 */
	private void goBackAnother() {
		ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(mContext);
		finish();
	}
	/**
	 * Brings the public switch and its dependent views in line with isPublic. The QR-code row
	 * shows only for a public group.
	 */
	private void change(){
		 if(isPublic){
			 iv_set_public.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
			 tv_set_public_tips.setVisibility(View.VISIBLE);
			 findViewById(R.id.v_public_tips_line).setVisibility(View.VISIBLE);
			 rl_groupqrcode.setVisibility(View.VISIBLE);
		 }else{
			 iv_set_public.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
			 tv_set_public_tips.setVisibility(View.GONE);
			 findViewById(R.id.v_public_tips_line).setVisibility(View.GONE);
			 rl_groupqrcode.setVisibility(View.GONE);
		 }
	  }
	/**
	 * Both outcomes close the dialog and post a handler message; the handler then closes it again,
	 * which does nothing extra.
	 */
	private void quitGroup(String groupid) {
		showDialog("正在加载");
		IMGroupController.exitGroup(groupid, new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String s) {
				 cancelDialog();
				 Message m = new Message();
				 m.what = HANDLER_QUITGROUPSUCCEED;
				 m.obj = "退群成功";
				 handler.sendMessage(m);
				
			}
			
			@Override
			public void onFailed(String errorMsg) {
					 cancelDialog();
					 Message m = new Message();
					 m.what = HANDLER_QUITGROUPFAILED;
					 m.obj = "操作失败，请稍后再试";
					 handler.sendMessage(m);
					
				
			}
		});
	}
	/**
	 * On success, stores the new card name and updates the matching member tile. The tile is found
	 * by comparing each member's username with self, and the grid redraws once.
	 */
	private void updateCardName(final String newname,String groupid){
		showDialog("正在加载");
		// updateCardName holds its callback weakly: the page keeps it until the answer comes.
		IMGroupController.updateCardName(groupid, newname, cardNameCallBack = new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String s) {
					cancelDialog();
					namecard = newname;
					tv_namecard.setText(newname);
					for(ChatSettingGroupMember m:list){
						if(m.member!=null){
							if(m.member.imusername.equals(self.imusername)){
								m.member.cardname=newname;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
					toast("修改成功");
				
			}
			
			@Override
			public void onFailed(String errorMsg) {
				 cancelDialog();
				 toast(errorMsg);
			}
		});
	}
	
	/**
	 * The new state is applied only on success. groupinfo.attribute is written with "0" for muted
	 * and "1" for not muted, the same encoding GetDataAsyncTask reads.
	 */
	private void setGroupIgnore(final boolean ignore,String groupid){
		showDialog("正在加载");
		IMGroupController.updateIgnoreState(groupid, ignore, new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String s) {
					 cancelDialog();
					 ChatSettingGroupActivity.this.ignore=ignore;
					 ChatSettingGroupActivity.this.groupinfo.attribute=ignore?"0":"1";
					iv_ignore.setImageResource(ignore ? ChatManager.getInstance().getSkin().getSkinGlobal()
							  .getSwitchOn() : ChatManager.getInstance().getSkin().getSkinGlobal()
							  .getSwitchOff());

			}
			
			@Override
			public void onFailed(String errorMsg) {
			   cancelDialog();
			   toast(errorMsg);
			}
		});
	}
	
	/**
	 * Requests the opposite of isPublic and flips the flag only on success. feature is then set to
	 * 0 for public and 1 for private, and change() redraws the switch.
	 */
	private void setGroupPublic(){
		showDialog("正在加载");
		IMGroupController.setGroupPublicState(groupid, !isPublic, new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String s) {
				cancelDialog();
				isPublic=!isPublic;
				groupinfo.feature=isPublic?0:1;
				change();
			}
			
			@Override
			public void onFailed(String errorMsg) {	
				cancelDialog();
				toast("设置失败");
			}
		});
	}
	
	/** Kept here: updateGroupName holds its callback only weakly, so a collection before the answer dropped it. */
	private IMResultCallBack<String> groupNameCallBack;
	/**
	 * Assigned anew by each updateCardName call, so only the latest card-name request stays
	 * referenced here.
	 */
	private IMResultCallBack<String> cardNameCallBack;

	/**
	 * On success, updates the name field, groupinfo and the label in memory; this path does not
	 * write the name to the database.
	 */
	private void updateGroupName(final String newname){
		showDialog("正在加载");
		IMGroupController.updateGroupName(groupid, newname, groupNameCallBack = new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String s) {
				 cancelDialog();
				 groupname=newname;
				 groupinfo.groupname=newname;
				 tv_groupname.setText(groupname);
				 toast("修改成功");
				
			}
			
			@Override
			public void onFailed(String errorMsg) {
				cancelDialog();
				toast(errorMsg);
			}
		});
	}
	
	/**
	 * On success, stores the notice in the field and in groupinfo. An empty notice shows the same
	 * placeholder initData uses.
	 */
	private void updateNotice(final String newnotice){
		showDialog("正在加载");
		IMGroupController.updateNotice(groupid, newnotice, new IMResultCallBack<String>() {
			
			@Override
			public void onSucceed(String s) {
				cancelDialog();
				notice=newnotice;
				groupinfo.groupnotice=newnotice;
				if(IMStringUtils.isNullOrEmpty(newnotice)){
					tv_notice.setText("暂无内容");
				}else{
					tv_notice.setText(newnotice);
				}
				toast("修改成功");
			}

			@Override
			public void onFailed(String errorMsg) {
				cancelDialog();
				toast(errorMsg);
			}
		});
	}

    /**
     * A false result from the controller counts as failure; the pin state and switch image change
     * only when the result is true.
     */
    private void updateTopStickyState(String groupid, final boolean sticky){
		IMMessageController.setGroupChatTopState(groupid, sticky, new IMResultCallBack<Boolean>() {
			@Override
			public void onSucceed(Boolean aBoolean) {
				if(aBoolean){
					ChatSettingGroupActivity.this.isSticky=sticky;
					iv_set_sticky.setImageResource(isSticky ? ChatManager.getInstance().getSkin().getSkinGlobal()
									  .getSwitchOn()
							: ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
				}else{
					toast("设置失败");
				}
			}

			@Override
			public void onFailed(String errorMsg) {
				toast(errorMsg);
			}
		});
	}
}
