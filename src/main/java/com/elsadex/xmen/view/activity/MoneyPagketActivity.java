/*
 * Shows the user's small-change balance. onCreate registers the screen, sets the header texts,
 * reads the "userId" extra and asks the comment service for the balance, which is written into the
 * money view when it arrives. click routes taps by view id to close the screen, open
 * payment-password management, or start a withdrawal that returns a result. A RESULT_OK from the
 * withdrawal screen reloads the balance.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

/**
 * 零钱包
 */
public class MoneyPagketActivity extends MyActivity {
	/**
	 * Key for the ViewManager registration, paired with the unregister call in onDestroy; it is
	 * separate from request code 911.
	 */
	private static final int ACTIVITY_MONEY_PAGKET=903;
	/**界面标题*/
	private TextView textTitle;
	/**密码管理*/
	private TextView textPassword;
	/**余额*/
	private TextView textMoney;
	/**用户id*/
	private String userId;
	/**余额*/
	private String money;
	/**跳转的界面请求码*/
	private static final int ACTIVITY_MONEY_PAGKET_REQUESTCODE =911;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ACTIVITY_MONEY_PAGKET, this);
		setContentView(R.layout.activity_money_pagket);

		initCrotrol();
	}

	private void initCrotrol(){
		textTitle = (TextView) findViewById(R.id.tvTitle);
		textPassword = (TextView) findViewById(R.id.tvRegister);

		textMoney = (TextView) findViewById(R.id.money_end);

		setData();
	}

	private void setData(){
		textTitle.setText(R.string.money_pagket);
		textPassword.setText(R.string.password_manager);

		Intent intent = getIntent();
		if(null != intent){
			Bundle bundle = intent.getExtras();
			if(null != bundle){
				// Left null when the intent carries no extras; getMoney still runs with that
				// value.
				userId = bundle.getString("userId");
			}
		}
		getMoney();
	}

	/**
	 * Dispatches by the tapped view's id; ids outside the three cases, and a null view, are
	 * ignored.
	 */
	public void click(View v){
		if(null != v){
			int vId=v.getId();
			switch (vId) {
			case R.id.login_back:
				finish();
				break;

			case R.id.tvRegister:
				Intent intentPassword = new Intent(MoneyPagketActivity.this, PayPasswordUpdate.class);
				startActivity(intentPassword);
				break;
			case R.id.money_get:
				Intent intentMoney = new Intent(MoneyPagketActivity.this,WithdrawalsActivity.class);
				startActivityForResult(intentMoney, ACTIVITY_MONEY_PAGKET_REQUESTCODE);
				break;
			}
		}
	}
	/**
	 * 请求网络获取余额
	 */
	private void getMoney(){

		XMenModel.getInstance().getCommentService().getMoney(userId, new CallbackListener() {

			@Override
			public void onError(String error) {
				Toast.makeText(MoneyPagketActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCallback(Object result) {
				// A null bean leaves the previously shown amount in place.
				BalanceInfoBean balanceInfoBean = (BalanceInfoBean) result;
				if(balanceInfoBean != null){
					money = balanceInfoBean.getAmount();
					textMoney.setText(money);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the withdrawal screen (request 911) refreshes the balance; a
		// cancelled withdrawal leaves the shown amount unchanged.
		if(requestCode==ACTIVITY_MONEY_PAGKET_REQUESTCODE && resultCode==RESULT_OK){
			getMoney();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewManager.getInstance().destoryActivity(ACTIVITY_MONEY_PAGKET, this);
	}

}
