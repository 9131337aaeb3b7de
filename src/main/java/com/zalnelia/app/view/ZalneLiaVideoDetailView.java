/*
 * Shows one video in a feed or player screen: it inflates its layout, fills it from a VideoDetail,
 * drives a FangVideoPlayer and sends like, follow, collect, delete and hit requests through
 * HttpUtils. bindVideo must run before playVideo or any tap, because nearly every path reads
 * videoInfo. Playback goes playVideo → (optional mobile-data dialog) → startPlayback, and the
 * player is started in onPlayStarted, which onPrepared2, onCompletion2 and onResume2 all call.
 * isPaused, isPausedExternally and playStartTime are shared by these paths and by the tap handler,
 * and decide whether play resumes and how long a session lasts. Results go to the
 * OnVideoActionListener with the list position. release() unregisters the broadcast receivers and
 * frees the player.
 */
package com.zalnelia.app.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.ZalneLiaVideoPlayerActivity;
import com.zalnelia.app.activity.my.OthersInfoActivity;
import com.zalnelia.app.activity.my.model.FollowRecord;
import com.zalnelia.app.base.activity.MyLoginActivity;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.FileListUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StoragePaths;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.CommonDialog;
import com.zalnelia.app.base.view.FangVideoPlayer;
import com.zalnelia.app.download.FileDownloader;
import com.zalnelia.app.fragments.DFCommentListFragment;
import com.zalnelia.app.d.CommentListHelper;
import com.zalnelia.app.d.FocusHelper;
import com.zalnelia.app.model.ResultInfo;
import com.zalnelia.app.model.ResultWrapper;
import com.zalnelia.app.model.VideoDetail;
import com.pelmetro.share.ShareDialogManager;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.util.ShareUtils;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.im.api.IM;
import com.solvivo.app.zalnelia.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频详情页面
 * 
 */
