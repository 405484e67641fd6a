package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elsadex.xmen.common.entity.TagMessageBean;

import java.util.List;

/**
 * Pages of the homepage's tags: each page is a four-column grid of AllTagGridAdapter cells.
 */
public class AllTagPagerAdapter extends PagerAdapter {

	private List<List<TagMessageBean>> list;

	private Context context;

	private int isOwnerPager;

	//普通用户id
	private String customerId;

	public AllTagPagerAdapter(List<List<TagMessageBean>> list, Context context, int isOwnerPager, String customerId) {
		this.list = list;
		this.context = context;
		this.isOwnerPager = isOwnerPager;
		this.customerId = customerId;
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
		GridView gridView = new GridView(context);
		gridView.setNumColumns(4);
		gridView.setGravity(Gravity.CENTER);
		float scale = context.getResources().getDisplayMetrics().density;
		gridView.setVerticalSpacing((int) (10 * scale + 0.5));
		gridView.setAdapter(new AllTagGridAdapter(list.get(position), context, isOwnerPager, customerId));
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
