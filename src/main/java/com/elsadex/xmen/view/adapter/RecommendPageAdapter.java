/*
 * Pages a ViewPager through RecommendInfoBean entries, each page showing a recommender name and at
 * most 30 characters of content, with an end page placed by instantiateItem. type sets the page
 * count: 0 gives one page per entry, 1 adds one extra page, and any other value gives no pages.
 * Tapping a text page opens AllRecommendActivity with the id passed to the constructor.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.RecommendInfoBean;
import com.elsadex.xmen.view.activity.AllRecommendActivity;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendPageAdapter extends PagerAdapter {
	private List<RecommendInfoBean> list;
	/**
	 * Every page that instantiateItem creates is appended here; destroyItem removes pages only
	 * from the container.
	 */
	private List<View> listView = new ArrayList<View>();
	private int type;
	private Context context;
	private LayoutInflater inflater;
	private String id;
	
	public RecommendPageAdapter(List<RecommendInfoBean> list,Context context,int type,String id){
		this.list = list;
		this.type = type;
		this.context = context;
		this.id = id;
		if(context != null){
			inflater = LayoutInflater.from(context);
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		switch (type) {
		case 0:
			count = list != null ? list.size() : 0;
			break;
		case 1:
			// The extra page is the end page: with three entries the count is 4 and position 3
			// inflates view_pager_end.
			count = list != null ? list.size()+1 : 0;
			break;
		default:
			break;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself, so identity is the match.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// Position 3 gets the end page, and so does every later position of type 1. Every other
		// position reads list.get(position), so an entry must exist at each such index.
		switch (type == 1 && position > 3 ? 3 : position) {
		case 3:
			view = inflater.inflate(R.layout.view_pager_end, null);
			container.addView(view);
			listView.add(view);
			break;

		default:
			view = inflater.inflate(R.layout.activity_recommend_text, null);
			LinearLayout linear = (LinearLayout) view.findViewById(R.id.view_click);
			linear.setOnClickListener(new OnClickCrotrol());
			TextView textContent = (TextView) view.findViewById(R.id.recommend_text);
			TextView textName = (TextView) view.findViewById(R.id.recommend_names);
			String name = list.get(position).getRecommendName();
			String content = list.get(position).getContent();
			// A 45-character content shows its first 30 characters; null or shorter content is set
			// as it is.
			if(content != null && content.length() > 30){
				content = content.substring(0,30);
			}
			textContent.setText(content);
			textName.setText(name);
			container.addView(view);
			listView.add(view);
			break;
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page view returned by instantiateItem
		container.removeView((View) object);
	}

	
	private final class OnClickCrotrol implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v != null){
				int key = v.getId();
				switch (key) {
				case R.id.view_click:
					Intent intent = new Intent(context,AllRecommendActivity.class);
					Bundle bundleRecomend = new Bundle();
					bundleRecomend.putString("id",id);
					intent.putExtras(bundleRecomend);
					// Request code 488 is sent only when the adapter's context is a
					// PersonalHomepagerActivity; from any other context the tap does nothing.
					if(context != null && context instanceof PersonalHomepagerActivity){
						((PersonalHomepagerActivity)context).startActivityForResult(intent, 488);
					}
					break;

				default:
					break;
				}
			}
		}
		
	}
}
