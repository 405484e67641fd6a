/*
 * Runs a screen for writing a new post or editing an existing one as a vertical run of text boxes,
 * image tiles and linked-post cards. The ViewEntity list mirrors the container's children
 * one-to-one, and almost every insert, delete and merge changes both at the same index. An edited
 * post is rebuilt by splitting its stored content on bracketed markers, fetching the referenced
 * images on a worker thread and handing the local paths back through a Handler. Publishing turns
 * the run into one marker string, encodes the images off the main thread, sends the content,
 * uploads each image, then reloads the post and closes.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.ViewEntity;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.FileUtils;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.common.util.StringUtils;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑贴子页面
 * 
 */
public class EditPostActiivty extends MyActivity
{
	
	private static final String TAG = "EditPostActiivty";
	private TextView textTitle;
	private TextView textPublish;
	private EditText editTitle;
	private LinearLayout linearContainer;
	private LayoutInflater inflater;
	private int userId;
	/**
	 * Ordered model of the editor: entry i describes child i of linearContainer. Tag 0 holds an
	 * EditText, tag 1 a linked PostInfo and tag 2 an image file path; getValue and
	 * imagePathToString both read it in this order.
	 */
	private List<ViewEntity> list = new ArrayList<ViewEntity>();
	/**
	 * Set once check() passes validation; blocks a second publish until an error callback clears
	 * it.
	 */
	private boolean isLoading = false;
	/**
	 * List index of the focused text box and the cursor offset inside it, saved by getCurosrPoint
	 * when a picker opens and read again in onActivityResult; -1 in both means no box had focus.
	 */
	private int startPosition = -1;
	private int curosrPoint = -1;
	/**
	 * Count of image uploads that succeeded in the current publish; reset to 0 in check().
	 */
	private int index = 0;
	/**
	 * 0 writes a new post and 1 edits the post passed in the intent; posterMessage also uses it to
	 * choose between opening the detail screen and returning a result.
	 */
	private int type = 0;
	/**
	 * Square size and top margin shared by every image tile, computed once in initCrotrol.
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * Id sent along with the content: it stays "-1" for a new post and becomes the edited post's
	 * id in editPost.
	 */
	private String pid = "-1";
	/**
	 * Payload built in check() and read later in PathToBitmapAsy.onPostExecute, so it has to be
	 * set before that task starts.
	 */
	private JSONObject jsonObject;
	/**
	 * Becomes 1 after the first failed image upload, so later failures in the same publish show no
	 * further toast.
	 */
	private int ERROR_COUNT = 0;
	/**
	 * Filled from the server reply in sendContent, then used for every image upload and for the
	 * final lookup.
	 */
	private String postId;                     // 贴子id
	private BaseImageDownloader imageDownloader;
	private PostInfo postInfo;
	/**
	 * Disk cache over the directory the image loader writes to, so downLoadImage can reuse files
	 * that were already stored.
	 */
	private DiskCache diskCache;
	private String sourceImage;         // 贴子图片串数据
	/**
	 * Content and sourceImage are kept from editPost until HanderImage passes them to
	 * fillInterface.
	 */
	private String content;   
	/**
	 * Created together with the activity, so its handleMessage runs on the main thread even though
	 * ThreadImage posts from a worker.
	 */
	private HanderImage handerImage = new HanderImage();
	/**
	 * Local file paths for the edited post's images, in the order of the picture markers; set by
	 * HanderImage.
	 */
	private List<String> listImagePath;
	/**
	 * Key under which this screen registers with ViewManager in onCreate and unregisters in
	 * onDestroy.
	 */
	private static final int ACTIVITY_EDIT_POST = 9961;
	/**
	 * Limit on the total number of characters across all text boxes, checked while typing and
	 * again in check().
	 */
	private static final int LENGTH = 1000;
	/**
	 * Margins in dp; initCrotrol converts them to pixels using the screen density.
	 */
	private static final int MARGIN_LEFT_RIGHT = 18;
	private static final int MARGIN_TOP = 8;
	
	/** 贴子-类型-带链接 */
	private static final String SUB_POSTER = "[\u5e16\u5b50";
	/** 贴子-类型-图片 */
	private static final String SUB_PICTURE = "[图片]";
	
	/**
	 * Bitmaps shown by the insert methods, kept here so onDestroy can recycle them.
	 */
	private List<Bitmap> listBitmap = new ArrayList<Bitmap>();
	/**
	 * Accumulator for splitString's recursion; it must be null before a top-level split, or pieces
	 * from an earlier split stay in it.
	 */
	private List<String> resultList;
	/**
	 * List index of the text box that last gained focus; OnKeyEdit uses it to find the item just
	 * before that box.
	 */
	private int position;
	/**
	 * Index at which addEntityLinkAtPosition placed its placeholder, passed on to postMessage so
	 * the loaded post can replace it.
	 */
	private int sizeLink;
	/**
	 * Text of the box being split, kept across loop iterations in the insert-at-cursor methods so
	 * later iterations still see the original text.
	 */
	private String value;
	
	/**
	 * Request codes that tell onActivityResult which picker returned, link or picture.
	 */
	private static final int REQUEST_CONDE_LINK = 4;
	private static final int REQUEST_CONDE_PIC = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration with ViewManager, undone in onDestroy.
		ViewManager.getInstance().addActivity(ACTIVITY_EDIT_POST, this);
		setContentView(R.layout.activity_release_post);
		setSwipeBackEnable(false);
		
