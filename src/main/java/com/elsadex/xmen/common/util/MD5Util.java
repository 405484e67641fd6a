package com.elsadex.xmen.common.util;

import java.security.MessageDigest;

/**
 * MD5加密工具类
 */
public class MD5Util {
	private static final String TAG = "MD5Util";

	/**
	 * Returns the MD5 of the UTF-8 bytes of text as 32 lower-case hex digits, or null when text is
	 * null.
	 */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "encode Exception:" + e);
		}
		return null;
	}
}
