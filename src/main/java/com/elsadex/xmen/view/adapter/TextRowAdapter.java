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
 * 单行文字的列表: one text per row (item_text_row), with a mark for the chosen row.
 * Subclasses say what a row shows.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

	private List<T> list;

	private LayoutInflater inflater;

	public TextRowAdapter(List<T> list, Context context) {
		this.list = list;
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	public void setData(List<T> list) {
		this.list = list;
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
		showRow(list.get(position), position, holder.textContent, holder.imageMark);
		return convertView;
	}

	/**
	 * Shows one item in its row: the text, and where the list has one, the mark.
	 */
	protected abstract void showRow(T item, int position, TextView textContent, ImageView imageMark);

	private static final class ViewHolder {
		private TextView textContent;
		private ImageView imageMark;
	}
}
