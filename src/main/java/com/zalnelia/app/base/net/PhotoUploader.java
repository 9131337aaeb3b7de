/*
 * Uploads a local image as a raw JPEG request body to webHost + "UploadPhoto" and returns the
 * server's reply as text. uploadScaledPhoto sends a scaled decode at quality 100.
 * uploadCompressedFile rotates the image by its EXIF angle and lowers JPEG quality until the
 * encoded size fits under maxSize KB. Each upload method returns null when the request throws,
 * recycles its bitmap in finally, and strips tag-like markup from the reply.
 */
package com.zalnelia.app.base.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.im.core.manager.files.IMFileUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 照片上传类
 */
public class PhotoUploader {
	
	/**
	 * 上传按720*1280缩放的照片
	 */
	public static String uploadScaledPhoto(String photoPath,int maxSize) {
		String cityInfo = null;
		Bitmap image = null;
		OutputStream os = null;
		BufferedReader in = null;
		
		// maxSize is capped at 2000 before it reaches decodeScaledBitmap.
		if(maxSize>2000){
			maxSize = 2000;
		}
		
		try {
			String serverUrl = ApiUrls.webHost + "UploadPhoto";
			LogUtils.logError("url", serverUrl);
			URL url = new URL(serverUrl);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			// The request output stream is opened only when a path is given.
			if (photoPath != null)
				os = connection.getOutputStream();
			
			int width = 720;
			int height = 1280;
			image = ImageLoader3.decodeScaledBitmap(photoPath, width, height, maxSize);
			// The JPEG bytes are the whole request body; there is no multipart wrapper or file
			// name.
			image.compress(Bitmap.CompressFormat.JPEG, 100, os);
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String separator = System.getProperty("line.separator");
			String line = null;
			while ((line = in.readLine()) != null) {
				buffer.append(line + separator);
			}
			// Every reply line gets a separator, so the text ends with one until trim runs below.
			cityInfo = buffer.toString();
			buffer.delete(0, buffer.length());
			in.close();
			if (os != null)
				os.close();
		} catch( Exception e){
			e.printStackTrace();
		} finally{
			IMFileUtils.closeQuietly(in);
			IMFileUtils.closeQuietly(os);
			if (image != null && !image.isRecycled()) {
				image.recycle();
			}
		}
		
		// cityInfo stays null if anything above threw. For example, a reply of
		// "<string>a%ampb</string>" becomes "a&b".
		if (cityInfo != null) {
			cityInfo = cityInfo.replaceAll("<.*?>", "").trim()
					.replaceAll("[%]amp", "&");
		}
		return cityInfo;
	}
	
	/**
	 * 上传照片，大小限制为480K
	 */
	public static String uploadPhoto(String photoPath) {
		// 480 is at most 500, so uploadCompressedFile takes the ImageLoader3.decodeBitmap branch.
		return uploadCompressedFile(photoPath, 480);
	}

	/**
	 * 上传文件
	 */
	public static String uploadCompressedFile(String photoPath,int maxSize) {
		// maxSize is in KB, so the cap is 2000 × 1024 bytes of JPEG.
		if(maxSize>2000){
			maxSize = 2000;
		}
		String cityInfo = null;
		Bitmap image = null;
		OutputStream os = null;
		BufferedReader in = null;
		try {
			String serverUrl = ApiUrls.webHost  + "UploadPhoto";
			LogUtils.logDebug("devuser1", "正在uploadFile "+serverUrl);

			URL url = new URL(serverUrl);
			URLConnection connection = url.openConnection();
			connection.setReadTimeout(30000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			if (photoPath != null)
				os = connection.getOutputStream();
			// Budgets of 500 KB or less use ImageLoader3.decodeBitmap; larger ones decode the full
			// file.
			if(maxSize<=500){
				image = ImageLoader3.decodeBitmap(photoPath);
			}else{
				image = BitmapFactory.decodeFile(photoPath);
			}
			// Rotating by the EXIF angle makes the uploaded pixels upright, because the JPEG
			// written here carries no orientation tag from the source.
			int rotation = getExifRotation(photoPath);
			image = rotateBitmap(rotation, image);
			int old = 0;
			// The no-op sink throws the bytes away, but DataOutputStream.size() still counts them.
			// The count is cumulative, so current - old is the size of the latest encode only.
			DataOutputStream     out = new DataOutputStream(new OutputStream() {
	            @Override
	            public void write(final int b) throws IOException {
	                //noop
	            }
	        });
			image.compress(Bitmap.CompressFormat.JPEG, (int) 100, out);
			int current = out.size();
			int index = 1;
			LogUtils.logError("devuser2:uppic" + 0, "old:" + old + "current:" + current);
			// On the first pass old is 0, so the test checks the quality-100 size. For a 480
			// budget (491520 bytes), passes try quality 90, 81 and 72 in turn, stopping at the
			// first encode that fits.
			while (current - old > maxSize * 1024) {
				index ++;
				image.compress(Bitmap.CompressFormat.JPEG, (int) (100 * Math.pow(0.9, index - 1)), out);
				old = current;
				current = out.size();
				LogUtils.logError("devuser2:uppic" + index, "old:" + old + "current:" + current + "size:" +(current-old));
				// If the sixth encode is still too large, index becomes 10, so the upload uses quality
				// 38 (100 × 0.9^9) even though that was never measured.
				if (index > 5 && current - old > maxSize * 1024) {
					index = 10;
					break;
				}
			}
			out.close();
			// If the first encode already fits, index stays 1 and the upload uses quality 100.
			image.compress(Bitmap.CompressFormat.JPEG, (int) (100 * Math.pow(0.9, index - 1)), os);
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer();
			String separator = System.getProperty("line.separator");
			String line = null;
			while ((line = in.readLine()) != null) {
				buffer.append(line + separator);
			}
			cityInfo = buffer.toString();
			buffer.delete(0, buffer.length());
			in.close();
			if (os != null)
				os.close();
		}  catch( Exception e){
			e.printStackTrace();
		} finally{
			IMFileUtils.closeQuietly(in);
			IMFileUtils.closeQuietly(os);
			if (image != null && !image.isRecycled()) {
				image.recycle();
			}
		}
		
		if (cityInfo != null) {
			cityInfo = cityInfo.replaceAll("<.*?>", "").trim()
					.replaceAll("[%]amp", "&");
		}
		return cityInfo;
	}
	
	/**
	 * 获取EXIF信息中的角度
	 */
	public static int getExifRotation(String src) {
		int rotation = 0;
		try {
			// An unreadable file is caught as IOException and gives 0. Any orientation other than
			// the three rotations, including mirrored ones, also gives 0.
			ExifInterface exif = new ExifInterface(src);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
	 				rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}
	
	/**
	 * 旋转所传的bitmap
	 * @param angle
	 * @param bitmap
	 * @return 旋转后的Bitmap，失败时返回原图
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		//旋转图片 动作
		Matrix matrix = new Matrix();
		// The image is rotated about the origin; createBitmap fits the result to its transformed
		// bounds, so 90 and 270 swap width and height.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = null;
		try {
			// The last argument, true, turns on filtering, which smooths pixels while they are
			// transformed.
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// On OutOfMemoryError the original bitmap is returned unrotated.
		if (resizedBitmap == null) {
			resizedBitmap = bitmap;
		}
		// Once a new bitmap is made, the source is recycled, so callers must use only the returned
		// one.
		if (bitmap != resizedBitmap) {
			bitmap.recycle();
		}
		return resizedBitmap;
	}
}
