/*
 * Lets the user pick photos and/or videos from the device media store and returns the choice to
 * the calling screen. onCreate starts a GetAlbumTask thread with its own Looper and a
 * GatAlbumHandler, and the scan methods query MediaStore. Each row is checked on the thread pool,
 * which sends count messages back to that handler. The handler builds an all-files folder plus one
 * folder per bucket and passes sorted folder lists to ActivityHandler on the main thread. The main
 * thread fills the static files list and the adapters, and onClick or onActivityResult packs the
 * checked files into the result Intent.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.im.kernel.adapter.AlbumFileAdapter;
import com.im.kernel.adapter.AlbumFolderAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.AlbumFile;
import com.im.kernel.entity.AlbumFolder;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.SolvivoDialog;
import com.zalnelia.app.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图库
 */
public class ChatSelectAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView lv_select_album;
    View rl_nodata;
    View rl_mask;
    RecyclerView gv_select_pic;
    /**
     * Folder list shown by folderAdapter; ActivityHandler replaces its contents with each folder
     * batch, the all-files folder first.
     */
    ArrayList<AlbumFolder> folders = new ArrayList<AlbumFolder>();
    /**
     * Files of the folder being shown, backing fileAdapter; static, so it is reachable without an
     * instance, and onDestroy clears it.
     */
    public static ArrayList<AlbumFile> files = new ArrayList<AlbumFile>();
    TextView btn_sure;
    RelativeLayout rl_select_photo;
    AlbumFolderAdapter folderAdapter;
    AlbumFileAdapter fileAdapter;
    /**
     * Most files that may be checked at once; initView sets it to 1 for video mode and 6
     * otherwise.
     */
    private int SUM_NUM = 6;
    /**
     * Screen state: STATE_ALBUM, STATE_Files or STATE_NODATA, set only by toAlbum, toFiles and
     * showNoData.
     */
    private int current = -1;
    private static final int STATE_ALBUM = 0;
    private static final int STATE_Files = 1;
    private static final int STATE_NODATA = -1;
    /**
     * Number of checked files in picture and all-media modes; video mode tracks its single pick in
     * checkedVideoPosition instead.
     */
    private int count = 0;
    int screenWidth;
    /**
     * One of TYPE_PIC, TYPE_VIDEO or TYPE_ALL, read from the "type" extra; it chooses the scan
     * method, the selection rules and the result format.
     */
    private int type = 2;

    public static final int TYPE_PIC = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_ALL = 2;

    TextView tv_num_des;

    /**
     * Index in files of the one checked video, or -1 when none is checked.
     */
    private int checkedVideoPosition = -1;

    /**
     * Created during construction on the main thread, so it delivers folder batches and dialog
     * messages there.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Runs one existence check per media row; set to null on destroy, after which the scan methods
     * submit no more work.
     */
    ExecutorService cachedThreadPool;

    /**
     * Index in folders of the folder whose files are shown; ActivityHandler reloads files from
     * this index on every batch.
     */
    private int currentAlbum = 0;

    Dialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.zxchat_activity_select_album);
        getIntents();
        initView();
        showNoData();
        // Fixed size of twice the core count plus one, e.g. 4 cores give 9 threads for the file
        // checks.
        cachedThreadPool = Executors.newFixedThreadPool((Runtime.getRuntime().availableProcessors() * 2) + 1);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same lock as the synchronized scan methods, so the pool cannot be shut down and nulled
        // between their null check and execute.
        synchronized (this) {
            if (cachedThreadPool != null && !cachedThreadPool.isShutdown()) {
                cachedThreadPool.shutdownNow();
                cachedThreadPool = null;
            }
        }
        // Drops pending dialog and list updates, so nothing touches the views after destroy.
        handler.removeCallbacksAndMessages(null);
        // files is static, so it is emptied here rather than left holding the last folder's
        // entries.
        files.clear();
    }

    private void getIntents() {
        // Without the extra, both photos and videos are listed.
        type = getIntent().getIntExtra("type", TYPE_ALL);
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        lv_select_album = (ListView) this.findViewById(R.id.lv_select_album);
        rl_select_photo = (RelativeLayout) this.findViewById(R.id.rl_select_photo);
        rl_nodata = this.findViewById(R.id.rl_nodata);
        rl_mask = this.findViewById(R.id.rl_mask);
        gv_select_pic = (RecyclerView) this.findViewById(R.id.gv_select_pic);

        btn_sure = (TextView) this.findViewById(R.id.btn_sure);
        btn_sure.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        tv_num_des = (TextView) this.findViewById(R.id.tv_num_des);
        folderAdapter = new AlbumFolderAdapter(folders, this);
        // Cell size for a 4-column grid whose cells each lose 3 px per side to the item
        // decoration, e.g. 1080 px wide gives 1080 / 4 - 6 = 264.
        fileAdapter = new AlbumFileAdapter(files, this, type, new ChatAlbumFileClickListener(), screenWidth / 4 - 6);

        lv_select_album.setAdapter(folderAdapter);
        gv_select_pic.setHasFixedSize(true);
        gv_select_pic.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 3 px on every side, matching the 6 px taken off the cell size given to
                // fileAdapter.
                outRect.set(3, 3, 3, 3);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gv_select_pic.setLayoutManager(gridLayoutManager);
        gv_select_pic.setAdapter(fileAdapter);

        lv_select_album.setOnItemClickListener(this);
        btn_sure.setOnClickListener(this);
        // Sets the selection cap by mode; the count description stays hidden in every mode.
        switch (type) {
            case TYPE_PIC:
                SUM_NUM = 6;
                tv_num_des.setVisibility(View.GONE);
                break;
            case TYPE_VIDEO:
                SUM_NUM = 1;
                tv_num_des.setVisibility(View.GONE);
                break;
            default:
                SUM_NUM = 6;
                tv_num_des.setVisibility(View.GONE);
                break;
        }
    }

    private void initData() {
        // The scan runs off the main thread; results come back through handler as WHAT_START_TASK
        // and WHAT_STOP_TASK.
        new GetAlbumTask(this).start();
    }

    private void showDialog() {
        // Keeps the dialog so dissmissDialog can close it once the first folder batch arrives.
        processDialog = IMUtils.showProcessDialog(this, "正在加载");
    }

    private void dissmissDialog() {
        // Closes the dialog only while it is showing, so later batches find it null and do
        // nothing.
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    /**
     * Scan thread. It owns a Looper so that its GatAlbumHandler can gather results from the pool
     * threads on one thread, and it holds the activity through a SoftReference.
     */
    private static class GetAlbumTask extends Thread {
        /**
         * Bucket folders keyed by bucket display name, filled only on this task's looper thread.
         */
        Map<String, AlbumFolder> albumFolderMap = new HashMap<String, AlbumFolder>();
        AlbumFolder allFileFolder = new AlbumFolder();
        SoftReference<ChatSelectAlbumActivity> activityReference;
        GatAlbumHandler getAlbumHandler;

        GetAlbumTask(ChatSelectAlbumActivity activity) {
            this.activityReference = new SoftReference<ChatSelectAlbumActivity>(activity);
        }

        @Override
        public void run() {
            final ChatSelectAlbumActivity activity = activityReference.get();
            // Prepares this thread's Looper before the handler is created, so the handler is bound
            // to this thread and not to the main one.
            Looper.prepare();
            getAlbumHandler = new GatAlbumHandler(this);
            if (activity != null) {
                // Tells the main thread to show the loading dialog before any rows are read.
                Message message = activity.handler.obtainMessage(ActivityHandler.WHAT_START_TASK);
                activity.handler.sendMessage(message);

                allFileFolder.setChecked(true);
                allFileFolder.setName("相机胶卷");
                if (activity.type == TYPE_ALL) {
                    activity.scanAllFile(getAlbumHandler);
                } else if (activity.type == TYPE_PIC) {
                    activity.scanImageFile(getAlbumHandler);
                } else {
                    activity.scanVideoFile(getAlbumHandler);
                }
            }

            // Processes count and file messages until GatAlbumHandler quits the looper when the
            // scan is done or empty.
            Looper.loop();
        }

        /**
         * flag 1 sends only a copy of the all-files folder as a partial batch; flag 2 also adds
         * every bucket folder, each sorted, for the final batch.
         */
        private synchronized void sortFiles(int flag) {
            ChatSelectAlbumActivity activity = activityReference.get();
            if (activity != null) {
                ArrayList<AlbumFolder> folders = new ArrayList<AlbumFolder>();
                // Sorts in place, so AlbumFile must be Comparable. The main thread gets a copy of
                // the all-files folder, since this task keeps filling its own until the scan is
                // complete. The bucket folders are only sent then, when nothing changes them.
                Collections.sort(allFileFolder.getAlbumFiles());
                AlbumFolder allFiles = new AlbumFolder();
                allFiles.setName(allFileFolder.getName());
                allFiles.getAlbumFiles().addAll(allFileFolder.getAlbumFiles());
                folders.add(allFiles);
                // 2: scan finished, include every bucket folder
                if (flag == 2) {
                    for (Entry<String, AlbumFolder> entry : albumFolderMap.entrySet()) {
                        AlbumFolder folder = entry.getValue();
                        Collections.sort(folder.getAlbumFiles());
                        folders.add(folder);
                    }
                }
                // The list is handed to the main thread as the message object; this thread does
                // not touch it again after sending.
                Message message = activity.handler.obtainMessage(ActivityHandler.WHAT_STOP_TASK, folders);
                activity.handler.sendMessage(message);
            }
        }


    }

    /**
     * Runs on the GetAlbumTask looper and counts pool results against the row total to tell when
     * the scan is complete.
     */
    private static class GatAlbumHandler extends Handler {
        private static final int WHAT_TOTAL = 1;
        private static final int WHAT_INCREASE = 2;
        private static final int WHAT_REDUCE = 3;

        /**
         * total is the row count from the query; increase counts checks started and reduce counts
         * checks finished, skipped files included.
         */
        private int total = 0;
        private int increase = 0;
        private int reduce = 0;

        SoftReference<GetAlbumTask> getAlbumTask;

        GatAlbumHandler(GetAlbumTask task) {
            getAlbumTask = new SoftReference<GetAlbumTask>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_TOTAL:
                    // Arrives before any file message, since each scan method sends it before
                    // submitting rows to the pool.
                    total = (Integer) msg.obj;
                    if (total == 0) {
                        GetAlbumTask emptyTask = getAlbumTask.get();
                        if (emptyTask != null) {
                            // With no rows, the final batch is sent at once (WHAT_INCREASE equals
                            // 2, the full-list flag) and the looper stops.
                            emptyTask.sortFiles(WHAT_INCREASE);
                        }
                        getLooper().quit();
                    }
                    break;
                case WHAT_INCREASE:
                    // Each pool job sends this before its WHAT_REDUCE, so increase is never behind
                    // reduce when a REDUCE is handled.
                    increase++;
                    break;
                case WHAT_REDUCE:
                    // A null obj marks a file that is missing or unreadable; it still counts
                    // towards completion but is not listed.
                    reduce++;
                    GetAlbumTask task = getAlbumTask.get();
                    if (task != null) {

                        if (msg.obj != null) {
                            AlbumFile file = (AlbumFile) msg.obj;
                            task.allFileFolder.addAlbumFile(file);
                            // The same AlbumFile instance goes into both the all-files folder and
                            // its bucket folder, so its checked flag is shared between them.
                            AlbumFolder folder = task.albumFolderMap.get(file.getBucketName());
                            if (folder != null) {
                                folder.addAlbumFile(file);
                            } else {
                                folder = new AlbumFolder();
                                folder.setId(file.getBucketId());
                                folder.setName(file.getBucketName());
                                folder.addAlbumFile(file);
                                task.albumFolderMap.put(file.getBucketName(), folder);
                            }
                        }
                        // Done when every row has started and finished, e.g. total 3 completes on
                        // the third REDUCE; then the full list is sent and the looper stops.
                        if (total == increase && increase == reduce) {
                            task.sortFiles(WHAT_INCREASE);
                            getLooper().quit();
                        } else if (reduce == 90 || reduce % 90 == 0) {
                            task.sortFiles(WHAT_TOTAL);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Main-thread handler that shows and hides the loading dialog and installs folder batches; it
     * holds the activity softly and does nothing once it is gone.
     */
    private static class ActivityHandler extends Handler {
        public static final int WHAT_START_TASK = 1;
        public static final int WHAT_STOP_TASK = 2;

        SoftReference<ChatSelectAlbumActivity> activityReference;

        public ActivityHandler(ChatSelectAlbumActivity activity) {
            activityReference = new SoftReference<ChatSelectAlbumActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSelectAlbumActivity activity = activityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case WHAT_START_TASK:
                        if (activityReference.get() != null) {
                            activityReference.get().showDialog();
                        }
                        break;
                    case WHAT_STOP_TASK:
                        // The first batch, partial or final, ends the loading dialog.
                        activity.dissmissDialog();
                        ArrayList<AlbumFolder> folders = (ArrayList<AlbumFolder>) msg.obj;
                        // An empty or null list, or an empty all-files folder (every file is in
                        // it), leaves the screen in the no-data state.
                        if (folders != null && folders.size() > 0 && folders.get(0).getAlbumFiles().size() > 0) {
                            activity.folders.clear();
                            activity.folders.addAll(folders);

                            files.clear();
                            // Reloads the shown folder from the new batch, so partial updates
                            // replace the whole files list and drop any checked state held in old
                            // entries.
                            files.addAll(folders.get(activity.currentAlbum).getAlbumFiles());
                            activity.fileAdapter.notifyDataSetChanged();
                            activity.folderAdapter.notifyDataSetChanged();
                            // Switches to the grid only from the no-data or grid screens, so a
                            // user browsing the folder list is not moved.
                            if (activity.current == STATE_NODATA || activity.current == STATE_Files) {
                                activity.toFiles(folders.get(activity.currentAlbum).getName());
                            }
                        } else {
                            activity.showNoData();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Feeds one cursor's rows to the pool; scanAllFile runs one for images and one for videos at
     * the same time.
     */
    private class ReadFileTask extends Thread {
        Cursor cursor;
        GatAlbumHandler getAlbumHandler;

        boolean isVideo;

        ReadFileTask(GatAlbumHandler getAlbumHandler, Cursor cursor, boolean isVideo) {
            this.getAlbumHandler = getAlbumHandler;
            this.cursor = cursor;
            this.isVideo = isVideo;
        }

        @Override
        public void run() {
            super.run();
            // Each row becomes one pool job through the synchronized scan method, so the two
            // reader threads submit one at a time.
            while (cursor.moveToNext()) {
                if (isVideo) {
                    ascanVideoFile(getAlbumHandler, cursor.getString(cursor.getColumnIndex(IMAGES[0])), cursor.getString(cursor.getColumnIndex(VIDEOS[1])), cursor.getInt(cursor.getColumnIndex(VIDEOS[2])),
                            cursor.getString(cursor.getColumnIndex(VIDEOS[3])), cursor.getLong(cursor.getColumnIndex(VIDEOS[4])), cursor.getLong(cursor.getColumnIndex(VIDEOS[5])),
                            cursor.getLong(cursor.getColumnIndex(VIDEOS[6])), cursor.getString(cursor.getColumnIndex(VIDEOS[7])));
                } else {
                    ascanImageFile(getAlbumHandler, cursor.getString(cursor.getColumnIndex(IMAGES[0])), cursor.getString(cursor.getColumnIndex(IMAGES[1])), cursor.getInt(cursor.getColumnIndex(IMAGES[2])),
                            cursor.getString(cursor.getColumnIndex(IMAGES[3])), cursor.getLong(cursor.getColumnIndex(IMAGES[4])), cursor.getLong(cursor.getColumnIndex(IMAGES[5])));
                }
            }
            // The cursor is closed by this thread, which owns it once started.
            cursor.close();
        }
    }


    /**
     * Folder-list screen: hides the back button and the grid.
     */
    private void toAlbum() {
        current = STATE_ALBUM;
        setTitle("相机胶卷");
        setLeft("");
        baseLayout.ll_header_left.setVisibility(View.GONE);
        setRight1("取消");
        lv_select_album.setVisibility(View.VISIBLE);
        rl_select_photo.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.GONE);
    }

    /**
     * Grid screen titled with the folder name; the left header returns to the folder list through
     * onClick.
     */
    private void toFiles(String name) {
        current = STATE_Files;
        setTitle(name);
        setLeft("相册");
        baseLayout.ll_header_left.setVisibility(View.VISIBLE);
        setRight1("取消");
        lv_select_album.setVisibility(View.GONE);
        rl_select_photo.setVisibility(View.VISIBLE);
        rl_nodata.setVisibility(View.GONE);
    }

    /**
     * Initial and empty-result screen; it also refreshes the send button from count.
     */
    private void showNoData() {
        current = STATE_NODATA;
        setTitle("相机胶卷");
        setLeft("");
        baseLayout.ll_header_left.setVisibility(View.GONE);
        setRight1("取消");
        lv_select_album.setVisibility(View.GONE);
        rl_select_photo.setVisibility(View.GONE);
        rl_nodata.setVisibility(View.VISIBLE);
        // In picture and all-media modes rl_mask is shown while nothing is checked; in video mode
        // it stays hidden.
        if (type == TYPE_PIC || type == TYPE_ALL) {
            if (count > 0) {
                btn_sure.setText("发送(" + count + ")");
                rl_mask.setVisibility(View.GONE);
            } else {
                btn_sure.setText("发送");
                rl_mask.setVisibility(View.VISIBLE);
            }
        } else {
            btn_sure.setText("发送");
            rl_mask.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the result of the detail screen started with request code 135 from the file click
        // listener.
        if (Activity.RESULT_OK == resultCode) {
            // result 0 sends the checked files at once as a JSON "imagePaths" string; result 1
            // only updates count and the button from "selectedCount".
            int result = data.getIntExtra("result", 0);
            if (result == 0) {
                Intent intent = new Intent();
                ArrayList<AlbumFile> datas = new ArrayList<AlbumFile>();
                for (AlbumFile bean : files) {
                    if (bean.isChecked()) {
                        datas.add(bean);
                    }
                }
                intent.putExtra("imagePaths", JSON.toJSONString(datas));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (result == 1) {
                // The detail screen may have changed checked flags on the shared files entries, so
                // the adapter is refreshed below.
                count = data.getIntExtra("selectedCount", 0);
                tv_num_des.setText("已选" + count + "张  还可以添加" + (SUM_NUM - count) + "张");

                fileAdapter.notifyDataSetChanged();
                if (count > 0) {
                    btn_sure.setText("发送(" + count + ")");
                    rl_mask.setVisibility(View.GONE);
                } else {
                    btn_sure.setText("发送");
                    rl_mask.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // btn_sure builds the result from the checked entries in files; the header views go back
        // to the folder list or close the screen.
        if (v.getId() == R.id.btn_sure) {
            switch (type) {
                case TYPE_PIC:
                    // Picture mode returns plain paths as a string array list and does nothing
                    // while nothing is checked.
                    if (count > 0) {
                        Intent intent = new Intent();
                        ArrayList<String> paths = new ArrayList<String>();
                        for (AlbumFile bean : files) {
                            if (bean.isChecked()) {
                                paths.add(bean.getPath());
                            }
                        }

                        intent.putStringArrayListExtra("imagePaths", paths);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                case TYPE_VIDEO:
                    Intent intent = new Intent();
                    StringBuilder videoPathSizeTime = new StringBuilder();
                    // Video mode returns "path;size;duration", e.g. "/a.mp4;2048;15000", or an
                    // empty string when no video is checked.
                    if (checkedVideoPosition > -1 && files.get(checkedVideoPosition).isChecked()) {
                        videoPathSizeTime.append(files.get(checkedVideoPosition).getPath());
                        videoPathSizeTime.append(";");
                        videoPathSizeTime.append(files.get(checkedVideoPosition).getSize());
                        videoPathSizeTime.append(";");
                        videoPathSizeTime.append(files.get(checkedVideoPosition).getDuration());

                    }
                    // Video mode always finishes, even with no video picked.
                    intent.putExtra("videoPathSizeTime", videoPathSizeTime.toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case TYPE_ALL:
                    // All-media mode returns the checked AlbumFile objects as a JSON string under
                    // "imagePaths".
                    if (count > 0) {
                        intent = new Intent();
                        ArrayList<AlbumFile> files1 = new ArrayList<AlbumFile>();
                        for (AlbumFile bean : files) {
                            if (bean.isChecked()) {
                                files1.add(bean);
                            }
                        }

                        intent.putExtra("imagePaths", JSON.toJSONString(files1));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;

                default:
                    break;
            }
        } else if (v.getId() == R.id.ll_header_left) {
            // Back goes from the grid to the folder list only; on other screens it does nothing
            // here.
            if (current == STATE_Files) {
                toAlbum();
            }
        } else if (v.getId() == R.id.ll_header_right) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing a folder starts a fresh selection: count, the video pick and the button text
        // are reset before its files load.
        if (parent.getAdapter().equals(folderAdapter)) {
            files.clear();
            count = 0;
            checkedVideoPosition = -1;
            currentAlbum = position;
            tv_num_des.setText("已选" + count + "张  还可以添加" + (SUM_NUM - count) + "张");
            btn_sure.setText("发送");
            if (type == TYPE_PIC || type == TYPE_ALL) {
                rl_mask.setVisibility(View.VISIBLE);
            } else {
                rl_mask.setVisibility(View.GONE);
            }
            files.addAll(folders.get(position).getAlbumFiles());
            // Files are shared between the all-files folder and bucket folders, so flags checked
            // in another folder are cleared here.
            for (AlbumFile file : files) {
                file.setChecked(false);
            }
            fileAdapter.notifyDataSetChanged();
            toFiles(folders.get(position).getName());
        }
    }

    Dialog dialog;

    public void showTipsDialog() {
        // Says "photos" in picture and all-media modes and "videos" in video mode, with SUM_NUM as
        // the limit.
        dialog = new SolvivoDialog.Builder(this).setMessage("你最多只能选择" + SUM_NUM + (type == TYPE_PIC || type == TYPE_ALL ? "张照片" : "个视频")).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Column order used by the video readers: path, name, bucket id, bucket name, date added,
     * size, duration, resolution.
     */
    private static final String[] VIDEOS = {Media.DATA, Media.DISPLAY_NAME, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED, Media.SIZE, Media.DURATION, Media.RESOLUTION};

    /**
     * Column order used by the image readers: path, name, bucket id, bucket name, date added,
     * size.
     */
    private final String[] IMAGES = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE,};

    private void scanVideoFile(GatAlbumHandler getAlbumHandler) {
        ContentResolver cr = getContentResolver();
        String[] STORE_IMAGES = VIDEOS;
        String sortOrder = Media.DATE_ADDED + " DESC";
        // Newest first; the folders are sorted again later by AlbumFile's own ordering.
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, sortOrder);
        if (cursor != null) {
            // The row total must reach GatAlbumHandler before any row job so completion can be
            // judged.
            Message message = getAlbumHandler.obtainMessage(GatAlbumHandler.WHAT_TOTAL, cursor.getCount());
            getAlbumHandler.sendMessage(message);
            while (cursor.moveToNext()) {
                ascanVideoFile(getAlbumHandler, cursor.getString(cursor.getColumnIndex(IMAGES[0])), cursor.getString(cursor.getColumnIndex(VIDEOS[1])), cursor.getInt(cursor.getColumnIndex(VIDEOS[2])),
                        cursor.getString(cursor.getColumnIndex(VIDEOS[3])), cursor.getLong(cursor.getColumnIndex(VIDEOS[4])), cursor.getLong(cursor.getColumnIndex(VIDEOS[5])),
                        cursor.getLong(cursor.getColumnIndex(VIDEOS[6])), cursor.getString(cursor.getColumnIndex(VIDEOS[7])));
            }
            cursor.close();
        } else {
            // A null cursor is reported as zero rows, which sends an empty final batch and stops
            // the scan looper.
            getAlbumHandler.sendMessage(getAlbumHandler.obtainMessage(GatAlbumHandler.WHAT_TOTAL, 0));
        }
    }

    private void scanImageFile(GatAlbumHandler getAlbumHandler) {
        ContentResolver cr = getContentResolver();
        String[] STORE_IMAGES = IMAGES;
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, sortOrder);
        if (cursor == null) {
            getAlbumHandler.sendMessage(getAlbumHandler.obtainMessage(GatAlbumHandler.WHAT_TOTAL, 0));
            return;
        }
        // Rows are submitted on this thread, which is the GetAlbumTask thread before it enters its
        // loop.
        Message message = getAlbumHandler.obtainMessage(GatAlbumHandler.WHAT_TOTAL, cursor.getCount());
        getAlbumHandler.sendMessage(message);
        while (cursor.moveToNext()) {
            ascanImageFile(getAlbumHandler, cursor.getString(cursor.getColumnIndex(IMAGES[0])), cursor.getString(cursor.getColumnIndex(IMAGES[1])), cursor.getInt(cursor.getColumnIndex(IMAGES[2])),
                    cursor.getString(cursor.getColumnIndex(IMAGES[3])), cursor.getLong(cursor.getColumnIndex(IMAGES[4])), cursor.getLong(cursor.getColumnIndex(IMAGES[5])));
        }
        cursor.close();
    }

    private void scanAllFile(GatAlbumHandler getAlbumHandler) {
        ContentResolver cr = getContentResolver();
        String[] VIDEO = VIDEOS;
        String videoOrder = Media.DATE_ADDED + " DESC";
        Cursor videos = cr.query(Media.EXTERNAL_CONTENT_URI, VIDEO, null, null, videoOrder);

        String[] IMAGE = IMAGES;
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor images = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE, null, null, sortOrder);
        // If either query fails, neither cursor is read and the scan ends as empty.
        if (images == null || videos == null) {
            getAlbumHandler.sendMessage(getAlbumHandler.obtainMessage(GatAlbumHandler.WHAT_TOTAL, 0));
            return;
        }
        // The total covers both media kinds, e.g. 120 images and 30 videos give 150 results to
        // wait for.
        Message message = getAlbumHandler.obtainMessage(GatAlbumHandler.WHAT_TOTAL, images.getCount() + videos.getCount());
        getAlbumHandler.sendMessage(message);

        // The two cursors are read on separate threads, so rows from both reach the pool
        // interleaved.
        new ReadFileTask(getAlbumHandler, images, false).start();
        new ReadFileTask(getAlbumHandler, videos, true).start();

    }

    /**
     * Submits one video check to the pool; synchronized on the activity so it cannot run while
     * onDestroy shuts the pool down.
     */
    private synchronized void ascanVideoFile(final GatAlbumHandler getAlbumHandler, final String path, final String name, final int bucketId, final String bucketName, final long addDate, final long size,
                                final long duration, final String resolution) {
        if (cachedThreadPool == null) return;
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Counts the start before the file check so that increase is always ahead of or
                // equal to reduce.
                getAlbumHandler.sendEmptyMessage(GatAlbumHandler.WHAT_INCREASE);
                File file = new File(path);
                // Missing or unreadable files send an empty REDUCE and are left out of every
                // folder.
                if (!file.exists() || !file.canRead()) {
                    getAlbumHandler.sendEmptyMessage(GatAlbumHandler.WHAT_REDUCE);
                    return;
                }

                AlbumFile bean = new AlbumFile();
                bean.setPath(path);
                bean.setName(name);
                bean.setBucketId(bucketId);
                bean.setBucketName(bucketName);
                bean.setAddDate(addDate);
                bean.setSize(size);
                bean.setDuration(duration);
                bean.isVideo = true;
                int width = 0;
                int height = 0;
                // Resolution is "WIDTHxHEIGHT", e.g. "1920x1080" gives width 1920 and height 1080;
                // without an "x" both stay 0.
                if (!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
                    String[] resolutions = resolution.split("x");
                    width = Integer.valueOf(resolutions[0]);
                    height = Integer.valueOf(resolutions[1]);
                }
                bean.setWidth(width);
                bean.setHeight(height);

                Message message = getAlbumHandler.obtainMessage();
                message.what = GatAlbumHandler.WHAT_REDUCE;
                message.obj = bean;
                getAlbumHandler.sendMessage(message);
            }
        });
    }

    /**
     * Submits one image check to the pool under the same lock and message order as ascanVideoFile,
     * with no duration or size fields for width and height.
     */
    private synchronized void ascanImageFile(final GatAlbumHandler getAlbumHandler, final String path, final String name, final int bucketId, final String bucketName, final long addDate, final long size) {
        if (cachedThreadPool == null) return;
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getAlbumHandler.sendEmptyMessage(GatAlbumHandler.WHAT_INCREASE);
                File file = new File(path);
                if (!file.exists() || !file.canRead()) {
                    getAlbumHandler.sendEmptyMessage(GatAlbumHandler.WHAT_REDUCE);
                    return;
                }

                AlbumFile bean = new AlbumFile();
                bean.setPath(path);
                bean.setName(name);
                bean.setBucketId(bucketId);

                bean.setBucketName(bucketName);
                bean.setAddDate(addDate);
                bean.setSize(size);
                bean.isVideo = false;
                Message message = getAlbumHandler.obtainMessage();
                message.what = GatAlbumHandler.WHAT_REDUCE;
                message.obj = bean;
                getAlbumHandler.sendMessage(message);
            }
        });
    }

    /**
     * Grid callbacks: picture and all-media modes open a preview and toggle checks up to SUM_NUM;
     * video mode keeps exactly one or no checked video.
     */
    private class ChatAlbumFileClickListener implements AlbumFileAdapter.AlbumFileClickListener {
        @Override
        public void onItemClick(int position) {
            if (type == TYPE_PIC || type == TYPE_ALL) {
                //预览
                ChatSelectAlbumDetailActivity.start(ChatSelectAlbumActivity.this, position, count, 135);
            } else if (type == TYPE_VIDEO) {
                // Tapping the checked video clears it; tapping another checks it and unchecks the
                // previous one.
                if (files.get(position).isChecked()) {
                    checkedVideoPosition = -1;
                    files.get(position).setChecked(false);
                } else {
                    files.get(position).setChecked(true);
                    if (checkedVideoPosition > -1) {
                        files.get(checkedVideoPosition).setChecked(false);
                    }
                    checkedVideoPosition = position;
                }
                fileAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Toggles a file's check in picture and all-media modes; video mode ignores this callback.
         */
        @Override
        public void onSelectClick(int position) {
            if (type == TYPE_PIC || type == TYPE_ALL) {
                if (files.get(position).isChecked()) {
                    // count does not go below 0 even if a checked entry was not counted.
                    count = count > 0 ? --count : 0;
                    files.get(position).setChecked(false);
                    tv_num_des.setText("已选" + count + "张  还可以添加" + (SUM_NUM - count) + "张");
                } else {
                    // At the cap, e.g. the 7th pick with SUM_NUM 6, nothing is checked and the
                    // limit dialog is shown instead.
                    if (count < SUM_NUM) {
                        count++;
                        files.get(position).setChecked(true);
                        tv_num_des.setText("已选" + count + "张  还可以添加" + (SUM_NUM - count) + "张");
                    } else {
                        showTipsDialog();
                    }
                }

                if (count > 0) {
                    btn_sure.setText("发送(" + count + ")");
                    rl_mask.setVisibility(View.GONE);
                } else {
                    btn_sure.setText("发送");
                    rl_mask.setVisibility(View.VISIBLE);
                }

                fileAdapter.notifyDataSetChanged();
            }
        }
    }
}
