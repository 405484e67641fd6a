/*
 * Declares three void methods that each start from an int defaultIndex. JiaHeiMingDan and
 * getDongJieList also take a page size.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IYinSiService extends IService{


    void JiaHeiMingDan(int defaultIndex, int page_size,String userId,CallbackListener listener);

    void getHeiMingDan(int defaultIndex,String userId,CallbackListener listener);

    void getDongJieList(int defaultIndex, int pageSize,String status,CallbackListener listener);
}
