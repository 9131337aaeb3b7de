/*
 * Owns the directory layout the IM SDK uses on external storage and offers helpers for cache file
 * names, image sampling, copying, sizing and clearing. A lazily created singleton computes the
 * cache and save directories once from the app cache root supplied by IMManager, then creates
 * them. If external storage is not mounted, these paths stay null and the name generators return
 * null. The expression directory lives in the app's internal cache instead and is only set after
 * createInnerStoragePath is called. Size reporting and clearing also cover a legacy folder next to
 * the current cache tree, and clearing rebuilds the layout afterward.
 */
package com.im.core.manager.files;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.im.core.manager.IMManager;
import com.im.core.utils.IMStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChatFileCacheManager {

	/**
	 * Building the instance needs IMManager's interfaces to be set already, because the cache root
	 * is read from them.
	 */
	private ChatFileCacheManager() {
		createCachePath();
	}

	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static ChatFileCacheManager chatImgCache;

	/**
	 * 目录前缀
	 */
	private static final String ROOT_SDK_DIR_PATH = "/fang_imsdk/";


	private String appRoot;
	private String imgCacheDir;
	// 如果是加载本地专用大图则缓存到本目录
	private String largeImgCacheDir;
	/**
	 * Legacy root folder, read only by getCacheSize and deleteCache.
	 */
	private static final String SOFUN_PATH = "/Solvivo_imsdk";
	private String videoCacheDir;
	// 文件缓存目录
	private String fileCacheDir;
	// 语音文件缓存目录
	private String voiceCacheDir;
	// 图片保存下载后建议目录
	private String imgSaveDir;
	// 视频保存本地建议目录
	private String videoSaveDir;
	// sdk内日志文件存储
	private String imLogDir;

	private String expressionDir;

	/**
	 * 其他各种图
	 */
	private String imOtherImageCacheDir;


	/**
	 * Synchronized so that concurrent first calls construct only one instance.
	 */
	public synchronized static ChatFileCacheManager getInstance() {
		if (chatImgCache == null)
			chatImgCache = new ChatFileCacheManager();
		return chatImgCache;
	}

	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void createCachePath() {
		if (hasSdcard()) {
			// The root is "/fang_imsdk/" followed by the app's cache root. Every cache directory
			// hangs off external storage plus this root, while the two save directories point into
			// the shared camera folder instead.
			appRoot = ROOT_SDK_DIR_PATH + IMManager.getInstance().getImInterfaces().getAppCachePathRoot();
			imgCacheDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + appRoot + "/cache/mm_pic_cache";
			largeImgCacheDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + appRoot + "/cache/mm_pic_cache/large";
			videoCacheDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + appRoot + "/cache/mm_video_cache";
			fileCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + appRoot + "/cache/mm_file_cache";
			voiceCacheDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + appRoot + "/cache/mm_voice_cache";
			imgSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
			videoSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
			imLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + appRoot + "/log_cache";

			imOtherImageCacheDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + appRoot + "/cache/pic_cache";

			// createPath skips directories that already exist, and the result of mkdirs is not
			// checked.
			createPath(imOtherImageCacheDir);
			createPath(imLogDir);
			createPath(imgCacheDir);
			createPath(largeImgCacheDir);
			createPath(videoCacheDir);
			createPath(fileCacheDir);
			createPath(voiceCacheDir);
			createPath(imgSaveDir);
			createPath(videoSaveDir);
		}
	}

	private void createPath(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Must be called before getExpressionDir, which returns null until then; the directory sits
	 * under the given context's internal cache.
	 */
	public void createInnerStoragePath(Context context) {
		expressionDir = context.getCacheDir().getAbsolutePath() + "/im_expression_cache";
		createPath(expressionDir);
	}

	public String getExpressionDir() {
		return expressionDir;
	}

	public String getLargeImgPath() {
		return largeImgCacheDir;
	}

	public String getSmallImgPath() {
		return imgCacheDir;
	}

	/**
	 * 获取视频的缓存路径
	 */
	public String getVideoPath() {
		return videoCacheDir;
	}

	public String getFileCacheDir() {
		return fileCacheDir;
	}

	public String getVoicePath() {
		return voiceCacheDir;
	}

	public String getSavePicPath() {
		return imgSaveDir;
	}

	public String getVideoSaveDir() {
		return videoSaveDir;
	}

	public String getImLogDir() {
		return imLogDir;
	}

	/**
	 * 获取其他图片的存储文件夹
	 */
	public String getImOtherImageCacheDir() {
		return imOtherImageCacheDir;
	}

	/**
	 * Returns only a timestamped file name, not a full path, and two calls in the same millisecond
	 * return the same name.
	 */
	public String createImgFile() {
		if (IMStringUtils.isNullOrEmpty(imgCacheDir)) {
			return null;
		}
		return "img" + System.currentTimeMillis() + ".jpg";
	}

	public String createVideoFile() {
		if (IMStringUtils.isNullOrEmpty(videoCacheDir)) {
			return null;
		}
		return "video" + System.currentTimeMillis() + ".mp4";
	}

	public String createVoiceFile() {
		if (IMStringUtils.isNullOrEmpty(voiceCacheDir)) {
			return null;
		}
		return "voice" + System.currentTimeMillis() + ".amr";
	}

	/**
	 * Returns true when the file existed and a delete was attempted, whether or not the delete
	 * succeeded; null, empty or missing paths give false.
	 */
	public boolean deleteFile(String path) {
		if (!IMStringUtils.isNullOrEmpty(path)) {
			File f = new File(path);
			if (f != null && f.exists()) {
				f.delete();
				return true;
			}
		}
		return false;
	}

	/**
	 * 得到图片适合的采样大小
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Worked values: an initial size of 3 rounds up to 4, 8 stays 8, and 10 becomes (10 + 7) /
		// 8 * 8 = 16.
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize; // 8以内取2的幂，否则取8的倍数
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * 图片大小处理
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The smallest factor that keeps the pixel count under the limit: 4000 x 3000 with a limit
		// of 1,000,000 gives ceil(sqrt(12)) = 4. A value of -1 disables this bound.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound;
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			// The largest factor that keeps both sides at or above minSideLength: 4000 x 3000 with
			// 500 gives min(8, 6) = 6. A value of -1 sets the cap at 128.
			upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		}

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		// When both limits are given and they overlap, the side-length bound wins: the example
		// above returns 6, which computeSampleSize rounds to 8.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 文件拷贝
	 */
	public void copyFile(String from, String to) {
		// The target file is created even when the source is missing, which leaves an empty file
		// behind.
		File f = new File(to);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileInputStream is = null;
		FileOutputStream fos = null;
		try {
			File fromFile = new File(from);
			if (fromFile.exists()) {
				is = new FileInputStream(from);
				fos = new FileOutputStream(to);
				int byteCount;
				byte[] bytes = new byte[1444];
				while ((byteCount = is.read(bytes)) != -1) {
					fos.write(bytes, 0, byteCount);
				}
			}
		} catch (Exception e) {
			// Errors are printed and never thrown, so callers must check the result themselves, as
			// saveImageToGallery does by comparing lengths.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 保存到相册
	 * Returns whether the copy is complete, the source existing and the copy as long as it.
	 */
	public boolean saveImageToGallery(Context context, String smallSrc, String outUri) {
		copyFile(smallSrc, outUri);
		File file = new File(outUri);
		File srcFile = new File(smallSrc);
		if (!srcFile.exists() || file.length() != srcFile.length()) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outUri));
		context.sendBroadcast(intent);
		return true;
	}

	// 外部获取缓存大小
	public String getCacheSize() {
		String fileSize = "";
		File imFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + appRoot
				+ "/cache");
		String sofunImFile = Environment.getExternalStorageDirectory().getAbsolutePath() + SOFUN_PATH;
		if (!imFile.exists()) {
			imFile.mkdirs();
		}
		// 兼容历史路径
		File ouldImFile = new File(sofunImFile);
		// The legacy folder and the current cache tree are summed, so the figure covers both.
		long FolderSize = 0;
		if (ouldImFile.exists())
			FolderSize = getFolderSize(ouldImFile);
		FolderSize += getFolderSize(imFile);
		// Units step at 1024. 5,000 bytes gives 4KB by integer division. 3,000,000 bytes is about
		// 2.86 MB, rounded to one decimal as 2.9MB. Once the rounded MB value passes 1024, the
		// text switches to GB with two decimals.
		if (FolderSize > 1024) {
			long cacke = FolderSize / 1024;
			if (cacke > 1024) {
				float cacheSize = (float) FolderSize / 1024 / 1024;
				// 保留一位小数
				float roundedSize = Math.round(cacheSize * 10) / 10.0F;
				if (roundedSize > 1024) {
					cacheSize = cacheSize / 1024;
					cacheSize = Math.round(cacheSize * 100) / 100.0F;
					fileSize = cacheSize + "GB";
				} else {
					fileSize = roundedSize + "MB";
				}
			} else {
				fileSize = cacke + "KB";
			}
		} else {
			fileSize = FolderSize + "B";
		}
		return fileSize;
	}

	/**
	 * 清理缓存
	 */
	public void deleteCache() {
		// 清除所有目录下文件夹的文件
		String imPath = Environment.getExternalStorageDirectory().getAbsolutePath() + appRoot + "/cache";
		String solvivoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + SOFUN_PATH;
		File f = new File(solvivoPath);
		if (f.exists()) {
			deleteFolderFile(solvivoPath, true);
		}
		// deleteFolderFile removes files but never directories, so the folder tree survives;
		// createCachePath then recreates any directory that is missing.
		deleteFolderFile(imPath, true);
		createCachePath();
	}

	private long getFolderSize(File file) {
		long size = 0;
		try {
			// listFiles returns null for a non-directory or an unreadable one; the resulting
			// exception is caught and the sum so far is returned.
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 删除指定目录下文件
	 *
	 */
	private void deleteFolderFile(String filePath, boolean deleteThisPath) {
		try {
			File file = new File(filePath);
			if (file.isDirectory()) {// 处理目录
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath) {
				// Only plain files are deleted; directories, including the starting one, are kept
				// even when deleteThisPath is true.
				if (!file.isDirectory()) {// 如果是文件，删除
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
