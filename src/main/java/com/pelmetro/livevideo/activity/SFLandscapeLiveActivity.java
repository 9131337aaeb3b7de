/*
 * Runs a landscape live broadcast from a room described by the launching Intent, pushing either
 * camera video or a screen capture with a floating camera window to the room's rtmp url through a
 * TXLivePusher. onCreate binds views, fills in room info, checks the url and starts the camera
 * preview; startLive or the screen start button then begins pushing and starts a one-second Timer
 * whose ticks, like the chat socket events SFChatView forwards, are handled on messageHandler. The
 * fields liveState, pusherActive, screenMode and streamReady are shared by the pause, privacy and
 * mode switches and by the lifecycle callbacks, which pause or resume the pusher according to
 * them. Banner stickers, the added-person count, the live's end and location-checked projects are
 * sent to the server with HttpClient2, and results are announced through the chat view.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.livevideo.model.RewardUser;
import com.zalnelia.app.base.view.CommonDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseFragmengActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.model.LiveConfig;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.LocationEntity;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.ModifyLiveResponse;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.model.RewardListResponse;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.fragments.BaseNumDialogFragment;
import com.pelmetro.livevideo.screen.FloatingCameraView;
import com.pelmetro.livevideo.screen.PopupFloatingView;
import com.pelmetro.livevideo.utils.AppCache;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ListParameterizedType;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.LocationHelper;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.MediaHelper;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.RewardApi;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.pelmetro.livevideo.view.LiveBannerView;
import com.pelmetro.livevideo.view.LiveHorizontalAddBannerView;
import com.pelmetro.livevideo.view.MarqueeTextView;
import com.pelmetro.livevideo.view.RewardPopup;
import com.pelmetro.livevideo.view.RewardView;
import com.pelmetro.livevideo.view.SFChatView;
import com.pelmetro.livevideo.view.SharePopup;
import com.pelmetro.livevideo.view.VerticalSeekBar;
import com.google.gson.Gson;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 横屏直播界面 - 支持正常模式和投屏直播模式
 */
public class SFLandscapeLiveActivity extends BaseFragmengActivity implements DialogUtils.ExitDialogListener, LocationHelper.LocationCallback, SFChatView.ChatListener, VerticalSeekBar.OnVerticalSeekBarChangeListener, ITXLivePushListener {

	private CustomRoundImageView hostImage;
	private TextView hostNameText, onlineNumText, timeText;
	private MarqueeTextView liveTitleText;
	private TextView guidelineText;
	private ImageView closeButton, changeTypeButton, pauseButton, liveLogoView;
	private TXCloudVideoView playerView;
	/**
	 * Non-null only between startTimer and stopTimer; startTimer returns early while it is set, so
	 * there is never more than one ticker.
	 */
	private Timer timer;
	private SFChatView chatView;
	private TimerTask timerTask;
	private Button startLiveButton, startLiveScreenButton;
	private TextView countDownText;
	private FloatingCameraView screenRecorder;
	private PopupFloatingView floatingWindow;
	private ImageView popupCameraButton, popupPrivacyButton;
	private Button privacyButton;
	/**
	 * Read from the "livedetail" extra in onCreate before any view is bound, because bindViews,
	 * initLiveInfo and most click handlers read its flags and ids.
	 */
	private LiveRoomInfo liveDetail;
	private LiveConfig systemConfig;
	private TXLivePusher livePusher;
	private TXLivePushConfig pushConfig;
	private LinearLayout beautyLayout;
	private VerticalSeekBar beautySeekBar, whiteningSeekBar;
	private TextView beautyValueText, whiteningValueText, projectText;
	LinearLayout recommendLayout, beautyEntryLayout, cameraSwitchLayout, shareLayout, moreLayout;
	private LinearLayout morePopLayout;
	LiveBannerView bannerView;
	LiveHorizontalAddBannerView addBannerView;
	private RelativeLayout rootLayout;
	private TextView rewardText;
	private ImageView redPacketIcon;
	private Button addButton;
	RewardView rewardView;
	private SharePopup shareDialog;
	private LocationHelper locationHelper;
	ScaleGestureDetector zoomDetector;
	RecommendDialog recommendDialog;

	String rtmpUrl = "";
	private boolean dashLineOn;
	/**
	 * True while the pusher sends a screen capture instead of the camera; startLive forces it
	 * false, switchScreenMode flips it, and onPause, onStop and the home-key receiver skip their
	 * pausing when it is true.
	 */
	boolean screenMode = false;
	/**
	 * Set true by startPushing and false when the url check fails or showErrorAndStop runs; pusher
	 * pause and resume calls elsewhere run only while it is true.
	 */
	private boolean streamReady;
	/**
	 * Counts timer ticks and is not reset when the timer restarts after the home key, so seconds
	 * spent in the background are not added to the shown time.
	 */
	private int elapsedSeconds = 0;
	private boolean inBackground = false;
	/**
	 * Set when the activity object is built; the start handlers subtract it from the current time
	 * to get liveStartSeconds.
	 */
	private long startTime = System.currentTimeMillis();
	private long liveStartSeconds = 0;
	/**
	 * onlineCount is the raw count the socket reports; baseCount is the server offset added when
	 * the room shows a scaled count.
	 */
	private int onlineCount = 0, baseCount = 0;
	/**
	 * Beauty and whitening start at 5 unless the Intent supplies values; onProgressChanged ignores
	 * progress above 9, and all four values are always passed together to setBeautyFilter.
	 */
	private int beautyLevel = 5, beautyType = 0, whiteningLevel = 5, ruddyLevel = 2;
	private boolean frontCamera = false;
	private int videoQuality = 3;
	private boolean adjustBitrate = true;
	private boolean adjustResolution = false;
	/**
	 * Camera zoom position, moved by adjustZoom in steps of 2 between 0 and about the pusher's
	 * maximum.
	 */
	int zoomLevel = 0;
	private float pinchScale = 1.0f;
	/**
	 * False while privacy mode is on, meaning togglePrivacyMode has paused the pusher; togglePause
	 * and onResume read it to avoid resuming a hidden stream.
	 */
	private boolean pusherActive = true;
	/**
	 * 1 before pushing starts, 2 while live and 3 while the user has paused; togglePause switches
	 * between 2 and 3 and leaves 1 alone.
	 */
	private int liveState = 1;
	/**
	 * currentProject is the project validateProject checks; pendingProject is the one last
	 * validated or chosen to stop, and stopProjectLocation sends that one.
	 */
	private LiveProject currentProject, pendingProject;
	/**
	 * Latest fix from LocationHelper, read by validateProject for the lat and lon parameters.
	 */
	private LocationEntity location;
	private LinearLayout sendRedPacketLayout, bannerViewLayout, moreGuidelineLayout;
	private ImageView closeMorePopButton, beautyCloseButton;

