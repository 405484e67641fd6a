package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsadex.xmen.common.entity.ImageItem;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.util.List;

/**
 * 图片预览的适配器: one page per phone image, shown whole.
 */
public class MyPreviewPageAdapter extends PagerAdapter {

	private List<ImageItem> list;

	private Context context;

	public MyPreviewPageAdapter(List<ImageItem> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageItem item = list.get(position);
		// A picture already in memory is shown as it is; otherwise the file is loaded.
		if (item.bitmap != null) {
			imageView.setImageBitmap(item.bitmap);
		} else {
			ImageLoaderHelper.setImageWithImagePath(item.imagePath, imageView, context);
		}
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
