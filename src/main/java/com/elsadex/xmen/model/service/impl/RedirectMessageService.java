/*
 * Tells the server that a customer has shared a post and reports the outcome through a
 * CallbackListener. The request is posted through AsyncHttpClientUtils with a
 * JsonHttpResponseHandler. A success response is then checked in layers: token state, null body,
 * presence of respStatus.code, and finally the result field. Only code 100 with result equal to 1
 * reaches onCallback. Every other path, including a JSONException at any step, ends in a single
 * onError call.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;

import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IRedirectMessageService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectMessageService implements IRedirectMessageService {

    private Context context = LoginInfoManage.getInstance().getContext();
    private String uid = LoginInfoManage.getInstance().getUid(context);
    private static final String TAG = "RedirectMessageService";


    //设置转发的状态
    @Override
    public void setRedireMessage(String position, final String postId, final String customerId, final CallbackListener listener) {
        String url = "poster/updatePosterShareInfo.json";
        // Declared final so the anonymous handler can show the sent parameters in its log lines.
        final RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("pid", postId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any transport or HTTP error becomes the generic connection-error message; the
                // status code and error body are only logged.
                listener.onError("网络连接异常");
                Log.i(TAG, " setRedireMessage onFailure  statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, " setRedireMessage onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // When isTokenValid returns true, the caller is asked to log in again. This check
                // runs before the null test, so it also sees a null response.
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

                                            // Under code 100, result must be exactly 1; 0 or any
                                            // other number is reported as a failed share-state
                                            // update, and a missing result throws into the catch
                                            // below.
                                            int result = response.getInt("result");
                                            if (result == 1) {
                                                // The listener receives the integer 1 itself, not
                                                // the response object.
                                                listener.onCallback(result);
                                            } else {
                                                listener.onError("转发状态跟新失败");
                                            }
                                        }
                                        break;
                                        // Any code other than 100 gets the same failure message as
                                        // a malformed body, so callers cannot tell these cases
                                        // apart.
                                        default:
                                            listener.onError("转发状态跟新失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("转发状态跟新失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "setRedireMessage JSONException" + e);
                                listener.onError("转发状态跟新失败");
                            }

                        } else {
                            listener.onError("转发状态跟新失败");
                        }
                    }


                }
            }
        });

    }
}
