package com.elsadex.xmen.common.util;

import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 获取用户的位置
 */
public class GetUserLocation {
	private static final String TAG = "GetUserLocation";
	private Context context;

	public GetUserLocation(Context context) {
		this.context = context;
	}

	/**
	 * The newest last known location of the enabled providers as "longitude,latitude", for
	 * example "116.397,39.908". Empty when there is no context, no permission or no location.
	 */
	public String getPosition() {
		if (context == null) {
			return "";
		}
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return "";
		}
		Location best = null;
		try {
			List<String> providers = manager.getProviders(true);
			for (String provider : providers) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Log.e(TAG, "getPosition SecurityException:" + e);
		}
		if (best == null) {
			return "";
		}
		return best.getLongitude() + "," + best.getLatitude();
	}
}
