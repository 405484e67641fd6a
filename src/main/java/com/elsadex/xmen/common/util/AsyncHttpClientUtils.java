package com.elsadex.xmen.common.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.util.Map;

/**
 * 本类是对AsyncHttpClient类的继承，采用了静态类的方式实现对外接口 通过本类的对外接口，可以直接访问网络，省去了每次请求的时候对URL的拼接
 * 原先要书写完整地址，使用本类后，仅仅需要书写为：register.do。
 * 
 */
public class AsyncHttpClientUtils extends AsyncHttpClient {

	/** 添加基本URL */
	private static final String BASE_URL = "http://service.example/web/ai/";
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClientUtils();
	private static Map<String, Object> map = null;

	/**
	 * 对外接口，提供访问方式
	 * 
	 * @param url
	 *            访问网络的网址，仅需要书入url，不需要书写基本网址
	 * @param params
	 *            网络参数
	 * @param handlerInterface
	 */
	public static void post(String url, RequestParams params, JsonHttpResponseHandler handlerInterface) {
		params = getRequestParams(params);
		// 拼接URL，并访问
		url = getUril(url);
		asyncHttpClient.post(url, params, handlerInterface);
	}

	public static void post(final String url, RequestParams params, BinaryHttpResponseHandler binaryHttpResponseHandler) {
		asyncHttpClient.post(url, params, binaryHttpResponseHandler);
	}

	public static void cancleRequests(Context context, boolean isCalcle) {
		asyncHttpClient.cancelRequests(context, isCalcle);
	}

	/**
	 * Each request runs in its own context over the client's shared one. The request threads write
	 * their connection into the context, so in a shared one a request could read that of another
	 * request that has already ended, and fail with "Connection has been shut down".
	 */
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
				contentType, responseHandler, context);
	}

	/**
	 * 拼接url，使用于所有接口，不局限于get、post等
	 * 
	 * @param url
	 * @return
	 */
	private static String getUril(String url) {
		return BASE_URL + url;
	}

	/**
	 * 获取网络请求参数，包含token/uid等网络通用的参数。 使用本方法封装好的请求参数之后通过本类的继承的方法进行访问网络
	 * 
	 * @param params
	 * @return
	 */
	private static RequestParams getRequestParams(RequestParams params) {
		if (params == null) {
			params = new RequestParams();
		}
		String token = getToken();
		String uid = getUID();
		params.put("token", token);
		params.put("uid", uid);
		return params;
	}

	/**
	 * 前期通过 map 保存 Token
	 * 
	 * @return
	 */
	private static String getToken() {
		if (map == null) {
			map = LoginInfoManage.getInstance().getUserInfo();
		}
		String token = null;
		if (map != null && map.containsKey("token")) {
			token = map.get("token").toString();
		}
		return token;
	}

	/**
	 * 通过登录信息中，我们获取当前登录用户的UID
	 * 
	 * @return
	 */
	private static String getUID() {
		Context context = UILApplication.getInstance();
		String uid = LoginInfoManage.getInstance().getUid(context);
		return uid;
	}

	/**
	 * 退出账号登录，通过该方法，将原先保存的map值置空，这样在下次调用网络请求的时候，重新拉取保存的登录信息
	 */
	public static void clearUserInfo() {
		map = null;
	}

}
