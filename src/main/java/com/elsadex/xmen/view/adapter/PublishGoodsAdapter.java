/*
 * Backs a grid of pickable images for publishing goods. The first item is a camera tile, and every
 * later item is a PostInfo image whose tag is 0 (unselected) or 1 (selected). getView reuses rows
 * through a ViewHolder and wires OnClickImage to either tile kind. Tapping an image runs change,
 * which toggles its tag within a cap of 9 minus the count set through setSelectSize and records
 * the order of picks. Tapping the camera tile starts an image capture whose output Uri comes from
 * filePath, with PublishGoodsActivity receiving the result.
 */
package com.elsadex.xmen.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.activity.PublishGoodsActivity;

import java.io.File;
import java.util.List;

public class	PublishGoodsAdapter	extends	BaseAdapter	{

	private static final String TAG = "PublishGoodsAdapter";

	private List<PostInfo> list;

	private Context context;

	private LayoutInflater inflater;

	private FrameLayout.LayoutParams params;

	/**
	 * Relative folder, placed under external storage or the app files directory, that captured
	 * photo paths point into.
	 */
	private static String dirCache = "imageLoader" + "/"
			+ "cache" + "/";

	/**列表选择序号数**/
	private int	sortImage = 0;

	/**已有图片数量，最多可选 9 - size 张**/
	private int size = 0;
	
	public PublishGoodsAdapter(List<PostInfo> list , Context context){
		this.list = list;
		this.context = context;
		if(context != null){
			this.inflater = LayoutInflater.from(context);
			float densityFactor = context.getResources().getDisplayMetrics().density;
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int screeWidth = wm.getDefaultDisplay().getWidth();
			// Three square columns fill the width after 56 dp of spacing. At 1080 px and density
			// 3.0, 56 dp rounds to 168 px, giving (1080 - 168) / 3 = 304 px tiles.
			int imageSize = (int) ((screeWidth - (int) (56 * densityFactor + 0.5))/3);
			this.params = new FrameLayout.LayoutParams(imageSize , imageSize);
			this.params.gravity = Gravity.CENTER;
		}
		
	}

	public void setData(List<PostInfo> list){
		this.list = list;
	}
	
