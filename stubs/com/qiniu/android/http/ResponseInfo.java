// Stand-in for the Qiniu cloud-storage SDK's com.qiniu.android.http.ResponseInfo: the outcome of one upload.
package com.qiniu.android.http;

public class ResponseInfo {

	/** The HTTP status of the upload, or -1 when it could not be sent or read. */
	public final int statusCode;

	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: statusCode=" + statusCode + ", error=" + error + "}";
	}
}
