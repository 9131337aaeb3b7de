/*
 * Lets the user pick a spot on a Baidu map and hands it back to the chat screen as coordinates, a
 * name/address title and a JPEG snapshot. Location fixes centre the map once and trigger a reverse
 * geocode. Each finished map move also reverse geocodes the map centre, and the reply fills the
 * nearby list with one entry, putting search_selected first. Typing runs a fresh city POI search
 * into a second list, and picking a hit recentres the map. The send button snapshots a centred
 * rectangle, draws the marker on it, saves it and finishes with the result intent.
 */
package com.im.kernel.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.baidu.mapapi.map.BaiduMap;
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
 * 百度地图位置发送程序
 */
public class MapSendMineActivity extends BaseActivity {
    private MapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * While true, the next location fix moves the map to that fix at zoom 18 and reverse geocodes
     * it; the listener then sets it false, and the my-location button sets it true again.
     */
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Last fix from the location client, possibly null; supplies the search city and the fallback
     * location in getSendLocation.
     */
    private BDLocation mLocationBean = null;

    private ArrayList<PoiInfo> mapList;
    // 周边位置列表
    ListView mapLv;
    private MapSendAdapter mAdapter;
    private LinearLayout map_ll;

    private PoiSearch mPoiSearch;

    //百度定位客户端
    LocationClient mLocClient;
    /**
     * Mutable ARGB_4444 copy of the marker image, drawn unscaled over the centre of the snapshot
     * in returnResult.
     */
    private Bitmap market;
    private GeoCoder geoCoder;
    /**
     * Folder for snapshot JPEGs, chosen in initData from whether external storage is mounted.
     */
    private String locationPicPath;


    private ImageView myLocation;

