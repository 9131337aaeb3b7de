/*
 * Resolves Android content and file URIs to file-system paths, reads the EXIF rotation of an
 * image, and writes a Bitmap to a cache file. getRealPath chooses between a document-provider
 * route and a plain data-column query by API level. On the document route, media-document ids are
 * split into type and row id and looked up in the matching MediaStore table. Downloads ids are
 * appended to the public downloads URI. Both routes end in queryDataColumn. The rotation helpers
 * give 0, 90, 180 or 270, and use 0 when the orientation is missing, unsupported or unreadable.
 */
package com.pelmetro.livevideo.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaFileUtils {

    /**
     * A file-scheme URI gives its path directly; any other scheme is resolved by reading a column
     * from a provider query.
     */
    public static String getFilePath(Context context, Uri uri) {
        try {
            String scheme = uri.getScheme();
            return scheme.equals(ContentResolver.SCHEME_FILE)
                    ? uri.getPath() : getPathFromCursor(context, uri);
        } catch (FileNotFoundException e2) {
            return null;
        }
    }

    /**
     * Queries with a null projection and returns column index 1 of the first row, so the result
     * depends on the provider's column order.
     */
    private static String getPathFromCursor(Context context, Uri uri)
            throws FileNotFoundException {
        final Cursor query = context.getContentResolver().query(uri, null, null, null, null);
        try {
            query.moveToFirst();
            return query.getString(1);
        } finally {
            query.close();
        }
    }

    /**
     * Only the three rotate orientations map to degrees; normal, flipped, transposed or missing
     * tags give 0, and so does an IOException after it is logged.
     */
    public static int getExifRotation(String filepath){
        int degress = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degress = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degress = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degress = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("wahaha", "degress == " + e.getCause() + "," + e.getMessage());
        }
       return degress;
    }
    
    /**
     * Reading EXIF from an InputStream needs the ExifInterface(InputStream) constructor, which is
     * why this requires API 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int getExifRotationFromUri(Context context, Uri uri){
        int degress = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            ExifInterface exifInterface = new ExifInterface(in);
            int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degress = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degress = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degress = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("wahaha", "degress == " + e.getCause() + "," + e.getMessage());
        } finally {
            // The stream is closed in finally whether or not parsing succeeded, and an error while
            // closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
       return degress;
    }
    
    /**
     * Document-provider URIs exist from KitKat onward, so older releases take only the plain
     * data-column query.
     */
    public static String getRealPath(Context context, Uri uri){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return getRealPathKitKat(context, uri);
        return getRealPathPreKitKat(context, uri);
    }
    
    private static String getRealPathPreKitKat(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    @SuppressLint("NewApi")
    private static String getRealPathKitKat(Context context, Uri uri) {
        String path = null;

        // A document URI from a provider other than media or downloads falls through both branches
        // and returns null.
        if (DocumentsContract.isDocumentUri(context, uri)) {

            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                final String SEPARATOR = ":";

                // Document ids have the form "type:id". For example, "image:42" gives "42". The
                // lookup uses the table that matches the type.
                String[] split = documentId.split(SEPARATOR);
                String id = split[1];
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // A type other than video or audio is looked up in the images table.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The column named here is "_id", the same in the video and audio tables, so one
                // selection serves all three.
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = new String[] { id };

                path = queryDataColumn(context, contentUri, selection, selectionArgs);
            }
            else if (isDownloadsDocument(uri)) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                path = queryDataColumn(context, contentUri, null, null);
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        }
        else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Asks only for the DATA column and reads the first row; returns null when the cursor is null
     * or empty, or when any exception is thrown.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = { column };
        String data = null;

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                data = cursor.getString(columnIndex);
            }
        }
        catch (Exception ignore) {
            //ignore
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    
    /**
     * Encodes the bitmap as PNG in memory and then writes it to "temp.jpg" in the cache directory;
     * each call reuses that name and overwrites the previous image.
     */
    public static File saveBitmapToCache(Context mContext, Bitmap bitmap){
        File mFile = null;
        try {
            mFile = new File(mContext.getCacheDir(), "temp" +".jpg");
            // createNewFile returns false if the file already exists; FileOutputStream then
            // truncates it before writing.
            mFile.createNewFile();
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG , 0/*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(mFile);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                // The stream is closed in finally even if the write or flush throws; any exception
                // is then swallowed by the outer catch.
                fos.close();
            }
            
        } catch (Exception e) {
        }
        return mFile;
    }
}
