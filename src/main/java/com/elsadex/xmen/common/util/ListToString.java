package com.elsadex.xmen.common.util;

import java.util.List;

/**
 * 把List转成以逗号分隔的String
 */
public class ListToString {

	/**
	 * ["1", "2", "3"] gives "1,2,3"; a null or empty list gives "".
	 */
	public static String change(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
