/*
 * Drives the pay-password screen as a two-pass entry. An instance opened with type 0 checks the
 * first entry and relaunches this same activity with type 1, carrying the password and the
 * status-specific extras. The type 1 instance then compares a second entry against that password
 * before moving on. The status extra picks where the confirmed password goes: to
 * IdentifyCodeActivity for the payment, reset and status 4 flows, or, for status 2, through
 * setPayPassword and then addBankCard before returning to WithdrawalsActivity. Type 2 instead
 * watches each edit and compares it with a payPassword extra; all fields are filled once by
 * setData from the launch intent and read later by click and the watcher.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomerEditText;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付密码
 */
public class PayPasswordActivity extends MyActivity {

    protected static final String TAG = "PayPasswordActivity";
    /**
     * Key under which this instance is registered with ViewManager in onCreate and removed in
     * onDestroy; both calls must use the same value.
     */
    private static final int ACTIVITY_PAY_PASSWORD = 406;
    private TextView textHide,textTitle;
    private CustomerEditText editPassword;
    private TextView textHint;
    private Button buttonPay;
    /**
     * Read from the "type" extra, defaulting to 0; setData uses it to choose which hint, button
     * and listener appear, so it fixes which click case or watcher can act.
     */
    private int type;// 0：设置密码；1：确认密码；2：输入密码进行操作

