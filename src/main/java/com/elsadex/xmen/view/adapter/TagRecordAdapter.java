/*
 * Lists search-history strings, rendering every position but the last as a text row and the last
 * position as a separate footer layout with no data bound. getItemViewType picks the layout, and
 * getViewTypeCount keeps recycled views within their own type.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsadex.xmen.R;

import java.util.List;

public class TagRecordAdapter extends BaseAdapter {
	private static final int TYPE_0=0;
	private static final int TYPE_1=1;
	private List<String> value;
	private LayoutInflater inflater;
	
	public TagRecordAdapter(List<String> value,Context context){
		this.value = value;
		if(context!=null){
			inflater = LayoutInflater.from(context);
		}
	}
	
	/**
	 * Swaps the list without notifying, so a refresh needs notifyDataSetChanged.
	 */
	public void setData(List<String> value){
		this.value = value;
	}

	@Override
	public int getCount() {
		return value!=null ? value.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return value!=null ? value.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last index is TYPE_1: with four values, positions 0 to 2 are text rows and 3 is
		// the footer. An empty list gives size-1 = -1, which matches no position.
		if(value!=null&&position == value.size()-1){
			return TYPE_1;
		}else{
			return TYPE_0;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns null when value is null or no inflater exists, which happens when the
		// constructor got a null context.
		View view = null;
		if(value!=null&&inflater!=null){
			int itemViewType = getItemViewType(position);
			if(itemViewType == TYPE_0){
				ViewHolder holder = null;
				if(convertView==null){
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.hotworld, null);
					holder.textTagContent = (TextView) convertView.findViewById(R.id.hotWorld);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				//填充数据
				String valueTag = value.get(position);
				holder.textTagContent.setText(valueTag);
				view = convertView;
			}else{
				ViewHolder holder = null;
				if(convertView==null){
					holder = new ViewHolder();
					// The footer's holder stays empty, and the string at this last position is
					// never displayed.
					convertView = inflater.inflate(R.layout.clear_search_hirst, null);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				view = convertView;
			}
		}
		return view;
	}
	
	private final static class ViewHolder{
		private TextView textTagContent;
	}

}
