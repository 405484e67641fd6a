/*
 * Shows MessageInfo notifications with a fixed avatar, the message body, the time and a line
 * naming the message kind. The constructor and getDate ignore null lists and keep the previous
 * one, and getDate does not notify the view. setWay decodes the message type, writes "<owner>回复了你"
 * for type 9 and clears the line for any other type.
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
import com.elsadex.xmen.common.entity.MessageInfo;
import com.elsadex.xmen.common.util.Log;

import java.util.List;

public class ExchangeAdapter extends BaseAdapter {

	List<MessageInfo> infos = null;
	LayoutInflater inflater = null;

	public ExchangeAdapter(Context context, List<MessageInfo> infos) {
		if (infos != null) {
			this.infos = infos;
		}

		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	public void getDate(List<MessageInfo> infos) {
		if (infos != null) {
			this.infos = infos;
		}
	}

	@Override
	public int getCount() {
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row stores an empty holder in its tag; the views are looked up again on every
		// call, so the holder fields always match the current view.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			if (inflater != null) {
				convertView = inflater.inflate(R.layout.messageitem, null);
				convertView.setTag(viewHolder);
			}

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.ivHeaderPath = (ImageView) convertView
				.findViewById(R.id.ivMessage);
		viewHolder.tvUser = (TextView) convertView.findViewById(R.id.tvWay);
		viewHolder.tvContent = (TextView) convertView
				.findViewById(R.id.tvContent);
		viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

		MessageInfo info = infos.get(position);

		// The avatar is always the bundled user drawable and is never loaded from the message.
		viewHolder.ivHeaderPath.setImageResource(R.drawable.user);
		viewHolder.tvContent.setText(info.getMessageBody());
		viewHolder.tvTime.setText(info.getMessageTime());

		setWay(viewHolder.tvUser, info);

		return convertView;
	}

	private void setWay(TextView tvWay, MessageInfo info) {
		if (tvWay == null || info == null)
			return;
		Log.e("MessageInfo", info.getMessageType());
		// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal; a null or
		// non-numeric type throws.
		int type = Integer.decode(info.getMessageType());
		switch (type) {

		case 9:

			StringBuffer sb = new StringBuffer();
			sb.append(info.getOwnerName());
			sb.append("回复了你");

			tvWay.setText(sb.toString());

			break;
		default:
			// The line is cleared so that a recycled row does not keep another message's text.
			tvWay.setText("");
			break;
		}
	}

	private class ViewHolder {
		ImageView ivHeaderPath;
		TextView tvUser;
		TextView tvContent;
		TextView tvTime;

	}
}
