/*
 * Feeds a grid of product pictures on the edit screen, three per row and at most nine cells. Each
 * row shows its PostInfo image with delete and edit controls, except the row at count − 1, which
 * becomes an add-picture tile. count is set only in setData, so the tile cannot appear until
 * setData has been called. Clicks go through OnClickCrotrol: delete removes the item and
 * refreshes, the tile starts PublishGoodsActivity for a result, and an image starts
 * EditImageActivity for a result, guarded by isLoading.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.EditImageActivity;
import com.elsadex.xmen.view.activity.EditProductActiviy;
import com.elsadex.xmen.view.activity.PublishGoodsActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Description：编辑商品的Adapter
 */
public class EditProductAdapter extends BaseAdapter {

	private static final String TAG = "EditProductAdapter";

	private Context context;

	private List<PostInfo> list;

	private LayoutInflater inflater;

	private FrameLayout.LayoutParams params;

	private FrameLayout.LayoutParams paramsImage;

	/**
	 * Row count taken in setData and used to find the add tile at count − 1; it is 0 until setData
	 * runs.
	 */
	private int count;

	/**
	 * Becomes true on an image tap and blocks further editor launches until the activity resets it
	 * through setIsLoading.
	 */
	private boolean isLoading = false;

	public EditProductAdapter(Context context, List<PostInfo> list) {
		super();
		this.context = context;
		this.list = list;

		if (context != null) {
			inflater = LayoutInflater.from(context);

			Resources res = context.getResources();
			float scale = res.getDisplayMetrics().density;

			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int screeWidth = windowManager.getDefaultDisplay().getWidth();

			// 每行三张图片，减去56dp的间距
			int myLength = (screeWidth - (int) (scale * 56 + 0.5)) / 3;

			// Height of the 25dp edit strip, for example 75px at density 3.
			int heightImage = (int) (scale * 25 + 0.5);

			int paddingWidth = myLength;

			// Cells are square, with both sides equal to myLength.
			params = new FrameLayout.LayoutParams(myLength, paddingWidth);
			params.gravity = Gravity.CENTER;

			paramsImage = new FrameLayout.LayoutParams(myLength, heightImage);
			paramsImage.gravity = Gravity.CENTER;
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(List<PostInfo> list) {
		this.list = list;

		if (list != null) {
			count = list.size();

		}

	}

	/**
	 * 设置是否当前页面有进入过编辑图片界面
	 */
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	@Override
	public int getCount() {
		int size = list == null ? 0 : list.size();

		// Lists of 10 or more items show only 9 cells, so 12 items give 9 rows; lists of up to 9
		// show every item.
		if (size >= 10) {
			size = 9;
		}

		return size;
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

		if (list == null || inflater == null)
			return null;

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.publish_goods_adapter, null);

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.publish_goods_adapter_image);
			viewHolder.linearSelect = (LinearLayout) convertView
					.findViewById(R.id.publish_goods_adapter_linear_sel);
			viewHolder.linearDelete = (LinearLayout) convertView
					.findViewById(R.id.publish_goods_adapter_linear_del);
			viewHolder.linearEdit = (LinearLayout) convertView.findViewById(R.id.publish_goods_adapter_edit);
			viewHolder.imageEdit = (ImageView) convertView.findViewById(R.id.publish_goods_images);
			viewHolder.imageNative = (ImageView) convertView
					.findViewById(R.id.publish_goods_adapter_image_native);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The selection overlay is hidden on every row of this adapter.
		viewHolder.linearSelect.setVisibility(View.GONE);

		// Both branches set the visibility of every view, because a recycled row may have been
		// drawn as either kind.
		if (position == (count - 1)) {

			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.linearDelete.setVisibility(View.GONE);
			viewHolder.linearEdit.setVisibility(View.GONE);

			viewHolder.imageNative.setVisibility(View.VISIBLE);

			viewHolder.imageNative.setLayoutParams(params);
			viewHolder.imageNative.setImageResource(R.drawable.icon_addpic_unfocused);

			viewHolder.imageNative
					.setOnClickListener(new OnClickCrotrol(position));

		} else {
			/**
			 * 重新设置编辑图片标签的参数
			 */
			viewHolder.imageEdit.setLayoutParams(paramsImage);
			
			viewHolder.linearDelete.setVisibility(View.VISIBLE);
			viewHolder.linearEdit.setVisibility(View.VISIBLE);
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageNative.setVisibility(View.GONE);

			viewHolder.imageView.setLayoutParams(params);

			String path = list.get(position).getFilePath();

			ImageLoaderHelper.setImageWithImagePath(path,
					viewHolder.imageView, context);
			
			// A new listener is bound on each call so that it carries the row's current position.
			viewHolder.linearDelete
					.setOnClickListener(new OnClickCrotrol(position));

			viewHolder.imageView
					.setOnClickListener(new OnClickCrotrol(position));
		}

		return convertView;
	}

	/**
	 * 提高效率的静态的ViewHolder
	 * 
	 */
	private static final class ViewHolder {
		private ImageView imageEdit;
		private LinearLayout linearEdit;
		private ImageView imageView;
		private ImageView imageNative;
		private LinearLayout linearSelect;
		private LinearLayout linearDelete;
	}

	private final class OnClickCrotrol implements View.OnClickListener {

		private int position = 0;

		public OnClickCrotrol(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (v == null)
				return;

			int id = v.getId();

			switch (id) {
			case R.id.publish_goods_adapter_linear_del:

				delete(this.position);
				break;
			case R.id.publish_goods_adapter_image_native:

				// Only an EditProductActiviy context can receive the result. "size" is the list
				// size minus the entry drawn as the add tile.
				if (context != null
						&& context instanceof EditProductActiviy
						&& this.position == (count - 1)) {
					Intent intent = new Intent(context,
							PublishGoodsActivity.class);

					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putInt("size", list.size() - 1);

					intent.putExtras(bundle);

					((EditProductActiviy) context).startActivityForResult(
							intent, 371);
				}

				break;
			case R.id.publish_goods_adapter_image:

				// The flag is set before the checks below, so a tap that opens nothing still
				// blocks later taps until setIsLoading(false).
				if (isLoading == false) {
					isLoading = true;

					if (context != null && context instanceof EditProductActiviy
							&& this.position != (count - 1) && list != null) {

						Intent intent = new Intent(context,
								EditImageActivity.class);

						Bundle bundle = new Bundle();
						// The cast requires the list implementation to be Serializable.
						bundle.putSerializable("list", (Serializable) list);
						bundle.putInt("position", this.position);

						intent.putExtras(bundle);

						((EditProductActiviy) context).startActivityForResult(
								intent, 372);
					}
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 根据位置删除相应的列表中的图片
	 */
	private void delete(int position) {
		if (list == null)
			return;

		if (list.size() >= position) {
			list.remove(position);

			// setData recomputes count, so the add tile moves to the new last row before the
			// redraw.
			setData(list);

			this.notifyDataSetChanged();
		}
	}
}
