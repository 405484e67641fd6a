/*
 * Confirms an order and pays for it. The goods come from the starting intent, the user's first
 * saved address is loaded, and the server supplies per-seller coupons and freight. The order is
 * then created and paid either through the UnionPay plugin or from the account balance with a
 * six-digit password. The list shown on screen holds an address entry at index 0, followed by one
 * entry per seller group from listPost, so most helpers start their scans at index 1. The from
 * field chooses between a cart order built from carId and a single-item order built from the first
 * group. The type, isLoading and isOther fields carry state from one pay attempt to the next.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomerEditText;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.adapter.FrimOrderAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认下单
 */
public class FirmOrderActivity extends MyActivity {
	/** Log标志 */
	protected static final String TAG = "FirmOrderActivity";

	/** 标题 */
	private TextView textTitle;

	/** 隐藏的控件 */
	private TextView textHide;

	/** 列表控件 */
	private ListView listView = null;

	/** 列表适配器 */
	private FrimOrderAdapter adapter = null;

	/** 列表 */
	private List<PostInfo> listPost = new ArrayList<PostInfo>();

	/** 列表 */
	private List<PostInfo> list = new ArrayList<PostInfo>();

	/** Activit编号 */
	private static final int ACTIVITY_FIRMORDER = 1212;

	/** 显示地址 */
	private TextView textAddress;

	/** 购物车编号 */
	private StringBuffer carId = new StringBuffer();

	/** 用户编号 */
	private int userId;

	/** 地址编号 */
	private int addressId;

	/** 订单号 */
	private String orderNumbers;

	/** 输入密码 */
	private String payPassword;

	/** 流水号供银联使用 */
	private String serialNumber;

	/**
	 * Hides the soft keyboard when the password dialog is closed or once six digits have been
	 * typed.
	 */
	private InputMethodManager imm;

	/**
	 * 0 means no order has been created yet. It becomes 1 after a UnionPay failure or cancel, or
	 * when the password dialog is closed, so the next pay tap reuses orderNumbers instead of
	 * creating a new order.
	 */
	private int type = 0;
	
	/**
	 * Balance amount from getMoney, shown in the password dialog.
	 */
	private String money;

	/**
	 * Read from the intent extras. 0 selects the cart path, which uses carId and per-seller JSON
	 * maps; any other value selects the single-item path, which reads the first group of listPost.
	 */
	private int from = 0;
	
	/**
	 * When this is 1, the back button and the back arrow both set RESULT_OK before finishing.
	 */
	private int flag = 0;

	/**
	 * Request code for ModifyAddressActivity, which is opened when the user has no saved address.
	 */
	private static final int ADDRESS_NEW_REQUESTCOCES = 9;
	
	/**
	 * Stops repeated UnionPay taps while a request is pending. It is cleared on order errors, a
	 * missing address, or the serial-number callback.
	 */
	private boolean isLoading = false;
	
	/**
	 * Stops repeated balance-pay taps. It is cleared on errors, insufficient balance, closing the
	 * dialog, or the remainPay response.
	 */
	private boolean isOther = false;
	