	// 登录成功后只做一次实景直播认证
	private boolean firstLogin = true;

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper; timer ticks
	 * and socket events both reach the UI through it. Codes: 1 tick, 2 and 3 project location
	 * start and stop, 1004 socket open, 1005 socket reply, 1006 heartbeat.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 2 and 3 are posted by the recommend dialog's callbacks after they set
			// currentProject or pendingProject.
			if (2 == msg.what) {
				startLocation();
			} else if (3 == msg.what) {
				stopProjectLocation(true);
			} else if (1 == msg.what) {
				// 每秒计时
				if (!screenMode) {
					// The countdown text must hold an integer. Starting from "3", ticks show 2 and
					// 1 and the third tick hides it; later ticks read "1" again and keep it
					// hidden.
					int countDown = Integer.parseInt(countDownText.getText().toString());
					if (countDown == 1) {
						countDownText.setVisibility(View.GONE);
					} else {
						countDownText.setVisibility(View.VISIBLE);
						countDownText.setText("" + (countDown - 1));
					}
				}
				elapsedSeconds++;
				// The time limit counts from when the page opened, not from when the live started.
				// Seconds spent before pressing start are taken off the budget. For example, if
				// Constants2.liveTimeLeft were 7,200,000 ms and the start came 60 s after
				// opening, the live would end on tick 7140. When it ends, the server is told the
				// live is over, but only if there is a zhiboid.
				if (elapsedSeconds < Constants2.liveTimeLeft / 1000L - liveStartSeconds) {
					timeText.setText(CommonUtils.formatDuration(elapsedSeconds));
				} else {
					if (liveDetail != null && !CommonUtils.isEmpty(liveDetail.zhiboid)) {
						DialogUtils.requestBuildVod(liveDetail.zhiboid);
					}
					showErrorAndStop("预约时间已到,直播即将结束!");
				}
			} else if (1004 == msg.what) {
				// chatView is handed this handler in startLive: the socket opening (1004) logs in
				// and the heartbeat timer (1006) sends a heartbeat.
				chatView.sendLogin();
			} else if (1005 == msg.what) {
				// For code 1005 the message object is the parsed socket reply.
				LoginResponse2 response = (LoginResponse2) msg.obj;
				if ("10000".equals(response.code) && response.data != null && !CommonUtils.isEmpty(response.data.type)) {
					if (response.data.type.equals("statisticResponse")) {
						// 在线人数
						if ("0".equals(liveDetail.isTest)) {
							onlineNumText.setVisibility(View.VISIBLE);
						} else {
							onlineNumText.setVisibility(View.GONE);
						}
						onlineCount = Integer.parseInt(response.data.content.get(0).personCount);
						// When isBoom is not "0", the first rule whose range [concurrenceLow,
						// concurrenceUpper) holds the raw count decides the display: base + count
						// × multiple + rule base. With baseCount 100, 12 online and a rule 10–50,
						// multiple 3, base 20, the text is 156人. If rules exist but none matches,
						// the returns leave the previous text.
						if (!"0".equals(liveDetail.isBoom)) {
							baseCount = Integer.parseInt(response.data.content.get(0).countBase);
							if (systemConfig.onLineUserRules != null && systemConfig.onLineUserRules.size() > 0) {
								for (int i = 0; i < systemConfig.onLineUserRules.size(); i++) {
									if (onlineCount >= Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceLow)
											&& onlineCount < Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceUpper)) {
										// The int sums are evaluated left to right before "人" is
										// appended, so the number shown is the arithmetic total,
										// not a string join.
										onlineNumText.setText(baseCount
												+ onlineCount * Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceMultiple)
												+ Integer.parseInt(systemConfig.onLineUserRules.get(i).concurrenceBase) + "人");
										return;
									}
								}
								return;
							}
							onlineNumText.setText(onlineCount + "人");
						} else {
							onlineNumText.setText(onlineCount + "人");
						}
					} else if (response.data.type.equals("stickerResponse")) {
						// A sticker reply carries the banner change in its first content item; it
						// is copied into a StickerInfo and applied locally without a server call.
						if (bannerView != null) {
							StickerInfo sticker = new StickerInfo();
							sticker.stickerMode = response.data.content.get(0).stickerMode;
							sticker.stickerPictureUrl = response.data.content.get(0).stickerPictureUrl;
							sticker.stickerAction = response.data.content.get(0).stickerAction;
							sticker.id = response.data.content.get(0).stickerID;
							bannerView.updateSticker(sticker);
						}
					} else {
						// Every other reply type is handed to the chat view; only the host's own
						// first loginResponse with a token also starts the one-time real-scene
						// check below.
						chatView.onSocketMessage(response);
						if (firstLogin && response.data.type.equals("loginResponse")
								&& response.userId.equals(Constants2.loginUserId) && !CommonUtils.isEmpty(response.data.token)) {
							firstLogin = false;
							// The check applies only to rooms whose isFixed is "1" and needs fine
							// location permission; location starts only if projectJson parses to a
							// project with both a name and a code.
							if ("1".equals(liveDetail.isFixed)) {
								if (ContextCompat.checkSelfPermission(SFLandscapeLiveActivity.this,
										"android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
									requestLocation();
									if (!CommonUtils.isEmpty(liveDetail.projectJson)) {
										currentProject = new Gson().fromJson(liveDetail.projectJson, LiveProject.class);
										if (currentProject != null && !CommonUtils.isEmpty(currentProject.projName)
												&& !CommonUtils.isEmpty(currentProject.newCode)) {
											startLocation();
										}
									}
								} else {
									ToastUtils.showToast(activityContext, "无法获取位置，实景直播认证失败");
								}
							}
						}
					}
				} else if ("10005".equals(response.code)) {
					// After code 10005 the heartbeat is stopped and the live is ended through
					// showErrorAndStop.
					showErrorAndStop("您已在其他手机登录,如非本人操作请重新发起!");
					messageHandler.removeMessages(1006);
				} else {
					// Any other non-success code also cancels a queued heartbeat, so the socket is
					// no longer kept alive from here.
					messageHandler.removeMessages(1006);
				}
			} else if (1006 == msg.what) {
				chatView.sendHeart();
			}
		}
	};

	/**
	 * One dispatcher for every tappable view, including the floating popup and the share popup,
	 * which are given this listener; the branch is chosen by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.ll_more_sendRedPackage) {
				// The red-packet and banner entries work only once Constants2.isLiving is set by a
				// start handler.
				if (Constants2.isLiving) {
					LiveNodeHelper.showTipDialog(SFLandscapeLiveActivity.this, liveDetail.wapRedPacket);
					morePopLayout.setVisibility(View.GONE);
					closeMorePopButton.setVisibility(View.GONE);
				} else {
					showToast("请先开始直播");
				}
			} else if (id == R.id.ll_funcition1) {
				showRecommendDialog();
			} else if (id == R.id.ll_more_BannerView) {
				if (Constants2.isLiving) {
					if (addBannerView != null) {
						addBannerView.setVisibility(View.VISIBLE);
					}
					morePopLayout.setVisibility(View.GONE);
					closeMorePopButton.setVisibility(View.GONE);
				} else {
					showToast("请先开始直播");
				}
			} else if (id == R.id.ll_more_guideline) {
				// dashLineOn becomes true only when bannerView exists, so without it the label
				// changes but the state stays off.
				if (!dashLineOn) {
					guidelineText.setText("关闭辅助线");
					if (bannerView != null) {
						bannerView.setDashLineVisible(true);
						dashLineOn = true;
					}
				} else {
					guidelineText.setText("开启辅助线");
					bannerView.setDashLineVisible(false);
					dashLineOn = false;
				}
				morePopLayout.setVisibility(View.GONE);
				closeMorePopButton.setVisibility(View.GONE);
			} else if (id == R.id.ll_funcition_more) {
				morePopLayout.setVisibility(View.VISIBLE);
				closeMorePopButton.setVisibility(View.VISIBLE);
			} else if (id == R.id.iv_close_more_pop) {
				morePopLayout.setVisibility(View.GONE);
				closeMorePopButton.setVisibility(View.GONE);
			} else if (id == R.id.tv_reward) {
				// The reward popup is created once and reused; type 1 is set from the reward text
				// and type 2 from the red-packet icon before showing.
				if (rewardDialog == null) {
					rewardDialog = new RewardPopup(SFLandscapeLiveActivity.this);
				}
				rewardDialog.setType(1);
				if (!rewardDialog.isShowing()) {
					rewardDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				}
			} else if (id == R.id.iv_redpacket) {
				if (rewardDialog == null) {
					rewardDialog = new RewardPopup(SFLandscapeLiveActivity.this);
				}
				rewardDialog.setType(2);
				if (!rewardDialog.isShowing()) {
					rewardDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				}
			} else if (id == R.id.ll_funcition4) {
				// 分享直播间
				shareTitle = "我正在直播中，赶紧观看我的直播吧";
				shareContent = hostNameText.getText().toString() + "正在直播" + liveDetail.channelname + "，赶紧围观吧";
				// When the host app registered a callback with LiveManager, sharing is delegated
				// to it; otherwise the built-in SharePopup is shown, and its buttons come back to
				// this listener as btn_cancel, btn_return, iv_pyquan and iv_wxhy.
				if (LiveManager.getInstance().getCallback() != null) {
					ShareInfo shareInfo = CommonUtils.buildShareInfo(shareTitle, shareContent, liveDetail.liveurl,
							liveDetail, "zbsdk^room_app");
					LiveManager.getInstance().getCallback().share(SFLandscapeLiveActivity.this, rootLayout, shareInfo);
				} else {
					if (shareDialog == null) {
						shareDialog = new SharePopup(SFLandscapeLiveActivity.this, clickListener);
					}
					if (!shareDialog.isShowing()) {
						shareDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
					}
				}
			} else if (id == R.id.btn_cancel) {
				shareDialog.dismiss();
			} else if (id == R.id.btn_return) {
				Toast.makeText(getApplicationContext(), "返回主界面", Toast.LENGTH_SHORT).show();
				// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK;
				// the PendingIntent send runs with request code 0 and no flags, and a failure is
				// only printed.
				Intent intent = new Intent(getApplicationContext(), SFLandscapeLiveActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					PendingIntent.getActivity(getApplicationContext(), 0, intent, 0).send();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.iv_pyquan) {
				shareDialog.dismiss();
			} else if (id == R.id.iv_wxhy) {
				shareDialog.dismiss();
			} else if (id == R.id.btn_add) {
				// The close button is shown with the number dialog and hidden again by the
				// dialog's onDismissed or a successful submit.
				showAddPersonDialog();
				beautyCloseButton.setVisibility(View.VISIBLE);
			} else if (id == R.id.ll_funcition2) {
				if (beautyLayout.getVisibility() == View.GONE) {
					beautyLayout.setVisibility(View.VISIBLE);
					beautyCloseButton.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.ll_funcition3) {
				// frontCamera is flipped before setMirror so mirroring follows the new camera: it
				// is on only when the room's isMirrorMode is "1" and the front camera is active.
				frontCamera = !frontCamera;
				livePusher.switchCamera();
				livePusher.setMirror("1".equals(liveDetail.isMirrorMode) && frontCamera);
			} else if (id == R.id.iv_closebeauty) {
				if (beautyLayout.getVisibility() == View.VISIBLE) {
					beautyLayout.setVisibility(View.GONE);
					beautyCloseButton.setVisibility(View.GONE);
				}
			} else if (id == R.id.iv_closed) {
				DialogUtils.showLiveExitDialog(activityContext, SFLandscapeLiveActivity.this);
			} else if (id == R.id.btn_startlive) {
				startLive();
			} else if (id == R.id.btn_startlivescreen) {
				// Same steps as startLive, but without the rtmp url check and without resetting
				// screenMode, so startPushing uses whatever mode is current.
				chatView.setHandler(messageHandler);
				liveStartSeconds = (System.currentTimeMillis() - startTime) / 1000;
				startPushing();
				startTimer();
				startLiveButton.setVisibility(View.GONE);
				startLiveScreenButton.setVisibility(View.GONE);
				Constants2.isLiving = true;
				addButton.setEnabled(true);
			} else if (id == R.id.iv_addleft) {
				addBannerView.setVisibility(View.VISIBLE);
				// Request codes 1001, 1002 and 1003 name the left, top and right banner slot; with
				// storage permission already granted the picker opens now, otherwise
				// onRequestPermissionsResult opens it with the same code.
				if (PermissionUtils.checkPermissions(activityContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.WRITE_EXTERNAL_STORAGE"}, 1001)) {
					PermissionUtils.pickImage(activityContext, 1001);
				}
			} else if (id == R.id.iv_addtop) {
				addBannerView.setVisibility(View.VISIBLE);
				if (PermissionUtils.checkPermissions(activityContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.WRITE_EXTERNAL_STORAGE"}, 1002)) {
					PermissionUtils.pickImage(activityContext, 1002);
				}
			} else if (id == R.id.iv_addright) {
				addBannerView.setVisibility(View.VISIBLE);
				if (PermissionUtils.checkPermissions(activityContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.WRITE_EXTERNAL_STORAGE"}, 1003)) {
					PermissionUtils.pickImage(activityContext, 1003);
				}
			} else if (id == R.id.rl_addbannerleft) {
				if (addBannerView != null) {
					addBannerView.setVisibility(View.GONE);
				}
			} else if (id == R.id.iv_topdel) {
				removeSticker("top");
			} else if (id == R.id.iv_leftdel) {
				removeSticker("left");
			} else if (id == R.id.iv_rightdel) {
				removeSticker("right");
			} else if (id == R.id.btn_camera) {
				// 悬浮窗摄像头按钮不做处理
			} else if (id == R.id.btn_private) {
				togglePrivacyMode();
			} else if (id == R.id.iv_changetype) {
				// Switching mode needs a started stream and is refused while the user has paused
				// (state 3).
				if (streamReady && liveState != 3) {
					switchScreenMode();
				}
			} else if (id == R.id.iv_pause) {
				togglePause();
			} else if (id == R.id.btn_privacy && streamReady && liveState == 2) {
				togglePrivacyMode();
			}
		}
	};

	/**
	 * 监听home键
	 */
	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (reason.equals("homekey") && !inBackground && Constants2.isLiving && !screenMode) {
						inBackground = true;
						stopTimer();
						ChatMessage2 chatmessage = new ChatMessage2();
						chatmessage.setMsgType(105);
						chatmessage.setChatMsg("直播消息: 直播暂停");
						messageHandler.sendMessage(messageHandler.obtainMessage(1001, chatmessage));
						Logger.error("SFLandscapeLiveActivity", "home键进入后台");
					} else if (reason.equals("recentapps")) {
						Logger.info("SFLandscapeLiveActivity", "长按home键");
					}
				}
			}
		}
	};

	@Override
	public void onSuspend() {
		finish();
	}

	@Override
	public void onStop2() {
		// endLive finishes the activity only after the server accepts the end.
		endLive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		CommonUtils.setFullScreen(this);

		// 接收数据
		liveDetail = (LiveRoomInfo) getIntent().getSerializableExtra("livedetail");
		systemConfig = (LiveConfig) getIntent().getSerializableExtra("systemconfig");

		setContentView(R.layout.zb_activity_sflandscapelive);
		bindViews();
		initLiveInfo();
		setListeners();
		initPusher();

		loadStickers();//加载自定义贴纸（直播间横幅）

		String isrealtimeliveValue = getIntent().getStringExtra("isliveimmediately");
		if ("1".equals(isrealtimeliveValue)) { // 立刻直播和预约直播的区分
			startLive();
		}
	}

	/**
	 * 开始直播
	 */
	private void startLive() {
		// An invalid url was already reported by initPusher, so here the start is simply skipped.
		if (TextUtils.isEmpty(rtmpUrl) || !(rtmpUrl.trim().toLowerCase().startsWith("rtmp://"))) {
			return;
		}
		screenMode = false;
		chatView.setHandler(messageHandler); // 聊天消息交由 messageHandler 处理
		liveStartSeconds = (System.currentTimeMillis() - startTime) / 1000; // 进入页面到开播已过去的秒数
		startPushing();
		startTimer();
		startLiveButton.setVisibility(View.GONE);
		startLiveScreenButton.setVisibility(View.GONE);
		Constants2.isLiving = true;
		addButton.setEnabled(true);

	}

	/**
	 * 初始化直播间基本信息
	 */
	private void initLiveInfo() {
		// 美颜参数
		beautyLevel = getIntent().getIntExtra("mBeautyLevel", beautyLevel);
		whiteningLevel = getIntent().getIntExtra("mWhiteningLevel", whiteningLevel);
		beautySeekBar.setProgress(beautyLevel);
		whiteningSeekBar.setProgress(whiteningLevel);
		beautyValueText.setText(beautyLevel + "");
		whiteningValueText.setText(whiteningLevel + "");

		// Feeds onTouchEvent, which turns pinch gestures into camera zoom through ZoomListener.
		zoomDetector = new ScaleGestureDetector(this, new ZoomListener());

		// 直播基本信息
		Constants2.liveId = liveDetail.streamid;
		rtmpUrl = liveDetail.rtmpurl;
		if (!CommonUtils.isEmpty(liveDetail.hostavatar)) {
			MediaHelper.displayImage4(liveDetail.hostavatar, hostImage);
		} else {
			hostImage.setImageResource(R.drawable.zb_my_defalft_headpic);
		}
		if (!CommonUtils.isEmpty(liveDetail.hostnickname)) {
			hostNameText.setText(liveDetail.hostnickname);
		} else {
			// Without a nickname in the room info, the logged-in user's name is shown.
			hostNameText.setText(LiveManager.getInstance().getUserInfo().username);
		}
		if (!CommonUtils.isEmpty(liveDetail.channelname))
		{
			liveTitleText.setData(liveDetail.channelname);
		}

		// 显示创建者ID
		LiveNodeHelper.setIdText(findViewById(R.id.tv_live_id), liveDetail.createuserid);

		LiveNodeHelper.showLiveNodeFragment(this, true, liveDetail.groupid);
		// 加载打赏信息
		loadRewardInfo();
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		// 初始化悬浮窗
		floatingWindow = new PopupFloatingView(getApplicationContext(), R.layout.zb_view_floating_default);
		// The floating camera and popup are built on the application context; the popup's camera
		// and privacy items are routed to clickListener.
		screenRecorder = new FloatingCameraView(getApplicationContext());
		floatingWindow.setPopupWindow(R.layout.zb_popup_layout);
		popupCameraButton = (ImageView) floatingWindow.getPopupView().findViewById(R.id.btn_camera);
		popupPrivacyButton = (ImageView) floatingWindow.getPopupView().findViewById(R.id.btn_private);
		floatingWindow.setOnPopupItemClickListener(clickListener);
		privacyButton = (Button) findViewById(R.id.btn_privacy);
		bannerView = (LiveBannerView) findViewById(R.id.view_livebanner);
		addBannerView = (LiveHorizontalAddBannerView) findViewById(R.id.view_addbanner);
		bannerView.setViewLocation(0);
		rewardView = (RewardView) findViewById(R.id.view_reward);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_add);
		redPacketIcon = (ImageView) findViewById(R.id.iv_redpacket);
		rewardText = (TextView) findViewById(R.id.tv_reward);
		addButton = (Button) findViewById(R.id.btn_add);
		playerView = (TXCloudVideoView) findViewById(R.id.video_view);
		beautyCloseButton = (ImageView) findViewById(R.id.iv_closebeauty);
		beautyLayout = (LinearLayout) findViewById(R.id.landscape_layoutFaceBeauty);
		beautySeekBar = (VerticalSeekBar) findViewById(R.id.landscape_beauty_seekbar);
		whiteningSeekBar = (VerticalSeekBar) findViewById(R.id.landscape_whitening_seekbar);
		hostImage = (CustomRoundImageView) findViewById(R.id.iv_hostimg);
		hostNameText = (TextView) findViewById(R.id.tv_hostname);
		onlineNumText = (TextView) findViewById(R.id.tv_onlinenum);
		timeText = (TextView) findViewById(R.id.tv_time);
		liveTitleText = (MarqueeTextView) findViewById(R.id.tv_livetitle);
		closeButton = (ImageView) findViewById(R.id.iv_closed);
		changeTypeButton = (ImageView) findViewById(R.id.iv_changetype);
		pauseButton = (ImageView) findViewById(R.id.iv_pause);
		liveLogoView = (ImageView) findViewById(R.id.iv_live_logo);
		chatView = (SFChatView) findViewById(R.id.sfchatview);
		startLiveButton = (Button) findViewById(R.id.btn_startlive);
		startLiveScreenButton = (Button) findViewById(R.id.btn_startlivescreen);
		// The screen start button is hidden from the start, so a live normally begins through
		// startLive.
		startLiveScreenButton.setVisibility(View.GONE);
		countDownText = (TextView) findViewById(R.id.tv_countDownTip);
		beautyLayout.setVisibility(View.GONE);
		beautyCloseButton.setVisibility(View.GONE);
		whiteningValueText = (TextView) findViewById(R.id.tv_whiteningnum);
		beautyValueText = (TextView) findViewById(R.id.tv_beautynum);

		recommendLayout = (LinearLayout) findViewById(R.id.ll_funcition1);
		beautyEntryLayout = (LinearLayout) findViewById(R.id.ll_funcition2);
		cameraSwitchLayout = (LinearLayout) findViewById(R.id.ll_funcition3);
		shareLayout = (LinearLayout) findViewById(R.id.ll_funcition4);
		moreLayout = (LinearLayout) findViewById(R.id.ll_funcition_more);
		closeMorePopButton = (ImageView) findViewById(R.id.iv_close_more_pop);
		morePopLayout = (LinearLayout) findViewById(R.id.ll_more_pop);
		morePopLayout.setVisibility(View.GONE);
		closeMorePopButton.setVisibility(View.GONE);
		sendRedPacketLayout = (LinearLayout) findViewById(R.id.ll_more_sendRedPackage);
		bannerViewLayout = (LinearLayout) findViewById(R.id.ll_more_BannerView);
		moreGuidelineLayout = (LinearLayout) findViewById(R.id.ll_more_guideline);

		guidelineText = (TextView) findViewById(R.id.tv_guideline);
		// Banner and guideline entries in the more menu appear only for a host or admin (hosttypeid "1").
		if (Constants2.isZhuBoOrAdmin)
		{
			bannerViewLayout.setVisibility(View.VISIBLE);
			moreGuidelineLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			bannerViewLayout.setVisibility(View.GONE);
			moreGuidelineLayout.setVisibility(View.GONE);
		}


		// The red-packet entry appears only when the room has a wapRedPacket value, and the
		// recommend entry only with a wapSdkRecommd value, which the recommend dialog is built
		// from.
		if(!CommonUtils.isEmpty(liveDetail.wapRedPacket))
		{
			sendRedPacketLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			sendRedPacketLayout.setVisibility(View.GONE);
		}

		if (!CommonUtils.isEmpty(liveDetail.wapSdkRecommd))
		{
			recommendLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			recommendLayout.setVisibility(View.GONE);
		}
		projectText = (TextView) findViewById(R.id.tv_shijing);
	}

	/**
	 * 设置各种监听器
	 */
	private void setListeners() {
		// The add-person button stays disabled until a start handler enables it.
		addButton.setEnabled(false);
		bannerView.setListener(clickListener);
		addBannerView.setListener(clickListener);
		rewardText.setOnClickListener(clickListener);
		redPacketIcon.setOnClickListener(clickListener);
		privacyButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		beautyCloseButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		changeTypeButton.setOnClickListener(clickListener);
		pauseButton.setOnClickListener(clickListener);
		startLiveButton.setOnClickListener(clickListener);
		startLiveScreenButton.setOnClickListener(clickListener);
		beautySeekBar.setOnVerticalSeekBarChangeListener(this);
		whiteningSeekBar.setOnVerticalSeekBarChangeListener(this);

		recommendLayout.setOnClickListener(clickListener);
		beautyEntryLayout.setOnClickListener(clickListener);
		cameraSwitchLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
		closeMorePopButton.setOnClickListener(clickListener);
		sendRedPacketLayout.setOnClickListener(clickListener);
		bannerViewLayout.setOnClickListener(clickListener);
		moreGuidelineLayout.setOnClickListener(clickListener);

		// Registered here and unregistered in onDestroy.
		registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		chatView.setSFChatViewListener(this);
	}

	/**
	 * 初始化推流器
	 */
	private void initPusher() {
		// The config is applied once for quality and resolution, and again after the url check
		// with pause image, orientation and listener; with a bad url the error dialog is shown and
		// no preview starts.
		livePusher = new TXLivePusher(this);
		pushConfig = new TXLivePushConfig();

		livePusher.setVideoQuality(videoQuality, adjustBitrate, adjustResolution);
		pushConfig.setVideoResolution(Constants2.defaultQuality);
		pushConfig.setFrontCamera(false);
		pushConfig.setTouchFocus(false);

		livePusher.setConfig(pushConfig);

		// 检查rtmp推流地址是否合法
		if (TextUtils.isEmpty(rtmpUrl) || !(rtmpUrl.trim().toLowerCase().startsWith("rtmp://"))) {
			streamReady = false;
			showErrorAndStop("推流地址不合法，目前支持rtmp推流!");
			return;
		}

		pushConfig.setCustomModeType(0);
		pushConfig.setPauseImg(300, 10);
		// The decoded bitmap is the image pushed while the pusher is paused; releasePusher clears
		// it again.
		Bitmap bitmap = MediaHelper.decodeBitmap(getResources(), R.drawable.zb_img_livepauselandscape);
		pushConfig.setPauseImg(bitmap);
		pushConfig.setHomeOrientation(0);
		livePusher.setConfig(pushConfig);
		livePusher.setPushListener(this);

		// The preview starts before pushing so the host sees the camera while waiting to start.
		livePusher.startCameraPreview(playerView);
		livePusher.setBeautyFilter(beautyType, beautyLevel, whiteningLevel, ruddyLevel);

		// The config above always starts on the back camera, so a front-camera request from the
		// Intent is met by one switchCamera call.
		if (getIntent() != null && getIntent().getBooleanExtra("mFrontCamera", false)) {
			frontCamera = getIntent().getBooleanExtra("mFrontCamera", false);
			livePusher.switchCamera();
		}

	}

	/**
	 * 切换暂停状态
	 */
	private void togglePause() {
		// Returns only when the stream is not ready and privacy mode is on; every other case
		// reaches the switch.
		if (!streamReady && !pusherActive) {
			return;
		}
		switch (liveState) {
		case 2:
			pauseButton.setImageResource(R.drawable.zb_live_pause);
			if (pusherActive) {
				if (playerView != null) {
					playerView.onPause();
				}
				if (streamReady && livePusher != null) {
					livePusher.pausePusher();
					livePusher.pauseBGM();
					livePusher.setMicVolume(0.0f);
				}

			} else {
				if (playerView != null) {
					playerView.onPause();
				}
				if (streamReady && livePusher != null) {
					livePusher.pauseBGM();
					livePusher.setMicVolume(0.0f);
				}

			}
			// In screen mode the floating camera is hidden for the pause and shown again on
			// resume.
			if (screenMode) {
				stopScreenRecording();
			}
			// Adding chat nodes is disabled while paused and re-enabled on resume.
			LiveNodeHelper.setAddNodeClickable(this, false);
			liveState = 3;
			break;
		case 3:
			pauseButton.setImageResource(R.drawable.zb_live_start);
			if (screenMode) {
				startScreenRecording();
			}
			if (pusherActive) {
				if (playerView != null) {
					playerView.onResume();
				}
				if (streamReady && livePusher != null) {
					livePusher.resumePusher();
					livePusher.resumeBGM();
					livePusher.setMicVolume(1.0f);
				}

			} else {
				if (playerView != null) {
					playerView.onResume();
				}

				if (streamReady && livePusher != null) {
					livePusher.resumeBGM();
					livePusher.setMicVolume(1.0f);
				}

			}
			LiveNodeHelper.setAddNodeClickable(this, true);
			liveState = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * 切换隐私模式
	 */
	public void togglePrivacyMode() {
		// Privacy mode pauses the pusher; turning it off resumes only when the user has not paused
		// the live, so a paused live stays paused until togglePause.
		if (pusherActive) {
			showToast("隐私模式已开启");
			livePusher.pausePusher();
			privacyButton.setBackgroundResource(R.drawable.zb_lp_privacy_off);
		} else {
			showToast("隐私模式已关闭");
			if (liveState != 3) {
				livePusher.resumePusher();
			}
			privacyButton.setBackgroundResource(R.drawable.zb_lp_privacy_on);
		}
		pusherActive = !pusherActive;
	}

	/**
	 * 切换正常直播与投屏直播
	 */
	private void switchScreenMode() {
		// Back to camera: hide the floating camera, stop capture, restart the preview and the
		// pusher. To screen: stop the preview, pause, restart the pusher with screen capture, and
		// pause again if privacy mode is on.
		if (screenMode) {
			stopScreenRecording(); // 关闭悬浮摄像头
			livePusher.stopScreenCapture();
			livePusher.startCameraPreview(playerView);
			livePusher.startPusher(rtmpUrl.trim());
			screenMode = false;
		} else {
			livePusher.stopCameraPreview(true);
			if (playerView != null) {
				playerView.onPause();
			}
			if (streamReady && livePusher != null) {
				livePusher.pausePusher();
				livePusher.pauseBGM();
			}
			livePusher.startPusher(rtmpUrl.trim());
			livePusher.startScreenCapture();
			if (!pusherActive) {
				livePusher.pausePusher(); // privacy mode stays on: the screen is not sent
			}
			startScreenRecording(); // 打开悬浮摄像头
			screenMode = true;
		}

		updateModeViews();// 更新投屏直播模式下界面

	}

	/**
	 * Output path for the crop activity; uploadScreenshot later reads and uploads this file.
	 */
	public String screenshotPath = "";
	/**
	 * Keeps which banner slot was picked, because the crop result comes back under request code
	 * 1004 and no longer carries it.
	 */
	private int pendingRequestCode;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				if (requestCode == 1001 || requestCode == 1002 || requestCode == 1003) {
					pendingRequestCode = requestCode;
					Uri uri = data.getData();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inJustDecodeBounds makes decodeFile fill only the size fields of options,
					// without loading pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(MediaFileUtils.getFilePath(activityContext, uri), options);
					screenshotPath = CommonUtils.createTempImagePath();
					Intent intent = new Intent();
					intent.setClass(activityContext, ClipPictureActivity.class);
					intent.putExtra("IMGFILEPATH", uri.toString());
					intent.putExtra("IMGCLIPOUTPATH", screenshotPath);
					// Left (1001) and right (1003) slots use the horizontal crop; the top slot
					// (1002) uses its own.
					if (requestCode == 1001) {
						intent.putExtra("IMGCLIPFROM", "clipBannerHorizontal");
					} else if (requestCode == 1002) {
						intent.putExtra("IMGCLIPFROM", "clipBannerTop");
					} else {
						intent.putExtra("IMGCLIPFROM", "clipBannerHorizontal");
					}
					startActivityForResult(intent, 1004);
				}
			}

			if (requestCode == 1004) {
				uploadScreenshot(pendingRequestCode);
			}
		}
	}

	/**
	 * 开始推流
	 */
	private void startPushing() {
		// Views are switched to the current mode first; in screen mode the camera preview stops,
		// screen capture starts and the floating camera opens. Only then is the stream marked
		// ready and the state set to live.
		updateModeViews();
		livePusher.startPusher(rtmpUrl.trim());
		if (screenMode) {
			livePusher.stopCameraPreview(true);
			livePusher.startScreenCapture();
			startScreenRecording(); // 打开悬浮摄像头
		}
		streamReady = true;
		liveState = 2;
		pauseButton.setImageResource(R.drawable.zb_live_start);
	}

	/**
	 * 更新投屏直播模式下界面
	 */
	private void updateModeViews() {
		// Screen mode shows the logo and privacy button and hides beauty and camera-switch
		// entries, which need the camera preview; camera mode does the opposite.
		if (screenMode) {
			liveLogoView.setVisibility(View.VISIBLE);
			beautyEntryLayout.setVisibility(View.GONE);
			cameraSwitchLayout.setVisibility(View.GONE);
			privacyButton.setVisibility(View.VISIBLE);
		} else {
			liveLogoView.setVisibility(View.GONE);
			beautyEntryLayout.setVisibility(View.VISIBLE);
			cameraSwitchLayout.setVisibility(View.VISIBLE);
			privacyButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.error("SFLandscapeLiveActivity", "onResume");
		// Set only by the home-key receiver; the timer it stopped is restarted here, and the
		// elapsed count goes on from where it stopped.
		if (inBackground) {
			inBackground = false;
			startTimer();
			ChatMessage2 chatmessage = new ChatMessage2();
			chatmessage.setChatMsg("直播消息: 直播已恢复");
			chatmessage.setMsgType(105);
			messageHandler.sendMessage(messageHandler.obtainMessage(1001, chatmessage));
		}

		if (playerView != null) {
			// A live the user paused (state 3) stays paused when the app returns to the
			// foreground, and so does a screen live's privacy mode. Only pauses caused by onStop
			// or going to the background are undone here.
			if (liveState != 3) {
				playerView.onResume();
			}
		}
		// The pusher resumes only if not user-paused and, in screen mode, only while privacy mode
		// is off; camera mode does not consult pusherActive.
		if (streamReady && livePusher != null) {
			if (liveState != 3 && (pusherActive || !screenMode)) {
				livePusher.resumePusher();
				livePusher.resumeBGM();
			}

		}

		// The floating popup is closed once the app is back in front.
		if (screenMode) {
			if (floatingWindow.isShown()) {
				floatingWindow.dismissPopup();
			}
		}

	}

	@Override
	protected void onPause() {
		// In camera mode all pending HttpClient2 requests are cancelled on pause; a screen live
		// keeps them, matching onStop, which also leaves a screen live running.
		super.onPause();

		if (!screenMode) {
			HttpClient2.getInstance().cancelAll();
		}
	}

	@Override
	protected void onStop() {
		// Only a camera live is paused when hidden; a screen live keeps pushing so the screen is
		// still broadcast.
		super.onStop();
		Logger.error("SFLandscapeLiveActivity", "onStop");
		if (!screenMode) {
			if (playerView != null) {
				playerView.onPause();
			}
			if (streamReady && livePusher != null) {
				livePusher.pausePusher();
				livePusher.pauseBGM();
			}
		}
	}

	/**
	 * 释放推流器
	 */
	private void releasePusher() {
		if (livePusher != null) {
			livePusher.stopBGM();
			livePusher.stopCameraPreview(true);
			livePusher.stopScreenCapture();
			livePusher.setPushListener(null);
			livePusher.stopPusher();
			playerView.setVisibility(View.GONE);
		}
		if (pushConfig != null) {
			pushConfig.setPauseImg(null);
		}
	}

	/**
	 * 打开悬浮摄像头
	 */
	public void startScreenRecording() {
		// If the floating camera cannot open, a toast asks for camera permission and the popup's
		// camera icon is left as it was.
		if (!screenRecorder.showCamera() ) {
			Toast.makeText(getApplicationContext(), "打开摄像头权限失败,请在系统设置打开摄像头权限", Toast.LENGTH_SHORT).show();
			return;
		}
		popupCameraButton.setImageResource(R.mipmap.zb_luping_camera_on);
	}

	/**
	 * 关闭悬浮摄像头
	 */
	public void stopScreenRecording() {
		screenRecorder.hideCamera();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		com.pelmetro.share.ShareDialogManager.getInstance().dismissDialog();
		Logger.error("SFLandscapeLiveActivity", "onDestroy");
		Constants2.isLiving = false;
		stopTimer();// 停止定时器
		releasePusher();

		if (playerView != null) {
			playerView.onDestroy();
		}

		if (floatingWindow.isShown()) {
			floatingWindow.dismissPopup();
		}

		if (screenRecorder != null) {
			if (screenRecorder.isShown()) {
				screenRecorder.hideCamera();
			}
			screenRecorder.release();
		}

		chatView.disconnect(); // 断开连接
		messageHandler.removeCallbacksAndMessages(null); // 移除消息
		unregisterReceiver(homeKeyReceiver); // 取消注册广播
	}

	@Override
	public void onBackPressed() {
		if (LiveNodeHelper.hideLiveNodeFragment(this)) // 返回/关闭聊天条点赞面板
			return;

		// 提示是否关闭直播
		DialogUtils.showLiveExitDialog(activityContext, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission request code equals the banner slot code, so the picker opens for the
		// same slot.
		if (PermissionUtils.allGranted(grantResults)) {
			PermissionUtils.pickImage(activityContext, requestCode);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (bannerView != null && bannerView.getLeftDelButton().getVisibility() == View.VISIBLE) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			// 判断是否在删除按钮上
			if (CommonUtils.isTouchInView(bannerView.getLeftDelButton(), x, y)) {
				return bannerView.getLeftDelButton().onTouchEvent(event);
			}
		}
		return true;
	}

	@Override
	public void onListTap() {
		// 隐藏美颜界面
		if (beautyLayout.getVisibility() == View.VISIBLE) {
			beautyLayout.setVisibility(View.GONE);
			beautyCloseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 主播收到礼物显示
	 */
	@Override
	public void onGift(String username, String sendgift) {
		// The reward text is shown on the first gift; a gift arriving while one is being shown is
		// queued in AppCache instead of shown at once.
		if (rewardText.getVisibility() == View.GONE) {
			rewardText.setVisibility(View.VISIBLE);
		}
		RewardUser rewardUser = new RewardUser(username, sendgift);

		if (rewardView.getView().getVisibility() == View.VISIBLE) {
			AppCache.enqueue(rewardUser);
		} else {
			rewardView.showReward(messageHandler, rewardUser);
		}
	}

	/**
	 * 删除贴纸
	 */
	public void removeSticker(String stickerMode) {
		// A delete uses the modify request of updateSticker with deleted set to 1.
		StickerInfo sticker = new StickerInfo();
		sticker.stickerMode = stickerMode;
		sticker.stickerAction = "delete";
		updateSticker(sticker);
	}

	@Override
	public void onPushEvent(int event, Bundle param) {
		Logger.error("SFLandscapeLiveActivity",
				"onPushEventevent" + event + "     msg" + param.getString("EVT_MSG"));
		if (1001 == event) {
			Logger.error("SFLandscapeLiveActivity", "step2：已经连接rtmp服务器");
		} else if (1002 == event) {
			if(screenMode)
			{
				showToast("连接成功，开始直播吧！投屏直播模式请确保开启浮窗权限；小米手机请确保在电池与电量中关闭'神隐模式' ");
			}
			else
			{
				showToast("连接成功，开始直播吧");
			}

			Logger.error("SFLandscapeLiveActivity", "step3：rtmp开始推流");
		} else if (1101 == event) {
			Logger.error("SFLandscapeLiveActivity", "网络状况不佳：上行带宽太小，上传数据受阻!");
			showToast("网络不佳");

		} else if (1102 == event) {
			Logger.error("SFLandscapeLiveActivity", "step2：网络断连, 已启动自动重连!");
			showToast("网络断连，重连中……");
		} else if (3002 == event) {
			Logger.error("SFLandscapeLiveActivity", "step2：RTMP服务器连接失败");
		} else if (3001 == event) {
			Logger.error("SFLandscapeLiveActivity", "step2：RTMP -DNS解析失败");
		} else if (-1301 == event) {
			Logger.error("SFLandscapeLiveActivity", "step1:打开摄像头失败，请确认摄像头权限是否打开");
			showErrorAndStop("打开摄像头失败,请重试");
		} else if (-1307 == event) {
			Logger.error("SFLandscapeLiveActivity", "step2：网络断连,且经多次抢救无效,可以放弃治疗!");
			Logger.error("SFLandscapeLiveActivity", "发送超时,断开连接!");
			showErrorAndStop("重连失败，请检查网络！");
		} else if (1103 == event) {
			Logger.error("SFLandscapeLiveActivity", param.getString("EVT_MSG"));
			// 硬编码启动失败，改用软编
			pushConfig.setHardwareAcceleration(0);
			livePusher.setConfig(pushConfig);
		}

	}

	@Override
	public void onNetStatus(Bundle bundle) {
		// The formatted string is only logged; the on-screen speed comes from LiveNodeHelper
		// reading the same bundle.
		String str = formatNetStatus(bundle);
		Logger.error("SFLandscapeLiveActivity", "Current status: " + bundle.toString() + "netStr" + str);
		LiveNodeHelper.updateNetSpeed(this, R.id.tv_net_status, bundle);// 更新网络状态
	}

	protected String formatNetStatus(Bundle bundle) {
		// Three rows of fixed-width columns take eight values: CPU, resolution and speed; jitter,
		// fps and audio bitrate; then video bitrate and server ip.
		String strFormat = "%-14s %-14s %-12s\n" + "%-14s %-14s %-12s\n" + "%-14s %-14s";
		String netspeed = bundle.getInt("NET_SPEED") + "Kbps";
		int netjitter = bundle.getInt("NET_JITTER");
		String server_ip = bundle.getString("SERVER_IP");
		String arameanrate = bundle.getInt("AUDIO_BITRATE") + "Kbps";
		String videobitrate = bundle.getInt("VIDEO_BITRATE") + "Kbps";
		int png = bundle.getInt("VIDEO_FPS");
		int with = bundle.getInt("VIDEO_WIDTH");
		int height = bundle.getInt("VIDEO_HEIGHT");
		String resolution = with + "*" + height;
		String cup = "CPU:" + bundle.getString("CPU_USAGE");// CPU使用率

		return String.format(strFormat, cup, "RES:" + resolution, "SPD:" + netspeed,//
				"JIT:" + netjitter, "FPS:" + png, "ARA:" + arameanrate,//
				"VRA:" + videobitrate, "SVR:" + server_ip);
	}

	// 切换美颜
	@Override
	public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
		// Progress above 9 is dropped, so the levels sent to the pusher stay within the slider's
		// first ten steps.
		if (progress > 9) {
			return;
		}
		if (seekBar.getId() == R.id.landscape_beauty_seekbar) {
			beautyLevel = progress;
			beautyValueText.setText(beautyLevel + "");
		} else if (seekBar.getId() == R.id.landscape_whitening_seekbar) {
			whiteningLevel = progress;
			whiteningValueText.setText(whiteningLevel + "");
		}

		// 调接口
		if (livePusher != null) {
			// Both sliders resend the full filter, so changing one keeps the other's level.
			livePusher.setBeautyFilter(beautyType, beautyLevel, whiteningLevel, ruddyLevel);
		}
	}

	/**
	 * 开始定时器
	 */
	private void startTimer() {
		// The first tick comes one second after scheduling and then each second; the task only
		// posts code 1, so all UI work runs on messageHandler's thread.
		if (timer != null)
			return;
		timer = new Timer();
		if (timerTask != null)
			return;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (messageHandler == null){
					return;
				}

				messageHandler.sendEmptyMessage(1);
			}
		};
		if (timer != null && timerTask != null) {
			try {
				timer.schedule(timerTask, 1000, 1000);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		// Both fields are nulled so the next startTimer builds a new Timer and task; a cancelled
		// Timer cannot be scheduled again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 显示错误提示信息，并停止直播
	 * 
	 * @param error
	 */
	private void showErrorAndStop(String error) {
		// The message dialog closes the page; streamReady is cleared so later pause and resume
		// calls skip the released pusher.
		DialogUtils.showMessageAndFinish(this, error);
		stopTimer();// 停止定时器
		releasePusher();
		streamReady = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return zoomDetector.onTouchEvent(event);
	}

	/**
	 * 调整相机焦距
	 */
	private void adjustZoom(boolean zoomIn) {
		// Each call moves zoom by 2 and stops at the bounds; with maxZoom 4 a pinch out goes 0, 2,
		// 4 and then stays, and pinching in goes back down to 0. setZoom's result is only logged.
		int maxZoom = livePusher.getMaxZoom();

		if (zoomIn) {
			if (zoomLevel < maxZoom) {
				zoomLevel += 2;
			}
		} else if (zoomLevel > 0) {
			zoomLevel -= 2;
		}

		if (livePusher.setZoom(zoomLevel)) {
			Log.i("SFLandscapeLiveActivity", "zoom:" + zoomLevel);
		} else {
			Log.i("SFLandscapeLiveActivity", "zoom not supported");
		}
	}

	RewardPopup rewardDialog;

	/**
	 * 加载打赏信息
	 */
	private void loadRewardInfo() {
		// The reward entry is shown only when the server returns at least one reward item; a
		// failure leaves it as set by the layout.
		RewardApi.getRewardList(new RewardApi.RewardCallback() {
			@Override
			public void onSuccess(Object result) {
				// 显示礼物信息
				RewardListResponse response = (RewardListResponse) result;
				if (response != null && response.dataList != null && response.dataList.size() > 0) {
					if (rewardText != null) {
						rewardText.setVisibility(View.VISIBLE);
					}
				}
			}



			@Override
			public void onFail() {

			}


		});
	}

	BaseNumDialogFragment numDialog;
	String shareTitle, shareContent; // 分享用

	// 房产直播地图定位
	private void requestLocation() {
		// Only builds the helper and registers this activity; location starts with startLocation.
		locationHelper = new LocationHelper(getApplicationContext());
		locationHelper.setListener(this);
	}

	// 房产直播地图定位
	private void startLocation() {
		// Does nothing until requestLocation has created the helper, which happens after the first
		// login in isFixed rooms.
		if (locationHelper != null) {
			locationHelper.start();
		}
	}

	@Override
	public void onLocationResult(LocationEntity location) {
		this.location = location;
		// A latitude of 0 is treated as no fix, and no validation is sent.
		if (location.getLatitude() != 0) {
			validateProject();
		}
	}

	/**
	 * Sends the project code with the current position for the server to check. On code "000000"
	 * the project name is shown and its start announced in chat; any other code stops the
	 * location, hides the label, announces the stop and shows the mismatch dialog. pendingProject
	 * takes currentProject for every non-failed reply.
	 */
	public void validateProject() {
		if (currentProject == null)
			return;

		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "validateNewhouse");
		params.put("zhiboid", Constants2.liveId);
		params.put("city", liveDetail.cityname);
		params.put("projcodes", currentProject.newCode);
		params.put("lat", "" + location.getLatitude());
		params.put("lon", "" + location.getLongitude());
		params.put("service", "FangAppAndroid");
		HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object result) {
						RecommendResponse response = (RecommendResponse) result;
						pendingProject = currentProject;
						if (response != null) {
							if ("000000".equals(response.code)) {
								projectText.setVisibility(View.VISIBLE);
								projectText.setText(pendingProject.projName);
								chatView.sendProjectStart(pendingProject);
								if (!CommonUtils.isEmpty(response.message)) {
									ToastUtils.showToast(activityContext, response.message);
								}
							} else {
								stopProjectLocation(false);
								projectText.setVisibility(View.GONE);
								chatView.sendProjectStop(pendingProject);
								showProjectMismatchDialog();
							}
						}
					}

					@Override
					public void onFailure2() {
						projectText.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * No-op without a pendingProject. With showMessage false, used after a failed validation, the
	 * reply is ignored because the stop was already announced; with true, from handler code 3,
	 * success hides the label and announces the stop, and the server message is toasted.
	 */
	public void stopProjectLocation(final boolean showMessage) {
		if (pendingProject == null)
			return;
		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "stopLiveProjectLocation");
		params.put("zhiboId", Constants2.liveId);
		params.put("newCode", pendingProject.newCode);
		params.put("projName", pendingProject.projName);
		params.put("service", "FangAppAndroid");

		HttpClient2.getInstance().getWithClass("txylive", params, RecommendResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object result) {
						if (!showMessage)
							return;
						RecommendResponse response = (RecommendResponse) result;
						if (response != null) {
							if ("000000".equals(response.code)) {
								projectText.setVisibility(View.GONE);
								chatView.sendProjectStop(pendingProject);
							}
							if (!CommonUtils.isEmpty(response.message)) {
								ToastUtils.showToast(activityContext, response.message);
							}
						}
					}

					@Override
					public void onFailure2() {

					}
				});
	}

	/**
	 * Only one progress dialog at a time: a new upload closes the old one first.
	 */
	private Dialog loadingDialog = null;

	/**
	 * 上传banner图片
	 */
	private void uploadScreenshot(final int requestCode) {
		// The upload counts only if the cropped file decodes and the returned url starts with
		// "http:"; whitespace is stripped from the url. The slot maps 1001 to left, 1002 to top
		// and others to right, and the action is update if that slot already shows a banner, else
		// insert.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = DialogUtils.showProgressDialog(activityContext);
		HttpClient2.getInstance().uploadImage(screenshotPath, new HttpClient2.HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				String imageUrl = (String) result;
				Bitmap bitmap = BitmapFactory.decodeFile(screenshotPath);
				if (bitmap != null && !CommonUtils.isEmpty(imageUrl) && imageUrl.startsWith("http:")) {
					imageUrl = imageUrl.replaceAll("\\s", "").replace("\n", "");
					Logger.error("upLoadBitmap", result + "LoadBitmap");
					Logger.error("upLoadBitmapimagePath", imageUrl + "LoadBitmap");
					if (chatView != null) {
						StickerInfo sticker = new StickerInfo();
						sticker.stickerAction = "insert";
						if (requestCode == 1001) {
							if (bannerView != null && bannerView.getLeftVisible()) {
								sticker.stickerAction = "update";
							}
							sticker.stickerMode = "left";
						} else if (requestCode == 1002) {
							if (bannerView != null && bannerView.getTopVisible()) {
								sticker.stickerAction = "update";
							}
							sticker.stickerMode = "top";
						} else {
							if (bannerView != null && bannerView.getRightVisible()) {
								sticker.stickerAction = "update";
							}
							sticker.stickerMode = "right";
						}
						sticker.stickerPictureUrl = imageUrl;
						updateSticker(sticker);
					}
					showToast("图片上传成功！");
				} else {
					showToast("图片上传失败！");
				}
			}

			@Override
			public void onFailure2() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showToast("图片上传失败！");
			}
		});
	}

	/**
	 * 显示房源定位不符对话框
	 */
	public void showProjectMismatchDialog() {
		// Not cancelable, so the host must choose; the positive button reopens the recommend
		// dialog to pick another project.
		CommonDialog dialog = new CommonDialog.Builder(activityContext)
				.setMessage("当前位置与所选的楼盘/小区位置不符，请重新选择其他楼盘/小区或者在推荐列表中新增楼盘/小区！")
				.setPositiveButton("更新标记", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRecommendDialog();
						dialog.dismiss();
					}
				}).setNegativeButton("继续直播", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showAddPersonDialog() {
		// The fragment is created once and reused; its listener is replaced on each show.
		FragmentManager fm = getSupportFragmentManager();
		if (numDialog == null) {
			numDialog = new BaseNumDialogFragment(activityContext, 0);
		}
		numDialog.setListener(new BaseNumDialogFragment.NumDialogListener() {
			@Override
			public void onConfirm(String number) {
				submitAddPerson(number);
			}

			@Override
			public void onDismissed() {
				beautyCloseButton.setVisibility(View.GONE);
			}
		});
		numDialog.show(fm, "tag");
	}

	private void submitAddPerson(String number) {
		// Sends the added-person number through ModifyLiveInfo with the room's update user, ip and
		// zhiboid; the dialog closes only when the server answers "000000".
		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "ModifyLiveInfo");
		params.put("service", "CompAppAndroid");
		params.put("updateuserid", liveDetail.updateuserid);
		params.put("updateip", liveDetail.updateip);
		params.put("zhiboid", liveDetail.zhiboid);
		params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
		params.put("addperson", number);
		showToast("正在提交...");
		HttpClient2.getInstance().getWithClass("txylive", params, ModifyLiveResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object result) {
						ModifyLiveResponse response = (ModifyLiveResponse) result;
						if (response != null && "000000".equals(response.code)) {
							showToast("提交成功");
							numDialog.dismiss();
							beautyCloseButton.setVisibility(View.GONE);
						} else {
							showToast("提交失败,请检查网络");
						}
					}

					@Override
					public void onFailure2() {
						showToast("提交失败");
					}
				});
	}

	/**
	 * 结束直播
	 */
	private void endLive() {
		// The same ModifyLiveInfo request with isliveend set to 1; the page finishes only when the
		// server answers "000000".
		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "ModifyLiveInfo");
		params.put("service", "CompAppAndroid");
		params.put("updateuserid", liveDetail.updateuserid);
		params.put("updateip", liveDetail.updateip);
		params.put("zhiboid", liveDetail.zhiboid);
		params.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
		params.put("isliveend", "1");
		HttpClient2.getInstance().getWithClass("txylive", params, ModifyLiveResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object result) {
						ModifyLiveResponse response = (ModifyLiveResponse) result;
						if (response != null && "000000".equals(response.code)) {
							finish();
						} else {
							showToast("");
						}
					}

					@Override
					public void onFailure2() {
						showToast("");
					}
				});
	}

	/**
	 * 加载自定义贴纸（直播间横幅）
	 */
	public void loadStickers() {
		// The reply is a JSON list of stickers; each is applied to the banner as an insert without
		// another server call, and any parsing exception is caught so the banner keeps what it
		// had.
		HashMap<String, String> params = new HashMap<>();
		params.put("messagename", "GetStickerList");
		params.put("zhiboId", Constants2.liveId);
		params.put("service", "FangAppAndroid");
		HttpClient2.getInstance().getString("txycommon", params, new HttpClient2.HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					String response = (String) result;
					if (!CommonUtils.isEmpty(response)) {
						Type type = new ListParameterizedType(StickerInfo.class);
						Gson gson = new Gson();
						List<StickerInfo> stickerList = gson.fromJson(response, type);
						if (stickerList != null && stickerList.size() > 0) {
							for (StickerInfo sticker : stickerList) {
								if (bannerView != null) {
									sticker.stickerAction = "insert";
									bannerView.updateSticker(sticker);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure2() {
			}
		});
	}



	/**
	 * Inserts send CreateSticker with the creating user; updates and deletes send ModifySticker
	 * with the id read from the banner slot named by stickerMode, with left checked first and
	 * right as the last case. After a "000000" answer the sticker is broadcast to viewers through
	 * the chat view.
	 */
	public void updateSticker(final StickerInfo sticker) {
		HashMap<String, String> params = new HashMap<>();
		if ("insert".equals(sticker.stickerAction)) {
			params.put("messagename", "CreateSticker");
			params.put("createUser", LiveManager.getInstance().getUserInfo().userid);
		} else {
			params.put("messagename", "ModifySticker");
			params.put("updateUser", LiveManager.getInstance().getUserInfo().userid);
			if ("left".equals(sticker.stickerMode)) {
				sticker.id = bannerView.leftStickerId;
				params.put("id", bannerView.leftStickerId);
			} else if ("top" == sticker.stickerMode) {
				sticker.id = bannerView.topStickerId;
				params.put("id", bannerView.topStickerId);
			} else {
				sticker.id = bannerView.rightStickerId;
				params.put("id", bannerView.rightStickerId);
			}
			if ("delete".equals(sticker.stickerAction)) {
				params.put("deleted", "1");
			}
		}
		params.put("zhiboId", Constants2.liveId);
		params.put("service", "FangAppAndroid");
		params.put("stickerMode", sticker.stickerMode);
		params.put("stickerPictureUrl", sticker.stickerPictureUrl);
		HttpClient2.getInstance().getWithClass("txycommon", params, RecommendResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object result) {
						RecommendResponse response = (RecommendResponse) result;
						if (response != null && "000000".equals(response.code)) {// 创建或更新成功
							if (!CommonUtils.isEmpty(response.message) && "insert".equals(sticker.stickerAction))
								sticker.id = response.message;
							chatView.sendBanner(sticker);
						}
					}

					@Override
					public void onFailure2() {
					}
				});
	}

	/**
	 * 显示推荐信息对话框
	 */
	public void showRecommendDialog() {
		// Created once and reused until its onDismissed drops it; the location callbacks store the
		// chosen project and post code 2 or 3, so the start or stop runs through messageHandler.
		if (recommendDialog == null) {
			recommendDialog = new RecommendDialog(this, liveDetail.wapSdkRecommd, new RecommendDialog.LiveLocationListener() {
				@Override
				public void onLocationStart(LiveProject selectedProject) {
					currentProject = selectedProject;
					messageHandler.sendEmptyMessage(2);
				}

				@Override
				public void onLocationStop(LiveProject selectedProject) {
					pendingProject = selectedProject;
					messageHandler.sendEmptyMessage(3);
				}

				@Override
				public void onDismissed() {
					if (recommendDialog != null) {
						recommendDialog.dismiss();
						recommendDialog = null;
					}
				}
			});
		}

		if (!recommendDialog.isShowing()) {
			recommendDialog.show();
		}
	}

	@Override
	public void onCashGift() {
	}

	/**
	 * 双指缩放调整焦距
	 */
	private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float currentScale;
		private float lastScale = 1.0f;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			currentScale = detector.getScaleFactor() * lastScale;
			if (currentScale > lastScale) {
				adjustZoom(true);
			} else {
				adjustZoom(false);
			}
			lastScale = currentScale;
			return true;
		}
	}

}
