/*
 * Holds string constants for spotting a device by manufacturer, brand, user and display values,
 * plus Android permission names. Brand values differ in case from manufacturer values, for example
 * "Meizu" against "meizu", so a case-sensitive check must use the right group.
 */
package com.im.kernel.phonetailor;

public interface MobilePhoneConstants {
     String MANUFACTURER_HUAWEI = "huawei";//华为
     String MANUFACTURER_XIAOMI = "xiaomi";//小米
     String MANUFACTURER_OPPO = "oppo";//oppo
     String MANUFACTURER_VIVO = "vivo";//vivo
     String MANUFACTURER_MEIZU = "meizu";//魅族
     String MANUFACTURER_SAMSUNG = "samsung";//三星
     String MANUFACTURER_LETV = "letv";//乐视
     String MANUFACTURER_LENOVO = "lenovo";//联想
     String MANUFACTURER_ZTE = "zte";//中兴
     String MANUFACTURER_YULONG = "yulong";//酷派
     String MANUFACTURER_LG = "lg";//lg
     String MANUFACTURER_SONY = "sony";//sony

     String BRANG_HAWEI = "huawei";//华为的brand
     String BRANG_MEIZU = "Meizu";//魅族的brand
     String BRANG_VIVO = "vivo";//vivo的brand

     String USER_MEIZU = "flyme";//魅族的user
     String DISPLAY_MEIZU = "16thPlus";//魅族的display
     String DISPLAY_VIVO = "";//vivo的display
     String USER_VIVO = "";//vivo的user
     //拍照权限
     String CameraPermission="android.permission.CAMERA";
     String CallPhonePermission="android.permission.CALL_PHONE";
     //录音
     String AudioPermission="android.permission.RECORD_AUDIO";
     String StoragePermission="android.permission.WRITE_EXTERNAL_STORAGE";
}
