/*
 * Shows a list of recommended group chats and lets the user open or join one. The list is fetched
 * again on every resume. The adapter's item-button callback branches on login state and on each
 * item's isjoin flag. Items already joined go straight to startChat. Other items go through
 * ChatJoinGroupManager, whose callbacks post messages to UIHandler; the handler then marks the row
 * as joined or shows the failure tip. startChat makes sure a local group record exists, inserting
 * and syncing one if needed, before it opens the chat screen. Any login-state notification
 * finishes the activity.
 */
package com.im.kernel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.im.core.api.controller.IMGroupController;
import com.im.core.api.observables.LoginStateObservable;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.SearchGroupInfo;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.syncinfo.SynchSingleGroupManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.SearchGroupAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.ChatJoinGroupManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomSingleButtonDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ChatRecommendGroupActivity extends BaseActivity{
	ListView lv_list;

	/**
	 * Message codes for UIHandler: the failure message carries the tip text in obj, and the
	 * success message carries the clicked list position in arg1.
	 */
	private static final int HANDLER_JOINGROUPFAILED = 0;
	private static final int HANDLER_JOINGROUPSUCCEED = 1;
	private Dialog mProcessDialog;

	ChatCustomSingleButtonDialog dialog;

	private SearchGroupAdapter recommendAdapter;

	/**
	 * The adapter is built on this same list instance, so it is refilled in place with
	 * clear/addAll rather than replaced, and click positions index straight into it.
	 */
	ArrayList<SearchGroupInfo> recommendGroups = new ArrayList<SearchGroupInfo>();

	private UIHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_recommend_group);
		setTitle("群聊推荐");
		LoginStateObservable.getInstance().addObserver(loginStateObserver);

		lv_list = (ListView) findViewById(R.id.lv_list);

		handler = new UIHandler(this);

		recommendAdapter = new SearchGroupAdapter(this, recommendGroups,
				new SearchGroupAdapter.SearchGroupItemButtonListener() {
					@Override
					public void onClicked(View v, final int position) {
						if (ChatManager.getInstance().isLogin()) {
							// "1" is the same value UIHandler writes after a successful join, so a
							// row joined during this session opens directly on the next click.
							if ("1".equals(recommendGroups.get(position).isjoin)) {
								startChat(recommendGroups.get(position));
							} else {
								new ChatJoinGroupManager(ChatRecommendGroupActivity.this.mContext,
								recommendGroups.get(position).groupid)
										.join(new com.im.kernel.manager.ChatJoinGroupManager.JoinGroupListener() {
											@Override
											public void succeed(String result) {
												startChat(recommendGroups
														.get(position));
												Message msg = handler
														.obtainMessage(HANDLER_JOINGROUPSUCCEED);
												msg.arg1 = position;
												handler.sendMessage(msg);
											}

											@Override
											public void failed(String reasonCode, String tipsContent) {
												Message msg = handler
														.obtainMessage(HANDLER_JOINGROUPFAILED);
												msg.obj = tipsContent;
												handler.sendMessage(msg);
											}
										});
							}
						} else {
							// When not logged in, no join is attempted; the search item itself is
							// handed to the preview screen as the "groupInfo" extra.
							Intent intent = new Intent(ChatRecommendGroupActivity.this,
									ChatGroupPreviewActivity.class);
							intent.putExtra("groupInfo", recommendGroups.get(position));
							startActivity(intent);
						}

					}
				});
		lv_list.setAdapter(recommendAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume means that coming back from the chat or preview screens
		// reloads the list and its join flags.
		getRecommendGroups();
	}

	@Override
	protected void onDestroy() {
		LoginStateObservable.getInstance().deleteObserver(loginStateObserver);
		super.onDestroy();
	}

	private void showRecommendData() {
		recommendAdapter.notifyDataSetChanged();

	}

	/**
	 * 跳转到群聊界面，跳转之前判断本地是否有需要加入的群信息
	 * 
	 * @param info
	 */
	private void startChat(final SearchGroupInfo info) {
		// A null query result means the group is not stored locally, so a record must be created
		// and synced before ChatActivity can use it.
		if (new ContactsDbManager(mContext).queryGroupInfo(info.groupid) == null) {// 本地无此群信息
			showDialog("正在获取群信息");
			// A minimal record is built from the search result (id, name, owner) and written
			// before the sync runs.
			insertGroup(info);
			// 同步群信息
			new SynchSingleGroupManager(mContext, info.groupid, new SynchSingleGroupManager.SynchListener() {

				@Override
				public void succeed(String result) {
					cancelDialog();
					// Reuses this activity's own launching intent, retargeted at ChatActivity, so
					// any extras it arrived with are forwarded along with group_id and group_name.
					Intent intent = getIntent();

					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("group_id", info.groupid);
					intent.putExtra("group_name", info.groupname);
					startActivity(intent);
				}

				@Override
				public void failed(String errorMsg) {
					cancelDialog();
					toast("获取群信息失败，请稍后重试");
				}
			}).execute();
		} else {// 本地有群的信息
			Intent intent = getIntent();

			intent.setClass(mContext, ChatActivity.class);
			intent.putExtra("group_id", info.groupid);
			intent.putExtra("group_name", info.groupname);
			startActivity(intent);
		}
	}

	private void insertGroup(SearchGroupInfo info) {
		GroupInfo group = new GroupInfo();
		group.groupid = info.groupid;
		group.attribute = "1";
		group.groupname = info.groupname;
		group.username = info.groupowner_imusername;
		new ContactsDbManager(this).inserGroupInfo(group);
	}

	private void showDialog(String msg) {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs. An empty message gives the default dialog with no text, and nothing is shown
		// once the activity is finishing.
		if (mProcessDialog == null || !mProcessDialog.isShowing()) {
			if (!IMStringUtils.isNullOrEmpty(msg)) {
				if (!isFinishing()) {
					mProcessDialog = IMUtils.showProcessDialog(mContext, msg);
					mProcessDialog.setCanceledOnTouchOutside(false);
				}
			} else {
				if (!ChatRecommendGroupActivity.this.isFinishing()) {
					mProcessDialog = IMUtils.showProcessDialog(mContext);
					mProcessDialog.setCanceledOnTouchOutside(false);
				}
			}
		}
	}

	private void cancelDialog() {
		// Does nothing if no dialog was ever created or it is already gone, so callers need not
		// track whether showDialog actually showed one.
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			mProcessDialog.cancel();
		}
	}

	private void toast(final String msg) {
		// Posting to the UI thread lets toast be called from callback or worker threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMUtils.showToast(ChatRecommendGroupActivity.this.mContext, msg);
			}
		});
	}

	private void getRecommendGroups() {
		// On failure the list is emptied and redrawn, so stale results from an earlier load are
		// not left on screen.
		IMGroupController.recommendGroups(ChatManager.getInstance().isLogin(), new IMResultCallBack<ArrayList<SearchGroupInfo>>() {
			@Override
			public void onSucceed(ArrayList<SearchGroupInfo> result) {
				recommendGroups.clear();
				recommendGroups.addAll(result);
				showRecommendData();
			}

			@Override
			public void onFailed(String resultBean) {
				recommendGroups.clear();
				showRecommendData();
			}
		});
	}


	/**
	 * 显示单按钮的提示对话框.
	 *
	 * @param message
	 *            提示信息.
	 */
	public void showTipsDialog(final String message) {


		// Dismissing and dropping the previous tip dialog keeps at most one open at a time.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new ChatCustomSingleButtonDialog(mContext, message, "确定");
		dialog.setDialogClickListener(new ChatCustomSingleButtonDialog.OnCustomDialogClickListener() {

			@Override
			public void onRightClick(ChatCustomSingleButtonDialog customDialog) {
				if (null != customDialog) {
					customDialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * The activity is held only through a weak reference, so queued messages do not keep a
	 * destroyed activity alive. Messages that arrive after it has been collected are dropped.
	 */
	private static class UIHandler extends Handler{

		WeakReference<ChatRecommendGroupActivity> reference;
		UIHandler(ChatRecommendGroupActivity activity){
			this.reference = new WeakReference<ChatRecommendGroupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatRecommendGroupActivity activity = reference.get();
			if(activity != null){
				switch (msg.what) {

					case HANDLER_JOINGROUPFAILED:
						activity.cancelDialog();
						activity.showTipsDialog((String) msg.obj);
						break;
					case HANDLER_JOINGROUPSUCCEED:
						// arg1 is the position captured at click time, and it is applied to
						// whatever the list holds when the message is handled.
						activity.recommendGroups.get(msg.arg1).isjoin = "1";
						activity.recommendAdapter.notifyDataSetChanged();
						activity.cancelDialog();
						activity.toast("加入成功");
						break;
					default:
						break;
				}
			}
		}
	}

	
	/**
	 * update finishes the screen on any notification from the login-state observable, whatever
	 * data it carries.
	 */
	private Observer loginStateObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			finish();
		}
	};
	
}
