/*
 * Logs in either with phone number and password or with a weixinNo identifier, and forwards the
 * server's JSON reply, or a network-error message, through the CallbackListener. The password
 * login goes through the AsyncHttpClientUtils wrapper with a JsonHttpResponseHandler. The weixinNo
 * login uses an AsyncTask that posts with HttpClientDS. The uid field, read from LoginInfoManage
 * at construction, is sent only with the weixinNo login.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ILoginService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginService implements ILoginService {
	protected static final String TAG = "LoginService";

	 private Context context = LoginInfoManage.getInstance().getContext();
	    private String uid = LoginInfoManage.getInstance().getUid(context);

	@Override
	public void login(String position, String phoneNumber, String password,
			final CallbackListener listener) {

		// This is a relative path for AsyncHttpClientUtils to resolve. No uid or token is attached
		// to this request.
		String url = "account/loginInfo.json";
		RequestParams params = new RequestParams();
		params.put("telephone", phoneNumber);
		params.put("password", password);
		params.put("position", position);

		AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "login onFailure statusCode = " + statusCode
						+ " errorResponse = "
						+ errorResponse);
				// Every failure, whatever its status code, is reported as a network error;
				// errorResponse is only logged.
				listener.onError("网络连接异常");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "login onSuccess statusCode = " + statusCode
						+ " response = " + response);

				// A success with no JSON body is still treated as a network error; otherwise the
				// whole reply is forwarded unparsed.
				if (response == null) {
					listener.onError("网络连接异常");
				} else {
					listener.onCallback(response);
				}
			}
		});

	}

	@Override
	public void loginWithWinxin(final String position,final String weixinNo,
			 final CallbackListener listener) {
		new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... arg0) {

				String url = "http://server.example:8080/xmen-server/android/loginInfo.action";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("weixinNo", weixinNo));
				params.add(new BasicNameValuePair("position", position)); //0 为拍摄者  1为供应商
				params.add(new BasicNameValuePair("uid", uid));
				JSONObject object = HttpClientDS.post(params, url);
				return object;

			}

			// There is no token-error check here; a null or empty reply goes to the network-error
			// branch.
			protected void onPostExecute(JSONObject result) {
				if (result != null && result.length() > 0 && listener != null) {

					listener.onCallback(result);
				} else {
					listener.onError("网络连接异常");
				}

			}
		}.execute();
	}
}
