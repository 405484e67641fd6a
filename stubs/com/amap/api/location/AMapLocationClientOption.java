// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption. AMapLocationClient reads only
// onceLocation and interval; the other settings have no effect here.
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	boolean onceLocation;

	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
	}

	public void setMockEnable(boolean mockEnable) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
