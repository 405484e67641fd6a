/*
 * Lists user search results from GoodsBean entries as an avatar and a name, and opens
 * PersonalHomepagerActivity for the tapped user. getView gives each row a listener holding that
 * user's id, name and avatar path. On a tap the listener copies them into a PostInfo passed as an
 * extra under the key "list".
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.PersonalHomepagerActivity;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsBean> list;
	private int imageSize;
	private LayoutInflater inflater;
	public SearchUserAdapter(List<GoodsBean> list,Context context){
		this.list = list;
		this.context = context;
		if(context != null){
			inflater = LayoutInflater.from(context);
			float scale = context.getResources().getDisplayMetrics().density;
			// Avatars load at 40dp in pixels, rounded: at density 3.0 that is (int) 120.5 = 120.
			imageSize = (int) (40 * scale + 0.5f);
		}
	}
	/**
	 * Replaces the list without notifying observers, so rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void setDate(List<GoodsBean> list){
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
		View view = null;
		// Returns null when there is no list or no inflater, which happens with a null context.
		if(list != null && inflater != null){
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.search_user_fragmeng, null);
				viewHolder.linearUser = (LinearLayout) convertView.findViewById(R.id.search_user_linear);
				viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.search_user_image);
				viewHolder.textName = (TextView) convertView.findViewById(R.id.search_user_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String id = list.get(position).getId();
			String path = null;
			String userName = list.get(position).getUsername();
			ImageInfoBean imageInfoBean = list.get(position).getHeaderBigDataDTO();
			viewHolder.textName.setText(userName);
			// Without header image data the default person drawable is shown, which also replaces
			// a recycled row's avatar, and path stays null for the listener.
			if(imageInfoBean != null){
				path = imageInfoBean.getPath();
				ImageLoaderHelper.setImageWithImagePath(path, viewHolder.imageIcon, context, imageSize, imageSize);
			}else{
				viewHolder.imageIcon.setImageResource(R.drawable.person_info_image);
			}
			// A new listener per bind carries this row's values, so a recycled row opens the user
			// it now shows.
			viewHolder.linearUser.setOnClickListener(new OnClickLinear(id,userName,path));
			view = convertView;
		}
		return view;
	}

	private static class ViewHolder{
		private ImageView imageIcon;
		private TextView textName;
		private LinearLayout linearUser;
	}
	private final class OnClickLinear implements View.OnClickListener{
		private String id;
		private String userName;
		private String path;
		public OnClickLinear(String id,String userName,String path){
			this.id = id;
			this.userName = userName;
			this.path = path;
		}
		@Override
		public void onClick(View v) {
			if(v != null){
				int key = v.getId();
				switch (key) {
				case R.id.search_user_linear:
					if(context != null){
						PostInfo postInfo = new PostInfo();
						// id must be a decimal integer string; Integer.parseInt throws
						// NumberFormatException for anything else, null included.
						postInfo.setCustomerId(Integer.parseInt(id));
						postInfo.setUserName(userName);
						postInfo.setHeaderPath(path);
						Intent intent = new Intent(context,PersonalHomepagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", postInfo);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
		
	}
}
