/*
 * Lets the user pick images from device folders and passes the chosen ones on. On create, the
 * screen reads its mode from the launching intent. A background thread then queries the media
 * store for JPEG and PNG images, newest first, and groups them by parent folder into ImageFolder
 * entries that all share one map from folder path to images. It posts to a handler that fills the
 * grid with the first folder and builds a popup for switching folders. Confirming collects the
 * items tagged 1, orders them by flag, and either opens ProductEditActivity or returns them as a
 * result, depending on the mode.
 */
package com.elsadex.xmen.view.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageFolder;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.view.adapter.PopupWindowAdapter;
import com.elsadex.xmen.view.adapter.PublishGoodsAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class PublishGoodsActivity extends MyActivity{

	public final static String TAG = "PublishGoodsActivity";
	private TextView textTitle;
	private ImageView imageTag;
	private GridView gridView;
	private PopupWindow popupWindow;
	private PopupWindowAdapter adapterPopup;
	private PublishGoodsAdapter adapter;
	
	private int screeHeight;
	private View viewLine;
    /**
     * Folders already seen during the scan; it is set to null when the scan ends, so the scan can
     * run only once per instance.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    private ProgressDialog mProgressDialog;
    /**
     * Holds only folders with at least one image file on disk, in the order the newest-first query
     * first meets them, so index 0 is the folder of the most recent image.
     */
    private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();
    /**
     * Items currently bound to the grid, including the blank entry at index 0; selectPhone reads
     * the tags of these same objects.
     */
    private List<PostInfo> list;
    
    /**
     * Mode from the intent extra: 0 opens ProductEditActivity with the selection, while 1 and 2
     * return it to the caller through setResult and cap the picks with the "size" extra.
     */
    private int type = 0;
    
    /**
     * Relative folder, under external storage or else under the app files directory, where the
     * image named in the temp preferences is looked up after request 370.
     */
    private static String dirCache = "imageLoader/cache/";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under key 993 and removed with the same key in onDestroy.
		ViewManager.getInstance().addActivity(993, this);
		
		setContentView(R.layout.activity_publish_goods);
		initCrotrol();
	}

	private void initCrotrol(){
		textTitle = (TextView) findViewById(R.id.publish_goods_titile);
		imageTag = (ImageView) findViewById(R.id.publish_goods_tag);
		gridView = (GridView) findViewById(R.id.publish_goods_grid);
		viewLine = findViewById(R.id.publish_goods_view);
		
//		获得当前window的管理类
		@SuppressWarnings("deprecation")
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// 得到屏幕高度的一半
		screeHeight = wm.getDefaultDisplay().getHeight()/2;
		
		// The adapter must exist before getImages starts, because the handler fills it when the
		// scan completes.
		setData();
		
		getImages();
		
	}	
	
	private void setData(){
		adapter = new PublishGoodsAdapter(null, this);
		gridView.setAdapter(adapter);
		
		//获取选择的个数
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				type = bundle.getInt("type", 0);
				
				// Only modes 1 and 2 set a pick limit on the adapter; mode 0 leaves it untouched.
				if(type == 1 || type == 2){
					int size = bundle.getInt("size", 0);  //可选择的图片个数
					adapter.setSelectSize(size);
				}
			}
		}
		// Image loading pauses while the grid is dragged but continues during a fling.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), 
				true, false));
	}
	
	private void initPopup(List<ImageFolder> list){
		// Runs only after a scan finds folders; until then popupWindow stays null and the folder
		// toggle in click does nothing.
		if(list == null ) return;
		popupWindow = new PopupWindow(this);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(
				getResources().getColor(R.color.linearLaout_background_startActivity));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.publish_goods_poupu, null);
		ListView listView = (ListView) view.findViewById(R.id.publish_goods_list);
		adapterPopup = new PopupWindowAdapter(this, list);
		listView.setAdapter(adapterPopup);
		popupWindow.setContentView(view);
		// Dismissing by any route, including a touch outside, resets the toggle tag to "0" so the
		// next click reopens the popup.
		popupWindow.setOnDismissListener(new OnPopupDismiss());
		listView.setOnItemClickListener(new OnItemClickListView(listView));
	}
	
	private final class OnItemClickListView implements AdapterView.OnItemClickListener{
		
		private ListView listView;
		
		public OnItemClickListView(ListView listView){
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(listView != null){
				// Every folder shares one map of all scanned lists, so this folder's own dir is
				// the key that picks out its images.
				ImageFolder imageFolder = (ImageFolder) listView.getItemAtPosition(position);
				String dirPath = imageFolder.getDir();                    //路径
				HashMap<String, List<PostInfo>> map = imageFolder.getMap();
				String name = imageFolder.getName();
				textTitle.setText(name);
				if(map != null && map.containsKey(dirPath)){
					List<PostInfo> list = map.get(dirPath);
					dataToView(list);
				}
			}
			// Dismissed on every item click, which also fires OnPopupDismiss and resets the
			// toggle.
			popupWindow.dismiss();                              //关闭提示框
		}
		
	}
	
	private final class OnPopupDismiss implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			imageTag.setTag("0");
			imageTag.setBackgroundResource(R.drawable.iosss);
		}
		
	}
	
	private void getImages() {
		// Without mounted external storage no scan runs, so the grid stays empty and the popup is
		// never built.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getResources().getString(R.string.external_storarge_not), 0).show();
			return;
		}

        // show progress dialog
        mProgressDialog = ProgressDialog.show(this, null,
        		getResources().getString(R.string.publish_goods_loading));
        mProgressDialog.show();
        // The query runs off the main thread; the dialog stays up until mHandler receives the
        // completion message.
        new ThreadImage().start();
	}
	
	private final class ThreadImage extends Thread{

		@Override
		public void run() {
			super.run();
			Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = PublishGoodsActivity.this.getContentResolver();
            String firstImage = null;
			// Rows come newest first, so the first row seen for a folder, which becomes its first
			// image path, is its most recent image.
			Cursor mCursor = mContentResolver.query(mImageUri, null,
                    Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                    new String[] { "image/jpeg", "image/png" }, Media.DATE_ADDED +" DESC");
			
			if(mCursor != null){
				// One map serves all folders: each ImageFolder gets this same reference and finds
				// its own list by dir.
				HashMap<String, List<PostInfo>> map = new HashMap<String, List<PostInfo>>();
				while(mCursor.moveToNext()){
	                // 获取图片的路径
	                String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));

	                if (firstImage == null)
	                    firstImage = path;
	                File parentFile = new File(path).getParentFile();
	                if (parentFile == null)
	                    continue;
	                PostInfo postInfo = new PostInfo();
	                postInfo.setTag(0);
	                postInfo.setFilePath(path);
	                
	                String dirPath = parentFile.getAbsolutePath();
	                // A folder already seen only gets this image appended to its existing list.
	                if (mDirPaths.contains(dirPath)) {
	                	if(map != null && 
	                			map.containsKey(dirPath)){
	                		if(map.get(dirPath) != null){
		                		map.get(dirPath).add(postInfo);
	                		}
	                	}
	                    continue;
	                } else {
	                    mDirPaths.add(dirPath);
	                    // 初始化imageFloder
	                    ImageFolder imageFolder = new ImageFolder();
	                    imageFolder.setFirstImagePath(path);
	                    imageFolder.setDir(dirPath);
	                    List<PostInfo> listImagePath = new ArrayList<PostInfo>();
	                    listImagePath.add(postInfo);
	                    map.put(dirPath, listImagePath);
                    	imageFolder.setMap(map);
	                    int picSize = 0;
	                    String [] arrayStr = null;
	                    // The count comes from files on disk that pass FileNameFilter, not from
	                    // media store rows, so it can differ from the size of the folder's list.
	                    if ((arrayStr = parentFile.list(new FileNameFilter())) != null)
	                        picSize = arrayStr.length;
	              
	                    // A folder with no matching files on disk stays out of mImageFloders,
	                    // though its list remains in the map and later rows for it are still
	                    // appended there.
	                    if(picSize > 0){
	                    	imageFolder.setCount(picSize);
	                    	mImageFloders.add(imageFolder);
	                    }
	                }
				}
	            mCursor.close();
	            // 扫描完成，辅助的HashSet也就可以释放内存了
	            mDirPaths = null;
	          //通知Handler扫描图片完成
	            mHandler.sendEmptyMessage(0x110);
			}
		}
		
		private final class FileNameFilter implements FilenameFilter{

			@Override
			public boolean accept(File dir, String filename) {
				// Accepts visible regular files ending in .png, .jpeg or .jpg in any letter case;
				// for example Photo.JPG passes, while a directory named x.png does not.
				boolean flag = false;
				if(filename != null && dir != null){
					File file = new File(dir, filename);
					if(file != null && !file.isDirectory() && !file.isHidden()
							&& file.exists()){
						String imageName = filename.toLowerCase();
						if(imageName.endsWith(".png") || imageName.endsWith(".jpeg") || imageName.endsWith(".jpg")){
							flag = true;
						}
					}
				}
				return flag;
			}
			
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Reacts to any message, whatever its code.
			mProgressDialog.dismiss();
			// The first folder holds the newest image, so it is shown by default; with no folders
			// the grid keeps its empty adapter and no popup is built.
			if(mImageFloders != null && mImageFloders.size() != 0 ){
				ImageFolder imageFolder = mImageFloders.get(0);
				String dirPath = imageFolder.getDir();                    //路径
				HashMap<String, List<PostInfo>> map = imageFolder.getMap();
				String name = imageFolder.getName();
				textTitle.setText(name);

				if(map != null && map.containsKey(dirPath)){
					List<PostInfo> listPost = map.get(dirPath);
					dataToView(listPost);
				}
				initPopup(mImageFloders);
			}
		};
	};
	
	private void dataToView(List<PostInfo> listPost){
		// A blank PostInfo goes ahead of the folder's images, so grid position n shows image n-1;
		// the new list replaces the old one, so selectPhone then sees only this folder's items.
		list = new ArrayList<PostInfo>();
		list.add(new PostInfo());
		list.addAll(listPost);
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	}
	
	
	public void click(View v){
		if(v != null){
			int key = v.getId();
			switch(key){
			case R.id.login_back:
				finish();
				break;
			case R.id.pubish_goods_linear:
				// The tag of imageTag holds the popup state, "0" for closed and "1" for open; any
				// other tag makes this click do nothing.
				if(popupWindow != null && imageTag != null){
					Object obj = imageTag.getTag();
					if(obj != null && obj.equals("0")){
						imageTag.setTag("1");
						imageTag.setBackgroundResource(R.drawable.publish_tag_image);
						// The popup opens just below viewLine.
						popupWindow.showAsDropDown(viewLine);
					}else if(obj != null && obj.equals("1")){
						popupWindow.dismiss();
					}
				}
				break;
			case R.id.publish_goods_ok:
				// Confirmation passes 0, the only argument value selectPhone acts on.
				selectPhone(0);
				break;
			}
		}
	}
	
	private void selectPhone(int type){
		// Nothing happens, not even a toast, before a folder is bound; after that the list always
		// holds at least the blank entry.
		if(list != null && list.size() != 0){
			List<PostInfo> listSelect = new ArrayList<PostInfo>();
			int size = list.size();
			for(int i = 0; i < size; i++){
				// Tag 1 marks a selected item; scanned items start with tag 0.
				if(list.get(i).getTag() == 1){  //被选中
					listSelect.add(list.get(i));
				}
			}
			//作一个排序
			listSelect = sortImage(listSelect);
			// This parameter shadows the field type, which backOrJump checks on its own.
			if(type == 0){                             //确定
				backOrJump(listSelect);
			}
		}
	}
	
	private void backOrJump(List<PostInfo> listSelect){
		// Any type other than 0, 1 or 2 makes confirmation do nothing.
		switch(this.type){
		case 0: 
			if(listSelect != null && listSelect.size() != 0){	
				Intent intent = new Intent(this, ProductEditActivity.class);
				Bundle bundle = new Bundle();
				// The list is the ArrayList built by sortImage, which is what lets the
				// Serializable cast hold.
				bundle.putSerializable("list", (Serializable)listSelect);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(this, getResources().getString(R.string.please_one_picture_select), 0).show();
			}
			break;
		case 1: 
		case 2:
			if(listSelect != null && listSelect.size() != 0){			
				Intent intentBack = new Intent();
				Bundle bundleBack = new Bundle();
				bundleBack.putSerializable("list", (Serializable)listSelect);
				intentBack.putExtras(bundleBack);
				setResult(RESULT_OK, intentBack);
				finish();	
			}else{
				Toast.makeText(this, getResources().getString(R.string.please_one_picture_select), 0).show();	
			}
			break;
		}
	}
	
	/**
	 * 用户选择的图片，综合flag排序
	 */
	private List<PostInfo> sortImage(List<PostInfo> listImage){
		// Orders the selection by each item's flag, ascending: items A, B, C with flags 3, 1, 2
		// are bubble-sorted to 1, 2, 3 and mapped back to B, C, A.
		List<PostInfo> list = new ArrayList<PostInfo>();
		if(listImage == null || listImage.size() == 0) return  list;
		HashMap<Integer, PostInfo> map = new HashMap<Integer, PostInfo>();
		int size = listImage.size();
		int [] array = new int [size];
		for(int i = 0; i < size; i++){
			array[i] = listImage.get(i).getFlag();
			map.put(array[i], listImage.get(i));
		}
		
		//作一个排序
		for(int i = 0; i < size; i++){
			// Each outer pass moves the largest remaining flag to the end, so the inner bound
			// shrinks by one each time.
			for(int j = 0; j < size - i -1; j++){
				if(array[j] > array[j+1]){
					int temp = array[j];
					array[j] = array[j+1];
					array[j+1] = temp;
				}
			}
		}
		for(int i = 0; i < size; i++){
			PostInfo postInfo = map.get(array[i]);
			list.add(postInfo);
		}	
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With request 370, an OK result means the image name is read from the "temp"
		// preferences, whether or not data comes back.
		if(requestCode == 370){
			if(resultCode == RESULT_OK){
					SharedPreferences share = getSharedPreferences("temp", 0);
					String  fileName = share.getString("tempName", "");
					String TEST_IMAGE;
					// External storage is used only when it is mounted and its root exists;
					// otherwise the app files directory is used.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
						TEST_IMAGE = Environment.getExternalStorageDirectory() + "/" + dirCache;
					} else {
						TEST_IMAGE = this.getFilesDir() + "/" + dirCache;
					}
					File folder = new File(TEST_IMAGE);
					Uri uri = Uri.fromFile(new File(folder, fileName));
					if(uri != null) {
						PostInfo postInfo = new PostInfo();
						postInfo.setTag(0);
						postInfo.setFilePath(uri.getPath());
						List<PostInfo> list = new ArrayList<PostInfo>();
						list.add(postInfo);
						// Routed by type as in backOrJump, always with exactly one item, so no
						// empty check is needed.
						switch(this.type){
						case 0: 
								Intent intent = new Intent(this, ProductEditActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("list", (Serializable)list);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
								break;
						case 1: 
						case 2:
								Intent intentBack = new Intent();
								Bundle bundleBack = new Bundle();
								bundleBack.putSerializable("list", (Serializable)list);
								intentBack.putExtras(bundleBack);
								setResult(RESULT_OK, intentBack);
								finish();
								break;
						}					
					}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(993, this);
	}
}
