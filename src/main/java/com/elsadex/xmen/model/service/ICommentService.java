/*
 * Declares a wide set of void operations, named for comments, orders, carts, coupons, logistics,
 * bank cards and pay passwords, and each one ends with a CallbackListener. Inputs come as strings
 * and ints or as org.json values. JSON data comes in three forms: raw String text, JSONObject and
 * JSONArray. An implementer or caller must use the exact form each signature declares, because the
 * three are not interchangeable.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ICommentService extends IService{

    void getUserInfo(String userId, CallbackListener listener);

    void getAddPublishInfo(String addressId, String distance, CallbackListener listener);

    void getCommentPublishInfo(String addressesId, CallbackListener listener);

    /**
     * The payload arrives here as raw JSON text, whereas sendCommentInfo below takes an already
     * built JSONObject, so callers must build the form that matches the method.
     */
    void publishComment(String commentAdded, String json, CallbackListener listener);

    void getCommentNumber(List<String> ids, CallbackListener listener);

    void sendCommentInfo(String status, JSONObject json, CallbackListener listener);

    void getMoney(String userId, CallbackListener listener);

    /**
     * drawsAmount is text while drawsRate is an int, so callers convert each value to its declared
     * type before calling.
     */
    void withdraws(String drawsAmount, String json, int drawsRate, String userId, CallbackListener listener);

    void getOrderNumber(String status, String tradeNumber, String token, String userId, String Phone, String ordertime, CallbackListener listener);

    void getTagMessage(String tagIndex, CallbackListener listener);

    /**
     * The parameters Json and json differ only in letter case, and Java treats them as separate
     * values, so callers must pass them in their declared positions.
     */
    void sendCommentHuiFu(String attentionId, String commentSecond, String commentId, String Json, String token, String json, CallbackListener listener);

    /**
     * Unlike getOrderNumber, this variant adds finishNumber, orderType and two int paging values,
     * newPage and page, and it drops the user id and Phone.
     */
    void getOrderNumbers(String finishNumber, String orderType, String status, String tradeNumber, String token, int newPage, int page, String ordertime, CallbackListener listener);

    void getContactSelect(String shopId, String tags, int status,int type, CallbackListener listener);

    void getShoppingCartCount(String shopId,CallbackListener listener);

    void queryCartGoods(String userId,CallbackListener listener);

    void modifyCar(int goodsId, int specId, int status,CallbackListener listener);

    void getAddressAndNumber(String Json, String token, CallbackListener listener);

    void addShoppingCart(String goodsId, String Json, String token,int count,int shoppingId,CallbackListener listener);

    void couponsList(String orderId,int reminderStatus,CallbackListener listener);

    void buildCoupons(String userId,int payStatus,String deadLine,String price,String billHeader,JSONArray billInfo,CallbackListener listener);

    void orderNumber(String userId,CallbackListener listener);

    /**
     * price is an int here, while updateOrderPrice and addCoupons take price as a String.
     */
    void orderRelat(JSONArray goodsId,int price,CallbackListener listener);

    void getSerialNumber(String orderId,CallbackListener listener);

    void finishOrder(String orderId,String imageId,String payChannel,String addressId,String trackingNumber,CallbackListener listener);

    /**
     * Has the same parameter list as updateOrderStatus further down, but the two are separate
     * methods and an implementer must supply both.
     */
    void orderStatus(String orderId,String orderStatus,CallbackListener listener);

    /**
     * Overloaded by the three-argument checkCouponsCode below. The two differ in arity and in
     * taking JSONArray values rather than strings, so the argument count picks which one a call
     * uses.
     */
    void checkCouponsCode(JSONArray Json,JSONArray coupsCode,int couponsStatus,CallbackListener listener);

    void getOrderMessage(String orderId,String userId,CallbackListener listener);

    void addCoupons(String Json,String couponsCode, String orderId, String price,String pushType,String remindTime,CallbackListener listener);

    void updateOrderPrice(String orderId, String price,String goodsId,CallbackListener listener);

    void checkCouponsCode(String code,String couponsId,CallbackListener listener);

    void comfrimGetGoods(String goodsId,String orderId,CallbackListener listener);

    void cancleTrans(String orderId,CallbackListener listener);

    void remainPay(String orderId,String orderType,String couponsCode,CallbackListener listener);

    void findOrder(String date,int status,int idx,int listNumber,CallbackListener listener);

    void logisticsCompany(CallbackListener listener);

    void submitLogisticsInfo(String packageImage,String packageImageNumber,String packageImageId,String message,CallbackListener listener);

    void viewLogistics(String orderNumber,String Json,CallbackListener listener);

    void updateOrderStatus(String orderId,String orderStatus,CallbackListener listener);

    void obtainBankMessage(String accountName,CallbackListener listener);

    void addBankCard(JSONObject Json,CallbackListener listener);

    /**
     * Takes an account and a password, whereas updatePayPassword below also takes userId and
     * oldpassword alongside newPassword.
     */
    void setPayPassword(String account,String password,CallbackListener listener);
    void updatePayPassword(String userId,String oldpassword,String newPassword,CallbackListener listener);
    void sendCoupons(String amount,String expires,String id,String limit,String ver,CallbackListener listener);
    void deleteCoupons(String amount,String id,CallbackListener listener);
    void removeBankCard(String userId,String orderId,CallbackListener listener);

}
