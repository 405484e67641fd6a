/*
 * Grid adapter over a list of image path strings. It inflates one categorygriditem cell per
 * position and keeps the cell's ImageView in a ViewHold. getView does not bind any path to that
 * ImageView.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elsadex.xmen.R;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter {
	private List<String> mlist;
	private Context context;
	private LayoutInflater mInflater;

	public CategoryGridAdapter(List<String> imagepaths, Context context) {
		// If either argument is null, no field is set and getCount returns 0.
		if (imagepaths != null && context != null) {
			mlist = imagepaths;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

	}

	// 刷新图片
	public void getDate(List<String> imagepath) {
		// A null list is ignored and the current one is kept. Since notifyDataSetChanged is not
		// called here, the caller must call it to redraw the grid.
		if (imagepath!=null) {
			mlist = imagepath;
		}
	}

	@Override
	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this does no range check, so a position past the end throws from
		// List.get.
		return mlist != null ? mlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHold viewHold;
		if (convertView == null && context != null && mInflater != null) {
			viewHold = new ViewHold();
			convertView = mInflater.inflate(R.layout.categorygriditem, null);
			if (viewHold != null) {
				convertView.setTag(viewHold);
			}
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// The ImageView is looked up again on every call, for new and recycled cells alike.
		viewHold.iamge = (ImageView) convertView
				.findViewById(R.id.categoryGridItem);
			if (mlist != null) {

			}

		return convertView;

	}

	private class ViewHold {
		ImageView iamge;

	}
}
