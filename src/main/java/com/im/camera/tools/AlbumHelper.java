/*
 * Reads the device's external MediaStore images and videos and turns them into albums.
 * getImagesBucketList drives a load: it fills thumbnailList with thumbnail paths, groups image and
 * video rows into bucketList by bucket id, builds a flat newest-first list in items, and returns a
 * camera-roll album, an optional all-videos album and the per-folder albums. getAllItems returns
 * the cached items list and runs a load only while that list is empty. One lazily created instance
 * holds all this state, and every query goes through the ContentResolver taken from ChatManager's
 * application.
 */
package com.im.camera.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;

import com.im.camera.pictures.entity.ImageBucket;
import com.im.camera.pictures.entity.ImageItem;
import com.im.kernel.comment.manage.ChatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 相册帮助类
 * 
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private static HashMap<String, ImageItem> videostemp = new HashMap<String, ImageItem>();
	/**
	 * Keyed by the media id as a decimal string, prefixed with "v" for videos. It is never cleared, so it grows
	 * across loads, and later rows with the same key overwrite earlier ones.
	 */
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	/**
	 * Per-folder albums keyed by BUCKET_ID; cleared at the start of each getImagesBucketList and
	 * refilled by ImagesForBucket, then VideosForBucket.
	 */
	private HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();
	private static Uri uri_images;
	private static Uri uri_videos;
	/**
	 * Combined list from the latest load; getAllItems returns this same object, so a later load
	 * clears and refills a list that callers may already hold.
	 */
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();

	private AlbumHelper() {
		if (cr == null) {
			cr = ChatManager.getInstance().getImInterfaces().getApplication().getContentResolver();
		}
		uri_images = Media.EXTERNAL_CONTENT_URI;
		uri_videos = Video.Media.EXTERNAL_CONTENT_URI;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards, so all
	 * callers share its maps and item list.
	 */
	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public List<ImageItem> getAllItems(int type) {
		// An empty list means either no load yet or a load that found nothing, so in the second
		// case every call queries the MediaStore again; type only affects the load that fills the
		// list.
		if (items.size() == 0) {
			getImagesBucketList(type);
		}
		return items;
	}

	private void getImagesThumbnail() {
		// This projection has IMAGE_ID, which getThumbnailColumnData uses to store keys without a
		// prefix.
		String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA};
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			getThumbnailColumnData(cursor);
		}
	}

	private void getVideosThumbnail() {
		// This projection has VIDEO_ID and no IMAGE_ID, which is how getThumbnailColumnData knows
		// to prefix keys with v.
		String[] projection = {Video.Thumbnails.VIDEO_ID, Thumbnails.DATA};
		Cursor cursor = cr.query(Video.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (cursor != null) {
			getThumbnailColumnData(cursor);
		}
	}

	private void getThumbnailColumnData(Cursor cursor) {
		if (cursor.moveToFirst()) {
			int _id;
			String image_path;
			// getColumnIndex returns -1 for an absent column, so a cursor without IMAGE_ID is
			// treated as video thumbnails: image 42 is stored under 42 and video 42 under v42,
			// keeping the two id spaces apart.
			int _idColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			String prefix = "";
			if (_idColumn < 0) {
				_idColumn = cursor.getColumnIndex(Video.Thumbnails.VIDEO_ID);
				prefix = "v";
			}
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
			do {
				_id = cursor.getInt(_idColumn);
				image_path = cursor.getString(dataColumn);
				thumbnailList.put(prefix + _id, image_path);
			} while (cursor.moveToNext());
		}
		// The cursor is closed here on every path, including an empty result, so callers must not
		// use it afterwards.
		if (!cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Image thumbnails are loaded first so ImagesForBucket can attach them; images come back
	 * newest first and videos in provider order, and images are grouped before videos, so each
	 * folder lists its images ahead of its videos.
	 */
	private void buildImagesBucketList() {
		getImagesThumbnail();
		String columns[] = new String[] {Media._ID, Media.BUCKET_ID,
				Media.PICASA_ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE,
				Media.SIZE, Media.BUCKET_DISPLAY_NAME, Media.DATE_ADDED,
				Media.DATE_MODIFIED};
		String[] VideoColumns = { Video.Media._ID, Video.Media.BUCKET_ID,
				Video.Media.DATA, Video.Media.DISPLAY_NAME,
				Video.Media.DURATION, Video.Media.SIZE,
				Video.Media.BUCKET_DISPLAY_NAME, Video.Media.DATE_MODIFIED,
				Video.Media.DATE_ADDED };
		Cursor cur = cr.query(uri_images, columns, null, null,
				"date_added DESC ");
		Cursor curVideo = cr.query(uri_videos, VideoColumns, null, null, null);
		ImagesForBucket(cur);
		VideosForBucket(curVideo);
	}

	private void VideosForBucket(Cursor cur) {
		if (cur != null && cur.moveToFirst()) {
			String _id;
			String bucketId;
			String bucketName;
			String data;
			Long duration;
			Long date_added;
			Long date_modified;
			int _idColumn = cur
					.getColumnIndexOrThrow(Video.Media._ID);
			int dataColumn = cur
					.getColumnIndexOrThrow(Video.Media.DATA);
			int bucketNameColumn = cur
					.getColumnIndexOrThrow(Video.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cur
					.getColumnIndexOrThrow(Video.Media.BUCKET_ID);
			int duarationColumn = cur
					.getColumnIndexOrThrow(Video.Media.DURATION);
			int date_addedColumn = cur
					.getColumnIndexOrThrow(Video.Media.DATE_ADDED);
			int date_modifiedColumn = cur
					.getColumnIndexOrThrow(Video.Media.DATE_MODIFIED);
			do {
				_id = cur.getString(_idColumn);
				data = cur.getString(dataColumn);
				bucketName = cur.getString(bucketNameColumn);
				bucketId = cur.getString(bucketIdColumn);
				duration = cur.getLong(duarationColumn);
				date_added = cur.getLong(date_addedColumn);
				date_modified = cur.getLong(date_modifiedColumn);
				// Videos join the same bucket as images when the bucket id matches; a new bucket
				// takes the name from its first row, and count rises by one per row, so a folder
				// with 3 images and 2 videos ends with count 5.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucketList.put(bucketId, bucket);
					bucket.imageList = new ArrayList();
					bucket.bucketName = bucketName;
				}
				bucket.count++;
				ImageItem item = new ImageItem();
				item.imageId = _id;
				item.path = data;
				item.isVideo = true;
				item.duration = duration;
				item.dateAdded = date_added;
				item.dateModified = date_modified;
				// Looks up the v-prefixed key; the result is null unless thumbnailList already
				// holds an entry for this video.
				item.thumbnailPath = thumbnailList.get("v" + _id);
				bucket.imageList.add(item);
			} while (cur.moveToNext());
		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}

	private void ImagesForBucket(Cursor cur) {
		if (cur != null && cur.moveToFirst()) {
			String _id;
			String bucketId;
			String bucketName;
			String data;
			Long date_added;
			Long date_modified;
			int _idColumn = cur
					.getColumnIndexOrThrow(Images.ImageColumns._ID);
			int dataColumn = cur
					.getColumnIndexOrThrow(Images.Media.DATA);
			int bucketNameColumn = cur
					.getColumnIndexOrThrow(Images.Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cur
					.getColumnIndexOrThrow(Images.Media.BUCKET_ID);
			int date_addedColumn = cur
					.getColumnIndexOrThrow(Images.Media.DATE_ADDED);
			int date_modifiedColumn = cur
					.getColumnIndexOrThrow(Images.Media.DATE_MODIFIED);
			do {
				_id = cur.getString(_idColumn);
				data = cur.getString(dataColumn);
				bucketName = cur.getString(bucketNameColumn);
				bucketId = cur.getString(bucketIdColumn);
				date_added = cur.getLong(date_addedColumn);
				date_modified = cur.getLong(date_modifiedColumn);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucketList.put(bucketId, bucket);
					bucket.imageList = new ArrayList();
					bucket.bucketName = bucketName;
				}
				bucket.count++;
				ImageItem item = new ImageItem();
				item.imageId = _id;
				item.path = data;
				item.dateAdded = date_added;
				item.dateModified = date_modified;
				// Image thumbnails use the bare id; the result is null when no thumbnail row
				// matched.
				item.thumbnailPath = thumbnailList.get(_id);
				bucket.imageList.add(item);
			} while (cur.moveToNext());
		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}

	private List<ImageItem> getAllShownImages() {
		// Reloads the image thumbnail map so the lookups below see current rows; keys added
		// earlier are kept.
		getImagesThumbnail();
		List<ImageItem> imgList = new ArrayList<ImageItem>();

		String[] projection = {MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, Media.DATE_ADDED,
				MediaStore.Images.Media.DATE_MODIFIED};
		Cursor cursor = cr.query(uri_images, projection, null, null,
				"date_added DESC ");
		if (cursor != null) {
			int _idColumn = cursor.getColumnIndexOrThrow(Media._ID);
			int dataColumn = cursor
					.getColumnIndexOrThrow(Images.Media.DATA);
			int date_addedColumn = cursor
					.getColumnIndexOrThrow(Images.Media.DATE_ADDED);
			int date_modifiedColumn = cursor
					.getColumnIndexOrThrow(Images.Media.DATE_MODIFIED);
			// A new cursor sits before the first row, so moveToNext both advances and ends the
			// loop; an empty result yields an empty list.
			while (cursor.moveToNext()) {
				String id = cursor.getString(_idColumn);
				String path = cursor.getString(dataColumn);
				Long date_added = cursor.getLong(date_addedColumn);
				Long date_modified = cursor.getLong(date_modifiedColumn);
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.path = path;
				item.dateAdded = date_added;
				item.dateModified = date_modified;
				item.thumbnailPath = thumbnailList.get(id);
				imgList.add(item);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return imgList;
	}

	public List<ImageBucket> getImagesBucketList(int type) {
		// Clearing first stops buckets from a previous load from collecting the same rows twice;
		// thumbnailList is not cleared.
		bucketList.clear();
		buildImagesBucketList();
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		List<ImageItem> allShownImages = getAllShownImages();
		List<ImageItem> localVideo = getAllLocalVideos();
		//需要加上视频
		items.clear();
		items.addAll(allShownImages);
		
		// Type 0 mixes videos into the flat list and adds the all-videos album; any other type
		// leaves them out of both, though the per-folder buckets built above still contain videos.
		if(type == 0){
		    items.addAll(localVideo);
		}
		// Orders newest first by dateAdded, so dates 100, 300, 200 become 300, 200, 100.
		// Collections.sort is stable, so items with equal dates keep their order, with images
		// before videos.
		Collections.sort(items, new Comparator<ImageItem>() {

			@Override
			public int compare(ImageItem o1, ImageItem o2) {
				if(o1.dateAdded.longValue() > o2.dateAdded.longValue()){
					return -1;
				}else if(o1.dateAdded.equals(o2.dateAdded)){
					return 0;
				} else {
					return 1;
				}
			}
		});
		// 所有照片
		ImageBucket allBucket = new ImageBucket();
		allBucket.bucketName = "相机胶卷";
		allBucket.count = items.size();
		allBucket.imageList = new ArrayList<ImageItem>();
		// The album gets its own copy, so later clearing of items does not empty it.
		allBucket.imageList.addAll(items);

		// 所有视频
		ImageBucket videoBucket = new ImageBucket();
		videoBucket.bucketName = "所有视频";
		videoBucket.count = localVideo.size();
		videoBucket.imageList = localVideo;
		tmpList.add(allBucket);
		if (type == 0) {
			tmpList.add(videoBucket);
		}
		// Folder albums follow the fixed ones in HashMap iteration order, which is not sorted by
		// name or date.
		for (Map.Entry<String, ImageBucket> entry : bucketList.entrySet()) {
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}

	/** 获取所有设备视频的相关信息 */
	private List<ImageItem> getAllLocalVideos() {
		getVideosThumbnail();
		List<ImageItem> allVideos = new ArrayList<ImageItem>();
		String[] PROJ = new String[]{Video.Media._ID, Video.Media.DATA,
				Video.Media.DISPLAY_NAME, Video.Media.DURATION,
				Video.Media.SIZE, Video.Media.DATE_MODIFIED,
				Video.Media.DATE_ADDED};
		// Only rows whose MIME type equals one of these strings are returned.
		String[] videoMimeTypes = new String[]{"video/mp4", "video/3gp",
				"video/aiv", "video/rmvb", "video/vob", "video/flv",
				"video/mkv", "video/mov", "video/mpg"};
		// Each ? is bound in order to the string at the same index in videoMimeTypes, so adding a
		// type means adding both a string and a placeholder.
		String selection = MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?"
				+ " or " + MediaStore.Video.Media.MIME_TYPE + "=?";

		Cursor cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, PROJ,
				selection, videoMimeTypes, "date_added DESC ");
		if (cursor == null) {
			return allVideos;
		}
		// An exception part way through is printed and the videos read so far are returned;
		// finally closes the cursor either way.
		try {
			while (cursor.moveToNext()) {
				long duration = cursor.getLong(cursor
						.getColumnIndexOrThrow(Video.Media.DURATION));
				ImageItem item = new ImageItem();
				String imageId = cursor.getInt(cursor
						.getColumnIndexOrThrow(Video.Media._ID)) + "";
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(Video.Media.DATA));
				long date_modified = cursor.getLong(cursor
						.getColumnIndexOrThrow(Video.Media.DATE_MODIFIED));
				long date_added = cursor.getLong(cursor
						.getColumnIndexOrThrow(Video.Media.DATE_ADDED));
				item.id = imageId;
				item.path = path;
				item.isVideo = true;
				item.dateAdded = date_added;
				item.duration = duration;
				item.dateModified = date_modified;
				allVideos.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return allVideos;
	}

	/** 获取某个video时间 */
	public ArrayList<ImageItem> selectVideoDuartion(String path) {
		ArrayList<ImageItem> videolist = new ArrayList<ImageItem>();
		String[] PROJ = new String[]{Video.Media._ID, Video.Media.DATA,
				Video.Media.DISPLAY_NAME, Video.Media.DURATION,
				Video.Media.SIZE, Video.Media.DATE_MODIFIED,
				Video.Media.DATE_ADDED};
		// Matches the exact stored file path, passed as a bound argument; a path with no row gives
		// an empty list, as does a null cursor.
		String selection = "_data=?";
		String[] selectionArgs = new String[]{path};
		Cursor cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, PROJ,
				selection, selectionArgs, null);
		if (cursor == null) {
			return videolist;
		}
		try {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				long duration = cursor.getLong(cursor
						.getColumnIndexOrThrow(Video.Media.DURATION));
				String imageId = cursor.getInt(cursor
						.getColumnIndexOrThrow(Video.Media._ID)) + "";
				String mpath = cursor.getString(cursor
						.getColumnIndexOrThrow(Video.Media.DATA));
				long date_modified = cursor.getLong(cursor
						.getColumnIndexOrThrow(Video.Media.DATE_MODIFIED));
				long date_added = cursor.getLong(cursor
						.getColumnIndexOrThrow(Video.Media.DATE_ADDED));
				item.id = imageId;
				item.path = mpath;
				item.isVideo = true;
				item.dateAdded = date_added;
				item.duration = duration;
				item.dateModified = date_modified;
				videolist.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return videolist;
	}
}
