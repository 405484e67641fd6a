/*
 * Lists the user's shipping addresses and returns the tapped one to the caller as the activity
 * result. The list comes from the launching intent's "addressList" extra, or from the information
 * service when that list is empty. In both cases the item at "index" is moved to the top, and the
 * adapter highlights the top row. The manage button passes the list to ReceiveAddressActivity and
 * takes back an edited list under request code 7. Tapping a row sets RESULT_OK with the address
 * id, the position, the full list and a one-line summary, adds a reordered list when type is 3,
 * and finishes.
 */
package com.elsadex.xmen.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManagerAddressActivity extends MyActivity {
	private ListView managerPlaceList;
	/**
	 * Replaced in setData by the list from the launching extras.
	 */
	private List<ManagerAddressItem> mAddressMessageItems = new ArrayList<ManagerAddressItem>();
	/**
	 * index is the position of the chosen address in the incoming list; a type of 3 adds a
	 * reordered list to the result.
	 */
	private int index, type;
	private ManagerAddressAdapter adapter;
	private RelativeLayout cancleGetPlaceRl;
	/**
	 * Must match the check in onActivityResult, or the edited list from ReceiveAddressActivity is
	 * ignored.
	 */
	private static final int RECEIVE_REQUESTCODE = 7;
	private static final int MANAGERADDRESS_ACTIVITY = 1100;
	private Button managePlace;
	private LinearLayout linearBack;

	/**
	 * Stays 0 when LoginInfoManage holds no user info, and that 0 is what the address request then
	 * sends.
	 */
	private int userId;

	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewManager.getInstance().addActivity(MANAGERADDRESS_ACTIVITY, this);
		setContentView(R.layout.manager_receivingplace);
		super.onCreate(savedInstanceState);
		// Must run before setData, which sets the adapter on the list view found here.
		initCrotorl();
		setData();
	}

	private void initCrotorl() {
		cancleGetPlaceRl = (RelativeLayout) findViewById(R.id.cancleGetPlaceRl);
		cancleGetPlaceRl.setVisibility(View.GONE);
		managePlace = (Button) findViewById(R.id.managePlace);
		managerPlaceList = (ListView) findViewById(R.id.getPlaceList);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		linearBack.setOnClickListener(new OnClickCrotrol());
		managePlace.setOnClickListener(new OnClickCrotrol());
		managerPlaceList.setOnItemClickListener(new OnItemClickList());
	}

	private void setData() {

		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			userId = Integer
					.parseInt(""+ LoginInfoManage.getInstance().getUserInfo().get("id"));

		}

		Intent intent = this.getIntent();
		// Expects the launching intent to carry extras with an "addressList"; without them the
		// calls below throw.
		Bundle bundle = intent.getExtras();
		index = bundle.getInt("index");
		type = bundle.getInt("type");
		mAddressMessageItems = (List<ManagerAddressItem>) bundle
				.getSerializable("addressList");
		// Moves the selected item to the front and keeps the rest in order: [A,B,C,D] with index 2
		// becomes [C,A,B,D]. Index 0 is already first, and an index past the end leaves the list
		// unchanged.
		if (index != 0 && index < mAddressMessageItems.size()) {
			ManagerAddressItem mAddress = mAddressMessageItems.get(index);
			List<ManagerAddressItem> selectSort = new ArrayList<ManagerAddressItem>();
			selectSort.add(mAddress);
			for (int i = 0; i < index; i++) {
				selectSort.add(mAddressMessageItems.get(i));
			}
			for (int j = index + 1; j < mAddressMessageItems.size(); j++) {
				selectSort.add(mAddressMessageItems.get(j));
			}
			mAddressMessageItems = selectSort;
		}
		setModifyAddress();
		adapter = new ManagerAddressAdapter();
		managerPlaceList.setAdapter(adapter);
	}

	private void setModifyAddress() {

		// Only an empty incoming list triggers the request.
		if (mAddressMessageItems.size() == 0) {
			XMenModel.getInstance().setInformationService()
					.getModifyPlace(""+ userId, new CallbackListener() {

						@Override
						public void onError(String error) {
							Toast.makeText(ManagerAddressActivity.this, error,
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCallback(Object result) {
							List<ManagerAddressItem> listItem = (List<ManagerAddressItem>) result;
							// Replaces the list with a new copy of the result, then applies the
							// same move-to-front as setData.
							mAddressMessageItems = null;
							mAddressMessageItems = new ArrayList<ManagerAddressItem>();
							mAddressMessageItems.addAll(listItem);
							if (index != 0
									&& index < mAddressMessageItems.size()) {
								ManagerAddressItem mAddress = mAddressMessageItems
										.get(index);
								List<ManagerAddressItem> selectSort = new ArrayList<ManagerAddressItem>();
								selectSort.add(mAddress);
								for (int i = 0; i < index; i++) {
									selectSort.add(mAddressMessageItems.get(i));
								}
								for (int j = index + 1; j < mAddressMessageItems
										.size(); j++) {
									selectSort.add(mAddressMessageItems.get(j));
								}
								mAddressMessageItems = selectSort;
							}
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Takes the edited list from the "listItem" extra; a cancelled or other result leaves the
		// list as it is.
		if (requestCode == RECEIVE_REQUESTCODE && resultCode == RESULT_OK) {
			mAddressMessageItems = (List<ManagerAddressItem>) data.getExtras()
					.getSerializable("listItem");
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(MANAGERADDRESS_ACTIVITY,this);
		super.onDestroy();
	}

	private final class OnClickCrotrol implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int key = v.getId();
			switch (key) {

			case R.id.login_back:
				// Finishes without setting a result.
				finish();
				break;
			case R.id.managePlace:

				Intent intent = new Intent(ManagerAddressActivity.this,
						ReceiveAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("list",
						(Serializable) mAddressMessageItems);
				intent.putExtras(bundle);
				startActivityForResult(intent, RECEIVE_REQUESTCODE);
				break;
			}

		}

	}

	private final class OnItemClickList implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Position follows the current, possibly reordered, order, so position 0 is the
			// highlighted row.
			ManagerAddressItem item = mAddressMessageItems.get(position);
			String address = item.getAddress();
			String phone = item.getNumber();
			String username = item.getAddressee();
			String addressId = ""+ item.getAddressId();
			// Joins address, addressee and phone with single spaces.
			String addressMessage = address + " " + username + " " + phone;

			Bundle bundle = new Bundle();
			bundle.putString("id", addressId);
			// The returned index is a position in the current order.
			bundle.putInt("index", position);
			bundle.putSerializable("allList",
					(Serializable) mAddressMessageItems);
			bundle.putString("addressMessage", addressMessage);

			// Only type 3 adds the list reordered with the tapped row first.
			if (type == 3) {
				bundle.putSerializable("list", (Serializable) getList(position));
			}

			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();

		}
	}

	/**
	 * Returns a new list with the item at position first and the others in their order, so
	 * position 1 of [A,B,C] gives [B,A,C]. Position 0 gives a same-order copy, and a position past
	 * the end gives an empty list.
	 */
	private List<ManagerAddressItem> getList(int position) {

		List<ManagerAddressItem> selectSort = new ArrayList<ManagerAddressItem>();
		if (position < mAddressMessageItems.size()) {
			ManagerAddressItem mAddress = mAddressMessageItems.get(position);
			selectSort.add(mAddress);
			for (int i = 0; i < position; i++) {
				selectSort.add(mAddressMessageItems.get(i));
			}
			for (int j = position + 1; j < mAddressMessageItems.size(); j++) {
				selectSort.add(mAddressMessageItems.get(j));
			}
		}
		return selectSort;
	}

	private class ManagerAddressAdapter extends BaseAdapter {
		LayoutInflater layoutInflater = getLayoutInflater();

		@Override
		public int getCount() {
			// Returns 0 when the list is null, for example when the extra is absent.
			return mAddressMessageItems != null ? mAddressMessageItems.size()	: 0;
		}

		@Override
		public Object getItem(int position) {
			// 返回第position位置的选项卡
			return mAddressMessageItems != null ? mAddressMessageItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflates and caches the child views only when there is no recycled row to reuse.
			if (convertView == null && layoutInflater != null) {

				convertView = layoutInflater.inflate(R.layout.item_manager_place, null);
				viewHolder = new ViewHolder();
				viewHolder.managerPlace = (TextView) convertView.findViewById(R.id.managerPlace);
				viewHolder.managerUsername = (TextView) convertView.findViewById(R.id.managerUsername);
				viewHolder.managerPhone = (TextView) convertView.findViewById(R.id.managerPhone);
				viewHolder.managerPlaceRl = (RelativeLayout) convertView.findViewById(R.id.managerPlaceRl);
				// Keeps the row's original background so that a recycled row that once showed the
				// highlight can be restored.
				viewHolder.defaultBackground = viewHolder.managerPlaceRl.getBackground();
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}
			ManagerAddressItem item = mAddressMessageItems.get(position);
			// Only the first row gets the alist colour; every other row gets its saved default
			// background back.
			if (position == 0) {

				viewHolder.managerPlaceRl.setBackgroundResource(R.color.alist);
			} else {
				viewHolder.managerPlaceRl.setBackgroundDrawable(viewHolder.defaultBackground);
			}
			// Province, city and county are joined without spaces, then street and address follow
			// after single spaces.
			viewHolder.managerPlace.setText(item.getProvince()
					+ item.getCity() + item.getCounty() + " "+ item.getStreet() + " " + item.getAddress());
			viewHolder.managerPhone.setText(item.getNumber());
			viewHolder.managerUsername.setText(item.getAddressee());
			return convertView;
		}

		
	}

	/**
	 * Caches one row's views and its default background, attached to the row as its tag.
	 */
	private static class ViewHolder {
		public TextView managerPlace;
		public TextView managerUsername;
		public TextView managerPhone;
		private RelativeLayout managerPlaceRl;
		private Drawable defaultBackground;
	}
}
