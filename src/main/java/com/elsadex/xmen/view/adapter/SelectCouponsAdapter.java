/*
 * Shows a list of coupon templates, one row each, with an icon, title and usage-range text picked
 * by coupon type, plus a send button. Pressing send opens a dialog where the user adjusts a start
 * and end day and enters a recipient count. The inputs are checked in order and sent through the
 * comment service. On success, the returned number and name are copied onto the row's item, which
 * is then passed to ForwardCouponsActivity. The dialog, the date pickers and the checks share the
 * birthStart/birthEnd fields, and isLoading blocks a second send while one is running. Every click
 * goes through OnClickCrotrol, which dispatches by view id.
 */
package com.elsadex.xmen.view.adapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.activity.ForwardCouponsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Besides binding rows, the adapter owns the send dialog and date pickers opened from them, so it
 * holds a Context for dialogs, resources and starting the forward activity.
 */
public class SelectCouponsAdapter extends BaseAdapter {
    private static final String TAG = "SelectCouponsAdapter";


    /**
     * Backing rows; may be null, in which case getCount reports zero and getView returns null.
     */
    private List<CouponsInfo> list;

    private LayoutInflater inflater;

    /**
     * When null, the constructor skips all layout and string setup, which also leaves inflater
     * null, and getView returns null.
     */
    private Context context;

    /**
     * Icon size for cash coupons (type 1), in pixels converted from dp in the constructor.
     */
    private RelativeLayout.LayoutParams paramsZero;

    /**
     * Icon size for type 2 rows; same 25x20 dp as type 1.
     */
    private RelativeLayout.LayoutParams paramsOne;

    /**
     * Icon size for type 3 rows, slightly larger at 26x21 dp.
     */
    private RelativeLayout.LayoutParams paramsTwo;

    /**
     * Icon size for type 4 rows, 25x20 dp.
     */
    private RelativeLayout.LayoutParams paramsThree;

    /**
     * Icon size for type 5 rows, the largest at 28x22 dp.
     */
    private RelativeLayout.LayoutParams paramsFour;

    /**
     * Title placement beside the icon, used by types 1, 2, 3 and 5; the same instance is shared by
     * every row that uses it.
     */
    private RelativeLayout.LayoutParams paramsFive;

    /**
     * Same placement as paramsFive plus a 4 dp top margin, used only by type 4, whose title is
     * emptied.
     */
    private RelativeLayout.LayoutParams paramsSix;
    /**
     * Label fragments loaded once from resources and concatenated in getView, e.g. a cash title is
     * priceCash + price + yuan and a minimum-spend range is man + amount + use.
     */
    private String priceCash;

    private String yuan;

    private String man;

    private String use;

    private String noRuleUse;

    private String gift;

    private String redu;

    private String disRedu;

    private String desction;
    private long currentTime;
    /**
     * Logged-in user's id as text, taken from the user info map's "id" entry; stays null when the
     * entry is missing and is then sent as null.
     */
    private String userId;

    /**
     * Set when a send request starts and cleared in both callbacks; while true, further send
     * clicks do nothing and show no message.
     */
    private boolean isLoading = false;
    //时间对话框最后点击的按钮
    private int status = 0;
    //开始时间
    private String birthStart;
    //结束时间
    private String birthEnd;


