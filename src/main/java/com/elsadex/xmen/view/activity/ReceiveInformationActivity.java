/*
 * Shows a paged list of accept records for one post and loads more as the user scrolls near the
 * bottom. loadMore sends the current row count as offset, refreshSize as the page size, the post
 * id and firstPid. Its callback takes firstPid and the total count from the first returned record,
 * appends the page, and hands the list to the adapter. isLoading keeps requests from overlapping,
 * and posterLength stops paging once the list holds that many rows. A child result of 120/100
 * rebuilds the list through refresh, and 125/RESULT_OK passes RESULT_OK back and closes.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.UserAccept;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.AllReceiveInfoAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接受用户的信息会在这里跳转
 *
 */
public class ReceiveInformationActivity extends MyActivity {
	private ListView recevieInfoList;
	private LinearLayout linearBack;
	private RelativeLayout cancleRecevieInfoRl;
	private AllReceiveInfoAdapter adapter;
	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private List<UserAccept> listAccept = new ArrayList<UserAccept>();
	private String  userId,  userName;
	/**
	 * Null until a page arrives. It is sent with every request and cleared by refresh only when
	 * fewer than 10 rows were loaded.
	 */
	private String  firstPid = null;
	/**
	 * A posterLength of -1 means the total is unknown, so loadMore does not cap paging.
	 */
	private int  postId,  typess , posterLength = -1;
	/**
	 * Rows requested per call. It is widened only for a refresh reload and set back to "10" after
	 * each reply.
	 */
	private  String refreshSize = "10";
	/**
	 * Set before a request and cleared in both callbacks, so an error does not block later loads.
	 */
	private Boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewManager.getInstance().addActivity(1109, this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recevie_info);
		initCrotrol();
		setData();
	}

	private void initCrotrol() {
		recevieInfoList = (ListView) findViewById(R.id.recevieInfoList);
		cancleRecevieInfoRl = (RelativeLayout) findViewById(R.id.cancleRecevieInfoRl);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		linearBack.setOnClickListener(new OnClickCrotrol());
		recevieInfoList.setOnScrollListener(new OnScrollList());
	}

	private void setData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		//基本的用户信息保存
		postId = bundle.getInt("postId");
		userId = bundle.getString("owerId");
		typess = bundle.getInt("type");
		userName = bundle.getString("owerName");

		adapter  = new AllReceiveInfoAdapter(this, listAccept,userId, userName, typess,postId);
		recevieInfoList.setAdapter(adapter);
		loadMore();
	}

	/**
	 * 设置刷新，重新返回数据
	 */
	private void refresh() {
		// Example: with 25 rows loaded, refreshSize becomes "25" and firstPid is kept, so one
		// request reloads all 25 from offset 0. With 7 rows, firstPid is cleared and the first 10
		// are requested.
		if (listAccept == null || listAccept.size() == 0 || listAccept.size() < Integer.valueOf(10)) {
			firstPid = null;
			refreshSize = "10";
		} else {
			refreshSize = String.valueOf(listAccept.size());
		}
		listAccept = null;
		// A new list object. The adapter only receives it through setData in the next callback.
		listAccept = new ArrayList<UserAccept>();
		posterLength = -1;
		loadMore();
	}

	private void loadMore(){
		// Example: with posterLength 30 and 30 rows held, the call returns without a request.
		if (isLoading || (listAccept.size() >= posterLength && posterLength != -1)) {
			return;
		}
		isLoading = true;
		XMenModel.getInstance().getGetService().getAcceptInfomationList(String.valueOf(listAccept.size()), refreshSize, postId+"",firstPid , new CallbackListener() {
			@Override
			public void onError(String error) {
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				isLoading = false;
				ProgressDialogManager.getInstance().stopProgressDialog();
			}

			@Override
			public void onCallback(Object result) {
				isLoading = false;
				refreshSize = "10";
				List<UserAccept> user = (List<UserAccept>) result;
				//取出顶止评论位置的数目，用作信息存储判断
				if (user.size() > 0) {
					firstPid = user.get(0).getFristPid() + "";
					posterLength = user.get(0).getCommentLength();
				}
				int length = user.size();
				for (int i = 0; i < length; i++){
					listAccept.add(user.get(i));
				}
				// setData is needed as well as the notify, because refresh swaps listAccept for a
				// new object the adapter does not yet hold.
				adapter.setData(listAccept);
				adapter.notifyDataSetChanged();

			}
		});
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(1100, this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 120 && resultCode == 100){
			refresh();
		}else if(requestCode == 125 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}


	private final class OnClickCrotrol implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.login_back:
					ReceiveInformationActivity.this.finish();
					break;
			}
		}
	}

	/**
	 * 滑动到列表底部附近时加载更多数据
	 *
	 */
	private final class OnScrollList implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Integer.valueOf(10) / 2 is 5. Example: with 20 items, a load starts once
					// scrolling stops with the last visible index at 15 or more.
					if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf(10) / 2) {
						loadMore();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
