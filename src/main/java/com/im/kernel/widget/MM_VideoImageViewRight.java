/*
 * A RelativeLayout inflated from im_viv_video_right that holds an ImageView for the thumbnail and
 * a RingProgressBar. setImage follows the same order as MM_VideoImageView: local file, then JSON
 * thumbnail, then placeholder plus download. A local file whose chat.falg is "3" is drawn through
 * showUploadState instead, which shows the ring with chat.uploadProgress; every other path hides
 * the ring. The class's own RequestListener repositions the ring each time a thumbnail bitmap is
 * ready. currentUrl again stops repeat loads, except in the upload state, which reloads on every
 * call.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

public class MM_VideoImageViewRight extends RelativeLayout {


    /**
     * im_video receives every Glide load, and rpb_compress is the ring shown only in the upload
     * state.
     */
    private ImageView im_video;
    private RingProgressBar rpb_compress;

    private String currentUrl;

    public MM_VideoImageViewRight(Context context) {
        super(context);
        init();
    }
    public MM_VideoImageViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors after super, so all fields, including listener, are already
     * initialized. attachToRoot is true, so rootView is this layout.
     */
    public void init(){
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.im_viv_video_right, this, true);
        im_video = rootView.findViewById(R.id.im_video);
        rpb_compress = rootView.findViewById(R.id.rpb_compress);
        // The ring starts hidden until showUploadState makes it visible.
        rpb_compress.setVisibility(GONE);
    }

    public void setImage(IMChat chat) {
        IMUtilsLog.e("MM_VideoImageView", "setImage");
        // A false result means the local file is missing, so the thumbnail URL is tried next.
        if (!IMStringUtils.isNullOrEmpty(chat.dataname)) {
            if (showDataname(chat)) {
                return;
            }
        }
        try {
            if (!IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                // A parse failure is caught below and leads to the placeholder and download path.
                VideoMsgContent content = JSON.parseObject(chat.msgContent, VideoMsgContent.class);
                if (!IMStringUtils.isNullOrEmpty(content.thumbnail)) {
                    showUrl(content.thumbnail, getTime(chat));
                    return;
                }
            }
        } catch (Exception e) {
            IMUtilsLog.e("MM_VideoImageView", "setImage error====" + e.toString());
        }

        // Runs only when neither a local file nor a thumbnail URL was shown.
        showRes(getTime(chat));
        downloadVideo(chat);
    }

    /**
     * This method has no try/catch, so exceptions reach setImage's caller or the download
     * callback.
     */
    private boolean showDataname(IMChat chat) {
        IMUtilsLog.e("MM_VideoImageView", "showDataname");
        if (!chat.dataname.contains(File.separator)) {
            chat.dataname = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + chat.dataname;
        }
        IMUtilsLog.e("MM_VideoImageView", "showDataname=======" + chat.dataname);
        File imgFile = new File(chat.dataname);
        if (imgFile.exists()) {
            IMUtilsLog.e("MM_VideoImageView", "showDataname imgFile.exists");
            // When falg is "3", the file is drawn with the upload overlay and its progress;
            // otherwise it is drawn as a plain local thumbnail.
            if ("3".equals(chat.falg)) {
                showUploadState(ChatFileUtils.uriFromFile(imgFile), getTime(chat), chat.uploadProgress);
            } else {
                showUri(ChatFileUtils.uriFromFile(imgFile), getTime(chat));
            }
            return true;
        }
        return false;
    }

    private void downloadVideo(IMChat chat) {
        // On success, the path is saved to the chat and to the "dataname" column for this
        // messagekey, then redrawn through showDataname. A failure leaves the placeholder showing.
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
        // There is no empty check here, so chat.message must be non-null before indexOf is called.
        String outFile = ChatFileCacheManager.getInstance().getVideoPath() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
        String urlStr = chat.message;
        // Only text before the first ';' is the URL. For example, "v.mp4;a;12" downloads "v.mp4".
        if (chat.message.indexOf(";") > 0) {
            urlStr = chat.message.substring(0, chat.message.indexOf(";"));
        }
        IMUtilsLog.e("MM_VideoImageView", "downloadVideo====" + urlStr);
        new FilePostDown(backString).execute(urlStr, outFile);
    }

    private void showUrl(String url, String time) {
        IMUtilsLog.e("MM_VideoImageView", "showUrl====" + url);
        // A repeated URL skips the load, and a failed URL is not retried because currentUrl is
        // already set.
        if (!url.equals(currentUrl)) {
            this.currentUrl = url;
            Glide.with(getContext()).asBitmap()
                    .load(url)
                    .placeholder(R.drawable.zxchat_newicon_loadvideo)
                    .override(400, 400)
                    .transform(new RoundedCornersTransformationVideo(getContext(), time))
                    .skipMemoryCache(true)
                    .error(R.drawable.zxchat_newicon_loadvideo)
                    .listener(listener)
                    .into(im_video);
        }
        // Runs even when the load was skipped, so the ring is always hidden after this call.
        rpb_compress.setVisibility(GONE);
    }

    private void showUri(Uri uri, String time){
        IMUtilsLog.e("MM_VideoImageView", "showUri====" + uri);
        // Memory caching is left on for local files, unlike the thumbnail URL path.
        if (!uri.toString().equals(currentUrl)) {
            currentUrl = uri.toString();
            Glide.with(getContext()).asBitmap()
                    .load(uri)
                    .placeholder(R.drawable.zxchat_newicon_loadvideo)
                    .override(400, 400)
                    .transform(new RoundedCornersTransformationVideo(getContext(), time))
                    .skipMemoryCache(false)
                    .error(R.drawable.zxchat_newicon_loadvideo)
                    .listener(listener)
                    .into(im_video);
        }
        // Hides the ring when a file that was shown in the upload state is shown plainly again.
        rpb_compress.setVisibility(GONE);
    }

    private void showUploadState(Uri uri, String time, int progress){
        IMUtilsLog.e("MM_VideoImageView", "showUploadState====" + uri + "====" + progress);
        // The key changes with every progress value, for example 40 and then 41. It never matches
        // the plain URI string, so a later showUri for the same file reloads without the overlay.
        currentUrl = uri.toString() + progress;
        Glide.with(getContext()).asBitmap()
                .load(uri)
                .override(400, 400)
                .transform(new RoundedCornersTransformationVideoUp(getContext(), time, progress))
                .skipMemoryCache(false)
                .error(R.drawable.zxchat_newicon_loadvideo)
                .listener(listener)
                .into(im_video);

        // The ring is shown and updated at once, while the bitmap arrives later and the listener
        // then re-centers the ring.
        rpb_compress.setVisibility(VISIBLE);
        rpb_compress.setProgress(progress);
    }

    private void showRes(String time){
        IMUtilsLog.e("MM_VideoImageView", "showRes====");
        if (!"res".equals(currentUrl)) {
            currentUrl = "res";
            // No override is set, unlike the other loads.
            Glide.with(getContext()).asBitmap()
                    .load(R.drawable.zxchat_newicon_loadvideo)
                    .placeholder(R.drawable.zxchat_newicon_loadvideo)
                    .transform(new RoundedCornersTransformationVideo(getContext(), time))
                    .listener(listener)
                    .into(im_video);
        }
        rpb_compress.setVisibility(GONE);
    }

    // The duration is the second ';'-separated field of the video info.
    public String getTime(IMChat chat){
        // Unlike MM_VideoImageView, this version does not fall back to chat.message, so an empty
        // videoInfo gives an empty time.
        String time = "";
        String videoInfo = chat.videoInfo;

        if (!IMStringUtils.isNullOrEmpty(videoInfo)) {
            if (videoInfo.contains(";")) {
                String[] info = videoInfo.split(";");
                if (info != null && info.length > 1) {
                    int t  = 0;
                    try {
                        // A non-numeric field leaves t at 0, and convertDuration(0) still runs. A
                        // negative value gives an empty time.
                        t = Integer.valueOf(info[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (t >= 0) {
                        time = IMUtils.convertDuration(Integer.valueOf(t));
                    }
                }
            }
        }
        return time;
    }



    // Centers the progress ring over the loaded thumbnail.
    private RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {

        // Returning false lets Glide go on to show the error drawable.
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            // Uses the size of the delivered bitmap, which comes after override and transform. For
            // example, a 400x300 bitmap with a 100x100 ring gives topMargin 100 and rightMargin
            // 150.
            int imgHeight = resource.getHeight();
            int imgWidth = resource.getWidth();
            // LayoutParams resolves to RelativeLayout.LayoutParams because this class extends
            // RelativeLayout. The cast holds only if the ring's parent uses that type.
            LayoutParams layoutParams = (LayoutParams) rpb_compress.getLayoutParams();
            int tH = (imgHeight - layoutParams.height) / 2;
            int tW = (imgWidth - layoutParams.width) / 2;
            layoutParams.topMargin = tH;
            layoutParams.rightMargin = tW;
            rpb_compress.setLayoutParams(layoutParams);
            // Returning false lets Glide still place the bitmap into im_video.
            return false;
        }
    };
}
