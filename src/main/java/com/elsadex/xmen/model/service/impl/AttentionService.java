/*
 * Sends follow and unfollow requests and fetches following and fan lists from the server, and
 * reports each outcome to the caller's CallbackListener through onCallback or onError. Three
 * methods post through AsyncHttpClientUtils and treat a reply as a success only when
 * respStatus.code is 100. Two others post on an AsyncTask through HttpClientDS. Those requests
 * carry the uid, taken once when the instance is built, and a token copied from the login
 * user-info map into a field that both tasks share.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.ListToString;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IAttentionService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionService implements IAttentionService {

	private static final String TAG = "AttentionService";

	/**
	 * Read once per instance, so uid below reflects the login state at construction time, not at
	 * request time.
	 */
	private Context context = LoginInfoManage.getInstance().getContext();

	private String uid = LoginInfoManage.getInstance().getUid(context);

	private Gson gson = new Gson();

	/**
	 * Written from the background threads of getAttention and setAndCancleAttention. If the
	 * user-info map has no token, the value left by an earlier call is sent again, or null if no
	 * call ever set one.
	 */
	protected String token;

	/**
	 * 关注和取消
	 * 
	 * @param userId
	 * @param attentionId
	 * @param type
	 * @param listener
	 */
	@Override
	public void attention(String userId, String attentionId, String type,
			final CallbackListener listener) {

		String url = "account/attention.json";
		final RequestParams params = new RequestParams();
		params.put("customerId", userId);
		params.put("attentionId", attentionId);
		params.put("type", type);
		// The handler callbacks run after the request completes, so the listener must still be
		// usable then. Every path reports through it exactly once.
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "attention onFailure statusCode = " + statusCode
						+ " params = " + params + " errorResponse = "
						+ errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "attention onSuccess statusCode = " + statusCode
						+ " params = " + params + " response = " + response);
				// When isTokenValid returns true, the reply is treated as a session problem and
				// reported before any other check, including the null check below.
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
					return;
				}
				if (response == null) {
					listener.onError("网络连接异常");
				} else {
					if (!response.has("respStatus")) {
						listener.onError("操作失败");
						return;
					}

					try {
						JSONObject jsonCode = response
								.getJSONObject("respStatus");
						if (jsonCode == null || !jsonCode.has("code")) {
							listener.onError("操作失败");
							return;
						}
						// getInt and getJSONObject throw JSONException on a missing or non-numeric
						// value, which lands in the catch below as a generic failure.
						int code = jsonCode.getInt("code");
						switch (code) {
						case 100:// 操作成功
							// Success needs both code 100 and result equal to 1. For example, code
							// 100 with result 0 still yields onError, and a missing result throws
							// JSONException.
							int result = response.getInt("result");
							if (result == 1) {
								listener.onCallback(result);
							} else {
								listener.onError("操作失败");
								return;
							}

							break;
						default:
							listener.onError("操作失败");
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "attention JSONException");
						listener.onError("操作失败");
						return;
					}
				}

			}
		});
	}

	/**
	 * 查询关注设置结果
	 * 
	 * @param userId
	 * @param attentionId
	 * @param listener
	 */
	@Override
	public void getAttention(final String userId,
			final List<String> attentionId, final CallbackListener listener) {
		// Null or empty input returns silently and the listener is never called, so callers get no
		// callback at all in that case.
		if (userId == null || attentionId == null || listener == null
				|| attentionId.size() <= 0) {
			return;
		}
		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				// doInBackground runs off the main thread, so the blocking HttpClientDS.post is
				// allowed here. onPostExecute then delivers the result on the main thread.
				Map<String, Object> map = LoginInfoManage.getInstance()
						.getUserInfo();
				if (map != null && map.get("token") != null) {
					token = map.get("token").toString();
				}
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				// The id list is flattened by ListToString.change into the single attentionId form
				// field.
				String id = ListToString.change(attentionId);
				BasicNameValuePair sendId = new BasicNameValuePair(
						"attentionId", id);
				BasicNameValuePair sendUserId = new BasicNameValuePair("id",
						userId);
				BasicNameValuePair tokens = new BasicNameValuePair("token",
						token);

				values.add((new BasicNameValuePair("uid", uid)));
				values.add(sendId);
				values.add(sendUserId);
				values.add(tokens);

				String URL = "http://www.server.example:8080/xmen-server/android/attention.action";
				JSONObject result = HttpClientDS.post(values, URL);

				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// Uses isTokenError, unlike the isTokenValid check of the JsonHttpResponseHandler
				// paths, and runs it before the null check on the result.
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
					return;
				}
				if (result == null) {
					listener.onError("网络连接异常");
				} else {
					try {
						// A missing setTingResult key makes getString throw. The broad catch turns
						// that, or any other exception, into a failure message.
						String status = result.getString("setTingResult");
						listener.onCallback(status);
					} catch (Exception e) {
						Log.e(TAG, "getAttention" + "+Exception:" + e);
						listener.onError("操作失败");
					}

				}
			}

		}.execute();

	}

	/**
	 * 获取关注信息
	 * 
	 * @param types
	 * @param id
	 * @param userId
	 * @param type
	 * @param listener
	 */
	@Override
	public void getAttentionInfo(final int types, String id,
			final String userId, final String type,
			final CallbackListener listener) {

		String url = "account/getCustomerFocusList.json";
		final RequestParams params = new RequestParams();
		params.put("customerId", id);
		// Only id is sent as customerId. The other parameters do not affect the request.
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "getAttentionInfo onFailure statusCode ="
						+ statusCode + " params = " + params
						+ " errorResponse = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "getAttentionInfo onSuccess statusCode ="
						+ statusCode + " params = " + params + " response = "
						+ response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
					return;
				}
				if (response == null) {
					listener.onError("网络连接异常");
				} else {
					if (!response.has("respStatus")) {
						listener.onError("关注列表获取失败");
						return;
					}

					try {
						JSONObject jsonCode = response
								.getJSONObject("respStatus");
						if (jsonCode == null || !jsonCode.has("code")) {
							listener.onError("关注列表获取失败");
							return;
						}
						int code = jsonCode.getInt("code");
						switch (code) {
						case 100:// 操作成功
							List<GoodsBean> list = new ArrayList<GoodsBean>();
							// get throws JSONException when the key is absent, which is reported
							// as a list failure rather than an empty list.
							Object object = response
									.get("friendAcountInfos");
							// object.equals(null) is true for org.json's JSONObject.NULL, and the
							// string check covers a literal "null". In either case the caller
							// receives an empty list instead of an error.
							if (object != null && !object.equals(null)&& !object.equals("null")) {
								JSONArray jsonArray = response
										.getJSONArray("friendAcountInfos");
								// Gson maps each array element onto GoodsBean. Fields with no
								// matching JSON key are left at their defaults.
								List<GoodsBean> list1 = gson.fromJson(
										jsonArray.toString(),
										new TypeToken<List<GoodsBean>>() {
										}.getType());
								listener.onCallback(list1);
							} else {
								listener.onCallback(list);
							}

							break;
						default:
							listener.onError("关注列表获取失败");
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "getAttentionInfo JSONException" + e);
						listener.onError("关注列表获取失败");
						return;
					}

				}

			}

		});
	}

	/**
	 * 关注和取消
	 * 
	 * @param userId
	 * @param attentionId
	 * @param type
	 * @param listener
	 */
	@Override
	public void setAndCancleAttention(final String userId, final String attentionId,
			final String type, final CallbackListener listener) {
		// attentionId and type are not checked, so a null in either is passed on into the form
		// pairs as is.
		if (userId == null || listener == null) {
			return;
		}

		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... params) {
				Map<String, Object> map = LoginInfoManage.getInstance()
						.getUserInfo();
				if (map != null && map.get("token") != null) {
					token = map.get("token").toString();
				}

				String URL = "http://www.server.example:8080/xmen-server/android/attention.action";

				List<NameValuePair> values = new ArrayList<NameValuePair>();

				BasicNameValuePair sendId = new BasicNameValuePair("id", userId);
				BasicNameValuePair sendType = new BasicNameValuePair(
						"attentionType", type);
				BasicNameValuePair tokens = new BasicNameValuePair("token",
						token);
				BasicNameValuePair attentionIds = new BasicNameValuePair("attentionId", attentionId);
				values.add(sendId);
				values.add(sendType);
				values.add(tokens);
				values.add(attentionIds);
				// Unlike getAttention, uid is appended last here. The server receives the fields
				// as form pairs, in this order.
				values.add((new BasicNameValuePair("uid", uid)));

				JSONObject result = HttpClientDS.post(values, URL);
				Log.e(TAG, "result =" + result);

				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
					return;
				}
				// An empty JSON object, with length 0, is reported as a network error just like a
				// null reply. Any non-empty reply is passed to onCallback whole, without any check
				// of its content.
				if (result == null || result.length() <= 0 || listener == null) {
					listener.onError("网络连接异常");
				} else {
					listener.onCallback(result);
				}
			}
		}.execute();
	}

	/**
	 * 获取粉丝信息
	 * 
	 * @param userId
	 * @param listener
	 */
	@Override
	public void getFansInfo(String userId, final CallbackListener listener) {
		String url = "account/getCustomerFansList.json";
		final RequestParams params = new RequestParams();
		params.put("customerId", userId);
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("网络连接异常");
				Log.i(TAG, "getFansInfo onFailure statusCode ="
						+ statusCode + " params = " + params
						+ " errorResponse = " + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "getFansInfo onSuccess statusCode ="
						+ statusCode + " params = " + params + " response = "
						+ response);
				if (LoginInfoManage.getInstance().isTokenValid(response)) {
					listener.onError("请重新登录");
					return;
				}
				if (response == null) {
					listener.onError("网络连接异常");
				} else {
					if (!response.has("respStatus")) {
						listener.onError("粉丝列表获取失败");
						return;
					}

					try {
						JSONObject jsonCode = response
								.getJSONObject("respStatus");
						if (jsonCode == null || !jsonCode.has("code")) {
							listener.onError("粉丝列表获取失败");
							return;
						}
						int code = jsonCode.getInt("code");
						switch (code) {
						case 100:// 操作成功
							List<GoodsBean> list = new ArrayList<GoodsBean>();
							// The fan list follows the same rules as the following list: a missing
							// key is a failure, while JSON null gives an empty list.
							Object object = response.get("fansAccountInfoDTOs");
							if(object != null && !object.equals(null) && !object.equals("null")){
							JSONArray jsonArray = response
									.getJSONArray("fansAccountInfoDTOs");
							List<GoodsBean> list1 = gson.fromJson(
									jsonArray.toString(),
									new TypeToken<List<GoodsBean>>() {
									}.getType());
							listener.onCallback(list1);
							}else{
								listener.onCallback(list);
							}

							break;
						default:
							listener.onError("粉丝列表获取失败");
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Logs through android.util.Log directly rather than the app's Log wrapper
						// used elsewhere in this class.
						android.util.Log.e(TAG, "getFansInfo JSONException" + e);
						listener.onError("粉丝列表获取失败");
						return;
					}

				}

			}

		});

	}

}
