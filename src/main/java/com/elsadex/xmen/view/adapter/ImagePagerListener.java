package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsadex.xmen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page dots for an image pager: one dot per image in tips, the dot of the shown page marked.
 */
public class ImagePagerListener implements ViewPager.OnPageChangeListener {

	private List<ImageView> points = new ArrayList<ImageView>();

	public ImagePagerListener(List<String> images, LinearLayout tips, Context context) {
		if (images == null || tips == null || context == null) {
			return;
		}
		tips.removeAllViews();
		// A single page needs no dots.
		if (images.size() <= 1) {
			return;
		}
		float scale = context.getResources().getDisplayMetrics().density;
		int margin = (int) (3 * scale + 0.5);
		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			imageView.setLayoutParams(params);
			tips.addView(imageView);
			points.add(imageView);
		}
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < points.size(); i++) {
			if (i == position) {
				points.get(i).setImageResource(R.drawable.adapter_point_focuse);
			} else {
				points.get(i).setImageResource(R.drawable.adapter_point_unfocuse);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
