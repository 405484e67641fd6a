package com.elsadex.xmen.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * 加载中对话框：转动的进度圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Returns a new centered dialog with the custom style and the progress layout.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	/**
	 * Shows msg under the progress circle; an empty or null msg hides the text.
	 */
	public CustomProgressDialog setMessage(String msg) {
		TextView tvMsg = (TextView) findViewById(R.id.progress_dialog_message);
		if (tvMsg != null) {
			tvMsg.setText(msg);
			tvMsg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	/**
	 * Stops the progress circle by hiding it.
	 */
	public void stopAnimation() {
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_dialog_bar);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
