package com.elsadex.xmen.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.elsadex.xmen.R;

/**
 * 图片文件的保存与查找，文件放在SD卡的Constants.SDCARD_PATH目录下
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	/**
	 * Edge used when a drawable has no size of its own, such as a plain color.
	 */
	private static final int DEFAULT_SIZE = 200;

	/**
	 * The picture folder on the SD card, made if missing; null when no card is mounted.
	 */
	private static File getPictureDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), Constants.SDCARD_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The picture folder, or the app's own files folder when there is no card.
	 */
	private static File getPictureDir(Context context) {
		File dir = getPictureDir();
		if (dir == null && context != null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/**
	 * The path of the file saved earlier under id, or null when there is none.
	 */
	public static String getImagePath(String id) {
		File dir = getPictureDir();
		if (dir == null || id == null) {
			return null;
		}
		File file = new File(dir, id);
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Writes the stream to a file called name, closes the stream and returns the file's path.
	 * Null when the stream is null, there is no card or writing fails.
	 */
	public static String inputStreamToPath(InputStream inputStream, String name) {
		File dir = getPictureDir();
		if (dir == null || inputStream == null || name == null) {
			return null;
		}
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[Constants.READ_BUFFER];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "inputStreamToPath IOException:" + e);
			file.delete();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				inputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "inputStreamToPath close IOException:" + e);
			}
		}
		return null;
	}

	/**
	 * Saves the bitmap as a file called name (PNG when name ends with ".png", else JPEG) and
	 * returns its path, or null when the bitmap is null or writing fails.
	 */
	public static String saveBitmap(String name, Context context, Bitmap bitmap) {
		File dir = getPictureDir(context);
		if (dir == null || name == null || bitmap == null) {
			return null;
		}
		File file = new File(dir, name);
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap IOException:" + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "saveBitmap close IOException:" + e);
				}
			}
		}
		return null;
	}

	/**
	 * Saves the app icon as a file called name and returns its path (the image shared with a
	 * coupon).
	 */
	public static String savaBitmapAndGetPath(String name, Context context) {
		return savaBitmapAndGetPaths(name, context, R.drawable.logo);
	}

	/**
	 * Draws the drawable resId into a bitmap, saves it as a file called name and returns its path.
	 */
	public static String savaBitmapAndGetPaths(String name, Context context, int resId) {
		if (context == null) {
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return saveBitmap(name, context, bitmap);
	}
}
