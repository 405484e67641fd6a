/*
 * Builds one of four coupon kinds by showing only the input sections for that kind, checking the
 * prices, dates and description entered, and sending them as a JSON array through the service from
 * XMenModel. The kind comes from the integer "flag" extra of the launching Intent: 0 cash, 1
 * discount, 2 gift, 3 multi-tier. setData reads the user id and the extras, and setInterface then
 * reshapes the layout. After that, click drives everything: date dialogs fill birthStart/birthEnd
 * and the start/end text views, which buildCoupons later checks. buildCoupons stops at the first
 * failed check with a toast, builds the rule objects and passes them to buildConpuns, which sends
 * the request and opens the next screen on success.
 */
package com.elsadex.xmen.view.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PriceEntity;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述—— 	生成优惠券界面
 */
public class CouponDetailsActivity extends MyActivity
{

    /**
     * Rows of threshold/reduction inputs, used only for flag 3. setInterface creates the list and
     * addViews grows it; for the other kinds it stays null. Each entry holds the two EditText
     * views rather than their values, so the texts are read at submit time.
     */
    private List<PriceEntity> list;
    /**
     * One LayoutParams instance shared by every row added to linearFullDedu. It is created only in
     * the flag 3 branch, and addViews relies on it being set first.
     */
    private LinearLayout.LayoutParams paramsView;

    private static final String TAG = null;

    /**
     * Key under which this screen registers with ViewManager in onCreate and unregisters in
     * onDestroy; both calls must use the same value.
     */
    private static final int COUPON_DETAIL_ACTIVITY = 9023;

    /**
     * Time of setData in milliseconds. checkCurrentTimeAndEndTime compares the chosen end against
     * it, so the reference point is when the screen opened, not when Finish is pressed.
     */
    private long currentTime;

    private TextView textTitle;
    private TextView textFinish;
    private TextView textCouponsType;
    
    private EditText editCashMoney;
    
    private EditText editDiscountFullMoney;
    private EditText editDiscountReduMoney;

    private EditText editGift;

    private EditText editCustom;

    private LinearLayout linearMoney;
    private LinearLayout linearDiscount;
    private LinearLayout linearFullDedu;
    private LinearLayout linearAddFullDedu;
    private LinearLayout linearDiscountRule;
    private LinearLayout linearCustom;

    private TextView textStartTime;
    private TextView textEndTime;

    /**
     * The tags of this layout and linearCustom hold the rule choice that buildCoupons reads for
     * cash and gift coupons.
     */
    private LinearLayout linearSelectRuleNo;
    private ImageView imageRuleNo;

    private ImageView imageCustom;

    /**
     * Set only by the date dialog's positive button, as the unpadded date string plus " 00:00:00"
     * for the start or " 23:59:59" for the end; both time checks parse them.
     */
    private String birthStart;
    private String birthEnd;

    private EditText editDescrition;

