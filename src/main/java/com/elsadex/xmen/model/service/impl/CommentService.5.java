package com.elsadex.xmen.model.service.impl;

import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.service.ICommentService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network operations for orders, logistics, payment passwords and bank cards,
 * each of which posts a request and handles the JSON response through a callback.
 */
public class CommentService implements ICommentService {
    private Gson gson = new Gson();

    /**
     * 提交物流信息
     *
     * @param userId           用户id
     * @param orderNumber      订单编号
     * @param logisticsCompany 物流公司
     * @param logisticsNumber  物流单号
     * @param listener         listener
     */
    @Override
    public void submitLogisticsInfo(String userId, String orderNumber, String logisticsCompany,
                                    String logisticsNumber, final CallbackListener listener) {
        String apiUrl = "order/deliverGoods.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("orderNumber", orderNumber);
        params.put("logisticsCompany", logisticsCompany);
        params.put("logisticsNumber", logisticsNumber);

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "submitLogisticsInfo onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "submitLogisticsInfo onSuccess" + " statusCode = " + statusCode + " params = " + params + " response =" + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("物流信息提交失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("物流信息提交失败");
                        return;
                    }

                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("deliveryResult");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("物流信息提交失败");
                            break;
                        default:
                            listener.onError("物流信息提交失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "submitLogisticsInfo JSONException" + e);
                }
            }
        });
    }

    /**
     * 确认收货
     *
     * @param orderNumbers 订单编号
     * @param payPassword  支付密码
     * @param listener     listener
     */

    @Override
    public void comfrimGetGoods(String orderNumbers, String payPassword, final CallbackListener listener) {
        String apiUrl = "order/confirmReceipt.json";
        final RequestParams params = new RequestParams();
        params.put("orderNo", orderNumbers);
        params.put("payPassword", MD5Util.encode(payPassword));
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map != null && map.containsKey("id"))
        {
            String customerId = "" + map.get("id");
            params.put("customerId", customerId);
        }

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "comfrimGetGoods onFailure" + " statusCode = " + statusCode + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "comfrimGetGoods onSuccess" + " statusCode = " + statusCode + " response =" + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("确认收货失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("确认收货失败");
                        return;
                    }

                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("确认收货失败");
                            break;
                        case 506:
                            listener.onError("用户不存在");
                            break;
                        case 508:
                            listener.onError("支付密码错误");
                            break;
                        default:
                            listener.onError("确认收货失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "comfrimGetGoods JSONException" + e);
                }
            }

        });

    }

    /**
     * 查看物流信息
     *
     * @param logisticsCompany 物流公司
     * @param logisticsNumber  物流单号
     * @param listener         listener
     */

    @Override
    public void viewLogistics(String logisticsCompany, String logisticsNumber, final CallbackListener listener) {
        String apiUrl = "order/getDeliveryTraces.json";
        final RequestParams params = new RequestParams();
        params.put("orderId", logisticsNumber);

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "viewLogistics onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "viewLogistics onSuccess" + " statusCode = " + statusCode + " params = " + params + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("物流信息查询失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("物流信息查询失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            List<PostInfo> list = new ArrayList<PostInfo>();

                            int state = response.getInt("status");
                            PostInfo postInfo = new PostInfo();
                            postInfo.setStatus(state);
                            list.add(postInfo);

                            Object object = response.get("traces");
                            if(object == null || object.equals(null) || object.equals("null"))
                            {
                                listener.onCallback(list);
                                return;
                            }

                            JSONArray jsonArray = response.getJSONArray("traces");
                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                PostInfo postInfos = new PostInfo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String poster = jsonObject.getString("acceptStation");
                                String posterTime = jsonObject.getString("acceptTime");
                                postInfos.setPosterContent(poster);
                                postInfos.setPosterTime(posterTime);
                                list.add(postInfos);
                            }
                            listener.onCallback(list);
                            break;
                        case 6101:
                            listener.onError("订单不存在");
                            break;
                        default:
                            listener.onError("物流信息查询失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "viewLogistics" + "JSONException" + e);
                }
            }
        });
    }

    /**
     * 设置支付密码
     *
     * @param userId    用户id
     * @param password  password
     * @param listener  listener
     */
    @Override
    public void setPayPassword(final String userId, final String password, final CallbackListener listener) {
        String apiUrl = "account/addAccountPayPassword.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("payPassword", MD5Util.encode(password));

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "setPayPassword onFailure" + " statusCode = " + statusCode + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "setPayPassword onSuccess" + " statusCode = " + statusCode + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("支付密码设置失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("支付密码设置失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("支付密码设置失败");
                            break;
                        default:
                            listener.onError("支付密码设置失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "setPayPassword JSONException" + e);
                }
            }
        });

    }

    /**
     * 修改支付密码
     *
     * @param userId      userId
     * @param oldPassword oldPassword
     * @param newPassword newPassword
     * @param listener    listener
     */
    @Override
    public void updatePayPassword(String userId, String oldPassword, String newPassword, final CallbackListener listener) {
        String apiUrl = "account/updateAccountPayPassword.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("newPayPassword", MD5Util.encode(newPassword));
        params.put("oldPayPassword", MD5Util.encode(oldPassword));

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "updatePayPassword onFailure" + " statusCode = " + statusCode + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "updatePayPassword onSuccess" + " statusCode = " + statusCode + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("支付密码修改失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("支付密码修改失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("支付密码修改失败");
                            break;
                        default:
                            listener.onError("支付密码修改失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "updatePayPassword JSONException" + e);
                }
            }
        });
    }

    /**
     * 拒绝交易
     *
     * @param orderNumber 订单编号
     * @param listener    listener
     */
    @Override
    public void cancleTrans(String orderNumber, final CallbackListener listener) {
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        String apiUrl = "order/rejectOrder.json";
        final RequestParams params = new RequestParams();
        params.put("orderNo", orderNumber);

        if(map != null)
        {
            String customerId = "" + map.get("id");
            params.put("customerId", customerId);
        }

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "cancleTrans onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "cancleTrans onSuccess" + " statusCode = " + statusCode + " params = " + params + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("操作失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("操作失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("操作失败");
                            break;
                        default:
                            listener.onError("操作失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "cancleTrans JSONException" + e);
                }
            }
        });
    }

    /**
     * 获取银行账号
     *
     * @param userId    userId
     * @param listener  listener
     */
    @Override
    public void obtainBankMessage(String userId, final CallbackListener listener) {
        String apiUrl = "pay/getBankAccountList.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "obtainBankMessage onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "obtainBankMessage onSuccess" + " statusCode = " + statusCode + " params = " + params + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("银行卡信息获取失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("银行卡信息获取失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            List<BandCardInfoBean> list = new ArrayList<BandCardInfoBean>();
                            Object object = response.get("bankAccountDTOs");
                            if (object == null || object.equals(null) || object.equals("null")) {
                                listener.onCallback(list);
                                return;
                            }
                            JSONArray jsonArray = response.getJSONArray("bankAccountDTOs");
                            List<BandCardInfoBean> allCards = gson.fromJson(jsonArray.toString(), new TypeToken<List<BandCardInfoBean>>() {
                            }.getType());
                            // keep only cards that are not marked as deleted
                            List<BandCardInfoBean> listBand = new ArrayList<BandCardInfoBean>();
                            int countNum = allCards.size();
                            for (int i = 0; i < countNum; i++) {
                                int isDelete = allCards.get(i).getIsDelete();
                                if (isDelete == 0) {
                                    listBand.add(allCards.get(i));
                                }
                            }

                            listener.onCallback(listBand);
                            break;
                        default:
                            listener.onError("银行卡信息获取失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "obtainBankMessage JSONException" + e);
                }
            }
        });
    }
}
