/*
 * Builds a coupon from screen input and submits it to the backend through the comment service.
 * setData reads an integer flag from the launching intent and uses it to choose which icon, labels
 * and input fields are visible. The user picks a usable-by range with two radio buttons, whose
 * tags changeStatus writes and checkRange and getRange read. Two date pickers store the start and
 * end timestamps in fields that checkTime parses. Tapping finish runs check, which validates the
 * inputs in a fixed order, builds the coupon text from label strings plus entered amounts, and on
 * success calls addCoupons, which opens SelectCouponsActivity.
 */
package com.elsadex.xmen.view.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Holds view references and per-screen state that must be filled in by initCrotrol and setData
 * before any click handler runs.
 */
public class CouponsDetailActivity extends MyActivity {
    /* Debugging */
    private static final String TAG = "CouponsDetailActivity";
    /**
     * Key under which this instance is registered with ViewManager in onCreate and removed in
     * onDestroy; both calls must use the same value.
     */
    private static final int ACTIVITY_COUPONS_DETAIL=980;
    /**
     * Read from the launching extras and passed back to SelectCouponsActivity after a successful
     * submission.
     */
    private String postId;
    private long currentTime;
    /**
     * Coupon variant from the extras, 0 to 4; it drives both the layout branch in setData and the
     * validation branch in check, so the two switches must stay in step.
     */
    private int flag;
    /**
     * Set to -1 by the dialog's set button and -2 by its cancel button.
     */
    private int status=0;//-1按了设置,-2按了其他
    private String userId;

    /**
     * Icon sizes per variant, built once in setData from dp values converted to pixels.
     */
    private LinearLayout.LayoutParams paramsMoney,paramsBuy,paramsDecrease,paramsPostage;

