/*
 * getPost and deletePost return a JSONObject as well as taking a listener. The other four methods
 * are void and have only the listener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import org.json.JSONObject;

public interface IPostService extends IService{

    JSONObject getPost(CallbackListener listener);

    JSONObject deletePost(String loadImageId,CallbackListener listener);

    void tagMessage(String goodsType,CallbackListener listener);

    void deletePingLun(String code, String jiebieId,CallbackListener listener);

    void sellOut(String commentId, String notify,int buffer,CallbackListener listener);

    /**
     * Its third parameter, Json, is an int and not JSON text.
     */
    void removeGood(String commentId, String challengeId, int Json,CallbackListener listener);

}
