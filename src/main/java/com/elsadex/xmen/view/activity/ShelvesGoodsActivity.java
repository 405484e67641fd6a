/*
 * Shows an owner's goods list, loaded in pages of 10 through getOffLineGoodInfos and appended to
 * one growing list. setData reads ownerId from the intent and the login id from LoginInfoManage,
 * then tells the adapter whether the viewer owns the page before the first load. Each reply
 * installs a scroll listener that asks for the next page once scrolling stops near the end, but
 * only while the server flags more data. The loading flag is set before every request and cleared
 * in both callbacks so that requests do not overlap. The activity registers with ViewManager under
 * ACTIVITY_SHELVES_GOODS on create and removes itself on destroy.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.ShelvesGoodsAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShelvesGoodsActivity extends MyActivity {
	
	/**
	 * Holds every page loaded so far, and its size is the offset sent with the next request.
	 */
	private List<GoodsBean> list = new ArrayList<GoodsBean>();
	
	/**
	 * The same key must be passed to addActivity in onCreate and to destoryActivity in onDestroy.
	 */
	private static final int ACTIVITY_SHELVES_GOODS = 9354;
	
	private ShelvesGoodsAdapter adapter;
	
	private ListView listView;
	
	private TextView textTitle,textHide;
	
	//|登陆帐户ID|
	private String loginId;
	//|所有者ID|
	private String ownerId;
	
	/**
	 * True while a request is in flight, so the idle-scroll check does not fire a second request
	 * for the same offset.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_SHELVES_GOODS, this);
		this.setContentView(R.layout.activity_shelves_goods);
		this.initCrotrol();
	}

	private void initCrotrol() {
		this.textTitle = (TextView) this.findViewById(R.id.tvTitle);
		this.textHide = (TextView) this.findViewById(R.id.tvRegister);
		this.listView = (ListView) this.findViewById(R.id.list_view);
		// The adapter starts with no data and receives the accumulated list in onCallback.
		this.adapter = new ShelvesGoodsAdapter(this, null);
		this.setData();
	}

	private void setData() {
		this.textTitle.setText(R.string.goods_is_removes);
		this.textHide.setVisibility(View.GONE);
		this.listView.setAdapter(this.adapter);
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				this.ownerId = bundle.getString("ownerId");
			}
		}
		Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null) {
			// Concatenating with "" turns a missing id into the text "null" rather than a null
			// reference.
			this.loginId = map.get("id") + "";
		}
		// 0 marks the viewer's own page, and 1 is used otherwise, including when loginId or
		// ownerId is missing.
		if (this.loginId != null && this.loginId.equals(this.ownerId)) {
			this.adapter.setIsOwnPager(0);
		}else{
			this.adapter.setIsOwnPager(1);
		}
		this.loadData();
	}

	/**
	 * Clearing the list first makes the next request start at offset 0 instead of appending after
	 * the old items.
	 */
	public void refresh(){
		list.clear();
		this.loadData();
	}

	private void loadData() {
		if (this.list != null) {
			this.loading = true;
			// The offset is the current list size and the page size is 10, so after two full pages
			// the request starts at item 20.
			XMenModel.getInstance().getPublishService().getOffLineGoodInfos(this.loginId, this.ownerId, this.list.size(), 10, new CallbackListener() {
				
				@Override
				public void onError(String error) {
					ShelvesGoodsActivity.this.loading = false;
					Toast.makeText(ShelvesGoodsActivity.this, error, Toast.LENGTH_SHORT).show();
				}
				
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(Object result) {
					ShelvesGoodsActivity.this.loading = false;
					List<GoodsBean> listGoods = (List<GoodsBean>) result;
					// The new page is appended and the whole list is handed to the adapter, so
					// earlier pages stay visible.
					ShelvesGoodsActivity.this.list.addAll(listGoods);
					ShelvesGoodsActivity.this.adapter.setData(ShelvesGoodsActivity.this.list);
					ShelvesGoodsActivity.this.adapter.notifyDataSetChanged();
					if (listGoods != null && listGoods.size() > 0) {
						// Only the first item's hasMore is read: 0 installs a listener with a null
						// list, which never loads again, and 1 passes the list so paging
						// continues. An empty page leaves the previous listener in place.
						int hasMore = listGoods.get(0).getHasMore();
						switch (hasMore) {
						case 0: ShelvesGoodsActivity.this.listView.setOnScrollListener(new OnScrollListView(null));break;
						case 1: ShelvesGoodsActivity.this.listView.setOnScrollListener(new OnScrollListView(ShelvesGoodsActivity.this.list));break;
						default:break;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Only login_back is handled, by closing the screen, and other ids are ignored.
	 */
	public void click(View view){
		if (view != null) {
			int id = view.getId();
			switch (id) {
			case R.id.login_back:this.finish();break;
			default:break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_SHELVES_GOODS, this);
	}
	
	private final class OnScrollListView implements AbsListView.OnScrollListener{
		
		/**
		 * This list is only checked for null, and being non-null is what allows another page to
		 * load.
		 */
		private List<GoodsBean> list;

		public OnScrollListView(List<GoodsBean> list) {
			this.list = list;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The threshold is count minus 10/2, which is 5. With 20 rows, a load starts when
				// row 15 or later is visible as scrolling comes to rest.
				if (view.getLastVisiblePosition() >= view.getCount() - Integer.valueOf("10") / 2
						&& this.list != null && !loading) {
					loadData();
				}
				break;

			default:
				break;
			}
		}
		
	}
	
}
