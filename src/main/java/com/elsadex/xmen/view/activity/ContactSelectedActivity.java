/*
 * Lists the current user's contacts page by page and returns the one the user taps to the
 * launching screen. setData reads the user id from LoginInfoManage and calls setContactList, which
 * asks the comment service for up to 10 entries starting at the current list size and appends them
 * to the shared list. Each non-empty page installs a fresh OnScrollListView that fetches the next
 * page once, when scrolling stops near the end; an empty page or an error installs one that never
 * fetches again. Tapping a row sends the matching GoodsBean back under "postInfo" with result code
 * 105.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.ContactSelectedAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择联系人
 * 
 * 
 */
public class ContactSelectedActivity extends MyActivity {

	private ListView listView;
	/**
	 * Grows as pages arrive; the adapter, the scroll listener and OnItemClickListView all use this
	 * one instance, so row positions index into it directly.
	 */
	private List<GoodsBean> list;
	private ContactSelectedAdapter adapter;

	private TextView back;
	private TextView title;
	private TextView hide;

	// 当前用户的ID
	private String userId;

	private static final int CONTACT_SELECT_ACTIVITY = 1241;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewManager.getInstance().addActivity(CONTACT_SELECT_ACTIVITY, this);

		setContentView(R.layout.contact_selected);

		initCrotrol();
		setData();
	}

	private void initCrotrol() {
		back = (TextView) findViewById(R.id.tvCancel);
		title = (TextView) findViewById(R.id.tvTitle);
		hide = (TextView) findViewById(R.id.tvRegister);

		list = new ArrayList<GoodsBean>();
		listView = (ListView) findViewById(R.id.list_contact);
		adapter = new ContactSelectedAdapter(this, null);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListView());
	}

	private void setData() {
		back.setText(R.string.back);
		title.setText(R.string.select_contact);
		hide.setVisibility(View.GONE);

		Map<String, Object> userMap = LoginInfoManage.getInstance().getUserInfo();
		if (userMap != null) {
			// Appending "" turns the map value into a String, whatever its type.
			userId = userMap.get("id") + "";
		}
		setContactList(list);
	}

	/**
	 * The offset is list.size(), so each call asks for the entries after those already shown; the
	 * page size is 10.
	 */
	private void setContactList(final List<GoodsBean> list) {

		if (list != null) {
			
			XMenModel.getInstance().getCommentService()
					.getContactSelect(userId, null, list.size(), Integer.parseInt("10"), new CallbackListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onCallback(Object obj) {
							List<GoodsBean> postInfo = (List<GoodsBean>) obj;

							list.addAll(postInfo);
							adapter.setData(list);
							adapter.notifyDataSetChanged();

							// The list handed to the new listener is the one just filled, so its
							// next request continues from the new size.
							if (postInfo != null && postInfo.size() > 0) {
								listView.setOnScrollListener(new OnScrollListView(1, list));
							} else {
								// A type-0 listener with no list ends paging, because its idle
								// check never passes.
								listView.setOnScrollListener(new OnScrollListView(0, null));
							}

						}

						@Override
						public void onError(String msg) {
							Toast.makeText(ContactSelectedActivity.this, msg, Toast.LENGTH_SHORT).show();
							listView.setOnScrollListener(new OnScrollListView(0, null));
						}
					});
		}
	}

	// 添加点击事件
	public void click(View view) {
		// Any view that calls this handler closes the screen without setting a result.
		ContactSelectedActivity.this.finish();
	}

	protected void onDestroy() {
		super.onDestroy();

		ViewManager.getInstance().destoryActivity(CONTACT_SELECT_ACTIVITY, this);
	}

	/**
	 * 点击条目事件
	 * 
	 * 
	 */
	private final class OnItemClickListView implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			GoodsBean goodsBean = list.get(position);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("postInfo", goodsBean);
			intent.putExtras(bundle);

			// The caller has to check for result code 105; the bundle carries the tapped row's
			// bean.
			ContactSelectedActivity.this.setResult(105, intent);
			ContactSelectedActivity.this.finish();
		}

	}

	/**
	 * 滚动监听
	 * 
	 * 
	 */
	private final class OnScrollListView implements AbsListView.OnScrollListener {

		/**
		 * 1 while this listener may still request a page, 0 once it has done so or paging is over.
		 */
		private int type;
		private List<GoodsBean> list;

		public OnScrollListView(int type, List<GoodsBean> list) {
			this.type = type;
			this.list = list;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// With page size 10 the threshold is count − 5: for 20 loaded rows the next page
				// loads when scrolling stops with row 15 or later visible. type is cleared first
				// so one listener fires at most one request; the callback installs the next
				// listener.
				if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10").intValue() / 2 && type == 1) {
					type = 0;
					setContactList(list);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Only scroll-state changes matter here, so per-frame scroll events are ignored.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
