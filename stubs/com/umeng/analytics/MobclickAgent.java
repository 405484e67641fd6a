// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): it only logs the pages and events it is given; no network.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + (context == null ? null : context.getClass().getSimpleName()));
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + (context == null ? null : context.getClass().getSimpleName()));
	}

	public static void openActivityDurationTrack(boolean track) {
		Log.i(TAG, "activity duration track " + track);
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "online config: nothing to fetch");
	}
}
