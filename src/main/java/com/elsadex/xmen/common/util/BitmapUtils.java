/*
 * Loads images from file paths at reduced size, turns them upright from their EXIF orientation,
 * re-encodes bitmaps as JPEG at stepped quality, resolves content Uris to file paths, and recycles
 * bitmaps held in two shared static lists. The path loaders follow one order: read the rotation,
 * decode bounds only with inJustDecodeBounds, close and reopen the file because the first pass
 * used up the stream, decode with the chosen inSampleSize, then hand the result to
 * rotaingImageView. compressImage chains quality reduction into relolutionCompress, which decodes
 * once more at a coarser sample size.
 */
package com.elsadex.xmen.common.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.elsadex.xmen.common.entity.ImageItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取内存卡上的图片，根据传过来的路径重新计算缩放值生成新的位图
 */

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	public static int MAX = 0;
	/**
	 * Public, static and shared across the process; nothing in this class adds to them, and
	 * recycleBitmapList is the only method here that touches their bitmaps.
	 */
	public static List<ImageItem> selectBitmap = new ArrayList<ImageItem>();
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	private static String dirCache = "imageLoader/cache/";
	
	/**
	 * 传入路径压缩图片  
	 * @param path
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap revitionImageSize(String path,Context mContext) {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		Bitmap bitmap = null;
		BufferedInputStream in = null;
		try {
			if(path!=null){
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (options == null || in == null) {
					return null;
				}
				// The angle comes from the file's EXIF data, not from the decoded pixels, and is
				// applied only after the sampled bitmap exists.
				int rotate = readPictureDegree(path);
				// Bounds-only pass: fills outWidth and outHeight without allocating pixels; the
				// stream is spent afterwards, so a second one is opened for the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				int big = options.outWidth>options.outHeight?options.outWidth:options.outHeight;
				Log.i(TAG, "inSampleSize = "+options.outWidth+"  "+options.outHeight);
				// 按最长边与950的比值取缩放倍数
				options.inSampleSize = big/950;
				// Integer division: a 4000x3000 photo gives 4000/950 = 4, about 1000x750 after
				// decoding, while any longest side under 950 gives 0, which is raised to 1 for a
				// full-size decode. The decoder rounds a sample size down to a power of two, so
				// 3000/950 = 3 acts as 2.
				if (options.inSampleSize == 0) {
					options.inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				// If decoding failed, bitmap is null and rotaingImageView throws; the catch below
				// logs it and null is returned.
				bitmap = rotaingImageView(rotate, bitmap);
				Log.i(TAG, "inSampleSize = "+options.inSampleSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "revitionImageSize printStackTrace:" + e);
		}
		return bitmap;
	}
	
	/**
	 * Same order of steps as revitionImageSize above, but the sample size is the smallest power of
	 * two that brings both sides to at most the screen width.
	 */
	public static Bitmap revitionImageSizes(String path,Context mContext) {
		//根据Display设置压缩比例
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		
		Bitmap bitmap = null;
		BufferedInputStream in = null;
		try {
			if(path!=null){
				int rotate = readPictureDegree(path);
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (options == null || in == null) {
					return null;
				}
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				int i = 0;
				// Each step halves both sides by shifting; with a 1080-pixel screen and a
				// 4000x3000 image, i = 2 gives 1000x750, so inSampleSize is 4. A file whose bounds
				// cannot be read leaves outWidth and outHeight at -1, which passes at i = 0.
				while(true) {
					if ((options.outWidth>>i<=screenWidth) && (options.outHeight>>i<=screenWidth)) {
						break;
					}
					i += 1;
				}
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int)Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				bitmap = rotaingImageView(rotate, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "revitionImageSize printStackTrace:" + e);
		}
		return bitmap;
	}
	
	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and decodes it back with a sample size from the
	 * larger side ratio to 360, rounded: 1440x1080 gives ratios 4 and 3, so inSampleSize 4 and
	 * about 360x270. The source bitmap is not recycled; null in gives null out.
	 */
	public static Bitmap relolutionCompress(Bitmap oldBitmap) {
		if (oldBitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		oldBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		int wRatio = (int)Math.round(newOpts.outWidth/360d);
		int hRatio = (int)Math.round(newOpts.outHeight/360d);
		
		int be = wRatio > hRatio ? wRatio:hRatio;
		// Sides under 180 round to 0, so the sample size is raised to 1 to keep the full size.
		if (be < 1) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		newOpts.inJustDecodeBounds = false;
		oldBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap;
	}
	
	/**
	 * 传入路径压缩图片  
	 * @param path
	 * @return
	 */
	public static Bitmap resolutionCompress(String path,Context mContext) {
		 BitmapFactory.Options options = new BitmapFactory.Options();
		  // 这个isjustdecodebounds很重要
		  options.inJustDecodeBounds = true;
		  Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		  // 获取这个图片的宽和高
		  int width = options.outWidth;
		  int height = options.outHeight;
		  return bitmap;
	}
	
	/**
	 * 传入路径压缩图片  
	 * @param path
	 * @return
	 */
	public static Bitmap revitionImageSize(String path) {
		// Same steps as revitionImageSizes with a fixed 720 limit: a 3000x2000 image needs i = 3
		// (375x250) because 3000 >> 2 = 750 still exceeds 720. Exceptions are printed and the last
		// assigned bitmap, normally null, is returned.
		Bitmap bitmap = null;
		BufferedInputStream in = null;
		try {
			if(path!=null){
				int rotate = readPictureDegree(path);
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (options == null || in == null) {
					return null;
				}
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				int i = 0;
				while(true) {
					if ((options.outWidth>>i<=720) && (options.outHeight>>i<=720)) {
						break;
					}
					i += 1;
				}
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int)Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				bitmap = rotaingImageView(rotate, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	// 缩放图片
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();

		// 计算缩放比例
		float scale = 1;
		// Only one side drives the scale, chosen by orientation, so the aspect ratio is kept and
		// the other target is ignored: 2000x1000 with targets 500 and 300 is landscape, scale
		// 500/2000 = 0.25, giving 500x250.
		if (height > width) {
			scale = (float) newHeight / height;
		} else {
			scale = (float) newWidth / width;
		}
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		// The source is recycled here, so callers must not use bm after this call, unless
		// createBitmap gave the source itself back (a scale of 1).
		if (bm != null && bm != newbm && !bm.isRecycled()) {
			bm.recycle();
			System.gc();
		}
		return newbm;
	}

	/**
	 * Lowers JPEG quality from 80 in steps of 10 until the encoded size is at most 200 KB, counted
	 * in whole kilobytes, or quality reaches 10, then decodes those bytes and passes the bitmap to
	 * relolutionCompress for a smaller pixel size. The input bitmap is not recycled.
	 */
	public static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		int options = 80;
		while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			Log.e("==",
					"baos.toByteArray().length = "
							+ baos.toByteArray().length / 1024 + "op前" + options);
			// The check comes before re-encoding, so the qualities tried run 80, 70, down to 10,
			// and an image still over 200 KB at 10 keeps that last encoding.
			if (options <= 10) {
				break;
			}
			options = options - 10;
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.e("==", "baos.toByteArray().length = " + baos.toByteArray().length
				/ 1024 + "op后" + options);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Decoding restores full pixel dimensions; the quality loop only changes artifacts, and
		// pixel reduction happens in relolutionCompress.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		bitmap = relolutionCompress(bitmap);
		return bitmap;
	}
	
	/**
	 * Same quality loop as compressImage, but returns the JPEG bytes as an in-memory stream
	 * without decoding them, so no second bitmap is allocated.
	 */
	public static InputStream compressImages(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 质量压缩方法，把压缩后的数据存放到baos中
		int options = 80;
		while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			Log.e("==",
					"baos.toByteArray().length = "
							+ baos.toByteArray().length / 1024 + "op前" + options);
			if (options <= 10) {
				break;
			}
			options = options - 10;
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		Log.e("==", "baos.toByteArray().length = " + baos.toByteArray().length
				/ 1024 + "op后" + options);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Log.e("======+++",isBm.toString() );
		return isBm;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Mirrored and transposed orientations, a missing tag and an unreadable file all give 0,
		// so the loaders here apply no mirroring.
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

//	旋转图片
//	@param angle
//	要旋转的角度
//	@param bitmap
//	源图片
//	@return 旋转角度后的图片
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
//		旋转图片 动作
		Matrix matrix = new Matrix();;
		// A 90 or 270 rotation swaps width and height in the result; the source is not recycled,
		// so when a new bitmap is made both stay in memory until the caller drops the old one. A
		// null bitmap throws.
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
//		创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * uri转绝对路径
	 * 
	 * @param uri：照片的uri
	 * @param activity
	 *            ：当前的活动
	 * @return 返回如：/storage/emulated/0/DCIM/Camera/1466755748633.jpg
	 *         这种路径
	 */
	public static String uri2filePath(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		String path = uri.toString();
		// flag records whether DocumentsContract can be loaded on this device; looking it up by
		// name lets the method fall back instead of failing where the class is absent.
		boolean flag = true;
		try {
			Class<?> cls = Class.forName("android.provider.DocumentsContract");
			String name = cls.getName();
			Log.e("NET-", name);
		} catch (ClassNotFoundException e) {
			flag = false;
			e.printStackTrace();
		}catch (NoClassDefFoundError e) {
			e.printStackTrace();
			flag = false;
			Log.e("NET-","无此类");
		}
		if (!flag) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.getContentResolver().query(uri,
					projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			return path;
		} else if (DocumentsContract.isDocumentUri(activity, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String wholeID = DocumentsContract.getDocumentId(uri);
			// The media provider's document IDs take the form type:id. The part after the colon is
			// matched against the MediaStore _ID of external images; other providers' documents
			// are queried directly below.
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = activity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
					new String[] { id }, null);
			// If no image row matches the id, moveToFirst is false and path keeps the Uri's string
			// form.
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor.moveToFirst()) {
				path = cursor.getString(columnIndex);
			}
			if (cursor != null) {
				cursor.close();
			}
			return path;
		} else {
			// Other document Uris and plain content Uris are queried directly; a null cursor
			// leaves path as the Uri's string form.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = activity.getContentResolver().query(uri,
					projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				return path;
			}
		}
		return path;
	}

	/**
	 * Recycling nulls each item's bitmap field, so a second call skips items already freed; the
	 * items themselves stay in the lists.
	 */
	public static void recycleBitmapList() {
		if (tempSelectBitmap != null) {
			for (int i = 0; i < tempSelectBitmap.size(); i++) {
				if (tempSelectBitmap.get(i).bitmap != null
						&& !tempSelectBitmap.get(i).bitmap.isRecycled()) {
					Log.e("tag", "recycle bitmap list now" + i);
					tempSelectBitmap.get(i).bitmap.recycle();
					tempSelectBitmap.get(i).bitmap = null;
					System.gc();
				}
			}
		}

		if (selectBitmap != null) {
			for (int i = 0; i < selectBitmap.size(); i++) {
				if (selectBitmap.get(i).bitmap != null
						&& !selectBitmap.get(i).bitmap.isRecycled()) {
					Log.e("tags", "recycle bitmap list now" + i);
					try {
						selectBitmap.get(i).bitmap.recycle();
						selectBitmap.get(i).bitmap = null;
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("tagsException", e.getMessage());
					}
				}
			}

		}
	}
		
	/**
	 * Maps the pixel count to a stepped factor with inclusive upper bounds: 1920x1080 = 2,073,600
	 * lies above 1,800,000 and up to 2,300,000, giving 9. A product past the int range wraps
	 * negative and gives 1.
	 */
	private static int getImageScaleSize(int imageWidth, int imageHeight) {
		int x = imageWidth * imageHeight;
		int tempSize = 0;
		if (x <= 90000) {
			tempSize = 1;
		}else if (x > 90000 && x <= 250000) {
			tempSize = 2;
		}else if (x > 250000 && x <= 500000) {
			tempSize = 3;
		}else if (x > 500000 && x <= 1000000) {
			tempSize = 6;
		}else if (x > 1000000 && x <= 1500000) {
			tempSize = 7;
		}else if (x > 1500000 && x <= 1800000) {
			tempSize = 8;
		}else if (x > 1800000 && x <= 2300000) {
			tempSize = 9;
		}else if (x > 2300000 && x <= 10000000) {
			tempSize = 11;
		}else {
			tempSize = 14;
		}
		Log.i(TAG, "scale = "+ tempSize +" imageWidth = "+imageWidth+" imageHeight = "+imageHeight);
		return tempSize;
	}
}
