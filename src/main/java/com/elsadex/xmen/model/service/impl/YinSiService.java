/*
 * Fetches two account lists from the server and submits one account change, handing every result
 * back through a CallbackListener. getHeiMingDan and getDongJieList post form parameters through
 * AsyncHttpClientUtils and parse the reply the same way: first a session check, then
 * respStatus.code, where 100 means success and the accountInfoDTOs array is mapped to GoodsBean
 * objects by the shared Gson. JiaHeiMingDan instead runs a blocking HttpClientDS post inside an
 * AsyncTask and hands back the raw JSON object. The uid read at construction and the token read on
 * each call are sent only by JiaHeiMingDan.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IYinSiService;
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

public class YinSiService implements IYinSiService {
    protected static final String TAG = "YinSiService";
    private Context context;
    /**
     * Read once in the constructor, so every JiaHeiMingDan request from this instance sends the
     * uid that was current when the service was built.
     */
    private String uid;
    /**
     * Overwritten by each JiaHeiMingDan call when stored user info exists; if getUserInfo returns
     * null, the token from an earlier call is sent, or null if there was none.
     */
    private String token;
    /**
     * Shared by both list parsers to turn the accountInfoDTOs array into List<GoodsBean>.
     */
    Gson gson;
    public YinSiService() {
        // The context from LoginInfoManage is used here only to look up the uid.
        context = LoginInfoManage.getInstance().getContext();
        uid = LoginInfoManage.getInstance().getUid(context);
        gson = new Gson();
    }

    @Override
    public void getHeiMingDan(int userId, String type, final CallbackListener listener) {
        String url = "account/getBlackList.json";
        RequestParams params = new RequestParams();
        params.put("customerId", userId);

        // The handler runs after the request completes. listener is dereferenced without a null
        // check in every branch, so callers must supply one.
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The listener gets the generic network-error message before the failure is
                // logged.
                listener.onError("网络连接异常");
                Log.i(TAG, "getHeiMingDan " + "onFailure statusCode ="
                        + statusCode + " params = " + String.valueOf(params)
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i(TAG, "getHeiMingDan onSuccess statusCode =" + statusCode
                        + " params = " + String.valueOf(params) + " response = " + response);

                // The session check runs first and receives the raw response, which may be null.
                // When isTokenValid returns true, the caller is told to log in again and nothing
                // is parsed.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else {
                    if (response == null) {
                        listener.onError("网络连接异常");
                    } else {
                        // A reply without respStatus, or with a respStatus that has no code, is
                        // reported as a failed fetch rather than as a network error.
                        if (!response.has("respStatus")) {
                            listener.onError("黑名单列表获取失败");
                        } else {
                            try {
                                JSONObject jsonCode = response
                                        .getJSONObject("respStatus");
                                if (jsonCode != null && jsonCode.has("code")) {
                                    int code = jsonCode.getInt("code");
                                    switch (code) {
                                        // 100 is the only success code. Any other value, for
                                        // example 101, falls to default and gets the fetch-failed
                                        // message.
                                        case 100:
                                            List<GoodsBean> list = new ArrayList<GoodsBean>();
                                            // get throws JSONException when accountInfoDTOs is
                                            // absent, and the catch below reports that as a fetch
                                            // failure.
                                            Object object = response
                                                    .get("accountInfoDTOs");
                                            // Covers Java null, org.json's JSONObject.NULL (whose
                                            // equals(null) is true) and the literal string "null".
                                            // In each case the listener gets an empty list, so an
                                            // empty result stays distinct from an error.
                                            if (object == null
                                                    || object.equals(null)
                                                    || object.equals("null")) {
                                                listener.onCallback(list);
                                            } else {
                                                JSONArray jsonArray = response.getJSONArray("accountInfoDTOs");
                                                // The TypeToken keeps the element type at runtime;
                                                // without it Gson would build maps instead of
                                                // GoodsBean objects.
                                                list = gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>() {
                                                }.getType());
                                                int size = list.size();
                                                // Every parsed item is reset to isTop 0 before
                                                // delivery, whatever the server sent.
                                                for (int i = 0; i < size; i++) {
                                                    list.get(i).setIsTop(0);
                                                }
                                                listener.onCallback(list);
                                            }
                                            break;
                                        default:
                                            listener.onError("黑名单列表获取失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("黑名单列表获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "getHeiMingDan JSONException" + e);
                                listener.onError("黑名单列表获取失败");
                            }
                        }
                    }
                }


            }

        });
    }

    @Override
    public void JiaHeiMingDan(final int userId, final int customerId, final String type, final CallbackListener listener) {

        // Returns silently, with no callback, when type or listener is null.
        if (type == null || listener == null) {
            return;
        }
        // token is refreshed on the calling thread before the background task reads it.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            token = map.get("token").toString();
        }
        // doInBackground runs the blocking post off the UI thread; onPostExecute then delivers the
        // result on the UI thread. The task reads the final parameters and the uid and token
        // fields.
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... params) {
                String url = "http://www.shop-server.example:8080/app-server/android/blackListSetTing.action";
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                // The userId argument is sent as customerId, and the customerId argument is sent
                // as ownerId.
                list.add(new BasicNameValuePair("customerId", "" + userId));
                list.add(new BasicNameValuePair("type", type));
                list.add(new BasicNameValuePair("token", token));
                list.add(new BasicNameValuePair("ownerId", "" + customerId));
                list.add(new BasicNameValuePair("uid", uid));
                JSONObject response = HttpClientDS.post(list, url);

                return response;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                // This call checks isTokenError, not isTokenValid as the list calls do. A token
                // error takes precedence over any other content in the reply.
                if (LoginInfoManage.getInstance().isTokenError(response)) {
                    listener.onError("请重新登录");
                }else {
                    // length counts keys, so {} is treated like null and reported as a network
                    // error. Any object with at least one key is passed through unparsed, and the
                    // caller must read the server status itself.
                    if (response != null && response.length() > 0) {
                        if (listener != null) {
                            listener.onCallback(response);
                        }
                    } else {
                        listener.onError("网络连接异常");
                    }
                }


            }
        }.execute();

    }

    @Override
    public void getDongJieList(int size, int index, String pid, final CallbackListener listener) {
        // Paged request: index and size select the page, and pid is sent as managerId.
        String url = "manager/getFrozenCustomerList.json";
        RequestParams params = new RequestParams();
        params.put("index", index);
        params.put("size", size);
        params.put("managerId", pid);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG, "getDongJieList " + "onFailure statusCode ="
                        + statusCode + " params = " + String.valueOf(params)
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i(TAG, "getDongJieList onSuccess statusCode =" + statusCode
                        + " params = " + String.valueOf(params) + " response = " + response);

                // Reply handling matches getHeiMingDan step for step and differs only in its
                // failure message.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else {
                    if (response == null) {
                        listener.onError("网络连接异常");
                    } else {
                        if (!response.has("respStatus")) {
                            listener.onError("冻结列表获取失败");
                        } else {
                            try {
                                JSONObject jsonCode = response
                                        .getJSONObject("respStatus");
                                if (jsonCode != null && jsonCode.has("code")) {
                                    int code = jsonCode.getInt("code");
                                    switch (code) {
                                        case 100:
                                            List<GoodsBean> list = new ArrayList<GoodsBean>();
                                            Object object = response
                                                    .get("accountInfoDTOs");
                                            if (object == null
                                                    || object.equals(null)
                                                    || object.equals("null")) {
                                                listener.onCallback(list);
                                            } else {
                                                JSONArray jsonArray = response.getJSONArray("accountInfoDTOs");
                                                list = gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>() {
                                                }.getType());
                                                // This size is the number of parsed items. Inside
                                                // onSuccess it shadows the page-size parameter.
                                                int size = list.size();
                                                for (int i = 0; i < size; i++) {
                                                    list.get(i).setIsTop(0);
                                                }
                                                listener.onCallback(list);
                                            }
                                            break;
                                        default:
                                            listener.onError("冻结列表获取失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("冻结列表获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "getDongJieList JSONException" + e);
                                listener.onError("冻结列表获取失败");
                            }
                        }
                    }
                }


            }

        });
    }

}
