package com.elsadex.xmen.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsadex.xmen.R;

/**
 * 从底部弹出的选项菜单：一列选项和一个取消按钮
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout linearItems;
	/** 选项行高，单位dp */
	private static final int ITEM_HEIGHT = 48;

	public enum SheetItemColor {
		BLACK("#333333");

		private String color;

		private SheetItemColor(String color) {
			this.color = color;
		}

		public String getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Builds the dialog; call it before the other methods.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		linearItems = (LinearLayout) view.findViewById(R.id.action_sheet_items);
		TextView tvCancel = (TextView) view.findViewById(R.id.action_sheet_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds a row under the earlier ones. A tap closes the sheet and passes the row's index,
	 * counted from 1, to listener.
	 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		final int which = linearItems.getChildCount() + 1;
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor((color == null ? SheetItemColor.BLACK : color).getColor()));
		float scale = context.getResources().getDisplayMetrics().density;
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (ITEM_HEIGHT * scale + 0.5)));
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(which);
				}
				dialog.dismiss();
			}
		});
		linearItems.addView(textView);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
