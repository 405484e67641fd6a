/*
 * Binds a list of PostInfo orders to a ListView with two row layouts: position 0 is an address
 * header and each later position is an order card holding a nested goods list, coupon area, note,
 * delivery-time row and status-driven action buttons. The typeHead passed to the constructor picks
 * the mode: 0 gives the editable confirm flow with coupon checks and the delivery-time wheel
 * popup, while 1 and 2 show read-only records and differ in whose name, time and address appear.
 * Clicks go through OnClickCrotrol, which dispatches by view id to changeStyle, dialogs and
 * XMenModel service calls. Their callbacks write results back into the PostInfo items and call
 * notifyDataSetChanged, so getView recomputes each row from the items' state.
 */
package com.elsadex.xmen.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.DeliveryTimeInfoBean;
import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomerEditText;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.common.util.TimeUtils;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.CommentGoodsActivity;
import com.elsadex.xmen.view.activity.FirmOrderActivity;
import com.elsadex.xmen.view.activity.GoodsRecordActivity;
import com.elsadex.xmen.view.activity.ManagerAddressActivity;
import com.elsadex.xmen.view.activity.PayPasswordActivity;
import com.elsadex.xmen.view.activity.PaySuccessActivity;
import com.elsadex.xmen.view.activity.PrivateLetterActivity;
import com.elsadex.xmen.view.activity.ScanBarCodeActivity;
import com.elsadex.xmen.view.activity.ViewLogisticsActivity;
import com.elsadex.xmen.view.fragment.BuyFragment;
import com.elsadex.xmen.view.fragment.SellFragment;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrimOrderAdapter extends BaseAdapter {
	private List<PostInfo> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * TYPE_0 and TYPE_1 serve three roles: row view types from getItemViewType, typeHead values
	 * compared in getView, and the status handed to the cancel button's OnClickCrotrol.
	 */
	private final static int TYPE_0 = 0;
	private final static int TYPE_1 = 1;
	/**
	 * These label prefixes and the two colours below are read from resources once in the
	 * constructor, then concatenated with per-row values in getView; they stay null or 0 when the
	 * adapter is built with a null context.
	 */
	private String orderNumber;
	private String logiscNumber;
	private String logcomany;
	/**
	 * Replaced with a new GoodsDetailAdapter on each order-row bind, so it only ever refers to the
	 * nested adapter of the row bound most recently.
	 */
	private GoodsDetailAdapter adapter;
	private String since;
	private String cashPrice;// 现金
	private String man;
	private String redu;
	private int color_edit;
	private int color_code;
	private String send;
	/**
	 * Screen mode fixed at construction: getView checks it for 0, 1 and 2 to decide editability,
	 * which name is shown and whether address, phone and order number appear.
	 */
	private int typeHead;
	protected static final String TAG = "FrimOrderAdapter";
	/**
	 * Shared by every row's pay button: changeStyle-related status cases pick paramsOne (narrow)
	 * or paramsTwo (wide) to match the length of the label they set.
	 */
	private RelativeLayout.LayoutParams paramsOne;
	private RelativeLayout.LayoutParams paramsTwo;
	private static final int BUTTON_WIDTH = 80;
	private static final int BUTTON_WIDTH_TWO = 100;
	private static final int BUTTON_HEIGHT = 30;
	private static final int RIGHT_MARGIN = 18;
	/**
	 * Filled in only by the delayed task in showPan; hidePan(CustomerEditText) does nothing until
	 * that task has run at least once.
	 */
	private InputMethodManager inputManager;
	/**
	 * Balance string stored by getMoney's callback; the balance password dialog reads it
	 * afterwards to show the current balance.
	 */
	private String money;
	/**
	 * Current user's id, parsed from the login map in the constructor and sent as a string to the
	 * payment, logistics and price services; it stays 0 when no user info is stored.
	 */
	private int userId;
	/** 月 */
	private String mCurrentMonthName;
	/** 周 */
	private String mCurrentWeekNames;
	/** 时间 */
	private String mCurrentTimeName;
	/** 周显示 */
	private String mCurrentWeekName;
	/**
	 * Set from the first address while the header row binds and sent with every coupon check; it
	 * stays 0 until a header with at least one address has been bound.
	 */
	private int addressId;
	/**
	 * Written by the logistics spinner's selection listener and read when the submit button is
	 * pressed, so it holds whatever company id the spinner reported last.
	 */
	private String logisticsCompany;

	/**
	 * Swaps the list reference only; callers must call notifyDataSetChanged themselves, as update,
	 * checkCouponsCode and updatePrice do.
	 */
	public void setData(List<PostInfo> list) {
		this.list = list;
	}

	/**
	 * When context is null the resource lookups are skipped and inflater stays null, so getView
	 * returns null for every position.
	 */
	public FrimOrderAdapter(Context context, List<PostInfo> list, int typeHead) {
		this.context = context;
		this.list = list;
		if (context != null) {
			inflater = LayoutInflater.from(context);
			orderNumber = context.getResources().getString(R.string.order_number);
			logiscNumber = context.getResources().getString(R.string.logisc_number);
			logcomany = context.getResources().getString(R.string.logisc_company);
			since = context.getResources().getString(R.string.since);
			cashPrice = context.getResources().getString(R.string.cash);
			man = context.getResources().getString(R.string.man);
			redu = context.getResources().getString(R.string.coupon_details_discount_discount);
			send = context.getResources().getString(R.string.give);
			color_edit = context.getResources().getColor(R.color.coupons_color);
			color_code = context.getResources().getColor(R.color.text_color_start);
		}
		this.typeHead = typeHead;
		// Converts the dp constants to pixels with rounding: at density 2.0 the narrow button is
		// 80*2+0.5 = 160.5, truncated to 160 px, the wide one 200 px, the height 60 px and the
		// right margin 36 px.
		float density = context.getResources().getDisplayMetrics().density;
		paramsOne = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * density + 0.5), (int) (BUTTON_HEIGHT * density + 0.5));
		paramsTwo = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH_TWO * density + 0.5), (int) (BUTTON_HEIGHT * density + 0.5));
		paramsOne.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsOne.rightMargin = (int) (RIGHT_MARGIN * density + 0.5);
		paramsTwo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsTwo.rightMargin = (int) (RIGHT_MARGIN * density + 0.5);

		// The id is converted to text and parsed, so a stored value that is not an integer makes
		// Integer.parseInt throw NumberFormatException here.
		Map<String, Object> mapUserInfo = LoginInfoManage.getInstance().getUserInfo();
		if (mapUserInfo != null) {
			userId = Integer.parseInt(mapUserInfo.get("id") + "");
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows before setData supplies
		// data.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the PostInfo itself, not a copy; changes made through it are the same ones
		// getView reads back.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first position is the header; every other position uses the order-card layout.
		return position == 0 ? TYPE_0 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the ListView recycle a header view only into position 0 and an order view
		// only into order positions, so the casts of getTag to ViewHolder stay on the matching
		// layout.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no data or no inflater the row gets no view at all rather than an empty
		// placeholder.
		if (list == null || inflater == null || list.size() == 0) {
			return null;
		}
		int type = getItemViewType(position);
		if (type == TYPE_0) {
			ViewHolder holder = null;
			// The ViewHolder pattern: findViewById runs only when a fresh view is inflated;
			// recycled views reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_frimorder_head, null);
				holder.realtiveMain = (LinearLayout) convertView.findViewById(R.id.adapter_frimor_main);
				holder.textName = (TextView) convertView.findViewById(R.id.adapter_frimor_name);
				holder.textNumber = (TextView) convertView.findViewById(R.id.adapter_frimor_number);
				holder.textAddress = (TextView) convertView.findViewById(R.id.adapter_frimor_addressee);
				holder.linearHide = (LinearLayout) convertView.findViewById(R.id.adapter_linear_hide);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The header is filled only in confirm mode; in record modes its body is hidden but
			// the row still occupies position 0.
			if (typeHead == TYPE_0) {
				holder.linearHide.setVisibility(View.VISIBLE);
				List<ManagerAddressItem> listItem = list.get(position).getListAddress();
				if (listItem != null && listItem.size() > 0) {
					// Only the first address is shown. The text joins province, city and county
					// with no separator, then street and detail address after single spaces, e.g.
					// "ABC street detail".
					ManagerAddressItem itemOne = listItem.get(0);
					String userName = itemOne.getAddressee();
					String phone = itemOne.getNumber();
					String address = itemOne.getProvince() + itemOne.getCity() + itemOne.getCounty() + " " + itemOne.getStreet() + " " + itemOne.getAddress();
					addressId = itemOne.getAddressId();
					holder.textName.setText(userName);
					holder.textNumber.setText(phone);
					holder.textAddress.setText(address);
				}
				// Tapping the header opens the address manager for result 487 through
				// OnClickCrotrol.
				holder.realtiveMain.setOnClickListener(new OnClickCrotrol(position));
			} else {
				holder.linearHide.setVisibility(View.GONE);
			}

		} else {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_frimorder_conent, null);
				holder.listView = (ListView) convertView.findViewById(R.id.adapter_frim_listss);
				holder.textUserName = (TextView) convertView.findViewById(R.id.adapter_frim_name);
				holder.editRemark = (EditText) convertView.findViewById(R.id.adapter_frim_edit);
				holder.textTotalMoney = (TextView) convertView.findViewById(R.id.adapter_frim_money_total);
				holder.viewLine = convertView.findViewById(R.id.adapter_frim_line_hide);
				holder.relativeHide = (RelativeLayout) convertView.findViewById(R.id.adapter_frim_relative_hide);
				holder.textContactBuyer = (TextView) convertView.findViewById(R.id.adapter_contact_buyer);
				holder.textCancleTranstion = (TextView) convertView.findViewById(R.id.adapter_cancle_trans);
				holder.textViewLogistics = (TextView) convertView.findViewById(R.id.adapter_view_logistics);
				holder.textPay = (TextView) convertView.findViewById(R.id.adapter_pay);
				holder.textGoodsState = (TextView) convertView.findViewById(R.id.adapter_goods_state);
				holder.viewHide = convertView.findViewById(R.id.adapter_frim_head_view);
				holder.linearHideAddress = (RelativeLayout) convertView.findViewById(R.id.adapter_linear_hide);
				holder.textAddres = (TextView) convertView.findViewById(R.id.adapter_frim_addres);
				holder.textPhone = (TextView) convertView.findViewById(R.id.adapter_frim_phone);
				holder.linearPhone = (LinearLayout) convertView.findViewById(R.id.adapter_frim_liner_phone);
				holder.linearCode = (LinearLayout) convertView.findViewById(R.id.adapter_frim_code);
				holder.editCode = (EditText) convertView.findViewById(R.id.adapter_frim_edit_code);
				holder.buttonCode = (Button) convertView.findViewById(R.id.adapter_frim_button_code);
				holder.textUpdate = (TextView) convertView.findViewById(R.id.adapter_frim_update_price);
				holder.textConponsContent = (TextView) convertView.findViewById(R.id.adapter_frim_conpons_content);
				holder.linearConpons = (LinearLayout) convertView.findViewById(R.id.adapter_frim_conpons_linear);
				holder.viewLineMark = convertView.findViewById(R.id.adapter_view_line_hide);
				holder.textBuyTime = (TextView) convertView.findViewById(R.id.adapter_frim_time);
				holder.textSellTime = (TextView) convertView.findViewById(R.id.adapter_frim_time_sell);
				holder.relativeOrderHide = (RelativeLayout) convertView.findViewById(R.id.adapter_frim_relas);
				holder.textOrderNumber = (TextView) convertView.findViewById(R.id.adapter_frim_order_number);
				holder.textStatus = (TextView) convertView.findViewById(R.id.adapter_frim_status);
				holder.textLogiscNumber = (TextView) convertView.findViewById(R.id.adpater_frim_locis_number);

				holder.viewLineLogis = convertView.findViewById(R.id.adapter_frim_view);
				holder.viewLineAddress = convertView.findViewById(R.id.adapter_frim_view_line_address);
				holder.textLogisNumberSell = (TextView) convertView.findViewById(R.id.adpater_frim_locis_number_sell);
				holder.relativeOldPrice = (RelativeLayout) convertView.findViewById(R.id.adapter_relative_old_price);
				holder.textOldPrice = (TextView) convertView.findViewById(R.id.adapter_frim_price_old_price);
				holder.textDisCount = (TextView) convertView.findViewById(R.id.adapter_coupons_number_price);
				holder.textCouponsContent = (TextView) convertView.findViewById(R.id.coupons_content);
				holder.linearNote = (LinearLayout) convertView.findViewById(R.id.adapter_note_linear);
				holder.linearClear = (LinearLayout) convertView.findViewById(R.id.coupons_linear_clear);
				holder.textFeight = (TextView) convertView.findViewById(R.id.adapter_text_feight_money);
				holder.linearTime = (LinearLayout) convertView.findViewById(R.id.adapter_fime_time_linear);
				holder.textSendTime = (TextView) convertView.findViewById(R.id.adapter_frim_sent_time);
				holder.textSellTimes = (TextView) convertView.findViewById(R.id.adapter_times_sell);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both edit fields are tagged with the current position on every bind, because a
			// recycled view carries the previous row's tag; OnTextChange compares this tag with
			// its own position before writing.
			holder.editCode.setTag(position);
			holder.editRemark.setTag(position);
			String userName = list.get(position).getUserName();
			String sell_name = list.get(position).getSellUserName();
			int status = list.get(position).getGoodsStatus();
			String time = list.get(position).getOrderCreateTime();
			// Freight is converted with string concatenation so a numeric field displays as its
			// decimal text.
			String frieght = list.get(position).getFreight() + "";
			holder.textFeight.setText(frieght);
			List<PostInfo> listPost = list.get(position).getListPost();
			// The nested goods list gets a new adapter each bind and is then sized to its full
			// content height by setListViewHeight, so it shows all goods without scrolling inside
			// the outer list.
			if (listPost != null && listPost.size() > 0) {
				adapter = new GoodsDetailAdapter(context, listPost);
				holder.listView.setAdapter(adapter);
				setListViewHeight(holder.listView);
			}
			// Confirm mode recomputes pricing from the item's CouponsInfo each bind: the coupon's
			// old price is stored as both priceTotal and oldPrice first, then replaced by the new
			// price when the coupon status is 1.
			if (typeHead == TYPE_0) {
				String note = list.get(position).getNote();
				holder.editRemark.setText(note);
				CouponsInfo couponsInfo = list.get(position).getCouponsInfo();
				if (couponsInfo != null) {
					String oldPrice = couponsInfo.getConponsOldPrice();
					// Double.parseDouble throws when the old price is null or not numeric, so the
					// coupon data must carry a numeric old price.
					list.get(position).setPriceTotal(Double.parseDouble(oldPrice));
					list.get(position).setOldPrice(oldPrice);
					holder.textTotalMoney.setText(oldPrice);
					int statu = couponsInfo.getCouponsStatus();
					if (statu == 1) {
						String newPrice = couponsInfo.getConponsNewPrice();
						String number = couponsInfo.getConponsNumber();
						list.get(position).setCouponsNumber(number);
						String couponsType = couponsInfo.getConponsType();
						// Type "4" coupons show a descriptive text built from the full and reduce
						// amounts in the code field, which is then disabled so the text cannot be
						// edited as a code.
						if (couponsType != null && couponsType.equals("4")) {
							String fullPrice = couponsInfo.getConponsFullPrice();
							String reduPrice = couponsInfo.getConponsReduPrice();
							// The description and discount are shown when at least one of the two
							// amounts is present and not the literal text null; otherwise the
							// discount views are hidden and the field cleared.
							if ((fullPrice != null && !fullPrice.equals(null) && !fullPrice.equals("null")) || (reduPrice != null && !reduPrice.equals(null) && !reduPrice.equals("null"))) {
								holder.editCode.setText(man + fullPrice + redu + reduPrice);
								holder.editCode.setTextColor(color_edit);
								holder.editCode.setEnabled(false);
								holder.relativeOldPrice.setVisibility(View.VISIBLE);
								holder.linearClear.setVisibility(View.VISIBLE);
								holder.textDisCount.setVisibility(View.VISIBLE);
								holder.textOldPrice.setVisibility(View.VISIBLE);
								holder.textOldPrice.setText(oldPrice);
								// The discount is old minus new, truncated to two decimals: old
								// "100" and new "85.555" give 14.445, rounded down to 14.44 and
								// shown as "-14.44".
								double price = BigDecimal.valueOf(Double.parseDouble(oldPrice)).subtract(BigDecimal.valueOf(Double.parseDouble(newPrice))).setScale(2, RoundingMode.DOWN).doubleValue();
								holder.textDisCount.setText("-" + price);
							} else {
								holder.editCode.setText("");
								holder.editCode.setTextColor(color_code);
								holder.relativeOldPrice.setVisibility(View.GONE);
								holder.linearClear.setVisibility(View.GONE);
								holder.textDisCount.setVisibility(View.GONE);
							}
							// For type "4" the new price becomes the payable total in both
							// branches above.
							list.get(position).setPriceTotal(Double.parseDouble(newPrice));
							holder.textTotalMoney.setText(newPrice);
							// The clear link drops the coupon through OnClickCrotrol, which leads
							// the next bind into the no-coupon branch.
							holder.linearClear.setOnClickListener(new OnClickCrotrol(position));
						} else if (couponsType != null && couponsType.equals("3")) {
							holder.editCode.setTextColor(color_code);
							holder.editCode.setEnabled(true);
							holder.relativeOldPrice.setVisibility(View.GONE);
							holder.textDisCount.setVisibility(View.GONE);
							holder.linearClear.setVisibility(View.GONE);
							holder.textCouponsContent.setVisibility(View.VISIBLE);
							holder.editCode.setText(number);
							String gift = couponsInfo.getConponsGift();
							holder.textCouponsContent.setText(send + gift);
							list.get(position).setPriceTotal(Double.parseDouble(newPrice));
							holder.textTotalMoney.setText(newPrice);
						} else if (couponsType != null && (couponsType.equals("1") || couponsType.equals("2"))) {
							holder.editCode.setTextColor(color_code);
							holder.editCode.setEnabled(true);
							holder.relativeOldPrice.setVisibility(View.VISIBLE);
							holder.textDisCount.setVisibility(View.VISIBLE);
							holder.linearClear.setVisibility(View.GONE);
							holder.textCouponsContent.setVisibility(View.VISIBLE);
							holder.editCode.setText(number);
							String oldPrices = couponsInfo.getConponsOldPrice();
							holder.textOldPrice.setText(oldPrices);
							if (oldPrices != null && newPrice != null) {
								double price = BigDecimal.valueOf(Double.parseDouble(oldPrices)).subtract(BigDecimal.valueOf(Double.parseDouble(newPrice))).setScale(2, RoundingMode.DOWN).doubleValue();
								holder.textDisCount.setText("-" + price);
							}
							String cash = couponsInfo.getConponsPrice();
							holder.textCouponsContent.setText(cashPrice + cash);
							list.get(position).setPriceTotal(Double.parseDouble(newPrice));
							holder.textTotalMoney.setText(newPrice);
						}

					} else {
						holder.relativeOldPrice.setVisibility(View.GONE);
						holder.linearClear.setVisibility(View.GONE);
						holder.textDisCount.setVisibility(View.GONE);
						holder.textCouponsContent.setVisibility(View.GONE);
						holder.textTotalMoney.setText(list.get(position).getOldPrice());
						list.get(position).setPriceTotal(Double.parseDouble(list.get(position).getOldPrice()));
						list.get(position).setCouponsNumber(null);
					}
				}
				else {
					holder.relativeOldPrice.setVisibility(View.GONE);
					holder.linearClear.setVisibility(View.GONE);
					holder.textDisCount.setVisibility(View.GONE);
					holder.textCouponsContent.setVisibility(View.GONE);
					holder.textTotalMoney.setText(list.get(position).getOldPrice());
					list.get(position).setCouponsNumber(null);
					holder.editCode.setText("");
					holder.editCode.setTextColor(color_code);
					holder.editCode.setEnabled(true);
				}

			} else {
				String priceTotals = list.get(position).getPriceTotal() + "";
				holder.textTotalMoney.setText(priceTotals);
			}
			// The goods status chooses which action buttons are visible, their labels and widths,
			// and which status value each OnClickCrotrol carries; clicking the pay button later
			// passes that same value to changeStyle. Cases 0, 9 and 10 hide the whole action area.
			switch (status) {
			case 0:
				holder.relativeHide.setVisibility(View.GONE);
				holder.viewLine.setVisibility(View.GONE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textUpdate.setVisibility(View.GONE);
				break;
			case 1:// 未付款（买）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.VISIBLE);
				holder.textCancleTranstion.setVisibility(View.VISIBLE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.order_pay);
				holder.textPay.setLayoutParams(paramsOne);
				holder.textViewLogistics.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.wait_pay);
				holder.textContactBuyer.setOnClickListener(new OnClickCrotrol(position, status));
				// The cancel button's click branch ignores the status value and always opens the
				// cancel confirmation for this row's order number.
				holder.textCancleTranstion.setOnClickListener(new OnClickCrotrol(position, TYPE_0));
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.textStatus.setText(R.string.wait_pay);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			case 2:// 待发货（买）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.GONE);
				holder.textCancleTranstion.setVisibility(View.GONE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.adapter_buyer_get);
				holder.textPay.setLayoutParams(paramsTwo);
				holder.textViewLogistics.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.pay_already);
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.textStatus.setText(R.string.pay_already);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			case 3:// 待收货（买）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.GONE);
				holder.textCancleTranstion.setVisibility(View.GONE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.adapter_make_sure_get);
				holder.textPay.setLayoutParams(paramsOne);
				holder.textViewLogistics.setVisibility(View.VISIBLE);
				holder.textGoodsState.setText(R.string.seller_send_goods);
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textViewLogistics.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.VISIBLE);
				holder.viewLineLogis.setVisibility(View.VISIBLE);
				// The logistics line is prefix, tracking number, two spaces, company prefix and
				// the name getCompany derives from the stored company code.
				String logiscNumbers = list.get(position).getLogisticsNumber();
				String sell_get_conpany = list.get(position).getLogisticsCompany();
				holder.textLogiscNumber.setText(logiscNumber + logiscNumbers + "  " + logcomany + getCompany(sell_get_conpany));
				holder.textStatus.setText(R.string.seller_send_goods);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;

			case 4:// 已收货待评论（买）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.GONE);
				holder.textCancleTranstion.setVisibility(View.GONE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.comment_goods);
				holder.textPay.setLayoutParams(paramsOne);
				holder.textViewLogistics.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.wait_assess);
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.VISIBLE);
				holder.viewLineLogis.setVisibility(View.VISIBLE);
				String logiscNumbers_wait_commetn = list.get(position).getLogisticsNumber();
				String sell_comment_conpany = list.get(position).getLogisticsCompany();
				holder.textLogiscNumber.setText(logiscNumber + logiscNumbers_wait_commetn + "  " + logcomany + getCompany(sell_comment_conpany));
				holder.textStatus.setText(R.string.wait_assess);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			case 5:// 未付款（卖）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.VISIBLE);
				holder.textCancleTranstion.setVisibility(View.VISIBLE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.hint_buyer_pay);
				holder.textPay.setLayoutParams(paramsTwo);
				holder.textViewLogistics.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.not_pay);
				holder.textCancleTranstion.setText(R.string.refuse_to_order);
				holder.textContactBuyer.setText(R.string.contact_to_buyer);
				holder.textContactBuyer.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textCancleTranstion.setOnClickListener(new OnClickCrotrol(position, TYPE_1));
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				// Only this seller status shows the price-edit link, which opens showDialogPrice
				// for the row's order.
				holder.textUpdate.setVisibility(View.VISIBLE);
				holder.textUpdate.setOnClickListener(new OnClickCrotrol(position));
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.textStatus.setText(R.string.not_pay);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			case 6:// 待发货（卖）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.VISIBLE);
				holder.textCancleTranstion.setVisibility(View.GONE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.send_goods);
				holder.textPay.setLayoutParams(paramsOne);
				holder.textViewLogistics.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.pay_already);
				holder.textContactBuyer.setText(R.string.contact_to_buyer);
				holder.textCancleTranstion.setText(R.string.refuse_to_order);
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textContactBuyer.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textCancleTranstion.setOnClickListener(new OnClickCrotrol(position, TYPE_1));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.textStatus.setText(R.string.pay_already);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			case 7:// 待收货（卖）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.GONE);
				holder.textCancleTranstion.setVisibility(View.GONE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.hint_buyer_get_goods);
				holder.textPay.setLayoutParams(paramsTwo);
				holder.textViewLogistics.setVisibility(View.VISIBLE);
				holder.textGoodsState.setText(R.string.not_get_goods);
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textViewLogistics.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.textStatus.setText(R.string.not_get_goods);
				// For statuses 7 and 8 the tracking text goes in the seller-side field below the
				// address, while statuses 3, 4 and 10 use the buyer-side field.
				holder.viewLineAddress.setVisibility(View.VISIBLE);
				holder.textLogisNumberSell.setVisibility(View.VISIBLE);
				String logis_number_not_goods = list.get(position).getLogisticsNumber();
				String company_not_get = list.get(position).getLogisticsCompany();
				holder.textLogisNumberSell.setText(logiscNumber + logis_number_not_goods + "  " + logcomany + getCompany(company_not_get));
				break;
			case 8:// 已经收货，待评论（卖）
				holder.relativeHide.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textContactBuyer.setVisibility(View.GONE);
				holder.textCancleTranstion.setVisibility(View.GONE);
				holder.textPay.setVisibility(View.VISIBLE);
				holder.textPay.setText(R.string.hint_buyer_comment);
				holder.textPay.setLayoutParams(paramsTwo);
				holder.textViewLogistics.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.not_assess);
				holder.textPay.setOnClickListener(new OnClickCrotrol(position, status));
				holder.textUpdate.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.textStatus.setText(R.string.not_assess);
				holder.viewLineAddress.setVisibility(View.VISIBLE);
				holder.textLogisNumberSell.setVisibility(View.VISIBLE);
				String logis_number_not_comment = list.get(position).getLogisticsNumber();
				String company_not_coment = list.get(position).getLogisticsCompany();
				holder.textLogisNumberSell.setText(logiscNumber + logis_number_not_comment + "  " + logcomany + getCompany(company_not_coment));
				break;
			case 9:// 已退货
				holder.relativeHide.setVisibility(View.GONE);
				holder.viewLine.setVisibility(View.GONE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textUpdate.setVisibility(View.GONE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.alerary_exit);
				holder.textStatus.setText(R.string.alerary_exit);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			case 10:// 已评论（卖）
				holder.relativeHide.setVisibility(View.GONE);
				holder.viewLine.setVisibility(View.GONE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textUpdate.setVisibility(View.GONE);
				holder.textGoodsState.setVisibility(View.GONE);
				holder.textGoodsState.setText(R.string.comment_done);
				holder.textStatus.setText(R.string.comment_done);
				holder.textLogiscNumber.setVisibility(View.VISIBLE);
				holder.viewLineLogis.setVisibility(View.VISIBLE);
				String logic_number = list.get(position).getLogisticsNumber();
				String company_coment = list.get(position).getLogisticsCompany();
				holder.textLogiscNumber.setText(logiscNumber + logic_number + "  " + logcomany + getCompany(company_coment));
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Mode 2 shows the seller name stored on the item; modes 0 and 1 show the user name.
			if (typeHead == 2) {
				holder.textUserName.setText(sell_name);
			} else {
				holder.textUserName.setText(userName);
			}
			// Position 1 is the first order card, so only it shows the extra top view.
			if (position == 1) {
				holder.viewHide.setVisibility(View.VISIBLE);
			} else {
				holder.viewHide.setVisibility(View.GONE);
			}
			// Modes 0 and 1 hide address and phone; mode 1 shows the order time in the buy-time
			// field. Mode 2 shows time, address and a phone row whose tap starts a call.
			if (typeHead == 1 || typeHead == 0) {
				holder.linearHideAddress.setVisibility(View.GONE);
				holder.textPhone.setVisibility(View.GONE);
				holder.linearPhone.setVisibility(View.GONE);
				holder.textSellTimes.setVisibility(View.GONE);
				if (typeHead == 1) {
					holder.textBuyTime.setVisibility(View.VISIBLE);
					holder.textBuyTime.setText(time);
				}
			} else {
				holder.textBuyTime.setVisibility(View.GONE);
				holder.textSellTimes.setVisibility(View.VISIBLE);
				holder.textSellTimes.setText(time);
				holder.linearHideAddress.setVisibility(View.VISIBLE);
				holder.linearPhone.setVisibility(View.VISIBLE);
				String address = list.get(position).getAddress();
				holder.textAddres.setText(address);
				holder.textPhone.setVisibility(View.VISIBLE);
				String phone = list.get(position).getOrderPhone();
				holder.textPhone.setText(phone);
				holder.linearPhone.setOnClickListener(new OnClickCrotrol(position));
			}
			// Record modes show the note read-only and hide the note area when it is null, blank
			// or the literal text null.
			if (typeHead == 1 || typeHead == 2) {
				String note = list.get(position).getNote();
				if (note == null || note.equals(null) || note.equals("null") || note.length() == 0 || note.trim().length() == 0) {
					holder.editRemark.setVisibility(View.GONE);
					holder.viewLineMark.setVisibility(View.GONE);
					holder.linearNote.setVisibility(View.GONE);
				} else {
					holder.linearNote.setVisibility(View.VISIBLE);
					holder.viewLineMark.setVisibility(View.VISIBLE);
					holder.editRemark.setVisibility(View.VISIBLE);
					holder.editRemark.setText(note);
					holder.editRemark.setEnabled(false);
					holder.editRemark.setBackgroundColor(context.getResources().getColor(R.color.userName_password_background_loginActivity));
				}
			} else {
				// Confirm mode keeps the note editable; the previous watcher is removed first
				// because a recycled EditText would otherwise keep writing into the position it
				// was first bound to.
				holder.editRemark.removeTextChangedListener(holder.remarkWatcher);
				holder.remarkWatcher = new OnTextChange(position, holder.editRemark);
				holder.editRemark.addTextChangedListener(holder.remarkWatcher);
			}
			// Modes 0, 1 and 2 all show the coupon area and hide the button; any other typeHead
			// hides the coupon area entirely.
			if (typeHead == TYPE_0 || typeHead == 2 || typeHead == 1) {
				holder.buttonCode.setVisibility(View.GONE);
				holder.linearCode.setVisibility(View.VISIBLE);
				if (typeHead == TYPE_0) {
					holder.editCode.setHint(R.string.coupons_number_input);
					holder.buttonCode.setText(R.string.coupons_no_user);
					holder.buttonCode.setTextColor(context.getResources().getColor(R.color.verifiry_code_registerActivity));
					holder.buttonCode.setClickable(false);
					holder.buttonCode.setBackgroundResource(R.drawable.annius);
					// Same replacement as for the note: one coupon watcher per EditText, bound to
					// the current position and this row's price views.
					holder.editCode.removeTextChangedListener(holder.codeWatcher);
					holder.codeWatcher = new OnTextChange(position, holder.relativeOldPrice, holder.textOldPrice, holder.textDisCount, holder.textTotalMoney, holder.textCouponsContent,
							holder.editCode);
					holder.editCode.addTextChangedListener(holder.codeWatcher);
					holder.linearConpons.setVisibility(View.GONE);

				} else {

					// Record modes hide and disable the code field and show only what the stored
					// coupon recorded.
					holder.editCode.setVisibility(View.INVISIBLE);
					holder.editCode.setEnabled(false);
					holder.editCode.setHint("");
					holder.buttonCode.setText(R.string.coupons_user);
					holder.buttonCode.setTextColor(context.getResources().getColor(R.color.userName_password_background_loginActivity));
					holder.buttonCode.setClickable(false);
					holder.buttonCode.setBackgroundResource(R.drawable.anniu);
					holder.buttonCode.setVisibility(View.GONE);
					// 买家详情和卖家详情
					holder.linearConpons.setVisibility(View.GONE);
					holder.linearCode.setVisibility(View.VISIBLE);
					CouponsInfo couponsInfo = list.get(position).getCouponsInfo();
					if (couponsInfo != null) {
						String couponsType = couponsInfo.getConponsType();
						String value = couponsInfo.getConponsNumber();
						holder.relativeOldPrice.setVisibility(View.VISIBLE);
						holder.textDisCount.setVisibility(View.VISIBLE);
						holder.textCouponsContent.setVisibility(View.VISIBLE);
						holder.editCode.setText(value);
						String newPrice = couponsInfo.getConponsNewPrice();
						holder.textTotalMoney.setText(newPrice);
						// The same coupon-type split as in confirm mode, without writing anything
						// back to the item.
						if (couponsType != null && (couponsType.equals("1") || couponsType.equals("2"))) {
							String cash = couponsInfo.getConponsPrice();
							String oldPrice = couponsInfo.getConponsOldPrice();
							holder.textCouponsContent.setText(cashPrice + cash);
							if (oldPrice != null && newPrice != null) {
								double price = BigDecimal.valueOf(Double.parseDouble(oldPrice)).subtract(BigDecimal.valueOf(Double.parseDouble(newPrice))).setScale(2, RoundingMode.DOWN).doubleValue();
								holder.textDisCount.setText("-" + price);
							}
							holder.textOldPrice.setText(oldPrice);
						} else if (couponsType != null && couponsType.equals("3")) {
							holder.relativeOldPrice.setVisibility(View.GONE);
							holder.textDisCount.setVisibility(View.GONE);
							holder.textCouponsContent.setVisibility(View.VISIBLE);
							String gift = couponsInfo.getConponsGift();
							holder.textCouponsContent.setText(send + gift);
						} else if (couponsType != null && couponsType.equals("4")) {
							holder.editCode.setVisibility(View.VISIBLE);
							String fullPrice = couponsInfo.getConponsFullPrice();
							String reduPrice = couponsInfo.getConponsReduPrice();
							holder.editCode.setText(man + fullPrice + redu + reduPrice);
							holder.editCode.setTextColor(color_edit);
							holder.textCouponsContent.setVisibility(View.INVISIBLE);
							String oldPrice = couponsInfo.getConponsOldPrice();
							if (oldPrice != null && newPrice != null) {
								double price = BigDecimal.valueOf(Double.parseDouble(oldPrice)).subtract(BigDecimal.valueOf(Double.parseDouble(newPrice))).setScale(2, RoundingMode.DOWN).doubleValue();
								holder.textDisCount.setText("-" + price);
							}
							holder.textOldPrice.setText(oldPrice);
						}
					} else {
						holder.linearCode.setVisibility(View.GONE);
						// 买家详情和卖家详情
						holder.relativeOldPrice.setVisibility(View.GONE);
						holder.textDisCount.setVisibility(View.GONE);
						holder.textConponsContent.setVisibility(View.GONE);
					}

				}
			} else {
				holder.linearCode.setVisibility(View.GONE);
			}

			// Record modes show the order number after its label prefix.
			if (typeHead == 1 || typeHead == 2) {
				holder.relativeOrderHide.setVisibility(View.VISIBLE);
				String orderNumbers = list.get(position).getOrderNumber();
				holder.textOrderNumber.setText(orderNumber + orderNumbers);
			}
			// Runs after the status switch, so for orders whose goods are all self-pickup it hides
			// the logistics lines that the status cases turned on.
			boolean isSince = isSince(position);
			if (isSince) {
				holder.viewLineAddress.setVisibility(View.GONE);
				holder.textLogisNumberSell.setVisibility(View.GONE);
				holder.textLogiscNumber.setVisibility(View.GONE);
				holder.viewLineLogis.setVisibility(View.GONE);
			}
			// The delivery-time row appears when any goods item has ship type 5, checked by
			// isTakeDelivery.
			boolean isTake = isTakeDelivery(listPost);
			if (isTake) {
				holder.linearTime.setVisibility(View.VISIBLE);
				if (typeHead == 0) {
					String sentTime = list.get(position).getSendTime();
					// In confirm mode the row is clickable: it fetches the seller's time rules and
					// opens the wheel popup, which writes the chosen time into this TextView and
					// the item.
					holder.linearTime.setOnClickListener(new OnClickCrotrol(position, holder.textSendTime));
					if (sentTime != null && !sentTime.equals(null)) {
						holder.textSendTime.setText(sentTime);
					} else {
						holder.textSendTime.setText(R.string.befor_time);
					}
				} else {
					// Record modes show the item's stored time and have no click handler.
					String times = list.get(position).getTime();
					holder.textSendTime.setText(times);
				}
			} else {
				holder.linearTime.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 请求接口获取预约时间
	 * @param sellId 卖家id
	 * @param textTime
	 * @param position
	 */
	private void timeMakeAppoinment(String sellId, final TextView textTime, final int position) {
		// The service callback turns the rule list into month, week and time collections through
		// TimeUtils, then opens the popup for the same TextView and row.
		XMenModel.getInstance().getPublishService().takeoutTimeRule(sellId, new CallbackListener() {

			@Override
			public void onCallback(Object result) {
				List<DeliveryTimeInfoBean> listTime = (List<DeliveryTimeInfoBean>) result;
				// 月
				String[] month = TimeUtils.getInstance(listTime).getMonth();
				// 周
				Map<String, String[]> week = TimeUtils.getInstance(listTime).getWeek();
				Map<String, String[]> time = TimeUtils.getInstance(listTime).getTime();
				showPopup(month, week, time, textTime, position);
			}

			@Override
			public void onError(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 弹出POPUPWINDOW
	 * @param month
	 * @param time
	 * @param textTime
	 * @param position
	 */
	private void showPopup(String[] month, Map<String, String[]> week, Map<String, String[]> time, TextView textTime, int position) {
		// The popup only opens when the host is FirmOrderActivity, because it is anchored at the
		// bottom of that activity's frim_order view.
		if (context != null && context instanceof FirmOrderActivity) {
			PopupWindow popup = new PopupWindow(context);

			View view = LayoutInflater.from(context).inflate(R.layout.province_city_area, null);
			WheelView wheelMonth = (WheelView) view.findViewById(R.id.id_province);
			WheelView wheelWeek = (WheelView) view.findViewById(R.id.id_city);
			WheelView wheelTime = (WheelView) view.findViewById(R.id.id_area);
			// 添加change事件
			wheelMonth.setViewAdapter(new ArrayWheelAdapter<String>(context, month));
			// All three wheels share the same listener setup; OnChangeWheelView tells them apart
			// by comparing the wheel instance it is given.
			wheelMonth.addChangingListener(new OnChangeWheelView(wheelMonth, wheelWeek, wheelTime, month, week, time, textTime, position));
			wheelWeek.addChangingListener(new OnChangeWheelView(wheelMonth, wheelWeek, wheelTime, month, week, time, textTime, position));
			// 添加change事件
			wheelTime.addChangingListener(new OnChangeWheelView(wheelMonth, wheelWeek, wheelTime, month, week, time, textTime, position));
			wheelMonth.setVisibleItems(10);
			wheelWeek.setVisibleItems(10);
			wheelTime.setVisibleItems(10);
			// The month wheel has its adapter already; these calls fill the week and time wheels
			// for the initial month and set the TextView before the user scrolls.
			updateWeek(month, week, wheelMonth, wheelWeek, time, wheelTime, textTime);
			updateTime(wheelWeek, week, time, wheelTime, month, textTime);
			popup.setContentView(view);
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
			popup.setAnimationStyle(R.style.AnimBottom);// 设置动画
			popup.setBackgroundDrawable(context.getResources().getDrawable(R.color.verifiry_code_registerActivity));
			popup.showAtLocation((View) ((FirmOrderActivity) context).findViewById(R.id.frim_order), Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * wheel滚轮滚动事件监听
	 *
	 */
	private final class OnChangeWheelView implements OnWheelChangedListener {

		/**
		 * Holds the wheels, the data and the target TextView and row for one popup; the selected
		 * names themselves live in the adapter's shared mCurrent fields.
		 */
		private WheelView wheelMonth;
		private WheelView wheelWeek;
		private WheelView wheelTime;
		private String[] month;
		private Map<String, String[]> week;
		private Map<String, String[]> time;
		private TextView textTime;
		private int position;

		/**
		 * OnChangeWheelView的构造方法
		 * @param wheelMonth
		 * @param wheelWeek
		 * @param wheelTime
		 */
		public OnChangeWheelView(WheelView wheelMonth, WheelView wheelWeek, WheelView wheelTime, String[] month, Map<String, String[]> week, Map<String, String[]> time, TextView textTime, int position) {
			this.wheelMonth = wheelMonth;
			this.wheelWeek = wheelWeek;
			this.wheelTime = wheelTime;
			this.month = month;
			this.week = week;
			this.time = time;
			this.textTime = textTime;
			this.position = position;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// A month change refreshes the week and time wheels, a week change refreshes the time
			// wheel, and a time change looks up the new slot by the stored week key. Afterwards
			// the combined "month  week  time" text goes to the TextView and the item's sendTime.
			if (wheel == wheelMonth) {
				updateWeek(month, week, wheelMonth, wheelWeek, time, wheelTime, textTime);
			} else if (wheel == wheelWeek) {
				updateTime(wheelWeek, week, time, wheelTime, month, textTime);
			} else if (wheel == wheelTime) {
				mCurrentTimeName = time.get(mCurrentWeekNames)[newValue];
			}
			textTime.setText(mCurrentMonthName + "  " + mCurrentWeekName + "  " + mCurrentTimeName);
			list.get(position).setSendTime(mCurrentMonthName + "  " + mCurrentWeekName + "  " + mCurrentTimeName);
		}
	}

	/**
	 * update周wheelview
	 * @param month
	 * @param week
	 * @param wheelMonth
	 * @param wheelWeek
	 * @param time
	 * @param wheelTime
	 * @param textTime
	 */
	private void updateWeek(String[] month, Map<String, String[]> week, WheelView wheelMonth, WheelView wheelWeek, Map<String, String[]> time, WheelView wheelTime, TextView textTime) {
		// Returns without changes when the selected month index is outside the array or the week
		// map is missing, leaving the previous names in place.
		int pCurrent = wheelMonth.getCurrentItem();
		if (month == null || month.length <= pCurrent) {
			return;
		}
		if (week == null) {
			return;
		}
		mCurrentMonthName = month[pCurrent];
		// The week map's value array is used as a pair: index 0 is the label put on the wheel,
		// index 1 the key updateTime uses in the time map. The week wheel therefore always holds
		// one entry.
		String[] cities = week.get(mCurrentMonthName);
		if (cities == null) {
			// A month without a week entry gets a single empty label so the wheel still has an
			// adapter.
			cities = new String[] { "" };
		}
		String[] city = { cities[0] };
		wheelWeek.setViewAdapter(new ArrayWheelAdapter<String>(context, city));
		wheelWeek.setCurrentItem(0);
		updateTime(wheelWeek, week, time, wheelTime, month, textTime);
	}

	/**
	 * update日期wheelview
	 * @param wheelCity
	 * @param time
	 * @param wheelTime
	 * @param month 月数组
	 */
	private void updateTime(WheelView wheelCity, Map<String, String[]> week, Map<String, String[]> time, WheelView wheelTime, String[] month, TextView textTime) {
		// pCurrent is only a bounds guard; the week label and time key are always read from
		// indexes 0 and 1 of the month's array.
		int pCurrent = wheelCity.getCurrentItem();
		if (week == null) {
			return;
		}
		if (!week.containsKey(mCurrentMonthName)) {
			return;
		}
		if (week.get(mCurrentMonthName).length <= pCurrent) {
			return;
		}
		mCurrentWeekNames = week.get(mCurrentMonthName)[1];
		mCurrentWeekName = week.get(mCurrentMonthName)[0];
		// A missing time entry becomes one empty slot; the first slot is the default selection
		// until the time wheel moves.
		String[] areas = time.get(mCurrentWeekNames);
		if (areas == null) {
			areas = new String[] { "" };
		}
		if (areas.length > 0) {
			mCurrentTimeName = areas[0];
		}
		wheelTime.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
		wheelTime.setCurrentItem(0);
		textTime.setText(mCurrentMonthName + "  " + mCurrentWeekName + "  " + mCurrentTimeName);
	}

	/**
	 * 设置listView的实际高度，解决scrollview的计算高度问题
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		// Measures each item with unspecified size (the 0 arguments) and adds the dividers: three
		// rows of 120 px with a 2 px divider give 360 + 2*2 = 364 px.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totolHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totolHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totolHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(layoutParams);
	}

	/**
	 * 根据订单状态处理操作按钮的点击
	 * @param status
	 * @param position
	 */
	private void changeStyle(int status, final int position) {
		// Runs when the pay button is clicked, using the status the row bound to it: each case
		// launches a payment, message, receipt, comment or shipping flow for that row's order.
		switch (status) {
		case 1:// 未付款

			showDialog(position);
			break;
		case 2:
			// 跳转到私信
			int userId = list.get(position).getCustomerId();
			String userName = list.get(position).getUserName();
			String headerPath = list.get(position).getHeaderPath();
			Intent intentBuy = new Intent(context, PrivateLetterActivity.class);
			Bundle bundleBuy = new Bundle();
			bundleBuy.putInt("userId", userId);
			bundleBuy.putString("userName", userName);
			bundleBuy.putString("headerPath", headerPath);
			intentBuy.putExtras(bundleBuy);
			context.startActivity(intentBuy);
			break;
		case 3:// 确认收货
			String orderNumbers = list.get(position).getOrderNumber();
			// The stored payPassword value is converted to text; "1" goes to the in-place password
			// dialog. Any other value opens PayPasswordActivity with type TYPE_0, status 4 and an
			// empty password. Without stored user info nothing happens.
			Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
			if (map != null) {
				String hasPass = map.get("payPassword") + "";
				if (hasPass == null || hasPass.equals("1")) {
					showDialog(orderNumbers);
				} else {
					Intent intentPassword = new Intent(context, PayPasswordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderNumbers", orderNumbers);
					bundle.putInt("type", TYPE_0);
					bundle.putInt("status", 4);
					bundle.putString("password", "");
					intentPassword.putExtras(bundle);
					context.startActivity(intentPassword);
				}
			}
			break;
		case 4:// 待评论
			// Only a GoodsRecordActivity host can start the comment screen, with request code 288.
			// hidePan hides the keyboard only when a view in that activity has focus.
			List<PostInfo> listPost = list.get(position).getListPost();
			Intent intentComment = new Intent(context, CommentGoodsActivity.class);
			Bundle bundleComment = new Bundle();
			bundleComment.putSerializable("list", (Serializable) listPost);
			intentComment.putExtras(bundleComment);
			if (context != null && context instanceof GoodsRecordActivity) {
				hidePan();
				((GoodsRecordActivity) context).startActivityForResult(intentComment, 288);
			}
			break;
		case 5:// 卖家待付款
			// Statuses 5, 7 and 8 open a private message; in mode 2 the buyer's id, name and
			// avatar replace the customer fields.
			int userIds = list.get(position).getCustomerId();
			String userNames = list.get(position).getUserName();
			String headerPaths = list.get(position).getHeaderPath();
			if (typeHead == 2) {
				userIds = list.get(position).getBuyId();
				userNames = list.get(position).getBuyUserName();
				headerPaths = list.get(position).getBuyHeaderPath();
			}
			Intent intentBuys = new Intent(context, PrivateLetterActivity.class);
			Bundle bundleBuys = new Bundle();
			bundleBuys.putInt("userId", userIds);
			bundleBuys.putString("userName", userNames);
			bundleBuys.putString("headerPath", headerPaths);
			intentBuys.putExtras(bundleBuys);
			context.startActivity(intentBuys);
			break;
		case 6:// 填写物流信息
			String orderNumber = list.get(position).getOrderNumber();
			// Self-pickup orders are submitted at once with no company or tracking number; others
			// first load the company list for the shipping form.
			boolean isSince = isSince(position);
			if (isSince) {
				submitLogisticsInfo(orderNumber, null, null, null);
			} else {
				logisticsCompany(orderNumber);
			}
			break;
		case 7:// 提醒买家收货，跳转到私信
			int userIdss = list.get(position).getCustomerId();
			String userNamess = list.get(position).getUserName();
			String headerPathss = list.get(position).getHeaderPath();
			if (typeHead == 2) {
				userIdss = list.get(position).getBuyId();
				userNamess = list.get(position).getBuyUserName();
				headerPathss = list.get(position).getBuyHeaderPath();
			}
			Intent intentBuyss = new Intent(context, PrivateLetterActivity.class);
			Bundle bundleBuyss = new Bundle();
			bundleBuyss.putInt("userId", userIdss);
			bundleBuyss.putString("userName", userNamess);
			bundleBuyss.putString("headerPath", headerPathss);
			intentBuyss.putExtras(bundleBuyss);
			context.startActivity(intentBuyss);
			break;
		case 8:// 提醒买家评价，跳转到私信
			int userIdsss = list.get(position).getCustomerId();
			String userNamesss = list.get(position).getUserName();
			String headerPathsss = list.get(position).getHeaderPath();
			if (typeHead == 2) {
				userIdsss = list.get(position).getBuyId();
				userNamesss = list.get(position).getBuyUserName();
				headerPathsss = list.get(position).getBuyHeaderPath();
			}
			Intent intentBuysss = new Intent(context, PrivateLetterActivity.class);
			Bundle bundleBuysss = new Bundle();
			bundleBuysss.putInt("userId", userIdsss);
			bundleBuysss.putString("userName", userNamesss);
			bundleBuysss.putString("headerPath", headerPathsss);
			intentBuysss.putExtras(bundleBuysss);
			context.startActivity(intentBuysss);
			break;
		default:
			break;
		}
	}

	/**
	 * 退换货弹出确认弹框
	 * @param orderNumber 订单编号
	 * @param position
	 */
	private void showDialog(final String orderNumber, final int position) {
		// Only the OK button acts, calling cancleTrans with this order and row; the cancel button
		// just closes the dialog.
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		String message = context.getResources().getString(R.string.cancle_transtion);
		String ok = context.getResources().getString(R.string.OK);
		String cancle = context.getResources().getString(R.string.cancel);
		builder.setMessage(message);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancleTrans(orderNumber, position);
			}

		});
		builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 请求退换货接口
	 * @param orderNumber 订单编号
	 * @param position
	 */
	private void cancleTrans(String orderNumber, final int position) {
		// On success the row is dropped locally through update rather than reloaded; on error the
		// progress dialog is stopped and the message shown.
		ProgressDialogManager.getInstance().startProgressDialog(context, "");
		XMenModel.getInstance().getCommentService().cancleTrans(orderNumber, new CallbackListener() {

			@Override
			public void onError(String msg) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.cancle_success_trans), Toast.LENGTH_SHORT).show();
				}
				ProgressDialogManager.getInstance().stopProgressDialog();
				update(position);
			}
		});
	}

	/**
	 * 退货成功后更新list集合
	 * @param position
	 */
	private void update(int position) {
		// Copies every item except the given index into a new ArrayList: with four items and
		// position 2 the result holds items 0, 1 and 3. The adapter then holds the new list, so
		// the list the host passed in no longer follows later changes.
		if (list != null) {
			List<PostInfo> lists = new ArrayList<PostInfo>();
			int length = list.size();
			for (int i = 0; i < length; i++) {
				if (i != position) {
					lists.add(list.get(i));
				}
			}
			setData(lists);
			notifyDataSetChanged();
		}
	}

	/**
	 * 代付款，做弹出框
	 * @param position
	 */
	private void showDialog(final int position) {
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		// The choice index picks the flow: 0 requests a serial number and starts the card payment,
		// 1 checks the balance first; both use the row's priceTotal.
		builder.setItems(R.array.pay_method, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 银联支付
					String orderNumber = list.get(position).getOrderNumber();
					double prices = list.get(position).getPriceTotal();
					getSerialNumber(orderNumber, prices + "");
					break;
				case 1:
					// 余额支付
					double price = list.get(position).getPriceTotal();
					String orderNumbers = list.get(position).getOrderNumber();
					getMoney(price, orderNumbers);
					break;
				default:
					break;
				}
			}
		}).show(); // 显示对话框
	}

	/**
	 * 剩余金额支付
	 * @param price
	 * @param hasPayPassword
	 * @param orderNumbers
	 */
	private void remainPay(double price, String orderNumbers, int hasPayPassword) {
		// A flag of 1 opens the password dialog; 0 sends the user to PayPasswordActivity with the
		// order and price; other values do nothing.
		if (hasPayPassword == 1) {
			showDialog(price, orderNumbers);
		} else if (hasPayPassword == 0) {
			Intent intentPassword = new Intent(context, PayPasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderNumbers", orderNumbers);
			bundle.putInt("type", TYPE_0);
			bundle.putString("price", price + "");
			intentPassword.putExtras(bundle);
			context.startActivity(intentPassword);
		}
	}

	/**
	 * 根据订单号获取流水号并发起银联支付
	 * @param orderNumber
	 * @param prices 价格
	 */
	private void getSerialNumber(final String orderNumber, final String prices) {
		// The serial number and price are stored in LoginInfoManage before the payment screen
		// starts, so code reading them after the payment finds both; the price is the text of a
		// double, e.g. 85.5 becomes "85.5".
		XMenModel.getInstance().getCommentService().getSerialNumber(orderNumber, new CallbackListener() {
			@Override
			public void onError(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				String tn = (String) result;
				String mMode = "00";// "00"-代表接入生产环境；"01"-代表接入开发测试环境
				LoginInfoManage.getInstance().setSerialNumber(tn);
				LoginInfoManage.getInstance().setPrice(prices);
				UPPayAssistEx.startPayByJAR((GoodsRecordActivity) context, PayActivity.class, null, null, tn, mMode);
			}
		});
	}

	/**
	 * 提示密码框
	 * @param price
	 * @param orderNumbers
	 */
	private void showDialog(final double price, final String orderNumbers) {
		// Shows the total and current balance, and submits as soon as the password field reaches
		// six characters. A cancel-free dialog means only the back row closes it.
		View view = LayoutInflater.from(context).inflate(R.layout.firmorder_popup, null);
		LinearLayout linerBack = (LinearLayout) view.findViewById(R.id.firmorder_exit);
		TextView textPrice = (TextView) view.findViewById(R.id.frim_order_total);
		TextView textMoney = (TextView) view.findViewById(R.id.frimorder_money_end);
		textMoney.setVisibility(View.VISIBLE);
		textMoney.setText(context.getResources().getString(R.string.money_now_frim) + money);
		final CustomerEditText editPassword = (CustomerEditText) view.findViewById(R.id.firmorder_password_edit);
		textPrice.setText(price + "");
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		builder.setView(view);
		builder.setCancelable(false);
		builder.create().setCanceledOnTouchOutside(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
		linerBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hidePan(editPassword);
				dialog.dismiss();
			}
		});

		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					String password = s.toString();
					// Each change that leaves exactly six characters sends a request, so deleting
					// one character and retyping it sends another.
					if (password != null && password.length() == 6) {
						remainPay(orderNumbers, password, price);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		showPan(editPassword);
	}

	/**
	 * 显示键盘
	 * @param editPassword
	 */
	private void showPan(final CustomerEditText editPassword) {
		// The keyboard is requested after a 300 ms one-shot Timer, which cancels itself when it
		// fires; the delay lets the dialog window gain focus first.
		if (editPassword != null) {
			{
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						inputManager = (InputMethodManager) editPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(editPassword, 0);
					}
				}, 300);
			}
		}
	}

	/**
	 * 隐藏键盘
	 * @param editPassword
	 */
	private void hidePan(CustomerEditText editPassword) {
		// Hides the keyboard through the window token of the password field, using the manager
		// captured by showPan.
		if (inputManager != null && editPassword != null) {
			inputManager.hideSoftInputFromWindow(editPassword.getWindowToken(), 0);
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hidePan() {
		// Requires a GoodsRecordActivity host, or the cast fails. Without a focused view
		// nothing is hidden.
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = ((GoodsRecordActivity) context).getCurrentFocus();
		if (focus != null) {
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 剩余金额支付
	 * @param orderNumber
	 * @param passwrod
	 * @param price
	 */
	private void remainPay(String orderNumber, String passwrod, final double price) {
		// Expects a JSONObject: "result" equal to 1 opens PaySuccessActivity with the price and
		// finishes a GoodsRecordActivity host; any other value shows the "reason" text. Missing
		// keys are logged.
		XMenModel.getInstance().getCommentService().remainPay(userId + "", orderNumber, passwrod, new CallbackListener() {

			@Override
			public void onError(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				JSONObject jsonObject = (JSONObject) result;
				try {
					if (jsonObject.getInt("result") == 1) {
						Intent intentPaySuccess = new Intent(context, PaySuccessActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("price", price + "");
						intentPaySuccess.putExtras(bundle);
						context.startActivity(intentPaySuccess);
						if (context instanceof GoodsRecordActivity) {
							((GoodsRecordActivity) context).finish();
						}
					} else {
						String reason = jsonObject.getString("reason");
						Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "remainPay JSONException" + e);
				}
			}
		});
	}

	/**
	 * 填写物流信息弹框
	 * @param list 物流公司集合
	 * @param orderNumbers
	 */
	private void showDialog(final List<PostInfo> list, final String orderNumbers) {
		// Shipping form: the spinner lists companies and starts at the company saved for this
		// user, the scan icon fills the number field, and submit requires a non-empty number.
		View view = LayoutInflater.from(context).inflate(R.layout.logistics_imformation, null);
		LinearLayout linerBack = (LinearLayout) view.findViewById(R.id.logistics_back);
		Spinner spinner = (Spinner) view.findViewById(R.id.logis_spinner);
		TextView textSumbit = (TextView) view.findViewById(R.id.submit_logistics_imfor);
		ImageView imageScale = (ImageView) view.findViewById(R.id.sccle_code);
		final EditText editLogisticsNumber = (EditText) view.findViewById(R.id.logistics_numbers);
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		builder.setView(view);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		SpinnerAdapter adapter = new SpinnerAdapter(list, context);
		// 将adapter 添加到spinner中
		spinner.setAdapter(adapter);
		LoginInfoManage.getInstance();
		// getPosition matches the saved id against each company's customerId and falls back to the
		// first entry.
		String logisCompany = LoginInfoManage.getLogisCompany(context, userId + "");
		int position = getPosition(list, logisCompany);
		spinner.setSelection(position);
		dialog.show();
		linerBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// 提交
		textSumbit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String logisticsNumbers = editLogisticsNumber.getText().toString();
				if (logisticsNumbers == null || logisticsNumbers.length() == 0) {
					Toast.makeText(context, context.getResources().getString(R.string.logistics_numbers_right), Toast.LENGTH_SHORT).show();
				} else {
					submitLogisticsInfo(orderNumbers, logisticsCompany, logisticsNumbers, dialog);
				}
			}
		});
		// 扫描
		imageScale.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context != null && context instanceof GoodsRecordActivity) {
					// The EditText is put into the host activity's public list so the scan result
					// for request 2391 can be written into this field.
					List<EditText> listEdit = ((GoodsRecordActivity) context).list;
					listEdit.clear();
					listEdit.add(editLogisticsNumber);
					Intent intent = new Intent(context, ScanBarCodeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((GoodsRecordActivity) context).startActivityForResult(intent, 2391);
				}
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes the company list passed in, not the adapter's order
				// list, because the parameter shadows the field.
				logisticsCompany = list.get(position).getCustomerId() + "";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 获得物流公司位置
	 *
	 */
	private int getPosition(List<PostInfo> list, String logisticsCompany) {
		// Compares ids as text: with ids 3, 5 and 8, a saved "5" gives 1, and a saved "9", an
		// empty value or null gives 0.
		if (list == null) {
			return 0;
		}
		if (logisticsCompany == null || logisticsCompany.trim().length() == 0) {
			return 0;
		}
		int size = list.size();
		for (int i = 0; i < size; i++) {
			String id = list.get(i).getCustomerId() + "";
			if (id != null && id.equals(logisticsCompany)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 物流公司集合
	 * @param orderNumbers
	 */
	private void logisticsCompany(final String orderNumbers) {
		// Loads the company list behind a progress dialog and opens the shipping form with it;
		// errors stop the progress and show the message.
		ProgressDialogManager.getInstance().startProgressDialog(context, "");
		XMenModel.getInstance().getCommentService().logisticsCompany(new CallbackListener() {
			@Override
			public void onError(String msg) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				List<PostInfo> list = (List<PostInfo>) result;
				showDialog(list, orderNumbers);
			}
		});
	}

	/**
	 * 提交物流信息
	 * @param orderNumber 订单号
	 * @param logisticsCompany 物流公司
	 * @param logisticsNumbers 物流编号
	 * @param dialog
	 */
	private void submitLogisticsInfo(final String orderNumber, final String logisticsCompany, final String logisticsNumbers, final AlertDialog dialog) {
		// The dialog, when given, is closed on both success and error. Success switches the seller
		// fragment to tab 1 and saves the chosen company for this user as the next default.
		ProgressDialogManager.getInstance().startProgressDialog(context, "");
		XMenModel.getInstance().getCommentService().submitLogisticsInfo(userId + "", orderNumber, logisticsCompany, logisticsNumbers, new CallbackListener() {

			@Override
			public void onError(String msg) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onCallback(Object result) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, context.getResources().getString(R.string.send_goods_success), Toast.LENGTH_SHORT).show();
				if (context instanceof GoodsRecordActivity) {
					SellFragment sellFragment = ((GoodsRecordActivity) context).sellFragment;
					if (sellFragment != null) {
						sellFragment.changeStyle(1);
					}
					LoginInfoManage.getInstance();
					LoginInfoManage.saveLogisCompany(context, logisticsCompany, userId + "");
				}
			}
		});
	}

	/**
	 * 提示密码框
	 * @param orderNumbers
	 */
	private void showDialog(final String orderNumbers) {
		// Reuses the payment popup layout for receipt confirmation: price and balance are hidden
		// and the title is replaced. Six characters submit comfrimGoods.
		View view = LayoutInflater.from(context).inflate(R.layout.firmorder_popup, null);
		LinearLayout linerBack = (LinearLayout) view.findViewById(R.id.firmorder_exit);
		TextView textPrice = (TextView) view.findViewById(R.id.frim_order_total);
		TextView textMoney = (TextView) view.findViewById(R.id.frimorder_money_end);
		TextView textTotal = (TextView) view.findViewById(R.id.frimorder_total);
		textTotal.setText(context.getResources().getString(R.string.adapter_make_sure_get));
		textMoney.setVisibility(View.GONE);
		final CustomerEditText editPassword = (CustomerEditText) view.findViewById(R.id.firmorder_password_edit);
		textPrice.setVisibility(View.GONE);
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		builder.setView(view);
		builder.setCancelable(false);
		builder.create().setCanceledOnTouchOutside(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
		linerBack.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hidePan(editPassword);
				dialog.dismiss();
			}
		});

		editPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					String password = s.toString();
					if (password != null && password.length() == 6) {
						comfrimGoods(orderNumbers, password, dialog);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		showPan(editPassword);
	}

	/**
	 * 获取用户余额
	 * @param price
	 * @param orderNumbers
	 */
	private void getMoney(final double price, final String orderNumbers) {
		// The balance text is parsed and compared with the price: a balance of "50.00" against
		// 85.5 shows the insufficient-funds toast; a null amount shows the same toast. A null bean
		// does nothing.
		XMenModel.getInstance().getCommentService().getMoney(userId + "", new CallbackListener() {

			@Override
			public void onError(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				BalanceInfoBean balance = (BalanceInfoBean) result;
				if (balance != null) {
					money = balance.getAmount();
					if (money == null || Double.parseDouble(money) < price) {
						Toast.makeText(context, context.getResources().getString(R.string.no_money_more), Toast.LENGTH_SHORT).show();
					} else {
						// 获得了用户的余额
						int hasPayPassword = balance.getHasPayPwd();
						remainPay(price, orderNumbers, hasPayPassword);
					}
				}
			}
		});
	}

	/**
	 * 确认收货
	 * @param orderNumbers
	 * @param password
	 * @param dialog
	 */
	private void comfrimGoods(String orderNumbers, String password, final AlertDialog dialog) {
		// On error only the progress dialog closes, so the password dialog stays open. Success
		// closes it and switches the buy fragment to tab 1.
		ProgressDialogManager.getInstance().startProgressDialog(context, "");
		XMenModel.getInstance().getCommentService().comfrimGetGoods(orderNumbers, password, new CallbackListener() {
			@Override
			public void onError(String msg) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.comfirm_get_goods_success), Toast.LENGTH_SHORT).show();
				}
				if (context instanceof GoodsRecordActivity) {
					BuyFragment buyFragment = ((GoodsRecordActivity) context).buyFragment;
					if (buyFragment != null) {
						buyFragment.changeStyle(1);
					}
				}
			}
		});
	}

	/**
	 * 验证优惠券，可用时保存到订单并刷新列表
	 * @param jsonarrayGood 商品集合
	 * @param jsonarrayCoupons 优惠券集合
	 * @param position
	 * @param code 优惠券号码
	 */
	private void checkCouponsCode(JSONArray jsonarrayGood, JSONArray jsonarrayCoupons, final RelativeLayout relativeOld, final TextView textOld, final TextView textDiscouont, final TextView textTotal,
			final TextView textCouponsContent, final int position, String code) {
		// The check uses addressId from the header row. Only the first returned coupon counts:
		// status 1 in confirm mode stores it and its freight on the row and rebinds, which
		// recomputes totals in getView; statuses 2 to 4 show a message; other statuses do nothing.
		XMenModel.getInstance().getCommentService().checkCouponsCode(jsonarrayGood, jsonarrayCoupons, addressId, new CallbackListener() {
			@Override
			public void onError(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				List<CouponsInfo> listCoupons = (List<CouponsInfo>) result;
				if (listCoupons == null || listCoupons.size() <= 0) {
					return;
				}
				CouponsInfo couponsInfo = listCoupons.get(0);
				if (couponsInfo == null) {
					return;
				}
				int status = couponsInfo.getCouponsStatus();
				switch (status) {
				case 1:
					if (typeHead == TYPE_0 && list != null && list.size() > position) {
						list.get(position).setCouponsInfo(listCoupons.get(0));
						list.get(position).setFreight(listCoupons.get(0).getFrieght());
						setData(list);
						notifyDataSetChanged();
					}
					break;
				case 2:
					Toast.makeText(context, "优惠券已过期", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(context, "优惠券不存在", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(context, "消费金额未满足优惠条件", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 获得商品object
	 * @param listPost
	 */
	private JSONArray getJsonArrayGoods(List<PostInfo> listPost) {
		// Each goods item becomes an object with its detail id and count: two items give
		// [{"detailId":11,"count":2},{"detailId":12,"count":1}]. A null list yields an empty
		// array.
		JSONArray jsonArray = new JSONArray();
		if (listPost != null) {
			int size = listPost.size();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = new JSONObject();
				PostInfo postInfo = listPost.get(i);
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
		}
		return jsonArray;
	}

	/**
	 * 说明优惠券集合,现在传递单个的
	 */
	private JSONArray getJsonArrayCoupons(List<PostInfo> listPost, String couponNo) {
		// Only one coupon is sent: the seller id comes from the first goods item's customerId,
		// paired with the typed code. An empty list gives an empty array.
		JSONArray jsonArray = new JSONArray();
		if (listPost != null && listPost.size() > 0) {
			JSONObject jsonObject = new JSONObject();
			PostInfo postInfo = listPost.get(0);
			int sellId = postInfo.getCustomerId();
			try {
				jsonObject.put("sellerId", sellId);
				jsonObject.put("couponNo", couponNo);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "getJsonArrayGoods JSONException" + e);
			}
		}
		return jsonArray;
	}

	/**
	 * 卖家修改订单价格
	 * @param orderNumber
	 * @param price
	 * @param sellId
	 * @param position
	 */
	private void updatePrice(String orderNumber, final String price, String sellId, final int position) {
		// The local total changes only after the server accepts the new price; it is parsed from
		// the same text the dialog validated.
		XMenModel.getInstance().getCommentService().updateOrderPrice(orderNumber, userId + "", price, new CallbackListener() {
			@Override
			public void onError(String msg) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				list.get(position).setPriceTotal(Double.parseDouble(price));
				setData(list);
				notifyDataSetChanged();
				Toast.makeText(context, context.getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 修改价格，弹出框
	 * @param orderNumber 订单编号
	 * @param sellId
	 * @param position
	 */
	private void showDialogPrice(final String orderNumber, final String sellId, final int position) {
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		final AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_price, null);
		final EditText edtiPrice = (EditText) view.findViewById(R.id.update_price);
		Button buttonCancle = (Button) view.findViewById(R.id.update_cancle);
		Button buttonOk = (Button) view.findViewById(R.id.update_ok);
		dialog.setView(view);
		dialog.show();
		buttonCancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		buttonOk.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String price = edtiPrice.getText().toString();
				// Empty input and the literal zero forms "0", "0.0" and "0.00" are rejected before
				// the pattern check.
				if (price == null || price.equals("0") || price.equals("0.0") || price.equals("0.00") || price.length() == 0) {
					String priceInput = context.getResources().getString(R.string.price_inputs);
					Toast.makeText(context, priceInput, Toast.LENGTH_LONG).show();
				} else {
					// 商品价格
					String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
					boolean matchPrice = price.matches(regexPrice);
					if (!matchPrice) {
						// A failed price is checked again for a leading zero to choose the
						// message: "012" matches here and gets price_formats, while "12.345" fails
						// both and gets price_format.
						String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
						boolean matchPrices = price.matches(regexPrices);
						if (matchPrices) {
							String priceFormats = context.getResources().getString(R.string.price_formats);
							Toast.makeText(context, priceFormats, Toast.LENGTH_SHORT).show();
						} else {
							String priceFormat = context.getResources().getString(R.string.price_format);
							Toast.makeText(context, priceFormat, Toast.LENGTH_SHORT).show();
						}
					} else {
						// 判断价格是否是两位小数以内的（包括零）
						updatePrice(orderNumber, price, sellId, position);
						dialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * 判断订单中的商品是否全部为到店自取
	 * @param position
	 * @return
	 */
	private boolean isSince(int position) {
		// True only when every goods item's delivery text equals the since resource string; a null
		// item, a null delivery, an empty list or a position out of range gives false.
		if (list == null || list.size() <= position) {
			return false;
		}
		List<PostInfo> listPost = list.get(position).getListPost();
		if (listPost == null || listPost.size() == 0) {
			return false;
		}
		int size = listPost.size();
		for (int i = 0; i < size; i++) {
			PostInfo postInfo = listPost.get(i);
			if (postInfo == null) {
				return false;
			}
			String delivery = postInfo.getDelivery();
			if (delivery == null || !delivery.equals(since)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断商品中是否有配送类型为5的商品，遇到空商品时返回false
	 * @param listPost
	 * @return
	 */
	private boolean isTakeDelivery(List<PostInfo> listPost) {
		if (listPost == null) {
			return false;
		}
		int size = listPost.size();
		for (int i = 0; i < size; i++) {
			PostInfo postInfo = listPost.get(i);
			if (postInfo == null) {
				return false;
			}
			if (postInfo.getShipType() == 5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据物流公司编号获得公司名称
	 * @param number
	 * @return
	 */
	private String getCompany(String number) {
		// Parses the stored code and maps 0 to 8 to display names; other numbers give null, and
		// text that is not an integer makes Integer.parseInt throw.
		String company = null;
		if (number != null && !number.equals(null) && !number.equals("null")) {
			switch (Integer.parseInt(number)) {
			case 0:
				company = "其他";
				break;
			case 1:
				company = "顺丰快递";
				break;
			case 2:
				company = "申通快递";
				break;
			case 3:
				company = "圆通快递";
				break;
			case 4:
				company = "韵达快递";
				break;
			case 5:
				company = "天天快递";
				break;
			case 6:
				company = "EMS快递";
				break;
			case 7:
				company = "中通快递";
				break;
			case 8:
				company = "汇通快递";
				break;
			default:
				break;
			}
		}
		return company;
	}

	/**
	 * 判断文本
	 *
	 *
	 */
	private final class OnTextChange implements TextWatcher {

		/** ListView的Item */
		private int position;
		/**
		 * Built in one of two modes: with editNote it stores note text, with editCode and the
		 * price views it checks coupons. The other mode's fields stay null and are skipped.
		 */
		private RelativeLayout relativeOld;
		private TextView textOld;
		private TextView textDiscouont;
		private TextView textTotal;
		private TextView textCouponsContent;
		private EditText editCode;
		private EditText editNote;

		public OnTextChange(int position, EditText editNote) {
			this.position = position;
			this.editNote = editNote;
		}

		public OnTextChange(int position, RelativeLayout relativeOld, TextView textOld, TextView textDiscouont, TextView textTotal, TextView textCouponsContent, EditText editCode) {
			this.position = position;
			this.relativeOld = relativeOld;
			this.textOld = textOld;
			this.textDiscouont = textDiscouont;
			this.textTotal = textTotal;
			this.textCouponsContent = textCouponsContent;
			this.editCode = editCode;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.i(TAG, "beforeTextChanged " + s.toString().length());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.i(TAG, "onTextChanged " + s.toString().length());
			if (editNote != null) {
				// Writes the note only while the EditText's tag still equals this watcher's
				// position, so text shown in a recycled view does not land in another row's item.
				int tag = Integer.parseInt(editNote.getTag().toString());
				if (tag == position) {
					list.get(position).setNote(s.toString());
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (editCode != null) {
				int tag = (Integer) editCode.getTag();
				if (tag == position) {
					Log.i(TAG, "afterTextChanged " + s.toString().length() + "  " + editCode);
					// 检验优惠券
					if (s == null || s.toString().length() != 9) {
						relativeOld.setVisibility(View.GONE);
						textOld.setVisibility(View.GONE);
						textDiscouont.setVisibility(View.GONE);
						textCouponsContent.setVisibility(View.GONE);
						textTotal.setText(list.get(position).getOldPrice());
						list.get(position).setPriceTotal(Double.parseDouble(list.get(position).getOldPrice()));
						list.get(position).setContentInfo(null);
						CouponsInfo applied = list.get(position).getCouponsInfo();
						if (applied != null && !"4".equals(applied.getConponsType())) {
							list.get(position).setCouponsInfo(null);
							list.get(position).setCouponsNumber(null);
						}
					} else if (list.get(position).getCouponsInfo() == null || !s.toString().equals(list.get(position).getCouponsInfo().getConponsNumber())) {
						// getView shows an applied coupon's number again; that text is not checked again.
						if (list != null && list.size() > position) {
							// Builds the goods and coupon arrays from the row's goods and sends
							// the check; the result handler updates the row.
							List<PostInfo> listPost = list.get(position).getListPost();
							JSONArray jsonarrayGood = getJsonArrayGoods(listPost);
							JSONArray jsonarrayCoupons = getJsonArrayCoupons(listPost, s.toString());
							checkCouponsCode(jsonarrayGood, jsonarrayCoupons, relativeOld, textOld, textDiscouont, textTotal, textCouponsContent, position, s.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Caches each row's views so rebinding skips findViewById; header rows fill only the first
	 * five fields.
	 */
	private static final class ViewHolder {
		private LinearLayout realtiveMain;
		/** 收货人员姓名 */
		private TextView textName;
		/** 收货人员电话号码 */
		private TextView textNumber;
		/** 收货人员地址 */
		private TextView textAddress;
		private LinearLayout linearHide;
		/** 商品详情列表 */
		private ListView listView;
		/** 用户姓名 */
		private TextView textUserName;
		/** 备注信息 */
		private EditText editRemark;
		/** 总价 */
		private TextView textTotalMoney;
		private View viewLine;
		/** 操作布局 */
		private RelativeLayout relativeHide;
		/** 联系买家 */
		private TextView textContactBuyer;
		/** 退换货 */
		private TextView textCancleTranstion;
		/** 查看物流 */
		private TextView textViewLogistics;
		/** 付款，确认收货，查看物流，评论...... */
		private TextView textPay;
		/** 商品状态 */
		private TextView textGoodsState;
		/** 订单状态 */
		private TextView textStatus;
		/** 买家和卖家时间 */
		private TextView textBuyTime;
		/** 买家和卖家时间 */
		private TextView textSellTime;
		/** 卖家界面显示地址布局 */
		private RelativeLayout linearHideAddress;
		/** 买家地址--查看物流地址--所以其他地址使用此类 */
		private TextView textAddres;
		/** 买家电话--查看物流电话--所以其他地址使用此类 */
		private TextView textPhone;
		private View viewHide;
		private LinearLayout linearPhone;
		/** 优惠劵布局 */
		private LinearLayout linearCode;
		/** 优惠劵 */
		private EditText editCode;
		private Button buttonCode;
		/** 改变价格 */
		private TextView textUpdate;
		/** 优惠劵使用 */
		private TextView textConponsContent;
		/** 使用优惠劵布局 */
		private LinearLayout linearConpons;
		/** 下边的线 */
		private View viewLineMark;
		private TextView textSellTimes;
		/** 卖家和买家订单详情 */
		private RelativeLayout relativeOrderHide;
		/** 订单编号 */
		private TextView textOrderNumber;
		/** 物流编号 */
		private TextView textLogiscNumber;
		private View viewLineLogis;
		private View viewLineAddress;
		/** 买家物流信息 */
		private TextView textLogisNumberSell;
		/** 优惠折扣 */
		private RelativeLayout relativeOldPrice;
		/** 原价 */
		private TextView textOldPrice;
		/** 折扣 */
		private TextView textDisCount;
		/** 优惠内容信息 */
		private TextView textCouponsContent;
		private LinearLayout linearNote;
		/** 清除优惠券 */
		private LinearLayout linearClear;
		/** 运费价格 */
		private TextView textFeight;
		/** 送货时间布局 */
		private LinearLayout linearTime;
		/** 送货时间 */
		private TextView textSendTime;
		/**
		 * Kept so getView can remove the previous watcher before attaching one for the row's
		 * current position.
		 */
		private TextWatcher remarkWatcher;
		private TextWatcher codeWatcher;
	}

	/**
	 * 列表项中各控件的点击监听
	 *
	 */
	private final class OnClickCrotrol implements View.OnClickListener {
		/**
		 * One class serves every clickable view in a row, dispatching by view id; status stays 0
		 * and textTime null unless the matching constructor sets them.
		 */
		private int position;
		private int status;
		/** 需要显示的TExtView */
		private TextView textTime;

		public OnClickCrotrol(int position) {
			this.position = position;
		}

		public OnClickCrotrol(int position, int status) {
			this.position = position;
			this.status = status;
		}

		public OnClickCrotrol(int position, TextView textTime) {
			this.textTime = textTime;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (view != null) {
				int key = view.getId();
				switch (key) {
				// Only the pay button uses status, handing it to changeStyle.
				case R.id.adapter_pay:
					changeStyle(status, position);
					break;
				case R.id.adapter_fime_time_linear:
					String sellIds = list.get(position).getCustomerId() + "";
					timeMakeAppoinment(sellIds, textTime, position);
					break;
				// Drops the coupon and rebinds, so the no-coupon branch in getView restores the
				// old price.
				case R.id.coupons_linear_clear:
					list.get(position).setCouponsInfo(null);
					setData(list);
					notifyDataSetChanged();
					break;
				case R.id.adapter_frim_update_price:
					String orderNumbers = list.get(position).getOrderNumber();
					String sellId = list.get(position).getCustomerId() + "";
					// 修改价格
					showDialogPrice(orderNumbers, sellId, position);
					break;
				case R.id.adapter_contact_buyer:
					int userIdBuy = list.get(position).getCustomerId();
					String headerPathBuy = list.get(position).getHeaderPath();
					String userNameBuy = list.get(position).getUserName();
					// In mode 2 the buyer's id, name and avatar replace the customer fields before
					// opening the private message.
					if (typeHead == 2) {
						userIdBuy = list.get(position).getBuyId();
						userNameBuy = list.get(position).getBuyUserName();
						headerPathBuy = list.get(position).getBuyHeaderPath();

					}
					Intent intentBuy = new Intent(context, PrivateLetterActivity.class);
					Bundle bundleBuy = new Bundle();
					bundleBuy.putInt("userId", userIdBuy);
					bundleBuy.putString("userName", userNameBuy);
					bundleBuy.putString("headerPath", headerPathBuy);
					intentBuy.putExtras(bundleBuy);
					context.startActivity(intentBuy);
					break;
				case R.id.adapter_cancle_trans:// 退换货
					String orderNumber = list.get(position).getOrderNumber();
					showDialog(orderNumber, position);
					break;
				case R.id.adapter_frim_liner_phone:// 电话
					if (context != null) {
						String phone = list.get(position).getOrderPhone();
						String tel = "tel:" + phone;
						Intent intentPhone = new Intent();
						// ACTION_CALL dials directly, which requires the CALL_PHONE permission;
						// the number is "tel:" plus the order phone.
						intentPhone.setAction(Intent.ACTION_CALL);
						intentPhone.setData(Uri.parse(tel));
						context.startActivity(intentPhone);
					}
					break;
				case R.id.adapter_view_logistics:// 物流
					if (context != null && list != null && list.size() > position) {
						String logisCompany = list.get(position).getLogisticsCompany();
						String logisNumber = list.get(position).getLogisticsNumber();
						// Passes the stored company code, tracking number and item id to the
						// logistics screen.
						Intent intentView = new Intent(context, ViewLogisticsActivity.class);
						Bundle bundleView = new Bundle();
						bundleView.putString("logisCompany", logisCompany);
						bundleView.putString("logisNumber", logisNumber);
						bundleView.putInt("id", list.get(position).getId());
						intentView.putExtras(bundleView);
						context.startActivity(intentView);
					}
					break;
				case R.id.adapter_frimor_main:// 地址信息
					// Sends the address list with type 3 and starts the manager for result 487;
					// the host must be FirmOrderActivity for the cast to hold.
					Intent intentManager = new Intent(context, ManagerAddressActivity.class);
					Bundle bundle = new Bundle();
					List<ManagerAddressItem> listItem = list.get(position).getListAddress();
					bundle.putSerializable("addressList", (Serializable) listItem);
					bundle.putInt("type", 3);
					intentManager.putExtras(bundle);
					((FirmOrderActivity) context).startActivityForResult(intentManager, 487);
					break;
				default:
					break;
				}
			}
		}
	}

}
