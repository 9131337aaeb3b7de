/*
 * Lets the user pick a place on a map and hands it back to the caller as a result holding
 * coordinates, name and address, plus the path of a snapshot image. The location client centres
 * the map on its first fix and starts a reverse geocode. Every finished map move also
 * reverse-geocodes the new centre, and each result refills the nearby list; that list's selected
 * index decides what gets sent. Typing in the search box runs a city keyword search that fills a
 * second list, and picking an entry recentres the map and pins that place to the top of the nearby
 * list. The header send button snapshots the map centre, stamps the marker on it, writes a JPEG
 * and finishes with RESULT_OK.
 */
package com.im.kernel.activity;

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
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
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
import com.im.kernel.adapter.MapSearchAdapter;
import com.im.kernel.adapter.MapSendAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 地图选取位置类
 */
public class MapSendActivity extends BaseActivity {
    private MapView mMapView;
    BaiduMap mBaiduMap;
    FrameLayout layout;
    LocationClient mLocClient;
    /**
     * Set back to true by the my-location button so the next fix recentres the map. It is cleared
     * as soon as a fix is applied, so later periodic fixes only move the location dot.
     */
    boolean isFirstLoc = true; // 是否首次定位
    private PoiSearch mPoiSearch;
    /**
     * Latest fix from the location listener. Its city scopes keyword searches, and a default city
     * is used while it is null or has no city.
     */
    private BDLocation mLocationBean = null;
    /**
     * Holds the keyword of the current query and is emptied on every text change.
     */
    private HashSet<String> searchKeySet = new HashSet<String>();
    private LinearLayout map_ll;
    private EditText search_et;
    private LinearLayout ll_search;
    MapSearchAdapter searchAdapter;
    private ListView search_lv;
    ArrayList<PoiInfo> searchList;
    /**
     * Last place chosen from either list, or auto-picked from the first geocode result. While it
     * is non-null, each reverse-geocode result lists it first.
     */
    private PoiInfo search_selected;
    private TextView tv_cancel;
    private ImageView del;
    private ImageView myLocation;
    private GeoCoder geoCoder;
    /**
     * Nearby places from the latest reverse geocode. The list is shared with mAdapter, whose
     * selected index getSendLocation reads.
     */
    private ArrayList<PoiInfo> mapList;
    private MapSendAdapter mAdapter;
    /**
     * Marker image decoded once as a mutable copy and drawn at the centre of the send snapshot.
     */
    private Bitmap market;
    private String locationPicPath;
    ListView mapLv;
    /**
     * Index of the selected nearby item. A value of -1 means nothing is chosen yet, so the next
     * reverse-geocode result selects entry 0.
     */
    int pos = -1;
    /**
     * True while the search panel is open, so repeated taps on the box skip the opening steps.
     */
    Boolean searchFlag = false;
    TextView tv_header_right;
    private TextView tv_mark;
    /**
     * Counts 0 to 4 over 500 ms, and odd values lift the centre mark by 15 px. The values
     * 0,1,0,1,0 give two bounces per map move.
     */
    private ValueAnimator anim = ValueAnimator.ofInt(0,4);
    private View sendmap_searchrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_map);
        setLeft("");
        setTitle("位置");
        setRight1("发送");
        // 地图初始化
        initView();
        // initData must run before addListener, because addListener registers the reverse-geocode
        // listener on the geoCoder created in initData.
        initData();
        addListener();
    }

    /**
     * Looks up the views, applies skin colours and builds both list adapters. It then configures
     * the map layer and starts periodic location updates.
     */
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
        search_et.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal()
                .mapSendSearchEditBgResId());
        search_et.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchTextColor()));
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        // mutate() keeps the alpha of 51 (about 20% of 255) on this view's background only, not on
        // other views sharing the same drawable.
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
        // NORMAL mode shows the location dot without the map following it; the null marker uses
        // the default icon.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, null));

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        // Address data is requested so that getCity is filled for search scoping. bd09ll
        // coordinates match the map, and a fix arrives every 1000 ms.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Asks for an immediate fix instead of waiting for the first scan interval.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.requestLocation();
        }
    }

    private void initData() {
        geoCoder = GeoCoder.newInstance();
        market = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market).copy(
                Bitmap.Config.ARGB_4444, true);
        // Uses the chat cache image path when the storage-state check passes; otherwise it uses
        // the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
            locationPicPath = ChatFileCacheManager.getInstance().getSmallImgPath();
        } else {
            locationPicPath = getFilesDir().getAbsolutePath();
        }
    }

    private void addListener() {
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the search panel and restores the header bar. Resetting searchFlag lets
                // the next tap on the box reopen the panel.
                if (v.getId() == R.id.tv_cancel) {
                    ll_search.setVisibility(View.GONE);
                    baseLayout.header_bar.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.GONE);
                    searchFlag = false;
                    IMUtils.hideSoftKeyBoard(MapSendActivity.this);
                }

            }
        });

        del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text fires the text watcher, which then hides this button.
                search_et.setText("");
            }
        });

        // Every finished pan or zoom reverse-geocodes the new centre, which refreshes the nearby
        // list.
        mBaiduMap.setOnMapStatusChangeListener(statusListener);
        myLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-arms first-fix handling so the next fix recentres the map and refreshes the
                // nearby list.
                isFirstLoc = true;
                if (mLocClient != null && mLocClient.isStarted()) {
                    mLocClient.requestLocation();
                }
            }
        });

        // 输入框监听
        search_et.addTextChangedListener(new TextWatcher() {
            // Text as it was just before the change. afterTextChanged compares against it and
            // sends no query when the text is unchanged.
            String before;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change empties the old results and swaps in a fresh PoiSearch. A listener
                // is attached only when a query is actually sent.
                try {
                    searchList.clear();
                    searchKeySet.clear();
                    searchAdapter.notifyDataSetChanged();
                    mPoiSearch.destroy();
                    mPoiSearch = PoiSearch.newInstance();
                    // Empty text, or text equal to the previous value, sends no query; the clear
                    // button is hidden only when the text is empty.
                    if (s == null || s.toString().length() == 0 || s.toString().equals(before)) {
                        if (s.toString().length() == 0) {
                            del.setVisibility(View.GONE);
                        }
                        return;
                    }
                    del.setVisibility(View.VISIBLE);
                    searchKeySet.add(s.toString());
                    PoiCitySearchOption option = new PoiCitySearchOption();
                    option.city(mLocationBean == null || TextUtils.isEmpty(mLocationBean.getCity()) ? "北京" : mLocationBean.getCity());
                    option.keyword(s.toString());
                    // Asks for up to 50 places in one result page.
                    option.pageCapacity(50);
                    mPoiSearch.setOnGetPoiSearchResultListener(new MyPoiSearchCallBack());
                    mPoiSearch.searchInCity(option);
                } catch (Exception e) {
                    Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        search_et.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel opens only on the first tap; it hides the header bar and shows the
                // cancel text.
                if (!searchFlag) {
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
                // The location layer is turned off and overlays are cleared so the snapshot shows
                // only the map.
                mBaiduMap.setMyLocationEnabled(false);
                mBaiduMap.clear();
                // 截图
                int MapWidth = mMapView.getWidth();
                int MapHeight = mMapView.getHeight();
                int with = IMUtils.dip2px(mContext, 229);
                int height = IMUtils.dip2px(mContext, 133);
                Rect rect=new Rect(
                        (MapWidth - with) / 2,
                        (MapHeight - height) / 2,
                        (MapWidth + with) / 2,
                        (MapHeight + height) / 2);
                // The snapshot is delivered asynchronously, so returnResult runs only once the
                // bitmap is ready.
                mBaiduMap.snapshotScope(rect,
                        new SnapshotReadyCallback() {
                            public void onSnapshotReady(Bitmap bitmap) {
                                returnResult(bitmap);
                            }
                        });
            }
        });

        mapLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored in three places: the adapter index (read when sending),
                // pos, and search_selected, which is re-inserted first when a later geocode result
                // arrives.
                mAdapter.setSelectedIndex(position);
                mAdapter.notifyDataSetChanged();
                pos = position;
                search_selected = mAdapter.getItem(pos);
                // 更新地图中心点
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(mAdapter.getItem(position).location));
            }
        });

        search_lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a search result closes the panel just as cancel does, then uses the
                // chosen place.
                ll_search.setVisibility(View.GONE);
                baseLayout.header_bar.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                searchFlag = false;
                IMUtils.hideSoftKeyBoard(MapSendActivity.this);
                // Guards against a tap arriving after the results were cleared by a text change.
                if (searchList.size() > 0) {
                    search_selected = searchList.get(position);
                    String addr = searchList.get(position).name;
                    LatLng target = searchList.get(position).location;
                    // The target is reverse-geocoded directly, so the nearby list is rebuilt
                    // around this place with it pinned first.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(target));
                    mBaiduMap.clear();
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(target);
                    mBaiduMap.setMapStatus(u);
                    search_et.setText(addr);
                }
            }
        });

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Each result replaces the whole nearby list. An empty or missing result hides the
                // list and shows a toast.
                mapList.clear();
                if (result == null || result.getPoiList() == null || result.getPoiList().size() == 0) {
                    mAdapter.notifyDataSetChanged();
                    mapLv.setVisibility(View.GONE);
                    Toast.makeText(mContext, "附近没有热点", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<PoiInfo> poiList = result.getPoiList();
                mapLv.setVisibility(View.VISIBLE);
                // Any geocoder entry with the same name and address as the chosen place is
                // removed, and the chosen place is inserted at index 0. For example, a match at
                // index 3 ends up only at index 0, and pos becomes 0.
                if (search_selected != null) {
                    PoiInfo temp = null;
                    for (PoiInfo poiInfo : poiList) {
                        if (search_selected.name.equals(poiInfo.name)
                                && search_selected.address.equals(poiInfo.address)) {
                            temp = poiInfo;
                            break;
                        }
                    }
                    if (temp != null) {
                        poiList.remove(temp);
                    }
                    poiList.add(0, search_selected);
                    pos = 0;
                }
                for (int i = 0; i < poiList.size(); i++) {
                    mapList.add(poiList.get(i));
                }

                // With nothing chosen yet, the first entry is auto-selected so that sending has a
                // location. This also makes search_selected non-null for all later results.
                if (pos == -1) {
                    pos = 0;
                    search_selected = mapList.get(0);
                    mAdapter.setSelectedIndex(0);
                } else {
                    mAdapter.setSelectedIndex(pos);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }

        });
    }

    /**
     * Single reusable alert; showDialog builds a new one only when none is showing.
     */
    private AlertDialog tipsDialog;

    /**
     * Shows a blocking message that cannot be cancelled by back or an outside touch. Its OK button
     * dismisses the dialog and closes the activity without a result.
     */
    public void showDialog(String msg) {
        if (tipsDialog == null || !tipsDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.imchat_dialog_chat_alert, null);
            view.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
            TextView tipsView = (TextView) view.findViewById(R.id.dialog_alert_message);
            tipsView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
            TextView tipsSure = (TextView) view.findViewById(R.id.dialog_alert_ok);
            tipsSure.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
            tipsView.setText(msg);
            tipsDialog = new AlertDialog.Builder(this).create();
            tipsDialog.setView(view, 0, 0, 0, 0);
            tipsSure.setOnClickListener(new OnClickListener() {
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

    private void returnResult(Bitmap bitmap) {
        try {
            // With no selected nearby item, the user is told to enable location, and no image is
            // written.
            PoiInfo poiInfo = getSendLocation();
            if (poiInfo == null) {
                showDialog("定位失败，请打开GPS权限,并开启定位服务");
                return;
            }
            // A mutable RGB_565 copy gives the canvas something to draw on. The marker is centred:
            // a 687x399 snapshot with a 60x80 marker gives left 313 and top 159.
            Bitmap temp = bitmap.copy(Bitmap.Config.RGB_565, true);
            int w = temp.getWidth();
            int h = temp.getHeight();
            int w2 = market.getWidth();
            int h2 = market.getHeight();
            int left = (w - w2) / 2;
            int top = (h - h2) / 2;
            Canvas canvas = new Canvas(temp);
            Paint p = new Paint();
            p.setAntiAlias(true);
            canvas.drawBitmap(market, left, top, p);
            // The current time in milliseconds keeps each snapshot file name distinct.
            String imgPath = locationPicPath + "/" + "location" + System.currentTimeMillis() + ".jpg";
            checkDir(imgPath);
            FileOutputStream fos = new FileOutputStream(imgPath);
            // The image is written as a JPEG at quality 60.
            temp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            bitmap.recycle();
            temp.recycle();
            Intent intent = new Intent(this, ChatActivity.class);
            // The coordinates are sent as "longitude;latitude", longitude first, and the title as
            // "name;address".
            intent.putExtra("latlng", poiInfo.location.longitude + ";" + poiInfo.location.latitude);
            intent.putExtra("img", "" + imgPath);
            intent.putExtra("title",poiInfo.name+";"+poiInfo.address);
            IMUtilsLog.e("sendMap","backresult= latlng:"+intent.getStringExtra("latlng")+"  src:"+imgPath+" name:"+poiInfo.name+"  addr:"+poiInfo.address);
            // The result is set before finish so the caller receives it.
            setResult(RESULT_OK, intent);
            fos.close();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "发送位置失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the adapter's selected index and returns that item. It returns null for a negative
     * index, a null item, or any exception raised by the lookup.
     */
    private PoiInfo getSendLocation() {
        try {
            int pos = mAdapter.getSelectedIndex();
            if (pos >= 0) {
                PoiInfo selectedItem = mAdapter.getItem(pos);
                if (selectedItem != null) {
                    return selectedItem;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the parent directories of the path: everything before the last '/'.
     */
    private void checkDir(String imgPath) {
        try {
            if (imgPath.contains(File.separator)) {
                String str = imgPath.substring(0, imgPath.lastIndexOf('/'));
                File dir = new File(str);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes the map centre when a move ends, and bounces the centre mark while the map
     * moves.
     */
    private OnMapStatusChangeListener statusListener = new OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {
            // The same animator is restarted on each change. Its update listeners are removed
            // first so they do not pile up.
            anim.setTarget(tv_mark);
            anim.setDuration(500);
            anim.removeAllUpdateListeners();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int progress = (Integer)valueAnimator.getAnimatedValue();
                    tv_mark.setTranslationY(-15*(progress%2));
                }
            });
            anim.start();
        }
    };

    /**
     * Only keyword results are used; they are appended to searchList, which was emptied when the
     * query was sent.
     */
    private class MyPoiSearchCallBack implements OnGetPoiSearchResultListener {

        @Override
        public void onGetPoiDetailResult(PoiDetailResult arg0) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult arg0) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult arg0) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            if (result.getAllPoi() != null) {
                for (PoiInfo info : result.getAllPoi()) {
                    searchList.add(info);
                }
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        // The map view needs the activity's pause and resume calls forwarded to it.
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
        // Stops location updates, then releases the keyword search, the geocoder and the map view.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mPoiSearch.destroy();
        geoCoder.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    private class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every fix is stored, even one that is skipped below, so searches use the newest
            // city.
            mLocationBean = location;
            if (location == null || mMapView == null){
                return;
            }
            // On the first fix after start or after the my-location tap, the map is centred at
            // zoom 18 and the nearby list is filled from that point.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ll)
                        .zoom(18).build());
                mBaiduMap.setMapStatus(u);
                geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(ll));
            }
            // The location dot is refreshed on every fix, with a fixed direction of 100 and an
            // accuracy circle taken from the fix radius.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        }
    }
}
