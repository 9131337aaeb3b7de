/*
 * Wraps Android runtime permission requests, hardware probing and related system intents. On API
 * 23 and up, the request methods check each permission with ContextCompat, ask the hosting
 * activity for the missing ones and return false, so the caller waits for the result callback,
 * where allGranted or handlePermissionResult reads the grant array. handlePermissionResult shows
 * showPermissionDialog on a denial, and that dialog's confirm button leads to
 * openPermissionSettings. Below API 23 there is no runtime grant, so camera, microphone and
 * storage are probed directly. Phone dialing and the overlay permission follow the same
 * request-then-callback pattern with request codes 10003 and 10004.
 */
package com.zalnelia.app.base.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.usertrack.base.FUTAnalyticsActivity;
import com.pelmetro.usertrack.base.FUTAnalyticsFragmentActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 权限相关类
 */
public class PermissionUtils{
    private static Pattern urlPattern = Pattern.compile("(https?)://[-\\/.?~=&\\w+]+[-a-zA-Z0-9/]+[^\\s]*");
    /**
     * The pre-API-23 branches compare incoming permission strings with cameraPermission,
     * recordAudioPermission and writeStoragePermission using equals.
     */
    public static String cameraPermission=Manifest.permission.CAMERA;
    public static String recordAudioPermission= Manifest.permission.RECORD_AUDIO;
    public static String writeStoragePermission=Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static String readStoragePermission=Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String callPhonePermission=Manifest.permission.CALL_PHONE;
    public static String readPhoneStatePermission=Manifest.permission.READ_PHONE_STATE;
    public static String fineLocationPermission=Manifest.permission.ACCESS_FINE_LOCATION;
    public static boolean isAllowed;
    public static boolean isMarked=false;

