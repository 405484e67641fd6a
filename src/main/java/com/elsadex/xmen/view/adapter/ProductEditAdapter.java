/*
 * Feeds a RecyclerView grid of product images being edited, drawn from a list of PostInfo whose
 * final entry stands for an "add image" tile while the list holds fewer than ten entries.
 * getItemViewType picks the tile kind. onCreateViewHolder inflates the matching layout and tags
 * the view with that kind, so ViewHolder knows which children to look up, and onBindViewHolder
 * then fills it. Clicks go through OnClickCrotrol, which either deletes an entry in place or, when
 * hosted by ProductEditActivity, launches PublishGoodsActivity or EditImageActivity for a result.
 * The isEdit flag blocks a second launch until setIsEdit clears it.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.EditImageActivity;
import com.elsadex.xmen.view.activity.ProductEditActivity;
import com.elsadex.xmen.view.activity.PublishGoodsActivity;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * desc: 商品编辑
 * </p>
 */
public class ProductEditAdapter extends RecyclerView.Adapter<ProductEditAdapter.ViewHolder> {

	/**
	 * Backing entries, held by reference; OnClickCrotrol removes from this same list directly.
	 */
	private List<PostInfo> list;

	private Context context;

	private LayoutInflater inflater;

	/** 图片布局属性 **/
	private FrameLayout.LayoutParams params;

	/** 最后添加图片位置设置布局属性 **/
	private FrameLayout.LayoutParams paramsLast;

	/** 编辑图标布局属性 **/
	private FrameLayout.LayoutParams paramsImage;

	/**
	 * Set to true when a screen is launched from a click. Only setIsEdit resets it, so until then
	 * further add or edit taps do nothing.
	 */
	private boolean isEdit = false;

	/**
	 * Static, so it holds the label from the last adapter built with a non-null context and is
	 * shared by all instances.
	 */
	private static String IMAGE_COUNT;

	private static final int IMAGE_SIZE = 110;

	private static final int TYPE_0 = 0;

	private static final int TYPE_1 = 1;

	private static final int MARGIN_TOP = 10;

