/*
 * Declares seven void methods, each ending with a CallbackListener. All of them except hotSplit
 * take a leading String status.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface ITongGuoService extends IService{

    /**
     * The listener is declared final here, which in an interface signature has no effect on
     * implementers or callers.
     */
    void getTongGuo(String status,String language,String travel,final CallbackListener travelCallbackListener);

    void getLaHei(String status, String request, String ramenOrder, CallbackListener service);

    void setDongJie(String status, String activity, String id, CallbackListener service);

    void report(String status, String travel,String request, CallbackListener travelCallbackListener);

    void setPosition(String status, String travel,String request, CallbackListener travelCallbackListener);

    void setYuBao(String status,String time, CallbackListener listener);

    void hotSplit(String id, CallbackListener listener);
}