		initCrotrol();
	}

	/**
	 * Binds the views, reads the logged-in user id, sizes the image tiles and prepares the disk
	 * cache, then calls setData to fill the editor.
	 */
	private void initCrotrol()
	{
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textPublish = (TextView) findViewById(R.id.tvRegister);
		editTitle = (EditText) findViewById(R.id.release_post_edit_title);
		linearContainer = (LinearLayout) findViewById(R.id.release_post_linear);
		
		inflater = LayoutInflater.from(this);
		
		LoginInfoManage logininfoManage = LoginInfoManage.getInstance();
		Map<String, Object> map = logininfoManage.getUserInfo();
		
		if(map != null && map.containsKey("id")){
			// The stored id is an Object, so it is turned into text before parsing; without an
			// "id" entry userId stays 0.
			userId = Integer.parseInt(""+map.get("id"));
		}
		
		float scale = getResources().getDisplayMetrics().density;
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screeWidth = windowManager.getDefaultDisplay().getWidth();
		// Tile width is the screen width minus 18 dp on each side, rounded to the nearest pixel:
		// at density 2.0 and width 720, 720 - (int)(72 + 0.5) = 648 px.
		int imageWidth = screeWidth - (int) (MARGIN_LEFT_RIGHT * 2 * scale + 0.5);
		
		params = new FrameLayout.LayoutParams(imageWidth, imageWidth);
		 
		// Same rounding as the width: 8 dp at density 2.0 gives (int)(16.5) = 16 px.
		params.topMargin = (int) (MARGIN_TOP * scale + 0.5);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		imageDownloader = new BaseImageDownloader(this);
		
         File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageLoader/cache");
         diskCache = new UnlimitedDiskCache(cacheDir);
        
		setData();
	}
	
	/**
	 * Chooses the start mode from the intent extras. Type 0 shows one empty box with a hint; type
	 * 1 loads the given post for editing. A missing intent or bundle leaves type at 0.
	 */
	private void setData()
	{
		textTitle.setText(R.string.release_post_edit_poster);
		textPublish.setText(R.string.publish);
		
		Intent intent = getIntent();
		
		if(intent != null){
			Bundle bundle = intent.getExtras();
		
			if(bundle != null){
				type = bundle.getInt("type", 0);
				
				postInfo = (PostInfo) bundle.getSerializable("list");
			}
		}
		
		switch (type)
		{
			case 0:
				// 发贴子
				
				addViewEdit(1,"",0);
				break;
			
			case 1:
				// 编辑贴子发贴子
				
				resultList = null;
				// resultList is cleared just above because splitString appends into it and
				// listImageId splits the content first.
				editPost(postInfo);
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Creates one text box. Type 0 appends an empty, focused trailing box; 1 appends the first box
	 * with a hint; 2 inserts a box holding value at index positions; 3 appends a box holding
	 * value. Each box gets focus and key listeners.
	 */
	private void addViewEdit(int type,String value,int positions)
	{
		View viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
		
		EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
	
		switch (type)
		{
			case 0:
				// 编辑贴子时添加(最后的一个)
				
				editText.setHint("");
				
				// Focus moves to the trailing box so typing continues after the items just added.
				editText.requestFocus();
				
				linearContainer.addView(viewEdit);
				
				addEntitiyEdit(editText);
				// Stores the new box's list index in position, which OnKeyEdit relies on.
				position = getItemPosition(editText);
				break;
			case 1:
				
				// 发贴子时添加
				
				editText.setHint(R.string.release_input_content);
				
				linearContainer.addView(viewEdit);
				
				addEntitiyEdit(editText);
				break;
			case 2:
				
				// 插入图片（贴子）时添加到中间
				
				editText.setText(value);
				
				// The container index and the list index given to addEntitiyEditWithPosition must
				// match to keep both aligned.
				linearContainer.addView(viewEdit, positions);
				
				addEntitiyEditWithPosition(editText, positions);
				
				break;
				
			case 3:
				// 编辑贴子时填充文字
				
				editText.setText(value);
	
				linearContainer.addView(viewEdit);
				
				addEntitiyEdit(editText);
				
				break;
			default:
				break;
		}
		// The container's listener is replaced on every call, so a tap on empty container space
		// focuses the box created most recently.
		linearContainer.setOnClickListener(new OnClickLinearLayout(editText));
		
		editText.setOnFocusChangeListener(new OnFocuseChangeEdit(editText));
		
		// Lets a delete key pressed at the start of a box merge it with, or remove, the item
		// before it.
		editText.setOnKeyListener(new OnKeyEdit());
		
	}
	
	private void addEntitiyEdit(EditText editText)
	{
		if(editText != null && list != null){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(0);
			viewEntity.setEditText(editText);
			
			list.add(viewEntity);
		}
	}
	
	private void addEntitiyEditWithPosition(EditText editText,int positions)
	{
		if(editText != null && list != null){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(0);
			viewEntity.setEditText(editText);
			
			list.add(positions,viewEntity);
		}
	}
	
	/**
	 * Drops the trailing text box when it is empty, just before new items are added; the insert
	 * methods append a fresh empty box afterwards. The removal runs only when the container has
	 * exactly as many children as the list has entries, so it never removes a view the list does
	 * not describe.
	 */
	private void removeEditView()
	{
		if(list == null || list.size() == 0){
			return;
		}
		
		if(linearContainer == null){
			return;
		}
		
		int size = list.size() - 1;
		
		ViewEntity viewEntity = list.get(size);
		
		int tag = viewEntity.getTag();
		
		if(tag == 0){
			EditText editText = viewEntity.getEditText();
			
			if(editText == null){
				return;
			}
			
			int count = linearContainer.getChildCount();
			
			String value = editText.getText().toString();
			
			if((value == null||value.length()==0) && count == (size + 1)){
				list.remove(size);
				
				linearContainer.removeViewAt(size);
			}
		}
	}
	
	/**
	 * Appends a tile for each picked image, in order, and then one empty text box after them.
	 */
	private void addViewImage(List<PostInfo> listPost)
	{
		if(listPost == null || listPost.size() == 0){
			return;
		}
		
		if(linearContainer == null){
			return;
		}
		
		int size = listPost.size();
		
		for (int i = 0; i < size; i++)
		{
			PostInfo postInfo = listPost.get(i);
			
			String path = postInfo.getFilePath();
			 
			View view = inflater.inflate(R.layout.release_post_image, null);
			
			LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.release_image_delete);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.release_image);
			
			imageView.setLayoutParams(params);
			
			// Each bitmap is also kept in listBitmap so onDestroy can recycle it; a failed decode
			// is logged and the tile stays blank.
			Bitmap bitmap = BitmapUtils.revitionImageSize(path,this);
			listBitmap.add(bitmap);
			if(bitmap == null){
				Log.e(TAG,"1111加载图片失败");
			}
			
			imageView.setImageBitmap(bitmap);
				
			linearContainer.addView(view);
			
			addEntityImage(path);
			
			linearDelete.setOnClickListener(new OnClickLinearLayout(view));
			
		}
		addViewEdit(0,"",0);
	}
	
	/**
	 * Inserts picked images at the saved cursor and splits the focused box around them. Example:
	 * box at 1 holds "hello world", cursor 5, two images. When i = 0, the box is replaced by
	 * "hello" at 1 and the image goes to 2. When i = 1, entry 2 is that image, so the else branch
	 * puts the second image at 3 and " world" at 4. An empty box goes at the end.
	 */
	private void addViewImageWithPosition(List<PostInfo> listPost)
	{
		if(listPost == null || listPost.size() == 0){
			return;
		}
		
		if(linearContainer == null){
			return;
		}
		
		int size = listPost.size();
		
		for (int i = 0; i < size; i++)
		{
			PostInfo postInfo = listPost.get(i);
			
			String path = postInfo.getFilePath();
			 
			View view = inflater.inflate(R.layout.release_post_image, null);
			
			LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.release_image_delete);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.release_image);
			
			imageView.setLayoutParams(params);
			
			
			Bitmap bitmap = BitmapUtils.revitionImageSize(path,this);
			listBitmap.add(bitmap);
			imageView.setImageBitmap(bitmap);
			
			// Entries whose index runs past the end of the list are skipped, so their images are
			// never added.
			if((startPosition+i)<list.size()){
				ViewEntity viewEntity = list.get(startPosition+i);
				int tag = viewEntity.getTag();
				
				if(tag == 0){
					EditText editText = viewEntity.getEditText();
					
					if(editText != null){
						value = editText.getText().toString();
						if(value != null && value.length() > 0){
							// Text before the cursor stays in place; the part after it is moved
							// behind the last image.
							String subValue = value.substring(0, curosrPoint);
							
							if(subValue != null && subValue.length() != 0){
								// Only the first image replaces the box with one holding the head
								// text; later images are placed after it.
								if(i == 0){
									linearContainer.removeViewAt(startPosition + i);
									list.remove(startPosition + i);
									addViewEdit(2,subValue,startPosition+i);
								}
								
								addEntityImageWithPosition(path, startPosition+i + 1);
								
								linearContainer.addView(view, startPosition + i + 1);
								linearDelete.setOnClickListener(new OnClickLinearLayout(view));
								
								if(i == (size - 1)){
									String subValueTwo = value.substring(curosrPoint, value.length());
									
									if(subValueTwo != null && subValueTwo.length() > 0){
										addViewEdit(2,subValueTwo,startPosition + i + 2);
									}
								}
							}else{ // 如果第一个是图片
								// Cursor at offset 0: each image goes in front of the box, pushing
								// the unchanged text down one place.
								linearContainer.addView(view, startPosition + i);
								
								addEntityImageWithPosition(path, startPosition + i);
								linearDelete.setOnClickListener(new OnClickLinearLayout(view));
							}
						}else{
							// Empty box: it is removed and the image takes its place.
							linearContainer.removeViewAt(startPosition);
							list.remove(startPosition);
							addEntityImageWithPosition(path, startPosition+ i);
							linearContainer.addView(view, startPosition + i);
							linearDelete.setOnClickListener(new OnClickLinearLayout(view));
						}
					}
				}else{
					
					// This branch is reached after a split, where the entry at this index is the
					// previous image; the extra 1 steps past the head text box that stays in
					// front.
					int at = (value != null && value.length() > 0) ? startPosition + i + 1 : startPosition + i;
					addEntityImageWithPosition(path, at);
					
					linearContainer.addView(view, at);
					linearDelete.setOnClickListener(new OnClickLinearLayout(view));
				
					if(i == (size - 1)){
						if(value != null){
							// After the last image, the text from the cursor onward becomes a new
							// box right behind it.
							String subValueTwo = value.substring(curosrPoint, value.length());
							
							if(subValueTwo != null && subValueTwo.length() > 0){
								addViewEdit(2,subValueTwo,startPosition + i + 2);
							}
						}
					}
				
				}
			}
			
		}
		// A fresh empty box always ends the list, replacing the one removeEditView may have
		// dropped.
		addViewEdit(0,"",0);
	}
	
	private void addEntityImage(String path)
	{
		if(path != null && list != null){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(2);
			viewEntity.setValue(path);
			
			list.add(viewEntity);
		}
	}
	
	/**
	 * position must lie within 0..list.size(), as List.add requires.
	 */
	private void addEntityImageWithPosition(String path,int position)
	{
		if(path != null && list != null){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(2);
			viewEntity.setValue(path);
			
			list.add(position,viewEntity);
		}
	}
	
	/**
	 * Appends a card for each linked post showing its text and an icon, then one trailing empty
	 * box. Null entries are skipped and add no card.
	 */
	private void addViewLink(List<PostInfo> listLink)
	{
		if(listLink == null || listLink.size() == 0){
			return;
		}
		
		if(linearContainer == null){
			return;
		}
		
		int size = listLink.size();
		
		for (int i = 0; i < size; i++)
		{
			PostInfo postInfo = listLink.get(i);
			
			if(postInfo == null){
				continue;
			}
			
			String content = postInfo.getPosterContent();
			
			content = StringToListUtil.getString(content);
			
			String sourceImage = postInfo.getSourceImage();
			
			View view = inflater.inflate(R.layout.adapter_commend_good, null);
			 
			TextView textContent = (TextView) view.findViewById(R.id.adapter_recommend_content);

			ImageView imageIcon = (ImageView) view.findViewById(R.id.adapter_recommend_icon);
						
			ImageView imagePoint = (ImageView) view.findViewById(R.id.adapter_recommend_point);
			
			LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.release_image_delete_link);
			
			linearDelete.setVisibility(View.VISIBLE);
			
			imagePoint.setVisibility(View.GONE);
			
			textContent.setText(content);
			
			if(sourceImage != null){
				 // Only the first ';'-separated id in sourceImage is used as the card's icon.
				 String[] arrayImgage = sourceImage.split(";");
				 
				 if(arrayImgage != null){
					 String imageId = arrayImgage[0];
					 
					 if(imageId != null){
						ImageLoaderHelper.setImageWithBigDataId(imageId, imageIcon, this);
					 }
				 }
			 }
		
			linearContainer.addView(view);
			
			addEntityLink(postInfo);
			
			linearDelete.setOnClickListener(new OnClickLinearLayout(view));
		}
		addViewEdit(0,"",0);
	}
	
	/**
	 * Inserts link cards at the saved cursor, using the same split rules as
	 * addViewImageWithPosition: head text stays, cards follow it and the tail text goes after the
	 * last card. A trailing empty box is added at the end.
	 */
	private void addViewLinkWithPosition(List<PostInfo> listLink)
	{
		if(listLink == null || listLink.size() == 0){
			return;
		}
		
		if(linearContainer == null){
			return;
		}
		
		int size = listLink.size();
		
		for (int i = 0; i < size; i++)
		{
			PostInfo postInfo = listLink.get(i);
			
			if(postInfo == null){
				continue;
			}
			
			String content = postInfo.getPosterContent();
			
			content = StringToListUtil.getString(content);
			
			String sourceImage = postInfo.getSourceImage();
			
			View view = inflater.inflate(R.layout.adapter_commend_good, null);
			 
			TextView textContent = (TextView) view.findViewById(R.id.adapter_recommend_content);

			ImageView imageIcon = (ImageView) view.findViewById(R.id.adapter_recommend_icon);
						
			ImageView imagePoint = (ImageView) view.findViewById(R.id.adapter_recommend_point);
			
			LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.release_image_delete_link);
			
			linearDelete.setVisibility(View.VISIBLE);
			
			imagePoint.setVisibility(View.GONE);
			
			textContent.setText(content);
			
			if(sourceImage != null){
				 String[] arrayImgage = sourceImage.split(";");
				 
				 if(arrayImgage != null){
					 String imageId = arrayImgage[0];
					 
					 if(imageId != null){
							 ImageLoaderHelper.setImageWithBigDataId(imageId, imageIcon, this);
					 }
				 }
			 }
		
			if((startPosition + i)<list.size()){
				ViewEntity viewEntity = list.get(startPosition+i);
				
				int tag = viewEntity.getTag();
				
				if(tag == 0){
					EditText editText = viewEntity.getEditText();
					
					if(editText != null){
						value = editText.getText().toString();
						
						if(value != null && value.length() > 0){
							String subValue = value.substring(0, curosrPoint);
							
							if(subValue != null && subValue.length() != 0){
								if(i == 0){
									linearContainer.removeViewAt(startPosition + i);
									list.remove(startPosition + i);
									addViewEdit(2,subValue,startPosition + i);
								}
								
								addEntityLinkWithPosition(startPosition + i + 1, postInfo);
								
								linearContainer.addView(view, startPosition + i + 1);
								linearDelete.setOnClickListener(new OnClickLinearLayout(view));
								
								if(i == (size - 1)){
									String subValueTwo = value.substring(curosrPoint, value.length());
									
									if(subValueTwo != null && subValueTwo.length() > 0){
										addViewEdit(2,subValueTwo,startPosition + i + 2);
									}
								}
								
							}else {
								linearContainer.addView(view, startPosition + i);
								
								addEntityLinkWithPosition(startPosition + i, postInfo);
								linearDelete.setOnClickListener(new OnClickLinearLayout(view));
							}
						}
						else{
							linearContainer.removeViewAt(startPosition);
							list.remove(startPosition);
							addEntityLinkWithPosition(startPosition + i, postInfo);
							linearContainer.addView(view, startPosition + i);
							linearDelete.setOnClickListener(new OnClickLinearLayout(view));
						}
					}
				}else{
					// The entry at this index is an earlier card, so the new card goes one place
					// after it.
					addEntityLinkWithPosition(startPosition + i + 1, postInfo);
					
					linearContainer.addView(view, startPosition + i + 1);
					
					if(i == (size - 1)){
						if(value != null){
							String subValueTwo = value.substring(curosrPoint, value.length());
							
							if(subValueTwo != null && subValueTwo.length() > 0){
								addViewEdit(2,subValueTwo,startPosition + i + 2);
							}
						}
					}
					linearDelete.setOnClickListener(new OnClickLinearLayout(view));
				}
			}
				
		}
		addViewEdit(0,"",0);
	}
	
	private void addEntityLink(PostInfo postInfo)
	{
		if(postInfo != null && list != null){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(1);
			viewEntity.setPostInfo(postInfo);
			
			list.add(viewEntity);
		}
	}
	
	/**
	 * Appends at the end of the list and records that index in sizeLink; fillInterface uses this
	 * for a placeholder that postMessage later replaces.
	 */
	private void addEntityLinkAtPosition(PostInfo postInfo)
	{
		if(postInfo != null && list != null){
			
			sizeLink = list.size();
			
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(1);
			viewEntity.setPostInfo(postInfo);
			
			list.add(sizeLink,viewEntity);
		}
	}
	
	private void addEntityLinkWithPosition(int position,PostInfo postInfo)
	{
		if(postInfo != null && list != null){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(1);
			viewEntity.setPostInfo(postInfo);
			
			list.add(position,viewEntity);
		}
	}
	
	/**
	 * Identity search among the text entries; returns -1 when the box is not in the list.
	 */
	private int getItemPosition(EditText editText)
	{
		int position = -1;
		
		if(editText == null || list == null){
			return position;
		}
		
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			ViewEntity viewEntity = list.get(i);
			
			int tag = viewEntity.getTag();
			
			if(tag == 0){
				EditText edit = viewEntity.getEditText();
				if(edit != null && edit.equals(editText)){
					position = i;
					break;
				}
			}
		}
		
		return position;
	}
	
	/**
	 * Sums the lengths of every text box except the one at position, giving the room already used
	 * elsewhere; boxes holding 300 and 200 characters give 500.
	 */
	private int getEditTextLength(int position)
	{
		int length = 0;
		
		if(list != null){
			int size = list.size();
			
			for (int i = 0; i < size; i++)
			{
				ViewEntity viewEntity = list.get(i);
				int tag = viewEntity.getTag();
				
				if(tag == 0 && i != position){
					EditText editText = viewEntity.getEditText();
					
					if(editText != null){
						
						String value = editText.getText().toString();
						
						if(value != null){
							length += value.length();
						}
					}
					
				}
			}
		}
		
		return length;
	}
	
	/**
	 * Number of text boxes; OnTextChangeListener uses it to tell a single box from several.
	 */
	private int getEditTextCount()
	{
		int count = 0;
		
		if(list == null || list.size() == 0){
			return count;
		}
		
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			ViewEntity entity = list.get(i);
			
			int tag = entity.getTag();
			
			if(tag == 0){
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Records the first focused text box's index and cursor offset; sets both to -1 when
	 * none has focus.
	 */
	private void getCurosrPoint()
	{
		startPosition = -1;
		curosrPoint = -1;
		
		if(list != null){
			
				int size = list.size();
				
				for (int i = 0; i < size; i++)
				{
					ViewEntity viewEntity = list.get(i);
					
					int tag = viewEntity.getTag();
					
					if(tag == 0){
						EditText editText = viewEntity.getEditText();
						
						boolean hasFocus = editText.hasFocus();
						
						if(hasFocus){
							startPosition = i;
							curosrPoint = editText.getSelectionStart();
							break;
						}
					}
				}
		}
	}
	
	/**
	 * Total characters over all text boxes; images and links count for nothing.
	 */
	private int getTotalLength()
	{
		int length = 0;
		
		if(list == null || list.size() == 0){
			return length;
		}
		
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			ViewEntity viewEntity = list.get(i);
			
			int tag = viewEntity.getTag();
			
			if(tag == 0){
				EditText editText = viewEntity.getEditText();
				
				length += editText.getText().length();
			}
		}
		
		return length;
	}
	
	/**
	 * Dispatches clicks by view id: the link and picture pickers, back and publish.
	 */
	public void click(View view)
	{
		if(view != null){
			int key = view.getId();
			
			switch (key)
			{
				case R.id.release_post_link:
					// 链接商品
					
					getCurosrPoint();
					// getCurosrPoint above saves the insertion point now so onActivityResult can
					// insert where the cursor was when the picker opened.
					PostInfo postInfo = new PostInfo();
					postInfo.setCustomerId(userId);
					Intent intentLink = new Intent(this,RecommendGoodsActiivty.class);
					
					Bundle bundleLink = new Bundle();
					
					bundleLink.putSerializable("list", postInfo);
					
					bundleLink.putInt("flag", 1);
					
					intentLink.putExtras(bundleLink);
					startActivityForResult(intentLink, REQUEST_CONDE_LINK);
					
					break;
				case R.id.release_post_images:
					// 上传图片
					getCurosrPoint();
					Intent intentPic = new Intent(this,PublishGoodsActivity.class);
					Bundle bundlePic = new Bundle();
					// Tells the picker how many images the post already holds.
					bundlePic.putInt("size", getPictureImage());
					bundlePic.putInt("type", 2);
					intentPic.putExtras(bundlePic);
					startActivityForResult(intentPic, REQUEST_CONDE_PIC);
					break;
				case R.id.login_back:
					// 点击返回
					
					showDialog();
					
					break;
					
				case R.id.tvRegister:
					// 发布
					
					check();
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * Number of image entries; onActivityResult refuses more pictures once this reaches 9.
	 */
	private int getPictureImage()
	{
		int count = 0;
		if(list == null || list.size() == 0){
			return count;
		}
		
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			ViewEntity viewEntity = list.get(i);
			
			if(viewEntity.getTag() == 2){
				count ++;
			}
		}
		
		return count;
	}
	
	/**
	 * Asks before leaving. The positive button hides the keyboard and closes the screen; the
	 * negative one only closes the dialog.
	 */
	private void showDialog()
	{
		ContextThemeWrapper theme = new ContextThemeWrapper(this, R.style.holoDialog);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
				
		String deleteMakeSure = getResources().getString(R.string.make_sure_give_up);
		
		String deleteOk = getResources().getString(R.string.delete_ok);
		
		String deleteExit = getResources().getString(R.string.delete_exit);
		
		builder.setMessage(deleteMakeSure);
		
		builder.setPositiveButton(deleteOk, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hidePan();
				
				finish();
			}
		});
		
		builder.setNegativeButton(deleteExit, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Shows the soft keyboard for editText after a 300 ms delay, run on the timer's own thread;
	 * the timer cancels itself once it fires.
	 */
	private void showPan(final EditText editText)
	{
		if(editText != null){
			
			final Timer timer = new Timer();
			
			timer.schedule(new TimerTask(){

				@Override
				public void run()
				{
					timer.cancel();
					InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			        inputManager.showSoftInput(editText, 0);
				}
				
			}, 300);
		}
	}
	
	private void hidePan()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Checks in order that the title is not blank, that at least one image exists and that the
	 * text fits LENGTH. Only then does it lock isLoading, reset the upload counters, show progress
	 * and start encoding. Each failed check shows a toast and returns.
	 */
	private void check()
	{
		String title = editTitle.getText().toString();
		
		if(title == null || title.trim().length() == 0){
			Toast.makeText(this, getResources().getString(R.string.release_post_input_title), Toast.LENGTH_SHORT).show();
			return;
		}
		
		int imageCount = getImageCount();
		
		if(imageCount == 0){
			String imageNotEmpty = getResources().getString(R.string.image_not_empty);
			
			Toast.makeText(this, imageNotEmpty, Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		int length = getTotalLength();
		
		if(length > LENGTH){
			Toast.makeText(this, getResources().getString(R.string.content_length_no_more_than_one), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The guard comes after validation, so a rejected attempt never leaves isLoading set.
		if(isLoading){
			return;
		}
		
		isLoading = true;
		ERROR_COUNT = 0;
		index = 0;
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		
		String value = getValue();
		
		jsonObject = new JSONObject();
		try
		{
			jsonObject.put("publishContents", value);
			jsonObject.put("title", title);	
			jsonObject.put("type", 2);

			// Decoding and base64 encoding of the images run in PathToBitmapAsy off the main
			// thread; sending starts from its onPostExecute.
			new PathToBitmapAsy().execute();
		} catch (JSONException e)
		{
			e.printStackTrace();
			
			Log.e(TAG, "JSONException check:"+e);
		}
		
		
	}
	
	/**
	 * Returns 1 as soon as any image entry exists and 0 otherwise, so it works as a presence flag
	 * rather than a count.
	 */
	private int getImageCount()
	{

		int count = 0;
		if(list == null || list.size() == 0){
			return count;
		}
		
		int size = list.size();
		
		for (int i = 0; i < size; i++)
		{
			ViewEntity viewEntity = list.get(i);
			
			if(viewEntity.getTag() == 2){
				count = 1;
				break;
			}
		}
		return count;
	}
	
	/**
	 * Flattens the list into the content string: text as typed, SUB_PICTURE for each image and
	 * SUB_POSTER + id + "]" for each link. Example: "hi", an image, then a link to post 42 give
	 * "hi" + SUB_PICTURE + SUB_POSTER + "42]". splitString and fillInterface read this same format
	 * back.
	 */
	private String getValue()
	{
		if(list == null){
			return null;
		}

		StringBuffer sb = new StringBuffer();
		
		int size = list.size();

		for (int i = 0; i < size; i++)
		{
			ViewEntity viewEntity = list.get(i);

			int tag = viewEntity.getTag();

			switch (tag)
			{
				case 0:
					
					EditText editText = viewEntity.getEditText();
					
					String value = editText.getText().toString();
					
					sb.append(value);
					
					break;
				case 2:
					
					sb.append(SUB_PICTURE);
					break;
				case 1:

					PostInfo postInfo = viewEntity.getPostInfo();

					int postId = postInfo.getPosterId();

					sb.append(SUB_POSTER + postId + "]");
					
					break;

				default:
					break;
			}

		}
		
		return sb.toString();
	}
	
	/**
	 * Sends the title and content first; on success it stores the returned post id, then starts
	 * one upload per encoded image, all at once. An error clears isLoading, hides progress and
	 * shows the message.
	 */
	private void sendContent(JSONObject jsonObject, final JSONArray jsonArray)
	{
		String uId = userId + "";
		
		XMenModel.getInstance().getPublishService().sendContent(uId, jsonObject, "2", pid, new CallbackListener(){

			@Override
			public void onError(String error)
			{
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(EditPostActiivty.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result)
			{
				PostInfo postInfo = (PostInfo) result;
				
				postId = "" + postInfo.getPosterId();
				
				// check() ensures at least one image entry exists, so the array is normally
				// non-empty here.
				if(jsonArray != null && jsonArray.length() > 0){
					int length = jsonArray.length();
					
					for (int i = 0; i < length; i++)
					{
						try
						{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							sendImage(jsonObject,length);
						} catch (JSONException e)
						{
							e.printStackTrace();
							Log.e(TAG, "JSONException sendContent"+e);
						}
					}
					
				
				}
			}
			
		});
	}
	
	/**
	 * Uploads one image for postId. Each success raises index; the success that brings index up to
	 * imageCount fires the analytics event and reloads the post. With 3 images the third success
	 * triggers it, whatever order they finish in.
	 */
	private void sendImage(JSONObject jsonObject,final int imageCount)
	{
		XMenModel.getInstance().getPublishService().sendImage(userId+"", postId, imageCount, jsonObject, "0", new CallbackListener(){

			@Override
			public void onError(String error)
			{
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				
				if(ERROR_COUNT == 0){
					Toast.makeText(EditPostActiivty.this, error, Toast.LENGTH_SHORT).show();					
				}

				ERROR_COUNT = 1;
			}

			@Override
			public void onCallback(Object result)
			{
				index++;
				if(index == imageCount){
					MobclickAgent.onEvent(EditPostActiivty.this,Constants.UMENG_EVENT_PUBLISH_MORE);
					posterMessage(postId);
				}
			}
			
		});
	}
	
	/**
	 * Reloads the saved post, broadcasts a refresh, then opens its detail screen for a new post or
	 * returns it as the result when editing, and closes this screen. An empty reply stops progress
	 * and leaves the screen open.
	 */
	private void posterMessage(String postId)
	{

		XMenModel.getInstance().getPersonService().searchContent(userId+"", postId, new CallbackListener(){

			@Override
			public void onError(String error)
			{
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(EditPostActiivty.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result)
			{
				ProgressDialogManager.getInstance().stopProgressDialog();
				List<PostInfo> postList = (List<PostInfo>) result;
				
				if(postList == null || postList.size() == 0){
					return;
				}
				
				Intent intentBro = new Intent();
				// Broadcast with action "com.main.refresh" so receivers of that action can reload.
				intentBro.setAction("com.main.refresh");
				EditPostActiivty.this.sendBroadcast(intentBro);
				
				PostInfo postInfo = postList.get(0);
				
				switch (type)
				{
					case 0:
						postInfo.setFlag(10);
						Intent intent = new Intent(EditPostActiivty.this, DetailPostActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", postInfo);
						intent.putExtras(bundle);
						startActivity(intent);
						
						break;
					case 1:
						Intent intentDetail = new Intent();
						Bundle bundleDetail = new Bundle();
						bundleDetail.putSerializable("list", postInfo);
						intentDetail.putExtras(bundleDetail);
						setResult(RESULT_OK,intentDetail);
						break;
	
					default:
						break;
				}
				
				finish();
			}
			
		});
	}
	
	/**
	 * Runs on the background thread: for each image entry, in list order, it decodes the file and
	 * base64-encodes it into {"url": data, "content": []}. Returns null when the list is empty.
	 */
	private JSONArray imagePathToString()
	{

		if(list != null && list.size()>0){
			
			JSONArray jsonArray = new JSONArray();
			
			int size = list.size();
			
			for (int i = 0; i < size; i++)
			{
				ViewEntity viewEntity = list.get(i);
				
				if(viewEntity.getTag() == 2){
					String path = viewEntity.getValue();
					
					if(path != null){
						Bitmap bitmap = BitmapUtils.revitionImageSize(path,this);
						
						String value = StringUtils.bitmapToBase64(bitmap, path);
				
						// Each bitmap is recycled right after encoding so only one decoded image
						// is held at a time.
						releaseBitmap(bitmap);
						
						JSONObject jsonObject = new JSONObject();

						try
						{
							jsonObject.put("url", value);
							
							JSONArray array = new JSONArray();
							
							jsonObject.put("content", array);
							jsonArray.put(jsonObject);
						} catch (JSONException e)
						{
							e.printStackTrace();
							Log.e(TAG, "imagePathToString JSONException:"+e);
						}
					}
				}
			}
			return jsonArray;
		}
		
		return null;
		
	}
	
	/**
	 * Moves image encoding off the main thread; doInBackground ignores its parameters and
	 * onPostExecute sends the result on the main thread.
	 */
	private final class PathToBitmapAsy extends AsyncTask<JSONArray, String, JSONArray>{

		@Override
		protected JSONArray doInBackground(JSONArray... arg0)
		{
			return imagePathToString();
		}
		
		@Override
		protected void onPostExecute(JSONArray jsonArray)
		{
			sendContent(jsonObject, jsonArray);
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
		}
		
	}
	
	/**
	 * Recycles a bitmap that is not recycled yet and asks for a garbage collection; null is
	 * ignored.
	 */
	private void releaseBitmap(Bitmap bitmap)
	{
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			System.gc();
		}
	}
	
	/**
	 * Finds view among the container's children by identity; returns -1 if it is not there.
	 */
	private int getViewPicPosition(View view)
	{
		int position = -1;
		
		if(linearContainer != null){
			int count = linearContainer.getChildCount();
			
			for (int i = 0; i < count; i++)
			{
				View childView = linearContainer.getChildAt(i);
				
				if(childView != null){
					if(childView.equals(view)){
						position = i;
						break;
					}
				}
			}
			
			return position;
			
		}
		
		return position;
	}
	
	/**
	 * Takes the id, title, content and image list from the post being edited and starts loading
	 * its images; the editor body is built later by fillInterface.
	 */
	private void editPost(PostInfo postInfo)
	{
		if(postInfo != null){
			pid = postInfo.getPosterId() + "";
			
			String title = postInfo.getPostTitle();
			
			content = postInfo.getPosterContent();
			sourceImage = postInfo.getSourceImage();
			
			editTitle.setText(title);
			editTitle.requestFocus();
			
			listImageId(content, sourceImage);
		}
	}
	
	/**
	 * Pairs the k-th picture marker with the k-th ';'-separated id in sourceImage, then downloads
	 * those images on ThreadImage. Example: content "a" + SUB_PICTURE + "b" + SUB_PICTURE with
	 * sourceImage "x;y" gives ids [x, y]. Extra markers without an id are ignored.
	 */
	private void listImageId(String content,String sourceImage)
	{
		List<String> listSplit = splitString(content);
		
		if(listSplit == null || listSplit.size() == 0){
			return;
		}
		
		if(sourceImage == null){
			return;
		}
		
		String[] array = sourceImage.split(";");
		
		int size = listSplit.size();
		
		List<String> listImageId = new ArrayList<String>();
		
		int indexImage = 0;
		
		for (int i = 0; i < size; i++)
		{
			String value = listSplit.get(i);
			
			if(value != null && value.equals(SUB_PICTURE)){
				
				if(array != null && array.length > indexImage){
					listImageId.add(array[indexImage]);
					indexImage ++;
				}
			}
		}
		// Stopped in HanderImage once the downloads are done.
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		new ThreadImage(listImageId).start();
	}
	
	/**
	 * Rebuilds the editor from the stored content: picture markers become image tiles using
	 * listImagePath in order, link markers become cards loaded by postMessage, and the rest become
	 * text boxes. An empty trailing box is added last. Markers with no matching path are dropped.
	 */
	private void fillInterface(String content,String sourceImage)
	{
		resultList = null;
		// Resets the model and the split accumulator so the rebuild starts clean.
		list.clear();
		List<String> listSplit = splitString(content);
		
		if(listSplit == null || listSplit.size() == 0){
			return;
		}
		
		if(sourceImage == null){
			return;
		}
		
		String[] array = sourceImage.split(";");
		
		int size = listSplit.size();
		
		int index = 0;
		
		for (int i = 0; i < size; i++)
		{
			String value = listSplit.get(i);
			
			if(value != null && value.equals(SUB_PICTURE)){
				View view = inflater.inflate(R.layout.release_post_image, null);
				LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.release_image_delete);
				ImageView imageView = (ImageView) view.findViewById(R.id.release_image);
				
				if(array == null){
					continue;
				}
				
				if(array.length <= index){
					continue;
				}
				
				imageView.setLayoutParams(params);
				
				if(listImagePath == null || listImagePath.size() <= index){
					continue;
				}
				
				String path = listImagePath.get(index);
				
				Bitmap bitmap = BitmapUtils.revitionImageSize(path,this);

				imageView.setImageBitmap(bitmap);
				
				linearContainer.addView(view);
				
				addEntityImage(path);
				
				index ++;
				
				linearDelete.setOnClickListener(new OnClickLinearLayout(view));
			}else if(value != null && value.contains(SUB_POSTER)){
				View view = inflater.inflate(R.layout.adapter_commend_good, null);
				 
				TextView textContent = (TextView) view.findViewById(R.id.adapter_recommend_content);

				ImageView imageIcon = (ImageView) view.findViewById(R.id.adapter_recommend_icon);
							
				ImageView imagePoint = (ImageView) view.findViewById(R.id.adapter_recommend_point);
				imagePoint.setVisibility(View.GONE);
				LinearLayout linearDelete = (LinearLayout) view.findViewById(R.id.release_image_delete_link);
				linearDelete.setVisibility(View.VISIBLE);
				linearContainer.addView(view);
				
				PostInfo postInfo = new PostInfo();
				// An empty PostInfo holds this card's place until postMessage replaces it at index
				// sizeLink.
				addEntityLinkAtPosition(postInfo);
				
				String posterId = getPostId(value);
				
				postMessage(posterId,imageIcon,textContent,sizeLink);
				
				linearDelete.setOnClickListener(new OnClickLinearLayout(view));
			}else {
				if(value != null){
					// Plain text segments each become one filled text box, appended in order.
					addViewEdit(3,value,0);
				}
			}
		}
		addViewEdit(0,"",0);
	}
	
	/**
	 * Splits data into text and bracketed pieces, appending to resultList, and recurses on the
	 * rest. Example: "ab" + SUB_PICTURE + "cd" gives begin 2 and end 5, adds "ab" and the marker,
	 * then the recursive call adds "cd". Text with no complete "[...]" is added whole.
	 */
	private List<String> splitString(String data)
	{
		if(resultList == null){
			resultList = new ArrayList<String>();
		}
	      
		if(data != null && data.length() > 0){
			int begin = data.indexOf("[");
			int end = data.indexOf("]", begin);
			 
			if(begin == -1 || end == -1){
				resultList.add(data);
			}
			if(begin >= 0 && end >= 0){
				String tupian = data.substring(begin, end + 1);
				
				int one = data.indexOf(tupian);
				
				if(one > 0){
					resultList.add(data.substring(0, one)); 
					data = data.substring(tupian.length() + one, data.length());
					resultList.add(tupian);
				}
				
				if(one == 0){
					resultList.add(tupian);
					data = data.substring(tupian.length(), data.length());
				}
				
				if(data != null && data.length()>0){
					splitString(data);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Runs on the worker thread. For each id it uses, in order, the image loader's cached file, a
	 * path from FileUtils, or a fresh download saved to a file. Ids whose download throws
	 * IOException are skipped, so the result can be shorter than the input.
	 */
	private List<String> downLoadImage(List<String> listImageId)
	{
		List<String> listPath = new ArrayList<String>();
		
		if(listImageId != null){
			int size = listImageId.size();
			
			for (int i = 0; i < size; i++)
			{
				String imageId = listImageId.get(i);
				
				String imageUri = ImageLoaderHelper.getImageUri(imageId);

				File file = DiskCacheUtils.findInCache(imageUri, diskCache);
				
				if(file != null && file.exists() && !file.isHidden()){
					listPath.add(file.getAbsolutePath());
				}else{
					String imagePath = FileUtils.getImagePath(imageId);
					if(imagePath == null){
						try
						{
							InputStream inputStream = imageDownloader.getStream(imageUri, null);
							
							String path = FileUtils.inputStreamToPath(inputStream, imageId);
							
							listPath.add(path);
						} catch (IOException e)
						{
							e.printStackTrace();
							Log.e(TAG, "IOException downLoadImage"+e);
						}
					}else{
						listPath.add(imagePath);
					}
				}
			}
		}
		
		return listPath;
	}
	
	/**
	 * Returns the id between SUB_POSTER and the next "]", so SUB_POSTER + "42]" gives "42";
	 * returns null when either part is missing.
	 */
	private String getPostId(String value)
	{
		String postId = null;
		
		if(value == null){
			return postId;
		}
		
		if(value.contains(SUB_POSTER) && value.contains("]")){
			int start = value.indexOf(SUB_POSTER);
			int end = value.indexOf("]", start);
			
			if(start != -1 && end != -1){
				// start + 3 steps over SUB_POSTER, which is three characters long, leaving only
				// the id before the first "]" after it.
				postId = value.substring(start+3,end);
			}
		}
		
		return postId;
	}
	
	/**
	 * Loads a linked post, fills in its card's text and icon, then swaps the placeholder at index
	 * size for the loaded PostInfo, provided the list still reaches that index. Errors only show a
	 * toast.
	 */
	private void postMessage(String pid, final ImageView imageView,final TextView textContent, final int size)
	{
		XMenModel.getInstance().getPersonService().searchContent(userId+"", pid, new CallbackListener(){

			@Override
			public void onError(String error)
			{
				Toast.makeText(EditPostActiivty.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result)
			{
				List<PostInfo> postList = (List<PostInfo>) result;
				
				if(postList == null || postList.size() == 0){
					return;
				}
				
				PostInfo postInfoLink = postList.get(0);
				
				if(postInfoLink != null){
					
					String content = postInfoLink.getPosterContent();
					
					content = StringToListUtil.getString(content);
					String sourceImage = postInfoLink.getSourceImage();
					
					textContent.setText(content);
					
					if(sourceImage != null){
						
						String[] array = sourceImage.split(";");
						
						if(array != null && array.length > 0){
							ImageLoaderHelper.setImageWithBigDataId(array[0],  imageView, EditPostActiivty.this);
						}
					}
					
					if(list.size() > size){
						list.remove(size);
						
						addEntityLinkWithPosition(size, postInfoLink);
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Handles both pickers: removes an empty trailing box, then appends when no box had focus or
	 * the saved index equals the list size, and otherwise inserts at the saved cursor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_CONDE_LINK && resultCode == RESULT_OK && data != null){
			Bundle bundle = data.getExtras();
			
			if(bundle != null){
				List<PostInfo> listLink = (List<PostInfo>) bundle.getSerializable("list");
				if(listLink != null && listLink.size() > 0){
					removeEditView();
					
					if((startPosition == -1 && curosrPoint == -1) || startPosition == list.size()){
						addViewLink(listLink);
					}else{
						addViewLinkWithPosition(listLink);
					}
					
				}
			}
		}
		
		if(requestCode == REQUEST_CONDE_PIC && resultCode == RESULT_OK && data != null){
			
			// No more pictures are taken once the post already holds 9 images.
			if(getPictureImage()>=9){
				Toast.makeText(EditPostActiivty.this, getResources().getString(R.string.no_more_than_nine),  Toast.LENGTH_SHORT).show();
			}
			else{
				
			Bundle bundle = data.getExtras();
			
			if(bundle != null){
				List<PostInfo> listPic = (List<PostInfo>) bundle.getSerializable("list");
				if(listPic != null && listPic.size() > 0){
					removeEditView();
					
					if((startPosition == -1 && curosrPoint == -1) || startPosition == list.size()){
						addViewImage(listPic);
					}else{
						addViewImageWithPosition(listPic);
					}
					
				}
			}
		}
		}
	}
	
	/**
	 * Caps the typed text so the total stays within LENGTH. With one box it cuts that box to
	 * LENGTH; otherwise it allows LENGTH minus the other boxes' total. Example: others hold 900
	 * and this box reaches 150, so it is cut to 100 with the cursor at 100.
	 */
	private final class OnTextChangeListener implements TextWatcher
	{
		private EditText editText;
		
		public OnTextChangeListener(EditText edtiEditText)
		{
			this.editText = edtiEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			int totalLength = getTotalLength();
			
			if(totalLength > LENGTH){
				int count2 = getEditTextCount();
				
				if(count2 <= 1){
					editText.setText(s.toString().substring(0, LENGTH));
					editText.setSelection(LENGTH);
					Toast.makeText(EditPostActiivty.this, "文字过长", Toast.LENGTH_SHORT).show();
				}else{
					int position = getItemPosition(editText);
					
					int length = getEditTextLength(position);
					
					if(s != null){
						if(s.toString().length()>(LENGTH-length)){
							editText.setText(s.toString().substring(0, LENGTH-length));
							editText.setSelection(LENGTH-length);
							Toast.makeText(EditPostActiivty.this, "文字过长", Toast.LENGTH_SHORT).show();
						}
					}
					

				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
		
	}
	
	/**
	 * One class serves two roles: built with an EditText it handles taps on the container by
	 * focusing that box and showing the keyboard; built with a view it deletes that image tile or
	 * link card.
	 */
	private final class OnClickLinearLayout implements View.OnClickListener
	{
		private EditText editText;
		private View viewPic;
		
		public OnClickLinearLayout(EditText editText)
		{
			this.editText = editText;
		}
		
		public OnClickLinearLayout(View viewPic)
		{
			this.viewPic = viewPic;
		}

		@Override
		public void onClick(View view)
		{
			if(view != null){
				int key = view.getId();
				
				switch (key)
				{
					case R.id.release_post_linear:
						
						if(editText != null){
							editText.requestFocus();
							showPan(editText);
						}
						break;
					case R.id.release_image_delete_link:
					case R.id.release_image_delete:
						
						int positions = getViewPicPosition(viewPic);
						if(positions != -1 && linearContainer != null && linearContainer.getChildCount() > positions){
							if(list != null && list.size() > positions){
								
								// Deletion happens only while the list and the container have the
								// same size, so removing the same index from both keeps them
								// aligned; afterwards the last text box takes focus.
								if(list.size() == linearContainer.getChildCount()){
									linearContainer.removeViewAt(positions);
									list.remove(positions);
									int size = list.size();
									
									if(size >= 1){
										ViewEntity viewEntity = list.get(size - 1);
										
										int tag = viewEntity.getTag();
										
										if(tag == 0){
											EditText editText = viewEntity.getEditText();
											editText.requestFocus();
											position = getItemPosition(editText);
										}
									}
								}
							}
						}
						break;

					default:
						break;
				}
			}
		}
		
	}
	
	/**
	 * Keeps the field position equal to the list index of the box that just gained focus.
	 */
	private final class OnFocuseChangeEdit implements View.OnFocusChangeListener
	{
		private EditText editText;
		
		public OnFocuseChangeEdit(EditText editText)
		{
			this.editText = editText;
		}

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if(hasFocus){
				position = getItemPosition(editText);
			}
		}
		
	}
	
	/**
	 * On a delete key pressed with the cursor at offset 0, it acts on the item before the current
	 * box: a text box is merged with this one, and an image or link card is removed.
	 */
	private final class OnKeyEdit implements View.OnKeyListener
	{

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			
			if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
				
				if(view instanceof EditText){
					int positionss = ((EditText) view).getSelectionStart();
					if(positionss == 0){
						int count = linearContainer.getChildCount();
						int size = list.size();
						if(position != -1 && position != 0 && position-1<count && position-1<size){
							ViewEntity viewEntity = list.get(position - 1);
							int tag = viewEntity.getTag();
							switch (tag)
							{
							case 0:
								
								EditText editText = viewEntity.getEditText();
								String value = editText.getText().toString();
								
								String val = ((EditText) view).getText().toString();
								
								// Merge: the previous box gets its own text followed by this box's
								// text, and this box is removed. Example: "abc" before "de" gives
								// "abcde" with the cursor at 3.
								editText.setText(value+val);
								list.get(position-1).setEditText(editText);
								
								((EditText) view).setText(value+val);
								
								if(list.size()>position&&linearContainer.getChildCount()>position){
									list.remove(position);
									
									linearContainer.removeViewAt(position);
								}
								
								// Focusing the merged box lets OnFocuseChangeEdit set position to
								// its index.
								editText.requestFocus();
								
								linearContainer.setOnClickListener(new OnClickLinearLayout(editText));
								
								if(value != null){
									editText.setSelection(value.length());
								}
								
								break;
							case 2:

								linearContainer.removeViewAt(position - 1);
								list.remove(position - 1);
								// The current box moved up one place, so position follows it.
								position--;
								break;

							case 1:

								linearContainer.removeViewAt(position - 1);
								list.remove(position - 1);
								position--;
								break;

							default:
								break;
							}
						}
						
						
					}
				}
				
				
				
			}
			// Returning false lets the EditText still handle the key itself.
			return false;
		}
		
	}
	
	
	
	/**
	 * Back goes through the same confirmation as the back button in the layout.
	 */
	@Override
	public void onBackPressed()
	{
		showDialog();
	}

	/**
	 * Recycles every bitmap shown by the insert methods and unregisters from ViewManager.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(listBitmap != null){
			int size = listBitmap.size();
			
			for (int i = 0; i < size; i++)
			{
				Bitmap bitmap = listBitmap.get(i);
				releaseBitmap(bitmap);
			}
		}
		
		listBitmap = null;
		
		ViewManager.getInstance().destoryActivity(ACTIVITY_EDIT_POST, this);
	}
	
	/**
	 * Downloads the edited post's images off the main thread and posts the list of paths to
	 * handerImage.
	 */
	private final class ThreadImage extends Thread
	{
		private List<String> listImageId;
		
		public ThreadImage(List<String> listImageId)
		{
			this.listImageId = listImageId;
		}

		@Override
		public void run()
		{
			List<String> listPath = downLoadImage(listImageId);
			
			Message message = new Message();
			
			message.obj = listPath;
			
			handerImage.sendMessage(message);
		}
	}
	
	/**
	 * Receives the downloaded paths on the main thread, hides progress and builds the editor
	 * through fillInterface.
	 */
	private final class HanderImage extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			listImagePath =(List<String>) msg.obj;
			
			ProgressDialogManager.getInstance().stopProgressDialog();
			
			fillInterface(content, sourceImage);
		}
	}
	
}
