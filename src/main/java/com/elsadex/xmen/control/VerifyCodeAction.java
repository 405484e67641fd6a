/*
 * Starts destOjbClass with the "mobile" extra, plays the move-in/out transition, then finishes the
 * calling activity. Precondition: the list is non-empty and element 0 is a String.
 */
package com.elsadex.xmen.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elsadex.xmen.R;

import java.util.List;

/**
 * 验证码Action
 */
public class VerifyCodeAction {

	public static void doVerifyCodeAction(int actionId, Activity activity,
			Class<?> destOjbClass, List<Object> sourceOjbList) {
		Intent intent = new Intent(activity, destOjbClass);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", (String) sourceOjbList.get(0));
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
		activity.finish();
	}
}
