/*
 * Static helpers for the live viewing screens. They cover a shared recommendation popup, time
 * formatting, toasts and a delayed soft keyboard, a Wi-Fi check, routing a LiveBase to a browser
 * or one of two activities, page tracking, a confirm-to-dial dialog, and a search history kept as
 * JSON in preferences. The static popup field lets dismissPopup close whatever showPopup opened
 * last. saveSearchHistory reads through getSearchHistory, edits the list and writes it back, and
 * clearSearchHistory empties the same stored entry.
 */
package com.live.viewer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zalnelia.app.base.util.AppConfig;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.live.viewer.activity.LiveDetailPlayerActivity;
import com.live.viewer.activity.LiveNoticeActivity;
import com.live.viewer.model.HouseDetail;
import com.live.viewer.model.LiveBase;
import com.live.viewer.model.SearchKeyword;
import com.live.viewer.widget.LiveWindowManager;
import com.live.viewer.widget.RecommendPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppUtils {

	/**
	 * Holds the most recently shown popup; each showPopup call replaces it, so dismissPopup only
	 * reaches that latest one.
	 */
	public static RecommendPopWindow popupWindow;

	public static RecommendPopWindow showPopup(Activity context, View anchorView,String zhiboid,String zhuboid,ArrayList<HouseDetail> listHouse,RecommendPopWindow.OnRecommendActionListener listener) {
		//初始化弹出窗口
		popupWindow=new RecommendPopWindow(context,zhiboid,zhuboid,listHouse,listener);
		// A host id of "0" anchors the popup to the right edge; any other id, null included, puts
		// it at the bottom.
		if("0".equals(zhuboid)){
			popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
		}else{
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
		// Lowers the whole activity window's alpha to 0.8 by editing its layout attributes;
		// setAttributes must be called again for the change to take effect.
		WindowManager.LayoutParams wl = context.getWindow().getAttributes();
		wl.alpha = 0.8f;
		context.getWindow().setAttributes(wl);
		return popupWindow;
	}

	public static void dismissPopup(){
		if(popupWindow!=null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	public static DisplayMetrics getDisplayMetrics(Activity context) {
		Display display = context.getWindow().getWindowManager().getDefaultDisplay();;
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics;
	}

	public static String formatDateTime(String timeStamp) {
		// The string must be epoch milliseconds in decimal, or NumberFormatException is thrown;
		// formatting uses the device's default time zone, so "0" gives 1970年01月01日 00:00 only on a
		// UTC device.
		Date date = new Date(Long.parseLong(timeStamp));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return dateFormat.format(date);
	}

	public static String formatSeconds(int timeSec) {
		// Splits a second count into days, hours, minutes and seconds; days are unpadded and the
		// rest two digits, so 90061 gives "1 天 01 时 01 分 01 秒 " with a trailing space.
		String day = String.format("%d",timeSec / (24*60*60));
		String hour = String.format("%02d",timeSec % (24*60*60) / (60*60));
		String min = String.format("%02d",timeSec % (24*60*60) % (60*60) / 60);
		String sec = String.format("%02d",timeSec % (24*60*60) % (60*60) % 60);
		return day + " 天 " +hour + " 时 " + min + " 分 " + sec + " 秒 ";
	}

	public static String formatMillis(long timeMil) {
		// The value is split with the same seconds arithmetic as formatSeconds, but with days
		// padded to two digits, so 90061 gives "01 天 01 时 01 分 01 秒 ".
		long timeSecond = timeMil;
		String day = String.format("%02d",timeSecond / (24*60*60));
		String hour = String.format("%02d",timeSecond % (24*60*60) / (60*60));
		String min = String.format("%02d",timeSecond % (24*60*60) % (60*60) / 60);
		String sec = String.format("%02d",timeSecond % (24*60*60) % (60*60) % 60);
		return day + " 天 " +hour + " 时 " + min + " 分 " + sec + " 秒 ";
	}

	public static String formatClock(int timeSec) {
		// Hours are not wrapped at 24, so 90061 seconds gives "25:01:01".
		String hour = String.format("%02d",timeSec / (60*60));
		String min = String.format("%02d",timeSec % (60*60) / 60);
		String sec = String.format("%02d",timeSec % (60*60) % 60);
		return hour + ":" + min + ":" + sec;
	}

	public static void showKeyboardDelayed(final Context context, long delay) {
		// Each call creates its own Timer, whose thread runs the task once after delay
		// milliseconds.
		Timer timer = new Timer();  
	    //设置计时器  
	    timer.schedule(new TimerTask() {  
	        @Override  
	        public void run() {  
	        	try {
	    			if(context == null){
	    				return;
	    			}
	    			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    			// toggleSoftInput flips the keyboard state, so a keyboard that is already
	    			// showing would be hidden; any exception here is swallowed.
	    			inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);  
	    		} catch (Exception e) {
	    		}
	        }  
	    }, delay);  
	}

	public static void showToast(Context context,String text){
		Toast.makeText(context, text,Toast.LENGTH_SHORT).show();
	}

	public static void showCenterToast(Context context,String text){
		Toast toast = Toast.makeText(context,text,Toast.LENGTH_SHORT);
		// Gravity.CENTER with zero offsets puts the toast in the middle of the screen instead of
		// its default position.
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=manager.getActiveNetworkInfo();
	    // True only when there is an active network, it reports available, and its type is Wi-Fi;
	    // no active network yields false.
	    if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	    	return true;
	    }
	    return false;
	}

	public static void openLiveItem(Context mContext, LiveBase liveBase) {
		// Because ?: binds looser than &&, the test is (category id present and
		// AppConfig.netConfigEnabled) ? category equals "493" : category equals "622"; a match
		// opens liveurl in the browser instead of a player.
		if (!StringUtils2.isEmpty(liveBase.categoryid) && AppConfig.netConfigEnabled?"493".equals(liveBase.categoryid):"622".equals(liveBase.categoryid)) {
			if(StringUtils2.isEmpty(liveBase.liveurl)) {
				return;
			}
			PageRouter.openBrowser(mContext, true, true, new String[]{liveBase.liveurl});
		} else {
			if (null == liveBase || StringUtils2.isEmpty(liveBase.type) || StringUtils2.isEmpty(liveBase.multitype)) {
				return;
			}
			Intent i = new Intent();
			// multitype "2" opens liveurl in the browser with the second flag false, unlike the
			// category branch above.
			if("2".equals(liveBase.multitype)){
				PageRouter.openBrowser(mContext, true, false, new String[]{liveBase.liveurl});
			}else{
				// type "2" opens LiveNoticeActivity with only the id, type and screen type; every
				// other type opens LiveDetailPlayerActivity with the stream, host and column
				// extras as well.
				if ("2".equals(liveBase.type)) {
					i.putExtra(LiveConstants.zhiboIdKey, liveBase.zhiboid);
					i.putExtra("type", liveBase.type);
					i.putExtra("screentype", liveBase.screentype);
					i.setClass(mContext, LiveNoticeActivity.class);
				} else {
					i.putExtra(LiveConstants.screenTypeKey, liveBase.screentype);
					i.putExtra(LiveConstants.zhiboIdKey, liveBase.zhiboid);
					i.putExtra(LiveConstants.videoIdKey, liveBase.streamid);
					i.putExtra(LiveConstants.hostUserIdKey, liveBase.hostuserid);
					i.putExtra(LiveConstants.columnIdKey, liveBase.columnid);
					i.putExtra("type", liveBase.type);
					i.putExtra("multitype", liveBase.multitype);
					i.setClass(mContext, LiveDetailPlayerActivity.class);
					// Before the player starts, LiveWindowManager's hide is called and
					// ActivityStackManager is asked to finish LiveDetailPlayerActivity instances;
					// failures are only printed, so the new activity still starts.
					try {
						LiveWindowManager.getInstance().hide(mContext);
						ActivityStackManager.finishActivitiesOfClass(LiveDetailPlayerActivity.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mContext.startActivity(i);
			}
		}
	}

	//设置全屏播放
	public static void setFullScreen(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// ORs in FLAG_FULLSCREEN so the existing window flags are kept, then reapplies the
		// attributes.
		lp.flags = lp.flags|WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(lp);
	}
	
	public static void trackPage(int column, String title, Map<String,String> reqmap){

		// Columns 1 and 2 pick fixed prefixes, and every other value, 0 or negatives included,
		// gets the third; column 2 with title "A" tracks "直播-A-".
		if (1 == column) {
			FUTAnalytics.trackPage("预告-"+title+"-", reqmap);
		} else if (2 == column) {
			FUTAnalytics.trackPage("直播-"+title+"-", reqmap);
		} else {
			FUTAnalytics.trackPage("回放-"+title+"-", reqmap);
		}
	}

	public static void showCallDialog(final Context mContext, final String number) {
		if(StringUtils2.isEmpty(number)){
			return;
		}

		CommonDialog.Builder builder = new CommonDialog.Builder(mContext).setTitle("拨打电话").setMessage(number);
		// The positive slot is labelled 取消 and only dismisses; dialling is wired to the negative
		// slot, labelled 确认.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Spaces are removed and 转 becomes a comma, the dial-string pause, so "12 34 转 5"
				// dials "1234,5".
				String phoneNum = number.replace(" ", "").replace("转", ",");
				PermissionUtils.callPhone(mContext, phoneNum, false);
			}
		});
		builder.create().show();
	}

	public static void saveSearchHistory(Context context, SearchKeyword keyword) {
		if (keyword == null || StringUtils2.isEmpty(keyword.keyword)){
			return;
		}
		// getSearchHistory returns null for a missing or empty history, which the else branch
		// handles by starting a new list.
		List<SearchKeyword> list = getSearchHistory(context);
		if (null != list && list.size() > 0) {
			List<SearchKeyword> delList = new ArrayList<SearchKeyword>();
			// Every stored entry with the same keyword text is collected and removed so duplicates
			// never build up; null entries are skipped.
			for (int i=0;i<list.size();i++) {
				if (list.get(i) != null && keyword.keyword.equals(list.get(i).keyword)) {
					delList.add(list.get(i));
				}
			}
			if(delList.size() > 0){
				list.removeAll(delList);
			}
			// The new keyword goes to the front, so the list runs most recent first: [a, b, c]
			// saving b gives [b, a, c]; no size limit is applied.
			list.add(0,keyword);
		} else {
			list = new ArrayList<SearchKeyword>();
			list.add(keyword);
		}
		final PreferenceHelper helper = new PreferenceHelper(context);
		// The whole list is rewritten as JSON under the preference file "livesearchhistory" and a
		// key built from AppConfig2.keyPrefix, the same entry read and cleared below.
		helper.putString("livesearchhistory", AppConfig2.keyPrefix+"_history",new Gson().toJson(list));
	}

	public static List<SearchKeyword> getSearchHistory(Context context) {
		PreferenceHelper helper = new PreferenceHelper(context);
		String dataStr = helper.getString("livesearchhistory", AppConfig2.keyPrefix+"_history");
		// An empty stored string, as clearSearchHistory writes, and an empty JSON array both end
		// in null, not an empty list.
		if (StringUtils2.isNotEmpty(dataStr)) {
			// The anonymous TypeToken subclass keeps ArrayList<SearchKeyword> at runtime, so Gson
			// builds SearchKeyword elements instead of maps.
			List<SearchKeyword> list = new Gson().fromJson(dataStr, new TypeToken<ArrayList<SearchKeyword>>() {}.getType());
			if (null != list && list.size() > 0) {
				return list;
			}
		}
		return null;
	}

	public static void clearSearchHistory(Context context) {
		PreferenceHelper helper = new PreferenceHelper(context);
		helper.putString("livesearchhistory", AppConfig2.keyPrefix+"_history","");
	}

	public static void hideSystemUi(Context context) {
		// Both branches set SYSTEM_UI_FLAG_VISIBLE on the decor view, which clears earlier
		// visibility flags; at HONEYCOMB and below nothing changes.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			View v = AppUtils.getActivity(context).getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//for new api versions.
			View decorView = AppUtils.getActivity(context).getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	public static Activity getActivity(Context context) {
		// Walks ContextWrapper base contexts recursively until it finds an Activity; a null
		// context, or a chain that ends in a non-wrapper context, returns null.
		if (context == null) {
			return null;
		} else if (context instanceof Activity) {
			return (Activity) context;
		} else if (context instanceof ContextWrapper) {
			return getActivity(((ContextWrapper) context).getBaseContext());
		}
		return null;
	}
}
