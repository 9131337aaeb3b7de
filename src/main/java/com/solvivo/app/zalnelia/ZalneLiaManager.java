package com.solvivo.app.zalnelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meicam.sdk.NvsStreamingContext;
import com.solvivo.app.zalnelia.entity.Configuration;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.solvivo.app.zalnelia.record.DFRecordActivity;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.solvivo.app.zalnelia.utils.PathUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Entry of the short-video module for the host: takes the host's settings (app tag, capture lengths in seconds,
 * how many videos and pictures, music list address and request headers) and opens the module for a result.
 */
public class ZalneLiaManager {
    private static ZalneLiaManager instance;

    public static synchronized ZalneLiaManager getInstance() {
        if (instance == null) {
            instance = new ZalneLiaManager();
        }
        return instance;
    }

    public void init(Context context, Configuration configuration) {
        if (configuration.appTag != null) {
            DFSDKConstants.LICFILENAME = configuration.appTag;
        }
        DFSDKConstants.MIN_CAPTURE_TIME = configuration.minCaptureTime;
        DFSDKConstants.MAX_CAPTURE_TIME = configuration.maxCaptureTime;
        DFSDKConstants.MAX_VIDEO_NUMBER = configuration.maxVideoNum;
        DFSDKConstants.MAX_PIC_NUMBER = configuration.maxPicNum;
        if (configuration.musicHttpUrl != null) {
            DFSDKConstants.MUSICHTTPURL = configuration.musicHttpUrl;
        }
        NvsStreamingContext.init(context, DFSDKConstants.LICFILENAME, 0);
    }

    /** The music list request goes to host with these headers. */
    public void setHttpHeader(String host, Map<String, String> headers) {
        DFSDKConstants.HttpHost = host;
        DFSDKConstants.HeaderMap.clear();
        if (headers != null) {
            DFSDKConstants.HeaderMap.putAll(headers);
        }
    }

    /**
     * Opens the recorder for result REQUEST_ZALNELIA. loadedPics are the pictures the host already holds (null: none),
     * so that many fewer can be taken or picked; thumbType is the picture thumbnail size (0 small, 1 large).
     */
    public void startZalneLiaActivityForResult(Activity activity, ArrayList<DFImageItem> loadedPics, int thumbType) {
        DFSDKConstants.LOADED_PIC_NUM = loadedPics == null ? 0 : loadedPics.size();
        DFSDKConstants.THUMB_TYPE = thumbType;
        activity.startActivityForResult(new Intent(activity, DFRecordActivity.class), DFSDKConstants.REQUEST_ZALNELIA);
    }

    /** Deletes the module's cached files (compiled videos, covers, downloaded music). */
    public void clearCache() {
        PathUtil.deleteFile(DFSDKConstants.SD_PATH + DFSDKConstants.CACHE_DIR_PATH);
    }

    public void onDestroy() {
        TimelineData.instance().clear();
        TimelineData.instance().setMainTimeline(null);
        NvsStreamingContext.getInstance().stop();
    }
}
