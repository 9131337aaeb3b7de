/*
 * Lets the user pick a place on a Baidu map and returns a marked map snapshot plus its coordinates
 * to the calling activity. A LocationClient supplies fixes; the first fix centres the map and
 * reverse-geocodes it, and every later stop of the map reverse-geocodes the new centre to refill
 * the nearby list. Typing in the search box runs a city keyword search into a second list, and
 * picking from either list moves the map. The send button snapshots a centred rectangle, draws the
 * marker bitmap on it, saves a JPEG and finishes with a result intent built from the adapter's
 * selected POI.
 */
package com.im.map.baidu.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.activity.BaseActivity;
import com.im.kernel.activity.ChatActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.map.R;
import com.im.map.baidu.adapter.MapSearchAdapter;
import com.im.map.baidu.adapter.MapSendAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MapSendActivity extends BaseActivity {

	private MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * While true, the next location callback recentres the map at zoom 18 and reverse-geocodes the
	 * fix; the callback clears it and the my-location button sets it again.
	 */
	boolean isFirstLoc = true;
	LocationClient mLocClient;
	FrameLayout layout_3;
	ListView mapLv;
	private LinearLayout map_ll;
	TextView tv_header_right;
	/**
	 * Latest fix from the location client; its city scopes keyword searches.
	 */
	private BDLocation mLocationBean = null;
	private String locationPicPath;
	/**
	 * Mutable copy of the marker drawable, painted at the centre of each snapshot before saving.
	 */
	private Bitmap market;
	/**
	 * Backing list of mAdapter; it is cleared and refilled on each reverse-geocode result.
	 */
	private ArrayList<PoiInfo> mapList;
	private PoiInfo search_selected;
	private MapSendAdapter mAdapter;
	private GeoCoder geoCoder;
	private PoiSearch mPoiSearch;
	private EditText search_et;
	private View sendmap_searchrl;
	private ImageView del;
	/**
	 * Holds only the keyword of the latest search, since each text change clears it before adding.
	 */
	private HashSet<String> searchKeySet = new HashSet<String>();
	MapSearchAdapter searchAdapter;
	ArrayList<PoiInfo> searchList;
	int pos = -1;
	/**
	 * Set by a tap on a nearby row so the following map move keeps the list and selection.
	 */
	boolean keepList = false;

	private TextView tv_mark;
	private ListView search_lv;
	private LinearLayout ll_search;
	private TextView tv_cancel;
	/**
	 * True while the search panel is open; it stops repeated taps on the search box from
	 * reapplying the panel layout.
	 */
	Boolean searchFlag = false;

	private ImageView myLocation;

	private AlertDialog tipsDialog;

	/**
	 * Counts 0 to 4; the listener below turns this into a short bounce of the centre mark.
	 */
	private ValueAnimator anim = ValueAnimator.ofInt(0, 4);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before the layout holding the MapView is inflated.
		SDKInitializer.initialize(ChatManager.getInstance().getImInterfaces().getApplication());
		setView(R.layout.zxchat_activity_map);
		setLeft("");
		setTitle("位置");
		setRight1("发送");
		// initView builds the map, the POI search and the location client, and initData builds the
		// geocoder; addListener needs both, so it runs last.
		initView();
		initData();
		addListener();
	}

	private BaiduMap.OnMapStatusChangeListener statusListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus status) {
		}

		@Override
		public void onMapStatusChangeStart(MapStatus status, int reason) {
		}

		@Override
		public void onMapStatusChangeFinish(final MapStatus mapStatus) {
			anim.setTarget(tv_mark);
			anim.setDuration(500);
			anim.removeAllUpdateListeners();
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					// value % 2 over 0..4 gives 0,1,0,1,0, so the mark jumps to -15 px and back
					// twice in 500 ms.
					tv_mark.setTranslationY((value % 2) * -15);
				}
			});
			anim.start();
			LatLng target = mapStatus.target;
			// Each time the map stops moving, except after a tap on a nearby row, the centre is
			// reverse-geocoded, which replaces the nearby list.
			if (keepList) {
				keepList = false;
				return;
			}
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
		}

		@Override
		public void onMapStatusChange(MapStatus status) {

		}
	};

	private void addListener() {
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_cancel) {
					ll_search.setVisibility(View.GONE);
					baseLayout.header_bar.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.GONE);
					searchFlag = false;
					IMUtils.hideSoftKeyBoard(MapSendActivity.this);
				}
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text runs the watcher below, which empties the results and hides
				// this button.
				search_et.setText("");
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(statusListener);
		myLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next fix will recentre the map and refresh the nearby list, as on the first
				// fix.
				isFirstLoc = true;
				if (null != mLocClient && mLocClient.isStarted()) {
					mLocClient.requestLocation();
				}
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {
			String before;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshot of the text before the edit, used after the edit to skip a search when
				// nothing changed.
				before = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Results are cleared before any check, so even an edit that leaves the text
					// equal empties the list without searching again.
					searchList.clear();
					searchKeySet.clear();
					searchAdapter.notifyDataSetChanged();
					if (null == s)
						return;
					if (s.toString().length() == 0) {
						del.setVisibility(View.GONE);
						return;
					} else if (s.toString().equals(before)) {
						return;
					} else
						del.setVisibility(View.VISIBLE);
					searchKeySet.add(s.toString());
					PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();

					// Searches within the city of the latest fix, or "北京" when there is no fix or
					// it has no city.
					poiCitySearchOption.city((mLocationBean == null || TextUtils.isEmpty(mLocationBean.getCity())) ? "北京"
							: mLocationBean.getCity()); // 城市
					poiCitySearchOption.keyword(s.toString()); // 关键字
					// Up to 50 POIs come back per page.
					poiCitySearchOption.pageCapacity(50);
					// Results are appended to searchList by MyPoiSearchCallBack.
					mPoiSearch.setOnGetPoiSearchResultListener(new MyPoiSearchCallBack());
					mPoiSearch.searchInCity(poiCitySearchOption);

				} catch (Exception e) {
					Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});
		search_et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!searchFlag) {
					ll_search.setVisibility(View.VISIBLE);
					baseLayout.header_bar.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.VISIBLE);
					searchFlag = true;
				}
			}
		});
		tv_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location layer and overlays are removed so the snapshot holds only map
				// tiles; the marker is painted in returnResult.
				mBaiduMap.setMyLocationEnabled(false);
				mBaiduMap.clear();
				
				
				final int vw = mMapView.getWidth();
				 final int vh = mMapView.getHeight();
				 // Worked example: on a 1080x1500 px map, if dip2px gives 687 and 399, the rect is
				 // left 196, top 550, right 883, bottom 949, a 687x399 area centred on the map
				 // with integer division.
				 final int realWidth = IMUtils.dip2px(mContext, 229);
				 final int realHeight = IMUtils.dip2px(mContext, 133);
				 final int left = (vw - realWidth) / 2;
				 final int top = (vh - realHeight) / 2;
				 final int right = (vw + realWidth) / 2;
				 final int bottom = (vh + realHeight) / 2;
				final Rect rr = new Rect(left, top,right, bottom);
				
				// The snapshot arrives asynchronously; the callback hands it to returnResult,
				// which saves it and ends the activity.
				mBaiduMap.snapshotScope(rr, new BaiduMap.SnapshotReadyCallback() {
					
					@Override
					public void onSnapshotReady(Bitmap snapshot) {
						returnResult(snapshot);
						
					}
				});
			}
		});
		mapLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's selected index is what getSendLocation reads, so this choice
				// decides what is sent.
				mAdapter.setSelectedIndex(position);
				mAdapter.notifyDataSetChanged();
				pos = position;
				search_selected = (PoiInfo) mAdapter.getItem(position);
				// Moving the map fires onMapStatusChangeFinish; this flag makes it skip the
				// reverse-geocode that would replace the list and reset the selection.
				keepList = true;
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(((PoiInfo) mAdapter.getItem(position)).location));
			}
		});
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ll_search.setVisibility(View.GONE);
				baseLayout.header_bar.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.GONE);
				searchFlag = false;
				IMUtils.hideSoftKeyBoard(MapSendActivity.this);
				// Guards against a tap arriving after the list was emptied.
				if (searchList.size() > 0) {
					search_selected = searchList.get(position);
					String name = searchList.get(position).name;
					LatLng target = searchList.get(position).location;
					// The chosen POI's location is reverse-geocoded so the nearby list refills
					// around it with its first entry selected.
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
					mBaiduMap.clear();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(target));
					// Setting the name runs the text watcher, which starts a new keyword search
					// with it.
					search_et.setText(name);
				}
			}
		});

		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The list is emptied and pos reset before the result is checked, so a failed
				// lookup leaves no stale entries.
				mapList.clear();
				pos = 0;
				if (null != result && result.getPoiList() != null && result.getPoiList().size() != 0) {
					List<PoiInfo> poiList = result.getPoiList();
					mapLv.setVisibility(View.VISIBLE);
					for (int i = 0; i < poiList.size(); i++) {
						mapList.add(poiList.get(i));
					}
					// The first nearby POI is preselected so send has a location without a tap.
					search_selected = mapList.get(0);
					mAdapter.setSelectedIndex(0);
					mAdapter.notifyDataSetChanged();

				} else {
					// Notifies after the clear so the emptied list is shown before it is hidden.
					mAdapter.notifyDataSetChanged();
					mapLv.setVisibility(View.GONE);
					Toast.makeText(mContext, "附近没有热点", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
	}

	/**
	 * 发送回去的位置
	 */
	private PoiInfo getSendLocation() {
		try {
			// Returns the selected adapter item, or null when the index is negative, the item is
			// null or the lookup throws; returnResult treats null as no location.
			int index = mAdapter.getSelectedIndex();
			if (index >= 0) {
				PoiInfo item = mAdapter.getItem(index);
				if (item != null) {
					return item;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void initData() {
		geoCoder = GeoCoder.newInstance();
		// A mutable ARGB_4444 copy of the marker drawable.
		market = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market).copy(Bitmap.Config.ARGB_4444, true);
		// With external storage mounted, images go to the chat small-image cache path; otherwise
		// to the app's internal files directory.
		if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
			locationPicPath = ChatFileCacheManager.getInstance().getSmallImgPath();
		} else {
			locationPicPath = getFilesDir().getAbsolutePath();
		}
	}

	private void initView() {
		sendmap_searchrl = findViewById(R.id.sendmap_searchrl);
		sendmap_searchrl.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchLayoutBgColor()));
		del = (ImageView) findViewById(R.id.zxchat_lbssend_search_iv_del);
		del.setVisibility(View.GONE);
		myLocation = (ImageView) findViewById(R.id.show_my_location_iv);
		myLocation.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinMapView().mapReadMyLocBtnBgResId());
		mPoiSearch = PoiSearch.newInstance();
		map_ll = (LinearLayout) findViewById(R.id.sendmap_ll);
		search_et = (EditText) findViewById(R.id.et_search);
		search_et.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchEditBgResId());
		search_et.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchTextColor()));
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		// Alpha 51 of 255 leaves the panel background about 20% opaque; mutate keeps the change
		// off other users of the drawable.
		ll_search.getBackground().mutate().setAlpha(51);
		ll_search.setVisibility(View.GONE);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightTextColor()));
		tv_cancel.setVisibility(View.GONE);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		tv_mark = (TextView) findViewById(R.id.tv_mark);
		search_lv = (ListView) findViewById(R.id.sendmap_searchlist);
		searchList = new ArrayList<PoiInfo>();
		searchAdapter = new MapSearchAdapter(mContext, searchList);
		search_lv.setAdapter(searchAdapter);
		mapLv = (ListView) findViewById(R.id.sendmap_list);
		mapLv.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemBgColor()));
		mapList = new ArrayList<PoiInfo>();
		mAdapter = new MapSendAdapter(mContext, mapList);
		mapLv.setAdapter(mAdapter);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// NORMAL mode with direction on and a null icon, which uses the SDK's default marker.
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new LocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// bd09ll coordinates match the Baidu map, so fixes go onto the map unconverted.
		option.setCoorType("bd09ll");
		// A fix arrives about once a second; each updates mLocationBean and the location dot,
		// while only the flagged one moves the map.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间,ms
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Asks for a fix at once instead of waiting for the first interval.
		if (null != mLocClient && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();
		geoCoder.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// MapView needs the activity's pause and resume forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * 定位监听
	 */
	private class LocationListener extends BDAbstractLocationListener {
		@Override
		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
			super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationBean = location;
			// Runs on the first fix and after each my-location tap; the reverse-geocode result
			// fills the nearby list.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng stLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u5 = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(stLatLng).zoom(18).build());
				mBaiduMap.setMapStatus(u5);
				ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
				reverseGeoCodeOption.location(stLatLng);
				geoCoder.reverseGeoCode(reverseGeoCodeOption);
			}
			if (location == null || mMapView == null)
				return;
			// Accuracy circle uses the fix radius; direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}
	}

	private class MyPoiSearchCallBack implements OnGetPoiSearchResultListener {
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult result) {
		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			// A null POI list adds nothing, leaving the list the text watcher already emptied.
			if (result.getAllPoi() == null) {
			} else {
				for (PoiInfo info : result.getAllPoi()) {
					searchList.add(info);
				}
				searchAdapter.notifyDataSetChanged();
			}
		}
	}

	private void checkDir(String imgdest) {
		try {
			if (imgdest.contains(File.separator)) {
				// Example: "/x/y/location1.jpg" becomes "/x/y", which is created with any missing
				// parents.
				String imgdestdir = imgdest.substring(0, imgdest.lastIndexOf('/'));
				File file = new File(imgdestdir);
				if (!file.exists())
					file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void returnResult(Bitmap bmap) {
		try {
			PoiInfo item = getSendLocation();
			if (item == null) {
				// The dialog cannot be dismissed except by its OK button, which also closes the
				// activity.
				showDialog("定位失败，请打开GPS权限,并开启定位服务");
				return;
			}
			// 生成新的Bitmap
			Bitmap btMap = bmap.copy(Bitmap.Config.RGB_565, true);
			int bmapW = btMap.getWidth();
			int bmapH = btMap.getHeight();
			int w = market.getWidth();
			int h = market.getHeight();
			// Centres the marker: on a 687x399 snapshot with a 60x90 marker, x = 313 and y = 154.
			int x = (bmapW - w) / 2;
			int y = (bmapH - h) / 2;
			Canvas canvas = new Canvas(btMap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(market, x, y, paint);
			// A timestamp in the name gives each send its own file.
			String path = locationPicPath + "/" + "location" + System.currentTimeMillis() + ".jpg";
			checkDir(path);
			FileOutputStream fos = new FileOutputStream(path);
			// 保存图片
			btMap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			// 释放资源
			bmap.recycle();
			btMap.recycle();
			Intent it = new Intent(MapSendActivity.this, ChatActivity.class);
			// The caller receives "longitude;latitude", the image path and "name;address" as
			// strings.
			it.putExtra("latlng", (item.location.longitude + ";" + item.location.latitude));
			it.putExtra("img", ("" + path));
			it.putExtra("title", (item.name + ";" + item.address));
			IMUtilsLog.e("sendMap",
					"backresult= latlng:" + it.getStringExtra("latlng") + "  src:" + path + " name:" + item.name + "  addr:"
							+ item.address);
			setResult(RESULT_OK, it);
			// The stream is closed after the result is set and before the activity finishes.
			fos.close();
			finish();
		} catch (Exception e) {
			// Any failure in saving or building the result leaves the activity open with a toast.
			e.printStackTrace();
			Toast.makeText(mContext, "发送位置失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void showDialog(String message) {
		// A new dialog is built only when none is showing, so repeated failures do not stack
		// dialogs.
		if (tipsDialog == null || !tipsDialog.isShowing()) {
			final LayoutInflater inflater = LayoutInflater.from(MapSendActivity.this);
			View view = inflater.inflate(R.layout.imchat_dialog_chat_alert, null);
			view.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
			TextView tv_message = (TextView) view.findViewById(R.id.dialog_alert_message);
			tv_message.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
			TextView ok = (TextView) view.findViewById(R.id.dialog_alert_ok);
			ok.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
			tv_message.setText(message);
			tipsDialog = new AlertDialog.Builder(MapSendActivity.this).create();
			tipsDialog.setView(view, 0, 0, 0, 0);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipsDialog.dismiss();
					finish();
				}
			});

			tipsDialog.setCanceledOnTouchOutside(false);
			tipsDialog.setCancelable(false);
			tipsDialog.show();
		}
	}
}
