/*
 * Returns the string under param, or an empty string when obj lacks that key.
 */
package com.elsadex.xmen.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public class jsonHelper {
	public static String hasAndGetString(JSONObject obj, String param) throws JSONException{
		return obj.has(param)?obj.getString(param):"";
	}
}
