/*
 * Registers local image and video files with the Android media store, either by broadcasting a
 * scan request for a path (scanFile) or by inserting a row directly through the ContentResolver.
 * Every public entry first passes the path through checkFile, so null, empty or missing paths are
 * silently ignored. The short insert overloads forward to the full ones with zero width and
 * height. The full overloads fill shared columns through initCommonContentValues, add the image or
 * video columns, and pick a MIME type from the file suffix. getTimeWrap replaces a non-positive
 * time with the current time before any column is written.
 */
package com.im.core.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.im.core.manager.files.IMFileUtils;

import java.io.File;

/**
 * 通知图库
 *
 */
public class AlbumNotifyHelper
{
	public static final String TAG = "AlbumNotifyHelper";

	/**
	 * 手机系统相册目录下的所有文件扫描器入口
	 *
	 * @param context  上下文
	 * @param filePath 文件路径
	 */
	public static void notifyScanDcim(Context context, String filePath)
	{
		// Forwards the path to scanFile unchanged; no check is made that the path lies in any
		// particular folder.
		scanFile(context, filePath);
	}


	/**
	 * 把视频保存到Mediastore
	 *
	 * @param videoPath    视频路径
	 * @param dateModified 视频修改时间 单位ms
	 * @param duration     视频时长
	 */
	public static void insertVideoToMediaStore(Context context, String videoPath, long dateModified, long duration)
	{
		// Zero width and height mean the dimension columns are left out, because the full overload
		// writes them only when they are above zero.
		insertVideoToMediaStore(context, videoPath, dateModified, 0, 0, duration);
	}

	/**
	 * 把图片保存到Mediastore
	 *
	 * @param filePath     图片路径
	 * @param dateModified 图片时间
	 */
	public static void insertImageToMediaStore(Context context, String filePath, long dateModified)
	{
		// Passing zero width and height here leaves the WIDTH and HEIGHT columns unset in the
		// inserted row.
		insertImageToMediaStore(context, filePath, dateModified, 0, 0);
	}

	/**
	 * 扫描用户设置的路径
	 *
	 * @param context context
	 * @param path    file path
	 */
	public static void scanFile(Context context, String path)
	{
		// Nothing is broadcast for a null, empty or nonexistent path; the scan request carries the
		// file's URI, built by IMFileUtils, as its data.
		if (checkFile(path))
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = IMFileUtils.uriFromFile(new File(path));
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 初始化插入dcim所需要的contentvalues
	 *
	 * @param name     文件路径
	 * @param dateTake 拍摄时间
	 * @return contentvalues
	 */
	private static ContentValues initCommonContentValues(String name, long dateTake)
	{
		ContentValues values = new ContentValues();
		File file = new File(name);
		// dateTake is treated as milliseconds and divided by 1000 for the two seconds-based
		// columns, so 1500000 ms is stored as 1500.
		long dateSecond = getTimeWrap(dateTake) / 1000;
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateSecond);
		values.put(MediaStore.MediaColumns.DATE_ADDED, dateSecond);
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// The size is read from disk at call time, so the file must already be completely written
		// for the row to record its real length.
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		return values;
	}

