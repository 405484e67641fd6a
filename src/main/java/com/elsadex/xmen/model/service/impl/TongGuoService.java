/*
 * Sends moderation and account actions for posts and users to the server, and reports each outcome
 * to a CallbackListener through either onCallback or onError. Five methods post form parameters
 * through AsyncHttpClientUtils to relative .json paths. They check the JSON reply with one shared
 * chain: a token check, a null check, a respStatus.code of 100, and then a nonzero integer result.
 * The other two methods run an AsyncTask that posts name/value pairs through HttpClientDS to a
 * full URL and pass the whole reply object to onCallback. The HttpClientDS requests also carry the
 * uid read when this service was built and, when present, the token held by LoginInfoManage.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ITongGuoService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TongGuoService implements ITongGuoService{

	// 초기화
	private Context context = LoginInfoManage.getInstance().getContext();
	/**
	 * Both context and uid are read from the LoginInfoManage singleton once, when the service
	 * object is constructed. setPosition and hotSplit therefore send the uid that getUid returned
	 * at that moment, not one looked up for each request.
	 */
	private String uid = LoginInfoManage.getInstance().getUid(context);

	/**
	 * Log tag shared by every request and reply logged below; it is an instance field, not a
	 * static one.
	 */
	protected String TAG = "TongGuoService";

	/**
	 * 게시물 심사 (posterId 게시물아이디, type 심사유형)
	 */
	@Override
	public void getTongGuo(final String posterId, final String type, final String userId, final CallbackListener listener) {

		// Relative path handed to AsyncHttpClientUtils.post, unlike the full URLs that the
		// HttpClientDS methods below spell out. The caller's userId goes to the server as
		// managerId and type goes as checkType.
		String url = "manager/checkPoster.json";

		// Final so that both anonymous callbacks can include the request parameters in their log
		// lines.
		final RequestParams params = new RequestParams();
		params.put("posterId", posterId);
		params.put("managerId", userId);
		params.put("checkType", type);

		// The call returns at once. The listener learns the outcome later, from one of the two
		// handler callbacks below.
		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			// Whatever statusCode or errorResponse hold here, the listener gets the same fixed
			// message that is also used for a null reply; those values are only logged.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, "getTongGuo onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse =" + errorResponse );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// Each reply is logged together with the request parameters before any check runs,
				// so parameter values appear in the log even for rejected replies.
				Log.i(TAG, "getTongGuo onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response =" + response );


				//토큰 확인
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					return;
				}

				//에러확인
				if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					return;
				}else{
					if(!response.has("respStatus")){
						listener.onError("\u64cd\u4f5c\u5931\u8d25");
						return;
					}
				}

				try {

					// getJSONObject and getInt throw JSONException when respStatus is not an
					// object or code is not an integer; the catch below turns that into the
					// failure message.
					JSONObject object = response.getJSONObject("respStatus");
					if (object == null || !object.has("code")) {
						listener.onError("\u64cd\u4f5c\u5931\u8d25");
						return;
					}
					int retCode = object.getInt("code");

					// Worked cases: {respStatus:{code:100}, result:3} calls onCallback(3). The
					// same reply with result 0 calls onError. Code 200 falls to default and calls
					// onError. Code 100 with no result key makes getInt throw and ends in the
					// catch block.
					switch (retCode){
						case 100:
							//리스폰스조사
							int result = response.getInt("result");
							if (result == 0) {
								listener.onError("\u64cd\u4f5c\u5931\u8d25");
							}else{
								// Only the integer result is passed on, never the reply object;
								// zero cannot reach this branch because it is reported as an error
								// just above.
								listener.onCallback(result);
							}
							break;
						default:
							listener.onError("\u64cd\u4f5c\u5931\u8d25");
							break;
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "getTongGuo JSONException" + e);
					listener.onError("\u64cd\u4f5c\u5931\u8d25");
				}


			}
		});
	}

	/**
	 * 블랙리스트 변경
	 * @param customerId 고객id
	 * @param owerId 대상id
	 * @param type 조작유형
	 * @param listener
	 */
	@Override
	public void getLaHei(final String customerId,final String owerId,final String type, final CallbackListener listener) {

		// Posts customerId, owerId as blackListId and type as operate. Reply handling matches
		// getTongGuo step for step. Every failure after the null check uses this method's own
		// failure message instead of the one getTongGuo uses.
		final String url = "account/updateBlackList.json";

		final RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		params.put("blackListId", owerId);
		params.put("operate", type);

		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, "getLaHei onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse =" + errorResponse );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				Log.i(TAG, "getLaHei onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response =" + response );


				//토큰 확인
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					return;
				}

				//에러확인
				if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					return;
				}else{
					if(!response.has("respStatus")){
						listener.onError("\u62c9\u9ed1\u5931\u8d25");
						return;
					}
				}

				try {

					JSONObject object = response.getJSONObject("respStatus");
					if (object == null || !object.has("code")) {
						listener.onError("\u62c9\u9ed1\u5931\u8d25");
						return;
					}
					int retCode = object.getInt("code");

					switch (retCode){
						case 100:
							//리스폰스조사
							int result = response.getInt("result");
							if (result == 0) {
								listener.onError("\u62c9\u9ed1\u5931\u8d25");
							}else{
								listener.onCallback(result);
							}
							break;
						default:
							listener.onError("\u62c9\u9ed1\u5931\u8d25");
							break;
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "getLaHei JSONException" + e);
					listener.onError("\u62c9\u9ed1\u5931\u8d25");
				}


			}
		});
	}

	/**
	 * 게시물 위치 저장
	 * @param userId
	 * @param posterId
	 * @param location
	 * @param listener
	 */
	@Override
	public void setPosition(final String userId, final String posterId,final String location,final CallbackListener listener) {
		
		// Only userId, posterId and listener are checked; location is not. When any of the three
		// is null, the method returns without sending a request or calling the listener, so the
		// caller hears nothing at all.
		if (userId != null && posterId != null && listener != null) {

			// HttpClientDS.post returns its JSONObject directly, so it runs in doInBackground, off
			// the main thread. onPostExecute then receives that object on the main thread and is
			// the only place the listener is called.
			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {

					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

					paramsList.add(new BasicNameValuePair("pid", posterId));
					paramsList.add(new BasicNameValuePair("customerId", userId));
					paramsList.add(new BasicNameValuePair("position", location));

					// The token pair is added only when user info exists and holds a token;
					// otherwise the request goes without one. The uid pair that follows comes from
					// the field set at construction.
					if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
						String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
						paramsList.add(new BasicNameValuePair("token", token));
					}
					paramsList.add(new BasicNameValuePair("uid", uid));

	                // The full URL is written out here and does not depend on the base that
	                // AsyncHttpClientUtils uses for the relative paths.
	                JSONObject result = HttpClientDS.post(paramsList,
	                        "http://www.app-host.example:8080/xmen-server/android/addPublishAddress.action");
	                return result; 
				}
				
				 @Override  
		         protected void onPostExecute(JSONObject result) {  
		             // Checked before the null test, using isTokenError rather than the
		             // isTokenValid used by the AsyncHttpClientUtils methods. A true result sends
		             // the listener its own message and skips the rest.
		             if (LoginInfoManage.getInstance().isTokenError(result)) {
							listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
							return;
			         }
		             // Any non-null object with at least one key goes to onCallback whole, without
		             // any status field being read. A null reply or an empty {} (length 0) gets
		             // the network message instead.
		             if (result != null && result.length() > 0 && listener != null) {
		            	 listener.onCallback(result);
		             } else {
		            	 listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					 }
		             
				 }
			}.execute();

		}
	}

	/**
	 * 게시물 신고
	 * @param userId
	 * @param posterId
	 * @param listener
	 */
	@Override
	public void setYuBao(final String userId, final String posterId, final CallbackListener listener) {
		// Sends the post and user ids with reportType fixed at 1. Reply handling matches
		// getTongGuo, using this method's own failure message.
		final String url = "poster/reportPoster.json";

		final RequestParams params = new RequestParams();
		params.put("posterId", posterId);
		params.put("customerId", userId);
		params.put("reportType", 1);

		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, "setYuBao onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse =" + errorResponse );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				Log.i(TAG, "setYuBao onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response =" + response );


				//토큰 확인
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					return;
				}

				//에러확인
				if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					return;
				}else{
					if(!response.has("respStatus")){
						listener.onError("\u4e3e\u62a5\u5931\u8d25");
						return;
					}
				}

				try {

					JSONObject object = response.getJSONObject("respStatus");
					if (object == null || !object.has("code")) {
						listener.onError("\u4e3e\u62a5\u5931\u8d25");
						return;
					}
					int retCode = object.getInt("code");

					switch (retCode){
						case 100:
							//리스폰스조사
							int result = response.getInt("result");
							if (result == 0) {
								listener.onError("\u4e3e\u62a5\u5931\u8d25");
							}else{
								listener.onCallback(result);
							}
							break;
						default:
							listener.onError("\u4e3e\u62a5\u5931\u8d25");
							break;
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "setYuBao JSONException" + e);
					listener.onError("\u4e3e\u62a5\u5931\u8d25");
				}


			}
		});
	}

	/**
	 * 사용자 관리 (계정동결)
	 * @param userId 관리자id
	 * @param customerId 대상 사용자id
	 * @param type
	 * @param listener
	 */
	@Override
	public void setDongJie(final String userId,final String customerId,final String type, final CallbackListener listener) {
		// userId is sent as managerId and customerId as the target user; type is passed through
		// unchanged. The reply chain and the failure message are the same as in getTongGuo.
		final String url = "manager/manageUser.json";

		final RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		params.put("managerId", userId);
		params.put("type", type);

		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, "setDongJie onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse =" + errorResponse );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				Log.i(TAG, "setDongJie onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response =" + response );


				//토큰 확인
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					return;
				}

				//에러확인
				if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					return;
				}else{
					if(!response.has("respStatus")){
						listener.onError("\u64cd\u4f5c\u5931\u8d25");
						return;
					}
				}

				try {

					JSONObject object = response.getJSONObject("respStatus");
					if (object == null || !object.has("code")) {
						listener.onError("\u64cd\u4f5c\u5931\u8d25");
						return;
					}
					int retCode = object.getInt("code");

					switch (retCode){
						case 100:
							//리스폰스조사
							int result = response.getInt("result");
							if (result == 0) {
								listener.onError("\u64cd\u4f5c\u5931\u8d25");
							}else{
								listener.onCallback(result);
							}
							break;
						default:
							listener.onError("\u64cd\u4f5c\u5931\u8d25");
							break;
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "report JSONException" + e);
					listener.onError("\u64cd\u4f5c\u5931\u8d25");
				}


			}
		});
	}

	/**
	 * 핫스팟 조회
	 * @param userId
	 * @param listener
	 */
	@Override
	public void hotSplit(final String userId, final CallbackListener listener) {

		// Only listener is checked, so a null userId still goes into the pair list. With a null
		// listener the method does nothing.
		if (listener != null) {

			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... arg0) {

					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

					paramsList.add(new BasicNameValuePair("customerId", userId));

					if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
						String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
						paramsList.add(new BasicNameValuePair("token", token));
					}
					paramsList.add(new BasicNameValuePair("uid", uid));

	                // Token and uid handling and the reply rules in onPostExecute are the same as
	                // in setPosition; only the single customerId parameter and the URL differ.
	                JSONObject result = HttpClientDS.post(paramsList,
	                        "http://www.app-host.example:8080/xmen-server/android/hotSpot.action");
	                return result; 
				}
				
				 @Override  
		         protected void onPostExecute(JSONObject result) {  
		             if (LoginInfoManage.getInstance().isTokenError(result)) {
							listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
							return;
			         }
		             if (result != null && result.length() > 0 && listener != null) {
		            	 listener.onCallback(result);
		             } else {
		            	 listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					 }
		             
				 }
			}.execute();

		}
	}

	/**
	 * 신고 심사
	 * @param userId 관리자id
	 * @param posterId 게시물아이디
	 * @param type 심사유형
	 * @param listener
	 */
	@Override
	public void report(final String userId,final String posterId,final String type, final CallbackListener listener) {
		// Uses the same three parameter names as getTongGuo, with userId sent as managerId. Only
		// the path differs; reply handling and the failure message match getTongGuo.
		final String url = "manager/checkReport.json";

		final RequestParams params = new RequestParams();
		params.put("posterId", posterId);
		params.put("managerId", userId);
		params.put("checkType", type);

		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				Log.i(TAG, "report onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse =" + errorResponse );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				Log.i(TAG, "report onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response =" + response );


				//토큰 확인
				if(LoginInfoManage.getInstance().isTokenValid(response)){
					listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
					return;
				}

				//에러확인
				if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					return;
				}else{
					if(!response.has("respStatus")){
						listener.onError("\u64cd\u4f5c\u5931\u8d25");
						return;
					}
				}

				try {

					JSONObject object = response.getJSONObject("respStatus");
					if (object == null || !object.has("code")) {
						listener.onError("\u64cd\u4f5c\u5931\u8d25");
						return;
					}
					int retCode = object.getInt("code");

					switch (retCode){
						case 100:
							//리스폰스조사
							int result = response.getInt("result");
							if (result == 0) {
								listener.onError("\u64cd\u4f5c\u5931\u8d25");
							}else{
								listener.onCallback(result);
							}
							break;
						default:
							listener.onError("\u64cd\u4f5c\u5931\u8d25");
							break;
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "report JSONException" + e);
					listener.onError("\u64cd\u4f5c\u5931\u8d25");
				}


			}
		});
	}

}
