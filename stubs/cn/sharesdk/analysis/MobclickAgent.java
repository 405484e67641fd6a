// Stand-in for ShareSDK's analytics class (cn.sharesdk.analysis.MobclickAgent): it only logs the pages and events it is given; no network.
package cn.sharesdk.analysis;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "ShareSDKAnalysis";

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
