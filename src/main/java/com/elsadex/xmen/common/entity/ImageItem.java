package com.elsadex.xmen.common.entity;

import android.graphics.Bitmap;

public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public Bitmap bitmap;
	public boolean isSelected = false;

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
