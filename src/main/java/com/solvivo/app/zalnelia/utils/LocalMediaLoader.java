/*
 * Scans the device media store for images and videos, groups them into folder buckets headed by
 * one bucket holding every item, and keeps selection state in one shared instance.
 * loadImageForSDCard returns the cached folderList while isDataLoaded holds; otherwise it clears
 * the lists and runs MediaTask, which queries images, then videos, off the main thread.
 * onPostExecute appends the result to imageList, re-marks checked and loaded items, reverses the
 * order and passes splitFolder's buckets to the callback. setCheckedStateChange,
 * resetCheckedStateChange and setUploadFaild move item flags between imageList, checkedList and
 * loadedList, while setRefreshState and clear force the next load to rescan.
 */
package com.solvivo.app.zalnelia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.entity.ImageBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 扫描SD卡的媒体资源
 */
public class LocalMediaLoader {
    public static final int TYPE_IMAGE = 1;
    /**
     * Used as the loader id in loadMediaForSDCard, so repeated calls from one activity reuse the
     * same loader.
     */
    public static final int TYPE_VIDEO = 2;
    private static LocalMediaLoader mInstance;
    /**
     * Within this class it is only emptied, by clear().
     */
    public HashMap<String, Integer> posMap;
    /**
     * Every scanned item; after onPostExecute the images and videos are both in newest-first
     * order.
     */
    public ArrayList<DFImageItem> imageList;
    /**
     * Items the user has selected; this class only reads it, empties it, and matches against it by
     * path.
     */
    public ArrayList<DFImageItem> checkedList;
    /**
     * Items moved here from the checked state by setCheckedStateChange; setUploadFaild takes an
     * item back out.
     */
    public ArrayList<DFImageItem> loadedList;
    /**
     * Bucket cache handed to callbacks; splitFolder appends to it, so it must be emptied before a
     * rescan, which loadImageForSDCard does.
     */
    public ArrayList<ImageBucket> folderList;
    /**
     * Zero means no upper bound in getDurationCondition.
     */
    private long videoMaxS = 0;
    private long videoMinS = 0;
    private MediaTask mediaTask;
    /**
     * Last first-picture path seen by setRefreshState.
     */
    public String latestPicPath;
    /**
     * Recomputed by setCheckedStateChange: true when any video is still not loaded.
     */
    public boolean isHasVideoInImageList;
    /**
     * Gates the folderList cache in loadImageForSDCard; cleared by setRefreshState and clear.
     */
    public boolean isDataLoaded;

