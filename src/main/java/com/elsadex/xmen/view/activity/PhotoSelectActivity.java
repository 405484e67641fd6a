/*
 * Lets the user pick photos from every device album in a grid, editing a working selection that is
 * committed only on confirm. When the grid adapter is built, it seeds BitmapUtils.tempSelectBitmap
 * from BitmapUtils.selectBitmap. Tapping a cell's overlay toggles that cell's item in the working
 * list, up to 9 items. The OK button copies the working list into selectBitmap, while cancel or
 * back discards it. A Handler shows the limit toast, and the activity registers with ViewManager
 * on create and removes itself on destroy.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageBucket;
import com.elsadex.xmen.common.entity.ImageItem;
import com.elsadex.xmen.common.util.AlbumHelper;
import com.elsadex.xmen.common.util.BitmapCache;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends MyActivity implements
		View.OnClickListener {
	/*
	 * 图片列表界面 选择图片列表
	 */
	private static final int ISNOT_SELECTED = 0;
	/** 显示图片gridView */
	private GridView gridView;
	/** 显示完成button */
	private Button photoSelectOK;
	/** 显示取消TextView */
	private TextView photoSelectCancel;
	/** GridView显示图片的适配器 */
	private ImageGridAdapter adapter;
	/** 分类封装 */
	private AlbumHelper helper;
	/** 图片缓存工具 */
	private BitmapCache cache = new BitmapCache();
	/** 图片封装list */
	private List<ImageItem> dataList;
	/** 分类list */
	private List<ImageBucket> contentList;
	/** 选择图片的数量 */
	private int count;

	/**
	 * Runs on the thread that created the activity, so click listeners can post the limit warning
	 * through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ISNOT_SELECTED:
				Toast.makeText(PhotoSelectActivity.this, R.string.selectMax,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers under key 208; onDestroy releases the same key.
		ViewManager.getInstance().addActivity(208, this);
		this.setContentView(R.layout.activity_selectphoto);
		// 初始化
		helper = AlbumHelper.getHelper();
		// If no helper is available, dataList stays null and getCount reports 0, so the grid is
		// empty.
		if (helper != null) {
			helper.init(getApplicationContext());
			contentList = helper.getImagesBucketList(false);
			dataList = new ArrayList<ImageItem>();
			// Flattens all buckets into one list in bucket order, so a grid position is a direct
			// index into dataList.
			for (int i = 0; i < contentList.size(); i++) {
				dataList.addAll(contentList.get(i).imageList);
			}
		}
		initView();
	}

	/**
	 * 初始化视图控件、数据
	 * */
	private void initView() {
		gridView = (GridView) findViewById(R.id.imageGridView);
		photoSelectOK = (Button) findViewById(R.id.btnPhotoSelectOK);
		photoSelectCancel = (TextView) findViewById(R.id.tvPhotoSelectCancel);
		// The constructor copies the committed selection into the working list, so it must run
		// before any cell renders or tap is handled.
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		// A color of 0 is fully transparent, which hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.notifyDataSetChanged();
			}
		});

		// The count is shown only when a committed selection exists; otherwise the button keeps
		// its layout text.
		if (BitmapUtils.selectBitmap.size() != 0) {
			count = BitmapUtils.selectBitmap.size();
			photoSelectOK.setText("确定" + "(" + count + ")");
		}
		photoSelectOK.setOnClickListener(this);
		photoSelectCancel.setOnClickListener(this);
	}

	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			switch (id) {
			// 完成按钮
			case R.id.btnPhotoSelectOK:
				// Commits: replaces the committed list with the working list, then empties the
				// working list so the next opening starts from selectBitmap again.
				BitmapUtils.selectBitmap.clear();
				BitmapUtils.selectBitmap.addAll(BitmapUtils.tempSelectBitmap);
				BitmapUtils.tempSelectBitmap.clear();
				finish();
				break;
			// 取消按钮
			case R.id.tvPhotoSelectCancel:
				// Discards the working edits and leaves selectBitmap unchanged.
				BitmapUtils.tempSelectBitmap.clear();
				finish();
				break;
			}
		}
	}

	/**
	 * 返回键取消
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled, the same way as cancel, and
		// returning true consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BitmapUtils.tempSelectBitmap.clear();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(208, this);
		super.onDestroy();
	}

	/**
	 * GridView适配器
	 * */
	class ImageGridAdapter extends BaseAdapter {
		
		/**
		 * Reassigned on every getView call, so the click listeners capture the local copy holder1
		 * instead.
		 */
		Holder holder;

		public ImageGridAdapter() {
			BitmapUtils.tempSelectBitmap.addAll(BitmapUtils.selectBitmap);
		}

		public int getCount() {
			return (dataList != null) ? dataList.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.item_select_grid, null);
				holder.image = (ImageView) convertView.findViewById(R.id.item_select_grid_image);
				holder.selected = (CheckBox) convertView.findViewById(R.id.isselected);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.selectrl);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Derives isSelected by comparing imageId with each working item. A match sets true
			// and stops the loop; otherwise the last comparison leaves it false. Example: working
			// ids A, B and cell id C end false after both iterations.
			if (BitmapUtils.tempSelectBitmap.size() != 0) {
				int num = BitmapUtils.tempSelectBitmap.size();
				for (int i = 0; i < num; i++) {
					String cutImgPath = dataList.get(position).imageId;
					String chooseImgePath = BitmapUtils.tempSelectBitmap.get(i).imageId;
					if (cutImgPath.equals(chooseImgePath)) {
						dataList.get(position).isSelected = true;
						holder.selected.setChecked(true);
						break;
					} else {
						dataList.get(position).isSelected = false;
						holder.selected.setChecked(false);
					}
				}

			}else{
				// With an empty working list, every flag is cleared, so no cell keeps a stale
				// check.
				dataList.get(position).isSelected = false;
			}
			
			final Holder holder1 = holder;
			final ImageItem item = dataList.get(position);
			
			// The tag lets the load callback ignore a bitmap arriving after this recycled view has
			// been bound to another item.
			holder.image.setTag(item.imagePath);
			cache.displayBmp(holder.image, item.thumbnailPath, item.imagePath,
					callback);
			if (item.isSelected) {
				 holder.selected.setChecked(true);
			} else {

				holder.selected.setChecked(false);
			}
			
			holder.rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// 选择框添加点击事件
					boolean isChecked = !holder1.selected.isChecked();
					holder1.selected.setChecked(isChecked);
					if (isChecked) {
						// Below 9, the item is added only if it is not already flagged, and the
						// label shows the new size.
						if (BitmapUtils.tempSelectBitmap.size() < 9) {
							if (!item.isSelected) {
								holder1.selected.setChecked(true);
								dataList.get(position).setSelected(true);
								BitmapUtils.tempSelectBitmap.add(dataList.get(position));
								photoSelectOK.setText("完成"+ "(" + BitmapUtils.tempSelectBitmap.size() + ")");
							}
						} else if (BitmapUtils.tempSelectBitmap.size() >= 9) {
							if (item.isSelected) {
								item.isSelected = item.isSelected ? false : true;
								dataList.get(position).setSelected(false);
								BitmapUtils.tempSelectBitmap.remove(dataList.get(position));
								holder1.selected.setChecked(false);
							} else {
								Message message = Message.obtain(handler,
										ISNOT_SELECTED);
								message.sendToTarget();
								holder1.selected.setChecked(false);
							}
						}
					} else {
						// Unchecking removes the item via List.remove(Object) and refreshes the
						// count on the button.
						holder1.selected.setChecked(false);
						dataList.get(position).setSelected(false);
						BitmapUtils.tempSelectBitmap.remove(dataList.get(position));
						photoSelectOK.setText("完成"+ "(" + BitmapUtils.tempSelectBitmap.size() + ")");
					}

				}
			});

			// Tapping the picture itself opens the preview, passing the grid position as "ID".
			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PhotoSelectActivity.this, PhotoPreviewActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
					
				}
			});
			
			return convertView;
		}
		
		/**
		 * Sets the bitmap only when the first extra parameter still equals the view's tag, so an
		 * out-of-date load cannot overwrite a reused cell.
		 */
		BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
			public void imageLoad(ImageView imageView, Bitmap bitmap,
					Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals((String) imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		};

		/**
		 * Caches each cell's child views on the cell via setTag, which avoids repeated lookups
		 * when cells are recycled.
		 */
		class Holder {
			private ImageView image;
			private CheckBox selected;
			private RelativeLayout rl;
		}
	}
}
