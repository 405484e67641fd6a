/*
 * Loads images into ImageViews through the Universal Image Loader singleton, from server ids,
 * remote URLs with size parameters, or local file paths. Two shared DisplayImageOptions are built
 * once at class load, and they differ only in the image shown when loading fails. Several setters
 * store the resolved URI in the view's tag and compare it on the next call, so a view that already
 * shows that URI is not reloaded. A null path, or in one setter the text "null", falls back to the
 * person_info_image drawable.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elsadex.xmen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {

	private static final String TAG = "ImageLoaderHelper";
	/**
	 * Used by the id, URL and file-path setters; shows person_info_image when loading fails.
	 */
	private static DisplayImageOptions options;
	/**
	 * Used only by setImageWithDefault; shows image_load_failed when loading fails.
	 */
	private static DisplayImageOptions option;

	static {
		options = getDisplayImageOptions();
		option = getDisplayImageOption();
	}

	public static void setImageWithBigDataId(String bigdataid,
			ImageView img, Context context) {
		if (context == null) {
			return;
		}
		String url = "http://images.example:8080/xmen-server/android/getBigData.action?id=" + bigdataid;
		if (null != bigdataid && bigdataid.contains("http")) {
			url = bigdataid;
		}
		// The tag holds the last URL requested for this view, so binding the same view again with
		// the same id skips a second display request.
		if (!url.equals((String) img.getTag())) {
			img.setTag(url);
			ImageLoader.getInstance().displayImage(url, img, options);
		}
	}

	public static void setImageWithImagePath(String imgPath, ImageView img,
			Context context,int width,int height) {

		if (context == null) {
			return;
		}
		// A null reference or the literal string "null" shows the placeholder instead of starting
		// a request.
		if (null == imgPath || imgPath.equals(null) || imgPath.equals("null")) {
			img.setImageResource(R.drawable.person_info_image);
		} else {
			imgPath = getImagePath(imgPath,width,height);
			// The tag is set but never compared here, so unlike the other setters every call
			// starts a new display.
			img.setTag(imgPath);
			ImageLoader.getInstance().displayImage(imgPath, img, options);
		}
	}
	public static void setImageWithDefault(ImageView img) {


		ImageLoader.getInstance().displayImage(null, img, option);
	}

	public static void setImageWithImagePath(String imgPath, ImageView img,
			Context context) {
		if (null != imgPath && img != null) {
			String lastPath = (String) img.getTag();
			Log.i(TAG, " tag = " + lastPath + ",imagePath =" + imgPath);
			// The tag is compared with the raw path, while the loader receives the path with the
			// file scheme prefix added by Scheme.FILE.wrap.
			if (!imgPath.equals(lastPath)) {
				img.setTag(imgPath);
				ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imgPath), img,
						options);
			}
		} else {
			// With a null view nothing happens, whatever the path.
			if (null == imgPath && img != null) {
				img.setImageResource(R.drawable.person_info_image);
			}
		}
	}

	public static void setLoadImageWithBigDataId(String bigdataid,
			ImageView img, Context context) {
		String url = "http://images.example:8080/xmen-server/android/getBigData.action?id=" + bigdataid;
		// bigdataid must be non-null here, since contains is called on it directly.
		if (bigdataid.contains("http")) {
			url = bigdataid;
		}

		// loadImage has no target view, so the bitmap is set by hand on completion; no tag is set,
		// so repeated calls load again.
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				img.setImageBitmap(loadedImage);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});

	}

	/**
	 * Keeps the ImageView it was given, but all four callbacks are empty, so attaching it to a
	 * load changes nothing.
	 */
	private static final class ImageLoading implements ImageLoadingListener {

		private ImageView imageView;

		public ImageLoading(ImageView img) {
			imageView = img;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Memory and disk caching on, 4-byte ARGB_8888 pixels, downsampling by an integer factor, and
	 * EXIF orientation applied.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.showImageOnFail(R.drawable.person_info_image);
		options.cacheInMemory(true);
		options.cacheOnDisk(true);
		options.bitmapConfig(Bitmap.Config.ARGB_8888);
		options.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		options.considerExifParams(true);
		DisplayImageOptions options2 = options.build();
		return options2;
	}
	public static DisplayImageOptions getDisplayImageOption() {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.showImageOnFail(R.drawable.image_load_failed);
		options.cacheInMemory(true);
		options.cacheOnDisk(true);
		options.bitmapConfig(Bitmap.Config.ARGB_8888);
		options.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		options.considerExifParams(true);
		DisplayImageOptions options2 = options.build();
		return options2;
	}
	/**
	 * Same id-or-URL rule as the setters but null-safe: a null id is concatenated as the text
	 * "null", and an id containing "http" is returned unchanged.
	 */
	public static String getImageUri(String bigdataid){

		String url = "http://images.example:8080/xmen-server/android/getBigData.action?id="+ bigdataid;
		if (       bigdataid != null && (bigdataid.contains("http"))) {
			url = bigdataid;
		}
		return url;
	}
	// appends thumbnail size parameters to the image URL
	public static String getImagePath(String content,int width,int height){
		// For content "a.jpg", width 200 and height 100 this gives
		// "a.jpg?imageView2/2/w/200/h/100".
		String str = content+"?imageView2/2/w/"+width+"/h/"+height;
		return str;
	}
}
