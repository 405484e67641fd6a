// Stand-in for the UnionPay payment plug-in's starter com.unionpay.UPPayAssistEx (billing). It starts the stand-in
// com.unionpay.uppay.PayActivity, which never pays.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the pay screen; the callers' own request codes (9, 288, 487, 2391) differ. */
	private static final int REQUEST_PAY = 10;

	/**
	 * Starts payActivity for a result; the caller's onActivityResult gets the "pay_result" extra.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}
