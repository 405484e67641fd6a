/*
 * getMessage both returns a JSONObject and takes a listener, while setMessage returns a boolean
 * and takes no listener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import java.util.List;

import org.json.JSONObject;

public interface IMessageService extends IService{

    JSONObject getMessage(int currentPage, CallbackListener listener);

    boolean setMessage(List<Object> messageId);

}
