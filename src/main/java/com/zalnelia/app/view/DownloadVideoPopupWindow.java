/*
 * Shows a full-screen popup that downloads one video as soon as it is shown. It draws the
 * percentage in a round progress bar, and on success it adds the file to the gallery and closes.
 * FileDownloader reports back through the DownloadListener2 callbacks, which store sizes and post
 * message codes 1 (progress), 2 (done) and 3 (failed) to the handler, and all widget work happens
 * there. Every dismissal, whether from the close button or after success, cancels the HTTP request
 * for the same URL. Progress messages need onTotalSize to have stored a nonzero total first.
 */
package com.zalnelia.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.util.FileListUtils;
import com.zalnelia.app.base.util.StoragePaths;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.RoundProgressBar;
import com.zalnelia.app.download.DownloadListener2;
import com.zalnelia.app.download.FileDownloader;

import java.io.File;

public class DownloadVideoPopupWindow extends PopupWindow implements DownloadListener2{
    View contentView;
    private ImageView closeButton;
    Context context;
    private RoundProgressBar progressBar;
    private String videoUrl;
    private long downloadedSize;
    private long totalSize;
    private boolean resumeDownload = true;


    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructed this popup.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message is dropped if the thread handling it has its interrupted flag set.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (progressBar != null) {
                        // Multiplies before dividing in long arithmetic, so small ratios are not
                        // cut to 0. For example, 512 bytes of 2048 gives 51200 / 2048 = 25.
                        progressBar.setProgress((int) (downloadedSize * 100 / totalSize));
                    }
                    break;
                case 2:
                    ToastUtil2.showToastShort(context, "视频已保存至系统相册");
                    // Closing here also runs the overridden dismiss, which calls cancelByUrl on
                    // the finished URL.
                    dismiss();
                    break;
                case 3:
                    // Only a toast is shown; the popup stays open until the user closes it.
                    ToastUtil2.showToastShort(context, "下载失败！");
                    break;

                default:
                    break;
            }
        }
    };


    public DownloadVideoPopupWindow(Context context, final String videoUrl, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.videoUrl = videoUrl;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_downloadvideo, null);

        progressBar = (RoundProgressBar) contentView.findViewById(R.id.roundprogressbar);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_downloadclose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil2.showToastShort(DownloadVideoPopupWindow.this.context, "已取消");
                // Cancels before dismissing; dismiss then cancels the same URL a second time.
                HttpUtils.getInstance().cancelByUrl(videoUrl);
                dismiss();
            }
        });

        // The popup covers the whole screen with no clipping, and the later
        // setOutsideTouchable(false) call is the one that takes effect.
        this.setContentView(contentView);
        this.setOutsideTouchable(true);
        this.setClippingEnabled(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setOutsideTouchable(false);
        // ARGB with alpha 0x4d (77 of 255), which is roughly 30% opaque black over the screen
        // behind.
        this.setBackgroundDrawable(new ColorDrawable(0x4d000000));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        try {
            // Starts the download only after the window is on screen, with this popup as the
            // listener. It always passes resumeDownload, which stays true, and saves into
            // StoragePaths.VIDEO_DIR.
            FileDownloader.getInstance().download(ZalneLiaApp.getAppContext(), videoUrl, new File(StoragePaths.VIDEO_DIR), this, resumeDownload);
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous exception from starting the download is reported like an asynchronous
            // failure, as toast 3.
            onFailure();
        }

    }

    @Override
    public void update() {
        // On API 24 (Android 7.0) the no-argument update is skipped; every other version updates
        // normally.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            super.update();
        }
    }

    @Override
    public void dismiss(){
        super.dismiss();
        HttpUtils.getInstance().cancelByUrl(videoUrl);
    }

    @Override
    public void onProgress(int progress) {
        // Treated as a byte count, not a percent, because handleMessage divides it by totalSize.
        downloadedSize = progress;
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onComplete(File file) {
        // The gallery insert runs on the callback's thread, before the success message is posted.
        FileListUtils.insertToGallery(context, file);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public void onError(){

    }

    @Override
    public void onFailure() {
        // Only posts code 3; the failure toast is shown from the handler.
        handler.sendEmptyMessage(3);

    }
}
