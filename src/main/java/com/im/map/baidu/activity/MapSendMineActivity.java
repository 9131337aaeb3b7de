/*
 * Lets the user pick a nearby place on a Baidu map and returns it to the caller with a snapshot
 * image. The location client's first fix centres the map and starts a reverse geocode. Each time
 * the map settles, another reverse geocode runs, and its callback fills the place list and picks
 * the selected row. Typing runs a keyword search in the current city, and picking a result moves
 * the map there. The send button snapshots the centre of the map, draws the marker on it, saves it
 * as a JPEG and finishes with a result intent. The fields search_selected and pos carry the user's
 * choice across the asynchronous geocode callbacks.
 */
package com.im.map.baidu.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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

public class MapSendMineActivity extends BaseActivity {

	FrameLayout layout_3;
	private MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	TextView mTitle, mContent;
	ListView mapLv;
	TextView tv_header_right;
	/**
	 * While true, the next location fix recentres the map and reverse-geocodes it; the fix clears
	 * it, and the my-location button sets it again.
	 */
	boolean isFirstLoc = true;

	ImageView mIcon;
	private ImageView del, myLocation;
	private LinearLayout ll_search, map_ll;
	private EditText search_et;
	private PoiSearch mPoiSearch;
	/**
	 * Latest fix from the location client. It supplies the city for keyword search and the
	 * fallback position in getSendLocation.
	 */
	private BDLocation mLocationBean = null;
	private HashSet<String> searchKeySet = new HashSet<String>();
	private GeoCoder geoCoder;
	private TextView tv_cancel, tv_mark;
	private ListView search_lv;
	MapSearchAdapter searchAdapter;
	ArrayList<PoiInfo> searchList;
	private ArrayList<PoiInfo> mapList;
	/**
	 * Marker bitmap drawn onto the centre of the snapshot in returnResult.
	 */
	private Bitmap market;
	private String locationPicPath;
	/**
	 * Row to select after the next reverse geocode; -1 means nothing is chosen, so the callback
	 * selects the first result.
	 */
	int pos = -1;
	/**
	 * Place the user picked; the reverse geocode callback moves it to the front of the result
	 * list.
	 */
	private PoiInfo search_selected;
	Boolean searchFlag = false;
	private View ll_addr;

	private AlertDialog tipsDialog;

	private ValueAnimator anim = ValueAnimator.ofInt(0, 4);

