/*
 * Uses AsyncHttpClientUtils for two requests: right posts an action with a caller-given type for a
 * customer and a post, and getRightInfo asks for the like information of that pair. Both handlers
 * parse the response the same way: token check, null check, respStatus.code must be 100, then the
 * rightDTO object is converted by the shared Gson instance into a RightInfo passed to onCallback.
 * The two differ in URL, sent parameters and error text. Every path reaches the listener once,
 * through either onCallback or onError.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;

import com.elsadex.xmen.common.entity.RightInfo;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IRightService;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RightService implements IRightService {

    private Context context = LoginInfoManage.getInstance().getContext();
    private String uid = LoginInfoManage.getInstance().getUid(context);
    /**
     * Shared by both handlers to map rightDTO onto RightInfo fields by name.
     */
    private Gson gson = new Gson();
    private String token;


    private static final String TYPE = "get";
    private static final String SEND_ID = "postId";
    private static final String SEND_TYPE = "type";


    private static final String TAG = "RightService";

    private static final String GET_POSTID = "postId";
    private static final String GET_USERID = "customerId";
    private static final String GET_ISRIGHTID = "isrighted";
    private static final String GET_NUMBER = "number";
    private static final String RETURN_STATUS = "status";

    private static final String GET_RIGHTINFO = "rightInfo";


    private static final String CALLBACK_SUCCESS = "喜欢成功";


    @Override
    public void right(String postId, String type, String userId, final CallbackListener listener) {
        String url = "poster/right.json";
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("type", type);
        // The post id is sent as posterId, not as the pid key used by the share requests.
        params.put("posterId", postId);
        // Final copy so the handler's log lines can show what was sent.
        final RequestParams finalParams = params;
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A transport or HTTP failure gives the connection-error message whatever the
                // status code.
                listener.onError("网络连接异常");
                Log.i(TAG, " right onFailure statusCode = " + statusCode + " params = " + finalParams + " errorResponse" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "right onSuccess statusCode = " + statusCode + " params = " + finalParams + " response = " + response);
                // A true result from isTokenValid is treated as an expired login and stops all
                // parsing. The check runs before the null test.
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
                                            // get throws JSONException when rightDTO is absent,
                                            // and the catch turns that into the generic failure
                                            // message.
                                            Object object = response.get("rightDTO");
                                            // JSON null arrives as JSONObject.NULL, which org.json
                                            // makes equal to null, and the literal string "null"
                                            // is excluded too. For example, both {"rightDTO":null}
                                            // and {"rightDTO":"null"} end in onError rather than
                                            // reaching Gson.
                                            if (object != null && !object.equals(null) && !object.equals("null")) {
                                                // getJSONObject still throws if rightDTO is some
                                                // other non-object value such as a number, and that
                                                // lands in the catch.
                                                JSONObject jsonObject = response.getJSONObject("rightDTO");
                                                // The JSON goes through a string because Gson parses
                                                // text, not org.json objects; fields absent from
                                                // rightDTO are left unset by Gson.
                                                RightInfo rightInfo = gson.fromJson(jsonObject.toString(), RightInfo.class);
                                                listener.onCallback(rightInfo);
                                            } else {
                                                listener.onError("操作失败");
                                            }
                                        }
                                        break;
                                        default:
                                            // Every code other than 100 gives the same generic
                                            // failure, so callers cannot tell server codes apart.
                                            listener.onError("操作失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("操作失败");
                                }
                            } catch (JSONException e) {
                                // Any JSONException along the way, from a missing code to a
                                // malformed rightDTO, becomes the same failure message.
                                e.printStackTrace();
                                Log.e(TAG, "right JSONException" + e);
                                listener.onError("操作失败");
                            }
                        } else {
                            listener.onError("操作失败");
                        }
                    }


                }
            }
        });

    }

    @Override
    public void getRightInfo(String postId, String userId, int type, final CallbackListener listener) {
        String url = "poster/getRightInfo.json";
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("posterId", postId);
        final RequestParams finalParams = params;
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG, " getRightInfo onFailure statusCode = " + statusCode + " params = " + finalParams + " errorResponse" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "getRightInfo onSuccess statusCode = " + statusCode + " params = " + finalParams + " response = " + response);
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
                                            // As in right, a rightDTO of JSON null or the string
                                            // "null" counts as no like information and is reported
                                            // as a failure, not as an empty RightInfo.
                                            Object object = response.get("rightDTO");
                                            if (object != null && !object.equals(null) && !object.equals("null")) {
                                                JSONObject jsonObject = response.getJSONObject("rightDTO");
                                                RightInfo rightInfo = gson.fromJson(jsonObject.toString(), RightInfo.class);
                                                listener.onCallback(rightInfo);
                                            } else {
                                                listener.onError("喜欢信息获取失败");
                                            }
                                        }
                                        break;
                                        default:
                                            listener.onError("喜欢信息获取失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("喜欢信息获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "getRightInfo JSONException" + e);
                                listener.onError("喜欢信息获取失败");
                            }
                        } else {
                            listener.onError("喜欢信息获取失败");
                        }
                    }


                }
            }
        });

    }


}
