package com.elsadex.xmen.common.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备标识
 */
public class AndroidTagUtil {
	private static final String DEVICE_FILE = "deviceInfo";
	private static final String DEVICE_ID = "deviceId";

	/**
	 * A new random UUID on every call.
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * An id for this install: a random UUID made on the first call and kept in SharedPreferences,
	 * so it stays the same until the app's data is cleared.
	 */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DEVICE_FILE, Context.MODE_PRIVATE);
		String deviceId = sp.getString(DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = getUUID();
			sp.edit().putString(DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}
}
