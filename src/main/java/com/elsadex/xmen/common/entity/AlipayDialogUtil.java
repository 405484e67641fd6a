package com.elsadex.xmen.common.entity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.AlipayDialog;

public class AlipayDialogUtil {
	private Context context;
	private String price;
	private String alipay;
	private String name;

	/**
	 * Values reach the dialog unchanged. A null context makes showDialogZhiFuBao do nothing.
	 */
	public AlipayDialogUtil(Context context,String alipay,String price,String name) {
		this.context = context;
		this.alipay = alipay;
		this.price = price;
		this.name = name;
	}

	public void showDialogZhiFuBao() {
		if (context != null) {
			AlipayDialog dialog = new AlipayDialog(context);
			// The dialog is shown first and then filled with the account, price and payee.
			dialog.createDialog(context).show();
			dialog.setAliPayNum(alipay);
			dialog.setPrize(price);
			dialog.setPayTo(name);
			dialog.setButtonOnClickListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					try {
						// Opens the Alipay login screen by explicit component. NEW_TASK lets a
						// non-activity context start it. If the app is absent, a not_install toast
						// appears.
						ComponentName comp = new ComponentName("com.eg.android.AlipayGphone",
								"com.eg.android.AlipayGphone.AlipayLogin");
						Intent intentPay = new Intent();
						intentPay.setAction(Intent.ACTION_MAIN);
						intentPay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentPay.setComponent(comp);
						context.startActivity(intentPay);
					} catch (ActivityNotFoundException e) {
						String not_install = context.getResources().getString(R.string.not_install);
						Toast.makeText(context, not_install, Toast.LENGTH_LONG).show();
					}
					// Returning false leaves the touch unconsumed, so the view's own handling
					// still runs.
					return false;
				}
			});
		}
	}
}
