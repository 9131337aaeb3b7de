/*
 * Shows the signed-in host's own lives and published videos as a paged list. The list has
 * pull-to-refresh, a load-more footer, and share, link-copy, invite, open and delete actions on
 * each item. Each onResume resets to page 1 and calls loadData. On the first load, addListHeader
 * fetches host details, stores flags in Constants2, adds the list header and only then requests
 * the first page through getStatusBarColor; later loads request pages directly. The scroll,
 * refresh, delete and response handlers share pageNo, totalPages, isLoading, isRefreshing,
 * needReload and isFirstLoad to pick the page to ask for and to decide whether liveList is
 * appended to or replaced.
 */
package com.pelmetro.livevideo.activity;

import com.pelmetro.share.model.ShareInfo;
import com.zalnelia.app.base.view.CommonDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.adapter.LiveItemAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.model.PagedResponse;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.model.RecommendResponse;
import com.pelmetro.livevideo.utils.AppointmentHelper;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.ToastUtils;
import com.pelmetro.livevideo.view.CustomSwipeRefreshLayout;
import com.pelmetro.livevideo.view.InviteDialog;
import com.pelmetro.livevideo.view.LiveVodListHeaderView;
import com.pelmetro.livevideo.view.MenuCreator;
import com.pelmetro.livevideo.view.SharePopup;
import com.pelmetro.livevideo.view.ShareUrlPopup;
import com.pelmetro.livevideo.view.SwipeMenu;
import com.pelmetro.livevideo.view.SwipeMenuItem;
import com.pelmetro.livevideo.view.SwipeMenuListView;
import com.pelmetro.livevideo.view.TypeSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的直播和发布视频
 */