public class ZalneLiaVideoDetailView extends RelativeLayout implements
		FangVideoPlayer.FangVideoPlayerListener, DFCommentListFragment.OnCommentActionListener {
	/**
	 * Kept so showWifiWarning and showDeleteDialog can skip building a second dialog while one is
	 * still showing.
	 */
	private CommonDialog wifiDialog, deleteDialog;
	Context context;

	private View rootView;
	/**
	 * Empty means not collected. bindVideo, collectVideo and cancelCollect set it, and share()
	 * reads it to mark the item collected and to choose between collecting and cancelling.
	 */
	public String collectId;

	private RelativeLayout rootLayout;
	/**视频组建*/
	private FangVideoPlayer videoPlayer;

	private ImageView videoBg;
	/**点赞布局*/
	private LinearLayout zanLayout,chatLayout;
	private TextView zanText;
	/**工程相关*/
	private LinearLayout projLayout;
	private TextView projText;
	private ImageView headImage;
	private TextView userNameText;
	private ImageView zanIcon, playIcon;
	/**标签相关*/
	private LinearLayout tagLayout;
	private TextView tagText, describeText;
	/**分享，评论，关注相关*/
	private LinearLayout shareLayout, commentLayout;

	private TextView commentText;

	private TextView attentionText;
	/**发布时间*/
	private TextView publishTimeText;

	/**
	 * Reused by saveVideo while it is still showing; otherwise it is rebuilt for the current video
	 * URL.
	 */
	private DownloadVideoPopupWindow sharePopup;

	/**
	 * Set to true when the mobile-data dialog is declined or sessionMode is 3. While it is true,
	 * onPlayStarted does nothing, and the next tap on the video calls startPlayback instead of
	 * toggling pause.
	 */
	private boolean isPaused = false;
	/**
	 * 当前播放位置。
	 */
	private int playPosition = 0;
	/**是否自动播放*/
	private boolean isAutoPlay = true;
	/**是否点赞*/
	private boolean isLiked = false;

	/**
	 * Set by release(); showWifiWarning checks it so no dialog is shown for a released view.
	 */
	private boolean isDetached = false;

	/**
	 * Set only in bindVideo; click handlers, playback and every request read it without a null
	 * check, except share() and reportHit().
	 */
	private VideoDetail videoInfo;

	/**
	 * Copied from the argument of onResume2/onPause2; when true, onPrepared2 does not start the
	 * freshly prepared video.
	 */
	private Boolean isPausedExternally = false;

	/**视频列表位置信息*/
	private int position;
	/**视频在列表中的item位置*/
	private int itemIndex;

	/**
	 * Optional; every notification checks it for null first.
	 */
	OnVideoActionListener listener;

	/**
	 * Only openUserProfile reads it, comparing against "MyPublish".
	 */
	private String pageType;

	/**统计播放时间*/
	private long playStartTime;

	/**
	 * Registered in openUserProfile just before the profile page opens, and unregistered there or
	 * in release().
	 */
	AttentionReceiver attentionReceiver;

	/**
	 * One listener serves every clickable child, dispatched by view id. It is also handed to
	 * DownloadVideoPopupWindow.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.videoview:
				case R.id.iv_play:
					// Three cases: after a declined/held start, load and play from scratch; if
					// playing, pause and close the timing session; otherwise resume the loaded
					// video and open a new session.
					if (isPaused) {
						isPaused = false;
						startPlayback();
						playIcon.animate().alpha(0).start();
					} else {
						if (videoPlayer.isPlaying()) {
							playIcon.animate().alpha(1).start();
							videoPlayer.pause();
							// Sends the elapsed time and resets playStartTime to 0, so the next
							// resume starts timing afresh.
							reportPlayTime();
						} else {
							playIcon.animate().alpha(0).start();
							videoBg.animate().alpha(0).start();
							videoPlayer.start();
							// Only opens a session when none is running, so repeated resumes never
							// overwrite a start time that has not been reported yet.
							if (0 == playStartTime) {
								playStartTime = System
										.currentTimeMillis();
							}
							// Each manual resume counts as a new hit on the server.
							reportHit();
						}
					}
					break;
				case R.id.ll_share:
					share();
					break;
				case R.id.iv_head:
					HashMap<String, String> headMaps = new HashMap<String, String>();
					headMaps.put("dfvideoid", videoInfo.id);
					headMaps.put("userid", videoInfo.passportId);
					FUTAnalytics.trackEvent("用户头像-点击-" + (itemIndex + 1),
							headMaps);
					openUserProfile();
					break;
				case R.id.ll_chat:
					HashMap<String, String> chatMaps = new HashMap<String, String>();
					chatMaps.put("dfvideoid", videoInfo.id);
					FUTAnalytics.trackEvent("咨询-按钮点击-" + (itemIndex + 1), chatMaps);
					openChat();
					break;

				case R.id.ll_comment://点评入口
					// true opens the comment list; onBack passes false to close it.
					CommentListHelper.toggleCommentList(context, true,ZalneLiaVideoDetailView.this , videoInfo);
					break;
				case R.id.ll_zan:
					// Liking needs a logged-in user; otherwise the login screen opens for a result
					// and no like request is sent.
					if (ZalneLiaApp.getInstance().getLoginUser() != null) {
						getVideoZanTask();
					} else {
						AppUtils.getActivity(context).startActivityForResult(
								new Intent(context, MyLoginActivity.class),
								10007);
						AppUtils.getActivity(context).overridePendingTransition(
								R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
					break;
				case R.id.tv_user:
					HashMap<String, String> maps1 = new HashMap<String, String>();
					maps1.put("dfvideoid", videoInfo.id);
					maps1.put("userid", videoInfo.passportId);
					FUTAnalytics.trackEvent("用户名称-点击-" + (itemIndex + 1),
							maps1);
					openUserProfile();
					break;
				case R.id.tv_attention:
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("dfvideoid", videoInfo.id);
					maps.put("userid", videoInfo.passportId);
					FUTAnalytics.trackEvent("关注-点击-" + (itemIndex + 1),
							maps);
					// The follow event is tracked before the login check, so taps by logged-out
					// users are counted too.
					if (ZalneLiaApp.getInstance().getLoginUser() != null) {
						followUser();
					} else {
						AppUtils.getActivity(context).startActivityForResult(
								new Intent(context, MyLoginActivity.class),
								10008);
						AppUtils.getActivity(context).overridePendingTransition(
								R.anim.push_bottom_in, R.anim.push_bottom_out);
					}
					break;
			}

		}
	};

	/**
	 * All three constructors call initView, so the layout and listeners exist before any other
	 * method runs.
	 */
	public ZalneLiaVideoDetailView(Context context) {
		super(context);
		initView(context);
	}

	public ZalneLiaVideoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ZalneLiaVideoDetailView(Context context, AttributeSet attrs,
								  int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@Override
	public void onBack() {
		// Closes the comment list that the ll_comment tap opened.
		CommentListHelper.toggleCommentList(context,false,ZalneLiaVideoDetailView.this,videoInfo);
	}

	@Override
	public void onCountChanged(String count) {
		// The listener is told only about a non-empty count other than "0". For "12", it receives
		// (position, "12") and the label shows "12"; for "" or "0", the label falls back to "点评"
		// and the listener is not called.
		if (!StringUtils2.isNullOrEmpty(count) && !"0".equals(count)) {
			if (null != listener) {
				listener.onCommentChanged(position, count);
			}
			commentText.setText(count);
		} else {
			commentText.setText("点评");
		}
	}


	public void setZalneLiaVideoViewInter(OnVideoActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 初始化控件
	 * @param context
	 */
	private void initView(Context context) {
		// This stored context is used by every later dialog, receiver, toast and activity call. It
		// is expected to resolve to an Activity through AppUtils.getActivity.
		this.context = context;
		// The layout is inflated without a parent, so its root's own layout params are ignored;
		// addView below attaches it with default params.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_doufangvideodetail, null);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
		videoPlayer = (FangVideoPlayer) rootView.findViewById(R.id.videoview);
		videoBg = (ImageView) rootView.findViewById(R.id.iv_videobg);
		zanLayout = (LinearLayout) rootView.findViewById(R.id.ll_zan);
		chatLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat);
		zanIcon = (ImageView) rootView.findViewById(R.id.iv_zan);
		zanText = (TextView) rootView.findViewById(R.id.tv_zan);
		projLayout = (LinearLayout) rootView.findViewById(R.id.ll_proj);
		projText = (TextView) rootView.findViewById(R.id.tv_proj);
		tagLayout = (LinearLayout) rootView.findViewById(R.id.ll_tag);
		headImage = (ImageView) rootView.findViewById(R.id.iv_head);
		userNameText = (TextView) rootView.findViewById(R.id.tv_user);
		playIcon = (ImageView) rootView.findViewById(R.id.iv_play);
		tagText = (TextView) rootView.findViewById(R.id.tv_tag);
		describeText = (TextView) rootView.findViewById(R.id.tv_describe);
		shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
		commentLayout = (LinearLayout) rootView.findViewById(R.id.ll_comment);
		attentionText = (TextView) rootView.findViewById(R.id.tv_attention);
		commentText = (TextView) rootView.findViewById(R.id.tv_comment);
		publishTimeText = (TextView) rootView.findViewById(R.id.tv_publishtime);
		// Listeners are bound while the views are still detached from this layout; no data is
		// needed for that step.
		bindListeners();

		addView(rootView);
	}

	/**
	 * Fills every view from the video and resets per-video state: isLiked, collectId and the
	 * visibility of the follow, chat and comment controls. It does not start playback.
	 */
	public void bindVideo(VideoDetail video, int pos, boolean isAutoPlay) {
		this.videoInfo = video;
		this.position = pos;
		this.isAutoPlay = isAutoPlay;
		// Fills the cover only when a URL exists. isOnMeasure chooses between filling the area
		// with a crop and fitting the whole image.
		if (!StringUtils2.isNullOrEmpty(videoInfo.videoImgurl)) {
			if (videoInfo.isOnMeasure) {
				videoBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				videoBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			ImageLoader3.loadImage(videoInfo.videoImgurl,videoBg,R.drawable.img_videobg);
		}
		// The avatar is always requested; the default icon serves as the placeholder.
		ImageLoader3.loadImage(videoInfo.headPortraitUrl, headImage,R.drawable.icon_user_default);
		/**用户名称*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.realName))
			userNameText.setText(videoInfo.realName);
		else if (!StringUtils2.isNullOrEmpty(videoInfo.passportName))
			userNameText.setText(videoInfo.passportName);
		else
			userNameText.setText("");
		/**视频描述*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.content)) {
			describeText.setVisibility(View.VISIBLE);
			// The description is hidden entirely when empty, rather than left blank.
			describeText.setText(videoInfo.content);
		} else {
			describeText.setVisibility(View.GONE);
		}
		/**点赞数量*/
		if (StringUtils2.isNullOrEmpty(videoInfo.likeCount)
				|| "0".equals(videoInfo.likeCount)) {
			// An empty or "0" like count shows the "点赞" label instead of a number.
			zanText.setText("点赞");
		} else {
			zanText.setText(videoInfo.likeCount);
		}

		/**工程相关*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.projname)) {
			projLayout.setVisibility(View.VISIBLE);
			projText.setText(videoInfo.projname);
		} else {
			projLayout.setVisibility(View.GONE);
		}
		/**标签*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.tagNm)) {
			tagLayout.setVisibility(View.VISIBLE);
			// Only the first tag of a comma-separated list is shown, e.g. "kitchen,loft" shows
			// "kitchen".
			if (videoInfo.tagNm.contains(",")) {
				tagText.setText(videoInfo.tagNm.split(",")[0]);
			}
			else{
				tagText.setText(videoInfo.tagNm);
			}
		} else {
			tagLayout.setVisibility(View.GONE);
		}
		/**是否点赞*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.liked) && "1".equals(videoInfo.liked)) {
			// Only the exact value "1" counts as liked; null or any other value shows the outline
			// icon.
			zanIcon.setImageResource(R.drawable.img_liked);
			isLiked = true;
		} else {
			zanIcon.setImageResource(R.drawable.img_like);
			isLiked = false;
		}
		/**网聊对象*/
		if (StringUtils2.isNullOrEmpty(videoInfo.imusername)) {
			// The chat entry needs an IM user name to open a chat with.
			chatLayout.setVisibility(View.GONE);
		} else {
			chatLayout.setVisibility(View.VISIBLE);
		}
		/**是否可以点评*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.isCanComment) && "1".equals(videoInfo.isCanComment)) {
			// Commenting is offered only when isCanComment is "1".
			commentLayout.setVisibility(View.VISIBLE);
		} else {
			commentLayout.setVisibility(View.GONE);
		}
		/**评论数量*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.comment_num) && !"0".equals(videoInfo.comment_num)) {
			commentText.setText(videoInfo.comment_num);
		} else {
			commentText.setText("点评");
		}
		/**是否收藏*/
		if (StringUtils2.isNullOrEmpty(videoInfo.isCollected) || !"1".equals(videoInfo.isCollected)) {
			// When the video is marked collected but has no myselectid, collectId keeps whatever
			// value it already had.
			collectId = "";
		} else {
			if (!StringUtils2.isNullOrEmpty(videoInfo.myselectid)) {
				collectId = videoInfo.myselectid;
			}
		}
		/**是否关注用户*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.isfocus) && "1".equals(videoInfo.isfocus))
			attentionText.setVisibility(View.GONE);
		else
			attentionText.setVisibility(View.VISIBLE);

		// Runs after the follow and chat checks, so for the logged-in author's own video it hides
		// both whatever those checks decided.
		if (ZalneLiaApp.getInstance().getLoginUser() != null
				&& ZalneLiaApp.getInstance().getLoginUser().userid.equals(videoInfo.passportId)) {
			attentionText.setVisibility(View.GONE);
			chatLayout.setVisibility(View.GONE);
		}
		/**视频发布时间*/
		if (!StringUtils2.isNullOrEmpty(videoInfo.timeinfo)) {
			// Prefixes a middle dot (U+00B7) to the time text.
			publishTimeText.setText("\u00B7" + videoInfo.timeinfo);
		} else {
			publishTimeText.setText("");
		}
	}

	/**
	 * 绑定按钮监听事件
	 */
	private void bindListeners() {
		playIcon.setOnClickListener(clickListener);
		videoPlayer.setOnClickListener(clickListener);
		// Routes player callbacks (prepared, completion and so on) to this view.
		videoPlayer.setFangVideoPlayerListener(this);
		zanLayout.setOnClickListener(clickListener);
		chatLayout.setOnClickListener(clickListener);
		headImage.setOnClickListener(clickListener);
		userNameText.setOnClickListener(clickListener);
		projLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		commentLayout.setOnClickListener(clickListener);
		attentionText.setOnClickListener(clickListener);
		// A login listener is set up only when nobody is logged in at construction time; any
		// earlier one is unregistered first, so at most one is held.
		if (ZalneLiaApp.getInstance().getLoginUser() == null) {
			if (loginReceiver != null) {
				getContext().unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}
			loginReceiver = new LoginReceiver();
			IntentFilter loginFilter = new IntentFilter();
			loginFilter.addAction("com.zalnelia.app.login.success");
			// Registered on the stored context. LoginReceiver unregisters itself on its first
			// broadcast, and release() covers the case where none arrives.
			context.registerReceiver(loginReceiver, loginFilter);
		}
	}

	/**
	 * 关闭分享面板
	 */
	public void closeShare() {
		ShareDialogManager.getInstance().dismissDialog();
	}

	/**
	 * 打开聊天
	 */
	private void openChat() {
		// A logged-out user gets the login screen with a plain startActivity, not the for-result
		// variant used elsewhere.
		if (ZalneLiaApp.getInstance().getLoginUser() != null) {
			IM.startSingleChatActivity(context,videoInfo.imusername, false);
		} else {
			context.startActivity(new Intent(context, MyLoginActivity.class));
			AppUtils.getActivity(context).overridePendingTransition(R.anim.push_bottom_in,R.anim.push_bottom_out);
		}

	}

	/**
	 * 分享
	 */
	public void share() {
		// The share tap is tracked before the login check, so logged-out taps are recorded too.
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("dfvideoid", videoInfo.id);
		FUTAnalytics.trackEvent("分享-按钮点击-" + (itemIndex + 1), maps);
		// 分享信息
		if (ZalneLiaApp.getInstance().getLoginUser() != null) {
			if (videoInfo != null) {
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.share_url = videoInfo.share_url;
				shareInfo.share_describe = videoInfo.share_describe;
				shareInfo.share_title = videoInfo.share_title;
				shareInfo.share_image = videoInfo.videoImgurl;
				shareInfo.miniprogram_url = videoInfo.miniprogram_url;
				shareInfo.tousu_url = ApiUrls.runtimeValue;
				shareInfo.ifShowDownload = true;
				// isCollected is set only when collectId is non-empty, which lets the panel show
				// the matching collect state.
				if (!StringUtils2.isNullOrEmpty(collectId)) {
					shareInfo.isCollected = "1";
				}
				// isMyVideo is set only inside ZalneLiaVideoPlayerActivity and only for the
				// logged-in user's own video; the report/delete branch below uses the same test.
				if (AppUtils.getActivity(context) instanceof ZalneLiaVideoPlayerActivity) {
					if (ZalneLiaApp.getInstance().getLoginUser().userid.equals(videoInfo.passportId))
						shareInfo.isMyVideo = "1";
				}
				ShareDialogManager.getInstance().showDialog(
						(Activity) context, shareInfo, new ShareCallback() {
							@Override
							public void OnClick(String type) {
								// The dialog reports which panel button was pressed as a type
								// string; unknown types do nothing.
								switch (type) {
									// 举报/删除
									case "SHARE_TYPE_REPORT_DELECT":
										// The author inside the player activity gets the delete
										// confirmation. Everyone else gets the report page in a
										// browser, which is skipped when ApiUrls.runtimeValue is
										// empty.
										if (AppUtils.getActivity(context) instanceof ZalneLiaVideoPlayerActivity
												&& ZalneLiaApp.getInstance().getLoginUser().userid.equals(videoInfo.passportId)) {
											FUTAnalytics.trackEvent("分享-删除-", null);
											showDeleteDialog();
										} else {
											FUTAnalytics.trackEvent("分享-举报-", null);
											if (StringUtils2.isNullOrEmpty(ApiUrls.runtimeValue)) {
												return;
											}
											PageRouter.openBrowser(context, true,
													false,
													new String[]{ApiUrls.runtimeValue});
										}
										break;
									// 收藏
									case "SHARE_TYPE_COLLECTION":
										// The same button toggles: with no collectId it collects,
										// otherwise it cancels using the stored collectId.
										if (StringUtils2.isNullOrEmpty(collectId)) {
											FUTAnalytics.trackEvent("分享-收藏-", null);
											collectVideo();
										} else {
											FUTAnalytics.trackEvent("分享-取消收藏-", null);
											cancelCollect();
										}
										break;
									// 微信好友
									case "SHARE_TYPE_WX":
										HashMap<String, String> wxmaps = new HashMap<String, String>();
										wxmaps.put("sourcetype", "微信好友");
										FUTAnalytics.trackEvent(
												"分享-按钮点击-"
														+ (itemIndex + 1),
												wxmaps);
										break;
									// 朋友圈
									case "SHARE_TYPE_PYQ":
										HashMap<String, String> pyqmaps = new HashMap<String, String>();
										pyqmaps.put("sourcetype", "微信朋友圈");
										FUTAnalytics.trackEvent(
												"分享-按钮点击-"
														+ (itemIndex + 1),
												pyqmaps);
										break;
									// 复制链接
									case "SHARE_TYPE_COPY":
										FUTAnalytics.trackEvent("分享-复制链接-", null);
										// Copies only a non-empty share URL; otherwise nothing
										// happens and no toast is shown.
										if (videoInfo != null && !ShareUtils.isEmpty(videoInfo.share_url)) {
											ClipboardManager clipboardManager = (ClipboardManager)
													context.getSystemService(Context.CLIPBOARD_SERVICE);
											clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", videoInfo.share_url));
											ToastUtil2.showToastShort(context, "复制链接成功");
										}
										break;
									case "SHARE_TYPE_DOWNLOAD":
										FUTAnalytics.trackEvent("分享-下载-", null);
										saveVideo();
										break;
								}
							}
						});
			}
		} else {
			// Logged-out users reach the login screen, and no share panel opens.
			AppUtils.getActivity(context).startActivityForResult(
					new Intent(context, MyLoginActivity.class), 10006);
			AppUtils.getActivity(context).overridePendingTransition(
					R.anim.push_bottom_in, R.anim.push_bottom_out);
		}

	}
	
	/**
	 * 保存视频
	 */
	public void saveVideo() {
		// A video with no URL yet cannot be saved; the toast says it is still being generated.
		if (StringUtils2.isNullOrEmpty(videoInfo.url)) {
			ToastUtil.showToast(context, "视频正在生成中");
			return;
		}

		// Continues only when the permission helper returns true.
		if (PermissionUtils.requestPermissionsWithDialog(context,
				new String[]{PermissionUtils.writeStoragePermission}, 10002,
				"存储权限未开启，请先开启权限")) {
			// A file in the video folder whose name equals the name derived from this URL counts
			// as already saved, and no download popup opens.
			List<String> fileList = FileListUtils.listFileNames(StoragePaths.VIDEO_DIR);
			if (null != fileList && fileList.size() > 0) {
				for (String file : fileList) {
					if (FileDownloader.getFileName(videoInfo.url).equals(file)) {
						ToastUtil.showToast(context, "视频已保存至系统相册");
						return;
					}
				}
			}

			// A popup that is already showing is kept; otherwise a new one is built with the
			// current video's URL.
			if (null == sharePopup || !sharePopup.isShowing()) {
				sharePopup = new DownloadVideoPopupWindow(context,videoInfo.url, clickListener);
			}
			// Shown at the bottom of the root layout, then updated so the new position takes
			// effect.
			if (!sharePopup.isShowing()) {
				sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				sharePopup.update();
			}
		}
	}
	
	/**
	 * 播放视频
	 * @param pos
	 * @param index
	 */
	public void playVideo(int pos, int index) {
		// itemIndex feeds every analytics event name as index + 1, e.g. index 0 produces "…-1".
		itemIndex = index;
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("dfvideoid", videoInfo.id);
		FUTAnalytics.trackEvent("播放-视频播放按钮-" + (index + 1), maps);
		playPosition = pos;

		// A network type of -1 at this point stops playback with a failure toast.
		if (-1 == AppUtils.getNetworkType2(context)) {
			ToastUtil2.showToast(context, "播放失败");
			return;
		}

		if (null != ZalneLiaApp.getInstance()) {
			// In sessionMode 3 nothing loads: the video is held behind its play icon with isPaused
			// set, and waits for a tap.
			if (3 == ZalneLiaApp.sessionMode) {
				isPaused = true;
				playIcon.animate().alpha(1).start();
				return;
			}
		}

		// sessionMode 1 plays with no mobile-data check.
		if (1 == ZalneLiaApp.sessionMode) {
			startPlayback();
		} else {
			// Time of the last "确定" in the mobile-data dialog; 0 is taken as no confirmation
			// recorded.
			long netShareTime = new PreferenceHelper(
					context).getLong(
					"DFVIDEODETAILNETSHARENAME",
					"DFVIDEONETSHAREKEY");
			// With no recorded confirmation, playback starts only for network type -1 or 0 or a
			// null player; any other type asks first.
			if (0 == netShareTime) {
				if (AppUtils.getNetworkType2(context) == -1
						|| AppUtils.getNetworkType2(context) == 0
						|| null == videoPlayer) {
					startPlayback();
				} else {
					showWifiWarning();
				}
			} else if (AppUtils.getNetworkType2(context) == -1
					|| AppUtils.getNetworkType2(context) == 0
					|| null == videoPlayer
					|| System.currentTimeMillis() - netShareTime <= 86400000l) {
				startPlayback();
			} else {
				showWifiWarning();
			}
		}

	}

	/**
	 * 开始播放
	 */
	private void startPlayback() {
		// Only loads the source; this class starts the player from onPlayStarted, which
		// onPrepared2 calls.
		videoPlayer.setMutePrepare(false);
		videoPlayer.setVideoViewOnMeasure(videoInfo.isOnMeasure);
		videoPlayer.setDataSource(videoInfo.url);
	}

	@Override
	public void onPrepared2(IMediaPlayer iMediaPlayer) {
		// A video that finishes preparing while the activity is paused stays stopped until
		// onResume2.
		if (!isPausedExternally) {
			onPlayStarted();
		}
	}

	@Override
	public void onBufferingUpdate2(IMediaPlayer iMediaPlayer, int percent) {
	}

	@Override
	public void onInfo2(IMediaPlayer iMediaPlayer, int infoType, int state) {
	}

	@Override
	public void onCompletion2(IMediaPlayer iMediaPlayer) {
		// Cancels any running fade before showing the cover, so the fade-out started below begins
		// from a clean state.
		videoBg.animate().cancel();
		videoBg.animate().alpha(1).start();
		// Restarts the video, so playback loops unless isPaused is set. playStartTime is not
		// reset, so the timing session spans every loop until a pause reports it.
		onPlayStarted();
	}

	@Override
	public void onSeekComplete2(IMediaPlayer arg0) {

	}

	@Override
	public void onError2(IMediaPlayer player, int infoType, int state) {
	}

	/** Whether its video is playing now. */
	public boolean isPlaying() {
		return videoPlayer.isPlaying();
	}

	public void onPlayStarted() {
		// A video left behind its play button (isPaused: mobile data declined, session mode 3) waits for its tap.
		if (isPaused) {
			return;
		}
		// Opens a timing session only if none is running; reportPlayTime closes it.
		if (0 == playStartTime) {
			playStartTime = System.currentTimeMillis();
		}
		// Hides the play icon and cover over 200 ms as the video starts.
		playIcon.animate().alpha(0).setDuration(200).start();
		videoBg.animate().alpha(0).setDuration(200).start();
		videoPlayer.start();
		reportHit();
	}

	/**
	 * Leaves isPaused untouched, so a later onResume2 or tap resumes the same video. The elapsed
	 * time is reported here.
	 */
	public void onPlayPaused() {
		videoBg.animate().alpha(1).start();
		videoPlayer.pause();
		reportPlayTime();
	}


	/**
	 * 页面回到前台时调用。
	 *
	 * @param isActivityPaused
	 *            Activity是否已经收到onPause()回调
	 */
	public void onResume2(boolean isActivityPaused) {
		// The flag is stored first so onPrepared2 sees the latest activity state; onPlayStarted
		// still does nothing while isPaused is set.
		this.isPausedExternally = isActivityPaused;
		onPlayStarted();
	}

	/**
	 * 页面停止时调用。
	 *
	 * @param isActivityPaused
	 *            Activity是否已经收到onPause()回调
	 */
	public void onPause2(boolean isActivityPaused) {
		// The flag is stored before pausing, so a video that prepares after this point is not
		// started by onPrepared2.
		this.isPausedExternally = isActivityPaused;
		onPlayPaused();
	}

	/**
	 * 用于报视频播放时间
	 */
	public void reportPlayTime() {
		// Reports only an open session, as "<id>_<elapsed ms>"; e.g. id "v9" started 12,000 ms ago
		// gives "v9_12000". It then resets the timer, so a second call reports nothing.
		if (null != videoInfo && playStartTime > 0) {
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("dfvideotime",
					videoInfo.id
							+ "_"
							+ String.valueOf(System.currentTimeMillis()
							- playStartTime));
			FUTAnalytics.trackEvent("播放-视频播放按钮-" + (itemIndex + 1), maps);
			playStartTime = 0;
		}
	}

	/**
	 * Handles "com.zalnelia.app.attention" broadcasts sent while a profile opened from here is
	 * visible. It reacts only when the userId extra is this video's author and not the logged-in
	 * user.
	 */
	class AttentionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String userId = intent.getStringExtra("userId");
			final boolean status = intent.getBooleanExtra("status", false);
			if (!ZalneLiaApp.getInstance().getLoginUser().userid.equals(userId)
					&& videoInfo.passportId.equals(userId)) {
				// status true means followed, which hides the follow button; false shows it again.
				// The listener gets the same flag.
				attentionText.setVisibility(status ? View.GONE : View.VISIBLE);
				if (null != listener) {
					listener.onFollowChanged(position, status);
				}
			}
		}
	}

	/**
	 * Read only by openUserProfile; "MyPublish" makes an avatar tap close the player activity
	 * instead of opening a profile.
	 */
	public void setPageType(String type) {
		pageType = type;
	}

	/**
	 * 打开个人信息页面
	 */
	private void openUserProfile() {
		// 如果是-我的发布，跳转不用打开新的页面
		if (AppUtils.getActivity(context) instanceof ZalneLiaVideoPlayerActivity) {
			// Applies only for an author that FocusHelper.isCurrentUser does not match.
			if (!FocusHelper.isCurrentUser(videoInfo.passportId)) {
				if ("MyPublish".equals(pageType)) {
					AppUtils.getActivity(context).finish();
					AppUtils.getActivity(context).overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
					return;
				}
			}
		}
		// The profile page opens only when the author is not the logged-in user, including when
		// nobody is logged in. The user's own avatar opens nothing here.
		if (ZalneLiaApp.getInstance().getLoginUser() == null
				|| !ZalneLiaApp.getInstance().getLoginUser().userid
				.equals(videoInfo.passportId)) {
			// Any previous receiver is dropped first, so repeated profile visits never leave more
			// than one registered.
			if (attentionReceiver!=null) {
				context.unregisterReceiver(attentionReceiver);
				attentionReceiver = null;
			}
			attentionReceiver = new AttentionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zalnelia.app.attention");
			context.registerReceiver(attentionReceiver,filter);
			Intent intent = new Intent(getContext(), OthersInfoActivity.class);
			intent.putExtra("from", "videodetailview");
			intent.putExtra("userId", videoInfo.passportId);
			// bid is passed unless it is exactly "0"; a null bid is passed too.
			if (!"0".equals(videoInfo.bid)) {
				intent.putExtra("bid", videoInfo.bid);
			}
			context.startActivity(intent);
			AppUtils.getActivity(context).overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}

	}
	
	/**
	 * Call once the view is finished with; afterwards showWifiWarning shows nothing and the player
	 * is released.
	 */
	public void release() {
		if (null != attentionReceiver) {
			context.unregisterReceiver(attentionReceiver);
			attentionReceiver = null;
		}
		if (null != loginReceiver) {
			context.unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}
		videoPlayer.release();
		isDetached = true;
	}

	public void showWifiWarning() {
		// A dialog that is still showing is kept instead of stacking a second one.
		if (null != wifiDialog && wifiDialog.isShowing()) {
			return;
		}
		wifiDialog = new CommonDialog.Builder(context).setMessage("当前处于非wifi环境，继续播放会产生一定的流量费用，是否继续？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Declining marks the video paused behind its icon. The next tap then loads it
				// directly through startPlayback, without asking again.
				isPaused = true;
				playIcon.animate().alpha(1).start();
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				isPaused = false;
				// Stores the confirmation time that playVideo compares against its 24-hour window.
				new PreferenceHelper(context).replaceLong(
								"DFVIDEODETAILNETSHARENAME",
								"DFVIDEONETSHAREKEY",
								System.currentTimeMillis());
				startPlayback();
				dialog.dismiss();
			}
		}).create();
		// Not cancelable, so one of the two buttons must decide isPaused.
		wifiDialog.setCancelable(false);
		// Small problem because of window leak.when activity has been finish
		// and dialog will cause android.view.WindowLeaked error.
		if (AppUtils.getActivity(context).isFinishing() || isDetached) {
			return;
		}
		// Shown only after the finishing/detached check above has passed.
		wifiDialog.show();
	}

	public void showDeleteDialog() {
		// Like the Wi-Fi dialog, a confirmation already on screen is not duplicated.
		if (null != deleteDialog && deleteDialog.isShowing()) {
			return;
		}
		deleteDialog = new CommonDialog.Builder(context).setMessage("你确定要删除此视频吗").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The request is sent before the dialog closes; the outcome is reported only by
				// toast and listener.
				deleteVideo();
				dialog.dismiss();
			}
			}).create();
		deleteDialog.setCancelable(false);
		deleteDialog.show();
	}

	/**
	 * 视频赞
	 */
	public void getVideoZanTask() {

		// Like and unlike share one request. The local isLiked is not sent; the direction comes
		// from the server's reply message.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_agree");
		params.put("zalneLiaId", videoInfo.id);
		params.put("imei", NetworkConfig.imei);
		if (ZalneLiaApp.getInstance().getLoginUser() != null) {
			// The passport id is added only for a logged-in user; the click handler calls this
			// method only in that case.
			params.put("passportId", ZalneLiaApp.getInstance().getLoginUser().userid);
		}
		HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object responseBody) {
				String respString = (String) responseBody;
				if(!StringUtils2.isNullOrEmpty(respString)){

					ResultInfo result = new Gson().fromJson(respString, ResultInfo.class);

					if (result != null) {
						// Success is code 1. With an empty message nothing updates, not even the
						// listener; any other code just shows the server message.
						if (1 == result.code) {
							if (!StringUtils2.isNullOrEmpty(result.message)) {
								// This exact reply text means the like was removed; any other
								// success message is treated as a new like.
								if ("取消点赞成功".equals(result.message)) {
									FUTAnalytics.trackEvent("-取消点赞-", null);
									isLiked = false;
									zanIcon.setImageResource(R.drawable.img_like);
									HashMap<String, String> maps = new HashMap<String, String>();
									maps.put("dfvideoid", videoInfo.id);
									FUTAnalytics.trackEvent("取消点赞-点击-" + (itemIndex + 1),maps);
								} else  {
									FUTAnalytics.trackEvent("-点赞-", null);
									isLiked = true;
									zanIcon.setImageResource(R.drawable.img_liked);
									HashMap<String, String> maps = new HashMap<String, String>();
									maps.put("dfvideoid", videoInfo.id);
									FUTAnalytics.trackEvent("点赞-点击-" + (itemIndex + 1),maps);
								}

								// The listener receives the server's new count string
								// (result.data), not a locally computed one.
								if (null != listener) {
									listener.onLikeChanged(position, isLiked, result.data);
								}

								// && binds tighter than ||, so the label shows for an empty value
								// or a numeric value ≤ 0. "0" shows "点赞", "15" shows "15", and
								// non-numeric text is shown as is.
								if (StringUtils2.isNullOrEmpty(result.data) || StringUtils2.isNumeric(result.data)
										&& Integer.parseInt(result.data) <= 0) {
									zanText.setText("点赞");
								} else {
									zanText.setText(result.data);
								}

							}

						} else {
							if (!StringUtils2.isNullOrEmpty(result.message)) {
								ToastUtil2.showToastShort(context,result.message);
							}
						}
					}

				}

			}

			@Override
			public void onStart() {

			}
		});
	}

	/**
	 * 视频收藏
	 */
	private void collectVideo() {
		// Collects the video for the logged-in user; share() calls it only when collectId is
		// empty.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_collect_add");
		params.put("userid", ZalneLiaApp.getInstance().getLoginUser().userid);
		params.put("type", "zalnelia");
		params.put("id", videoInfo.id);
		params.put("name", videoInfo.content);
		params.put("face", videoInfo.videoImgurl);
		params.put("linkurl", videoInfo.share_url);
		params.put("city", AppConfig2.currentCity);
		params.put("service", "doufangapp");

		HttpUtils.getInstance().getObject(params, ResultWrapper.class,new ResponseCallback<ResultWrapper>() {

			@Override
			public void onSuccess(ResultWrapper responseBody) {
				// "100" (newly collected) and "001" both store the returned myselectid and tell
				// the listener; "001" also shows the server's message. Any other or missing code
				// shows a failure toast.
				if(responseBody!=null && responseBody.result!=null && !StringUtils2.isNullOrEmpty(responseBody.result.result_code)){
					if("100".equals(responseBody.result.result_code)){
						ToastUtil2.showToastShort(context,"收藏成功");
						collectId = responseBody.result.myselectid;
						if (null != listener) {
							listener.onCollectChanged(position, collectId);
						}
					}else if("001".equals(responseBody.result.result_code)){
						collectId = responseBody.result.myselectid;
						if(!StringUtils2.isNullOrEmpty(responseBody.result.message)){
							ToastUtil2.showToastShort(context,responseBody.result.message);
						}
						if (null != listener) {
							listener.onCollectChanged(position, collectId);
						}
					}
					else{
						ToastUtil2.showToastShort(context,"收藏失败");
					}
				}else{
					ToastUtil2.showToastShort(context,"收藏失败");
				}
			}

			@Override
			public void onStart() {
				ToastUtil2.showToastShort(context,"收藏失败");
			}

		});
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollect() {
		// Sends the stored collectId as Myselectid. Only result code "100" clears it back to "",
		// so a later tap collects again.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_collect_delete");
		params.put("UserID", ZalneLiaApp.getInstance().getLoginUser().userid);
		params.put("Type", "zalnelia");
		params.put("Myselectid", collectId);
		HttpUtils.getInstance().getObject(params, ResultWrapper.class,new ResponseCallback<ResultWrapper>() {

			@Override
			public void onSuccess(ResultWrapper responseBody) {
				if(responseBody!=null && responseBody.result!=null && !StringUtils2.isNullOrEmpty(responseBody.result.result_code)){
					if("100".equals(responseBody.result.result_code)){
						ToastUtil2.showToastShort(context,"已取消收藏");
						collectId = "";
						if (null != listener) {
							listener.onCollectChanged(position, collectId);
						}
					}else{
						ToastUtil2.showToastShort(context,"取消收藏失败");
					}
				}else{
					ToastUtil2.showToastShort(context,"取消收藏失败");
				}
			}

			@Override
			public void onStart() {
				ToastUtil2.showToastShort(context,"取消收藏失败");
			}

		});
	}

	/**
	 * 删除视频
	 */
	private void deleteVideo() {
		// On code 1 the listener's onDelete is called; this view removes nothing itself.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_del");
		params.put("publisherPassportId", ZalneLiaApp.getInstance().getLoginUser().userid);
		params.put("zalneliaId", videoInfo.id);
		HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object responseBody) {
				String respString = (String) responseBody;
				if(!StringUtils2.isNullOrEmpty(respString)){

					ResultInfo result = new Gson().fromJson(respString, ResultInfo.class);
					if (result != null) {
						if (1 == result.code) {
							if (null != listener) {
								listener.onDelete();
							}
							ToastUtil2.showToastShort(context,"删除成功！");
						} else {
							ToastUtil2.showToastShort(context,"删除失败！");
						}
					}else{
						ToastUtil2.showToastShort(context,"删除失败！");
					}
				}else{
					ToastUtil2.showToastShort(context,"删除失败！");
				}
			}

			@Override
			public void onStart() {
				ToastUtil2.showToastShort(context,"删除失败！");
			}
		});
	}
	
	/**
	 * 关注用户
	 */
	public void followUser() {
		// Following oneself is never sent: the button is just hidden.
		if (ZalneLiaApp.getInstance().getLoginUser().userid
				.equals(videoInfo.passportId)) {
			attentionText.setVisibility(View.GONE);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "shakingRoom_followAdd");
		params.put("source", ZalneLiaApp.getInstance().getLoginUser().userid);
		params.put("destination", videoInfo.passportId);
		params.put("userid", ZalneLiaApp.getInstance().getLoginUser().userid);
		params.put("username", ZalneLiaApp.getInstance().getLoginUser().username);
		// bid is sent unless it is exactly "0", matching the extra passed in openUserProfile.
		if (!"0".equals(videoInfo.bid)) {
			params.put("bid", videoInfo.bid);
		}
		params.put("product", "df");
		HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback() {
			@Override
			public void onSuccess(Object responseBody) {
				String respString = (String) responseBody;
				if(!StringUtils2.isNullOrEmpty(respString)){
					FollowRecord result = new Gson().fromJson(respString, FollowRecord.class);
					// "true" and "Already Exists" both count as followed, so a repeated follow
					// still hides the button and notifies.
					if ("true".equals(result.state)
							|| "Already Exists".equals(result.state)) {
						attentionText.setVisibility(View.GONE);
						ToastUtil2.showToastShort(context,"关注成功");
						if (null != listener) {
							listener.onFollowChanged(position, true);
						}
						// This action differs from the "com.zalnelia.app.attention" filter that
						// AttentionReceiver uses, so this view's own receiver does not pick it up.
						Intent intent = new Intent();
						intent.setAction("com.zalnelia.app.videodetaipageattention");
						intent.putExtra("userId", videoInfo.passportId);
						intent.putExtra("status", true);
						getContext().sendBroadcast(intent);
					}else{
						ToastUtil2.showToastShort(context,"关注失败");
					}
				}else{
					ToastUtil2.showToastShort(context,"关注失败");
				}
			}

			@Override
			public void onStart() {
				ToastUtil2.showToastShort(context,"关注失败");
			}
		});
	}

	/**
	 * 上报视频播放次数
	 */
	public void reportHit() {
		// The hit is keyed by the video URL and the device IMEI; the response is ignored.
		if (null == videoInfo) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "esf_updatevInfohits");
		params.put("city", AppConfig2.currentCity);
		params.put("inputstr", videoInfo.url);
		params.put("playType", "app");
		params.put("uid", NetworkConfig.imei);

		HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object responseBody) {

			}
		});

	}


	/**
	 * Every callback except onDelete carries the position given to bindVideo, so the host can
	 * update its own list item.
	 */
	public interface OnVideoActionListener {
		public void onLikeChanged(int position, boolean isLiked, String count);
		public void onCommentChanged(int position, String count);
		public void onFollowChanged(int position, boolean isFollowed);
		public void onCollectChanged(int position, String collectId);
		public void onDelete();
	}

	/**
	 * Non-null only while a login broadcast is awaited; bindListeners, LoginReceiver and release()
	 * each clear it after unregistering.
	 */
	private LoginReceiver loginReceiver;

	/**
	 * Acts once: it unregisters itself through the view's stored context. If the new login is the
	 * video's author, it hides the follow and chat controls as bindVideo would.
	 */
	class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.logError("ZalneLiaVideoDetailViewLoginReceiver", intent.getAction());
			if (null != loginReceiver) {
				ZalneLiaVideoDetailView.this.context.unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}
			if (null != ZalneLiaApp.getInstance().getLoginUser()
					&& ZalneLiaApp.getInstance().getLoginUser().userid
					.equals(videoInfo.passportId)) {
				attentionText.setVisibility(View.GONE);
				chatLayout.setVisibility(View.GONE);
			}
		}
	}

}
