/*
 * Pages through PostInfo images in a ViewPager, each shown as a square as wide as the screen with
 * its text tags laid over it. instantiateItem inflates a page, loads the image at screen-width
 * size, places one tag view per TagMessage at fractional x/y positions, and adds the page to the
 * container; destroyItem removes it again. Tapping the image opens EnLargeImageActivity with its
 * path, and tapping a tag opens SearchActivity with the tag text, both through OnClickImage.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.EnLargeImageActivity;
import com.elsadex.xmen.view.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：图片的分页查看，图片上显示标签
 */
public class DetailImagePagerAdapter extends PagerAdapter {
	private List<PostInfo> list = null;

	private Context context = null;

	private LayoutInflater inflater = null;

	/**
	 * Pages currently in the container: added in instantiateItem and removed in destroyItem.
	 */
	private List<View> viewList = new ArrayList<View>();

	private FrameLayout.LayoutParams paramsImage;

	/**
	 * Screen width in pixels, used both for the square page size and to turn fractional tag
	 * positions into margins; it stays 0 when the context is null.
	 */
	private int screeWidth;

	public DetailImagePagerAdapter(Context context, List<PostInfo> list) {
		super();
		this.list = list;

		this.context = context;

		if (context != null) {
			inflater = LayoutInflater.from(context);

			WindowManager window = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			// 获取屏幕宽
			screeWidth = window.getDefaultDisplay().getWidth();

			// Width and height are both the screen width, so the frame is square.
			paramsImage = new FrameLayout.LayoutParams(screeWidth, screeWidth);
		}

	}

	public void setData(List<PostInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		// The key object returned by instantiateItem is the page view itself, so an identity
		// comparison is enough.
		return view == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
			container.removeView((View) object);
			viewList.remove(object);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returning null here leaves the page without a view; both the list and the inflater are
		// needed to build one.
		if (list == null || inflater == null)
			return null;

		View view = inflater.inflate(R.layout.activity_detail_imagefragment,
				null);

		FrameLayout detailFrame = (FrameLayout) view
				.findViewById(R.id.detail_frame);

		ImageView detailImage = (ImageView) view
				.findViewById(R.id.detail_image);
		String imageId = list.get(position).getHeaderPath();

		detailFrame.setLayoutParams(paramsImage);
		ImageLoaderHelper.setImageWithImagePath(imageId, detailImage, context,
				screeWidth, screeWidth);
		viewList.add(view);

		List<TagMessage> listTag = list.get(position).getListTag();

		addTagView(listTag, detailFrame);

		container.addView(view);

		// The listener captures this page's image path for the enlarge screen.
		detailImage.setOnClickListener(new OnClickImage(imageId));

		return view;
	}

	/**
	 * 将标签view添加到布局上
	 * 
	 * @param listTag
	 * @param detailFrame
	 */
	private void addTagView(List<TagMessage> listTag, FrameLayout detailFrame) {
		// 如果标签信息集合为空，就直接返回
		if (listTag == null || listTag.size() == 0 || detailFrame == null)
			return;
		// 通过集合获取标签的长度
		int size = listTag.size();

		TagMessage tag = null;

		for (int i = 0; i < size; i++) {
			tag = listTag.get(i);

			if (tag != null) {
				String value = tag.getContent();
				// x and y are strings holding fractions of the frame width.
				String x = tag.getX();
				String y = tag.getY();

				View view = inflater.inflate(R.layout.tag_sure, null);

				LinearLayout itemLinear = (LinearLayout) view
						.findViewById(R.id.tagSureTag);

				TextView tagText = (TextView) view
						.findViewById(R.id.tagSureText);
				tagText.setText(value);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);

				// A missing or literal "null" position falls back to 0.5, which puts the tag's
				// top-left corner at the center of the square.
				if (x == null || x.equals(null) || x.equals("null")) {
					x = "0.5";
				}

				if (y == null || y.equals(null) || y.equals("null")) {
					y = "0.5";
				}

				// Both margins scale by the width because the frame is square. With a 1080px
				// screen, x "0.25" and y "0.5" give margins of 270 and 540. A non-numeric string
				// throws NumberFormatException.
				params.leftMargin = (int) ((  Double.parseDouble(x)) * screeWidth);
				params.topMargin = (int) ((  Double.parseDouble(y)) * screeWidth);
				
				detailFrame.addView(view, params);

				// This listener carries the tag text rather than an image path, which is why
				// onClick chooses the action by the clicked view's id.
				itemLinear.setOnClickListener(new OnClickImage(value));
			}

		}
	}

	/**
	 * One listener type serves both click targets: the stored string is an image path for the
	 * detail image and the tag text for a tag.
	 */
	private final class OnClickImage implements View.OnClickListener {
		private String imageId = "";

		public OnClickImage(String imageId) {
			super();
			this.imageId = imageId;
		}

		@Override
		public void onClick(View v) {
			if (v == null)
				return;

			int id = v.getId();

			// The view id picks the action: detail_image opens the enlarge screen with
			// "headerPath" and type 0, tagSureTag opens search with "value" and type "content",
			// and any other id does nothing.
			switch (id) {
			case R.id.detail_image:

				if (context != null) {

					Intent intent = new Intent(context,
							EnLargeImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("headerPath", imageId);
					bundle.putInt("type", 0);
					intent.putExtras(bundle);

					context.startActivity(intent);

				}

				break;
			case R.id.tagSureTag:
				if (context != null) {

					Intent intent = new Intent(context, SearchActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("value", imageId);
					bundle.putString("type", "content");

					intent.putExtras(bundle);

					context.startActivity(intent);
				}

				break;
			default:
				break;
			}
		}
	}

}
