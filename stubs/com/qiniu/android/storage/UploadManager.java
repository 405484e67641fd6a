// Stand-in for the Qiniu cloud-storage SDK's com.qiniu.android.storage.UploadManager. It sends the file, with its key
// and token, to the replacement server's upload endpoint as multipart/form-data instead of Qiniu's cloud, and hands
// the server's JSON answer to the handler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

	private static final String UPLOAD_URL = "http://images.example:8080/upload";

	/**
	 * Uploads on a background thread. The handler gets the HTTP status (isOK for 200) and the JSON
	 * the server answered, or status -1 and null when the file or the server cannot be reached.
	 */
	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		new Thread("UploadManager") {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject res = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
					try {
						int status = send(connection, filePath, key, token);
						InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
						String body = in == null ? "" : read(in);
						try {
							res = new JSONObject(body);
						} catch (JSONException e) {
							res = null;
						}
						info = new ResponseInfo(status, status == 200 ? null : body);
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					info = new ResponseInfo(-1, e.toString());
					res = null;
				}
				final ResponseInfo result = info;
				final JSONObject response = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, result, response);
					}
				});
			}
		}.start();
	}

	private static int send(HttpURLConnection connection, String filePath, String key, String token)
			throws IOException {
		if (filePath == null) {
			throw new IOException("no file to upload");
		}
		File file = new File(filePath);
		String boundary = "----upload" + UUID.randomUUID().toString().replace("-", "");
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		if (key != null) {
			field(out, boundary, "key", key);
		}
		field(out, boundary, "token", token == null ? "" : token);
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return connection.getResponseCode();
	}

	private static void field(DataOutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value
				+ "\r\n").getBytes("UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
