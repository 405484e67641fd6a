package com.elsadex.xmen.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支付密码输入框
 */
public class CustomerEditText extends EditText {

	public CustomerEditText(Context context) {
		super(context);
	}

	public CustomerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
