package com.elsadex.xmen.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elsadex.xmen.common.entity.ImageBucket;
import com.elsadex.xmen.common.entity.ImageItem;

/**
 * 按相册读取手机中的图片
 */
public class AlbumHelper {
	private static final String TAG = "AlbumHelper";
	private static AlbumHelper instance;
	private ContentResolver contentResolver;
	/**
	 * The buckets of the last read. Reused until a refresh, so every screen sees the same
	 * ImageItem objects in the same order.
	 */
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (contentResolver == null && context != null) {
			contentResolver = context.getContentResolver();
		}
	}

	/**
	 * The device's images grouped by folder, newest image first. With refresh false an earlier
	 * read is returned as it is. Never null; empty without init, permission or images.
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || bucketList == null) {
			bucketList = buildImagesBucketList();
		}
		return bucketList;
	}

	private List<ImageBucket> buildImagesBucketList() {
		List<ImageBucket> list = new ArrayList<ImageBucket>();
		if (contentResolver == null) {
			return list;
		}
		Map<String, String> thumbnails = getThumbnails();
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
				String path = cursor.getString(1);
				String bucketId = cursor.getString(2);
				if (path == null) {
					continue;
				}
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				item.thumbnailPath = thumbnails.get(id);
				bucket.imageList.add(item);
				bucket.count++;
			}
		} catch (SecurityException e) {
			Log.e(TAG, "buildImagesBucketList SecurityException:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		list.addAll(buckets.values());
		return list;
	}

	/**
	 * Thumbnail paths by image id.
	 */
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = new String[] { MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null,
					null, null);
			while (cursor != null && cursor.moveToNext()) {
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (SecurityException e) {
			Log.e(TAG, "getThumbnails SecurityException:" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
