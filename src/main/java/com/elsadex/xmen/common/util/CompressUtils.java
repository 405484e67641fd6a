/*
 * Compresses a string with GZIP and encodes the bytes as Base64 text, and reverses that. The
 * public methods wrap the string in byte array streams, run a private copy loop, then read the
 * buffer; errors in the loops are logged and swallowed, so a failure yields partial or empty
 * output instead of an exception.
 */
package com.elsadex.xmen.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtils {
	private static String TAG = CompressUtils.class.getSimpleName();
	private static int READ_BYTE = 1024;

	/**
	 * The gzip trailer is written only when the wrapper is closed in finally, so the output is
	 * complete only after this returns.
	 */
	private static void compress(InputStream inStrem, OutputStream outStrem) {
		if (inStrem == null || outStrem == null) {
			return;
		}
		GZIPOutputStream GZIPOutStrem = null;
		try {
			GZIPOutStrem = new GZIPOutputStream(outStrem);
			if (GZIPOutStrem != null) {
				int len = -1;
				byte[] data = new byte[READ_BYTE];
				while ((len = inStrem.read(data, 0, READ_BYTE)) != -1) {
					GZIPOutStrem.write(data, 0, len);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			try {
				if (outStrem != null) {
					outStrem.flush();
				}
				if (GZIPOutStrem != null) {
					GZIPOutStrem.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}

	}

	private static void unCompress(InputStream inStream, OutputStream outStream) {
		if (inStream == null || outStream == null) {
			return;
		}
		GZIPInputStream GZIPInStream = null;
		try {
			GZIPInStream = new GZIPInputStream(inStream);
			if (GZIPInStream!=null) {
				int len = -1;
				byte[] data = new byte[READ_BYTE];
				while ((len = GZIPInStream.read(data, 0, READ_BYTE)) != -1) {
					outStream.write(data, 0, len);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			try {
				outStream.flush();
				if (GZIPInStream != null) {
					GZIPInStream.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Null or empty input gives null. Bytes come from the platform default charset, which
	 * unZipUtil also uses to decode; flag 0 is Base64.DEFAULT, which wraps lines in the output.
	 */
	public static String zipUtil(String str) {
		String data = null;
		if (str == null || str.length() == 0) {
			return data;
		}
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(str.getBytes());
		if (byteOutStream == null || byteInStream == null) {
			return data;
		}
		compress(byteInStream, byteOutStream);
		byte[] byteoutstr = byteOutStream.toByteArray();
		try {
			byteOutStream.close();
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		}
		data = Base64.encodeToString(byteoutstr, 0);
		return data;
	}

	public static String unZipUtil(String str) {
		String data = null;
		if (str == null || str.length() <= 0) {
			return data;
		}
		// Input that is not valid Base64 throws here uncaught; valid Base64 that is not gzip data
		// gives an empty string.
		byte[] basestr = Base64.decode(str, 0);
		InputStream byteInStrem = new ByteArrayInputStream(basestr);
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		if (byteInStrem == null || byteOutStream == null) {
			return data;
		}
		unCompress(byteInStrem, byteOutStream);
		data = byteOutStream.toString();
		if (byteOutStream != null) {
			try {
				byteOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