	/**
	 * Gesture moves clear the choice, and every settled move re-queries places around the new
	 * centre.
	 */
	private BaiduMap.OnMapStatusChangeListener statusListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
			// Only gesture moves clear the choice. Moves made by setMapStatus after a list tap
			// keep search_selected, so the following callback keeps that place first.
			if (i == REASON_GESTURE) {
				search_selected = null;
				pos = -1;
			}

		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// The result arrives in onGetReverseGeoCodeResult, which rebuilds mapList.
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
		}
	};

	private MapSendAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setView, which inflates the layout holding the MapView.
		SDKInitializer.initialize(ChatManager.getInstance().getImInterfaces().getApplication());
		setView(R.layout.zxchat_activity_map_mine);
		setLeft("");
		setTitle("我的位置");
		setRight1("发送");

		// initData must run before addListener, because addListener registers a listener on the
		// geoCoder that initData creates.
		initView();
		initData();
		addListener();// 监听

	}

	private void addListener() {
		mBaiduMap.setOnMapStatusChangeListener(statusListener);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_cancel) {
					ll_search.setVisibility(View.GONE);
					baseLayout.header_bar.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.GONE);
					searchFlag = false;
					IMUtils.hideSoftKeyBoard(MapSendMineActivity.this);

				}
			}
		});

		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search_et.setText("");
			}
		});
		myLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next fix recentres the map; with pos at -1, the callback then selects the
				// first place found.
				isFirstLoc = true;
				search_selected = null;
				pos = -1;
				if (mLocClient != null && mLocClient.isStarted()) {
					mLocClient.requestLocation();
				}

			}
		});

		/*
		 * 实时监听有没有改变
		 */
		search_et.addTextChangedListener(new TextWatcher() {
			String before;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
				// Saves the old text so afterTextChanged can skip a search when the text did not
				// really change.
				before = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit first empties the results and swaps in a fresh PoiSearch, so an
				// emptied field also leaves a live instance for onDestroy to release.
				try {
					searchList.clear();
					searchKeySet.clear();
					searchAdapter.notifyDataSetChanged();
					mPoiSearch.destroy();
					mPoiSearch = PoiSearch.newInstance();
					if (s == null) {
						return;
					}
					if (s.toString().length() == 0) {
						del.setVisibility(View.GONE);
						return;
					}
					// For example, if the field already reads "park" and setText("park") runs, no
					// new search starts.
					if (s.toString().equals(before)) {
						return;
					}
					del.setVisibility(View.VISIBLE);
					searchKeySet.add(s.toString());// 加入集合
					// The city falls back to 北京 when there is no fix yet or the fix has no city.
					// Up to 50 results are requested.
					PoiCitySearchOption nearbySearchOption = new PoiCitySearchOption()
							.city(mLocationBean == null || TextUtils.isEmpty(mLocationBean.getCity()) ? "北京" : mLocationBean.getCity())// 地区名称
							.keyword(s.toString()) // 关键字
							.pageCapacity(50); // 分页容量
					MyPoiSearchCallBack myPoiSearchCallBack = new MyPoiSearchCallBack();
					mPoiSearch.setOnGetPoiSearchResultListener(myPoiSearchCallBack);
					mPoiSearch.searchInCity(nearbySearchOption);

				} catch (Exception e) {
					Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});

		search_et.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchFlag == false) {
					ll_search.setVisibility(View.VISIBLE);
					baseLayout.header_bar.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.VISIBLE);
					searchFlag = true;
				}
			}
		});


		tv_header_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turns off the location layer and clears overlays before the snapshot, so only
				// the map tiles are captured.
				mBaiduMap.setMyLocationEnabled(false);
				mBaiduMap.clear();

				int x = mMapView.getWidth();
				int y = mMapView.getHeight();
				int l = IMUtils.dip2px(mContext, 229);
				int h = IMUtils.dip2px(mContext, 133);
				// Rectangle centred on the map view. For example, with x=1080, y=1500, l=687 and
				// h=399, it is Rect(196, 550, 883, 949).
				Rect r = new Rect((x - l) / 2, (y - h) / 2, (x + l) / 2, (y + h) / 2);
				mBaiduMap.snapshotScope(r, new SnapshotReadyCallback() {

					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						returnResult(bitmap);
					}
				});
			}
		});

		mapLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the row and centres the map on it. Because this move is not a gesture, the
				// resulting reverse geocode keeps this place first.
				mAdapter.setSelectedIndex(position);
				mAdapter.notifyDataSetChanged();
				pos = position;
				search_selected = mAdapter.getItem(position);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mAdapter.getItem(position).location));
			}
		});

		search_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ll_search.setVisibility(View.GONE);
				baseLayout.header_bar.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.GONE);
				searchFlag = false;
				IMUtils.hideSoftKeyBoard(MapSendMineActivity.this);

				// Guards against a tap arriving when the result list is empty.
				if (searchList.size() > 0) {
					search_selected = searchList.get(position);
					String name = searchList.get(position).name;
					LatLng mLatlng = searchList.get(position).location;
					// Queries places around the chosen point. The map move below also ends in a
					// geocode, and both callbacks keep search_selected first.
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mLatlng));

					mBaiduMap.clear();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mLatlng));
					// Setting the name fires afterTextChanged, which clears searchList and
					// searches for the name unless it equals the previous text.
					search_et.setText(name);
				}

			}
		});

		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// Cleared first, so an empty or failed result leaves the list empty.
				mapList.clear();
				if (null == result || null == result.getPoiList() || 0 == result.getPoiList().size()) {
					mAdapter.notifyDataSetChanged();
					mapLv.setVisibility(View.GONE);
					Toast.makeText(mContext, "附近没有热点", Toast.LENGTH_SHORT).show();
					return;
				}

				List<PoiInfo> list = result.getPoiList();
				if (search_selected != null) {
					PoiInfo tempPoi = null;
					for (PoiInfo poi : list) {
						// A place with the same name and address is removed, so the chosen place
						// is not listed twice once it is put at index 0.
						if (search_selected.name.equals(poi.name) && search_selected.address.equals(poi.address)) {
							tempPoi = poi;
							break;
						}
					}
					if (tempPoi != null) {
						list.remove(tempPoi);
					}
					list.add(0, search_selected);
					pos = 0;
				}

				// Only the first entry is copied (i < 1), so mapList holds at most one place, and
				// the title and address views show that place.
				for (int i = 0; i < list.size() && i < 1; i++) {
					mapList.add(list.get(i));
					mTitle.setText(list.get(i).name);
					mContent.setText(list.get(i).address);
				}

				// With no choice, row 0 becomes the selection. Otherwise the stored pos is kept;
				// after a search pick it is 0.
				if (pos == -1) {
					pos = 0;
					search_selected = mapList.get(0);
					mAdapter.setSelectedIndex(0);
				} else {
					mAdapter.setSelectedIndex(pos);
				}

				mAdapter.notifyDataSetChanged();

			}
		});

	}

	// 按路径创建所在目录
	private void checkDir(String path) {
		try {
			if (path.contains(File.separator)) {
				String dirPath = path.substring(0, path.lastIndexOf('/'));
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the adapter's selected row if it has an item. Otherwise it builds a place from the last
	 * fix, or from the map centre when there is no fix yet.
	 */
	private PoiInfo getSendLocation() {
		try {
			int pos = mAdapter.getSelectedIndex();
			if(pos >= 0){
				PoiInfo info = mAdapter.getItem(pos);
				if(info != null){
					return info;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		PoiInfo info = new PoiInfo();
		if (mLocationBean != null) {
			info.location = new LatLng(mLocationBean.getLatitude(), mLocationBean.getLongitude());
			// Falls back to the "附近没有热点" text when the fix has no address string.
			info.name = TextUtils.isEmpty(mLocationBean.getAddrStr())?"附近没有热点":mLocationBean.getAddrStr();
		} else {
			info.location = mBaiduMap.getMapStatus().target;
			info.name = "附近没有热点";
		}
		
		return info;
	}

	private void initData() {
		geoCoder = GeoCoder.newInstance();
		// A mutable ARGB_4444 copy of the marker, kept for drawing onto snapshots.
		market = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market).copy(Config.ARGB_4444, true);
		// 获取图片保存路径
		if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
			locationPicPath = ChatFileCacheManager.getInstance().getSmallImgPath();
		} else {
			locationPicPath = getFilesDir().getAbsolutePath();
		}
	}

	private void initView() {
		findViewById(R.id.sendmap_searchrl).setVisibility(View.GONE);
		mTitle = (TextView) findViewById(R.id.sendmap_item_title_tv);
		mTitle.setTextColor(Color
				.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemTitleTextColor()));

		mContent = (TextView) findViewById(R.id.sendmap_item_content_tv);
		mContent.setTextColor(Color.parseColor(
				ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemAddressTextColor()));

		mIcon = (ImageView) findViewById(R.id.sendmap_item_iv);
		mIcon.setImageResource(ChatManager.getInstance().getSkin().getSkinMapView().locationComfirmButtonBgResId());

		del = (ImageView) findViewById(R.id.zxchat_lbssend_search_iv_del);
		del.setVisibility(View.GONE);
		
		myLocation = (ImageView)findViewById(R.id.show_my_location_iv);
		myLocation.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinMapView().mapReadMyLocBtnBgResId());
		
		ll_addr = (View)findViewById(R.id.ll_addr);
		ll_addr.setBackgroundColor(Color.parseColor(
				ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemBgColor()));
		mPoiSearch = PoiSearch.newInstance();
		map_ll = (LinearLayout) findViewById(R.id.sendmap_ll);

		search_et = (EditText) findViewById(R.id.et_search);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		// An alpha of 51 out of 255 makes the search bar background about 20% opaque.
		ll_search.getBackground().mutate().setAlpha(51);

		ll_search.setVisibility(View.GONE);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setVisibility(View.GONE);

		tv_header_right = (TextView) findViewById(R.id.tv_header_right);

		tv_mark = (TextView) findViewById(R.id.tv_mark);
		tv_mark.setVisibility(View.GONE);

		search_lv = (ListView) findViewById(R.id.sendmap_searchlist);
		search_lv.setVisibility(View.GONE);
		searchList = new ArrayList<PoiInfo>();
		searchAdapter = new MapSearchAdapter(mContext, searchList);
		search_lv.setAdapter(searchAdapter);

		mapLv = (ListView) findViewById(R.id.sendmap_list);
		mapList = new ArrayList<PoiInfo>();
		mAdapter = new MapSendAdapter(mContext, mapList);
		mapLv.setAdapter(mAdapter);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		Bitmap bd = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market);
		Matrix matrix = new Matrix();
		// For example, a 100x100 marker becomes 60x60 for the location layer.
		matrix.postScale(0.6f, 0.6f); // 长和宽放大缩小的比例
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromBitmap(
				Bitmap.createBitmap(bd, 0, 0, bd.getWidth(), bd.getHeight(), matrix, true));
		// The source is recycled once the scaled bitmap has been built.
		bd.recycle();

		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, mCurrentMarker, 0, 0));

		mLocClient = new LocationClient(this);
		LocationListener listener = new LocationListener();
		mLocClient.registerLocationListener(listener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms. Each fix updates mLocationBean and the location dot, but
		// only the first one moves the map.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		}

	}

	private class LocationListener extends BDAbstractLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			mLocationBean = location;
			// Runs only on the first fix after start or after a my-location tap. It centres at
			// zoom 18 and looks up nearby places.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(new com.baidu.mapapi.map.MapStatus.Builder().target(ll).zoom(18.0f).build());
				mBaiduMap.setMapStatus(u);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}

			if (location != null && mMapView != null) {

				MyLocationData locationData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
						.build();
				mBaiduMap.setMyLocationData(locationData);
			}
		}

		@Override
		public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
			super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
		}
	}

	/**
	 * Appends city search results to searchList, which each edit has already cleared.
	 */
	private class MyPoiSearchCallBack implements OnGetPoiSearchResultListener {

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailSearchResult result) {
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {
		}

		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			// A null result list adds nothing and leaves the adapter unchanged.
			if (poiResult.getAllPoi() != null) {
				for (PoiInfo info : poiResult.getAllPoi()) {
					searchList.add(info);
				}
				searchAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Draws the marker on the snapshot, saves it as a JPEG, and returns the chosen place to the
	 * caller. Any failure shows "发送位置失败" and keeps the activity open.
	 */
	private void returnResult(Bitmap bitmap) {
		try {
			PoiInfo info = getSendLocation();
			// Copied to a mutable RGB_565 bitmap so the canvas can draw on it.
			Bitmap backBitmap = bitmap.copy(Config.RGB_565, true);
			int w = backBitmap.getWidth();
			int h = backBitmap.getHeight();
			int w1 = market.getWidth();
			int h1 = market.getHeight();
			// Centres the marker. For example, w=687, h=399 and a 60x60 marker give x=313 and
			// y=169.
			int x = (w - w1) / 2;
			int y = (h - h1) / 2;
			Canvas canvas = new Canvas(backBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(market, x, y, paint);
			// 保存图片到指定路径
			String src = locationPicPath + "/location" + System.currentTimeMillis() + ".jpg";

			checkDir(src);
			FileOutputStream fout = new FileOutputStream(src);
			// Saved at JPEG quality 60.
			backBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fout);
			bitmap.recycle();
			backBitmap.recycle();
			// 返回地址和地址名称
			Intent intent = new Intent(MapSendMineActivity.this, ChatActivity.class);

			// Stored as "longitude;latitude", with longitude first.
			intent.putExtra("latlng", info.location.longitude + ";" + info.location.latitude);

			intent.putExtra("img", "" + src);
			// Stored as "name;address", with an empty address part when the address is null.
			intent.putExtra("title", info.name + ";" + (info.address == null ? "" : info.address));
			intent.putExtra("sharePosition", true);

			IMUtilsLog.e("sendMap", "backresult= latlng:" + intent.getStringExtra("latlng") + "  src:" + src + " name:我的位置 " + " addr:" + info.address);
			setResult(RESULT_OK, intent);
			fout.close();
			finish();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "发送位置失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onPause() {
		// Lifecycle calls are forwarded to the MapView.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the location client and releases the searchers, the geocoder and the map view.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mPoiSearch.destroy();
		geoCoder.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Builds a new dialog only when none is showing. It cannot be cancelled, and its OK button
	 * dismisses it and finishes the activity.
	 */
	public void showDialog(String str) {
		if (tipsDialog == null || !tipsDialog.isShowing()) {
			View view = LayoutInflater.from(this).inflate(R.layout.imchat_dialog_chat_alert, null);
			view.setBackgroundColor(
					Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
			TextView title = (TextView) view.findViewById(R.id.dialog_alert_message);
			title.setTextColor(
					Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
			TextView ok = (TextView) view.findViewById(R.id.dialog_alert_ok);
			ok.setTextColor(
					Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
			title.setText(str);
			tipsDialog = new AlertDialog.Builder(this).create();
			tipsDialog.setView(view, 0, 0, 0, 0);
			ok.setOnClickListener(new OnClickListener() {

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
