/*
 * Checks runtime permissions and requests the missing ones from an Activity or a Fragment. A hint
 * can be toasted when the system says a rationale should be shown. The helpers then interpret the
 * grant array delivered to onRequestPermissionsResult. A false return from a request method means
 * the answer arrives later through that callback with the given request code. The class also
 * launches the gallery picker for a result and copies text to the clipboard.
 */
package com.pelmetro.livevideo.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Runtime permissions, the album picker and the clipboard. */
public class PermissionUtils {

    /** True when all are granted already; otherwise asks for them (result in onRequestPermissionsResult). */
    public static boolean requestPermissions3(Context context, String[] permissions, int requestCode) {
        if (hasPermissions(context, permissions)) {
            return true;
        }
        // A non-Activity context cannot show the request dialog, so nothing is asked and the
        // caller just gets false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return false;
    }

    public static boolean checkPermissions(Context context, String[] permissions, int requestCode) {
        return requestPermissions3(context, permissions, requestCode);
    }

    /** Like requestPermissions3; the hint is shown when the user has refused before. */
    public static boolean requestPermissionsWithRationale(Context context, String[] permissions, int requestCode, String hint) {
        if (hasPermissions(context, permissions)) {
            return true;
        }
        if (context instanceof Activity) {
            // The hint is toasted at most once, for the first permission that needs a rationale,
            // and the request is made anyway.
            for (String p : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, p)) {
                    ToastUtils.showToast(context, hint);
                    break;
                }
            }
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return false;
    }

    /**
     * Fragment variant: the result goes to the fragment's onRequestPermissionsResult, not the
     * activity's. Here context is used only for the check and the toast.
     */
    public static boolean checkAndRequestPermissions(Fragment fragment, Context context, String[] permissions, int requestCode, String hint) {
        if (hasPermissions(context, permissions)) {
            return true;
        }
        for (String p : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(p)) {
                ToastUtils.showToast(context, hint);
                break;
            }
        }
        fragment.requestPermissions(permissions, requestCode);
        return false;
    }

    /**
     * Stops at the first permission not granted; an empty array counts as all granted.
     */
    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        // An empty array, as an interrupted request can deliver, counts as not granted.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean isAllGranted(int[] grantResults) {
        return allGranted(grantResults);
    }

    /** True when all were granted; otherwise shows the hint, and closes the screen if finishOnDenied. */
    public static boolean handleGrantResult(int[] grantResults, Context context, String hint, boolean finishOnDenied) {
        if (allGranted(grantResults)) {
            return true;
        }
        ToastUtils.showToast(context, hint);
        // Only an Activity context can be finished; any other context just gets the toast.
        if (finishOnDenied && context instanceof Activity) {
            ((Activity) context).finish();
        }
        return false;
    }

    public static void pickImage(Context context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The picked image comes back in onActivityResult with requestCode; a non-Activity context
        // starts nothing.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public static void openAlbum(Context context, int requestCode) {
        pickImage(context, requestCode);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, in which case the copy is skipped silently.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
