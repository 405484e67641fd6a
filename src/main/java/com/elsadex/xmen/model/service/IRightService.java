/*
 * getRightInfo pages with an int nowPage, and right takes select, id and addId; both take a
 * CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IRightService extends IService{

     void getRightInfo(String addressId, String type, int nowPage,CallbackListener listener);
     void right(String select, String id, String addId, CallbackListener listener);
}
