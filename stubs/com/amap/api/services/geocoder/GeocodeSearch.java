// Stand-in for the AMap map-search SDK's geocoder com.amap.api.services.geocoder.GeocodeSearch: looks addresses up in
// the place list of this stand-in (com/amap/api/services/core/places.txt) instead of AMap's servers.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	/** Result code of a search that went through. */
	private static final int CODE_OK = 0;

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public interface OnGeocodeSearchListener {

		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers on the main thread with the matching places (an empty list when none matches).
	 */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		for (String[] row : Places.search(query.locationName, query.city)) {
			LatLonPoint point = new LatLonPoint(Double.parseDouble(row[Places.LATITUDE]),
					Double.parseDouble(row[Places.LONGITUDE]));
			addresses.add(new GeocodeAddress(point, row[Places.ADDRESS], row[Places.CITY]));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(new GeocodeResult(addresses), CODE_OK);
				}
			}
		});
	}
}