    private static final String ORDER_BY = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
    private static final String NOT_GIF = "!='image/gif'";
    private static final String DURATION = "duration";
    /**
     * onLoadFinished reads index 0 as the file path and index 4 as the duration.
     */
    private static final String[] PROJECTION = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns._ID, DURATION};
    private static final Uri QUERY_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private LocalMediaLoader() {
        imageList = new ArrayList<>();
        checkedList = new ArrayList<>();
        loadedList = new ArrayList<>();
        folderList = new ArrayList<>();
        posMap = new HashMap<>();
        isHasVideoInImageList = false;
        isDataLoaded = false;
    }

    /**
     * Created on first call; every caller afterwards shares the same lists and flags.
     */
    public static LocalMediaLoader getInstance() {
        if (null == mInstance) {
            mInstance = new LocalMediaLoader();
        }
        return mInstance;
    }

    /**
     * Marks the data stale only when a previous path exists and differs: "a.jpg" then "b.jpg"
     * clears isDataLoaded. With no path recorded yet it just stores the new one.
     */
    public void setRefreshState(String newFirstPicPath) {
        if (!StringUtils.isNullOrEmpty(latestPicPath))
            if (!latestPicPath.equals(newFirstPicPath)) {
                isDataLoaded = false;
            }
        latestPicPath = newFirstPicPath;
    }


    /**
     * 进入页面，将已被选中的标记为已加载
     */
    public void setCheckedStateChange() {
        // Reset first because the loop below recomputes it from scratch.
        isHasVideoInImageList = false;
        if (imageList != null && imageList.size() > 0) {
            for (DFImageItem item : imageList) {
                // A checked item becomes loaded and is appended to loadedList, so it counts as
                // already handled afterwards.
                if (item.isChecked) {
                    item.isChecked = false;
                    item.isLoaded = true;
                    loadedList.add(item);
                }
                // This check runs after the checked branch, so a video just marked loaded does not
                // set the flag.
                if (item.isVideo && !item.isLoaded) {
                    item.isMaskShow = false;
                    isHasVideoInImageList = true;
                }
            }
            // All selections were converted above, so the selection list is emptied.
            checkedList.clear();
        }
    }

    /**
     * 将已被选中的取消选中
     */
    public void resetCheckedStateChange() {
        // Does nothing unless checkedList has entries, even if some items still carry isChecked.
        if (imageList != null && imageList.size() > 0
                && checkedList.size() > 0) {
            for (DFImageItem item : imageList) {
                if (item.isChecked) {
                    item.isChecked = false;
                }
            }
            checkedList.clear();
        }
    }

    /**
     * 上传失败
     */
    public void setUploadFaild(DFImageItem clickItem) {
        if (imageList != null && imageList.size() > 0) {
            for (DFImageItem item : loadedList) {
                if (item.path.equals(clickItem.path)) {
                    // The break right after removal leaves the loop before its iterator is
                    // advanced again.
                    loadedList.remove(item);
                    break;
                }
            }
            for (DFImageItem item : imageList) {
                // Only the first item with a matching path is reset, making it selectable again.
                if (item.path.equals(clickItem.path)) {
                    item.isChecked = false;
                    item.isLoaded = false;
                    return;
                }
            }
        }
    }


    /**
     * 释放资源
     */
    public void clear() {
        checkedList.clear();
        folderList.clear();
        imageList.clear();
        loadedList.clear();
        posMap.clear();
        isDataLoaded = false;
        // Empty so the next setRefreshState only records the new path.
        latestPicPath = "";
    }

    /**
     * Opens the file with a MediaPlayer to read its length in milliseconds; any failure yields 0,
     * and the player is released either way.
     */
    private int getDuration(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        int duration;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    /**
     * Video-only load through a CursorLoader, ordered newest first. A non-empty folderList is
     * returned as is; otherwise the rows are read synchronously, because run is called directly
     * and no thread is started.
     */
    public void loadMediaForSDCard(final FragmentActivity context, final DataCallback callback) {
        context.getSupportLoaderManager().initLoader(TYPE_VIDEO, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(context, QUERY_URI, PROJECTION, null, null, ORDER_BY);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
                // Unlike loadImageForSDCard, this ignores isDataLoaded and reuses any non-empty
                // cache.
                if (folderList != null && folderList.size() > 0) {
                    callback.onSuccess(folderList);
                } else {
                    // 在主线程中读取视频列表
                    new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<DFImageItem> videoList = new ArrayList<>();
                            if (data != null) {
                                if (data.getCount() > 0) {
                                    data.moveToFirst();
                                    // An exception stops reading, but the rows read before it are
                                    // still returned.
                                    try {
                                        do {
                                            String path = data.getString(data.getColumnIndexOrThrow(PROJECTION[0]));
                                            long duration = data.getLong(data.getColumnIndexOrThrow(PROJECTION[4]));
                                            DFImageItem video = new DFImageItem();
                                            video.path = path;
                                            video.duration = duration;
                                            video.isVideo = true;
                                            videoList.add(video);
                                        } while (data.moveToNext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The callback fires only for a non-null cursor; a null cursor
                                // produces no callback.
                                callback.onSuccess(splitFolder(videoList));
                                isDataLoaded = true;
                            }
                        }
                    }.run();
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
    }

    public void loadImageForSDCard(Context context, DataCallback callback) {
        // The cache is used only when it has buckets and the data is not marked stale.
        if (folderList.size() > 0 && isDataLoaded) {
            callback.onSuccess(folderList);
        } else {

            if(folderList!=null&&folderList.size()>0){
                folderList.clear();
            }
            if(imageList!=null&&imageList.size()>0){
                imageList.clear();
            }
            //新启任务扫描
            if (mediaTask != null && mediaTask.getStatus() == AsyncTask.Status.RUNNING) {
                mediaTask.cancel(true);
            }
            mediaTask = new MediaTask(context, callback);
            mediaTask.execute();
        }
    }

    public class MediaTask extends AsyncTask<Void, Void, ArrayList<DFImageItem>> {
        private Context mContext;
        private DataCallback mCallback;

        public MediaTask(Context context, DataCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        protected ArrayList<DFImageItem> doInBackground(Void... params) {
            ArrayList<DFImageItem> localMediaList = new ArrayList<>();
            ContentResolver cr = mContext.getContentResolver();
            //先查询图片加入到list
            String[] mediaProjection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            Cursor mediaCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, MediaStore.Images.Media.DATE_ADDED);
            int idIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int pathIndex = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The image scan runs only when MAX_PIC_NUMBER is above zero.
            if (Constants.MAX_PIC_NUMBER > 0 && mediaCursor != null) {
                while (mediaCursor.moveToNext()) {
                    String path = mediaCursor.getString(pathIndex);
                    String imageId = mediaCursor.getString(idIndex);
                    // Skips empty paths, the exact path ".downloading", and rows whose file is
                    // missing on disk.
                    if (StringUtils.isNullOrEmpty(path) || ".downloading".equals(path)) {
                        continue;
                    }
                    DFImageItem localMedia = new DFImageItem();
                    localMedia.path = path;
                    localMedia.imageId = imageId;
                    File file = new File(localMedia.path);
                    if (file.exists()) {
                        localMediaList.add(localMedia);
                    }
                }

                mediaCursor.close();
            }

            String[] videoProjection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE };
            Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.Media.DATE_ADDED);
            int videoIdIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int videoPathIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int durationIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            if (videoCursor != null) {
                while (videoCursor.moveToNext()) {
                    //获取视频id和绝对路径
                    String videoImageId = videoCursor.getString(videoIdIndex);
                    String videoPath = videoCursor.getString(videoPathIndex);
                    Long duration = videoCursor.getLong(durationIndex);
                    Long size = videoCursor.getLong(sizeIndex);
                    DFImageItem video = new DFImageItem();
                    video.path = videoPath;
                    video.imageId = videoImageId;
                    video.duration = duration;
                    video.isVideo = true;
                    // When the store reports duration 0 but a non-zero size, the file is measured
                    // directly.
                    if (video.duration == 0 && size > 0) {
                        video.duration = getDuration(videoPath);
                    }
                    // Keeps only videos longer than one second: an 800 ms clip, or one that still
                    // measures 0, is dropped.
                    if (video.duration>1000){
                        localMediaList.add(video);
                    }

                }
                videoCursor.close();
            }
            return localMediaList;
        }

        @Override
        protected void onPostExecute(ArrayList<DFImageItem> imageItem) {
            super.onPostExecute(imageItem);
            imageList.addAll(imageItem);
            // Checked and loaded marks are restored from their lists only when the data was marked
            // stale.
            if (!isDataLoaded) {
                if (checkedList.size() > 0 || loadedList.size() > 0) {
                    initNewData();
                }
            }
            // The scan order was ascending, so the reversal yields videos newest first, followed
            // by images newest first.
            java.util.Collections.reverse(imageList);
            isDataLoaded = true;
            mCallback.onSuccess(splitFolder(imageList));
        }
    }

    /**
     * 更新图片列表选中效果
     */
    private void initNewData() {
        for (DFImageItem image : imageList) {
            if (checkedList.size() > 0) {
                for (DFImageItem checkedItem : checkedList) {
                    if (checkedItem.path.equals(image.path)) {
                        image.isChecked = true;
                    }
                }
            }
            if (loadedList.size() > 0) {
                for (DFImageItem loadedItem : loadedList) {
                    if (loadedItem.path.equals(image.path)) {
                        image.isLoaded = true;
                    }
                }
            }
        }
    }

    /**
     * 对文件夹按图片数量降序排序
     */
    private void sortFolder(List<ImageBucket> folderList) {
        // Sorts buckets by item count in descending order; a bucket with a null list compares
        // equal to any other.
        Collections.sort(folderList, new Comparator<ImageBucket>() {
            @Override
            public int compare(final ImageBucket folder1, final ImageBucket folder2) {
                if (folder1.imageList == null || folder2.imageList == null) {
                    return 0;
                }
                final int size1 = folder1.imageList.size();
                final int size2 = folder2.imageList.size();
                if (size1 != size2) {
                    return size1 < size2 ? 1 : -1;
                }
                return 0;
            }
        });
    }

    /**
     * The first bucket uses the passed list itself, so it holds every item. Each item is also
     * added to a bucket named after its parent directory: "/sdcard/DCIM/Camera/a.jpg" goes to
     * "Camera".
     */
    private ArrayList<ImageBucket> splitFolder(ArrayList<DFImageItem> imageList) {
        ArrayList<ImageBucket> folderList = new ArrayList<>();
        ImageBucket cameraFolder = new ImageBucket();
        cameraFolder.bucketName = "相机胶卷";
        cameraFolder.imageList = imageList;
        folderList.add(cameraFolder);
        if (imageList != null && !imageList.isEmpty()) {
            // The size is read once, so items added to the list during the loop are not visited.
            int size = imageList.size();
            for (int i = 0; i < size; i++) {
                String path = imageList.get(i).path;
                // 获取该图片的目录路径名
                String folderName = getFolderName(path);
                if (StringUtils.isNullOrEmpty(folderName)) {
                    continue;
                }
                ImageBucket folder = getFolder(folderName, folderList);
                folder.imageList.add(imageList.get(i));
            }
        }
        // The buckets are appended to the field, and the field is returned, so callers receive the
        // shared cache.
        this.folderList.addAll(folderList);
        return this.folderList;
    }

    public interface DataCallback {
        void onSuccess(ArrayList<ImageBucket> images);
    }


    /**
     * 获得文件后缀名
     */
    public static String getExtensionName(String fileName) {
        // Returns the text after the last dot: "a.mp4" gives "mp4", while "a." or a name without a
        // dot gives "".
        if ((fileName != null) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * Builds a duration range, with zero meaning no bound. With min, max and both fields at 0 it
     * gives "0 <= duration and duration <= 9223372036854775807"; with max 60000 the upper bound
     * becomes 60000.
     */
    private String getDurationCondition(long max, long min) {
        long maxS = videoMaxS == 0 ? Long.MAX_VALUE : videoMaxS;
        long calculateMaxDuration = max != 0 ? Math.min(maxS, max) : maxS;
        return String.format(Locale.CHINA, "%d <=%s duration and duration <= %d",
                Math.max(min, videoMinS),
                Math.max(min, videoMinS) == 0 ? "" : "=",
                calculateMaxDuration);
    }


    /**
     * 根据图片路径，返回该图片的目录文件名称
     *
     * @param path 图片的路径
     * @return 图片的目录文件名称
     */
    private static String getFolderName(String path) {
        // Returns the second-to-last path segment. A bare "a.jpg" has only one segment, so it
        // yields "" and splitFolder skips it.
        String name = "";
        if (!StringUtils.isNullOrEmpty(path)) {
            // 将图片的路径分割为单词数组
            String[] splits = path.split(File.separator);
            // 判断数组长度，不然会出现角标越界异常
            if (splits.length >= 2) {
                // 返回目录文件名称
                name = splits[splits.length - 2];
            }
        }

        return name;
    }

    /**
     * Linear search by bucket name; a missing bucket is created with an empty list and appended to
     * the given list.
     */
    private ImageBucket getFolder(String name, List<ImageBucket> folders) {
        if (!folders.isEmpty()) {
            int size = folders.size();
            for (int i = 0; i < size; i++) {
                ImageBucket folder = folders.get(i);
                if (name.equals(folder.bucketName)) {
                    return folder;
                }
            }
        }
        //没有就重新创建
        ImageBucket newFolder = new ImageBucket();
        newFolder.bucketName = name;
        newFolder.imageList = new ArrayList<>();
        folders.add(newFolder);
        return newFolder;
    }
}
