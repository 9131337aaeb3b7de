/*
 * Shows a cover image named by the "coverImgUrl" intent extra and lets the user long-press it to
 * decode a QR code or save the image to the media store. Glide puts the loaded bitmap into
 * qrBitmap, and both the decode path and the save path read that field. A long press starts a
 * worker thread that decodes with ZXing and posts a result code to QRCodeHandler on the main
 * thread. The handler stores any decoded text and opens a bottom popup whose save item runs
 * saveToAlbum. Saving needs write-storage permission, and a granted permission result triggers the
 * save again.
 */
package com.live.viewer.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.main.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalnelia.app.R;
import com.live.viewer.widget.BitmapLuminanceSource;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LiveQRCodeActivity extends BaseActivity {

    private ImageView imageView;
    private RelativeLayout rootLayout;

    /**
     * Null until Glide delivers the cover; the long-press decode and saveToAlbum both read
     * whatever it holds at that moment.
     */
    private Bitmap qrBitmap;
    private String coverImgUrl;
    private Boolean isSaving = false;

    private PopupWindow popupWindow;
    /**
     * Text of the most recent successful decode, written only by QRCodeHandler; the add-friend
     * item checks it before dismissing.
     */
    private String qrResult;
    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler
     * constructor binds it to the main looper and handleMessage may touch views.
     */
    private Handler handler = new QRCodeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setView(R.layout.live_qr_activity, LAYOUT_TYPE_HEADER);
        setHeaderBar("保存或识别二维码");
        // Order matters: loadCover reads coverImgUrl, and the listener and cover steps both need
        // imageView from initViews.
        readIntentExtras();
        initViews();
        setListeners();
        loadCover();

    }

    private void readIntentExtras() {
        coverImgUrl = getIntent().getStringExtra("coverImgUrl");
    }

    private void initViews() {
        imageView = findViewById(R.id.iv_img);
        rootLayout = findViewById(R.id.rl_root);
    }

    private void setListeners() {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                decodeQrCode(qrBitmap, handler);
                return false;
            }
        });
    }

    private void loadCover() {

        try {

            // Glide loads asynchronously, so this returns at once and the field is filled later in
            // onResourceReady; asBitmap() is why the raw Object resource can be cast to Bitmap.
            Glide.with(mContext)
                    .asBitmap()
                    .load(coverImgUrl)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                            applyBitmap((Bitmap) resource, transition);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        // Stores the bitmap for decode and save; on a null bitmap the view shows
                        // img_defaultbg instead.
                        public void applyBitmap(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            qrBitmap = resource;
                            if (qrBitmap != null) {
                                imageView.setImageBitmap(qrBitmap);
                            } else {
                                imageView.setImageResource(R.drawable.img_defaultbg);
                            }
                        }

                    });


        } catch (Exception e) {
        }

        // Runs straight after the load is queued, so the 4 dp rounding (converted to pixels)
        // applies whether or not the image arrives.
        AppUtils.setViewRoundCorners(imageView, StringUtils2.dipToPx(mContext, 4.0F));
    }

    /**
     * 保存弹出层
     */
    private void showSavePopup(String type) {

        // A new PopupWindow is built on every call, and the field always points at the latest one
        // for dismissal in onDestroy.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.live_qr_pop, null);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView saveTV = contentView.findViewById(R.id.tv_storage);
        TextView addFriendTV = contentView.findViewById(R.id.tv_fangchat);
        TextView cancelTV = contentView.findViewById(R.id.tv_cancel);
        View line = contentView.findViewById(R.id.view_line);

        // Only "0" shows the add-friend item and its divider; every handler call passes "1", so
        // the popup offers save and cancel.
        if ("0".equals(type)) {
            line.setVisibility(View.VISIBLE);
            addFriendTV.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            addFriendTV.setVisibility(View.GONE);
        }

        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                saveToAlbum(LiveQRCodeActivity.this);
            }
        });

        addFriendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrResult != null) {
                    popupWindow.dismiss();

                }
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background together with setFocusable(true) lets an outside tap or the back
        // key dismiss the popup, which runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The window is dimmed to 0.6 while the popup shows; the dismiss listener restores 1.0
        // however the popup closes (save, cancel, outside tap or onDestroy).
        setWindowAlpha(0.6f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        // Anchored to rootLayout only to get a window token; gravity puts it at the bottom edge,
        // centered, with no offset.
        popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setWindowAlpha(float alpha) {
        // getAttributes returns the params that must be passed back through setAttributes for the
        // new alpha to take effect.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = alpha;
        getWindow().setAttributes(wl);
    }

    private boolean checkStoragePermission() {

        // saveToAlbum continues only when this returns true; 10002 is the request code passed with
        // the permission request.
        return PermissionUtils.requestPermissionsWithDialog(
                mContext,
                new String[]{PermissionUtils.writeStoragePermission},
                10002, "存储权限未开启，请先开启存储权限");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, so any granted result delivered to this activity starts
        // saveToAlbum again.
        boolean isGranted = PermissionUtils.handlePermissionResult(grantResults, mContext, "存储权限未开启，请先开启存储权限", false);
        if (isGranted) {
            saveToAlbum(LiveQRCodeActivity.this);
        }
    }

    /**
     * 保存图片至系统相册
     */
    public void saveToAlbum(Activity activity) {

        if (checkStoragePermission()) {

            // Only the name of this File is used, as the MediaStore title and display name; the
            // image bytes go through the content Uri, not to this path.
            File photoFile = createImageFile();

            if (null != photoFile) {
                ContentResolver contentResolver = activity.getContentResolver();
                // The MediaStore row is inserted first (the store places the file itself), then the
                // bitmap is written through the row's Uri.
                ContentValues contentValues = new ContentValues(4);
                contentValues.put("title", photoFile.getName());
                contentValues.put("_display_name", photoFile.getName());
                // Milliseconds since the epoch, the unit this MediaStore column uses.
                contentValues.put("datetaken", System.currentTimeMillis());
                contentValues.put("mime_type", "image/jpeg");
                Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                boolean saved = false;
                // Try-with-resources closes the stream even when compress throws; quality 100 is
                // the highest JPEG quality.
                try (OutputStream out = contentResolver.openOutputStream(uri)) {
                    saved = qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                }
                if (saved) {
                    Toast.makeText(activity, "下载成功，已为您保存至相册", Toast.LENGTH_SHORT).show();
                } else {
                    // Removes the row inserted above so a failed write leaves no empty gallery
                    // entry; insert can return null, hence the check.
                    if (uri != null) contentResolver.delete(uri, null, null);
                    Toast.makeText(activity, "保存失败，请重新保存", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "保存失败，请重新保存", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns null when external storage is not mounted or when building the path throws;
     * otherwise a path under the external storage root that may not exist yet.
     */
    private File createImageFile() {
        File artworkFile = null;

        try {
            String storageState = Environment.getExternalStorageState();
            if ((!storageState.equals(Environment.MEDIA_MOUNTED))) {
                return null;
            }
            String albumPath = Environment.getExternalStorageDirectory() + File.separator + "SolviVo/Fang_Live/";
            File albumDir = new File(albumPath);
            if (!albumDir.exists()) {
                if (!albumDir.mkdirs()) {
                    albumDir.mkdirs();
                }
            }

            String pictureName = "";
            // Name is "IMG_" plus yyyyMMdd_HHmmss plus ".jpg", so two saves within the same second
            // get the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            pictureName += "IMG_" + timeStamp + ".jpg";
            artworkFile = new File(albumDir.getPath() + File.separator + pictureName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artworkFile;
    }

    /**
     * 解析二维码
     */
    private void decodeQrCode(final Bitmap src, final Handler handler) {
        // Decoding runs off the main thread, and the result comes back only through the handler,
        // which sends exactly one message per long press.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result raw = null;
                Message msg = Message.obtain();
                try {
                    Map<DecodeHintType, Object> hints = new HashMap<>();
                    hints.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
                    // CHARACTER_SET tells ZXing to read byte-mode content as UTF-8.
                    hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
                    BitmapLuminanceSource source = new BitmapLuminanceSource(src);
                    // HybridBinarizer turns the bitmap's luminance into the black-and-white matrix
                    // QRCodeReader scans.
                    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                    QRCodeReader reader = new QRCodeReader();
                    raw = reader.decode(bitmap, hints);
                    msg.what = 101;
                    msg.obj = raw.getText();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    msg.what = 401;
                } catch (ChecksumException e) {
                    e.printStackTrace();
                    msg.what = 401;
                } catch (FormatException e) {
                    e.printStackTrace();
                    msg.what = 401;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 401;
                }

                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops decode results still queued so the popup is not opened after destruction; the
        // popup is dismissed so its window is not left attached.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (popupWindow != null) popupWindow.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity alive;
     * messages arriving after collection are ignored.
     */
    private static class QRCodeHandler extends Handler {
        WeakReference<LiveQRCodeActivity> activityRef = null;

        public QRCodeHandler(LiveQRCodeActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            LiveQRCodeActivity ac = activityRef.get();
            if (ac != null) {
                // 101 stores the decoded text before opening the popup; 401 opens the same popup
                // and leaves qrResult as it was, so an earlier result survives a failed decode.
                switch (msg.what) {
                    case 101:
                        ac.qrResult = (String) msg.obj;
                        if (!StringUtils2.isNullOrEmpty(ac.qrResult) &&
                                ac.qrResult.contains("solvivoIM.joinGroup.com")) {

                            ac.showSavePopup("1");
                        } else {
                            ac.showSavePopup("1");
                        }
                        break;
                    case 401:
                        ac.showSavePopup("1");
                        break;

                }
            }
        }
    }

}
