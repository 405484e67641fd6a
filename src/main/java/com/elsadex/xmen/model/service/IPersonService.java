/*
 * Declares void profile, publishing, search, recommendation and goods operations, each ending with
 * a CallbackListener. Paging values are passed as a String in some methods, such as
 * getPersonRight, and as ints in others, such as personPublish and getGoodsBelongSameLable.
 */
package com.elsadex.xmen.model.service;

import com.elsadex.xmen.common.util.CallbackListener;

public interface IPersonService extends IService{


    void getPersonRight(String personGetType,String idName, String code, CallbackListener listener);

    /**
     * Overloads the three-string getPersonRight above, adding goodName, status and a page given as
     * a String.
     */
    void getPersonRight(String personGetType,String idName, String code, String goodName, String status, String page, CallbackListener listener);

    /**
     * The second parameter is a String named listener and the CallbackListener is named
     * cancleAttentionService, so callers go by position and pass the callback last.
     */
    void getPersonGet(String status, String listener, String code, String idName,  CallbackListener cancleAttentionService);

    void getPersonPublish(String getType, String getContent,String getPage, String status,  CallbackListener listener);

    void getHomePagerPostList(String userId,String shopId, int friendship,int updateNumber, CallbackListener listener);

    void personPublish(String status,int currentPage,int pageSize,CallbackListener listener);

    void posterMessage(String status,CallbackListener listener);

    void starNumber(String status,CallbackListener listener);

    void headMessage(String status,String title, CallbackListener listener);

    /**
     * Overloads getPersonPublish with a different arity, taking talkId, status and station instead
     * of getType, getContent, getPage and status.
     */
    void getPersonPublish(String talkId, String status,String station, CallbackListener listener);

    void searchContent(String status,String content,  CallbackListener listener);

    void searchUser(String content, CallbackListener listener);

    void goodsMessage(String goodsId,String ping,int resaltType,int type, int num,CallbackListener listener);

    void searchKey(String status, String contents, String sortType, String position, String id, CallbackListener listener);

    void deleteRecomment(String status, String lableId,CallbackListener listener);

    void recommendContent(String limit, int addressLimit, int remarkLimit, CallbackListener listener);

    void editIntroduction(String profile, String introduction, CallbackListener listener);

    void point(String status,CallbackListener listener);

    /**
     * Paging here uses int page and pageSize values alongside an int type.
     */
    void getGoodsBelongSameLable(String status, String userId, int type, int page, int pageSize, CallbackListener listener);

    void skipTop(String status,int limit,int limits,String displayUserName,String callbackUrl,CallbackListener listener);

    void addRecommend(String status, String lableId, String drawsAmount, CallbackListener listener);

    void checkUpdate(String notify, int status, CallbackListener listener);

}
