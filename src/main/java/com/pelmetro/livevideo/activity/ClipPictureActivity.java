/*
 * Lets the user pan and pinch-zoom a picture behind a fixed crop frame, then saves the framed
 * region to a file. onCreate reads the image URI, output path and crop kind from the Intent and
 * derives the frame size from the screen width. After the first layout pass a ClipView overlay is
 * added; when it reports ready, the picture is rotated by its EXIF angle, scaled to cover the
 * frame and centred. Touch events edit imageMatrix. Tapping complete screenshots the window, cuts
 * out the frame rectangle, shrinks the result if it is large and writes it as PNG.
 */
package com.pelmetro.livevideo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.ScreenUtils;
import com.pelmetro.livevideo.view.ClipView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    String TAG = "ClipPictureActivity";
    private ImageView imageView;
    /**
     * Live transform of the displayed picture; savedMatrix holds a snapshot taken at each gesture
     * start, so moves apply relative to it instead of accumulating.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Reused buffer for reading the current scale out of the matrix during a pinch.
     */
    private float[] matrixValues = new float[9];
    private float maxScale = 4f;// 设置图片的最大和最小缩放比例
    private float minScale = 0.1f;
    private TextView cancelView;
    private TextView completeView;

    /**
     * 0 means idle, 1 a one-finger drag, 2 a two-finger zoom.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance at pinch start; the zoom ratio is newDist / oldDist.
     */
    private float oldDist = 1f;

    private ClipView clipView;
    /**
     * Compared against the size in KB of the image encoded as JPEG at quality 100 in
     * compressBitmap.
     */
    private int maxSizeKb = 600;
    private int rotation;
    private Bitmap sourceBitmap; //原始图片
    private Uri imageUri;
    private String imagePath;
    /**
     * Frame size in pixels; stays -1 until onCreate computes it.
     */
    private int clipWidth = -1;
    private int clipHeight = -1;
    public String outputPath = "";
    public String clipFrom = "cover";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_clippicture, 0);

        getStatusBarColor();

        //读取图片路径与裁剪参数，并根据来源计算裁剪框的宽高
        imageUri = Uri.parse(getIntent().getStringExtra("IMGFILEPATH"));
        imagePath = MediaFileUtils.getFilePath(super.activityContext, imageUri);
        outputPath = getIntent().getStringExtra("IMGCLIPOUTPATH");
        clipFrom = getIntent().getStringExtra("IMGCLIPFROM");
        ScreenUtils.initScreenSize(activityContext);
        // Frame is two pixels narrower than the screen. For a 1080-wide screen: width 1078, cover
        // height 1078*9/16 = 606 after integer division, clipBannerTop height 1078*33/110 = 323.
        clipWidth = ScreenUtils.screenWidth - 2;
        if ("clipBannerTop".equals(clipFrom)) {
            //banner高度 110:33
            clipHeight = (ScreenUtils.screenWidth - 2) * 33 / 110;
        } else if ("clipBannerVertical".equals(clipFrom)) {
            //banner宽高 3:4
            clipHeight = (ScreenUtils.screenWidth - 2) * 4 / 3;
        } else if ("clipBannerHorizontal".equals(clipFrom)) {
            //banner宽高 3:5
            clipHeight = (ScreenUtils.screenWidth - 2) * 5 / 3;
        } else if ("cover".equals(clipFrom)) {
            //封面高度 16:9
            clipHeight = (ScreenUtils.screenWidth - 2) * 9 / 16;
        } else if ("zbbg".equals(clipFrom)) {
            //直播背景高度 9:16
            clipHeight = (ScreenUtils.screenWidth - 2) * 16 / 9;
        } else {
            // A missing or unknown kind falls back to a square frame.
            clipHeight = ScreenUtils.screenWidth - 2;
        }
        //通过监听imageView的ViewTree高度变化确定图片的顶部坐标
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the setup run only once, since global layout
                // fires repeatedly.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initClipView(imageView.getTop());
            }
        });
    }

    private void getStatusBarColor() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        completeView = (TextView) findViewById(R.id.tv_complete);
        imageView = (ImageView) findViewById(R.id.src_pic);
        imageView.setOnTouchListener(this);
        cancelView.setOnClickListener(this);
        completeView.setOnClickListener(this);
    }

    private void initClipView(int topBarHeight) {
        //获取原始图片
        try {
            sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("wahaha", e.getCause() + "," + e.getMessage());
        }
        // If the load failed or produced nothing, the screen closes without setting a result.
        if (sourceBitmap == null) {
            finish();
            return;
        }

        clipView = new ClipView(this, clipWidth, clipHeight);
        clipView.setCustomTopBarHeight(topBarHeight);
        clipView.setOnClipReadyListener(new ClipView.OnClipReadyListener() {

            @Override
            public void onClipReady() {
                // Runs once ClipView signals readiness, so the clip dimensions and the image view
                // size are known here.
                clipView.prepareClip();
                int cp_h = clipView.getClipHeight();
                int cp_w = clipView.getClipWidth();
                int sr_w = sourceBitmap.getWidth();
                int sr_h = sourceBitmap.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    rotation = MediaFileUtils.getExifRotationFromUri(ClipPictureActivity.this, imageUri);
                } else {
                    rotation = MediaFileUtils.getExifRotation(imagePath);
                }
                // At 90 or 270 degrees the upright picture's width is the file's height, so the
                // two swap before scaling is computed.
                boolean rotated = rotation == 90 || rotation == 270;
                if (rotated) {
                    int temp = sr_w;
                    sr_w = sr_h;
                    sr_h = temp;
                }

                // 按照图片的旋转角度旋转图片
                Bitmap rotatedBitmap;
                if (rotation == 0) {
                    rotatedBitmap = sourceBitmap;
                } else {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight(), matrix, false);
                    // createBitmap may return the same object; the source is recycled only when a
                    // new copy was made.
                    if(rotatedBitmap != sourceBitmap) {
                        if (!sourceBitmap.isRecycled()) {
                            sourceBitmap.recycle(); //如需保留原图片，注释本行
                        }
                    }
                }

                float screen_scale = cp_w * 1.0f / sr_w; // 截图框的宽度和原始图片的宽度比例
                float radio_other = cp_h * 1.0f / sr_h;
                // Example: frame 1078x606 and picture 4000x3000 give 0.2695 and 0.202. Taking
                // 0.2695 yields 1078x808.5, which covers the frame in both directions.
                screen_scale = screen_scale > radio_other ? screen_scale : radio_other; //scale取较大值，保证图片能覆盖截图框

                // 开始缩放
                imageView.setScaleType(ImageView.ScaleType.MATRIX); // 去掉CENTER
                imageMatrix.postScale(screen_scale, screen_scale);

                // 开始平移，使图片居中
                float sr_hHR = sr_h * screen_scale;
                float sr_wHR = sr_w * screen_scale;
                int moveX = 0;
                int moveY = 0;
                // Vertical centring applies only when the scaled picture is shorter than the view,
                // shifted up by the overlay's top-bar height. Horizontal shift applies only when
                // the picture is wider than the view, giving a negative offset that centres the
                // overflow.
                if ((float) imageView.getHeight() > sr_hHR) {
                    moveY = (int) ((imageView.getHeight() - sr_hHR - clipView.getCustomTopBarHeight()) / 2);
                }
                if (sr_wHR > (float) imageView.getWidth()) {
                    moveX = (int) ((imageView.getWidth() - sr_wHR) / 2);
                }
                imageMatrix.postTranslate(moveX, moveY);
                imageView.setImageMatrix(imageMatrix);
                imageView.setImageBitmap(rotatedBitmap);
            }
        });
        addContentView(clipView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot at touch start; each MOVE resets to it and applies the total finger
                // displacement since then.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps
                // newDist / oldDist from blowing up on near-identical points.
                if (oldDist > 10f) {
                    savedMatrix.set(imageMatrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { // 平移
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(
                            event.getX() - startPoint.x, event.getY()- startPoint.y);
                } else if (touchMode == 2) { // 缩放
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        float scale_txt = newDist / oldDist;
                        imageMatrix.getValues(matrixValues);
                        // The values come from savedMatrix, so the limits apply to the scale the
                        // gesture started from.
                        scale_txt = limitScale(scale_txt, matrixValues);
                        imageMatrix.postScale(
                                scale_txt, scale_txt, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
        }
        // Returning true claims the whole gesture, so later MOVE and UP events keep arriving here.
        view.setImageMatrix(imageMatrix);
        return true;
    }

    /**
     * 控制缩放比例的值 控制在允许的缩放范围之内
     */
    private float limitScale(float scaleRate, float[] values) {
        // Clamps the resulting X scale to minScale..maxScale. For example, current 3.5 with a
        // requested 1.5 would give 5.25, so the ratio becomes 4 / 3.5 ≈ 1.143. Only MSCALE_X is
        // checked because zooming is uniform.
        if (values[Matrix.MSCALE_X] * scaleRate > maxScale) {
            scaleRate = maxScale / values[Matrix.MSCALE_X];
        }
        if (values[Matrix.MSCALE_X] * scaleRate < minScale) {
            scaleRate = minScale / values[Matrix.MSCALE_X];
        }
        return scaleRate;
    }

    /* 获取两点之间的距离 */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers; called only on POINTER_DOWN and during zoom mode.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /* 获取两点之间的中间点 */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            // 截图并压缩
            Bitmap pic = compressBitmap(clipBitmap());
            Logger.error(TAG, "clipBitmapSize:" + getBitmapSize(pic));
            FileOutputStream b = null;
            try {
                // 创建本地文件
                Logger.error("wahaha", "output == " + outputPath);
                b = new FileOutputStream(outputPath);
                // Saved as PNG at quality 100, whatever format was used for the size check.
                pic.compress(Bitmap.CompressFormat.PNG, 100, b);
            } catch (FileNotFoundException e) {
                Logger.error("wahaha", "output == " + e.getCause() + "," + e.getMessage());
                e.printStackTrace();
                // A failure to open the output file reports a cancelled result before closing.
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                //关闭创建的流
                if(b != null) {
                    try {
                        b.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            //设置裁剪成功，并通知上层
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.tv_cancel) {
            // Cancel finishes without setting a result, which Android reports to the caller as
            // RESULT_CANCELED.
            finish();
        }
    }

    private Bitmap clipBitmap() {
        // 获得截图
        View view = getWindow().getDecorView();
        // The crop is taken from what is on screen, so it reflects the picture exactly as panned
        // and zoomed.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The drawing cache covers the whole decor view including the status bar, while the
        // ClipView margins are measured below it, so the visible frame's top is added to the top
        // offset.
        int statusBarHeight = frame.top;
        // 去掉顶部
        Bitmap finalBitmap =
                Bitmap.createBitmap(view.getDrawingCache(), clipView.getClipLeftMargin(),
                        clipView.getClipTopMargin() + statusBarHeight, clipView.getClipWidth(),
                        clipView.getClipHeight());
        view.destroyDrawingCache();
        return finalBitmap;
    }


    public Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The in-memory JPEG serves to measure size; its bytes are decoded again only on the
        // down-sampling path.
        image.compress(Bitmap.CompressFormat.JPEG, 100, os);
        Logger.error(TAG, "os.toByteArray():" + os.toByteArray().length / 1024);
        if (os.toByteArray().length / 1024 < maxSizeKb) {
            return image;
        } else {
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 先只读取图片的宽高
            newOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the decode fills outWidth and outHeight without
            // producing pixels, so bitmap is overwritten below.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            if ("cover".equals(clipFrom)) {
                newOpts.inSampleSize = calculateInSampleSize(newOpts, 640, 360);
            } else if ("zbbg".equals(clipFrom)) {
                newOpts.inSampleSize = calculateInSampleSize(newOpts, 640, 1130);
            } else {
                // Target sizes: cover 640x360, zbbg 640x1130, anything else 300x300.
                newOpts.inSampleSize = calculateInSampleSize(newOpts, 300, 300);
            }

            Logger.error(TAG, "inSampleSize:" + newOpts.inSampleSize);
            is = new ByteArrayInputStream(os.toByteArray());
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            return bitmap;
        }
    }

    // 计算缩放比例
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Takes the larger of the two rounded ratios. For example, 1078x606 against 640x360 gives
        // round(1.68) = 2 for both, so 2. Images already within both limits keep 1.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Returns the size of a bitmap in bytes.
     *
     * @param bitmap the bitmap for which to return the size
     * @return the size in bytes
     */
    public static int getBitmapSize(final Bitmap bitmap) {
        // The allocation size can exceed the pixel byte count when a bitmap reuses a larger
        // buffer; older API levels fall back to getByteCount or row bytes times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }

        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
