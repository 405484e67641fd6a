/*
 * Shows one committed photo at full size with its tag labels overlaid, located by the "ID" extra,
 * which indexes TagContentUtil's JSON array. Deleting removes the same index from
 * BitmapUtils.selectBitmap and from the JSON array, which keeps the two aligned, and decrements
 * BitmapUtils.MAX. Tapping the picture toggles the tag overlays through ImageTouch, which shares
 * the list of tag views built in init.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.ImageUtil;
import com.elsadex.xmen.common.util.TagContentUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSelectedPreviewActivity extends MyActivity {

	private static final int NUM_ZERO = 0;
	private static final int NUM_ONE = 1;
	private ViewPager pager;
	private ImageView imageView;
	private FrameLayout frameLayout;
	/**
	 * Position of the previewed photo in both selectBitmap and the JSON array, or -1 when the
	 * extra is absent.
	 */
	private int id;
	private LinearLayout photoExit;
	private TextView photoDelete;
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewphoto_viewpage);
		photoExit = (LinearLayout) findViewById(R.id.login_back);
		photoDelete = (TextView) findViewById(R.id.tvPhotoSelectDelete);
		// The delete action is made visible here for this screen.
		photoDelete.setVisibility(View.VISIBLE);
		init();
		photoExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
		/*
		 * 预览界面的删除
		 */
		photoDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deleting the last remaining photo resets all shared state: the list, MAX set to
				// 0, and the tag array.
				if(BitmapUtils.selectBitmap!=null&&BitmapUtils.selectBitmap.size()==NUM_ONE){
					BitmapUtils.selectBitmap.clear();
					BitmapUtils.MAX = NUM_ZERO;
					TagContentUtil.getInstance().resetJsonArray();
					finish();
				}else {
					// The int overload removes by position, so the entry at index id is dropped.
					BitmapUtils.selectBitmap.remove(id);
					BitmapUtils.MAX--;
					
					// Rebuilds the tag array without element id, keeping order. Example: with
					// length 3 and id 1, temp holds the old elements 0 and 2.
					JSONArray jsonArray = TagContentUtil.getInstance().getJsonArray();
					JSONArray temp = new JSONArray();
					int length = jsonArray.length();
					for(int i=0;i<length;i++){
						if(i!=id){
							try {
								JSONObject object = jsonArray.getJSONObject(i);
								temp.put(object);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}	
					TagContentUtil.getInstance().setJsonArray(temp);
					finish();
				}
			}
		});
		
	}

	
	
	private void init() {
		final List<View> list = new ArrayList<View>();
		frameLayout = (FrameLayout) findViewById(R.id.preViewFrame);
		Intent intent = getIntent();
		// With the default of -1, getJSONObject throws JSONException, which is caught below, so
		// neither tags nor image are shown.
		id = intent.getIntExtra("ID", -1);
		System.out.println("id====="+id);
		DisplayMetrics displyMetrcs = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displyMetrcs);
		/*
		 * 将预览界面的标签也加上去
		 */
		JSONArray jsonArray = TagContentUtil.getInstance().getJsonArray();
		JSONObject jsonObject;
		try {
			jsonObject = jsonArray.getJSONObject(id);
			LayoutInflater tagLayoutInflater = LayoutInflater.from(this);
			/*
			 * 获得content节点下的标签属性
			 */
			JSONArray array = jsonObject.getJSONArray("content");
			
			// Each entry under "content" becomes an inflated tag view; type 0 or 1 picks an icon,
			// and other types get none.
			for(int i=0;i<array.length();i++){
				View 	view= tagLayoutInflater.inflate(
						R.layout.tag_sure, null);
				list.add(view);
				TextView textView = (TextView) view.findViewById(R.id.tagSureText);
				ImageView imageView = (ImageView) view.findViewById(R.id.tagSureImage);
				
				JSONObject object = array.getJSONObject(i);
				String content = object.getString("content");
				textView.setText(content);
				int type = object.getInt("type");
				if(type == 0){
					imageView.setBackgroundResource(R.drawable.tat_wenben);
				}else if(type == 1){
					imageView.setBackgroundResource(R.drawable.tag_weizhi);
				}
				JSONObject coordinate = object.getJSONObject("coordinate");
				// A non-numeric coordinate throws NumberFormatException, which the JSONException
				// handler does not catch.
				float x = Float.parseFloat(coordinate.getString("x"));
				float y = Float.parseFloat(coordinate.getString("y"));
				
				/*
				 * 对x,y进行相对应的定位
				 */
				x = x*displyMetrcs.density;
				y = y*displyMetrcs.density;
				x = x*360;
				y = y*360;
				/*
				 * 进行对标签的定位
				 */
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				
				params.leftMargin = (int)x;
				params.topMargin = (int)y;
				view.setLayoutParams(params);
				// The margins place the tag relative to the frame's top-left corner, above the
				// preview image.
				frameLayout.addView(view, params);
			}
			
			//这是预览大图
			imageView = (ImageView)findViewById(R.id.preViewImage);
			String imageUrl = jsonObject.getString("url");
			Bitmap bitmap = ImageUtil.IOtoIamge(imageUrl);
			imageView.setImageBitmap(bitmap);
			
			//这是图片的单击事件
			View.OnClickListener listener = new ImageTouch(list);
			imageView.setOnClickListener(listener);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		imageView = null;
		super.onDestroy();
	}
	
	private final class ImageTouch implements View.OnClickListener {
		/**
		 * True while the tags are visible, so the first tap hides them.
		 */
		private boolean flag= true;
		private List<View> list;

		public ImageTouch(List<View> list) {
			this.list = list;
			
			
		}

		@Override
		public void onClick(View arg0) {
			/*
			 * 当标签的内容集合不为空时，才进行
			 */
			if (list != null) {
				
				// Each tap flips every tag view between INVISIBLE and VISIBLE together.
				if (flag) {
					for (int i = 0; i < list.size(); i++) {
						final View views = list.get(i);
						views.setVisibility(View.INVISIBLE);
					}
					flag = false;
				} else {
					for (int i = 0; i < list.size(); i++) {
						final View views = list.get(i); 
						views.setVisibility(View.VISIBLE);
					}
					flag = true;
				}
			}
		}
	}
}