    /**
     * Status 4 is also handled: it carries order numbers like a payment but leads to
     * IdentifyCodeActivity with type 5.
     */
    private int status = 0;//0:支付；1：修改密码；2：添加银行卡;3:手机号找支付密码
    private String userId;
    /**
     * passwords holds the first entry handed over by the type 0 step and is what the type 1 step
     * compares against; payPassword is filled only for status 3 and is what the type 2 watcher
     * compares against.
     */
    private String passwords,payPassword;
    //订单号列表
    private String orderNumbers;
    private String price;
    /**
     * Set only for status 2; passed on unchanged to the confirmation step and serialized by
     * addBankCard.
     */
    private BandCardInfoBean bandCardInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_PAY_PASSWORD, this);
        setContentView(R.layout.pay_password_activity);
        // Must run after setContentView, because initCrotrol looks its views up in that layout.
        initCrotrol();
    }

    /**
     * 初始化控件
     */
    private void initCrotrol(){
        textHide = (TextView)findViewById(R.id.tvRegister);
        textTitle = (TextView)findViewById(R.id.tvTitle);
        editPassword = (CustomerEditText)findViewById(R.id.input_password);
        textHint = (TextView)findViewById(R.id.set_password_pay);
        buttonPay = (Button)findViewById(R.id.pay_now);
        // setData needs the view fields assigned above, since it sets their text and visibility.
        setData();
    }

    private void setData(){
        Map<String, Object> user = LoginInfoManage.getInstance().getUserInfo();
        // Without a logged-in user, userId stays null; with a user map that has no "id" entry, the
        // string concatenation yields the text "null".
        if (user != null)
            userId = user.get("id") + "";
        textTitle.setText(R.string.set_pay_passwords);//设置支付密码
        Intent intent = getIntent();
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                // A missing extra defaults to 0, so an intent without a status is treated as a
                // payment and one without a type as the first-entry step.
                status = extras.getInt("status", 0);
                type = extras.getInt("type", 0);
                switch (status) {
                    case 0://支付
                        // The empty default keeps passwords non-null for the equals check done by
                        // the type 1 step.
                        passwords = extras.getString("password", "");
                        orderNumbers = extras.getString("orderNumbers");
                         price = extras.getString("price");
                        break;
                    case 1://修改密码

                        passwords = extras.getString("password", "");
                        break;
                    case 2://添加银行卡
                        bandCardInfoBean = (BandCardInfoBean) extras.getSerializable("bankCard");
                        passwords = extras.getString("password", "");
                        // The card bean is stamped with the current user's id here, so the later
                        // addBankCard request carries it.
                        bandCardInfoBean.setCustomerId(userId);
                        break;
                    case 3://手机号找支付密码
                        payPassword = extras.getString("payPassword");
                        break;
                    case 4:
                        orderNumbers = extras.getString("orderNumbers");
                        passwords = extras.getString("password","");
                        break;
                    default:
                        break;
                }
            }
        }
        // Type 0 shows only the top-bar next view (tvRegister), type 1 shows only pay_now, and
        // type 2 shows neither, relying on the text watcher to act as soon as the input matches.
        switch (type) {
            case 0:
                textHint.setText(R.string.set_pay_password);
                textHide.setVisibility(View.VISIBLE);
                textHide.setText(R.string.next);
                buttonPay.setVisibility(View.GONE);
                break;
            case 1:
                textHint.setText(R.string.set_pay_password_again);
                textHide.setVisibility(View.GONE);
                buttonPay.setVisibility(View.VISIBLE);
                break;
            case 2:
                textHint.setText(R.string.make_sure_password);
                textHide.setVisibility(View.GONE);
                buttonPay.setVisibility(View.GONE);
                editPassword.addTextChangedListener(new OnTextChangeEdit());
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches the layout's click handlers by view id: back finishes, next relaunches this
     * activity for confirmation, and pay_now checks the confirmation and routes by status.
     */
    public void click(View view){
        if (view != null){
            int key = view.getId();
            switch (key) {
                case R.id.login_back:
                    finish();
                    break;
                case R.id.tvRegister://下一步
                    // The bundle mirrors the extras setData reads for each status, so the
                    // relaunched instance restores them. Status 0 omits the status key because the
                    // reader's default is already 0.
                    String passwordNew = editPassword.getText().toString();
                    boolean isRights = isRight(passwordNew);
                    if (isRights){
                        Intent intent = new Intent(PayPasswordActivity.this, PayPasswordActivity.class);
                        Bundle bundle = new Bundle();
                        if (status == 0) {
                            bundle.putInt("type", 1);
                            bundle.putString("password", passwordNew);
                            bundle.putString("orderNumbers", orderNumbers);
                            bundle.putString("price",price);
                        }else if (status == 1) {
                            bundle.putInt("status", 1);
                            bundle.putInt("type", 1);
                            bundle.putString("password",passwordNew);
                        }else if (status == 2){
                            bundle.putInt("status", 2);
                            bundle.putInt("type", 1);
                            bundle.putString("password",passwordNew);
                            bundle.putSerializable("bankCard",bandCardInfoBean);
                        }else if (status == 4){
                            bundle.putInt("status",4);
                            bundle.putInt("type",1);
                            bundle.putString("password",passwordNew);
                            bundle.putString("orderNumbers",orderNumbers);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.pay_now:
                    String password = editPassword.getText().toString();
                    boolean isRight = isRight(password);
                    if (isRight){
                        // The second entry must equal the first exactly. For example, a first
                        // entry of "123456" and a second of "123465" gives the password_not_same
                        // toast. A null passwords (as for status 3) also always ends in that
                        // toast.
                        if (passwords !=null  && passwords.equals(password)){
                            // Statuses 0, 1 and 4 forward the confirmed password to
                            // IdentifyCodeActivity with type 0, 1 and 5 respectively; only 0 and 4
                            // also pass orderNumbers, and only 0 passes price.
                            if (status == 0){
                                Intent intentMobile = new Intent(PayPasswordActivity.this, IdentifyCodeActivity.class);
                                Bundle bundleMobile = new Bundle();
                                bundleMobile.putInt("type",0);
                                bundleMobile.putString("orderNumbers",orderNumbers);
                                bundleMobile.putString("password",password);
                                bundleMobile.putString("price",price);
                                intentMobile.putExtras(bundleMobile);
                                startActivity(intentMobile);
                            }else if (status == 1){
                                Intent intentMobiles = new Intent(PayPasswordActivity.this, IdentifyCodeActivity.class);
                                Bundle bundleMobiles = new Bundle();
                                bundleMobiles.putInt("type",1);
                                bundleMobiles.putString("password",password);
                                intentMobiles.putExtras(bundleMobiles);
                                startActivity(intentMobiles);
                            }else if (status == 2) {
                                // Status 2 finishes on the server from here instead of through the
                                // identify-code screen: setPayPassword runs first, and addBankCard
                                // follows on its success.
                                setPayPassword(password);
                            }else if (status == 4){
                                Intent intentMobiles = new Intent(PayPasswordActivity.this, IdentifyCodeActivity.class);
                                Bundle bundleMobiles = new Bundle();
                                bundleMobiles.putInt("type",5);
                                bundleMobiles.putString("password",password);
                                bundleMobiles.putString("orderNumbers",orderNumbers);
                                intentMobiles.putExtras(bundleMobiles);
                                startActivity(intentMobiles);
                            }
                        }else {
                            Toast.makeText(this,getResources().getString(R.string.password_not_same),Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断密码是否正确
     */
    private boolean isRight(String password){
        // Rejects only empty or short input, with one toast for each case. Null or "" gives the
        // input_pay_password message, "12345" gives the too-short message, and "123456" or any
        // longer text returns true.
        boolean rights = false;
        // The inner if/else handles the length; the outer else is reached only for null or empty
        // input.
        if (password != null && password.length() != 0)
            if (password.length() < 6){
                String password_not_right = getResources().getString(R.string.password_length_low_sixs);
                Toast.makeText(this,password_not_right,Toast.LENGTH_SHORT).show();
            }else {
                rights = true;
            }
        else{
            String password_not_null = getResources().getString(R.string.input_pay_password);
            Toast.makeText(this,password_not_null,Toast.LENGTH_SHORT).show();
        }
        return rights;
    }

    /**
     * 添加银行卡
     */
    private void addBankCard() {
        LoginInfoManage.getInstance();
        // The bean, already given userId in setData, is converted to JSON to form the request
        // body.
        JSONObject jsonObject = LoginInfoManage.bandCardToJson(bandCardInfoBean);
        XMenModel.getInstance().getCommentService().addBankCard(jsonObject, new CallbackListener() {
            @Override
            public void onError(String error) {
                // On failure the message is only shown; the user stays on this screen and can
                // press pay_now again.
                Toast.makeText(PayPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(Object object) {
                Intent in = new Intent(PayPasswordActivity.this, WithdrawalsActivity.class);
                // CLEAR_TOP, when a WithdrawalsActivity is already in the task, finishes every
                // screen above it, including both password steps.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });
    }

    /**
     * 设置支付密码
     */
    private void setPayPassword(String password) {
		/*
		 * 1)	用户ID
2)	密码
		 */
        XMenModel.getInstance().getCommentService().setPayPassword(userId, password, new CallbackListener() {

            @Override
            public void onError(String error) {
                Toast.makeText(PayPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onCallback(Object object) {
                // The card is added only after the pay password has been stored, so the two
                // requests run in sequence rather than together.
                addBankCard();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same key used in onCreate.
        ViewManager.getInstance().destoryActivity(ACTIVITY_PAY_PASSWORD, this);
    }

    /**
     * Installed only for type 2; it checks the whole field after every edit rather than waiting
     * for a button press.
     */
    private final class OnTextChangeEdit implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (null != s) {
                String input = s.toString();
                // A match opens AddBankCardActivity at once, with no button press needed.
                if (input != null && input.equals(payPassword)){
                    Intent intent = new Intent(PayPasswordActivity.this,AddBankCardActivity.class);
                    startActivity(intent);
                }else {
                    // A mismatch is reported only when the input reaches exactly 6 characters, so
                    // partial entries such as "123" stay silent. If payPassword is null, every
                    // 6-character entry gets the toast.
                    if (input.length() == 6 && !input.equals(payPassword)){
                        String pay_password_error = getResources().getString(R.string.pay_password_error);
                        Toast.makeText(PayPasswordActivity.this,pay_password_error,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }

    }
}
