/*
 * Holds AttentionInfo entries for a fans list. The constructor and getDate keep the previous list
 * when given null, and count and item lookup both read from that list. Row views are inflated once
 * and tagged with a ViewHolder for reuse.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.AttentionInfo;

import java.util.List;

public class FansListAdapter extends BaseAdapter {

	private List<AttentionInfo> list = null;
	private LayoutInflater inflater = null;

	/**
	 * The inflater stays null when the context is null, and getView uses it for every new row.
	 */
	public FansListAdapter(List<AttentionInfo> list, Context context) {
		super();
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}

		if (list != null) {
			this.list = list;
		}
	}

	/**
	 * Despite its name, this sets the list, and it does not notify the view.
	 */
	public void getDate(List<AttentionInfo> list) {
		if (list != null) {
			this.list = list;
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AttentionInfo info = null;

		if (list != null) {
			info = list.get(position);
		}

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.attentionfanslist, null);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		return null;
	}

	private class ViewHolder {
		ImageView ivHeaderPath;
		TextView tvUserName;
		ImageView ivAttention;

	}

}
