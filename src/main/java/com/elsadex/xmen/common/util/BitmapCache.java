/*
 * Shows an image in an ImageView from a memory cache of soft references keyed by path, decoding on
 * a background thread when the cache misses. The thumbnail path is preferred over the source path.
 * On a hit, the callback and setImageBitmap run at once. On a miss, the view is cleared, and a
 * thread decodes the thumbnail, falling back to a scaled decode of the source. The thread then
 * caches the result and posts the callback to the handler, so only the callback sets the view
 * after a load.
 */
package com.elsadex.xmen.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapCache extends Activity {

	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure. A cleared
	 * entry stays in the map and is treated as a miss.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new  HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Bound to the looper of the thread that constructs this object, so callbacks run there.
	 * Construct it on the UI thread if callbacks update views.
	 */
	public Handler handler = new Handler();
	
	private String TAG = "BitmapCache";
	 
	public interface ImageCallback {
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
	
	
	/**
	 * Synchronized because loader threads write while callers read. An empty path or a null bitmap
	 * is ignored, so failed decodes are never cached.
	 */
	public synchronized void put(String path, Bitmap bmp) {
		if (!TextUtils.isEmpty(path) && bmp!=null) {
			imageCache.put(path, new SoftReference<Bitmap>(bmp));
		}
	}
	
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		
		String path;
		if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
		} else if (!TextUtils.isEmpty(sourcePath)) {
			path = sourcePath;
		} else {
			return;
		}
		
		SoftReference<Bitmap> reference;
		synchronized (this) {
			reference = imageCache.get(path);
		}
		if (reference != null) {
			Bitmap bmp = reference.get();
			if (bmp != null) {
				if (callback != null) {
					callback.imageLoad(iv, bmp, sourcePath);
				}
				iv.setImageBitmap(bmp);
				return;
			}
		}
		// Clears the view so a reused ImageView does not keep showing a previous image while the
		// load runs.
		iv.setImageBitmap(null);
		
		
		// Starts one new thread per miss. Concurrent misses on the same path each decode
		// separately.
		new Thread() {
			Bitmap thumb;
			public void run() {
				try {
					if (isThumbPath) {
						thumb = BitmapFactory.decodeFile(thumbPath);
						if (thumb == null) {
							thumb = BitmapUtils.revitionImageSize(sourcePath);
						}
					}else {
						thumb = BitmapUtils.revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e);
				}
				// A null result is not cached, and the callback still receives null.
				put(key, thumb);
				if (callback != null) {
					handler.post(new Runnable() {
						public void run() {
							callback.imageLoad(iv, thumb, sourcePath);
						}
					});
				}
			}
			
			// The instance initializer runs before start(). It keeps the key equal to the chosen
			// path and skips the thumbnail decode when no thumbnail path was given.
			String key = path;
			boolean isThumbPath = true;
			{
				if(TextUtils.isEmpty(thumbPath)) {
					key = sourcePath;
					isThumbPath = false;
				}
			}
			
		}.start();
	
		
	}
}
