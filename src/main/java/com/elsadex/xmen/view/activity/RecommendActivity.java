/*
 * Lets the signed-in user write a recommendation about another customer, whose name, avatar and
 * star rating head the screen. The customer comes from the PostInfo extra "list". For tag 5 the
 * customer is instead fetched by post id through posterMessage, and message() fills the views once
 * it arrives. Tapping next submits the text through addRecommend. On success, the tag 5 path
 * forwards the fetched post straight to RecommendForwardActivity, while other tags first load the
 * customer's first published post in loadMore and forward with it. isLoading and the shared
 * progress dialog span the whole request chain.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ImageLoaderHelper;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendActivity extends MyActivity {

	/**
	 * Key under which this screen registers with ViewManager in onCreate and unregisters in
	 * onDestroy.
	 */
	private static final int ACTIVITY_RECOMMEND = 453;
	
	/**
	 * Set when a submit starts and cleared in either addRecommend callback, so taps on next while
	 * a request is running are ignored.
	 */
	private Boolean isLoading = false;
	private TextView textBack,textTitle;
	private LinearLayout linearBack;
	private TextView textHide;
	
	private String userId;
	private int customerId;
	
	private ImageView imageIcon;
	private TextView textUserName;
	private EditText editContent;
	
	private RatingBar ratingBar;
	private ScrollView scrollView;
	/**
	 * Customer being recommended; message() reads its id, name, avatar and stars from it.
	 */
	private PostInfo postInfo;
	/**
	 * Set only by posterMessage, and then to the same object as postInfo; the tag 5 branch of
	 * addRecommend forwards nothing while it is still null.
	 */
	private PostInfo postInfoWeb;
	/**
	 * Copied from the "tag" extra with default 0; the value 5 switches the loading, success and
	 * back paths.
	 */
	private int tag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_RECOMMEND, this);
		setContentView(R.layout.activity_recomend);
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
		editContent = (EditText)findViewById(R.id.recommend_edit);
		
		scrollView = (ScrollView)findViewById(R.id.recomend_scroll); 
		
		editContent.setOnFocusChangeListener(new OnFocuseEdit());
		scrollView.setOnTouchListener(new OnTouchScroll());
		setData();
	}
	
	private void setData() {
		// 8 is View.GONE and 0 is View.VISIBLE, so the cancel and register texts are hidden and
		// the back area is shown.
		textBack.setVisibility(8);
		linearBack.setVisibility(0);
		textHide.setVisibility(8);
		
		// Concatenation turns the stored id into text; a missing id becomes the string "null".
		userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				tag = bundle.getInt("tag",0);
				
				// For tag 5 only the poster id of this object is used, and posterMessage later
				// replaces the whole object.
				postInfo = (PostInfo)bundle.getSerializable("list");
				
				
				//分享来的
				if(tag == 5) {
					String postId = "" + postInfo.getPosterId();
					posterMessage(postId);
					// Passes the same number as ACTIVITY_RECOMMEND, the key this screen registered
					// under in onCreate.
					ViewManager.getInstance().destroryActiviy(453);
				}
				else {
					message();
				}
			} 
		} 
	}
	
	private void message() {
		// Kept in a field because addRecommend and loadMore both send it to the server.
		customerId = postInfo.getCustomerId();
		String userName = postInfo.getUserName();
		String imagePath = postInfo.getHeaderPath();
		String starNumber = postInfo.getStarNumber();
		
		
		textUserName.setText(userName);
		if(imagePath != null) {
			ImageLoaderHelper.setImageWithBigDataId(imagePath, imageIcon, this);
		} 
		String recommend = getResources().getString(R.string.main_recommend);
		textTitle.setText(recommend + userName);
		
		//设置星级
		if(starNumber == null || starNumber.equals("null")) {
			// A null value or the literal text "null" becomes "0", so Float.parseFloat always gets
			// a number here; for example "3.5" shows three and a half stars.
			starNumber = "0";
		}
		
		ratingBar.setRating(Float.parseFloat(starNumber));
	}
	
	/**activity的点击事件*/
	public void click(View v) {
		//如果v不为空
		
		
		if(v != null) {
			int id = v.getId();
			switch(id) {
			    case R.id.recommend_next://下一步
				    String content = editContent.getText().toString();
				    // Text made only of spaces fails the trim check and shows the toast instead of
				    // sending a request.
				    if(content != null && content.length() != 0 && content.trim().length() != 0) {
				    	if(isLoading == false) {
				    		isLoading = true;
				    		// The dialog opened here is closed by whichever callback ends the
				    		// chain, in addRecommend or in loadMore.
				    		ProgressDialogManager.getInstance().startProgressDialog(this, "");
				    		addRecommend(content);
				    	}
				    } else {
				    	String notContent = getResources().getString(R.string.input_recommend_content);
				    	Toast.makeText(this, notContent, Toast.LENGTH_SHORT).show();
				    }
				    break;
			    case R.id.login_back://返回
					// With tag 5, back opens ShowPublishInfoActivity before this screen closes.
					if(tag == 5) {
						Intent intent = new Intent(this, ShowPublishInfoActivity.class);
						startActivity(intent);
					} 
					finish();
		    	break;			
			}
		}
	}
	
	/**根据帖子ID获取帖子信息*/
	private void posterMessage(String posterId) {
		// Looks up one post by id for the current user. A non-empty result stores its first item
		// in both postInfo and postInfoWeb and fills the views through message(). An empty result
		// leaves the screen without customer data.
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		XMenModel.getInstance().getPersonService().searchContent(userId + "", posterId,
				new CallbackListener() {
	
					@Override
					public void onError(String error) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						Toast.makeText(RecommendActivity.this, error, Toast.LENGTH_SHORT).show();
					}
	
					@Override
					public void onCallback(Object obj) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						List<PostInfo> list = (List<PostInfo>)obj;
						if(list != null && list.size() != 0) {
							postInfo = list.get(0);
							postInfoWeb = list.get(0);
							message();
						} else {
							ProgressDialogManager.getInstance().stopProgressDialog();
						}
					}
				});
	}
	
	/**添加推荐*/
	private void addRecommend(final String content) {
		// Sends the recommendation for customerId. Success with tag 5 goes straight to the forward
		// screen; any other tag hands off to loadMore, which keeps the dialog open until its own
		// callback.
		XMenModel.getInstance().getPersonService().addRecommend(userId, customerId + "", content, new CallbackListener() {
			
			@Override
			public void onError(String error) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				isLoading = false;
				Toast.makeText(RecommendActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCallback(Object obj) {
				isLoading = false;
				
				switch(tag) {
				   case 5:
					   if(postInfoWeb == null) {
						   ProgressDialogManager.getInstance().stopProgressDialog();
						   break;
					   }
					   Intent intent = new Intent(RecommendActivity.this, RecommendForwardActivity.class);
		    			Bundle bundle = new Bundle();
		    			// postInfoWeb and postInfo hold the same object here, so the typed text
		    			// travels under both "list" and "listOne".
		    			postInfoWeb.setContent(content);
		    			bundle.putSerializable("listOne", postInfo);
		    			bundle.putSerializable("list", postInfoWeb);
		    			bundle.putInt("tag", tag);
		    			intent.putExtras(bundle);
		    			startActivity(intent);
		    			ProgressDialogManager.getInstance().stopProgressDialog();
					break;
				default:
					loadMore(content);					
					break;
				}
			}
		});
	}
	
	/**获取货品信息*/
	private void loadMore(final String content) {
		// Requests the customer's published posts from offset "0", ten at a time, with no post id.
		// Only the first result is used, sent as "listOne" next to the recommended customer under
		// "list".
		String loadNumber = "0"; 
		
		String counts = "" + 10;
		XMenModel.getInstance().getPersonService().getPersonPublish(customerId + "", loadNumber, counts, null, new CallbackListener() {
			
			@Override
			public void onError(String error) {
				Toast.makeText(RecommendActivity.this, error, Toast.LENGTH_SHORT).show();
				ProgressDialogManager.getInstance().stopProgressDialog();
			}
			
			@Override
			public void onCallback(Object obj) {
				List<PostInfo> list = (List<PostInfo>)obj;
				
				// Navigation happens only for a non-empty result; otherwise the dialog closes and
				// the user stays on this screen.
				if(list != null && (list == null || list.size() != 0)) {
					postInfo.setContent(content);
	    			Intent intent = new Intent(RecommendActivity.this, RecommendForwardActivity.class);
	    			Bundle bundle = new Bundle();
	    			bundle.putSerializable("listOne", list.get(0));
	    			bundle.putSerializable("list", postInfo);
	    			bundle.putInt("tag", tag);
	    			intent.putExtras(bundle);
	    			startActivity(intent);		
	    			ProgressDialogManager.getInstance().stopProgressDialog();
				} else {
					ProgressDialogManager.getInstance().stopProgressDialog();
				}
				
			}
		});
	}
	
	/**显示软键盘*/
	private void showPan() {
		// Shows the keyboard for editContent 300 ms after the call; the timer cancels itself
		// inside its only task, so its thread ends after firing.
		final Timer time = new Timer();
		time.schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editContent, 0);
				time.cancel();
			}
		}, 300);
	}
	
	/**监听回退键*/
	@Override
	public void onBackPressed() {
		// Mirrors the back button in click(): tag 5 opens ShowPublishInfoActivity before the
		// screen closes.
		super.onBackPressed();
		if(tag == 5) {
			Intent intent = new Intent(this, ShowPublishInfoActivity.class);
			startActivity(intent);
		} 
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_RECOMMEND, this);
	}
	
	
	/**获取焦点*/
	private final class OnFocuseEdit implements View.OnFocusChangeListener {

		/**
		 * Clears the hint once the field gains focus; losing focus does not restore it.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				editContent.setHint("");
			} 
		}
	}
	
	private final class OnTouchScroll implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// A touch-down anywhere on the scroll view focuses the text field and opens the
			// keyboard. Returning false leaves the event to the ScrollView, so scrolling still
			// works.
			switch(event.getAction()) {
			   case MotionEvent.ACTION_DOWN:
				   editContent.requestFocus();
				   showPan();
				   break;
			}
			
			return false;
		}
	}
}