    private LinearLayout ll_search;
    private EditText search_et;
    private TextView tv_cancel;
    private ImageView del;
    private ListView search_lv;
    private HashSet<String> searchKeySet = new HashSet<String>();
    ArrayList<PoiInfo> searchList;
    MapSearchAdapter searchAdapter;
    TextView tv_header_right;
    private TextView tv_mark;
    /**
     * Index of the selected entry in the nearby list; -1 means nothing is selected, and the next
     * reverse geocode then selects entry 0.
     */
    int pos = -1;
    /**
     * True while the search panel is open, so repeated taps on the search box do not re-run the
     * open steps.
     */
    Boolean searchFlag = false;
    private ValueAnimator anim = ValueAnimator.ofInt(0, 4);
    /**
     * POI the user chose, from either list; reverse geocode results put it first until a gesture
     * pan or the my-location button clears it.
     */
    private PoiInfo search_selected;
    private View ll_addr;
    FrameLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_map_mine);
        setLeft("");
        setTitle("我的位置");
        setRight1("发送");
        // The order matters: addListener registers on geoCoder, which initData creates, so calling
        // it before initData would throw a NullPointerException.
        initView();
        initData();
        addListener();
    }

    private void initView() {
        // Hides the in-layout search row; the search panel ll_search is opened by tapping
        // search_et instead.
        findViewById(R.id.sendmap_searchrl).setVisibility(View.GONE);
        // mTitle and mContent show the name and address of the first nearby entry, set in the
        // reverse geocode callback.
        mTitle = (TextView)findViewById(R.id.sendmap_item_title_tv);
        mTitle.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemTitleTextColor()));
        mContent = (TextView)findViewById(R.id.sendmap_item_content_tv);
        mContent.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemAddressTextColor()));
        mIcon = (ImageView)findViewById(R.id.sendmap_item_iv);
        mIcon.setImageResource(ChatManager.getInstance().getSkin().getSkinMapView().locationComfirmButtonBgResId());
        del = (ImageView) findViewById(R.id.zxchat_lbssend_search_iv_del);
        del.setVisibility(View.GONE);
        myLocation = (ImageView) findViewById(R.id.show_my_location_iv);
        myLocation.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinMapView().mapReadMyLocBtnBgResId());
        ll_addr = findViewById(R.id.ll_addr);
        ll_addr.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().mapSendSearchResultItemBgColor()));

        mPoiSearch = PoiSearch.newInstance();

        map_ll = (LinearLayout) findViewById(R.id.sendmap_ll);

        search_et = (EditText) findViewById(R.id.et_search);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        // mutate() gives this view its own drawable, so alpha 51 (about 20% of 255) does not
        // change other views that share the resource.
        ll_search.getBackground().mutate().setAlpha(51);
        ll_search.setVisibility(View.GONE);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(View.GONE);
        tv_header_right = (TextView) findViewById(R.id.tv_header_right);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        tv_mark.setVisibility(View.GONE);

        // search related
        search_lv = (ListView) findViewById(R.id.sendmap_searchlist);
        search_lv.setVisibility(View.GONE);
        searchList = new ArrayList<PoiInfo>();
        searchAdapter = new MapSearchAdapter(mContext, searchList);
        search_lv.setAdapter(searchAdapter);


        mapLv = (ListView) findViewById(R.id.sendmap_list);
        mapList = new ArrayList<PoiInfo>();
        mAdapter = new MapSendAdapter(mContext, mapList);
        mapLv.setAdapter(mAdapter);

        // 百度地图定位设置
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        Bitmap fromResource = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market);

        Matrix matrix = new Matrix();
        // Shrinks the marker to 60% for the map layer, e.g. a 100x100 image becomes 60x60; the
        // copy made from it is what the layer uses, so the source can be recycled afterwards.
        matrix.postScale(0.6f, 0.6f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(fromResource, 0, 0, fromResource.getWidth(),
                fromResource.getHeight(), matrix, true);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromBitmap(rotatedBitmap);
        fromResource.recycle();
        // 定位图标
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false,
                mCurrentMarker, 0, 0);
        mBaiduMap.setMyLocationConfiguration(config);

        // 开启百度定位
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(new LocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开GPS
        option.setCoorType("bd09ll"); // 返回百度经纬度坐标系
        // A scan span of 1000 ms keeps fixes coming every second; each one updates the blue dot,
        // but only the first, or the first after a my-location tap, moves the map.
        option.setScanSpan(1000); // 1秒更新
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Asks for a fix at once instead of waiting for the first scan interval.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.requestLocation();
        }
    }

    private void initData() {
        geoCoder = GeoCoder.newInstance();
        // The copy must be mutable; ARGB_4444 keeps transparency at half the memory of ARGB_8888.
        market = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market).copy(Bitmap.Config.ARGB_4444, true);
        // Uses the chat cache's small-image folder when external storage is mounted, otherwise the
        // app's private files folder.
        if (Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())) {
            locationPicPath = ChatFileCacheManager.getInstance().getSmallImgPath();
        } else {
            locationPicPath = getFilesDir().getAbsolutePath();
        }
    }

    private void addListener() {
        // Every finished pan or zoom, including programmatic ones from list clicks, reverse
        // geocodes the new map centre.
        mBaiduMap.setOnMapStatusChangeListener(statusListener);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.tv_cancel){
                    ll_search.setVisibility(View.GONE);
                    baseLayout.header_bar.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.GONE);
                    searchFlag = false;
                    IMUtils.hideSoftKeyBoard(MapSendMineActivity.this);
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_et.setText("");
            }
        });
        myLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the flag makes the next fix recentre the map and reverse geocode it, and
                // clearing the selection lets the first nearby entry become the selection again.
                isFirstLoc = true;
                search_selected = null;
                pos = -1;
                if (mLocClient != null && mLocClient.isStarted()) {
                    mLocClient.requestLocation();
                }
            }
        });
        //搜索框文字修改事件
        search_et.addTextChangedListener(new TextWatcher() {
            String before;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
                // Saved so afterTextChanged can skip a search when the text did not really change,
                // such as setText with the current text.
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // Clears old results on every change, so emptying the box also empties the
                    // result list.
                    searchList.clear();
                    searchKeySet.clear();
                    searchAdapter.notifyDataSetChanged();
                    if (s != null && s.toString().length() != 0
                            && !s.toString().equals(before)) {
                        del.setVisibility(View.VISIBLE);
                        searchKeySet.add(s.toString());
                        PoiCitySearchOption poiSearchOpt = new PoiCitySearchOption();
                        // Searches the located city, or 北京 when there is no fix or it has no
                        // city. At most 50 results come back per page.
                        poiSearchOpt.city(mLocationBean == null || TextUtils.isEmpty(mLocationBean.getCity()) ?"北京": mLocationBean.getCity());
                        poiSearchOpt.keyword(s.toString());
                        poiSearchOpt.pageCapacity(50);
                        // A new search instance and listener are set up before each search, so
                        // only its results are appended to searchList, which was cleared above.
                        mPoiSearch.destroy();
                        mPoiSearch = PoiSearch.newInstance();
                        mPoiSearch
                                .setOnGetPoiSearchResultListener(new MyPoiSearchCallBack());
                        mPoiSearch.searchInCity(poiSearchOpt);
                    }else if (s.toString().length() == 0) {
                        del.setVisibility(View.GONE);
                    }
                }catch(Exception e){
                    Toast.makeText(mContext,"搜索失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        search_et.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Opening the panel hides the header bar and shows Cancel; the cancel handler and
                // a search result click reverse these steps.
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
            public void onClick(View arg0) {

                // Turns off the location layer and clears overlays so the snapshot shows only the
                // map; returnResult draws the marker image on it afterwards.
                mBaiduMap.setMyLocationEnabled(false);
                mBaiduMap.clear();
                int screenWidth = mMapView.getWidth();
                int screenHeight = mMapView.getHeight();
                int captureWidth = IMUtils.dip2px(mContext, 229);
                int captureHeight = IMUtils.dip2px(mContext, 133);
                // Centres a 229x133 dp rectangle in the map view; e.g. a 1080x1600 view with
                // dip2px giving 687 and 399 px yields the rect (196, 600, 883, 999).
                Rect rect = new Rect((screenWidth - captureWidth) / 2,
                        (screenHeight - captureHeight) / 2,
                        (screenWidth + captureWidth) / 2,
                        (screenHeight + captureHeight) / 2);
                mBaiduMap.snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {

                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        returnResult(snapshot);
                    }
                });


            }
        });

        mapLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The nearby list holds at most one entry, so position is 0 here; search_selected
                // keeps that entry first, and the pan that follows triggers another reverse
                // geocode.
                mAdapter.setSelectedIndex(position);
                mAdapter.notifyDataSetChanged();
                pos = position;
                search_selected = mAdapter
                        .getItem(position);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(mAdapter.getItem(position).location));
            }
        });

        // 搜索结果点击事件
        search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ll_search.setVisibility(View.GONE);
                baseLayout.header_bar.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                searchFlag = false;
                IMUtils.hideSoftKeyBoard(MapSendMineActivity.this);
                // Guards against a click arriving when the list is empty.
                if (searchList.size() > 0) {
                    search_selected = searchList.get(position);
                    String name = searchList.get(position).name;
                    LatLng latLng = searchList.get(position).location;
                    // Reverse geocodes the chosen point; the map move below also ends in
                    // onMapStatusChangeFinish, which reverse geocodes the same centre again.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    mBaiduMap.clear();
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory
                            .newLatLng(latLng));
                    // setText fires afterTextChanged, which starts a new search for this name if
                    // it differs from the previous text.
                    search_et.setText(name);
                }
            }
        });
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Cleared first, so an empty or failed result leaves the list empty and hidden.
                mapList.clear();
                if (result == null || result.getPoiList() == null || result.getPoiList().size() == 0) {
                    mAdapter.notifyDataSetChanged();
                    mapLv.setVisibility(View.GONE);
                    Toast.makeText(mContext, "附近没有热点", Toast.LENGTH_SHORT).show();
                    return;
                }
                mapLv.setVisibility(View.VISIBLE);
                List<PoiInfo> poiList = result.getPoiList();
                // 存放搜索地址和周边poi

                if (search_selected != null) {
                    PoiInfo repeatPoi = null;
                    for (PoiInfo poi : poiList) {
                        if (search_selected.name.equals(poi.name) && search_selected.address.equals(poi.address)) {
                            repeatPoi = poi;
                            break;
                        }
                    }
                    if (repeatPoi != null) {
                        poiList.remove(repeatPoi);
                    }

                    poiList.add(0, search_selected);
                    pos = 0;

                }
                // The i < 1 bound keeps just the head entry; e.g. with five POIs only the first is
                // added and shown in the title and address labels.
                for (int i = 0; i < poiList.size() && i < 1; i++) {

                    mapList.add(poiList.get(i));
                    mTitle.setText(poiList.get(i).name);
                    mContent.setText(poiList.get(i).address);
                }
                // pos -1 means nothing has been chosen yet. The first entry becomes the selection
                // and is stored in search_selected, so later reverse geocodes put it back in
                // front until a pan or the my-location button clears it.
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

    TextView mTitle;
    TextView mContent;
    ImageView mIcon;

    /**
     * Runs in the snapshot callback; it sends the selected POI, or the fallback from
     * getSendLocation, to the chat screen.
     */
    private void returnResult(Bitmap snapshot) {
        // 获取抓图
        try {
            PoiInfo selectedMarket = getSendLocation();
            if (selectedMarket == null) {
                showDialog("定位失败，请打开GPS权限,并开启定位服务");
                return;
            }
            // Works on a mutable RGB_565 copy so the canvas can draw on it.
            Bitmap bitmapMap = snapshot.copy(Bitmap.Config.RGB_565, true);
            int mWidth = bitmapMap.getWidth();
            int mHeight = bitmapMap.getHeight();
            int smWidth = market.getWidth();
            int smHeight = market.getHeight();
            // Centres the marker; e.g. a 687x399 snapshot and a 60x80 marker give offsets 313 and
            // 159.
            int paddingLeft = (mWidth - smWidth) / 2;
            int paddingTop = (mHeight - smHeight) / 2;
            Canvas canvas = new Canvas(bitmapMap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);// 消除锯齿
            canvas.drawBitmap(market, paddingLeft, paddingTop, paint);
            // The current time in milliseconds makes each file name distinct between sends.
            String src = locationPicPath + "/location"
                    + System.currentTimeMillis() + ".jpg";
            checkDir(src);
            FileOutputStream fos = new FileOutputStream(src);
            // JPEG quality 60 out of 100 keeps the image small for chat messages.
            bitmapMap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            snapshot.recycle();
            bitmapMap.recycle();
            Intent it = new Intent(this, ChatActivity.class);
            // Packed as "longitude;latitude", longitude first; the receiver must split in that
            // order.
            it.putExtra("latlng", selectedMarket.location.longitude + ";"
                    + selectedMarket.location.latitude);
            it.putExtra("img", src + "");
            // Packed as "name;address", with an empty address part when the address is null.
            it.putExtra("title", selectedMarket.name + ";"
                    + (selectedMarket.address == null ? "" : selectedMarket.address));
            it.putExtra("sharePosition", true);
            IMUtilsLog.e("sendMap", "backresult= latlng:" + it.getStringExtra("latlng")+"  src:"+src+" name:我的位置  addr:"+selectedMarket.address);
            // -1 is Activity.RESULT_OK, which tells the caller the extras hold a location.
            setResult(-1, it);
            fos.close();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "发送位置失败", Toast.LENGTH_SHORT).show();
        }
    }

    private AlertDialog tipsDialog;

    /**
     * Builds a new dialog only when none is showing, so repeated calls do not stack dialogs; it
     * cannot be dismissed by back or outside taps, and OK closes both the dialog and the activity.
     */
    public void showDialog(String message) {
        if (tipsDialog == null || !tipsDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.imchat_dialog_chat_alert, null);
            view.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgColor()));
            TextView mMsgTv = (TextView) view.findViewById(R.id.dialog_alert_message);
            mMsgTv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
            TextView mSureTv = (TextView) view.findViewById(R.id.dialog_alert_ok);
            mSureTv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
            mMsgTv.setText(message);
            tipsDialog = new AlertDialog.Builder(this).create();
            tipsDialog.setView(view, 0, 0, 0, 0);
            mSureTv.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Returns the adapter's selected entry if there is one; otherwise builds a POI from the last
     * fix (its address as the name) or from the map centre, naming it with the no-hotspot text
     * when no address is known.
     */
    private PoiInfo getSendLocation() {
        try {
            int position = mAdapter.getSelectedIndex();
            if (position >= 0) {
                PoiInfo poiInfo = mAdapter.getItem(position);
                if (poiInfo != null) {
                    return poiInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PoiInfo poiInfo = new PoiInfo();
        if (mLocationBean != null) {
            poiInfo.location = new LatLng(mLocationBean.getLatitude(), mLocationBean.getLongitude());
            poiInfo.name = TextUtils.isEmpty(mLocationBean.getAddrStr()) ? "附近没有热点" : mLocationBean.getAddrStr();
        } else {
            poiInfo.location = mBaiduMap.getMapStatus().target;
            poiInfo.name = "附近没有热点";
        }
        return poiInfo;
    }

    /**
     * 为文件路径path创建父目录
     *
     * @param path
     */
    private void checkDir(String path) {
        try {
            // 判断文件父路径是否存在，如果不存在则先创建
            if (path.contains(File.separator)) {
                String parentPath = path.substring(0, path.lastIndexOf('/'));
                File parentFile = new File(parentPath);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends every POI in the result to searchList, which afterTextChanged cleared just before
     * the search was started.
     */
    private class MyPoiSearchCallBack implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A result with no POIs returns null here, and the list is then left empty.
            if (poiResult.getAllPoi() != null) {
                for (PoiInfo poi : poiResult.getAllPoi()) {
                    searchList.add(poi);
                }
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }
    }

    @Override
    protected void onPause() {
        // The map view must follow the activity lifecycle to pause and resume its rendering.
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
        // Stops the once-per-second location updates and releases the search, geocoder and map;
        // mPoiSearch is whichever instance the last search created.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        // 退出时销毁检索
        mPoiSearch.destroy();
        geoCoder.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    private class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stored before the null check, so a null fix clears mLocationBean and later searches
            // fall back to the default city.
            mLocationBean = location;
            if (location == null || mMapView == null) {
                return;
            }
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng latlng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                final MapStatusUpdate u = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(
                                latlng).zoom(18).build());
                mBaiduMap.setMapStatus(u);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
            }

            // Runs on every fix, keeping the location dot and its accuracy circle current.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

        }

        @Override
        public void onLocDiagnosticMessage(int arg0, int arg1, String arg2) {
            super.onLocDiagnosticMessage(arg0, arg1, arg2);
        }
    }

    /**
     * Reverse geocoding on each finished move keeps the nearby list and title matched to the map
     * centre.
     */
    private BaiduMap.OnMapStatusChangeListener statusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeFinish(MapStatus mStatus) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mStatus.target));
        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
            // Only a user gesture clears the selection; programmatic moves from list clicks keep
            // search_selected, so it stays pinned at the top.
            if (arg1 == REASON_GESTURE) {
                search_selected = null;
                pos = -1;
            }
        }
    };

}
