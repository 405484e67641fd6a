// Stand-in for the SMS verification SDK's resource helper cn.smssdk.framework.utils.R: looks a string up in the app's resources by name.
package cn.smssdk.framework.utils;

import android.content.Context;

public class R {

	/**
	 * @return the id of the app's string resource of that name, or 0 when there is none
	 */
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
