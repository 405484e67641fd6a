/*
 * Declares void methods that all end with a CallbackListener, covering region lookups by int
 * codes, user and background updates, image upload and publishing. Structured request data comes
 * as a JSONObject in most methods and as a JSONArray in sendPublsihInfo, alongside loose strings
 * and ints.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IPublishService extends IService{

    /**
     * parentCode and resType are ints, matching the int cityCode taken by getStreet.
     */
    public void getAllDistrict(int parentCode,int resType,CallbackListener listener);

    public void getStreet(int cityCode,CallbackListener listener);

    public void setUserInfo(JSONObject userInfo,CallbackListener listener);

    public void getOffLineGoodInfos(String title,String content,int number,int type,CallbackListener listener);

    public void updateBackgrond(JSONObject originCode,CallbackListener listener);

    public void searchHotWorld(String tag,String status,String information,CallbackListener listener);

    /**
     * Takes both a filePath and a picData string plus an int picSize, and each of these is a
     * separate argument.
     */
    public void uploadImage(String filePath,String bussinessType,String picData,int picSize,CallbackListener listener);

    public void uploadImageToken(CallbackListener listener);

    public void publishPoster(JSONObject poster ,CallbackListener listener);

    public void addMessage(String id,String keyword,String deviceId,String platform,String identity,String phone,CallbackListener listener);

    public void createOrEditShopAddress(JSONObject request,CallbackListener listener);

    /**
     * imageData is typed as Object, so any value compiles here and the implementation decides what
     * it accepts.
     */
    public void sendImages(JSONObject type,Object imageData,CallbackListener listener);

    public void takeoutTimeRule(String shopId,CallbackListener listener);

    /**
     * typeString is an int, while type is a JSONObject.
     */
    public void sendImage(String tag,String info,int typeString,JSONObject type,String imageId,CallbackListener listener);

    public void sendPrice(String string,String amount,CallbackListener listener);

    public void sendContent(String delete,JSONObject jsonObject, String type,String imageId,CallbackListener listener);

    public void sendPublsihContent(String mark,String time,JSONObject jsonObject,CallbackListener listener);

    public void GetPublishInfo(String jobKatrId,CallbackListener listener);

    public void sendPublsihImage(String mark,int onOrOff,String groupType,String groupViewKey,JSONObject news,CallbackListener listener) ;

    public void sendPublsihInfo(String mark,JSONArray sellerId,CallbackListener listener);
}
