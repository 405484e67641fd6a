/*
 * Builds a centered dialog with a custom theme, showing the view_text layout, that closes when its
 * dismiss button is touched.
 */
package com.elsadex.xmen.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.elsadex.xmen.R;

public class TiXingDialog extends Dialog {
	private Context context = null;
	/**
	 * Holds the dialog that createDialog builds. That dialog is a new instance, separate from the
	 * one createDialog is called on.
	 */
	private TiXingDialog tiXAlipayDialog = null;

	public TiXingDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This constructor does not store the context.
	 */
	public TiXingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public TiXingDialog createDialog(Context context) {
		tiXAlipayDialog = new TiXingDialog(context, R.style.CustomProgressDialog);
		tiXAlipayDialog.setContentView(R.layout.view_text);
		tiXAlipayDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageButton imgSubmit = (ImageButton) tiXAlipayDialog.findViewById(R.id.dismiss);
		imgSubmit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on the first touch event, such as the press. Returning false leaves
				// the event unconsumed.
				tiXAlipayDialog.dismiss();
				return false;
			}
		});
		return tiXAlipayDialog;
	}
}
