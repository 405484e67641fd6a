/*
 * Persists caller-supplied key/value maps, single JSON strings and raw text through the lazily
 * created singleton, writing into a SharedPreferences file named by the caller or into a file
 * path. Each preferences write is synchronous via commit, and writes add or overwrite keys without
 * removing others; only clearRecord empties a file.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class LoginAutoUtil {
	private static LoginAutoUtil instance;

	private LoginAutoUtil() {
	}

	public static LoginAutoUtil getInstance() {
		if (instance == null) {
			instance = new LoginAutoUtil();
		}
		return instance;
	}

	/**
	 * 是否自动登陆
	 * 
	 * @param context
	 * @param name
	 * @param params
	 */
	public void saveUser(Context context, String name,
			Map<String, String> params) {

		// A null context or map makes this a no-op; existing keys in the file that are absent from
		// params keep their old values.
		if (context != null && params != null) {

			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor et = sp.edit();

			Set<String> keys = params.keySet();

			for (String key : keys) {
				et.putString(key, params.get(key));
			}
			et.commit();
		}
	}

	/**
	 * 保存用户是否是登陆状态
	 * 
	 * @param context
	 * @param name
	 * @param params
	 */
	public void saveStatus(Context context, String name,
			Map<String, Integer> params) {
		if (context != null && params != null) {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			Set<String> keys = params.keySet();
			for (String key : keys) {
				// Each value is unboxed to int for putInt, so every map value must be non-null.
				et.putInt(key, params.get(key));
			}
			et.commit();
		}
	}

	/**
	 * 将数据保存到本地
	 * 
	 * @param path
	 * @param content
	 * @return
	 */
	public boolean saveDate(String path, String content) {
		File file = new File(path);
		FileOutputStream out = null;
		try {
			// Opening the stream creates or truncates the file at path, and content is encoded
			// with the platform default charset. A null content throws inside the try and is
			// reported as false.
			out = new FileOutputStream(file);
			out.write(content.getBytes());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存json
	 * 
	 * @param context
	 * @param name
	 * @param json
	 */
	public void saveJson(Context context, String name, String json) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			// The JSON is stored under a key equal to the file name, so one file holds one JSON
			// value.
			et.putString(name, json);
			et.commit();
		}
	}

	/**
	 * 清除保存的数据
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public boolean clearRecord(Context context, String name) {
		boolean success = false;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.clear();
			// Returns the commit result; it stays false when context is null.
			success = et.commit();
		}
		return success;
	}

}
