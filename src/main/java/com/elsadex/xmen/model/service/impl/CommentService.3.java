package com.elsadex.xmen.model.service.impl;

import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.service.ICommentService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentService implements ICommentService {


    @Override
    public void queryCartGoods(String userId, final CallbackListener listener) {
        String url = "order/getShopcartInfo.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "queryCartGoods onFailure  statusCode = " + statusCode + " params =" + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "queryCartGoods onSuccess  statusCode = " + statusCode + " params =" + params + " result = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (result == null || !result.has("respStatus")) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u67e5\u8be2\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                try {
                                    List<PostInfo> list = new ArrayList<PostInfo>();
                                    Object object = result.get("shopcartInfoDTOs");
                                    if (object == null || object.equals(null)) {
                                        listener.onCallback(list);
                                        return;
                                    }
                                    JSONArray jsonArray = result.getJSONArray("shopcartInfoDTOs");
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        PostInfo postInfo = new PostInfo();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        int userId = jsonObject.getInt("userid");
                                        String userName = jsonObject.getString("username");
                                        String headerPath = jsonObject.getString("headerpath");
                                        postInfo.setCustomerId(userId);
                                        postInfo.setUserName(userName);
                                        postInfo.setHeaderPath(headerPath);
                                        postInfo.setFlag(1);
                                        list.add(postInfo);
                                        JSONArray array = jsonObject.getJSONArray("shopcartDTOs");
                                        int size = array.length();
                                        for (int j = 0; j < size; j++) {
                                            PostInfo info = new PostInfo();
                                            JSONObject json = array.getJSONObject(j);
                                            int carId = json.getInt("id");
                                            String content = json.getString("content");
                                            int number = json.getInt("number");
                                            String sourceImage = json.getString("imageId");
                                            String price = json.getString("price");
                                            int postId = json.getInt("posterId");
                                            String specsName = json.getString("specsName");
                                            int detailId = json.getInt("detailId");

                                            info.setCustomerId(userId);
                                            info.setCarsId(carId);
                                            info.setPosterContent(content);
                                            info.setGoodsNumber(number);
                                            info.setPrice(price);
                                            info.setPosterId(postId);
                                            info.setSourceImage(sourceImage);
                                            info.setUserName(userName);
                                            info.setHeaderPath(headerPath);
                                            info.setSpeciName(specsName);
                                            info.setDetailId(detailId);

                                            if (json.has("freight")) {
                                                String freight = json.getString("freight");
                                                if (freight == null || freight.equals(null) || freight.equals("null")) {
                                                    freight = "0";
                                                }

                                                info.setFreight(Double.parseDouble(freight));
                                            }

                                            if (json.has("shipType")) {
                                                int shipType = json.getInt("shipType");
                                                info.setShipType(shipType);
                                            }


                                            if (json.has("isStick")) {
                                                int isStick = json.getInt("isStick");
                                                info.setIsStick(isStick);
                                            }

                                            if (json.has("labelList")) {
                                                Object objectTag = json.get("labelList");
                                                if (objectTag != null && !objectTag.equals(null) && !objectTag.equals("null")) {
                                                    JSONArray jsonArrayLab = json.getJSONArray("labelList");
                                                    if (jsonArrayLab != null && jsonArrayLab.length() > 0) {
                                                        info.setTag(1);
                                                        StringBuffer buffer = new StringBuffer();
                                                        int lengthLab = jsonArrayLab.length();
                                                        for (int n = 0; n < lengthLab; n++) {
                                                            String value = jsonArrayLab.getString(n);
                                                            buffer.append(value + "  ");
                                                        }

                                                        info.setTagContent(buffer.toString());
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
                                                        List<ImageInfoBean> listImage = new ArrayList<ImageInfoBean>();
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
                                                            Object objectLable = jsonImage.get("labelDTOs");
                                                            List<TagMessage> listTag = new ArrayList<TagMessage>();
                                                            if (objectLable != null && !objectLable.equals(null) && !objectLable.equals("null")) {
                                                                JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
                                                                if (jsonArrayTag != null) {
                                                                    int sizeTag = jsonArrayTag.length();
                                                                    for (int m = 0; m < sizeTag; m++) {
                                                                        TagMessage tagMessage = new TagMessage();
                                                                        JSONObject jsonTag = jsonArrayTag.getJSONObject(m);
                                                                        String contents = jsonTag.getString("labelContent");
                                                                        String typeTag = jsonTag.getString("labelType");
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
                                            list.add(info);
                                        }
                                    }
                                    listener.onCallback(list);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("CommentService", "queryCartGoods printStackTrace" + e);
                                }
                                break;

                            default:
                                listener.onError("\u67e5\u8be2\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "JSONException queryCartGoods :" + e);
                    }
                }
            }
        });

    }

    /**
     * 修改/删除购物车中的商品
     */
    @Override
    public void modifyCar(int carId, final int type, int count, final CallbackListener listener) {
        String userId = null;
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            userId = "" + map.get("id");
        }

        String url = "order/modifyShopcart.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("shopcartid", carId);
        params.put("count", count);
        params.put("type", type);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "modifyCar onFailure  statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "modifyCar onSuccess  statusCode = " + statusCode + " params = " + String.valueOf(params) + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (response == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    if (!response.has("respStatus")) {

                        if (type == 1) {
                            listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                        } else {
                            listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                        }
                        return;
                    }

                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {

                            if (type == 1) {
                                listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                            } else {
                                listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                            }
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                int result = response.getInt("result");
                                if (result == 1) {
                                    listener.onCallback(result);
                                } else {
                                    if (type == 1) {
                                        listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                                    } else {
                                        listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                                    }
                                }
                                break;

                            default:

                                if (type == 1) {
                                    listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                                } else {
                                    listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "modifyCar JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    public void getOrderNumber(String carId, String addressId, String note, String userId, String couponsNumber, String time, final CallbackListener listener) {
        String url = "order/createOrderByshopCart.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("cartIds", carId);
        params.put("addressId", addressId);
        params.put("couponNos", couponsNumber);
        params.put("notes", note);
        params.put("times", time);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "getOrderNumber onFailure  statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "getOrderNumber onSuccess  statusCode = " + statusCode + " params = " + String.valueOf(params) + " response = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    if (!result.has("respStatus")) {
                        listener.onError("\u8ba2\u5355\u53f7\u83b7\u53d6\u5931\u8d25");
                        return;
                    }

                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u8ba2\u5355\u53f7\u83b7\u53d6\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                listener.onCallback(result);
                                break;

                            default:
                                listener.onError("\u8ba2\u5355\u53f7\u83b7\u53d6\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "JSONException getOrderNumber " + e);
                    }
                }
            }
        });
    }

    @Override
    public void getSerialNumber(String orderNumbers, final CallbackListener listener) {
        String url = "pay/getSerialNoFromUnionPay.json";
        final RequestParams params = new RequestParams();
        params.put("orderNumbers", orderNumbers);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "getSerialNumber onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getSerialNumber onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (response == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    if (!response.has("respStatus")) {
                        listener.onError("\u6d41\u6c34\u53f7\u83b7\u53d6\u5931\u8d25");
                        return;
                    }

                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u6d41\u6c34\u53f7\u83b7\u53d6\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                String serialNumber = response.getString("serialNumber");
                                listener.onCallback(serialNumber);
                                break;

                            default:
                                listener.onError("\u6d41\u6c34\u53f7\u83b7\u53d6\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getSerialNumber JSONException" + e);
                    }
                }
            }
        });
    }

    @Override
    public void remainPay(String uerId, String orderNumbers, String password, final CallbackListener listener) {
        String url = "pay/remainPay.json";
        final RequestParams params = new RequestParams();
        params.put("userId", uerId);
        params.put("orderNos", orderNumbers);
        params.put("payPassword", MD5Util.encode(password));
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                // params carry the hashed pay password and are not logged
                Log.i("CommentService", "remainPay onFailure  statusCode = " + statusCode + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "remainPay onSuccess  statusCode = " + statusCode + " response = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    if (!result.has("respStatus")) {
                        listener.onError("\u652f\u4ed8\u5931\u8d25");
                        return;
                    }

                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u652f\u4ed8\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                listener.onCallback(result);
                                break;

                            default:
                                listener.onError("\u652f\u4ed8\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "remainPay JSONException" + e);
                    }
                }
            }
        });
    }
}
