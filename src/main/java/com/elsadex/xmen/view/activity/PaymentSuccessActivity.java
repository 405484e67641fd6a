/*
 * Shows a fixed payment-success screen whose header names the payment method from the zhiFuBao
 * string, with the menu view hidden; its single listener opens ShowPublishInfoActivity.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsadex.xmen.R;

public class PaymentSuccessActivity extends MyActivity {
	private TextView back,backSuccess,paymentMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysuccess);
		init();
	}
	/**
	 * 控件初始化
	 */
	private void init(){
		back = (TextView) findViewById(R.id.head_menu);
		paymentMethod = (TextView) findViewById(R.id.head_message);
		backSuccess   = (TextView) findViewById(R.id.paySuccessBack);
		
		// INVISIBLE rather than GONE keeps the header's spacing while hiding the menu view.
		back.setVisibility(android.view.View.INVISIBLE);
		paymentMethod.setText(R.string.zhiFuBao);
		backSuccess.setOnClickListener(new OnClick());
	}
	
	private final class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// No flags and no finish call, so this screen stays in the back stack beneath the new
			// one.
			Intent intent = new Intent(PaymentSuccessActivity.this,ShowPublishInfoActivity.class);
			startActivity(intent);
			
		}
		
	}
}
