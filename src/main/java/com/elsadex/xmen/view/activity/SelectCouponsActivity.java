/*
 * Lists the logged-in user's coupons, fetched from the comment service. Before the list goes to
 * SelectCouponsAdapter, each coupon is stamped with the post id from the intent's "postId" extra.
 * The add-new button opens BuildCouponsActivity with the same post id, and a returned result with
 * request code 369 and RESULT_OK reloads the list.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.SelectCouponsAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.List;
import java.util.Map;

/**
 * 选择优惠
 */
public class SelectCouponsActivity extends MyActivity {

	/**
	 * Key for the ViewManager registration made in onCreate and removed in onDestroy.
	 */
	private static final int ACTIVITY_SELECT_COUUPONS = 0x03df;
	
	private TextView textTitle, textHide;
	
	private ListView listView;
	
	private SelectCouponsAdapter adapter;
	
	private String userId, postId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 增加Activity
		ViewManager.getInstance().addActivity(ACTIVITY_SELECT_COUUPONS, this);
		
		setContentView(R.layout.activity_selects_conpous);
		initCrotrol();
	}
	
	/**
	 * 初始化控件
	 */
	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		
		listView = (ListView) findViewById(R.id.selects_listview);
		
		// Starts with no data; netWorkData fills it once the coupon list arrives.
		adapter = new SelectCouponsAdapter(this, null);
		listView.setAdapter(adapter);
		
		setData();
	}
	
	/**
	 * 设置数据
	 */
	private void setData() {
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null) {
			// userId stays null when no user is logged in, and is still sent with the request.
			userId = "" + map.get("id");
		}
		
		textTitle.setText(R.string.select_conpous);
		textHide.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// postId is null when the extra is absent, and that null is then copied onto every
				// coupon and passed to BuildCouponsActivity.
				postId = extras.getString("postId");
			}
		}
		
		netWorkData();
	}
	
	private void netWorkData() {
		XMenModel.getInstance().getCommentService()
			.couponsList(userId, 1, new CallbackListener() {
				
				@Override
				public void onError(String result) {
					Toast.makeText(SelectCouponsActivity.this, result, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				@SuppressWarnings("unchecked")
				public void onCallback(Object result) {
					List<CouponsInfo> listInfo = (List<CouponsInfo>) result;
					// A null or empty reply leaves the adapter as it was, so the list keeps its
					// previous rows.
					if (listInfo != null && listInfo.size() != 0) {
						int sizes = listInfo.size();
						
						for (int i = 0; i < sizes; i++) {
							CouponsInfo couponsInfo = listInfo.get(i);
							
							if (couponsInfo != null) {
								// Every non-null coupon carries the post id so the adapter rows
								// know which post they belong to.
								couponsInfo.setPosterId(postId);
							}
						}
						
						adapter.setData(listInfo);
						adapter.notifyDataSetChanged();
					}
				}
			});
	}
	
	public void click(View view) {
		if (view != null) {
			int id = view.getId();
			
			switch (id) {
			case R.id.login_back:
				finish();
				break;
			
			case R.id.select_add_new: // 新建
				Intent intent = new Intent(this, BuildCouponsActivity.class);
				// CLEAR_TOP makes an existing BuildCouponsActivity in the task come to the front,
				// with the activities above it closed, instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Bundle bundle = new Bundle();
				bundle.putString("postId", postId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 369 with RESULT_OK refetches the coupons; other results just go to the
		// superclass.
		if (requestCode == 369 && resultCode == Activity.RESULT_OK) {
			netWorkData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 销毁Activity
		ViewManager.getInstance().destoryActivity(ACTIVITY_SELECT_COUUPONS, this);
	}

}
