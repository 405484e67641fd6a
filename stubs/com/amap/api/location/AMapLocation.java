// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: an Android Location with an error code, a
// city code and an address (those two from the nearest place of the stand-in's place list, or "" when none is near).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final int errorCode;

	private final String cityCode;

	private final String address;

	AMapLocation(Location location, int errorCode, String cityCode, String address) {
		super(location);
		this.errorCode = errorCode;
		this.cityCode = cityCode;
		this.address = address;
	}

	/**
	 * @return 0 for a fix, 12 when the app may not read the location, 13 when there is no fix
	 */
	public int getErrorCode() {
		return errorCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "AMapLocation[errorCode=" + errorCode + ", cityCode=" + cityCode + ", address=" + address + ", "
				+ super.toString() + "]";
	}
}
