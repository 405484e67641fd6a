/*
 * Shows the user's shopping cart as one flat list in which merchant header rows (flag 1) come
 * before their goods rows (flag 0). The user can select all or none, the selected goods are
 * totalled, and the checkout screen opens with the selection grouped by merchant. initCrotrol
 * binds the views and then calls setData, which starts the cart fetch. Each fetch result replaces
 * the shared list field that the selection, totals and grouping methods all read. The all-select
 * state is held in the tag of the all-select layout, "0" for off and "1" for on.
 */
package com.elsadex.xmen.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomListView;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.FirmOrderActivity;
import com.elsadex.xmen.view.activity.ShowPublishInfoActivity;
import com.elsadex.xmen.view.adapter.ShoppingCartAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShoppingFragment extends MyFragment {

	private ShoppingCartAdapter adapter;
	// 显示头部内容
	private LinearLayout linearBackHide, linearAllSelectImage, linearAcount,
			linearBottom, linearHide;
	// 全选图片
	private ImageView imageAllSelect;
	// 显示头部内容
	private TextView textTitle, textrRegisterHide, textPrice, textSelectCount;
	// 下拉加载更多
	private CustomListView listView;
	/**
	 * Header row most recently added to the checkout selection in getList; later selected goods of
	 * the same customerId are attached to it.
	 */
	private PostInfo postInfo;
	/**
	 * Rows from the last cart fetch, null until the first one returns; selection is stored on
	 * these objects with setStatus, so the adapter and the methods here read the same flags.
	 */
	private List<PostInfo> list;
	// 购物车没有物品的时候显示
	private TextView textGo;
	// 用户信息
	private String userId;
	/**
	 * Request code for the checkout screen, checked in onActivityResult to reload the cart after
	 * an order.
	 */
	private final static int SHOPPING_REQUEST_CONDE = 332;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = null;
		// Without an inflater a null view is returned and no controls are bound.
		if (inflater != null) {
			view = inflater.inflate(R.layout.fragment_shopping, null);
			initCrotrol(view);
		}

		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initCrotrol(View view) {
		if (view != null) {
			linearBackHide = (LinearLayout) view.findViewById(R.id.login_back);
			textrRegisterHide = (TextView) view.findViewById(R.id.tvRegister);
			textTitle = (TextView) view.findViewById(R.id.tvTitle);
			listView = (CustomListView) view.findViewById(R.id.listView);
			linearAllSelectImage = (LinearLayout) view
					.findViewById(R.id.shopping_fragment_all_select);
			imageAllSelect = (ImageView) view
					.findViewById(R.id.shopping_fragment_image);
			textPrice = (TextView) view
					.findViewById(R.id.fragment_shopping_price);
			textSelectCount = (TextView) view
					.findViewById(R.id.shopping_fragment_total);
			linearAcount = (LinearLayout) view
					.findViewById(R.id.shopping_fragment_acounts);
			linearBottom = (LinearLayout) view
					.findViewById(R.id.shopping_fragments_linear);
			linearHide = (LinearLayout) view
					.findViewById(R.id.shopping_fragment_hide_linear);
			textGo = (TextView) view.findViewById(R.id.shopping_fragment_go);
			// Must come after the lookups above, because setData uses these views and starts the
			// cart query whose callback also uses them.
			setData();
			// 监听
			linearAllSelectImage.setOnClickListener(new OnClickCrotrol());
			linearAcount.setOnClickListener(new OnClickCrotrol());
			listView.setonRefreshListener(new OnRefreshListView());
		}
	}

	/**
	 * 设置显示数据
	 */
	private void setData() {
		// 获取的用户信息
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			// With no logged-in user info, userId stays null and is still passed to the cart
			// query.
			userId = "" + LoginInfoManage.getInstance().getUserInfo().get("id");
		}
		// 设置文本
		linearBackHide.setVisibility(View.GONE);
		textrRegisterHide.setVisibility(View.GONE);
		textTitle.setText(R.string.shopping_cart);
		// The adapter starts with no data and is filled when queryCartGoods returns.
		adapter = new ShoppingCartAdapter(null, getActivity());
		listView.setAdapter(adapter);
		queryCartGoods();
	}

	/**
	 * 第一个全选条目点击之后的方案
	 */
	public void updateSelect(int type) {
		// Type 0 turns the all-select control on (tag "1") and type 1 turns it off (tag "0"); the
		// click handler reads this tag to choose the next toggle.
		switch (type) {
		case 0:
			linearAllSelectImage.setTag("1");
			imageAllSelect
					.setBackgroundResource(R.drawable.fragment_shopping_image_focused);
			break;
		case 1:
			linearAllSelectImage.setTag("0");
			imageAllSelect
					.setBackgroundResource(R.drawable.fragment_shopping_image_unfocuse);
			break;
		default:
			break;
		}
	}

	/**
	 * 更新价格
	 */
	public void updatePriceAndCount(double price, int count) {
		textSelectCount.setText("" + count);
		textPrice.setText("" + price);
	}

	/**
	 * 点击全选按钮之后更新每一个条目的状态
	 */
	private void updateStatus(int type) {
		if (list != null) {
			int size = list.size();
			double prices = 0;
			int total = 0;
			switch (type) {
			// Marks every row as selected, headers included, but counts and prices only goods
			// rows, and a null price counts as 0. For example, goods priced "2.5" with quantity 2
			// and "1" with quantity 3 give count 2 and total 8.0.
			case 0:
				// 选中全部条目
				for (int i = 0; i < size; i++) {
					list.get(i).setStatus(1);
					int status = list.get(i).getStatus();
					int flag = list.get(i).getFlag();
					if (status == 1 && flag == 0) {
						total++;
						String price = list.get(i).getPrice();
						if (price == null || price.equals(null)) {
							price = "0";
						}
						double pric = Double.parseDouble(price);
						int goodsNumber = list.get(i).getGoodsNumber();
						prices += goodsNumber * pric;
					}
					updatePriceAndCount(prices, total);
				}
				break;
			// Clears every row and shows zero count and zero price.
			case 1:
				for (int i = 0; i < size; i++) {
					list.get(i).setStatus(0);
				}
				updatePriceAndCount(prices, total);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 查询购物车中的宝宝
	 */
	public void queryCartGoods() {
		// Both callbacks end the pull-to-refresh animation so the list header does not keep
		// spinning.
		XMenModel.getInstance().getCommentService()
				.queryCartGoods(userId, new CallbackListener() {

					@Override
					public void onError(String message) {
						listView.onRefreshComplete();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onCallback(Object object) {
						// The result replaces the whole list, so any selection made on the
						// previous rows is dropped.
						list = (List<PostInfo>) object;
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						if (list != null && list.size() != 0) {
							listView.setVisibility(View.VISIBLE);
							linearBottom.setVisibility(View.VISIBLE);
							linearHide.setVisibility(View.GONE);
							// A non-empty cart resets the all-select control to off, to match the
							// new rows, which start unselected.
							linearAllSelectImage.setTag("0");
							imageAllSelect
									.setBackgroundResource(R.drawable.fragment_shopping_image_unfocuse);
							// 显示全部默认的状态
							updatePriceAndCount(0, 0);
						} else {
							// An empty or null result swaps in the empty-cart panel.
							updateStyle();
						}
						listView.onRefreshComplete();
					}
				});

	}

	/**
	 * 没有数据的更新样式
	 */
	public void updateStyle() {
		listView.setVisibility(View.GONE);
		linearBottom.setVisibility(View.GONE);
		linearHide.setVisibility(View.VISIBLE);
		// The go-shopping link gets its click listener only once the empty state has been shown.
		textGo.setOnClickListener(new OnClickCrotrol());
	}

	/**
	 * 判断是否有选择
	 */
	private boolean isSelect() {
		boolean flag = false;
		if (list != null && list.size() != 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int status = list.get(i).getStatus();
				// Any selected row counts, header rows included, so a selected merchant with no
				// selected goods still allows checkout.
				if (status == 1) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Builds the checkout list: one header row per merchant, each holding its chosen goods in
	 * listPost. Goods are appended to the listPost started most recently, so grouping is correct
	 * only when a merchant's goods follow one another in list. Example: rows H5 (header), A5
	 * selected, B5, H7 selected, C7 give i=1 → [H5] holding [A5]; then i=3 → jump to index 4 and
	 * add H7 holding [C7], which takes every goods row of merchant 7 whatever its own status.
	 */
	private List<PostInfo> getList() {
		List<PostInfo> listSelect = new ArrayList<PostInfo>();
		if (list != null && list.size() != 0) {
			List<PostInfo> listPost = new ArrayList<PostInfo>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int status = list.get(i).getStatus();
				int flag = list.get(i).getFlag();
				int customerId = list.get(i).getCustomerId();
				PostInfo info = list.get(i);
				// 选中的商品条目
				if (status == 1 && flag == 0) {
					// A selected item whose merchant header is not yet in the result adds that
					// header with a new goods list; getPosition returns index 0 when no header
					// matches.
					int position = getPosition(customerId);
					boolean isHas = isHas(listSelect, customerId);
					if (!isHas) {
						listPost = new ArrayList<PostInfo>();
						postInfo = list.get(position);
						listSelect.add(postInfo);
						listPost.add(info);
						postInfo.setListPost(listPost);
					} else {
						listPost.add(info);
						postInfo.setListPost(listPost);
					}
					// 选择商家的条目
				} else if (status == 1 && flag == 1) {
					// Setting i to the merchant's last row makes the loop's i++ skip the rest of
					// that merchant, whose goods are all taken by getListPost.
					int jumpTo = jumpTo(customerId);
					i = jumpTo;
					listSelect.add(info);
					listPost = getListPost(customerId);
					info.setListPost(listPost);
					listPost = new ArrayList<PostInfo>();
				}
			}

		}
		return listSelect;
	}

	/**
	 * 获取商家条目的位置
	 */
	private int getPosition(int customerId) {
		// Index of the first header row with this customerId, or 0 when none matches.
		int position = 0;
		if (list != null && list.size() != 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int id = list.get(i).getCustomerId();
				int flag = list.get(i).getFlag();
				if (id == customerId && flag == 1) {
					position = i;
					break;
				}
			}

		}
		return position;
	}

	/**
	 * 判断是否有这个用户
	 */
	private boolean isHas(List<PostInfo> list, int customerId) {
		// True when the given list already holds a header row for this customerId; goods rows with
		// the same id do not count.
		boolean flag = false;
		if (list != null && list.size() != 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int isHas = list.get(i).getFlag();
				int id = list.get(i).getCustomerId();
				if (isHas == 1 && id == customerId) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 获取该商家最后一个条目的位置
	 */
	private int jumpTo(int customerId) {
		// Index of the last row with this customerId, header or goods; the caller passes the id of
		// a row it is reading, so a match is always found.
		int position = 0;
		if (list != null && list.size() != 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int id = list.get(i).getCustomerId();
				if (id == customerId) {
					position = i;
				}
			}
		}
		return position;
	}

	/**
	 * Collects every goods row of the merchant, whether selected or not.
	 */
	private List<PostInfo> getListPost(int customerId) {
		List<PostInfo> listPost = new ArrayList<PostInfo>();
		if (list != null && list.size() != 0) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int id = list.get(i).getCustomerId();
				int flag = list.get(i).getFlag();
				PostInfo info = list.get(i);
				if (id == customerId && flag == 0) {
					listPost.add(info);
				}
			}

		}
		return listPost;
	}

	/**
	 * 接受结算页面的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode -1 is Activity.RESULT_OK; after a completed order the cart is reloaded and
		// the totals are cleared.
		if (requestCode == SHOPPING_REQUEST_CONDE && resultCode == -1) {
			queryCartGoods();
			imageAllSelect
					.setBackgroundResource(R.drawable.fragment_shopping_image_unfocuse);
			updatePriceAndCount(0, 0);
		}
	}

	/**
	 * 点击事件监听
	 */
	private final class OnClickCrotrol implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view != null) {
				int key = view.getId();
				switch (key) {
				case R.id.shopping_fragment_all_select:
					// A null or "1" tag counts as all-selected, so the click deselects everything;
					// the adapter then redraws from the same row objects.
					String tag = (String) linearAllSelectImage.getTag();
					if (tag != null && tag.equals("0")) {
						updateSelect(0);
						updateStatus(0);
					} else {
						updateSelect(1);
						updateStatus(1);
					}
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					break;
				case R.id.shopping_fragment_acounts:
					boolean isSelect = isSelect();
					if (isSelect) {
						Intent intent = new Intent(getActivity(),
								FirmOrderActivity.class);
						// getList returns an ArrayList, which is Serializable, so the cast for the
						// bundle holds.
						List<PostInfo> list = getList();
						Bundle bundle = new Bundle();
						bundle.putSerializable("list", (Serializable) list);
						bundle.putInt("flag", 1);
						intent.putExtras(bundle);
						// Started for a result so that onActivityResult can refresh the cart after
						// checkout.
						startActivityForResult(intent, SHOPPING_REQUEST_CONDE);
					} else {
						if (getActivity() != null) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.shopping_fragment_no_baby),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.shopping_fragment_go:
					// Only a ShowPublishInfoActivity host can switch to its main page; with any
					// other host the click does nothing.
					if (getActivity() instanceof ShowPublishInfoActivity) {
						((ShowPublishInfoActivity) getActivity())
								.shoppingToMain();
					}
					break;
				}
			}
		}

	}

	/**
	 * 下拉刷新数据
	 */
	private final class OnRefreshListView implements CustomListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Pulling down refetches the cart, which also clears every selection.
			queryCartGoods();
		}

	}
}
