package com.elsadex.xmen.model.service.impl;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.service.ICommentService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentService implements ICommentService {
    
    @Override
    // 方法描述：发布评论
    //                    param   @orderId：订单Id
    //                            @comment：评论内容
    //                    return ：void
    public void publishComment(String comment, String orderId, final CallbackListener listener) {
        String url = "order/evaluate.json";
        final RequestParams params = new RequestParams();
        params.put("orderItemIds", orderId);
        params.put("messages", comment);
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (null != map && map.containsKey("id")) {
            String id = "" + map.get("id");
            params.put("customerId", id);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "publishComment onFailure statusCode = " + statusCode
                        + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "publishComment onSuccess statusCode = " + statusCode
                        + " params = " + params + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("评价失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("评价失败");
                                    }
                                    break;
                                case 6101:
                                    listener.onError("订单不存在");
                                    break;
                                default:
                                    listener.onError("评价失败");
                            }
                        } else {
                            listener.onError("评价失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "publishComment JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    // 方法描述：绑定银行卡信息
    //                    param   @jsonObject：银行卡对象
    //                    return ：void
    public void addBankCard(JSONObject jsonObject, final CallbackListener listener) {
        String url = "pay/addBankAccount.json";
        final RequestParams params = new RequestParams();
        params.put("data", jsonObject);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "addBankCard onFailure statusCode = " + statusCode
                        + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "addBankCard onSuccess statusCode = " + statusCode
                        + " params = " + params + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("银行卡添加失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("银行卡添加失败");
                                    }
                                    break;
                                default:
                                    listener.onError("银行卡添加失败");
                            }
                        } else {
                            listener.onError("银行卡添加失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "addBankCard JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    // 方法描述：提现接口
    //                    param   @userId：用户Id
    //                            @price：提现金额
    //                            @bankId：银行卡Id
    //                            @payPassword: 支付密码
    //                    return ：void
    public void withdraws(String userId, String price, int bankId,
                          String payPassword, final CallbackListener listener) {
        String url = "pay/withdrawals.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("bankAccountId", bankId);
        params.put("payPassword", MD5Util.encode(payPassword));
        params.put("withdrawalsAmount", price);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                // params hold the hashed pay password and are not logged
                Log.i("CommentService", "withdraws onFailure statusCode = " + statusCode
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "withdraws onSuccess statusCode = " + statusCode
                        + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("提现失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("提现失败");
                                    }
                                    break;
                                case 506:
                                    listener.onError("用户不存在");
                                    break;
                                case 4101:
                                    listener.onError("密码错误");
                                    break;
                                case 4106:
                                    listener.onError("密码为空");
                                    break;
                                case 6204:
                                    listener.onError("卡号不存在");
                                    break;
                                case 6205:
                                    listener.onError("卡号所属这不对");
                                    break;
                                case 6206:
                                    listener.onError("余额不足");
                                    break;
                                default:
                                    listener.onError("提现失败");
                            }
                        } else {
                            listener.onError("提现失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "withdraws JSONException" + e);
                    }
                }
            }
        });
    }

    // 方法描述：删除银行卡信息
    //                    param   @userId：用户Id
    //                            @bankId：银行卡Id
    //                    return ：void
    @Override
    public void removeBankCard(String userId, String bankId, final CallbackListener listener) {
        String url = "pay/deleteBankAccount.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("bankAccountId", bankId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "removeBankCard onFailure statusCode = " + statusCode
                        + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "removeBankCard onSuccess statusCode = " + statusCode
                        + " params = " + params + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("银行卡删除失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("银行卡删除失败");
                                    }
                                    break;
                                default:
                                    listener.onError("银行卡删除失败");
                            }
                        } else {
                            listener.onError("银行卡删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "removeBankCard JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    // 方法描述：获取订单流水号
    //                    param   @couponsNumber：优惠券
    //        				     @count:宝贝数量
    //        					 @detailId：宝贝详情Id
    //        					 @time：时间
    //                    return ：void
    public void getOrderNumbers(String userId, String posterId, String addressId, String note,
                                String couponsNumber, int count, int detailId, String time,
                                final CallbackListener listener) {
        String url = "order/createOrder.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("posterId", posterId);
        params.put("addressId", addressId);
        params.put("count", count);
        params.put("couponNo", couponsNumber);
        params.put("note", note);
        params.put("detailId", detailId);
        params.put("time", time);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "getOrderNumbers onFailure "
                        + " statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "getOrderNumbers onSuccess "
                        + " statusCode = " + statusCode
                        + " params = " + params
                        + " response = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    listener.onError("请重新登录");
                } else if (null == result) {
                    listener.onError("网络连接异常");
                } else if (!result.has("respStatus")) {
                    listener.onError("订单号获取失败");
                } else {
                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    listener.onCallback(result);
                                    break;
                                default:
                                    listener.onError("订单号获取失败");
                            }
                        } else {
                            listener.onError("订单号获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getOrderNumbers JSONException:" + e);
                    }
                }
            }
        });
    }

    @Override
    // 方法描述：修改订单状态
    //                    param   @userId：用户Id
    //        					 @serialNumber：订单流水号
    //                    return ：void
    public void updateOrderStatus(String userId, String serialNumber,
                                  final CallbackListener listener) {
        String url = "pay/queryUnionPayResult.json";
        final RequestParams params = new RequestParams();
        params.put("serialNo", serialNumber);
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "updateOrderStatus onFailure"
                        + "statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "updateOrderStatus onSuccess"
                        + "statusCode = " + statusCode
                        + " params = " + params
                        + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("支付失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("支付失败");
                                    }
                                    break;
                                case 201:
                                    listener.onError("参数错误");
                                    break;
                                case 6202:
                                    listener.onError("非法请求");
                                    break;
                                default:
                                    listener.onError("支付失败");
                            }
                        } else {
                            listener.onError("支付失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "updateOrderStatus JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    // 方法描述：查询订单数量
    //                    param   @userId：用户id
    //                    return ：void
    public void orderNumber(String userId, final CallbackListener listener) {
        String url = "order/getPayorderCount.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "orderNumber onFailure"
                        + " statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "orderNumber onSuccess"
                        + " params = " + params
                        + " params = " + params
                        + "response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("订单数目获取失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    try {
                                        JSONObject jsonBuy = response
                                                .getJSONObject("boughts");
                                        JSONObject jsonSell = response
                                                .getJSONObject("solds");
                                        int payNumber = jsonBuy
                                                .getInt("unpaidCnt");
                                        int sendNumber = jsonBuy
                                                .getInt("paidCnt");
                                        int getNumber = jsonBuy
                                                .getInt("shippedCnt");
                                        int assessNumber = jsonBuy
                                                .getInt("completedCnt");
                                        int notPayNumber = jsonSell
                                                .getInt("unpaidCnt");
                                        int notSendNumber = jsonSell
                                                .getInt("paidCnt");
                                        int notGetNumber = jsonSell
                                                .getInt("shippedCnt");
                                        int notAssessNumber = jsonSell
                                                .getInt("completedCnt");
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(payNumber + ";");
                                        buffer.append(sendNumber + ";");
                                        buffer.append(getNumber + ";");
                                        buffer.append(assessNumber + ";");
                                        buffer.append(notPayNumber + ";");
                                        buffer.append(notSendNumber + ";");
                                        buffer.append(notGetNumber + ";");
                                        buffer.append(notAssessNumber + ";");
                                        listener.onCallback(buffer.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("CommentService", "JSONException orderNumber:" + e);
                                    }
                                    break;
                                default:
                                    listener.onError("订单数目获取失败");
                            }
                        } else {
                            listener.onError("订单数目获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "orderNumber JSONException" + e);
                    }
                }
            }
        });
    }
}