	/**
	 * All sizes are dp values turned into pixels with rounding. At density 2.0, 110 dp gives
	 * (int)(220 + 0.5) = 220 px, and the 10 dp margins give 20 px. With a null context nothing is
	 * set up, and onCreateViewHolder returns null.
	 */
	public ProductEditAdapter(List<PostInfo> list, Context context) {
		this.list = list;
		this.context = context;
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
			float densityFactor = context.getResources().getDisplayMetrics().density;
			int imageSize = (int) (IMAGE_SIZE * densityFactor + 0.5);
			this.params = new FrameLayout.LayoutParams(imageSize, imageSize);
			this.params.topMargin = (int) (MARGIN_TOP * densityFactor + 0.5);
			this.params.rightMargin = (int) (MARGIN_TOP * densityFactor + 0.5);

			this.paramsLast = new FrameLayout.LayoutParams(imageSize, imageSize);
			this.paramsLast.topMargin = (int) (MARGIN_TOP * densityFactor + 0.5);

			// The edit icon strip keeps the tile width but is only 25 dp high and centred.
			this.paramsImage = new FrameLayout.LayoutParams(imageSize, (int) (25 * densityFactor + 0.5));
			this.paramsImage.gravity = Gravity.CENTER;
			IMAGE_COUNT = context.getResources().getString(R.string.add_image);
		}
	}

	public void setData(List<PostInfo> list) {
		this.list = list;
	}

	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getItemCount() {
		// Shows at most nine tiles: a list of ten or more is cut to its first nine, all plain
		// images, since getItemViewType gives no add tile at that size.
		return list == null ? 0 : (list.size() >= 10) ? 9 : list.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = null;
		ViewHolder viewHolder = null;
		if (inflater != null) {
			switch (viewType) {
				case TYPE_0:
					view = inflater.inflate(R.layout.publish_goods_adapter, null);
					break;
				case TYPE_1:
					view = inflater.inflate(R.layout.product_edit_image_activity, null);
					break;
				default:
					break;

			}
			view.setTag(viewType);
			viewHolder = new ViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case TYPE_0:
				String imagePath = list.get(position).getFilePath();
				int status = list.get(position).getStatus();
				// Status 0 loads the path as a local file and status 1 treats it as a server data
				// id. Other values set no image, so a recycled view keeps whatever it last showed.
				viewHolder.imageViewNative.setLayoutParams(params);
				if (status == 0) {
					//本地图片
					ImageLoaderHelper.setImageWithImagePath(imagePath, viewHolder.imageViewNative, context);
				} else if (status == 1) {
					//从服务器获取的图片数据
					ImageLoaderHelper.setImageWithBigDataId(imagePath, viewHolder.imageViewNative, context);
				}

				viewHolder.linearDelete.setVisibility(View.VISIBLE);
				viewHolder.linearEdit.setVisibility(View.VISIBLE);
				viewHolder.imageViewNative.setVisibility(View.VISIBLE);
				viewHolder.imageViewSelect.setVisibility(View.GONE);
				viewHolder.imageEdit.setLayoutParams(paramsImage);
				// Listeners capture the bound position. After a deletion, notifyDataSetChanged
				// rebinds every tile, so the captured indexes are refreshed.
				viewHolder.linearDelete.setOnClickListener(new OnClickCrotrol(position));
				viewHolder.imageViewNative.setOnClickListener(new OnClickCrotrol(position));
				break;
			case TYPE_1:
				// The add tile sits at index size - 1, so its position equals the number of images
				// before it; with four entries it shows the label followed by (3/9).
				viewHolder.textImageCount.setText(IMAGE_COUNT + " (" + position + "/" + 9 + ")");
				viewHolder.relativeImage.setOnClickListener(new OnClickCrotrol(position));
				viewHolder.relativeImage.setLayoutParams(paramsLast);
				break;
			default:
				break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = TYPE_0;
		if (list != null) {
			int size = list.size();
			if (size < 10) {
				// Only the last index of a list shorter than ten entries becomes the add tile;
				// every other position is an image.
				if (position == size - 1 && position == size - 1) {
					viewType = TYPE_1;
				}
			}
		}
		return viewType;
	}

	/** 视图容器 **/
	static final class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView imageViewNative;

		private ImageView imageViewSelect;

		private ImageView imageEdit;

		private LinearLayout linearDelete;

		private LinearLayout linearEdit;

		private TextView textImageCount;

		private RelativeLayout relativeImage;

		/**
		 * Reads the view kind from the tag set in onCreateViewHolder and looks up only the
		 * children that layout has; the remaining fields stay null.
		 */
		public ViewHolder(View view) {
			super(view);
			if (view != null) {
				int viewType = (Integer) view.getTag();
				switch (viewType) {
					case TYPE_0:
						imageViewNative = (ImageView) view.findViewById(R.id.publish_goods_adapter_image);
						linearDelete = (LinearLayout) view.findViewById(R.id.publish_goods_adapter_linear_del);
						linearEdit = (LinearLayout) view.findViewById(R.id.publish_goods_adapter_edit);
						imageEdit = (ImageView) view.findViewById(R.id.publish_goods_images);
						imageViewSelect = (ImageView) view.findViewById(R.id.publish_goods_adapter_image_native);
						break;
					case TYPE_1:
						textImageCount = (TextView) view.findViewById(R.id.product_edit_text);
						relativeImage = (RelativeLayout) view.findViewById(R.id.product_edit_relative);
						break;
					default:
						break;
				}

			}
		}

	}

	/**
	 * One listener per bound view, remembering the position it was bound for. It branches on the
	 * clicked view's id rather than on the view type.
	 */
	private final class OnClickCrotrol implements View.OnClickListener {

		private int position;

		public OnClickCrotrol(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (view != null) {
				//多次点击时回出现bug 所以设置isEdit变量判断
				int viewId = view.getId();
				switch (viewId) {
					case R.id.product_edit_relative://添加图片
						if (!isEdit) {
							isEdit = true;
							// Launches only when the context is a ProductEditActivity, because the
							// result is delivered to that activity.
							if (context != null && context instanceof ProductEditActivity) {
								Intent intent = new Intent(context, PublishGoodsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);
								// Passes the image count, leaving out the trailing add-tile entry.
								bundle.putInt("size", list.size() - 1);
								intent.putExtras(bundle);
								((ProductEditActivity) context).startActivityForResult(intent, 371);
							}
						}
						break;
					case R.id.publish_goods_adapter_image:
						if (!isEdit) {
							isEdit = true;
							if (context != null && context instanceof ProductEditActivity) {
								Intent intent = new Intent(context, EditImageActivity.class);
								Bundle bundle = new Bundle();
								// Hands over the whole list, cast to Serializable, together with
								// the tapped index.
								bundle.putSerializable("list", (Serializable) list);
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								((ProductEditActivity) context).startActivityForResult(intent, 372);
							}
						}

						break;
					case R.id.publish_goods_adapter_linear_del:
						// Removes at the captured index from the shared list. setData reassigns
						// the same reference, and the full refresh rebinds every tile so that
						// positions and the add-tile counter update.
						list.remove(position);
						setData(list);
						notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		}

	}

}