public class MyLiveAndPublishActivity extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	/**
	 * Log tag used by onScrollStateChanged.
	 */
	private String TAG = "MyLiveAndPublishActivity";
	private SwipeMenuListView liveListView;
	private CustomSwipeRefreshLayout swipeRefreshLayout;
	private LiveItemAdapter liveAdapter;
	private RelativeLayout rootLayout;// 共享菜单容器
	/**
	 * Rows handed to liveAdapter; getStatusBarColor clears, replaces or appends to it, and
	 * onItemClick indexes into it after removing the header offset.
	 */
	private List<LiveRoomInfo> liveList = new ArrayList<>();
	private ImageView startLiveButton;
	private LinearLayout footerLoading;
	private View footerDivider;
	private TextView footerText;
	private View footerView;
	/**
	 * One-based number of the next page to request; onResume, pull-to-refresh and a successful
	 * delete reset it to 1, and it rises by one after each non-empty successful page.
	 */
	private int pageNo = 1;
	/**
	 * Taken from the pages field of the last successful page and 0 until then, so
	 * onScrollStateChanged starts no load-more before the first page arrives.
	 */
	private int totalPages = 0;// 总页数
	/**
	 * Set by onScroll when the last row is visible; read by onScrollStateChanged.
	 */
	private boolean isAtBottom = false;
	/**
	 * True while a list request is pending, which blocks scroll-triggered loads; it is cleared
	 * after a non-empty successful page or by showLoadFailed.
	 */
	private boolean isLoading = false;
	/**
	 * Set by pull-to-refresh so the next non-empty page clears liveList before adding rows.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by onResume and by a successful delete so the next non-empty page replaces liveList and
	 * scrolls back to just after the header.
	 */
	private boolean needReload = false;
	/**
	 * Stays true until a non-empty page has loaded, so loadData keeps taking the host-detail path
	 * on page 1 until then.
	 */
	private boolean isFirstLoad = true;// 是否第一次加载
	private SharePopup shareMenu;
	private ShareUrlPopup urlMenu;
	private LiveRoomInfo selectedLive;// 选中的直播或视频信息
	/**
	 * Item whose pull and push URLs the URL popup copies; it is set before that popup is shown.
	 */
	private LiveRoomInfo urlLive;// 选中的直播或视频信息
	private View progressPage;
	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	/**
	 * Kept only when the host reply has applystatus "1"; addListHeader0 reads its city name and
	 * group id.
	 */
	private ApiResponse.UserProfile hostInfo;
	private InviteDialog shareDialog;
	private TypeSelectDialog loadingDialog;//预约Dialog
	/**
	 * Views must be bound before the adapter and listeners are set, because setupAdapter and
	 * bindListeners use the fields that initViews assigns; no data is loaded here because onResume
	 * does that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout(R.layout.zb_activity_myliving, 1);
		setTitleText("我的直播");
		initViews();
		setupAdapter();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads from page 1 and replaces the list rather than
		// appending to it.
		needReload = true;
		pageNo = 1;
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses dialogs and drops pending share messages so no toast is posted and no dialog
		// window stays open after the activity is gone.
		com.pelmetro.share.ShareDialogManager.getInstance().dismissDialog();
		shareHandler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if (shareDialog != null && shareDialog.isShowing()){
			shareDialog.dismiss();
		}
	}

	/**
	 * Wires list taps, scrolling, the footer, pull-to-refresh and the start-live button; the
	 * footer tap calls loadData without checking isLoading.
	 */
	private void bindListeners() {
		liveListView.setOnItemClickListener(this);
		liveListView.setOnScrollListener(this);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts from page 1 and sets isRefreshing, so the response clears the
				// old rows instead of appending to them.
				pageNo = 1;
				isRefreshing = true;
				isLoading = true;
				getStatusBarColor();
			}
		});
		startLiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the start-live flow to AppointmentHelper together with the loadingDialog
				// field.
				AppointmentHelper.showAppointmentDialog(activityContext, loadingDialog);
			}
		});
	}

	/**
	 * 设置Adapter
	 */
	private void setupAdapter() {
		// The adapter reports share, link, invite, start and delete taps through the two listeners
		// set below.
		liveAdapter = new LiveItemAdapter(activityContext, liveList);
		liveListView.setAdapter(liveAdapter);
		createSwipeMenu();
		liveAdapter.setShareListener(new LiveItemAdapter.ShareListener() {
			@Override
			public void onShare(LiveRoomInfo live) {
				selectedLive = live;
				// When a share callback is registered in LiveManager, sharing is delegated to it;
				// otherwise the built-in SharePopup is used.
				if (LiveManager.getInstance().getCallback() != null){
					// A finished live ("3") that has a replay page URL shares that URL; every
					// other case shares liveurl, e.g. status "3" with an empty vodInfoUrl.
					String url = "3".equals(selectedLive.livestatus) && !CommonUtils.isEmpty(live.vodInfoUrl) ? live.vodInfoUrl : live.liveurl;
					ShareInfo shareInfo = CommonUtils.buildShareInfo(live.channelname, live.channeldescribe, url, live, "zbsdk^list_app");
					LiveManager.getInstance().getCallback().share(MyLiveAndPublishActivity.this, rootLayout, shareInfo);
				} else {
					if (shareMenu == null) {//初始化队形及监听
						shareMenu = new SharePopup(MyLiveAndPublishActivity.this, shareMenuClickListener);
					}
					// The popup is created once and reused; a tap while it is already visible does
					// nothing.
					if (!shareMenu.isShowing()) {
						shareMenu.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
					}
				}
			}

			@Override
			public void onGetAddress(LiveRoomInfo live) {
				urlLive = live;
				// A null item leaves the URL popup closed, so shareMenuClickListener is only
				// reached with a non-null urlLive.
				if (urlLive == null) {
					return;
				}
				if (urlMenu == null) {
					urlMenu = new ShareUrlPopup(MyLiveAndPublishActivity.this, shareMenuClickListener);
				}
				if (!urlMenu.isShowing()) {
					urlMenu.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		liveAdapter.setActionListener(new LiveItemAdapter.ItemActionListener() {
			@Override
			public void onInvite(LiveRoomInfo live) {
				// The invite dialog is created once and refilled with the tapped item each time.
				if (shareDialog == null){
					shareDialog = new InviteDialog(activityContext);
				}
				shareDialog.showMeetingInfo(live);
				shareDialog.show();
			}

			@Override
			public void onStartLive(LiveRoomInfo live) {
				openLiveDetail(live);
			}

			@Override
			public void onDelete(LiveRoomInfo live) {
				showDeleteDialog(live);
			}
		});
	}

	/**
	 * 删除弹出确认对话框
	 */
	private void showDeleteDialog(final LiveRoomInfo live) {
		// Does nothing while the list is empty. A live in progress ("2") cannot be deleted. A
		// finished one ("3") needs a videoid: its replay is deleted first, then the live record.
		// Any other status deletes the live record directly.
		if (liveList != null && liveList.size() > 0) {
			if ("2".equals(live.livestatus)) {
				showCustomToast(activityContext, "您不能删除正在进行的直播");
				return;
			}
			CommonDialog alert = new CommonDialog.Builder(activityContext)
					.setMessage("确认删除?")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if ("3".equals(live.livestatus)) {
								if (!CommonUtils.isEmpty(live.videoid)) {
									deleteVod(live);//删除回放视频
								} else {
									showCustomToast(activityContext, "暂无回放，无法删除");
								}
							} else {
								deleteLive(live);
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			// Not cancelable, so only the two buttons close the dialog.
			alert.setCancelable(false);
			alert.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs for any request code; when PermissionUtils.handleGrantResult returns true, the
		// appointment screen opens with the liveType and tip extras.
		if (PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开相机权限，该权限将用于直播开播、视频拍摄等需要，请在系统设置中开启应用权限", false)) {
			activityContext.startActivity(new Intent(activityContext, AppointmentFragmentActivity.class)
					.putExtra("liveType", 1000)
					.putExtra("isShowScreenTypeTip", true));
		}
	}

	private void initViews() {
		// Binds the root container used as the popup anchor, the list, the refresh layout and its
		// colors, the start button, and the progress page with its progress and no-data parts.
		rootLayout = (RelativeLayout) findViewById(R.id.fl_layout);
		liveListView = (SwipeMenuListView) findViewById(R.id.lv_livevod);
		swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.swipeToLoadLayout);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(R.color.zb_main_color, R.color.zb_main_color, R.color.zb_main_color);
		startLiveButton = (ImageView) findViewById(R.id.ll_start_live);
		progressPage = findViewById(R.id.process_page_layout);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		// The progress page gets a new id after it has been found, so later lookups of it must use
		// R.id.zb_process_page, not R.id.process_page_layout.
		progressPage.setId(R.id.zb_process_page);
		// Builds the footer now; it is attached to the list only once a page reports further
		// pages.
		initMoreView();
	}

	/**
	 * 获取主播信息，成功后添加列表头并加载列表
	 */
	private void addListHeader() {
		// Requests GetHostDetail for the current user, adding bid only when LiveManager is
		// initialized. The list is requested from here only when the reply has code "000000",
		// non-null data and applystatus "1". Any other reply loads no list and leaves the progress
		// page that loadData showed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetHostDetail");
		map.put("userid", LiveManager.getInstance().getUserInfo().userid);
		if (LiveManager.getInstance().initialized) {
			map.put("bid", LiveManager.getInstance().channel);
		}
		map.put("service", "CompAppAndroid");
		map.put("deleted", "0");
		HttpClient2.getInstance().getWithClass("txyhost", map, ApiResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object data) {
						ApiResponse hostResult = (ApiResponse) data;
						if (hostResult != null) {
							if ("000000".equals(hostResult.code) && hostResult.data != null) {
								if (!CommonUtils.isEmpty(hostResult.data.applystatus)) {
									if ("1".equals(hostResult.data.applystatus)) {
										hostInfo = hostResult.data;
										// An empty value resets the two house flags to "-1", while
										// an empty city version, isYy or isHasMeeting keeps the
										// previous Constants2 value.
										if (!CommonUtils.isEmpty(hostResult.data.iscanbindhouse)) {
											Constants2.canBindHouse = hostResult.data.iscanbindhouse;
										} else {
											Constants2.canBindHouse = "-1";
										}
										if (!CommonUtils.isEmpty(hostResult.data.isCanRecommendHouse)) {
											Constants2.canRecommendHouse = hostResult.data.isCanRecommendHouse;
										} else {
											Constants2.canRecommendHouse = "-1";
										}
										if (!CommonUtils.isEmpty(hostResult.data.iscityfresh)) {
											Constants2.cityListVersion = hostResult.data.iscityfresh;
										}
										try {
											// A non-numeric definition keeps the previous
											// Constants2.definition.
											if (!CommonUtils.isEmpty(hostResult.data.definition)) {
												Constants2.definition = Integer.parseInt(hostResult.data.definition);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// isZhuBoOrAdmin is true only for hosttypeid "1" and is reset
										// to false otherwise.
										if (!CommonUtils.isEmpty(hostResult.data.hosttypeid) && "1".equals(hostResult.data.hosttypeid)) {
											Constants2.isZhuBoOrAdmin = true;
										} else {
											Constants2.isZhuBoOrAdmin = false;
										}
										if (!CommonUtils.isEmpty(hostResult.data.isYy)) {
											Constants2.isYy = hostResult.data.isYy;
										}
                                        if (!CommonUtils.isEmpty(hostResult.data.isHasMeeting)) {
                                            Constants2.hasMeeting = hostResult.data.isHasMeeting;
                                        }
										// Copied without an empty check, so a missing value
										// overwrites the previous text.
										Constants2.serviceSupportText = hostResult.data.servicesupporttxt;
										// The header is added before the first page is requested;
										// addListHeader0 skips it if a header already exists.
										addListHeader0();
										getStatusBarColor();
									}
								}
							}
						}
					}

					@Override
					public void onFailure2() {
						// A network failure here takes the same path as a failed first page.
						showNetworkError(MyLiveAndPublishActivity.this);
					}

				});
	}

	/**
	 * 加载网络数据,首次先获取主播信息
	 */
	private void loadData() {
		// Marks a load as pending. On page 1 before any data has loaded, it goes through the
		// host-detail request; otherwise it shows the footer spinner and requests pageNo directly.
		// For example, after onResume with isFirstLoad already false, page 1 is fetched without
		// host details.
		isLoading = true;
		if (pageNo == 1 && isFirstLoad) {
			showProgress();
			addListHeader();
		} else {
			showMoreLoading();
			getStatusBarColor();
		}
	}

	/**
	 * 添加列表头数据
	 */
	private void addListHeader0() {
		// These guards keep the header count at one; a repeated host-detail success or a null
		// hostInfo adds nothing.
		if (liveListView.getHeaderViewsCount() > 0) {
			return;
		}
		if (hostInfo == null) {
			return;
		}
		LiveVodListHeaderView headerView = new LiveVodListHeaderView(activityContext);
		headerView.setData(hostInfo.cityname, hostInfo.groupid);
		liveListView.addHeaderView(headerView);
	}

	/**
	 * 创建左滑菜单
	 */
	private void createSwipeMenu() {
		// Describes a two-item swipe menu, an edit item then a delete item, each 70 dp wide with
		// title size 16.
		MenuCreator menuCreator = new MenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
				editItem.setBackground(new ColorDrawable(getResources().getColor(R.color.zb_BDC3C4)));
				editItem.setWidth(CommonUtils.dpToPx(activityContext, 70.0F));
				editItem.setTitle("编辑");
				editItem.setTitleSize(16);
				editItem.setTitleColor(getResources().getColor(R.color.zb_white));
				menu.addMenuItem(editItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.zb_color_F84440)));
				deleteItem.setWidth(CommonUtils.dpToPx(activityContext, 70.0F));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(getResources().getColor(R.color.zb_white));
				menu.addMenuItem(deleteItem);
			}
		};
	}

	/**
	 * 打开直播
	 */
	public void openLiveDetail(LiveRoomInfo liveRoomInfo) {
		// Picks the target by livestatus. Statuses "1" and "2" open the loading screen after
		// storing zhiboid in Constants2.liveId, except status "2" with multitype "2", which opens
		// the browser activity named in Constants2 with the live URL. Any other status opens the
		// replay player when a videoid exists, or shows a toast.
		if (liveRoomInfo == null) {
			return;
		}
		Intent liveIntent;
		if ("1".equals(liveRoomInfo.livestatus)) {
			liveIntent = new Intent(activityContext, LoadingActivity.class);
			// The id travels through the global Constants2.liveId set before the start; the intent
			// carries no extra for it.
			Constants2.liveId = liveRoomInfo.zhiboid;
			startActivityWithAnim(liveIntent);
		} else if ("2".equals(liveRoomInfo.livestatus)) {// 正在直播
			// 按多媒体类型打开不同页面
			if (!CommonUtils.isEmpty(liveRoomInfo.multitype) && "2".equals(liveRoomInfo.multitype)) {
				liveIntent = new Intent().setClassName(activityContext, Constants2.browserActivity);
				liveIntent.putExtra("wapurl", liveRoomInfo.liveurl);
				liveIntent.putExtra("voddetail", liveRoomInfo);
				liveIntent.putExtra("isneedSyncCookie", true);
				startActivityWithAnim(liveIntent);
			} else {
				liveIntent = new Intent(activityContext, LoadingActivity.class);
				Constants2.liveId = liveRoomInfo.zhiboid;
				startActivityWithAnim(liveIntent);
			}
		} else {
			if (CommonUtils.isEmpty(liveRoomInfo.videoid)) {
				showCustomToast(activityContext, "无回放");
			} else {
				liveIntent = new Intent().setClassName(activityContext, Constants2.vodPlayerActivity);
				liveIntent.putExtra("zhiboid", liveRoomInfo.zhiboid);
				liveIntent.putExtra("videoid", liveRoomInfo.videoid);
				liveIntent.putExtra("screentype", liveRoomInfo.screentype);
				liveIntent.putExtra("type", "1");
				startActivityWithAnim(liveIntent);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The header takes position 0, so with a header, position 1 maps to liveList index 0, and
		// a tap on the header becomes -1 and is ignored.
		if (liveListView.getHeaderViewsCount() > 0) {
			position = position - 1;
		}
		if (position < 0) {
			return;
		}
		if (liveList != null && liveList.size() > 0) {
			LiveRoomInfo liveRoomInfo = liveList.get(position);
			openLiveDetail(liveRoomInfo);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Loads more only when the list has come to rest at the bottom, no load is pending and
		// pageNo has not passed totalPages. Example: with totalPages 3, pageNo is 4 after page 3
		// loads, so no further load starts.
		if (isAtBottom && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pageNo <= totalPages) {
			Logger.error(TAG, "onScrollStateChanged onRefresh");
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recomputed on every scroll; e.g. first 8, visible 12 and total 20 gives 20 >= 20 and
		// marks the bottom.
		isAtBottom = false;
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			isAtBottom = true;
		}
	}

	/**
	 * 分享菜单及链接菜单的点击事件
	 */
	View.OnClickListener shareMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves both popups: the first three ids only close the share popup, and
			// the URL ids copy to the clipboard and close the URL popup.
			if (R.id.iv_pyquan == view.getId()) {// 朋友圈
				shareMenu.dismiss();
			} else if (R.id.iv_wxhy == view.getId()) {// 微信
				shareMenu.dismiss();
			} else if (R.id.btn_cancel == view.getId()) {// 取消
				shareMenu.dismiss();
			} else if (R.id.ll_shareplayurl == view.getId()) {// 拉流链接
				// urlLive is set by onGetAddress before the URL popup is shown.
				if (CommonUtils.isEmpty(urlLive.playurlhls)) {
					ToastUtils.showToast(activityContext, "获取失败");
				} else {
					// 复制到剪切板
					PermissionUtils.copyToClipboard(activityContext, urlLive.playurlhls);
					ToastUtils.showToast(activityContext, "已复制拉流地址");
				}
				urlMenu.dismiss();
			} else if (R.id.ll_sharertmpurl == view.getId()) {// 推流链接
				if (CommonUtils.isEmpty(urlLive.pushurl)) {
					ToastUtils.showToast(activityContext, "获取失败");
				} else {
					// 复制到剪切板
					PermissionUtils.copyToClipboard(activityContext, urlLive.pushurl);
					ToastUtils.showToast(activityContext, "已复制推流地址");
				}
				urlMenu.dismiss();
			} else if (R.id.iv_cancel == view.getId()) {// 取消
				urlMenu.dismiss();
			}
		}
	};

	/**
	 * In each message, what 1 means success, 2 failure and 3 takes no action. arg1 picks share
	 * channel 1 to 5 for the toast, arg2 is logged as the action, and obj, when set, is logged as
	 * a Throwable's message.
	 */
	private Handler shareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					showCustomToast(activityContext, "朋友圈分享成功");
				} else if (msg.arg1 == 2) {
					showCustomToast(activityContext, "微信好友分享成功");
				} else if (msg.arg1 == 3) {
					showCustomToast(activityContext, "QQ好友分享成功");
				} else if (msg.arg1 == 4) {
					showCustomToast(activityContext, "QZone分享成功");
				} else if (msg.arg1 == 5) {
					showCustomToast(activityContext, "新浪微博分享成功");
				}
			} else if (msg.what == 2) {
				if (msg.arg1 == 1) {
					showCustomToast(activityContext, "朋友圈分享失败");
				} else if (msg.arg1 == 2) {
					showCustomToast(activityContext, "微信好友分享失败");
				} else if (msg.arg1 == 3) {
					showCustomToast(activityContext, "QQ好友分享失败");
				} else if (msg.arg1 == 4) {
					showCustomToast(activityContext, "QZone分享失败");
				} else if (msg.arg1 == 5) {
					showCustomToast(activityContext, "新浪微博分享失败");
				}
			} else if (msg.what == 3) {
				if (msg.arg1 == 1) {
				} else if (msg.arg1 == 2) {
				} else if (msg.arg1 == 3) {
				} else if (msg.arg1 == 4) {
				} else if (msg.arg1 == 5) {
				}
			}
			if (msg.obj != null) {
				Throwable throwable = (Throwable) msg.obj;
				Logger.info("okhttp", "action:" + msg.arg2 + "||" + throwable.getMessage().toString());
			} else {
				Logger.info("okhttp", "action:" + msg.arg2);
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * 加载直播列表
	 */
	public void getStatusBarColor() {
		// Requests page pageNo with 20 items. A non-empty success updates totalPages, hides the
		// page or footer spinner, fills the list according to isRefreshing and needReload, updates
		// the footer and advances pageNo. An empty or failed reply shows the no-data view on page
		// 1 and the retry footer on later pages.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "GetLiveInfoList");
		map.put("livestatus", "4");
		map.put("deleted", "0");
		map.put("pageSize", "20");
		map.put("service", "CompAppAndroid");
		map.put("pageNo", String.valueOf(pageNo));
		map.put("hostuserid", LiveManager.getInstance().getUserInfo().userid);
		if (LiveManager.getInstance().initialized) {
			map.put("bid", LiveManager.getInstance().channel);
		}
		HttpClient2.getInstance().getWithClass("txylive", map, PagedResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object data) {
						PagedResponse hostResult = (PagedResponse) data;
						if (hostResult != null && "000000".equals(hostResult.code)) {
							if (hostResult.dataList != null && hostResult.dataList.size() > 0) {
								try {
									// A missing or non-numeric pages value keeps the previous
									// totalPages.
									totalPages = Integer.parseInt(hostResult.pages);
								} catch (Exception e) {
								}
								if (pageNo == 1) {
									hideProgress();
								} else {
									hideMoreButton();
								}
								isFirstLoad = false;
								// Both checks can clear the list; when needReload is set, the list
								// is cleared and refilled whatever isRefreshing was.
								if (isRefreshing) {
									liveList.clear();
									isRefreshing = false;
								}
								if (needReload) {
									liveList.clear();
									liveList.addAll(hostResult.dataList);
									// Passes the server's current time from each page to the
									// adapter.
									liveAdapter.setKeyword(hostResult.currentTime);
									liveListView.setSelectionAfterHeaderView();
									needReload = false;
								} else {
									liveList.addAll(hostResult.dataList);
									liveAdapter.setKeyword(hostResult.currentTime);
								}
								hideFooter();
								// With 2 pages, page 1 adds the footer once, and page 2 equals
								// totalPages, so the footer switches to the end divider; with 1
								// page no footer is added.
								if (pageNo < totalPages && liveListView.getFooterViewsCount() == 0) {
									liveListView.addFooterView(footerView);
								}
								if (pageNo == totalPages && liveListView.getFooterViewsCount() > 0) {
									showFooterEnd();
								}
								// pageNo only advances after a non-empty successful page. An
								// empty or failed response leaves it as it is, so the next load
								// asks for the same page.
								++pageNo;
								isLoading = false;
							} else {
								if (pageNo == 1) {
									showLoading();
								} else {
									showLoadFailed();
								}
							}
						} else {
							if (pageNo == 1) {
								showLoading();
							} else {
								showLoadFailed();
							}
						}
					}

					@Override
					public void onFailure2() {
						if (pageNo == 1) {
							showNetworkError(MyLiveAndPublishActivity.this);
						} else {
							showLoadFailed();
						}
					}
				});
		// Runs right after the request is issued, so the refresh spinner stops before the reply
		// arrives.
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * 删除回放接口
	 */
	private void deleteVod(final LiveRoomInfo liveRoomInfo) {
		// Deletes the replay by videoid and continues to deleteLive only on a "000000" reply, so a
		// failed replay delete leaves the live record in place.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "DeleteVodInfo");
		map.put("service", "CompAppAndroid");
		map.put("deleted", "1");
		map.put("videoid", liveRoomInfo.videoid);
		HttpClient2.getInstance().getWithClass("txylive", map, RecommendResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object data) {
						RecommendResponse hostInfo = (RecommendResponse) data;
						if (hostInfo != null && "000000".equals(hostInfo.code)) {
							deleteLive(liveRoomInfo);
						} else {
							showCustomToast(activityContext, "删除失败");
						}
					}

					@Override
					public void onFailure2() {
						showCustomToast(activityContext, "删除失败");
					}
				});
	}

	/**
	 * 删除直播接口
	 */
	private void deleteLive(final LiveRoomInfo liveRoomInfo) {
		// Sends zhiboid with the item's update fields; on success it reloads page 1 with
		// needReload set, which replaces the list and drops the deleted row.
		HashMap<String, String> map = new HashMap<>();
		map.put("messagename", "DeleteLiveInfo");
		map.put("service", "CompAppAndroid");
		map.put("deleted", "1");
		map.put("updateuserid", liveRoomInfo.updateuserid);
		map.put("zhiboid", liveRoomInfo.zhiboid);
		map.put("updateip", liveRoomInfo.updateip);
		map.put("updateuser", liveRoomInfo.hostusername);
		HttpClient2.getInstance().getWithClass("txylive", map, RecommendResponse.class,
				new HttpClient2.HttpCallback() {
					@Override
					public void onSuccess(Object data) {
						RecommendResponse hostInfo = (RecommendResponse) data;
						if (hostInfo != null && "000000".equals(hostInfo.code)) {
							showCustomToast(activityContext, "删除成功");
							needReload = true;
							pageNo = 1;
							isLoading = true;
							getStatusBarColor();
						} else {
							showCustomToast(activityContext, "删除失败");
						}
					}

					@Override
					public void onFailure2() {
						showCustomToast(activityContext, "删除失败");
					}
				});
	}

	// ***************************************加载进度框部分*******************************************************************//

	/**
	 * 显示加载进度
	 */
	@Override
	protected void showProgress() {
		progressPage.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载进度页面
	 */
	@Override
	protected void hideProgress() {
		progressPage.setVisibility(View.GONE);
	}

	/**
	 * 网络不佳时显示
	 */
	@Override
	protected void showNetworkError(Activity activity) {
		DialogUtils.showMessageAndFinish(activity, "网络不给力,请稍后再试!");
	}

	/**
	 * 此页面无数据的显示
	 */
	@Override
	public void showLoading() {
		// This hides the progress layout and shows the no-data layout (over the list, as after the last live is deleted).
		progressPage.setVisibility(View.VISIBLE);
		// Reuses the progress page as the empty state, so the page stays visible with only its
		// spinner part hidden.
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	// *************************************************************************************************************************//

	/**
	 * 初始化底部更多view
	 */
	@Override
	public void initMoreView() {
		// Inflated without a parent so it can be attached later with addFooterView; it starts with
		// the text showing and the spinner and divider hidden.
		footerView = LayoutInflater.from(activityContext).inflate(R.layout.zb_my_listview_more, null);
		footerText = (TextView) footerView.findViewById(R.id.tv_more);
		footerLoading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		footerDivider = footerView.findViewById(R.id.view_footer);
		footerDivider.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		footerLoading.setVisibility(View.GONE);
	}

	/**
	 * 显示底部加载中
	 */
	@Override
	public void showMoreLoading() {
		// Shows only the spinner while a later page loads.
		footerText.setVisibility(View.GONE);
		footerLoading.setVisibility(View.VISIBLE);
		footerDivider.setVisibility(View.GONE);
	}

	/**
	 * 查看更多加载完毕
	 */
	@Override
	public void hideMoreButton() {
		footerText.setVisibility(View.VISIBLE);
		footerLoading.setVisibility(View.GONE);
		footerText.setText("查看更多");
		footerDivider.setVisibility(View.GONE);
	}

	/**
	 * 显示加载失败
	 */
	@Override
	public void showLoadFailed() {
		footerText.setVisibility(View.VISIBLE);
		footerLoading.setVisibility(View.GONE);
		footerText.setText("加载失败，上滑重新加载");
		footerDivider.setVisibility(View.GONE);
		// Clears isLoading so a scroll to the bottom retries the same page, because pageNo was not
		// advanced.
		isLoading = false;
	}

	/**
	 * 只显示底部分割线
	 */
	public void showFooterEnd() {
		// Used once the last page has loaded; the text and spinner are hidden and only the divider
		// is left.
		footerText.setVisibility(View.GONE);
		footerLoading.setVisibility(View.GONE);
		footerDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏底部分割线，显示更多文字
	 */
	public void hideFooter() {
		// Runs before each page's footer decision, so an end divider from an earlier load is
		// removed.
		footerDivider.setVisibility(View.GONE);
		footerText.setVisibility(View.VISIBLE);
		footerLoading.setVisibility(View.GONE);
	}
}
