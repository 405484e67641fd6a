/*
 * Shows a menu of five coupon types for a post and opens CouponDetailsActivity for the chosen one.
 * setData reads postId from the launching intent; each type button sends that postId with a flag
 * from 0 to 4, and the back view finishes the screen.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsadex.xmen.R;
import com.elsadex.xmen.view.viewmanager.ViewManager;

public class BuildCouponsActivity extends MyActivity{

    /**
     * Activity id in ViewManager
     */
    private final static int ACTIVITY_BUILD_COUPONS = 979;

    /**
     * TextView title
     */
    private TextView textTitle;

    /**
     * The title-bar view tvRegister has no action on this screen, so setData hides it.
     */
    private TextView textFinish;

    /**
     * Posts ID for add coupons
     */
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under ACTIVITY_BUILD_COUPONS; onDestroy removes the same id.
        ViewManager.getInstance().addActivity(ACTIVITY_BUILD_COUPONS,this);
        setContentView(R.layout.activity_build_coupons);
        initCrotrol();
    }

    private void initCrotrol(){
        textTitle = (TextView) findViewById(R.id.tvTitle);
        textFinish = (TextView) findViewById(R.id.tvRegister);
        setData();
    }

    private void setData(){
        textTitle.setText(R.string.builder_coupons_add);
        textFinish.setVisibility(View.GONE);
        // Intent and extras are both checked, so postId stays null when either is missing and is
        // then forwarded as null to every detail screen.
        Intent intent = getIntent();
        if(intent != null){
            Bundle bdl = intent.getExtras();
            if(bdl != null){
                postId = bdl.getString("postId");
            }
        }
    }

    /**
     * 点击事件
     */
    public void click(View v){
        // Flags by button: cash 0, buyer 1, decrease 2, postage 3, custom 4; the five branches
        // differ only in that value and all send the same postId.
        if(v != null){
            int id = v.getId();
            switch (id){
                case R.id.builder_coupons_cash:
                    Intent intentCash = new Intent(BuildCouponsActivity.this,CouponDetailsActivity.class);
                    Bundle bdlCash = new Bundle();
                    bdlCash.putInt("flag",0);
                    bdlCash.putString("postId", postId);
                    intentCash.putExtras(bdlCash);
                    startActivity(intentCash);
                    break;
                case R.id.builder_coupons_buyer:
                    Intent intentBuy = new Intent(BuildCouponsActivity.this,CouponDetailsActivity.class);
                    Bundle bdlBuy = new Bundle();
                    bdlBuy.putInt("flag",1);
                    bdlBuy.putString("postId", postId);
                    intentBuy.putExtras(bdlBuy);
                    startActivity(intentBuy);
                    break;
                case R.id.builder_coupons_decrease:
                    Intent intentDecrease = new Intent(BuildCouponsActivity.this,CouponDetailsActivity.class);
                    Bundle bdlDecrease = new Bundle();
                    bdlDecrease.putInt("flag",2);
                    bdlDecrease.putString("postId", postId);
                    intentDecrease.putExtras(bdlDecrease);
                    startActivity(intentDecrease);
                    break;
                case R.id.builder_coupons_postage:
                    Intent intentPostage = new Intent(BuildCouponsActivity.this,CouponDetailsActivity.class);
                    Bundle bdlPostage = new Bundle();
                    bdlPostage.putInt("flag",3);
                    bdlPostage.putString("postId", postId);
                    intentPostage.putExtras(bdlPostage);
                    startActivity(intentPostage);
                    break;
                case R.id.builder_coupons_custom:
                    Intent intentCustom = new Intent(BuildCouponsActivity.this,CouponDetailsActivity.class);
                    Bundle bdlCustom = new Bundle();
                    bdlCustom.putInt("flag",4);
                    bdlCustom.putString("postId",postId);
                    intentCustom.putExtras(bdlCustom);
                    startActivity(intentCustom);
                    break;
                // login_back is the back view, which only finishes the screen.
                case R.id.login_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added in onCreate under ACTIVITY_BUILD_COUPONS.
        ViewManager.getInstance().destoryActivity(ACTIVITY_BUILD_COUPONS, this);
    }
}
