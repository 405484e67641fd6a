package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;

import java.util.List;

/**
 * 发布类型的选择列表: one line per choice.
 */
public class GoodOrPostAdapter extends BaseAdapter {

	private List<String> list;

	private LayoutInflater inflater;

	public GoodOrPostAdapter(List<String> list, Context context) {
		this.list = list;
		if (context != null) {
			inflater = LayoutInflater.from(context);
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_text_row, null);
			holder.textContent = (TextView) convertView.findViewById(R.id.item_text_row_text);
			holder.imageMark = (ImageView) convertView.findViewById(R.id.item_text_row_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textContent.setText(list.get(position));
		return convertView;
	}

	private static final class ViewHolder {
		private TextView textContent;
		private ImageView imageMark;
	}
}