    /**
     * <p>主要逻辑</p>
     * 1.加载Layout视图
     * 2.获取资源配置文件定义的值
     * 3.获取当前时间
     *
     * @param context
     * @param list
     */
    public SelectCouponsAdapter(Context context, List<CouponsInfo> list) {
        // List and context are stored as given, even when null.
        this.list = list;
        this.context = context;
        if (this.context != null) {
            this.inflater = LayoutInflater.from(context);
            // Converts dp to px with round-half-up: at density 2.0, 25 dp gives (int)(50 + 0.5) =
            // 50 px and 18 dp gives 36; at density 1.5, 25 dp gives (int)(37.5 + 0.5) = 38.
            float density = context.getResources().getDisplayMetrics().density;
            paramsZero = new RelativeLayout.LayoutParams((int) (25 * density + 0.5), (int) (20 * density + 0.5));
            paramsZero.leftMargin = (int) (18 * density + 0.5);
            paramsOne = new RelativeLayout.LayoutParams((int) (25 * density + 0.5), (int) (20 * density + 0.5));
            paramsOne.leftMargin = (int) (18 * density + 0.5);
            paramsTwo = new RelativeLayout.LayoutParams((int) (26 * density + 0.5), (int) (21 * density + 0.5));
            paramsTwo.leftMargin = (int) (18 * density + 0.5);
            paramsThree = new RelativeLayout.LayoutParams((int) (25 * density + 0.5), (int) (20 * density + 0.5));
            paramsThree.leftMargin = (int) (18 * density + 0.5);
            paramsFour = new RelativeLayout.LayoutParams((int) (28 * density + 0.5), (int) (22 * density + 0.5));
            paramsFour.leftMargin = (int) (18 * density + 0.5);


            // RIGHT_OF and ALIGN_TOP refer to the icon id inside the row layout, so these params
            // only take effect on views placed in that RelativeLayout. The 60 dp right margin
            // keeps the title clear of the row's right edge.
            paramsFive = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsSix = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsFive.addRule(RelativeLayout.RIGHT_OF, R.id.select_conpous_image);
            paramsFive.addRule(RelativeLayout.ALIGN_TOP, R.id.select_conpous_image);
            paramsFive.rightMargin = (int) (60 * density + 0.5);
            paramsFive.leftMargin = (int) (8 * density + 0.5);


            // Differs from paramsFive only by the 4 dp top margin set below.
            paramsSix.addRule(RelativeLayout.RIGHT_OF, R.id.select_conpous_image);
            paramsSix.addRule(RelativeLayout.ALIGN_TOP, R.id.select_conpous_image);
            paramsSix.rightMargin = (int) (60 * density + 0.5);
            paramsSix.leftMargin = (int) (8 * density + 0.5);
            paramsSix.topMargin = (int) (4 * density + 0.5);

            priceCash = context.getResources().getString(R.string.coupons_cash_money);

            yuan = context.getResources().getString(R.string.yuan);

            man = context.getResources().getString(R.string.man);

            use = context.getResources().getString(R.string.use);

            noRuleUse = context.getResources().getString(R.string.no_coupons_rule_use);

            gift = context.getResources().getString(R.string.coupons_gift_money);

            redu = context.getResources().getString(R.string.jians);

            disRedu = context.getResources().getString(R.string.redus);

            desction = context.getResources().getString(R.string.coupons_rules_descrition);

        }
        // Captured when the adapter is built. checkCurrentTimeAndEndTime refreshes it, so end dates
        // are compared against the time of the send click.
        currentTime = System.currentTimeMillis();

        // The user id is read once, at construction; a later change of the logged-in user is not
        // seen by this adapter instance.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null && map.containsKey("id")) {
            userId = "" + map.get("id");
        }

    }


    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<CouponsInfo> list) {
        this.list = list;
    }


    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does not guard the range: with a non-null list, an out-of-range
        // position throws from List.get.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    /**
     * <p>主要逻辑</p>
     * 1.初始化视图
     * 2.设置视图值
     * 3.内部类处理点击事件
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Inflater is null exactly when the constructor received a null context, so this also
        // covers that case.
        if (list == null || inflater == null || context == null) {
            return null;
        } else {
            // View-holder pattern: a new row inflates once and caches its children in the tag. A
            // recycled row reuses them, so any text, visibility or params the code below does not
            // set stays as the previous row left it.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent, so the layout_ attributes on the XML root are not
                // applied.
                convertView = inflater.inflate(R.layout.activity_select_conpous, null);
                viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.select_conpous_image);
                viewHolder.textType = (TextView) convertView.findViewById(R.id.select_conpous_type);
                viewHolder.textTime = (TextView) convertView.findViewById(R.id.select_conpous_times);
                viewHolder.textRange = (TextView) convertView.findViewById(R.id.select_conpous_ranges);
                viewHolder.textSendCoupons = (TextView) convertView.findViewById(R.id.select_conpous_send);
                viewHolder.textDesc = (TextView) convertView.findViewById(R.id.select_conpous_desc);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Type, time and description come from the row item itself, while rule type, prices
            // and gift come from the first entry of its nested listCoupons; couponsInfo stays null
            // when that list is null or empty.
            String type = list.get(position).getConponsType();
            String time = list.get(position).getConponsTime();
            String ruleType = null;
            CouponsInfo couponsInfo = null;

            List<CouponsInfo> listCoupons = list.get(position).getListCoupons();
            if (listCoupons != null && listCoupons.size() > 0) {
                couponsInfo = listCoupons.get(0);
                ruleType = couponsInfo.getConponsRuleType();
            }

            String desc = list.get(position).getConponsDescrtion();
            //设置说明
            if (desc != null && !desc.equals("null") && !desc.equals("null")) {
                viewHolder.textDesc.setVisibility(View.VISIBLE);
                viewHolder.textDesc.setText(desction + " " + desc);
            } else {
                viewHolder.textDesc.setVisibility(View.GONE);
            }
            //设置时间
            viewHolder.textTime.setText(time);
            //设置类型
            if (type != null && !type.equals("null") && !type.equals("null") && !type.equals("\"null\"")) {
                int typeValue = Integer.parseInt(type);
                switch (typeValue) {

                    // 现金券
                    case 1:
                        // Cash coupon. The range text depends on ruleType: "1" shows the
                        // unrestricted text, "2" shows a minimum-spend text, and any other value
                        // keeps the old text.
                        String price = couponsInfo.getConponsPrice();
                        viewHolder.imageIcon.setBackgroundResource(R.drawable.builder_cash_image);
                        viewHolder.imageIcon.setLayoutParams(paramsZero);
                        viewHolder.textType.setLayoutParams(paramsFive);
                        viewHolder.textType.setText(priceCash + price + yuan);

                        //不限制
                        if (ruleType != null && ruleType.equals("1")) {
                            viewHolder.textRange.setText(noRuleUse);
                        } else if (ruleType != null && ruleType.equals("2")) {
                            //限定金额
                            String litmitPrice = couponsInfo.getConponsFullPrice();
                            viewHolder.textRange.setText(man + litmitPrice + use);
                        }
                        break;

                    // 买减优惠券
                    case 2:
                        // Spend-and-reduce coupon: the title is disRedu + threshold + redu +
                        // reduction, and the range always shows the unrestricted text.
                        viewHolder.imageIcon.setBackgroundResource(R.drawable.builder_buy_image);
                        viewHolder.imageIcon.setLayoutParams(paramsOne);
                        viewHolder.textType.setLayoutParams(paramsFive);
                        String fullPrice = couponsInfo.getConponsFullsPrice();
                        String reduPrice = couponsInfo.getConponsReduPrice();
                        viewHolder.textType.setText(disRedu + fullPrice + redu + reduPrice);
                        viewHolder.textRange.setText(noRuleUse);
                        break;

                    // 满送券
                    case 3:
                        // Gift coupon: the title is the gift label plus the gift content, and the
                        // range follows the same ruleType rules as the cash case.
                        viewHolder.imageIcon.setBackgroundResource(R.drawable.builder_decrease_image);
                        viewHolder.imageIcon.setLayoutParams(paramsTwo);
                        viewHolder.textType.setLayoutParams(paramsFive);
                        String giftContent = couponsInfo.getConponsGift();
                        viewHolder.textType.setText(gift + giftContent);
                        //不限制
                        if (ruleType != null && ruleType.equals("1")) {
                            viewHolder.textRange.setText(noRuleUse);
                        } else if (ruleType != null && ruleType.equals("2")) {
                            //限定金额
                            String litmitPrice = couponsInfo.getConponsFullsPrice();
                            viewHolder.textRange.setText(man + litmitPrice + use);
                        }
                        break;

                    // 包邮券
                    case 4:
                        // Free-shipping coupon: only the icon carries meaning; title and range are
                        // cleared so text from a recycled row does not remain.
                        viewHolder.imageIcon.setBackgroundResource(R.drawable.builder_postage_image);
                        viewHolder.imageIcon.setLayoutParams(paramsThree);
                        viewHolder.textType.setLayoutParams(paramsSix);
                        viewHolder.textType.setText("");
                        viewHolder.textRange.setText("");
                        break;

                    // 自定义
                    case 5:
                        // Custom coupon: like type 4, title and range are cleared, but the title
                        // keeps paramsFive.
                        viewHolder.imageIcon.setBackgroundResource(R.drawable.builder_custom_image);
                        viewHolder.imageIcon.setLayoutParams(paramsFour);
                        viewHolder.textType.setLayoutParams(paramsFive);
                        viewHolder.textType.setText("");
                        viewHolder.textRange.setText("");
                        break;
                }
            }
            // 优惠券发送弹窗控制
            viewHolder.textSendCoupons.setOnClickListener(new OnClickCrotrol(position));
        }
        return convertView;
    }

    // 展示发送优惠券对话框
    private void showDialog(int position) {
        // Each click builds a new dialog with its own listeners; nothing is reused between
        // openings.
        AlertDialog.Builder builderThreme = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.holoDialog));
        AlertDialog builder = builderThreme.create();

        LayoutInflater inflater = LayoutInflater.from(context);
        View viewLayout = inflater.inflate(R.layout.show_dialog_conpons_send, null);

        LinearLayout backLinear = (LinearLayout) viewLayout.findViewById(R.id.coupons_linear_back);
        //开始时间
        TextView textStartTime = (TextView) viewLayout.findViewById(R.id.coupons_dialog_start_time);
        //结束时间
        TextView textEndTime = (TextView) viewLayout.findViewById(R.id.coupons_dialog_end_time);
        //领取人数
        EditText editNumber = (EditText) viewLayout.findViewById(R.id.coupons_use_person_number_input);

        TextView textSendConpons = (TextView) viewLayout.findViewById(R.id.coupons_dialog_send_coupons);

        //赋值优惠券时间
        if (list != null && list.size() > position) {
            String startTime = list.get(position).getConponsStartTime();
            String endTime = list.get(position).getConponsEndTime();

            textStartTime.setText(startTime);
            textEndTime.setText(endTime);

            // Seeds the day bounds from the template so the checks work even if no picker is
            // opened: the start is taken from midnight and the end runs to the last second of its
            // day.
            birthStart = startTime + " 00:00:00";
            birthEnd = endTime + " 23:59:59";

        }
        builder.setView(viewLayout);
        // Outside touches do not close the dialog; the back row and a successful send dismiss it.
        builder.setCanceledOnTouchOutside(false);
        builder.show();

        // Each target gets an OnClickCrotrol built with just the data its case reads, and onClick
        // dispatches by view id, so these ids must match its switch cases.
        backLinear.setOnClickListener(new OnClickCrotrol(builder));
        textStartTime.setOnClickListener(new OnClickCrotrol(textStartTime));
        textEndTime.setOnClickListener(new OnClickCrotrol(textEndTime));
        textSendConpons.setOnClickListener(new OnClickCrotrol(position, textStartTime, textEndTime, editNumber, builder));
    }


    /**
     * 选择时间对话框
     *
     * @param type
     * @param textTime
     */
    private void showDialogTime(final int type, final TextView textTime) {
        //得到日历
        Calendar calendara = Calendar.getInstance();

        // The picker opens on today's date, not on the day shown in the field.
        final DatePickerDialog dialog = new DatePickerDialog(context, R.style.holoDialog, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                //日期在确定按钮中读取
            }

        }, calendara.get(Calendar.YEAR), calendara.get(Calendar.MONTH), calendara.get(Calendar.DAY_OF_MONTH));


        // This replaces the dialog's default positive button, and the chosen date is read from the
        // picker here, which is why onDateSet above does nothing.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogs, int which) {
                status = DialogInterface.BUTTON_POSITIVE;

                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                //因为mMonth是从0开始的，所以要加1
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // Builds the day without zero padding, e.g. month index 2 and day 5 become "-3-5";
                // the numeric fields of SimpleDateFormat still parse this in the checks.
                String birthday = year + "-" + (month + 1) + "-" + day;

                // Type 0 moves the start bound to midnight and type 1 moves the end bound to
                // 23:59:59; both update the shown text, and any other type changes nothing.
                switch (type) {
                    case 0:
                        birthStart = birthday + " 00:00:00";
                        textTime.setText(birthday);
                        break;
                    case 1:
                        birthEnd = birthday + " 23:59:59";
                        textTime.setText(birthday);
                        break;
                }


            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling keeps the previous text and bounds and only records the button.
                status = DialogInterface.BUTTON_NEGATIVE;
            }
        });

        dialog.show();
    }


    /**
     * 发送优惠券
     *
     * @param position
     * @param textStartTime  起始时间
     * @param textEndTime    终止时间
     * @param editNumber     领取人数
     * @param alertDialog
     */
    private void sendCoupons(final int position, final TextView textStartTime, final TextView textEndTime, final EditText editNumber, final AlertDialog alertDialog) {

        //判断时间是否为空
        if (checkTimeIsNull(textStartTime, textEndTime) && context != null) {
            Toast.makeText(context, context.getResources().getString(R.string.input_time), Toast.LENGTH_SHORT).show();
        } else if (checkStartTimeAndEndTime(textStartTime, textEndTime) && context != null) {
            //开始时间晚于结束时间
            Toast.makeText(context, context.getResources().getString(R.string.input_times), Toast.LENGTH_SHORT).show();
        } else if (checkCurrentTimeAndEndTime(textStartTime, textEndTime) && context != null) {
            //结束时间早于当前时间
            Toast.makeText(context, context.getResources().getString(R.string.input_timess), Toast.LENGTH_SHORT).show();
        } else {

            // Blank input shows the count prompt. Non-blank input is parsed as an int, and zero or
            // a negative value shows the same prompt.
            String number = editNumber.getText().toString();
            //领取人数情况
            if (number != null && !number.equals(null) && number.trim().length() != 0) {
                int personNumber = Integer.parseInt(number);
                if (personNumber <= 0) {
                    if (context != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.input_use_person_number), Toast.LENGTH_SHORT).show();
                    }
                } else if (!isLoading) {
                    isLoading = true;

                    // The request sends the template id, the displayed day texts rather than
                    // birthStart/birthEnd, and the raw count text.
                    String templateId = list.get(position).getId();
                    final String startTime = textStartTime.getText().toString();
                    final String endTime = textEndTime.getText().toString();
                    ProgressDialogManager.getInstance().startProgressDialog(context, "");

                    // 调用发送优惠券接口
                    XMenModel.getInstance().getCommentService().sendCoupons(userId, templateId, startTime, endTime, number, new CallbackListener() {
                        @Override
                        public void onError(String msg) {
                            // Clearing the flag lets the user try again from the still-open
                            // dialog; the message from the service is shown as is.
                            isLoading = false;
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                            ProgressDialogManager.getInstance().stopProgressDialog();
                        }

                        @Override
                        public void onCallback(Object response) {
                            // The flag is cleared and the progress dialog stopped before anything
                            // else, so they are reset even if the work below fails.
                            isLoading = false;
                            ProgressDialogManager.getInstance().stopProgressDialog();

                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }

                            // The response must be a CouponsInfo. Its number and name, together
                            // with the chosen days, are written onto the row's own list item,
                            // which is then sent as a Serializable extra.
                            CouponsInfo coupo = (CouponsInfo) response;

                            CouponsInfo couponsInfo = list.get(position);
                            couponsInfo.setConponsNumber(coupo.getConponsNumber());
                            couponsInfo.setConponsName(coupo.getConponsName());
                            couponsInfo.setConponsStartTime(startTime);
                            couponsInfo.setConponsEndTime(endTime);


                            Intent intent = new Intent(context, ForwardCouponsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("couponsInfo", couponsInfo);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                }

            } else {
                if (context != null) {
                    Toast.makeText(context, context.getResources().getString(R.string.input_use_person_number), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * 检测时间是否填充
     *
     * @param textStartTime
     * @param textEndTime
     * @return true 为空 false 不为空
     */
    private boolean checkTimeIsNull(TextView textStartTime, TextView textEndTime) {
        // Blank means empty after trimming; either field being blank gives true.
        boolean result = false;
        String startTime = textStartTime.getText().toString();
        String endTime = textEndTime.getText().toString();
        if (startTime == null || startTime.trim().length() == 0 || endTime == null || endTime.trim().length() == 0) {
            result = true;
        }

        return result;
    }

    /**
     * 开始时间晚于结束时间
     *
     * @param textStartTime
     * @param textEndTime
     * @return true 开始时间晚于结束时间 false 否
     */
    private boolean checkStartTimeAndEndTime(TextView textStartTime, TextView textEndTime) {

        // The TextViews are not read; the day bounds in birthStart and birthEnd are compared
        // instead. Equal days pass: end minus start is 86,399,000 ms. A start one day after the
        // end gives −1,000 ms and returns true. A parse failure is logged and returns false, so
        // the send goes on.
        boolean result = false;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateStart = null;
        Date dateEnd = null;
        try {
            dateStart = df.parse(birthStart);
            dateEnd = df.parse(birthEnd);
            long start = dateStart.getTime();
            long end = dateEnd.getTime();
            if ((end - start) < 0) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "checkStartTimeAndEndTime ParseException" + e);
        }

        return result;
    }

    /**
     * 当前时间大于结束时间
     *
     * @param textStartTime
     * @param textEndTime
     * @return
     */
    private boolean checkCurrentTimeAndEndTime(TextView textStartTime, TextView textEndTime) {
        // currentTime is refreshed before comparing, in the device's default time zone, so an end
        // day of today passes until 23:59:59 that day. As above, a parse failure returns false.
        boolean result = false;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateEnd = null;
        try {
            dateEnd = df.parse(birthEnd);
            long end = dateEnd.getTime();
            currentTime = System.currentTimeMillis();
            if (end < currentTime) {
                result = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e(TAG, "checkCurrentTimeAndEndTime ParseException" + e);
        }
        return result;
    }

    // 事件控制内部类
    private final class OnClickCrotrol implements View.OnClickListener {

        //列表数据位置的position
        private int position;

        //起始时间
        private TextView textStartTime;

        //结束时间
        private TextView textEndTime;

        //领取人数
        private EditText editNumber;

        /**
         * Read by the back row to dismiss the dialog, and passed to sendCoupons so that a
         * successful send dismisses it.
         */
        private AlertDialog alertDialog;

        //时间点击事件
        private TextView textTime;

        /**
         * Each constructor fills only the fields its click target reads, and the rest stay null or
         * zero; this one serves the start and end day fields.
         */
        public OnClickCrotrol(TextView textTime) {
            this.textTime = textTime;
        }

        public OnClickCrotrol(AlertDialog alertDialog) {
            this.alertDialog = alertDialog;
        }

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        public OnClickCrotrol(int position, TextView textStartTime, TextView textEndTime, EditText editNumber, AlertDialog alertDialog) {
            this.position = position;

            this.textStartTime = textStartTime;
            this.textEndTime = textEndTime;

            this.editNumber = editNumber;

            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            // A null view is ignored.
            if (v == null) {
                return;
            }

            // Ids from both the row layout and the dialog layout share this one switch, and
            // unknown ids do nothing.
            int key = v.getId();
            switch (key) {
                case R.id.select_conpous_send:
                    if (context != null) {

                        showDialog(position);
                    }
                    break;

                case R.id.coupons_linear_back:
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    break;

                // 0 marks the start field for showDialogTime; the end field below passes 1.
                case R.id.coupons_dialog_start_time:
                    showDialogTime(0, textTime);
                    break;

                case R.id.coupons_dialog_end_time:
                    showDialogTime(1, textTime);
                    break;

                case R.id.coupons_dialog_send_coupons:
                    sendCoupons(position, textStartTime, textEndTime, editNumber, alertDialog);
                    break;
            }

        }
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById; stored as the row view's tag.
     */
    private static final class ViewHolder {

        private ImageView imageIcon;

        private TextView textType;

        private TextView textTime;

        private TextView textRange;

        private TextView textDesc;

        private TextView textSendCoupons;


    }

}
