package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 评论列表的适配器. type 0 is the short list on the detail screens (no times), 1 the list of all
 * comments.
 * Comments after the first of their group (tag not 0) are indented under it.
 */
public class CommentAdapter extends BaseAdapter {

	private List<CommentInfo> list;

	private Context context;

	private int type;

	private LayoutInflater inflater;

	private int imageSize;

	private int headSize;

	private int indent;

	public CommentAdapter(List<CommentInfo> list, Context context, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
		if (context != null) {
			inflater = LayoutInflater.from(context);
			float scale = context.getResources().getDisplayMetrics().density;
			imageSize = (int) (100 * scale + 0.5);
			headSize = (int) (36 * scale + 0.5);
			indent = (int) (46 * scale + 0.5);
		}
	}

	/** 设置数据 */
	public void getData(List<CommentInfo> list) {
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
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder.imageHead = (ImageView) convertView.findViewById(R.id.item_comment_head);
			holder.textName = (TextView) convertView.findViewById(R.id.item_comment_name);
			holder.textTime = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.textContent = (TextView) convertView.findViewById(R.id.item_comment_content);
			holder.imageContent = (ImageView) convertView.findViewById(R.id.item_comment_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = list.get(position);

		convertView.setPadding(info.getTag() == 0 ? 0 : indent, 0, 0, 0);
		ImageLoaderHelper.setImageWithImagePath(info.getHeaderPath(), holder.imageHead, context, headSize, headSize);

		// A reply names the one it answers: "name 回复 replyUserName".
		String name = info.getUserName();
		String replyName = info.getReplyUserName();
		if (info.getType() == 2 && replyName != null && replyName.length() > 0) {
			name = name + " 回复 " + replyName;
		}
		holder.textName.setText(name);
		holder.textTime.setText(type == 1 ? getTime(info.getDatatime()) : "");
		holder.textContent.setText(getContent(info.getContent()));

		// contentType 0 is a picture: a server url, or the local file of one just sent.
		String path = info.getBigDataId();
		if (info.getContentType() == 0 && path != null) {
			holder.imageContent.setVisibility(View.VISIBLE);
			if (path.startsWith("http")) {
				ImageLoaderHelper.setImageWithImagePath(path, holder.imageContent, context, imageSize, imageSize);
			} else {
				ImageLoaderHelper.setImageWithImagePath(path, holder.imageContent, context);
			}
		} else {
			holder.imageContent.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Shows each "[at:id:name:at]" mark as "@name".
	 */
	private String getContent(String content) {
		if (content == null) {
			return "";
		}
		int start = content.indexOf("[at:");
		int end = content.indexOf(":at]", start);
		while (start != -1 && end != -1) {
			String[] array = content.substring(start, end).split(":");
			String name = array.length > 2 ? array[2] : "";
			content = content.substring(0, start) + "@" + name + content.substring(end + 4);
			start = content.indexOf("[at:");
			end = content.indexOf(":at]", start);
		}
		return content;
	}

	/**
	 * The time comes as milliseconds in text; anything else is shown as it is.
	 */
	private String getTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			Date date = new Date(Long.parseLong(time));
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		} catch (NumberFormatException e) {
			return time;
		}
	}

	private static final class ViewHolder {
		private ImageView imageHead;
		private TextView textName;
		private TextView textTime;
		private TextView textContent;
		private ImageView imageContent;
	}
}
