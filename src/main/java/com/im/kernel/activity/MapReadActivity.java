/*
 * Shows a received location message on a Baidu map and offers routes from the user's own position
 * to it. init reads the chat extras, splits out the coordinates and the title and address text,
 * places a marker, starts a reverse geocode and starts periodic location updates; addListener then
 * wires the buttons, the location callback and the geocode and route callbacks. The latest fix is
 * kept in mBDLocation, and the target is kept as lat/lon strings plus targetPoint. The bottom
 * popup's item listener reads both to draw or hide a driving route, open street view, or hand off
 * to the Baidu Map or Amap app. Lifecycle methods forward pause, resume and destroy to the map and
 * release the search and location clients.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.widget.BottomPopWindow2;
import com.im.kernel.widget.DrivingRouteOverlay;
import com.zalnelia.app.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 位置消息展示
 */
public class MapReadActivity extends BaseActivity implements BaiduMap.OnMapClickListener {

    /**
     * Reverse geocoder; its result handler in addListener clears the map and redraws the target
     * marker at the geocoded point.
     */
    GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用

    BaiduMap mBaiduMap = null;
    MapView mMapView = null;
    private ImageView back, share;
    /**
     * True once a driving route has been requested. Popup item 0 toggles it, and the popup is
     * rebuilt with a show or hide label according to it.
     */
    boolean isShow = false;
    /**
     * First route line of the last successful driving search, set in onGetDrivingRouteResult.
     */
    RouteLine route = null;
    RoutePlanSearch mRoutePlanSearch = null; // 搜索模块，也可去掉地图模块独立使用
    // 起终点图层

    boolean useDefaultIcon = true;
    /**
     * Marker icon for the target, reused by init, the geocode callback and the route-hide branch.
     */
    private BitmapDescriptor newMarker;
    /**
     * Optional extra that is forwarded to IMTransmitActivity when sharing.
     */
    private IMChat returnChat;
    IMChat chat;
    /**
     * Target parsed from the message; stays null when either coordinate is missing, in which case
     * init places no marker.
     */
    private LatLng targetPoint;
    private TextView mAddressTv, mTitleTv;
    private ImageView myLocation, mapread_showpop;
    boolean click = false;
    /**
     * Polls the device position every 1000 ms once started in init; stopped in onDestroy.
     */
    LocationClient mLocClient;
    private String lonlat;
    /**
     * Most recent fix from the location listener; null until the first callback. The route and
     * navigation items return early while it is null.
     */
    BDLocation mBDLocation;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Set by the my-location button so that only the next fix moves the camera; the listener
     * clears it after one use.
     */
    boolean isFirstLoc = false;
    View ll_mapread;

    /**
     * Raw coordinate text from the message, kept as strings and parsed again wherever a number is
     * needed.
     */
    String lat;
    String lon;
    /**
     * Both are split from the JSON title field; they stay null when that field has no semicolon.
     */
    String address;
    String title;
    public BottomPopWindow2 bottomPopWindow;
    Itemclicklistener itemclicklistener;

