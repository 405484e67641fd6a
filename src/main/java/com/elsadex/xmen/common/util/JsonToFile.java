/*
 * Saves a JSONObject as text in a timestamp-named file under a directory on external storage, and
 * reads such a file back into a JSONObject. Both directions use the platform default charset, so a
 * file written by saveToFile parses back through fileToJson. Failures are logged and reported as
 * null, and streams are closed in finally blocks.
 */
package com.elsadex.xmen.common.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class JsonToFile {
	private static String TAG = JsonToFile.class.getSimpleName();
	// json转化为File存储在SD卡中
	public static File saveToFile(JSONObject obj, String dir) {
		File file = null;
		InputStream inStream = null;
		FileOutputStream output = null;
		try {
			if (obj == null || dir == null) {
				return null;
			}
			byte[] buffer = new byte[1024];
			int len;
			File file2 = filePath(dir);
			// Names come from the current time in milliseconds, so two saves into the same
			// directory within one millisecond share a name and the later one replaces the file.
			file = new File(file2, System.currentTimeMillis() + ".text");
			inStream = new ByteArrayInputStream(obj.toString().getBytes());
			output = new FileOutputStream(file);
			if (output != null && inStream != null) {
				while ((len = inStream.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
			}
		} catch (Exception e1) {
			Log.d(TAG, e1.toString());
			return null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
		return file;
	}

	// 读取File文件下的json对象
	public static JSONObject fileToJson(File file) {
		JSONObject object = null;
		if (file == null) {
			return null;
		}
		FileInputStream fileIn = null;
		ByteArrayOutputStream byteOut = null;

		try {
			byte[] buffer = new byte[1024];
			int len;
			fileIn = new FileInputStream(file);
			byteOut = new ByteArrayOutputStream();
			if (fileIn != null && byteOut != null) {
				while ((len = fileIn.read(buffer)) != -1) {
					byteOut.write(buffer, 0, len);
				}
				String string = new String(byteOut.toByteArray());
				// A missing file, a read error or text that is not a JSON object all end in the
				// catch and give null.
				object = new JSONObject(string);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return null;
		} finally {
			try {
				if (fileIn != null) {
					fileIn.close();
				}
				if (byteOut != null) {
					byteOut.close();
				}
			} catch (IOException e) {
				Log.d(TAG, e.toString());
			}
		}
		return object;
	}

	public void delectJsonFile() {

	}

	private static File filePath(String pathName) {
		File dir;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// dir is appended with no separator, so "/post" gives "/mnt/sdcard/elsadex/json/post".
			// Without mounted storage the base path is empty.
			dir = saveDir(Constants.JSON_TO_FLIE + pathName);
		} else {
			dir = saveDir("");
		}
		return dir;
	}

	/**
	 * A null path gives null; missing directories are created, and the File is returned whether or
	 * not mkdirs succeeds.
	 */
	private static File saveDir(String path) {
		File dirFile = null;
		if (path != null) {
			dirFile = new File(path);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}

		return dirFile;
	}
}
