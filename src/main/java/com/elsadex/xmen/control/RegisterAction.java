/*
 * Starts destOjbClass and passes the whole source list as one serializable extra named "params".
 */
package com.elsadex.xmen.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

/**
 * 用户注册Action
 */
public class RegisterAction {
	public static void doRegisterAction(int actionId, Activity activity,
			Class<?> destOjbClass, List<Object> sourceOjbList) {

		Intent intent = new Intent(activity, destOjbClass);
		Bundle bundle = new Bundle();
		// The list object itself must be Serializable, an ArrayList for example, or this cast
		// throws ClassCastException.
		bundle.putSerializable("params", (Serializable) sourceOjbList);
		intent.putExtras(bundle);
		activity.startActivity(intent);

	}
}
