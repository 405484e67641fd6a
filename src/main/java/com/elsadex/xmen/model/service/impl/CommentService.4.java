package com.elsadex.xmen.model.service.impl;

import com.elsadex.xmen.common.entity.CouponsInfo;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ICommentService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICommentService over AsyncHttpClientUtils. Every handler answers through the
 * CallbackListener, either with onCallback and a list of PostInfo or with onError and a message
 * for display.
 */
public class CommentService implements ICommentService {

    @Override
    public void findOrder(String userId,int userType,int status, int pagerIndex, final CallbackListener listener) {
        String requestUrl = "order/getOrderInfo.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("userType", userType);
        params.put("status ", status);
        params.put("index", pagerIndex);
        params.put("size", 10);
        AsyncHttpClientUtils.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A transport failure is reported as a network error before the response is
                // logged.
                listener.onError("网络连接异常");
                Log.i("CommentService", "findOrder onFailure statusCode = " + statusCode + " params = " + params + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "findOrder onSuccess statusCode = " + statusCode + " params = " + params + " result =" + result);
                // The token check runs first and receives result before result has been checked
                // for null. When it returns true, the caller is told to log in again and nothing
                // is parsed.
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    listener.onError("请重新登录");
                } else if (result == null) {
                    listener.onError("网络连接异常");
                } else if (!result.has("respStatus")) {
                    listener.onError("订单查找失败");
                } else {
                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode != null && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            // Only code 100 counts as success. Any other code is reported with the
                            // order lookup failure message.
                            switch (code) {
                                case 100:
                                    try {
                                        List<PostInfo> list = new ArrayList<>();
                                        // hasMore is required. Without it getInt throws and the
                                        // whole page is abandoned. The single value is copied into
                                        // every order as posterLength.
                                        int hasDate = result.getInt("hasMore");
                                        Object object = result.get("businessOrderDTOs");
                                        // get() throws when businessOrderDTOs is absent. A JSON
                                        // null value equals(null), so this test lets only a real
                                        // value through, and a null list is reported as an empty
                                        // result.
                                        if (object != null && !object.equals(null)) {
                                            JSONArray jsonArray = result.getJSONArray("businessOrderDTOs");
                                            if (jsonArray != null) {
                                                int size = jsonArray.length();
                                                for (int i = 0; i < size; i++) {
                                                    PostInfo postInfo = new PostInfo();
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    int ids = jsonObject.getInt("id");

                                                    int customerId = jsonObject.getInt("sellerId");
                                                    String userName = jsonObject.getString("sellerUserName");
                                                    // The order header path stays null when the key is
                                                    // absent, while the item-level copy read below
                                                    // defaults to an empty string.
                                                    String headerPath = null;
                                                    if (jsonObject.has("sellerHeaderPath")) {
                                                        headerPath = jsonObject.getString("sellerHeaderPath");
                                                    }
                                                    int goodsStatus = jsonObject.getInt("status");
                                                    String logisticsCompany = jsonObject.getString("logisticsCompany");
                                                    String logisticsNumber = jsonObject.getString("logisticsNo");
                                                    String orderNumber = jsonObject.getString("orderNo");
                                                    String address = jsonObject.getString("receiverAddress");
                                                    String note = jsonObject.getString("note");
                                                    String mobile = jsonObject.getString("receiverTelephone");
                                                    int sellerId = jsonObject.getInt("sellerId");
                                                    if (jsonObject.has("freight")) {
                                                        double freight = jsonObject.getDouble("freight");
                                                        postInfo.setFreight(freight);
                                                    }
                                                    String sellName = "";
                                                    if (jsonObject.has("sellerUserName")) {
                                                        sellName = jsonObject.getString("sellerUserName");
                                                    }

                                                    String sellHeaderPath = "";
                                                    if (jsonObject.has("sellerHeaderPath")) {
                                                        sellHeaderPath = jsonObject.getString("sellerHeaderPath");
                                                    }
                                                    // An absent discountNo leaves the coupon number
                                                    // unset, while an explicit JSON null stores an empty
                                                    // string.
                                                    if (jsonObject.has("discountNo")) {
                                                        Object objectDis = jsonObject.get("discountNo");
                                                        if (objectDis != null && !objectDis.equals(null)) {
                                                            String couponsNumber = jsonObject.getString("discountNo");
                                                            postInfo.setCouponsNumber(couponsNumber);
                                                        } else {
                                                            postInfo.setCouponsNumber("");
                                                        }

                                                    }
                                                    if (jsonObject.has("discountContent")) {
                                                        String couponsContent = jsonObject.getString("discountContent");
                                                        postInfo.setCouponsContent(couponsContent);
                                                    }
                                                    String olderPrice = null;
                                                    if (jsonObject.has("price")) {
                                                        olderPrice = jsonObject.getString("price");
                                                    }
                                                    String newPrice = null;
                                                    if (jsonObject.has("bidPrice")) {
                                                        newPrice = jsonObject.getString("bidPrice");
                                                        // bidPrice is parsed as a double here, whether or
                                                        // not orderPriceDTO is present.
                                                        postInfo.setPriceTotal(Double.parseDouble(newPrice));
                                                    }
                                                    if (jsonObject.has("modifyTime")) {
                                                        String orderCreateTime = jsonObject.getString("modifyTime");
                                                        postInfo.setOrderCreateTime(orderCreateTime);
                                                    }
                                                    if (jsonObject.has("receiver")) {
                                                        String nickName = jsonObject.getString("receiver");
                                                        postInfo.setSellUserName(nickName);
                                                    }
                                                    if (jsonObject.has("buyerId")) {
                                                        int buyerId = jsonObject.getInt("buyerId");
                                                        postInfo.setBuyId(buyerId);
                                                    }
                                                    if (jsonObject.has("buyerUserName")) {
                                                        String buyUserName = jsonObject.getString("buyerUserName");
                                                        postInfo.setBuyUserName(buyUserName);
                                                    }
                                                    if (jsonObject.has("buyerHeaderPath")) {
                                                        String buyHeadPath = jsonObject.getString("buyerHeaderPath");
                                                        postInfo.setBuyHeaderPath(buyHeadPath);
                                                    }
                                                    if (jsonObject.has("time")) {
                                                        String time = jsonObject.getString("time");
                                                        postInfo.setTime(time);
                                                    }

                                                    postInfo.setId(ids);
                                                    postInfo.setCustomerId(customerId);

                                                    postInfo.setUserName(userName);
                                                    postInfo.setHeaderPath(headerPath);
                                                    postInfo.setNote(note);
                                                    postInfo.setAddress(address);
                                                    postInfo.setOrderNumber(orderNumber);
                                                    postInfo.setLogisticsCompany(logisticsCompany);
                                                    postInfo.setLogisticsNumber(logisticsNumber);
                                                    postInfo.setOrderPhone(mobile);
                                                    // This holds the page-level hasMore flag, so every
                                                    // order in one page carries the same value.
                                                    postInfo.setPosterLength(hasDate);
                                                    // Map the server order status to the local goods status, depending on the user type
                                                    if (userType == 0) {
                                                        // For userType 0 the server statuses 1, 2 and 3 keep
                                                        // their numbers and 5 becomes 4. Server status 4 and
                                                        // any unlisted value leave goodsStatus unset.
                                                        switch (goodsStatus) {
                                                            case 1:
                                                                postInfo.setGoodsStatus(1);
                                                                break;
                                                            case 2:
                                                                postInfo.setGoodsStatus(2);
                                                                break;
                                                            case 3:
                                                                postInfo.setGoodsStatus(3);
                                                                break;
                                                            case 5:
                                                                postInfo.setGoodsStatus(4);
                                                                break;
                                                            case 6:
                                                                postInfo.setGoodsStatus(10);
                                                                break;
                                                            case 7:
                                                                postInfo.setGoodsStatus(9);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    } else {
                                                        // Any other userType shifts the statuses: 1→5, 2→6,
                                                        // 3→7 and 5→8. Statuses 6 and 7 map to 10 and 9 in
                                                        // both branches, so those two stay the same whatever
                                                        // the user type.
                                                        switch (goodsStatus) {
                                                            case 1:
                                                                postInfo.setGoodsStatus(5);
                                                                break;
                                                            case 2:
                                                                postInfo.setGoodsStatus(6);
                                                                break;
                                                            case 3:
                                                                postInfo.setGoodsStatus(7);
                                                                break;
                                                            case 5:
                                                                postInfo.setGoodsStatus(8);
                                                                break;
                                                            case 6:
                                                                postInfo.setGoodsStatus(10);
                                                                break;
                                                            case 7:
                                                                postInfo.setGoodsStatus(9);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    JSONArray array = jsonObject.getJSONArray("orderItemDTOList");
                                                    if (array != null) {
                                                        // Each order holds one PostInfo per item from
                                                        // orderItemDTOList, stored through setListPost.
                                                        List<PostInfo> postList = new ArrayList<PostInfo>();
                                                        int length = array.length();
                                                        for (int j = 0; j < length; j++) {
                                                            PostInfo info = new PostInfo();
                                                            JSONObject json = array.getJSONObject(j);
                                                            int postId = json.getInt("posterId");
                                                            String content = json.getString("content");
                                                            String sourceImage = json.getString("imageIds");
                                                            String price = json.getString("price");
                                                            int goodsNumber = json.getInt("count");
                                                            String freight = "0";
                                                            if (json.has("freight")) {
                                                                freight = json.getString("freight");
                                                            }
                                                            int orderId = json.getInt("id");
                                                            // getString turns whatever value skudtos holds into
                                                            // its text form, so the item keeps the raw JSON text
                                                            // and not a parsed list. imageIds is stored the same
                                                            // way.
                                                            String speciName = json.getString("skudtos");
                                                            // getString returns the text "null" for a JSON null,
                                                            // so both the missing case and the null case fall
                                                            // back to "0" before the parseDouble below. For
                                                            // example, "freight": null becomes "0" and then 0.0.
                                                            if (freight == null || freight.equals(null) || freight.equals("null")) {
                                                                freight = "" + 0;
                                                            }
                                                            if (json.has("shipType")) {
                                                                int shipType = json.getInt("shipType");
                                                                info.setShipType(shipType);
                                                            }
                                                            // Every item takes the seller id, name and header
                                                            // path from its parent order, not from its own
                                                            // fields.
                                                            info.setCustomerId(sellerId);
                                                            info.setPosterId(postId);
                                                            info.setPosterContent(content);
                                                            info.setSourceImage(sourceImage);
                                                            info.setPrice(price);
                                                            info.setGoodsNumber(goodsNumber);
                                                            info.setFreight(Double.parseDouble(freight));
                                                            // orderId is the item's own id, stored as a string.
                                                            // The order id is kept separately on the parent
                                                            // PostInfo.
                                                            info.setOrderId(orderId + "");
                                                            info.setUserName(sellName);
                                                            info.setHeaderPath(sellHeaderPath);
                                                            info.setSpeciName(speciName);
                                                            if (json.has("isStick")) {
                                                                int isStick = json.getInt("isStick");
                                                                info.setIsStick(isStick);
                                                            }
                                                            // An absent labelList leaves tag unset. Null, the
                                                            // string "null" and an empty array give 0. A
                                                            // non-empty array gives 1.
                                                            if (json.has("labelList")) {
                                                                Object objectTag = json.get("labelList");
                                                                if (objectTag != null && !objectTag.equals(null) && !objectTag.equals("null")) {
                                                                    JSONArray jsonArrayLab = json.getJSONArray("labelList");
                                                                    if (jsonArrayLab != null) {
                                                                        if (jsonArrayLab.length() > 0) {
                                                                            info.setTag(1);
                                                                            StringBuffer buffer = new StringBuffer();
                                                                            int lengthLab = jsonArrayLab.length();
                                                                            for (int n = 0; n < lengthLab; n++) {
                                                                                String value = jsonArrayLab.getString(n);
                                                                                // Each label is followed by two spaces, so ["a",
                                                                                // "b"] becomes "a  b  ", including the trailing
                                                                                // spaces.
                                                                                buffer.append(value + "  ");
                                                                            }
                                                                            info.setTagContent(buffer.toString());
                                                                        } else {
                                                                            info.setTag(0);
                                                                        }
                                                                    } else {
                                                                        info.setTag(0);
                                                                    }


                                                                } else {
                                                                    info.setTag(0);
                                                                }
                                                            }
                                                            if (json.has("bigDataDTOs")) {
                                                                Object objectImage = json.get("bigDataDTOs");
                                                                if (objectImage != null) {
                                                                    JSONArray jsonArrayImage = json.getJSONArray("bigDataDTOs");
                                                                    if (jsonArrayImage != null) {
                                                                        List<ImageInfoBean> listImage = new ArrayList<>();
                                                                        int sizess = jsonArrayImage.length();
                                                                        for (int k = 0; k < sizess; k++) {
                                                                            ImageInfoBean imageInfoBean = new ImageInfoBean();
                                                                            JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
                                                                            int id = jsonImage.getInt("id");
                                                                            int width = jsonImage.getInt("width");
                                                                            int height = jsonImage.getInt("height");
                                                                            String bucket = jsonImage.getString("bucket");
                                                                            String uuid = jsonImage.getString("uuid");
                                                                            String mimeType = jsonImage.getString("mimeType");
                                                                            int sizes = jsonImage.getInt("size");
                                                                            String path = jsonImage.getString("path");
                                                                            // labelDTOs must be present on every image, because
                                                                            // get() throws otherwise. A null value gives the
                                                                            // image an empty tag list instead.
                                                                            Object objectLable = jsonImage.get("labelDTOs");
                                                                            List<TagMessage> listTag = new ArrayList<>();
                                                                            if (objectLable != null && !objectLable.equals(null) && !objectLable.equals("null")) {
                                                                                JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
                                                                                if (jsonArrayTag != null) {
                                                                                    int sizeTag = jsonArrayTag.length();
                                                                                    for (int m = 0; m < sizeTag; m++) {
                                                                                        TagMessage tagMessage = new TagMessage();
                                                                                        JSONObject jsonTag = jsonArrayTag.getJSONObject(m);
                                                                                        String contents = jsonTag.getString("labelContent");
                                                                                        String typeTag = jsonTag.getString("labelType");
                                                                                        // The tag's x and y are taken from the label's width
                                                                                        // and height keys and kept as strings.
                                                                                        String x = jsonTag.getString("width");
                                                                                        String y = jsonTag.getString("height");
                                                                                        tagMessage.setContent(contents);
                                                                                        tagMessage.setX(x);
                                                                                        tagMessage.setY(y);
                                                                                        tagMessage.setType(typeTag);
                                                                                        listTag.add(tagMessage);
                                                                                    }
                                                                                    imageInfoBean.setListTag(listTag);
                                                                                }
                                                                            } else {
                                                                                imageInfoBean.setListTag(listTag);
                                                                            }
                                                                            imageInfoBean.setId(id);
                                                                            imageInfoBean.setWidth(width);
                                                                            imageInfoBean.setHeight(height);
                                                                            imageInfoBean.setBucket(bucket);
                                                                            imageInfoBean.setMimeType(mimeType);
                                                                            imageInfoBean.setSize(sizes);
                                                                            imageInfoBean.setUuid(uuid);
                                                                            imageInfoBean.setPath(path);
                                                                            listImage.add(imageInfoBean);
                                                                        }
                                                                        info.setListImageInfoBean(listImage);
                                                                    }

                                                                }
                                                            }
                                                            postList.add(info);
                                                        }
                                                        postInfo.setListPost(postList);
                                                    } else {
                                                        list.add(postInfo);
                                                        listener.onCallback(list);
                                                        return;
                                                    }
                                                    // An absent orderPriceDTO leaves couponsInfo
                                                    // untouched. An explicit JSON null sets it to null.
                                                    if (jsonObject.has("orderPriceDTO")) {
                                                        Object objectOrder = jsonObject.get("orderPriceDTO");
                                                        if (objectOrder != null && !objectOrder.equals(null)) {
                                                            CouponsInfo couponsInfo = new CouponsInfo();
                                                            JSONObject jsonOrder = jsonObject.getJSONObject("orderPriceDTO");
                                                            String type = jsonOrder.getString("type");
                                                            String couponsNumber = jsonOrder.getString("couponNo");
                                                            // These two reads keep no value. They only require
                                                            // price and bidPrice inside orderPriceDTO, because a
                                                            // missing key throws and aborts the page.
                                                            jsonOrder.getString("price");
                                                            jsonOrder.getString("bidPrice");
                                                            if (jsonOrder.has("couponRuleDTO")) {
                                                                JSONObject jsonRule = jsonOrder.getJSONObject("couponRuleDTO");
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
                                                                    // fullPrice is written after limitPrice into the
                                                                    // same field, so when both keys are present
                                                                    // conponsFullPrice ends up holding fullPrice.
                                                                    if (jsonRule.has("fullPrice")) {
                                                                        String fullPrice = jsonRule.getString("fullPrice");
                                                                        couponsInfo.setConponsFullsPrice(fullPrice);
                                                                        couponsInfo.setConponsFullPrice(fullPrice);
                                                                    }
                                                                    // Likewise reducePrice overwrites cash in
                                                                    // conponsPrice when both are present. If these
                                                                    // blocks are reordered, the stored values change.
                                                                    if (jsonRule.has("reducePrice")) {
                                                                        String reduPrice = jsonRule.getString("reducePrice");
                                                                        couponsInfo.setConponsReduPrice(reduPrice);
                                                                        couponsInfo.setConponsPrice(reduPrice);
                                                                    }
                                                                }

                                                            }
                                                            couponsInfo.setConponsType(type);
                                                            // The old and new prices come from the order-level
                                                            // price and bidPrice read earlier, not from
                                                            // orderPriceDTO. Either one is null if its key was
                                                            // absent.
                                                            couponsInfo.setConponsOldPrice(olderPrice);
                                                            couponsInfo.setConponsNewPrice(newPrice);
                                                            couponsInfo.setConponsNumber(couponsNumber);
                                                            // This writes the same bidPrice value that was
                                                            // already parsed into priceTotal above.
                                                            if (newPrice != null) {
                                                                postInfo.setPriceTotal(Double.parseDouble(newPrice));
                                                            }
                                                            postInfo.setCouponsInfo(couponsInfo);
                                                        } else {
                                                            postInfo.setCouponsInfo(null);
                                                        }

                                                    }
                                                    list.add(postInfo);
                                                }
                                                // The list keeps the server's order of
                                                // businessOrderDTOs, one PostInfo per order.
                                                listener.onCallback(list);
                                            } else {
                                                listener.onCallback(list);
                                            }
                                        } else {
                                            // A JSON null order list still reaches onCallback, but
                                            // with an empty list.
                                            listener.onCallback(list);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("CommentService", "findOrder JSONException:" + e);
                                    }
                                    break;
                                default:
                                    listener.onError("订单查找失败");
                                    break;
                            }

                        } else {
                            listener.onError("订单查找失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "findOrder JSONException" + e);
                    }
                }

            }
        });
    }

    @Override
    public void logisticsCompany(final CallbackListener listener) {
        String requestUrl = "order/getDeliveryColtds.json";
        final RequestParams params = new RequestParams();
        AsyncHttpClientUtils.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "logisticsCompany onFailure statusCode = " + statusCode + " params = " + params + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "logisticsCompany onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // Uses the same order of checks as findOrder: token first, then null, then
                // respStatus.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("物流公司信息获取失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (jsonCode != null && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    // coltds is an object that maps ids to names. Each key must
                                    // parse as an int, so "12": "name" gives customerId 12 and
                                    // posterContent "name".
                                    JSONObject jsonObject = response.getJSONObject("coltds");
                                    if (jsonObject != null) {
                                        List<PostInfo> list = new ArrayList<PostInfo>();
                                        Iterator<String> iterator = jsonObject.keys();
                                        // Entries are added in the order keys() yields them. An
                                        // empty coltds object gives an empty list.
                                        while (iterator.hasNext()) {
                                            PostInfo postInfo = new PostInfo();
                                            String key = iterator.next();
                                            String value = jsonObject.getString(key);
                                            postInfo.setCustomerId(Integer.parseInt(key));
                                            postInfo.setPosterContent(value);
                                            list.add(postInfo);

                                        }
                                        listener.onCallback(list);
                                    }
                                    break;
                                default:
                                    listener.onError("物流公司信息获取失败");
                                    break;
                            }
                        } else {
                            listener.onError("物流公司信息获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "logisticsCompany JSONException" + e);
                    }

                }

            }
        });
    }


}
