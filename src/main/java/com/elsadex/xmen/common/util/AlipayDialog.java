/*
 * Builds a centered payment dialog that shows the payee, the amount and an Alipay account, plus a
 * button that copies the account to the clipboard. createDialog must be called first, because
 * every setter looks up views in the dialog it stores. The copy listener reads this instance's
 * context field, which only the one-argument constructor sets. So the setters must be called on an
 * instance built that way, not on the themed dialog returned by createDialog.
 */
package com.elsadex.xmen.common.util;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;

public class AlipayDialog extends Dialog {

	/**
	 * The themed dialog created by createDialog, which is a different object from this instance.
	 * It stays null until createDialog runs.
	 */
	private AlipayDialog alipayDialog = null;
	/**
	 * Stays null when the themed constructor is used.
	 */
	private Context context = null;

	public AlipayDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AlipayDialog(Context context, int theme) {
		super(context, theme);
	}

	public AlipayDialog createDialog(Context context) {
		alipayDialog = new AlipayDialog(context, R.style.CustomProgressDialog);
		alipayDialog.setContentView(R.layout.dialog_alipay);
		WindowManager.LayoutParams wl = alipayDialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		ImageButton dismiss = (ImageButton) alipayDialog.findViewById(R.id.dismiss);
		// Dismisses on the first touch event of any kind. Returning false lets the event keep
		// propagating.
		dismiss.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				alipayDialog.dismiss();
				return false;
			}
		});
		return alipayDialog;
	}

	/**
	 * The listener receives raw touch events, so it must check the action itself, as the copy
	 * button does.
	 */
	public void setButtonOnClickListener(View.OnTouchListener listener) {
		TextView goto_alipay = (TextView) alipayDialog.findViewById(R.id.goto_alipay);
		goto_alipay.setOnTouchListener(listener);
	}

	public void setAliPayNum(final String alipay) {
		// A null or empty account shows a placeholder and hides the copy button. Otherwise the
		// number is shown and the button is made visible again, in case an earlier call hid it.
		if (alipay == null || alipay.isEmpty() || alipay == "" || alipay.equals("") || alipay.equals(null)) {
			TextView pay_num = (TextView) alipayDialog.findViewById(R.id.pay_num);
			pay_num.setText("对方未设置支付宝");
			Button copy = (Button) alipayDialog.findViewById(R.id.copy);
			copy.setVisibility(View.GONE);
		} else {
			Button copy = (Button) alipayDialog.findViewById(R.id.copy);
			copy.setVisibility(View.VISIBLE);
			TextView pay_num = (TextView) alipayDialog.findViewById(R.id.pay_num);
			pay_num.setText(alipay);
			Button button = (Button) alipayDialog.findViewById(R.id.copy);
			button.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Copies only on ACTION_DOWN, so one press copies once. Returning true
					// consumes every event of the gesture.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(alipay);
						Toast.makeText(context, "成功复制到剪切板", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
		}

	}

	/**
	 * A null payName is shown as the literal text "null" through string concatenation.
	 */
	public void setPayTo(String payName) {
		TextView pay_to = (TextView) alipayDialog.findViewById(R.id.pay_to);
		pay_to.setText("向 " + payName + " 付款");
	}

	/**
	 * A null prize is also shown as "null" between the currency sign and the padding.
	 */
	public void setPrize(String prize) {
		TextView pay_prize = (TextView) alipayDialog.findViewById(R.id.pay_prize);
		pay_prize.setText(" ¥ " + prize + " ");
	}

}
