/*
 * Shows the user's purchase orders under five status tabs, with pull-to-refresh and loading more
 * rows on scroll. A tab click or a refresh sets `status`, and `changeStyle` recolours the tabs,
 * maps `status` to `orderType` and starts a fresh list holding one placeholder row. `loadData`
 * asks the order service for rows after those already held, using `list.size() - 1` as the offset.
 * A response applies only while its list is still the fragment's current `list`, so replies for an
 * older tab or refresh are dropped. After each reply, an `OnScrollListView` is installed that
 * either requests the next page once, or never does.
 */
package com.elsadex.xmen.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.FrimOrderAdapter;

import java.util.ArrayList;
import java.util.List;

public class BuyFragment extends MyFragment{

	private TextView textAll;//全部订单
	private TextView textPay;//待支付
	private TextView textSendGoods;//待发货
	private TextView textGetGoods;//已发货
	private TextView textComment;//已完成
	/**
	 * Tab index 0 to 4, set from the arguments and then by tab clicks.
	 */
	public int status;//状态
	private CustomListView listView;
	private FrimOrderAdapter adapter;
	/**
	 * Equals `status` for 0 to 3, but status 4 maps to 5.
	 */
	private int orderType;//记录当前的订单类型
	private String userId;//客户id
	/**
	 * Replaced on every `changeStyle`; a callback compares its own list with this reference to
	 * tell whether it is still current.
	 */
	private	List<PostInfo> list;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null){
			// Read before `super.onCreate`; if the key is missing, `getInt` returns 0 and the All
			// tab is chosen.
			status = bundle.getInt("status");
		}
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = null;
		if(inflater != null){
			view = inflater.inflate(R.layout.sell_fragment, null);
			initCrotrol(view);
		}
		return view;
	}






	/**
	 * 初始化控件
	 */
	private void initCrotrol(View view) {
		if(view != null){
			textAll = (TextView)view.findViewById(R.id.goods_record_all);
			textPay = (TextView)view.findViewById(R.id.goods_record_wait_pay);
			textSendGoods = (TextView)view.findViewById(R.id.goods_record_send_goods);
			textGetGoods = (TextView)view.findViewById(R.id.goods_record_get_goods);
			textComment = (TextView)view.findViewById(R.id.goods_record_asses);
			listView = (CustomListView)view.findViewById(R.id.list_fragment);

			list = new ArrayList<PostInfo>();
			adapter = new FrimOrderAdapter(getActivity(), null,1);
			listView.setAdapter(adapter);
			// Must run before `changeStyle`, because `loadData` sends `userId`; with no login info
			// it stays null.
			setData();//设置默认数据
			changeStyle(1);
			textAll.setOnClickListener(new OnclickCrotrol());
			textPay.setOnClickListener(new OnclickCrotrol());
			textSendGoods.setOnClickListener(new OnclickCrotrol());
			textGetGoods.setOnClickListener(new OnclickCrotrol());
			textComment.setOnClickListener(new OnclickCrotrol());
			listView.setonRefreshListener(new OnRefreshListView());//下拉刷新
		}
	}


	private void setData() {
		if(LoginInfoManage.getInstance().getUserInfo() != null){
			userId = LoginInfoManage.getInstance().getUserInfo().get("id") + "";
		}
	}
	/**
	 * 根据选择的状态来更改样式并加载数据
	 * @param type 0时先清空列表显示，1时不清空
	 */
	public void changeStyle(int type){
		// A status outside 0 to 4 changes no colours and leaves `orderType` at its last value, so
		// the previous tab is reloaded.
		switch (status){
			case 0:
				orderType = 0;
				textAll.setTextColor(getResources().getColor(R.color.prices_colors));
				textPay.setTextColor(getResources().getColor(R.color.text_color_start));
				textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textComment.setTextColor(getResources().getColor(R.color.text_color_start));
				break;
			case 1:
				orderType = 1;
				textAll.setTextColor(getResources().getColor(R.color.text_color_start));
				textPay.setTextColor(getResources().getColor(R.color.prices_colors));
				textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textComment.setTextColor(getResources().getColor(R.color.text_color_start));
				break;
			case 2:
				orderType = 2;
				textAll.setTextColor(getResources().getColor(R.color.text_color_start));
				textPay.setTextColor(getResources().getColor(R.color.text_color_start));
				textSendGoods.setTextColor(getResources().getColor(R.color.prices_colors));
				textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textComment.setTextColor(getResources().getColor(R.color.text_color_start));
				break;
			case 3:
				orderType = 3;
				textAll.setTextColor(getResources().getColor(R.color.text_color_start));
				textPay.setTextColor(getResources().getColor(R.color.text_color_start));
				textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textGetGoods.setTextColor(getResources().getColor(R.color.prices_colors));
				textComment.setTextColor(getResources().getColor(R.color.text_color_start));
				break;
			case 4:
				orderType = 5;
				textAll.setTextColor(getResources().getColor(R.color.text_color_start));
				textPay.setTextColor(getResources().getColor(R.color.text_color_start));
				textSendGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textGetGoods.setTextColor(getResources().getColor(R.color.text_color_start));
				textComment.setTextColor(getResources().getColor(R.color.prices_colors));
				break;
		}
		// The fresh list always starts with one empty `PostInfo`, so its size minus one equals the
		// number of real orders loaded, which `loadData` uses as the offset.
		list = new ArrayList<PostInfo>();
		list.add(new PostInfo());
		// Type 0 empties the display at once; type 1 keeps the old rows on screen until the reply
		// swaps in the new list.
		if(type == 0){
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
		loadData(list,orderType);

	}


	/**
	 * 五个点击事件
	 */


	private final class OnclickCrotrol implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(view != null){
				int key = view.getId();
				switch (key){
					case R.id.goods_record_all:
						status = 0;
						break;
					case R.id.goods_record_wait_pay:
						status = 1;
						break;
					case R.id.goods_record_send_goods:
						status = 2;
						break;
					case R.id.goods_record_get_goods:
						status = 3;
						break;
					case R.id.goods_record_asses:
						status = 4;
						break;
				}
				// Runs even for an unknown view id, which reloads the current tab.
				changeStyle(0);
			}

		}
	}
	/**
	 * 加载数据
	 * @param list
	 */
	private void loadData(final List<PostInfo> list, int orderType) {
		if(list != null && list.size() >= 1){
			// The offset is `list.size() - 1`: placeholder plus 10 orders asks for rows from
			// offset 10.
			XMenModel.getInstance().getCommentService().findOrder(userId,0,orderType,list.size() - 1,new CallbackListener() {
				@Override
				public void onError(String message) {
					if(BuyFragment.this.getActivity() != null){
						Toast.makeText(BuyFragment.this.getActivity(),message, Toast.LENGTH_SHORT).show();
					}
					listView.onRefreshComplete();
					listView.setonScrollListener(new OnScrollListView(0,null));
				}

				@Override
				public void onCallback(Object object) {
					// Skips replies whose list has since been replaced by a newer `changeStyle`.
					if(list != BuyFragment.this.list){
						return;
					}
					List<PostInfo> listPost = (List<PostInfo>) object;
					list.addAll(listPost);
					adapter.setData(list);
					adapter.notifyDataSetChanged();

					// A size above 1 means at least one real order beyond the placeholder.
					if(list != null && list.size() >1 ){
						if(listPost == null || listPost.size() == 0){
							listView.onRefreshComplete();
							listView.setonScrollListener(new OnScrollListView(0,null));//上拉不再加载
						}else{
							listView.onRefreshComplete();
							if(listPost != null && listPost.size() > 0){
								// The first returned item's `getPosterLength` serves as the
								// more-pages flag; only 1 arms the scroll listener with this list.
								int hasMore = listPost.get(0).getPosterLength();
								if(hasMore == 1){
									listView.setonScrollListener(new OnScrollListView(1, list));
								}else{
									listView.setonScrollListener(new OnScrollListView(0, null));
								}
							}else{
								listView.setonScrollListener(new OnScrollListView(0, null));
							}
						}
					}else{
						// No orders at all: a toast is shown and only the placeholder row remains.
						if(BuyFragment.this.getActivity() != null){
							Toast.makeText(BuyFragment.this.getActivity(),BuyFragment.this.getResources().getString(R.string.no_order_data), Toast.LENGTH_SHORT).show();
						}
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}


				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 刷新监听事件
	 */
	private final class OnRefreshListView implements CustomListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// A pull-down reloads the current tab from the start, without first clearing the rows
			// on screen.
			changeStyle(1);
		}
	}

	/**
	 * 滚动监听事件
	 */
	private final class OnScrollListView implements AbsListView.OnScrollListener{
		/**
		 * 1 means one more page may be loaded; 0 means this listener does nothing.
		 */
		private int type;
		private List<PostInfo> list;

		public OnScrollListView(int type,List<PostInfo> list) {
			this.type = type;
			this.list = list;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			switch (scrollState){
				case SCROLL_STATE_IDLE :
					// Fires when the list stops scrolling within 7 rows of the end (15 / 2 in
					// integer division); with 20 rows, that is once the last visible position
					// reaches 13.
					if(absListView.getLastVisiblePosition()>=absListView.getCount()-Integer.valueOf("15").intValue()/2){
						if(list != null && type != 0){
							// Disarms before loading so that later scroll stops cannot start the
							// same page again; the reply installs a new listener.
							type = 0;
							loadData(list, orderType);
						}
					}
					break;
			}
		}




		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}
}
