package com.elsadex.xmen.model.service.impl;

import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.BalanceInfoBean;
import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ICommentService;
import com.google.gson.Gson;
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

/**
 * 各种公用的数据中转，数据处理
 */
public class CommentService implements ICommentService {

    private Gson gson = new Gson();
    private String uid = LoginInfoManage.getInstance().getUid(context);
    private String token;

    /**
     * 获取用户余额
     *
     * @param userId
     */
    @Override
    public void getMoney(String userId, final CallbackListener listener) {
        final String url = "account/getCustomerAmount.json";
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "getMoney onError statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getMoney onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4f59\u989d\u83b7\u53d6\u5931\u8d25");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4f59\u989d\u83b7\u53d6\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            BalanceInfoBean balanceInfoBean = gson.fromJson(response.toString(), BalanceInfoBean.class);
                            listener.onCallback(balanceInfoBean);
                            break;
                        default:
                            listener.onError("\u4f59\u989d\u83b7\u53d6\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "getMoney JSONException" + e);
                }
            }
        });
    }

    /**
     * 创建临时优惠卷
     *
     * @param content
     * @param startTime
     * @param endTime
     * @param userId
     * @param type
     */
    @Override
    public void addCoupons(final String userId, final String content, final String startTime, final String endTime, final String userArea, final String type, final CallbackListener listener) {
        if (userId == null || type == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... arg0) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("customerId", userId);
                    jsonObject.put("content", content);
                    jsonObject.put("startTime", startTime);
                    jsonObject.put("endTime", endTime);
                    jsonObject.put("useArea", userArea);
                    jsonObject.put("type", type);
                    paramsList.add(new BasicNameValuePair("requestJson", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }
                JSONObject result = HttpClientDS.post(paramsList, "http://api.server.example:8080/xmen-server/android/newDiscountTemp.action");

                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // token不合法
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (result == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                int status;
                try {
                    status = result.getInt("result");
                    switch (status) {
                        case 0: //添加成功
                            listener.onCallback(result);
                            break;
                        case 1: //添加失败
                            listener.onError("\u6dfb\u52a0\u5931\u8d25");
                            break;
                        case 2: //活动日期填写错误
                            listener.onError("\u6d3b\u52a8\u65e5\u671f\u586b\u5199\u9519\u8bef");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }

            }
        }.execute();

    }

    /**
     * 获取优惠卷列表
     */
    @Override
    public void couponsList(final String userId, final int type, final CallbackListener listener) {
        final String url = "coupon/getCouponTempInfo.json";
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("type", type);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "couponsList onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "couponsList onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4f18\u60e0\u5238\u67e5\u8be2\u5931\u8d25");
                    return;
                }

                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4f18\u60e0\u5238\u67e5\u8be2\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            List<CouponsInfo> list = new ArrayList<CouponsInfo>();
                            if (response.has("couponTempDTOs")) {
                                Object object = response.get("couponTempDTOs");
                                if (object == null || object.equals(null)) {
                                    listener.onCallback(list);
                                    return;
                                }
                                JSONArray jsonArray = response.getJSONArray("couponTempDTOs");
                                // listDTO为空
                                if (jsonArray == null) {
                                    listener.onCallback(list);
                                    return;
                                }
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    CouponsInfo couponsInfo = new CouponsInfo();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String type = jsonObject.getString("type");
                                    String startTime = jsonObject.getString("startTime");
                                    String endTime = jsonObject.getString("endTime");
                                    String description = jsonObject.getString("description");
                                    JSONArray jsons = jsonObject.getJSONArray("couponRuleDTOs");
                                    if (jsons != null && jsons.length() > 0) {
                                        int length = jsons.length();
                                        List<CouponsInfo> listCoupons = new ArrayList<>();
                                        for (int j = 0; j < length; j++) {
                                            JSONObject json = jsons.getJSONObject(j);
                                            CouponsInfo couInfo = new CouponsInfo();
                                            if (json.has("cash")) {
                                                String price = json.getString("cash");
                                                couInfo.setConponsPrice(price);
                                            }
                                            if (json.has("limitPrice")) {
                                                String litmitPrice = json.getString("limitPrice");
                                                couInfo.setConponsFullPrice(litmitPrice);
                                            }
                                            if (json.has("ruleType")) {
                                                String typeRule = json.getString("ruleType");
                                                couInfo.setConponsRuleType(typeRule);
                                            }
                                            if (json.has("gift")) {
                                                String gift = json.getString("gift");
                                                couInfo.setConponsGift(gift);
                                            }
                                            if (json.has("fullPrice")) {
                                                String fullPrice = json.getString("fullPrice");
                                                couInfo.setConponsFullsPrice(fullPrice);
                                                couInfo.setConponsFullPrice(fullPrice);
                                            }
                                            if (json.has("reducePrice")) {
                                                String reduPrice = json.getString("reducePrice");
                                                couInfo.setConponsReduPrice(reduPrice);
                                                couInfo.setConponsPrice(reduPrice);
                                            }
                                            listCoupons.add(couInfo);
                                        }
                                        couponsInfo.setListCoupons(listCoupons);
                                    }
                                    couponsInfo.setId(id);
                                    couponsInfo.setConponsTime(startTime + " - " + endTime);
                                    couponsInfo.setConponsType(type);
                                    couponsInfo.setConponsStartTime(startTime);
                                    couponsInfo.setConponsEndTime(endTime);
                                    couponsInfo.setConponsDescrtion(description);
                                    list.add(couponsInfo);
                                }
                                listener.onCallback(list);
                            } else {
                                listener.onCallback(list);
                            }
                            break;
                        default:
                            listener.onError("\u4f18\u60e0\u5238\u67e5\u8be2\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "couponsList JSONException" + e);
                }
            }
        });
    }

    /**
     * 删除优惠卷
     */
    @Override
    public void deleteCoupons(final String id, final String userId, final CallbackListener listener) {
        if (userId == null || id == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... arg0) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("customerId", userId);
                    jsonObject.put("tempId", id);
                    paramsList.add(new BasicNameValuePair("requestJson", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }
                JSONObject result = HttpClientDS.post(paramsList, "http://api.server.example:8080/xmen-server/android/deleteDiscountTemp.action");

                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // token不合法
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (result == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                int status;
                try {
                    status = result.getInt("result");
                    switch (status) {
                        case 0: //删除成功
                            listener.onCallback(result);
                            break;
                        case 1: //删除失败
                            listener.onError("\u5220\u9664\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }

            }
        }.execute();
    }

    /**
     * 优惠卷码校验
     */
    @Override
    public void checkCouponsCode(final String userId, final String code, final CallbackListener listener) {
        if (userId == null || code == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... arg0) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sellerId", userId);
                    jsonObject.put("discountNo", code);
                    jsonObject.put("pid", "");
                    paramsList.add(new BasicNameValuePair("requestJson", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "checkCouponsCode JSONException:" + e);
                }
                JSONObject result = HttpClientDS.post(paramsList, "http://api.server.example:8080/xmen-server/android/verifyDiscount.action");

                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // token不合法
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (result == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                try {
                    JSONObject jsonObject = result.getJSONObject("resultMap");
                    int status = jsonObject.getInt("result");
                    switch (status) {
                        case 0: //优惠卷验证通过
                            String value = jsonObject.getString("content");
                            listener.onCallback(value);
                            break;
                        case 1: //校验失败
                            listener.onError("\u6821\u9a8c\u5931\u8d25");
                            break;
                        case 2: //优惠卷过期
                            listener.onCallback("优惠券过期");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * 修改订单金额
     */
    @Override
    public void updateOrderPrice(String orderNumber, String userId, String price, final CallbackListener listener) {
        final String url = "order/ChangeOrderPrice.json";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("orderNo", orderNumber);
        params.put("price", price);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "updateOrderPrice onFailure  statusCode = "
                        + statusCode + " params = " + params + " errorResponse = " + errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "updateOrderPrice onSuccess  statusCode = "
                        + statusCode + " params = " + params + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            // 1成功成功
                            if (result == 1) {
                                listener.onCallback(result);
                            } else {
                                listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                            }
                            break;
                        default:
                            listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "updateOrderPrice JSONException" + e);
                }
            }
        });
    }

    /**
     * 创建优惠卷
     */
    @Override
    public void buildCoupons(String userId, int type, String startTime, String endTime, String description, JSONArray jsonObject, final CallbackListener listener) {
        final String url = "coupon/createCouponTemplate.json";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("type", type);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("couponRuleDTOs", jsonObject.toString());
        params.put("description", description);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "buildCoupons onFailure statusCode = " + statusCode + " params = " + params
                        + " errorResponse = " + errorResponse);
                listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "buildCoupons onSuccess statusCode = " + statusCode + " params = " + params
                        + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            listener.onCallback(code);
                            break;
                        default:
                            listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "buildCoupons JSONException" + e);
                }
            }
        });
    }
}
