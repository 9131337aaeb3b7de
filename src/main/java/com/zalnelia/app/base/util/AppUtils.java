/*
 * Static helpers that wrap Android system services, storage, reflection and JSON parsing for the
 * rest of the app. Most take a Context or Activity and return a plain value. getRootActivity
 * builds on the unwrapping done by getActivity. isFastClick keeps one timestamp shared by all
 * callers, which is why it is synchronized. Several helpers return a fallback such as false, 0, -1
 * or an empty string when a service, a value or the data is missing.
 */
package com.zalnelia.app.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.model.CityInfo;
import com.zalnelia.app.base.model.CityList;
import com.pelmetro.usertrack.util.CarrierUtil;
import com.pelmetro.usertrack.util.PreferenceReader;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

public class AppUtils
{
    /**
     * Time of the previous isFastClick call in milliseconds. It starts at 0, so the first call is
     * never a fast click.
     */
    private static long lastClickTime;

    /**
     * Clips the view to a rounded rectangle through an outline provider. It does nothing below
     * Lollipop, for a null view, or when radius is zero or negative.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setViewRoundCorners(View view, final int radius){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        if(view == null) return;
        if(radius <= 0) return;

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read each time the outline is computed, so the rounded corners
                // follow later resizes of the view.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping to the outline, the outline would only shape shadows and not the drawn
        // content.
        view.setClipToOutline(true);
    }
    
    /**
     * 判断快速点击
     * 
     * @return boolean
     */
    public synchronized static boolean isFastClick()
    {
        // Every call records its own time, even a rejected one. Taps that keep arriving within 500
        // ms of each other all count as fast: calls at 1000, 1400 and 1800 ms return false, true,
        // true. A clock set backwards gives a negative gap, which also counts as fast.
        long time = System.currentTimeMillis();
        boolean result = false;
        long timeD = time - lastClickTime;
        if (timeD <= 500)
        {
            result = true;
        }
        lastClickTime = time;
        return result;
    }
    
    /**
     * 进行安全的除法运算
     */
    public static double safeDivide(double value1, double value2, int scale)
    {
        BigDecimal bd1;
        BigDecimal bd2;
        double result = 0;
        
        try
        {
            // Going through Double.toString keeps the printed decimal form, so 0.1 stays 0.1
            // rather than its binary expansion. The quotient is rounded half up to scale places:
            // 10/3 with scale 2 gives 3.33, and 2/3 gives 0.67. Division by zero throws
            // ArithmeticException, and NaN or infinite inputs fail in the constructor. Both are
            // caught, so the result is 0.
            bd1 = new BigDecimal(Double.toString(value1));
            bd2 = new BigDecimal(Double.toString(value2));
            result = bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        catch (Exception e)
        {
            result = 0;
        }
        
        return result;
    }
    
    /**
     * 返回应用程序在外部存储器的私有目录
     * 
     * @param dir
     *            目录名称
     * @return
     */
    public static String getAppDirPath(String dir)
    {
        String state = Environment.getExternalStorageState();
        String appDirPath;
        
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            // dir is appended with no separator added, so a dir of "/images" yields the app's
            // external files directory plus "/images". An empty dir yields that directory itself.
            appDirPath = BaseApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + dir;
            File file = new File(appDirPath);
            // mkdirs also creates missing parents, and its result is ignored. Only this external
            // branch creates the directory; the internal path is returned as is.
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        else
        {
            // 当外部存储器不可用时，使用应用程序的内部目录
            appDirPath = BaseApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + dir;
        }
        
        return appDirPath;
    }

    /**
     * Checks if there is enough free space on the external storage.
     *
     * @param requiredSize the requested size to allocate, in kilobyte (kB)
     * @return true if allocating the desired size is feasible on the external storage
     */
    public static boolean hasEnoughStorage(final int requiredSize){
        // Free space is available blocks times block size, divided by 1024 to get kB. blockSize is
        // a long, so the product is computed in long. Example: 1000 blocks of 4096 bytes give 4000
        // kB, so a request of 4000 returns false and 3999 returns true.
        final StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        final long blockSize = stats.getBlockSize();
        final long freeSpace = (stats.getAvailableBlocks() * blockSize)/1024;
        
        return (freeSpace > requiredSize);
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found. It returns null for a
     * null context, and for an application, service or other context whose innermost base is not
     * an Activity.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * This is only a direct type check. Unlike getActivity, it does not unwrap a ContextWrapper,
     * so a wrapped FragmentActivity yields null.
     */
    public static FragmentActivity getFragmentActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }
        return null;
    }

    /**
     * Returns the parent activity when this one is embedded in another, otherwise the activity
     * itself. The context must resolve to an Activity through getActivity, because getParent is
     * called on that result.
     */
    public static Activity getRootActivity(Context mContext){
        if (getActivity(mContext).getParent() != null) {
            return getActivity(mContext).getParent();
        } else {
            return getActivity(mContext);
        }
    }

