// Part of the stand-in for the SMS verification SDK (cn.smssdk): reads the small country table countries.txt beside it.
// The real SDK has no such class; SMSSDK and gui.CountryListView share it.
package cn.smssdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Countries {

	public static final int GROUP = 0;
	public static final int ID = 1;
	public static final int NAME = 2;
	public static final int ZONE = 3;
	public static final int MCC = 4;
	public static final int RULE = 5;

	private static List<String[]> rows;

	private Countries() {
	}

	/**
	 * @return every row of the table, sorted by group letter; each row holds the columns GROUP to RULE
	 */
	public static synchronized List<String[]> all() {
		if (rows == null) {
			List<String[]> list = new ArrayList<String[]>();
			InputStream in = Countries.class.getResourceAsStream("countries.txt");
			if (in != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						String[] cols = line.split("\t");
						if (!line.startsWith("#") && cols.length == 6) {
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
}