    private TextView textTitle,textFinish,textContent,textType,textMoney,textMoneys,textStartTime,textEndTime;
    private ImageView imageIcon;
    private RadioButton radioAllShop,radioCustom;
    private EditText editCustom,editMoney,editSendMoney,editCustoms;
    private LinearLayout linearCustom;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before setContentView so the matching destoryActivity call in onDestroy has
        // an entry to remove.
        ViewManager.getInstance().addActivity(ACTIVITY_COUPONS_DETAIL, this);
        setContentView(R.layout.activity_coupons_detail);
        initCrotrol();
    }

    /**
     * Looks up every view once and then calls setData, so setData and all later methods can rely
     * on these fields being assigned.
     */
    private void initCrotrol()
    {
        // Captured once when the screen opens; checkTime compares the chosen end time against this
        // moment, not against the time of submission.
        currentTime=System.currentTimeMillis();
         textTitle = (TextView)this.findViewById(R.id.tvTitle);
        textFinish = (TextView)this.findViewById(R.id.tvRegister);
         imageIcon = (ImageView) this.findViewById(R.id.coupons_detail_image);
         textContent = (TextView) this.findViewById(R.id.coupons_detail_text);
        radioAllShop=(RadioButton) this.findViewById(R.id.coupons_dedail_range);
        radioCustom=(RadioButton) this.findViewById(R.id.coupons_dedail_custom);
        editCustom=(EditText) this.findViewById(R.id.conpuns_detail_custom_edit);
         textType = (TextView) this.findViewById(R.id.coupons_detail_money);
         textMoney = (TextView) this.findViewById(R.id.coupons_detail_moneys);
        editMoney=(EditText) this.findViewById(R.id.coupons_detail_edit);
        editSendMoney=(EditText) this.findViewById(R.id.coupons_detail_edit_money);
         textMoneys = (TextView) this.findViewById(R.id.coupons_detail_moneyss);
         textStartTime=(TextView) this.findViewById(R.id.coupons_detail_start_time);
         textEndTime=(TextView) this.findViewById(R.id.coupons_detail_end_time);
        linearCustom=(LinearLayout) this.findViewById(R.id.coupons_detail_linears);
        editCustoms=(EditText) this.findViewById(R.id.coupons_edit_hide);
        setData();
    }

    private void setData()
    {
        Map<String,Object> userInfo =  LoginInfoManage.getInstance().getUserInfo();
        if(userInfo != null){
            // String concatenation turns a missing id into the text "null" rather than a null
            // reference, so userId is never null once userInfo exists.
            userId = userInfo.get("id")+"";
        }//用户id

        textTitle.setText(R.string.builder_coupons_add);
        textFinish.setText(R.string.finish);
        // Converts dp to pixels with rounding: at a density of 2.0, 28 dp becomes (int)(56.5) = 56
        // px and 18 dp becomes (int)(36.5) = 36 px.
        float scale = this.getResources().getDisplayMetrics().density;
        paramsMoney=new LinearLayout.LayoutParams((int)(28*scale+0.5), (int)(18 * scale + 0.5));
        paramsBuy=new LinearLayout.LayoutParams((int)(25*scale+0.5), (int)(20 * scale + 0.5));
        paramsDecrease=new LinearLayout.LayoutParams((int)(26*scale+0.5), (int)(21 * scale + 0.5));
        paramsPostage=new LinearLayout.LayoutParams((int)(26*scale+0.5), (int)(26 * scale + 0.5));
        Intent intent=this.getIntent();
        if(intent != null)
        {
            Bundle bundle=intent.getExtras();
            if(bundle != null)
            {
                postId=bundle.getString("postId");
                // Bundle.getInt returns 0 when the key is absent, so a missing flag falls into the
                // case 0 layout.
                flag=bundle.getInt("flag");
                // Each case sets the icon, its size and the labels, and shows or hides the second
                // amount field and trailing unit label to match what check will read for that
                // flag.
                switch (flag)
                {
                    case 0:
                        imageIcon.setBackgroundResource(R.drawable.builder_cash_image);
                        textContent.setText(R.string.coupons_detail_money);
                        imageIcon.setLayoutParams(paramsMoney);
                        textContent.setText(R.string.coupons_detail_money);
                        textType.setText(R.string.select_conpous_money);
                        textMoney.setText(R.string.yuan);
                        editSendMoney.setVisibility(View.GONE);
                        textMoneys.setVisibility(View.GONE);
                        linearCustom.setVisibility(View.VISIBLE);
                        editCustoms.setVisibility(View.GONE);
                        break;
                    case 1:
                        imageIcon.setBackgroundResource(R.drawable.builder_buy_image);
                        textContent.setText(R.string.coupons_detail_buy);
                        imageIcon.setLayoutParams(paramsBuy);
                        textContent.setText(R.string.coupons_detail_buy);
                        textType.setText(R.string.select_conpous_man);
                        textMoney.setText(R.string.select_conpous_sned);
                        editSendMoney.setVisibility(View.VISIBLE);
                        textMoneys.setVisibility(View.GONE);
                        linearCustom.setVisibility(View.VISIBLE);
                        editCustoms.setVisibility(View.GONE);
                        break;
                    case 2:
                        imageIcon.setBackgroundResource(R.drawable.builder_decrease_image);
                        textContent.setText(R.string.coupons_detail_decrease);
                        imageIcon.setLayoutParams(paramsDecrease);
                        textContent.setText(R.string.coupons_detail_decrease);
                        textType.setText(R.string.select_conpous_man);
                        textMoney.setText(R.string.yuans);
                        editSendMoney.setVisibility(View.VISIBLE);
                        textMoneys.setVisibility(View.VISIBLE);
                        textMoneys.setText(R.string.yuan);
                        linearCustom.setVisibility(View.VISIBLE);
                        editCustoms.setVisibility(View.GONE);
                        break;
                    case 3:
                        imageIcon.setBackgroundResource(R.drawable.builder_postage_image);
                        textContent.setText(R.string.coupons_detail_postage);
                        imageIcon.setLayoutParams(paramsPostage);
                        textContent.setText(R.string.coupons_detail_postage);
                        textType.setText(R.string.select_conpous_mans);
                        textMoney.setText(R.string.yuans);
                        editSendMoney.setVisibility(View.GONE);
                        textMoneys.setVisibility(View.GONE);
                        textMoneys.setText(R.string.yuan);
                        // For flag 3 the amount field and its unit are hidden, which matches check
                        // skipping the price checks in that branch.
                        textMoney.setVisibility(View.GONE);
                        editMoney.setVisibility(View.GONE);
                        linearCustom.setVisibility(View.VISIBLE);
                        editCustoms.setVisibility(View.GONE);
                        break;
                    // Flag 4 swaps the standard input row for a free-text field; check then uses
                    // that field's text as the coupon content.
                    case 4:
                        linearCustom.setVisibility(View.GONE);
                        editCustoms.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches taps by view id; views that have no case here are ignored.
     */
    public void click(View view)
    {
        if(view!= null)
        {
            int key=view.getId();
            switch (key)
            {
                case R.id.login_back:
                    finish();
                    break;
                case R.id.tvRegister:
                    check();
                    break;
                case R.id.coupons_detail_start_time:
                        showDialogs(0);
                    break;
                case R.id.coupons_detail_end_time:
                  showDialogs(1);
                    break;
                case R.id.coupons_dedail_range:
                    changeStatus(0);
                    break;
                case R.id.coupons_dedail_custom:
                    changeStatus(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 状态改变程序
     */
    private void changeStatus(int position)
    {
        // Keeps exactly one of the two range buttons tagged "1" and swaps their check images;
        // checkRange and getRange read only these tags, not the RadioButton checked state.
        switch (position)
        {
            case 0:
                radioAllShop.setTag("1");
                radioCustom.setTag("0");
                radioAllShop.setButtonDrawable(R.drawable.check_true);
                radioCustom.setButtonDrawable(R.drawable.check_false);
                break;
            case 1:
                radioAllShop.setTag("0");
                radioCustom.setTag("1");
                radioAllShop.setButtonDrawable(R.drawable.check_false);
                radioCustom.setButtonDrawable(R.drawable.check_true);
                break;
            default:
                break;
        }
    }


    /**
     * 添加优惠券
     */
    private void addCoupons(String content,String startTime,String endTime,String userArea,String type)
    {
        // The progress dialog is stopped in both callbacks below, so every outcome of the request
        // clears it.
        ProgressDialogManager.getInstance().startProgressDialog(this,"");
        // The type argument is the flag value as text, e.g. "2" for the third variant.
        XMenModel.getInstance().getCommentService().addCoupons(userId,content,startTime,endTime,userArea,type, new CallbackListener() {
            @Override
            public void onError(String error) {
                ProgressDialogManager.getInstance().stopProgressDialog();
                Toast.makeText(CouponsDetailActivity.this,error,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object object) {
                // On success, returns to SelectCouponsActivity with the same postId;
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it if it is already on the
                // stack.
                ProgressDialogManager.getInstance().stopProgressDialog();
                Intent intent=new Intent(CouponsDetailActivity.this,SelectCouponsActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("postId",postId);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    /**
     * Validates the inputs for the current flag and submits only when every check passes; each
     * failing check shows its own toast, and the && chains stop at the first failure so only one
     * message appears.
     */
    private void check()
    {
        switch (flag)
        {
            case 0:
            {
                String moneyZero=editMoney.getText().toString();
                // Order matters: the amount is checked first, then the dates, then whether a range
                // was chosen, and getRange runs only after checkRange has passed.
                if(checkPrice(moneyZero)&&checkTime()&&checkRange())
                {
                    String contentMoney=getResources().getString(R.string.select_conpous_money);
                    String content= null;
                    String yuan=getResources().getString(R.string.yuan);
                    content = contentMoney+moneyZero+yuan;
                    String userArea=getRange();
                    // getRange can return null or an empty string (custom range with no text), in
                    // which case it has already shown a hint and nothing is sent.
                    if(userArea != null && userArea.trim().length()> 0){
                        String startTime=textStartTime.getText().toString();
                        String endTime=textEndTime.getText().toString();
                        addCoupons(content,startTime,endTime,userArea,flag+"");
                    }
                }
            }
            break;
            case 1:
            {
                String moneyOne=editMoney.getText().toString();
                String moneyOnes=editSendMoney.getText().toString();
                if(checkPrice(moneyOne)&&checkPrice(moneyOnes)&&checkTime()&&checkRange())
                {
                    String contentMoney=getResources().getString(R.string.select_conpous_man);
                    String content= null;
                    String send=getResources().getString(R.string.select_conpous_sned);
                    // Content is the threshold label, the first amount, the send label and the
                    // second amount joined with no separators.
                    content = contentMoney+moneyOne+send+moneyOnes;
                    String userArea=getRange();
                    if(userArea != null && userArea.trim().length()> 0){
                        String startTime=textStartTime.getText().toString();
                        String endTime=textEndTime.getText().toString();
                        addCoupons(content,startTime,endTime,userArea,flag+"");
                    }
                }
            }
            break;
            case 2:
            {
                String moneyTwo=editMoney.getText().toString();
                String moneyTwos=editSendMoney.getText().toString();
                if(checkPrice(moneyTwo)&&checkPrice(moneyTwos)&&checkTime()&&checkRange())
                {
                    String contentMoney=getResources().getString(R.string.select_conpous_man);
                    String content= null;
                    String yuans=getResources().getString(R.string.yuan);
                    String yuan=getResources().getString(R.string.yuans);
                    // The local named yuan holds R.string.yuans and yuans holds R.string.yuan, so
                    // the text reads label, first amount, yuans text, second amount, yuan text,
                    // matching the unit labels setData shows for flag 2.
                    content = contentMoney+moneyTwo+yuan+moneyTwos+yuans;
                    String userArea=getRange();
                    if(userArea != null && userArea.trim().length()> 0){
                        String startTime=textStartTime.getText().toString();
                        String endTime=textEndTime.getText().toString();
                        addCoupons(content,startTime,endTime,userArea,flag+"");
                    }
                }
            }
            break;
            case 3:
            {
                // Flag 3 has no amount input, so only the dates and range are validated and the
                // coupon content is the fixed label string.
                if(checkTime()&&checkRange())
                    {
                        String contentMoney=getResources().getString(R.string.select_conpous_mans);
                        String content= null;
                        content = contentMoney;
                        String userArea=getRange();
                        if(userArea != null && userArea.trim().length()> 0){
                            String startTime=textStartTime.getText().toString();
                            String endTime=textEndTime.getText().toString();
                            addCoupons(content,startTime,endTime,userArea,flag+"");
                        }
                    }
            }
            break;
            case 4:
            {
                if(checkTime()&&checkRange())
                {
                    // The custom text is checked only after the dates and range pass, so an empty
                    // text field produces its hint last.
                    String content=editCustoms.getText().toString();
                    if((content != null && content.trim().length() != 0))
                    {
                        String userArea=getRange();
                        if(userArea != null && userArea.trim().length()> 0){
                            String  startTime=textStartTime.getText().toString();
                            String  endTime=textEndTime.getText().toString();
                            addCoupons(content,startTime,endTime,userArea,flag+"");                        }
                    }else
                    {
                        String hint=getResources().getString(R.string.input_custom_content);
                        Toast.makeText(this,hint,Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            default:break;
        }
    }

    /**
     * 数字判断
     */
    private boolean checkPrice(String price) {
        // Null, empty and the literal zero forms "0", "0.0" and "0.00" are rejected first with the
        // price_inputs message; other zero spellings such as "00" go on to the regex checks.
        if (price != null && !price.equals("0") && !price.equals("0.0") && !price.equals("0.00") && price.length() != 0) {
            // Accepts a whole part that starts with 1 to 9 or is a lone 0, followed by an optional
            // fraction of one or two digits: "12.5" and "0.5" pass, while "1.234" and "abc" fail.
            String regexPrice = "((^[1-9]\\d{0,10007})|^0)(\\.\\d{1,2})?$";
            if (!price.matches(regexPrice)) {
                // Picks the message for a failed value: an input with a leading zero, such as
                // "012", shows price_formats; anything else, such as "1.234", shows price_format.
                String regexPrices="([0]\\d{0,10000})(\\.\\d{1,2})?$";
                if(price.matches(regexPrices)){
                    String priceFormats = getResources().getString(R.string.price_formats);
                    Toast.makeText(getApplicationContext(), priceFormats, Toast.LENGTH_SHORT).show();
                }else{
                    String priceFormat = getResources().getString(R.string.price_format);
                    Toast.makeText(getApplicationContext(), priceFormat, Toast.LENGTH_SHORT).show();
                }
            } else {
                return true;
            }
        } else {
            String priceInput = getResources().getString(R.string.price_inputs);
            Toast.makeText(this, priceInput, Toast.LENGTH_LONG).show();
        }

        // Reached after any toast above, so false always comes with a visible message.
        return false;
    }

    /**
     * 时间不能为空
     */
    private boolean checkTime()
    {
        // The text views only gate the check for an empty selection; the actual comparison uses
        // birthStart and birthEnd, which the date dialog sets at the same time as those texts.
        if((textStartTime != null) && (textEndTime!= null))
        {
            String startTime=textStartTime.getText().toString();
            String endTime=textEndTime.getText().toString();
            if((startTime != null && startTime.trim().length()!= 0) && (endTime != null && endTime.trim().length() != 0))
            {
                // Must match the strings built in showDialogs, which append a time to the picked
                // date.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//小写的mm表示的是分钟
                try {
                    Date dateStart=sdf.parse(birthStart);
                    Date dateEnd=sdf.parse(birthEnd);
                    long start=dateStart.getTime();
                    long end=dateEnd.getTime();
                    long times=end-start;

                    // Start is stored at 00:00:00 and end at 23:59:59, so picking the same day for
                    // both gives a difference of 86,399,000 ms and passes this check.
                    if(times < 0)
                    {
                        String timesToast=getResources().getString(R.string.input_times);
                        Toast.makeText(this,timesToast,Toast.LENGTH_SHORT).show();

                        return  false;
                    }
                    // An end date of today passes because its stored time is 23:59:59, which comes
                    // after currentTime; yesterday's date fails.
                    if(end < currentTime)
                    {
                        String timesToast=getResources().getString(R.string.input_timess);
                        Toast.makeText(this,timesToast,Toast.LENGTH_SHORT).show();

                        return  false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e(TAG,"ParseException checkTime:"+e);
                }

                return true;
            }else
            {
                String time=getResources().getString(R.string.input_time);
                Toast.makeText(this,time,Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Passes when either range button is tagged other than "0"; it does not check the custom text,
     * which getRange handles.
     */
    private boolean checkRange()
    {
        if((radioAllShop != null) && (radioCustom != null))
        {
            if(radioAllShop.getTag().equals("0") && radioCustom.getTag().equals("0"))
            {
                String range=getResources().getString(R.string.input_range);
                Toast.makeText(this,range,Toast.LENGTH_SHORT).show();

            }else
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the all-users label when the first button is tagged "1" and the second "0", the
     * custom text when the tags are reversed, and null for any other pair.
     */
    private String getRange()
    {
        String userArea=null;
        if(radioAllShop != null &&  radioAllShop.getTag().equals("1") && (radioCustom != null && radioCustom.getTag().equals("0")))
        {
            userArea= getResources().getString(R.string.coupons_detail_all_user);
        }else if(radioAllShop != null && radioAllShop.getTag().equals("0") && (radioCustom != null && radioCustom.getTag().equals("1")))
        {
            // An empty custom text is returned as-is after a hint toast, and the caller's length
            // check then stops submission.
            userArea=editCustom.getText().toString();
            if(userArea == null || userArea.trim().length() == 0)
            {
                String hint=getResources().getString(R.string.coupons_detail_input);
                Toast.makeText(this,hint,Toast.LENGTH_SHORT).show();
            }
        }
        return userArea;
    }

    /**
     * Filled only by the date dialog's set button, as a date plus a fixed time of day, and parsed
     * by checkTime.
     */
    private String birthStart;
    private String birthEnd;
    private void showDialogs(final int type)
    {
        // The picker opens on today's date each time, regardless of any date chosen earlier.
        Calendar calendar=Calendar.getInstance();
        // The date-set listener is left empty; the chosen date is read from the picker in the
        // positive button handler that replaces the default one.
        final DatePickerDialog dialog=new DatePickerDialog(CouponsDetailActivity.this,R.style.holoDialog,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogs, int which) {
                status=-1;
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, hence month + 1; values are not zero-padded,
                // so month index 2 becomes "3".
                String birthday=year+"-"+(month + 1)+"-"+day;
                switch (type)
                {
                    case 0:
                        // The start value covers the whole day from midnight, while the text view
                        // shows only the date part.
                        birthStart=birthday+" 00:00:00";
                        textStartTime.setText(birthday);
                        break;
                    case 1:
                        // The end value runs to the last second of the day, so a coupon stays
                        // valid through its end date.
                        birthEnd=birthday+ " 23:59:59";
                        textEndTime.setText(birthday);
                        break;
                    default:
                        break;
                }

            }
        });
        // Cancel leaves birthStart, birthEnd and both text views unchanged.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                status=-2;
            }
        });
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added, using the same key and instance.
        ViewManager.getInstance().destoryActivity(ACTIVITY_COUPONS_DETAIL, this);
    }
}
