/*
 * Holds stateless static helpers that the screens call directly: string checks and number
 * formatting, conversion of epoch-millisecond strings to dates, a stored device id, share cards,
 * keyboard, screen and network queries, the overlay-permission request, and app file paths. The
 * date formatters share one private routine that returns an empty string on bad input. The two
 * permission checks share another routine that opens the system settings page when the permission
 * is missing. The only stored state is the device_information preferences and the folders created
 * under the app's file root.
 */
package com.pelmetro.livevideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.share.model.ShareInfo;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/** Text, number, date, screen, keyboard and file helpers of the anchor side. */
public class CommonUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // Uses the scaled density, so the result follows the user's font size setting; the cast
        // truncates instead of rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static String md5(String s) {
        try {
            // Returns the hex MD5 of the UTF-8 bytes. On any exception, including a null input, it
            // returns the input itself.
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // %02x keeps leading zeros, so a digest always gives 32 lowercase hex characters.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return s;
        }
    }

    public static boolean isPhoneNumber(String s) {
        // Matches exactly eleven digits starting with 1, with no spaces, sign or country code.
        return s != null && Pattern.matches("^1\\d{10}$", s);
    }

    public static boolean isInteger(String s) {
        // Trims first and allows one leading minus, but no plus sign or decimal point. Length is
        // not limited, so a match can exceed the range of int or long.
        return s != null && Pattern.matches("^-?\\d+$", s.trim());
    }

    public static boolean isDouble(String s) {
        try {
            // Accepts whatever Double.parseDouble accepts, including surrounding whitespace,
            // exponents, "NaN" and "Infinity"; a null input throws and yields false.
            Double.parseDouble(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The unit to show after a price or an area; the same in every city this app serves. */
    public static String getCurrencyUnit(String city, int type, String unit) {
        return unit;
    }

    public static String formatPrice(double value) {
        // Rounds half up to exactly two decimals in plain notation: 2.345 gives "2.35" and 1e7
        // gives "10000000.00". BigDecimal.valueOf starts from the double's shortest string, so
        // 2.345 is not treated as 2.3449….
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** "12.50" → "12.5", "30.00" → "30". */
    public static String trimTrailingZeros(String s) {
        if (s == null || !s.contains(".")) return s;
        // Runs only on strings that contain a dot, so "100" keeps its zeros; it strips the
        // trailing zeros and then any bare dot left behind.
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    private static String formatMillis(String millis, String pattern) {
        try {
            // Parses the trimmed string as epoch milliseconds and formats it in the device's
            // default time zone. Null, non-numeric or overflowing text yields "" instead of an
            // exception.
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(millis.trim())));
        } catch (Exception e) {
            return "";
        }
    }

    /** Epoch-millisecond string → "yyyy-MM-dd HH:mm". */
    public static String formatTimestamp(String millis) {
        return formatMillis(millis, "yyyy-MM-dd HH:mm");
    }

    /** Epoch-millisecond string → "MM-dd HH:mm". */
    public static String formatTimestampMinutes(String millis) {
        return formatMillis(millis, "MM-dd HH:mm");
    }

    /** Epoch-millisecond string → "yyyy年MM月dd日 HH:mm". */
    public static String formatChineseDate(String millis) {
        return formatMillis(millis, "yyyy年MM月dd日 HH:mm");
    }

    /** Epoch-millisecond string → "yyyyMMddHHmmss" as the server takes it. */
    public static String formatCompactTimestamp(String millis) {
        return formatMillis(millis, "yyyyMMddHHmmss");
    }

    /** Seconds → "HH:mm:ss". */
    public static String formatDuration(long seconds) {
        // Integer division splits the total: 3725 gives 01:02:05. Hours past 99 widen the field
        // instead of wrapping.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** "刚刚", "n分钟前", "n小时前", "n天前", else the full date and time. */
    public static String formatRelativeTime(Date date) {
        // Counts whole seconds elapsed; a date in the future gives a negative difference and
        // therefore "刚刚".
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) return "刚刚";
        if (diff < 3600) return diff / 60 + "分钟前";
        if (diff < 86400) return diff / 3600 + "小时前";
        // Up to 29 days is shown in days; from 30 days (2,592,000 s) on, the full date and time is
        // shown instead.
        if (diff < 86400 * 30) return diff / 86400 + "天前";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /** {year, month (1-based), day, hour, minute}. */
    public static int[] splitDateTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from zero, hence the +1; fields follow the default time zone.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    public static String getOrCreateUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_information", Context.MODE_PRIVATE);
        // The stored id is read first, so one id is reused across launches. A new random UUID is
        // saved only when none exists, and apply writes it in the background.
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** The share card of a live: title, text, link and cover, with the source tag on the link. */
    public static ShareInfo buildShareInfo(String title, String content, String url, LiveRoomInfo live, String source) {
        ShareInfo info = new ShareInfo();
        info.share_title = title;
        info.share_describe = content;
        // Joins source with & when the link already has a query, otherwise with ?: "a?x=1" becomes
        // "a?x=1&source=s". A null or empty link is kept as is.
        info.share_url = isEmpty(url) ? url : url + (url.contains("?") ? "&" : "?") + "source=" + source;
        info.share_image = live != null ? live.coverimgurl : null;
        return info;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View v = activity.getCurrentFocus();
        // Falls back to the window's decor view when nothing has focus, because hiding the
        // keyboard needs some view's window token.
        if (v == null) v = activity.getWindow().getDecorView();
        hideKeyboard(activity, v);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static Activity scanForActivity(Context context) {
        // Unwraps ContextWrapper layers through getBaseContext until it finds an Activity; it
        // returns null when the chain holds none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int getNavBarHeight(Activity activity) {
        // Looks up the system's navigation_bar_height dimension by name and gives 0 when that
        // resource does not exist. The value is whatever the system declares, whether or not a bar
        // is shown.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** True when the real screen is taller than the area the app draws in (a soft navigation bar). */
    public static boolean hasNavBar(Activity activity) {
        // getRealSize covers the whole display while getMetrics leaves out system decorations, so
        // unequal heights are read as a soft navigation bar.
        return getRealHeight(activity) != getContentHeight(activity);
    }

    public static int getRealHeight(Activity activity) {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(p);
        return p.y;
    }

    public static int getContentHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean isTouchInView(View view, int rawX, int rawY) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Compares raw screen coordinates with the view's on-screen bounds; under Rect.contains
        // the right and bottom edges are exclusive.
        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight()).contains(rawX, rawY);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Pan mode shifts the window instead of resizing it when the keyboard opens, which keeps
        // the full-screen layout intact.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void setScreenOrientation(Activity activity, boolean landscape) {
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Screen push floats a camera window over other apps: it needs the overlay permission. */
    public static boolean isFloatPermissionGranted(int requestCode, Activity activity) {
        // Below Android 6.0 this permission is granted at install time, so the check reports true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    /** True when the overlay permission is there; otherwise opens its settings (result under 11002). */
    public static boolean checkSwitchPermission(Activity activity, String action) {
        return requestOverlay(activity, 11002);
    }

    /** True when the overlay permission is there; otherwise opens its settings (result under 11001). */
    public static boolean checkScreenLivePermission(Activity activity) {
        return requestOverlay(activity, 11001);
    }

    private static boolean requestOverlay(Activity activity, int requestCode) {
        if (isFloatPermissionGranted(requestCode, activity)) return true;
        // When the permission is missing, opens this app's overlay settings page. The caller gets
        // false now and must check again when the result arrives under the given request code.
        activity.startActivityForResult(new android.content.Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + activity.getPackageName())), requestCode);
        return false;
    }

    /** A folder of the app's files: external storage when there is one, "<root><sub>". */
    public static String getDirectoryPath(String sub) {
        // Needs LiveManager to hold a context already. The sub path is joined onto the root, so
        // "/live/img" gives <root>/live/img.
        Context context = LiveManager.getInstance().getContext();
        // Uses the app-specific external folder and falls back to internal files when external
        // storage is unavailable.
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        File dir = new File(root, sub);
        // Also creates missing parent folders; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A new file path for a taken, picked or cropped picture. */
    public static String createTempImagePath() {
        // Uses the current millisecond count as the file name, so calls made in the same
        // millisecond share one path.
        return getDirectoryPath("/live/img") + "/" + System.currentTimeMillis() + ".jpg";
    }
}