    /**
     * 请求权限
     * @param context
     * @param permissions
     * @param permissionsRequestCode
     * @return
     *
     */
    public static boolean requestPermissions2(Context context, String[] permissions, int permissionsRequestCode) {
        // Returns true when nothing needs asking: a null or empty array, all permissions already
        // granted on API 23 and up, or every probe passing below it.
        if (permissions==null||permissions.length==(0)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGranted = true;
            // Built lazily, so it stays null when everything is granted; it is only read in the
            // !isGranted branch, where at least one entry was added.
            List<String> permissionsToRequest = null;
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context,permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionsToRequest == null) {
                        permissionsToRequest = new ArrayList<String>();
                    }
                    permissionsToRequest.add(permissions[i]);

                    isGranted = false;
                }
            }
            // Only the missing subset is requested: with CAMERA granted and RECORD_AUDIO not, the
            // array sent is just {RECORD_AUDIO}. A FragmentActivity nested under a parent asks
            // through that parent, so the callback arrives there. Returning false tells the caller
            // the outcome comes later through the callback carrying permissionsRequestCode.
            if (!isGranted) {
                if (context instanceof FragmentActivity) {
                    if(AppUtils.getFragmentActivity(context).getParent()!=null){
                        AppUtils.getFragmentActivity(context).getParent().requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                    }else{
                        AppUtils.getFragmentActivity(context).requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                    }
                } else {
                    AppUtils.getRootActivity(context).requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                }
                return false;
            }
        } else {
            // Below API 23 permissions come with the install, so each known one is probed instead:
            // the camera by opening it, the microphone by starting a recording, and storage by its
            // mount state. Any other permission string passes unchecked.
            for (int i = 0; i < permissions.length; i++) {
                if (cameraPermission.equals(permissions[i])) {
                    if (!canOpenCamera())
                        return false;
                } else if (recordAudioPermission.equals(permissions[i])) {
                    if (!canUseMicrophone(context))
                        return false;
                } else if (writeStoragePermission.equals(permissions[i])) {
                    if (!AppUtils.isExternalStorageMounted()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 记录是否全部授权
     * @param grantResults
     * @return
     */
    public static boolean allGranted(int[] grantResults){
        // Below API 23 this returns false even though install-time permissions apply. On API 23
        // and up, an empty array yields true and any single non-granted entry makes the result
        // false.
        boolean isGranted=true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isGranted=false;
        }else {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                }
            }
        }
        return isGranted;
    }

    //添加对话框提醒
    public static boolean requestPermissionsWithDialog(Context context, String[] permissions, int permissionsRequestCode,String message) {
        // Same flow as requestPermissions2, except that message is shown only on the pre-API-23
        // path, where a failed probe opens showPermissionDialog before returning false. On API 23
        // and up the system request dialog is the only prompt.
        if (permissions==null||permissions.length==(0)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGranted = true;
            List<String> permissionsToRequest = null;
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context,permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionsToRequest == null) {
                        permissionsToRequest = new ArrayList<String>();
                    }
                    permissionsToRequest.add(permissions[i]);

                    isGranted = false;
                }
            }
            if (!isGranted) {
                if (context instanceof FragmentActivity) {
                    if(AppUtils.getFragmentActivity(context).getParent()!=null){
                        AppUtils.getFragmentActivity(context).getParent().requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                    }else{
                        AppUtils.getFragmentActivity(context).requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                    }
                } else {
                    AppUtils.getRootActivity(context).requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                }
                return false;
            }
        } else {
            for (int i = 0; i < permissions.length; i++) {
                if (cameraPermission.equals(permissions[i])) {
                    if (!canOpenCamera()) {
                        showPermissionDialog(context,message,false);
                        return false;
                    }
                } else if (recordAudioPermission.equals(permissions[i])) {
                    if (!canUseMicrophone(context)) {
                        showPermissionDialog(context,message,false);
                        return false;
                    }
                } else if (writeStoragePermission.equals(permissions[i])) {
                    if (!AppUtils.isExternalStorageMounted()) {
                        showPermissionDialog(context,message,false);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 请求权限结果处理，未授予权限时给出提示
     * @param grantResults
     * @param context
     * @param str
     * @param isFinish
     * @return
     */
    public static boolean handlePermissionResult(int[] grantResults,Context context,String str,boolean isFinish){
        // Returns false below API 23 without any dialog. On API 23 and up every entry must equal
        // PERMISSION_GRANTED, and an empty array counts as granted. Any denial shows
        // showPermissionDialog with str, and isFinish decides whether its cancel button also
        // finishes the activity.
        boolean isGranted=true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (!isGranted) {
            showPermissionDialog(context,str,isFinish);
        }
        return isGranted;
    }

    /**
     * Shows nothing when str is null or empty. The dialog is not cancelable, so back presses and
     * outside taps are ignored and one button must be chosen. The positive slot carries the cancel
     * label and, when needFinish is true, finishes the parent activity if the FragmentActivity has
     * one, otherwise the activity itself or the root activity. The negative slot carries the
     * confirm label and opens openPermissionSettings.
     */
    public static void showPermissionDialog(final Context context,String str, final boolean needFinish) {
        if ( StringUtils2.isNullOrEmpty(str)) {
            return ;
        }
        CommonDialog dialog = new CommonDialog.Builder(context).setTitle("提示信息").setMessage(str)
                .setPositiveButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (needFinish) {
                            if (context instanceof FragmentActivity) {
                                if(AppUtils.getFragmentActivity(context).getParent()!=null){
                                    AppUtils.getFragmentActivity(context).getParent().finish();
                                }else{
                                    AppUtils.getFragmentActivity(context).finish();
                                }
                            } else {
                                AppUtils.getRootActivity(context).finish();
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openPermissionSettings(context);
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Camera.open() returns null when the device has no back-facing camera, so getParameters then
     * throws and the result is false, the same as when opening fails. A camera that was obtained
     * is released, so the probe does not keep it locked.
     */
    public static boolean canOpenCamera(){
        boolean can=false;
        Camera camera=null;
        try {
            camera = Camera.open();
            camera.getParameters();
            can=true;
            LogUtils.logError("camera","can open");
        } catch (Exception e) {
            can=false;
            LogUtils.logError("camera","can't open");
        }
        if(camera!=null){
            camera.release();
        }
        return can;
    }

    /**
     * Probes the microphone by starting a 44100 Hz mono 16-bit recording with the minimum buffer
     * size and reading the recording state. A failure to build or start the recorder throws and
     * yields false, and the finally block releases the recorder on every path.
     */
    public static boolean canUseMicrophone(Context context) {
        boolean canUse = false;
        int sampleRate = 44100;
        AudioRecord audioRecord = null;
        try {
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            audioRecord.startRecording();
            long start = System.currentTimeMillis();
            // True only if the recorder actually entered the recording state after startRecording.
            canUse = (start != 0) && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            LogUtils.logError("mediaRecorder","can't use");
            canUse = false;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        return canUse;
    }

    /**
     * Picks a settings screen from the lowercased Build.MANUFACTURER, and each vendor branch falls
     * back to the app details page when its activity cannot be started. Any other manufacturer
     * gets the app details page, and if that throws, the general settings screen.
     */
    public static void openPermissionSettings(Context context) {
        String manufacturer = (android.os.Build.MANUFACTURER).toLowerCase();
        if (manufacturer.equals("huawei")) {
            openHuaweiSettings(context);
        } else if (manufacturer.equals("meizu")) {
            openMeizuSettings(context);
        } else if (manufacturer.equals("xiaomi")) {
            openXiaomiSettings(context);
        } else if (manufacturer.equals("sony")) {
            openSonySettings(context);
        } else if (manufacturer.equals("oppo")) {
            openOppoSettings(context);
        } else if (manufacturer.equals("lg")) {
            openLgSettings(context);
        } else if (manufacturer.equals("letv")) {
            openLetvSettings(context);
        } else {
            try {
                openAppDetailSettings(context);
            } catch (Exception e) {
                openGeneralSettings(context);
            }
        }
    }

    // 跳转到华为手机管家的权限管理页
    private static void openHuaweiSettings(Context context) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName(
                    "com.SettingPermissionHuawei.systemmanager",
                    "com.SettingPermissionHuawei.permissionmanager.ui.MainActivity");
            intent.putExtra("packageName", "com.zalnelia.app.base");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when the explicit component cannot be started, for example when it does not
            // exist on this device.
            openAppDetailSettings(context);
        }
    }

    // 跳转到魅族手机管家的应用管理页
    private static void openMeizuSettings(Context context) {
        try {
            Intent intent = new Intent(
                    "com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.zalnelia.app.base");
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    // 跳转到小米手机管家的应用管理页
    private static void openXiaomiSettings(Context context) {
        try {
            Intent intent = new Intent(
                    "miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            // When the first editor activity fails, a second class name is tried before falling
            // back to the app details page.
            try {
                Intent intent = new Intent(
                        "miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception ex) {
                openAppDetailSettings(context);
            }
        }
    }

    // 跳转到索尼手机管家的应用管理页
    public static void openSonySettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity");
            intent.putExtra("packageName", "com.zalnelia.app.base");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    // 跳转到Oppo手机管家的应用管理页
    private static void openOppoSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.PermissionManagerActivity");
            intent.putExtra("packageName", "com.zalnelia.app.base");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    // 跳转到Lg手机管家的应用管理页
    private static void openLgSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.putExtra("packageName", "com.zalnelia.app.base");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    // 跳转到乐视手机管家的应用管理页
    private static void openLetvSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.PermissionAndApps");
            intent.putExtra("packageName", "com.zalnelia.app.base");
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            openAppDetailSettings(context);
        }
    }

    // 跳转到系统自带的设置页面
    private static void openGeneralSettings(Context context) {
        // Opens the top-level settings screen; it is reached only when the app details page itself
        // throws.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * On API 9 and up, builds the per-app settings intent with a package URI from the running
     * package name. On API 8 and below, it targets the legacy InstalledAppDetails activity and
     * passes the package as an extra.
     */
    private static void openAppDetailSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(),
                    null));
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }


    /**
     * Forwards phone and isDial to the context when it is one of the two analytics activity base
     * types; any other context is ignored.
     */
    public static void setDialPhoneInfo2(Context context, String phone, boolean isDial) {
        if (context instanceof FUTAnalyticsFragmentActivity) {
            FUTAnalyticsFragmentActivity activity= (FUTAnalyticsFragmentActivity) context;
            activity.setDialPhoneInfo(phone,isDial);
        }else if(context instanceof FUTAnalyticsActivity){
            FUTAnalyticsActivity activity= (FUTAnalyticsActivity) context;
            activity.setDialPhoneInfo(phone,isDial);
        }
    }

    //拨打电话
    public static void callPhone(Context context, String phone, boolean isDial) {
        // Recorded before the permission check, so the info is stored even when dialing is
        // deferred for a permission request.
        setDialPhoneInfo2(context,phone,isDial);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked even when isDial is true. Without CALL_PHONE, the request goes out with code
            // 10003 and the method returns without dialing, so the result handler has to dial
            // after the grant.
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                if (context instanceof FragmentActivity) {
                    if(AppUtils.getFragmentActivity(context).getParent()!=null){
                        AppUtils.getFragmentActivity(context).getParent().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10003);
                    }else{
                        AppUtils.getFragmentActivity(context).requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10003);
                    }
                } else {
                    AppUtils.getRootActivity(context).requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 10003);
                }
                return ;
            }
        }
        dialNumber(context, phone, isDial);

    }

    /**
     * isDial picks the DIAL action, which opens the dialer, over the CALL action, which places the
     * call. A null or empty phone returns before any intent is built.
     */
    public static void dialNumber(Context context, String phone, boolean isDial) {
        String act="android.intent.action.CALL";
        if(isDial){
            act="android.intent.action.DIAL";
        }
        if (StringUtils2.isNullOrEmpty(phone)) {
            return ;
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "fangapp_patch", Context.MODE_PRIVATE);
        // The stored Extension value, which defaults to ",,", replaces each comma in the number.
        // With the default, phone "12345,678" becomes "12345,,678"; with a stored ";", it becomes
        // "12345;678". If the stored value is empty, each comma is doubled instead, and a number
        // without commas is left unchanged.
        String ph = mSharedPreferences.getString("Extension", ",,");
        String num;
        if (StringUtils2.isNullOrEmpty(ph) || StringUtils2.isNullOrEmpty(phone) || !phone.contains(",")) {
            num = phone.replace(",", ",,");
        } else {
            num = phone.replace(",", ph);
        }

        Intent intent = new Intent(act, Uri.parse("tel:" + num));
        context.startActivity(intent);
    }

    /**
     * On API 23 and up without overlay permission, opens the overlay settings page for this
     * package with request code 10004 and returns false, and onActivityResult should then call
     * isOverlayPermissionResult. Below API 23 it always returns true.
     */
    public static boolean canDrawOverlays(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivityForResult(intent,10004);
            return false;
        }
        return true;
    }
    /**
     * True only for request code 10004 on API 23 and up when the permission is now granted; coming
     * back from settings without granting gives false.
     */
    public static boolean isOverlayPermissionResult(int requestCode, Activity context) {
        return requestCode == 10004 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
    }

    /**
     * 检查是否有指定权限
     * @param context
     * @param op eg：AppOpsManager.OP_READ_PHONE_STATE，AppOpsManager.OP_RECORD_AUDIO
     * @return
     */
    public static boolean isOpAllowed(Context context, int op) {
        // Reads the app-op mode through AppOpsManager.checkOp(int, int, String), looked up by
        // reflection, passing Binder.getCallingUid() and this package name. A reflection failure
        // counts as allowed, and so does any device below API 19, so only a successful call
        // returning a mode other than MODE_ALLOWED yields false.
        boolean isNoOld;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//开启判断权限
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp",int.class,int.class, String.class);
                Integer result = (Integer)method.invoke(appOpsManager,op,Binder.getCallingUid(),context.getPackageName());
                isNoOld = (result == AppOpsManager.MODE_ALLOWED);
            }catch (Exception e){
                isNoOld = true;
            }
            return isNoOld;
        }
        return true;
    }

}
