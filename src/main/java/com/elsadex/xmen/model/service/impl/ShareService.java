/*
 * Fetches the share count of a post and passes it to a CallbackListener as a string. The request
 * goes through AsyncHttpClientUtils with a JsonHttpResponseHandler. A failure callback yields the
 * connection-error text. A success response passes a token check, a null check and respStatus.code
 * before the count is read. Only code 100 with a readable count reaches onCallback.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;

import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IShareService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取转发数的server
 */
public class ShareService implements IShareService {
    private Context context = LoginInfoManage.getInstance().getContext();
    private String uid = LoginInfoManage.getInstance().getUid(context);
    private String token;


    private static final String TYEP = "get";
    private static final String SEND_ID = "postId";
    private static final String SEND_TYPE = "type";

    private static final String TAG = "ShareService";

    private static final String GET_POSTID = "postId";

    private static final String GET_SHARENUMBER = "number";
    private static final String GET_SHARE = "shareInfo";

    @Override
    public void getShareInfo(String postId, String customerId, final CallbackListener listener) {
        String url = "poster/getPosterShareCount.json";
        RequestParams params = new RequestParams();
        // The customer id is sent under the lowercase key customerid, unlike the customerId key
        // used by the like and redirect requests.
        params.put("pid", postId);
        params.put("customerid", customerId);
        final RequestParams finalParams = params;
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {//自动解析
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The status and error body are logged only after the listener is notified, so a
                // listener that throws skips this log line.
                listener.onError("网络连接异常");
                Log.i(TAG, " getShareInfo onFailure statusCode = " + statusCode + " params = " + finalParams + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, " getShareInfo onSuccess statusCode = " + statusCode + " params = " + finalParams + " response = " + response);
                // A true isTokenValid result asks for a new login before any parsing, including
                // for a null response.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else {
                    if (response == null) {
                        listener.onError("网络连接异常");
                    } else {
                        if (response.has("respStatus")) {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if (jsonCode != null && jsonCode.has("code")) {
                                    int code = jsonCode.getInt("code");
                                    switch (code) {
                                        case 100: {//成功
                                            // Android's getString turns a numeric count into text,
                                            // so {"count":12} is delivered as "12"; a missing
                                            // count throws and ends in the share-count failure
                                            // message.
                                            String count = response.getString("count");
                                            listener.onCallback(count);
                                        }
                                        break;
                                        default:
                                            // Any code other than 100 reports the share-count
                                            // failure text.
                                            listener.onError("转发数获取失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("转发数获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse failures here are logged at info level, where the other
                                // services log them at error level, and are then reported to the
                                // listener.
                                Log.i(TAG, "getShareInfo JSONException" + e);
                                listener.onError("转发数获取失败");
                            }
                        } else {
                            listener.onError("转发数获取失败");
                        }
                    }
                }
            }
        });
    }


}
