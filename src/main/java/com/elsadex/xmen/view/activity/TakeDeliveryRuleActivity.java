/*
 * Lets the user edit a pick-up delivery rule and hands the result back to the calling screen:
 * starting and extra weight, freight prices, free-shipping amount, delivery range, an interval, a
 * delay and a list of start/end time rows. onCreate finds the views and seeds the row list with
 * the layout's own first row, builds the hour/minute labels, and fills the fields from a
 * "take_rules" bean when one is passed in. Time fields open a bottom popup with hour and minute
 * wheels, and the interval and delay fields open list dialogs. The finish button runs check(),
 * which validates each field in turn and returns a new bean under "take_rule" with RESULT_OK.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TakeDeliveryInfoBean;
import com.elsadex.xmen.common.entity.TakeDeliveryTimeInfoBean;
import com.elsadex.xmen.common.entity.TimeInfoBean;
import com.elsadex.xmen.view.adapter.TimeDelayIntervalAdapter;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

//制定取货规则界面
public class TakeDeliveryRuleActivity extends MyActivity {

	/**
	 * Key under which this screen registers with ViewManager in onCreate and unregisters in
	 * onDestroy; both calls must use the same value.
	 */
	private final static int ACTIVITY_TAKE_DELIVERY_RULE = 9434;

	private TextView textTitle;
	private TextView textFinish;
	private TextView textStartTime;// 开始时间
	private TextView textEndTime;// 截至时间
	private LinearLayout linearContainer;
	private EditText editStartKilo;// 起步公斤
	private EditText editFreight;// 起步运费
	private EditText editAddFreight;// 续重运费
	private EditText editMan;// 满单免运费
	private EditText editSendRange;// 派送范围
	private TextView textIntervalTime;// 时间间隔
	private TextView textDelayTime;// 延时时间
	private EditText editAddKilo;// 续重公斤

	private LinearLayout linearMain;// 主布局

	private PopupWindow popupWindow;// 显示选择时间

	private WheelView wheelViewHours;// 小时
	private WheelView wheelViewMinute;// 分钟
	private String[] hours;// 小时
	private String currentHoursName;// 选中的小时
	private String currentMinuteName;// 选中的分
	/**
	 * Maps each hour label ("00" to "23") to the minute labels its wheel offers; encapsData fills
	 * it and the wheel listeners read it by the selected hour.
	 */
	private Map<String, String[]> minute = new HashMap<String, String[]>();

	/**
	 * One TimeInfoBean per time-range row, holding that row's start and end text views; check()
	 * reads their text at submit, and row deletion removes entry i together with container child
	 * i, so the two must stay aligned.
	 */
	private List<TimeInfoBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_TAKE_DELIVERY_RULE, this);
		setContentView(R.layout.activtity_take_delivery_rule);
		// Must run after setContentView, since it looks up the views the rest of the screen uses.
		initCrotrol();
	}

	private void initCrotrol() {
		list = new ArrayList<TimeInfoBean>();
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textFinish = (TextView) findViewById(R.id.tvRegister);
		linearContainer = (LinearLayout) findViewById(R.id.time_range_linear_contanier);
		textStartTime = (TextView) findViewById(R.id.start_time);
		textEndTime = (TextView) findViewById(R.id.end_time);
		editStartKilo = (EditText) findViewById(R.id.activity_start_kilometre);
		editFreight = (EditText) findViewById(R.id.activity_feight);
		editAddFreight = (EditText) findViewById(R.id.activity_feight_add);
		editMan = (EditText) findViewById(R.id.activity_feight_man);
		editSendRange = (EditText) findViewById(R.id.activity_start_kilometre_range);
		textIntervalTime = (TextView) findViewById(R.id.time_interval);
		textDelayTime = (TextView) findViewById(R.id.time_delay);
		editAddKilo = (EditText) findViewById(R.id.activity_start_kilometre_add);
		linearMain = (LinearLayout) findViewById(R.id.main_linear);
		// Registers the layout's built-in first row before any added rows, so it becomes entry 0
		// of list.
		addTimeInfoBeanToList(textStartTime, textEndTime);
		encapsData();
		setData();
	}

	/**
	 * Builds the picker labels: hours become two-digit strings (i = 5 gives "05", i = 15 gives
	 * "15") and every hour gets the same two minute choices.
	 */
	private void encapsData() {
		hours = new String[24];
		int i;
		for (i = 0; i < 10; i++) {
			hours[i] = "0" + i;
		}
		for (; i < 24; i++) {
			hours[i] = "" + i;
		}

		for (i = 0; i < 24; i++) {
			String name = hours[i];
			minute.put(name, new String[] { "00", "30" });
		}
	}

	/**
	 * Prefills from an optional serializable extra, then attaches the picker listeners to the
	 * built-in start and end fields.
	 */
	private void setData() {
		textTitle.setText(R.string.set_take_delivery_rule);
		textFinish.setText(R.string.finish);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Reads key "take_rules", while check() returns its result under "take_rule";
				// callers must use the matching key in each direction.
				TakeDeliveryInfoBean takeDeliveryInfoBean = (TakeDeliveryInfoBean) bundle
						.getSerializable("take_rules");
				edit(takeDeliveryInfoBean);
			}
		}
		textStartTime.setOnClickListener(new OnClickCrotrol(textStartTime));
		textEndTime.setOnClickListener(new OnClickCrotrol(textEndTime));
	}

	/**
	 * Copies a stored rule into the form; a null bean leaves every field as laid out.
	 */
	private void edit(TakeDeliveryInfoBean takeDeliveryInfoBean) {
		if (takeDeliveryInfoBean != null) {
			//单位kg
			String startKilo = takeDeliveryInfoBean.getUnits();
			//单元运费
			String startFreight = takeDeliveryInfoBean.getUnitFreight();
			//续重单位kg
			String addkilo = takeDeliveryInfoBean.getIncreasedUnit();
			//续重单位运费
			String addFreght = takeDeliveryInfoBean.getIncreasedFreight();
			//免运费
			String man = takeDeliveryInfoBean.getFreeShipPrice();
			//最大派送范围
			String rangeSend = takeDeliveryInfoBean.getMaxUnit();
			// The bean stores these amounts in thousandths of the shown unit, so a stored "1500"
			// shows as 1.5. check() multiplies by 1000 and rounds to the nearest int, so digits
			// past the third decimal are lost. A null or non-numeric stored value throws here.
			editStartKilo.setText("" + Double.parseDouble(startKilo) / 1000);
			editFreight.setText(startFreight);
			editAddKilo.setText("" + Double.parseDouble(addkilo) / 1000);
			editAddFreight.setText(addFreght);
			editMan.setText(man);
			editSendRange.setText("" + Double.parseDouble(rangeSend) / 1000);

			TakeDeliveryTimeInfoBean takeDeliveryTimeInfoBean = takeDeliveryInfoBean
					.getTimeRuleDTO();
			if (takeDeliveryTimeInfoBean != null) {
				// The shown interval and delay get the hours suffix string appended, and check()
				// later cuts the text back at the first "小", so that suffix must contain it.
				String timeInter = takeDeliveryTimeInfoBean.getInterval()
						+ getResources().getString(R.string.hours);
				String timeDelay = takeDeliveryTimeInfoBean.getTimeDelay()
						+ getResources().getString(R.string.hours);
				List<TakeDeliveryTimeInfoBean> listTime = takeDeliveryTimeInfoBean
						.getIntervalTimeDTOs();
				textIntervalTime.setText(timeInter);
				textDelayTime.setText(timeDelay);
				// Only a non-null time list replaces the rows: the container and list are cleared
				// together so they stay aligned, then one row is rebuilt per stored range.
				if (listTime != null) {
					list.clear();
					linearContainer.removeAllViews();
					int size = listTime.size();
					for (int i = 0; i < size; i++) {
						String startTime = listTime.get(i).getStartTime();
						String endTime = listTime.get(i).getEndTime();
						// Passing the index as type hides the delete control on row 0 only, so the
						// first row can never be removed.
						addView(startTime, endTime, i);
					}
				}
			}
		}
	}

	/**
	 * Dispatches clicks by view id; ids not listed here are ignored.
	 */
	public void click(View view) {
		if (view != null) {
			int key = view.getId();
			switch (key) {
			case R.id.login_back:// 返回
				finish();
				break;
			case R.id.add_time_send_linear:// 添加时间段
				addView();
				break;
			case R.id.time_interval_relative:// 间隔时间
				showDialog(0, textIntervalTime);
				break;
			case R.id.time_delay_relative:// 延时时间
				showDialog(1, textDelayTime);
				break;
			case R.id.tvRegister:// 完成
				check();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Type 0 opens the interval choices and type 1 the delay choices; any other type leaves the
	 * adapter and list null.
	 */
	private void showDialog(int type, TextView textTime) {
		ContextThemeWrapper theme = new ContextThemeWrapper(this,
				R.style.holoDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(theme);
		AlertDialog dialog = builder.create();
		View view = LayoutInflater.from(this).inflate(R.layout.time_dialog,
				null);
		ListView listView = (ListView) view.findViewById(R.id.list_view_time);
		TextView textTitle = (TextView) view.findViewById(R.id.title);
		TimeDelayIntervalAdapter adapter = null;
		List<PostInfo> list = null;
		switch (type) {
		case 0:
			list = getDataSourceTimeInter(textTime);
			adapter = new TimeDelayIntervalAdapter(this, list);
			textTitle.setText(R.string.select_time_interval);
			break;
		case 1:
			list = getDataSourceTimeDelay(textTime);
			adapter = new TimeDelayIntervalAdapter(this, list);
			textTitle.setText(R.string.select_delay_time);
			break;
		default:
			break;
		}
		listView.setAdapter(adapter);
		dialog.setView(view);
		dialog.show();
		// The click listener gets the same list the adapter shows, so a tapped position maps
		// straight to the chosen label.
		listView.setOnItemClickListener(new OnItemClickListView(textTime, list,
				dialog));
	}

	private List<PostInfo> getDataSourceTimeInter(TextView textTime) {
		// The field's tag holds the index of the last chosen option as text; it must be set and
		// numeric or parsing fails.
		int tag = Integer.parseInt(textTime.getTag().toString());
		List<PostInfo> list = new ArrayList<PostInfo>();
		PostInfo postInfo_one = new PostInfo();
		postInfo_one.setContent(getResources().getString(
				R.string.hours_one_path));
		postInfo_one.setTag(0);
		PostInfo postInfo_Two = new PostInfo();
		postInfo_Two.setContent(getResources().getString(R.string.hours_one));
		postInfo_Two.setTag(0);
		PostInfo postInfo_three = new PostInfo();
		postInfo_three.setContent(getResources().getString(
				R.string.hours_one_and_half));
		postInfo_three.setTag(0);
		PostInfo postInfo_four = new PostInfo();
		postInfo_four.setContent(getResources().getString(R.string.hours_two));
		postInfo_four.setTag(0);
		PostInfo postInfo_five = new PostInfo();
		postInfo_five.setContent(getResources().getString(R.string.hours_four));
		postInfo_five.setTag(0);
		PostInfo postInfo_six = new PostInfo();
		postInfo_six.setContent(getResources().getString(R.string.hours_six));
		postInfo_six.setTag(0);
		list.add(postInfo_one);
		list.add(postInfo_Two);
		list.add(postInfo_three);
		list.add(postInfo_four);
		list.add(postInfo_five);
		list.add(postInfo_six);
		// Every option starts unmarked, and only the one at the stored index is set to 1; with tag
		// "2" the third option (one and a half hours) is marked, and an index of 6 or more marks
		// none.
		if (list != null && list.size() > tag) {
			list.get(tag).setTag(1);
		}
		return list;
	}

	/**
	 * Same scheme as the interval list but with ten delay options, from one to thirty-six hours.
	 */
	private List<PostInfo> getDataSourceTimeDelay(TextView textTime) {
		int tag = Integer.parseInt(textTime.getTag().toString());
		List<PostInfo> list = new ArrayList<PostInfo>();
		PostInfo postInfo_one = new PostInfo();
		postInfo_one.setContent(getResources().getString(R.string.hours_one));
		postInfo_one.setTag(0);
		PostInfo postInfo_Two = new PostInfo();
		postInfo_Two.setContent(getResources().getString(R.string.hours_two));
		postInfo_Two.setTag(0);
		PostInfo postInfo_three = new PostInfo();
		postInfo_three.setContent(getResources().getString(R.string.hours_three));
		postInfo_three.setTag(0);
		PostInfo postInfo_four = new PostInfo();
		postInfo_four.setContent(getResources().getString(R.string.hours_four));
		postInfo_four.setTag(0);
		PostInfo postInfo_five = new PostInfo();
		postInfo_five.setContent(getResources().getString(R.string.hours_six));
		postInfo_five.setTag(0);
		PostInfo postInfo_six = new PostInfo();
		postInfo_six.setContent(getResources()
				.getString(R.string.hours_eight));
		postInfo_six.setTag(0);
		PostInfo postInfo_senven = new PostInfo();
		postInfo_senven.setContent(getResources()
				.getString(R.string.hours_ten));
		postInfo_senven.setTag(0);
		PostInfo postInfo_eight = new PostInfo();
		postInfo_eight.setContent(getResources().getString(
				R.string.hours_twelve));
		postInfo_eight.setTag(0);
		PostInfo postInfo_nine = new PostInfo();
		postInfo_nine.setContent(getResources().getString(
				R.string.hours_twenty_four));
		postInfo_nine.setTag(0);
		PostInfo postInfo_ten = new PostInfo();
		postInfo_ten.setContent(getResources().getString(
				R.string.hours_thirty_six));
		postInfo_ten.setTag(0);
		list.add(postInfo_one);
		list.add(postInfo_Two);
		list.add(postInfo_three);
		list.add(postInfo_four);
		list.add(postInfo_five);
		list.add(postInfo_six);
		list.add(postInfo_senven);
		list.add(postInfo_eight);
		list.add(postInfo_nine);
		list.add(postInfo_ten);
		if (list != null && list.size() > tag) {
			list.get(tag).setTag(1);
		}
		return list;
	}

	/**
	 * Validates the form top to bottom and stops at the first failure with a toast, leaving the
	 * screen open; only when all checks pass does it build the result and finish.
	 */
	private void check() {
		TakeDeliveryInfoBean takeDeliveryInfoBean = new TakeDeliveryInfoBean();
		String startKilo = editStartKilo.getText().toString();
		if (startKilo != null && !startKilo.equals(null)
				&& startKilo.trim().length() > 0) {
			// Weights and ranges are sent in thousandths: "1.2345" becomes 1234.5, which
			// Math.round makes 1235; text that is not a number throws here.
			takeDeliveryInfoBean
					.setUnits(""
							+ (int) Math.round(Double.parseDouble(startKilo) * 1000));
			// The three prices are kept as the typed text; they pass three checks in order, each
			// against all three values.
			String freight = editFreight.getText().toString();
			String addFreight = editAddFreight.getText().toString();
			String man_money = editMan.getText().toString();
			//校验金额
			if (!checkPriceIsNull(freight) && !checkPriceIsNull(addFreight)
					&& !checkPriceIsNull(man_money)) {
				// A zero or blank price fails the outer check first; here a value with a leading
				// zero such as "012" is rejected with the price_formats message.
				if (!checkPriceRegex(freight) && !checkPriceRegex(addFreight)
						&& !checkPriceRegex(man_money)) {
					// Values that fit neither price pattern, such as "1.234" or "abc", are
					// rejected here with the price_format message.
					if (!checkPriceRegexs(freight)
							&& !checkPriceRegexs(addFreight)
							&& !checkPriceRegexs(man_money)) {
						//单位运费
						takeDeliveryInfoBean.setUnitFreight(freight);
						//续重运费
						takeDeliveryInfoBean.setIncreasedFreight(addFreight);
						//免运费
						takeDeliveryInfoBean.setFreeShipPrice(man_money);
						String addKilo = editAddKilo.getText().toString();
						if (addKilo != null && addKilo.trim().length() > 0) {
							takeDeliveryInfoBean
									.setIncreasedUnit(""
											+ (int) Math.round(Double
													.parseDouble(addKilo) * 1000));
							String sendRange = editSendRange.getText()
									.toString();
							if (sendRange != null
									&& sendRange.trim().length() > 0) {
								takeDeliveryInfoBean
										.setMaxUnit(""
												+ (int) Math.round(Double
														.parseDouble(sendRange) * 1000));
								TakeDeliveryTimeInfoBean takeDeliveryTimeInfoBean = new TakeDeliveryTimeInfoBean();
								List<TakeDeliveryTimeInfoBean> listTime = new ArrayList<TakeDeliveryTimeInfoBean>();
								// Every row must have both times filled and an end not earlier
								// than its start; one bad row aborts the whole submit, and valid
								// rows are kept in screen order.
								int size = list.size();
								for (int i = 0; i < size; i++) {
									TakeDeliveryTimeInfoBean takeTime = new TakeDeliveryTimeInfoBean();
									TimeInfoBean timeInfoBean = list.get(i);
									TextView textStartTime = timeInfoBean
											.getTextStartTime();
									TextView textEndTime = timeInfoBean
											.getTextEndTime();
									String startTime = textStartTime.getText()
											.toString();
									String endTime = textEndTime.getText()
											.toString();
									if (startTime != null && endTime != null
											&& startTime.trim().length() > 0
											&& endTime.trim().length() > 0) {
										if (checkStartTimeAndEndTime(
												startTime, endTime)) {
											Toast.makeText(
													this,
													getResources()
															.getString(
																	R.string.input_times),
													Toast.LENGTH_SHORT).show();
											return;
										} else {
											takeTime.setStartTime(startTime);
											takeTime.setEndTime(endTime);
											listTime.add(takeTime);
										}
									} else {
										Toast.makeText(
												this,
												getResources().getString(
														R.string.input_time),
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
								takeDeliveryTimeInfoBean
										.setIntervalTimeDTOs(listTime);
								String timeRange = textIntervalTime.getText()
										.toString();
								// Keeps only the text before the first "小", so "2小时" gives "2"; if
								// the text lacks that character, indexOf returns -1 and substring
								// throws.
								int endIndex = timeRange.indexOf("小");
								timeRange = timeRange.substring(0, endIndex);
								takeDeliveryTimeInfoBean.setInterval(timeRange);
								String delayTime = textDelayTime.getText()
										.toString();
								int endIndexDelay = delayTime.indexOf("小");
								delayTime = delayTime.substring(0, endIndexDelay);
								takeDeliveryTimeInfoBean
										.setTimeDelay(delayTime);

								takeDeliveryInfoBean
										.setTimeRuleDTO(takeDeliveryTimeInfoBean);
								// These four fixed values are written on every rule this screen
								// returns, whatever the user entered.
								takeDeliveryInfoBean
										.setIsDefaultFreight(1);
								takeDeliveryInfoBean
										.setIsSeparatedFreight(0);
								takeDeliveryInfoBean
										.setShipType(5);
								takeDeliveryInfoBean
										.setDeliveryType(3);
								// The result bean goes back to the caller through setResult before
								// finish, under the key "take_rule".
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("take_rule",
										takeDeliveryInfoBean);
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(
										this,
										getResources().getString(
												R.string.input_range_kilo),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.please_input_add_kilo),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						String priceFormat = getResources().getString(
								R.string.price_format);
						Toast.makeText(this, priceFormat, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					String priceFormats = getResources().getString(
							R.string.price_formats);
					Toast.makeText(this, priceFormats, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.price_input),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.input_start_kilo),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断金額是否為空
	 * 
	 * @param goodsPrice
	 * @return
	 */
	private boolean checkPriceIsNull(String goodsPrice) {
		// Treats null, blank and the exact strings "0", "0.0" and "0.00" as empty, so a price of
		// zero counts as missing; "0.000" or " 0" are not caught here.
		boolean flag = false;
		if (goodsPrice == null || goodsPrice.trim().length() == 0
				|| goodsPrice.equals("0") || goodsPrice.equals("0.0")
				|| goodsPrice.equals("0.00")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断金額是否合法
	 * 
	 * @param goodsPrice
	 * @return
	 */
	private boolean checkPriceRegex(String goodsPrice) {
		boolean flag = false;
		// A valid price is either 0 or starts with 1 to 9, with at most two decimals;
		// String.matches needs the whole text to match, so "12.34" and "0.5" pass.
		String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
		if (!goodsPrice.matches(regexPrice)) {
			// Flags only text that fails the valid pattern yet starts with 0 followed by more
			// digits, such as "012" or "00.5".
			String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
			if (goodsPrice.matches(regexPrices)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 判断金額是否合法
	 * 
	 * @param goodsPrice
	 * @return
	 */
	private boolean checkPriceRegexs(String goodsPrice) {
		// Mirror of checkPriceRegex: true only when the text fits neither the valid pattern nor
		// the leading-zero pattern.
		boolean flag = false;
		String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
		if (!goodsPrice.matches(regexPrice)) {
			String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
			if (!goodsPrice.matches(regexPrices)) {
				flag = true;
			}
		}
		return flag;
	}

	private boolean checkStartTimeAndEndTime(String startTime, String endTime) {
		boolean flag = false;
		// Returns true when the end time comes before the start, meaning the row is invalid.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		try {
			// The start is padded with ":00" and the end with ":59", so equal times such as
			// "09:00" to "09:00" differ by 59 seconds and pass, while "10:00" to "09:30" gives a
			// negative difference and fails.
			Date dateStart = dateFormat.parse(startTime + ":00");
			Date dateEnd = dateFormat.parse(endTime + ":59");
			long start = dateStart.getTime();
			long end = dateEnd.getTime();
			if ((end - start) < 0) {
				flag = true;
			}
		} catch (ParseException e) {
			// On a parse error the flag stays false, so text that cannot be parsed is not reported
			// as a bad range.
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Appends an empty, removable row; the view and its TimeInfoBean are added together so list
	 * and container indexes stay in step.
	 */
	private void addView() {
		View view = LayoutInflater.from(this).inflate(R.layout.time_range, null);
		TextView textStartTime = (TextView) view.findViewById(R.id.start_time);
		TextView textEndTime = (TextView) view.findViewById(R.id.end_time);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.linear_clears);
		textStartTime.setOnClickListener(new OnClickCrotrol(textStartTime));
		textEndTime.setOnClickListener(new OnClickCrotrol(textEndTime));
		linearLayout.setVisibility(View.VISIBLE);
		linearLayout.setOnClickListener(new OnClickCrotrol(linearLayout));
		linearContainer.addView(view);
		addTimeInfoBeanToList(textStartTime, textEndTime);
	}

	/**
	 * Builds a prefilled row for a stored range; the type argument is the row's index, and only
	 * index 0 gets its delete control hidden.
	 */
	private void addView(String startTime, String endTime, int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.time_range, null);
		TextView textStartTime = (TextView) view.findViewById(R.id.start_time);
		TextView textEndTime = (TextView) view.findViewById(R.id.end_time);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.linear_clears);
		textStartTime.setOnClickListener(new OnClickCrotrol(textStartTime));
		textEndTime.setOnClickListener(new OnClickCrotrol(textEndTime));
		if (type == 0) {
			linearLayout.setVisibility(View.GONE);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout.setOnClickListener(new OnClickCrotrol(linearLayout));
		}
		textStartTime.setText(startTime);
		textEndTime.setText(endTime);
		linearContainer.addView(view);
		addTimeInfoBeanToList(textStartTime, textEndTime);
	}

	/**
	 * Stores the row's text views themselves, not their text, so check() sees whatever the pickers
	 * later wrote.
	 */
	private void addTimeInfoBeanToList(TextView textStartTime,
			TextView textEndTime) {
		TimeInfoBean timeInfoBean = new TimeInfoBean();
		timeInfoBean.setTextStartTime(textStartTime);
		timeInfoBean.setTextEndTime(textEndTime);
		list.add(timeInfoBean);
	}

	/**
	 * Finds the container index of the row whose delete control was tapped, or -1 if it cannot.
	 */
	private int getPosition(LinearLayout linearLayout) {
		if (linearContainer != null) {
			int count = linearContainer.getChildCount();
			// Starts at 1 because row 0 has no delete control.
			for (int i = 1; i < count; i++) {
				// Each row root is cast to RelativeLayout and must have exactly two children, the
				// second being the delete control; a row of any other shape stops the search with
				// -1.
				RelativeLayout childView = (RelativeLayout) linearContainer
						.getChildAt(i);
				if (childView != null) {
					if (childView.getChildCount() == 2) {
						LinearLayout linear = (LinearLayout) childView
								.getChildAt(1);
						if (linear != null && linear.equals(linearLayout)) {
							return i;
						}
					} else {
						return -1;
					}
				} else {
					return -1;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * One listener class for two jobs: built with a text view it opens the time picker, and built
	 * with a row's delete control it removes that row; the unused field stays null.
	 */
	private final class OnClickCrotrol implements View.OnClickListener {

		private TextView textTime;

		private LinearLayout linearLayout;

		public OnClickCrotrol(LinearLayout linearLayout) {
			this.linearLayout = linearLayout;
		}

		public OnClickCrotrol(TextView textTime) {
			this.textTime = textTime;
		}

		@Override
		public void onClick(View view) {
			if (view != null) {
				int key = view.getId();
				switch (key) {
				case R.id.start_time:
					hidePan(textTime);
					showPopup(textTime);
					break;
				case R.id.end_time:
					hidePan(textTime);
					showPopup(textTime);
					break;
				case R.id.linear_clears:
					int position = getPosition(linearLayout);
					// The bounds checks on both the container and list guard removeViewAt and
					// remove, which must take out the same index so rows and beans stay paired.
					if (position != -1
							&& linearContainer.getChildCount() > position
							&& list != null && list.size() > position) {
						linearContainer.removeViewAt(position);
						list.remove(position);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Closes the soft keyboard, which one of the edit fields may have opened, before the time
	 * popup is shown.
	 */
	private void hidePan(TextView textTime) {
		InputMethodManager inputManager = (InputMethodManager) textTime
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(textTime.getWindowToken(), 0);
	}

	private void showPopup(TextView textTime) {
		// A new popup and new wheels are created on each open, replacing the shared wheel fields;
		// the change listener compares against these fields, so only the latest wheels are
		// recognised.
		popupWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_hours_minute, null);
		wheelViewHours = (WheelView) view.findViewById(R.id.id_hours);
		wheelViewMinute = (WheelView) view.findViewById(R.id.id_minute);
		wheelViewHours.setViewAdapter(new ArrayWheelAdapter<String>(this, hours));
		wheelViewHours.addChangingListener(new OnChangeWheelView(textTime));
		wheelViewMinute.addChangingListener(new OnChangeWheelView(textTime));
		wheelViewHours.setVisibleItems(10);
		// Sets up the minute wheel and writes the current hour with the first minute into the
		// field as soon as the popup opens.
		updateMinute(textTime);
		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// Outside touch together with the background drawable set below lets a tap outside the
		// popup close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.verifiry_code_registerActivity));
		popupWindow.showAtLocation(linearMain, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 更新分钟
	 */
	private void updateMinute(TextView textTime) {
		// Called whenever the hour changes: the minute wheel is reset to its first entry, so
		// moving to hour "09" makes the field read "09:00".
		int pCurrent = wheelViewHours.getCurrentItem();
		if (hours != null && hours.length > pCurrent && minute != null) {
			currentHoursName = hours[pCurrent];
			String[] minutes = minute.get(currentHoursName);
			// Falls back to a single empty minute label if the map has no entry for the hour.
			if (minutes == null) {
				minutes = new String[] { "" };
			}
			wheelViewMinute.setViewAdapter(new ArrayWheelAdapter<String>(this,
					minutes));
			wheelViewMinute.setCurrentItem(0);
			currentMinuteName = minutes[0];
			textTime.setText(currentHoursName + ":" + currentMinuteName);
		}
	}

	/**
	 * Keeps the bound field in sync with the wheels while they turn; it relies on updateMinute
	 * having set currentHoursName when the popup opened.
	 */
	private final class OnChangeWheelView implements OnWheelChangedListener {

		private TextView textTime;

		public OnChangeWheelView(TextView textTime) {
			this.textTime = textTime;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel == wheelViewHours) {
				updateMinute(textTime);
			} else if (wheel == wheelViewMinute) {
				// Picks the minute label by the new wheel index for the current hour, so index 1
				// under hour "14" gives "14:30".
				currentMinuteName = minute.get(currentHoursName)[newValue];
			}
			textTime.setText(currentHoursName + ":" + currentMinuteName);
		}
	}

	// 选择时间间隔或延时时间
	private final class OnItemClickListView implements AdapterView.OnItemClickListener {

		/**
		 * The option list shown in the dialog, read by position when an item is tapped.
		 */
		private List<PostInfo> list;

		private AlertDialog dialog;

		private TextView textTime;

		public OnItemClickListView(TextView textTime, List<PostInfo> list,
				AlertDialog dialog) {
			this.textTime = textTime;
			this.list = list;
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (list != null && textTime != null && list.size() > position
					&& dialog != null) {
				String content = list.get(position).getContent();
				textTime.setText(content);
				// Stores the chosen index as the tag, which the next opening of the same dialog
				// reads to mark that option.
				textTime.setTag("" + position);
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters using the same key used in onCreate.
		ViewManager.getInstance().destoryActivity(ACTIVITY_TAKE_DELIVERY_RULE,
				this);
	}
}
