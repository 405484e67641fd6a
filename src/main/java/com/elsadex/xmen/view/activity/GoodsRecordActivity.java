/*
 * Hosts a screen with buy and sell tabs that place BuyFragment or SellFragment in one frame;
 * setData reads the starting tab ("flag") and a "status" value from the launching intent, and
 * changeTab hands that status to the chosen fragment as its "status" argument. When the user
 * switches tabs, click carries over the target fragment's own public status. onActivityResult
 * handles three kinds of results: request 288 restyles the buy fragment, and request 2391 writes a
 * "result" string into the first EditText of the public list. Any other result with a "pay_result"
 * extra either updates the order through the comment service and opens PaySuccessActivity, or
 * shows a dialog.
 */
package com.elsadex.xmen.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.fragment.BuyFragment;
import com.elsadex.xmen.view.fragment.SellFragment;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsRecordActivity extends MyActivity {
    /**
     * Key for registering with ViewManager in onCreate and removing in onDestroy; both calls must
     * use the same value.
     */
    private static final int ACTIVITY_GOODS_RECORDER = 434;

    /**
     * Current tab: 0 is buy, 1 is sell; changeTab does nothing for any other value.
     */
    private int flag;
    private int status;
    private TextView textBuy;
    private TextView textSell;
    public BuyFragment buyFragment;
    public SellFragment sellFragment;
    private FragmentManager fragmentManager;
    private String userId;
    private FragmentTransaction fragmentTransaction;
    /**
     * Public list; this class only reads element 0, in onActivityResult, and skips the write when
     * the list is empty.
     */
    public List<EditText> list = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_GOODS_RECORDER, this);
        setContentView(R.layout.goods_record_activity);

        // initCrotrol finds the tab views before calling setData, so they exist by the time
        // changeTab recolors them.
        initCrotrol();
    }

    /**
     * 初始化控件
     */
    private void initCrotrol() {
        textBuy = (TextView) findViewById(R.id.goods_record_buy);
        textSell = (TextView) this.findViewById(R.id.goods_record_sell);

        setData();
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Each fragment is created once per activity instance, and changeTab reuses them on every
        // switch.
        fragmentManager = getSupportFragmentManager();
        buyFragment = new BuyFragment();
        sellFragment = new SellFragment();
        Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map!=null){
            // String concatenation turns a missing "id" into the text "null" rather than a null
            // reference.
            userId = ""+map.get("id");
        }


        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt returns 0 for an absent key, so a bundle without "flag" opens the
                // buy tab; with no extras at all, changeTab is never called and the frame stays
                // empty.
                flag = bundle.getInt("flag");
                //获取未付款、已付款状态
                status = bundle.getInt("status");
                changeTab(flag);
            }
        }
    }

    /**
     * 改变显示Tab
     *
     * @param flag
     */
    private void changeTab(int flag) {


        // A new transaction is begun and committed on every call, even when the fragment is
        // already added and nothing is replaced.
        fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundleBuy = new Bundle();

        bundleBuy.putInt("status", status);

        switch (flag) {
            case 0:
                buyFragment.setArguments(bundleBuy);
                // 隐藏时候，需要把控件变回原色
                textBuy.setTextColor(getResources().getColor(R.color.userName_password_background_loginActivity));
                textBuy.setBackgroundResource(R.drawable.adapter_main_press);
                textSell.setTextColor(getResources().getColor(R.color.prices_colors));
                textSell.setBackgroundResource(R.drawable.adapter_main_unpress);
                // 在此要判断是否已有过该页面
                if (!buyFragment.isAdded()) {

                    fragmentTransaction.replace(R.id.goods_record_frame, buyFragment);
                }
                break;
            case 1:
                sellFragment.setArguments(bundleBuy);
                // 隐藏时候，需要把控件变回原色
                textBuy.setTextColor(getResources().getColor(R.color.prices_colors));
                textBuy.setBackgroundResource(R.drawable.adapter_main_unpress_fan);
                textSell.setTextColor(getResources().getColor(R.color.userName_password_background_loginActivity));
                textSell.setBackgroundResource(R.drawable.adapter_main_press_fan);
                // 在此要判断是否已有过该页面
                if (!sellFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.goods_record_frame, sellFragment);
                }
                break;

            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state is
        // saved, at the cost of the change not surviving a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void click(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.login_back:
                    finish();
                    break;
                //切换到购买标签
                case R.id.goods_record_buy:
                    // Tapping the tab that is already shown does nothing; on a switch, the status
                    // is taken from the target fragment, so it comes back with its own last
                    // status.
                    if (flag != 0) {
                        flag = 0;
                        status = buyFragment.status;
                        changeTab(flag);
                    }
                    break;
                //切换到出售标签
                case R.id.goods_record_sell:
                    if (flag != 1) {
                        flag = 1;
                        status = sellFragment.status;
                        changeTab(flag);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for request 288 reaches the fragment; a cancelled one falls to the
        // final branch.
        if (requestCode == 288 && resultCode == RESULT_OK) {
            buyFragment.changeStyle(1);

        } else if (requestCode == 2391 && resultCode == RESULT_OK) {
            if (data != null) {
                if (list != null && list.size() > 0) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("result");
                        list.get(0).setText(code);
                    }
                }
            }
        } else {
            // Every other request code, and any non-OK result for 288 or 2391, ends up here and is
            // handled only if a "pay_result" extra is present.
            if (data != null) {
                if (data.getExtras() != null) {
                    if (data.getExtras().getString("pay_result") != null) {
                        String str = data.getExtras().getString("pay_result");
                        String msg = "";
                        // The order id and price come from LoginInfoManage, not from the result
                        // intent, and the comparison ignores case.
                        if (str.equalsIgnoreCase("success")) {
                            String orderId = LoginInfoManage.getInstance().getSerialNumber();
                            final String price = LoginInfoManage.getInstance().getPrice();
                            updateOrderStatus(orderId, price);

                        } else {

                            // Any value other than fail or cancel leaves msg empty, so the dialog
                            // shows only its title.
                            if (str.equalsIgnoreCase("fail")) {
                                msg = getResources().getString(R.string.failed_pay);
                            } else if (str.equalsIgnoreCase("cancel")) {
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
            }

        }
    }

    /**
     * Sends userId and orderId to the service; on success it opens PaySuccessActivity with the
     * price in a "price" extra, and on error it toasts the error text.
     */
    private void updateOrderStatus(String orderId, final String price) {
        XMenModel.getInstance().getCommentService().updateOrderStatus(userId, orderId, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(GoodsRecordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                Intent intentPaySuccess = new Intent(GoodsRecordActivity.this, com.elsadex.xmen.view.activity.PaySuccessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("price", price);
                intentPaySuccess.putExtras(bundle);
                startActivity(intentPaySuccess);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance().destoryActivity(ACTIVITY_GOODS_RECORDER, this);
    }
}
