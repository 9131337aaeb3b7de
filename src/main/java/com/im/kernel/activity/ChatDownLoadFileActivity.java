/*
 * Downloads a file attached to a chat message and opens it. initData reads the file name, URL,
 * size, MIME type and IMChat from the Intent and shows a start button. A tap runs a FilePostDown
 * task into the video cache directory, after checking that the target path stays inside that
 * directory. On success the callback stores the local name on the chat record and in the database,
 * notifies SendChatManager observers and starts a viewer; hasOpenfile then makes onResume close
 * the page when the user comes back. Cancel or a failed download resets the layout to the start
 * state, while the header back action cancels the task and finishes.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.im.core.entity.IMChat;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.message.SendChatManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ChatDownLoadFileActivity extends BaseActivity {
    /**
     * ll_download is the start button and ll_downloadstart the progress area; exactly one of them
     * is visible at a time.
     */
    private LinearLayout         ll_download, ll_downloadstart;
    private Context              mContext;
    private ProgressBar          sendfile_pb;
    private ImageView            sendfile_cancel, sendfile_downloadicon;
    private TextView             sendfile_filename, sendfile_downloadcur, sendfile_downloadtol, filename_total;
    /**
     * 文件的MIME类型
     */
    private String               mimetype;
    private String               filename;
    private String               url;
    private String               size;
    /**
     * A new task is made on each start tap; it stays null until the first one.
     */
    private FilePostDown filedownload;

    /**
     * Cache directory plus the raw file name; checked with isInsideDir before use.
     */
    private String               path;
    private IMChat               chat;
    /**
     * Set once the viewer has been started; onResume reads it.
     */
    private boolean              hasOpenfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_downloadfile);
        // initView must run first, since initData writes into the views it looks up.
        initView();
        initData();

    }

    private void initData() {
        mContext = this;
        filename = getIntent().getStringExtra("filename");
        // The file name is joined unchanged; onClick checks that the resolved path lies inside the
        // cache directory before any download.
        path = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + filename;
        chat = (IMChat) getIntent().getSerializableExtra("chat");
        url = getIntent().getStringExtra("url");
        size = getIntent().getStringExtra("size");
        mimetype = getIntent().getStringExtra("mimetype");
        setTitle(filename);
        sendfile_filename.setText(filename);

        ll_downloadstart.setVisibility(View.GONE);
        ll_download.setVisibility(View.VISIBLE);
        ChatFileUtils.setFileSebdIcon(sendfile_downloadicon, mimetype);
        // size must be a decimal byte count, because Long.parseLong throws on null or non-numeric
        // text.
        filename_total.setText(ChatFileUtils.formetFileSize(Long.parseLong(size)));
        sendfile_downloadtol.setText(ChatFileUtils.formetFileSize(Long.parseLong(size)));
        // The activity is the click listener, and onClick tells the two views apart by id.
        ll_download.setOnClickListener(this);
        sendfile_cancel.setOnClickListener(this);
        sendfile_cancel.setVisibility(View.GONE);
    }/**
     * 文件下载完毕后的回调函数给出
     */
    FileBackDataI fileBackDataI = new FileBackDataI() {

        @Override
        public void onPostBack(String data, boolean isTrue) {
            // data serves both as the stored dataname and as the path handed to openFile; isTrue
            // tells whether the download succeeded.
            IMUtilsLog.e("ChatDownload", "onPostBack: data = " + data);
            sendfile_cancel.setVisibility(View.GONE);
            ll_downloadstart.setVisibility(View.GONE);
            if (isTrue) {
                //保存本地dataname到数据库中
                chat.dataname = data;
                // The stored record is found by messagekey; observers then get a map with status,
                // messagekey and dataname.
                ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", data);

                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("status", "downloadFileSucceed");
                hashMap.put("messagekey", chat.messagekey);
                hashMap.put("dataname", chat.dataname);
                SendChatManager.getInstance().notifyObservers(hashMap);
                openFile(data);
                // Set after the viewer starts, so the next onResume, when the user returns, closes
                // this page.
                hasOpenfile = true;
            } else {
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                ll_download.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.ll_download) {
            // Compared by canonical path, so a name with .. segments that leaves the cache
            // directory stops here and is shown as a download failure.
            if (!isInsideDir(ChatFileCacheManager.getInstance().getVideoPath(), path)) {
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            ll_download.setVisibility(View.GONE);
            sendfile_cancel.setVisibility(View.VISIBLE);
            ll_downloadstart.setVisibility(View.VISIBLE);
            // FilePostDown gets the progress bar and the current-size text to update, and takes
            // url, path and filename as execute arguments.
            filedownload = new FilePostDown(fileBackDataI, sendfile_pb, sendfile_downloadcur);
            filedownload.execute(new String[]{url, path, filename});
        } else if (i == R.id.sendfile_cancel) {
            if (filedownload != null) {
                // Cancels the running task if one was started, then shows the start button again.
                filedownload.cancel(true);
            }
            ll_download.setVisibility(View.VISIBLE);
            ll_downloadstart.setVisibility(View.GONE);
            sendfile_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleHeaderEventlift() {
        if (filedownload != null) {
            filedownload.cancel(true);
        }
        ll_download.setVisibility(View.VISIBLE);
        ll_downloadstart.setVisibility(View.GONE);
        finish();
    }

    /**
     * The separator is added to the base, so a sibling such as /cache/video2/x is not counted as
     * inside /cache/video. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void openFile(String filepath) {
        // With no MIME type from the Intent, one is guessed from the file name; if that also fails
        // the user is told no app can open it.
        if (IMStringUtils.isNullOrEmpty(mimetype)) {
            mimetype = IMUtils.getMimeTypeFromUrl(filename);
        }
        if (IMStringUtils.isNullOrEmpty(mimetype)) {
            IMUtils.showToast(this, "本地没有可打开该文件的应用");
            return;
        }
        try {

            File filedown = new File(filepath);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Read permission is granted on the uri from ChatFileUtils.uriFromFile; any exception,
            // such as no matching app, shows the same toast.
            intent.setDataAndType(ChatFileUtils.uriFromFile(filedown), mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            IMUtils.showToast(this, "本地没有可打开该文件的应用");
            return;
        }
    }

    private void initView() {
        filename_total = (TextView) findViewById(R.id.filename_total);
        sendfile_downloadcur = (TextView) findViewById(R.id.sendfile_downloadcur);
        sendfile_downloadtol = (TextView) findViewById(R.id.sendfile_downloadtol);
        sendfile_filename = (TextView) findViewById(R.id.sendfile_filename);
        ll_downloadstart = (LinearLayout) findViewById(R.id.ll_downloadstart);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        ll_download.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        sendfile_pb = (ProgressBar) findViewById(R.id.sendfile_pb);
        sendfile_cancel = (ImageView) findViewById(R.id.sendfile_cancel);
        sendfile_downloadicon = (ImageView) findViewById(R.id.sendfile_downloadicon);
    }

    // 文件已打开后回到此页面时关闭页面
    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after the viewer opened closes the page instead of showing the finished
        // download again.
        if (hasOpenfile)
            finish();
    }
}
