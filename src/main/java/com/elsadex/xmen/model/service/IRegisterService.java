/*
 * register returns a boolean directly and also takes a CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IRegisterService extends IService{

     boolean register(String status, String phone, CallbackListener listener);
}
