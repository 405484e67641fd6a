package com.elsadex.xmen.common.util;

import org.json.JSONArray;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 列表数据缓存，保存在SharedPreferences中
 */
public class DataCacheManager {
	private static final String CACHE_FILE = "dataCache";
	private static DataCacheManager instance;

	private DataCacheManager() {
	}

	public static synchronized DataCacheManager getInstance() {
		if (instance == null) {
			instance = new DataCacheManager();
		}
		return instance;
	}

	/**
	 * Keeps the array's JSON text under key, replacing what was there.
	 */
	public void save(Context context, JSONArray jsonArray, String key) {
		if (context == null || jsonArray == null || key == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
		sp.edit().putString(key, jsonArray.toString()).commit();
	}

	/**
	 * The JSON text saved under key as a String, or null when nothing was saved.
	 */
	public Object load(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
}
