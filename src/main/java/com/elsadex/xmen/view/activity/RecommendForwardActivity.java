/*
 * Shows the finished recommendation: the recommended customer from the "list" extra with the
 * written text, the signed-in user's name, and a published post from "listOne" with its first
 * image and text. Half a second after setup it runs ShareUtil with the post's details and builds a
 * full-screen popup. The popup is shown another half second later unless the screen is finishing.
 * The finish button opens PersonalHomepagerActivity with the customer, and onResume dismisses any
 * popup still open.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ShareUtil;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

public class RecommendForwardActivity extends MyActivity {

	/**
	 * Key used to register with ViewManager in onCreate and unregister in onDestroy.
	 */
	private static final int ACTIVITY_RECOMMENDFORWARD = 459;
	
	private int userId;
	
	
	private TextView textBack,textTitle,textHide;
	private LinearLayout linearBack;
	/**
	 * Null until the delayed setup in setData runs, which is why onResume checks it.
	 */
	private PopupWindow popupWindow;
	private ImageView imageIcon;
	private ImageView imagePicture;
	private TextView textUserName;
	private RatingBar ratingBar;
	
	private PostInfo postInfo;
	
	private TextView textContent;
	private TextView textRecomendName;
	private TextView textPublishContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_RECOMMENDFORWARD, this);
		setContentView(R.layout.activity_recommendforward);
		initCrotrol();
	}
	
	private void initCrotrol() {
		textBack = (TextView)findViewById(R.id.tvCancel);
		linearBack = (LinearLayout)findViewById(R.id.login_back);
		textTitle = (TextView)findViewById(R.id.tvTitle);
		textHide = (TextView)findViewById(R.id.tvRegister);
		
		imageIcon = (ImageView)findViewById(R.id.recommend_icon);
		textUserName = (TextView)findViewById(R.id.recommend_name);
		ratingBar = (RatingBar)findViewById(R.id.recommend_rating);
		textContent = (TextView)findViewById(R.id.recommend_text);
		textRecomendName = (TextView)findViewById(R.id.recommend_names);
		imagePicture = (ImageView)findViewById(R.id.recommend_images);
		textPublishContent = (TextView)findViewById(R.id.recommend_content);
		
		
		setData();
	}
	
	private void setData() {
		textBack.setVisibility(8);
		linearBack.setVisibility(0);
		// The right-hand header text is reused as the finish button handled in click().
		textHide.setText(R.string.finish);
		
		
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		String userName = "";
		if(map != null) {
			userName  = (String)map.get("username");
			// The id is turned into text before parsing, so the map may hold it as a number or as
			// a string.
			userId = Integer.parseInt("" + map.get("id"));
		}
		
		textRecomendName.setText(userName);
		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				int tag = bundle.getInt("tag",0);
				
				postInfo = (PostInfo)bundle.getSerializable("list");
				String nickName = postInfo.getUserName();
				String imagePath = postInfo.getHeaderPath();
				String content = postInfo.getPosterContent();
				String starNumber = postInfo.getStarNumber();
				
				textUserName.setText(nickName);
				if(imagePath != null) {
					ImageLoaderHelper.setImageWithBigDataId(imagePath, imageIcon, this);
				} 
				String recommend = getResources().getString(R.string.main_recommend);
				textTitle.setText(recommend + nickName);
				// Tag 5, from RecommendActivity's share path, and tag 0, the default when no tag
				// was put as in RecommendGoodsActiivty, show the text the user wrote; any other
				// tag shows the post's own content.
				if(tag == 5 || tag == 0) {
					content = postInfo.getContent();
				}
				textContent.setText(content);
				
				//设置星级
				if(starNumber == null || starNumber.equals("null")) {
					// Null or the literal "null" becomes "0", so Float.parseFloat gets a number.
					starNumber = "0";
				}
				
				ratingBar.setRating(Float.parseFloat(starNumber));
				

				PostInfo postInfoOne = (PostInfo)bundle.getSerializable("listOne");
				int posterId = postInfoOne.getPosterId();
				String pictureImagePath = postInfoOne.getSourceImage();
				String sellContent = postInfoOne.getPosterContent();
				String sellUserName = postInfoOne.getUserName();
				
				String[] pictureImage;
				String sharePicturePath = null;
				// Image paths are joined by ";" and only the first is shown and shared; for
				// example "a.jpg" from "a.jpg;b.jpg".
				if(pictureImagePath != null) {
					 pictureImage = pictureImagePath.split(";");
					if(pictureImage != null) {
						sharePicturePath = pictureImage[0];
						if(sharePicturePath != null) {
							ImageLoaderHelper.setImageWithBigDataId(sharePicturePath, imagePicture, this);
						} 
					} 
				} 
				textPublishContent.setText(sellContent);

				// This text goes to ShareUtil together with the post id, the user id, the post
				// text, the first image and the poster's name; the other arguments are passed
				// exactly as written.
				String jiaGe = getResources().getString(R.string.sell);

				final ShareUtil share = new ShareUtil(this, posterId, "" + userId, sellContent,
						sharePicturePath, sellUserName, 0, null, null, null, jiaGe, 4, null);
				
				Handler handler = new Handler();
				// Sharing and popup setup wait 500 ms after setData, and the popup waits 500 ms
				// more, so it appears about a second after the screen is built.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						share.share();
						initPopupWindow();
					}
				}, 500);
			} 
		} 
	}
	
	private void initPopupWindow() {
		View popView = getLayoutInflater().inflate(R.layout.popup_recomend_image, null);
		popupWindow = new PopupWindow(popView);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		
		// Outside-touchable together with a background drawable lets taps outside close the popup;
		// a tap on the popup's own view also closes it.
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Not on a screen that was left before the delay ended.
				if (!isFinishing()) {
					popupWindow.showAsDropDown(findViewById(R.id.recomend_login), 0, 0);
				}
			}
		}, 500);
	}
	
	
	/**activity的点击事件*/
	public void click(View v) {
		//如果v不为空
		if(v != null) {
			int id = v.getId();
			switch(id) {
			    case R.id.tvRegister://完成
			    	Intent intent = new Intent(this,PersonalHomepagerActivity.class);
			    	// If a PersonalHomepagerActivity is already in the task,
			    	// FLAG_ACTIVITY_CLEAR_TOP closes the screens above it before the customer is
			    	// delivered.
			    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putSerializable("list", postInfo);
					intent.putExtras(bundle);
					startActivity(intent);
			    	break;
			    case R.id.login_back:
			    	finish();
		    	break;			
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_RECOMMENDFORWARD, this);
	}
	
	@Override
	public void onResume() {
		// Dismisses the popup whenever the screen returns to the foreground, before the normal
		// resume work.
		if(popupWindow != null) {
			popupWindow.dismiss();
		} 
		super.onResume();
	}
}
