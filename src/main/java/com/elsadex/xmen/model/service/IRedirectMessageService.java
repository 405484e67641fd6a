/*
 * Declares setRedireMessage, which takes userId, messageId, a callback string and a separate
 * CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IRedirectMessageService extends IService{

    void setRedireMessage(String userId, String messageId, String callback, CallbackListener listener);
}
