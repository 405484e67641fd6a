/*
 * Shows the recommended contents for one customer in a list that loads more pages as the user
 * scrolls. The customer id comes from the "id" extra of the starting intent, and the first page is
 * requested as soon as it is read. Each request asks the person service for 10 items starting at
 * the current list size and appends the result, while the loading flag keeps requests from
 * overlapping. Both the header back button and the system back key return RESULT_OK to the caller.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.AllRecommendAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部推荐
 * 
 *
 */
public class AllRecommendActivity extends MyActivity {
	/** 全部推荐 **/
	private static final int ACTIVITY_ALLRECOMMEND = 845;
	/** 隐藏 **/
	private TextView textHide;
	/** 标题 **/
	private TextView textTitle;
	/** list **/
	private ListView listView;
	/** 推荐信息列表 **/
	private List<ContentInfo> list = new ArrayList<ContentInfo>();
	/** 推荐列表适配器 **/
	private AllRecommendAdapter adapter;

	private String customerId;

	/** 是否正在加载 **/
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewManager.getInstance().addActivity(ACTIVITY_ALLRECOMMEND, this);
		setContentView(R.layout.allrecommend_activity);

		initCrotrol();
	}

	/**
	 * 控件处理
	 */
	private void initCrotrol() {
		textHide = (TextView) findViewById(R.id.tvRegister);
		textTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (ListView) findViewById(R.id.list);
		// The adapter is given the same list instance that recommendContent appends to.
		adapter = new AllRecommendAdapter(list, this);
		listView.setAdapter(adapter);
		/* 设置内容 */
		setData();

		listView.setOnScrollListener(new OnScrollListView());

	}

	/**
	 * 设置内容
	 */
	private void setData() {
		textHide.setVisibility(View.GONE);
		textTitle.setText(R.string.all_recommend);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Without extras no id is read and no request is made here.
				customerId = bundle.getString("id");
				recommendContent();
			}
		}
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void click(View v) {
		if (v != null) {
			int id = v.getId();
			switch (id) {
			case R.id.login_back:

				setResult(Activity.RESULT_OK);
				finish();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 推荐商品列表
	 */
	public void recommendContent() {
		if (list != null && !loading) {
			loading = true;
			// The offset is the number of items already shown and the page size is 10, so the
			// third request asks for items from offset 20.
			XMenModel.getInstance().getPersonService().recommendContent(customerId, list.size(), 10, new CallbackListener() {

				@Override
				public void onError(String error) {
					loading = false;
					Toast.makeText(AllRecommendActivity.this, error, Toast.LENGTH_SHORT).show();
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(Object content) {
					loading = false;
					List<ContentInfo> contentList = (List<ContentInfo>) content;
					// Items are appended, never replaced. setData receives the same list before
					// the adapter is told to redraw.
					list.addAll(contentList);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}

			});
		}
	}

	/**
	 * 回退键
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(ACTIVITY_ALLRECOMMEND, this);
		super.onDestroy();
	}

	/**
	 * 监听器
	 * 
	 *
	 */
	private final class OnScrollListView implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Integer.valueOf("10") / 2 is 5, so a stop with the last visible row at or past
				// count minus 5 requests the next page. For example, with 20 rows loaded, stopping
				// with row 15 visible triggers a load.
				if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10") / 2) {
					recommendContent();
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	}
}
