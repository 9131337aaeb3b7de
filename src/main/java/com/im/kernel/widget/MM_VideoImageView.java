/*
 * Shows a thumbnail for a video chat message and passes the formatted duration to
 * RoundedCornersTransformationVideo. setImage tries three sources in order: a local video file
 * named by chat.dataname, then the thumbnail URL inside the JSON msgContent, and last a bundled
 * placeholder drawable while the video is downloaded. When a download succeeds, the callback
 * stores the new path in chat.dataname and in the chat database, then shows the local file.
 * currentUrl keeps the key of the last request, which is a URL, a file URI string or the literal
 * "res", so rebinding the same message does not restart a Glide load. The optional RequestListener
 * is attached to every load.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.im.core.entity.IMChat;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformationVideo;
import com.im.kernel.utils.RoundedCornersTransformationVideoUp;
import com.zalnelia.app.R;

import java.io.File;

public class MM_VideoImageView extends AppCompatImageView {
    private String currentUrl;

    public MM_VideoImageView(Context context) {
        super(context);
    }
    public MM_VideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before setImage to be attached to the loads it starts.
     */
    private RequestListener listener = null;
    public void setListener(RequestListener requestListener) {
        this.listener = requestListener;
    }

    /**
     * Can also be a URI string with the upload progress appended, once showUploadState has run.
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setImage(IMChat chat) {
        IMUtilsLog.e("MM_VideoImageView", "setImage");
        // The local file comes first, and a false result means the file does not exist, so the
        // thumbnail URL is tried next.
        if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
            if (showDataname(chat)) {
                return;
            }
        }
        try {
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                // A parse failure is caught below and falls through to the placeholder and
                // download path.
                VideoMsgContent content = JSON.parseObject(chat.msgContent, VideoMsgContent.class);
                if (!IMStringUtils.isNullOrEmpty(content.thumbnail)) {
                    showUrl(content.thumbnail, getTime(chat));
                    return;
                }
            }
        } catch (Exception e) {
            IMUtilsLog.e("MM_VideoImageView", "setImage error====" + e.toString());
        }

        // Reached only when neither a local file nor a thumbnail URL was shown.
        showRes(getTime(chat));
        downloadVideo(chat);
    }

    private boolean showDataname(IMChat chat) {
        try {
            IMUtilsLog.e("MM_VideoImageView", "showDataname");
            // A bare file name is resolved against the video cache folder, and chat.dataname is
            // changed in place so later calls see the full path.
            if (!chat.dataname.contains(File.separator)) {
                chat.dataname = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + chat.dataname;
            }
            IMUtilsLog.e("MM_VideoImageView", "showDataname=======" + chat.dataname);
            File imgFile = new File(chat.dataname);
            if (imgFile.exists()) {
                IMUtilsLog.e("MM_VideoImageView", "showDataname imgFile.exists");
                showUri(ChatFileUtils.uriFromFile(imgFile), getTime(chat));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reporting true on any exception makes setImage stop there, so neither the
            // placeholder nor a download is started.
            return true;
        }
        return false;
    }

    private void downloadVideo(IMChat chat) {
        // On success, the downloaded path is written to the chat and to the "dataname" column for
        // this messagekey, then shown through showDataname. A failure is ignored and the
        // placeholder stays.
        FileBackDataI backString = new FileBackDataI() {
            @Override
            public void onPostBack(String data, boolean isSuccess) {
                if (isSuccess) {
                    chat.dataname = data;
                    IMUtilsLog.e("MM_VideoImageView", "downloadVideo====data===" + data);
                    ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "dataname", chat.dataname);
                    showDataname(chat);
                }
            }
        };
        // message holds the video URL, optionally followed by ';' and the video info. For example,
        // "v.mp4;a;12" downloads "v.mp4". A ';' at index 0 is not treated as a separator, so the
        // whole message is used.
        if (!IMStringUtils.isNullOrEmpty(chat.message)) {
            // Each call asks createVideoFile for a new name in the video cache folder.
            String outFile = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
            String urlStr = chat.message;
            if (chat.message.indexOf(";") > 0) {
                urlStr = chat.message.substring(0, chat.message.indexOf(";"));
            }
            IMUtilsLog.e("MM_VideoImageView", "downloadVideo====" + urlStr);
            new FilePostDown(backString).execute(urlStr, outFile);
        }
    }

    private void showUrl(String url, String time) {
        try {
            IMUtilsLog.e("MM_VideoImageView", "showUrl====" + url);
            // A repeated thumbnail URL is skipped, and because currentUrl is not cleared when a
            // load fails, that URL is not retried either.
            if (!url.equals(currentUrl)) {
                this.currentUrl = url;
                // The memory cache is skipped here, but Glide's default disk caching still
                // applies.
                Glide.with(getContext()).asBitmap()
                        .load(url)
                        .placeholder(R.drawable.zxchat_newicon_loadvideo)
                        .override(400, 400)
                        .transform(new RoundedCornersTransformationVideo(getContext(), time))
                        .skipMemoryCache(true)
                        .error(R.drawable.zxchat_newicon_loadvideo)
                        .listener(listener)
                        .into(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUri(Uri uri, String time){
        IMUtilsLog.e("MM_VideoImageView", "showUri====" + uri);
        // The URI string is the key, so binding the same local file again does nothing.
        if (!uri.toString().equals(currentUrl)) {
            currentUrl = uri.toString();
            Glide.with(getContext()).asBitmap()
                    .load(uri)
                    .placeholder(R.drawable.zxchat_newicon_loadvideo)
                    .override(400, 400)
                    .transform(new RoundedCornersTransformationVideo(getContext(), time))
                    .error(R.drawable.zxchat_newicon_loadvideo)
                    .listener(listener)
                    .into(this);
        }
    }

    private void showUploadState(Uri uri, String time, int progress){
        IMUtilsLog.e("MM_VideoImageView", "showUploadState====" + uri + "====" + progress);
        // The key joins the URI with the progress, so a later showUri for the same file no longer
        // matches it and reloads. This method itself reloads on every call.
        currentUrl = uri.toString() + progress;
        Glide.with(getContext()).asBitmap()
                .load(uri)
                .override(400, 400)
                .transform(new RoundedCornersTransformationVideoUp(getContext(), time, progress))
                .skipMemoryCache(false)
                .error(R.drawable.zxchat_newicon_loadvideo)
                .listener(listener)
                .into(this);
    }

    private void showRes(String time){
        IMUtilsLog.e("MM_VideoImageView", "showRes====");
        // The literal "res" marks the placeholder, so repeat calls are skipped even if the
        // duration text has changed since the first load.
        if (!"res".equals(currentUrl)) {
            currentUrl = "res";
            Glide.with(getContext()).asBitmap()
                    .load(R.drawable.zxchat_newicon_loadvideo)
                    .placeholder(R.drawable.zxchat_newicon_loadvideo)
                    .transform(new RoundedCornersTransformationVideo(getContext(), time))
                    .listener(listener)
                    .into(this);
        }
    }

    // The duration is the second ';'-separated field of the video info.
    public String getTime(IMChat chat){
        // Stays empty when no usable duration is found.
        String time = "";
        String videoInfo = chat.videoInfo;
        // With no videoInfo, the text after the first ';' of message is used instead. For example,
        // "v.mp4;a;12" gives "a;12", whose second field is "12". With no ';' at all, indexOf
        // returns -1 and the whole message is used.
        if (IMStringUtils.isNullOrEmpty(videoInfo) && !IMStringUtils.isNullOrEmpty(chat.message)) {
            int index = chat.message.indexOf(";");
            videoInfo = chat.message.substring(index + 1);
        }

        if (!IMStringUtils.isNullOrEmpty(videoInfo)) {
            if (videoInfo.contains(";")) {
                String[] info = videoInfo.split(";");
                if (info != null && info.length > 1) {
                    int t  = 0;
                    try {
                        // Text that is not a number leaves t at 0, so convertDuration(0) still
                        // runs.
                        t = Integer.valueOf(info[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only a negative number leaves the time empty.
                    if (t >= 0) {
                        time = IMUtils.convertDuration(Integer.valueOf(t));
                    }
                }
            }
        }
        return time;
    }
}