    /**
     * Coupon kind from the Intent extras. Bundle.getInt returns 0 when the key is absent, so a
     * missing extra means cash.
     */
    private int flag = 0;
    /**
     * Records the last date-dialog button pressed, BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private int status = 0;

    private String userId;
    private String postId;

    /**
     * Set while a build request is in flight so that a second tap on Finish sends no duplicate;
     * both callback paths clear it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with destoryActivity in onDestroy under the same key.
        ViewManager.getInstance().addActivity(COUPON_DETAIL_ACTIVITY, this);
        // The layout must be set before initCrotrol, since every findViewById there would
        // otherwise return null.
        setContentView(R.layout.activity_coupon_details);
        initCrotrol();
    }

    /**
     * Binds every view field, sets up the description box and attaches the focus listener, then
     * calls setData. setData must come last because setInterface touches the bound views.
     */
    private void initCrotrol() {
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textFinish = (TextView) findViewById(R.id.tvRegister);
        textCouponsType = (TextView) findViewById(R.id.coupon_details_type_text);  

        
        linearMoney = (LinearLayout) findViewById(R.id.coupon_details_linear_money);
        editCashMoney = (EditText)findViewById(R.id.coupon_details_text_money);
        
        linearDiscount = (LinearLayout) findViewById(R.id.coupon_details_linear_discount);
        editDiscountFullMoney = (EditText)findViewById(R.id.coupon_details_text_discount_man);
        editDiscountReduMoney = (EditText)findViewById(R.id.coupon_details_text_discount_jian);
        
        editGift = (EditText)findViewById(R.id.coupon_details_edit_gift);
        
        linearFullDedu = (LinearLayout) findViewById(R.id.coupon_details_linear_discount_all);
        linearAddFullDedu = (LinearLayout) findViewById(R.id.coupon_details_linear_discount_add_rule);

        textStartTime = (TextView) findViewById(R.id.coupons_detail_start_time);
        textEndTime = (TextView) findViewById(R.id.coupons_detail_end_time);

        linearDiscountRule = (LinearLayout) findViewById(R.id.coupon_details_use_linear_rule);
        linearSelectRuleNo = (LinearLayout) findViewById(R.id.coupons_detail_select_linear_no);
        imageRuleNo = (ImageView) findViewById(R.id.coupons_details_image_no);

        linearCustom = (LinearLayout) findViewById(R.id.coupons_detail_select_linear_custom);
        imageCustom = (ImageView) findViewById(R.id.coupons_details_image_custom);
        editCustom = (EditText)findViewById(R.id.coupon_details_edit_money);

        editDescrition = (EditText) findViewById(R.id.coupons_detail_desci);
        // Combining TYPE_CLASS_TEXT with the multi-line flag and turning off single-line lets the
        // description wrap and accept line breaks.
        editDescrition.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editDescrition.setSingleLine(false);

        // Focusing the custom amount field switches the rule choice to custom through
        // OnFocuseChangeEdit.
        editCustom.setOnFocusChangeListener(new OnFocuseChangeEdit());

        setData();
    }

