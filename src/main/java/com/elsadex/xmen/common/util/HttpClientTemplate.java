package com.elsadex.xmen.common.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 共用的HttpClient
 */
public class HttpClientTemplate {
	private static HttpClient httpClient;

	/**
	 * Returns one client shared by every caller, with the connect and read timeouts of Constants.
	 * Its connection manager is thread safe, so several tasks may use it at once. Only plain http
	 * is registered: every server the app calls is http.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, Constants.CONNECT_TIEM_OUT);
			HttpConnectionParams.setSoTimeout(params, Constants.READ_TIME_OUT);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}
}
