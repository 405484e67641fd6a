/*
 * Lists follow-up comments (OtherPublishInfo), each with its text and a formatted time. Rows reuse
 * views through a ViewHolder kept in the view's tag. getData replaces the list without notifying
 * the view.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.OtherPublishInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description：商品信息中的追加评论的Adapter
 */
public class DetailInfoAddAdapter extends BaseAdapter {

	private List<OtherPublishInfo> content = null;
	private LayoutInflater inflater = null;

	/**
	 * 实例化对象
	 */
	public DetailInfoAddAdapter(List<OtherPublishInfo> content, Context context) {
		super();
		this.content = content;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置数值
	 */
	public void getData(List<OtherPublishInfo> content) {
		// Despite its name, this sets the list; call notifyDataSetChanged afterwards so the view
		// redraws.
		this.content = content;

	}

	@Override
	public int getCount() {
		return content != null ? content.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return content != null ? content.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (content == null || inflater == null)
			return null;

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.detailinfoitemadd, null);

			viewHolder.addContet = (TextView) convertView
					.findViewById(R.id.detailItemAddContent);
			viewHolder.addTime = (TextView) convertView
					.findViewById(R.id.detailItemAddTime);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String contens = content.get(position).getContent();
		String time = content.get(position).getTime();

		viewHolder.addContet.setText(contens);

		if (time != null) {
			// The time is a string of epoch milliseconds, and parseLong throws on non-numeric
			// text.
			Date date = new Date(Long.parseLong(time));

			// Formats in the device's default time zone, so a post at 14:05 on 3 March shows
			// "03-03 14:05".
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm");

			viewHolder.addTime.setText(simpleDateFormat.format(date));
		} else {
			// The text is cleared because a recycled row would otherwise keep the previous row's
			// time.
			viewHolder.addTime.setText("");
		}

		return convertView;
	}

	/**
	 * 提高效率的静态的ViewHolder
	 * 
	 */
	private static class ViewHolder {
		private TextView addContet;
		private TextView addTime;
	}
}
