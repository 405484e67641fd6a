package com.elsadex.xmen.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 按毫秒数选择显示时长的Toast
 */
public class CustomToast {

	/**
	 * A Toast only knows two lengths: 3000 ms or more gives the long one (about 3.5 s), less
	 * gives the short one (about 2 s).
	 */
	public static Toast makeText(Context context, String text, int millis) {
		int duration = millis >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		return Toast.makeText(context, text, duration);
	}
}
