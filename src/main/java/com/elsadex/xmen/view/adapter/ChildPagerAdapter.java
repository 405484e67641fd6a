/*
 * Pages a fixed array of ImageViews in a ViewPager, one page per entry of array. Each page can
 * carry tag overlays read from jsonObject's "propertiesListOfMap" object under the key
 * array[position]. instantiateItem inflates a page frame, moves that position's ImageView into it
 * and, when tags exist, adds one positioned tag view per JSON entry. It records those tag views in
 * the ChildViewPager's list map if viewPager has been set, and adds the page to the container.
 * destroyItem takes the page back out of the container and out of list.
 */
package com.elsadex.xmen.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.ChildViewPager;
import com.elsadex.xmen.common.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildPagerAdapter extends PagerAdapter {

	private List<View> list = new ArrayList<View>();
	private ImageView[] image;
	private Context context;
	private JSONObject jsonObject;
	/**
	 * The page count comes from array.length at construction and does not change; image must have
	 * at least that many entries.
	 */
	private int picNumber;
	private String[] array;
	public ViewPager viewPager;

	public ChildPagerAdapter(ImageView[] image, Context context,
			JSONObject jsonObject, String[] array) {
		this.image = image;
		this.context = context;
		this.jsonObject = jsonObject;
		this.array = array;
		this.picNumber = array.length;
	}

	public void setResult(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	@Override
	public int getCount() {
		return picNumber;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		// The context must be an Activity, because the cast is needed to read the display density
		// used to place tags.
		DisplayMetrics displyMetrcs = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displyMetrcs);

		// flag is true when there is no JSON, or when "propertiesListOfMap" holds JSON null; then
		// the page gets no tags. If the key is missing, get throws, flag stays false, and the
		// later getJSONObject throws too, which lands in the catch that adds the plain page.
		boolean flag = false;
		try {
			if (jsonObject != null) {
				flag = jsonObject.get("propertiesListOfMap").equals(
						null);
			}else{
				flag=true;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (context != null && picNumber > 0) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View imagePageView = inflater.inflate(R.layout.view_rela_frame,
					null);
			list.add(imagePageView);
			RelativeLayout frameLayout = (RelativeLayout) imagePageView
					.findViewById(R.id.viewFrame);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);// 布局参数
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			// A view can have only one parent, and this ImageView may still sit in the frame of an
			// earlier instance of this page, so it is detached first.
			if (image[position].getParent() != null) {
				((RelativeLayout) image[position].getParent())
						.removeView(image[position]);
			}
			image[position].setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The id is offset by position so each tag's ALIGN_LEFT and ALIGN_TOP rules point at
			// this page's image.
			image[position].setId(R.id.viewFlowItemRalaImageView + position);
			frameLayout.addView(image[position], param);

			if (flag&&container!=null) {
				((ViewPager)container).addView(imagePageView);
				return imagePageView;
			} else {

				try {

					JSONObject json = jsonObject
							.getJSONObject("propertiesListOfMap");

					System.out
							.println("jsonjsonjsonjsonjson======" + json);

					List<View> views = new ArrayList<View>();
					// JSONObject.NULL equals null, so a key that maps to JSON null gives a page
					// with no tags. A missing key makes get throw and is handled by the catch.
					if (json.get(array[position]).equals(null)) {

						((ViewPager) container).addView(imagePageView);
						Log.e("===", "11111imagePageView" + position);
						return imagePageView;
					}

					JSONArray jsonArray = json.getJSONArray(array[position]);

					int len = jsonArray.length();

					for (int i = 0; i < len; i++) {
						View tagView = inflater.inflate(R.layout.tag_sure,
								null);
						FrameLayout.LayoutParams oaram = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						JSONObject objiect = jsonArray.getJSONObject(i);
						String content = objiect.getString("content");
						TextView text = (TextView) tagView
								.findViewById(R.id.tagSureText);
						text.setText(content);

						// x and y are scaled by density*360 into pixels and applied as the tag's
						// left and top padding from the image's top-left corner. For example, x =
						// 0.5 at density 2.0 gives 0.5*2*360 = 360 px.
						float left_margin = Float.parseFloat(objiect
								.getString("x"))
								* displyMetrcs.density * 360;
						float h = Float.parseFloat(objiect.getString("y"))
								* displyMetrcs.density * 360;
						ImageView imageView = (ImageView) tagView
								.findViewById(R.id.tagSureImage);
						// Type 0 sets the text icon as the image and type 1 sets the location icon
						// as the background; other types show no icon.
						int type = objiect.getInt("type");
						if (type == 0) {
							imageView.setImageResource(R.drawable.tat_wenben);
						} else if (type == 1) {
							imageView.setBackgroundResource(R.drawable.tag_weizhi);
						}

						layoutParams
								.addRule(RelativeLayout.ALIGN_LEFT,
										R.id.viewFlowItemRalaImageView
												+ position);
						layoutParams.addRule(RelativeLayout.ALIGN_TOP,
								R.id.viewFlowItemRalaImageView + position);
						tagView.setPadding((int) left_margin, (int) h, 0, 0);
						tagView.setClickable(false);

						frameLayout.addView(tagView, layoutParams);
						views.add(tagView);
					}

					// The tag views of this page are stored under its position, so the
					// ChildViewPager can reach them.
					if (viewPager != null) {
						((ChildViewPager) viewPager).list.put(position, views);
					}
					if (container!=null) {
						((ViewPager)container).addView(imagePageView);
						Log.e("===", "11111imagePageView" + position);
						return imagePageView;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (container != null) {
						((ViewPager) container).addView(imagePageView);
						return imagePageView;
					}
				}
			}

		}
		// Reached when the context is null, there are no pages, or the container is null.
		return null;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (container!=null) {
			((ViewPager)container).removeView((View)object);
		}
		// The page is also dropped from list, which gained it in instantiateItem.
		list.remove(object);
	}

}
