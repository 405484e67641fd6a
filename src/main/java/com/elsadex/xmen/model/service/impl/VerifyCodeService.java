/*
 * Requests a verification code for a mobile number and submits a telephone and password
 * registration, reporting each outcome to a CallbackListener. sendVerifyCode runs an AsyncTask
 * that posts the number and the uid read at construction to a full URL through HttpClientDS, and
 * it accepts the reply only when returnStatus is 0. verifyCode posts through AsyncHttpClientUtils
 * to a relative path and accepts the reply only when respStatus.code is 100; its type argument
 * only chooses between two failure messages. Neither method checks a login token.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IVerifyCodeService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeService implements IVerifyCodeService {

	protected static final String TAG = "VerifyCodeService";

	// 初期化
	private Context context = LoginInfoManage.getInstance().getContext();
	/**
	 * Read once, when the service is constructed, from the LoginInfoManage singleton;
	 * sendVerifyCode sends this stored uid rather than looking it up again.
	 */
	private String uid = LoginInfoManage.getInstance().getUid(context);

	
	// 인증번호 발송
	@Override
	public void sendVerifyCode(final String mobileNumber, final CallbackListener listener) {
		// With a null number or a null listener, nothing is sent and no callback fires.
		if (mobileNumber != null && listener != null) {

			new AsyncTask<String, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(String... params) {

					List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

					paramsList.add(new BasicNameValuePair("mobileNumber",
							mobileNumber));
					paramsList.add(new BasicNameValuePair("uid", uid));

					JSONObject result = HttpClientDS.post(paramsList,
							"http://www.app-host.example:8080/xmen-server/app/send.action");
					return result;
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// Worked cases: {returnStatus:0, ...} goes whole to onCallback.
					// {returnStatus:2} calls onError with the reply's JSON text. A reply without
					// returnStatus makes getInt throw, which also sends the JSON text. A null
					// reply or {} gets the fixed network message.
					if (result != null && result.length() > 0) {
						try {
							int returnStatus = result.getInt("returnStatus");

							if (returnStatus == 0) {
								listener.onCallback(result);
							} else {
								listener.onError(result.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onError(result.toString());
						}
					} else {
						listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					}
				}

			}.execute();

		}
	}

	/******
	 * 핸드폰 번호와 비밀번호로 회원가입 요청
	 *
	 * @param listener
	 */
	@Override
	public void verifyCode(final String mobil,final String password,final int type,final CallbackListener listener) {

		// Only telephone and password are sent; type is never transmitted. A type of 1 selects one
		// failure message, and any other value selects the other.
		final String url = "account/register.json";

		final RequestParams params = new RequestParams();
		params.put("telephone", mobil);
		params.put("password", password);

		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
				// Log here is the project's own com.elsadex.xmen.common.util.Log, not
				// android.util.Log.
				Log.i(TAG, "verifyCode onFailure statusCode = " + statusCode + " errorResponse = " + errorResponse );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				Log.i(TAG, "verifyCode onSuccess statusCode = " + statusCode + " response = " + response );

				//에러확인
				if (response == null) {
					listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
					return;
				}else{
					if(!response.has("respStatus")){
						if (type == 1) {
							listener.onError("\u6ce8\u518c\u5931\u8d25");
						}else{
							listener.onError("\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
						}
						return;
					}
				}

				try {

					JSONObject object = response.getJSONObject("respStatus");
					if (object == null || !object.has("code")) {
						if (type == 1) {
							listener.onError("\u6ce8\u518c\u5931\u8d25");
						}else{
							listener.onError("\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
						}
						return;
					}
					int retCode = object.getInt("code");

					switch (retCode){
						case 100:
							// On success the status code itself is passed on, so the callback
							// receives 100 and no field of the reply.
							listener.onCallback(retCode);
							break;
						default:
							if (type == 1) {
								listener.onError("\u6ce8\u518c\u5931\u8d25");
							}else{
								listener.onError("\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
							}
							break;
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "verifyCode JSONException" + e);
					listener.onError(type == 1 ? "\u6ce8\u518c\u5931\u8d25" : "\u5bc6\u7801\u4fee\u6539\u5931\u8d25");
				}


			}
		});
	}

}
