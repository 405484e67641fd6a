/*
 * Adapts a list of ImageFolder entries to popup rows, each showing the folder's first image, its
 * name and its image count in parentheses. Each row is inflated once and its children are cached
 * in a ViewHolder on its tag, so later binds only reset the content.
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
import com.elsadex.xmen.common.entity.ImageFolder;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

import java.util.List;

public class PopupWindowAdapter extends BaseAdapter {
	private List<ImageFolder> list;
	private Context context;
	private LayoutInflater inflater;
	public PopupWindowAdapter(Context context, List<ImageFolder> list) {
		this.list = list;
		this.context = context;
		if(context!=null){
			this.inflater=LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null context at construction leaves inflater null, so this returns null for every row,
		// as does a null list.
		if(inflater==null||list==null)
			return null;
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.publish_goods_popup_adapter, null);
			holder.imageView=(ImageView)convertView.findViewById(R.id.publish_goods_adapter_image);
			holder.textName=(TextView)convertView.findViewById(R.id.publish_goods_adapter_name);
			holder.textNumber=(TextView)convertView.findViewById(R.id.publish_goods_adapter_number);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		ImageFolder item=list.get(position);
		String path=item.getFirstImagePath();
		String name=item.getName();
		String number=item.getCount()+"";
		// Loaded on every bind, so a recycled row shows this folder's thumbnail.
		ImageLoaderHelper.setImageWithImagePath(path,holder.imageView,context);
		holder.textName.setText(name);
		// A count of 12 is shown as (12).
		holder.textNumber.setText("("+number+")");
		return convertView;
	}
	
	private static final class ViewHolder{
		private  ImageView imageView;
		private  TextView textName;
		private TextView textNumber;
	}

}