	/**
	 * 设置已有图片数量
	 * @param size
	 */
	public void setSelectSize(int size){
		// Stored so that change can cap new selections at 9 - size; nothing here checks its range.
		this.size = size;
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
		View	view	=	null;
		// Returns null when there is no list or the adapter was built without a context.
		if(	list	!=	null	&&	inflater	!=	null	){
			Log.i(TAG, "position = " + position);
			ViewHolder	viewHolder	=	null;
			if(	convertView	==	null	)	{
				viewHolder	=	new	ViewHolder();
				convertView	=	inflater.inflate(R.layout.publish_goods_adapter,	null);
				viewHolder.imagePic	=	(ImageView)	convertView.findViewById(R.id.publish_goods_adapter_image);
				viewHolder.linearTag = (LinearLayout) convertView.findViewById(R.id.publish_goods_adapter_linear_sel);
				viewHolder.imageTag = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image_tag);
				viewHolder.imageNative = (ImageView) convertView.findViewById(R.id.publish_goods_adapter_image_native);
				convertView.setTag(viewHolder);
			}	else	{
				viewHolder	=	(ViewHolder)	convertView.getTag();
			}
			// Index 0 is always drawn as the camera tile, whatever list entry 0 holds, so real
			// images start at index 1.
			switch(position){
				case 0:
					viewHolder.imagePic.setVisibility(View.GONE);
					viewHolder.linearTag.setVisibility(View.GONE);
					viewHolder.imageNative.setVisibility(View.VISIBLE);
					viewHolder.imageNative.setLayoutParams(params);
					viewHolder.imageNative.setImageResource(R.drawable.publish_image_ca);
					viewHolder.imageNative.setOnClickListener(new OnClickImage(position));
					break;
				default:
					viewHolder.imageNative.setVisibility(View.GONE);
					viewHolder.linearTag.setVisibility(View.VISIBLE);
					viewHolder.imagePic.setVisibility(View.VISIBLE);
					viewHolder.imagePic.setLayoutParams(params);
					int tag = list.get(position).getTag();
					// Tags other than 0 or 1 leave the check icon from the recycled row.
					if(tag == 0){
						viewHolder.imageTag.setBackgroundResource(R.drawable.check_no_image);
					}else if(tag == 1){
						viewHolder.imageTag.setBackgroundResource(R.drawable.check_true);
					}
					String pathImage = list.get(position).getFilePath();
                    ImageLoaderHelper.setImageWithImagePath(pathImage, viewHolder.imagePic, context);
					viewHolder.imagePic.setOnClickListener(new OnClickImage(position));
					break;
			}
			view	=	convertView;
		}
		return view;
	}

	private static final	class	ViewHolder{
		
		private ImageView imagePic;

		private ImageView imageNative;

 		private ImageView imageTag;

		private LinearLayout linearTag;
		
	}

	private final class	OnClickImage	implements	View.OnClickListener	{

		private int position;

		public	OnClickImage(int	position){
			this.position = position;
		}

		@Override
		public void	onClick(View	view)	{
			if(view!=null){
				int	id = view.getId();
				switch (id) {
					case	R.id.publish_goods_adapter_image:
						change(position);
						break;
					case	R.id.publish_goods_adapter_image_native:
						if(context	!=	null){
							Intent	intent	=	new	Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,	filePath());
							((PublishGoodsActivity) context).startActivityForResult(intent, 370);
						}
						break;
					default:
						break;
				}
			}
		}
		
	}

	/**
	 * Toggles selection of the image at position. A new pick is refused with a toast once the
	 * selected count reaches 9 - size; with size 3, for example, the seventh pick fails. Each
	 * accepted pick stores the running sortImage as its flag and advances it. Deselecting clears
	 * only the tag, so flags keep rising and reflect the order of picks.
	 */
	private void change(int position){
		if(context	!=	null){
			if(	list	!=	null)	{
				int	tag	=	list.get(position).getTag();
				if (tag	==	0)	{
					int counts = getCounts();
					if (counts	==	9-	size) {
						// The toast text joins two string resources around the current count.
						Toast.makeText(context,	context.getResources().getString(R.string.no_more_than)	+	counts	+	context.getResources().getString(R.string.picture_count),	Toast.LENGTH_SHORT).show();
					}	else {
						list.get(position).setTag(1);
						list.get(position).setFlag(sortImage);
						sortImage++;
					}
				}	else if	(tag	==	1)	{
					list.get(position).setTag(0);
				}
				// Redraws the grid so the check icons match the tags, even when the pick was
				// refused.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取选中图片的数量
	 * @return
	 */
	private	int	getCounts()	{
		// Counts every entry tagged 1 across the whole list, index 0 included.
		int	count	=	0;
		if	(list	!=	null)	{
			int	size	=	list.size();
			for	(int	i	=	0;	i	<	size;	i++)	{
				if	(list.get(i).getTag()	==	1)	{
					count++;
				}
			}
		}
		return	count;
	}

	/**
	 * 生成拍照图片的保存路径
	 */
	private	Uri	filePath()	{
		String	fileName	=	null;
		String	tempName	=	null;
		Uri	uri	=	null;
		// Prefers external storage when it is mounted and its root exists; otherwise uses the
		// app's private files directory.
		if	(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())	&&	Environment.getExternalStorageDirectory().exists())	{
			fileName	=	Environment.getExternalStorageDirectory().getAbsolutePath()	+	"/"	+	dirCache;
		}	else	{
			fileName	=	context.getFilesDir().getAbsolutePath()	+	"/"	+	dirCache;
		}
		File	dirImageFolder	=	null;
		SharedPreferences	spf	=	context.getSharedPreferences("temp",	Context.MODE_PRIVATE);
		// The file name is the current time in milliseconds. It is saved under "tempName" in the
		// private "temp" preferences with a synchronous commit before the Uri is returned, so the
		// name is stored before the camera starts.
		tempName	=	String.valueOf(System.currentTimeMillis());
		SharedPreferences.Editor	editor	=	spf.edit();
		editor.putString("tempName",	tempName);
		editor.commit();
		dirImageFolder	=	new	File(fileName);
		File	file	=	new	File(dirImageFolder,	tempName);
		uri	=	Uri.fromFile(file);
		return	uri;
	}
	
}
