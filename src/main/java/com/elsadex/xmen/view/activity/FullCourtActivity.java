/*
 * Lists the user's coupons of kind 2, which the code's comment marks as all-member coupons,
 * through FullCourtAdapter and offers a button that opens CouponDetailsActivity to create one.
 * initCrotrol binds the views and reads the optional flag extra before calling setData, because
 * the list callback checks that flag. setData reads the user id and attaches an adapter with no
 * data, then dataSource requests the list and pushes a non-empty result into the adapter. When the
 * result is empty and flag is 1, the screen opens the creation screen and closes itself instead.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.FullCourtAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.List;
import java.util.Map;

public class FullCourtActivity extends MyActivity {
	private TextView textTitle,textHide;
	private Button buttonAdd;
	private ListView listView;
	private FullCourtAdapter adapter;
	private String userId;
	private static final int ACTIVITY_FULL_COURT = 9943;
	private int flag = 0;//1：没有优惠券时跳转到添加界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_FULL_COURT, this);
		setContentView(R.layout.activity_selects_conpous);
		initCrotrol();
	}

	private void initCrotrol(){
		textTitle = (TextView) this.findViewById(R.id.tvTitle);
		textHide = (TextView) this.findViewById(R.id.tvRegister);//隐藏
		listView = (ListView) this.findViewById(R.id.selects_listview);
		buttonAdd = (Button) findViewById(R.id.select_add_new);
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// Defaults to 0 when absent, which keeps this screen open on an empty list.
				flag = bundle.getInt("flag", 0);
			}
		}
		setData();
	}

	private void setData(){
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		// Without stored login info userId stays null and is sent with the request as is.
		if(map!=null)
			userId = ""+map.get("id");
		buttonAdd.setText(R.string.add_all_rela);//添加全员
		textTitle.setText(R.string.all_rela);
		textHide.setVisibility(View.GONE);
		// Created with null data, so the list is blank until the callback supplies coupons.
		adapter = new FullCourtAdapter(null,this);
		listView.setAdapter(adapter);
		dataSource();
	}

	//全员：2
	private void dataSource(){
		XMenModel.getInstance().getCommentService().couponsList(userId,2,new CallbackListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object o) {
				List<CouponsInfo> list = (List<CouponsInfo>) o;
				// A null or empty result with flag 1 redirects to creation; with any other flag
				// the list simply stays blank.
				if((list == null) || (list.size() == 0)){
					if(flag == 1){//没有优惠券跳转
						Intent intentPostage = new Intent(FullCourtActivity.this,CouponDetailsActivity.class);
						Bundle bundlePostage = new Bundle();
						// Flag 3 with an empty postId matches the extras the add button sends, so
						// both paths open CouponDetailsActivity the same way.
						bundlePostage.putInt("flag", 3);
						bundlePostage.putString("postId", "");
						intentPostage.putExtras(bundlePostage);
						FullCourtActivity.this.startActivity(intentPostage);
						finish();
					}
					return;
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(String error) {
				// An error only shows the message; the adapter keeps whatever data it already had.
				Toast.makeText(FullCourtActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public void click(View v){
		if(null != v){
			int key = v.getId();
			switch (key) {
			case R.id.login_back:
				finish();
				break;
			case R.id.select_add_new://添加优惠券
				// Unlike the empty-list redirect, this path keeps the list screen open beneath the
				// new one.
				Intent intentPostage = new Intent(FullCourtActivity.this,CouponDetailsActivity.class);
				Bundle bundlePostage = new Bundle();
				bundlePostage.putInt("flag", 3);
				bundlePostage.putString("postId", "");
				intentPostage.putExtras(bundlePostage);
				this.startActivity(intentPostage);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_FULL_COURT, this);
	}
}
