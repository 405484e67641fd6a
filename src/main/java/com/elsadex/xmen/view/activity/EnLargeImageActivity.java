/*
 * Shows one image enlarged to a square as wide as the screen, loaded from the path in the
 * launching intent's extras, and closes when the image is tapped. onCreate registers the activity
 * with ViewManager, inflates the layout, then runs initCrotrol before setData, because setData
 * uses the width, layout params and ImageView that initCrotrol prepares; onDestroy removes the
 * registration under the same key.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class EnLargeImageActivity extends MyActivity {
	private LinearLayout.LayoutParams params;
	private DisplayImageOptions options;//图片配置
	private Bitmap bitmap;
	private ImageView imageLarge;
	private int screenWidth;
	/**
	 * Key under which this screen is added to and removed from ViewManager; onCreate and onDestroy
	 * must use the same value.
	 */
	private static int ENLARGE_IMAGE_ACTIVITY = 901;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ENLARGE_IMAGE_ACTIVITY, this);
		setContentView(R.layout.enlarge_image);
		initCrotrol();
		setData();
	}

	private void initCrotrol(){
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);  
        Display display = windowManager.getDefaultDisplay(); 
        // Both sides of the layout params come from the display width, so on a 1080-pixel-wide
        // screen the image view becomes 1080 by 1080.
        screenWidth =  display.getWidth() ; 
		params = new LayoutParams(screenWidth, screenWidth);
		imageLarge = (ImageView) this.findViewById(R.id.imageLarge);
		options = ImageLoaderHelper.getDisplayImageOptions();
	}	

	private void setData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String headerPath = bundle.getString("headerPath");
		int type = bundle.getInt("type");//0是头像，1是动态图片
		// Both known types get the square params, but only type 0 also passes the screen width as
		// the target size to the loader; any other type loads nothing, though the tap-to-close
		// listener is still attached.
		switch (type) {
		case 0:	
			imageLarge.setLayoutParams(params);
			ImageLoaderHelper.setImageWithImagePath(headerPath, imageLarge, this,screenWidth,screenWidth);
			break;
		case 1:
			imageLarge.setLayoutParams(params);
			ImageLoaderHelper.setImageWithImagePath(headerPath, imageLarge, this);
			break;
			
		default:
			break;
		}
		imageLarge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EnLargeImageActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(ENLARGE_IMAGE_ACTIVITY, this);
		// Recycles the bitmap only when it is set and not already recycled, then drops the
		// reference.
		if((bitmap != null) && !(bitmap.isRecycled())){
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
