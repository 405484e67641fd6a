package com.elsadex.xmen.common.util;

import android.graphics.Bitmap;

/**
 * 在界面之间传递裁剪后的图片
 */
public class SaveBitmap {
	private static SaveBitmap instance;
	private Bitmap bitmap;

	private SaveBitmap() {
	}

	public static synchronized SaveBitmap getInstance() {
		if (instance == null) {
			instance = new SaveBitmap();
		}
		return instance;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Drops the reference without recycling, since a view may still be drawing the bitmap.
	 */
	public void releaseBitmap() {
		bitmap = null;
	}
}
