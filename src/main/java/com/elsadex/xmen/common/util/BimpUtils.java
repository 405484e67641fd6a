/*
 * Loads an image file as a bitmap scaled down by a power of two so that both sides fit within 1000
 * pixels. It also exposes two shared static lists of selected images and a MAX counter, which
 * other code reads and writes.
 */
package com.elsadex.xmen.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elsadex.xmen.common.entity.ImageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class BimpUtils {

	public static int MAX = 0;
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Returns null for a null path, a missing file, or any exception during reading, because the
	 * catch swallows errors and falls through to the null return.
	 */
	public static Bitmap revitionImageSize(String path) {


		Bitmap bitmap = null;
		if (path == null) {
			return bitmap;
		}
		try {
			
				BufferedInputStream in;
				in = new BufferedInputStream(
						new FileInputStream(new File(path)));

			BitmapFactory.Options options = new BitmapFactory.Options();
			if (options == null || in == null) {
				return bitmap;
			}
			// The first pass reads only the dimensions. It consumes the stream, which is why the
			// file is reopened for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int i = 0;

			// halve the sample size until both sides fit within 1000 pixels
			while (true) {
				if ((options.outWidth >> i <= 1000)
						&& (options.outHeight >> i <= 1000)) {


					in = new BufferedInputStream(new FileInputStream(new File(
								path)));
				
					// Example: for a 3000x2000 image, i=0 gives 3000 and i=1 gives 1500, both too
					// wide. At i=2 the sides shift to 750 and 500, which both fit, so the sample
					// size is 4.
					options.inSampleSize = (int) Math.pow(2.0D, i);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					return bitmap;
				}
				i += 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static List<ImageItem> selectBitmap = new ArrayList<ImageItem>();
	
}
