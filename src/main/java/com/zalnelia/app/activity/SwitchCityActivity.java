/*
 * Shows a screen for choosing the current city from a cached city list, with a location row,
 * history and hot rows, letter groups, a side index and a search overlay. onCreate runs initViews,
 * loadCityData and bindListeners in that order; the adapters get the shared list objects before
 * loadCityData fills them. Rows live in two parallel lists, displayNames for the text and
 * sectionTags for a marker or pinyin, read by the same index. A pick counts only if
 * isSupportedCity matches it; it is then stored in preferences, history and AppConfig2 statics
 * before the activity finishes with RESULT_OK.
 */
package com.zalnelia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.adapter.BaseListAdapter2;
import com.zalnelia.app.adapter.CitySwitchAdapter;
import com.zalnelia.app.base.model.CityInfo;
import com.zalnelia.app.base.model.CityList;
import com.zalnelia.app.base.model.LocationInfo;
import com.zalnelia.app.base.manager.LocationHelper;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.view.SideBar;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.util.PreferenceReader;
import com.google.gson.Gson;
import com.solvivo.app.zalnelia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择城市页面
 */
public class SwitchCityActivity extends BaseActivity implements LocationHelper.LocationCallback {

    /**
     * Static flag set to true when a main-list row passes its guards, before the supported-city
     * check; nothing in this class resets it.
     */
    public static boolean citySelected = false;
    /**
     * Parsed from cityInfoJson in loadCityData and null when the JSON parses to nothing, so every
     * reader checks it before use.
     */
    private CityList cityInfo;
    //缓存的城市数据
    private String cityInfoJson = "";
    /**
     * Index letters A to Z; loadCityData walks them from Z back to A to insert a header row before
     * the first city of each initial.
     */
    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};
    // 热门城市
    private String hotCities = "";
    // 城市列表数据源
    List<String> displayNames = new ArrayList<String>();
    // 首字母数据源
    List<String> sectionTags = new ArrayList<String>();
    // 城市列表数据源
    List<String> cityNames = new ArrayList<String>();
    // 城市拼音数据源
    List<String> pinyinNames = new ArrayList<String>();
    // 搜索结果数据源
    List<String> searchResults = new ArrayList<String>();
    ArrayList<String> pendingCities = new ArrayList<String>();

    private TextView cancelButton, noResultView, titleView;
    private EditText searchEdit;
    private TextView searchButton;
    private ListView cityListView;
    private ListView searchResultListView;
    private RelativeLayout pinnedLayout;
    private TextView pinnedNameView;
    private ImageView backButton;
    private RelativeLayout headerLayout, searchResultLayout;
    CitySwitchAdapter cityAdapter;
    CityListAdapter searchAdapter;
    private String historyCityNames = "";
    public SharedPreferences historyPrefs;
    // 记录从手机缓存中获得的城市列表
    private String allCityList = "";
    private SideBar sideBar;
    /**
     * Filters cityNames against the typed text on every edit and switches the overlay between a
     * result list, a no-result message and an empty dimmed state.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

        }

        public void afterTextChanged(Editable s) {
            // The query counts only when it holds a non-space character; blank or spaces-only text
            // falls to the last branch, which clears the results.
            if(!StringUtils.isNullOrEmpty(s.toString()) && !StringUtils.isNullOrEmpty(s.toString().trim()) && s.toString().trim().length() > 0) {
                List<String> searchResultTemps = new ArrayList<String>();
                // cityNames and pinyinNames are read at the same index, so both must hold the same
                // number of entries, letter header rows included.
                for(int i = 0; i < cityNames.size(); i++) {
                    String city = cityNames.get(i);
                    String pinyin = pinyinNames.get(i);
                    // A row matches when its name contains the trimmed text or its pinyin starts
                    // with the lower-cased text, e.g. "Bei" becomes "bei" and matches a pinyin
                    // "beijing"; isNonLetterInitial drops the one-letter header rows that
                    // loadCityData inserts into cityNames.
                    if((city.contains(s.toString().trim()) && isNonLetterInitial(city)) || (pinyin.startsWith(s.toString().toLowerCase().trim()) && isNonLetterInitial(city))) {
                        searchResultTemps.add(city);
                    }
                }

                // searchResults is the list the search adapter holds, so it is cleared and
                // refilled in place and notifyDataSetChanged redraws it.
                if(searchResultTemps.size() > 0) {
                    searchResults.clear();
                    searchResults.addAll(searchResultTemps);
                    searchAdapter.notifyDataSetChanged();
                    searchResultListView.setVisibility(View.VISIBLE);
                    searchResultLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
                    noResultView.setVisibility(View.GONE);
                } else {
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchResultListView.setVisibility(View.GONE);
                    searchResultLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
                    noResultView.setVisibility(View.VISIBLE);
                }
            } else {
                // Empty query: neither the list nor the message shows, and the overlay gets the
                // dimmed background set below.
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                searchResultListView.setVisibility(View.GONE);
                searchResultLayout.setBackgroundColor(Color.parseColor("#B3000000"));
                noResultView.setVisibility(View.GONE);
            }
        }
    };
    private RelativeLayout letterToastLayout;
    private TextView letterToastView;
    private int screenHeight = 0;

    /**
     * Read from the "new_install" extra; when true the back button is hidden and a successful pick
     * starts MainActivity itself.
     */
    private boolean fromNewInstall = false;

    /**
     * 定位管理器
     */
    private LocationHelper locationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.select_city_temp, LAYOUT_TYPE_NORMAL);
        locationManager = mApp.getServiceManager();

        fromNewInstall = getIntent().getBooleanExtra("new_install", false);
        // initViews must come first: it creates the adapters over the shared lists and finds the
        // views that loadCityData and bindListeners use.
        initViews();
        loadCityData();
        bindListeners();
    }

    private void initViews() {
        // Full display height, passed to CitySwitchAdapter and, less 150, used as the side bar
        // size.
        screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        searchEdit = (EditText) findViewById(R.id.act_searchCity);
        searchButton = (TextView) findViewById(R.id.tv_search);

        // Both adapters keep the field lists, so later in-place changes to displayNames,
        // sectionTags or searchResults appear after notifyDataSetChanged without new adapters.
        cityAdapter = new CitySwitchAdapter(mContext, displayNames, sectionTags, screenHeight);
        searchAdapter = new CityListAdapter(mContext, searchResults);

        cityListView = (ListView) findViewById(R.id.lv_city);
        searchResultListView = (ListView) findViewById(R.id.lv_city02);

        cityListView.setAdapter(cityAdapter);
        searchResultListView.setAdapter(searchAdapter);

        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        searchResultLayout = (RelativeLayout) findViewById(R.id.rl_search_result);

        sideBar = (SideBar) findViewById(R.id.sideBar);
        // The side bar gets cityListView and a size of the screen height less 150; its letter
        // touches reach the listener set in bindListeners.
        sideBar.setListView(cityListView);
        sideBar.setSize(screenHeight - 150);

        backButton = (ImageView) findViewById(R.id.btn_back);
        noResultView = (TextView) findViewById(R.id.tv_no_result);

        titleView = (TextView) findViewById(R.id.tv_header_title);

        if (fromNewInstall) {
            // 如果是从新安装启动应用（启动页）进入，则就禁用返回按钮
            backButton.setVisibility(View.INVISIBLE);
            titleView.setText("选择城市");
        } else {
            titleView.setText("切换城市");
        }
        // The pinned header starts hidden and disabled; the scroll listener shows it and sets its
        // label from the tag of the first visible row.
        pinnedLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        pinnedNameView = (TextView) findViewById(R.id.tv_name);
        pinnedLayout.setBackgroundColor(mContext.getResources()
                .getColor(R.color.color_deviderheight));
        pinnedLayout.setPadding(0, 5, 0, 5);
        pinnedNameView.setTextSize(14);// 首字母大小
        pinnedNameView.setPadding(0, 5, 0, 5);
        pinnedNameView.setTextColor(mContext.getResources().getColor(
                R.color.color_textlight));
        pinnedLayout.setEnabled(false);
        pinnedLayout.setVisibility(View.GONE);

        // Letter toast shows the side bar letter while it is touched; hidden at start, on touch
        // end and in onPause.
        letterToastLayout = (RelativeLayout) findViewById(R.id.rl_en_show);
        letterToastView = (TextView) findViewById(R.id.tvTitleToast);
        letterToastLayout.setVisibility(View.GONE);
    }

    private void bindListeners() {

        sideBar.setOnTouchChangedListener(new SideBar.OnTouchChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                if (!StringUtils.isNullOrEmpty("" + letter)) {
                    letterToastLayout.setVisibility(View.VISIBLE);
                    letterToastView.setText("" + letter);
                }
            }

            @Override
            public void onTouchEnd() {
                letterToastLayout.setVisibility(View.GONE);
            }
        });

        // Tapping the overlay closes search only in the dimmed empty state; while results or the
        // no-result message show, the tap is ignored.
        searchResultLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(searchResultListView.getVisibility() == View.VISIBLE || noResultView.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Closing search: clearing the text runs searchWatcher's empty branch, and
                // setFocusable(false) keeps the field from taking focus until its click listener
                // makes it focusable again; searchButton and onKeyDown repeat these steps.
                AppUtils.hideSoftInput(SwitchCityActivity.this);
                searchEdit.setText("");
                searchEdit.setFocusable(false);
                searchEdit.clearFocus();
                searchResultLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                cityAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Tags: "&" is the location row and hides the header, "$" and "@" are the history
                // header and row, "#" and "=" the hot header and row, an upper-case letter a group
                // header. This callback skips the lower-case pinyin tags of city rows, so the
                // label stays as it was.
                int position = cityListView.getFirstVisiblePosition();
                if (position < sectionTags.size()) {
                    String sectionTag = sectionTags.get(position);
                    if ("&".equals(sectionTag)) {
                        pinnedLayout.setVisibility(View.GONE);
                    } else if ("$".equals(sectionTag) || "@".equals(sectionTag)) {
                        pinnedLayout.setVisibility(View.VISIBLE);
                        pinnedNameView.setText("历史");
                    } else if ("#".equals(sectionTag) || "=".equals(sectionTag)) {
                        pinnedLayout.setVisibility(View.VISIBLE);
                        pinnedNameView.setText("热门");
                    } else if ('A' <= sectionTag.charAt(0)
                            && sectionTag.charAt(0) <= 'Z') {
                        pinnedLayout.setVisibility(View.VISIBLE);
                        pinnedNameView.setText(("" + sectionTag.charAt(0)).toUpperCase());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // Unlike the state callback, lower-case tags count here too: a first visible city
                // row tagged "beijing" labels the header "B". The size guard skips the update when
                // the first visible index is past the tag list.
                int position = cityListView.getFirstVisiblePosition();
                if (position < sectionTags.size()) {
                    String sectionTag = sectionTags.get(position);
                    if ("&".equals(sectionTag)) {
                        pinnedLayout.setVisibility(View.GONE);
                    } else if ("$".equals(sectionTag) || "@".equals(sectionTag)) {
                        pinnedLayout.setVisibility(View.VISIBLE);
                        pinnedNameView.setText("历史");
                    } else if ("#".equals(sectionTag) || "=".equals(sectionTag)) {
                        pinnedLayout.setVisibility(View.VISIBLE);
                        pinnedNameView.setText("热门");
                    } else if (('a' <= sectionTag.charAt(0) && sectionTag
                            .charAt(0) <= 'z')
                            || ('A' <= sectionTag.charAt(0) && sectionTag
                            .charAt(0) <= 'Z')) {
                        pinnedLayout.setVisibility(View.VISIBLE);
                        pinnedNameView.setText(("" + sectionTag.charAt(0)).toUpperCase());
                    }
                }
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Out-of-range positions are ignored, and taps on rows tagged "#", "$" or "0", the
                // hot and history headers among them, do nothing.
                if (position > -1 && position < displayNames.size()) {
                    if ("#".equals(sectionTags.get(position)) || "$".equals(sectionTags.get(position)) || "0".equals(sectionTags.get(position))) {
                        return;
                    }

                    if ("$".equals(sectionTags.get(position)) && position == 3) {
                        return;
                    }

                    // Set for every tap that gets this far, whether or not the name turns out to
                    // be supported.
                    citySelected = true;

                    // The row text is the value used: a city name, or for row 0 the location text
                    // built in loadCityData or set later by setLocationText.
                    String name = displayNames.get(position);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("listcity", name);
                    FUTAnalytics.trackEvent("国内城市-列表城市-", map);
                    // Row 0 holds the error text when no location is known; tapping it then asks
                    // for the fine location permission and retries location instead of selecting.
                    if (position == 0) {//选择当前定位城市
                        if (name.equals(mContext.getResources().getString(R.string.location_error))) {
                            // Request code 10002 ties this call to onRequestPermissionsResult,
                            // which starts the same location request once every permission in the
                            // result is granted; when requestPermissions2 returns true the request
                            // starts here at once.
                            boolean hasAnyApply = PermissionUtils.requestPermissions2(mContext, new String[]{PermissionUtils.fineLocationPermission},
                                    10002);
                            if (hasAnyApply) {
                                locationManager.addCallback(SwitchCityActivity.this);
                                locationManager.requestLocationManually();
                                // The row shows the locating text until onSuccess or
                                // onFailure replaces row 0 through setLocationText.
                                displayNames.set(position, mContext.getResources().getString(R.string.locating));
                                if (cityAdapter != null) {
                                    cityAdapter.notifyDataSetChanged();
                                }
                            }
                            // The return keeps the error text from being tested as a city name.
                            return;
                        }
                        // Row 0 is selected only when its text exactly matches a supported name;
                        // otherwise the tap does nothing.
                        if (isSupportedCity(name)) {
                            // Selection steps shared by every pick path: the name is committed
                            // under "record_current_cncity" in "common_sp_xml", which commit
                            // writes synchronously before finish, then added to history, written
                            // to AppConfig2 with its pinyin, and ZalneLiaApp.cityChanged and
                            // MainActivity.publishFlag are raised.
                            SharedPreferences sp = getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
                            sp.edit().putString("record_current_cncity", name).commit();
                            saveHistoryCity(name);
                            AppConfig2.currentCity = name;
                            AppConfig2.currentCityPinyin = AppUtils.getCityPinyin(mContext, name);//城市拼音
                            ZalneLiaApp.cityChanged = true;
                            MainActivity.publishFlag = true;
                            // On the first-install path MainActivity is started here before
                            // finishing; in both paths the caller receives RESULT_OK.
                            if (fromNewInstall) {//是否是首次安装
                                Intent intent = new Intent(SwitchCityActivity.this, MainActivity.class);
                                startActivityForAnima(intent);
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {//选择城市
                        // Every other row, group headers and the joined history and hot rows
                        // included, is selected only if isSupportedCity accepts its full text.
                        if (isSupportedCity(displayNames.get(position))) {
                            SharedPreferences sp = getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
                            sp.edit().putString("record_current_cncity", displayNames.get(position)).commit();
                            saveHistoryCity(displayNames.get(position));
                            AppConfig2.currentCity = displayNames.get(position);
                            AppConfig2.currentCityPinyin = AppUtils.getCityPinyin(mContext, displayNames.get(position));
                            ZalneLiaApp.cityChanged = true;
                            MainActivity.publishFlag = true;
                            if (fromNewInstall) {
                                Intent intent = new Intent(SwitchCityActivity.this, MainActivity.class);
                                startActivityForAnima(intent);
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        });

        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Results already passed the filter, but a pick still needs isSupportedCity; the
                // keyboard is hidden before finishing.
                if(position > -1 && position < searchResults.size()) {
                    FUTAnalytics.trackEvent("顶部-搜索框输入-", null);
                    if (isSupportedCity(searchResults.get(position))) {
                        SharedPreferences sp = getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
                        sp.edit().putString("record_current_cncity", searchResults.get(position)).commit();
                        saveHistoryCity(searchResults.get(position));
                        AppConfig2.currentCity = searchResults.get(position);
                        AppConfig2.currentCityPinyin = AppUtils.getCityPinyin(mContext, searchResults.get(position));
                        ZalneLiaApp.cityChanged = true;
                        MainActivity.publishFlag = true;
                        if (fromNewInstall) {
                            Intent intent = new Intent(SwitchCityActivity.this, MainActivity.class);
                            startActivityForAnima(intent);
                        }
                        AppUtils.hideSoftInput(SwitchCityActivity.this);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        });
        // The search button shown beside the field closes search with the same steps as the
        // overlay tap.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.hideSoftInput(SwitchCityActivity.this);
                searchEdit.setText("");
                searchEdit.setFocusable(false);
                searchEdit.clearFocus();
                searchResultLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                cityAdapter.notifyDataSetChanged();
            }
        });

        searchEdit.addTextChangedListener(searchWatcher);
        // Opening search: the background depends on whether text or results exist, the field is
        // made focusable again after the close path turned that off, the header is hidden and the
        // keyboard shown.
        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String search = searchEdit.getText().toString();
                if (searchResultListView.getVisibility() == View.VISIBLE || (!StringUtils.isNullOrEmpty(search))) {
                    searchResultLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
                } else {
                    searchResultLayout.setBackgroundColor(Color.parseColor("#B3000000"));
                }

                searchResultLayout.setVisibility(View.VISIBLE);

                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();

                searchButton.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                cityAdapter.notifyDataSetChanged();

                AppUtils.showSoftInput2(SwitchCityActivity.this, searchEdit);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Only the keyboard search action is handled and consumed; other actions return
                // false for default handling.
                if(keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString();
                    if(!StringUtils.isNullOrEmpty(text)) {
                        // An exact match is needed here, unlike the substring filter; the text
                        // also passes when it equals weilaiCity, even if isSupportedCity rejects
                        // it.
                        if(isSupportedCity(text) || (StringUtils.isNotNullOrEmpty(weilaiCity) && weilaiCity.equals(text))) {
                            FUTAnalytics.trackEvent("顶部-搜索框输入-", null);
                            SharedPreferences sp = getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
                            sp.edit().putString("record_current_cncity", text).commit();
                            saveHistoryCity(text);
                            AppConfig2.currentCity = text;
                            AppConfig2.currentCityPinyin = AppUtils.getCityPinyin(mContext, text);
                            ZalneLiaApp.cityChanged = true;
                            MainActivity.publishFlag = true;
                            if (fromNewInstall) {
                                Intent intent = new Intent(SwitchCityActivity.this, MainActivity.class);
                                startActivityForAnima(intent);
                            }
                            setResult(Activity.RESULT_OK);
                            AppUtils.hideSoftInput(SwitchCityActivity.this);
                            noResultView.setVisibility(View.GONE);
                            finish();
                        } else {
                            searchResults.clear();
                            searchAdapter.notifyDataSetChanged();
                            searchResultListView.setVisibility(View.GONE);
                            noResultView.setVisibility(View.VISIBLE);
                            searchResultLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
                            AppUtils.hideSoftInput(SwitchCityActivity.this);
                        }
                    } else {
                        // Empty text selects nothing; only the message and keyboard are hidden.
                        noResultView.setVisibility(View.GONE);
                        AppUtils.hideSoftInput(SwitchCityActivity.this);
                    }

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the search overlay shows closes search and consumes the key; otherwise
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchResultLayout.getVisibility() == View.VISIBLE) {
                searchEdit.setText("");
                searchEdit.setFocusable(false);
                searchEdit.clearFocus();
                searchResultLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                cityAdapter.notifyDataSetChanged();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the letter toast when the activity pauses, so it is not still on screen when the
        // activity returns.
        if (letterToastLayout.getVisibility() == View.VISIBLE) {
            letterToastLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as selectCity(city, true).
     */
    public void selectCity(String city) {
        selectCity(city, true);
    }

    /**
     * Names starting with an ASCII letter, such as the header rows "A" to "Z", are dropped without
     * feedback; an unsupported name gets a toast instead of a selection.
     */
    public void selectCity(String city, boolean fromUser) {
        if (!isNonLetterInitial(city)) {
            return;
        }
        if (isSupportedCity(city)) {
            SharedPreferences prefs = getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
            prefs.edit().putString("record_current_cncity", city).commit();
            saveHistoryCity(city);
            AppConfig2.currentCity = city;
            AppConfig2.currentCityPinyin = AppUtils.getCityPinyin(mContext, city);
            ZalneLiaApp.cityChanged = true;
            MainActivity.publishFlag = true;
            if (fromNewInstall) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivityForAnima(intent);
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            toast("暂时未覆盖此城市", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reads R.string.switch_citys as entries split by ";", each split by ":", and compares only
     * the trimmed part before the first ":" with the whole untrimmed input. Example: entry "X:Y"
     * matches "X" but not "Y" or " X". Null or empty input returns false; the resource is read and
     * split on every call.
     */
    public boolean isSupportedCity(String city) {
        if (StringUtils.isNullOrEmpty(city)) {
            return false;
        }

        String citys = getResources().getString(R.string.switch_citys);
        String[] cityList = citys.split(";");
        for (String cityItem : cityList) {
            String[] names = cityItem.split(":");
            if (!StringUtils.isNullOrEmpty(names[0]) && city.equals(names[0].trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Extra name accepted by the search action; "" when absent, set from the cache in loadCityData
     * and replaced by each successful network reply.
     */
    private String weilaiCity;
    private void loadCityData() {
        // The stored AllCityList string is only the default: a list saved under "city" in
        // "save_cityinfo_zalnelia" by requestCityList is read first.
        allCityList = PreferenceReader.getString(mContext, "AllCityList", true);
        SharedPreferences sp = getSharedPreferences("save_cityinfo_zalnelia", Context.MODE_PRIVATE);
        cityInfoJson = sp.getString("city", allCityList);
        cityInfo = new Gson().fromJson(cityInfoJson, CityList.class);
        // Gson returns null for an empty string, so with nothing stored cityInfo is null and no
        // city rows are built.
        if (cityInfo != null && StringUtils.isNotNullOrEmpty(cityInfo.weilai)) {
            weilaiCity = cityInfo.weilai;
        } else {
            weilaiCity = "";
        }
        //将当前城市存储在历史记录中
        saveHistoryCity(AppConfig2.currentCity);
        // 历史城市
        historyPrefs = getSharedPreferences("historyCity", Context.MODE_PRIVATE);
        // Read after the saveHistoryCity call above has put the current city first; that call
        // needs cityInfo parsed, since it keeps only names found in cityInfo.allCitys.
        historyCityNames = historyPrefs.getString("historyCity", "");

        // Cities with empty names are skipped, so each named city adds one entry to each list, in
        // source order.
        if (cityInfo != null && cityInfo.allCitys != null && cityInfo.allCitys.size() > 0) {
            for (CityInfo city : cityInfo.allCitys) {
                if (StringUtils.isNotNullOrEmpty(city.name)) {
                    // The search loops read cityNames and pinyinNames by the same index. A city
                    // without a pinyin takes its name there, so the two lists stay in step and it
                    // joins no letter group.
                    cityNames.add(city.name);
                    if (!StringUtils.isNullOrEmpty(city.pinyin)) {
                        pinyinNames.add(city.pinyin);
                    } else {
                        pinyinNames.add(city.name);
                    }
                }
            }
        }

        // Hot city names are joined into one comma-separated string that becomes a single row.
        if (cityInfo != null && cityInfo.hotCitys != null && cityInfo.hotCitys.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (CityInfo city : cityInfo.hotCitys) {
                if (StringUtils.isNotNullOrEmpty(city.name)) {
                    sb.append(city.name);
                    if (cityInfo.hotCitys.indexOf(city) != cityInfo.hotCitys.size() - 1) {
                        sb.append(",");
                    }
                }
            }
            hotCities = sb.toString();
        }

        //准备城市列表数据源
        String locationText = "";
        // Row 0 text: the location prefix and suffix joined by "," when the description is on,
        // else the location city, else the error string whose tap retries location.
        if (AppConfig2.showLocationDesc) {
            locationText = AppConfig2.locationDescPrefix + "," + AppConfig2.locationDescSuffix;
        } else if (StringUtils.isNullOrEmpty(AppConfig2.locationCity)) {
            locationText = getResources().getString(R.string.location_error);
        } else {
            locationText = AppConfig2.locationCity;
        }
        // Row 0 always exists with tag "&". With history and hot names, rows 1 to 4 are "历史"/"$",
        // the history list/"@", "热门"/"#", the hot list/"="; with only one of them, rows 1 and 2;
        // with neither, none. Letter groups follow.
        displayNames.add(0, locationText);
        sectionTags.add(0, "&");
        if (!StringUtils.isNullOrEmpty(historyCityNames)) {
            // This local list shadows the field of the same name; only the local one is filled
            // here.
            List<String> historyCityList = new ArrayList<String>();
            List<String> pendingCities = new ArrayList<String>();
            String[] historyCityArr = historyCityNames.split(",");
            for (int i = 0; i < historyCityArr.length; i++) {
                historyCityList.add(historyCityArr[i]);
            }

            // A history name is kept only when it occurs as a substring of the cached JSON text,
            // so names absent from the list drop out; order is kept.
            for (String city : historyCityList) {
                if (cityInfoJson.contains(city)) {
                    pendingCities.add(city);
                }
            }
            // Rebuilds historyCityNames as the filtered comma-joined string shown as the history
            // row.
            historyCityNames = "";
            for (int i = 0; i < pendingCities.size(); i++) {
                if (i != pendingCities.size() - 1) {
                    historyCityNames = historyCityNames + pendingCities.get(i) + ",";
                } else {
                    historyCityNames = historyCityNames + pendingCities.get(i);
                }
            }
            if (!StringUtils.isNullOrEmpty(historyCityNames)) {
                displayNames.add(1, "历史");
                sectionTags.add(1, "$");
                displayNames.add(2, historyCityNames);
                sectionTags.add(2, "@");
                if (StringUtils.isNotNullOrEmpty(hotCities)) {
                    displayNames.add(3, "热门");
                    sectionTags.add(3, "#");
                    displayNames.add(4, hotCities);
                    sectionTags.add(4, "=");
                }

            } else {
                if (StringUtils.isNotNullOrEmpty(hotCities)) {
                    displayNames.add(1, "热门");
                    sectionTags.add(1, "#");
                    displayNames.add(2, hotCities);
                    sectionTags.add(2, "=");

                }
            }
        } else {
            if (StringUtils.isNotNullOrEmpty(hotCities)) {
                displayNames.add(1, "热门");
                sectionTags.add(1, "#");
                displayNames.add(2, hotCities);
                sectionTags.add(2, "=");
            }

        }

        //在每组首字母城市前插入字母标题
        List<String> initialNames = new ArrayList<String>();
        // Initials are taken once, before any header is inserted, so their indexes refer to the
        // original order.
        for (String city : pinyinNames) {
            initialNames.add(getInitial(city));
        }

        // Walking Z to A inserts at falling positions, so each insert leaves smaller indexes
        // valid. Example: pinyins ["anqing","beijing","baoding"] give A,B,B; "B" goes in at 1,
        // then "A" at 0, giving ["A","anqing","B","beijing","baoding"]. indexOf finds the first
        // city of each initial, so a group stays together only when the source list is ordered by
        // initial.
        for (int i = letters.length - 1; i >= 0; i--) {
            int pos = initialNames.indexOf(letters[i]);
            if (pos > -1) {
                // The letter goes into both lists at the same index to keep them aligned;
                // cityNames supplies the row text and pinyinNames the tag.
                pinyinNames.add(pos, letters[i]);
                cityNames.add(pos, letters[i]);
            }
        }

        // City rows follow the fixed rows: displayNames receives names and letters, sectionTags
        // the pinyin or the letter.
        displayNames.addAll(cityNames);
        sectionTags.addAll(pinyinNames);
        //初始化自动匹配适配器
        SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.auto_complete_textview_item, new CityCursor(null), new String[] { "cn_city" }, new int[] { R.id.tv_city }) {

            // Filters the same way as searchWatcher and returns the matches as a CityCursor; an
            // empty constraint defers to the superclass.
            @Override
            public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return super.runQueryOnBackgroundThread(constraint);
                } else {
                    List<String> searchResultTemps = new ArrayList<String>();
                    for (int i = 0; i < cityNames.size(); i++) {
                        String city = cityNames.get(i);
                        String pinyin = pinyinNames.get(i);
                        if ((city.contains(constraint.toString().trim()) && isNonLetterInitial(city)) || (pinyin.startsWith(constraint.toString().toLowerCase().trim()) && isNonLetterInitial(city))) {
                            searchResultTemps.add(city);
                        }
                    }

                    return new CityCursor(searchResultTemps);
                }
            }
        };
        // Column 1 is "cn_city", which CityCursor fills with the city name.
        simpleCursorAdapter.setStringConversionColumn(1);

        // The fetch runs after the cached list is shown; its reply updates only the stored cache
        // and weilaiCity, not the rows on screen.
        requestCityList();
    }

    /**
     * Returns true only for a non-empty name whose first char is outside ASCII a-z (97-122) and
     * A-Z (65-90); a header row "A" or any Latin-initial name gives false.
     */
    public static boolean isNonLetterInitial(String city) {
        if (StringUtils.isNullOrEmpty(city)) {
            return false;
        }
        char c = city.charAt(0);
        if ((c >= 97 && c <= 122) || (c >= 65 && c <= 90)) {
            return false;
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10002 is the request from the row 0 tap; when all are granted, location starts as
        // there, row 0 shows the locating text and the retry is tracked.
        if(requestCode == 10002) {
            if(PermissionUtils.allGranted(grantResults)) {
                //申请权限通过
                locationManager.addCallback(SwitchCityActivity.this);
                locationManager.requestLocationManually();
                displayNames.set(0, mContext.getResources().getString(R.string.locating));
                if (cityAdapter != null) {
                    cityAdapter.notifyDataSetChanged();
                }
                FUTAnalytics.trackEvent("tab-国内城市-重新定位-", null);
            }
        }
    }

    /**
     * Returns the trimmed first char upper-cased when it is an ASCII letter, e.g. "beijing" gives
     * "B"; null, blank or any other first char gives "#", which is not in letters, so such cities
     * get no header.
     */
    private String getInitial(String city) {
        if (city != null && city.trim().length() != 0) {
            char c = city.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
            Matcher matcher = pattern.matcher("" + c);
            if (matcher.find()) {
                return ("" + c).toUpperCase();
            }
            return "#";
        }
        return "#";
    }

    /**
     * Draws the search result rows from searchResults, one styled row per name.
     */
    private class CityListAdapter extends BaseListAdapter2<String> {

        public CityListAdapter(Context context, List<String> items) {
            super(context, items);
        }

        @Override
        protected View getItemView(View convertView, final int position) {

            CityViewHolder holder;
            // A recycled view is reused only when it has neither R.id.iv_reLocation nor
            // R.id.ll_parent; one holding either is replaced by a fresh main_switch_city_item
            // view.
            if (convertView == null || (convertView != null && convertView.findViewById(R.id.iv_reLocation) != null) || (convertView != null && convertView.findViewById(R.id.ll_parent) != null)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.main_switch_city_item, null);
                holder = new CityViewHolder();

                holder.label = (TextView) convertView.findViewById(R.id.tv_name);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
                holder.divider = convertView.findViewById(R.id.v_divider);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            // Style is set on every bind, so a recycled row never keeps settings from an earlier
            // use.
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.color_background));
            holder.label.setTextSize(16);// 城市大小
            holder.label.setTextColor(context.getResources().getColor(R.color.color_text));
            holder.container.setPadding(0, 25, 0, 25);
            holder.container.setEnabled(true);

            // The last row has no divider.
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.label.setText(items.get(position));

            return convertView;
        }

        class CityViewHolder {

            RelativeLayout container;
            TextView label;
            View divider;
        }
    }

    /**
     * Moves a city to the front of the comma-separated "historyCity" list, removing copies and
     * dropping the last entry once it grows past six. Names not in cityInfo.allCitys return early
     * with no write; an empty name commits no change. Example: "A,B,C,D,E,F" plus "C" gives
     * "C,A,B,D,E,F"; plus "G" gives "G,A,B,C,D,E".
     */
    private void saveHistoryCity(String newCityItem) {
        SharedPreferences sharedPreferences= mContext.getSharedPreferences("historyCity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        List<String> cityList = new ArrayList<String>();
        String cityStr = "";
        cityStr = sharedPreferences.getString("historyCity", "");
        if (!StringUtils.isNullOrEmpty(newCityItem)) {
            boolean isContain = false;
            if (cityInfo != null && cityInfo.allCitys != null && cityInfo.allCitys.size() > 0) {
                for (CityInfo city : cityInfo.allCitys) {
                    if (StringUtils.isNotNullOrEmpty(city.name)) {
                        if (city.name.equals(newCityItem)) {
                            isContain = true;
                        }
                    }
                }
            }
            if (!isContain) {
                return;
            }
            String[] cityArr = cityStr.split(",");
            for (int i = 0; i < cityArr.length; i++) {
                cityList.add(cityArr[i]);
            }
            List<String> cityList1 = new ArrayList<>();
            for (String city : cityList) {
                if (city.equals(newCityItem)) {
                    cityList1.add(city);
                }
            }
            // removeAll drops every copy of the name, so it appears once, at the front.
            cityList.removeAll(cityList1);
            cityList.add(0, newCityItem);
            if (cityList.size() > 6) {
                cityList.remove(cityList.size() - 1);
            }
            cityStr = "";
            for (int i = 0; i < cityList.size(); i++) {
                if (i != cityList.size() - 1) {
                    cityStr = cityStr + cityList.get(i) + ",";
                } else {
                    cityStr = cityStr + cityList.get(i);
                }
            }
            editor.putString("historyCity", cityStr);
        }
        editor.commit();
    }

    /**
     * Read-only cursor over a list of names for SimpleCursorAdapter: columns "_id" and "cn_city",
     * count equal to the list size, or 0 when the list is null.
     */
    class CityCursor extends AbstractCursor {
        private String[] columnNames = { "_id", "cn_city" };
        private List<String> cities = null;
        private String currentCity = null;

        public CityCursor(List<String> cities) {
            this.cities = cities;
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            if (newPosition == 0) {
                newPosition = 0;
            }
            if (newPosition > -1 && newPosition < cities.size()) {
                currentCity = cities.get(newPosition);
            }
            return super.onMove(oldPosition, newPosition);
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public int getCount() {
            if (cities != null) {
                return cities.size();
            }
            return 0;
        }

        /**
         * No numeric data backs this cursor: every numeric getter returns 0 and isNull returns
         * false.
         */
        @Override
        public double getDouble(int arg0) {
            return 0;
        }

        @Override
        public float getFloat(int arg0) {
            return 0;
        }

        @Override
        public int getInt(int arg0) {
            return 0;
        }

        @Override
        public long getLong(int arg0) {
            return 0;
        }

        @Override
        public short getShort(int arg0) {
            return 0;
        }

        @Override
        public String getString(int columnIndex) {
            if (columnIndex >= 0 && columnIndex <= cities.size()) {
                return currentCity;
            }

            return null;
        }

        @Override
        public boolean isNull(int arg0) {
            return false;
        }

    }

    /**
     * Requests "city_getCityList"; a reply with at least one city is saved under file
     * "save_cityinfo_zalnelia", key "city", which loadCityData reads first next time.
     */
    private void requestCityList(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("messagename", "city_getCityList");
        HttpUtils.getInstance().getObject(map, CityList.class, new ResponseCallback<CityList>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CityList object) {
                if(object != null && null != object.allCitys && 0 < object.allCitys.size()) {
                    PreferenceHelper pf = new PreferenceHelper(mContext);
                    pf.putObject("save_cityinfo_zalnelia", "city", object);
                }

                // weilaiCity follows every non-null reply, even one without cities, and becomes ""
                // when the reply lacks it.
                if(object != null && StringUtils.isNotNullOrEmpty(object.weilai)) {
                    weilaiCity = object.weilai;
                } else {
                    weilaiCity = "";
                }
            }

        });
    }

    /**
     * Replaces the row 0 text and redraws the list; the location callbacks call it.
     */
    public void setLocationText(String locationDesc) {
        displayNames.set(0, locationDesc);
        if (cityAdapter != null) {
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row 0 gets the address description when showLocationDesc is set, else the city, both read
     * from the helper's current location.
     */
    @Override
    public void onSuccess(LocationInfo locationInfo, boolean succeed) {//定位成功的回调
        if (AppConfig2.showLocationDesc) {
            setLocationText(locationManager.getCurrentLocation().getLocationDesc());// 显示地址描述，如果用户选择了显示位置
        } else {
            setLocationText(locationManager.getCurrentLocation().getCity());
        }
    }

    @Override
    public void onFailure() {
        // Row 0 goes back to the error text, so another tap on it retries location.
        setLocationText(mContext.getResources().getString(R.string.location_error));
    }
}
