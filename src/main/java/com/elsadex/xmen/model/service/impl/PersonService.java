/*
 * Fetches a user's posts, liked posts, taken posts, recommendations, search results, home-page
 * sections, star counts and version data from the server, and turns the JSON replies into
 * PostInfo, ContentInfo, GoodsBean, VersionInfoBean or plain values handed to a CallbackListener.
 * It uses two request paths. Most methods post RequestParams to a relative path through
 * AsyncHttpClientUtils and parse in a JsonHttpResponseHandler. doPersonGet, starNumber,
 * addRecommend, searchKey and deleteRecomment build NameValuePair lists inside an AsyncTask, call
 * HttpClientDS.post on the background thread, and parse in onPostExecute. Every handled reply
 * first goes through LoginInfoManage's isTokenValid or isTokenError, then a null test, and usually
 * a respStatus.code test where only 100 leads to parsing. The shared state is the Context and uid
 * captured when the instance is built, plus one Gson instance reused by the bean-mapping parsers.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.entity.GoodInfo;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.entity.RecommendInfoBean;
import com.elsadex.xmen.common.entity.ShippingInfoBean;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.entity.TagMessageBean;
import com.elsadex.xmen.common.entity.VersionInfoBean;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IPersonService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonService  implements IPersonService {
    private  static String TAG = "PersonService" ;
    /**
     * Read from the LoginInfoManage singleton once, when the instance is constructed. It must stay
     * declared above uid, because Java runs field initializers in declaration order and uid's
     * initializer passes this context to getUid. If this field were moved below uid, getUid would
     * receive null, since the field would still hold its default value at that point.
     */
    private Context context = LoginInfoManage.getInstance().getContext() ;
    protected String token ;
    /**
     * Captured once at construction and never reassigned in this class, so an existing instance
     * keeps sending the uid it saw when it was built. The AsyncTask-based requests send it as a
     * form pair, and searchKey puts it inside its JSON payload instead. The AsyncHttpClientUtils
     * methods never read this field.
     */
    private String uid = LoginInfoManage.getInstance().getUid(context);
    /**
     * A single Gson instance shared by every parser that maps JSON straight onto beans:
     * searchUser, posterMessage's shipping list and header image, headMessage, goodsMessage,
     * getHomePagerPostList, getGoodsBelongSameLable and checkUpdate. Gson instances are
     * thread-safe, so this sharing needs no locking even though callbacks may arrive from
     * different request paths.
     */
    private Gson gson = new Gson() ;
    /**
     * Delegates with a null pid. doPersonPublish then leaves the pid key out of the request, so
     * this overload sends only index, size and ownerId.
     */
    @Override
    public void getPersonPublish(final String userId, final String index, final  String size, final  CallbackListener listener) {
        doPersonPublish(userId,index,size,null,listener);
    }
    /**
     * Same request as the four-argument form, except that pid is forwarded. A null pid is still
     * dropped by doPersonPublish, so the two overloads send different requests only when pid is
     * non-null.
     */
    @Override
    public void getPersonPublish(final String userId,final String index,final  String size,final  String pid, final  CallbackListener listener) {
        doPersonPublish(userId,index,size,pid,listener);
    }

    /**
     * Passes an empty string as the userId that doPersonRight compares, the given userId as its
     * customerId, and an empty location. Traced for customerId "42": "".equals("42") is false, so
     * the position is "". For customerId "": the comparison is true, but the location is "" as
     * well. Either way this overload always sends an empty position, and it never sends a pid.
     */
    @Override
    public void getPersonRight(String userId,final String index, final String size, final CallbackListener listener) {
        doPersonRight("",userId,"",index, size, null, listener);
    }
    /**
     * Forwards every argument in order. The location reaches the request as position only when
     * userId and customerId are equal strings; in every other case doPersonRight sends an empty
     * position.
     */
    @Override
    public void getPersonRight(final String userId,final String customerId,final String location,final String index, final String size,final String pid, final CallbackListener listener) {
        doPersonRight(userId,customerId,location,index, size, pid, listener);
    }

    /**
     * Pass-through to the public doPersonGet, which uses the AsyncTask and HttpClientDS path
     * rather than AsyncHttpClientUtils. It therefore also sends uid and the stored token, which
     * the AsyncHttpClientUtils methods do not add themselves.
     */
    @Override
    public void getPersonGet(String userId,String index, String size,String pid, CallbackListener listener) {
        doPersonGet(userId,index, size,pid, listener);
    }


    /**
     * Posts to a relative path through AsyncHttpClientUtils and turns indexPosterDTOs into
     * PostInfo objects for the listener. The handler runs asynchronously, so the method returns
     * before any callback fires; params is final because both handler callbacks log it. An empty
     * list comes back through onCallback when respStatus is absent, its code is not 100, or
     * indexPosterDTOs is absent or JSON null. onError is used for an HTTP failure, a true token
     * check, a null body and any JSONException during parsing.
     */
    private void doPersonPublish(final  String userId,final String index, final String size,final String pid, final CallbackListener listener)
    {
        String url = "poster/getPersonalHomePage.json" ;
        final RequestParams params = new RequestParams();
        params.put("index", index);
        params.put("size", size);
        params.put("ownerId", userId);
        // Only a non-null pid is added, so requests that arrive from the four-argument overload
        // carry just index, size and ownerId.
        if(pid!= null) {
            params.put("pid", pid);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,  " doPersonPublish onFailure statusCode = "+ statusCode +" params = "+ params + " errorResponse = " + errorResponse);
            }
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject result)
            {
                super.onSuccess(statusCode, headers, result);
                Log.i(TAG,  new StringBuilder().append(" doPersonPublish onSuccess statusCode = ").append(statusCode).append(" params = ").append(params).append(" result = ").append(result).toString());
                // The token check runs before the null test, so isTokenValid receives the raw body
                // as it arrived. When it returns true, the listener gets onError with the
                // token-check message, and none of the body is parsed.
                if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else {
                    if(result == null){
                        listener.onError("网络连接异常");
                    }else  {
                        try {
                            List<PostInfo> post = new ArrayList<PostInfo>() ;
                            // respStatus must be an object. getJSONObject throws when the value is
                            // JSON null or another type, which lands in the catch below and
                            // becomes onError. A body with no respStatus key at all takes the
                            // final else and yields an empty list instead.
                            if( result.has("respStatus")&&result.getJSONObject("respStatus") != null)
                            {
                             JSONObject jsonCode = result.getJSONObject("respStatus");
                                // Only code 100 leads to parsing. Any other code, or a respStatus
                                // without a code key, returns the still-empty list through
                                // onCallback rather than through onError.
                                if(jsonCode.has("code")&&jsonCode.getInt("code")==100)
                            {
                                // The list must be present and not JSON null. In org.json, get
                                // never returns Java null, and JSONObject.NULL.equals(null) is
                                // true, so the negated equals test is what filters out a JSON null
                                // value.
                                if(result.has("indexPosterDTOs")&&result.get("indexPosterDTOs") != null
                                        && !result.get("indexPosterDTOs").equals(null))
                                {
                                    JSONArray array =  result.getJSONArray("indexPosterDTOs");
                                    // Entries are parsed in array order and appended in that same
                                    // order, so the listener sees the server's ordering. One
                                    // malformed entry aborts the whole page through the catch; the
                                    // entries parsed before it are dropped along with it.
                                    int length =array.length();
                                    for(int i=0;i<length;i++)
                                    {
                                        // id, ownerId, userName, headerPath and dateTime are read
                                        // with getInt or getString and no has check, so every
                                        // entry must carry all five keys or the page fails. The
                                        // entry's ownerId becomes the PostInfo customerId here,
                                        // whereas doPersonRight reads a customerId key instead.
                                        int posterId= array.getJSONObject(i).getInt("id") ;
                                        int customerId = array.getJSONObject(i).getInt("ownerId");
                                        String userName = array.getJSONObject(i).getString("userName");
                                        String headerPath = array.getJSONObject(i).getString("headerPath");
                                        String posterTime = array.getJSONObject(i).getString("dateTime");
                                        int posterType  ;
                                        // get("type") has no has() guard, so a missing type key
                                        // throws and fails the page. A type that is JSON null or
                                        // the text "null" gives 0. A value that getInt cannot
                                        // convert, such as "abc", is caught locally, logged and
                                        // also gives 0, rather than failing the page.
                                        if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null"))
                                        {
                                            try
                                            {
                                                posterType = array.getJSONObject(i).getInt("type");
                                            }catch (Exception e)
                                            {
                                                posterType = 0 ;
                                                Log.e(TAG,"Exception posterType"+e);
                                                e.printStackTrace();
                                            }
                                        }else
                                        {
                                            posterType = 0 ;
                                        }
                                        String posterContent = array.getJSONObject(i).getString("content");
                                        String price = null;
                                        if (array.getJSONObject(i).has("priceRange")){
                                            price = array.getJSONObject(i).getString("priceRange");
                                        }
                                        int shareNumber = array.getJSONObject(i).getInt("shareNumber");
                                        // posterLength comes from the top-level hasMore value, not
                                        // from the entry, so every PostInfo in one page carries
                                        // the same number. It also means hasMore is required on
                                        // any non-empty page. firstPid is passed as 0 and
                                        // sourceImage as null on this path.
                                        int posterLength = result.getInt("hasMore");
                                        int takeSize  = array.getJSONObject(i).getInt("takeSize") ;
                                        String sourceImage  = null ;
                                        PostInfo postInfo = new PostInfo(posterId, customerId, userName, headerPath, posterTime, posterType, posterContent, price, 0, posterLength, shareNumber, takeSize, sourceImage) ;
                                        if(array.getJSONObject(i).has("posterStatus")){
                                            String posterStatus = array.getJSONObject(i).getString("posterStatus") ;
                                            postInfo.setPosterStatus(posterStatus);
                                        }
                                        // freight defaults to "0" when the key is absent. A JSON
                                        // null read through getString arrives as the text "null",
                                        // which the check further down resets to "0" before
                                        // parseDouble runs. Any other freight value must therefore
                                        // be numeric text, such as "12.5".
                                        String freight ="0";
                                        if(array.getJSONObject(i).has("freight")){
                                            freight = array.getJSONObject(i).getString("freight") ;
                                        }
                                        String delivery = "" ;
                                        if(array.getJSONObject(i).has("delivery")){
                                            delivery = array.getJSONObject(i).getString("delivery");
                                        }
                                        // fromType defaults to "2" when the entry has none. It is
                                        // passed to the ten-argument PostInfo constructor, which
                                        // on this path also receives firstPid 0 and the page-wide
                                        // posterLength.
                                        String fromType = "2";
                                        if(array.getJSONObject(i).has("fromType")){
                                            fromType = array.getJSONObject(i).getString("fromType") ;
                                        }
                                        // postInfo1 is the only object added to the result list.
                                        // It is built with the shorter constructor, so posterTime,
                                        // type, stock, images and the other extras reach it only
                                        // through the setters that follow.
                                        PostInfo postInfo1 = new PostInfo(posterId, customerId, userName, headerPath, posterContent, price, 0, posterLength, sourceImage, fromType);
                                        postInfo1.setDelivery(delivery);
                                        if(array.getJSONObject(i).has("posterStatus")){
                                            postInfo1.setPosterStatus(array.getJSONObject(i).getString("posterStatus"));
                                        }
                                        // Trace: a freight of JSON null comes through as "null",
                                        // is reset to "0", and is stored as 0.0. A freight of "8"
                                        // is stored as 8.0. A missing key keeps the default "0"
                                        // and is also stored as 0.0.
                                        if(freight ==null||freight.equals(null)||freight.equals("null")){
                                            freight ="0";
                                        }
                                        postInfo1.setFreight(Double.parseDouble(freight));
                                        // type is read a second time, here behind has(). The
                                        // unguarded read above already throws on a missing key, so
                                        // in practice the key exists by now. Only 2 sets
                                        // postOrGood to 2; every other value, for example 0 or 1,
                                        // sets it to 0. posterType, in contrast, keeps the raw
                                        // number.
                                        int type  = 0;
                                        if(array.getJSONObject(i).has("type")){
                                            if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null")){
                                                type = array.getJSONObject(i).getInt("type") ;
                                            }else{
                                                type = 0;
                                            }
                                        }
                                        switch (type){
                                            case 2:
                                                postInfo1.setPostOrGood(2);
                                                break;
                                            default:
                                                postInfo1.setPostOrGood(0);
                                                break;
                                        }
                                        postInfo1.setPosterType(type);
                                        // The title stays "" when the key is absent. When the key
                                        // is present, the text from getString is stored as it is.
                                        String title  = "" ;
                                        if(array.getJSONObject(i).has("title")) {
                                            title = array.getJSONObject(i).getString("title") ;
                                            if(title== null||title.equals(null))
                                                title = "" ;
                                        }
                                        postInfo1.setPostTitle(title);
                                        // The shareNumber key was already required by getInt
                                        // above, so this second read as text always finds it. The
                                        // text then goes through Integer.parseInt, so a stored 3
                                        // arrives as "3" and is set as 3.
                                        if(array.getJSONObject(i).has("shareNumber")){
                                            String shareNumbers = array.getJSONObject(i).getString("shareNumber") ;
                                            if(shareNumbers== null||shareNumbers.equals(null)){
                                                shareNumbers = "0";
                                            }
                                            postInfo1.setShareNumber(Integer.parseInt(shareNumbers));
                                        }

                                        // point is optional. If it is absent, the star number is
                                        // left unset. If it is JSON null, the star number is
                                        // stored as "0". Any other value is stored as its text, so
                                        // a number 4.5 becomes "4.5".
                                        if(array.getJSONObject(i).has("point")) {
                                            Object objectPoint = array.getJSONObject(i).get("point");
                                            if(objectPoint!=null&&!objectPoint.equals(null))
                                            {
                                                String point = array.getJSONObject(i).getString("point") ;
                                                postInfo1.setStarNumber(point);
                                            }else
                                            {
                                                objectPoint = "0";
                                                postInfo1.setStarNumber(""+objectPoint);
                                            }
                                        }
                                        // isOnline defaults to 1 when absent. Only the value 0
                                        // sets isRemove to 1, so an absent key, 1, or any other
                                        // number such as 2 all give isRemove 0.
                                        int isOnLine = 1 ;
                                        if(array.getJSONObject(i).has("isOnline")) {
                                            isOnLine = array.getJSONObject(i).getInt("isOnline");
                                        }
                                        if(isOnLine ==0) {
                                            postInfo1.setIsRemove(1);
                                        }else {
                                            postInfo1.setIsRemove(0);
                                        }
                                        // dateTime was already required above. This guarded read
                                        // copies the same text onto postInfo1, which the shorter
                                        // constructor did not receive.
                                        if(array.getJSONObject(i).has("dateTime")){
                                            String dateTime = array.getJSONObject(i).getString("dateTime") ;
                                            postInfo1.setPosterTime(dateTime);
                                        }
                                        // A JSON null stock counts as not sold out. Otherwise a
                                        // count of 0 or less sets isSellOut to 1 and a positive
                                        // count sets it to 0; for example, 0 gives 1 and 5 gives
                                        // 0. With no totalStock key at all, isSellOut is not set.
                                        if(array.getJSONObject(i).has("totalStock"))
                                        {
                                            Object object= array.getJSONObject(i).get("totalStock") ;
                                            if(object!= null&& !object.equals(null))
                                            {
                                                int status = array.getJSONObject(i).getInt("totalStock") ;
                                                if(status<=0){
                                                    postInfo1.setIsSellOut(1);
                                                }else {
                                                    postInfo1.setIsSellOut(0);
                                                }
                                            }else
                                            {
                                                postInfo1.setIsSellOut(0);
                                            }

                                        }
                                        if(array.getJSONObject(i).has("minPrice")) {
                                            String minPrice = array.getJSONObject(i).getString("minPrice") ;
                                            postInfo1.setMinPrice(minPrice);
                                        }
                                        // isStick is copied as the raw integer when present; with
                                        // no key, the PostInfo default is kept.
                                        if(array.getJSONObject(i).has("isStick")){
                                            int isStick = array.getJSONObject(i).getInt("isStick");
                                            postInfo1.setIsStick(isStick);
                                        }
                                        // labelList becomes a flag plus one string. A non-empty
                                        // array sets tag to 1 and joins the items, each followed
                                        // by two spaces, so ["red","new"] gives "red  new  ". An
                                        // empty array, JSON null or the text "null" sets tag to 0.
                                        // With no key, the tag is left untouched.
                                        if(array.getJSONObject(i).has("labelList"))
                                        {
                                            Object objectTag = array.getJSONObject(i).get("labelList");
                                            if(objectTag != null&&!objectTag.equals(null)&&!objectTag.equals("null"))
                                            {
                                                JSONArray jsonArrayLab = array.getJSONObject(i).getJSONArray("labelList");
                                                if(jsonArrayLab!= null&& jsonArrayLab.length()>0){
                                                    postInfo1.setTag(1);
                                                    StringBuffer buffer = new StringBuffer() ;
                                                    int lengthLab = jsonArrayLab.length() ;
                                                    for(int  n = 0; n<lengthLab;n++)
                                                    {
                                                        String value = jsonArrayLab.getString(n) ;
                                                        buffer.append(value+"  ");
                                                    }
                                                    postInfo1.setTagContent(buffer.toString());
                                                }else {
                                                    postInfo1.setTag(0);
                                                }
                                            }else {
                                                postInfo1.setTag(0);
                                            }
                                        }
                                        // bigDataDTOs becomes the image list. Inside each image,
                                        // id, width, height, bucket, uuid, mimeType, size and path
                                        // are required. labelDTOs is read with get, so the key
                                        // must exist even when its value is null.
                                        if(array.getJSONObject(i).has("bigDataDTOs")) {
                                            Object objectImage  = array.getJSONObject(i).get("bigDataDTOs") ;
                                            if(objectImage!= null && !objectImage.equals(null)&& !objectImage.equals("null")) {
                                                JSONArray jsonArrayImage = array.getJSONObject(i).getJSONArray("bigDataDTOs");
                                                if(jsonArrayImage != null) {
                                                    List<ImageInfoBean> listImage = new ArrayList<ImageInfoBean>() ;
                                                    int size = jsonArrayImage.length() ;
                                                    for (int k= 0 ;k<size;k++) {
                                                        ImageInfoBean imageInfoBean = new ImageInfoBean();
                                                        JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
                                                        int id = jsonImage.getInt("id");
                                                        int width = jsonImage.getInt("width");
                                                        int height = jsonImage.getInt("height");
                                                        String bucket = jsonImage.getString("bucket");
                                                        String uuid = jsonImage.getString("uuid");
                                                        String mimeType = jsonImage.getString("mimeType");
                                                        int sizes = jsonImage.getInt("size");
                                                        String path = jsonImage.getString("path");
                                                        // Both branches give the image a tag list. labelDTOs
                                                        // that are JSON null or the text "null" produce an
                                                        // empty list, and a real array produces one
                                                        // TagMessage per element, in array order.
                                                        Object objectLable = jsonImage.get("labelDTOs");
                                                        List<TagMessage>   listTag  = new  ArrayList<TagMessage>() ;
                                                        if(objectLable!=null&&!objectLable.equals(null)&&!objectLable.equals("null")) {
                                                            JSONArray jsonArrayTag =jsonImage.getJSONArray("labelDTOs") ;
                                                            if(jsonArrayTag!= null) {
                                                                 int sizeTag= jsonArrayTag.length() ;
                                                                for(int m =0 ;m<sizeTag;m++){
                                                                    TagMessage tagMessage = new TagMessage() ;
                                                                    JSONObject jsonTag = jsonArrayTag.getJSONObject(m) ;
                                                                    // labelContent, labelType and the tag's width and
                                                                    // height are all kept as text. The tag's width is
                                                                    // stored as X and its height as Y on the TagMessage,
                                                                    // without any numeric conversion.
                                                                    String content = jsonTag.getString("labelContent") ;
                                                                    String typeTag = jsonTag.getString("labelType") ;
                                                                    String x =  jsonTag.getString("width") ;
                                                                    String y  = jsonTag.getString("height") ;
                                                                    tagMessage.setContent(content);
                                                                    tagMessage.setX(x);
                                                                    tagMessage.setY(y);
                                                                    tagMessage.setType(typeTag);
                                                                    listTag.add(tagMessage) ;
                                                                }
                                                                imageInfoBean.setListTag(listTag);
                                                            }
                                                        }else {
                                                            imageInfoBean.setListTag(listTag);
                                                        }
                                                        // The image bean receives its scalar fields only
                                                        // after its tags, and is then appended. The image
                                                        // order therefore follows bigDataDTOs, and the tag
                                                        // order within each image follows labelDTOs.
                                                        imageInfoBean.setId(id);
                                                        imageInfoBean.setWidth(width);
                                                        imageInfoBean.setHeight(height);
                                                        imageInfoBean.setBucket(bucket);
                                                        imageInfoBean.setMimeType(mimeType);
                                                        imageInfoBean.setSize(sizes);
                                                        imageInfoBean.setUuid(uuid);
                                                        imageInfoBean.setPath(path);
                                                        listImage.add(imageInfoBean) ;
                                                    }
                                                    postInfo1.setListImageInfoBean(listImage);
                                                }
                                            }
                                        }
                                        post.add(postInfo1) ;
                                    }
                                    // The listener receives the list only after every entry has
                                    // parsed. The three else branches below deliver the same
                                    // still-empty list, so a caller cannot tell a missing or
                                    // failed status apart from an empty page.
                                    listener.onCallback(post);
                                }else {
                                    listener.onCallback(post);
                                }
                            }else {
                                listener.onCallback(post);
                            }
                            }else {
                                listener.onCallback(post);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG,"JSONException doPersonPublish"+e);
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }
        }) ;
    }


    /**
     * Loads a different paged post list from its own relative path, sending customerId, index,
     * size, an optional pid and a position that depends on whether userId matches customerId.
     * Parsing follows doPersonPublish for the shared fields, with these differences: entries carry
     * customerId instead of ownerId, sourceImage is read from the entry, and the top-level total
     * and pid go into every PostInfo. It reads no isStick, labelList or bigDataDTOs, and it never
     * calls setPosterType on the returned objects.
     */
    private void doPersonRight(final  String userId,final  String customerId,final String location,final  String index,final  String size,final  String pid, final  CallbackListener listener) {
        String url = "poster/getLikePosterPage.json" ;
        final RequestParams params = new RequestParams();
        params.put("index", index);
        params.put("size", size);
        params.put("customerId", customerId);
        // A null userId, or one that differs from customerId, sends an empty position. So the
        // location is sent only when both ids are the same non-null string; for example, "7" and
        // "7" with location "3" send position "3".
        if(userId!=null&&userId.equals(customerId)) {
            params.put("position",location) ;
        }else {
            params.put("position","") ;
        }
        // As in doPersonPublish, a null pid is simply not sent, so only the long getPersonRight
        // overload can add it.
        if(pid!= null) {
            params.put("pid", pid);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,  " doPersonRight onFailure statusCode = "+ statusCode +" params = "+ params + " errorResponse = " + errorResponse);

            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject result)
            {
                super.onSuccess(statusCode, headers, result);
                Log.i(TAG,  new StringBuilder().append(" doPersonRight onSuccess statusCode = ").append(statusCode).append(" params = ").append(params).append(" result = ").append(result).toString());
               // The checks run in the same order as in doPersonPublish: the token check on the
               // raw body, then the null test, then respStatus and its code.
               if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        try
                        {
                            List<PostInfo> post = new ArrayList<PostInfo>() ;
                            if( result.has("respStatus")&&result.getJSONObject("respStatus") != null)
                            {
                                JSONObject jsonCode = result.getJSONObject("respStatus");
                                if(jsonCode.has("code")&&jsonCode.getInt("code")==100)
                                {
                                    if(result.has("indexPosterDTOs")&&result.get("indexPosterDTOs") != null
                                            && !result.get("indexPosterDTOs").equals(null))
                                    {
                                        JSONArray array =  result.getJSONArray("indexPosterDTOs");
                                        int length =array.length();
                                        for(int i=0;i<length;i++)
                                        {
                                            int posterId= array.getJSONObject(i).getInt("id") ;
                                            // This customerId comes from the entry and shadows the
                                            // method parameter of the same name inside the loop.
                                            // The request value was already placed in params
                                            // before the call, so the shadowing does not change
                                            // what was sent.
                                            int customerId = array.getJSONObject(i).getInt("customerId");
                                            String userName = array.getJSONObject(i).getString("userName");
                                            String headerPath = array.getJSONObject(i).getString("headerPath");
                                            String posterTime = array.getJSONObject(i).getString("dateTime") ;
                                            int posterType = 0 ;
                                            if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null")) {
                                                try {
                                                    posterType = array.getJSONObject(i).getInt("type");
                                                }catch (Exception e){
                                                    posterType = 0 ;
                                                    Log.e(TAG,"Exception posterType"+e);
                                                    e.printStackTrace();
                                                }
                                            }else {
                                                posterType = 0 ;
                                            }
                                            String posterContent = array.getJSONObject(i).getString("content");
                                            String price = null ;
                                            if(array.getJSONObject(i).has("priceRange")){
                                                price = array.getJSONObject(i).getString("priceRange");
                                            }
                                            int shareNumber = array.getJSONObject(i).getInt("shareNumber");
                                            // total and pid are read from the top-level object on
                                            // every iteration. Both are therefore required for any
                                            // non-empty page, and every entry gets the same
                                            // posterLength and firstPid.
                                            int posterLength = result.getInt("total") ;
                                            int firstPid = result.getInt("pid") ;
                                            int takeSize  = array.getJSONObject(i).getInt("takeSize") ;
                                            // sourceImage is required here and is passed to the
                                            // PostInfo, unlike doPersonPublish, where it is always
                                            // null.
                                            String sourceImage  = array.getJSONObject(i).getString("sourceImage") ;
                                            PostInfo postInfo = new PostInfo(posterId, customerId, userName, headerPath, posterTime, posterType, posterContent, price, firstPid, posterLength, shareNumber, takeSize, sourceImage) ;
                                            if(array.getJSONObject(i).has("posterStatus")){
                                                String posterStatus = array.getJSONObject(i).getString("posterStatus") ;
                                                postInfo.setPosterStatus(posterStatus);
                                            }
                                            String freight ="0";
                                            if(array.getJSONObject(i).has("freight")){
                                                freight = array.getJSONObject(i).getString("freight") ;
                                            }
                                            String delivery = "" ;
                                            if(array.getJSONObject(i).has("delivery")){
                                                delivery = array.getJSONObject(i).getString("delivery");
                                            }
                                            String fromType = "2";
                                            if(array.getJSONObject(i).has("fromType")){
                                                fromType = array.getJSONObject(i).getString("fromType") ;
                                            }
                                            // As in doPersonPublish, the ten-argument object is
                                            // the one returned. Here it carries the page's
                                            // firstPid instead of 0.
                                            PostInfo postInfo1 = new PostInfo(posterId, customerId, userName, headerPath, posterContent, price, firstPid, posterLength, sourceImage, fromType);
                                            postInfo1.setDelivery(delivery);
                                            if(array.getJSONObject(i).has("posterStatus")){
                                                postInfo1.setPosterStatus(array.getJSONObject(i).getString("posterStatus"));
                                            }
                                            if(freight ==null||freight.equals(null)||freight.equals("null")){
                                                freight ="0";
                                            }
                                            postInfo1.setFreight(Double.parseDouble(freight));
                                            int type  = 0;
                                            if(array.getJSONObject(i).has("type")){
                                                if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null")){
                                                    type = array.getJSONObject(i).getInt("type") ;
                                                }else{
                                                    type = 0;
                                                }
                                            }
                                            // type 2 maps postOrGood to 2 and every other value
                                            // maps it to 0. On this path, nothing sets posterType
                                            // from the entry on the returned object.
                                            switch (type){
                                                case 2:
                                                    postInfo1.setPostOrGood(2);
                                                    break;
                                                default:
                                                    postInfo1.setPostOrGood(0);
                                                    break;
                                            }
                                            String title  = "" ;
                                            if(array.getJSONObject(i).has("title")) {
                                                title = array.getJSONObject(i).getString("title") ;
                                                if(title== null||title.equals(null))
                                                    title = "" ;
                                            }
                                            postInfo1.setPostTitle(title);
                                            if(array.getJSONObject(i).has("shareNumber")){
                                                String shareNumbers = array.getJSONObject(i).getString("shareNumber") ;
                                                if(shareNumbers== null||shareNumbers.equals(null)){
                                                    shareNumbers = "0";
                                                }
                                                postInfo1.setShareNumber(Integer.parseInt(shareNumbers));
                                            }

                                            if(array.getJSONObject(i).has("point")) {
                                                Object objectPoint = array.getJSONObject(i).get("point");
                                                if(objectPoint!=null&&!objectPoint.equals(null))
                                                {
                                                    String point = array.getJSONObject(i).getString("point") ;
                                                    postInfo1.setStarNumber(point);
                                                }else
                                                {
                                                    objectPoint = "0";
                                                    postInfo1.setStarNumber(""+objectPoint);
                                                }
                                            }
                                            // isOnline and totalStock follow the same rules as in
                                            // doPersonPublish: a missing isOnline counts as 1,
                                            // only 0 marks the post removed, and a stock of 0 or
                                            // less marks it sold out.
                                            int isOnLine = 1 ;
                                            if(array.getJSONObject(i).has("isOnline")) {
                                                isOnLine = array.getJSONObject(i).getInt("isOnline");
                                            }
                                            if(isOnLine ==0) {
                                                postInfo1.setIsRemove(1);
                                            }else {
                                                postInfo1.setIsRemove(0);
                                            }
                                            if(array.getJSONObject(i).has("dateTime")){
                                                String dateTime = array.getJSONObject(i).getString("dateTime") ;
                                                postInfo1.setPosterTime(dateTime);
                                            }
                                            if(array.getJSONObject(i).has("totalStock"))
                                            {
                                                Object object= array.getJSONObject(i).get("totalStock") ;
                                                if(object!= null&& !object.equals(null))
                                                {
                                                    int status = array.getJSONObject(i).getInt("totalStock") ;
                                                    if(status<=0){
                                                        postInfo1.setIsSellOut(1);
                                                    }else {
                                                        postInfo1.setIsSellOut(0);
                                                    }
                                                }else
                                                {
                                                    postInfo1.setIsSellOut(0);
                                                }

                                            }
                                            if(array.getJSONObject(i).has("minPrice")) {
                                                String minPrice = array.getJSONObject(i).getString("minPrice") ;
                                                postInfo1.setMinPrice(minPrice);
                                            }
                                            post.add(postInfo1) ;
                                        }
                                        listener.onCallback(post);
                                }else{
                                listener.onCallback(post);
                                }
                            }else {
                                listener.onCallback(post);
                            }
                            }else {
                                listener.onCallback(post);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG,"JSONException doPersonRight"+e);
                        }
                    }
                }
            }
        });
    }



    /**
     * Runs the request in an AsyncTask. doInBackground builds form pairs, adds the stored token
     * when the user-info map has one, and calls HttpClientDS.post synchronously on the background
     * thread. onPostExecute then parses on the main thread. A new AsyncTask is created and started
     * for each call. Entries come from takeAllPoster and are returned as thirteen-argument
     * PostInfo objects, with aliPay and posterStatus set afterwards.
     */
    public void doPersonGet(String userId,String index, String size,String pid, final CallbackListener listener) {
        // The String varargs of doInBackground are unused. The task is started with no arguments
        // and reads the captured method parameters, which the anonymous class can use because they
        // are never reassigned. By default, AsyncTask.execute runs tasks one at a time on a shared
        // serial executor.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... arg0) {
                String url = "http://www.xmen.example:8080/xmen-server/android/getTakePoster.action";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("index", index));
                params.add(new BasicNameValuePair("size", size));
                params.add(new BasicNameValuePair("customerId", userId));
                params.add(new BasicNameValuePair("uid", uid));

                // The token pair is added only when getUserInfo returns a map and that map holds a
                // non-null token, so a missing login just omits the pair. The map is fetched anew
                // for each of the three lookups.
                if(LoginInfoManage.getInstance().getUserInfo()!= null&& LoginInfoManage.getInstance().getUserInfo().get("token")!= null){
                    final String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                    params.add(new BasicNameValuePair("token", token));
                }
                if(pid!=null) {
                    params.add(new BasicNameValuePair("pid", pid));
                }
                // HttpClientDS.post blocks this background thread, and its return value is passed
                // unchanged to onPostExecute, which runs on the main thread.
                JSONObject result = HttpClientDS.post(params, url);
                return result;
            }
            @Override
            protected void onPostExecute(JSONObject result) {
                // This path uses isTokenError rather than isTokenValid. When it returns true,
                // onError is sent before any null test.
                if(LoginInfoManage.getInstance().isTokenError(result)){
                    listener.onError("请重新登录");
                }else{
                    // Parsing starts only when the result is non-null, has at least one key, and
                    // the listener is non-null. An empty object such as {} is treated like a
                    // missing body and is reported through the else branch below.
                    if(result!=null && result.length()>0 && listener != null)
                    {
                        try {
                            List<PostInfo> post = new ArrayList<PostInfo>() ;
                            // takeAllPoster is read with get, so a body without that key throws
                            // and ends in the catch below with onError. A JSON null value yields
                            // an empty list.
                            if(result.get("takeAllPoster") != null&& !result.get("takeAllPoster").equals(null)) {
                                JSONArray array =  result.getJSONArray("takeAllPoster");
                                int length =array.length();
                                for(int i=0;i<length;i++) {
                                    int posterId= array.getJSONObject(i).getInt("id") ;
                                    int customerId = array.getJSONObject(i).getInt("customerId");
                                    String userName = array.getJSONObject(i).getString("userName");
                                    String headerPath = array.getJSONObject(i).getString("headerPath");
                                    String posterTime = array.getJSONObject(i).getString("dateTime") ;
                                    int posterType = 0 ;
                                    if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null"))
                                    {
                                        try {
                                            posterType = array.getJSONObject(i).getInt("type");

                                        }catch (Exception e){
                                            posterType = 0 ;
                                            Log.e(TAG,"Exception posterType"+e);
                                            e.printStackTrace();
                                        }
                                    }else {
                                        posterType = 0 ;
                                    }
                                    String posterContent = array.getJSONObject(i).getString("content");
                                    // posterPrice and aliPay are required strings on this path.
                                    // The top-level commentLength becomes posterLength, and pid
                                    // becomes firstPid, for every entry.
                                    String price = array.getJSONObject(i).getString("posterPrice");
                                    int shareNumber = array.getJSONObject(i).getInt("shareNumber");
                                    int posterLength = result.getInt("commentLength") ;
                                    int firstPid = result.getInt("pid") ;
                                    int takeSize  = array.getJSONObject(i).getInt("takeSize") ;
                                    String sourceImage  = array.getJSONObject(i).getString("sourceImage") ;
                                    String alipay = array.getJSONObject(i).getString("aliPay") ;
                                    PostInfo postInfo = new PostInfo(posterId, customerId, userName, headerPath, posterTime, posterType, posterContent, price, firstPid, posterLength, shareNumber, takeSize, sourceImage) ;
                                    postInfo.setAlipay(alipay);
                                    if(array.getJSONObject(i).has("posterStatus")){
                                        String posterStatus = array.getJSONObject(i).getString("posterStatus") ;
                                        postInfo.setPosterStatus(posterStatus);
                                    }

                                    post.add(postInfo) ;
                                }
                                listener.onCallback(post);
                            }else {
                                listener.onCallback(post);
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG,"Exception doPersonGet"+e);
                            listener.onError("网络连接异常");
                        }
                    }
                     else {
                        listener.onError("网络连接异常");
                    }
                }
            }
        }.execute();


    }

    /**
     * Fetches a single star value through the AsyncTask path, sending the customer id as id
     * together with uid and the stored token when one exists. The reply gets no respStatus check:
     * the top-level point goes straight to onCallback as a String.
     */
    @Override
    public void starNumber(final String customerId,final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... arg0) {
               String url =  "http://www.xmen.example:8080/xmen-server/android/getPoint.action" ;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id", customerId));
                params.add(new BasicNameValuePair("uid", uid));
                if(LoginInfoManage.getInstance().getUserInfo()!= null&& LoginInfoManage.getInstance().getUserInfo().get("token")!= null){
                    final String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                    params.add(new BasicNameValuePair("token", token));
                }
                JSONObject result = HttpClientDS.post(params, url);
                Log.i(TAG,"starNumber result = "+result);
                return result;
            }
            @Override
            protected void onPostExecute(JSONObject result) {
                // As in doPersonGet, the token test here is isTokenError, and it runs before the
                // null test.
                if(LoginInfoManage.getInstance().isTokenError(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result ==null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        try {
                            // getString turns a numeric point such as 12 into "12". A missing
                            // point throws, and the exception is only logged, so the listener is
                            // not called.
                            String startNumber = result.getString("point") ;
                            listener.onCallback(startNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG,"JSONException starNumber:"+e);
                        }
                    }
                }
            }
        }.execute();
    }




    /**
     * Pages the recommendations for one customer through AsyncHttpClientUtils, sending
     * recommendId, index and size, and maps recommendInfoDTOs to ContentInfo objects. The
     * top-level total is copied into every item's count; for example, total 37 with 10 items gives
     * ten items whose count is 37. index and size are ints here and are put into RequestParams as
     * numbers, unlike the String pages above.
     */
    @Override
    public void recommendContent(String customerId,int index, int size,final CallbackListener listener) {
        String url = "comment/getRecommends.json" ;
        final RequestParams params = new RequestParams();
        params.put("recommendId", customerId);
        params.put("index", index);
        params.put("size",size);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,"recommendContent onFailure  statusCode = "+statusCode
                        +" params = "+ params
                        +" result = "+ errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result)
            {
                super.onSuccess(statusCode, headers, result);
                Log.i(TAG,"recommendContent onSuccess  statusCode = "+statusCode
                        +" params = "+ params
                                +" result = "+ result
                );
                if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result ==null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        List<ContentInfo> listContent = new ArrayList<ContentInfo>() ;
                        try {
                            // As with the person lists, a missing respStatus or a code other than
                            // 100 returns an empty list, not an error, while a JSON null
                            // respStatus throws into the catch.
                            if (result.has("respStatus")&&result.getJSONObject("respStatus")!= null)
                            {
                            JSONObject jsonCode = result.getJSONObject("respStatus") ;
                                if(jsonCode.has("code")&&jsonCode.getInt("code")==100)
                            {
                                // A missing recommendInfoDTOs key, a JSON null and the text "null"
                                // all return the same empty list. The caller sees an error only
                                // for a transport failure, a true token check, a null body or a
                                // JSON failure.
                                if(!result.has("recommendInfoDTOs")) {
                                    listener.onCallback(listContent);
                                }else {
                                    Object object = result.get("recommendInfoDTOs") ;
                                    if(object== null||object.equals(null)||object.equals("null"))
                                    {
                                        listener.onCallback(listContent);
                                    }else {
                                        JSONArray jsonArray = result.getJSONArray("recommendInfoDTOs");
                                        // total is read only when the array exists, and it is
                                        // required in that case, even if the array turns out to be
                                        // empty.
                                        int total = result.getInt("total");
                                        int size = jsonArray.length();
                                        for (int i = 0; i < size; i++) {
                                            ContentInfo contentInfo = new ContentInfo();
                                            String content = jsonArray.getJSONObject(i).getString("content");
                                            String name = jsonArray.getJSONObject(i).getString("recommendName");
                                            // referrerId becomes the item's customerId,
                                            // recommendName becomes its user name, and the
                                            // recommendation's id is stored as the comment id.
                                            int customerId = jsonArray.getJSONObject(i).getInt("referrerId");
                                            int id = jsonArray.getJSONObject(i).getInt("id");
                                            contentInfo.setCustomerId(customerId);
                                            contentInfo.setContent(content);
                                            contentInfo.setUserName(name);
                                            contentInfo.setCount(total);
                                            contentInfo.setCommentID(id);
                                            listContent.add(contentInfo);
                                        }
                                        listener.onCallback(listContent);
                                    }
                                }
                            }else {
                                listener.onCallback(listContent);
                            }
                            }else {
                                listener.onCallback(listContent);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e(TAG,"JSONException recommendContent:"+e1);
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a recommendation through the AsyncTask path, sending customerId as recommendId and
     * userId as recommendOwnerId, along with the content, uid and stored token. Success needs
     * respStatus.code 100 and a top-level result of 1, and the whole response object is then
     * handed to onCallback. Every other decoded outcome sends onError with the same add-failure
     * text.
     */
    @Override
    public void addRecommend( final String userId,final  String customerId,final  String content,final  CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... arg0) {
                String url =   "http://www.xmen.example/dsweb/ai/comment/createRecommend.json";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("recommendId", customerId));
                params.add(new BasicNameValuePair("recommendOwnerId", userId));
                params.add(new BasicNameValuePair("content", content));
                params.add(new BasicNameValuePair("uid", uid));
                if(LoginInfoManage.getInstance().getUserInfo()!= null&& LoginInfoManage.getInstance().getUserInfo().get("token")!= null){
                    final String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                    params.add(new BasicNameValuePair("token", token));
                }
                JSONObject result = HttpClientDS.post(params, url);
                return result;
            }
            @Override
            protected void onPostExecute(JSONObject result) {
                // This AsyncTask path uses isTokenValid, while doPersonGet, starNumber and
                // searchKey use isTokenError.
                if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result==null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        try {
                            if (result.has("respStatus")&& result.getJSONObject("respStatus")!= null) {
                                JSONObject jsonCode = result.getJSONObject("respStatus");
                                if (jsonCode.has("code") && jsonCode.getInt("code") == 100) {
                                    if(!result.has("result")) {
                                        listener.onError("添加失败");
                                    }else {
                                        // A result of 0, 2, or anything other than 1 counts as a
                                        // failure. result must be numeric, because getInt throws
                                        // on other text, and that exception is only logged by the
                                        // catch below.
                                        int resultInt = result.getInt("result");
                                        if(resultInt ==1 ) {
                                            listener.onCallback(result);
                                        }else {
                                            listener.onError("添加失败");
                                        }
                                    }
                                }else {
                                    listener.onError("添加失败");
                                }
                            } else {
                                listener.onError("添加失败");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e(TAG, "JSONException recommendContent:" + e1);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Sends a search through the AsyncTask path. The inputs are packed into one JSON object, which
     * is sent as a single form field named res. The JSON always carries num "100", together with
     * keyword, customerId, position, type and uid. No token pair is added here, unlike the other
     * AsyncTask requests.
     */
    @Override
    public void searchKey(final String keyword,final String  userId, final String position,final  String  num,final String type,final  CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... arg0) {
                String url = "http://www.xmen.example:9200/xmen/_search";
                List<NameValuePair> params = new ArrayList<>();
                JSONObject jsonObject = new JSONObject() ;
                // If building the JSON threw, params would stay empty and the post would still go
                // out, just without res; the exception is only logged.
                try {
                    jsonObject.put("keyword",keyword) ;
                    jsonObject.put("customerId",userId) ;
                    jsonObject.put("position",position) ;
                    jsonObject.put("num","100") ;
                    jsonObject.put("type",type) ;
                    jsonObject.put("uid",uid) ;
                    params.add(new BasicNameValuePair("res", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG,"searchKey printStackTrace:"+e);
                }
                JSONObject result = HttpClientDS.post(params, url);
                Log.i(TAG,"searchKey result = "+result+" params = "+params);
                return result;
            }
            @Override
            protected void onPostExecute(JSONObject result) {
                // The token test is isTokenError, as in doPersonGet and starNumber.
                if(LoginInfoManage.getInstance().isTokenError(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result ==null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        try {
                            String posterId = null ;
                            // res is read with get, so a reply without res throws and is only
                            // logged. A JSON null res sends onError with the text "0". Any other
                            // value is passed on as a String; for example, an array arrives as its
                            // JSON text.
                            Object object = result.get("res") ;
                            if(object!=null&&!object.equals(null))
                            {
                             posterId = result.getString("res");
                            listener.onCallback(posterId);
                            }else
                            {
                                listener.onError("0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "JSONException searchKey:" + e);
                        }
                    }
                }
            }
        }.execute();

    }

    /**
     * Looks up posts for a set of ids: posterIds is posted as one parameter together with
     * customerId. Each returned indexPosterDTOs entry becomes a ten-argument PostInfo whose
     * firstPid and posterLength are both 0. It parses the same optional fields as doPersonPublish
     * plus shipType, but it reads no posterStatus and sets no posterType.
     */
    @Override
    public void searchContent(final String userId,final  String posterIds,final  CallbackListener listener) {
        String url = "poster/getPosterInfoList.json" ;
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("posterIds", posterIds);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG," searchContent onFailure statusCode = "+statusCode
                        +" params = "+ params
                        +" errorResponse = "+errorResponse);
                listener.onError("网络连接异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG," searchContent onSuccess statusCode = "+statusCode
                        +" params = "+ params
                        +" response = "+response);
                    if(LoginInfoManage.getInstance().isTokenValid(response)){
                        listener.onError("请重新登录");
                    }else {
                        if(response == null)
                        {
                            listener.onError("网络连接异常");
                        }else {
                            // Here a missing respStatus is an error, carrying the search-failure
                            // text, whereas the person-list methods above return an empty list in
                            // the same case.
                            if(!response.has("respStatus")) {
                                listener.onError("搜索失败");
                            }else {
                                try {
                                    JSONObject jsonCode = response.getJSONObject("respStatus");
                                    if(jsonCode!= null && jsonCode.has("code")) {
                                        int code =  jsonCode.getInt("code");
                                        // Code 100 is parsed. Any other code gets the same text
                                        // that transport failures use, and a code-100 reply
                                        // without indexPosterDTOs gets the search-failure text.
                                        switch (code){
                                            case 100:
                                                if(!response.has("indexPosterDTOs")) {
                                                    listener.onError("搜索失败");
                                                }else {

                                                    List<PostInfo> list = new ArrayList<PostInfo>() ;
                                                    Object objectIndex = response.get("indexPosterDTOs") ;
                                                    // A JSON null or the text "null" delivers an empty
                                                    // list through onCallback rather than an error.
                                                    if(objectIndex!= null&& !objectIndex.equals(null)&& !objectIndex.equals("null")) {
                                                        JSONArray array = response.getJSONArray("indexPosterDTOs");
                                                        int length = array.length();
                                                        for (int i = 0; i < length; i++) {
                                                            int posterId= array.getJSONObject(i).getInt("id") ;
                                                            int customerId = array.getJSONObject(i).getInt("ownerId");
                                                            String userName = array.getJSONObject(i).getString("userName");
                                                            String headerPath = array.getJSONObject(i).getString("headerPath");
                                                            String posterContent = array.getJSONObject(i).getString("content");
                                                            // priceRange is required here, unlike
                                                            // doPersonPublish and doPersonRight, where it is
                                                            // optional and defaults to null.
                                                            String price = array.getJSONObject(i).getString("priceRange");
                                                            String sourceImage =null ;
                                                            String fromType = "2";
                                                            if(array.getJSONObject(i).has("fromType")){
                                                                fromType = array.getJSONObject(i).getString("fromType") ;
                                                            }
                                                            PostInfo postInfo = new PostInfo(posterId, customerId, userName, headerPath, posterContent, price, 0, 0, sourceImage, fromType) ;
                                                            String freight ="0";
                                                            if(array.getJSONObject(i).has("freight")){
                                                                freight = array.getJSONObject(i).getString("freight") ;
                                                            }
                                                            String delivery ="" ;
                                                            if(array.getJSONObject(i).has("delivery")){
                                                                delivery = array.getJSONObject(i).getString("delivery");
                                                            }
                                                            // shipType is copied only when present; otherwise
                                                            // the PostInfo default stays.
                                                            if(array.getJSONObject(i).has("shipType")){
                                                                int shipType = array.getJSONObject(i).getInt("shipType") ;
                                                                postInfo.setShipType(shipType);
                                                            }
                                                            postInfo.setDelivery(delivery);
                                                            if(freight ==null||freight.equals(null)||freight.equals("null")){
                                                                freight ="0";
                                                            }
                                                            postInfo.setFreight(Double.parseDouble(freight));
                                                            int type  = 0;
                                                            // This type read has no null guard. A JSON null type
                                                            // makes getInt throw, which ends in the catch below.
                                                            // type 2 gives postOrGood 2, and every other value
                                                            // gives 0.
                                                            if(array.getJSONObject(i).has("type")){
                                                                type = array.getJSONObject(i).getInt("type");
                                                            }
                                                            switch (type){
                                                                case 2:
                                                                    postInfo.setPostOrGood(2);
                                                                    break;
                                                                default:
                                                                    postInfo.setPostOrGood(0);
                                                                    break;
                                                            }
                                                            String title  = "" ;
                                                            if(array.getJSONObject(i).has("title")) {
                                                                title = array.getJSONObject(i).getString("title") ;
                                                                if(title== null||title.equals(null))
                                                                    title = "" ;
                                                            }
                                                            postInfo.setPostTitle(title);
                                                            if(array.getJSONObject(i).has("shareNumber")){
                                                                String shareNumber = array.getJSONObject(i).getString("shareNumber") ;
                                                                if(shareNumber== null||shareNumber.equals(null)){
                                                                    shareNumber = "0";
                                                                }
                                                                postInfo.setShareNumber(Integer.parseInt(shareNumber));
                                                            }

                                                            if(array.getJSONObject(i).has("point")) {
                                                                Object objectPoint = array.getJSONObject(i).get("point");
                                                                if(objectPoint!=null&&!objectPoint.equals(null))
                                                                {
                                                                    String point = array.getJSONObject(i).getString("point") ;
                                                                    postInfo.setStarNumber(point);
                                                                }else
                                                                {
                                                                    objectPoint = "0";
                                                                    postInfo.setStarNumber(""+objectPoint);
                                                                }
                                                            }
                                                            if(array.getJSONObject(i).has("dateTime")){
                                                                String dateTime = array.getJSONObject(i).getString("dateTime") ;
                                                                postInfo.setPosterTime(dateTime);
                                                            }
                                                            if(array.getJSONObject(i).has("totalStock"))
                                                            {
                                                                Object object= array.getJSONObject(i).get("totalStock") ;
                                                                if(object!= null&& !object.equals(null))
                                                                {
                                                                    int status = array.getJSONObject(i).getInt("totalStock") ;
                                                                    if(status<=0){
                                                                        postInfo.setIsSellOut(1);
                                                                    }else {
                                                                        postInfo.setIsSellOut(0);
                                                                    }
                                                                }else
                                                                {
                                                                    postInfo.setIsSellOut(0);
                                                                }

                                                            }
                                                            if(array.getJSONObject(i).has("minPrice")) {
                                                                String minPrice = array.getJSONObject(i).getString("minPrice") ;
                                                                postInfo.setMinPrice(minPrice);
                                                            }
                                                            if(array.getJSONObject(i).has("isStick")){
                                                               int isStick = array.getJSONObject(i).getInt("isStick");
                                                                postInfo.setIsStick(isStick);
                                                            }
                                                            // The isOnline rule matches the list parsers: an
                                                            // absent key counts as 1, and only 0 sets isRemove
                                                            // to 1.
                                                            int isOnLine = 1 ;
                                                            if(array.getJSONObject(i).has("isOnline")) {
                                                                isOnLine = array.getJSONObject(i).getInt("isOnline");
                                                            }
                                                            if(isOnLine ==0) {
                                                                postInfo.setIsRemove(1);
                                                            }else {
                                                                postInfo.setIsRemove(0);
                                                            }

                                                            if(array.getJSONObject(i).has("labelList"))
                                                            {
                                                                Object objectTag = array.getJSONObject(i).get("labelList");
                                                                if(objectTag != null&&!objectTag.equals(null)&&!objectTag.equals("null"))
                                                                {
                                                                    JSONArray jsonArrayLab = array.getJSONObject(i).getJSONArray("labelList");
                                                                    if(jsonArrayLab!= null&& jsonArrayLab.length()>0){
                                                                        postInfo.setTag(1);
                                                                        StringBuffer buffer = new StringBuffer() ;
                                                                        int lengthLab = jsonArrayLab.length() ;
                                                                        for(int  n = 0; n<lengthLab;n++)
                                                                        {
                                                                            String value = jsonArrayLab.getString(n) ;
                                                                            buffer.append(value+"  ");
                                                                        }
                                                                        postInfo.setTagContent(buffer.toString());
                                                                    }else {
                                                                        postInfo.setTag(0);
                                                                    }
                                                                }else {
                                                                    postInfo.setTag(0);
                                                                }
                                                            }
                                                            if(array.getJSONObject(i).has("bigDataDTOs")) {
                                                                Object objectImage  = array.getJSONObject(i).get("bigDataDTOs") ;
                                                                if(objectImage!= null && !objectImage.equals(null)&& !objectImage.equals("null")) {
                                                                    JSONArray jsonArrayImage = array.getJSONObject(i).getJSONArray("bigDataDTOs");
                                                                    if(jsonArrayImage != null) {
                                                                        List<ImageInfoBean> listImage = new ArrayList<ImageInfoBean>() ;
                                                                        int size = jsonArrayImage.length() ;
                                                                        for (int k= 0 ;k<size;k++) {
                                                                            ImageInfoBean imageInfoBean = new ImageInfoBean();
                                                                            JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
                                                                            int id = jsonImage.getInt("id");
                                                                            int width = jsonImage.getInt("width");
                                                                            int height = jsonImage.getInt("height");
                                                                            String bucket = jsonImage.getString("bucket");
                                                                            String uuid = jsonImage.getString("uuid");
                                                                            String mimeType = jsonImage.getString("mimeType");
                                                                            int sizes = jsonImage.getInt("size");
                                                                            String path = jsonImage.getString("path");
                                                                            Object objectLable = jsonImage.get("labelDTOs");
                                                                            List<TagMessage>   listTag  = new  ArrayList<TagMessage>() ;
                                                                            if(objectLable!=null&&!objectLable.equals(null)&&!objectLable.equals("null")) {
                                                                                JSONArray jsonArrayTag =jsonImage.getJSONArray("labelDTOs") ;
                                                                                if(jsonArrayTag!= null) {
                                                                                    int sizeTag= jsonArrayTag.length() ;
                                                                                    for(int m =0 ;m<sizeTag;m++){
                                                                                        TagMessage tagMessage = new TagMessage() ;
                                                                                        JSONObject jsonTag = jsonArrayTag.getJSONObject(m) ;
                                                                                        String content = jsonTag.getString("labelContent") ;
                                                                                        String typeTag = jsonTag.getString("labelType") ;
                                                                                        String x =  jsonTag.getString("width") ;
                                                                                        String y  = jsonTag.getString("height") ;
                                                                                        tagMessage.setContent(content);
                                                                                        tagMessage.setX(x);
                                                                                        tagMessage.setY(y);
                                                                                        tagMessage.setType(typeTag);
                                                                                        listTag.add(tagMessage) ;
                                                                                    }
                                                                                    imageInfoBean.setListTag(listTag);
                                                                                }
                                                                            }else {
                                                                                imageInfoBean.setListTag(listTag);
                                                                            }
                                                                            imageInfoBean.setId(id);
                                                                            imageInfoBean.setWidth(width);
                                                                            imageInfoBean.setHeight(height);
                                                                            imageInfoBean.setBucket(bucket);
                                                                            imageInfoBean.setMimeType(mimeType);
                                                                            imageInfoBean.setSize(sizes);
                                                                            imageInfoBean.setUuid(uuid);
                                                                            imageInfoBean.setPath(path);
                                                                            listImage.add(imageInfoBean) ;
                                                                        }
                                                                        postInfo.setListImageInfoBean(listImage);
                                                                    }
                                                                }
                                                            }
                                                            list.add(postInfo);
                                                        }
                                                        listener.onCallback(list);
                                                    }else {
                                                        listener.onCallback(list);
                                                    }
                                                }
                                                break;
                                            default:
                                                listener.onError("网络连接异常");
                                                break;
                                        }
                                    }else {
                                        listener.onError("搜索失败");
                                    }
                                }catch (Exception e){
                                    Log.e(TAG,"searchContent Exception"+e);
                                }
                            }
                        }
                    }
            }
        }) ;
    }

    /**
     * Fetches accounts for a set of ids and lets Gson map accountInfoDTOs straight onto GoodsBean
     * objects, each set to isTop 0 before delivery. A JSON null or the text "null" gives an empty
     * list. A missing accountInfoDTOs key throws from get and is only logged.
     */
    @Override
    public void searchUser(String customerIds,final  CallbackListener listener) {
        String url = "account/getAccountByIds.json" ;
        final RequestParams params = new RequestParams();
        params.put("customerIds", customerIds);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,"searchUser onFailure statusCode = "+statusCode
                                +" params = "+params
                                +" errorResponse = " +errorResponse
                );

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,"searchUser onSuccess statusCode = "+statusCode
                        +" params = "+ params
                        +" response = "+ response
                );
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else {
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else {
                        // A missing respStatus, a respStatus without code, or any code other than
                        // 100 all send the same user-info failure text.
                        if(!response.has("respStatus")) {
                            listener.onError("用户信息获取失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode!= null && jsonCode.has("code")) {
                                    int code =  jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                            List<GoodsBean> list = new ArrayList<GoodsBean>() ;
                                            Object object = response.get("accountInfoDTOs") ;
                                            if(object!= null&& !object.equals(null)&& !object.equals("null")) {
                                                JSONArray jsonArray =  response.getJSONArray("accountInfoDTOs");
                                                // Gson maps by field name, so only keys that match
                                                // GoodsBean fields are filled in and the rest are
                                                // dropped. The loop that follows forces isTop to 0,
                                                // whatever the payload said.
                                                List<GoodsBean> list1 = gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>() {}.getType());
                                                int size = list1.size() ;
                                                for (int i = 0 ;i<size;i++){
                                                    list1.get(i).setIsTop(0);
                                                }
                                                listener.onCallback(list1);
                                            }else {
                                                listener.onCallback(list);
                                            }
                                            break;
                                        default:
                                            listener.onError("用户信息获取失败");
                                            break;
                                    }
                                }else {
                                    listener.onError("用户信息获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // This catch logs through android.util.Log directly, not through
                                // the project's Log wrapper, and no listener call follows.
                                android.util.Log.e(TAG,"searchUser JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }

    /**
     * Fetches a short list of a user's latest posts from latestFourPosters, sending index, size
     * and ownerId. It overrides both the JSONArray and the JSONObject onFailure variants, so an
     * error body of either shape reaches onError. Entries are parsed like doPersonPublish up to
     * the point field, without isOnline, totalStock, minPrice, isStick, labelList or bigDataDTOs.
     * The top-level posterLength and pid are copied into every entry.
     */
    @Override
    public void personPublish(final String userId,final int index,final  int size,final  CallbackListener listener) {
        String url = "poster/getLatestFourPosters.json" ;
        final RequestParams params = new RequestParams();
        params.put("index", index);
        params.put("size", size);
        params.put("ownerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,  "personPublish onFailure statusCode = "+ statusCode +" params = "+ params + "result = " + errorResponse);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,  "personPublish onFailure statusCode = "+ statusCode +" params = "+ params + "result = " + errorResponse);
            }
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final JSONObject result)
            {
                super.onSuccess(statusCode, headers, result);
                Log.i(TAG,  new StringBuilder().append("personPublish onSuccess statusCode = ").append(statusCode).append(" params = ").append(params).append("result = ").append(result).toString());
                if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else{
                    // A missing body and a missing respStatus both get the transport-failure text.
                    // So do a code other than 100 and a respStatus without a code.
                    if(result == null|| !result.has("respStatus"))
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        try {
                             JSONObject jsonCode = result.getJSONObject("respStatus") ;
                            if(jsonCode != null && jsonCode.has("code"))
                            {
                                int code = jsonCode.getInt("code") ;
                                if(code != 100) {
                                    listener.onError("网络连接异常");
                                }else {
                                    List<PostInfo> post = new ArrayList<PostInfo>() ;

                                    // With no latestFourPosters key, an empty list is delivered. A
                                    // JSON null value also gives an empty list, but the text
                                    // "null" makes getJSONArray throw into the catch, which only
                                    // logs.
                                    if(!result.has("latestFourPosters"))
                                    {
                                        listener.onCallback(post);
                                    }else
                                    {
                                        Object object= result.get("latestFourPosters") ;
                                        if(object!= null&& !object.equals(null)){
                                            JSONArray array = result.getJSONArray("latestFourPosters");
                                            int length =array.length();
                                            for(int i=0;i<length;i++)
                                            {
                                                int posterId= array.getJSONObject(i).getInt("id") ;
                                                int customerId = array.getJSONObject(i).getInt("customerId");
                                                String userName = array.getJSONObject(i).getString("userName");
                                                String headerPath = array.getJSONObject(i).getString("headerPath");
                                                String posterTime = array.getJSONObject(i).getString("dateTime") ;
                                                int posterType = 0;
                                                if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null"))
                                                {
                                                    try  {
                                                        posterType = array.getJSONObject(i).getInt("type");
                                                    }catch (Exception e){
                                                        posterType = 0  ;
                                                        Log.e(TAG,"Exception posterType"+e);
                                                        e.printStackTrace();
                                                    }
                                                }else
                                                {
                                                    posterType = 0  ;
                                                }
                                                String posterContent = array.getJSONObject(i).getString("content");
                                                String price = null ;
                                                // posterPrice is optional on this path and defaults
                                                // to null, while doPersonGet requires it.
                                                if(array.getJSONObject(i).has("posterPrice")){
                                                     price = array.getJSONObject(i).getString("posterPrice") ;
                                                }

                                                int shareNumber = array.getJSONObject(i).getInt("shareNumber");
                                                // The top-level posterLength and pid are required as
                                                // soon as one entry exists, and they are the same
                                                // for every entry.
                                                int posterLength = result.getInt("posterLength") ;
                                                int firstPid = result.getInt("pid") ;
                                                int takeSize  = array.getJSONObject(i).getInt("takeSize") ;
                                                String sourceImage  = array.getJSONObject(i).getString("sourceImage") ;
                                                PostInfo postInfo = new PostInfo(posterId, customerId, userName, headerPath, posterTime, posterType, posterContent, price, firstPid, posterLength, shareNumber, takeSize, sourceImage) ;
                                                if(array.getJSONObject(i).has("posterStatus")){
                                                    String posterStatus = array.getJSONObject(i).getString("posterStatus") ;
                                                    postInfo.setPosterStatus(posterStatus);
                                                }
                                                String freight ="0";
                                                if(array.getJSONObject(i).has("freight")){
                                                     freight = array.getJSONObject(i).getString("freight") ;
                                                }
                                                String delivery ="" ;
                                                if(array.getJSONObject(i).has("delivery")){
                                                     delivery = array.getJSONObject(i).getString("delivery");
                                                }
                                                String fromType = "2";
                                                if(array.getJSONObject(i).has("fromType")){
                                                    fromType = array.getJSONObject(i).getString("fromType") ;
                                                }
                                                // The ten-argument object is the one delivered. It
                                                // is never given posterType, and since setPosterTime
                                                // is not called here, dateTime reaches only the
                                                // discarded thirteen-argument object.
                                                PostInfo postInfo1 = new PostInfo(posterId, customerId, userName, headerPath, posterContent, price, firstPid, posterLength, sourceImage, fromType);
                                                postInfo1.setDelivery(delivery);
                                                if(array.getJSONObject(i).has("posterStatus")){
                                                    postInfo1.setPosterStatus(array.getJSONObject(i).getString("posterStatus"));
                                                }
                                                if(freight ==null||freight.equals(null)||freight.equals("null")){
                                                    freight ="0";
                                                }
                                                postInfo1.setFreight(Double.parseDouble(freight));
                                                int type  = 0;
                                                if(array.getJSONObject(i).has("type")){
                                                    if(array.getJSONObject(i).get("type")!= null&& !array.getJSONObject(i).get("type").equals(null)&& !array.getJSONObject(i).get("type").equals("null")){
                                                        type = array.getJSONObject(i).getInt("type") ;
                                                    }else{
                                                        type = 0;
                                                    }
                                                }
                                                switch (type){
                                                    case 2:
                                                        postInfo1.setPostOrGood(2);
                                                        break;
                                                    default:
                                                        postInfo1.setPostOrGood(0);
                                                        break;
                                                }
                                                String title  = "" ;
                                                if(array.getJSONObject(i).has("title")) {
                                                    title = array.getJSONObject(i).getString("title") ;
                                                    if(title== null||title.equals(null))
                                                        title = "" ;
                                                }
                                                postInfo1.setPostTitle(title);
                                                if(array.getJSONObject(i).has("shareNumber")){
                                                    String shareNumbers = array.getJSONObject(i).getString("shareNumber") ;
                                                    if(shareNumbers== null||shareNumbers.equals(null)){
                                                        shareNumbers = "0";
                                                    }
                                                    postInfo1.setShareNumber(Integer.parseInt(shareNumbers));
                                                }

                                                if(array.getJSONObject(i).has("point")) {
                                                    Object objectPoint = array.getJSONObject(i).get("point");
                                                    if(objectPoint!=null&&!objectPoint.equals(null))
                                                    {
                                                        String point = array.getJSONObject(i).getString("point") ;
                                                        postInfo1.setStarNumber(point);
                                                    }else
                                                    {
                                                        objectPoint = "0";
                                                        postInfo1.setStarNumber(""+objectPoint);
                                                    }
                                                }
                                                post.add(postInfo1) ;
                                            }
                                            listener.onCallback(post);
                                        }else {
                                            listener.onCallback(post);
                                        }
                                    }
                                }
                            }else {
                                listener.onError("网络连接异常");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e(TAG,"JSONException personPublish"+e1);
                        }
                    }
                }
            }
        }) ;
    }
    /**
     * Deletes a recommendation by id through the AsyncTask path, sending customerId as
     * recommendOwnerId together with uid and the stored token. The success rules mirror
     * addRecommend: code 100 and result 1 pass the whole response to onCallback, every other
     * decoded outcome sends onError with the delete-failure text, and a JSONException is only
     * logged.
     */
    @Override
    public void deleteRecomment(final String id, final String customerId, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... arg0) {
                String url =  "http://www.xmen.example/dsweb/ai/comment/deleteRecommend.json";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("id",id));
                params.add(new BasicNameValuePair("recommendOwnerId", customerId));
                params.add(new BasicNameValuePair("uid", uid));
                if(LoginInfoManage.getInstance().getUserInfo()!= null&& LoginInfoManage.getInstance().getUserInfo().get("token")!= null){
                    final String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                    params.add(new BasicNameValuePair("token", token));
                }
                JSONObject result = HttpClientDS.post(params, url);
                return result;
            }
            @Override
            protected void onPostExecute(JSONObject result) {
                // As in addRecommend, the token test here is isTokenValid, not isTokenError.
                if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result==null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        try {
                            if (result.has("respStatus")&& result.getJSONObject("respStatus")!= null) {
                                JSONObject jsonCode = result.getJSONObject("respStatus");
                                if (jsonCode.has("code") && jsonCode.getInt("code") == 100) {
                                    if(!result.has("result")) {
                                        listener.onError("删除失败");
                                    }else {
                                        int resultInt = result.getInt("result");
                                        if(resultInt ==1 ) {
                                            listener.onCallback(result);
                                        }else {
                                            listener.onError("删除失败");
                                        }
                                    }
                                }else {
                                    listener.onError("删除失败");
                                }
                            } else {
                                listener.onError("删除失败");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e(TAG, "JSONException recommendContent:" + e1);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads one poster's detail by pid and builds a single PostInfo from posterInfo. If type is 0,
     * the goods part is read: freight, priceRange, the sku list, shipType, labels and shipping
     * options; any other type reads only title. The common fields, images and header image follow,
     * and the finished PostInfo goes to onCallback. A JSONException is logged without any
     * callback.
     */
    @Override
    public void posterMessage(String pid, final  CallbackListener listener) {
        String url =  "poster/GoodPosterDetail.json";
        final RequestParams params = new RequestParams();
        params.put("pid", pid);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,   "posterMessage onFailure: statusCode = "+statusCode+" parmas = "+ params+" result = "+ errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result)
            {
                super.onSuccess(statusCode, headers, result);
                Log.i(TAG,  new StringBuilder().append("posterMessage onSuccess: statusCode = ").append(statusCode).append(" parmas = ").append(params).append(" result = ").append(result).toString());
                if(LoginInfoManage.getInstance().isTokenValid(result)){
                    listener.onError("请重新登录");
                }else{
                    if(result == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        // A missing respStatus, a respStatus without code, and a code other than
                        // 100 all send the same operation-failure text.
                        if(!result.has("respStatus"))
                        {
                            listener.onError("操作失败");
                        }else {
                            try {
                                JSONObject jsonCode = result.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    if(code == 100) {
                                        PostInfo postInfo = new PostInfo();
                                        // posterInfo is required and must be an object. id,
                                        // ownerId, userName, headerPath, type, content,
                                        // shareNumber, point, isOnline, updateTime and deleteFlag
                                        // are all read without has checks, so each one must be
                                        // present.
                                        JSONObject jsonPost = result.getJSONObject("posterInfo");
                                        int posterId = jsonPost.getInt("id");
                                        int customerId = jsonPost.getInt("ownerId");
                                        String userName = jsonPost.getString("userName");
                                        String headerPath = jsonPost.getString("headerPath");
                                        int type  = 0;
                                        // type falls back to 0 only for a JSON null. Because 0 is
                                        // the value that selects the goods branch below, a poster
                                        // with a null type is parsed as goods.
                                        Object objectType = jsonPost.get("type") ;
                                        if(objectType!= null&&!objectType.equals(null)){
                                            type = jsonPost.getInt("type");
                                        }
                                        String content = jsonPost.getString("content");
                                        int shareNumber = jsonPost.getInt("shareNumber");
                                        // point is required here and kept as text, whereas the
                                        // list parsers treat it as optional.
                                        String starNumber = jsonPost.getString("point");
                                        String sourceImage = null;
                                        int isRemove = jsonPost.getInt("isOnline");
                                        // updateTime, not dateTime, becomes posterTime on this
                                        // path.
                                        String time = jsonPost.getString("updateTime");
                                        int isDelete = jsonPost.getInt("deleteFlag");
                                        if(type == 0) {
                                            String freight = jsonPost.getString("freight");
                                            String priceRange = jsonPost.getString("priceRange");
                                            Object objectSkus = jsonPost.get("skus");
                                            Object objectSkusDetail = jsonPost.get("specDetails");
                                            // The skus are considered only when both skus and
                                            // specDetails are non-null. If either is JSON null, no
                                            // GoodInfo list is set at all.
                                            if(objectSkus!= null&&objectSkusDetail!= null&&!objectSkus.equals(null)&& !objectSkusDetail.equals(null)) {
                                                JSONArray jsonArraySkus =  jsonPost.getJSONArray("skus");
                                                JSONArray jsonArraySkuDetails =jsonPost.getJSONArray("specDetails");
                                                // With equal lengths, each sku is paired with a
                                                // detail. With different lengths, only the details
                                                // are used, each becoming a GoodInfo with type 0 and
                                                // no style or sale count. For example, 3 skus and 3
                                                // details pair up, while 2 skus and 4 details give 4
                                                // detail-only entries.
                                                if(jsonArraySkus!= null&&jsonArraySkuDetails!= null&&jsonArraySkus.length()==jsonArraySkuDetails.length()) {
                                                    List<GoodInfo> list  = new ArrayList<GoodInfo>() ;
                                                    int size = jsonArraySkus.length();
                                                    // The outer loop runs over the skus. A sku with no
                                                    // matching detail adds nothing, so the list can be
                                                    // shorter than the sku array; the inner bound reuses
                                                    // size, which is safe because both arrays have equal
                                                    // length here.
                                                    for(int i= 0;i<size;i++){
                                                    JSONObject jsonSkus = jsonArraySkus.getJSONObject(i) ;
                                                    int id  = jsonSkus.getInt("id");
                                                        // match the sku with the detail whose first "skus" id equals it
                                                        for(int j = 0 ;j<size;j++) {
                                                            JSONObject jsonDetail = jsonArraySkuDetails.getJSONObject(j) ;
                                                            String idDetail = jsonDetail.getString("skus") ;
                                                            // Only the first ';'-separated piece of the detail's
                                                            // skus text is parsed, so "12;30" matches sku id 12
                                                            // and the piece 30 plays no part. That first piece
                                                            // must be an integer, or parseInt throws.
                                                            int ids = Integer.parseInt(idDetail.split(";")[0]);
                                                            if(id== ids){
                                                                // type and the optional name come from the sku,
                                                                // while price, stock, saledCount and the GoodInfo id
                                                                // come from the matched detail.
                                                                GoodInfo goodInfo = new    GoodInfo() ;
                                                                int typeSkus = jsonSkus.getInt("type") ;
                                                                goodInfo.setType(typeSkus);
                                                                if(jsonSkus.has("name")){
                                                                    String style  = jsonSkus.getString("name");
                                                                    goodInfo.setStyle(style);
                                                                }
                                                                String price = jsonDetail.getString("price");
                                                                goodInfo.setPrice(price);
                                                                String number = jsonDetail.getString("stock");
                                                                goodInfo.setNumber(number);
                                                                String saleNumber= jsonDetail.getString("saledCount");
                                                                goodInfo.setSaleNumber(saleNumber);
                                                                int idSkus = jsonDetail.getInt("id") ;
                                                                goodInfo.setId(idSkus);
                                                                list.add(goodInfo);
                                                              // break stops at the first matching detail, so a
                                                              // later detail with the same leading id is never
                                                              // used for that sku.
                                                              break;
                                                            }else {
                                                                continue;
                                                            }
                                                        }
                                                    }
                                                    postInfo.setListGood(list);
                                                }else if(jsonArraySkuDetails != null)
                                                {
                                                    // In this fallback, every detail becomes a GoodInfo
                                                    // with its price, stock and id, and a type of 0.
                                                    List<GoodInfo> list  = new ArrayList<GoodInfo>() ;
                                                    int size  = jsonArraySkuDetails.length() ;
                                                    for(int i =0 ;i<size;i++) {
                                                        GoodInfo goodInfo = new GoodInfo() ;
                                                        JSONObject jsonObject = jsonArraySkuDetails.getJSONObject(i)  ;
                                                        String price = jsonObject.getString("price");
                                                        String number = jsonObject.getString("stock");
                                                        int idSkus = jsonObject.getInt("id") ;
                                                        goodInfo.setId(idSkus);
                                                        goodInfo.setPrice(price);
                                                        goodInfo.setNumber(number);
                                                        goodInfo.setType(0);
                                                        list.add(goodInfo);
                                                    }
                                                    postInfo.setListGood(list);
                                                }
                                            }
                                            // priceRange and freight are set only for type 0. A
                                            // freight of the text "null" becomes 0.0, and any
                                            // other value must parse as a double.
                                            postInfo.setPrice(priceRange);
                                            if(freight ==null||freight.equals(null)||freight.equals("null")){
                                                freight ="0";
                                            }
                                            postInfo.setFreight(Double.parseDouble(freight));
                                            if(jsonPost.has("shipType")){
                                                int shipType = jsonPost.getInt("shipType") ;
                                                postInfo.setShipType(shipType);
                                            }
                                            // Labels follow the same rules as in the list parsers:
                                            // a non-empty array sets tag 1 and a
                                            // two-space-separated string, and an empty array, JSON
                                            // null or "null" sets tag 0.
                                            if(jsonPost.has("labelList"))
                                            {
                                                Object objectTag = jsonPost.get("labelList");
                                                if(objectTag != null&&!objectTag.equals(null)&&!objectTag.equals("null"))
                                                {
                                                    JSONArray jsonArrayLab = jsonPost.getJSONArray("labelList");
                                                    if(jsonArrayLab!= null&& jsonArrayLab.length()>0){
                                                        postInfo.setTag(1);
                                                        StringBuffer buffer = new StringBuffer() ;
                                                        int lengthLab = jsonArrayLab.length() ;
                                                        for(int  n = 0; n<lengthLab;n++)
                                                        {
                                                            String value = jsonArrayLab.getString(n) ;
                                                            buffer.append(value+"  ");
                                                        }
                                                        postInfo.setTagContent(buffer.toString());
                                                    }else {
                                                        postInfo.setTag(0);
                                                    }
                                                }else {
                                                    postInfo.setTag(0);
                                                }
                                            }
                                            // shippingDTOs is mapped as a whole by Gson into
                                            // ShippingInfoBean objects. An absent key, a JSON null
                                            // or the text "null" leaves the shipping list unset.
                                            if(jsonPost.has("shippingDTOs")){
                                                Object object  = jsonPost.get("shippingDTOs") ;
                                                if(object!=null&&!object.equals(null)&&!object.equals("null"))
                                                {
                                                    JSONArray jsonArrayShip = jsonPost.getJSONArray("shippingDTOs");
                                                    List<ShippingInfoBean> listShip =  gson.fromJson(jsonArrayShip.toString(), new TypeToken<List<ShippingInfoBean>>() {}.getType());
                                                    postInfo.setListShipping(listShip);
                                                }
                                            }
                                        }else {
                                            // Non-zero types require a title string, and none of
                                            // the goods fields are read for them.
                                            String title = jsonPost.getString("title") ;
                                            postInfo.setPostTitle(title);
                                        }
                                        // minPrice and isStick are optional for every type and are
                                        // copied as they arrive.
                                        if(jsonPost.has("minPrice")) {
                                            String minPrice = jsonPost.getString("minPrice") ;
                                            postInfo.setMinPrice(minPrice);
                                        }
                                        if(jsonPost.has("isStick")){
                                            int isStick = jsonPost.getInt("isStick");
                                            postInfo.setIsStick(isStick);
                                        }
                                        if(jsonPost.has("bigDataDTOs")) {
                                            Object objectImage  = jsonPost.get("bigDataDTOs") ;
                                            // Only JSON null is skipped here. The images and their
                                            // tags are then mapped field by field, as in
                                            // doPersonPublish, with the tag text kept as strings.
                                            if(objectImage!= null && !objectImage.equals(null)) {
                                                JSONArray jsonArrayImage = jsonPost.getJSONArray("bigDataDTOs");
                                                if(jsonArrayImage != null) {
                                                    List<ImageInfoBean> listImage = new ArrayList<ImageInfoBean>() ;
                                                    int size = jsonArrayImage.length() ;
                                                    for (int k= 0 ;k<size;k++) {
                                                        ImageInfoBean imageInfoBean = new ImageInfoBean();
                                                        JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
                                                        int id = jsonImage.getInt("id");
                                                        int width = jsonImage.getInt("width");
                                                        int height = jsonImage.getInt("height");
                                                        String bucket = jsonImage.getString("bucket");
                                                        String uuid = jsonImage.getString("uuid");
                                                        String mimeType = jsonImage.getString("mimeType");
                                                        int sizes = jsonImage.getInt("size");
                                                        String path = jsonImage.getString("path");
                                                        Object objectLable = jsonImage.get("labelDTOs");
                                                        List<TagMessage>   listTag  = new  ArrayList<TagMessage>() ;
                                                        if(objectLable!=null&&!objectLable.equals(null)&&!objectLable.equals("null")) {
                                                            JSONArray jsonArrayTag =jsonImage.getJSONArray("labelDTOs") ;
                                                            if(jsonArrayTag!= null) {
                                                                int sizeTag= jsonArrayTag.length() ;
                                                                for(int m =0 ;m<sizeTag;m++){
                                                                    TagMessage tagMessage = new TagMessage() ;
                                                                    JSONObject jsonTag = jsonArrayTag.getJSONObject(m) ;
                                                                    String contentTag = jsonTag.getString("labelContent") ;
                                                                    String typeTag = jsonTag.getString("labelType") ;
                                                                    String x =  jsonTag.getString("width") ;
                                                                    String y  = jsonTag.getString("height") ;
                                                                    tagMessage.setContent(contentTag);
                                                                    tagMessage.setX(x);
                                                                    tagMessage.setY(y);
                                                                    tagMessage.setType(typeTag);
                                                                    listTag.add(tagMessage) ;
                                                                }
                                                                imageInfoBean.setListTag(listTag);
                                                            }
                                                        }else {
                                                            imageInfoBean.setListTag(listTag);
                                                        }
                                                        imageInfoBean.setId(id);
                                                        imageInfoBean.setWidth(width);
                                                        imageInfoBean.setHeight(height);
                                                        imageInfoBean.setBucket(bucket);
                                                        imageInfoBean.setMimeType(mimeType);
                                                        imageInfoBean.setSize(sizes);
                                                        imageInfoBean.setUuid(uuid);
                                                        imageInfoBean.setPath(path);
                                                        listImage.add(imageInfoBean) ;
                                                    }
                                                    postInfo.setListImageInfoBean(listImage);
                                                }
                                            }
                                        }
                                        // When headerBigDataDTO is present but JSON null or
                                        // "null", an empty ImageInfoBean is still set, so only a
                                        // missing key leaves the header image unset. A present
                                        // object is mapped by Gson.
                                        if(jsonPost.has("headerBigDataDTO")) {
                                            ImageInfoBean imageInfoBean = new ImageInfoBean();
                                            Object object  = jsonPost.get("headerBigDataDTO") ;
                                            if(object!=null&&!object.equals(null)&&!object.equals("null")){
                                                JSONObject jsonObject = jsonPost.getJSONObject("headerBigDataDTO") ;
                                                ImageInfoBean imageInfoBean1 =  gson.fromJson(jsonObject.toString(), ImageInfoBean.class) ;
                                                postInfo.setHeaderBigDataDTO(imageInfoBean1);
                                            }else {
                                                postInfo.setHeaderBigDataDTO(imageInfoBean);
                                            }
                                        }
                                        postInfo.setPosterId(posterId);
                                        postInfo.setCustomerId(customerId);
                                        postInfo.setUserName(userName);
                                        postInfo.setHeaderPath(headerPath);
                                        // postOrGood receives the raw type here, so type 1 gives
                                        // postOrGood 1, whereas the list parsers collapse every
                                        // value except 2 to 0.
                                        postInfo.setPostOrGood(type);
                                        postInfo.setPosterContent(content);
                                        postInfo.setShareNumber(shareNumber);
                                        postInfo.setStarNumber(starNumber);
                                        postInfo.setSourceImage(sourceImage);
                                        postInfo.setPosterTime(time);
                                        postInfo.setIsDelete(isDelete);
                                        postInfo.setPosterType(type);
                                        // isOnline 1 sets isRemove 0, and every other value sets
                                        // 1. In the list parsers, only 0 marks a removal, so a
                                        // value of 2 counts as removed here but not there.
                                        if(isRemove==1) {
                                            postInfo.setIsRemove(0);
                                        }else {
                                            postInfo.setIsRemove(1);
                                        }
                                        // totalStock is read with getInt and no null guard. A
                                        // count of 0 or less sets isSellOut 1, a positive count
                                        // sets 0, and a JSON null throws into the catch.
                                        if(jsonPost.has("totalStock"))
                                        {
                                            int status = jsonPost.getInt("totalStock") ;
                                            if(status<=0){
                                                postInfo.setIsSellOut(1);
                                            }else {
                                                postInfo.setIsSellOut(0);
                                            }
                                        }
                                        // deleteFlag was already required above, so this branch
                                        // always runs and stores the same value a second time.
                                        if(jsonPost.has("deleteFlag"))
                                        {
                                            int deleteFlag = jsonPost.getInt("deleteFlag");
                                            postInfo.setIsDelete(deleteFlag);
                                        }
                                        listener.onCallback(postInfo);
                                    }else {
                                        listener.onError("操作失败");
                                    }
                                }else {
                                    listener.onError("操作失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"posterMessage JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }

    /**
     * Builds the mixed list for a customer's home page from homePageDTO, marking each GoodsBean
     * with a type or an isTop value. The order is fixed: the account bean (type 4), an optional
     * recommendation wrapper (type 5), the bucket beans (isTop 2), an empty bean with type 6, only
     * the first poster of indexPosterDtos (isTop 1), and an optional tag wrapper (type 7). For
     * example, an account, two recommendations, three buckets, five posters and tags give
     * 1+1+3+1+1+1 = 8 beans.
     */
    @Override
    public void headMessage(String loginId, String customerId,final  CallbackListener listener) {
        String url =  "poster/getHomePageInfo.json";
        final RequestParams params = new RequestParams();
        params.put("loginId", loginId);
        params.put("customerId", customerId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,   "headMessage onFailure  statusCode = "+statusCode+" params = "+ params+" errorResponse = "+ errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,  new StringBuilder().append("headMessage onSuccess  statusCode = ").append(statusCode).append(" params = ").append(params).append(" response = ").append(response).toString());
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        // Every failure below reaches the listener as onError with the same
                        // data-failure text, except a JSONException, which is only logged.
                        if(!response.has("respStatus"))
                        {
                            listener.onError("数据获取失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code) {
                                        case 100:
                                            if (response.has("homePageDTO")) {
                                                Object object = response.get("homePageDTO");
                                                if (object != null && !object.equals(null)) {
                                                    List<GoodsBean> list = new ArrayList<GoodsBean>();
                                                    JSONObject jsonObject = response.getJSONObject("homePageDTO");
                                                    if (jsonObject != null) {
                                                        // Without accountInfoDTO, nothing else in
                                                        // homePageDTO is read, and the whole request fails
                                                        // with onError.
                                                        if (jsonObject.has("accountInfoDTO")) {
                                                            JSONObject jsonAccount = jsonObject.getJSONObject("accountInfoDTO");
                                                            GoodsBean goodsBean = gson.fromJson(jsonAccount.toString(), GoodsBean.class);
                                                            goodsBean.setType(4);
                                                            list.add(goodsBean);
                                                            if (jsonObject.has("recommendInfoDTOs")) {
                                                                Object objRecommend = jsonObject.get("recommendInfoDTOs");
                                                                if (objRecommend != null && !objRecommend.equals(null) && !objRecommend.equals("null")) {
                                                                    GoodsBean goodBeanRecommend = new GoodsBean();
                                                                    JSONArray jsonArrayRecommend = jsonObject.getJSONArray("recommendInfoDTOs");
                                                                    // All the recommendations stay together as one list
                                                                    // inside a single wrapper bean, rather than one bean
                                                                    // each.
                                                                    List<RecommendInfoBean> listRecommend = gson.fromJson(jsonArrayRecommend.toString(), new TypeToken<List<RecommendInfoBean>>() {
                                                                    }.getType());
                                                                    goodBeanRecommend.setListRecommend(listRecommend);
                                                                    goodBeanRecommend.setType(5);
                                                                    list.add(goodBeanRecommend);
                                                                }
                                                            }
                                                            if (jsonObject.has("homepageBucketDTOs")) {
                                                                Object objHomePage = jsonObject.get("homepageBucketDTOs");
                                                                if (objHomePage != null && !objHomePage.equals(null) && !objHomePage.equals("null")) {
                                                                    JSONArray jsonArrayHomePage = jsonObject.getJSONArray("homepageBucketDTOs");
                                                                    List<GoodsBean> listGoodBean = gson.fromJson(jsonArrayHomePage.toString(), new TypeToken<List<GoodsBean>>() {
                                                                    }.getType());
                                                                    if (listGoodBean != null) {
                                                                        int size = listGoodBean.size();
                                                                        for (int i = 0; i < size; i++) {
                                                                            // Each bucket bean is set to isTop 2 and added after
                                                                            // the optional recommendation wrapper, in the order
                                                                            // Gson returns them.
                                                                            listGoodBean.get(i).setIsTop(2);
                                                                        }
                                                                    }
                                                                    list.addAll(listGoodBean);
                                                                }
                                                            }
                                                            // This bean is added whether or not any poster
                                                            // follows, so it always sits between the buckets and
                                                            // the posters. Its only set field is type 6.
                                                            GoodsBean goodBean = new GoodsBean();
                                                            goodBean.setType(6);
                                                            list.add(goodBean);
                                                            if (jsonObject.has("indexPosterDtos")) {
                                                                Object objectIndex = jsonObject.get("indexPosterDtos");
                                                                if (objectIndex != null && !objectIndex.equals(null) && !objectIndex.equals("null")) {
                                                                    JSONArray jsonArrayIndex = jsonObject.getJSONArray("indexPosterDtos");
                                                                    if (jsonArrayIndex != null && jsonArrayIndex.length() > 0) {
                                                                        // Only element 0 of indexPosterDtos is used; the
                                                                        // rest of that array is ignored, and an empty array
                                                                        // adds nothing.
                                                                        GoodsBean goodsBeanIndex = gson.fromJson(jsonArrayIndex.getJSONObject(0).toString(), GoodsBean.class);
                                                                        goodsBeanIndex.setIsTop(1);
                                                                        list.add(goodsBeanIndex);
                                                                    }
                                                                }
                                                            }
                                                            if (jsonObject.has("propertiesDTOs")) {
                                                                Object objectProper = jsonObject.get("propertiesDTOs");
                                                                if (objectProper != null && !objectProper.equals(null) && !objectProper.equals("null")) {
                                                                    JSONArray jsonArrayPro = jsonObject.getJSONArray("propertiesDTOs");
                                                                    // The properties are mapped to TagMessageBean
                                                                    // objects and carried by one wrapper bean with type
                                                                    // 7, which always comes last in the list.
                                                                    List<TagMessageBean> listTag = gson.fromJson(jsonArrayPro.toString(), new TypeToken<List<TagMessageBean>>() {
                                                                    }.getType());
                                                                    GoodsBean goodBeanTag = new GoodsBean();
                                                                    goodBeanTag.setType(7);
                                                                    goodBeanTag.setListTag(listTag);
                                                                    list.add(goodBeanTag);
                                                                }
                                                            }
                                                            listener.onCallback(list);
                                                        } else {
                                                            listener.onError("数据获取失败");
                                                        }
                                                    } else {
                                                        listener.onError("数据获取失败");
                                                    }
                                                } else {
                                                    listener.onError("数据获取失败");
                                                }
                                            } else {
                                                listener.onError("数据获取失败");
                                            }
                                            break;
                                        default:
                                            listener.onError("数据获取失败");
                                            break;
                                    }
                                }else {
                                    listener.onError("数据获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"headMessage JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }

    /**
     * Pages a customer's goods, sending customerId, index, size and sortType. Gson maps
     * indexPosterDtos onto GoodsBean objects, each set to isTop 1, and the top-level hasMore is
     * stored only on the first element's totalCount. For example, hasMore 1 with three goods sets
     * totalCount 1 on item 0 and leaves items 1 and 2 unchanged.
     */
    @Override
    public void goodsMessage(String loginId, String customerId, final  int index, final  int size, final int sortType,final  CallbackListener listener) {
        String url =  "poster/getHomepageGoodList.json";
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("index", index);
        params.put("size", size);
        params.put("sortType", sortType);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                listener.onError("网络连接异常");
                Log.i(TAG, "goodsMessage onFailure  statusCode = " + statusCode + " params = " + params+" errorResponse = "+errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,  "goodsMessage onSuccess  statusCode = "+statusCode
                        +" params = "+ params
                        +" response = "+ response
                );
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        if(!response.has("respStatus"))
                        {
                            listener.onError("数据获取失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code) {
                                        case 100:
                                            // A missing indexPosterDtos is an error here, while a
                                            // JSON null value returns an empty list.
                                            if (response.has("indexPosterDtos")) {
                                                List<GoodsBean> list = new ArrayList<GoodsBean>();
                                                Object object = response.get("indexPosterDtos");
                                                if (object != null && !object.equals(null)) {
                                                    JSONArray jsonArray = response.getJSONArray("indexPosterDtos");
                                                    List<GoodsBean> list1 = gson.fromJson(jsonArray.toString(), new TypeToken<List<GoodsBean>>() {
                                                    }.getType());
                                                    if (list1 != null && list1.size() > 0) {
                                                        // hasMore is read only when the list is non-empty,
                                                        // so an empty page does not need it.
                                                        int hasMore = response.getInt("hasMore");
                                                        list1.get(0).setTotalCount(hasMore);
                                                        int size = list1.size();
                                                        for (int i = 0; i < size; i++) {
                                                            list1.get(i).setIsTop(1);
                                                        }
                                                    }
                                                    listener.onCallback(list1);
                                                } else {
                                                    listener.onCallback(list);
                                                }
                                            } else {
                                                listener.onError("数据获取失败");
                                            }
                                            break;
                                        default:
                                            listener.onError("数据获取失败");
                                            break;
                                    }
                                }else {
                                    listener.onError("数据获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"goodsMessage JSONException "+e);
                            }
                        }
                    }
                }
            }
        }) ;



    }

    /**
     * Changes the stick state of one item. stickIdType 1 sends stickId; any other value sends
     * encodeLabel instead. customerId, stickIdType and isStick are always sent. Success means code
     * 100 and result 1, in which case the listener receives the int 1; a result of 0 or any other
     * value gives onError.
     */
    @Override
    public void skipTop(String customerId, final  int stickIdType, final  int isStick, final String stickId, final  String encodeLabel,final  CallbackListener listener) {
        String url  =  "poster/stickTop.json";
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("stickIdType", stickIdType);
        params.put("isStick", isStick);
        if (stickIdType == 1) {
            params.put("stickId", stickId);
        } else {
            params.put("encodeLabel", encodeLabel);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG, "skipTop onFailure  statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "skipTop onSuccess  statusCode = " + statusCode + " params = " + params + " response = " + response);
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        // A missing respStatus, a missing code, any code other than 100, and a
                        // result other than 1 all send the same operation-failure text. A missing
                        // result key throws and is only logged.
                        if(!response.has("respStatus"))
                        {
                            listener.onError("操作失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                            int result   =  response.getInt("result") ;
                                            if(result == 1 ) {
                                                listener.onCallback(result);
                                            }else {
                                                listener.onError("操作失败");
                                            }
                                            break;
                                        default:
                                            listener.onError("操作失败");
                                            break;
                                    }
                                }else {
                                    listener.onError("操作失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, "skipTop JSONException "+e);
                            }
                        }

                    }
                }
            }
        }) ;
    }

    /**
     * Saves a new introduction text for customerId. Success is reported only when code is 100 and
     * result is 1, and the int 1 is then passed to onCallback. A JSONException, such as one from a
     * missing result, is logged without notifying the listener.
     */
    @Override
    public void editIntroduction(final String customerId, final String introduction,final  CallbackListener listener) {
        String url  =  "account/editIntroduction.json";
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("introduction", introduction);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,   "editIntroduction onFailure statusCode = "+statusCode+" params = "+ params+" errorResponse = "+ errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,   "editIntroduction onSuccess statusCode = "+statusCode+" params = "+ params+" response = "+ response);
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        if(!response.has("respStatus"))
                        {
                            listener.onError("简介编辑失败");
                        }else
                        {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                          int result  =   response.getInt("result") ;
                                          if(result == 1 ) {
                                              listener.onCallback(result);
                                          }else {
                                              listener.onError("简介编辑失败");
                                          }
                                            break;
                                        default:
                                            listener.onError("简介编辑失败");
                                            break;
                                    }
                                }else {
                                    listener.onError("简介编辑失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"editIntroduction JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }

    /**
     * Pages the home-page posts, sending customerId, index and size. Gson maps indexPosterDtos
     * onto GoodsBean objects, and hasMore is stored on the first element's totalCount. Unlike
     * goodsMessage and getGoodsBelongSameLable, it does not set isTop on the beans.
     */
    @Override
    public void getHomePagerPostList(String loginId, String customerId, final int index, final  int size,final  CallbackListener listener) {
        String url  =  "poster/getHomepagePosterList.json" ;
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("index", index);
        params.put("size", size);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG,   "getHomePagerPostList onFailure statusCode = "+statusCode+" params = "+ params+" errorResponse = "+ errorResponse);

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,   "getHomePagerPostList onSuccess statusCode = "+statusCode+" params = "+ params+" response = "+ response
                );
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        if(!response.has("respStatus"))
                        {
                            listener.onError("帖子列表获取失败");
                        }else
                        {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                            // hasMore is read before the list is checked, so it
                                            // must be present on every code-100 reply, even one
                                            // whose list is empty or null. Without it, the getInt
                                            // call throws and the reply is only logged.
                                            int totalCount = response.getInt("hasMore");
                                            if(response.has("indexPosterDtos"))
                                            {
                                                List<GoodsBean> list = new ArrayList<GoodsBean>() ;
                                                Object object= response.get("indexPosterDtos") ;
                                                // A JSON null or the text "null" returns an empty
                                                // list, while a missing key returns the list-failure
                                                // error below.
                                                if(object == null || object.equals(null) || object.equals("null"))
                                                {
                                                    listener.onCallback(list);
                                                }
                                                else
                                                {
                                                    JSONArray jsonArray =  response.getJSONArray("indexPosterDtos") ;
                                                    List<GoodsBean> list1 =   gson.fromJson(jsonArray.toString(),  new TypeToken<List<GoodsBean>>() {}.getType());
                                                    if(list1!= null && list1.size()>0)
                                                    {
                                                        list1.get(0).setTotalCount(totalCount);
                                                    }
                                                    listener.onCallback(list1);

                                                }

                                            }
                                            else
                                            {
                                                listener.onError("帖子列表获取失败");
                                            }
                                            break;
                                        default:
                                            listener.onError("帖子列表获取失败");
                                            break;
                                    }
                                }else
                                {
                                    listener.onError("帖子列表获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"getHomePagerPostList JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }

    /**
     * Pages the goods that share one labelCode, ordered according to sortType. Parsing is like
     * getHomePagerPostList, except that hasMore is read only for a non-empty list, and a
     * JSONException also sends onError.
     */
    @Override
    public void getGoodsBelongSameLable(String customerId, String labelCode, final  int index, final int size, final  int sortType, final  CallbackListener listener) {
        String url  =  "poster/getGoodsBelongSameLabel.json" ;
        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("labelCode", labelCode);
        params.put("index", index);
        params.put("size", size);
        params.put("sortType", sortType);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG,  "getGoodsBelongSameLable onFailure statusCode = "+statusCode+" params = "+ params+" errorResponse = "+ errorResponse);
                listener.onError("网络连接异常");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,  "getGoodsBelongSameLable onSuccess statusCode = "+statusCode+" params = "+ params+" response = "+ response
                );
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else {
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else
                    {
                        if(!response.has("respStatus"))
                        {
                            listener.onError("列表获取失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int   code  = jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                            if(response.has("indexPosterDtos"))
                                            {
                                                List<GoodsBean> list = new ArrayList<GoodsBean>() ;
                                                Object object= response.get("indexPosterDtos") ;
                                                if(object == null ||object.equals(null)|| object.equals("null"))
                                                {
                                                    listener.onCallback(list);
                                                }else
                                                {
                                                    JSONArray jsonArray = response.getJSONArray("indexPosterDtos");
                                                    List<GoodsBean> list1  = gson.fromJson(jsonArray.toString(),   new TypeToken<List<GoodsBean>>() {}.getType());
                                                    // For example, five goods with hasMore 0 set
                                                    // totalCount 0 on item 0 only. An empty array skips
                                                    // hasMore entirely and delivers the empty Gson list.
                                                    if(list1!= null&&list1.size()>0) {
                                                        int totalCount = response.getInt("hasMore");
                                                        list1.get(0).setTotalCount(totalCount);
                                                    }
                                                    listener.onCallback(list1);
                                                }
                                            } else
                                            {
                                                listener.onError("列表获取失败");
                                            }
                                            break;
                                        default:
                                            listener.onError("列表获取失败");
                                            break;
                                    }
                                }else {
                                    listener.onError("列表获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"getGoodsBelongSameLable JSONException "+e);
                                listener.onError("列表获取失败");
                            }
                        }
                    }
                }
            }
        }) ;
    }

    /**
     * Fetches a customer's star count through AsyncHttpClientUtils. On code 100, the top-level
     * star value is passed on as a String, so a stored 12 arrives as "12". A missing star key
     * throws and is only logged.
     */
    @Override
    public void point(final String userId, final  CallbackListener listener) {
        String url  =  "account/getAccountStar.json" ;
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG,  "point onFailure statusCode = "+statusCode+" params = "+ params+" errorResponse = "+ errorResponse);
                listener.onError("网络连接异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG,  "point onSuccess statusCode = "+statusCode+" params = "+ params+" response = "+ response);
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        if(!response.has("respStatus"))
                        {
                            listener.onError("星星数获取失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                           String point  =  response.getString("star");
                                            listener.onCallback(point);
                                            break;
                                        default:
                                            listener.onError("星星数获取失败");
                                            break;
                                    }
                                }else{
                                    listener.onError("星星数获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"point JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }
    /**
     * Asks the server about a newer version, sending appType and versionCode. On code 100, Gson
     * maps the whole response object, respStatus included, onto VersionInfoBean, which keeps only
     * the keys it has fields for.
     */
    @Override
    public void checkUpdate(String versionCode ,final  int appType,final  CallbackListener listener) {
        String url  =  "version/checkVersion.json" ;
        RequestParams params = new RequestParams();
        params.put("appType", appType);
        params.put("versionCode", versionCode);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i(TAG, "checkUpdate onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, " checkUpdate onSuccess  params = "+ params+" params = "+ params+" response = "+ response);
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("请重新登录");
                }else{
                    if(response == null)
                    {
                        listener.onError("网络连接异常");
                    }else  {
                        if(!response.has("respStatus"))
                        {
                            listener.onError("版本检测失败");
                        }else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if(jsonCode != null && jsonCode.has("code")) {
                                    int code  = jsonCode.getInt("code");
                                    switch (code){
                                        case 100:
                                            VersionInfoBean versionInfoBean   =  gson.fromJson(response.toString(), VersionInfoBean.class) ;

                                            listener.onCallback(versionInfoBean);
                                            break;
                                        default:
                                            listener.onError("版本检测失败");
                                            break;
                                    }
                                }else{
                                    listener.onError("版本检测失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"checkUpdate JSONException"+e);
                            }
                        }
                    }
                }
            }
        }) ;
    }

}
