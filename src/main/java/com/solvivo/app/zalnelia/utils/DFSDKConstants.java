/*
 * Holds app-wide settings as static fields: timeline size, cache folder names, time and filter
 * mode codes, capture limits, activity request codes and filter overlay colors. Some are final
 * constants, while others (limits, counters, host and headers) are mutable statics shared by all
 * code that reads or writes them. SD_PATH and every color are computed once, when the class is
 * first initialized.
 */
package com.solvivo.app.zalnelia.utils;

import android.graphics.Color;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

public class DFSDKConstants {
	// 16:9
	public static final int TIMELINE_WIDTH = 720;
	/**
	 * 1280 / 720 = 16 / 9, with height above width, so the frame is portrait.
	 */
	public static final int TIMELINE_HEIGHT = 1280;
	/**
	 * 1000 * 1000 is computed as an int (1,000,000) and then widened to float, which holds that
	 * value exactly.
	 */
	public static final float TIMEBASE = 1000 * 1000;

	// sdcard
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// 缓存文件夹
	public static final String ROOT_DIR_PATH = "/solvivo/res";
	/**
	 * Nested directly under ROOT_DIR_PATH.
	 */
	public static final String CACHE_DIR_PATH = "/solvivo/res/cache";
	// 图片缓存文件夹
	public static final String PICTURESPATH = "picturespath";
	// 视频缓存文件夹
	public static final String VIDEOPATH = "videopath";
	// 视频缩略图缓存文件夹
	public static final String THUMBPATH = "thumbpath";

	// null
	public static final int TIMEMODE_NONE = 0;
	// 视频倒放
	public static final int TIMEMODE_REVERSE = 1;
	// 视频重复
	public static final int TIMEMODE_REPEAT = 2;
	// 视频慢放
	public static final int TIMEMODE_SLOW = 3;

	/**
	 * Filter codes run 0 to 5 and overlap numerically with the TIMEMODE codes 0 to 3, so a stored
	 * value is only meaningful alongside which family it belongs to.
	 */
	public static final int FILTERMODE_SOUL = 0;
	public static final int FILTERMODE_IMAGE = 1;
	public static final int FILTERMODE_SHAKE = 2;
	public static final int FILTERMODE_WAVE = 3;
	public static final int FILTERMODE_BLACK_MAGIC = 4;
	public static final int FILTERMODE_HALLUCINATION = 5;

	// 是否开启提示
	public static boolean STARTACTIVITY = true;
	// 最大录制时间
	public static int MAX_CAPTURE_TIME = 30;// s
	/**
	 * Not final, so both capture bounds can be changed at run time; the defaults allow 3 to 30
	 * seconds.
	 */
	public static int MIN_CAPTURE_TIME = 3;// s
	// 授权文件名
	public static String LICFILENAME = "doufangapp";
	public static String IMEI = "";
	public static String MUSICHTTPURL = "http://203.0.113.1:9082/http/sfservice.jsp?city=%E5%8C%97%E4%BA%AC&type=music&messagename=esf_getsdkmaterial&wirelesscode=true";
	public static String HttpHost = "";
	/**
	 * A single shared, mutable HashMap; the reference is not final, so it can also be replaced.
	 */
	public static Map<String, String> HeaderMap = new HashMap<String, String>();
	// 最多添加图片
	public static int MAX_PIC_NUMBER = 9;
	// 最多添加视频
	public static int MAX_VIDEO_NUMBER = 1;
	// 添加了几张图片
	public static int LOADED_PIC_NUM = 0;
	/**
	 * 获取图片 requestcode
	 */
	public static final int REQUEST_ALBUM = 1001;
	/**
	 * 获取音乐 requestcode
	 */
	public static final int REQUEST_MUSIC = 1002;
	/**
	 * 获取视频 requestcode
	 */
	public static final int REQUEST_VIDEO = 1003;
	/**
	 * 视频编辑 requestcode
	 */
	public static final int REQUEST_CODE_EDIT_VIDEO = 1010;
	/**
	 * 获取房源 requestcode
	 */
	public static final int REQUEST_ZALNELIA = 1004;
	/**
	 * 最大视频时间
	 */
	public static int MAX_VIDEO_TIME = 900;// s

	/******************** 滤镜特效参数设置 ********************/
	public static final int SOUL_COLOR = Color.parseColor("#cc00abfc");
	/**
	 * Color.parseColor reads "#AARRGGBB", so the leading cc gives alpha 204 of 255, about 80
	 * percent opaque, for each overlay color here.
	 */
	public static final int SHAKE_COLOR = Color.parseColor("#ccfcb600");
	public static final int XSIGNAL_COLOR = Color.parseColor("#ccdf3031");
	public static final int WAVE_COLOR = Color.parseColor("#ccf8fc00");
	public static final int IMAGE_COLOR = Color.parseColor("#cc00fce0");
	public static final int MATRIX_COLOR = Color.parseColor("#cc606668");
	public static final int BLACK_MAGIC_COLOR = Color.parseColor("#cc5c00fc");
	/** Soul Ex. */
	public static final int CLASSIC_COLOR = Color.parseColor("#ccFF0000");
	public static final int VIEWFINDER_COLOR = Color.parseColor("#ccEEB422");
	public static final int MIDSUMMER_COLOR = Color.parseColor("#ccEE00EE");
	public static final int ZIXIA_COLOR = Color.parseColor("#cc0000FF");
	public static final int CHUNCHUN_COLOR = Color.parseColor("#ccB3EE3A");
	/** Hallucination. */
	public static final int HALLUCINATION_COLOR = Color.parseColor("#ccff4d97");

	/**
	 * 图片缩略图类型 0:小，1：大
	 */
	public static int THUMB_TYPE = 1;
}
