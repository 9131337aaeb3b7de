/*
 * Supplies camera capture, system crop and upload helpers for a photo flow. A caller creates a
 * cache file with createImageFile and passes it to createCameraIntent. After capture it may map
 * the file to a media URI with getImageContentUri and launch startCropActivity, whose result comes
 * back with request code 1006. On API 30+ both the camera step and the crop step write through
 * MediaStore rows under relativePicturesPath instead of the cache file, and the static captureUri
 * and photoFileName carry those rows back to the caller. uploadPhoto sends a file's raw bytes and
 * returns the response text with markup stripped.
 */
package com.zalnelia.app.base.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zalnelia.app.base.net.ApiUrls;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PhotoUtils
{

    /**
     * Set only by createCameraIntent on API 30+, to the MediaStore row the camera writes; on other
     * paths it keeps whatever value it last held.
     */
    public static Uri captureUri;
    private static String logTag = "PhotoUtil";
    /**
     * Must match a registered FileProvider authority, or getUriForFile throws and the camera
     * intent goes out without an output URI.
     */
    private static String fileProviderAuthority = "com.zalnelia.app.ZalneLiaApp.fileprovider";
    //裁剪后图片文件物理路径
    public static final String photoFilePath = StoragePaths.APP_DIR
            + "/zalnelia/res/cache" + File.separator
            + "photo.jpg";
    //拍照照片文件物理路径
    public static final String cameraFilePath = StoragePaths.APP_DIR
            + "/zalnelia/res/cache" + File.separator
            + "camera.jpg";
    //裁剪后图片文件名称
    public static String photoFileName = "";
    // 安卓高版本拍照保存的相对路径
    public static final String relativePicturesPath =  Environment.DIRECTORY_PICTURES + "/zalnelia/res/cache" + File.separator;

    /**
     * 创建图片缓存文件
     *
     * @return 文件
     */
    public static File createImageFile()
    {
        // Stays null when external storage is not mounted, so callers must check before using the
        // returned file.
        File imageFile = null;
        // If there is no SD card, then don't save
        if (ImageUtil.isExternalStorageMounted())
        {
            File cacheFile = new File(StoragePaths.APP_DIR
                    + "/zalnelia/res/cache");
            // Names like "<millis>.jpg" keep successive captures apart; only the parent
            // directories are created, and the file itself is left for the camera to write.
            imageFile = new File(cacheFile, System.currentTimeMillis() + ".jpg");
            if (!imageFile.getParentFile().exists())
            {
                imageFile.getParentFile().mkdirs();
            }
        }
        return imageFile;
    }

    /**
     * 创建拍照Intent
     *
     * @param activity    调用者activity
     * @param imageFile 图片文件
     * @return intent
     */
    public static Intent createCameraIntent(Activity activity, File imageFile)
    {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // 调用相机拍摄
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoOutputUri = null;
                // API 30+ inserts a fresh MediaStore row named camera.jpg under
                // relativePicturesPath and ignores imageFile; the caller reads the result through
                // captureUri.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {//在Android 11+ 上直接使用content:// Uri
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME,"camera.jpg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePicturesPath);
                    photoOutputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    captureUri = photoOutputUri;
                } else {
                    photoOutputUri = FileProvider.getUriForFile(activity, fileProviderAuthority, imageFile);// 访问路径
                }
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 临时授予uri权限
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);// 设置图片输出路径
            } else {
                Uri photoOutputUri = Uri.fromFile(imageFile);// 访问路径
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);// 设置图片输出路径
                // The legacy path hands over the file URI directly; EXTRA_VIDEO_QUALITY 1 selects
                // high quality.
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 设置输出质量
            }


        }catch(Exception e){}

        // Exceptions above are swallowed, so the returned intent may lack EXTRA_OUTPUT, in which
        // case the camera returns only a thumbnail.
        return cameraIntent;
    }




    /**
     * 将图片文件转换成MediaStore格式
     *
     * @param activity 调用者activity
     * @param imageFile     图片文件
     * @return MediaStore格式的图片文件URI，若无法获取，则为null
     */
    public static Uri getImageContentUri(Activity activity, File imageFile)
    {
        String filePath = imageFile.getAbsolutePath();
        LogUtils.logDebug("devuser", "getImageContentUri filePath:" + filePath);
        // Looks up an existing media row whose DATA column equals the file's absolute path.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]
                        { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA
                        + "=? ", new String[]
                        { filePath }, null);

        // A match returns that row's URI. Otherwise an existing file gets a new row with only DATA
        // set, and a missing file yields null. The cursor is closed on every branch.
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");

            LogUtils.logDebug("devuser", "getImageContentUri bbbbbb");
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        else if (imageFile.exists())
        {
            LogUtils.logDebug("devuser", "getImageContentUri cccccc");
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
        {
            if (cursor != null) cursor.close();
            return null;
        }
    }
    /**
     * 运行系统裁剪图像
     *
     * @param uri      相片uri
     * @param activity 调用者Activity
     */
    public static void startCropActivity(Uri uri, Activity activity, boolean returnData,String cameraFilePath)
    {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");

            Uri photoOutputUri;

            // API 30+ writes the crop into a new MediaStore row whose extension follows the source
            // MIME type, so image/png gives photo.png, and it records that name in photoFileName.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {//在Android 11+ 上直接使用content:// Uri
                String type = activity.getContentResolver().getType(uri);//裁剪后图片命名为photo.加扩展名
                photoFileName  = "photo."+ MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                File output = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+relativePicturesPath+photoFileName);
                // An earlier crop file at the same path is removed before the new row is inserted.
                if (output.exists()) {
                    output.delete();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, photoFileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, type);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePicturesPath);
                photoOutputUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);//向系统插入一条图片记录
            } else {
                // Below API 30 the crop writes to the path given as the cameraFilePath parameter,
                // which shadows the static field of the same name.
                photoOutputUri = Uri.fromFile(new File(cameraFilePath));
            }

            //Android 7.0+ 授予读取uri权限
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
            // Requests a 225x225 output; the aspect extras below set the shape of the crop frame.
            intent.putExtra("outputX", 225);// 输出图片宽度
            intent.putExtra("outputY", 225); // 输出图片高度
            // Matching models get a 1.1 to 0.9 aspect instead of 1 to 1.
            if (Build.MODEL.contains("HUAWEI") || Build.MODEL.equals("EML-AL00")) {
                intent.putExtra("aspectX", 1.1);
                intent.putExtra("aspectY", 0.9);
            } else {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            }
            intent.putExtra("scale", true);
            LogUtils.logDebug("devuser", "getImageClipIntent isShouldDealCropException");
            intent.putExtra("output", photoOutputUri);
            intent.putExtra(
                    "outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            // With returnData true, the cropped bitmap also comes back in the result intent's
            // extras.
            intent.putExtra("return-data", returnData);  //是否在结果Intent中返回图片数据
            intent.putExtra("noFaceDetection", true); // no face detection
            // The caller's onActivityResult must handle request code 1006; a failed launch is only
            // printed, so no result arrives.
            activity.startActivityForResult(intent, 1006);
    }catch (Exception e){e.printStackTrace();}
}


    /**
     * 上传照片
     * @param fileSource 需要上传的文件
     * @return
     */
    public static String uploadPhoto(String fileSource) {
        FileInputStream fis = null;
        OutputStream os = null;
        BufferedReader bis = null;
        String result = null;
        // The body posted to ApiUrls.webHost plus "UploadPhoto" is the raw file bytes; no
        // multipart framing or headers are added here.
        String url = ApiUrls.webHost + "UploadPhoto";

        LogUtils.logError("devuser", "xxxxxx uploadFile url=" + url+"  filePath:" + fileSource);
        try {
            URL ul = new URL(url);
            URLConnection con = ul.openConnection();
            // Only a read timeout of 20 seconds is set; connecting uses the platform default.
            con.setReadTimeout(20 * 1000);// 读取超时为20秒
            con.setDoInput(true);// 读入数据
            con.setDoOutput(true);// 写出数据

            con.setUseCaches(false);// 不使用缓存

            // os keeps a reference to the connection's output stream so the finally block can
            // close it.
            if (fileSource != null) {
                os =  con.getOutputStream();
            }
            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            // A null fileSource makes this constructor throw, which ends in the catch and a null
            // result.
            fis = new FileInputStream(fileSource);
            byte[] b = new byte[1024];
            int i = 0;// 数据流操作
            while ((i = fis.read(b)) != -1) {
                out.write(b, 0, i);
            }
            fis.close();

            out.flush();
            // 读取URL的响应
            bis = new BufferedReader(new InputStreamReader(
                    con.getInputStream(), "UTF-8"));

            // Reading the response collects every line and appends the platform line separator
            // after each one.
            StringBuffer buffer = new StringBuffer();

            String line = "";
            String Enter = System.getProperty("line.separator");
            while ((line = bis.readLine()) != null) {
                buffer.append(line + Enter);

            }
            line = buffer.toString();
            result = line;
            LogUtils.logError("devuser", "uploadFile a " + result);
            buffer.delete(0, buffer.length());
            bis.close();

            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so one failing close does not skip the others.
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
            }
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
            }
            try {
                if (bis != null)
                    bis.close();
            } catch (Exception e) {
            }
        }
        if (result != null) {
            // Strips every tag and trims, then turns "%amp" into "&"; for example,
            // "<string>ok%amp1</string>\n" becomes "ok&1".
            result = result.replaceAll("<.*?>", "").trim().replaceAll("[%]amp", "&");
        }
        LogUtils.logError("devuser", "uploadFile result=" + result);
        return result;
    }

}