	/**
	 * 把图片插入到 MediaStore
	 *
	 * @param photoPath   photo file path
	 * @param dateMillSec 拍摄时间
	 */
	public static void insertImageToMediaStore(Context context, String photoPath, long dateMillSec, int width, int height)
	{
		if (checkFile(photoPath))
		{
			// Despite its name this holds milliseconds; initCommonContentValues turns it into
			// seconds for DATE_MODIFIED and DATE_ADDED, while DATE_TAKEN gets the millisecond
			// value as it is.
			long dateSecond = getTimeWrap(dateMillSec);
			ContentValues values = initCommonContentValues(photoPath, dateSecond);
			values.put(MediaStore.Images.Media.DATE_TAKEN, dateSecond);
			values.put(MediaStore.Images.Media.ORIENTATION, 0);
			values.put(MediaStore.Images.Media.ORIENTATION, 0);

			// Dimensions are written only on API levels above JELLY_BEAN and only when positive,
			// so a caller may supply just one of them.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			{
				if (width > 0)
				{
					values.put(MediaStore.Images.Media.WIDTH, width);
				}
				if (height > 0)
				{
					values.put(MediaStore.Images.Media.HEIGHT, height);
				}
			}

			values.put(MediaStore.Images.Media.MIME_TYPE, getPhotoMimeType(photoPath));
			// The application context's resolver is used, and the URI returned by insert is not
			// checked, so a failed insert goes unnoticed.
			ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
			// insert到mediastore
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/**
	 * insert video info to media store
	 *
	 * @param context     上下文
	 * @param videoPath   video file path
	 * @param dateMillSec create time
	 * @param duration    视频时长  如果为0或负数，则不设置该值
	 */
	public static void insertVideoToMediaStore(Context context, String videoPath, long dateMillSec, int width,
			int height, long duration)
	{
		if (checkFile(videoPath))
		{
			long dateSecond = getTimeWrap(dateMillSec);

			ContentValues values = initCommonContentValues(videoPath, dateSecond);

			// add duration
			values.put(MediaStore.Video.Media.DATE_TAKEN, dateSecond);
			// A zero or negative duration leaves the DURATION column unset, as the short
			// overload's callers may not know the length.
			if (duration > 0)
			{
				values.put(MediaStore.Video.Media.DURATION, duration);
			}

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			{
				if (width > 0)
				{
					values.put(MediaStore.Images.Media.WIDTH, width);
				}
				if (height > 0)
				{
					values.put(MediaStore.Images.Media.HEIGHT, height);
				}
			}

			// mime type
			values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(videoPath));

			// Unlike the image path, this uses the given context's resolver directly, and the
			// insert result is ignored here too.
			ContentResolver contentResolver = context.getContentResolver();
			// insert to media store
			contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}
	}

	/**
	 * 是否为相机目录文件
	 *
	 * @param strFile strFile
	 * @return false:不为手机拍摄处理的文件 true ： 为手机拍摄文件
	 */
	private static boolean isSystemDcim(String strFile)
	{
		String strPicTurePath = "dcim";
		String strFileFolder = strFile;
		if (strFileFolder.toLowerCase().contains(strPicTurePath) || strFileFolder.toLowerCase().contains("camera"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Matches on the lowercased path's suffix with no dot required. "a.PNG" gives image/png, and
	 * any unmatched suffix such as ".bmp" falls back to image/jpeg.
	 */
	private static String getPhotoMimeType(String filePath)
	{
		String lowPath = filePath.toLowerCase();
		if (lowPath.endsWith("jpg") || lowPath.endsWith("jpeg"))
		{
			return "image/jpeg";
		} else if (lowPath.endsWith("png"))
		{
			return "image/png";
		} else if (lowPath.endsWith("gif"))
		{
			return "image/gif";
		}
		// 其他后缀默认按 jpeg 处理
		return "image/jpeg";
	}

	/**
	 * Same suffix rule as the photo variant: "clip.3GP" gives video/3gp, and every other suffix,
	 * including ".mov", is reported as video/mp4.
	 */
	private static String getVideoMimeType(String videoPath)
	{
		String lowPath = videoPath.toLowerCase();
		if (lowPath.endsWith("mp4") || lowPath.endsWith("mpeg4"))
		{
			return "video/mp4";
		} else if (lowPath.endsWith("3gp"))
		{
			return "video/3gp";
		}
		return "video/mp4";
	}

	/**
	 * 时间不大于0时使用当前时间
	 */
	private static long getTimeWrap(long dateTimeMills)
	{
		// A zero or negative input returns the current wall-clock time in milliseconds; a positive
		// value passes through unchanged.
		if (dateTimeMills <= 0)
		{
			return System.currentTimeMillis();
		} else
		{
			return dateTimeMills;
		}
	}

	private static boolean checkFile(String filePath)
	{
		// A path counts only if it is non-empty and exists on disk; whether it is a file or a
		// directory is not checked.
		if (IMStringUtils.isNullOrEmpty(filePath))
		{
			return false;
		} else
		{
			File file = new File(filePath);
			return file.exists();
		}
	}
}
