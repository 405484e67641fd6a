/*
 * sendVerifyCode takes only a status, while verifyCode adds the code and an int type.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IVerifyCodeService extends IService{

     void sendVerifyCode(String status, CallbackListener listener);
     void verifyCode(String verifyCode,String status,int type , CallbackListener listener);
}
