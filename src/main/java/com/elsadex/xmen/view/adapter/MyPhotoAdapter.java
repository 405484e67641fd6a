package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageItem;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.ImageLoaderHelper;

/**
 * 照片适配器: the photos picked so far (BitmapUtils.selectBitmap), then one "+" cell for the next
 * photo while fewer than nine are picked. The screens open the picker on the cell whose position
 * equals the number of photos.
 */
public class MyPhotoAdapter extends BaseAdapter {

	//最多可选的照片数
	private static final int MAX_PHOTO = 9;

	private Context context;

	private LayoutInflater inflater;

	public MyPhotoAdapter(Context context) {
		this.context = context;
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		int size = BitmapUtils.selectBitmap.size();
		return size < MAX_PHOTO ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return position < BitmapUtils.selectBitmap.size() ? BitmapUtils.selectBitmap.get(position) : null;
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
			convertView = inflater.inflate(R.layout.item_photo_grid, null);
			holder.imagePhoto = (ImageView) convertView.findViewById(R.id.item_photo_grid_image);
			holder.textAdd = (TextView) convertView.findViewById(R.id.item_photo_grid_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < BitmapUtils.selectBitmap.size()) {
			holder.textAdd.setVisibility(View.GONE);
			// Tagged photos come as bitmaps, photos picked from the album as files.
			ImageItem item = BitmapUtils.selectBitmap.get(position);
			if (item.bitmap != null) {
				// The tag holds the file ImageLoaderHelper loaded last into this view.
				holder.imagePhoto.setTag(null);
				holder.imagePhoto.setImageBitmap(item.bitmap);
			} else {
				ImageLoaderHelper.setImageWithImagePath(item.imagePath, holder.imagePhoto, context);
			}
		} else {
			holder.imagePhoto.setTag(null);
			holder.imagePhoto.setImageBitmap(null);
			holder.textAdd.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static final class ViewHolder {
		private ImageView imagePhoto;
		private TextView textAdd;
	}
}
