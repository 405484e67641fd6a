// Stand-in for the SMS verification SDK's country picker list cn.smssdk.gui.CountryListView: shows the countries of
// countries.txt (package cn.smssdk) grouped by letter. Can be inflated from a layout by its class name.
package cn.smssdk.gui;

import android.content.Context;
import android.util.AttributeSet;

import cn.smssdk.Countries;

import java.util.ArrayList;
import java.util.List;

public class CountryListView extends GroupListView {

	/** Per group, its countries as table rows. */
	private final List<List<String[]>> groups = new ArrayList<List<String[]>>();

	public CountryListView(Context context) {
		super(context);
		init();
	}

	public CountryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		List<String> titles = new ArrayList<String>();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String[] row : Countries.all()) {
			if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(row[Countries.GROUP])) {
				titles.add(row[Countries.GROUP]);
				rows.add(new ArrayList<String>());
				groups.add(new ArrayList<String[]>());
			}
			rows.get(rows.size() - 1).add(row[Countries.NAME] + "  +" + row[Countries.ZONE]);
			groups.get(groups.size() - 1).add(row);
		}
		setGroups(titles, rows);
	}

	/**
	 * @return name, zone and id of the country at that place of the list
	 */
	public String[] getCountry(int group, int position) {
		String[] row = groups.get(group).get(position);
		return new String[] { row[Countries.NAME], row[Countries.ZONE], row[Countries.ID] };
	}
}
