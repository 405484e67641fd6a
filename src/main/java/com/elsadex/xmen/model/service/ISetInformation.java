/*
 * Declares setInforMATION, which takes a user id, a JSON string and a CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface ISetInformation extends IService{

    void setInforMATION(String userId, String json, CallbackListener listener);
}
