package com.elsadex.xmen.common.util;

import android.util.Base64;

/**
 * RSA密文的Base64编码
 */
public class RsaBase64Utils {

	/**
	 * Returns the Base64 text of data as bytes, on one line without line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
