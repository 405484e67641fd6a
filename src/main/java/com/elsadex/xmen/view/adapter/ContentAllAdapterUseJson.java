/*
 * Shows ContentInfo comments as "user: content" in one TextView per row, coloring the name and the
 * content with two resource colors. Rows reuse views through a ViewHolder stored in the view's
 * tag. setData swaps the list without notifying, so the caller must call notifyDataSetChanged.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ContentInfo;

import java.util.List;

/**
 * Description：全部评论adapter
 */
public class ContentAllAdapterUseJson extends BaseAdapter {
	private Context context;
	private List<ContentInfo> list;

	public ContentAllAdapterUseJson(Context context, List<ContentInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return (list != null && list.size() != 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置数据
	 */
	public void setData(List<ContentInfo> list) {
		// Replaces only the list reference; the list view redraws after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (context == null || list == null)
			return null;

		ViewHolder viewHolder = null;

		// A new row inflates the layout once and caches its TextView in the tagged holder, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.commentss, null);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.commentsContentss);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String userName = list.get(position).getUserName();
		String contents = list.get(position).getContent();
		// Both colors are resolved on every call, and their int values are written into the font
		// tags' color attributes.
		int userNameColor = context.getResources().getColor(R.color.text_color_startActivity);
		int contentsColor = context.getResources().getColor(R.color.prompt_textColor_verifyMobileActivity);
		viewHolder.content.setText(Html.fromHtml("<font color= "+ userNameColor+ ">" + userName + 
				"</font>: " + "<font color= "+ contentsColor+ ">" + contents + "</font>"));

		return convertView;
	}

	/**
	 * 提升效率的静态的Viewholder
	 * 
	 */
	private static class ViewHolder {
		private TextView content;
	}
}
