/*
 * Declares six void methods, each ending with a CallbackListener, that mostly take string ids and
 * type or status values.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IGetService extends IService{

    void getPriceAddress(String userId,String orderId, CallbackListener listener);

    void getPersonGetInformation(String personGetType, String userId, CallbackListener listener);

    /**
     * Takes two separate codes, an int code and a String code2, plus several string ids; these are
     * distinct parameters and must not be swapped.
     */
    void sendAccepteInfomation(int code, String userId, String addressId, String personDrawsId, String code2, String id, String personGetType, String status, CallbackListener listener);

    void getAcceptInfomation(String personGetType, String status,CallbackListener listener);

    void getTagMessageInfomation(String param,CallbackListener listener);

    void getAcceptInfomationList(String phone,String personGetId,String recorder,String personGetType,CallbackListener listener);

}
