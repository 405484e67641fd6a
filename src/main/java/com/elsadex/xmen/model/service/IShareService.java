/*
 * Declares getShareInfo, which takes userId, shareId and a CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IShareService extends IService{

    void getShareInfo(String userId, String shareId, CallbackListener listener);
}
