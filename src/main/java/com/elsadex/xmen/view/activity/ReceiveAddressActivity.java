/*
 * Shows the user's receiving addresses in a swipeable list. When the launch extras carry type 1 it
 * loads them from the server; otherwise it takes a serialized list from the extras. The field
 * listItem is the shared state: the adapter reads it, server callbacks replace it or remove
 * entries from it, and both back paths return it to the caller as "listItem" with RESULT_OK.
 * Tapping a row or the new-address button opens ModifyAddressActivity with request code 5, and a
 * RESULT_OK from there reloads the list from the server. Swiping a row exposes a delete holder
 * whose click sends a delete request keyed by that row's address id.
 */
package com.elsadex.xmen.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.myview.ListViewCompat;
import com.elsadex.xmen.view.myview.SlideView;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiveAddressActivity extends MyActivity implements View.OnClickListener, SlideView.OnSlideListener {
	private static final String TAG = "ReceiveAddressActivity";
	private RelativeLayout cancleSetPlaceRl;
	private Button newPlace;
	private ReceiveAddressAdapter  adapter;
	/**
	 * Rows backing the adapter. A server load replaces this object rather than filling it, so any
	 * reference kept to the old list stops tracking the screen. The adapter checks it for null
	 * because getSerializable yields null when the "list" extra is absent.
	 */
	private List<ManagerAddressItem> listItem = new ArrayList<ManagerAddressItem>();
	private ListViewCompat placeList;
	private String phone, username, address;
	private int userId;
	private LinearLayout linearBack;
	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Row last reported open (status 2). onSlide shrinks it when a different row slides, so
	 * opening a new row closes the previous one.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers under key 6033; onDestroy removes the same key.
		ViewManager.getInstance().addActivity(6033, this);
		setContentView(R.layout.setting_receivingplace);
		initCrotrol();
		setData();
	}

	private void initCrotrol() {
		cancleSetPlaceRl = (RelativeLayout) findViewById(R.id.cancleSetPlaceRl);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		cancleSetPlaceRl.setVisibility(View.GONE);
		linearBack.setVisibility(View.VISIBLE);
		placeList = (ListViewCompat) findViewById(R.id.placeList);
		newPlace = (Button) findViewById(R.id.newPlace);
		linearBack.setOnClickListener(new OnClickCrotrol());
		newPlace.setOnClickListener(new OnClickCrotrol());
		placeList.setOnItemClickListener(new OnItemClickList());
	}

	private void setData() {
		if(LoginInfoManage.getInstance().getUserInfo() != null){
			// The id is turned into text and parsed. With no stored login info, userId stays 0 and
			// the server requests send "0".
			userId  = Integer.parseInt(LoginInfoManage.getInstance().getUserInfo().get("id") + "");
		} 

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		//type为1时从server获取地址数据
		if(bundle.getInt("type") == 1){
			adapter = new ReceiveAddressAdapter();
			placeList.setAdapter(adapter);
			// The adapter is attached before the request, so the list shows no rows until the
			// callback fills listItem and notifies.
			setModifyAddress();
		}else{
			//否则使用传入的地址列表
			listItem =  (List<ManagerAddressItem>) bundle.getSerializable("list");
			adapter = new ReceiveAddressAdapter();
			placeList.setAdapter(adapter);
		}
	}

	/**
	 * 收起上一个展开的滑动项，并记录当前展开的滑动项
	 */
	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// Only status 2 is recorded; other statuses leave the previous record in place, and it is
		// shrunk on that row's next slide.
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * 响应删除点击
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.holder) {
			// Maps the clicked delete holder back to the list position of the row that contains
			// it.
			int position = placeList.getPositionForView(v);
			// The item is read when the tap happens, and its address id finds the row once the server
			// confirms the delete.
			ManagerAddressItem item = listItem.get(position);
			String addressId = item.getAddressId() + "";
			// The position travels along, but the callback removes the row by matching address id,
			// so a reload or shift before the reply cannot remove the wrong row.
			setDeleteAddress(addressId, position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 5 is used by both launches of ModifyAddressActivity, so an add and an
			// edit both end in a full reload.
			if (requestCode == 5) {
				setModifyAddress();
			}
		}
	}

	/**
	 * 返回来自server的网络数据并且显示出地址列表
	 */
	public void setModifyAddress() {
		XMenModel.getInstance().setInformationService().getModifyPlace(userId+"",new CallbackListener() {

			@Override
			public void onError(String error) {
				// Duration 1 equals Toast.LENGTH_LONG.
				Toast.makeText(ReceiveAddressActivity.this, error, 1).show();
			}

			@Override
			public void onCallback(Object result) {
				List<ManagerAddressItem> listItems = (List<ManagerAddressItem>) result;
				listItem = null;
				// A fresh copy of the server result. The adapter reads the field on every call, so
				// notifyDataSetChanged is enough to show it.
				listItem  = new ArrayList<ManagerAddressItem>();
				listItem.addAll(listItems);
				adapter .notifyDataSetChanged();
			}
		});
	}

	private final class OnClickCrotrol implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.login_back:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("listItem", (Serializable) listItem);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					ReceiveAddressActivity.this.finish();
					break;
				case R.id.newPlace:
					Intent intents = new Intent(ReceiveAddressActivity.this,ModifyAddressActivity.class);
					Bundle bundles = new Bundle();
					// Type 0 marks this launch apart from row taps, which send type 1 together
					// with the item's details.
					bundles.putInt("type", 0);
					intents.putExtras(bundles);
					startActivityForResult(intents,5);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 收货地址列表适配器
	 */
	private class ReceiveAddressAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater = getLayoutInflater();

		public int getCount() {
			// Returning 0 for a null list keeps the list view from calling getView on a missing
			// list.
			return (listItem != null) ? listItem.size() : 0;
		}

		public Object getItem(int position) {
			return (listItem != null) ? listItem.get(position) : null;
		}

		/**
		 * Use the list position as the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a SlideView to hold each row.
		 */
		@SuppressLint({ "ResourceAsColor", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			SlideView slideView = null;
			if(listItem == null){
				slideView = null;
			}else{
				slideView = (SlideView) convertView;
				ViewHolder vh;

				//判断是否有滑动视图
				if (slideView == null && layoutInflater!= null) {
					vh = new ViewHolder();
					View v = layoutInflater.inflate(R.layout.item_receive_address, null);
					// Create a SlideView and set its content. The SlideView acts
					// as a container for our custom view layout
					slideView = new SlideView(ReceiveAddressActivity.this);
					vh.receviePlace = (TextView) v.findViewById(R.id.receviePlace);
					vh.recevieUsername = (TextView) v.findViewById(R.id.recevieUsername);
					vh.receviePhone  = (TextView) v.findViewById(R.id.receviePhone);
					// The delete holder is looked up on the SlideView itself, not on the inflated
					// row content.
					vh.deleteHolder = (ViewGroup)slideView.findViewById(R.id.holder);
					vh.asDaulftTv = (TextView) v.findViewById(R.id.asDaulftTv);
					slideView.setContentView(v);
					slideView.setOnSlideListener(ReceiveAddressActivity.this);
					//设置为监听View
					vh.deleteHolder.setOnClickListener(ReceiveAddressActivity.this);
					//Set convertView's tag to this ViewHolder
					slideView.setTag(vh);
				}else{
					//Here we use the ViewHolder pattern to save time
					vh = (ViewHolder) slideView.getTag();
				}

				//如果是默认地址则显示“设为默认地址”
				ManagerAddressItem item = listItem.get(position);
				// Status 1 shows the default label and 0 hides it. Any other value keeps whatever
				// visibility the recycled row last had.
				if(item.getStatus() == 1){
					vh.asDaulftTv.setVisibility(View.VISIBLE);
				} else if(item.getStatus() == 0){
					vh.asDaulftTv.setVisibility(View.GONE);
				}

				//显示出地址列表
				slideView.shrink();
				// Province, city and county are joined with no spaces, then street and address
				// each follow one space. For example, "A"+"B"+"C" gives "ABC street address".
				vh.receviePlace.setText(item.getProvince() + item.getCity() + item.getCounty() + 
									" " + item.getStreet() + " " + item.getAddress());
				vh.receviePhone.setText(item.getNumber());
				vh.recevieUsername.setText(item.getAddressee());
			}
			//Finally we return the view that the user sees
			return slideView;
		}
	}

	/**
	 * 保存列表项中各个视图的引用
	 *
	 */
	private static class ViewHolder {
		public TextView receviePlace;
		public TextView recevieUsername;
		public TextView receviePhone;
		public TextView asDaulftTv;
		public ViewGroup deleteHolder;
	}

	private final class OnItemClickList implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			// When the list's click flag is false, the tap only sets it back to true and opens
			// nothing.
			boolean isClick = placeList.getIsClick();

			if(!isClick){
				placeList.setIsClick(true);
			}else{
				ManagerAddressItem item  = listItem.get(position);
				String address = item.getAddress();
				String phone = item.getNumber();
				String username = item.getAddressee();
				String id1 = item.getAddressId() + "";
				int status = item.getStatus();
				//跳转详情界面
				Bundle bundle = new Bundle();
				bundle.putString("id", id1);
				bundle.putString("address", address);
				bundle.putString("phone", phone);
				bundle.putString("username", username);
				bundle.putInt("status", status);
				bundle.putInt("type", 1);

				// The whole item travels alongside the separate fields.
				bundle.putSerializable("item", item);
				Intent intent = new Intent(ReceiveAddressActivity.this,ModifyAddressActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,5);
			}
		}
	}

	/**
	 * 返回删除地址服务器数据
	 */
	public void setDeleteAddress(final String addressId,final int position) {
		XMenModel.getInstance().setInformationService().setDeletePlace("" + userId, addressId, new CallbackListener() {

			@Override
			public void onError(String error) {
				Toast.makeText(ReceiveAddressActivity.this, error, 1).show();
			}

			@Override
			public void onCallback(Object result) {
				// Removes the row with the deleted address id, after the server reports success.
				for (int i = 0; i < listItem.size(); i++) {
					if (addressId.equals(listItem.get(i).getAddressId() + "")) {
						listItem.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isChanger;
		// A repeat count of 0 means a held back key finishes the screen once, not on every repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("listItem", (Serializable) listItem);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			ReceiveAddressActivity.this.finish();
			isChanger = true;
		} else {
			// Keys other than back keep the default handling and its return value.
			isChanger = super.onKeyDown(keyCode, event);
		}
		return isChanger;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the key 6033 added in onCreate.
		ViewManager.getInstance().destoryActivity(6033, this);
		super.onDestroy();
	}
}
