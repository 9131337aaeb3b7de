package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.pelmetro.share.util.ShareUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks, number formats, dp/px conversion and image-size urls shared across the app.
 */
public class StringUtils2 {

    private static final Pattern NUMERIC = Pattern.compile("[0-9]+(\\.[0-9]+)?");
    private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    // ---- emptiness ----

    /** null or no characters. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** null, only blanks, or the text "null" (as servers send missing values). */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /** Text worth showing or logging: not null, blank or "null". */
    public static boolean isValidText(String str) {
        return !isNullOrEmpty(str);
    }

    /** null or only blanks. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmptyString(String str) {
        return isBlank(str);
    }

    /** True when any of the values is empty. */
    public static boolean hasEmpty(String... values) {
        if (values == null) return true;
        for (String value : values) {
            if (isEmpty(value)) return true;
        }
        return false;
    }

    /** True when every one of the values is empty. */
    public static boolean isAllEmpty(String... values) {
        if (values == null) return true;
        for (String value : values) {
            if (!isEmpty(value)) return false;
        }
        return true;
    }

    // ---- content checks ----

    /** Digits, with an optional decimal part: "12", "4.5". */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** Like isNumeric, with an optional leading minus sign. */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /** Only ASCII letters and digits, at least one character. */
    public static boolean isLetterOrDigit(String str) {
        if (isEmpty(str)) return false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /** Passwords take letters, digits and English symbols: printable ASCII without the space. */
    public static boolean isInvalidPasswordChar(char c) {
        return c < '!' || c > '~';
    }

    public static boolean isUrl(String str) {
        return str != null && (str.startsWith("http://") || str.startsWith("https://"));
    }

    /** Adds "key=value" to the url's query, with "?" or "&" as needed. */
    public static String appendParam(String url, String param) {
        if (isEmpty(url) || isEmpty(param)) return url;
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    /** The number in the text, or 0 when there is none. */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- formats ----

    /** Two decimals, e.g. 1.5f gives "1.50". */
    public static String formatDecimal(float value) {
        return new DecimalFormat("0.00").format(value);
    }

    /** One decimal, e.g. 4 gives "4.0". */
    public static String formatScore(double value) {
        return new DecimalFormat("0.0").format(value);
    }

    /** At most one decimal, none when it is zero: 4.0 gives "4", 4.56 gives "4.6". */
    public static String formatDouble(double value) {
        return new DecimalFormat("0.#").format(value);
    }

    /**
     * How long ago the date was: under a minute the full "yyyy-MM-dd HH:mm:ss" time, then "N分钟前",
     * "N小时前", and from a day on "yyyy-MM-dd HH:mm".
     */
    public static String formatDate(Date date) {
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < 60 * 1000L) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
        }
        if (ago < 60 * 60 * 1000L) {
            return ago / (60 * 1000L) + "分钟前";
        }
        if (ago < 24 * 60 * 60 * 1000L) {
            return ago / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    // ---- dp / px ----

    private static float density(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * density(context) + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPxByContext(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(float dp) {
        return dpToPx(null, dp);
    }

    public static int pxToDp(float px) {
        return (int) (px / density(null) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics()) + 0.5f);
    }

    // ---- views ----

    public static void showViews(View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    // ---- image urls: the image server's size path, see ShareUtils.getCoverImgUrl ----

    /** The url of the image scaled to width x height; flags ask for the centred crop. */
    public static String getImageUrl(String url, int width, int height, boolean... center) {
        if (isEmpty(url)) return url;
        return ShareUtils.getCoverImgUrl(url, width, height, center);
    }

    public static String buildImageUrl(String url, int width, int height, boolean... center) {
        return getImageUrl(url, width, height, center);
    }

    public static String resizeImageUrl(String url, int width, int height, boolean... center) {
        return getImageUrl(url, width, height, center);
    }

    public static String getSizedImageUrl(String url, int width, int height) {
        return getImageUrl(url, width, height);
    }

    public static String getResizedImageUrl(String url, int width, int height) {
        return getImageUrl(url, width, height);
    }
}
