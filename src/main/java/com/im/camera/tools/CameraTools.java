/*
 * Static helpers for picking and previewing media. They keep a shared list of album items, show
 * short toasts, encode a selection as JSON, ask the media store to rescan a file and clear Glide's
 * memory cache. They also load a local image, a remote image or a video's first frame into either
 * a plain ImageView or a subsampling large-image view, and start local video playback. The only
 * state is tImagesList, a single static mutable list, so whichever screen fills it last decides
 * what the other screen reads.
 */
package com.im.camera.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.im.camera.pictures.entity.ImageItem;
import com.im.camera.videoview.ChatVideoPlayActivity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册、拍摄与预览界面共用的工具。
 */
public class CameraTools {

    /** 相册当前展示的条目，在相册页和大图预览页之间共享 */
    public static final List<ImageItem> tImagesList = new ArrayList<ImageItem>();

    /**
     * A null context is skipped quietly, so callers in teardown paths need no check of their own.
     */
    public static void toast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** 选中的条目以 JSON 数组返回给调用方（对方用 JSON.parseArray(.., ImageItem.class) 读取） */
    public static String getIntentString(List<ImageItem> items) {
        // Null and empty selections both give the empty string rather than "[]". The receiver has
        // to test for an empty string before parsing.
        if (items == null || items.isEmpty()) {
            return "";
        }
        return JSON.toJSONString(items);
    }

    /** 通知媒体库扫描新文件，使其出现在相册中 */
    public static void RefreshPhotoSystemAlbum(String fileName) {
        // The scan uses the application context from ChatManager, so it does not depend on any
        // Activity staying alive. The MIME types and callback are null, so the file's type is
        // inferred from the file itself.
        Context context = ChatManager.getInstance().getImInterfaces().getApplication();
        MediaScannerConnection.scanFile(context, new String[]{fileName}, null, null);
    }

    /** 加载本地图片或视频首帧到 ImageView；isVideo 时 url 为文件路径 */
    public static void setImagUrl(Context context, String url, ImageView imageView, boolean isVideo) {
        if (imageView == null || context == null) {
            return;
        }
        // Glide refuses to start a load for a destroyed Activity, so such calls return before
        // building a request.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(R.drawable.zxchat_newicon_loadpic)
                .error(R.drawable.zxchat_newicon_loadpic);
        // An empty url shows the placeholder straight away, without a Glide request.
        if (IMStringUtils.isNullOrEmpty(url)) {
            imageView.setImageResource(R.drawable.zxchat_newicon_loadpic);
            return;
        }
        // For a video the path is wrapped as a file Uri, so Glide decodes a frame from the video
        // file. Image strings are passed as they are.
        Object model = isVideo ? Uri.fromFile(new File(url)) : url;
        Glide.with(context).load(model).apply(options).into(imageView);
    }

    /** 在大图控件中显示本地图片（"file://"）、网络图片或视频首帧（isVideo 时 url 为文件路径） */
    public static void setImagUrl(Context context, String url, final SubsamplingScaleImageView imageView, boolean isVideo) {
        if (imageView == null || context == null) {
            return;
        }
        if (IMStringUtils.isNullOrEmpty(url)) {
            imageView.setImage(ImageSource.resource(R.drawable.zxchat_newicon_loadpic));
        } else if (isVideo) {
            // The frame is extracted synchronously on the calling thread. A null result, for
            // example from an unreadable file, falls back to the placeholder.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
            imageView.setImage(frame != null ? ImageSource.bitmap(frame) : ImageSource.resource(R.drawable.zxchat_newicon_loadpic));
        } else if (url.startsWith("file://")) {
            imageView.setImage(ImageSource.uri(url));
        } else {
            // The destroyed-Activity check is only needed here, because this is the only branch
            // that uses Glide.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            // The image is fetched as a File rather than a Bitmap, so the subsampling view can
            // decode it in tiles from disk.
            Glide.with(context).asFile().load(url).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                    imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    imageView.setImage(ImageSource.resource(R.drawable.zxchat_newicon_loadpic));
                }

                // Nothing is released here; the view holds its own decoded image, not a Glide
                // resource.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /** 离开相册时释放图片内存缓存 */
    public static void clearImageCache(Context context) {
        // Only the memory cache is cleared; the disk cache stays. Glide requires this call on the
        // main thread.
        Glide.get(context).clearMemory();
    }

    /** 播放本地视频（预览页中点击视频） */
    public static void playLocalVideos(Activity activity, String path, Intent intent, int requestCode) {
        // A caller-supplied intent is used as it is, and path is then ignored. Otherwise the
        // default player starts with path under "videoFileName" and an empty "videoInfo".
        if (intent == null) {
            intent = new Intent(activity, ChatVideoPlayActivity.class).putExtra("videoFileName", path).putExtra("videoInfo", "");
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
