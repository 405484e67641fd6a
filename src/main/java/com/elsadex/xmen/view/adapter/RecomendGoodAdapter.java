/*
 * Drives a list whose first row is a header and whose other rows show PostInfo entries as
 * selectable goods or post items with a check mark. setData takes status from the first entry's
 * flag. That status picks the header text and how a tap behaves: with status 0 a tap makes the
 * tapped row the only flagged one, otherwise a tap toggles just that row. Each tap rewrites flags
 * in the shared list and calls notifyDataSetChanged, so getView redraws check marks from the flags
 * alone.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.StringToListUtil;

import java.util.List;

public class RecomendGoodAdapter extends BaseAdapter {
	private List<PostInfo> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stamped into an entry's tag when multi-select turns it on; it only grows and is never reset,
	 * so later picks carry higher numbers.
	 */
	private int clickOrder = 0;
	private static final int TYPE_0 = 0;
	private static final int TYPE_1 = 1;
	/**
	 * Stays 0 until setData reads the first entry's flag, so an adapter given data only through
	 * the constructor uses single-select.
	 */
	private int status;
	private RelativeLayout.LayoutParams paramsGood;
	private RelativeLayout.LayoutParams paramsPost;
	private int imageSize;
	public RecomendGoodAdapter(Context context,List<PostInfo> list){
		this.list = list;
		this.context = context;
		if(context != null){
			inflater = LayoutInflater.from(context);
			 // Sizes are dp converted to pixels with rounding: at density 2.0 on a 1080-pixel-wide
			 // screen, width is 1080 - 292 = 788, the goods text is 120 high, the post text 120 -
			 // 50 = 70 high, and icons load at 120 by 120. Each params object is one instance
			 // shared by every row.
			 float scale = context.getResources().getDisplayMetrics().density;
			 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		     int screeWidth = wm.getDefaultDisplay().getWidth();
		     int width = screeWidth - (int) (146 * scale + 0.5f);
		     int height = (int) (60 * scale + 0.5f);
		     paramsGood = new RelativeLayout.LayoutParams(width,height);
		     paramsGood.addRule(RelativeLayout.RIGHT_OF,R.id.adapter_recommend_icon);
		     height = height - (int) (25 * scale + 0.5f);
		     paramsPost = new RelativeLayout.LayoutParams(width,height);
		     paramsPost.addRule(RelativeLayout.BELOW,R.id.post_image_title);
		     paramsPost.addRule(RelativeLayout.ALIGN_LEFT,R.id.post_image_title);
		     paramsPost.addRule(RelativeLayout.CENTER_VERTICAL);
		     imageSize = (int) (60 * scale + 0.5f);
		}
	}
	
	public void setData(List<PostInfo> list){
		this.list = list;
		// With status 0 and at least two entries, the item at index 1 (the first row after the
		// header) is preselected, so single-select starts with one row checked; other statuses
		// leave the flags as given.
		if(list != null && list.size() >=1){
			status = list.get(0).getFlag();
		}
		if(list != null && list.size() >= 2){
			switch (status) {
			case TYPE_0:
				list.get(1).setFlag(TYPE_1);
				break;
			
			default:
				break;
			}
		}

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
	
	/**
	 * Only position 0 uses the header type; with getViewTypeCount at 2, the list view hands
	 * getView recycled rows of the matching layout, so the tag cast to ViewHolder finds the right
	 * fields.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position == 0 ){
			return TYPE_0;
		}else{
			return TYPE_1;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Returns null when there is no list or the adapter was built with a null context.
		if(list != null && inflater != null){
			int type = getItemViewType(position);
			if(position == 0 && type ==TYPE_0){
				ViewHolder viewHolder;
				if(convertView == null){
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.adapter_commendgood_head, null);
					viewHolder.textHeadContent = (TextView) convertView.findViewById(R.id.adapter_commend_text);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// A status other than 0 or 1 leaves whatever text a recycled header already had.
				switch (status) {
				case 0:
					viewHolder.textHeadContent.setText(R.string.add_a_goods);
					break;
				case 1:
					viewHolder.textHeadContent.setText("");
					break;

				default:
					break;
				}
				view = convertView;
			}else{
				ViewHolder viewHolder;
				if(convertView == null){
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.adapter_commend_good, null);
					viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.adapter_recommend_icon);
					viewHolder.textContent = (TextView) convertView.findViewById(R.id.adapter_recommend_content);
					viewHolder.imagePoint = (ImageView) convertView.findViewById(R.id.adapter_recommend_point);
					viewHolder.textPostTitle = (TextView) convertView.findViewById(R.id.post_image_title);
					viewHolder.imageTag = (ImageView) convertView.findViewById(R.id.commend_image_tag);
					viewHolder.relative = (RelativeLayout) convertView.findViewById(R.id.adapter_recommend_relative);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				List<ImageInfoBean> listImage = list.get(position).getListImageInfoBean();
				String path;
				String content = list.get(position).getPosterContent();
				int flag = list.get(position).getFlag();
				int postOrGood = list.get(position).getPostOrGood();
				// Cleared first so a recycled row does not keep the previous item's icon when this
				// item has no images; only the first image is ever loaded.
				viewHolder.imageIcon.setImageDrawable(null);
				if(listImage != null){
					int size = listImage.size();
					if(size > 0){
						 path = listImage.get(0).getPath();
						 ImageLoaderHelper.setImageWithImagePath(path, viewHolder.imageIcon, context, imageSize, imageSize);
					}
				}
				if(flag == 0){
					viewHolder.imagePoint.setBackgroundResource(R.drawable.check_false);
				}else{
					viewHolder.imagePoint.setBackgroundResource(R.drawable.check_true);
				}
				// 0 lays out a goods item with up to four lines of content; 2 shows the post title
				// and up to two lines of content passed through StringToListUtil.getString; any
				// other value leaves the recycled row's visibility and layout unchanged.
				switch (postOrGood) {
				case 0:
					viewHolder.textPostTitle.setVisibility(View.GONE);
					viewHolder.imageTag.setVisibility(View.GONE);
					viewHolder.textContent.setText(content);
					viewHolder.textContent.setLayoutParams(paramsGood);
					viewHolder.textContent.setMaxLines(4);
					break;
				case 2:
					viewHolder.textPostTitle.setVisibility(View.VISIBLE);
					viewHolder.imageTag.setVisibility(View.GONE);
					String title = list.get(position).getPostTitle();
					viewHolder.textPostTitle.setText(title);
					content = StringToListUtil.getString(content);
					viewHolder.textContent.setText(content);
					viewHolder.textContent.setLayoutParams(paramsPost);
					viewHolder.textContent.setMaxLines(2);
					break;

				default:
					break;
				}
				// A fresh listener per bind captures this position, so a recycled row never acts
				// on the index it showed before.
				viewHolder.relative.setOnClickListener(new OnClickCrotrol(position));
				view = convertView;
			}
		}

		return view;
	}

	private static final class ViewHolder{
		private TextView textHeadContent;
		private ImageView imageIcon;
		private ImageView imagePoint;
		private RelativeLayout relative; 
		private TextView textContent;
		private TextView textPostTitle;
		private ImageView imageTag;
	}

	/**
	 * Single-select: flag 1 for the tapped index and flag 0 for every other entry, the header at
	 * index 0 included; list must be non-null here.
	 */
	private void updateStatus(int position) {
		int size = list.size();
		for(int i=0; i<size; i++){
			if(i == position){
				list.get(i).setFlag(TYPE_1);
			}else{
				list.get(i).setFlag(TYPE_0);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Toggle: a flagged tapped entry is cleared and the loop stops; an unflagged one is set and
	 * stamped with clickOrder, so tapping rows 2 then 5 gives tags 0 and 1. Other entries, and
	 * flag values other than 0 and 1, are untouched.
	 */
	private void updateMoreSelectStatus(int position) {
		if(list != null){
			int size = list.size();
			for(int i=0; i<size; i++){
				int flag = list.get(i).getFlag();
				if(i == position && flag == 1){
					list.get(i).setFlag(TYPE_0);
					break;
				}else if(i == position && flag == 0){
					list.get(i).setFlag(TYPE_1);
					list.get(i).setTag(clickOrder);
					clickOrder++;
				}
			}
			notifyDataSetChanged();
		}
	}
	public final class OnClickCrotrol implements View.OnClickListener{
		 private int position;
		 
		 public OnClickCrotrol(int position){
			 this.position = position;
		 }
		@Override
		public void onClick(View v) {
			if(v != null){
				int key = v.getId();
				switch (key) {
				case R.id.adapter_recommend_relative:
					if(status == 0){
						updateStatus(position);
					}else{
						updateMoreSelectStatus(position);
					}
					break;

				default:
					break;
				}
			}
		}
		
	}
}
