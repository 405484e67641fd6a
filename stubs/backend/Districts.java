package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stands in for the app's backend): districts. Large areas, provinces, cities,
 * counties and streets come from districts.txt next to this class (one place a line, tabs for the
 * level); the app reads them as AddressInfoBean trees {id, name, subEntity}.
 */
public class Districts {

	/** Levels of the file. */
	static final int AREA = 0, PROVINCE = 1, CITY = 2, COUNTY = 3, STREET = 4;

	/** One place. */
	public static class Place {
		public int id;
		public String name;
		public int level;
		public Place parent;
		public final List<Place> children = new ArrayList<Place>();
	}

	private static final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
	private static final List<Place> areas = new ArrayList<Place>();

	static void register() {
		load();
		// P: version. R: envelope + largeAreas (area → provinces) + areas (province → city → county).
		Server.route("order/GetAllDistrict.json", r -> {
			JsonArray large = new JsonArray();
			JsonArray provinces = new JsonArray();
			for (Place area : areas) {
				large.add(tree(area, PROVINCE));
				for (Place province : area.children) {
					provinces.add(tree(province, COUNTY));
				}
			}
			return Server.put(Server.ok(), "largeAreas", large, "areas", provinces);
		});
		// P: countyId. R: envelope + towns [{id, name}] (the streets of the county).
		Server.route("order/getTownsByCountyId.json", r -> {
			Place county = place(r.i("countyId", 0));
			if (county == null || county.level != COUNTY) {
				return Server.fail(201);
			}
			JsonArray towns = new JsonArray();
			for (Place street : county.children) {
				towns.add(Server.obj("id", street.id, "name", street.name));
			}
			return Server.put(Server.ok(), "towns", towns);
		});
	}

	/** The place with that id, or null. */
	public static Place place(int id) {
		return places.get(id);
	}

	/** The name of the place, or "" when there is none. */
	public static String name(int id) {
		Place p = places.get(id);
		return p == null ? "" : p.name;
	}

	/** True when the place is the area given or lies in it. */
	public static boolean within(int placeId, int areaId) {
		for (Place p = places.get(placeId); p != null; p = p.parent) {
			if (p.id == areaId) {
				return true;
			}
		}
		return false;
	}

	/** {id, name, subEntity} down to the level given (its subEntity is null). */
	private static JsonObject tree(Place p, int lowest) {
		JsonArray sub = null;
		if (p.level < lowest) {
			sub = new JsonArray();
			for (Place c : p.children) {
				sub.add(tree(c, lowest));
			}
		}
		return Server.obj("id", p.id, "name", p.name, "subEntity", sub);
	}

	private static synchronized void load() {
		if (!places.isEmpty()) {
			return;
		}
		try {
			InputStream in = Districts.class.getResourceAsStream("districts.txt");
			if (in == null) {
				throw new IllegalStateException("backend/districts.txt is not on the class path");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			Place[] last = new Place[STREET + 1];
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				int level = 0;
				while (line.charAt(level) == '\t') {
					level++;
				}
				String[] idName = line.trim().split(" ", 2);
				Place p = new Place();
				p.id = Integer.parseInt(idName[0]);
				p.name = idName[1];
				p.level = level;
				if (level == AREA) {
					areas.add(p);
				} else {
					p.parent = last[level - 1];
					p.parent.children.add(p);
				}
				last[level] = p;
				places.put(p.id, p);
			}
			reader.close();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read backend/districts.txt", e);
		}
	}
}
