/*
 * Lets the user choose the app's working city from a list made of a header, the located-city row,
 * a second header and the supported cities. initData fills the parallel displayNames and
 * displayTags lists shown by the adapter, and starts a fetch whose result is only written to
 * preferences. A list tap, the search button and an autocomplete pick all end the same way. The
 * name is checked with isSupportedCity and stored under record_current_cncity.
 * AppConfig2.currentCity is set, and the screen finishes with RESULT_OK, opening MainActivity
 * first on a new install. Location callbacks and the permission result only rewrite row 1.
 */
package com.zalnelia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.adapter.CityListAdapter;
import com.zalnelia.app.model.MediaBundle;
import com.zalnelia.app.model.CityInfo;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.manager.LocationHelper;
import com.zalnelia.app.base.model.LocationInfo;
import com.pelmetro.usertrack.util.PreferenceReader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @描述 切换城市
 */
public class MainSwitchCityActivity extends BaseActivity implements LocationHelper.LocationCallback {
	private AutoCompleteTextView searchInput;
	private TextView searchButton;
	private String[] letters = new String[] { "A", "B", "C", "D", "E", "F",
		"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
		"T", "U", "V", "W", "X", "Y", "Z" };
	private Button backButton;
	private ListView cityListView;
	CityListAdapter cityAdapter;
	ArrayList<CityInfo> cities = new ArrayList<>();
	/**
	 * Fallback JSON for loadCitiesFromCache when the preferences have no city entry; initData sets
	 * it before the first load.
	 */
	private String cachedCityJson="";
	private int screenHeight;
	private LocationHelper locationManager;
	/**
	 * Read from the new_install extra; when true, every successful choice and the back button also
	 * start MainActivity.
	 */
	private boolean openedFromInstall;
	/**
	 * Header rows at indexes 0 and 2; their tags "*" and "#" make the click handler ignore taps on
	 * them.
	 */
	public static final String[] sectionTitles = new String[] {"当前定位城市",
	"全部城市"}, sectionIndexes = new String[] { "*",
		"#" };
	/**
	 * Set to true on any tap of a non-header row, before the city is checked, and not cleared in
	 * this class.
	 */
	public static boolean cityPicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_city, LAYOUT_TYPE_HEADER);
		setHeaderBar("切换城市");
		locationManager = mApp.getServiceManager();
		openedFromInstall = getIntent().getBooleanExtra("new_install", false);
		// initViews must run first, because it creates the adapter over displayNames and
		// displayTags and finds searchInput, both of which initData then uses.
		initViews();
		initData();
		bindListeners();
	}
	/**
	 * Rebuilds cities from the saved JSON under key city, or from cachedCityJson when that key is
	 * absent, tagging each name "a". A null result or empty data array leaves the current list as
	 * it was.
	 */
	private void loadCitiesFromCache() {
		String citiesJSon = getSharedPreferences("save_cityinfo_zalnelia", Context.MODE_PRIVATE).getString("city", cachedCityJson);
		Gson gson=new Gson();
		MediaBundle cityNames = gson.fromJson(citiesJSon, MediaBundle.class);
		if(cityNames!=null&&cityNames.data!=null&&cityNames.data.length>0) {
			cities.clear();
			for (int i = 0; i < cityNames.data.length; i++) {
				cities.add(new CityInfo(cityNames.data[i], "a"));
			}
		}
	}

	private void initViews() {
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenHeight=manager.getDefaultDisplay().getHeight();
		searchInput = (AutoCompleteTextView) findViewById(R.id.act_searchCity);
		searchButton = (TextView) findViewById(R.id.tv_search);
		cityAdapter = new CityListAdapter(mContext, displayNames, displayTags,screenHeight);
		cityListView = (ListView) findViewById(R.id.lv_city);
		cityListView.setAdapter(cityAdapter);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (position > -1 && position < displayNames.size()) {
					// Tags "*", "#", "$" and "0" mark header rows, and tapping one does nothing.
					if ("*".equals(displayTags.get(position))
							|| "#".equals(displayTags.get(position))
							|| "$".equals(displayTags.get(position))
							|| "0".equals(displayTags.get(position))) {
						return;
					}
					if ("$".equals(displayTags.get(position))) {
						if (position == 3) {
							return;
						}
					}

					cityPicked = true;
					String cnCityName = displayNames.get(position);
					String enCityName = "";
					CityInfo info = findCity(cnCityName);
					if (info != null) {
						enCityName = info.shortName;
					}
					// Position 1 is the located-city row that initData inserts; every other
					// selectable row is a city name.
					if (position == 1) {
						// The error text means no city is known, so the tap starts locating
						// instead of choosing. If requestPermissions2 returns true, locating
						// starts here; otherwise the grant comes back through
						// onRequestPermissionsResult with the same code, 10002.
						if(cnCityName.equals(mContext.getResources().getString(R.string.location_error))){
							if (PermissionUtils.requestPermissions2(mContext,new String[]{PermissionUtils.fineLocationPermission},10002)){
								locationManager.addCallback(MainSwitchCityActivity.this);
								locationManager.requestLocationManually();
								// The row shows the locating text until onSuccess or
								// onFailure replaces it.
								displayNames.set(position,mContext.getResources().getString(R.string.locating));
								if (cityAdapter!=null){
									cityAdapter.notifyDataSetChanged();
								}
							}
						}else {
							SharedPreferences mSharedPreference = MainSwitchCityActivity.this.getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
							// With showLocationDesc the row holds a city-and-district description
							// rather than a name, so the city is taken from the current location
							// when it has one.
							if (AppConfig2.showLocationDesc) {
								LocationInfo current = locationManager.getCurrentLocation();
								if (current != null && StringUtils2.isNotEmpty(current.getCity())) {
									cnCityName = current.getCity();
								}
							}
							// 定位城市未开通服务时进入北京
							if(!isSupportedCity(cnCityName)){
								cnCityName = "北京";
								CityInfo beijing = findCity("北京");
								if (beijing != null) {
									enCityName = beijing.shortName;
								}
								ToastUtil2.showToastShort(MainSwitchCityActivity.this.mContext,"当前定位城市未开通服务，进入北京");
							}
							// commit writes synchronously, so the choice is stored before the
							// screen finishes.
							mSharedPreference.edit().putString("record_current_cncity", cnCityName).commit();
							ZalneLiaApp.debugMode = true;
							MainActivity.publishFlag = true;
							AppConfig2.currentCity = cnCityName;
							if (openedFromInstall) {
								Intent intent = new Intent(MainSwitchCityActivity.this, MainActivity.class);
								startActivityForAnima(intent);
							}
							setResult(RESULT_OK);
							finish();
						}
					}else {
						// For an ordinary city row this does the same steps as switchCity; an
						// unsupported name only shows a toast and the screen stays open.
						if(isSupportedCity(cnCityName)) {
							ZalneLiaApp.debugMode = true;
							MainActivity.publishFlag = true;
							SharedPreferences mSharedPreference = MainSwitchCityActivity.this.getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE);
							mSharedPreference.edit().putString("record_current_cncity", cnCityName).commit();
							AppConfig2.currentCity = cnCityName;
							if (openedFromInstall) {
								Intent intent = new Intent(MainSwitchCityActivity.this, MainActivity.class);
								startActivityForAnima(intent);
							}
							setResult(RESULT_OK);
							finish();
						}else{
							ToastUtil2.showToastShort(mContext,"当前定位城市暂未开通服务");
						}
					}
				}
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideSoftInput(MainSwitchCityActivity.this);
				String cityName = searchInput.getText().toString();
				// The typed text must equal a supported city name exactly, because isSupportedCity
				// does no partial matching.
				if (cityName != null && cityName.length() != 0) {
					switchCity(cityName, "");
				} else {
					toast("请输入查询关键字");
				}
			}
		});

		searchInput
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						AppUtils.hideSoftInput(MainSwitchCityActivity.this);
						// The item is expected to be a CityCursor whose getString gives the tapped
						// suggestion. Any exception, such as a different item type, is swallowed
						// and the tap does nothing.
						try {
							String value = ((CityCursor) parent
									.getItemAtPosition(position))
									.getString(position);
							if (value != null && value.length() != 0) {
								switchCity(value, "");
							} else {
								toast("请输入查询关键字");
							}
						} catch (Exception e) {

						}
					}
				});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a new install, backing out still leaves Beijing stored and opens
				// MainActivity. Otherwise the screen closes with no result set, so the caller sees
				// RESULT_CANCELED.
				if (openedFromInstall) {
					AppConfig2.currentCity = "北京";
					getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE).edit()
							.putString("record_current_cncity", "北京").commit();
					Intent intent = new Intent(MainSwitchCityActivity.this, MainActivity.class);
					startActivityForAnima(intent);
					finish();
				}else {
					finish();
				}

			}
		});
	}
	/**
	 * The cache is reloaded on every call, so a list saved by requestCityList after the screen
	 * opened is used. Matching is exact, and a null or empty name returns false.
	 */
	private boolean isSupportedCity(String cityName) {
		if(StringUtils2.isNotEmpty(cityName)) {
			loadCitiesFromCache();

			for (int i = 0; i < cities.size(); i++) {
				if (cityName.equals(cities.get(i).cityName)) {
					return true;
				}
			}
			// With no cached cities, the two fallback rows from initData stay selectable: "北京"
			// returns true while "广州" returns false.
			if (cities.isEmpty() && ("北京".equals(cityName) || "上海".equals(cityName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry whose cityName equals name, or null if there is none. An empty list
	 * is first loaded from the cache, and entries that are null or have empty names are skipped;
	 * name must not be null.
	 */
	private CityInfo findCity(String name) {
		if (cities != null && cities.size() > 0) {
			for (int i = 0; i < cities.size(); i++) {
				if (cities.get(i) != null && !StringUtils2.isEmpty(cities.get(i).cityName)) {
					if (name.equals(cities.get(i).cityName)) {
						return cities.get(i);
					}
				}
			}
		}else {
			loadCitiesFromCache();
			if (cities != null && cities.size() > 0) {
				for (int i = 0; i < cities.size(); i++) {
					if (cities.get(i) != null && !StringUtils2.isEmpty(cities.get(i).cityName)) {
						if (name.equals(cities.get(i).cityName)) {
							return cities.get(i);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Used for typed and suggested names. A supported name is stored, the flags are set and the
	 * screen finishes as for a tapped row; otherwise a toast is shown.
	 */
	public void switchCity(String cityName, String from) {
		if(isSupportedCity(cityName)) {
			getSharedPreferences("common_sp_xml", Context.MODE_PRIVATE).edit()
					.putString("record_current_cncity", cityName).commit();
			AppConfig2.currentCity = cityName;
			ZalneLiaApp.debugMode = true;
			MainActivity.publishFlag = true;
			if(openedFromInstall) {
				Intent intent = new Intent(MainSwitchCityActivity.this, MainActivity.class);
				startActivityForAnima(intent);
			}
			setResult(RESULT_OK);
			finish();
		}else{
			toast("当前定位城市暂未开通服务");
		}
	}

	/**
	 * Parallel lists, one entry per row: the shown text and its tag, where "1" marks a selectable
	 * row and "*" or "#" a header.
	 */
	List<String> displayNames = new ArrayList<String>();
	List<String> displayTags = new ArrayList<String>();
	List<String> letterNames = new ArrayList<String>();
	List<String> letterTags = new ArrayList<String>();

	private void initData() {
		cachedCityJson = PreferenceReader.readString(mContext,
				"CityListInfo", true);
		loadCitiesFromCache();
		displayNames.addAll(Arrays.asList(sectionTitles));
		displayTags.addAll(Arrays.asList(sectionIndexes));
		if (cities != null && cities.size() > 0) {
			for (int i = 0; i < cities.size(); i++) {
				displayNames.add(cities.get(i).cityName);
				displayTags.add("1");
			}
		} else {
			displayNames.add("北京");
			displayTags.add("1");
			displayNames.add("上海");
			displayTags.add("1");
		}

		String location = "";
		// Makes the same choice as onSuccess: the full description when showLocationDesc
		// is set, otherwise the city name, or the error text when no city is known.
		if (AppConfig2.showLocationDesc) {
			location = AppConfig2.locationCity + "," + AppConfig2.locationDistrict;
		} else {
			if(StringUtils2.isEmpty(AppConfig2.locatedCity)){
				location = getResources().getString(R.string.location_error);
			}else{
				location = AppConfig2.locatedCity;
			}
		}
		// Inserting at 1 places the location between the headers. With the fallback cities the
		// rows become [当前定位城市, location, 全部城市, 北京, 上海], which keeps the location at index 1, where
		// the click handler and setLocationText expect it.
		displayNames.add(1,location);
		displayTags.add(1,"1");

		ArrayList<String> temp = new ArrayList<String>();
		for (String letter : letterTags) {
			String tageString = getSectionTag(letter);
			temp.add(tageString);
		}
		// 倒序遍历字母
		for (int i = letters.length - 1; i >= 0; i--) {
			int index = temp.indexOf(letters[i]);
			// 如果有这个字母则加入
			if (index > -1) {
				letterTags.add(index, letters[i]);
				letterNames.add(index, letters[i]);
			}
		}
		displayNames.addAll(letterNames);
		displayTags.addAll(letterTags);
		searchInput.setThreshold(1);
		// The fetched list does not rebuild the rows above; it only reaches later lookups through
		// the cache.
		requestCityList();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When every permission is granted, locating starts and row 1 shows the locating text
		// until onSuccess or onFailure replaces it. A denial leaves the row unchanged.
		switch (requestCode){
			case 10002:
				if (PermissionUtils.allGranted(grantResults)){
					locationManager.addCallback(MainSwitchCityActivity.this);
					locationManager.requestLocationManually();
					displayNames.set(1,mContext.getResources().getString(R.string.locating));
					if (cityAdapter!=null){
						cityAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	class CityCursor extends AbstractCursor {
		private String[] columnNames;
		private List<String> values;

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			// Caches the string at newPosition in currentValue when that index is inside the list;
			// an out-of-range move keeps the previous value.
			int tempPosition = newPosition;
			if (newPosition == 0) {
				tempPosition = 0;
			}

			if (tempPosition > -1 && tempPosition < values.size()) {
				currentValue = values.get(tempPosition);
			}
			return super.onMove(oldPosition, newPosition);
		}

		private String currentValue;

		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public int getCount() {
			if (values != null) {
				return values.size();
			} else {
				return 0;
			}
		}

		@Override
		public double getDouble(int column) {
			return 0;
		}

		@Override
		public float getFloat(int column) {
			return 0;
		}

		@Override
		public int getInt(int column) {
			return 0;
		}

		@Override
		public long getLong(int column) {
			return 0;
		}

		@Override
		public short getShort(int column) {
			return 0;
		}

		@Override
		public String getString(int column) {

			// The column only has to lie within 0 to values.size(). The value returned is the row
			// chosen by the last move, whatever column is passed.
			if (column >= 0 && column <= values.size()) {
				return currentValue;
			} else {
				return null;
			}
		}

		@Override
		public boolean isNull(int column) {
			return false;
		}

	}

	/**
	 * Trims the name and returns its first character upper-cased if it is an ASCII letter, so
	 * "beijing" gives "B". A null or blank name, or a first character like that of "北京", gives
	 * "#".
	 */
	private String getSectionTag(String cityName) {
		if (cityName == null || cityName.trim().length() == 0) {
			return "#";
		}
		char first = cityName.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
		Matcher matcher = pattern.matcher(first + "");
		if (matcher.find()) {
			return (first + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * 设置定位文字
	 *
	 */
	public void setLocationText(String result){
		displayNames.set(1,result);
		if (cityAdapter!=null){
			cityAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onSuccess(LocationInfo location, boolean fromCache) {
		if (AppConfig2.showLocationDesc) {
			setLocationText(locationManager.getCurrentLocation().getLocationDesc());
		} else {
			setLocationText(locationManager.getCurrentLocation().getCity());
		}
	}

	@Override
	public void onFailure() {
		setLocationText(mContext.getResources().getString(R.string.location_error));
	}
	private void requestCityList() {
		HashMap<String, String> param = new HashMap<>();
		param.put("messagename", "city_getCityNameList");
		HttpUtils.getInstance().getObject(param, MediaBundle.class, new ResponseCallback<MediaBundle>() {
			@Override
			public void onSuccess(MediaBundle cityNames) {
				// Only a non-empty answer is saved, so a null or empty response keeps the old
				// cache. The JSON is passed to PreferenceHelper under save_cityinfo_zalnelia and
				// city, the file and key loadCitiesFromCache reads.
				if(cityNames!=null&&cityNames.data!=null&&cityNames.data.length>0){
					SharedPreferences mSharedPreference = getSharedPreferences("save_cityinfo_zalnelia", Context.MODE_PRIVATE);
					PreferenceHelper preferenceHelper = new PreferenceHelper(mContext);
					preferenceHelper.replaceString("save_cityinfo_zalnelia", "city", new Gson().toJson(cityNames));
				}
			}

			@Override
			public void onStart() {

			}
		});

	}
}
