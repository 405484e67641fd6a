/*
 * Declares one void operation that takes a status, a user id, JSON text and a CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IAddessBookService extends IService{

    public void sendAddessBook(String status, String userId, String json, CallbackListener listener);

}
