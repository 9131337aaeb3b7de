/*
 * Sets up process-wide services when the app starts, keeps the logged-in user, opens and closes
 * chat and RTC sessions, and records which Activity came to the front most recently. onCreate
 * fills the static instance and appContext that the other methods and the toast enum rely on, so
 * those methods are only usable after it has run. The user is cached in the static loginUser and
 * backed by shared preferences under the name "login_user_info": saving or logging out clears the
 * cache, and getLoginUser reloads it lazily. Screen changes reach this class through the Activity
 * lifecycle callbacks it registers on itself.
 */
package com.zalnelia.app.base.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.zalnelia.app.R;
import com.zalnelia.app.base.im.ZalneliaConfigsBuidlerBase;
import com.zalnelia.app.base.manager.LocationHelper;
import com.zalnelia.app.base.model.UserInfo;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.util.AppConfig;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.PreferenceMapper;
import com.zalnelia.app.base.util.StringUtils2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.TrackCallback;
import com.pelmetro.usertrack.TrackConfig;
import com.pelmetro.usertrack.model.HeadModel;
import com.pelmetro.usertrack.util.CarrierUtil;
import com.im.api.IM;
import com.pelmetro.im.rtc_lib.RTC;
import com.pelmetro.im.rtc_lib.config.RTCConfig;
import com.im.core.entity.IMUserInfo;
import com.im.kernel.manager.IRTCInterface;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{
    /**
     * Set in onCreate; getInstance and getAppContext return null until then.
     */
    public static BaseApplication instance;
	public static Context appContext;
	public static int sessionMode = 2;
	public static boolean debugMode = false;
	/**
	 * A cache of the stored user; null means it has not been loaded yet or was dropped by
	 * saveLoginUser or logout.
	 */
	public static UserInfo loginUser;
	public DisplayImageOptions displayOptions;
	private LocationHelper serviceManager;
	/**
	 * Only setActive changes this; the lifecycle callbacks below never update it.
	 */
	private boolean active = false; // 应用是否处于活跃状态

	/**
	 * Reads preferences only while the cache is empty, so a missing stored user is looked up again
	 * on every call.
	 */
	public UserInfo getLoginUser() {
		if (loginUser != null)
			return loginUser;
		return loadLoginUser();
	}

	/**
	 * Clears the cache instead of assigning user, so the next getLoginUser reads back the copy
	 * that was actually stored; a null user leaves both cache and storage unchanged.
	 */
	public static void saveLoginUser(UserInfo user) {
		if (user == null)
			return;
		loginUser = null;
		PreferenceMapper.saveToPreferences(appContext, "login_user_info", user);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		// The cast works because getApplicationContext on an Application returns the Application
		// object, which is this class.
		instance = (BaseApplication) getApplicationContext();
		initImageLoader(instance);
		// Must come after instance is set, because init inflates the toast layout with it.
		toastMgr.builder.init(instance);
		initAnalytics();
		// Registered last, so no callback arrives before the services above are ready.
		registerActivityLifecycleCallbacks(this);// 由此开始在全局监控Activity的生命周期;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Clears storage before dropping the cache, so a later getLoginUser cannot bring the old user
	 * back.
	 */
	public void logout() {
		new PreferenceHelper(instance).clearPreferences("login_user_info");
		loginUser = null;
		closeChat();// 关闭IM登录
	}

	/**
	 * buildImUserInfo yields null when no user with a userid is stored, and that null is passed on
	 * to the config builder.
	 */
	public void openChat() {
		IMUserInfo imInfo = buildImUserInfo(getLoginUser());
		IM.startChat(instance, ZalneliaConfigsBuidlerBase.buildBaseConfigs(imInfo));
		// Calls are signalled over the chat; RTC logs in once the chat has (ZalneliaIMImplements).
		RTC.getInstance().initRTC(instance);
		RTC.getInstance().setRtcInterface(new IRTCInterface());
		RTC.getInstance().setRtcConfig(new RTCConfig());
	}

	/**
	 * Stops the chat before logging out of RTC, reversing the order used in openChat.
	 */
	private void closeChat() {
		IM.stopChat(instance);
		RTC.getInstance().logoutRTC();
	}

	private IMUserInfo buildImUserInfo(UserInfo user) {
		// Returns null both for a missing user and for one without a userid; the userid itself is
		// not copied into the result.
		if (user == null || !StringUtils2.isNotEmpty(user.userid)) {
			return null;
		}
		IMUserInfo imUserInfo = new IMUserInfo();
		imUserInfo.username = user.username;
		imUserInfo.validate = user.sfut_cookie;
		// The city is read from global config at call time, not from the user record.
		imUserInfo.cityname = AppConfig2.currentCity;
		imUserInfo.agentname = user.nickname;
		imUserInfo.photourl = user.avatar;
		return imUserInfo;
	}

	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// RGB_565 stores 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes large images at
		// a reduced integer scale.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// The memory cache is 4 * 1024 * 1024 = 4,194,304 bytes, and LIFO order loads the most
		// recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(5)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(4 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(displayOptions)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.build();

		ImageLoader.getInstance().init(config);
		Fresco.initialize(this);// fresco初始化
		DisplayUtil.refreshScreenSize(this);
	}

	/**
	 * Created on first call and then reused for the rest of the process.
	 */
	public LocationHelper getServiceManager() {
		if (serviceManager == null)
			serviceManager = new LocationHelper(getInstance());
		return serviceManager;
	}

	private void initAnalytics() {
		// Copies the app's debug flag into the tracking library before init reads its config.
		TrackConfig.debugMode = AppConfig.debugMode;
		FUTAnalytics.init(this, true, new TrackCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public HashMap<String, String> getParams() {
				// The cast needs getCommonParams to return a HashMap; any other Map type throws
				// ClassCastException when the tracker asks for params.
				Map<String, String> commonParams = NetworkConfig
						.getCommonParams();
				return (HashMap<String, String>) commonParams;
			}

			@Override
			public String getExtraInfo() {
				return "";
			}

			@Override
			public HeadModel getHeadModel() {
				// Each field takes the value under its key; a key that is missing from the map
				// leaves that field null.
				Map<String, String> commonParams = NetworkConfig
						.getCommonParams();
				HeadModel headModel = new HeadModel();
				headModel.appname = "android_zalnelia";
				headModel.carrier = CarrierUtil
						.getCarrier(getApplicationContext());
				headModel.company = commonParams.get("company");
				headModel.model = commonParams.get("model");
				headModel.networktype = commonParams.get("networktype");
				headModel.osversion = commonParams.get("osVersion");
				headModel.useragent = commonParams.get("user-agent");
				headModel.userid = commonParams.get("userid");
				headModel.username = commonParams.get("username");
				headModel.version = commonParams.get("version");
				headModel.mac = commonParams.get("mac");
				headModel.android_id = commonParams.get("android_id");
				headModel.serial_number = commonParams.get("serial_number");
				headModel.uniquePsuedoID = commonParams.get("uniquePsuedoID");
				headModel.unique_deviceID = commonParams.get("unique_deviceID");

				headModel.buildversion = commonParams.get("buildversion");
				headModel.fixState = commonParams.get("fixState");
				headModel.udID = commonParams.get("udID");
				headModel.oaID = commonParams.get("oaID");
				headModel.vaID = commonParams.get("vaID");
				headModel.aaID = commonParams.get("aaID");
				headModel.imei = commonParams.get("imei");
				return headModel;
			}

			@Override
			public String getUploadUrl() {
				// The tracking endpoint is built on the same API base URL as the app's other
				// requests.
				return ApiUrls.apiBaseUrl
						+ "sfservice.jsp?messagename=tongjiPageOptInfo";
			}

			@Override
			public String getCityName() {
				return AppConfig2.currentCity;
			}

			@Override
			public String getVersion() {
				return AppConfig2.appVersion;
			}

			@Override
			public String getChannel() {
				return AppConfig2.appChannel;
			}

			@Override
			public void onPageEvent(String pageName) {
			}

			@Override
			public void onEvent(String desc, String className, String typeNum) {

			}
		});

	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	@SuppressWarnings("ResourceAsColor")
	public enum toastMgr {
		builder;
		private Toast toast;
		/**
		 * A second toast, used on Android 9 and whenever the text differs from the one shown last,
		 * so it does not reuse the main toast's view.
		 */
		private Toast toast2;
		private TextView textView;
		private TextView textView2;
		private View view;
		private View view2;
		/**
		 * oldMsg is the text last shown on the main toast; oneTime is when a repeat of it was last
		 * allowed, and twoTime is the current call's time.
		 */
		private CharSequence oldMsg = null;
		private long oneTime = 0;
		private long twoTime = 0;

		/**
		 * Repeated calls inflate a new view each time but keep the first Toast object.
		 */
		public void init(Context context) {
			view = LayoutInflater.from(context).inflate(
					R.layout.toast, null);
			textView = (TextView) view
					.findViewById(R.id.tv_toast);
			if (toast == null)
				toast = new Toast(context);
			toast.setView(view);
		}

		@SuppressWarnings("deprecation")
		public void display(CharSequence msg, int duration) {
			try {
				// On Android 9 every call builds and shows a fresh toast and returns, skipping
				// both the empty check and the de-duplication below.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {// Android 9.0 每次新建Toast
					toast2 = new Toast(BaseApplication.instance);
					view2 = LayoutInflater.from(BaseApplication.instance).inflate(
							R.layout.toast, null);
					textView2 = (TextView) view2.findViewById(R.id.tv_toast);
					toast2.setView(view2);
					textView2.setText(msg);
					textView2.setTextSize(17);
					toast2.setDuration(duration);
					toast2.setGravity(Gravity.CENTER, 0, 0);
					toast2.show();
					return;
				}
				// A null msg throws here and ends up in the catch block.
				if (msg.length() == 0) {
					return;
				} else {
					twoTime = System.currentTimeMillis();
					textView.setText(msg);
					textView.setTextSize(17);
					toast.setDuration(duration);
					toast.setGravity(Gravity.CENTER, 0, 0);

					// A repeat of oldMsg is shown only if more than 3000 ms have passed since
					// oneTime: with oneTime 10000 a call at 12000 is dropped, and one at 13500
					// shows and sets oneTime to 13500.
					if (msg.equals(oldMsg)) {
						if (twoTime - oneTime > 3000) {
							oneTime = twoTime;
						} else {
							return;
						}
						if (toast2 != null)
							toast2.cancel();
						toast.show();
					} else if (oldMsg != null) {
						oldMsg = null;
						toast.cancel();
						if (toast2 == null) {
							toast2 = new Toast(BaseApplication.instance);
							view2 = LayoutInflater.from(BaseApplication.instance).inflate(
									R.layout.toast, null);
							textView2 = (TextView) view2.findViewById(R.id.tv_toast);
						}
						textView2.setText(msg);
						toast2.setView(view2);
						textView2.setTextSize(17);
						toast2.setDuration(duration);
						toast2.setGravity(Gravity.CENTER, 0, 0);
						toast2.show();
					} else {
						oldMsg = msg;
						if (toast2 != null)
							toast2.cancel();
						toast.show();
					}
				}
			} catch (Exception e) {
				// Failures are logged and swallowed, so a toast error never reaches the caller.
				LogUtils.logError("toast", e + "");
			}
		}

		public void display(int msg, int duration) {
			// A resource id of 0 is treated as no message; this overload skips de-duplication and
			// keeps whatever gravity was set earlier.
			if (msg == 0) {
				return;
			}
			try {
				textView.setText(msg);
				toast.setDuration(duration);
				toast.show();
			} catch (Exception e) {
				LogUtils.logError("toast", e + "");
			}
		}

		/**
		 * Centers the toast shifted by the given offsets, with no de-duplication.
		 */
		public void display(CharSequence msg, int duration, int xoffset,
				int yoffset) {
			try {
				if (msg.length() == 0) {
					return;
				}
				textView.setText(msg);
				toast.setDuration(duration);
				toast.setGravity(Gravity.CENTER, xoffset, yoffset);
				toast.show();
			} catch (Exception e) {
				LogUtils.logError("toast", e + "");
			}
		}
	}

	public UserInfo loadLoginUser() {
		// Replaces the cache with what is stored, which may be null when nothing has been saved.
		SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("login_user_info", MODE_PRIVATE);
		loginUser = PreferenceMapper.loadFromPreferences(sp, UserInfo.class);
		return loginUser;
	}

	// 当前处于前台的Activity，以弱引用持有
	private static WeakReference<Activity> currentActivity;

	/**
	 * Returns null before any Activity has started or once the recorded one has been garbage
	 * collected.
	 */
	public static Activity getCurrentActivity() {
		if (currentActivity != null) {
			return currentActivity.get();
		}
		return null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Set on start and on resume and never cleared. It may point to a paused Activity until the
		// Activity is garbage collected, and then get() returns null.
		currentActivity = new WeakReference<Activity>(activity);

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		// A returning screen gets its results before onResume: their requests carry its name, not
		// that of the screen that closes (whose onDestroy cancels its own requests).
		currentActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}
}
