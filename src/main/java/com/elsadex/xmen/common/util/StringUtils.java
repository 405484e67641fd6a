/*
 * Static helpers for Base64 work with Android's Base64 DEFAULT flag, which breaks the output into
 * lines. They cover raw bytes and strings, a bitmap compressed to JPEG, whole files in either
 * direction, and stripping whitespace from a string. Most failures are logged and give null, but
 * decode, encode and decoderBase64File pass exceptions to the caller.
 */
package com.elsadex.xmen.common.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	private static String TAG = "StringUtils";

	public static byte[] decode(String data) throws Exception {
		// The string is turned into bytes with the platform default charset before decoding.
		return Base64.decode(data.getBytes(), Base64.DEFAULT);
	}
	public static String parseToBase64(String str) {
		String base64String = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
		return base64String;
	}

	public static String encode(byte[] data) throws Exception {
		// The encoded bytes are ASCII, so the default charset turns them into the same text.
		return new String(Base64.encode(data, Base64.DEFAULT));
	}

	/**
	 * bitmap转换为base64形式的String
	 */
	public static String bitmapToBase64(Bitmap bitmap, String path) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				// The path only sets the JPEG quality. It is 100 when path is null or the file is
				// at most Constants.SIZE_LIMIT bytes, and 60 when the file is larger. A missing
				// file has length 0, so it gets 100.
				int scale = 0;
				if (path == null) {
					scale = 100;
				} else {
					File file = new File(path);
					if (file != null) {
						if (file.length() > Constants.SIZE_LIMIT) {
							scale = 60;
						} else {
							scale = 100;
						}
					}
				}
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, scale, baos);
				// Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray
				// still returns the compressed bytes.
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				Log.i(TAG, "bitmapToBase64 bitmapBytes.length = "
						+ bitmapBytes.length + " scale = " + scale);
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
				Log.i(TAG, "bitmapToBase64 result = " + result.getBytes().length
						+ "    " + result.length());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Flushing and closing again here covers the exception path, and a repeated close of
			// this stream has no effect.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
					baos = null;
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException: " + e);
			}
		}
		return result;
	}

	/**
	 * 用来去除字符串的空格，换行,tab等。
	 * 
	 * @param str
	 *            要进行过滤的字符串
	 * @return 过滤后的字符串
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s* matches runs of spaces, tabs, carriage returns and newlines, so "a b\tc\n"
			// becomes "abc". A null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * 读出文件的内容并通过base64编码<br/>
	 * 
	 * @param path
	 *            文件路径
	 * @return 将编码后的String返回
	 */
	public static String encodeBase64File(String path) {
		File file = new File(path);
		try {
			// 按文件大小分配字节数组
			FileInputStream inputFile = new FileInputStream(file);
			try {
				byte[] buffer = new byte[(int) file.length()];
				// 读取字节数组
				inputFile.read(buffer);
				return Base64.encodeToString(buffer, Base64.DEFAULT);
			} finally {
				inputFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception encodeBase64File:" + e);
			return null;
		}
	}

	public static void decoderBase64File(String base64Code, String savePath)
			throws Exception {
		// The whole string is decoded first, then written to savePath, replacing any existing
		// file. Errors go to the caller.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(savePath);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}


	/**
	 * Reads the file in 1024-byte chunks until read returns -1 and collects them in memory, so the
	 * encoded result covers every byte. Any failure gives null.
	 */
	public static String encodeBase64Files(String path) {
		File file = new File(path);
		try {
			// 用来存读出的字节
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			BufferedInputStream inputFile = new BufferedInputStream(new FileInputStream(file));
			try {
				int buf_size = 1024;
				byte[] buffer = new byte[buf_size];
				int len = 0;
				while (-1 != (len = inputFile.read(buffer))) {
					byteArrayOutputStream.write(buffer, 0, len);
				}
			} finally {
				inputFile.close();
			}
			byteArrayOutputStream.close();
			return Base64.encodeToString(
					byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Exception encodeBase64File:" + e);
			return null;
		}
	}
}
