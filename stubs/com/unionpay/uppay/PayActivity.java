// Stand-in for the UnionPay payment plug-in's pay screen com.unionpay.uppay.PayActivity (billing). Nothing can be paid
// here: it finishes at once with the extra "pay_result" = "fail", never "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UPPay", "no payment service here; order " + getIntent().getStringExtra("tn") + " not paid");
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
