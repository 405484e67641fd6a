// Part of the stand-in for the AMap map-search and location SDKs: reads the small place list places.txt beside it and
// searches it. The real SDKs ask AMap's servers instead; this class has no counterpart there.
package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

	public static final int NAME = 0;
	public static final int DISTRICT = 1;
	public static final int CITY = 2;
	public static final int CITY_CODE = 3;
	public static final int LATITUDE = 4;
	public static final int LONGITUDE = 5;
	public static final int ADDRESS = 6;

	/** A located point farther than this from every place has no address. */
	private static final float NEAR_METRES = 50000f;

	private static List<String[]> rows;

	private Places() {
	}

	public static synchronized List<String[]> all() {
		if (rows == null) {
			List<String[]> list = new ArrayList<String[]>();
			InputStream in = Places.class.getResourceAsStream("places.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						String[] cols = line.split("\t");
						if (!line.startsWith("#") && cols.length == 7) {
							list.add(cols);
						}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			rows = Collections.unmodifiableList(list);
		}
		return rows;
	}

	/**
	 * Places whose name, district plus name, or address holds the text, or whose name the text
	 * holds; those in the city (a name or a city code) come first.
	 */
	public static List<String[]> search(String text, String city) {
		List<String[]> inCity = new ArrayList<String[]>();
		List<String[]> others = new ArrayList<String[]>();
		String key = text == null ? "" : text.trim();
		if (key.length() == 0) {
			return inCity;
		}
		for (String[] row : all()) {
			if (row[NAME].contains(key) || (row[DISTRICT] + row[NAME]).contains(key)
					|| row[ADDRESS].contains(key) || key.contains(row[NAME])) {
				if (city != null && city.length() > 0
						&& (city.equals(row[CITY_CODE]) || row[CITY].startsWith(city) || city.startsWith(row[CITY]))) {
					inCity.add(row);
				} else {
					others.add(row);
				}
			}
		}
		inCity.addAll(others);
		return inCity;
	}

	/**
	 * @return the place nearest to the point if it lies within 50 km, else null
	 */
	public static String[] near(double latitude, double longitude) {
		String[] best = null;
		float bestDistance = NEAR_METRES;
		float[] result = new float[1];
		for (String[] row : all()) {
			Location.distanceBetween(latitude, longitude, Double.parseDouble(row[LATITUDE]),
					Double.parseDouble(row[LONGITUDE]), result);
			if (result[0] <= bestDistance) {
				bestDistance = result[0];
				best = row;
			}
		}
		return best;
	}
}
