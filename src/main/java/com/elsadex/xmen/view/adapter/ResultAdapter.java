/*
 * Binds ResultData rows to a list, each showing the user's image, name, time and content. Each row
 * also has a ViewPager of content images, whose page changes go to an ImagePagerListener that is
 * given the row's tips layout. getView builds a new pager adapter and listener on every bind.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ResultData;

import java.util.List;

public class ResultAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ResultData> mlist;
	private Context context;
	private ImagePagerAdapter mAdapter;
	private ImagePagerListener mListener;

	public ResultAdapter(List<ResultData> resultDates, Context context) {
		// If either argument is null nothing is stored, and getCount reports 0.
		if (resultDates != null && context != null) {
			this.mlist = resultDates;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist != null ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultData mDate = mlist.get(position);
		ViewHolder viewHolder;
		if (convertView == null && mInflater != null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.resultitem, null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The holder is refilled by findViewById on every bind, recycled or not.
		viewHolder.userImage = (ImageView) convertView
				.findViewById(R.id.resultItemUserImage);
		viewHolder.userName = (TextView) convertView
				.findViewById(R.id.resultItemUserName);
		viewHolder.time = (TextView) convertView
				.findViewById(R.id.resultItemTime);
		viewHolder.contentImage = (ViewPager) convertView
				.findViewById(R.id.resultItemImages);
		viewHolder.tips = (LinearLayout) convertView
				.findViewById(R.id.resultItemPoints);
		viewHolder.content = (TextView) convertView
				.findViewById(R.id.resultItemContent);
		// mAdapter and mListener are overwritten on each bind, so they hold only the objects of
		// the row bound last; a null entry leaves the recycled row's previous content in place.
		if (mDate != null) {
			mAdapter = new ImagePagerAdapter(mDate.getContentImage(), context);
			mListener = new ImagePagerListener(mDate.getContentImage(), viewHolder.tips, context);
			// getUserImage is used as a drawable resource id.
			viewHolder.userImage.setImageResource(mDate.getUserImage());
			viewHolder.userName.setText(mDate.getUserName());
			viewHolder.time.setText(mDate.getTime());
			viewHolder.content.setText(mDate.getContent());
			viewHolder.contentImage.setOnPageChangeListener(mListener);
			viewHolder.contentImage.setAdapter(mAdapter);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView userImage;
		TextView userName;
		TextView time;
		TextView content;
		ViewPager contentImage;
		LinearLayout tips;
	}
}