    /**
     * Driving route overlay that supplies the start and end marker icons from drawable resources
     * while useDefaultIcon is true.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_activity_map_read);
        init();
        addListener();
    }

    /**
     * Must run before addListener, which uses the views, mLocClient, mSearch and mRoutePlanSearch
     * created here. It requires the chat extra, whose fields are read directly.
     */
    private void init() {
        itemclicklistener = new Itemclicklistener();
        // Initial popup labels its first item for showing a route, matching isShow being false at
        // start.
        bottomPopWindow = new BottomPopWindow2((MapReadActivity) mContext, itemclicklistener, "显示路线",
                "街景", "百度地图", "高德地图");
        myLocation = (ImageView) findViewById(R.id.show_my_location_iv);
        myLocation.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinMapView()
                .mapReadMyLocBtnBgResId());
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        back = (ImageView) findViewById(R.id.readmap_back);
        share = (ImageView) findViewById(R.id.readmap_share);
        // Share is hidden when transmitting is unsupported, and also whenever business chat is
        // supported, whatever the first check found.
        if (!ChatManager.getInstance().getImuiConfigs().isSupportTransmit()) {
            share.setVisibility(View.GONE);
        }
        ll_mapread = findViewById(R.id.ll_mapread);
        ll_mapread.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin()
                .getSkinUniversal().mapReadBgColor()));
        if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat()) {
            share.setVisibility(View.GONE);
        }
        mapread_showpop = (ImageView) findViewById(R.id.mapread_showpop);
        mapread_showpop.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinMapView()
                .mapReadShowPopupBtnBgResId());
        mAddressTv = (TextView) findViewById(R.id.location_address);
        mAddressTv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin()
                .getSkinUniversal().mapReadAdressInfoColor()));
        mTitleTv = (TextView) findViewById(R.id.location_title);
        mTitleTv.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin()
                .getSkinUniversal().mapReadTitleColor()));
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mSearch = GeoCoder.newInstance();

        chat = (IMChat) getIntent().getSerializableExtra("chat");
        returnChat = (IMChat) getIntent().getSerializableExtra("returnChat");
        String msgContent = null;
        // message carries the coordinates as longitude;latitude. For example, "116.40;39.91" gives
        // lon 116.40 and lat 39.91.
        String message = chat.message;
        // msgContent is JSON whose title field holds title;address. A parse failure is only logged
        // and leaves msgContent null, so title and address stay unset.
        if (!IMStringUtils.isNullOrEmpty(chat.msgContent))
            try {
                JSONObject obj = new JSONObject(chat.msgContent);
                msgContent = obj.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (!IMStringUtils.isNullOrEmpty(message)) {
            String xy[] = message.split(";");
            // Fewer than two parts leaves lat and lon null, which later skips the marker and the
            // reverse geocode.
            if (xy.length > 1) {
                lat = xy[1];
                lon = xy[0];
            }
        }
        if (!IMStringUtils.isNullOrEmpty(msgContent)) {
            String content[] = msgContent.split(";");
            if (content.length > 1) {
                address = content[1];
                title = content[0];
            }
        }

        if (!IMStringUtils.isNullOrEmpty(address)) {
            mAddressTv.setText(address);
        }

        if (!IMStringUtils.isNullOrEmpty(title)) {
            mTitleTv.setText(title);
        }

        // Both coordinates are needed; parseDouble throws NumberFormatException on non-numeric
        // text.
        if (!IMStringUtils.isNullOrEmpty(lat) && !IMStringUtils.isNullOrEmpty(lon)) {
            targetPoint = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            // Starts reverse geocoding of the same point; its callback recenters the map on the
            // returned location.
            searchButtonProcess(lat, lon);
        }

        /***
         * 开启图层定位
         */
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mLocClient = new LocationClient(this);
        mBaiduMap.setMyLocationEnabled(true);
        // Stops the client if it is running, so the options below are set before start().
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        // bd09ll is the coordinate system Baidu map overlays use, so fixes can be drawn directly
        // on this map.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Requests a fix every 1000 ms; each one reaches the listener registered in addListener.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        newMarker = BitmapDescriptorFactory.fromResource(
                R.drawable.lbs_market);
        if (targetPoint != null) {
            // An anchor of 0.5,0.5 centres the icon on the point instead of placing its bottom
            // edge there.
            MarkerOptions position = new MarkerOptions().anchor(0.5f, 0.5f).position(targetPoint)
                    .icon(newMarker);
            mBaiduMap.addOverlay(position);
            // Centres the map on the target at zoom 18.
            MapStatus mMapStatus = new MapStatus.Builder().target(targetPoint).zoom(18f).build();
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mapStatus);
        }
    }

    /**
     * Registers the button handlers and every SDK callback. It runs after init because it uses the
     * objects created there.
     */
    private void addListener() {
        myLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Arms a one-time camera move to the next fix. requestLocation asks for that fix
                // now instead of waiting for the 1000 ms cycle.
                isFirstLoc = true;
                if (mLocClient != null && mLocClient.isStarted()) {
                    mLocClient.requestLocation();
                }
                MyLocationConfiguration config = new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL, true, null);
                mBaiduMap.setMyLocationConfigeration(config);
            }
        });
        mLocClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stored before the null check, so a null callback also clears the last fix and
                // disables routing until a new one arrives.
                mBDLocation = location;
                if (mBDLocation == null || mMapView == null) {
                    return;
                }
                IMUtilsLog.e("maplocation", mBDLocation.toString());
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f); //镜头的大小
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                }
                // Updates the location layer on every fix. The direction is fixed at 100 rather
                // than taken from the fix, and the accuracy circle uses getRadius.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(mBDLocation.getRadius()).direction(100)// 设置方向
                        .latitude(mBDLocation.getLatitude())
                        .longitude(mBDLocation.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards the shown message to the transmit screen, and returnChat too when it is
                // present.
                Intent intent = new Intent(MapReadActivity.this, IMTransmitActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("chat", chat);
                if (returnChat != null) {
                    extras.putSerializable("returnChat", returnChat);
                }
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        mapread_showpop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every tap so its first label reflects isShow: hide when
                // a route has been requested, show otherwise.
                if (isShow) {
                    bottomPopWindow = new BottomPopWindow2((MapReadActivity) mContext,
                            itemclicklistener, "隐藏路线", "街景", "百度地图", "高德地图");
                } else {
                    bottomPopWindow = new BottomPopWindow2((MapReadActivity) mContext,
                            itemclicklistener, "显示路线", "街景", "百度地图", "高德地图");
                }
                bottomPopWindow.showAtLocation(((MapReadActivity) mContext).getWindow()
                        .getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On any error or a missing location the geocode is ignored and the marker from
                // init stays.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getLocation() == null) {
                    return;
                }
                // Clearing first removes the init marker and any route, so the redrawn marker is
                // the only overlay.
                mBaiduMap.clear();

                mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
                        newMarker));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            }
        });

        mRoutePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {
            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // A null result or any error shows a not-found toast and draws nothing; isShow
                // stays true because the popup item set it when sending the request.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(MapReadActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {

                    return;
                }
                // Only the first route line is kept and drawn; zoomToSpan fits the camera to that
                // route.
                if (result.getRouteLines().size() >= 1) {
                    route = result.getRouteLines().get(0);
                    DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                }
            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult result) {
            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult result) {
            }
        });
    }

    /**
     * Builds a click listener that only dismisses the popup, inflates the video popup layout and
     * shows bottomPopWindow at the bottom centre of the window.
     */
    private void showPop() {


        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                bottomPopWindow.dismiss();
                if (v.getId() == R.id.btn_take_video) {
                } else if (v.getId() == R.id.btn_pick_video) {
                }

            }

        };
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.zxchat_chat_video_bottom_pop,
                null);
        bottomPopWindow.showAtLocation(((ChatActivity) mContext).getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Reverse-geocodes the given coordinates and animates to zoom 15 without changing the centre;
     * the listener in addListener handles the address result.
     */
    public void searchButtonProcess(String lati, String loni) {

        // Values pass through Float.valueOf, so they keep only float precision. Near 116 degrees
        // one step is about 7.6e-6 degrees before widening to double.
        double lat = Float.valueOf(lati); // 纬度
        double lng = Float.valueOf(loni); // 经度
        LatLng ptCenter = new LatLng(lat, lng);
        // 反Geo搜索

        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(15.0f);

        mBaiduMap.animateMapStatus(u2);
    }

    /**
     * Releases the geocoder and route search, stops location polling and disables the location
     * layer while the map view still exists, then destroys the map view.
     */
    @Override
    protected void onDestroy() {
        mSearch.destroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mBaiduMap.setMyLocationEnabled(false);
        mRoutePlanSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * MapView follows the activity lifecycle, so pause and resume are forwarded to it.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Handles the bottom popup's items in the same order as its labels: 0 shows or hides the
     * route, 1 opens street view, 2 opens the Baidu Map app and 3 opens the Amap app. The popup is
     * dismissed first, so early returns still close it.
     */
    class Itemclicklistener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            bottomPopWindow.dismiss();
            switch (position) {
                case 0:
                    if (mBDLocation == null) {
                        return;
                    }
                    PlanNode stNode = PlanNode.withLocation(new LatLng(mBDLocation.getLatitude(),
                            mBDLocation.getLongitude()));
                    PlanNode enNode = PlanNode.withLocation(new LatLng(Double.parseDouble(lat),
                            Double.parseDouble(lon)));
                    // The first tap requests a time-first driving route from the last fix to the
                    // target. isShow flips right away, before any result arrives, and the overlay
                    // is drawn in onGetDrivingRouteResult.
                    if (!isShow) {
                        DrivingRoutePlanOption p = new DrivingRoutePlanOption();
                        p.from(stNode);
                        p.to(enNode);
                        p.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST); // 驾车线路的偏好
                        mRoutePlanSearch.drivingSearch(p);
                        isShow = true;
                    } else {
                        // Hiding clears every overlay, including the route, and redraws only the
                        // target marker.
                        mBaiduMap.clear();
                        MarkerOptions position1 = new MarkerOptions().anchor(0.5f, 0.5f).position(
                                targetPoint).icon(newMarker);
                        mBaiduMap.addOverlay(position1);
                        isShow = false;
                    }

                    break;
                case 1:
                    // Street view receives the target as doubles in the lat and lng extras.
                    Intent in = new Intent(mContext, LBSShowPanoAcitivy.class);
                    in.putExtra("lat", Double.parseDouble(lat));
                    in.putExtra("lng", Double.parseDouble(lon));
                    mContext.startActivity(in);
                    break;
                case 2:
                    // Checks the installed package list; if the app is missing, the user is sent
                    // to its market page instead.
                    if (isAvilible(mContext, "com.baidu.BaiduMap")) {
                        if (mBDLocation == null) {
                            return;
                        }
                        Intent intent;
                        try {
                            // Builds a bdapp intent URI for driving directions. The origin is the
                            // last fix with its address, and the destination is the target with
                            // its title. A malformed URI is only logged.
                            intent = Intent.parseUri(
                                    "intent://map/direction?" + "origin=latlng:"
                                            + mBDLocation.getLatitude() + ","
                                            + mBDLocation.getLongitude() + "|name:"
                                            + Uri.encode(mBDLocation.getAddrStr())
                                            + // 起点位置 //
                                            // 终点，名称可省略
                                            "&destination=latlng:" + Uri.encode(lat) + ","
                                            + Uri.encode(lon) + "|name:"
                                            + Uri.encode(title)
                                            + "&mode=driving"
                                            + // 导航路线方式 //
                                            // 间隔符
                                            "&src=Name|AppName"
                                            + // 打开来源应用 包名 或者Name
                                            "#Intent;" + "scheme=bdapp;" + "package=com.baidu.BaiduMap;"
                                            + "end", 0);
                            mContext.startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(mContext, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(it);
                    }
                    break;
                case 3:
                    if (isAvilible(mContext, "com.autonavi.minimap")) {
                        if (mBDLocation == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        // Amap route URI from the last fix to the target coordinates, with the
                        // address as the destination name.
                        intent.setData(Uri.parse("androidamap://route?sourceApplication=softname"
                                + "&slat=" + mBDLocation.getLatitude() + "&slon="
                                + mBDLocation.getLongitude() + "&dlat=" + Uri.encode(lat)
                                + "&dlon=" + Uri.encode(lon)
                                + "&dname=" + Uri.encode(address) + "&dev=0&m=0&t=2"));
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(it);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only if packageName exactly matches an entry in the full installed-package
     * list; a null list yields false.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }

}