	/**
	 * Goods array of {detailId, count} objects. getJsonArrayGoods appends to it, so callers reset
	 * it first before rebuilding it across all groups.
	 */
	private JSONArray jsonArray = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen under ACTIVITY_FIRMORDER; onDestroy removes the same registration.
		ViewManager.getInstance().addActivity(ACTIVITY_FIRMORDER, this);
		setContentView(R.layout.frimorder_activity);
		initCrotrol();
	}

	/**
	 * 初始化控制
	 */
	private void initCrotrol() {
		// The "register" view in the shared title bar is looked up only so setData can hide it.
		textHide = (TextView) findViewById(R.id.tvRegister);
		textTitle = (TextView) findViewById(R.id.tvTitle);

		listView = (ListView) findViewById(R.id.firmorder_list);
		textAddress = (TextView) findViewById(R.id.frimorder_address);

		// The adapter holds the same list instance that setModifyAddress later fills, so
		// notifyDataSetChanged is enough to show the new entries.
		adapter = new FrimOrderAdapter(FirmOrderActivity.this, list, 0);
		listView.setAdapter(adapter);
		setData();
	}

	/**
	 * 设置数据
	 */
	private void setData() {

		// With no logged-in user info, userId stays 0 and payPassword stays null.
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			// The value is turned into a string and then parsed, so a non-numeric id throws
			// NumberFormatException here.
			userId = Integer.parseInt(LoginInfoManage.getInstance()
					.getUserInfo().get("id")
					+ "");
			// Appending "" turns a missing value into the string "null", which is why remainPay
			// checks for "null" as well as null.
			payPassword = LoginInfoManage.getInstance().getUserInfo()
					.get("payPassword")
					+ "";
		}

		textHide.setVisibility(View.GONE);
		textTitle.setText(R.string.frimorder_make_sure);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Both extras default to 0 when absent.
				from = bundle.getInt("from", 0);
				flag = bundle.getInt("flag", 0);
				switch (from) {
				case 0:
					// Cart path: collects every item's cart id followed by ";". For example, items
					// with ids 11 and 12 give "11;12;", which is sent as one string by
					// getOrderNumber.
					listPost = (List<PostInfo>) bundle.getSerializable("list");
					if (listPost != null && listPost.size() > 0) {
						int size = listPost.size();
						for (int i = 0; i < size; i++) {
							PostInfo postInfo = listPost.get(i);
							if (postInfo != null) {
								List<PostInfo> postList = postInfo
										.getListPost();
								if (postList != null && postList.size() > 0) {
									int length = postList.size();
									for (int j = 0; j < length; j++) {
										carId.append(postList.get(j)
												.getCarsId() + ";");
									}
								}
							}

						}
					}
					break;
				case 1:
					// Single-item path: no cart ids are needed, because getOrderNumbers sends the
					// detail id and count instead.
					listPost = (List<PostInfo>) bundle.getSerializable("list");
					break;
				// For any other from value, listPost stays the empty list it was created as.
				default:
					break;
				}
			}

		}
		// Runs after listPost is set, because the address callback appends listPost to the
		// displayed list.
		setModifyAddress();
	}

	/**
	 * 事件
	 * 
	 * @param view
	 *            控件
	 */
	public void click(View view) {
		// Click handler for the back arrow and both pay buttons.
		if (view != null) {
			int key = view.getId();
			switch (key) {
			case R.id.login_back:
				if(flag == 1) {
					setResult(RESULT_OK);
				}
				finish();
				break;
			case R.id.frimorder_pay: {
				// Blocks payment when some item uses ship type 5 and some group has no send time
				// chosen.
				if(isTakeDelivery(list) && isWriteTake(list)) {
					Toast.makeText(this, getResources().getString(R.string.select_send_time_take_delivery), Toast.LENGTH_SHORT).show();
					break;
				}
				// While the flag is set, further taps do nothing until a callback or an early exit
				// clears it.
				if(!isLoading) {
					isLoading = true;
					listView.requestFocus();
					if (from == 0) {
						// First attempt: creates the order with pay type 0 (UnionPay). On later
						// attempts, after a failed or cancelled payment, the plugin is restarted
						// with the existing orderNumbers.
						if (type == 0) {
							JSONObject jsonObject = getNote();
							JSONObject jsonCoupons = getCouponsNumber();
							JSONObject jsonTime = getTime();
							getOrderNumber(jsonObject, 0, jsonCoupons, jsonTime);
						} else {
							getSerialNumber(orderNumbers);
						}
	
					} else {
						if (type == 0) {
							// Single-item path: seller, count and detail id come from the first
							// group only, and the note, coupon and time come from list index 1.
							if (listPost != null && listPost.size() != 0) {
								int posterId = listPost.get(0).getPosterId();
								String note = getNotes();
								String couponsNumber = getCouponsNumbers();
								int count = listPost.get(0).getGoodsNumber();
								int detailId = listPost.get(0).getDetailId();
								String time = getTimes();
								getOrderNumbers(posterId + "", note, 0,
										couponsNumber, count, detailId, time);
							}
	
						} else {
							getSerialNumber(orderNumbers);
						}
					}
				}
			}
				break;
			case R.id.frimorder_pay_other:
				if(isTakeDelivery(list) && isWriteTake(list)) {
					Toast.makeText(this, getResources().getString(R.string.select_send_time_take_delivery), Toast.LENGTH_SHORT).show();
					break;
				}
				if(!isOther) {
					isOther = true;
					listView.requestFocus();
					// Balance path: the total across all groups is checked against the balance
					// before any order is created.
					double price = getPrice();
					getMoney(price);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Scans the seller groups from index 1, skipping the address entry, and returns true at the
	 * first item with ship type 5. A group with a null item list, or a null item, returns false at
	 * once without looking at later groups. For example, [address, group with null items, group
	 * with a type-5 item] gives false.
	 */
	private boolean isTakeDelivery(List<PostInfo> list) {
		boolean flag = false;
		if (list != null && list.size() > 1) {
			int size = list.size();
			for (int i = 1; i < size; i++) {
				List<PostInfo> listPost = list.get(i).getListPost();
				if (listPost == null) {
					return false;
				}
				int sizeList = listPost.size();
				for (int j = 0; j < sizeList; j++) {
					PostInfo postInfo = listPost.get(j);
					if (postInfo == null) {
						return false;
					} else if (postInfo.getShipType() == 5) {
						return true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 是否未选择上门自取时间
	 * @param list
	 */
	private boolean isWriteTake(List<PostInfo> list) {
		// Returns true when some group from index 1 has no send time or still has the befor_time
		// placeholder text. A null group ends the scan with false.
		boolean flag = false;
		if (list != null && list.size() > 1) {
			int size = list.size();
			for (int i = 1; i < size; i++) {
				PostInfo postInfo = list.get(i);
				if (postInfo == null) {
					flag = false;
					break;
				}
				String sendTime = postInfo.getSendTime();
				if (sendTime == null || sendTime.equals(null) || sendTime.equals(getResources().getString(R.string.befor_time))) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 余额支付
	 * 
	 * @param price
	 *            钱
	 * @param hasPayPassword 判断是否有支付密码
	 */
	private void remainPay(double price, int hasPayPassword) {
		// Called by getMoney after the balance covers the price. With type 0 it creates the order
		// with pay type 1, and the server's hasPayPassword then decides the next step. Otherwise
		// it goes to payment on the existing order.
		if (from == 0) {
			if (type == 0) {
				JSONObject jsonObjects = getNote();
				JSONObject jsonCoupons = getCouponsNumber();
				JSONObject jsonTime = getTime();
				getOrderNumber(jsonObjects, 1, jsonCoupons, jsonTime);
			} else {
				// 0 means no pay password is set, so PayPasswordActivity is opened with the order
				// numbers and price. Otherwise the password dialog is shown.
				if(hasPayPassword == 0) {
					Intent intentPassword = new Intent(FirmOrderActivity.this,
							PayPasswordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderNumbers", orderNumbers);
					bundle.putInt("type", 0);
					bundle.putString("price", "" + price);
					intentPassword.putExtras(bundle);
					startActivity(intentPassword);
				} else {
					showDialog(price);
				}
			}
		} else {
			if (type == 0) {
				if (listPost != null && listPost.size() != 0) {
					int posterId = listPost.get(0).getPosterId();
					int detailId = listPost.get(0).getDetailId();
					int count = listPost.get(0).getGoodsNumber();
					String note = getNotes();
					String couponsNumber = getCouponsNumbers();
					String time = getTimes();
					getOrderNumbers(posterId + "", note, 1, couponsNumber,
							count, detailId, time);
				}
			} else {
				// The password counts as set unless it is null, the text "null" produced in
				// setData, or "0".
				if(payPassword != null && !payPassword.equals(null) && !payPassword.equals("null") && !payPassword.equals("0")) {
					showDialog(price);
				} else {
					Intent intentPassword = new Intent(FirmOrderActivity.this,
							PayPasswordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderNumbers", orderNumbers);
					bundle.putInt("type", 0);
					bundle.putString("price", "" + price);
					intentPassword.putExtras(bundle);
					startActivity(intentPassword);
				}
			}
		}
	}

	/**
	 * 设置修改的地址
	 */
	private void setModifyAddress() {
		// Loads the user's addresses. When at least one exists, the first address becomes the
		// delivery address, the address entry plus every seller group are appended to the
		// displayed list, and coupons and freight are then requested.
		XMenModel.getInstance().setInformationService()
				.getModifyPlace(userId+"",
						new CallbackListener() {

							@Override
							public void onError(String error) {
								// A duration of 1 equals Toast.LENGTH_LONG.
								Toast.makeText(FirmOrderActivity.this, error,1)
										.show();
							}

							@Override
							public void onCallback(Object result) {
								List<ManagerAddressItem> listItems = (List<ManagerAddressItem>) result;
								if (listItems != null && listItems.size() != 0) {
									addressId = listItems.get(0).getAddressId();
									textAddress.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									PostInfo postInfo = new PostInfo();
									postInfo.setListAddress(listItems);
									list.add(postInfo);
									if(listPost != null) {
										int size = listPost.size();
										for (int i = 0; i < size; i++) {
											// Freight is zeroed until allRelati replaces it with
											// the server's per-group values.
											listPost.get(i).setFreight(0.00);
										}
									}
									list.addAll(listPost);
									adapter.notifyDataSetChanged();
									// Coupon and freight lookup depends on the chosen address id.
									allRelati(addressId);
								} else {
									textAddress.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									// No address: the list is hidden and, after 500 ms,
									// ModifyAddressActivity opens with type 3. Its result returns
									// through onActivityResult under ADDRESS_NEW_REQUESTCOCES.
									Handler handler = new Handler();
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											Intent intentNew = new Intent(
													FirmOrderActivity.this,
													ModifyAddressActivity.class);
											Bundle bundleNew = new Bundle();
											bundleNew.putInt("type", 3);
											intentNew.putExtras(bundleNew);
											startActivityForResult(intentNew,
													ADDRESS_NEW_REQUESTCOCES);
										}
									};
									handler.postDelayed(runnable, 500);

								}
							}
						});

	}

	/**
	 * 获取优惠劵
	 * 
	 */
	private void allRelati(int addressId) {
		// Starts a fresh array, because getJsonArrayGoods appends. For example, groups with 2 and
		// 1 items give 3 goods objects.
		jsonArray = new JSONArray();
		int size = listPost.size();
		for(int i = 0; i < size; i++) {
			PostInfo postInfo = listPost.get(i);
			List<PostInfo> lists = postInfo.getListPost();
			getJsonArrayGoods(lists);
		}
		XMenModel
				.getInstance()
				.getCommentService()
				.orderRelat(jsonArray,
						addressId, new CallbackListener() {

							@Override
							public void onError(String error) {
								Toast.makeText(
										FirmOrderActivity.this,
										error,0).show();
							}

							@Override
							public void onCallback(Object result) {
								List<CouponsInfo> listCoupons = (List<CouponsInfo>) result;
								// Coupons are matched to groups by position, and only when the
								// counts match; a response of a different length is ignored.
								if(listCoupons != null && listCoupons.size() == listPost.size()) {
									int size = listCoupons.size();
									for (int i = 0; i < size; i++) {
										CouponsInfo couponsInfo = listCoupons.get(i);
										listPost.get(i).setCouponsInfo(couponsInfo);
										listPost.get(i).setFreight(couponsInfo.getFrieght());
									}
									adapter.setData(list);
									adapter.notifyDataSetChanged();
								}
							}
						});
	}

	/**
	 * 校验优惠劵编号
	 * 
	 * @param jsonarrayGood
	 *            商品编号
	 * @param jsonarrayCoupons
	 *            优惠劵编号
	 */
	private void checkCouponsCode(JSONArray jsonarrayGood, JSONArray jsonarrayCoupons) {
		// Checks coupon codes for the current goods and address. The status of the first returned
		// coupon decides the outcome for the whole response.
		XMenModel
				.getInstance()
				.getCommentService()
				.checkCouponsCode(jsonarrayGood, jsonarrayCoupons, addressId,
						new CallbackListener() {

							@Override
							public void onError(String error) {
								Toast.makeText(
										FirmOrderActivity.this,
										error,0).show();
							}

							@Override
							public void onCallback(Object result) {
								List<CouponsInfo> listCoupons = (List<CouponsInfo>) result;
								if(listCoupons != null && listCoupons.size() > 0) {
									CouponsInfo couponsInfo = listCoupons.get(0);
									if(couponsInfo != null) {
										int status = couponsInfo.getCouponsStatus();
										switch (status) {
										// Statuses 0 and 1 apply every returned coupon and its
										// freight, matched by position as in allRelati. Statuses
										// 2, 3 and 4 only show a message: coupon expired, coupon
										// does not exist, or spend threshold not met.
										case 0:
										case 1:
											int size = listCoupons.size();
											if(size == listPost.size()) {
												for (int i = 0; i < size; i++) {
													CouponsInfo couponsInfos = listCoupons.get(i);
													listPost.get(i).setCouponsInfo(couponsInfos);
													listPost.get(i).setFreight(couponsInfos.getFrieght());
												}
												adapter.setData(list);
												adapter.notifyDataSetChanged();
											}
											break;
										case 2:
											Toast.makeText(FirmOrderActivity.this, "优惠券已过期", 0).show();
											break;
										case 3:
											Toast.makeText(FirmOrderActivity.this, "优惠券不存在", 0).show();
											break;
										case 4:
											Toast.makeText(FirmOrderActivity.this, "消费金额未满足优惠条件", 0).show();
											break;

										default:
											break;
										}
									}
								}
							}
						});
	}

	private JSONArray getJsonArrayGoods(List<PostInfo> list) {
		// A null item list leaves the shared array unchanged.
		if (list == null) {
			return jsonArray;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = new JSONObject();
			PostInfo postInfo = list.get(i);
			int detailId = postInfo.getDetailId();
			int count = postInfo.getGoodsNumber();
			try {
				jsonObject.put("detailId", detailId);
				jsonObject.put("count", count);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getJsonArrayGoods JSONException" + e);
			}
		}
		return jsonArray;
	}

	/**
	 * Builds one object per seller group, in listPost order. sellerId comes from the customer id
	 * of the group's first item, or 0 for an empty group. couponNo is the group's coupon number;
	 * org.json drops the key when that value is null.
	 */
	private JSONArray getJsonArrayCoupons() {
		JSONArray jsonArray = new JSONArray();
		int size = listPost.size();
		for(int i = 0; i < size; i++) {
			PostInfo postInfo = listPost.get(i);
			List<PostInfo> lists = postInfo.getListPost();
			String couponsNumber = null;
			CouponsInfo couponsInfo =  postInfo.getCouponsInfo();
			if(couponsInfo != null) {
				couponsNumber = couponsInfo.getConponsNumber();
			}
			int sellerId = 0;
			if(lists != null && lists.size() > 0) {
				sellerId = lists.get(0).getCustomerId();
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sellerId", sellerId);
				jsonObject.put("couponNo", couponsNumber);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getJsonArrayGoods JSONException" + e);
			}
		}
		return jsonArray;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result from the new-address screen. A returned type of 1 finishes this screen; any other
		// type reloads the addresses.
		if (requestCode == ADDRESS_NEW_REQUESTCOCES
				&& resultCode == RESULT_OK && data != null) {
			int type = data.getIntExtra("type", 0);
			if (type != 1) {
				setModifyAddress();
				return;
			} else {
				finish();
			}
		}
		// Result carrying a serialized address list under request code 0x1e7. It replaces the
		// address on list entry 0, rebuilds the goods array for all groups, and rechecks coupons
		// against the new address id.
		if(requestCode == 0x1e7  && resultCode == RESULT_OK
				&& data != null) {
			List<ManagerAddressItem> listItem =  (List<ManagerAddressItem>) data.getExtras()
					.getSerializable("list");
			if (list != null && list.size() > 0 && listItem != null && listItem.size() > 0) {
				addressId = listItem.get(0).getAddressId();
				list.get(0).setListAddress(listItem);
				jsonArray = new JSONArray();
				int size = listPost.size();
				for(int i = 0; i < size; i++) {
					PostInfo postInfo = listPost.get(i);
					List<PostInfo> lists = postInfo.getListPost();
					getJsonArrayGoods(lists);
				}
				JSONArray jsonArrayCode = getJsonArrayCoupons();
				checkCouponsCode(jsonArray, jsonArrayCode);
				return;
			}
		}
		// The UnionPay plugin reports success, fail or cancel under the pay_result extra.
		if (data != null && data.getExtras() != null && data.getExtras().getString("pay_result") != null) {
			String msg = "";
			/**
			 * 支付结果通知，支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消。
			 */
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				// On success the order is marked paid using the serialNumber stored by
				// getSerialNumber.
				updateOrderStatus();
			} else {
				if (str.equalsIgnoreCase("fail")) {
					// Setting type to 1 makes the next pay tap request a new serial number for the
					// same order instead of creating another order.
					type = 1;
					msg = getResources().getString(R.string.failed_pay);
				} else if (str.equalsIgnoreCase("cancel")) {
					type = 1;
					msg = getResources().getString(R.string.cancle_pay);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.nocation_result));
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	/**
	 * 获取订单号
	 * 
	 * @param notes
	 *            对应用户的备注
	 * @param type
	 *            0：银联支付 1：余额支付
	 */
	private void getOrderNumber(JSONObject notes, final int type,
			JSONObject jsonCouponsNumber, JSONObject jsonTime) {
		// addressId stays 0 until setModifyAddress or an address result sets it, so ordering is
		// refused and both tap guards are released.
		if(addressId == 0) {
			isLoading = false;
			isOther = false;
			Toast.makeText(this, getResources().getString(R.string.please_set_address), Toast.LENGTH_SHORT).show();
		} else {
			// Sends the cart ids string plus the notes, coupons and times maps, each keyed by
			// seller customer id and serialized as JSON text.
			XMenModel
			.getInstance()
			.getCommentService()
			.getOrderNumber(carId.toString(), addressId + "", notes.toString(),
					userId + "", jsonCouponsNumber.toString(), jsonTime.toString(),
					new CallbackListener() {

						@Override
						public void onError(String error) {
							isOther = false;
							isLoading = false;
							Toast.makeText(
									FirmOrderActivity.this,
									error,0).show();
						}

						@Override
						public void onCallback(Object result) {
							JSONObject jsonObject = (JSONObject) result;
							try {
								// The cart path reads "orderNos", while getOrderNumbers reads
								// "orderNo".
								orderNumbers = jsonObject.getString("orderNos");
								// Lowers the stored cart count by the number of items ordered. For
								// example, "5" with 3 items becomes "2"; a null count is treated
								// as "0", which gives "-3".
								int count = getGoodsNumber();
								String counts = LoginInfoManage.getInstance().getCount();
								if (counts == null || counts.equals(null)) {
									counts = "0";
								}
								LoginInfoManage.getInstance().setCount((Integer.parseInt(counts) - count) + "");
								switch (type) {
								case 0:
									getSerialNumber(orderNumbers);
									break;
								case 1:
									// The server's hasPayPassword decides between setting a
									// password first and showing the password dialog.
									int hasPassword = jsonObject.getInt("hasPayPassword");
									double price = getPrice();
									if(hasPassword == 0) {
										Intent intentPassword = new Intent(
												FirmOrderActivity.this,
												PayPasswordActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("orderNumbers",
												orderNumbers);
										bundle.putInt("type", 0);
										bundle.putString("price",
												"" + price);
										intentPassword.putExtras(bundle);
										startActivity(intentPassword);
									} else {
										showDialog(price);
									}
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 获取银联流水号
	 */
	private void getSerialNumber(String orderNumber) {
		// Fetches a UnionPay serial number for the order and launches the plugin with it. The
		// outcome arrives later in onActivityResult as pay_result.
		XMenModel.getInstance().getCommentService()
				.getSerialNumber(orderNumber, new CallbackListener() {
					
					@Override
					public void onError(String error) {
						isLoading = false;
						Toast.makeText(FirmOrderActivity.this, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCallback(Object result) {
						// The guard is cleared before the plugin opens, so returning from the
						// plugin allows another tap.
						isLoading = false;
						serialNumber = (String) result;
						String mMode = "00";
						UPPayAssistEx.startPayByJAR(FirmOrderActivity.this,
								PayActivity.class, null, null, serialNumber,
								mMode);
					}
				});
	}

	/**
	 * 余额支付
	 * 
	 * @param orderId
	 *            订单号
	 * @param password
	 *            密码
	 * @param price 价钱
	 */
	private void remainPay(String orderId, String password, final double price) {
		// Submits the balance payment with the typed password. A result of 1 opens the success
		// screen with the price and closes this one; any other result shows the server's reason.
		XMenModel
				.getInstance()
				.getCommentService()
				.remainPay(userId + "", orderId,
						password, new CallbackListener() {

							@Override
							public void onError(String error) {
								isOther = false;
								Toast.makeText(
										FirmOrderActivity.this,
										error,0).show();
							}

							@Override
							public void onCallback(Object result) {
								isOther = false;
								JSONObject jsonObject = (JSONObject) result;
								try {
									int res = jsonObject.getInt("result");
									if (res == 1) {
										Intent intentPaySuccess = new Intent(
												FirmOrderActivity.this,
												PaySuccessActivity.class);

										Bundle bundle = new Bundle();
										bundle.putString("price", price + "");
										intentPaySuccess.putExtras(bundle);
										startActivity(intentPaySuccess);
										finish();
									} else {
										String reason = jsonObject
												.getString("reason");
										Toast.makeText(FirmOrderActivity.this, reason, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e(TAG, "remainPay JSONException" + e);
								}
							}

						});
	}

	/**
	 * 获取商品的备注
	 * 
	 * @return 返回json数据类型
	 */
	private JSONObject getNote() {
        // Maps each seller group's customer id, as a string, to its note, with "" for none.
        // Returns null when the list holds only the address entry. Groups with the same customer
        // id overwrite each other.
        JSONObject jsonObject = null;
		if (list != null && list.size() > 1) {
			jsonObject = new JSONObject() ;
			int size = list.size();
			for (int i = 1; i < size; i++) {
				PostInfo postInfo = list.get(i);
				String userId = postInfo.getCustomerId() + "";
				String note = postInfo.getNote();
				if (note == null || note.equals(null)) {
					note = "";
				}
				try {
					jsonObject.put(userId, note);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "getNote JSONException:" + e);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * 获取优惠券
	 * 
	 * @return 返回json数据类型
	 */
	private JSONObject getCouponsNumber() {
        // Same keying as getNote, with each group's coupon number as the value.
        JSONObject jsonObject = null;
		if (list != null && list.size() > 1) {
			jsonObject = new JSONObject() ;
			int size = list.size();
			for (int i = 1; i < size; i++) {
				PostInfo postInfo = list.get(i);
				String userId = postInfo.getCustomerId() + "";
				String couponsNumber = postInfo.getCouponsNumber();
				if (couponsNumber == null || couponsNumber.equals(null)) {
					couponsNumber = "";
				}
				try {
					jsonObject.put(userId, couponsNumber);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "getCouponsNumber JSONException:" + e);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * 收货日期
	 * 
	 * @return 返回json数据类型
	 */
	private JSONObject getTime() {
        // Same keying as getNote, with each group's send time as the value. Each put also appends
        // the same object to the shared jsonArray field.
        JSONObject jsonObject = null;
		if (list != null && list.size() > 1) {
			jsonObject = new JSONObject() ;
			int size = list.size();
			for (int i = 1; i < size; i++) {
				PostInfo postInfo = list.get(i);
				String userId = postInfo.getCustomerId() + "";
				String couponsNumber = postInfo.getSendTime();
				if (couponsNumber == null || couponsNumber.equals(null)) {
					couponsNumber = "";
				}
				try {
					jsonObject.put(userId, couponsNumber);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "getTime JSONException:" + e);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * 获取商品的备注
	 * 
	 * @return 备注
	 */
	private String getNotes() {
		// Single-item path: returns the note of the first group at index 1, or null when there are
		// no groups.
		String note = null;
		if (list != null && list.size() > 1) {
			PostInfo postInfo = list.get(1);
			note = postInfo.getNote();
			if (note == null || note.equals(null)) {
				note = "";
			}
		}
		return note;
	}

	/**
	 * 获取优惠券
	 * 
	 * @return 优惠券编号
	 */
	private String getCouponsNumbers() {
		String note = null;
		if (list != null && list.size() > 1) {
			PostInfo postInfo = list.get(1);
			note = postInfo.getCouponsNumber();
			if (note == null || note.equals(null)) {
				note = "";
			}
		}
		return note;
	}

	/**
	 * 收货日期
	 * 
	 * @return 收货日期
	 */
	private String getTimes() {
		String note = null;
		if (list != null && list.size() > 1) {
			PostInfo postInfo = list.get(1);
			note = postInfo.getSendTime();
			if (note == null || note.equals(null)) {
				note = "";
			}
		}
		return note;
	}

	/**
	 * 获取购物车里面商品的数量
	 */
	private int getGoodsNumber() {
		// Counts items across all groups. For example, groups with 2 and 3 items give 5; this is
		// the amount subtracted from the stored cart count.
		int count = 0;
		if (listPost != null && listPost.size() != 0) {
			int size = listPost.size();
			for (int i = 0; i < size; i++) {
				List<PostInfo> list = listPost.get(i).getListPost();
				if (list != null && list.size() != 0) {
					int length = list.size();
					for (int j = 0; j < length; j++) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 显示信息
	 */
	private void showDialog(final double price) {
		// Password dialog for balance payment. It shows the total and the current balance, and
		// pays automatically once six characters are entered.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.firmorder_popup, null);
		final LinearLayout linerBack = (LinearLayout) view
				.findViewById(R.id.firmorder_exit);
		TextView textPrice = (TextView) view
				.findViewById(R.id.frim_order_total);
		TextView textMoney = (TextView) view
				.findViewById(R.id.frimorder_money_end);
		textMoney.setVisibility(View.VISIBLE);
		textMoney.setText(getResources().getString(R.string.money_now_frim) + money);

		final CustomerEditText editPassword = (CustomerEditText) view
				.findViewById(R.id.firmorder_password_edit);
		textPrice.setText(price + "");
		final ContextThemeWrapper theme = new ContextThemeWrapper(
				FirmOrderActivity.this, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		builder.setView(view);
		builder.setCancelable(false);
		builder.create().setCanceledOnTouchOutside(false);
		// This second create() is the dialog that is shown and later dismissed.
		final AlertDialog dialog = builder.create();
		dialog.show();

		linerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(editPassword.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Closing the dialog keeps the created order: type 1 reuses it on the next tap,
				// and isOther releases the balance button.
				type = 1;
				isOther = false;
				dialog.dismiss();
			}
		});

		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					String password = s.toString();
					// Fires each time the text length reaches exactly 6, using the orderNumbers
					// saved by the order callback.
					if (password != null && password.length() == 6) {
						if (imm != null) {
							imm.hideSoftInputFromWindow(
									editPassword.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						remainPay(orderNumbers, password, price);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Opens the keyboard shortly after the dialog is shown.
		keyBorad(editPassword);
	}

	/**
	 * Opens the keyboard once, after 300 ms on a Timer thread; cancelling the timer inside run
	 * stops that thread afterwards.
	 */
	private void keyBorad(final CustomerEditText editText) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 300);
	}
	
	/**
	 * Sums getPriceTotal over the groups from index 1. For example, 12.5 + 30 gives 42.5; the
	 * result is 0 when there are no groups.
	 */
	private Double getPrice() {
		double price = 0;
		if (list != null && list.size() > 1) {
			int size = list.size();
			for (int i = 1; i < size; i++) {
				price += list.get(i).getPriceTotal();
			}
		}
		return price;
	}

	/**
	 * 获取订单号
	 * 
	 * @param posterId
	 *            卖家编号
	 * @param notes
	 *            备注
	 * @param type
	 *            类型
	 * @param couponsNumber
	 *            优惠劵
	 * @param count
	 *            数量
	 * @param detailId
	 *            detailId
	 * @param time
	 *            时间
	 */
	private void getOrderNumbers(String posterId, String notes, final int type,
			String couponsNumber, int count, int detailId, String time) {
		// Creates a single-item order from the seller id, detail id and count. Pay type 0
		// continues to UnionPay, and pay type 1 continues to the balance flow as in
		// getOrderNumber.
		XMenModel
		.getInstance()
		.getCommentService()
		.getOrderNumbers(userId + "", posterId, addressId + "", notes, couponsNumber,
				count, detailId, time, new CallbackListener() {

					@Override
					public void onError(String error) {
						isOther = false;
						isLoading = false;
						Toast.makeText(
								FirmOrderActivity.this,
								error,0).show();
					}

					@Override
					public void onCallback(Object result) {
						JSONObject jsonObject = (JSONObject) result;
						try {
							orderNumbers = jsonObject.getString("orderNo");
							switch (type) {
							case 0:
								getSerialNumber(orderNumbers);
								break;
							case 1:
								int hasPassword = jsonObject.getInt("hasPayPassword");
								double price = getPrice();
								if(hasPassword == 0) {
									Intent intentPassword = new Intent(
											FirmOrderActivity.this,
											PayPasswordActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderNumbers",
											orderNumbers);
									bundle.putInt("type", 0);
									bundle.putString("price",
											"" + price);
									intentPassword.putExtras(bundle);
									startActivity(intentPassword);
								} else {
									showDialog(price);
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * After UnionPay reports success, updates the order by serialNumber, then opens the success
	 * screen with the getPrice total and closes this screen.
	 */
	private void updateOrderStatus() {
		XMenModel.getInstance().getCommentService()
				.updateOrderStatus(userId + "", serialNumber, new CallbackListener() {
					
					@Override
					public void onError(String error) {
						Toast.makeText(FirmOrderActivity.this, error, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCallback(Object result) {
						double price = getPrice();
						Intent intentPaySuccess = new Intent(
								FirmOrderActivity.this,
								PaySuccessActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("price", price + "");
						intentPaySuccess.putExtras(bundle);
						startActivity(intentPaySuccess);
						finish();
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the back-arrow case in click.
		if(flag == 1) {
			setResult(RESULT_OK);
		}
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Fetches the balance and whether a pay password exists. Payment goes ahead only when the
	 * parsed amount is at least the price; for example, a balance of "50.00" covers 42.5.
	 */
	private void getMoney(final double price) {
		//*	校验余额信息是否满足		*//
		XMenModel.getInstance().getCommentService()
			.getMoney(userId+"", new CallbackListener() {
				
				@Override
				public void onError(String error) {
					isOther = false;
					Toast.makeText(FirmOrderActivity.this, error,0).show();
				}
				
				@Override
				public void onCallback(Object result) {
					BalanceInfoBean balanceInfoBean = (BalanceInfoBean) result;
					if(balanceInfoBean != null) {
						// Kept in a field so showDialog can display it.
						money = balanceInfoBean.getAmount();
						int hasPassWord = balanceInfoBean.getHasPayPwd();
						if(money != null && Double.parseDouble(money) >= price) {
							remainPay(price, hasPassWord);
						} else {
							isOther = false;
							Toast.makeText(FirmOrderActivity.this, getResources().getString(R.string.no_money_more), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate.
		ViewManager.getInstance().destoryActivity(ACTIVITY_FIRMORDER, this);
	}

}
