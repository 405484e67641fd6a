// Stand-in for the AMap map-search SDK's input tips com.amap.api.services.help.Inputtips: suggests places from the place
// list of this stand-in (com/amap/api/services/core/places.txt) instead of AMap's servers.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	/** Result code of a request that went through. */
	private static final int CODE_OK = 0;

	private final InputtipsListener listener;

	public interface InputtipsListener {

		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers on the main thread with the places matching the keyword, those in the city first.
	 *
	 * @throws AMapException when the keyword is null
	 */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null) {
			throw new AMapException("no keyword");
		}
		final List<Tip> tips = new ArrayList<Tip>();
		for (String[] row : Places.search(keyword, city)) {
			tips.add(new Tip(row[Places.DISTRICT], row[Places.NAME]));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetInputtips(tips, CODE_OK);
				}
			}
		});
	}
}