    public static boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only media return false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static void showSoftInput2(Context context, EditText editText){
        InputMethodManager inputManager = (InputMethodManager)
              context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline to show the keyboard.
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity){
        if(activity == null || activity.getWindow() == null) return;
        // The method returns quietly when there is no activity, no window, no decor view or no
        // window token yet.
        View currView = activity.getWindow().peekDecorView();
        if (currView != null && currView.getWindowToken() != null) {
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // This uses the focused view's token. When nothing has focus the call throws,
                    // and that exception is printed and swallowed by the catch. HIDE_NOT_ALWAYS
                    // leaves a keyboard that was shown with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Hides the keyboard using the given view's window token, so no focused view is needed. Both
     * activity and view must be non-null.
     */
    public static void hideSoftInputFromView(Activity activity,View view){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * 当前是否通过WiFi连接
     * 
     * @param context
     *            上下文
     * @return true：WiFi已连接 false：未通过WiFi连接
     */
    public static boolean isWifiConnected(Context context)
    {
        boolean isWifiConnected = false;
        // Looks only at the active network. It returns true when that network is available and of
        // Wi-Fi type, and false when there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isAvailable())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                isWifiConnected = true;
            }
        }
        return isWifiConnected;
    }

    /**
     * check if the device connect the network 判断是否网络是否连接
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Unlike isWifiConnected, this scans every network the system reports and returns true as
        // soon as any one is in the CONNECTED state.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 返回网络连接类型：-1 无网络，0 WiFi，2 GPRS/EDGE/CDMA，1 其他移动网络
     */
    public static final int getNetworkType2(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connec) {
            return -1;
        }

        NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
            return -1;
        }

        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        } else {
            // Any active network other than Wi-Fi falls back to the telephony radio type. Only
            // GPRS, EDGE and CDMA map to 2; every other value, including unknown and LTE, maps to
            // 1.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int netType = telephonyManager.getNetworkType();
            switch (netType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return 2;
                default:
                    return 1;
            }
        }
    }

    public static String getCityPinyin(Context context, String cn_contact){
        // Looks up a city's pinyin by exact, case-sensitive name and returns the first match. It
        // returns "" for an empty name, a missing or unparsable list, or no match.
        if(StringUtils2.isNullOrEmpty(cn_contact)) return "";
        String str = PreferenceReader.readString(context, "AllCityList", true);
        final SharedPreferences preferences = context.getSharedPreferences("save_cityinfo_zalnelia", Context.MODE_PRIVATE);
        // The JSON list stored under "city" in the save_cityinfo_zalnelia preferences wins. The
        // AllCityList value is used only when that key is absent.
        String city_all = preferences.getString("city", str);
        CityList cityList  =  new Gson().fromJson(city_all, CityList.class);
        String result = "";
        if(cityList != null && cityList.allCitys != null && cityList.allCitys.size() > 0){
            for(CityInfo cityinfo:cityList.allCitys){
                if(StringUtils2.isNotEmpty(cityinfo.name) && cn_contact.equals(cityinfo.name)){
                    return cityinfo.pinyin;
                }
            }
        }
        return  result;
    }

    public static boolean unlockScreenOrientation(Activity activity) {
        try {
            // Sets the orientation in the activity's private mActivityInfo to unspecified through
            // reflection, then restores the field's accessibility. It returns false, with the
            // stack trace printed, when the field cannot be found, read or changed.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        boolean isTranslucentOrFloating = false;
        try {
            // Obtains the activity's window attributes using the internal R.styleable.Window
            // array. It then passes them to the static isTranslucentOrFloating method of
            // ActivityInfo, invoked with a null receiver. Any lookup or invocation failure is
            // printed and leaves the result false.
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = styleableClass.getField("Window");
            int[] styleableRes = (int[]) windowField.get(null);
            final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    public static boolean isNetworkReady(Context context) {
        // Returns true only when CarrierUtil reports the network as both available and connected.
        if (!CarrierUtil.isAvailable(context)) {
            return false;
        } else {
            if (CarrierUtil.isConnected(context)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isServiceRunning(Context context, String className)
    {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        
        // Integer.MAX_VALUE asks for every service the system will report. On recent Android
        // releases that list is limited to the caller's own services.
        List<android.app.ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list.size() <= 0)
        {
            return false;
        }

        boolean flag = false;
        int count = 0;
        for (count = 0; count < list.size(); count++)
        {
            android.app.ActivityManager.RunningServiceInfo info = list.get(count);
            
            // Matching is on the fully qualified class name and stops at the first equal entry.
            if (info.service.getClassName().equals(className))
            {
                flag = true;
                break;
            }
        }
        
        return flag;
    }
}
