/*
 * Provides screen dimensions in pixels in three ways. Static fields are filled from the
 * application's display metrics when the class loads. getScreenSize does a fresh lookup through
 * the window service on each call. getRealScreenHeight returns a real height, cached per
 * orientation, and falls back to getMetricsHeight on older API levels or when no window manager is
 * available.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalnelia.app.base.main.BaseApplication;

public  class DisplayUtil {
    /**
     * Set by the static block at class load, so refreshScreenSize writes them again only if that
     * load left either one at zero.
     */
    public static int screenWidth=0;
    public static int screenHeight=0;
    static{
        screenWidth = BaseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
        screenHeight = BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }
    public static class Size {
    	  public Size() {
	      }
	      
	      public int width;
	      public int height;
          public Size(int w, int h) {
            this.width = w;
            this.height = h;
        }
        @Override
        public String toString() {
        	return "("+this.width+","+this.height+")";
        }
    }
    
	/**
	 * Reads the default display's metrics into a fresh object on each call, with no caching; width
	 * and height follow the current orientation.
	 */
	public static Size getScreenSize(Context ac) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) ac.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return new Size(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 从activity中获取当前屏幕分辨率
     */
	public static boolean refreshScreenSize(Context mContext){
		// The window-service lookup runs only when a dimension is still zero, and the method
		// returns true in every case.
		if(screenWidth==0 || screenHeight==0){
			WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			screenWidth=windowManager.getDefaultDisplay().getWidth();
			screenHeight=windowManager.getDefaultDisplay().getHeight();
		}
		return true;
	}

	//获取displaycache
	private static volatile Point[] pointCache = new Point[2];

	public static int getRealScreenHeight(Context context) {
		// getRealSize needs API level 17, so older devices get the display-metrics height instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return getMetricsHeight(context);
		}

		int orientation = context.getResources().getConfiguration().orientation;
		// Example: a landscape device reads slot 1, and rotating to portrait reads slot 0, so each
		// orientation is measured once.
		int cacheIndex = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
		if (pointCache[cacheIndex] == null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (wm == null) {
				return getMetricsHeight(context);
			}

			Display display = wm.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			pointCache[cacheIndex] = point;
		}
		return pointCache[cacheIndex].y;
	}
	/**
	 * A null context yields 0 instead of an exception.
	 */
	public static int getMetricsHeight(Context context) {
		int ret = 0;
		if (context != null) {
			ret = context.getResources().getDisplayMetrics().heightPixels;
		}
		return ret;
	}
}
