package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.util.List;

/**
 * 选择联系人的列表: head and name of each user.
 */
public class ContactSelectedAdapter extends BaseAdapter {

	private Context context;

	private List<GoodsBean> list;

	private LayoutInflater inflater;

	private int imageSize;

	public ContactSelectedAdapter(Context context, List<GoodsBean> list) {
		this.context = context;
		this.list = list;
		if (context != null) {
			inflater = LayoutInflater.from(context);
			imageSize = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5);
		}
	}

	public void setData(List<GoodsBean> list) {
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
			convertView = inflater.inflate(R.layout.item_contact_selected, null);
			holder.imageHead = (ImageView) convertView.findViewById(R.id.item_contact_selected_head);
			holder.textName = (TextView) convertView.findViewById(R.id.item_contact_selected_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsBean goodsBean = list.get(position);
		holder.textName.setText(goodsBean.getUsername());
		ImageLoaderHelper.setImageWithImagePath(goodsBean.getHeaderPath(), holder.imageHead, context, imageSize, imageSize);
		return convertView;
	}

	private static final class ViewHolder {
		private ImageView imageHead;
		private TextView textName;
	}
}