    /**
     * 
     * @参数—— void
     * 
     * @描述—— 初始化数据
     */
    private void setData() {
        // If the map is null or lacks "id", userId stays null and is sent that way.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null && map.containsKey("id")) {
            // Concatenating with "" turns whatever object is stored, such as a number, into its
            // string form.
            userId = map.get("id") + "";
        }
        currentTime = System.currentTimeMillis();
        // The title bar's right button (tvRegister) is relabelled as finish and submits through
        // click.
        textFinish.setText(R.string.finish);
        Intent intent = getIntent();
        // Without extras, flag stays 0 and setInterface is never called, so the layout keeps its
        // XML visibilities.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                flag = bundle.getInt("flag");
                postId = bundle.getString("postId");
                setInterface(flag);
            }
        }
    }

    /**
     * Shows only the sections for the given kind and hides the rest; values outside 0 to 3 change
     * nothing. The rule selector linearDiscountRule is shown only for cash and gift, the two kinds
     * whose buildCoupons branches read the rule tags.
     */
    private void setInterface(int flag) {

        switch (flag) {
        // 现金卷
            case 0:
                textTitle.setText(R.string.build_cash_conpons);
                textCouponsType.setText(R.string.cash_coupons);
                
                linearMoney.setVisibility(View.VISIBLE);
                linearDiscount.setVisibility(View.GONE);
                editGift.setVisibility(View.GONE);
                linearFullDedu.setVisibility(View.GONE);
                linearAddFullDedu.setVisibility(View.GONE);
                linearDiscountRule.setVisibility(View.VISIBLE);
                
                break;
                
            // 折扣卷    
            case 1:
                textTitle.setText(R.string.build_discount_conpons);
                textCouponsType.setText(R.string.discount_coupons);
                
                linearMoney.setVisibility(View.GONE);
                linearDiscount.setVisibility(View.VISIBLE);
                editGift.setVisibility(View.GONE);
                linearFullDedu.setVisibility(View.GONE);
                linearAddFullDedu.setVisibility(View.GONE);
                linearDiscountRule.setVisibility(View.GONE);
                
                // setMinHeight takes pixels, so the description box is at least 600 pixels tall
                // for discount coupons whatever the screen density.
                editDescrition.setMinHeight(600);
                
                break;
                
            // 礼物卷    
            case 2:
                textTitle.setText(R.string.build_gift_conpons);
                textCouponsType.setText(R.string.gift_coupons);
                
                linearMoney.setVisibility(View.GONE);
                linearDiscount.setVisibility(View.GONE);
                editGift.setVisibility(View.VISIBLE);
                
                linearFullDedu.setVisibility(View.GONE);
                linearAddFullDedu.setVisibility(View.GONE);
                linearDiscountRule.setVisibility(View.VISIBLE);
                
                break;

            case 3:
                textTitle.setText(R.string.build_full_dure_conpons);
                textCouponsType.setText(R.string.full_dure_conpons);
                
                linearMoney.setVisibility(View.GONE);
                linearDiscount.setVisibility(View.GONE);
                editGift.setVisibility(View.GONE);
                linearFullDedu.setVisibility(View.VISIBLE);
                linearAddFullDedu.setVisibility(View.VISIBLE);
                linearDiscountRule.setVisibility(View.GONE);
                
                paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 8dp to pixels with rounding. At density 2.0, 8 × 2.0 + 0.5 = 16.5, cast
                // to 16; at 1.5 it gives 12.5, cast to 12.
                final float scale = getResources().getDisplayMetrics().density;
                paramsView.topMargin = (int) (8.0f * scale + 0.5);
                
                // The list must exist before addView, since addViews appends to it.
                list = new ArrayList<PriceEntity>();
                
                // 添加是向后台提交优惠券数据的模板
                addView();
                break;
        }
    }

    /**
     * 添加view 通过变量sun定义要添加的view个数
     */
    private void addView() {
        // Starts with three empty rows; the add-rule click adds more later.
        int sun = 3;
        for (int i = 0; i < sun; i++) {
            addViews();
        }
    }

    /**
     * Inflates one threshold/reduction row and keeps its two fields in a PriceEntity. The row is
     * appended both to list and to linearFullDedu, so list order matches on-screen order.
     * Inflating with a null parent ignores the layout attributes of the row's root view, and
     * paramsView supplies them instead.
     */
    private void addViews() {
        View view = LayoutInflater.from(this).inflate(R.layout.coupon_detail_discount_include, null);
        EditText edtiFullPrice = (EditText) view.findViewById(R.id.coupon_details_text_discount_man_all);
        EditText editReduPrice = (EditText) view.findViewById(R.id.coupon_details_text_discount_jian_all);
        PriceEntity priceEntity = new PriceEntity();
        priceEntity.setEditFullPrice(edtiFullPrice);
        priceEntity.setEditReduPrice(editReduPrice);
        list.add(priceEntity);
        linearFullDedu.addView(view, paramsView);
    }

    /**
     * Single click handler that dispatches on the view id; ids not listed do nothing. The tags on
     * linearSelectRuleNo and linearCustom work as a two-way choice: "1"/"0" means no threshold and
     * "0"/"1" means a custom threshold. buildCoupons reads exactly that pair.
     */
    public void click(View view) {
        if (view != null) {
            int key = view.getId();
            switch (key) {
                case R.id.coupon_details_linear_discount_add_rule:
                    // Each tap appends one more empty row at the end of the multi-tier list.
                    addViews();
                    break;

                case R.id.coupons_detail_start_time:
                    showDialogTime(0);
                    break;
                case R.id.coupons_detail_end_time:
                    showDialogTime(1);
                    break;

                case R.id.coupons_detail_select_linear_no:
                    // Clearing focus from the custom amount field means a later tap on it gains
                    // focus again, so OnFocuseChangeEdit can flip the choice back to custom.
                    editCustom.clearFocus();
                    linearSelectRuleNo.setTag("1");
                    linearCustom.setTag("0");
                    imageRuleNo.setImageResource(R.drawable.check_true);
                    imageCustom.setImageResource(R.drawable.check_false);
                    break;
                case R.id.coupons_detail_select_linear_custom:

                    linearSelectRuleNo.setTag("0");
                    linearCustom.setTag("1");
                    imageRuleNo.setImageResource(R.drawable.check_false);
                    imageCustom.setImageResource(R.drawable.check_true);
                    break;
                case R.id.login_back:
                    finish();
                    break;
                case R.id.tvRegister:
                    buildCoupons();
                    break;
            }
        }
    }

    /**
     * 0显示开始时间的DialogTime
     * 1显示结束时间的DialogTime
     * @param type
     * 
     * @描述—— 显示选择日期的DatePickerDialog
     */
    private void showDialogTime(final int type) {
        // The picker opens on today's date from the device calendar.
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog dialog = new DatePickerDialog(CouponDetailsActivity.this, R.style.holoDialog,
                new DatePickerDialog.OnDateSetListener() {
                    // Left empty because the date is read from the picker in the positive button
                    // instead, so only the setting button commits a choice.
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    }
                }, calendar.get(Calendar.YEAR) // 传入年份
                , calendar.get(Calendar.MONTH) // 传入月份
                , calendar.get(Calendar.DAY_OF_MONTH) // 传入天数
                );

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.setting),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        status = DialogInterface.BUTTON_POSITIVE;
                        DatePicker datePicker = dialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // Calendar months are zero-based, hence the +1. No zero padding is added,
                        // so month index 2 and day 5 end in "-3-5". This string is what the text
                        // view shows and what is later sent; the stored timestamp gets a time
                        // suffix.
                        String birthday = year + "-" + (month + 1) + "-" + day;

                        switch (type) {
                            case 0:
                                // The start is pinned to the first second of the day and the end
                                // to the last. Picking the same day for both passes the ordering
                                // check, and an end of today passes the expiry check.
                                birthStart = birthday + " 00:00:00";
                                textStartTime.setText(birthday);
                                break;
                            case 1:
                                birthEnd = birthday + " 23:59:59";
                                textEndTime.setText(birthday);
                                break;

                        }
                    }

                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    // Cancel changes neither the time nor the text, so an earlier choice is kept.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        status = DialogInterface.BUTTON_NEGATIVE;
                    }
                });
        dialog.show();
    }

    /**
     * 
     * @参数—— void
     * 
     * @描述—— 生成优惠券
     */
    private void buildCoupons() {
        // Each branch checks amounts first, then that both dates are filled, then their order,
        // then expiry, and returns at the first failure with a toast. The service type code is
        // flag + 1: cash 1, discount 2, gift 3, multi-tier 4.
        switch (flag) {
        // 现金卷
            case 0:
                String priceCash = editCashMoney.getText().toString();

                // checkPriceIsNull rejects blank, "0", "0.0" and "0.00". checkPriceRegex then
                // rejects redundant leading zeros such as "007.5", and checkPriceRegexs rejects
                // anything else that is not digits with at most two decimals, such as "12.345".
                // The order matters because checkPriceRegexs on its own returns false for "007.5".
                if (checkPriceIsNull(priceCash)) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.price_input),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkPriceRegex(priceCash)) {
                    String priceFormats = getResources().getString(R.string.price_formats);
                    Toast.makeText(CouponDetailsActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkPriceRegexs(priceCash)) {
                    String priceFormat = getResources().getString(R.string.price_format);
                    Toast.makeText(CouponDetailsActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
                    return;
                }

                // checkTimeIsNull must come before the other two time checks, which parse
                // birthStart and birthEnd.
                if (checkTimeIsNull()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_time),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkStartTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_times),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCurrentTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_timess),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                // The tag pair decides the rule. "1"/"0" gives ruleType 1 with only the cash
                // amount; any other combination is treated as a custom threshold.
                String objectNo = linearSelectRuleNo.getTag().toString();
                String objectCustom = linearCustom.getTag().toString();

                if (objectNo != null && objectNo.equals("1") && objectCustom != null && objectCustom.equals("0")) {
                    try {
                        jsonObject.put("ruleType", 1);
                        jsonObject.put("reducePrice", priceCash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "buildCoupons JSONException" + e);
                    }
                }
                else {
                    // For a custom threshold, editCustom is checked like the cash amount and sent
                    // as fullPrice, with the cash amount as reducePrice.
                    try {
                        String price = editCustom.getText().toString();
                        
                        if (checkPriceIsNull(price)) {
                            Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.price_input),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (checkPriceRegex(price)) {
                            String priceFormats = getResources().getString(R.string.price_formats);
                            Toast.makeText(CouponDetailsActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (checkPriceRegexs(price)) {
                            String priceFormat = getResources().getString(R.string.price_format);
                            Toast.makeText(CouponDetailsActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        jsonObject.put("ruleType", 2);
                        jsonObject.put("reducePrice", priceCash);
                        jsonObject.put("fullPrice", price);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "buildCoupons JSONException" + e);
                    }
                }
                // The service takes an array even though this kind always sends a single object.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                buildConpuns(1, jsonArray);
                
                break;

            case 1:
                
                // The threshold and the reduction amount each pass the same three checks before
                // the dates are looked at.
                String priceFull = editDiscountFullMoney.getText().toString();

                if (checkPriceIsNull(priceFull)) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.price_input),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkPriceRegex(priceFull)) {
                    String priceFormats = getResources().getString(R.string.price_formats);
                    Toast.makeText(CouponDetailsActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkPriceRegexs(priceFull)) {
                    String priceFormat = getResources().getString(R.string.price_format);
                    Toast.makeText(CouponDetailsActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
                    return;
                }

                String priceRedu = editDiscountReduMoney.getText().toString();

                if (checkPriceIsNull(priceRedu)) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.price_input),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkPriceRegex(priceRedu)) {
                    String priceFormats = getResources().getString(R.string.price_formats);
                    Toast.makeText(CouponDetailsActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkPriceRegexs(priceRedu)) {
                    String priceFormat = getResources().getString(R.string.price_format);
                    Toast.makeText(CouponDetailsActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkTimeIsNull()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_time),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkStartTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_times),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCurrentTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_timess),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Discount coupons send one object with fullPrice and reducePrice and no ruleType.
                JSONObject jsonDis = new JSONObject();
                JSONArray jsonarrayDis = new JSONArray();
                try {
                    jsonDis.put("fullPrice", priceFull);
                    jsonDis.put("reducePrice", priceRedu);
                    jsonarrayDis.put(jsonDis);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "buildCoupons JSONException + e");
                }
                buildConpuns(2, jsonarrayDis);
                
                break;

            case 2:

                String content = editGift.getText().toString();

                // The gift text only has to be non-blank; no price checks apply to it.
                if (content == null || content.trim().length() == 0) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_gift_content),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkTimeIsNull()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_time),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkStartTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_times),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCurrentTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_timess),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject jsonObjectGift = new JSONObject();
                // Uses the same tag-pair rule choice as the cash branch, with the gift text in
                // place of reducePrice.
                String objectNoGift = linearSelectRuleNo.getTag().toString();
                String objectCustomGift = linearCustom.getTag().toString();

                if (objectNoGift != null && objectNoGift.equals("1") && objectCustomGift != null
                        && objectCustomGift.equals("0")) {
                    try {
                        jsonObjectGift.put("ruleType", 1);
                        jsonObjectGift.put("gift", content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "buildCoupons JSONException" + e);
                    }
                }
                else {
                    try {
                        String price = editCustom.getText().toString();

                        if (checkPriceIsNull(price)) {
                            Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.price_input),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (checkPriceRegex(price)) {
                            String priceFormats = getResources().getString(R.string.price_formats);
                            Toast.makeText(CouponDetailsActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (checkPriceRegexs(price)) {
                            String priceFormat = getResources().getString(R.string.price_format);
                            Toast.makeText(CouponDetailsActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        jsonObjectGift.put("ruleType", 2);
                        jsonObjectGift.put("gift", content);
                        jsonObjectGift.put("fullPrice", price);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "buildCoupons JSONException" + e);
                    }
                }
                JSONArray jsArray = new JSONArray();
                jsArray.put(jsonObjectGift);
                buildConpuns(3, jsArray);
                
                break;

            case 3:

                // Fails when no row has any text, or when no row has both fields filled. For
                // example, rows ("100","") and ("","") pass the first test but fail the second.
                if (checkPriceIsNotInput() || checkPrice()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.prices_input),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only complete rows from getPriceList are checked here, each field with the
                // single-string checks.
                if (checkPrices()) {
                    String priceFormats = getResources().getString(R.string.price_formats);
                    Toast.makeText(CouponDetailsActivity.this, priceFormats, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkPriceRegex()) {
                    String priceFormat = getResources().getString(R.string.price_format);
                    Toast.makeText(CouponDetailsActivity.this, priceFormat, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkTimeIsNull()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_time),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkStartTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_times),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCurrentTimeAndEndTime()) {
                    Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.input_timess),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rows with one empty field are left out of the array rather than reported. Rows
                // ("100","10"), ("200","") and ("","") send just one object, and values go out as
                // the raw strings.
                JSONArray jsonArrayAll = new JSONArray();
                List<PriceEntity> listPrice = getPriceList();
                int size = listPrice.size();
                for (int i = 0; i < size; i++) {
                    JSONObject jsObject = new JSONObject();
                    PriceEntity priceEntity = listPrice.get(i);
                    EditText editFull = priceEntity.getEditFullPrice();
                    EditText editRdue = priceEntity.getEditReduPrice();
                    String fullPrice = editFull.getText().toString();
                    String reduPrice = editRdue.getText().toString();
                    try {
                        jsObject.put("fullPrice", fullPrice);
                        jsObject.put("reducePrice", reduPrice);
                        jsonArrayAll.put(jsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "buildCoupons JSONException" + e);
                    }
                }
                buildConpuns(4, jsonArrayAll);
                
                break;
        }
    }

    /**
     * 
     * @返回值—— boolean
     * 
     * @描述—— 是否输入满减卷价格
     */
    private boolean checkPriceIsNotInput() {
        // Returns true only when every row has both fields blank after trimming. The first row
        // with text in either field ends the loop with false, and an empty list leaves status at
        // -1 and returns false.
        boolean flag = false;
        if (list == null) {
            flag = true;
        }

        int status = -1;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            PriceEntity priceEntity = list.get(i);
            EditText editFull = priceEntity.getEditFullPrice();
            EditText edtiRedu = priceEntity.getEditReduPrice();
            if ((editFull != null && editFull.getText().toString() != null && editFull.getText().toString().trim()
                    .length() != 0)
                    || (edtiRedu != null && edtiRedu.getText().toString() != null && edtiRedu.getText().toString()
                            .trim().length() != 0)) {
                status = 0;
                break;
            }
            else {
                status = 1;
            }
        }
        if (status == 0) {
            flag = false;
        }
        else if (status == 1) {
            flag = true;
        }

        return flag;
    }

    /**
     * 
     * @返回值—— List<PriceEntity>
     * 
     * @描述—— 获取输入的数据
     */
    private List<PriceEntity> getPriceList() {
        // Returns the rows whose two fields are both non-empty, in on-screen order. The length
        // here is not trimmed, so a whitespace-only field counts as filled; the format check later
        // rejects it.
        List<PriceEntity> listPrice = new ArrayList<PriceEntity>();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PriceEntity priceEntity = list.get(i);
                EditText editFull = priceEntity.getEditFullPrice();
                EditText editRedu = priceEntity.getEditReduPrice();
                if (editFull != null && editFull.getText().toString() != null
                        && editFull.getText().toString().length() > 0 && editRedu != null
                        && editRedu.getText().toString() != null && editRedu.getText().toString().length() > 0) {
                    listPrice.add(priceEntity);
                }
            }
        }
        return listPrice;
    }

    /**
     * 
     * @返回值—— boolean
     * 
     * @描述—— 判断输入的个数是否大于零
     */
    private boolean checkPrice() {
        // Returns true when no row has both fields filled.
        List<PriceEntity> listPrice = getPriceList();
        if (listPrice != null && listPrice.size() != 0) {
            return false;
        }
        return true;
    }

    /**
     * 
     * @返回值—— boolean
     * 
     * @描述—— 判断输入的数据是否为零开头
     */
    private boolean checkPrices() {
        // Returns true at the first complete row in which either value has redundant leading
        // zeros, such as "0100".
        List<PriceEntity> listPrice = getPriceList();
        int size = listPrice.size();
        for (int i = 0; i < size; i++) {
            PriceEntity priceEntity = listPrice.get(i);
            EditText editFull = priceEntity.getEditFullPrice();
            EditText editRedu = priceEntity.getEditReduPrice();
            if (editFull != null && editRedu != null) {
                String fullPrice = editFull.getText().toString();
                String reduPrice = editRedu.getText().toString();
                if (checkPriceRegex(fullPrice) || checkPriceRegex(reduPrice)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 
     * @返回值—— boolean
     * 
     * @描述—— 判断输入的数据格式是否错误
     */
    private boolean checkPriceRegex() {
        // Returns true at the first complete row in which either value is not a plain decimal with
        // up to two places. A whitespace-only field, which getPriceList counts as filled, is
        // caught here.
        List<PriceEntity> listPrice = getPriceList();
        int size = listPrice.size();
        for (int i = 0; i < size; i++) {
            PriceEntity priceEntity = listPrice.get(i);
            EditText editFull = priceEntity.getEditFullPrice();
            EditText editRedu = priceEntity.getEditReduPrice();
            if (editFull != null && editRedu != null) {
                String fullPrice = editFull.getText().toString();
                String reduPrice = editRedu.getText().toString();
                if (checkPriceRegexs(fullPrice) || checkPriceRegexs(reduPrice)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否价钱为空或为零 是true 否false
     * 
     * @param goodsPrice
     * @return
     */
    private boolean checkPriceIsNull(String goodsPrice) {
        // Only the exact strings "0", "0.0" and "0.00" count as zero. Inputs like "00" or "0.000"
        // pass this test and are caught by the format checks instead.
        if (goodsPrice == null || goodsPrice.trim().length() == 0 || goodsPrice.equals("0")
                || goodsPrice.equals("0.0") || goodsPrice.equals("0.00")) {
            return true;
        }
        return false;
    }

    /**
     * 价钱是否以多余的零开头 是true 否false
     * 
     * @param goodsPrice
     * @return
     */
    private boolean checkPriceRegex(String goodsPrice) {
        // The first pattern accepts a well-formed amount: a non-zero digit followed by more
        // digits, or a lone 0, then an optional point with one or two digits. Such inputs return
        // false at once. The second pattern flags only leading-zero forms like "00" or "012.5";
        // anything else, like "abc", returns false here and is left for checkPriceRegexs.
        String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
        if (goodsPrice.matches(regexPrice)) {
            return false;
        }
        String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
        if (goodsPrice.matches(regexPrices)) {
            return true;
        }
        return false;
    }

    /**
     * 价钱格式是否错误 例 3405.54 为正确格式 错误true 正确false
     * 
     * @param goodsPrice
     * @return
     */
    private boolean checkPriceRegexs(String goodsPrice) {
        // Leading-zero forms also return false here, so only strings matching neither pattern
        // count as malformed, for example "12.345", "-5" or "1." with no digits after the point.
        String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
        if (goodsPrice.matches(regexPrice)) {
            return false;
        }
        String regexPrices = "([0]\\d{0,10000})(\\.\\d{1,2})?$";
        if (goodsPrice.matches(regexPrices)) {
            return false;
        }
        return true;
    }

    /**
     * 判断输入时间是否为空
     * 
     * @return
     */
    private boolean checkTimeIsNull() {
        // Reads the text views, not birthStart/birthEnd; in the dialog handler each text view is
        // set in the same step as its timestamp.
        String startTime = textStartTime.getText().toString();
        String endTime = textEndTime.getText().toString();
        if (startTime == null || startTime.trim().length() == 0 || endTime == null || endTime.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断结束时间是否早于起始时间
     * 
     * @return
     */
    private boolean checkStartTimeAndEndTime() {
        // A parse failure is logged and treated as not earlier, so the check returns false.
        // Picking the same day for both gives 23:59:59 against 00:00:00 and passes.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateStart = dateFormat.parse(birthStart);
            Date dateEnd = dateFormat.parse(birthEnd);
            long start = dateStart.getTime();
            long end = dateEnd.getTime();
            if ((end - start) < 0) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "checkStartTimeAndEndTime ParseException" + e);
        }
        return false;
    }

    /**
     * 判断优惠券是否过期
     * 
     * @return
     */
    private boolean checkCurrentTimeAndEndTime() {
        // A coupon counts as expired when its end lies before currentTime. An end of today means
        // 23:59:59 today, which is later than any moment of the day the screen was opened.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateEnd = dateFormat.parse(birthEnd);
            long end = dateEnd.getTime();
            if (end < currentTime) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCurrentTimeAndEndTime ParseException" + e);
        }
        return false;
    }

    /***
     * 
     * @描述—— 生成优惠券
     * 
     * @参数—— type 优惠券类型 jsonArray 优惠券数据
     * 
     * @返回—— void
     */
    private void buildConpuns(int type, JSONArray jsonArray) {
        
        // The 60-character description limit is checked before the in-flight guard, so an
        // over-long description never starts a request.
        String description = editDescrition.getText().toString(); 
        if(description != null && description.length() > 60){
            Toast.makeText(CouponDetailsActivity.this, getResources().getString(R.string.more_than_six),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (isLoading){
            return;
        }
        isLoading = true;
        // The service gets the date-only strings from the text views, not the timestamps with
        // times that were used for the checks.
        String startTime = textStartTime.getText().toString();
        String endTime = textEndTime.getText().toString();

        // The progress dialog started here is stopped in both callbacks.
        ProgressDialogManager.getInstance().startProgressDialog(this, "");
        XMenModel.getInstance().getCommentService()
                .buildCoupons(userId, type, startTime, endTime, description, jsonArray, new CallbackListener() {

                    @Override
                    public void onCallback(Object result) {
                        isLoading = false;
                        ProgressDialogManager.getInstance().stopProgressDialog();
                        Toast.makeText(CouponDetailsActivity.this,
                                getResources().getString(R.string.coupons_build_success), Toast.LENGTH_SHORT).show();
                        // flag here is the field. Multi-tier coupons go to FullCourtActivity;
                        // other kinds go to SelectCouponsActivity with postId and flag.
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target
                        // forward and finishes the activities above it in the task.
                        if (flag == 3) {
                            
                            // 满减卷
                            Intent intentSelect = new Intent(CouponDetailsActivity.this, FullCourtActivity.class);
                            intentSelect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentSelect);
                            
                        } else {
                            
                        	// 其他优惠券
                            Intent intentSelect = new Intent(CouponDetailsActivity.this,SelectCouponsActivity.class);
                            Bundle bundleSelect = new Bundle();
                            bundleSelect.putString("postId", postId);
                            bundleSelect.putInt("flag", flag);
                            intentSelect.putExtras(bundleSelect);
                            intentSelect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentSelect);
                        }

                    }

                    @Override
                    public void onError(String error) {
                        // Clearing the flag lets the user press Finish again, and the service's
                        // error text is shown as given.
                        isLoading = false;
                        Toast.makeText(CouponDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
                        ProgressDialogManager.getInstance().stopProgressDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made under the same key in onCreate.
        ViewManager.getInstance().destoryActivity(COUPON_DETAIL_ACTIVITY, this);
    }

    /**
     * When the custom amount field gains focus, selects the custom threshold option in the same
     * way as a click on linearCustom; losing focus changes nothing.
     */
    private final class OnFocuseChangeEdit implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                linearSelectRuleNo.setTag("0");
                linearCustom.setTag("1");
                imageRuleNo.setImageResource(R.drawable.check_false);
                imageCustom.setImageResource(R.drawable.check_true);
            }
        }
    }
}
