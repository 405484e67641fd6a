/*
 * Lets the user place up to five text or location tags on a bitmap taken from the SaveBitmap
 * singleton, then passes the tagged image on. Each tag is picked in TagSelectActivity and comes
 * back through onActivityResult. There it becomes both a view inflated from tag_sure in the frame
 * and a JSON entry in jsonArray holding its type, text and a coordinate scaled by the bitmap size.
 * TouchListener drags a tag, clamps it into the image area and rewrites that coordinate, while a
 * tap opens showDiag to delete it. The complete button compresses the bitmap, encodes it as Base64
 * and hands it with the tag array to TagContentUtil and BitmapUtils.selectBitmap before finishing.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ImageItem;
import com.elsadex.xmen.common.util.BitmapUtils;
import com.elsadex.xmen.common.util.SaveBitmap;
import com.elsadex.xmen.common.util.StringUtils;
import com.elsadex.xmen.common.util.TagContentUtil;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageTagActivity extends MyActivity{
	private TextView title,makeSure;
	private ImageView imageView;
	private Bitmap bitmap;
	private FrameLayout frameLayout;
	/**
	 * REQUEST_CODE and REQUEST_CODE_DILI are sent as request codes, but REQUEST_CODE_ERROR is
	 * compared with the result code, and a result of 3 drops the returned tag.
	 */
	private final static int REQUEST_CODE = 1;
	private final static int REQUEST_CODE_DILI = 2;
	private final static int REQUEST_CODE_ERROR = 3;
	/**
	 * Holds one JSON object per placed tag, in the order added. A delete replaces it with a new
	 * array, and every exit path sets it to null.
	 */
	private JSONArray jsonArray = new JSONArray();
	private final static int LEFT_MATGIN = 160;
	private final static int TOP_MATGIN = 120;
	/**
	 * Holds the last dragged position in frame pixels. ACTION_UP clamps it and stores it as the
	 * tag's margins.
	 */
	private int left1,top1;
	/**
	 * Read once in init from the bitmap and used by ACTION_UP as the bounds a tag may be dragged
	 * within.
	 */
	private int imageWidth,imageHeight;
	private static String TAG = "ImageTagActivity";
	/**
	 * Set on the first complete tap and never reset in this class, so the finish work runs at most
	 * once per instance.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_tag);
		// Registers under key 202, and onDestroy removes the activity with the same key.
		ViewManager.getInstance().addActivity(202, this);
		init();
	}

	private void init() {
		title = (TextView)findViewById(R.id.tvTitle);
		title.setText(R.string.add_tag);
		makeSure = (TextView)findViewById(R.id.tvRegister);
		makeSure.setText(R.string.compelete);
		
		frameLayout = (FrameLayout)findViewById(R.id.filterFrame);
		imageView = (ImageView)findViewById(R.id.filterIamges);
		// The bitmap must already be stored in SaveBitmap before this activity starts, since its
		// size is read right after.
		bitmap = SaveBitmap.getInstance().getBitmap();
		imageView.setImageBitmap(bitmap);
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
	}

	public void click(View v){
		if(null != v){
			int key = v.getId();
			switch (key) {
			case R.id.login_back:
				// Frees the local bitmap before clearing the shared copy and the tag list, so
				// nothing is handed on when going back.
				if(bitmap!=null && !bitmap.isRecycled()){
					bitmap.recycle();
					bitmap=null;
					System.gc();
				}
				SaveBitmap.getInstance().releaseBitmap();
				jsonArray =  null;
				finish();
				break;
				
			case R.id.imageTagText:
				Intent intentText = new Intent(ImageTagActivity.this,TagSelectActivity.class);
				Bundle bundle = new Bundle();
				// Type 0 asks TagSelectActivity for a text tag, and the result arrives with
				// request code 1.
				bundle.putInt("type", 0);
				intentText.putExtras(bundle);
				startActivityForResult(intentText, REQUEST_CODE);
				break;

			case R.id.imageTagDili:
				Intent intent = new Intent(ImageTagActivity.this,TagSelectActivity.class);
				Bundle bundles = new Bundle();
				// Type 1 asks for a location tag, answered with request code 2, which
				// onActivityResult pairs with result code 2.
				bundles.putInt("type", 1);
				intent.putExtras(bundles);
				startActivityForResult(intent, REQUEST_CODE_DILI);
				break;
				
			case R.id.tvRegister:
				if(!isLoading){
					isLoading = true;
					try {
						// The compressed bitmap replaces the field, so the Base64 string, the
						// ImageItem and TagContentUtil all get the compressed copy. jsonArray,
						// with each tag's coordinate, becomes the content list.
						bitmap = BitmapUtils.compressImage(bitmap);
						ImageItem imageItem = new ImageItem();
						imageItem.setBitmap(bitmap);
						BitmapUtils.selectBitmap.add(imageItem);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("url", StringUtils.bitmapToBase64(bitmap, null));
						jsonObject.put("content", jsonArray);
						TagContentUtil.getInstance().setBitbit(bitmap);
						TagContentUtil.getInstance().setJsonObject(jsonObject);
						TagContentUtil.getInstance().addJsonObject(jsonObject);
						SaveBitmap.getInstance().releaseBitmap();
						jsonArray = null;
						finish();
					} catch (Exception e) {
						// A failure leaves the activity open with isLoading still true.
						Log.e(TAG, "Exception click: "+e);
						e.printStackTrace();
					}
				}
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * attr: (int,String)type标签类型0,1是地点  content标签名 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		final JSONObject jsonObject = new JSONObject();
		final LayoutInflater layoutInflater = LayoutInflater.from(ImageTagActivity.this);
		final View view = layoutInflater.inflate(R.layout.tag_sure,null);
		ImageView imageView = (ImageView)view.findViewById(R.id.tagSureImage);
		// A location tag needs request code 2 and result code 2 and gets the location icon. Any
		// other result with data becomes a text tag unless its code is 3. Everything else returns
		// before super.onActivityResult is called.
		if(requestCode==2&&resultCode==2){
			imageView.setBackgroundResource(R.drawable.tag_weizhi);
			try {
				jsonObject.put("type", 1);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException onActivityResult 1: "+e);
				e.printStackTrace();
			}
		}else if(resultCode!=REQUEST_CODE_ERROR && data!=null){
			try {
				jsonObject.put("type", 0);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException onActivityResult 0: "+e);
				e.printStackTrace();
			}
		}else{
			return;
		}
		// The chosen text arrives in the hotWorld extra and is both shown on the tag view and
		// stored as its content.
		String text = data.getStringExtra("hotWorld");
		TextView textView = (TextView)view.findViewById(R.id.tagSureText);
		textView.setText(text);
		try {
			jsonObject.put("content", text);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException onActivityResult"+e);
			e.printStackTrace();
		}
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// The count includes the new tag, so tags stack downward from the first at
		// topMargin 120 to the fifth at 600.
		int count = jsonArray.length()+1;
		// Past five tags, the entry is not put in jsonArray and its view is not
		// added to the layout.
		if(count <= 5){
			frameParams.leftMargin= LEFT_MATGIN;
			frameParams.topMargin = count*TOP_MATGIN;
			frameLayout.addView(view, frameParams);
			// The array holds this same object, so the coordinate put below and later drag updates
			// show up in jsonArray.
			jsonArray.put(jsonObject);
			JSONObject Coordinate = new JSONObject();
			try {
				// Stored as fractions of the bitmap size: on an 800 by 1200 bitmap the second tag
				// gets x = 160/800 = 0.2 and y = 240/1200 = 0.2.
				Coordinate.put("x", LEFT_MATGIN/(float)bitmap.getWidth());
				Coordinate.put("y", count*TOP_MATGIN/(float)bitmap.getHeight());
				jsonObject.put("coordinate", Coordinate);
			} catch (JSONException e) {
				Log.e(TAG, "JSONException onActivityResult 2: "+e);
				e.printStackTrace();
			}
		}else{
			String str = getResources().getString(R.string.tag_number);
			Toast.makeText(ImageTagActivity.this, str, Toast.LENGTH_SHORT).show();
		}
		view.setOnTouchListener(new TouchListener(view,jsonObject));
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Drags one tag view and keeps its JSON coordinate in step. The view and its JSON object are
	 * fixed when the listener is created.
	 */
	private final class TouchListener implements View.OnTouchListener{
		private int startX;
		private int startY;
		private int startX1;
		private int startY1;
		private View view;
		private JSONObject jsonObject;
		
		public TouchListener(View view,JSONObject jsonObject) {
			this.view = view;
			this.jsonObject = jsonObject;
		}
		
		/**
		 * getX,getY是相对控件的坐标，getRawX,getRawY是相对屏幕的坐标
		 * left,top,right,bottom是控件相对父布局的位置
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(null == event) return true;
			int key = event.getAction();
			switch (key) {
			case MotionEvent.ACTION_DOWN:
				// View-relative points drive the move deltas, while raw screen points later decide
				// whether the gesture was a tap.
				startX = (int) event.getX();
				startX1 = (int) event.getRawX();
				startY = (int) event.getY();
				startY1 = (int) event.getRawY();
				break;
	
			case MotionEvent.ACTION_MOVE:
				int newX = (int) event.getX();
				int newY = (int) event.getY();
				// getX is measured from the view, which moves with the finger, so dx is the shift
				// that keeps the first touched point under the finger.
				int dx = newX - startX;
				int dy = newY -startY;
				int l = view.getLeft();
				int t = view.getTop();
				int r = view.getRight();
				int b = view.getBottom();
				// The last dragged position lives in activity fields shared by all tags; the
				// cancel button of the delete dialog restores the tag's own margins instead.
				left1 = dx + l;
				top1 = dy + t;
				// layout moves the view only until the next layout pass, so ACTION_UP writes
				// margins to make the position last.
				view.layout(dx+l, dy+t, r+dx, b+dy);
				break;
				
			case MotionEvent.ACTION_UP:
				float afterX = event.getRawX();
				float afterY = event.getRawY();
				// a tap without movement asks to delete the tag
				if(Math.abs(afterX-startX1) < 10 && Math.abs(afterY-startY1) < 10){
					showDiag(view,jsonObject);
				}else{
					// An edge clamp applies only when the other axis is strictly inside its range,
					// and the four corner checks below handle both axes out of range. For an 800
					// pixel wide image and a 200 pixel wide tag, left1 650 with top1 -5 skips the
					// edge rules, and the top-right corner rule sets 600 and 0.
					if(left1 < 0 && top1 > 0 && top1 < imageHeight-view.getHeight()){
						left1 = 0;
					}
					if(left1 > imageWidth-view.getWidth() && top1 > 0 && top1 < imageHeight-view.getHeight()){
						left1 = imageWidth-view.getWidth();
					}
					if(top1 <0 && left1 >0 && left1 < imageWidth-view.getWidth()){
						top1 = 0;
					}
					if(top1 > imageHeight-view.getHeight() && left1 >0 && left1 < imageWidth-view.getWidth()){
						top1 = imageHeight-view.getHeight();
					}
					if(left1 < 0 && top1 < 0){
						left1 = 0;
						top1 = 0;
					}
					if(left1 < 0 && top1 > imageHeight-view.getHeight()){
						left1 = 0;
						top1 = imageHeight - view.getHeight();
					}
					if(left1 > imageWidth-view.getWidth() && top1 < 0){
						left1 = imageWidth - view.getWidth();
						top1 = 0;
					}
					if(left1 > imageWidth-view.getWidth() && top1 > imageHeight-view.getHeight()){
						left1 = imageWidth - view.getWidth();
						top1 = imageHeight - view.getHeight();
					}
					FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					fParams.leftMargin = left1;
					fParams.topMargin = top1;
					view.setLayoutParams(fParams);
					// Scaled like the initial coordinate, so the receiver always gets fractions of
					// the bitmap size.
					float x = left1/(float)bitmap.getWidth();
					float y = top1/(float)bitmap.getHeight();
					JSONObject Coordinate = new JSONObject();
					try {
						Coordinate.put("x", x);
						Coordinate.put("y", y);
						jsonObject.put("coordinate", Coordinate);
					} catch (JSONException e) {
						Log.e(TAG, "JSONException onTouch: "+e);
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	}
	
	/**
	 * Asks before deleting a tag, and cancel keeps it in place.
	 */
	private void showDiag(final View view,final JSONObject jsonObject){
		String message = getResources().getString(R.string.delete_make_sure);
		String ok = getResources().getString(R.string.delete_ok);
		String exit = getResources().getString(R.string.delete_exit);
		ContextThemeWrapper holoContext = new ContextThemeWrapper(ImageTagActivity.this,R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(holoContext);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds the list without this tag. JSONObject inherits equals from Object, so
				// only this exact instance is dropped, even if another tag has the same text.
				JSONArray js = new JSONArray();
				frameLayout.removeView(view);
				int count = jsonArray.length();
				for(int i = 0;i<count;i++){
					try {
						JSONObject json = jsonArray.getJSONObject(i);
						if(!json.equals(jsonObject)){
							js.put(json);
						}
					} catch (JSONException e) {
						Log.e(TAG, "JSONException showDiag:"+e);
						e.printStackTrace();
					}
				}
				jsonArray = js;
				
			}
		});
		builder.setNegativeButton(exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// setLayoutParams requests a new layout, which puts the view back at its stored
				// margins and drops any small shift view.layout made during the tap.
				FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				FrameLayout.LayoutParams oldParams = (FrameLayout.LayoutParams)view.getLayoutParams();
				fParams.leftMargin = oldParams.leftMargin;
				fParams.topMargin = oldParams.topMargin;
				view.setLayoutParams(fParams);
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared bitmap and tag list on every exit, including after complete, and
		// unregisters key 202.
		SaveBitmap.getInstance().releaseBitmap();
		jsonArray = null;
		ViewManager.getInstance().destoryActivity(202, ImageTagActivity.this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first, and the bitmap and shared copy are then released as
		// with the back button in click.
		super.onBackPressed();
		if(bitmap!=null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
			System.gc();
		}
		SaveBitmap.getInstance().releaseBitmap();
		jsonArray = null;
	}
	
}
