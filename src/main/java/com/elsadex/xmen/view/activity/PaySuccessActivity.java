/*
 * Shows the payment-success screen with the price from the "price" extra and offers two ways
 * onward. One returns to ShowPublishInfoActivity, clearing the screens above it; the other opens
 * GoodsRecordActivity with flag 0 and status 0. The back arrow and the top-bar right view are
 * hidden, so these two buttons are the on-screen exits. The activity is registered with
 * ViewManager under its own key for its lifetime.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.viewmanager.ViewManager;

/**
 * 支付成功
 *
 */
public class PaySuccessActivity extends MyActivity {

    private TextView textDodeHide,textTitle,textPrice;
    private LinearLayout linearBackHide;
    private static final int ACTIVITY_PYA_SUCCESS = 809;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewManager.getInstance().addActivity(ACTIVITY_PYA_SUCCESS, this);
        setContentView(R.layout.pay_success_activity);
        initCrotrol();
    }

    /**
     * 初始化控件
     */
    private void initCrotrol(){
        linearBackHide = (LinearLayout)findViewById(R.id.login_back);
        textTitle = (TextView)findViewById(R.id.tvTitle);
        textDodeHide = (TextView)findViewById(R.id.tvRegister);
        textPrice = (TextView)findViewById(R.id.pay_success_price);
        setData();
    }

    /**
     * 设置数据
     */
    private void setData(){
        // The back arrow is hidden so that the finished payment flow is left through the buttons
        // below.
        linearBackHide.setVisibility(View.GONE);
        textDodeHide.setVisibility(View.GONE);
        textTitle.setText(R.string.success_pay);
        Intent intent = getIntent();
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                String price = extras.getString("price");
                // The price string is shown exactly as the sending screen formatted it.
                textPrice.setText(price);
            }
        }
    }

    public void click(View view){

        if (view != null){
            int key = view.getId();
            switch (key) {
                case R.id.pay_success_back_home:// 返回发布页面
                {
                    Intent releaseIntent = new Intent(PaySuccessActivity.this,ShowPublishInfoActivity.class);
                    //清空
                    releaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(releaseIntent);
                }
                    break;
                case R.id.pay_success_check_order:
                    Intent intentAllOrder = new Intent(PaySuccessActivity.this,
                            GoodsRecordActivity.class);
                    Bundle bundleAllOrder = new Bundle();
                    // These two extras are the only values GoodsRecordActivity receives from this
                    // screen.
                    bundleAllOrder.putInt("flag", 0);
                    bundleAllOrder.putInt("status", 0);
                    intentAllOrder.putExtras(bundleAllOrder);
                    startActivity(intentAllOrder);
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewManager.getInstance().destoryActivity(ACTIVITY_PYA_SUCCESS, this);
    }
}
