package com.elsadex.xmen.model.service.impl;

import android.os.AsyncTask;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ICommentService;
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

public class CommentService implements ICommentService {

    private String token;
    private String uid = LoginInfoManage.getInstance().getUid(context);
    private Gson gson = new Gson();

    @Override
    public void getAddressAndNumber(final String customerId, final String postId, final CallbackListener listener) {
        if (customerId == null || postId == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                listener.onCallback(result);
                            }
                            break;
                            case 1: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","JSONException getAddressAndNumber onPostExecute :"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", customerId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/receiveOrder.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：getAddressAndNumber "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    @Override
    public void finishOrder(final String customerId, final String postId, final String commentOwnerId, final String price, final String address, final CallbackListener listener) {
        if (customerId == null || postId == null || listener == null ||commentOwnerId == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                listener.onCallback(result);
                            }
                            break;
                            case 1: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","JSONException getAddressAndNumber onPostExecute :"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", customerId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("price",price ));
                paramsList.add(new BasicNameValuePair("address", address));
                paramsList.add(new BasicNameValuePair("commentOwnerId", commentOwnerId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/confirmOrder.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：finishOrder "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }


    @Override
    public void getOrderMessage(final String customerId, final String postId, final CallbackListener listener) {
        if (customerId == null || postId == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                PostInfo info = new PostInfo();
                                JSONObject receiveOrderJson = result.getJSONObject("receiveOrder");
                                String username = receiveOrderJson.getString("username");
                                info.setOrderUserName(username);
                                String address = receiveOrderJson.getString("address");
                                info.setOrderAddress(address);
                                if (receiveOrderJson.has("customerId")){
                                    int orderPersonId = receiveOrderJson.getInt("customerId");
                                    info.setOrderPersonId(orderPersonId);
                                }
                                if (receiveOrderJson.has("orderId")){
                                    String orderId = receiveOrderJson.getString("orderId");
                                    info.setOrderId(orderId);
                                }
                                if (receiveOrderJson.has("mobile")){
                                    String mobile = receiveOrderJson.getString("mobile");
                                    info.setOrderPhone(mobile);
                                }
                                if (receiveOrderJson.has("account")){
                                    String account = receiveOrderJson.getString("account");
                                    info.setAccount(account);
                                }
                                listener.onCallback(info);
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","JSONException getOrderMessage status:"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", customerId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/receiveOrderInfo.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：getOrderMessage "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    @Override
    public void orderStatus(final String id, final String type, final CallbackListener listener) {
        if (id == null || type == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                listener.onCallback(result);
                            }
                            break;
                            case 1: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","JSONException getAddressAndNumber onPostExecute :"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("commentId", id));
                paramsList.add(new BasicNameValuePair("type", type));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/operationOrder.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：orderStatus "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    @Override
    public void getContactSelect(String customerId, String pid, int startIndex, int endIndex,
                                 final CallbackListener listener) {
        String url = "account/getAllFansAndFocus.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("index", startIndex);
        params.put("size", endIndex);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "getContactSelect onError statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getContactSelect onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("列表获取失败");
                } else {
                    try {
                        JSONObject respStatus = response.getJSONObject("respStatus");
                        if (respStatus == null || !respStatus.has("code")) {
                            listener.onError("列表获取失败");
                            return;
                        }
                        int code = respStatus.getInt("code");
                        switch (code) {
                            case 100://获取成功
                                List<GoodsBean> infoList = new ArrayList<GoodsBean>();
                                Object subNewslist = response.get("contactAcountInfos");
                                if (subNewslist == null || subNewslist.equals(null) || subNewslist.equals("null")) {
                                    listener.onCallback(infoList);
                                    return;
                                }
                                JSONArray newslist = response.getJSONArray("contactAcountInfos");
                                infoList = gson.fromJson(newslist.toString(),
                                        new TypeToken<List<GoodsBean>>() {
                                        }.getType());
                                listener.onCallback(infoList);
                                break;
                            default:
                                listener.onError("列表获取失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getContactSelect JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    public void getUserInfo(final String userId, final CallbackListener listener) {
        if (userId == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                JSONObject returnCustomerJson = result.getJSONObject("returnCustomer");
                                int id = returnCustomerJson.getInt("id");
                                String username = returnCustomerJson.getString("username");
                                String headerPath = returnCustomerJson.getString("headerPath");
                                PostInfo info = new PostInfo();
                                info.setCustomerId(id);
                                info.setUserName(username);
                                info.setHeaderPath(headerPath);
                                listener.onCallback(info);
                            }
                             break;
                            default: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","getUserInfo JSONException:"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("id", userId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/findCustomerById.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：getUserInfo"+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    @Override
    public void addShoppingCart(String buyerId, String sellerId, String posterId, int detailId,
                                int count, final CallbackListener listener) {
        String url = "order/addGoodToShopcart.json";
        final RequestParams params = new RequestParams();
        params.put("sellerId", sellerId);
        params.put("posterId", posterId);
        params.put("buyerId", buyerId);
        params.put("detailId", detailId);
        params.put("count", count);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "addShoppingCart onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "addShoppingCart onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        JSONObject respStatus = response.getJSONObject("respStatus");
                        if (respStatus == null || !respStatus.has("code")) {
                            listener.onError("网络连接异常");
                            return;
                        }
                        int code = respStatus.getInt("code");
                        switch (code) {
                            case 100:
                                int result = response.getInt("result");

                                if (result == 1) {
                                    String count = response.getString("count");
                                    listener.onCallback(count);
                                } else {//添加失败
                                    listener.onError("添加失败");
                                }
                                break;
                            default:
                                listener.onError("添加失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "addShoppingCart JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    public void getShoppingCartCount(final String customerId, final CallbackListener listener) {
        String url = "order/getCountAtShopcart.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", customerId);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "getShoppingCartCount onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getShoppingCartCount onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        JSONObject respStatus = response.getJSONObject("respStatus");
                        if (respStatus == null || !respStatus.has("code")) {
                            listener.onError("网络连接异常");
                            return;
                        }
                        int code = respStatus.getInt("code");
                        switch (code) {
                            case 100://获取成功
                                String count = response.getString("count");
                                listener.onCallback(count);
                                break;
                            default:
                                listener.onError("购物车数目获取失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getShoppingCartCount JSONException" + e);
                    }
                }
            }
        });
    }
}
