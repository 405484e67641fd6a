/*
 * Runs the screen where a user composes and publishes a post made of text fields, cropped photos
 * and links to other posts, stacked in a vertical container. Every item in the container has a
 * matching ViewEntity at the same index in listEntity, which onActivityResult, onResume, the
 * delete-key handler and getValue all rely on. Before leaving for the camera, the gallery or the
 * post picker, getCurosr records which text field has focus and where its cursor is. When an item
 * comes back, it is spliced in at that point, splitting the field around the cursor. On publish, a
 * background thread uploads the text content and then each image in turn, fetches the new post and
 * its tags, and opens its detail screen.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.ViewEntity;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.SaveBitmap;
import com.elsadex.xmen.common.util.StringToListUtil;
import com.elsadex.xmen.common.util.TagContentUtil;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleasePostActivity extends Activity {
	/**
	 * Key under which onCreate registers this activity with ViewManager; onDestroy uses it again
	 * to unregister.
	 */
	private static final int ACTIVITY_RELEASE_POST = 676;
	/**从相机中返回的标识*/
	private static final int TAKE_PICTURE = 1;
	/**从图库中返回的标识*/
	private static final int IMAGE_CODE = 2;
	/**
	 * Handled in onActivityResult by appending the returned bitmap to the container as a bare
	 * ImageView.
	 */
	private static final int REQUEST_CONDE_PICTURE = 3;
	/**
	 * Request code for the linked-post picker started from click; its result is a serialized List
	 * of PostInfo under "list".
	 */
	private static final int REQUEST_CONDE_LINK = 4;
	
	/**
	 * Margins in dp, turned into pixels with the screen density in setData.
	 */
	private static final int MARGIN_TOP = 8;
	private static final int MARGIN_LEFT_RIGHT = 18;
	private static final String TAG = "ReleasePostActivity";
	
	private PopupWindow photoPopupWindow = null;
	private LinearLayout llPopupWindow;
	private Button btnPickPhoto;
	private Button btnTakePhoto;
	private Button popBtnCancle;
	
	
	private TextView textTitle;
	private TextView textPublish;
	private EditText editTitle;
	
	private LinearLayout linearContent;
	
	private int userId;
	private LayoutInflater inflater;
	private LayoutParams params;
	/**
	 * Set to 1 by the camera, gallery and picture results and back to 0 when the post picker
	 * opens; onResume inserts a cropped image only while it is 1.
	 */
	private int flag = 0;
	
	/**
	 * Collects text and "[帖子id]"/"[图片]" tokens from removeEdit, the link handler and onResume; the
	 * content sent on publish comes from getValue, which builds its own buffer.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	private PostInfo postInfo;
	
	/**
	 * Set by publish before uploading and cleared by the sending thread's callbacks or loop exit,
	 * so a second tap on publish is ignored while an upload runs.
	 */
	private boolean isLoading = false;

	/**
	 * Passed as text as the first argument of each sendPublsihImage call.
	 */
	private int indexs = 0;
	
	/**
	 * Index in listEntity of the focused text field, recorded by getCurosr; -1 together with
	 * curosrPoint means no cursor has been recorded yet.
	 */
	private int startPosition = -1;
	/**
	 * Selection start inside the field at startPosition, used to split that field's text into the
	 * parts before and after the cursor.
	 */
	private int curosrPoint = -1;
	/**
	 * Child index of the text field that last gained focus; OnKeyEdit looks at the item at
	 * positions - 1 when delete is pressed at the start of a field.
	 */
	private int positions = -1;
	
	/**
	 * Kept as a field so a later pass of the link loop can still read the split field's text after
	 * the first pass has replaced that field.
	 */
	private String value;
	
	/**
	 * One ViewEntity per child of linearContent, in the same order: tag 0 is a text field, tag 1 a
	 * linked post, tag 2 an image. Each insert or remove must change both, or index-based lookups
	 * go out of step.
	 */
	private List<ViewEntity> listEntity = new ArrayList<ViewEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout is set so ViewManager can reach this screen by its key.
		ViewManager.getInstance().addActivity(ACTIVITY_RELEASE_POST, this);
		setContentView(R.layout.activity_release_post);
		initCrotrol();
	}
	/**
	 * 初始化控件
	 */
	private void initCrotrol(){
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textPublish = (TextView) findViewById(R.id.tvRegister);
		editTitle = (EditText) findViewById(R.id.release_post_edit_title);
		linearContent = (LinearLayout) findViewById(R.id.release_post_linear);
		
		// The user id is parsed from the login map's "id" value via string concatenation; it stays
		// 0 when there is no map or no id.
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		if(map != null && map.containsKey("id")){
			userId = Integer.parseInt(map.get("id") + "");
		}
		// The popup is built before setData so the photo sheet exists before any tap can reach
		// click.
		initPopupWindow();
		setData();
	}
	
	private void setData(){
		textTitle.setText(R.string.release_post_edit_poster);
		textPublish.setText(R.string.publish);
		inflater = LayoutInflater.from(this);
		
		// Image rows are square, the screen width minus both side margins. For example, with
		// density 2.0 and a 720 px screen: 720 - (int)(18*2*2 + 0.5) = 648, so 648x648 with a top
		// margin of (int)(8*2 + 0.5) = 16 px.
		float scale = getResources().getDisplayMetrics().density;
		WindowManager windowMnanager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screeWidth = windowMnanager.getDefaultDisplay().getWidth();
		int width = screeWidth - ((int) (MARGIN_LEFT_RIGHT * 2 * scale + 0.5));
		params = new LayoutParams(width, width);
		params.topMargin = (int) (MARGIN_TOP * scale + 0.5);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		// The first text field is added to both the container and listEntity at index 0, which
		// keeps the two aligned from the start; positions becomes 0.
		LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
		EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
		editText.setHint(R.string.release_input_content);
		linearContent.addView(viewEdit);
		
		addEdittext(editText);
		
		positions = getPosition(viewEdit);
		
		// Tapping empty space in the container focuses this field and raises the keyboard; each
		// later trailing field replaces this listener.
		linearContent.setOnClickListener(new OnCliLinear(editText));
		editText.setOnKeyListener(new OnKeyEdit());
		editText.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
	}
	
	/**
	 * Dispatches taps by view id: back asks before discarding, the title-bar action publishes, and
	 * the image and link buttons open their pickers.
	 */
	public void click(View view){
		if(view != null){
			int key = view.getId();
			switch (key) {
			case R.id.login_back:
				showDialog();
				break;
			case R.id.tvRegister:
				publish();
				break;
		      case R.id.release_post_images:
		    	  // The keyboard is hidden through the currently focused view before the photo
		    	  // sheet slides in, so a view with focus is required here.
		    	  if (photoPopupWindow != null) {
		              InputMethodManager imm = (InputMethodManager)
		              getSystemService(Context.INPUT_METHOD_SERVICE);
		              imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		              InputMethodManager.HIDE_NOT_ALWAYS);
		              photoPopupWindow.showAtLocation((View) findViewById(R.id.main), 88, 0, 0);
		          }  
		         break;
			case R.id.release_post_link:
				// The cursor is captured before focus moves away, so the link result knows where
				// in the content to insert the chosen posts.
				getCurosr();
				InputMethodManager imm = (InputMethodManager)
				   getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
			     InputMethodManager.HIDE_NOT_ALWAYS);
				// flag is reset so the next onResume does not try to insert an image. The picker
				// gets a PostInfo holding only the customer id, plus flag 1.
				flag = 0;
				PostInfo postInfo = new PostInfo();
				postInfo.setCustomerId(userId);
				Intent intentLink = new Intent(this, RecommendGoodsActiivty.class);
				Bundle bundleLink = new Bundle();
				bundleLink.putSerializable("list", (Serializable) postInfo);
				bundleLink.putInt("flag", 1);
				intentLink.putExtras(bundleLink);
				startActivityForResult(intentLink, REQUEST_CONDE_LINK);
			default:
				break;
			}
			
		}
	}
	/**
	 * 设置相机Popwindow的界面
	 */
	private void initPopupWindow(){
		 // Builds the bottom photo sheet with pick, take and cancel buttons. Each button dismisses
		 // the sheet and clears its layout's animation after acting.
		 photoPopupWindow = new PopupWindow(this);
		  View view = getLayoutInflater().inflate(R.layout.publish_popupwindow, null);
		  llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
		  if(photoPopupWindow != null && llPopupWindow != null){
			  photoPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			  photoPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			  // Made focusable with a background drawable set, so the sheet can take back presses
			  // and be dismissed by touches outside it.
			  photoPopupWindow.setFocusable(true);
			  photoPopupWindow.setContentView(view);
			  ColorDrawable dw = new ColorDrawable(0xb0000000);
			  photoPopupWindow.setBackgroundDrawable(dw);
			  photoPopupWindow.setAnimationStyle(R.style.AnimBottom);
			  btnPickPhoto = (Button) view.findViewById(R.id.btnPickPhoto);
			  btnTakePhoto = (Button) view.findViewById(R.id.btnTakePhoto);
			  popBtnCancle = (Button) view.findViewById(R.id.popBtnCancle);
			  popBtnCancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			  });
			
			  btnTakePhoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The previous temp photo is deleted and a new "<millis>.jpg" name is
					// committed under "tempName" in the "temp" prefs before the camera starts. The
					// camera result handler reads the file name only from those prefs.
					SharedPreferences sp = getSharedPreferences("temp", MODE_PRIVATE);
					deletePhotoAtPathAndName(Environment.getExternalStorageDirectory()
							.getAbsolutePath(), sp.getString("tempName", ""));
					String filename = System.currentTimeMillis() + ".jpg";
					Editor editor = sp.edit();
					editor.putString("tempName", filename);
					editor.commit();
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
					photoPopupWindow.dismiss();
					llPopupWindow.clearAnimation();
				}
			 });
			 btnPickPhoto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The gallery opens only while external storage is mounted; otherwise the tap
					// does nothing and the sheet stays open.
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						Intent penPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
						penPhotoIntent.setType("image/*");
						startActivityForResult(penPhotoIntent, IMAGE_CODE);
						photoPopupWindow.dismiss();
						llPopupWindow.clearAnimation();
					}
				}
			 });
		  }
	}
 
	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	private static boolean checkSDCardAvailable() {
	    return android.os.Environment.getExternalStorageState().equals(
	    android.os.Environment.MEDIA_MOUNTED);
	}
	 
	/**
	 * Scans the folder for a file whose name equals fileName exactly and deletes it. It does
	 * nothing when storage is unmounted or listFiles returns null.
	 */
	private static void deletePhotoAtPathAndName(String path, String fileName) {
	    if (checkSDCardAvailable()) {
	        File folder = new File(path);
	        File[] files = folder.listFiles();
	        if (files == null) {
	            return;
	        }
	        for (int i = 0; i < files.length; i++) {
	            System.out.println(files[i].getName());
	            if (files[i].getName().equals(fileName)) {
	                files[i].delete();
	            }
	        }
	    }
	}

	/**
	 * 处理相机返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**从相机返回*/
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			// A camera result marks an image as pending, records the cursor, and clears
			// TagContentUtil's bitmap via setBitbit(null). CropImageActivity is started without a
			// result code, and onResume later reads its output from TagContentUtil.
			flag = 1;
			getCurosr();
			TagContentUtil.getInstance().setBitbit(null);
			// With EXTRA_OUTPUT set, the camera writes to the file and the result intent may be
			// null or not. Either way the photo is read from the saved file name.
			if (data != null) {
				data.getData();
			}
			{
				SharedPreferences sp = getSharedPreferences("temp", MODE_PRIVATE);
				String fileName = sp.getString("tempName", "");
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						fileName));
				Intent intent = new Intent(this, CropImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("url", uri);
				bundle.putInt("key", 0);
				bundle.putInt("status", -2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		/**从相册返回*/
		if (requestCode == IMAGE_CODE && resultCode == RESULT_OK) {
			 // A null gallery result returns before flag is set, so onResume inserts nothing.
			 if(data == null){
				 return ;
			 }
			 flag = 1;
			 getCurosr();
			 TagContentUtil.getInstance().setBitbit(null);
			 Uri originalUri = data.getData();
			if (originalUri != null) {
				try {
					String path = null;
					// The content Uri is turned into a file path and back into a Uri for the
					// cropper. Any failure on the way shows the "picture not usable" toast and
					// logs it, without starting the crop.
					path = BitmapUtils.uri2filePath(originalUri, this);
					originalUri = Uri.parse(path);
					Intent intent = new Intent(this, CropImageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("key", 1);
					bundle.putParcelable("url", originalUri);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch(Exception e) {
					Toast.makeText(this, getResources().getString(R.string.release_picture_not_user), 0).show();
					Log.e(TAG, "Exception onActivityResult:" + e);
				}
			}
		}
		// The returned bitmap goes at the end of the container; no ViewEntity is added to
		// listEntity for it.
		if(requestCode == REQUEST_CONDE_PICTURE && resultCode == RESULT_OK){
			if(data == null){
				 return ;
			}
			flag = 1;
			Bundle bundle = data.getExtras();
			Bitmap bitmap = bundle.getParcelable("bitmap"); 
			ImageView ivImage = new ImageView(this);
			ivImage.setImageBitmap(bitmap);
			linearContent.addView(ivImage);
		}
		/**推荐帖子*/
		if(requestCode == REQUEST_CONDE_LINK && resultCode == RESULT_OK){
			if(data == null){
				 return ;
			 }
			Bundle bundle = data.getExtras();
			if(bundle != null){
				@SuppressWarnings("unchecked")
				List<PostInfo> list = (List<PostInfo>) bundle.getSerializable("list");
				if(list == null || list.size() == 0){
					return;
				}
				// The trailing field is dropped first when it is empty, so the new posts land
				// where it was and the loop's indexes line up with the children.
				removeEdit();
				int size = list.size();
				for(int i = 0; i < size; i++){
					PostInfo postInfo = list.get(i);
					int pid = postInfo.getPosterId();
					String name = StringToListUtil.getString(postInfo.getPosterContent());
					String sourceImage = postInfo.getSourceImage();
					buffer.append("[帖子" + pid + "]");
					View view = inflater.inflate(R.layout.adapter_commend_good, null);
					TextView tvName = (TextView) view.findViewById(R.id.adapter_recommend_content);
					ImageView imgIcon = (ImageView) view.findViewById(R.id.adapter_recommend_icon);
					ImageView Point = (ImageView) view.findViewById(R.id.adapter_recommend_point);
					Point.setVisibility(View.GONE);
					tvName.setText(name);
					// Only the first ';'-separated id of sourceImage is loaded as the row icon.
					if(sourceImage != null){
						String[] arrayImgage = sourceImage.split(";");
						if(arrayImgage != null){
							String imageId = arrayImgage[0];
							if(imageId != null){
								ImageLoaderHelper.setImageWithBigDataId(imageId, imgIcon, this);
							}
						}
					}
					// With no recorded cursor or an empty list, each post is appended at the end
					// as a tag 1 entry.
					if((startPosition == -1 && curosrPoint == -1) || listEntity.size() == 0){
						linearContent.addView(view);
						ViewEntity viewEntity = new ViewEntity();
						viewEntity.setTag(1);
						viewEntity.setPostInfo(postInfo);
						listEntity.add(viewEntity);
					}else {
						// When the cursor field holds text, it is split at curosrPoint. Example:
						// field "hello world" at 0 with the cursor at 5 and one post gives [
						// "hello", post, " world" ], and the final empty field is added after the
						// loop.
						if((startPosition + i) < listEntity.size()){
							ViewEntity viewEntity = listEntity.get(startPosition + i);
							if(viewEntity.getTag() == 0){
								EditText editText = viewEntity.getEditText();
								if(editText != null){
									value = editText.getText().toString();
									if(value != null && value.length() > 0){
										// An empty prefix means the cursor sat at the start of the
										// field, so the post is simply placed before the field at
										// startPosition + i.
										String first = value.substring(0,curosrPoint);
										if(first == null || first.length() == 0){
											ViewEntity entity = new ViewEntity();
											entity.setTag(1);
											entity.setPostInfo(postInfo);
											listEntity.add(startPosition + i,entity);
											linearContent.addView(view, startPosition + i);
										}else {
											// Only the first pass replaces the cursor field with
											// one holding the prefix; later passes place their
											// posts after the ones already inserted.
											if(i == 0){
												linearContent.removeViewAt(startPosition);
												LinearLayout viewEditOne = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
												EditText editTexts = (EditText) viewEditOne.findViewById(R.id.release_post_edit_content);
												editTexts.setText(first);
												linearContent.addView(viewEditOne, startPosition);
												editTexts.setOnKeyListener(new OnKeyEdit());
												editTexts.setOnFocusChangeListener(new OnEditFocusChange(viewEditOne));
												listEntity.remove(startPosition);
												addEditText(editTexts, startPosition);
											}
											ViewEntity entity = new ViewEntity();
											entity.setTag(1);
											entity.setPostInfo(postInfo);
											listEntity.add(startPosition + i + 1, entity);
											linearContent.addView(view, startPosition + i + 1);
											// The remainder after the cursor becomes a new field
											// after the last inserted post. It is read from the
											// value field because the original field has already
											// been replaced.
											if(i == size - 1){
												String secode = value.substring(curosrPoint, value.length());
												if(secode != null && secode.length() > 0){
													LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
													EditText editTextss = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
													editTextss.setText(secode);
													linearContent.addView(viewEdit, startPosition + i + 2);
													addEditText(editTextss, startPosition + i + 2);
													editTextss.setOnKeyListener(new OnKeyEdit());
													editTextss.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
												}
											}
										}
									}else {
										ViewEntity entity = new ViewEntity();
										entity.setTag(1);
										entity.setPostInfo(postInfo);
										listEntity.add(startPosition + i,entity);
										linearContent.addView(view, startPosition + i);
									}
								}
							}else if(size > 1){
								// On later passes the item at startPosition + i is the post just
								// inserted, so the next post goes one slot further. For example,
								// two posts from "hello|world" end up as [hello, P0, P1, world].
								ViewEntity entity = new ViewEntity();
								entity.setTag(1);
								entity.setPostInfo(postInfo);
								listEntity.add(startPosition + i + 1, entity);
								linearContent.addView(view, startPosition + i + 1);
								if(i == size - 1){
									String secode = value.substring(curosrPoint, value.length());
									if(secode != null && secode.length() > 0){
										LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
										EditText editTextss = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
										editTextss.setText(secode);
										linearContent.addView(viewEdit, startPosition + i + 2);
										addEditText(editTextss, startPosition + i + 2);
										editTextss.setOnKeyListener(new OnKeyEdit());
										editTextss.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
									}
								}
							}
							
						}else {
							// When the recorded index is past the list end, the post is inserted
							// at startPosition + i.
							ViewEntity entity = new ViewEntity();
							entity.setTag(1);
							entity.setPostInfo(postInfo);
							listEntity.add(startPosition + i,entity);
							linearContent.addView(view, startPosition + i);
						}
					}
				}
				// After all posts, a fresh empty field is appended and focused. It becomes the
				// container's click target and the current positions.
				LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
				EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
				editText.requestFocus();
				editText.setHint("");
				linearContent.addView(viewEdit);
				linearContent.setOnClickListener(new OnCliLinear(editText));
				addEdittext(editText);
				positions = getPosition(viewEdit);
				editText.setOnKeyListener(new OnKeyEdit());
				editText.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
			}
		}
	}
	/**
	 * 去掉末尾的空输入框，非空时把其内容追加到buffer
	 */
	private void removeEdit(){
		// Reads the last child directly, so the container must have at least one child here.
		if(linearContent != null){
			int count = linearContent.getChildCount();
			// Only acts when the last child holds a release_post_edit_content field. The same index
			// count-1 is used for the view and for listEntity, which relies on their alignment.
			EditText editText = (EditText) linearContent.getChildAt(count - 1).findViewById(R.id.release_post_edit_content);
			if(editText == null){
				return;
			}
			String value = editText.getText().toString();
			if(value == null || value.length() == 0){
				linearContent.removeViewAt(count - 1);
				listEntity.remove(count - 1);
			}else {
				buffer.append(value);
			}
		}
	}
	/**
	 * 发布
	 */
	private void publish(){
		// Publishing needs a non-blank title and a non-empty JSON array from TagContentUtil; the
		// array holds at least one image entry.
		String title = editTitle.getText().toString();
		if(title == null || title.trim().length() == 0){
			String title_input = getResources().getString(R.string.release_post_input_title);
			Toast.makeText(this, title_input, Toast.LENGTH_SHORT).show();
			return;
		}
		// A missing or empty image array stops publishing with a toast.
		JSONArray array = TagContentUtil.getInstance().getJsonArray();
		if(array == null || array.length() <= 0){
			String imageNotEmpty = getResources().getString(R.string.image_not_empty);
			Toast.makeText(this, imageNotEmpty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The content object (getValue text, title, type 2) is put at the end of the array.
		// sendThread treats the last element as the post body and every earlier one as an image,
		// so with two images the array is [img0, img1, content].
		if(!isLoading){
			isLoading = true;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("publishContents", getValue());
				jsonObject.put("title", title);
				jsonObject.put("type", 2);
				JSONArray jsonArray = TagContentUtil.getInstance().getJsonArray();
				if(jsonArray != null){
					jsonArray.put(jsonObject);
				}
				ProgressDialogManager.getInstance().startProgressDialog(this, "");
				sendThread(userId + "", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "publish printStackTrace:" + e);
			}
		}
	}
	
	/**
	 * 发送线程
	 */
	private void sendThread(final String userId,final JSONArray array){
		// A background thread drives a small state machine through volatile fields that the
		// service callbacks write and the loop reads. index -1 means the body has not been sent,
		// index 0 or more is the next image to send, and -2 means finished or failed. isSending
		// blocks a new request while one is pending, and isOver false ends the loop.
		new Thread(new Runnable() {
			
			volatile Boolean isSending = false;
			volatile String pid = null;
			volatile int index = -1;
			volatile Boolean isOver = true;
			
			@Override
			public void run() {
				isSending = false;
				pid = null;
				index = -1;
				isOver = true;
				
				// The loop polls the flags until a callback sets isOver to false.
				while(isOver){
					// Step one sends the last array element, the post body, with type "2".
					if(index == -1 && !isSending && isOver){
						isSending = true;
						try {
							XMenModel.getInstance().getPublishService().sendPublsihContent("2", userId, 
									array.getJSONObject(array.length() - 1), new CallbackListener() {
										
										@Override
										public void onError(String errr) {
											index = -2;
											ProgressDialogManager.getInstance().stopProgressDialog();
											isLoading = false;
											TagContentUtil.getInstance().removeJsonObject(array.optJSONObject(array.length() - 1));
											Toast.makeText(ReleasePostActivity.this, errr, Toast.LENGTH_LONG).show();
											isSending = isOver = false;
										}
										
										@Override
										public void onCallback(Object data) {
											if(data != null){
												JSONObject json = (JSONObject)data;
												try {
													// The server's posterId.pid identifies the new post;
													// the image uploads and the follow-up lookups all
													// need it.
													pid = json.getJSONObject("posterId").getString("pid");
												} catch (JSONException e) {
													Log.e(TAG, "JSONException sendThread: " + e);
													e.printStackTrace();
												}
											}
											// On any failure the content object is removed from
											// TagContentUtil's array, so a retry appends a fresh
											// one instead of a duplicate.
											if(pid == null){
												index = -2;
												ProgressDialogManager.getInstance().stopProgressDialog();
												isLoading = false;
												TagContentUtil.getInstance().removeJsonObject(array.optJSONObject(array.length() - 1));
												Toast.makeText(ReleasePostActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
												isSending = isOver = false;
												return;
											}
											// index 0 with isSending cleared lets the next loop
											// pass start the first image upload.
											index = 0;
											isSending = false;
										}
						    });
						    } catch (JSONException e) {
							Log.e(TAG, "JSONException sendThread getJSONObject: " + e);
							e.printStackTrace();
						}
					}
					//初始状态和上一条发完，则发下一条
					if(index > -1 && !isSending && isOver){
						isSending = true;
						try {
							// The image upload also receives the image count (array.length() - 1),
							// the pid and the JSON entry at index.
							XMenModel.getInstance().getPublishService().sendPublsihImage("" + indexs,array.length() - 1, pid, userId, array.getJSONObject(index), new CallbackListener() {
								
								@Override
								public void onError(String errr) {
									isLoading = false;
									TagContentUtil.getInstance().removeJsonObject(array.optJSONObject(array.length() - 1));
									index = -2;
									ProgressDialogManager.getInstance().stopProgressDialog();
									Toast.makeText(getApplicationContext(), errr, Toast.LENGTH_LONG).show();
									isOver = false;
									isSending = true;
								}
								
								@Override
								public void onCallback(Object data) {
									if(index == 0){
									}
									// Trace with length 3: image 0 succeeds, index becomes 1, and
									// 1 >= 2 is false, so image 1 is sent; index then becomes 2,
									// and 2 >= 2 finishes the upload.
									index++;
									if(index >= array.length() - 1){
										isLoading = false;
										try {
											JSONObject jsonData = (JSONObject)data;
											JSONObject jsonObject = jsonData.getJSONObject("posterId");
											// rel 0 in the final response means the post was
											// accepted; any other value is reported as a network
											// error.
											int rel = jsonObject.getInt("rel");
											if(rel == 0){
												int flag = 0;
												switch (flag) {
												case 0:
													MobclickAgent.onEvent(ReleasePostActivity.this, Constants.UMENG_EVENT_PUBLISH_MORE);
													break;
												case 1:
													MobclickAgent.onEvent(ReleasePostActivity.this, Constants.UMENG_EVENT_PUBLISH_LESS);
													break;
												default:
													break;
												}
												// Shared bitmaps and the JSON array are cleared
												// before navigating away, so the next composer
												// starts empty.
												releaseResources();
												
												index = -2;
												isOver = false;
												isSending = true;
												// Fetches the new post, then its tags, before the
												// detail screen opens.
												posterMessage(pid);
											}else{
												index = -2;
												ProgressDialogManager.getInstance().stopProgressDialog();
												TagContentUtil.getInstance().removeJsonObject(array.optJSONObject(array.length() - 1));
												Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
												isOver = false;
												isSending = true;
												return;
											}
										} catch (Exception e) {
											Log.e(TAG, "Exception: " + e);
											e.printStackTrace();
											index = -2;
											ProgressDialogManager.getInstance().stopProgressDialog();
											TagContentUtil.getInstance().removeJsonObject(array.optJSONObject(array.length() - 1));
											Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
											isOver = false;
											isSending = true;
											return;
										}
									}
									isSending = false;
								}
					    });
					    } catch (JSONException e) {
							Log.e(TAG, "JSONException outer: " + e);
							e.printStackTrace();
						}
					}
				}
				// Whatever the loop's outcome, isLoading is cleared once it ends.
				isLoading = false;
			}
		}).start();
	}
	
	private void posterMessage(final String pid){
		// Looks up the newly created post for this user by pid and keeps the first result in
		// postInfo for tagMessage.
		XMenModel.getInstance().getPersonService().searchContent("" + userId, pid, new CallbackListener() {
			
			@Override
			public void onError(String errr) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(ReleasePostActivity.this, errr, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object data) {
				@SuppressWarnings("unchecked")
				List<PostInfo> listPoster = (List<PostInfo>) data;
				// An empty lookup result only stops the progress dialog; the screen stays open.
				if(listPoster == null || listPoster.size() == 0){
					ProgressDialogManager.getInstance().stopProgressDialog();
					return;
				}
				postInfo = listPoster.get(0);
				tagMessage(pid);
			}
		});
	}
	
	private void tagMessage(String poserId){
		XMenModel.getInstance().getPostService().tagMessage(poserId, new CallbackListener() {
			
			@Override
			public void onError(String errr) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(ReleasePostActivity.this, errr, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object data) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				@SuppressWarnings("unchecked")
				List<PostInfo> list = (List<PostInfo>) data;
				if(list == null || list.size() == 0){
					return;
				}
				// Copies tag and tagContent from the first result onto postInfo, sets flag 10,
				// then opens the detail screen with it, reports RESULT_OK and closes this screen.
				if(list.size() >= 1){
					PostInfo postInfo2 = list.get(0);
					ReleasePostActivity.this.postInfo.setTag(postInfo2.getTag());
					ReleasePostActivity.this.postInfo.setTagContent(postInfo2.getTagContent());
					ReleasePostActivity.this.postInfo.setFlag(10);
					Intent intent = new Intent(ReleasePostActivity.this, DetailPostActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", (Serializable)ReleasePostActivity.this.postInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	/**
	 * Clears the static bitmap lists in BitmapUtils and the state held by TagContentUtil and
	 * SaveBitmap. It runs after a successful publish and when the user confirms discarding.
	 */
	private void releaseResources() {
		 BitmapUtils.recycleBitmapList();
		 BitmapUtils.selectBitmap.clear();
		 BitmapUtils.tempSelectBitmap.clear();
		 TagContentUtil.getInstance().resetJsonArray();
	     TagContentUtil.getInstance().releaseBitmap();
	     SaveBitmap.getInstance().releaseBitmap();
		
	}
	@Override
	public void onBackPressed() {
		 // Back asks for confirmation instead of closing the screen straight away.
		 showDialog();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Runs only while an image is pending and TagContentUtil holds a cropped bitmap; a later
		// resume with flag still 1 inserts nothing unless a bitmap is present again.
		if(flag == 1){
			Bitmap bit = TagContentUtil.getInstance().getBitmap();
			JSONObject jsonObject = TagContentUtil.getInstance().getJsonObject();
			View view = inflater.inflate(R.layout.release_post_image, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.release_image);
			if(bit != null){
				// removeEdit drops an empty trailing field first, so the image replaces it rather
				// than following it.
				removeEdit();
				imageView.setImageBitmap(bit);
				imageView.setLayoutParams(params);
				int count = listEntity.size();
				// With no recorded cursor or no entries, the image and a new empty field are
				// appended at the end.
				if((startPosition == -1 && curosrPoint == -1) || count == 0){
					linearContent.addView(view);
					LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
					EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
					editText.requestFocus();
					editText.setHint("");
					linearContent.addView(viewEdit);
					buffer.append("[图片]");
					linearContent.setOnClickListener(new OnCliLinear(editText));
					editText.setOnKeyListener(new OnKeyEdit());
					editText.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
					ViewEntity viewEntity = new ViewEntity();
					viewEntity.setTag(2);
					viewEntity.setJsonObject(jsonObject);
					listEntity.add(viewEntity);
					addEdittext(editText);
					positions = getPosition(viewEdit);
				}else {
					if(startPosition < count){
						ViewEntity viewEntity = listEntity.get(startPosition);
						if(viewEntity.getTag() == 0){
							String value = viewEntity.getEditText().getText().toString();
							// An empty field, or a cursor at offset 0, puts the image before the
							// field at startPosition.
							if(value == null || value.length() <= 0 || value.substring(0, curosrPoint).length() == 0){
								viewEntity = new ViewEntity();
								viewEntity.setTag(2);
								viewEntity.setJsonObject(jsonObject);
								listEntity.add(startPosition, viewEntity);
								linearContent.addView(view, startPosition);
							}else {
								// Example: "abcdef" with the cursor at 3 becomes [ "abc", image,
								// "def" ]. The prefix field replaces the original in both lists,
								// and the suffix field goes only when it is not empty.
								String first = value.substring(0, curosrPoint);
								linearContent.removeViewAt(startPosition);
								LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
								EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
								editText.setText(first);
								linearContent.addView(viewEdit, startPosition);
								listEntity.remove(startPosition);
								addEditText(editText, startPosition);
								editText.setOnKeyListener(new OnKeyEdit());
								editText.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
								positions = getPosition(viewEdit);
								
								viewEntity = new ViewEntity();
								viewEntity.setTag(2);
								viewEntity.setJsonObject(jsonObject);
								listEntity.add(startPosition + 1, viewEntity);
								linearContent.addView(view, startPosition + 1);
								
								String secode = value.substring(curosrPoint, value.length());
								if(secode != null && secode.length() > 0){
									LinearLayout viewEdits = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
									EditText editTextss = (EditText) viewEdits.findViewById(R.id.release_post_edit_content);
									editTextss.setText(secode);
									linearContent.addView(viewEdits, startPosition + 2);
									addEditText(editTextss, startPosition + 2);
									editTextss.setOnKeyListener(new OnKeyEdit());
									editTextss.setOnFocusChangeListener(new OnEditFocusChange(viewEdits));
									positions = getPosition(viewEdits);
								}
							}
						}
						// count was taken before the inserts, so this fires when the cursor field
						// was the last item. A new empty field is then appended, focused and made
						// the click target.
						if(startPosition == count - 1  && count > 0){
							LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
							EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
							editText.requestFocus();
							editText.setHint("");
							linearContent.addView(viewEdit);
							addEdittext(editText);
							linearContent.setOnClickListener(new OnCliLinear(editText));
							editText.setOnKeyListener(new OnKeyEdit());
							editText.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
							positions = getPosition(viewEdit);
						}
					}else {
						// A recorded index past the list end falls back to appending the image and
						// a new field.
						linearContent.addView(view);
						LinearLayout viewEdit = (LinearLayout) inflater.inflate(R.layout.release_post_edit, null);
						EditText editText = (EditText) viewEdit.findViewById(R.id.release_post_edit_content);
						editText.requestFocus();
						editText.setHint("");
						linearContent.addView(viewEdit);
						buffer.append("[图片]");
						linearContent.setOnClickListener(new OnCliLinear(editText));
						editText.setOnKeyListener(new OnKeyEdit());
						editText.setOnFocusChangeListener(new OnEditFocusChange(viewEdit));
						ViewEntity viewEntity = new ViewEntity();
						viewEntity.setTag(2);
						viewEntity.setJsonObject(jsonObject);
						listEntity.add(viewEntity);
						addEdittext(editText);
						positions = getPosition(viewEdit);
					}
				}
			}
			// Both values are cleared so the same crop is not inserted again on the next resume.
			TagContentUtil.getInstance().setBitbit(null);
			TagContentUtil.getInstance().setJsonObject(null);
		}
	}
	
	private void showPan(final EditText editText){
		if(editText != null){
			// Waits 300 ms before showing the keyboard so the field's focus request has settled.
			// The task cancels its own Timer so the timer thread ends.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					timer.cancel();
					InputMethodManager inputManager = (InputMethodManager)
							editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editText, 0);
					
				}
			}, 300);
		}
	}
	
	
	/**
	 * Binds a container tap to one field: it focuses that field and shows the keyboard.
	 */
	private final class OnCliLinear implements OnClickListener{
		
		private EditText editText;
		
		public OnCliLinear(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			editText.requestFocus();
			showPan(editText);
		}
	}
	
	private final class OnKeyEdit implements OnKeyListener{
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Handles delete only on key-down and only when the cursor is at offset 0; it returns
			// false so the normal delete also runs.
			if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
				if(v instanceof EditText){
					int positionss = ((EditText) v).getSelectionStart();
					if(positionss == 0){
						int count = linearContent.getChildCount();
						int size = listEntity.size();
						// Nothing happens for the first item, for an unknown position, or when
						// positions - 1 is outside either list.
						if(positions == -1 || positions == 0 || positions - 1 >= count || positions - 1 >= size){
							return false;
						}
						ViewEntity viewEntity = listEntity.get(positions - 1);
						int tag = viewEntity.getTag();
						switch (tag) {
						case 0:
							// Merges this field into the previous text field and removes the
							// current one. Example: "ab" then "cd" becomes "abcd" with the cursor
							// placed at 2.
							EditText editText = viewEntity.getEditText();
							String value = editText.getText().toString();
							String val = ((EditText) v).getText().toString();
							editText.setText(value + val);
							listEntity.get(positions - 1).setEditText(editText);
							((EditText) v).setText(value + val);
							listEntity.remove(positions);
							linearContent.removeViewAt(positions);
							editText.requestFocus();
							linearContent.setOnClickListener(new OnCliLinear(editText));
							if(value != null){
								editText.setSelection(value.length());
							}
							break;
						case 1:
							// Removes the linked post before this field; positions is decremented
							// so it still points at the current field.
							linearContent.removeViewAt(positions - 1);
							listEntity.remove(positions - 1);
							positions--;
							break;
						case 2:
							// An image removed this way is also taken out of TagContentUtil's JSON
							// array, so it is not uploaded.
							JSONObject jsonObject = viewEntity.getJsonObject();
							TagContentUtil.getInstance().removeJsonObject(jsonObject);
							linearContent.removeViewAt(positions - 1);
							listEntity.remove(positions - 1);
							positions--;
							break;
						default:
							break;
						}
					}
					return false;
				}
			}
			return false;
		}
		
	}
	
	private final class OnEditFocusChange implements OnFocusChangeListener{
		
		private View views;
		public OnEditFocusChange(View views) {
			this.views = views;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				// Tracks the focused field by looking up its container's child index.
				positions = getPosition(views);
			}
		}
			
	}
	
	/**
	 * Linear search of the container's children; returns -1 when the view is not a direct child or
	 * either argument is null.
	 */
	private int getPosition(View views){
		int position = -1;
		if(linearContent == null || views == null){
			return position;
		}
		int count = linearContent.getChildCount();
		for(int i = 0; i < count; i ++){
			View view = linearContent.getChildAt(i);
			if(view != null){
				if(view.equals(views)){
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
		/**
		 * Records the first focused text field and its selection start. If no field has focus,
		 * startPosition and curosrPoint keep their earlier values.
		 */
		private void getCurosr(){
			if(listEntity != null){
				int size = listEntity.size();
				for(int i = 0; i < size; i++){
					
					ViewEntity viewEntity = listEntity.get(i);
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
		 * Serializes the content in order: text as typed, "[帖子id]" for each linked post and "[图片]"
		 * for each image. Example: [ "hi", image, post 42, "" ] gives "hi[图片][帖子42]".
		 */
		private String getValue(){
			if(listEntity == null){
				return null;
			}
			StringBuffer buffer = new StringBuffer();
			int size = listEntity.size();
			for(int i = 0; i < size; i++){
				ViewEntity viewEntity = listEntity.get(i);
				int tag = viewEntity.getTag();
				switch (tag) {
				case 0:
					EditText editText = viewEntity.getEditText();
					String value = editText.getText().toString();
					buffer.append(value);
					break;
				case 1:
					PostInfo postInfo = viewEntity.getPostInfo();
					int postId = postInfo.getPosterId();
					buffer.append("[帖子" + postId + "]");
					break;
				case 2:
					buffer.append("[图片]");
					break;
				default:
					break;
				}
			}
			return buffer.toString();
		}
		
		/**
		 * Appends a tag 0 entry; callers must add the field's view at the end of the container
		 * too.
		 */
		private void addEdittext(EditText editText){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(0);
			viewEntity.setEditText(editText);
			listEntity.add(viewEntity);
		}
		
		/**
		 * Inserts a tag 0 entry at position, matching an addView at the same index.
		 */
		private void addEditText(EditText editText,int position){
			ViewEntity viewEntity = new ViewEntity();
			viewEntity.setTag(0);
			viewEntity.setEditText(editText);
			listEntity.add(position,viewEntity);
		}
	
		/**
		 * Confirms before discarding the draft: the positive button releases shared resources and
		 * closes, and the negative button only closes the dialog.
		 */
		private void showDialog(){
			ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,R.style.holoDialog); 
			Builder dialogBuilder = new Builder(contextThemeWrapper);
			String title = getResources().getString(R.string.delete_make_sure_edit);
			String dia_delete = getResources().getString(R.string.delete_ok);
			String giveno_delete = getResources().getString(R.string.delete_exit);
			dialogBuilder.setMessage(title);
			dialogBuilder.setPositiveButton(dia_delete,  new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					releaseResources();
					finish();
				}
			});
			dialogBuilder.setNegativeButton(giveno_delete,  new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialogBuilder.create().show();
		}
	
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Removes the registration made in onCreate.
			ViewManager.getInstance().destoryActivity(ACTIVITY_RELEASE_POST, this);
		}
}
