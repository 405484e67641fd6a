/*
 * Declares two login methods, one taking account, password and clientId and the other taking
 * openId with userId; both take a CallbackListener.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface ILoginService extends IService{

    void login(String account, String password,String clientId,CallbackListener listener);

    void loginWithWinxin(String openId, String userId, CallbackListener listener);
}
