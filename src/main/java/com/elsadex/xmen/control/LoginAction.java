/*
 * Starts destOjbClass from activity with a bare intent; the action id and source list are not
 * forwarded.
 */
package com.elsadex.xmen.control;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * 用户登录Action控制
 */
public class LoginAction {
	public static void doLoginAction(int actionId, Activity activity,
			Class<?> destOjbClass, List<Object> sourceOjbList) {

		Intent intent = new Intent(activity, destOjbClass);
		activity.startActivity(intent);

	}

}
