/*
 * Helpers for the share flow: a progress dialog, loading a share image off the main thread and
 * shrinking it to thumbnail size, and turning bitmaps into JPEG bytes. They also build timestamped
 * transaction tags, check for blank strings and rewrite image URLs into a sized cover-image form.
 * loadShareBitmap ties several of these together. It rewrites the logo URL with getShareImgPath on
 * the calling thread, downloads and shrinks the image with compressBitmap on a new thread, and
 * hands the result to a Handler.
 */
package com.pelmetro.share.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.zalnelia.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtils {
    /**
     * Shows the dialog at once and returns it so the caller can dismiss it later; like any Dialog,
     * it must be created on the UI thread.
     */
    public static Dialog showProcessDialog(Context context, String message) {
        Dialog dialog = new Dialog(context, R.style.Theme_Light_ProcessDialog_Blue);
        dialog.setContentView(R.layout.process_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_process);
        textView.setText(message);
        dialog.show();
        return dialog;
    }

    public static void loadShareBitmap(String shareLogoUrl, final Context context, final Handler mHandler) {
        Log.d("chendy", "returnBitMap  url:" + shareLogoUrl);
        final String result = getShareImgPath(shareLogoUrl);
        Log.d("chendy", "returnBitMap  result:" + result);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URL url = new URL(result);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // A null decode makes compressBitmap throw, and the catch swallows that, so
                    // the fallback below covers failed downloads and undecodable data alike.
                    bitmap = compressBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.img_df_icon);
                }

                // The result reaches the caller as a message with what 0 and the bitmap in obj; a
                // failure delivers the bundled default icon instead. The message is handled on the
                // Handler's own thread.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 压缩图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Scales the image so that its JPEG at quality 100 lands near 31 KB. The area is scaled by
        // target/size, so each side is scaled by the square root of that ratio. For a first
        // encoding of 124 KB the ratio is 0.25, so each side is halved. A first encoding under 31
        // KB gives a factor above 1 and enlarges the image.
        float sampleRate = 31 * 1024f;
        float sample = (float) Math.sqrt(sampleRate / baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(sample, sample);
        Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        baos.reset();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The square-root estimate can still overshoot. The bitmap is therefore shrunk by 10% per
        // side and encoded again until it is at most 31744 bytes.
        while (baos.toByteArray().length > 31 * 1024) {
            matrix.setScale(0.9F, 0.9F);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                    mBitmap.getHeight(), matrix, true);
            baos.reset();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        return mBitmap;
    }

    /**
     * Returns the type followed by the epoch milliseconds, or just the milliseconds when type is
     * null.
     */
    public static String appendTimestamp(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling happens after compress, so the bytes are already captured, but the bitmap must
        // not be used again.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Treats null, whitespace-only text and the literal word null (after trimming) as empty;
     * isNotEmpty is its exact negation.
     */
    public static boolean isEmpty(String text) {
        return (text == null) || ("".equals(text.trim())) || text.trim().length() == 0 || ("null".equals(text.trim()));
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !"".equals(text.trim()) && text.trim().length() != 0 && !"null".equals(text.trim());
    }

    public static String getShareImgPath(String shareLogo) {
        // URLs that already name the share logo, and viewimage URLs already at 500x400, come back
        // unchanged. Every other URL is asked for a 500x400 cover with two center flags, which
        // gives the 400c suffix. Any exception returns the input URL.
        if (shareLogo.contains("share_logo")) {
            return shareLogo;
        }
        try {
            Log.d("chendy", "getShareImgPath a " + shareLogo);
            if (shareLogo.contains("/viewimage")) {

                if (shareLogo.contains("500x400")) {
                    return shareLogo;
                }
                String coverImg = ShareUtils.getCoverImgUrl(shareLogo, 500, 400, true, true);
                Log.d("chendy", "getShareImgPath b " + coverImg);
                return coverImg;

            } else {
                String coverImg = ShareUtils.getCoverImgUrl(shareLogo, 500, 400, true, true);
                Log.d("chendy", "getShareImgPath c " + coverImg);
                return coverImg;
            }

        } catch (Exception e) {
            return shareLogo;
        }
    }

    public static String getCoverImgUrl(String imgUrl, int width, int height, boolean... centerType) {
        // The input comes back unchanged when it does not start with http or its host lacks a
        // fixed fragment. An unparsable URL, an empty path or any later exception returns an empty
        // string.
        imgUrl = imgUrl.trim();
        if (!imgUrl.startsWith("http"))
            return imgUrl;
        URL url = null;
        try {
            url = new URL(imgUrl);
        } catch (MalformedURLException e) {
            return "";
        }
        if (-1 == url.getHost().indexOf("solvivo"))
            return imgUrl;
        try {
            String protocal = imgUrl.startsWith("https://") ? "https://" : "http://";
            int position = imgUrl.startsWith("https://") ? protocal.length() : protocal.length();

            String hostAndPath = imgUrl.substring(position);
            String host = hostAndPath.substring(0, hostAndPath.indexOf("/"));
            // For two particular CDN hosts, the first path segment is treated as part of the host,
            // so it stays out of the rewritten path.
            if (imgUrl.contains("cdnn.soufunimg.com") || imgUrl.contains("cdns.soufunimg.com")) {
                host = hostAndPath.substring(0, hostAndPath.indexOf("/", hostAndPath.indexOf("/") + 1));
            }
            String path = imgUrl.startsWith("https://") ? (imgUrl.replace(protocal + host, "")) : (imgUrl.replace(protocal + host, ""));
            if (isEmpty(path))
                return "";
            String fileName = path.substring(0, path.lastIndexOf("."));
            // The extension comes from the last dot of the whole URL, while fileName is the path
            // up to its own last dot.
            String extensionName = imgUrl.substring(imgUrl.lastIndexOf("."));
            String resultSuffixName = String.valueOf(height);
            // The suffix is the height, plus c when exactly two flags are passed or c4 for any
            // other non-zero count; with no flags it is the bare height.
            if (centerType.length > 0) {
                if (centerType.length == 2) {
                    resultSuffixName = resultSuffixName + "c";
                } else {
                    resultSuffixName = resultSuffixName + "c4";
                }
            }
            String coverImg = "";
            if (width != -1 && height != -1) {
                if (imgUrl.indexOf("viewimage") > -1) {
                    coverImg = imgUrl.substring(0, imgUrl.lastIndexOf("/")) + "/" + width + "x" + resultSuffixName
                            + extensionName;
                } else {
                    coverImg = protocal + host + "/viewimage" + fileName + "/" + width + "x" + resultSuffixName
                            + extensionName;
                }
            } else {
                if (imgUrl.indexOf("viewimage") > -1) {
                    // With a -1 size the sizing is removed: the first 10 characters (the length of
                    // /viewimage) and the last path segment are cut from fileName.
                    coverImg = protocal + host + fileName.substring(10, fileName.lastIndexOf("/"))
                            + extensionName;
                } else {
                    coverImg = protocal + host + fileName + extensionName;
                }
            }
            Log.d("chendy", "coverimg====" + coverImg);
            return coverImg;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("chendy", "return \"\"");
            return "";
        }
    }
}
