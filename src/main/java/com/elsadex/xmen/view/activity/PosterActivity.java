/*
 * Lists a user's posts in pages of 10, fetched from the person service. The offset is always the
 * current size of the shared list, which each page is appended to. A scroll listener in armed
 * state requests the next page when the list nears its end and disarms itself first. The callback
 * then installs a new listener based on the reported total. Whether the viewed user is the
 * logged-in one selects the adapter mode, and leaving the screen sets RESULT_OK.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.PosterAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PosterActivity extends MyActivity {
	
	/**
	 * Key used to register and release this activity with ViewManager.
	 */
	private static final int ACTIVITY_POSTER = 9254;

	private TextView textTitle;
	
	private TextView textHide;
	
	private CustomListView listView;
	
	private LinearLayout.LayoutParams params;
	
	private PosterAdapter adapter;
	
	private String userId;
	
	private String customerId;
	
	/**
	 * Accumulates every loaded page; its size is the offset for the next request.
	 */
	private List<GoodsBean> list = new ArrayList<GoodsBean>();
	
	/**
	 * -1 until a non-empty page reports a total, and reset by refresh.
	 */
	private int totalLength = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_POSTER, this);
		this.setContentView(R.layout.activity_poster);
		initCrotrol();
	}
	
	private void initCrotrol() {
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textHide = (TextView) findViewById(R.id.tvRegister);
		listView = (CustomListView) findViewById(R.id.listView);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(params);
		// Starts with no data; setData receives the list after the first response.
		adapter = new PosterAdapter(this, null);
		listView.setAdapter(adapter);
		setData();
	}
	
	private void setData() {
		textTitle.setText(R.string.dialog_post);
		textHide.setVisibility(View.GONE);
		Map<String,Object> map =  LoginInfoManage.getInstance().getUserInfo();
		if (map != null) {
			// String concatenation turns a missing id into the text "null".
			userId = map.get("id") + "";
		}
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				customerId = bundle.getString("userId");
				// Mode 0 when viewing one's own posts, and 1 otherwise, including when no
				// customerId was passed.
				if (customerId != null && customerId.equals(userId)) {
					adapter.setIsOwnPager(0);
				}else{
					adapter.setIsOwnPager(1);
				}
			}
		}
		loadMore(list);
	}
	
	/**
	 * 加载更多
	 * @param list
	 */
	private void loadMore(List<GoodsBean> list) {
		if (list != null) {
			XMenModel.getInstance().getPersonService().
			getHomePagerPostList(userId, customerId, list.size(),10, new CallbackListener() {
				
				@Override
				public void onError(String error) {
					Toast.makeText(PosterActivity.this, error, Toast.LENGTH_SHORT).show();
					// Installs an armed listener so that a later scroll retries the failed page.
					listView.setOnScrollListener(new OnScrollListView(1, list));
				}
				
				@Override
				public void onCallback(Object result) {
					List<GoodsBean> listGoods = (List<GoodsBean>) result;
					if (listGoods != null) {
						list.addAll(listGoods);
					}
					// The adapter is given the same list reference every time, then redrawn.
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					// A null or empty page installs no new listener, and the one that fired is
					// already disarmed, so paging stops until refresh.
					if (listGoods != null && listGoods.size() > 0) {
						// The total is read from the first item; a positive total re-arms paging,
						// otherwise a disarmed listener is installed.
						totalLength = listGoods.get(0).getTotalCount();
						if (totalLength > 0) {
							listView.setOnScrollListener(new OnScrollListView(1, list));
						}else{
							listView.setOnScrollListener(new OnScrollListView(0,null));
						}
					}
				}
			});
		}
	}
	
	
	/**
	 * 监听滚动条
	 *
	 */
	private final class OnScrollListView implements AbsListView.OnScrollListener {
		
		/**
		 * 1 means armed and 0 means disarmed.
		 */
		private int type;
		
		private List<GoodsBean> list; 
		
		public OnScrollListView(int type,List<GoodsBean> list) {
			this.type = type;
			this.list = list;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Integer.valueOf("10") / 2 is 5, so loading starts when the last visible row is
				// within 5 of the end. Example: with count 20, a last visible position of 15
				// qualifies.
				if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10") / 2) {
						if (type == 1) {
							// Disarms before the request so repeated idle events cannot issue
							// duplicate loads while one is pending.
							type = 0;
							loadMore(list);
						}
				}
				break;
			default:
				break;
		}
		}
	}
	
	/**
	 * 刷新列表
	 */
	public void refresh(){
		// Clearing the list resets the offset to 0 and rebuilds from the first page.
		list.clear();
		totalLength = -1;
		loadMore(list);
	}
	
	public void click(View view) {
		if (view != null) {
			int key = view.getId();
			// Only the back control is handled; it finishes with RESULT_OK.
			switch (key) {
			case R.id.login_back:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK, the same as the back control.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_POSTER, this);
	}

	
}
