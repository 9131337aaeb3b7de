/*
 * Scans QR codes either live from the camera preview or from a gallery image, and turns a
 * "streamId=" payload into Constants2.liveId before opening LoadingActivity. Camera start depends
 * on both the camera permission and the preview surface: onResume asks for the permission, and
 * setupCameraPreview either opens the camera at once through initCamera2 or waits for
 * surfaceCreated. Gallery images are decoded on a DecodeThread, which reports back through
 * resultHandler. Live and gallery results both go through processResultText, which posts the text
 * as message 2 so that handleScanResult runs on the main thread. Rejected codes re-arm scanning
 * through restartPreviewDelayed, which acts only while the CaptureActivityHandler exists.
 */
package com.pelmetro.livevideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.LoadingDialog;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.utils.UriUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.lib.BeepManager;
import com.live.viewer.widget.BitmapLuminanceSource;
import com.zxing.lib.CaptureActivityHandler;
import com.zxing.lib.FinishListener;
import com.zxing.lib.InactivityTimer;
import com.zxing.lib.ViewfinderView;
import com.zxing.lib.camera.CameraManager;

import java.io.IOException;
import java.util.Collection;

public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Reset to false in onCreate; nothing in this class sets it to true.
     */
    public static boolean isCreated = false;

    private static final String TAG = "CaptureActivity";
    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set when the preview surface can be used, or forced true in onResume while the permission is
     * pending, and cleared in surfaceDestroyed. It decides whether setupCameraPreview opens the
     * camera directly and whether onPause unregisters the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private String characterSet;
    /**
     * Holds a decode result until a CaptureActivityHandler exists to receive it; see
     * sendDecodeResult.
     */
    private Result lastResult;
    /**
     * Cleared on every resume and handed to the CaptureActivityHandler built in initCamera2.
     */
    private Collection<BarcodeFormat> decodeFormats;

    private ImageButton backButton;
    private TextView rightText; // 手机相册
    private String cameraErrorHint="当前状态无法拍摄，可尝试以下方案解决\n" +
            "1、拍摄权限未开启：请在设置应用权限中允许使用拍摄权限\n" +
            "2、摄像头权限被其它应用程序占用，请关闭其他应用程序或重启手机";
     /**
      * Set when the permission request is refused, so onResume stops asking again until a later
      * grant clears it.
      */
     private boolean permissionDenied =false;
     /**
      * Shown while a gallery image is decoded and dismissed by resultHandler when any message
      * arrives.
      */
     Dialog progressDialog;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    // 当二维码找到一张图片中时，发送此消息关闭进度条，并处理其结果
    private final Handler resultHandler = new Handler() {
        // Message codes: 0 means no QR code was found in the picked image, 1 carries a ZXing
        // Result from DecodeThread, and 2 carries already extracted text. The handler was created
        // on the activity's thread, so the dialogs and activity starts below happen there.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including code 2 from live scans, where no dialog exists,
            // hence the null check.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // 表示没有在图片上找到有效二维码
            if (msg.what == 0) {
                showNoResultDialog();
            } else if (msg.what == 1) {
                // 结果
                Result result = (Result) msg.obj;
                processResultText(result);
            }else if(msg.what==2){
                // 结果
                String content = (String) msg.obj;
                // A failure while acting on the text is printed and swallowed, so it never escapes
                // handleMessage.
                try {
                    handleScanResult(content);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    };

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_qr_scan, 0);
        isCreated = false;
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        // init runs before get(), and the returned instance is used by this activity for the rest
        // of its lifecycle.
        CameraManager.init(getApplication());
        cameraManager = CameraManager.get();
        initViews();
    }
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.scanback);
        rightText = (TextView) findViewById(R.id.righttext);
        backButton.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.scanback) {
                // Closes the scanner with a slide-out animation.
                finish();
                overridePendingTransition(R.anim.zb_push_right_in,
                        R.anim.zb_push_right_out);
            } else if (id == R.id.righttext) {
                showPickDialog();
            }
        }
    };
    //弹出选择图片对话框
    private void showPickDialog() {
        // Only index 0 does anything: it launches the picker with request code 10001, which
        // onActivityResult matches. Picking "取消" just closes the dialog.
        String[] cameraItems = new String[]{"手机相册", "取消"};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    startActivityForResult(createPickIntent(), 10001);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setItems(cameraItems, listener)
                .create().show();
    }
    /**
     * On KitKat and later it picks directly from the MediaStore external images. Older versions
     * use ACTION_GET_CONTENT for any image type, wrapped in a chooser with no title.
     */
    public static Intent createPickIntent() {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent = Intent.createChooser(intent, null);
        }
        return intent;
    }
    /**
     * Called from onResume when the permission is already held and from onRequestPermissionsResult
     * after a grant. The camera opens immediately only if hasSurface is set. Otherwise this
     * activity registers as the holder callback, and surfaceCreated opens the camera later.
     */
    public void setupCameraPreview() {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        viewfinderView.setVisibility(View.VISIBLE);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera2(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        //权限拒绝则不执行预览
        if(!permissionDenied){
            // The return value is treated as "permission already granted". The request code 10002
            // is not checked in onRequestPermissionsResult.
            boolean permissionAllow=PermissionUtils.requestPermissionsWithRationale(activityContext,new String[]{Manifest.permission.CAMERA},10002,cameraErrorHint);
            if(permissionAllow){//如果允许权限则启动预览
                setupCameraPreview();
            }else{
                // Marks the surface as ready. The later setupCameraPreview after a grant then
                // opens the camera directly. The callback is registered so surfaceDestroyed
                // clears the flag again.
                hasSurface=true;
                SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
                surfaceView.getHolder().addCallback(this);
            }
        }

        beepManager.updatePrefs();
        inactivityTimer.onResume();
        // Both are reset on each resume. Nothing else in this class assigns them, so the handler
        // always receives null for both.
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped and dropped before the camera driver closes. Until
        // initCamera2 builds a new one, restartPreviewDelayed does nothing.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // The callback is kept while a surface exists so that surfaceDestroyed can still clear
        // hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any permission result reaches this point regardless of request code. A grant starts the
        // preview, and a refusal blocks further requests from onResume.
        if (PermissionUtils.handleGrantResult(grantResults, activityContext, cameraErrorHint, false)) {
            //权限打开
            permissionDenied = false;
            setupCameraPreview();
        } else {
            permissionDenied = true;
        }
    }
    /**
     * Only called as sendDecodeResult(null, null) from initCamera2. With the handler just built
     * and no pending lastResult, nothing is sent; a pending result would be forwarded once as
     * zb_decode_succeeded and then cleared.
     */
    private void sendDecodeResult(Bitmap barcode, Result rawResult) {
        if (handler == null) {
            lastResult = rawResult;
        } else {
            if (rawResult != null) {
                lastResult = rawResult;
            }
            if (lastResult != null) {
                Message message = Message.obtain(handler,
                        R.id.zb_decode_succeeded, lastResult);
                handler.sendMessage(message);
            }
            lastResult = null;
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; if hasSurface is false it then reaches initCamera2,
        // which throws IllegalStateException.
        if (holder == null) {
            Logger.error(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // When onResume has already forced hasSurface to true while the permission is pending, the
        // camera is not opened here; setupCameraPreview opens it after the grant.
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A non-null bitmap marks a live camera frame: it beeps and the ZXing result points are drawn
     * onto that bitmap. A gallery decode skips both steps. Both paths reset the inactivity timer
     * and continue in processResultText.
     */
    public void handleDecoded(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        boolean fromLiveScan = (barcode != null);
        if (fromLiveScan) {
            beepManager.playBeep();
            drawResultPoints(barcode, rawResult);
        }
        processResultText(rawResult);
    }



    /**
     * 处理扫描结果
     */
    public void processResultText(Result result) {
        // Empty text shows the camera error dialog, whose buttons hand off to FinishListener. Any
        // other text is queued as message 2, so handleScanResult always runs from resultHandler.
        String resultString = result.getText();
        if (CommonUtils.isEmpty(resultString)) {
            showCameraErrorDialog();
        } else {
            postResultText(resultString);
        }
    }

    public void postResultText(String text) {
        Message message = new Message();
        message.what = 2;
        message.obj = text;
        resultHandler.sendMessage(message);
    }

    /**
     * Only text starting with "streamId=" is accepted, and replace strips every occurrence of that
     * prefix. For example, "streamId=abc" sets liveId to "abc" and opens LoadingActivity. A bare
     * "streamId=" leaves liveId empty, shows a toast and restarts the preview after 6000 ms, as
     * does any other text.
     */
    public void handleScanResult(String result) {
        if (!CommonUtils.isEmpty(result)) {
            if(result.startsWith("streamId=")){
                Constants2.liveId = result.replace("streamId=", "");// 获取liveId
                if (CommonUtils.isEmpty(Constants2.liveId)) {
                    showToast("请扫描有效二维码!");
                    restartPreviewDelayed(6000);
                } else{
                    startActivityWithAnim(new Intent(this, LoadingActivity.class));
                    finish();
                }
            }else{
                showToast("请扫描有效二维码!");
                restartPreviewDelayed(6000);
            }
        } else {
            showToast("请扫描有效二维码!");
            restartPreviewDelayed(6000);
        }
    }

    // 一条找到二维码的信息连接到结果上
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        // Two points are joined by a 4 px line. Four points on UPC-A or EAN-13 codes become two
        // lines drawn with the default stroke. Anything else is drawn as 10 px dots. Drawing
        // writes into the bitmap itself, so it must be mutable.
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(
                    R.color.zb_result_points));
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawResultLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult
                    .getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                drawResultLine(canvas, paint, points[0], points[1]);
                drawResultLine(canvas, paint, points[2], points[3]);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * 初始化Camera
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Guards against a second open when both setupCameraPreview and surfaceCreated reach this
        // method.
        if (cameraManager.isOpen()) {
            Logger.debug(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is built once and reused while it is non-null; onPause nulls it, so the
            // next open creates a new one.
            if (handler == null) {
                handler = new CaptureActivityHandler(this, decodeFormats, characterSet,
                        cameraManager);
            }
            sendDecodeResult(null, null);
        } catch (IOException ioe) {
            Logger.debug(TAG, ioe + "");
        } catch (RuntimeException e) {
            Logger.debug(TAG, "Unexpected error initializing camera" + e);
        }
    }

    public void restartPreviewDelayed(long delayMS) {
        // The restart is queued on the decode handler; while paused, or after a failed camera
        // open, the call is a no-op.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.zb_restart_preview,
                    delayMS);
        }
    }

    public void refreshViewfinder() {
        // viewfinderView is only assigned in setupCameraPreview.
        viewfinderView.drawViewfinder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        //获取图片路径并解析图片
        if (requestCode == 10001 && data!=null) {
            Handler handler=new Handler();
            // The Runnable runs on the main thread, so DecodeThread's reply queues behind it; the
            // dialog is therefore shown before resultHandler dismisses it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String imagePath = UriUtils.getImagePath(activityContext, data);
                    if (!CommonUtils.isEmpty(imagePath)) {
                        //解析得到结果
                        new DecodeThread(imagePath).start();
                        // 显示进度框
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (progressDialog == null){
                            progressDialog = new LoadingDialog(CaptureActivity.this, true, "正在处理...");
                        }
                        progressDialog.show();
                    }
                }
            });
        }else {//没有选择图片则重新启动预览
                restartPreviewDelayed(10);
        }
    }
    /**
     * Decodes a gallery image off the main thread and reports to resultHandler: code 1 with the
     * Result, or code 0 on any exception. Only QR codes are tried, through QRCodeReader.
     */
    private class DecodeThread extends Thread {

        private String path;

        public DecodeThread(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap scanBitmap = null;
            try {
                // The file is loaded as RGB_565 without density scaling, so the decoder sees the
                // image's real pixel dimensions.
                opts.inScaled = false;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inDither = true;
                scanBitmap = BitmapFactory.decodeFile(path, opts);
                BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
                BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
                QRCodeReader reader = new QRCodeReader();
                Result result = reader.decode(bitmap1);
                Message m = new Message();
                m.what = 1;
                m.obj = result;
                resultHandler.sendMessage(m);
            } catch (NotFoundException e) {
                Message m = new Message();
                m.what = 0;
                resultHandler.sendMessage(m);
            } catch (ChecksumException e) {
                Message m = new Message();
                m.what = 0;
                resultHandler.sendMessage(m);
            } catch (FormatException e) {
                Message m = new Message();
                m.what = 0;
                resultHandler.sendMessage(m);
            } catch (Exception e) {
                Message m = new Message();
                m.what = 0;
                resultHandler.sendMessage(m);
            }
        }
    }
    /**
     * Confirming restarts the live preview with no delay.
     */
    private void showNoResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("没有发现二维码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restartPreviewDelayed(0);
            }
        }).show();
    }

    private void showCameraErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.zb_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.zb_button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }
}
