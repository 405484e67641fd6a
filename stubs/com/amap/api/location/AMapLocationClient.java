// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient. The location is the newest last known
// location of Android's LocationManager; the address and city code come from the nearest place of the map-search
// stand-in's place list (com/amap/api/services/core/places.txt). Results come on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {

	/** The app may not read the location. */
	private static final int ERROR_NO_PERMISSION = 12;

	/** LocationManager knows no location yet. */
	private static final int ERROR_NO_FIX = 13;

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private AMapLocationClientOption option = new AMapLocationClientOption();

	private AMapLocationListener listener;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = locate();
			if (listener != null) {
				listener.onLocationChanged(location);
			}
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Locates after the caller returns, so a listener set right after this call still gets the
	 * result.
	 */
	public void startLocation() {
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void onDestroy() {
		handler.removeCallbacks(locate);
		listener = null;
	}

	private AMapLocation locate() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(false)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(new Location("amap"), ERROR_NO_PERMISSION, "", "");
		}
		if (best == null) {
			return new AMapLocation(new Location("amap"), ERROR_NO_FIX, "", "");
		}
		String[] place = Places.near(best.getLatitude(), best.getLongitude());
		if (place == null) {
			return new AMapLocation(best, 0, "", "");
		}
		return new AMapLocation(best, 0, place[Places.CITY_CODE], place[Places.ADDRESS]);
	}
}
