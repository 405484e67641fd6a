// Stand-in for the AMap map-search SDK's com.amap.api.services.help.Tip: one input tip (a place).
package com.amap.api.services.help;

public class Tip {

	private final String district;

	private final String name;

	Tip(String district, String name) {
		this.district = district;
		this.name = name;
	}

	public String getDistrict() {
		return district;
	}

	public String getName() {
		return name;
	}
}
