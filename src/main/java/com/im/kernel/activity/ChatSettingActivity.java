/*
 * Drives the settings screen of a one-to-one chat, which may be an ordinary chat or one with a
 * business. The peer's username, optional business info and chat object come from the launching
 * intent. On each resume, the activity reloads the contact from the local database and redraws the
 * avatar, name and the star, blacklist and sticky toggles. Blacklist and star requests go out
 * through ChatManager's send-callback manager, and their results return through detailObserver,
 * which is registered in onResume and removed in onPause. The sticky toggle uses a direct
 * callback, and a user-invalid state query is routed through UIHandler to show a blocking dialog.
 */
package com.im.kernel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.api.configs.IMUIConfigs;
import com.im.api.view.ChatFilesView;
import com.im.core.api.controller.IMContactsController;
import com.im.core.api.controller.IMMessageController;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.entity.RemarksNameInfo;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.ChatCustomDialog;
import com.zalnelia.app.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Clicks from every row and toggle are handled in the single onClick method.
 */
public class ChatSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message code shared by getUserState, which posts it, and UIHandler, which turns it into the
	 * user-invalid dialog.
	 */
	private static final int WHAT_SHOW_USER_INVAILID = 108;
	private View rl_files;
    /**
     * Non-null only for business conversations; it sets isbusiness and forms part of the database
     * key and of getUserkey.
     */
    ChatBusinessInfo businessInfo;
	private RelativeLayout chatMessageRL;
	private LinearLayout ll_header_left;
    /**
     * Passed unchanged to the chat-record activities started from onClick.
     */
    private IMChat chat;
	private View ll_record_file;
	private View ll_record_media;
	private View ll_record_link;
	private ImageView iv_headlogo;
	private ImageView iv_addlogo;
	private ImageView iv_checkbox;
	private ImageView iv_set_sticky;
	private TextView tv_business;
	ChatFilesView chatFilesView;
	private TextView tv_name;
	private String username, nickname = "";
	String name;
	/**
	 * Cached copies of the contact record; the click handlers send the opposite of these values.
	 */
	private boolean isStar;
	private boolean isBlacklist;
	private boolean isSticky;
	/**
	 * Single progress dialog shared by all requests; showDialog will not open a second one while
	 * this one is showing.
	 */
	private Dialog mProcessDialog;
	private View rv_add_blacklist;
	/**
	 * Created in onCreate before any data load, because getUserState in onResume posts to it.
	 */
	private UIHandler handler;
	/**
	 * Kept so that showUserInvalidDialog can tell whether its dialog is already on screen.
	 */
	private AlertDialog qunDialog;
	boolean isbusiness = false;
	/**
	 * The contact's IM name, falling back to username; star and sticky requests are sent for this
	 * name.
	 */
	private String imUserName;
	/**
	 * Reloaded from the database on every resume and after a star change, so it reflects the
	 * stored record.
	 */
	private Contacts imContactInfo;
	private ContactsDbManager db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_activity_chat_setting);
		setLeft("");
		setTitle("聊天信息");
		handler = new UIHandler(this);
		getIntents();
		initViews();
		registerListener();
	}

	/**
	 * Posts to the UI thread so the observer callback can call it safely; it closes the progress
	 * dialog, redraws the blacklist switch from the given flag and shows the toast.
	 */
	private void toastAndSetCheckBox(final String msg,
			final boolean isBlacklist) {
		runOnUiThread(new Runnable() {
			public void run() {
				cancelDialog();
				setBlackListCheckBox(isBlacklist);
				IMUtils.showToast(ChatSettingActivity.this, msg);
			}
		});
	}

	/**
	 * The peer's name is read from the "form" extra, while chat-record screens receive it under
	 * "from".
	 */
	private void getIntents() {
		this.username = getIntent().getStringExtra("form");
		this.businessInfo = (ChatBusinessInfo) getIntent()
				.getSerializableExtra("businessInfo");
		this.chat = (IMChat)getIntent().getSerializableExtra("chat");
		isbusiness = businessInfo != null;
	}

	/**
	 * Both switches start in the off image until initDatas applies the stored state; other rows
	 * are shown or hidden from the UI config flags.
	 */
	private void initViews() {
		chatMessageRL = (RelativeLayout) findViewById(R.id.chat_group_chat_message_rl);
		ll_record_file = findViewById(R.id.ll_record_file);
		ll_record_media = findViewById(R.id.ll_record_media);
		ll_record_link = findViewById(R.id.ll_record_link);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);

		iv_headlogo = (ImageView) findViewById(R.id.iv_headlogo);
		iv_addlogo = (ImageView) findViewById(R.id.iv_addlogo);
		iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);//设置黑名单
		iv_set_sticky = (ImageView) findViewById(R.id.iv_set_sticky);//置顶聊天
		iv_checkbox.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
		iv_set_sticky.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
		tv_name = (TextView) findViewById(R.id.tv_name);

		tv_business = (TextView) findViewById(R.id.tv_business);
		rv_add_blacklist = findViewById(R.id.rv_add_blacklist);
		rl_files = findViewById(R.id.rl_files);
		View logRecordsView = findViewById(R.id.ll_local_records);
		View moreRecordsView = findViewById(R.id.tv_more_records);
		final IMUIConfigs imuiConfigs = ChatManager.getInstance().getImuiConfigs();
		if(imuiConfigs.isSupportBlackList()) {
			rv_add_blacklist.setVisibility(View.VISIBLE);
		}else{
			rv_add_blacklist.setVisibility(View.GONE);
		}
		if(imuiConfigs.isNotSupportChatListSticky()){//聊天列表置顶
						findViewById(R.id.rv_set_sticky).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rv_set_sticky).setVisibility(View.VISIBLE);
		}

		if (imuiConfigs.isUseLocalChatRecord()){
			logRecordsView.setVisibility(View.VISIBLE);
			moreRecordsView.setVisibility(View.VISIBLE);
		}else {
			logRecordsView.setVisibility(View.GONE);
			moreRecordsView.setVisibility(View.GONE);
		}

		// The files row gets a listener only when the config supplies a ChatFilesView, so the
		// rl_files click branch always has a non-null view.
		chatFilesView = imuiConfigs.getChatFilesView();
		if(chatFilesView == null){
			rl_files.setVisibility(View.GONE);
		} else {
			rl_files.setVisibility(View.VISIBLE);
			rl_files.setOnClickListener(this);

		}
	}

	@Override
	protected void onResume() {
		// The observer is added before the data is loaded so that results of requests made from
		// this screen reach it; onPause removes it, and results arriving while the screen is
		// paused are not seen.
		super.onResume();
		ChatManager.getInstance().getChatSendCallBackManager().addObserver(detailObserver);
		initDatas();
		fillDatas();

	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatManager.getInstance().getChatSendCallBackManager().deleteObserver(detailObserver);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Business contacts are stored under a composite key: businessId 12 and username "abc" give
	 * "12|abc". A missing record is replaced by an empty Contacts holding the username, so later
	 * field reads never meet null.
	 */
	private void initDatas() {
		db = new ContactsDbManager(this);
		if (isbusiness)
			imContactInfo = db.queryUserInfo(businessInfo.businessId + "|"
					+ this.username);
		else
			imContactInfo = db.queryUserInfo(username);
		if (imContactInfo == null) {
			imContactInfo = new Contacts();
			imContactInfo.imusername = username;
		}
		boolean isFriend = "我的好友".equals(imContactInfo.relationship);
		// The add-to-group icon is shown only in non-business chats and only when the config
		// allows creating groups.
		if ((!ChatManager.getInstance().getImuiConfigs()
				.isNotSupportCreateGroup()) && (!isbusiness)) {
			iv_addlogo.setVisibility(View.VISIBLE);
		} else
			iv_addlogo.setVisibility(View.GONE);
		if (!isbusiness) {
			tv_business.setVisibility(View.GONE);
		} else {
			tv_business.setVisibility(View.VISIBLE);
			// An empty business name falls back to the default label text.
			tv_business.setText("咨询:"
					+ (IMStringUtils.isNullOrEmpty(businessInfo.businessName)?"店铺":
							businessInfo.businessName));
		}

		// Stored flags are integers, and only the value 1 counts as starred or sticky.
		isStar = imContactInfo.focus == 1 ? true : false;
		isBlacklist = ("黑名单".equals(imContactInfo.relationship));
		isSticky = imContactInfo.sticky == 1;
		// setStarFriend queries the database again and sets the header star icon from that fresh
		// record.
		setStarFriend();

		setBlackListCheckBox(isBlacklist);
		setStickyCheckBox(isSticky);
		// A record without an IM name takes the intent's username, so imUserName is never left
		// empty when username is set.
		if (IMStringUtils.isNullOrEmpty(imContactInfo.imusername))
			imContactInfo.imusername = username;
		imUserName = imContactInfo.imusername;
		getUserState();
	}

	/**
	 * Also used after a successful star change, so it re-reads the contact instead of trusting the
	 * cached flags. The header star is visible only when the relationship marks the peer as a
	 * friend and the chat is not a business one.
	 */
	private void setStarFriend() {
		if (isbusiness)
			imContactInfo = db.queryUserInfo(businessInfo.businessId + "|"
					+ this.username);
		else
			imContactInfo = db.queryUserInfo(username);
		if (imContactInfo == null) {
			imContactInfo = new Contacts();
			imContactInfo.imusername = username;
		}
		boolean isFriend = "我的好友".equals(imContactInfo.relationship);

		isStar = imContactInfo.focus == 1 ? true : false;
		isBlacklist = ("黑名单".equals(imContactInfo.relationship));
		if (isFriend && !isbusiness) {
			baseLayout.ll_header_right.setVisibility(View.VISIBLE);
			this.setRight1Drawable(isStar ? ChatManager.getInstance().getSkin().getSkinGlobal().getFriendStarSettingOnResId() : ChatManager.getInstance().getSkin().getSkinGlobal().getFriendStarSettingOffResId());
		} else {
			baseLayout.ll_header_right.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void handleHeaderEventRight1(View v) {
		if (!isbusiness) {
			super.handleHeaderEventRight1(v);
			FUTAnalytics.trackEvent("顶部-星标-icon", new HashMap<String, String>());
			showDialog(isStar ? "正在取消星标" : "正在设置星标");
			ChatManager.getInstance().getChatSendCallBackManager().setStarMark(imUserName,!isStar);
		}
	}

	@Deprecated
	private static class MarkStar extends AsyncTask<Integer, Void, RemarksNameInfo> {
		boolean markOperation;
		WeakReference<ChatSettingActivity> activity;

		MarkStar(ChatSettingActivity activity) {
			this.activity = new WeakReference<ChatSettingActivity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.get().showDialog(
					activity.get().isStar ? "正在取消星标" : "正在设置星标");
		}

		@Override
		protected RemarksNameInfo doInBackground(Integer... params) {
			// A first parameter of 1 means marking rather than unmarking, which picks the toast
			// text.
			markOperation = params[0] == 1;
			ChatSettingActivity activity = this.activity.get();
			return null;
		}

		@Override
		protected void onPostExecute(RemarksNameInfo result) {
			ChatSettingActivity activity = this.activity.get();
			if (null != activity) {
				if (null != result && result.data) {
					activity.setStarFriend();
					IMUtils.showToast(activity,
							markOperation ? "标星成功" : "取消星标");
				}
				activity.cancelDialog();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * The header is re-read from the database only on success; the progress dialog is closed in
	 * both cases.
	 */
	void onStarMarkResult(final boolean succeed, final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(succeed){
					setStarFriend();
					IMUtils.showToast(mContext, msg);
				}

				cancelDialog();
			}
		});
	}


	/**
	 * Only redraws the image; the isBlacklist field is left to the caller.
	 */
	private void setBlackListCheckBox(boolean isBlackList) {
		if (isBlackList)
			iv_checkbox.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
		else
			iv_checkbox.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
	}


	/**
	 * Unlike the blacklist setter, this also stores the flag, so the next sticky click sends the
	 * opposite value.
	 */
	private void setStickyCheckBox(boolean isblackList) {
		isSticky = isblackList;
			if (isblackList)
				iv_set_sticky.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOn());
			else
				iv_set_sticky.setImageResource(ChatManager.getInstance().getSkin().getSkinGlobal().getSwitchOff());
	}

	/**
	 * Name and avatar are left untouched when no username was passed.
	 */
	private void fillDatas() {
		if (!IMStringUtils.isNullOrEmpty(username))
			setData();
	}

	private void setData() {
		// The display name is truncated by setName before it is shown.
		this.setName(NickNameUtil.getNickName(imContactInfo));
		ImageUtils.showAvatar(this, imContactInfo.avatar, ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),iv_headlogo);
	}

	private void registerListener() {
		chatMessageRL.setOnClickListener(this);
		ll_header_left.setOnClickListener(this);
		iv_addlogo.setOnClickListener(this);
		iv_headlogo.setOnClickListener(this);
		iv_checkbox.setOnClickListener(this);
		iv_set_sticky.setOnClickListener(this);
		ll_record_file.setOnClickListener(this);
		ll_record_media.setOnClickListener(this);
		ll_record_link.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_group_chat_message_rl) {// 查找聊天记录
			Intent mIntent;
			// Config chooses between the local records screen and the server-backed message list.
			if (ChatManager.getInstance().getImuiConfigs().isUseLocalChatRecord()){
				mIntent = new Intent(this,IMChatRecordsActivity.class);
			}else {
				mIntent = new Intent(this, ChatMessagesActivity.class);
			}
			mIntent.putExtra("from", username);
			mIntent.putExtra("businessinfo", businessInfo);
			mIntent.putExtra("sendto", ChatInit.getImusername());
			mIntent.putExtra("chat",chat);
			mIntent.putExtra("chat_type", "chat_single");
			startActivity(mIntent);
		} else if (v.getId() == R.id.ll_record_file) {//文件
			Intent mIntent = new Intent(this, IMChatRecordsActivity.class);
			mIntent.putExtra("from", username);
			mIntent.putExtra("businessinfo", businessInfo);
			mIntent.putExtra("sendto", ChatInit.getImusername());
			mIntent.putExtra("chat",chat);
			mIntent.putExtra("chat_type", "chat_single");
			mIntent.putExtra("page", 2);
			startActivity(mIntent);
		} else if (v.getId() == R.id.ll_record_media) {//图片
			Intent mIntent = new Intent(this, IMChatRecordsActivity.class);
			mIntent.putExtra("from", username);
			mIntent.putExtra("businessinfo", businessInfo);
			mIntent.putExtra("sendto", ChatInit.getImusername());
			mIntent.putExtra("chat",chat);
			mIntent.putExtra("chat_type", "chat_single");
			mIntent.putExtra("page", 1);
			startActivity(mIntent);
		} else if (v.getId() == R.id.ll_record_link) {//链接
			Intent mIntent = new Intent(this, IMChatRecordsActivity.class);
			mIntent.putExtra("from", username);
			mIntent.putExtra("businessinfo", businessInfo);
			mIntent.putExtra("sendto", ChatInit.getImusername());
			mIntent.putExtra("chat",chat);
			mIntent.putExtra("chat_type", "chat_single");
			mIntent.putExtra("page", 3);
			startActivity(mIntent);
		} else if (v.getId() == R.id.ll_header_left) {// 返回
			finish();
		} else if (v.getId() == R.id.iv_addlogo) {// 加群
			if (!isbusiness) {
				Intent intent = new Intent();
				intent.setClass(ChatSettingActivity.this,
						ChatGroupMemberAddActivity.class);
				intent.putExtra("username", username);
				startActivity(intent);
			}

		} else if (v.getId() == R.id.iv_headlogo) {// 头像
			if (!isbusiness) {
					ChatManager.getInstance().getImuiInterfaces().startUserDetailActivity(this, username);
			} else {
				ChatManager.getInstance().getImuiInterfaces().startBusinessContactDetailActivity(this, username, businessInfo.businessId, businessInfo.businessType);
			}
		} else if (v.getId() == R.id.iv_checkbox) {// 屏蔽

			// Without a network, no request is sent and the switch is redrawn with the unchanged
			// state.
			if (!IMUtils.isNetworkAvailable(mContext)) {
				toastAndSetCheckBox("无网络连接，请检查网络设置", isBlacklist);
				return;
			}
			// Removal from the blacklist happens at once, while adding first needs confirmation in
			// a dialog; both results come back through detailObserver.
			if (isBlacklist) {
				FUTAnalytics.trackEvent("举报并拉黑-关-", new HashMap<String, String>());
				if (isbusiness)
					ChatManager
							.getInstance()
							.getChatSendCallBackManager()
							.deleteBusinessBuddy(username, businessInfo.businessId,
									businessInfo.businessType);
				else
					ChatManager.getInstance().getChatSendCallBackManager().deletebuddy(username);
				showDialog("正在移除黑名单");
			} else {
				FUTAnalytics.trackEvent("举报并拉黑-开-", new HashMap<String, String>());
				final ChatCustomDialog commonDialog = new ChatCustomDialog(this,
						"提示", "加入黑名单后你将不再收到对方的消息,确定把TA加入黑名单?", "取消", "确定");
				commonDialog
						.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

							@Override
							public void onRightClick(ChatCustomDialog dialog) {
								if (isbusiness)
									ChatManager
											.getInstance()
											.getChatSendCallBackManager()
											.moveToBusinessBlackList(username,
													businessInfo.businessId,
													businessInfo.businessType);
								else
									ChatManager
											.getInstance()
											.getChatSendCallBackManager()
											.moveToBlackList(username);
								commonDialog.dismiss();
								showDialog("正在添加黑名单");
							}

							@Override
							public void onLeftClick(ChatCustomDialog dialog) {
								commonDialog.dismiss();
							}
						});
				commonDialog.show();
			}
		} else if (v.getId() == R.id.iv_set_sticky) {
			//置顶当前聊天
			updateTopStickyState(imUserName,!isSticky);
		}else if (v.getId() == R.id.rl_files)
		{
			// Passes the per-conversation key built by getUserkey.
			chatFilesView.startChatFilesActivity(this,getUserkey());
		}
		super.onClick(v);
	}

	/**
	 * Own name "me" with peer "bob" gives "me_bobchat_"; with businessId 7 it gives
	 * "me_7_bobchat_".
	 */
	private String getUserkey() {
		if (businessInfo == null) {
			return ChatInit.getImusername() + "_" + username + "chat_";
		}
		return ChatInit.getImusername()+ "_" + businessInfo.businessId + "_" + username + "chat_";
	}


	@SuppressWarnings("deprecation")
	private void showDialog(String message) {
		if (mProcessDialog != null && mProcessDialog.isShowing()) {
			return;
		}
		if (!IMStringUtils.isNullOrEmpty(message)) {
			if (!isFinishing())
				mProcessDialog = IMUtils.showProcessDialog(mContext, message);
		} else {
			if (!isFinishing())
				mProcessDialog = IMUtils.showProcessDialog(mContext, "正在加载");
		}
		if (mProcessDialog != null)
		mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
	}

	/**
	 * Safe to call when no dialog was ever created; it does nothing then.
	 */
	private void cancelDialog() {
		if (mProcessDialog != null && mProcessDialog.isShowing())
			mProcessDialog.cancel();
	}

	/**
	 * Returns the text after the first colon, so "a:b" gives "b"; without a colon, indexOf returns
	 * -1 and the whole string is returned.
	 */
	private String getNickname(String str) {
		try {
			return str.substring(str.indexOf(":") + 1, str.length());
		} catch (Exception e) {
			return str;
		}
	}

	/**
	 * The argument must be non-null. Names of four or more characters are cut to three plus an
	 * ellipsis, so "Alexander" becomes "Ale...".
	 */
	private void setName(String str) {
		if (str.length() < 4)
			tv_name.setText(str);
		else
			tv_name.setText(str.substring(0, 3) + "...");
	}

	/**
	 * Only one such dialog is shown at a time; it cannot be cancelled by touch or back, so only
	 * its OK button dismisses it.
	 */
	public void showUserInvalidDialog(String msg) {
		if (qunDialog == null || !qunDialog.isShowing()) {
			View rootView = LayoutInflater
					.from(ChatSettingActivity.this).inflate(
							R.layout.imchat_dialog_chat_alert, null);
			TextView msgTv = (TextView) rootView
					.findViewById(R.id.dialog_alert_message);
			TextView okTv = (TextView) rootView
					.findViewById(R.id.dialog_alert_ok);
			msgTv.setText(msg);
			qunDialog = new AlertDialog.Builder(ChatSettingActivity.this).create();
			qunDialog.setView(rootView, 0, 0, 0, 0);

			okTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					qunDialog.dismiss();
				}
			});
			qunDialog.setCanceledOnTouchOutside(false);
			qunDialog.setCancelable(false);
			qunDialog.show();
		}
	}

	/**
	 * Expects a String map with "command", "result" and "resultMsg" keys. Blacklist add and remove
	 * update the flag, redraw the switch and navigate away. "setFocus" forwards the star result, a
	 * missing command reports failure with the old state, and other commands are ignored.
	 */
	private Observer detailObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			Map<String, String> dateMap = (Map<String, String>) data;
			String command = dateMap.get("command");
			String result = dateMap.get("result");
			String resultMsg = dateMap.get("resultMsg");
			if (null != command) {
				if ("movetoteam".equals(command)) {
					isBlacklist = true;
					toastAndSetCheckBox("添加成功", isBlacklist);
					ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(mContext);
				} else if ("deletebuddy".equals(command)) {
					isBlacklist = false;
					toastAndSetCheckBox("删除成功", isBlacklist);
					ChatManager.getInstance().getImuiInterfaces().jumpChatOrTabActivity(mContext);
				} else if ("setFocus".equals(command)) {// 关注/取消关注
					onStarMarkResult("succeed".equals(result), resultMsg);
				}
			} else {
				toastAndSetCheckBox("操作失败请重试", isBlacklist);
			}
		}

	};

	/**
	 * Holds the activity weakly and drops messages once it is gone or finishing, so a late reply
	 * cannot show a dialog on a dead screen.
	 */
	private static class UIHandler extends Handler {

		WeakReference<ChatSettingActivity> reference;

		UIHandler(ChatSettingActivity activity) {
			this.reference = new WeakReference<ChatSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatSettingActivity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
					case WHAT_SHOW_USER_INVAILID:
						Integer state = (Integer) msg.obj;
						// The state code is turned into text by the UI interfaces; an empty text
						// means no dialog is shown.
						String message = ChatManager.getInstance().getImuiInterfaces().showUserInvalidMessage(state);
						if (!IMStringUtils.isNullOrEmpty(message))
							activity.showUserInvalidDialog(message);
						break;
				}
			}
		}
	}

	/**
	 * 置顶聊天
	 *
	 * @param imusername  im用户名称
	 * @param topsticky 是否置顶
	 */
	private void updateTopStickyState(String imusername, final boolean topsticky){
		// The switch changes only when the callback reports true; a false result just closes the
		// dialog, and a failure shows its message as a toast.
		showDialog("正在加载");
		IMMessageController.setSingleChatTopState(imusername,topsticky,new IMResultCallBack<Boolean>() {
			@Override
			public void onSucceed(Boolean result) {
				cancelDialog();
				if(result){
					setStickyCheckBox(topsticky);
				}
			}

			@Override
			public void onFailed(String msg) {
				cancelDialog();
				IMUtils.showToast(ChatSettingActivity.this, msg);
			}
		});
	}


	private void getUserState(){
		// Success is handed to UIHandler so that the dialog is shown through its message queue;
		// failures are ignored and no dialog appears.
		IMContactsController.getUserInvalidState(username, new IMResultCallBack<Integer>() {
			@Override
			public void onSucceed(Integer result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = WHAT_SHOW_USER_INVAILID;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailed(String msg) {

			}
		},this);
	}

}
