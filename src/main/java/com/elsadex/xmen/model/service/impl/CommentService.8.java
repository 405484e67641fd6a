package com.elsadex.xmen.model.service.impl;

import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ICommentService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method posts one request and reports back through the given listener. Server code 100 means
 * success, and any other code ends in onError. Some paths finish with no listener call at all.
 */
public class CommentService implements ICommentService {

 // 发出优惠券
 @Override
 public void sendCoupons(String userId, String templateId,
  String startTime, String endTime, String count,
  final CallbackListener listener) {
  String url = "coupon/issueCoupon.json";
  final RequestParams params = new RequestParams();
  JSONObject jsonObject = new JSONObject();
  try {
   jsonObject.put("userId", userId);
   jsonObject.put("templateId", templateId);
   jsonObject.put("startTime", startTime);
   jsonObject.put("endTime", endTime);
   jsonObject.put("count", count);
   // If building the JSON fails, the post still goes out, but without a "requestJson" parameter.
   params.put("requestJson", jsonObject.toString());
  } catch (JSONException e1) {
   e1.printStackTrace();
   Log.e("CommentService", "sendCoupons JSONException" + e1);
  }
  AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
   // This failure handler only logs, so the listener hears nothing when the request fails at
   // transport level.
   @Override
   public void onFailure(int statusCode, Header[] headers,
     Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    Log.i("CommentService", "sendCoupons onFailure statusCode = " + statusCode
      + " params = " + params + " errorResponse = "
      + errorResponse);
   }
   @Override
   public void onSuccess(int statusCode, Header[] headers,
     JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    Log.i("CommentService", "sendCoupons onSuccess statusCode = " + statusCode
      + " params = " + params + " response = " + response);
    // This runs before the null check, so isTokenValid is handed the raw response, which may be
    // null. When it returns true, the caller gets only the re-login message.
    if (LoginInfoManage.getInstance().isTokenValid(response)) {
     listener.onError("请重新登录");
     return;
    }
    if (response == null) {
     listener.onError("网络连接异常");
     return;
    }
    if (!response.has("respStatus")) {
     listener.onError("发券失败");
     return;
    }
    try {
     JSONObject jsonCode = response.getJSONObject("respStatus");
     if (jsonCode != null && jsonCode.has("code")) {
      int code = jsonCode.getInt("code");
      switch (code) {
      case 100:// 发券成功
       CouponsInfo couponsInfo = new CouponsInfo();
       // Both "userName" and "couponNo" are required here. If either is missing, getString throws,
       // and the catch below only logs it.
       String userName = response.getString("userName");
       String couponsNumber = response.getString("couponNo");
       couponsInfo.setConponsName(userName);
       couponsInfo.setConponsNumber(couponsNumber);
       listener.onCallback(couponsInfo);
       break;
      default:
       listener.onError("发券失败");
       break;
      }
     } else {
      listener.onError("发券失败");
      return;
     }
    } catch (JSONException e) {
     e.printStackTrace();
     Log.e("CommentService", "sendCoupons JSONException" + e);
    }
   }
  });
 }

 // 检查优惠券码
 @Override
 public void checkCouponsCode(JSONArray jsonArrayGoods,
   JSONArray jsonArrayCoupons, int addressId,
   final CallbackListener listener) {
  String url = "order/refreshPriceByCoupon.json";
  final RequestParams params = new RequestParams();
  // Both arrays must be non-null, or toString throws before any request is sent.
  params.put("goods", jsonArrayGoods.toString());
  params.put("coupons", jsonArrayCoupons.toString());
  params.put("addressId", addressId);
  AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
   // This failure handler only logs, so the listener is never called on a transport failure.
   @Override
   public void onFailure(int statusCode, Header[] headers,
     Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    Log.i("CommentService", "checkCouponsCode onFailure statusCode = "
      + statusCode + " params = " + params
      + " errorResponse = " + errorResponse);
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers,
     JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    Log.i("CommentService", "checkCouponsCode onSuccess statusCode = "
      + statusCode + " params = " + params + " response = "
      + response);
    if (LoginInfoManage.getInstance().isTokenValid(response)) {
     listener.onError("请重新登录");
     return;
    }
    if (response == null) {
     listener.onError("网络连接异常");
     return;
    }
    if (!response.has("respStatus")) {
     listener.onError("优惠券校验失败");
     return;
    }
    try {
     JSONObject jsonCode = response.getJSONObject("respStatus");
     if (jsonCode != null && jsonCode.has("code")) {
      int code = jsonCode.getInt("code");
      switch (code) {
      case 100:// 优惠券校验成功
       if (!response.has("orderPirces")) {
        listener.onError("优惠券校验失败");
        return;
       }
       Object object = response.get("orderPirces");
       // org.json's JSONObject.NULL equals null, which catches a JSON null. The literal string
       // "null" is rejected as well.
       if (object == null || object.equals(null) || object.equals("null")) {
        listener.onError("优惠券校验失败");
        return;
       } else {
        JSONArray jsonArray = response
          .getJSONArray("orderPirces");
        // An empty price list counts as a failed check, which differs from orderRelat, where it
        // ends silently.
        if (jsonArray == null || jsonArray.length() <= 0) {
         listener.onError("优惠券校验失败");
         return;
        }
        List<CouponsInfo> listCoupons = new ArrayList<CouponsInfo>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
         JSONObject jsonResponse = jsonArray.getJSONObject(i);
         int status = jsonResponse.getInt("status");
         CouponsInfo couponsInfo = new CouponsInfo();
         couponsInfo.setCouponsStatus(status);
         if (jsonResponse.has("frieght")) {
          double frieght = jsonResponse.getDouble("frieght");
          couponsInfo.setFrieght(frieght);
         }
         if (jsonResponse.has("price")) {
          String oldPrice = jsonResponse.getString("price");
          couponsInfo.setConponsOldPrice(oldPrice);
         }
         if (jsonResponse.has("bidPrice")) {
          String newPrice = jsonResponse.getString("bidPrice");
          couponsInfo.setConponsNewPrice(newPrice);
         }
         // Status values outside 0 to 4 are skipped, so the list passed back can be shorter than
         // the response array.
         if (status == 1) {
          String type = jsonResponse.getString("type");
          String number = jsonResponse.getString("couponNo");
          // A status-1 entry is only added when "couponRuleDTO" is present.
          if (jsonResponse.has("couponRuleDTO")) {
           JSONObject jsonRule = jsonResponse.getJSONObject("couponRuleDTO");
           if (jsonRule != null) {
            if (jsonRule.has("cash")) {
             String price = jsonRule.getString("cash");
             couponsInfo.setConponsPrice(price);
            }
            if (jsonRule.has("limitPrice")) {
             String litmitPrice = jsonRule.getString("limitPrice");
             couponsInfo.setConponsFullPrice(litmitPrice);
            }
            if (jsonRule.has("ruleType")) {
             String typeRule = jsonRule.getString("ruleType");
             couponsInfo.setConponsRuleType(typeRule);
            }
            if (jsonRule.has("gift")) {
             String gift = jsonRule.getString("gift");
             couponsInfo.setConponsGift(gift);
            }
            // This runs after "limitPrice", so when both keys exist, fullPrice overwrites the
            // value set from limitPrice.
            if (jsonRule.has("fullPrice")) {
             String fullPrice = jsonRule.getString("fullPrice");
             couponsInfo.setConponsFullsPrice(fullPrice);
             couponsInfo.setConponsFullPrice(fullPrice);
            }
            // This runs after "cash", so when both keys exist, reducePrice replaces the cash value
            // as the coupon price.
            if (jsonRule.has("reducePrice")) {
             String reduPrice = jsonRule.getString("reducePrice");
             couponsInfo
               .setConponsReduPrice(reduPrice);
             couponsInfo.setConponsPrice(reduPrice);
            }
           }
           couponsInfo.setConponsType(type);
           couponsInfo.setConponsNumber(number);
           listCoupons.add(couponsInfo);
          }
         } else if (status == 2) {
          listCoupons.add(couponsInfo);
         } else if (status == 3) {
          listCoupons.add(couponsInfo);
         } else if (status == 4) {
          listCoupons.add(couponsInfo);
         } else if (status == 0) {
          listCoupons.add(couponsInfo);
         }
        }
        listener.onCallback(listCoupons);
        break;
       }
      // The success branch above always ends in return or break, so it never falls into these
      // cases.
      case 8004:
       listener.onError("您的地址不在配送范内");
       break;
      case 8005:
       listener.onError("无法定位到您的地址,请重新编辑");
       break;
      case 8006:
       listener.onError("无法定位到卖家商铺地址,请联系卖家");
       break;
      case 8007:
       listener.onError("外卖商品的配送时间规则不正确");
       break;
      default:
       listener.onError("优惠券校验失败");
       break;
      }
     } else {
      listener.onError("优惠券校验失败");
      return;
     }
    } catch (JSONException e) {
     e.printStackTrace();
     Log.e("CommentService", "checkCouponsCode JSONException" + e);
    }
   }
  });
 }

 // 加载订单相关数据
 @Override
 public void orderRelat(JSONArray jsonArray, int addressId,
   final CallbackListener listener) {
  String url = "order/getOrderPriceForWholeActivity.json";
  final RequestParams params = new RequestParams();
  params.put("goods", jsonArray.toString());
  params.put("addressId", addressId);
  AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
   // Unlike the other two methods, a transport failure here does reach the listener.
   @Override
   public void onFailure(int statusCode, Header[] headers,
     Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    listener.onError("网络连接异常");
    Log.i("CommentService", "orderRelat onFailure statusCode = " + statusCode
      + " params = " + params + " errorResponse = "
      + errorResponse);
   }
   @Override
   public void onSuccess(int statusCode, Header[] headers,
     JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    Log.i("CommentService", "orderRelat onSuccess statusCode = " + statusCode
      + " params = " + params + " response = " + response);
    if (LoginInfoManage.getInstance().isTokenValid(response)) {
     listener.onError("请重新登录");
     return;
    }
    if (response == null) {
     listener.onError("网络连接异常");
     return;
    }
    // From here on, a missing respStatus, missing or null orderPriceDTOs, an empty array, a
    // missing "code", or an unknown code all return without calling the listener.
    if (!response.has("respStatus")) {
     return;
    }
    try {
     JSONObject jsonCode = response.getJSONObject("respStatus");
     if (jsonCode != null && jsonCode.has("code")) {
      int code = jsonCode.getInt("code");
      switch (code) {
      case 100:// 订单价格数据加载成功
       if (!response.has("orderPriceDTOs")) {
        return;
       }
       Object object = response.get("orderPriceDTOs");
       // Unlike checkCouponsCode, a string value "null" is not filtered here. getJSONArray would
       // then throw, and the catch would log it.
       if (object == null || object.equals(null)) {
        return;
       } else {
        JSONArray jsonArray = response
          .getJSONArray("orderPriceDTOs");
        if (jsonArray == null || jsonArray.length() == 0) {
         return;
        }
        List<CouponsInfo> list = new ArrayList<CouponsInfo>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
         CouponsInfo couponsInfo = new CouponsInfo();
         JSONObject jsonObject = jsonArray.getJSONObject(i);
         // Entries here require "price", "bidPrice" and "status", while checkCouponsCode treats
         // the prices as optional.
         String oldPrice = jsonObject.getString("price");
         String newPrice = jsonObject.getString("bidPrice");
         couponsInfo.setConponsOldPrice(oldPrice);
         couponsInfo.setConponsNewPrice(newPrice);
         int status = jsonObject.getInt("status");
         couponsInfo.setCouponsStatus(status);
         if (jsonObject.has("frieght")) {
          String frieght;
          // A JSON null freight maps to "0", so it parses to 0.0 rather than failing on the text
          // "null". Any other non-numeric text would make parseDouble throw NumberFormatException,
          // which this catch does not handle.
          Object objectFrieght = jsonObject.get("frieght");
          if (objectFrieght == null
            || objectFrieght.equals(null)) {
           frieght = "0";
          } else {
           frieght = jsonObject.getString("frieght");
          }
          couponsInfo.setFrieght(Double
            .parseDouble(frieght));
         }
         if (status == 1) {
          String number = jsonObject.getString("couponNo");
          String type = jsonObject.getString("type");
          // Unlike checkCouponsCode, "couponRuleDTO" is read without a has() check, so a status-1
          // entry missing it throws.
          Object obj = jsonObject.get("couponRuleDTO");
          if (!(obj == null || obj.equals(null))) {
           JSONObject json = jsonObject
             .getJSONObject("couponRuleDTO");
           if (json != null) {
            // Once the rule object exists, both "fullPrice" and "reducePrice" must be present,
            // because getString throws on either one being absent.
            String fullPrice = json
              .getString("fullPrice");
            String reduPrice = json
              .getString("reducePrice");
            couponsInfo
              .setConponsFullPrice(fullPrice);
            couponsInfo
              .setConponsReduPrice(reduPrice);
           }
          }
          couponsInfo.setConponsNumber(number);
          couponsInfo.setConponsType(type);
          list.add(couponsInfo);
         } else if (status == 2) {
          list.add(couponsInfo);
         } else if (status == 3) {
          list.add(couponsInfo);
         } else if (status == 4) {
          list.add(couponsInfo);
         } else if (status == 0) {
          list.add(couponsInfo);
         }
        }
        listener.onCallback(list);
       }
       break;
      case 8004:
       listener.onError("您的地址不在配送范内");
       break;
      case 8005:
       listener.onError("无法定位到您的地址,请重新编辑");
       break;
      case 8006:
       listener.onError("无法定位到卖家商铺地址,请联系卖家");
       break;
      case 8007:
       listener.onError("外卖商品的配送时间规则不正确");
       break;
      case 8002:
       listener.onError("商品信息不完整");
       break;
      // Unknown codes give no callback, whereas checkCouponsCode reports a failure for them.
      default:
       break;
      }
     }
    } catch (JSONException e) {
     e.printStackTrace();
     Log.e("CommentService", "orderRelat JSONException" + e);
    }
   }
  });
 }

}
