/*
 * Shows a picked image (the serializable "pic" extra) in a square view as wide as the screen, and
 * when the header's right button is pressed uploads it and saves it as a custom expression. If the
 * file is a GIF, setImage decodes its first frame to a PNG during preview, and two uploads then
 * run in a chain: the GIF first, then that PNG. Other images are compressed, and the one uploaded
 * URL is used for both addExpression URLs. The shared dialog field is cancelled in each failure
 * callback and in both addExpression outcomes; only success sets RESULT_OK and finishes.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.im.camera.pictures.entity.ImageItem;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.ExpressionEntity;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.manager.image.ImageUtils;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.CheckImgFormatUtils;
import com.im.kernel.utils.CustomExpressionUtils;
import com.im.kernel.utils.GifDecoder;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class IMCustomExpressionPreviewActivity extends BaseActivity {
    /**
     * Screen width in pixels, read in onCreate before initData so the preview can be sized as a
     * square.
     */
    int screenWidth;
    private ImageView iv_expression;
    private ImageItem imageItem;
    private boolean isGIf;
    /**
     * Written only in setImage, after the first GIF frame is decoded and saved; the second GIF
     * upload reads it.
     */
    private String gifFirstFramePath;
    /**
     * While true, the next successful GIF upload callback is for the GIF itself; after that it
     * becomes false, so the next one is for the first-frame PNG.
     */
    private boolean isUploadGif = true;
    /**
     * Keeps the GIF's URL from the first upload until the second upload's callback passes it on.
     */
    private String gifUrl;
    /**
     * One dialog is shared by all upload and addExpression callbacks, which cancel it when it is
     * showing.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_imcustom_expression_preview);
        setTitle("");
        // Pressing this right header button leads to handleHeaderEventRight1.
        setRight1("使用");
        DisplayMetrics dm = new DisplayMetrics();
        ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        initView();
        initData();
    }

    private void initView() {
        iv_expression = (ImageView) findViewById(R.id.iv_expression);
    }

    /**
     * URI string of the picked file, which setImage loads.
     */
    String path;

    private void initData() {
        imageItem = (ImageItem) getIntent().getSerializableExtra("pic");
        // The view's height is set to its width (screen width), so the preview is square whatever
        // the image's aspect ratio.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_expression.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        iv_expression.setLayoutParams(params);
        // With no item, an empty path or a missing file, nothing is loaded and isGIf stays false.
        if (imageItem != null && !IMStringUtils.isNullOrEmpty(imageItem.path)) {
            File file = new File(imageItem.path);
            if (file.exists()) {
                // Must be set before setImage, which branches on it to decide whether to extract a
                // first frame.
                isGIf = CheckImgFormatUtils.is(".gif", new File(imageItem.path));
                path = ChatFileUtils.uriFromFile(file).toString();
                setImage(iv_expression, path, R.drawable.zxchat_newicon_loadpic);
            }
        }
    }

    @Override
    protected void handleHeaderEventRight1(View v) {
        super.handleHeaderEventRight1(v);
        if (isGIf) {
            // GIFs above 1024 * 1024 (1,048,576) by getImageSize are refused with a toast, and no
            // dialog or upload starts.
            if (ImageUtils.getImageSize(imageItem.path) > 1024 * 1024) {
                IMUtils.showToast("图片过大，无法添加");
            } else {
                dialog = IMUtils.showProcessDialog(mContext);
                // Reset on each press so a retry starts again with the GIF upload.
                isUploadGif = true;
                uploadGifImg(imageItem.path);
            }

        } else {
            String imCacheDir = ChatFileCacheManager.getInstance().getImOtherImageCacheDir();
            String compressPath = IMMessageController.compressPic(imageItem.path, imCacheDir, 300);
            // If compression returns an empty path, nothing is uploaded and no dialog is shown.
            if (!IMStringUtils.isNullOrEmpty(compressPath)) {
                Uri uri = ChatFileUtils.uriFromFile(new File(compressPath));
                int width = 0;
                int height = 0;
                try {
                    // The bitmap is decoded only for its size; if decoding throws, width and
                    // height stay 0 and the upload goes on anyway.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(IMManager.getInstance().getImInterfaces().getApplication().getContentResolver(), uri);
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                uploadImg(compressPath, width, height);
            }
        }
    }

    private void uploadImg(String imgPath, final int width, final int height) {
        // For the non-GIF path the dialog is shown here; the GIF path shows it before calling
        // uploadGifImg.
        dialog = IMUtils.showProcessDialog(mContext);
        IMMessageController.uploadFile(imgPath, new FileBackDataI() {
            @Override
            public void onPostBack(String imgUrl, boolean isSucceed) {
                if (isSucceed) {
                    // A static image has no separate preview, so the same URL fills both the GIF
                    // and image slots.
                    addExpression(imgUrl, imgUrl, width, height);
                } else {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
    }

    private void uploadGifImg(String imgPath) {
        IMMessageController.uploadFile(imgPath, new FileBackDataI() {
            @Override
            public void onPostBack(String imgUrl, boolean isSucceed) {
                if (isSucceed) {
                    // Trace: the first success stores the GIF's URL and uploads the saved first
                    // frame; the second success has that PNG's URL in imgUrl.
                    if (isUploadGif) {
                        gifUrl = imgUrl;
                        uploadGifImg(gifFirstFramePath);
                        isUploadGif = false;
                    } else {
                        Uri uri = ChatFileUtils.uriFromFile(new File(gifFirstFramePath));
                        int width = 0;
                        int height = 0;
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(IMManager.getInstance().getImInterfaces().getApplication().getContentResolver(), uri);
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the GIF URL, the first-frame URL and the first frame's size in
                        // pixels, or 0 × 0 if decoding failed.
                        addExpression(gifUrl, imgUrl, width, height);
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
    }

    private void addExpression(String gifUrl, String imgUrl, int width, int height) {
        CustomExpressionUtils.addExpressions(gifUrl, imgUrl, width, height, new CustomExpressionUtils.Callback() {
            @Override
            public void succeed(ArrayList<ExpressionEntity> expressionEntity) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // Tells the calling activity that an expression was added.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void failed(String msg) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private void setImage(ImageView imageView, String url, int resId) {
        if (isGIf) {
            // asBitmap shows a still image of the GIF rather than an animation.
            Glide.with(mContext).asBitmap().load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(resId)
                    .into(imageView);
            try {
                GifDecoder decoder = new GifDecoder();
                int status = decoder.read(new FileInputStream(new File(imageItem.path)));
                // 0 means the GIF was decoded without error
                if (status == 0) {
                    Bitmap bitmap = decoder.getImage();
                    if (bitmap != null) {
                        String imCacheDir = ChatFileCacheManager.getInstance().getImOtherImageCacheDir();
                        // A timestamp file name keeps each saved frame apart from earlier ones in
                        // the same cache directory.
                        String filePath = imCacheDir + "/" + System.currentTimeMillis() + ".png";
                        ImageUtils.saveImage(filePath, bitmap);
                        gifFirstFramePath = filePath;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(imageView.getContext()).asBitmap().load(url).placeholder(resId).into(imageView);
        }
    }
}
