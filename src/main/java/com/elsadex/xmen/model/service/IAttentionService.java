/*
 * Declares five void methods, each ending with a CallbackListener, that take user ids along with
 * tokens, a list of label ids or paging values.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

import java.util.List;

public interface IAttentionService extends IService{

    void attention(String userId, String attentionIds, String token, CallbackListener listener);

    void getAttention(String userId, List<String> lableIds, CallbackListener listener);

    /**
     * status is an int here, while page is passed as a String.
     */
    void getAttentionInfo(int status,String userId,String token,String page,CallbackListener listener);

    void setAndCancleAttention(String userId,String attentionId, String token,CallbackListener listener);

    void getFansInfo(String userId,CallbackListener listener);
}
