/*
 * Implements ICommentService as independent network calls for comments, carts, orders, payment
 * passwords, bank cards, logistics and coupons, each answering the caller's CallbackListener
 * through onCallback or onError. Most methods post RequestParams through AsyncHttpClientUtils and
 * judge the reply by a respStatus object whose code 100 marks success. The rest run an AsyncTask
 * that posts name-value pairs with HttpClientDS in doInBackground and reads a status or result
 * field in onPostExecute. Every reply handler first passes the reply to a LoginInfoManage token
 * check, and when that check returns true it only asks the user to log in again. The AsyncTask
 * calls share the token field, which is refreshed from user info before each send, and the uid,
 * which is read once at construction.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import com.elsadex.xmen.common.entity.CommentInfo;
import com.elsadex.xmen.common.entity.OtherPublishInfo;
import com.elsadex.xmen.common.entity.RightInfo;
import com.elsadex.xmen.common.entity.TagMessage;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.ICommentService;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.elsadex.xmen.common.entity.GoodsBean;
import com.elsadex.xmen.common.entity.PostInfo;
import com.google.gson.reflect.TypeToken;
import com.elsadex.xmen.common.entity.ImageInfoBean;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.entity.CouponsInfo;
import java.util.Iterator;
import com.elsadex.xmen.common.entity.BandCardInfoBean;
import com.elsadex.xmen.common.entity.BalanceInfoBean;

public class CommentService implements ICommentService {
    /**
     * Log tag used by the methods up to getTagMessage. From getAddressAndNumber onward the same
     * text is passed as a literal, so renaming this constant would not change those later log
     * lines.
     */
    private static final String TAG = "CommentService";

    /**
     * Taken from the LoginInfoManage singleton when the service object is built. It must stay
     * declared before uid, because Java runs field initialisers in declaration order and the uid
     * initialiser below passes this context in. If the two lines were swapped, uid would be looked
     * up with a null context.
     */
    private Context context = LoginInfoManage.getInstance().getContext();
    /**
     * Read once per service instance. Every AsyncTask request except getTagMessage then sends it
     * as the uid pair, so an instance keeps sending the uid it saw at construction even if the
     * stored login changes later.
     */
    private String uid = LoginInfoManage.getInstance().getUid(context);
    /**
     * One Gson instance, reused by getContactSelect, obtainBankMessage and getMoney to map reply
     * arrays or whole replies into beans by field name.
     */
    private Gson gson = new Gson();
    /**
     * Shared by every AsyncTask request that sends a token. Each doInBackground overwrites it from
     * the user info map just before building its pairs. When the map is null the value from an
     * earlier call is left in place, and it stays null until some call has found a map.
     */
    private String token;

    /**
     * Loads the comments of one post. pid is posted, plus the current user's id when it is known,
     * and the commentDtos array becomes one CommentInfo per entry in reply order. getList then
     * tags the list before onCallback receives it. Problems found before parsing go to onError
     * with a fixed message. A JSONException during parsing is only logged, so in that case the
     * listener gets no call at all.
     */
    @Override
    public void getCommentPublishInfo(String postId,CallbackListener callbackListener) {
        // Held in a final local so the anonymous response handler below can reach it when the
        // reply arrives.
        final CallbackListener listener = callbackListener;
        String url = "comment/getCommentDetail.json";

        final RequestParams params = new RequestParams();
        params.put("pid",postId);
        // customerId is optional and is put only when user info exists and has an id key.
        // Concatenating with an empty string turns the stored value into text, so an Integer 42 is
        // sent as "42".
        Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (null!=map && map.containsKey("id")){
            String userId = map.get("id")+"";
            params.put("customerId",userId);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A transport failure reaches the listener before it is logged. onFailure and the
                // null-body branch below use the same escaped message, so callers cannot tell the
                // two cases apart.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i(TAG, "getCommentPublishInfo onFailure statusCode = " +  statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, " getCommentPublishInfo onSuccess statusCode = " +  statusCode + " params = " + params + " response = " + response);
                // The token check sees the raw response, before the null test below. When it
                // returns true the caller only gets the re-login message and the body is never
                // read.
                if(LoginInfoManage.getInstance().isTokenValid(response)){//身份信息失效
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    // Reached only when the token check returned false. A null body here gets the
                    // same message that onFailure sends.
                    if (response == null) {//网络不给力
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    // A body without respStatus cannot be judged. It gets a second fixed message,
                    // the same one used later for a missing code and for unknown codes.
                    if (!response.has("respStatus")) {
                        listener.onError("\u8bc4\u8bba\u83b7\u53d6\u5931\u8d25");
                        return;
                    }
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        // getJSONObject throws rather than returning null when respStatus is not
                        // an object, so that case ends in the catch below. A respStatus without a
                        // code key falls to the else branch.
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            // Only code 100 leads to parsing. Any other code gets the same fixed
                            // message as a missing respStatus.
                            switch (code) {
                                case 100:
                                    List<CommentInfo> list = new ArrayList<CommentInfo>();
                                    // get() throws when commentDtos is missing, and that ends in
                                    // the catch with only a log line. A JSON null (JSONObject.NULL
                                    // equals null) or the text "null" counts as no comments, so
                                    // the listener receives an empty list and not an error.
                                    Object status = response.get("commentDtos");
                                    if (null == status || status.equals(null) || status.equals("null")) {
                                        listener.onCallback(list);
                                    } else {
                                        JSONArray jsonArray = response.getJSONArray("commentDtos");
                                        int size = jsonArray.length();
                                        // Entries are parsed and appended in array order. getList
                                        // depends on this order, because it compares each entry
                                        // with the one just before it.
                                        for (int i = 0; i < size; i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            int isDelete;
                                            // isDelete may be JSON null, and it then counts as 0.
                                            // The key itself must exist, because get() throws on a
                                            // missing key and the whole list is abandoned.
                                            if (jsonObject.get("isDelete") == null || jsonObject.get("isDelete").equals(null)) {
                                                isDelete = 0;
                                            } else {
                                                isDelete = jsonObject.getInt("isDelete");
                                            }

                                            // These fields are required. A missing key makes the
                                            // getter throw, and the catch then discards every
                                            // entry parsed so far, so the listener hears nothing
                                            // for the whole post.
                                            String content = jsonObject.getString("content");
                                            int customerId = jsonObject.getInt("customerId");
                                            String headPath = jsonObject.getString("customerHeaderPath");
                                            String userName = jsonObject.getString("customerName");
                                            int commentOwnerId = jsonObject.getInt("commentOwnerId");
                                            // The value under the group key becomes the parent
                                            // that getList compares between neighbouring entries.
                                            int parent = jsonObject.getInt("group");
                                            String time = jsonObject.getString("time");
                                            // type arrives as text and is parsed with
                                            // Integer.parseInt, so "1" gives 1. A non-numeric
                                            // value throws NumberFormatException, which the
                                            // JSONException catch below does not handle.
                                            int type = Integer.parseInt(jsonObject.getString("type"));
                                            int commentId = jsonObject.getInt("id");
                                            String name = "";
                                            // commentOwnerName is optional and falls back to an
                                            // empty string when the key is absent.
                                            if (jsonObject.has("commentOwnerName")) {
                                                name = jsonObject.getString("commentOwnerName");
                                            }
                                            // isOrderComment is optional and stays 0 when the key
                                            // is absent.
                                            int isOrderComment = 0;
                                            if(jsonObject.has("isOrderComment")){
                                                isOrderComment = jsonObject.getInt("isOrderComment");
                                            }
                                            // contentType defaults to 3 when absent. Only the
                                            // values 0 and 1 look for a bigDataDTO. For those two
                                            // the bigDataDTO key must exist, since get() throws
                                            // when it is missing. path stays null for every other
                                            // type, and also when bigDataDTO is JSON null, the
                                            // text "null", or an object without a path key.
                                            int contentType = 3;
                                            String path = null;
                                            if(jsonObject.has("contentType")){
                                                contentType = jsonObject.getInt("contentType");
                                                if(contentType == 0 || contentType == 1){
                                                    Object objectImage = jsonObject.get("bigDataDTO");
                                                    if (null != objectImage && !objectImage.equals("null") && !objectImage.equals(null)) {
                                                        JSONObject jsonImage = jsonObject.getJSONObject("bigDataDTO");
                                                        if (null != jsonImage && jsonImage.has("path")) {
                                                            path = jsonImage.getString("path");
                                                        }
                                                    }
                                                }
                                            }

                                            // Arguments must follow the CommentInfo constructor
                                            // order: userName, headPath, content, time, name,
                                            // customerId, commentOwnerId, parent, isDelete,
                                            // commentId, type. Swapping two of the int arguments
                                            // would still compile but store the values in the
                                            // wrong fields.
                                            CommentInfo commentInfo = new CommentInfo(userName, headPath, content, time, name, customerId, commentOwnerId, parent, isDelete,commentId,type);
                                            // The image path found above, or null, is stored
                                            // through setBigDataId.
                                            commentInfo.setBigDataId(path);
                                            commentInfo.setIsOrderComment(isOrderComment);
                                            commentInfo.setContentType(contentType);
                                            list.add(commentInfo);
                                        }
                                        // getList sets tags on the entries in place and returns
                                        // the same list object, so this reassignment does not
                                        // change which list the listener receives.
                                        list = getList(list);
                                        listener.onCallback(list);
                                    }
                                    break;

                                default:
                                    // Any code other than 100 ends here, with the same message as
                                    // a missing respStatus.
                                    listener.onError("\u8bc4\u8bba\u83b7\u53d6\u5931\u8d25");
                                    break;
                            }
                        } else {
                            // Reached when respStatus exists but has no code key.
                            listener.onError("\u8bc4\u8bba\u83b7\u53d6\u5931\u8d25");
                        }
                    }catch (JSONException e){
                        // Parsing errors are only logged. The caller gets neither onCallback nor
                        // onError for this request.
                        e.printStackTrace();
                        Log.e(TAG, "getCommentPublishInfo JSONException" + e);
                    }
                }
            }
        });
    }
    /**
     * Tags each comment by comparing its parent with that of the entry just before it. An entry
     * whose parent differs gets tag 0. One that shares the previous parent gets 1 when its type is
     * 1 and 2 otherwise. Parents [5, 5, 7] with types [0, 1, 0] give tags [0, 1, 0]. Entries of
     * one group are linked only while they sit next to each other, so parents [5, 7, 5] give [0,
     * 0, 0].
     */
    private List<CommentInfo> getList(List<CommentInfo> list){
        // A null list is returned unchanged and no tags are set.
        if (null != list){
            // -1 stands for "no previous entry", so the first entry gets tag 0 unless its own
            // parent is -1. In that case it is tagged from its type, like a follower.
            int parent = -1;
            int size = list.size();
            for (int i = 0;i<size;i++){
                int pat = list.get(i).getParent();
                if (parent != pat) {
                    list.get(i).setTag(0);
                }else {
                    int type = list.get(i).getType();
                    if (type==1){
                        list.get(i).setTag(1);
                    }else {
                        list.get(i).setTag(2);
                    }
                }
                // Updated after tagging, so the next entry is compared with this one and not with
                // the first entry of its group.
                parent = pat;
            }
        }
        return list;
    }

    /**
     * Fetches the follow-up comments of a post through an AsyncTask. In the background, Id, type,
     * token and uid are posted with HttpClientDS. On the main thread, each AddCommentMap entry
     * becomes an OtherPublishInfo holding its content and time. A null post id or listener returns
     * at once with no callback. type is passed on without being checked.
     */
    @Override
    public void getAddPublishInfo(String postId,final String type,CallbackListener callbackListener) {
        if (postId == null || callbackListener == null) {
            return;
        }
        // Copied to final locals so the anonymous AsyncTask can capture them.
        final String Id = postId;
        final CallbackListener listener = callbackListener;
        // The AsyncTask is created and started in one expression. doInBackground runs off the main
        // thread, and its return value reaches onPostExecute on the main thread, where the
        // listener is called.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                // When the user info map exists it must hold a token entry, because toString is
                // called on that value directly. When the map is null, the token stored by an
                // earlier call is sent.
                Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (null != map){
                    token = map.get("token").toString();
                }
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // The post id travels under the key Id, with a capital I, alongside type, token
                // and uid.
                BasicNameValuePair value = new BasicNameValuePair("Id",Id);
                BasicNameValuePair Type = new BasicNameValuePair("type",type);
                BasicNameValuePair tokens = new BasicNameValuePair("token",token);
                param.add(value);
                param.add(Type);
                param.add(tokens);
                param.add(new BasicNameValuePair("uid",uid));
                JSONObject object = null;
                // Any exception from the post is caught and logged, leaving object null.
                // onPostExecute then treats that null like any other empty reply.
                try{
                    object = HttpClientDS.post(param,"http://api.example:8080/xmen-server/android/findallCommentByPosterIdAndType.action");
                }catch (Exception e){
                    Log.e(TAG, "Exception: getAddPublishInfo" + e );
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // AsyncTask replies go through isTokenError, while the AsyncHttpClientUtils
                // handlers in this class use isTokenValid. In both cases a true result means only
                // the re-login message is sent.
                if(LoginInfoManage.getInstance().isTokenError(result)){//身份信息失效
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    // Reached only after the token check passed. A null reply, from a thrown post
                    // or an empty answer, gets a fixed error message.
                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    try {
                        List<OtherPublishInfo> values = new ArrayList<>();
                        // AddCommentMap must be present and must hold an array. get() throws
                        // JSONException when the key is missing, and that is only logged. For any
                        // other value the cast throws ClassCastException, which this catch does
                        // not cover.
                        JSONArray value = (JSONArray) result.get("AddCommentMap");
                        int len = value.length();
                        // One OtherPublishInfo is built per entry, in array order. An empty array
                        // gives an empty list through onCallback.
                        for (int i = 0; i < len; i++) {
                            OtherPublishInfo addInfos = new OtherPublishInfo();
                            JSONObject jsonStr = (JSONObject) value.get(i);
                            // addContent and addDatatime are required in every entry. A missing
                            // one throws and discards the whole list.
                            String content = jsonStr.getString("addContent");
                            String time = jsonStr.getString("addDatatime");

                            addInfos.setContent(content);
                            addInfos.setTime(time);
                            values.add(addInfos);
                        }
                        listener.onCallback(values);
                    } catch (JSONException e) {
                        Log.e(TAG, "getAddPublishInfo JSONException:" + e);
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Creates a comment by posting customerId and the caller's JSON object, sent as its text under
     * data. The listener gets onCallback(1) only when respStatus.code is 100 and result is 1. A
     * missing respStatus, a missing code, another code or another result each give the same
     * escaped failure message.
     */
    @Override
    public void sendCommentInfo(String customerId,JSONObject jsonObject,CallbackListener callbackListener) {
        final CallbackListener listener = callbackListener;
        String url = "comment/createComment.json";

        final RequestParams params = new RequestParams();
        params.put("customerId",customerId);
        // jsonObject must not be null, because toString is called here before any request is made.
        params.put("data",jsonObject.toString());
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i(TAG, "sendCommentInfo onFailure statusCode = " +  statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "sendCommentInfo onSuccess  statusCode = " +  statusCode + " params = " + params + " response = " + response);
                if(LoginInfoManage.getInstance().isTokenValid(response)){
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    if (response == null) {//网络不给力
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    if (!response.has("respStatus")) {
                        listener.onError("\u8bc4\u4ef7\u5931\u8d25");
                        return;
                    }
                    try {
                        // respStatus must be an object. A missing code key falls to the else
                        // branch below with the shared failure message.
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    // result must be present in a code-100 reply. If it is
                                    // missing, getInt throws and the catch only logs, so the
                                    // listener receives nothing.
                                    int result = response.getInt("result");//result为1表示成功
                                    if (result == 1){
                                        // The listener receives the int 1, boxed as an Integer,
                                        // and not the reply object.
                                        listener.onCallback(result);
                                    }else {
                                        listener.onError("\u8bc4\u4ef7\u5931\u8d25");
                                    }
                                    break;
                                default:
                                    listener.onError("\u8bc4\u4ef7\u5931\u8d25");
                                    break;
                            }
                        } else {
                            listener.onError("\u8bc4\u4ef7\u5931\u8d25");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "sendCommentInfo JSONException" + e );
                    }

                }
            }
        });
    }

    /**
     * Fetches comment counts for several posts in one request and returns one RightInfo per
     * postId-number pair, in reply order. A null list or listener returns at once, and an empty
     * list starts no task, so in all three cases the listener is not called.
     */
    @Override
    public void getCommentNumber(final List<String> postId,CallbackListener callbackListener) {
        if (postId == null || callbackListener == null) {
            return;
        }
        final CallbackListener listener = callbackListener;
        // An empty id list skips the request entirely and produces no callback.
        if (postId.size() > 0) {
            // The list is captured by the task as the final parameter and read again in
            // doInBackground, so it should not be changed by the caller while the task runs.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... params) {
                    Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                    if (null != map) {
                        token = map.get("token").toString();
                    }
                    List<NameValuePair> values = new ArrayList<NameValuePair>();
                    // The whole list is sent as its List.toString text, so ids ["3", "8"] travel
                    // as the single value "[3, 8]". type is fixed to the text number for this
                    // request.
                    BasicNameValuePair sendId = new BasicNameValuePair("postId", postId.toString());
                    BasicNameValuePair sendType = new BasicNameValuePair("type", "number");
                    BasicNameValuePair tokens = new BasicNameValuePair("token", token);
                    values.add(sendId);
                    values.add(sendType);
                    values.add(tokens);
                    values.add(new BasicNameValuePair("uid",uid));
                    Log.e(TAG, "commentNumber+postId+=" + postId);
                    // Unlike most other AsyncTask requests in this class, this post is not inside
                    // a try block, so an exception from HttpClientDS.post is not caught within the
                    // task.
                    JSONObject result = HttpClientDS.post(values, "http://api.example:8080/xmen-server/android/comment.action");
                    Log.e(TAG, "commentNumber+result+=" + result);

                    return result;
                }


                @Override
                protected void onPostExecute(JSONObject result) {
                    if(LoginInfoManage.getInstance().isTokenError(result)){//身份信息失效
                        listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                    } else {
                        // A null reply and an object with no keys both get the same escaped error
                        // message.
                        if (result == null || result.length() <= 0 || listener == null) {
                            listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                            return;
                        }
                        try {
                            // status is compared as text, and getString renders a numeric 0 as
                            // "0", so both 0 and "0" in the reply count as success. Any other
                            // status value gets the same message as the token branch above.
                            if (result.getString("status").equals("0")) {
                                // commentNumber must be an array. A missing key or a value of
                                // another type throws, and the broad catch below only logs it.
                                JSONArray value = (JSONArray) result.get("commentNumber");
                                List<RightInfo> infos = new ArrayList<>();

                                int len = value.length();
                                for (int i = 0; i < len; i++) {
                                    RightInfo info = new RightInfo();
                                    // getJSONObject throws for an entry that is not an object, and
                                    // the broad catch then drops the whole list.
                                    JSONObject jsonStr = value.getJSONObject(i);
                                    // postId and number are read with getString, so numbers arrive
                                    // as text: 12 becomes "12".
                                    info.setPosterId(jsonStr.getString("postId"));
                                    info.setRightNumber(jsonStr.getString("number"));
                                    infos.add(info);
                                }

                                Log.e(TAG, "listener =" + String.valueOf(listener));
                                listener.onCallback(infos);
                            } else {
                                listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Exception:" + e);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Posts a reply to a comment through an AsyncTask and hands the whole reply object to
     * onCallback when resultReply is 0. userId, postId, content, position and the listener must be
     * non-null, or the method returns without a callback. commentId and commentOwnerId are not
     * checked before they are sent.
     */
    @Override
    public void sendCommentHuiFu(final String commentId,final String userId, final String postId,final String content, final String position, final String commentOwnerId, CallbackListener callbackListener) {
        if (userId == null || postId == null || content == null || position == null || callbackListener == null) {
            return;
        }
        final CallbackListener listener = callbackListener;
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                // Writes the ids to standard output as well as sending them.
                System.out.println("commentId" + commentId + "  userId" + userId + " postId" + postId + " commentOwnerId" + commentOwnerId);
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (null != map) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", userId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("content", content));
                // commentOwnerId travels under the key orderCustomerId. commentId and position
                // keep their own names.
                paramsList.add(new BasicNameValuePair("orderCustomerId", commentOwnerId));
                paramsList.add(new BasicNameValuePair("position", position));
                paramsList.add(new BasicNameValuePair("commentId", commentId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid",uid));
                JSONObject object = null;
                try {
                    // A thrown exception is logged and leaves object null, which onPostExecute
                    // then reports after the token check.
                    object = HttpClientDS.post(paramsList, "http://api.example:8080/xmen-server/android/replyTakeComment.action");
                } catch (Exception e) {
                    Log.e(TAG, "Exception：sendCommentHuiFu " + e);
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if(LoginInfoManage.getInstance().isTokenError(result)){//身份信息失效
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    // A null reply and an empty object both get the same escaped error message.
                    if (result == null || result.length() <= 0) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    try {
                        // resultReply is required. 0 passes the whole reply to onCallback, and any
                        // other number reuses the message given for a null reply, not a
                        // reply-specific one.
                        int status = result.getInt("resultReply");
                        if (status == 0) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        }
                    } catch (JSONException e) {
                        // A missing or non-numeric resultReply is only logged, so the listener
                        // gets no call.
                        Log.e(TAG, "JSONException: resultReply" + e);
                    }
                }

            }
        }.execute();
    }

    /**
     * Fetches the tag labels of one or more images and returns a list of tag lists in the same
     * order as the ids. Only bigDataId is sent, without token or uid, so the shared token field is
     * not touched here. A null imageId or listener returns at once with no callback.
     */
    @Override
    public void getTagMessage(final String imageId, CallbackListener callbackListener) {
        if (imageId == null || callbackListener == null) {
            return;
        }
        final CallbackListener listener = callbackListener;
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String ... param) {
                // The whole imageId string, separators included, is sent as one bigDataId value.
                // It is split only later, when the reply is read.
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("bigDataId", imageId));
                // This post is not inside a try block, so an exception from HttpClientDS.post is
                // not caught within the task.
                JSONObject result = HttpClientDS.post(paramsList, "http://api.example:8080/xmen-server/android/getBigDataProperties.action");
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if(LoginInfoManage.getInstance().isTokenError(result)){//身份信息失效
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    try {
                        // propertiesListOfMap must be an object. Each image's tags sit under its
                        // id followed by the fixed suffix 图片.
                        JSONObject jsonObject = result.getJSONObject("propertiesListOfMap");
                        // Ids are separated by ';'. String.split drops trailing empty strings, so
                        // "a;b" and "a;b;" both give two ids, while "a;;b" gives three with an
                        // empty middle one.
                        String[] imageArray = imageId.split(";");
                        List<List<TagMessage>> list = new ArrayList<>();
                        for (int i = 0; i < imageArray.length; i++) {
                            List<TagMessage> listTag = new ArrayList<>();
                            String key = imageArray[i];
                            // get() throws when an id has no entry, so every id must appear in the
                            // map. A JSON null or the text "null" still adds an empty list, which
                            // keeps the outer list aligned with the ids.
                            Object object = jsonObject.get(key + "图片");
                            if (null == object || jsonObject.getString(key + "图片") == null || jsonObject.getString(key + "图片").equals("null")) {
                                list.add(listTag);
                            } else {
                                // A value that is not an array throws here and drops the result
                                // for all images, not only this one.
                                JSONArray array = jsonObject.getJSONArray(key + "图片");
                                int length = array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject json = array.getJSONObject(j);
                                    if (json == null) {
                                        listTag.add(null);
                                    } else {
                                        // content, type, x and y are required in each tag. A
                                        // missing one throws and drops the result for every image.
                                        String content = json.getString("content");
                                        String type = json.getString("type");
                                        String x = json.getString("x");
                                        String y = json.getString("y");
                                        // TagMessage receives the image id as its first argument,
                                        // followed by type, content, x and y in that order.
                                        TagMessage tag = new TagMessage(key, type, content, x, y);
                                        listTag.add(tag);
                                    }
                                }
                                list.add(listTag);
                            }
                        }
                        // The outer list holds one entry per id, empty where an image has no tags.
                        // Two ids give a list of two lists.
                        listener.onCallback(list);
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException JSONException" + e);
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }



    /**
     * Posts customerId, postId, token and uid to the receive-order endpoint in an AsyncTask. The
     * whole reply goes to onCallback when status is 0, and status 1 gives an error message. Any
     * other status, or a missing status that throws and is only logged, leaves the listener
     * uncalled. A null customerId, postId or listener returns at once.
     */
    @Override
    public void getAddressAndNumber(final String customerId, final String postId, final CallbackListener listener) {
        if (customerId == null || postId == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            // onPostExecute is written before doInBackground here, but AsyncTask still runs
            // doInBackground first and delivers its return value to this method on the main
            // thread.
            @Override
            protected void onPostExecute(JSONObject result) {
                // The token check runs on the raw result before the null test, as in the other
                // AsyncTask requests.
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        // Only 0 and 1 are handled. The switch has no default, so any other status
                        // ends without a callback.
                        switch (status) {
                            case 0: {
                                // The listener receives the whole reply object, so all field
                                // reading is left to the caller.
                                listener.onCallback(result);
                            }
                            break;
                            case 1: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","JSONException getAddressAndNumber onPostExecute :"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    // When user info exists it must hold a token entry, because toString is called
                    // on it.
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", customerId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    // Any exception is logged and leaves json null, which onPostExecute turns into
                    // the null-reply message.
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/receiveOrder.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：getAddressAndNumber "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    /**
     * Sends an order confirmation with customerId, postId, price, address, commentOwnerId, token
     * and uid, and handles the reply like getAddressAndNumber. Status 0 passes the whole reply,
     * status 1 gives an error message, and other values or a missing status give no callback.
     * price and address are not checked for null, unlike the other four inputs.
     */
    @Override
    public void finishOrder(final String customerId, final String postId, final String commentOwnerId, final String price, final String address, final CallbackListener listener) {
        if (customerId == null || postId == null || listener == null ||commentOwnerId == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                listener.onCallback(result);
                            }
                            break;
                            case 1: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        // The log text here reads getAddressAndNumber, so a log search for this
                        // method needs that label.
                        Log.e("CommentService","JSONException getAddressAndNumber onPostExecute :"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", customerId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("price",price ));
                paramsList.add(new BasicNameValuePair("address", address));
                paramsList.add(new BasicNameValuePair("commentOwnerId", commentOwnerId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/confirmOrder.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：finishOrder "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }


    /**
     * Reads who received an order. For status 0, one PostInfo is filled from the receiveOrder
     * object: username and address are required, while customerId, orderId, mobile and account are
     * copied only when present. The switch handles only status 0, so every other status, a null
     * result aside, ends without a callback.
     */
    @Override
    public void getOrderMessage(final String customerId, final String postId, final CallbackListener listener) {
        if (customerId == null || postId == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                PostInfo info = new PostInfo();
                                // receiveOrder must be an object in a status-0 reply. Otherwise
                                // getJSONObject throws and the catch only logs.
                                JSONObject receiveOrderJson = result.getJSONObject("receiveOrder");
                                String username = receiveOrderJson.getString("username");
                                info.setOrderUserName(username);
                                String address = receiveOrderJson.getString("address");
                                info.setOrderAddress(address);
                                if (receiveOrderJson.has("customerId")){
                                    // customerId is read as an int and stored through
                                    // setOrderPersonId.
                                    int orderPersonId = receiveOrderJson.getInt("customerId");
                                    info.setOrderPersonId(orderPersonId);
                                }
                                if (receiveOrderJson.has("orderId")){
                                    String orderId = receiveOrderJson.getString("orderId");
                                    info.setOrderId(orderId);
                                }
                                if (receiveOrderJson.has("mobile")){
                                    String mobile = receiveOrderJson.getString("mobile");
                                    info.setOrderPhone(mobile);
                                }
                                if (receiveOrderJson.has("account")){
                                    String account = receiveOrderJson.getString("account");
                                    info.setAccount(account);
                                }
                                // The listener receives the PostInfo, not the raw reply.
                                listener.onCallback(info);
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","JSONException getOrderMessage status:"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", customerId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/receiveOrderInfo.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：getOrderMessage "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    /**
     * Changes an order's state by posting id under the key commentId together with type, token and
     * uid, then treats the reply like getAddressAndNumber. Status 0 passes the whole reply, 1
     * gives an error message, and other values give no callback. A null id, type or listener
     * returns at once.
     */
    @Override
    public void orderStatus(final String id, final String type, final CallbackListener listener) {
        if (id == null || type == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                listener.onCallback(result);
                            }
                            break;
                            case 1: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        // The log text reads getAddressAndNumber here as well.
                        Log.e("CommentService","JSONException getAddressAndNumber onPostExecute :"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                // The id parameter is sent under the key commentId, not id.
                paramsList.add(new BasicNameValuePair("commentId", id));
                paramsList.add(new BasicNameValuePair("type", type));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/operationOrder.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：orderStatus "+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    /**
     * Loads a page of fans and follows for a customer and maps contactAcountInfos with Gson into
     * GoodsBean objects. startIndex is sent as index and endIndex as size. The list reaches
     * onCallback only for code 100, and the other outcomes each end with one onError call.
     */
    @Override
    public void getContactSelect(String customerId, String pid, int startIndex, int endIndex,
                                 final CallbackListener listener) {
        String url = "account/getAllFansAndFocus.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("index", startIndex);
        params.put("size", endIndex);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "getContactSelect onError statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getContactSelect onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);

                // The checks run in order: token check, null body, missing respStatus. Each one
                // ends the handler with a single message, so only the last branch parses anything.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("列表获取失败");
                } else {
                    try {
                        JSONObject respStatus = response.getJSONObject("respStatus");
                        // A respStatus without a code key gets the list-failure message and
                        // returns.
                        if (respStatus == null || !respStatus.has("code")) {
                            listener.onError("列表获取失败");
                            return;
                        }
                        int code = respStatus.getInt("code");
                        switch (code) {
                            case 100://获取成功
                                List<GoodsBean> infoList = new ArrayList<GoodsBean>();
                                // get() throws when contactAcountInfos is missing, and that is
                                // only logged. A JSON null or the text "null" gives an empty list
                                // through onCallback.
                                Object subNewslist = response.get("contactAcountInfos");
                                if (subNewslist == null || subNewslist.equals(null) || subNewslist.equals("null")) {
                                    listener.onCallback(infoList);
                                    return;
                                }
                                JSONArray newslist = response.getJSONArray("contactAcountInfos");
                                // Gson maps each array element into a GoodsBean by field name. The
                                // parsed list replaces the empty one and keeps the array order.
                                infoList = gson.fromJson(newslist.toString(),
                                        new TypeToken<List<GoodsBean>>() {
                                        }.getType());
                                listener.onCallback(infoList);
                                break;
                            default:
                                listener.onError("列表获取失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getContactSelect JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Fetches one customer by id in an AsyncTask and returns a PostInfo holding its id, username
     * and header path. Status 0 requires returnCustomer with all three keys. Every other status
     * gets the same message as a null reply. A null userId or listener returns at once.
     */
    @Override
    public void getUserInfo(final String userId, final CallbackListener listener) {
        if (userId == null || listener == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected void onPostExecute(JSONObject result) {
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                }else if (result == null) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        int status = result.getInt("status");
                        switch (status) {
                            case 0: {
                                // A missing returnCustomer or a missing one of its three keys
                                // throws, and the catch only logs, so the listener gets nothing.
                                JSONObject returnCustomerJson = result.getJSONObject("returnCustomer");
                                int id = returnCustomerJson.getInt("id");
                                String username = returnCustomerJson.getString("username");
                                String headerPath = returnCustomerJson.getString("headerPath");
                                PostInfo info = new PostInfo();
                                info.setCustomerId(id);
                                info.setUserName(username);
                                info.setHeaderPath(headerPath);
                                listener.onCallback(info);
                            }
                             break;
                            // Unlike getAddressAndNumber, this switch has a default, so every
                            // status other than 0 reaches onError.
                            default: {
                                listener.onError("网络连接异常");
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        Log.e("CommentService","getUserInfo JSONException:"+e);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String, Object> dataMap = LoginInfoManage.getInstance().getUserInfo();
                if (dataMap != null){
                    token = dataMap.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("id", userId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject json = null;
                try {
                    json = HttpClientDS.post(paramsList, "http://server.example:8080/xmen-server/android/findCustomerById.action");
                } catch (Exception e) {
                    Log.e("CommentService","Exception：getUserInfo"+e);
                    e.printStackTrace();
                }
                return json;
            }
        }.execute();
    }

    /**
     * Adds goods to the cart by posting sellerId, posterId, buyerId, detailId and count. With code
     * 100 and result 1 the listener receives the reply's count as text. A result other than 1, or
     * any other code, gives the add-failed message.
     */
    @Override
    public void addShoppingCart(String buyerId, String sellerId, String posterId, int detailId,
                                int count, final CallbackListener listener) {
        String url = "order/addGoodToShopcart.json";
        final RequestParams params = new RequestParams();
        params.put("sellerId", sellerId);
        params.put("posterId", posterId);
        params.put("buyerId", buyerId);
        params.put("detailId", detailId);
        params.put("count", count);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "addShoppingCart onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "addShoppingCart onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);

                // Uses the same order of checks as getContactSelect: token check, null body, then
                // respStatus. Here the last two share one message.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        JSONObject respStatus = response.getJSONObject("respStatus");
                        if (respStatus == null || !respStatus.has("code")) {
                            listener.onError("网络连接异常");
                            return;
                        }
                        int code = respStatus.getInt("code");
                        switch (code) {
                            case 100:
                                // result is required in a code-100 reply. A missing key throws and
                                // is only logged.
                                int result = response.getInt("result");

                                if (result == 1) {
                                    // count is read with getString, so a numeric 3 reaches the
                                    // listener as "3".
                                    String count = response.getString("count");
                                    listener.onCallback(count);
                                } else {//添加失败
                                    listener.onError("添加失败");
                                }
                                break;
                            default:
                                listener.onError("添加失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "addShoppingCart JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Reads the number of cart items for customerId. Code 100 passes the reply's count, as text,
     * to onCallback, and any other code gets the count-failure message.
     */
    @Override
    public void getShoppingCartCount(final String customerId, final CallbackListener listener) {
        String url = "order/getCountAtShopcart.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", customerId);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "getShoppingCartCount onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getShoppingCartCount onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                }else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("网络连接异常");
                } else {
                    try {
                        JSONObject respStatus = response.getJSONObject("respStatus");
                        if (respStatus == null || !respStatus.has("code")) {
                            listener.onError("网络连接异常");
                            return;
                        }
                        int code = respStatus.getInt("code");
                        switch (code) {
                            case 100://获取成功
                                // count is required. getString turns a number into text, and a
                                // missing key throws and is only logged.
                                String count = response.getString("count");
                                listener.onCallback(count);
                                break;
                            default:
                                listener.onError("购物车数目获取失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getShoppingCartCount JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Loads the cart and flattens it into one list. For each seller in shopcartInfoDTOs, a header
     * PostInfo with flag 1 holds the seller id, name and header path, followed by one PostInfo per
     * cart line of that seller. Two sellers with 2 and 1 lines give 5 entries: header, line, line,
     * header, line.
     */
    @Override
    public void queryCartGoods(String userId, final CallbackListener listener) {
        String url = "order/getShopcartInfo.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "queryCartGoods onFailure  statusCode = " + statusCode + " params =" + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "queryCartGoods onSuccess  statusCode = " + statusCode + " params =" + params + " result = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    // A null body and a body without respStatus share one message, the same one
                    // onFailure sends.
                    if (result == null || !result.has("respStatus")) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        // A respStatus without code gets a second message, the same one used for
                        // codes other than 100.
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u67e5\u8be2\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                // This inner try catches parsing errors inside the code-100
                                // branch. They are only logged, so a malformed cart gives no
                                // callback.
                                try {
                                    List<PostInfo> list = new ArrayList<PostInfo>();
                                    // get() throws when shopcartInfoDTOs is missing, and the outer
                                    // catch logs it. A JSON null gives an empty list. Unlike
                                    // several other methods, the text "null" is not treated as
                                    // empty here and goes on to getJSONArray.
                                    Object object = result.get("shopcartInfoDTOs");
                                    if (object == null || object.equals(null)) {
                                        listener.onCallback(list);
                                        return;
                                    }
                                    JSONArray jsonArray = result.getJSONArray("shopcartInfoDTOs");
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        PostInfo postInfo = new PostInfo();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // userid, username and headerpath are lower-case keys at
                                        // seller level and are all required. A missing one throws
                                        // and drops the whole cart.
                                        int userId = jsonObject.getInt("userid");
                                        String userName = jsonObject.getString("username");
                                        String headerPath = jsonObject.getString("headerpath");
                                        postInfo.setCustomerId(userId);
                                        postInfo.setUserName(userName);
                                        postInfo.setHeaderPath(headerPath);
                                        // Flag 1 marks a seller header row. The line entries below
                                        // do not call setFlag, so they keep PostInfo's initial
                                        // flag value.
                                        postInfo.setFlag(1);
                                        list.add(postInfo);
                                        // Each seller must carry a shopcartDTOs array, even an
                                        // empty one. A missing array throws and drops the whole
                                        // cart.
                                        JSONArray array = jsonObject.getJSONArray("shopcartDTOs");
                                        int size = array.length();
                                        for (int j = 0; j < size; j++) {
                                            PostInfo info = new PostInfo();
                                            JSONObject json = array.getJSONObject(j);
                                            // Every one of these line fields is required. The
                                            // line's id becomes carsId, and imageId is stored as
                                            // the source image.
                                            int carId = json.getInt("id");
                                            String content = json.getString("content");
                                            int number = json.getInt("number");
                                            String sourceImage = json.getString("imageId");
                                            String price = json.getString("price");
                                            int postId = json.getInt("posterId");
                                            String specsName = json.getString("specsName");
                                            int detailId = json.getInt("detailId");

                                            // Each line repeats the id, name and header path of
                                            // the seller header above it.
                                            info.setCustomerId(userId);
                                            info.setCarsId(carId);
                                            info.setPosterContent(content);
                                            info.setGoodsNumber(number);
                                            info.setPrice(price);
                                            info.setPosterId(postId);
                                            info.setSourceImage(sourceImage);
                                            info.setUserName(userName);
                                            info.setHeaderPath(headerPath);
                                            info.setSpeciName(specsName);
                                            info.setDetailId(detailId);

                                            // freight is optional. getString renders JSON null as
                                            // "null", which is replaced by "0", so "freight": null
                                            // ends as 0.0 and "12.5" as 12.5. Any other
                                            // non-numeric text makes parseDouble throw
                                            // NumberFormatException, which the JSONException
                                            // catches do not handle.
                                            if (json.has("freight")) {
                                                String freight = json.getString("freight");
                                                if (freight == null || freight.equals(null) || freight.equals("null")) {
                                                    freight = "0";
                                                }

                                                info.setFreight(Double.parseDouble(freight));
                                            }

                                            // shipType and isStick are each copied only when their
                                            // key is present.
                                            if (json.has("shipType")) {
                                                int shipType = json.getInt("shipType");
                                                info.setShipType(shipType);
                                            }


                                            if (json.has("isStick")) {
                                                int isStick = json.getInt("isStick");
                                                info.setIsStick(isStick);
                                            }

                                            // When labelList is absent the tag is left untouched.
                                            // JSON null, the text "null" or an empty array give 0,
                                            // and an array with at least one label gives 1 plus
                                            // the joined text.
                                            if (json.has("labelList")) {
                                                Object objectTag = json.get("labelList");
                                                if (objectTag != null && !objectTag.equals(null) && !objectTag.equals("null")) {
                                                    JSONArray jsonArrayLab = json.getJSONArray("labelList");
                                                    if (jsonArrayLab != null && jsonArrayLab.length() > 0) {
                                                        info.setTag(1);
                                                        StringBuffer buffer = new StringBuffer();
                                                        int lengthLab = jsonArrayLab.length();
                                                        for (int n = 0; n < lengthLab; n++) {
                                                            // Labels are read with getString, so a numeric label
                                                            // 5 joins as "5". ["new", "hot"] becomes "new  hot
                                                            // ".
                                                            String value = jsonArrayLab.getString(n);
                                                            buffer.append(value + "  ");
                                                        }

                                                        info.setTagContent(buffer.toString());
                                                    } else {
                                                        info.setTag(0);
                                                    }
                                                } else {
                                                    info.setTag(0);
                                                }
                                            }

                                            // bigDataDTOs is optional, but when present it must be
                                            // an array. The check excludes only a Java null, so a
                                            // JSON null reaches getJSONArray, which throws and
                                            // drops the cart.
                                            if (json.has("bigDataDTOs")) {
                                                Object objectImage = json.get("bigDataDTOs");
                                                if (objectImage != null) {
                                                    JSONArray jsonArrayImage = json.getJSONArray("bigDataDTOs");
                                                    if (jsonArrayImage != null) {
                                                        List<ImageInfoBean> listImage = new ArrayList<ImageInfoBean>();
                                                        int sizess = jsonArrayImage.length();
                                                        for (int k = 0; k < sizess; k++) {
                                                            ImageInfoBean imageInfoBean = new ImageInfoBean();

                                                            JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
                                                            // id, width, height, bucket, uuid, mimeType, size
                                                            // and path are all required on every image.
                                                            int id = jsonImage.getInt("id");
                                                            int width = jsonImage.getInt("width");
                                                            int height = jsonImage.getInt("height");
                                                            String bucket = jsonImage.getString("bucket");
                                                            String uuid = jsonImage.getString("uuid");
                                                            String mimeType = jsonImage.getString("mimeType");
                                                            int sizes = jsonImage.getInt("size");
                                                            String path = jsonImage.getString("path");
                                                            // labelDTOs must exist on every image, because get()
                                                            // throws otherwise. A JSON null or the text "null"
                                                            // gives the image an empty tag list.
                                                            Object objectLable = jsonImage.get("labelDTOs");
                                                            List<TagMessage> listTag = new ArrayList<TagMessage>();
                                                            if (objectLable != null && !objectLable.equals(null) && !objectLable.equals("null")) {
                                                                JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
                                                                if (jsonArrayTag != null) {
                                                                    int sizeTag = jsonArrayTag.length();
                                                                    for (int m = 0; m < sizeTag; m++) {
                                                                        TagMessage tagMessage = new TagMessage();
                                                                        JSONObject jsonTag = jsonArrayTag.getJSONObject(m);
                                                                        String contents = jsonTag.getString("labelContent");
                                                                        String typeTag = jsonTag.getString("labelType");
                                                                        // The label's width and height are stored as the
                                                                        // tag's x and y, and are kept as strings.
                                                                        String x = jsonTag.getString("width");
                                                                        String y = jsonTag.getString("height");
                                                                        tagMessage.setContent(contents);
                                                                        tagMessage.setX(x);
                                                                        tagMessage.setY(y);
                                                                        tagMessage.setType(typeTag);
                                                                        listTag.add(tagMessage);
                                                                    }

                                                                    imageInfoBean.setListTag(listTag);
                                                                }
                                                            } else {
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
                                                            listImage.add(imageInfoBean);
                                                        }

                                                        info.setListImageInfoBean(listImage);
                                                    }

                                                }
                                            }
                                            // The line is added after its seller header, which
                                            // keeps the header-then-lines order.
                                            list.add(info);
                                        }
                                    }
                                    // The flattened list is handed over once all sellers are
                                    // parsed. An empty shopcartInfoDTOs array gives an empty list.
                                    listener.onCallback(list);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("CommentService", "queryCartGoods printStackTrace" + e);
                                }
                                break;

                            default:
                                listener.onError("\u67e5\u8be2\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "JSONException queryCartGoods :" + e);
                    }
                }
            }
        });

    }

    /**
     * 修改/删除购物车中的商品
     */
    @Override
    public void modifyCar(int carId, final int type, int count, final CallbackListener listener) {
        // The customer id comes from stored user info, not from a parameter, and stays null when
        // the map is null. type picks between two escaped failure messages at every failure point
        // below: 1 selects the first one and any other value selects the second.
        String userId = null;
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            // A map without an id makes this concatenation produce the text "null", which is then
            // sent as customerId.
            userId = "" + map.get("id");
        }

        String url = "order/modifyShopcart.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        // carId travels under the key shopcartid. count and type are put unchanged.
        params.put("shopcartid", carId);
        params.put("count", count);
        params.put("type", type);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "modifyCar onFailure  statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "modifyCar onSuccess  statusCode = " + statusCode + " params = " + String.valueOf(params) + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (response == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    // A missing respStatus gets the type-dependent failure message and returns.
                    if (!response.has("respStatus")) {

                        if (type == 1) {
                            listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                        } else {
                            listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                        }
                        return;
                    }

                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {

                            if (type == 1) {
                                listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                            } else {
                                listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                            }
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                // With code 100, result 1 passes the int 1 to onCallback, and any
                                // other result gets the type-dependent failure message. A missing
                                // result throws and is only logged.
                                int result = response.getInt("result");
                                if (result == 1) {
                                    listener.onCallback(result);
                                } else {
                                    if (type == 1) {
                                        listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                                    } else {
                                        listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                                    }
                                }
                                break;

                            default:

                                if (type == 1) {
                                    listener.onError("\u8d2d\u7269\u8f66\u5220\u9664\u5931\u8d25");
                                } else {
                                    listener.onError("\u8d2d\u7269\u8f66\u4fee\u6539\u5931\u8d25");
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "modifyCar JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Creates orders from cart lines by posting userId, cartIds, addressId, couponNos, notes and
     * times. With code 100 the whole reply goes to onCallback. A missing respStatus or code, or
     * any other code, gives one shared escaped failure message.
     */
    @Override
    public void getOrderNumber(String carId, String addressId, String note, String userId, String couponsNumber, String time, final CallbackListener listener) {
        String url = "order/createOrderByshopCart.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("cartIds", carId);
        params.put("addressId", addressId);
        params.put("couponNos", couponsNumber);
        params.put("notes", note);
        params.put("times", time);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "getOrderNumber onFailure  statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "getOrderNumber onSuccess  statusCode = " + statusCode + " params = " + String.valueOf(params) + " response = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    // A missing respStatus gets the same failure message as a missing code or an
                    // unknown code.
                    if (!result.has("respStatus")) {
                        listener.onError("\u8ba2\u5355\u53f7\u83b7\u53d6\u5931\u8d25");
                        return;
                    }

                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u8ba2\u5355\u53f7\u83b7\u53d6\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                // The whole reply reaches onCallback, and no field is extracted
                                // here.
                                listener.onCallback(result);
                                break;

                            default:
                                listener.onError("\u8ba2\u5355\u53f7\u83b7\u53d6\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "JSONException getOrderNumber " + e);
                    }
                }
            }
        });
    }

    /**
     * Requests a serial number for the given order numbers. Code 100 passes the reply's
     * serialNumber, as text, to onCallback. Transport failures are only logged, so the listener
     * hears nothing in that case.
     */
    @Override
    public void getSerialNumber(String orderNumbers, final CallbackListener listener) {
        String url = "pay/getSerialNoFromUnionPay.json";
        final RequestParams params = new RequestParams();
        params.put("orderNumbers", orderNumbers);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // No listener call here, only a log line.
                Log.i("CommentService", "getSerialNumber onFailure statusCode = " + statusCode + " params = " + String.valueOf(params) + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getSerialNumber onSuccess statusCode = " + statusCode + " params = " + String.valueOf(params) + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (response == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    if (!response.has("respStatus")) {
                        listener.onError("\u6d41\u6c34\u53f7\u83b7\u53d6\u5931\u8d25");
                        return;
                    }

                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u6d41\u6c34\u53f7\u83b7\u53d6\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                // serialNumber is required. A missing key throws and is only
                                // logged.
                                String serialNumber = response.getString("serialNumber");
                                listener.onCallback(serialNumber);
                                break;

                            default:
                                listener.onError("\u6d41\u6c34\u53f7\u83b7\u53d6\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getSerialNumber JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Pays orders from the account balance. userId, orderNos and the hashed payment password are
     * posted, and code 100 passes the whole reply to onCallback. A missing respStatus or code, or
     * any other code, gives one shared failure message.
     */
    @Override
    public void remainPay(String uerId, String orderNumbers, String password, final CallbackListener listener) {
        String url = "pay/remainPay.json";
        final RequestParams params = new RequestParams();
        params.put("userId", uerId);
        params.put("orderNos", orderNumbers);
        // The password is hashed with MD5Util.encode before it is placed in the parameters.
        params.put("payPassword", MD5Util.encode(password));
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                // params carry the hashed pay password and are not logged
                Log.i("CommentService", "remainPay onFailure  statusCode = " + statusCode + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "remainPay onSuccess  statusCode = " + statusCode + " response = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    //令牌失效，提示重新登录
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {

                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }

                    if (!result.has("respStatus")) {
                        listener.onError("\u652f\u4ed8\u5931\u8d25");
                        return;
                    }

                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode == null || !jsonCode.has("code")) {
                            listener.onError("\u652f\u4ed8\u5931\u8d25");
                            return;
                        }

                        int code = jsonCode.getInt("code");
                        switch (code) {

                            case 100:
                                // The listener receives the whole reply, and nothing is extracted
                                // from it here.
                                listener.onCallback(result);
                                break;

                            default:
                                listener.onError("\u652f\u4ed8\u5931\u8d25");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "remainPay JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of orders and turns each businessOrderDTO into a PostInfo holding its items,
     * coupon data and a goods status mapped from the server status. userType, status and
     * pagerIndex are sent as userType, status and index. userType also selects the status mapping
     * below.
     */
    @Override
    public void findOrder(String userId,int userType,int status, int pagerIndex, final CallbackListener listener) {
        String requestUrl = "order/getOrderInfo.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("userType", userType);
        params.put("status", status);
        params.put("index", pagerIndex);
        // The page size is fixed here at 10 and cannot be set by callers.
        params.put("size", 10);
        AsyncHttpClientUtils.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A transport failure is reported as a network error before the response is
                // logged.
                listener.onError("网络连接异常");
                Log.i("CommentService", "findOrder onFailure statusCode = " + statusCode + " params = " + params + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "findOrder onSuccess statusCode = " + statusCode + " params = " + params + " result =" + result);
                // The token check runs first and receives result before result has been checked
                // for null. When it returns true, the caller is told to log in again and nothing
                // is parsed.
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    listener.onError("请重新登录");
                } else if (result == null) {
                    listener.onError("网络连接异常");
                } else if (!result.has("respStatus")) {
                    listener.onError("订单查找失败");
                } else {
                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (jsonCode != null && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            // Only code 100 counts as success. Any other code is reported with the
                            // order lookup failure message.
                            switch (code) {
                                case 100:
                                    try {
                                        List<PostInfo> list = new ArrayList<>();
                                        // hasMore is required. Without it getInt throws and the
                                        // whole page is abandoned. The single value is copied into
                                        // every order as posterLength.
                                        int hasDate = result.getInt("hasMore");
                                        Object object = result.get("businessOrderDTOs");
                                        // get() throws when businessOrderDTOs is absent. A JSON
                                        // null value equals(null), so this test lets only a real
                                        // value through, and a null list is reported as an empty
                                        // result.
                                        if (object != null && !object.equals(null)) {
                                            JSONArray jsonArray = result.getJSONArray("businessOrderDTOs");
                                            if (jsonArray != null) {
                                                int size = jsonArray.length();
                                                for (int i = 0; i < size; i++) {
                                                    PostInfo postInfo = new PostInfo();
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    // These order fields are required. A missing key
                                                    // throws, and the inner catch drops the whole page.
                                                    // getString renders a JSON null as the text "null",
                                                    // which then reaches the PostInfo unchanged.
                                                    int ids = jsonObject.getInt("id");

                                                    // sellerId is read twice: here as the order's
                                                    // customerId, and below as sellerId for its items,
                                                    // so both hold the same number.
                                                    int customerId = jsonObject.getInt("sellerId");
                                                    String userName = jsonObject.getString("sellerUserName");
                                                    // The order header path stays null when the key is
                                                    // absent, while the item-level copy read below
                                                    // defaults to an empty string.
                                                    String headerPath = null;
                                                    if (jsonObject.has("sellerHeaderPath")) {
                                                        headerPath = jsonObject.getString("sellerHeaderPath");
                                                    }
                                                    int goodsStatus = jsonObject.getInt("status");
                                                    String logisticsCompany = jsonObject.getString("logisticsCompany");
                                                    String logisticsNumber = jsonObject.getString("logisticsNo");
                                                    String orderNumber = jsonObject.getString("orderNo");
                                                    String address = jsonObject.getString("receiverAddress");
                                                    String note = jsonObject.getString("note");
                                                    String mobile = jsonObject.getString("receiverTelephone");
                                                    int sellerId = jsonObject.getInt("sellerId");
                                                    // freight is optional at order level and is read
                                                    // with getDouble, which also accepts a numeric
                                                    // string such as "8". A JSON null here throws.
                                                    if (jsonObject.has("freight")) {
                                                        double freight = jsonObject.getDouble("freight");
                                                        postInfo.setFreight(freight);
                                                    }
                                                    String sellName = "";
                                                    if (jsonObject.has("sellerUserName")) {
                                                        sellName = jsonObject.getString("sellerUserName");
                                                    }

                                                    String sellHeaderPath = "";
                                                    if (jsonObject.has("sellerHeaderPath")) {
                                                        sellHeaderPath = jsonObject.getString("sellerHeaderPath");
                                                    }
                                                    // An absent discountNo leaves the coupon number
                                                    // unset, while an explicit JSON null stores an empty
                                                    // string.
                                                    if (jsonObject.has("discountNo")) {
                                                        Object objectDis = jsonObject.get("discountNo");
                                                        if (objectDis != null && !objectDis.equals(null)) {
                                                            String couponsNumber = jsonObject.getString("discountNo");
                                                            postInfo.setCouponsNumber(couponsNumber);
                                                        } else {
                                                            postInfo.setCouponsNumber("");
                                                        }

                                                    }
                                                    // discountContent is copied only when present.
                                                    if (jsonObject.has("discountContent")) {
                                                        String couponsContent = jsonObject.getString("discountContent");
                                                        postInfo.setCouponsContent(couponsContent);
                                                    }
                                                    // The order-level price and bidPrice stay null when
                                                    // absent. Both are used later for the coupon's old
                                                    // and new prices.
                                                    String olderPrice = null;
                                                    if (jsonObject.has("price")) {
                                                        olderPrice = jsonObject.getString("price");
                                                    }
                                                    String newPrice = null;
                                                    if (jsonObject.has("bidPrice")) {
                                                        newPrice = jsonObject.getString("bidPrice");
                                                        // bidPrice is parsed as a double here, whether or
                                                        // not orderPriceDTO is present.
                                                        postInfo.setPriceTotal(Double.parseDouble(newPrice));
                                                    }
                                                    // modifyTime is stored through setOrderCreateTime.
                                                    if (jsonObject.has("modifyTime")) {
                                                        String orderCreateTime = jsonObject.getString("modifyTime");
                                                        postInfo.setOrderCreateTime(orderCreateTime);
                                                    }
                                                    // receiver is stored through setSellUserName.
                                                    if (jsonObject.has("receiver")) {
                                                        String nickName = jsonObject.getString("receiver");
                                                        postInfo.setSellUserName(nickName);
                                                    }
                                                    // The buyer's id, name and header path are each
                                                    // optional and copied only when present.
                                                    if (jsonObject.has("buyerId")) {
                                                        int buyerId = jsonObject.getInt("buyerId");
                                                        postInfo.setBuyId(buyerId);
                                                    }
                                                    if (jsonObject.has("buyerUserName")) {
                                                        String buyUserName = jsonObject.getString("buyerUserName");
                                                        postInfo.setBuyUserName(buyUserName);
                                                    }
                                                    if (jsonObject.has("buyerHeaderPath")) {
                                                        String buyHeadPath = jsonObject.getString("buyerHeaderPath");
                                                        postInfo.setBuyHeaderPath(buyHeadPath);
                                                    }
                                                    if (jsonObject.has("time")) {
                                                        String time = jsonObject.getString("time");
                                                        postInfo.setTime(time);
                                                    }

                                                    postInfo.setId(ids);
                                                    postInfo.setCustomerId(customerId);

                                                    postInfo.setUserName(userName);
                                                    postInfo.setHeaderPath(headerPath);
                                                    postInfo.setNote(note);
                                                    postInfo.setAddress(address);
                                                    postInfo.setOrderNumber(orderNumber);
                                                    postInfo.setLogisticsCompany(logisticsCompany);
                                                    postInfo.setLogisticsNumber(logisticsNumber);
                                                    postInfo.setOrderPhone(mobile);
                                                    // This holds the page-level hasMore flag, so every
                                                    // order in one page carries the same value.
                                                    postInfo.setPosterLength(hasDate);
                                                    // Map the server order status to the local goods status, depending on the user type
                                                    if (userType == 0) {
                                                        // For userType 0 the server statuses 1, 2 and 3 keep
                                                        // their numbers and 5 becomes 4. Server status 4 and
                                                        // any unlisted value leave goodsStatus unset.
                                                        switch (goodsStatus) {
                                                            case 1:
                                                                postInfo.setGoodsStatus(1);
                                                                break;
                                                            case 2:
                                                                postInfo.setGoodsStatus(2);
                                                                break;
                                                            case 3:
                                                                postInfo.setGoodsStatus(3);
                                                                break;
                                                            case 5:
                                                                postInfo.setGoodsStatus(4);
                                                                break;
                                                            case 6:
                                                                postInfo.setGoodsStatus(10);
                                                                break;
                                                            case 7:
                                                                postInfo.setGoodsStatus(9);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    } else {
                                                        // Any other userType shifts the statuses: 1→5, 2→6,
                                                        // 3→7 and 5→8. Statuses 6 and 7 map to 10 and 9 in
                                                        // both branches, so those two stay the same whatever
                                                        // the user type.
                                                        switch (goodsStatus) {
                                                            case 1:
                                                                postInfo.setGoodsStatus(5);
                                                                break;
                                                            case 2:
                                                                postInfo.setGoodsStatus(6);
                                                                break;
                                                            case 3:
                                                                postInfo.setGoodsStatus(7);
                                                                break;
                                                            case 5:
                                                                postInfo.setGoodsStatus(8);
                                                                break;
                                                            case 6:
                                                                postInfo.setGoodsStatus(10);
                                                                break;
                                                            case 7:
                                                                postInfo.setGoodsStatus(9);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    // orderItemDTOList is required. getJSONArray throws
                                                    // when it is missing or not an array, and the inner
                                                    // catch then drops the whole page.
                                                    JSONArray array = jsonObject.getJSONArray("orderItemDTOList");
                                                    if (array != null) {
                                                        // Each order holds one PostInfo per item from
                                                        // orderItemDTOList, stored through setListPost.
                                                        List<PostInfo> postList = new ArrayList<PostInfo>();
                                                        int length = array.length();
                                                        for (int j = 0; j < length; j++) {
                                                            PostInfo info = new PostInfo();
                                                            JSONObject json = array.getJSONObject(j);
                                                            // posterId, content, imageIds, price, count, id and
                                                            // skudtos are required on each item. A missing one
                                                            // throws and drops the page.
                                                            int postId = json.getInt("posterId");
                                                            String content = json.getString("content");
                                                            String sourceImage = json.getString("imageIds");
                                                            String price = json.getString("price");
                                                            int goodsNumber = json.getInt("count");
                                                            String freight = "0";
                                                            if (json.has("freight")) {
                                                                freight = json.getString("freight");
                                                            }
                                                            int orderId = json.getInt("id");
                                                            // getString turns whatever value skudtos holds into
                                                            // its text form, so the item keeps the raw JSON text
                                                            // and not a parsed list. imageIds is stored the same
                                                            // way.
                                                            String speciName = json.getString("skudtos");
                                                            // getString returns the text "null" for a JSON null,
                                                            // so both the missing case and the null case fall
                                                            // back to "0" before the parseDouble below. For
                                                            // example, "freight": null becomes "0" and then 0.0.
                                                            if (freight == null || freight.equals(null) || freight.equals("null")) {
                                                                freight = "" + 0;
                                                            }
                                                            // shipType and isStick are each copied only when
                                                            // present.
                                                            if (json.has("shipType")) {
                                                                int shipType = json.getInt("shipType");
                                                                info.setShipType(shipType);
                                                            }
                                                            // Every item takes the seller id, name and header
                                                            // path from its parent order, not from its own
                                                            // fields.
                                                            info.setCustomerId(sellerId);
                                                            info.setPosterId(postId);
                                                            info.setPosterContent(content);
                                                            info.setSourceImage(sourceImage);
                                                            info.setPrice(price);
                                                            info.setGoodsNumber(goodsNumber);
                                                            info.setFreight(Double.parseDouble(freight));
                                                            // orderId is the item's own id, stored as a string.
                                                            // The order id is kept separately on the parent
                                                            // PostInfo.
                                                            info.setOrderId(orderId + "");
                                                            info.setUserName(sellName);
                                                            info.setHeaderPath(sellHeaderPath);
                                                            info.setSpeciName(speciName);
                                                            if (json.has("isStick")) {
                                                                int isStick = json.getInt("isStick");
                                                                info.setIsStick(isStick);
                                                            }
                                                            // An absent labelList leaves tag unset. Null, the
                                                            // string "null" and an empty array give 0. A
                                                            // non-empty array gives 1.
                                                            if (json.has("labelList")) {
                                                                Object objectTag = json.get("labelList");
                                                                if (objectTag != null && !objectTag.equals(null) && !objectTag.equals("null")) {
                                                                    JSONArray jsonArrayLab = json.getJSONArray("labelList");
                                                                    if (jsonArrayLab != null) {
                                                                        if (jsonArrayLab.length() > 0) {
                                                                            info.setTag(1);
                                                                            StringBuffer buffer = new StringBuffer();
                                                                            int lengthLab = jsonArrayLab.length();
                                                                            for (int n = 0; n < lengthLab; n++) {
                                                                                String value = jsonArrayLab.getString(n);
                                                                                // Each label is followed by two spaces, so ["a",
                                                                                // "b"] becomes "a  b  ", including the trailing
                                                                                // spaces.
                                                                                buffer.append(value + "  ");
                                                                            }
                                                                            info.setTagContent(buffer.toString());
                                                                        } else {
                                                                            info.setTag(0);
                                                                        }
                                                                    } else {
                                                                        info.setTag(0);
                                                                    }


                                                                } else {
                                                                    info.setTag(0);
                                                                }
                                                            }
                                                            // bigDataDTOs is optional on an item. The check
                                                            // excludes only a Java null, so a JSON null value
                                                            // reaches getJSONArray, which throws and drops the
                                                            // page.
                                                            if (json.has("bigDataDTOs")) {
                                                                Object objectImage = json.get("bigDataDTOs");
                                                                if (objectImage != null) {
                                                                    JSONArray jsonArrayImage = json.getJSONArray("bigDataDTOs");
                                                                    if (jsonArrayImage != null) {
                                                                        List<ImageInfoBean> listImage = new ArrayList<>();
                                                                        int sizess = jsonArrayImage.length();
                                                                        for (int k = 0; k < sizess; k++) {
                                                                            ImageInfoBean imageInfoBean = new ImageInfoBean();
                                                                            JSONObject jsonImage = jsonArrayImage.getJSONObject(k);
                                                                            // These image fields are all required, matching the
                                                                            // cart parser in queryCartGoods.
                                                                            int id = jsonImage.getInt("id");
                                                                            int width = jsonImage.getInt("width");
                                                                            int height = jsonImage.getInt("height");
                                                                            String bucket = jsonImage.getString("bucket");
                                                                            String uuid = jsonImage.getString("uuid");
                                                                            String mimeType = jsonImage.getString("mimeType");
                                                                            int sizes = jsonImage.getInt("size");
                                                                            String path = jsonImage.getString("path");
                                                                            // labelDTOs must be present on every image, because
                                                                            // get() throws otherwise. A null value gives the
                                                                            // image an empty tag list instead.
                                                                            Object objectLable = jsonImage.get("labelDTOs");
                                                                            List<TagMessage> listTag = new ArrayList<>();
                                                                            if (objectLable != null && !objectLable.equals(null) && !objectLable.equals("null")) {
                                                                                JSONArray jsonArrayTag = jsonImage.getJSONArray("labelDTOs");
                                                                                if (jsonArrayTag != null) {
                                                                                    int sizeTag = jsonArrayTag.length();
                                                                                    for (int m = 0; m < sizeTag; m++) {
                                                                                        TagMessage tagMessage = new TagMessage();
                                                                                        JSONObject jsonTag = jsonArrayTag.getJSONObject(m);
                                                                                        String contents = jsonTag.getString("labelContent");
                                                                                        String typeTag = jsonTag.getString("labelType");
                                                                                        // The tag's x and y are taken from the label's width
                                                                                        // and height keys and kept as strings.
                                                                                        String x = jsonTag.getString("width");
                                                                                        String y = jsonTag.getString("height");
                                                                                        tagMessage.setContent(contents);
                                                                                        tagMessage.setX(x);
                                                                                        tagMessage.setY(y);
                                                                                        tagMessage.setType(typeTag);
                                                                                        listTag.add(tagMessage);
                                                                                    }
                                                                                    imageInfoBean.setListTag(listTag);
                                                                                }
                                                                            } else {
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
                                                                            listImage.add(imageInfoBean);
                                                                        }
                                                                        info.setListImageInfoBean(listImage);
                                                                    }

                                                                }
                                                            }
                                                            // Items are kept in array order within their order.
                                                            postList.add(info);
                                                        }
                                                        // The item list is attached to the order before any
                                                        // coupon data is read.
                                                        postInfo.setListPost(postList);
                                                    } else {
                                                        list.add(postInfo);
                                                        listener.onCallback(list);
                                                        return;
                                                    }
                                                    // An absent orderPriceDTO leaves couponsInfo
                                                    // untouched. An explicit JSON null sets it to null.
                                                    if (jsonObject.has("orderPriceDTO")) {
                                                        Object objectOrder = jsonObject.get("orderPriceDTO");
                                                        if (objectOrder != null && !objectOrder.equals(null)) {
                                                            CouponsInfo couponsInfo = new CouponsInfo();
                                                            JSONObject jsonOrder = jsonObject.getJSONObject("orderPriceDTO");
                                                            // Inside orderPriceDTO, type and couponNo are
                                                            // required. A missing one throws and drops the whole
                                                            // page.
                                                            String type = jsonOrder.getString("type");
                                                            String couponsNumber = jsonOrder.getString("couponNo");
                                                            // These two reads keep no value. They only require
                                                            // price and bidPrice inside orderPriceDTO, because a
                                                            // missing key throws and aborts the page.
                                                            jsonOrder.getString("price");
                                                            jsonOrder.getString("bidPrice");
                                                            // couponRuleDTO is optional. When it is present,
                                                            // each of its keys below is copied only if it
                                                            // exists.
                                                            if (jsonOrder.has("couponRuleDTO")) {
                                                                JSONObject jsonRule = jsonOrder.getJSONObject("couponRuleDTO");
                                                                if (jsonRule != null) {
                                                                    // cash fills conponsPrice and limitPrice fills
                                                                    // conponsFullPrice. ruleType and gift are copied as
                                                                    // text.
                                                                    if (jsonRule.has("cash")) {
                                                                        String price = jsonRule.getString("cash");
                                                                        couponsInfo.setConponsPrice(price);
                                                                    }
                                                                    if (jsonRule.has("limitPrice")) {
                                                                        String litmitPrice = jsonRule.getString("limitPrice");
                                                                        couponsInfo.setConponsFullPrice(litmitPrice);
                                                                    }
                                                                    if (jsonRule.has("ruleType")) {
                                                                        String typeRule = jsonRule.getString("ruleType");
                                                                        couponsInfo.setConponsRuleType(typeRule);
                                                                    }
                                                                    if (jsonRule.has("gift")) {
                                                                        String gift = jsonRule.getString("gift");
                                                                        couponsInfo.setConponsGift(gift);
                                                                    }
                                                                    // fullPrice is written after limitPrice into the
                                                                    // same field, so when both keys are present
                                                                    // conponsFullPrice ends up holding fullPrice.
                                                                    if (jsonRule.has("fullPrice")) {
                                                                        String fullPrice = jsonRule.getString("fullPrice");
                                                                        couponsInfo.setConponsFullsPrice(fullPrice);
                                                                        couponsInfo.setConponsFullPrice(fullPrice);
                                                                    }
                                                                    // Likewise reducePrice overwrites cash in
                                                                    // conponsPrice when both are present. If these
                                                                    // blocks are reordered, the stored values change.
                                                                    if (jsonRule.has("reducePrice")) {
                                                                        String reduPrice = jsonRule.getString("reducePrice");
                                                                        couponsInfo.setConponsReduPrice(reduPrice);
                                                                        couponsInfo.setConponsPrice(reduPrice);
                                                                    }
                                                                }

                                                            }
                                                            // The coupon type is set whether or not a rule
                                                            // object was present.
                                                            couponsInfo.setConponsType(type);
                                                            // The old and new prices come from the order-level
                                                            // price and bidPrice read earlier, not from
                                                            // orderPriceDTO. Either one is null if its key was
                                                            // absent.
                                                            couponsInfo.setConponsOldPrice(olderPrice);
                                                            couponsInfo.setConponsNewPrice(newPrice);
                                                            couponsInfo.setConponsNumber(couponsNumber);
                                                            // This writes the same bidPrice value that was
                                                            // already parsed into priceTotal above.
                                                            if (newPrice != null) {
                                                                postInfo.setPriceTotal(Double.parseDouble(newPrice));
                                                            }
                                                            postInfo.setCouponsInfo(couponsInfo);
                                                        } else {
                                                            postInfo.setCouponsInfo(null);
                                                        }

                                                    }
                                                    // The order is appended only after its items and
                                                    // coupon data are attached.
                                                    list.add(postInfo);
                                                }
                                                // The list keeps the server's order of
                                                // businessOrderDTOs, one PostInfo per order.
                                                listener.onCallback(list);
                                            } else {
                                                listener.onCallback(list);
                                            }
                                        } else {
                                            // A JSON null order list still reaches onCallback, but
                                            // with an empty list.
                                            listener.onCallback(list);
                                        }
                                    } catch (JSONException e) {
                                        // Any JSONException while reading the page is only logged.
                                        // Orders parsed earlier are discarded and the listener
                                        // gets no call.
                                        e.printStackTrace();
                                        Log.e("CommentService", "findOrder JSONException:" + e);
                                    }
                                    break;
                                default:
                                    listener.onError("订单查找失败");
                                    break;
                            }

                        } else {
                            // A respStatus without code gets the order-lookup failure message.
                            listener.onError("订单查找失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "findOrder JSONException" + e);
                    }
                }

            }
        });
    }

    /**
     * Loads the list of logistics companies with an empty parameter set. With code 100 the coltds
     * object becomes one PostInfo per key. The listener gets the list only when coltds is an
     * object.
     */
    @Override
    public void logisticsCompany(final CallbackListener listener) {
        String requestUrl = "order/getDeliveryColtds.json";
        final RequestParams params = new RequestParams();
        AsyncHttpClientUtils.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "logisticsCompany onFailure statusCode = " + statusCode + " params = " + params + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "logisticsCompany onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // Uses the same order of checks as findOrder: token first, then null, then
                // respStatus.
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (response == null) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("物流公司信息获取失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (jsonCode != null && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    // coltds is an object that maps ids to names. Each key must
                                    // parse as an int, so "12": "name" gives customerId 12 and
                                    // posterContent "name".
                                    JSONObject jsonObject = response.getJSONObject("coltds");
                                    // getJSONObject throws when coltds is missing or not an
                                    // object. That is only logged, and the listener gets no call.
                                    if (jsonObject != null) {
                                        List<PostInfo> list = new ArrayList<PostInfo>();
                                        Iterator<String> iterator = jsonObject.keys();
                                        // Entries are added in the order keys() yields them. An
                                        // empty coltds object gives an empty list.
                                        while (iterator.hasNext()) {
                                            PostInfo postInfo = new PostInfo();
                                            String key = iterator.next();
                                            String value = jsonObject.getString(key);
                                            // A non-numeric key makes Integer.parseInt throw
                                            // NumberFormatException, which the JSONException catch
                                            // does not handle.
                                            postInfo.setCustomerId(Integer.parseInt(key));
                                            postInfo.setPosterContent(value);
                                            list.add(postInfo);

                                        }
                                        listener.onCallback(list);
                                    }
                                    break;
                                default:
                                    listener.onError("物流公司信息获取失败");
                                    break;
                            }
                        } else {
                            listener.onError("物流公司信息获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "logisticsCompany JSONException" + e);
                    }

                }

            }
        });
    }

    /**
     * 提交物流信息
     *
     * @param userId           用户id
     * @param orderNumber      订单编号
     * @param logisticsCompany 物流公司
     * @param logisticsNumber  物流单号
     * @param listener         listener
     */
    @Override
    public void submitLogisticsInfo(String userId, String orderNumber, String logisticsCompany,
                                    String logisticsNumber, final CallbackListener listener) {
        // Records shipping for an order by posting userId, orderNumber, logisticsCompany and
        // logisticsNumber. With code 100 and deliveryResult 1 the listener gets onCallback(1), and
        // other outcomes after the network checks give one failure message. Each check returns
        // early instead of chaining else branches, in the usual order: token, null body,
        // respStatus, code.
        String apiUrl = "order/deliverGoods.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("orderNumber", orderNumber);
        params.put("logisticsCompany", logisticsCompany);
        params.put("logisticsNumber", logisticsNumber);

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "submitLogisticsInfo onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "submitLogisticsInfo onSuccess" + " statusCode = " + statusCode + " params = " + params + " response =" + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("物流信息提交失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("物流信息提交失败");
                        return;
                    }

                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            // deliveryResult is required in a code-100 reply. A missing key throws
                            // and is only logged.
                            int result = response.getInt("deliveryResult");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("物流信息提交失败");
                            break;
                        default:
                            listener.onError("物流信息提交失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "submitLogisticsInfo JSONException" + e);
                }
            }
        });
    }

    /**
     * 确认收货
     *
     * @param orderNumbers 订单编号
     * @param payPassword  支付密码
     * @param listener     listener
     */

    @Override
    public void comfrimGetGoods(String orderNumbers, String payPassword, final CallbackListener listener) {
        // Confirms receipt of goods. orderNo and the hashed payment password are posted, plus
        // customerId when the stored user info has an id. Code 100 with result 1 gives
        // onCallback(1). Codes 506 and 508 each have their own message, and every other outcome
        // gives the receipt-failed message.
        String apiUrl = "order/confirmReceipt.json";
        final RequestParams params = new RequestParams();
        params.put("orderNo", orderNumbers);
        params.put("payPassword", MD5Util.encode(payPassword));
        // customerId is left out entirely when user info is null or has no id key.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if(map != null && map.containsKey("id"))
        {
            String customerId = "" + map.get("id");
            params.put("customerId", customerId);
        }

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                // These log lines leave out params, which hold the hashed payment password.
                Log.i("CommentService", "comfrimGetGoods onFailure" + " statusCode = " + statusCode + " errorResponse =" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "comfrimGetGoods onSuccess" + " statusCode = " + statusCode + " response =" + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("确认收货失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("确认收货失败");
                        return;
                    }

                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            // result is required with code 100. Any value other than 1 falls
                            // through to the failure message after the if.
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("确认收货失败");
                            break;
                        case 506:
                            listener.onError("用户不存在");
                            break;
                        case 508:
                            listener.onError("支付密码错误");
                            break;
                        default:
                            listener.onError("确认收货失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "comfrimGetGoods JSONException" + e);
                }
            }

        });

    }

    /**
     * 查看物流信息
     *
     * @param logisticsCompany 物流公司
     * @param logisticsNumber  物流单号
     * @param listener         listener
     */

    @Override
    public void viewLogistics(String logisticsCompany, String logisticsNumber, final CallbackListener listener) {
        // Looks up the delivery traces of a shipment. Only logisticsNumber is sent, under the key
        // orderId. With code 100 the list starts with one PostInfo holding the reply status,
        // followed by one per trace with its station text and time, so status 3 with two traces
        // gives three entries. Transport failures are only logged.
        String apiUrl = "order/getDeliveryTraces.json";
        final RequestParams params = new RequestParams();
        params.put("orderId", logisticsNumber);

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "viewLogistics onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "viewLogistics onSuccess" + " statusCode = " + statusCode + " params = " + params + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("物流信息查询失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("物流信息查询失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            List<PostInfo> list = new ArrayList<PostInfo>();

                            // status is required and becomes the first list entry, so the traces
                            // start at index 1.
                            int state = response.getInt("status");
                            PostInfo postInfo = new PostInfo();
                            postInfo.setStatus(state);
                            list.add(postInfo);

                            // get() throws when traces is missing. A JSON null or the text "null"
                            // ends with the status-only list.
                            Object object = response.get("traces");
                            if(object == null || object.equals(null) || object.equals("null"))
                            {
                                listener.onCallback(list);
                                return;
                            }

                            JSONArray jsonArray = response.getJSONArray("traces");
                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                PostInfo postInfos = new PostInfo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // acceptStation and acceptTime are required on every trace. A
                                // missing one throws and the list is dropped.
                                String poster = jsonObject.getString("acceptStation");
                                String posterTime = jsonObject.getString("acceptTime");
                                postInfos.setPosterContent(poster);
                                postInfos.setPosterTime(posterTime);
                                list.add(postInfos);
                            }
                            listener.onCallback(list);
                            break;
                        // Code 6101 gets its own message, separate from the general query failure.
                        case 6101:
                            listener.onError("订单不存在");
                            break;
                        default:
                            listener.onError("物流信息查询失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "viewLogistics" + "JSONException" + e);
                }
            }
        });
    }

    /**
     * 设置支付密码
     *
     * @param userId    用户id
     * @param password  password
     * @param listener  listener
     */
    @Override
    public void setPayPassword(final String userId, final String password, final CallbackListener listener) {
        // Sets a payment password for customerId. The password is hashed with MD5Util.encode
        // before it is sent. Code 100 with result 1 gives onCallback(1), and a missing respStatus
        // or code, another code or another result all give one failure message.
        String apiUrl = "account/addAccountPayPassword.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        // Only the hashed form goes into params, and the log lines below leave params out.
        params.put("payPassword", MD5Util.encode(password));

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "setPayPassword onFailure" + " statusCode = " + statusCode + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "setPayPassword onSuccess" + " statusCode = " + statusCode + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("支付密码设置失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("支付密码设置失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("支付密码设置失败");
                            break;
                        default:
                            listener.onError("支付密码设置失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "setPayPassword JSONException" + e);
                }
            }
        });

    }

    /**
     * 修改支付密码
     *
     * @param userId      userId
     * @param oldPassword oldPassword
     * @param newPassword newPassword
     * @param listener    listener
     */
    @Override
    public void updatePayPassword(String userId, String oldPassword, String newPassword, final CallbackListener listener) {
        // Changes the payment password for customerId, sending both the new and the old password
        // hashed with MD5Util.encode. Code 100 with result 1 gives onCallback(1). A missing
        // respStatus or code, another code or another result all give one shared failure message.
        String apiUrl = "account/updateAccountPayPassword.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("newPayPassword", MD5Util.encode(newPassword));
        // The old password goes under oldPayPassword and the new one under newPayPassword.
        // Swapping the arguments would compile and send them reversed.
        params.put("oldPayPassword", MD5Util.encode(oldPassword));

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "updatePayPassword onFailure" + " statusCode = " + statusCode + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "updatePayPassword onSuccess" + " statusCode = " + statusCode + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("支付密码修改失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("支付密码修改失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("支付密码修改失败");
                            break;
                        default:
                            listener.onError("支付密码修改失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "updatePayPassword JSONException" + e);
                }
            }
        });
    }

    /**
     * 拒绝交易
     *
     * @param orderNumber 订单编号
     * @param listener    listener
     */
    @Override
    public void cancleTrans(String orderNumber, final CallbackListener listener) {
        // Rejects an order by posting orderNo and, when user info exists, customerId. Code 100
        // with result 1 gives onCallback(1). Transport failures are only logged, so the listener
        // hears nothing for them.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        String apiUrl = "order/rejectOrder.json";
        final RequestParams params = new RequestParams();
        params.put("orderNo", orderNumber);

        // Unlike comfrimGetGoods, this checks only that the map exists, so a map without an id
        // sends the text "null" as customerId.
        if(map != null)
        {
            String customerId = "" + map.get("id");
            params.put("customerId", customerId);
        }

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "cancleTrans onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "cancleTrans onSuccess" + " statusCode = " + statusCode + " params = " + params + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("操作失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("操作失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            if (result == 1) {
                                listener.onCallback(result);
                                return;
                            }
                            listener.onError("操作失败");
                            break;
                        default:
                            listener.onError("操作失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "cancleTrans JSONException" + e);
                }
            }
        });
    }

    /**
     * 获取银行账号
     *
     * @param userId    userId
     * @param listener  listener
     */
    @Override
    public void obtainBankMessage(String userId, final CallbackListener listener) {
        // Loads the customer's bank accounts, maps bankAccountDTOs with Gson into BandCardInfoBean
        // objects, and passes on only the cards whose isDelete is 0.
        String apiUrl = "pay/getBankAccountList.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);

        AsyncHttpClientUtils.post(apiUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "obtainBankMessage onFailure" + " statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "obtainBankMessage onSuccess" + " statusCode = " + statusCode + " params = " + params + " response = " + response);

                if(LoginInfoManage.getInstance().isTokenValid(response))
                {
                    listener.onError("请重新登录");
                    return;
                }

                if (response == null) {
                    listener.onError("网络连接异常");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("银行卡信息获取失败");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (null == jsonCode || !jsonCode.has("code")) {
                        listener.onError("银行卡信息获取失败");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            List<BandCardInfoBean> list = new ArrayList<BandCardInfoBean>();
                            // get() throws when bankAccountDTOs is missing. A JSON null or the
                            // text "null" gives an empty list.
                            Object object = response.get("bankAccountDTOs");
                            if (object == null || object.equals(null) || object.equals("null")) {
                                listener.onCallback(list);
                                return;
                            }
                            JSONArray jsonArray = response.getJSONArray("bankAccountDTOs");
                            List<BandCardInfoBean> allCards = gson.fromJson(jsonArray.toString(), new TypeToken<List<BandCardInfoBean>>() {
                            }.getType());
                            // keep only cards that are not marked as deleted
                            List<BandCardInfoBean> listBand = new ArrayList<BandCardInfoBean>();
                            int countNum = allCards.size();
                            for (int i = 0; i < countNum; i++) {
                                // For isDelete values [0, 1, 0] the listener receives the first
                                // and third cards, in their original order.
                                int isDelete = allCards.get(i).getIsDelete();
                                if (isDelete == 0) {
                                    listBand.add(allCards.get(i));
                                }
                            }

                            listener.onCallback(listBand);
                            break;
                        default:
                            listener.onError("银行卡信息获取失败");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "obtainBankMessage JSONException" + e);
                }
            }
        });
    }

    /**
     * Posts an evaluation: orderId is sent as orderItemIds and comment as messages, plus
     * customerId when user info has an id. Code 100 with result 1 gives onCallback(1). Code 6101
     * has its own message, and every other outcome gives the evaluation failure message.
     */
    @Override
    // 方法描述：发布评论
    //                    param   @orderId：订单Id
    //                            @comment：评论内容
    //                    return ：void
    public void publishComment(String comment, String orderId, final CallbackListener listener) {
        String url = "order/evaluate.json";
        final RequestParams params = new RequestParams();
        params.put("orderItemIds", orderId);
        params.put("messages", comment);
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        // customerId is left out when user info is null or has no id key.
        if (null != map && map.containsKey("id")) {
            String id = "" + map.get("id");
            params.put("customerId", id);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "publishComment onFailure statusCode = " + statusCode
                        + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "publishComment onSuccess statusCode = " + statusCode
                        + " params = " + params + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("评价失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    // result is required with code 100. A missing key throws and
                                    // is only logged.
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("评价失败");
                                    }
                                    break;
                                // Code 6101 is reported with its own message rather than the
                                // general failure one.
                                case 6101:
                                    listener.onError("订单不存在");
                                    break;
                                default:
                                    listener.onError("评价失败");
                            }
                        } else {
                            listener.onError("评价失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "publishComment JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Binds a bank card by posting the caller's JSON object under data. Code 100 with result 1
     * gives onCallback(1). Other outcomes after the network checks share one failure message.
     */
    @Override
    // 方法描述：绑定银行卡信息
    //                    param   @jsonObject：银行卡对象
    //                    return ：void
    public void addBankCard(JSONObject jsonObject, final CallbackListener listener) {
        String url = "pay/addBankAccount.json";
        final RequestParams params = new RequestParams();
        // The JSONObject itself is handed to RequestParams.put here, whereas sendCommentInfo
        // passes jsonObject.toString().
        params.put("data", jsonObject);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "addBankCard onFailure statusCode = " + statusCode
                        + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "addBankCard onSuccess statusCode = " + statusCode
                        + " params = " + params + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("银行卡添加失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("银行卡添加失败");
                                    }
                                    break;
                                default:
                                    listener.onError("银行卡添加失败");
                            }
                        } else {
                            listener.onError("银行卡添加失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "addBankCard JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Withdraws money to a bank account. customerId, bankAccountId, the hashed payment password
     * and withdrawalsAmount are posted. Code 100 with result 1 gives onCallback(1). Codes 506,
     * 4101, 4106, 6204, 6205 and 6206 each have their own message, and every other outcome gives
     * the general withdrawal failure message.
     */
    @Override
    // 方法描述：提现接口
    //                    param   @userId：用户Id
    //                            @price：提现金额
    //                            @bankId：银行卡Id
    //                            @payPassword: 支付密码
    //                    return ：void
    public void withdraws(String userId, String price, int bankId,
                          String payPassword, final CallbackListener listener) {
        String url = "pay/withdrawals.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("bankAccountId", bankId);
        // The password is hashed with MD5Util.encode. bankId is an int, while price is passed on
        // as a string.
        params.put("payPassword", MD5Util.encode(payPassword));
        params.put("withdrawalsAmount", price);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                // params hold the hashed pay password and are not logged
                Log.i("CommentService", "withdraws onFailure statusCode = " + statusCode
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "withdraws onSuccess statusCode = " + statusCode
                        + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("提现失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    // result is required with code 100 and must be 1 for success.
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("提现失败");
                                    }
                                    break;
                                case 506:
                                    listener.onError("用户不存在");
                                    break;
                                case 4101:
                                    listener.onError("密码错误");
                                    break;
                                case 4106:
                                    listener.onError("密码为空");
                                    break;
                                case 6204:
                                    listener.onError("卡号不存在");
                                    break;
                                case 6205:
                                    listener.onError("卡号所属这不对");
                                    break;
                                case 6206:
                                    listener.onError("余额不足");
                                    break;
                                default:
                                    listener.onError("提现失败");
                            }
                        } else {
                            listener.onError("提现失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "withdraws JSONException" + e);
                    }
                }
            }
        });
    }

    // 方法描述：删除银行卡信息
    //                    param   @userId：用户Id
    //                            @bankId：银行卡Id
    //                    return ：void
    @Override
    public void removeBankCard(String userId, String bankId, final CallbackListener listener) {
        // Deletes a bank account by posting customerId and bankAccountId. Code 100 with result 1
        // gives onCallback(1), and the other outcomes after the network checks share one failure
        // message.
        String url = "pay/deleteBankAccount.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("bankAccountId", bankId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "removeBankCard onFailure statusCode = " + statusCode
                        + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "removeBankCard onSuccess statusCode = " + statusCode
                        + " params = " + params + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("银行卡删除失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("银行卡删除失败");
                                    }
                                    break;
                                default:
                                    listener.onError("银行卡删除失败");
                            }
                        } else {
                            listener.onError("银行卡删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "removeBankCard JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Creates an order for one posterId by posting userId, posterId, addressId, count, couponNo,
     * note, detailId and time. With code 100 the whole reply goes to onCallback. A missing
     * respStatus or code, or any other code, gives one shared failure message.
     */
    @Override
    // 方法描述：获取订单流水号
    //                    param   @couponsNumber：优惠券
    //        				     @count:宝贝数量
    //        					 @detailId：宝贝详情Id
    //        					 @time：时间
    //                    return ：void
    public void getOrderNumbers(String userId, String posterId, String addressId, String note,
                                String couponsNumber, int count, int detailId, String time,
                                final CallbackListener listener) {
        String url = "order/createOrder.json";
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("posterId", posterId);
        params.put("addressId", addressId);
        params.put("count", count);
        params.put("couponNo", couponsNumber);
        params.put("note", note);
        params.put("detailId", detailId);
        params.put("time", time);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "getOrderNumbers onFailure "
                        + " statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                super.onSuccess(statusCode, headers, result);
                Log.i("CommentService", "getOrderNumbers onSuccess "
                        + " statusCode = " + statusCode
                        + " params = " + params
                        + " response = " + result);
                if (LoginInfoManage.getInstance().isTokenValid(result)) {
                    listener.onError("请重新登录");
                } else if (null == result) {
                    listener.onError("网络连接异常");
                } else if (!result.has("respStatus")) {
                    listener.onError("订单号获取失败");
                } else {
                    try {
                        JSONObject jsonCode = result.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    listener.onCallback(result);
                                    break;
                                default:
                                    listener.onError("订单号获取失败");
                            }
                        } else {
                            listener.onError("订单号获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "getOrderNumbers JSONException:" + e);
                    }
                }
            }
        });
    }

    /**
     * Queries the payment result for a serial number and a customer. Code 100 with result 1 gives
     * onCallback(1). Codes 201 and 6202 have their own messages, and transport failures are only
     * logged.
     */
    @Override
    // 方法描述：修改订单状态
    //                    param   @userId：用户Id
    //        					 @serialNumber：订单流水号
    //                    return ：void
    public void updateOrderStatus(String userId, String serialNumber,
                                  final CallbackListener listener) {
        String url = "pay/queryUnionPayResult.json";
        final RequestParams params = new RequestParams();
        params.put("serialNo", serialNumber);
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "updateOrderStatus onFailure"
                        + "statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "updateOrderStatus onSuccess"
                        + "statusCode = " + statusCode
                        + " params = " + params
                        + " response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("支付失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");
                                    if (result == 1) {
                                        listener.onCallback(result);
                                    } else {
                                        listener.onError("支付失败");
                                    }
                                    break;
                                case 201:
                                    listener.onError("参数错误");
                                    break;
                                case 6202:
                                    listener.onError("非法请求");
                                    break;
                                default:
                                    listener.onError("支付失败");
                            }
                        } else {
                            listener.onError("支付失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "updateOrderStatus JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * Fetches order counts and returns them as one string of eight numbers, each followed by ';'.
     * The first four are the unpaid, paid, shipped and completed counts under boughts, and the
     * last four are the same counts under solds.
     */
    @Override
    // 方法描述：查询订单数量
    //                    param   @userId：用户id
    //                    return ：void
    public void orderNumber(String userId, final CallbackListener listener) {
        String url = "order/getPayorderCount.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("网络连接异常");
                Log.i("CommentService", "orderNumber onFailure"
                        + " statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "orderNumber onSuccess"
                        + " params = " + params
                        + " params = " + params
                        + "response = " + response);
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (null == response) {
                    listener.onError("网络连接异常");
                } else if (!response.has("respStatus")) {
                    listener.onError("订单数目获取失败");
                } else {
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    try {
                                        // boughts, solds and all eight count keys are required. A
                                        // missing one throws and the inner catch only logs, so the
                                        // listener gets nothing.
                                        JSONObject jsonBuy = response
                                                .getJSONObject("boughts");
                                        JSONObject jsonSell = response
                                                .getJSONObject("solds");
                                        int payNumber = jsonBuy
                                                .getInt("unpaidCnt");
                                        int sendNumber = jsonBuy
                                                .getInt("paidCnt");
                                        int getNumber = jsonBuy
                                                .getInt("shippedCnt");
                                        int assessNumber = jsonBuy
                                                .getInt("completedCnt");
                                        int notPayNumber = jsonSell
                                                .getInt("unpaidCnt");
                                        int notSendNumber = jsonSell
                                                .getInt("paidCnt");
                                        int notGetNumber = jsonSell
                                                .getInt("shippedCnt");
                                        int notAssessNumber = jsonSell
                                                .getInt("completedCnt");
                                        // Each count is followed by ';', so boughts 1, 2, 0, 5 and
                                        // solds 0, 1, 1, 3 give "1;2;0;5;0;1;1;3;".
                                        // String.split(";") on that text yields eight parts,
                                        // because trailing empty strings are dropped.
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append(payNumber + ";");
                                        buffer.append(sendNumber + ";");
                                        buffer.append(getNumber + ";");
                                        buffer.append(assessNumber + ";");
                                        buffer.append(notPayNumber + ";");
                                        buffer.append(notSendNumber + ";");
                                        buffer.append(notGetNumber + ";");
                                        buffer.append(notAssessNumber + ";");
                                        listener.onCallback(buffer.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("CommentService", "JSONException orderNumber:" + e);
                                    }
                                    break;
                                default:
                                    listener.onError("订单数目获取失败");
                            }
                        } else {
                            listener.onError("订单数目获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("CommentService", "orderNumber JSONException" + e);
                    }
                }
            }
        });
    }

    /**
     * 获取用户余额
     *
     * @param userId
     */
    @Override
    public void getMoney(String userId, final CallbackListener listener) {
        // Fetches the customer's balance. With code 100, Gson maps the whole reply, not a nested
        // object, into a BalanceInfoBean by field name and passes it to onCallback.
        final String url = "account/getCustomerAmount.json";
        // params is not declared final but is never reassigned, so the anonymous handler can still
        // read it. Reassigning it would stop this from compiling.
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i("CommentService", "getMoney onError statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "getMoney onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4f59\u989d\u83b7\u53d6\u5931\u8d25");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4f59\u989d\u83b7\u53d6\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            // The reply is turned back into text and parsed again by Gson, so the
                            // BalanceInfoBean fields must match top-level keys of the reply.
                            BalanceInfoBean balanceInfoBean = gson.fromJson(response.toString(), BalanceInfoBean.class);
                            listener.onCallback(balanceInfoBean);
                            break;
                        default:
                            listener.onError("\u4f59\u989d\u83b7\u53d6\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "getMoney JSONException" + e);
                }
            }
        });
    }

    /**
     * 创建临时优惠卷
     *
     * @param content
     * @param startTime
     * @param endTime
     * @param userId
     * @param type
     */
    @Override
    public void addCoupons(final String userId, final String content, final String startTime, final String endTime, final String userArea, final String type, final CallbackListener listener) {
        // Creates a temporary coupon in an AsyncTask. A null userId or type returns with no
        // callback, and the listener itself is not checked. The fields go inside one requestJson
        // value next to token and uid. In the reply, result 0 passes the whole reply, 1 and 2 each
        // give their own message, and other values give nothing.
        if (userId == null || type == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... arg0) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                // userArea is written under the key useArea. If building this object throws,
                // requestJson is left out and the post still goes ahead with only token and uid.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("customerId", userId);
                    jsonObject.put("content", content);
                    jsonObject.put("startTime", startTime);
                    jsonObject.put("endTime", endTime);
                    jsonObject.put("useArea", userArea);
                    jsonObject.put("type", type);
                    paramsList.add(new BasicNameValuePair("requestJson", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }
                // This post is not inside a try block, so an exception from HttpClientDS.post is
                // not caught within the task.
                JSONObject result = HttpClientDS.post(paramsList, "http://api.server.example:8080/xmen-server/android/newDiscountTemp.action");

                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // token不合法
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (result == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                int status;
                try {
                    // A missing result is only logged, so the listener gets no call.
                    status = result.getInt("result");
                    switch (status) {
                        case 0: //添加成功
                            listener.onCallback(result);
                            break;
                        case 1: //添加失败
                            listener.onError("\u6dfb\u52a0\u5931\u8d25");
                            break;
                        case 2: //活动日期填写错误
                            listener.onError("\u6d3b\u52a8\u65e5\u671f\u586b\u5199\u9519\u8bef");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }

            }
        }.execute();

    }

    /**
     * 获取优惠卷列表
     */
    @Override
    public void couponsList(final String userId, final int type, final CallbackListener listener) {
        // Lists the coupon templates of a customer for one type. With code 100, each couponTempDTO
        // becomes a CouponsInfo holding its id, type, start and end times, description and, when
        // rules exist, a list of rule entries.
        final String url = "coupon/getCouponTempInfo.json";
        // params is not final but is never reassigned, which lets the anonymous handler read it.
        RequestParams params = new RequestParams();
        params.put("customerId", userId);
        params.put("type", type);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            // Only the JSONArray variant of onFailure is overridden, and it logs without calling
            // the listener.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "couponsList onFailure statusCode = " + statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "couponsList onSuccess statusCode = " + statusCode + " params = " + params + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4f18\u60e0\u5238\u67e5\u8be2\u5931\u8d25");
                    return;
                }

                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4f18\u60e0\u5238\u67e5\u8be2\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            List<CouponsInfo> list = new ArrayList<CouponsInfo>();
                            // A missing couponTempDTOs key gives an empty list rather than an
                            // error.
                            if (response.has("couponTempDTOs")) {
                                Object object = response.get("couponTempDTOs");
                                // A JSON null gives an empty list. The text "null" is not filtered
                                // here and would reach getJSONArray, which throws, and that is
                                // only logged.
                                if (object == null || object.equals(null)) {
                                    listener.onCallback(list);
                                    return;
                                }
                                JSONArray jsonArray = response.getJSONArray("couponTempDTOs");
                                // listDTO为空
                                if (jsonArray == null) {
                                    listener.onCallback(list);
                                    return;
                                }
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    CouponsInfo couponsInfo = new CouponsInfo();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // id, type, startTime, endTime, description and couponRuleDTOs
                                    // are required on every template. getString renders numbers as
                                    // text.
                                    String id = jsonObject.getString("id");
                                    String type = jsonObject.getString("type");
                                    String startTime = jsonObject.getString("startTime");
                                    String endTime = jsonObject.getString("endTime");
                                    String description = jsonObject.getString("description");
                                    JSONArray jsons = jsonObject.getJSONArray("couponRuleDTOs");
                                    // Rules are copied only for a non-empty array. A template with
                                    // an empty array gets no rule list set at all.
                                    if (jsons != null && jsons.length() > 0) {
                                        int length = jsons.length();
                                        List<CouponsInfo> listCoupons = new ArrayList<>();
                                        for (int j = 0; j < length; j++) {
                                            JSONObject json = jsons.getJSONObject(j);
                                            CouponsInfo couInfo = new CouponsInfo();
                                            // Within a rule, fullPrice is written after limitPrice
                                            // and reducePrice after cash. When both keys of a pair
                                            // exist, the later one is the value left in
                                            // conponsFullPrice or conponsPrice.
                                            if (json.has("cash")) {
                                                String price = json.getString("cash");
                                                couInfo.setConponsPrice(price);
                                            }
                                            if (json.has("limitPrice")) {
                                                String litmitPrice = json.getString("limitPrice");
                                                couInfo.setConponsFullPrice(litmitPrice);
                                            }
                                            if (json.has("ruleType")) {
                                                String typeRule = json.getString("ruleType");
                                                couInfo.setConponsRuleType(typeRule);
                                            }
                                            if (json.has("gift")) {
                                                String gift = json.getString("gift");
                                                couInfo.setConponsGift(gift);
                                            }
                                            if (json.has("fullPrice")) {
                                                String fullPrice = json.getString("fullPrice");
                                                couInfo.setConponsFullsPrice(fullPrice);
                                                couInfo.setConponsFullPrice(fullPrice);
                                            }
                                            if (json.has("reducePrice")) {
                                                String reduPrice = json.getString("reducePrice");
                                                couInfo.setConponsReduPrice(reduPrice);
                                                couInfo.setConponsPrice(reduPrice);
                                            }
                                            listCoupons.add(couInfo);
                                        }
                                        couponsInfo.setListCoupons(listCoupons);
                                    }
                                    couponsInfo.setId(id);
                                    // conponsTime joins the two times with " - ", so start A and
                                    // end B give "A - B".
                                    couponsInfo.setConponsTime(startTime + " - " + endTime);
                                    couponsInfo.setConponsType(type);
                                    couponsInfo.setConponsStartTime(startTime);
                                    couponsInfo.setConponsEndTime(endTime);
                                    couponsInfo.setConponsDescrtion(description);
                                    list.add(couponsInfo);
                                }
                                listener.onCallback(list);
                            } else {
                                listener.onCallback(list);
                            }
                            break;
                        default:
                            listener.onError("\u4f18\u60e0\u5238\u67e5\u8be2\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "couponsList JSONException" + e);
                }
            }
        });
    }

    /**
     * 删除优惠卷
     */
    @Override
    public void deleteCoupons(final String id, final String userId, final CallbackListener listener) {
        // Deletes a coupon template in an AsyncTask, sending customerId and tempId inside
        // requestJson together with token and uid. A null userId or id returns with no callback.
        // In the reply, result 0 passes the whole reply, 1 gives an error message, and other
        // values give nothing.
        if (userId == null || id == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... arg0) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("customerId", userId);
                    jsonObject.put("tempId", id);
                    paramsList.add(new BasicNameValuePair("requestJson", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The log text here says addCoupons, so a log search for this method needs
                    // that label.
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }
                // Not inside a try block, so an exception from the post is not caught within the
                // task.
                JSONObject result = HttpClientDS.post(paramsList, "http://api.server.example:8080/xmen-server/android/deleteDiscountTemp.action");

                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // token不合法
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (result == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                int status;
                try {
                    status = result.getInt("result");
                    switch (status) {
                        case 0: //删除成功
                            listener.onCallback(result);
                            break;
                        case 1: //删除失败
                            listener.onError("\u5220\u9664\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "addCoupons JSONException:" + e);
                }

            }
        }.execute();
    }

    /**
     * 优惠卷码校验
     */
    @Override
    public void checkCouponsCode(final String userId, final String code, final CallbackListener listener) {
        // Validates a coupon code for a seller in an AsyncTask: userId is sent as sellerId and
        // code as discountNo inside requestJson. resultMap.result decides the outcome. 0 passes
        // the coupon content text to onCallback and 1 gives an error. 2 also goes to onCallback,
        // carrying a fixed text instead of content, so callers must tell the two success values
        // apart by their text.
        if (userId == null || code == null) {
            return;
        }
        new AsyncTask<String, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(String... arg0) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid", uid));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sellerId", userId);
                    jsonObject.put("discountNo", code);
                    jsonObject.put("pid", "");
                    paramsList.add(new BasicNameValuePair("requestJson", jsonObject.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "checkCouponsCode JSONException:" + e);
                }
                JSONObject result = HttpClientDS.post(paramsList, "http://api.server.example:8080/xmen-server/android/verifyDiscount.action");

                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // token不合法
                if (LoginInfoManage.getInstance().isTokenError(result)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (result == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                try {
                    // resultMap must be an object holding result. A missing key is caught and only
                    // printed, with no callback.
                    JSONObject jsonObject = result.getJSONObject("resultMap");
                    int status = jsonObject.getInt("result");
                    switch (status) {
                        case 0: //优惠卷验证通过
                            String value = jsonObject.getString("content");
                            listener.onCallback(value);
                            break;
                        case 1: //校验失败
                            listener.onError("\u6821\u9a8c\u5931\u8d25");
                            break;
                        case 2: //优惠卷过期
                            // This case uses onCallback, not onError, and passes the fixed text
                            // itself.
                            listener.onCallback("优惠券过期");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }

    /**
     * 修改订单金额
     */
    @Override
    public void updateOrderPrice(String orderNumber, String userId, String price, final CallbackListener listener) {
        // Changes an order's price by posting userId, orderNo and price. Code 100 with result 1
        // gives onCallback(1), and other outcomes after the network checks share one failure
        // message.
        final String url = "order/ChangeOrderPrice.json";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("orderNo", orderNumber);
        params.put("price", price);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "updateOrderPrice onFailure  statusCode = "
                        + statusCode + " params = " + params + " errorResponse = " + errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "updateOrderPrice onSuccess  statusCode = "
                        + statusCode + " params = " + params + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            int result = response.getInt("result");
                            // 1成功成功
                            if (result == 1) {
                                listener.onCallback(result);
                            } else {
                                listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                            }
                            break;
                        default:
                            listener.onError("\u4ef7\u683c\u4fee\u6539\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "updateOrderPrice JSONException" + e);
                }
            }
        });
    }

    /**
     * 创建优惠卷
     */
    @Override
    public void buildCoupons(String userId, int type, String startTime, String endTime, String description, JSONArray jsonObject, final CallbackListener listener) {
        // Creates a coupon template by posting userId, type, startTime, endTime, description and
        // the rule array, as JSON text, under couponRuleDTOs. Code 100 gives onCallback(100),
        // passing the code itself. Here onFailure sends the same message as a rejected reply.
        final String url = "coupon/createCouponTemplate.json";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("type", type);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        // The parameter named jsonObject is a JSONArray, and its toString text is what gets sent.
        // A null array throws here before any request is made.
        params.put("couponRuleDTOs", jsonObject.toString());
        params.put("description", description);
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i("CommentService", "buildCoupons onFailure statusCode = " + statusCode + " params = " + params
                        + " errorResponse = " + errorResponse);
                listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("CommentService", "buildCoupons onSuccess statusCode = " + statusCode + " params = " + params
                        + " response = " + response);
                // token不合法
                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                    return;
                }
                if (response == null) {
                    listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                    return;
                }
                if (!response.has("respStatus")) {
                    listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
                    return;
                }
                try {
                    JSONObject jsonCode = response.getJSONObject("respStatus");
                    if (jsonCode == null || !jsonCode.has("code")) {
                        listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
                        return;
                    }
                    int code = jsonCode.getInt("code");
                    switch (code) {
                        case 100:
                            listener.onCallback(code);
                            break;
                        default:
                            listener.onError("\u4f18\u60e0\u5238\u521b\u5efa\u5931\u8d25");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("CommentService", "buildCoupons JSONException" + e);
                }
            }
        });
    }

 // 发出优惠券
 @Override
 public void sendCoupons(String userId, String templateId,
  String startTime, String endTime, String count,
  final CallbackListener listener) {
  // Issues coupons from a template: userId, templateId, startTime, endTime and count all go into
  // one requestJson value. With code 100 the listener gets a CouponsInfo carrying the reply's
  // userName and couponNo. Other codes, and a missing respStatus or code, give one failure
  // message.
  String url = "coupon/issueCoupon.json";
  final RequestParams params = new RequestParams();
  JSONObject jsonObject = new JSONObject();
  try {
   // count arrives as a String and is put into the JSON as text, not as a number.
   jsonObject.put("userId", userId);
   jsonObject.put("templateId", templateId);
   jsonObject.put("startTime", startTime);
   jsonObject.put("endTime", endTime);
   jsonObject.put("count", count);
   // If building the JSON fails, the post still goes out, but without a "requestJson" parameter.
   params.put("requestJson", jsonObject.toString());
  } catch (JSONException e1) {
   e1.printStackTrace();
   Log.e("CommentService", "sendCoupons JSONException" + e1);
  }
  AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
   // This failure handler only logs, so the listener hears nothing when the request fails at
   // transport level.
   @Override
   public void onFailure(int statusCode, Header[] headers,
     Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    Log.i("CommentService", "sendCoupons onFailure statusCode = " + statusCode
      + " params = " + params + " errorResponse = "
      + errorResponse);
   }
   @Override
   public void onSuccess(int statusCode, Header[] headers,
     JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    Log.i("CommentService", "sendCoupons onSuccess statusCode = " + statusCode
      + " params = " + params + " response = " + response);
    // This runs before the null check, so isTokenValid is handed the raw response, which may be
    // null. When it returns true, the caller gets only the re-login message.
    if (LoginInfoManage.getInstance().isTokenValid(response)) {
     listener.onError("请重新登录");
     return;
    }
    if (response == null) {
     listener.onError("网络连接异常");
     return;
    }
    if (!response.has("respStatus")) {
     listener.onError("发券失败");
     return;
    }
    try {
     JSONObject jsonCode = response.getJSONObject("respStatus");
     if (jsonCode != null && jsonCode.has("code")) {
      int code = jsonCode.getInt("code");
      switch (code) {
      case 100:// 发券成功
       CouponsInfo couponsInfo = new CouponsInfo();
       // Both "userName" and "couponNo" are required here. If either is missing, getString throws,
       // and the catch below only logs it.
       String userName = response.getString("userName");
       String couponsNumber = response.getString("couponNo");
       couponsInfo.setConponsName(userName);
       couponsInfo.setConponsNumber(couponsNumber);
       listener.onCallback(couponsInfo);
       break;
      default:
       listener.onError("发券失败");
       break;
      }
     } else {
      listener.onError("发券失败");
      return;
     }
    } catch (JSONException e) {
     e.printStackTrace();
     Log.e("CommentService", "sendCoupons JSONException" + e);
    }
   }
  });
 }

 // 检查优惠券码
 @Override
 public void checkCouponsCode(JSONArray jsonArrayGoods,
   JSONArray jsonArrayCoupons, int addressId,
   final CallbackListener listener) {
  // Recomputes order prices for a set of goods and coupons at an address. With code 100, each
  // orderPirces entry becomes a CouponsInfo holding its status, optional freight and optional old
  // and new prices, plus coupon details for status 1. Codes 8004 to 8007 each have their own
  // address or delivery message, and every other code gives the coupon-check failure message.
  String url = "order/refreshPriceByCoupon.json";
  final RequestParams params = new RequestParams();
  // Both arrays must be non-null, or toString throws before any request is sent.
  params.put("goods", jsonArrayGoods.toString());
  params.put("coupons", jsonArrayCoupons.toString());
  // addressId is an int, sent alongside the two serialised arrays.
  params.put("addressId", addressId);
  AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
   // This failure handler only logs, so the listener is never called on a transport failure.
   @Override
   public void onFailure(int statusCode, Header[] headers,
     Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    Log.i("CommentService", "checkCouponsCode onFailure statusCode = "
      + statusCode + " params = " + params
      + " errorResponse = " + errorResponse);
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers,
     JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    Log.i("CommentService", "checkCouponsCode onSuccess statusCode = "
      + statusCode + " params = " + params + " response = "
      + response);
    if (LoginInfoManage.getInstance().isTokenValid(response)) {
     listener.onError("请重新登录");
     return;
    }
    if (response == null) {
     listener.onError("网络连接异常");
     return;
    }
    if (!response.has("respStatus")) {
     listener.onError("优惠券校验失败");
     return;
    }
    try {
     JSONObject jsonCode = response.getJSONObject("respStatus");
     if (jsonCode != null && jsonCode.has("code")) {
      int code = jsonCode.getInt("code");
      switch (code) {
      case 100:// 优惠券校验成功
       if (!response.has("orderPirces")) {
        listener.onError("优惠券校验失败");
        return;
       }
       Object object = response.get("orderPirces");
       // org.json's JSONObject.NULL equals null, which catches a JSON null. The literal string
       // "null" is rejected as well.
       if (object == null || object.equals(null) || object.equals("null")) {
        listener.onError("优惠券校验失败");
        return;
       } else {
        JSONArray jsonArray = response
          .getJSONArray("orderPirces");
        // An empty price list counts as a failed check, which differs from orderRelat, where it
        // ends silently.
        if (jsonArray == null || jsonArray.length() <= 0) {
         listener.onError("优惠券校验失败");
         return;
        }
        List<CouponsInfo> listCoupons = new ArrayList<CouponsInfo>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
         JSONObject jsonResponse = jsonArray.getJSONObject(i);
         // status is required on every entry and decides below whether and how the entry is added.
         int status = jsonResponse.getInt("status");
         CouponsInfo couponsInfo = new CouponsInfo();
         couponsInfo.setCouponsStatus(status);
         // The key is spelled frieght and is read with getDouble, which accepts numbers and
         // numeric strings.
         if (jsonResponse.has("frieght")) {
          double frieght = jsonResponse.getDouble("frieght");
          couponsInfo.setFrieght(frieght);
         }
         if (jsonResponse.has("price")) {
          String oldPrice = jsonResponse.getString("price");
          couponsInfo.setConponsOldPrice(oldPrice);
         }
         if (jsonResponse.has("bidPrice")) {
          String newPrice = jsonResponse.getString("bidPrice");
          couponsInfo.setConponsNewPrice(newPrice);
         }
         // Status values outside 0 to 4 are skipped, so the list passed back can be shorter than
         // the response array.
         if (status == 1) {
          // type and couponNo are required on status-1 entries, even when such an entry is later
          // skipped for lacking couponRuleDTO.
          String type = jsonResponse.getString("type");
          String number = jsonResponse.getString("couponNo");
          // A status-1 entry is only added when "couponRuleDTO" is present.
          if (jsonResponse.has("couponRuleDTO")) {
           JSONObject jsonRule = jsonResponse.getJSONObject("couponRuleDTO");
           if (jsonRule != null) {
            if (jsonRule.has("cash")) {
             String price = jsonRule.getString("cash");
             couponsInfo.setConponsPrice(price);
            }
            if (jsonRule.has("limitPrice")) {
             String litmitPrice = jsonRule.getString("limitPrice");
             couponsInfo.setConponsFullPrice(litmitPrice);
            }
            if (jsonRule.has("ruleType")) {
             String typeRule = jsonRule.getString("ruleType");
             couponsInfo.setConponsRuleType(typeRule);
            }
            if (jsonRule.has("gift")) {
             String gift = jsonRule.getString("gift");
             couponsInfo.setConponsGift(gift);
            }
            // This runs after "limitPrice", so when both keys exist, fullPrice overwrites the
            // value set from limitPrice.
            if (jsonRule.has("fullPrice")) {
             String fullPrice = jsonRule.getString("fullPrice");
             couponsInfo.setConponsFullsPrice(fullPrice);
             couponsInfo.setConponsFullPrice(fullPrice);
            }
            // This runs after "cash", so when both keys exist, reducePrice replaces the cash value
            // as the coupon price.
            if (jsonRule.has("reducePrice")) {
             String reduPrice = jsonRule.getString("reducePrice");
             couponsInfo
               .setConponsReduPrice(reduPrice);
             couponsInfo.setConponsPrice(reduPrice);
            }
           }
           // type and number are set only on status-1 entries that carried a couponRuleDTO.
           couponsInfo.setConponsType(type);
           couponsInfo.setConponsNumber(number);
           listCoupons.add(couponsInfo);
          }
         } else if (status == 2) {
          listCoupons.add(couponsInfo);
         } else if (status == 3) {
          listCoupons.add(couponsInfo);
         } else if (status == 4) {
          listCoupons.add(couponsInfo);
         } else if (status == 0) {
          listCoupons.add(couponsInfo);
         }
        }
        // Entries keep the order of orderPirces, minus any skipped ones. If every entry is
        // skipped, onCallback is still called with an empty list.
        listener.onCallback(listCoupons);
        break;
       }
      // The success branch above always ends in return or break, so it never falls into these
      // cases.
      case 8004:
       listener.onError("您的地址不在配送范内");
       break;
      case 8005:
       listener.onError("无法定位到您的地址,请重新编辑");
       break;
      case 8006:
       listener.onError("无法定位到卖家商铺地址,请联系卖家");
       break;
      case 8007:
       listener.onError("外卖商品的配送时间规则不正确");
       break;
      default:
       listener.onError("优惠券校验失败");
       break;
      }
     } else {
      listener.onError("优惠券校验失败");
      return;
     }
    } catch (JSONException e) {
     e.printStackTrace();
     Log.e("CommentService", "checkCouponsCode JSONException" + e);
    }
   }
  });
 }

 // 加载订单相关数据
 @Override
 public void orderRelat(JSONArray jsonArray, int addressId,
   final CallbackListener listener) {
  // Loads price data for goods at an address and turns orderPriceDTOs into CouponsInfo entries,
  // much as checkCouponsCode does with orderPirces. Codes 8002 and 8004 to 8007 each have their
  // own message. Many other outcomes end with no listener call at all.
  String url = "order/getOrderPriceForWholeActivity.json";
  final RequestParams params = new RequestParams();
  // jsonArray must be non-null, because toString runs before any request is sent.
  params.put("goods", jsonArray.toString());
  params.put("addressId", addressId);
  AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
   // Unlike the other two methods, a transport failure here does reach the listener.
   @Override
   public void onFailure(int statusCode, Header[] headers,
     Throwable throwable, JSONObject errorResponse) {
    super.onFailure(statusCode, headers, throwable, errorResponse);
    listener.onError("网络连接异常");
    Log.i("CommentService", "orderRelat onFailure statusCode = " + statusCode
      + " params = " + params + " errorResponse = "
      + errorResponse);
   }
   @Override
   public void onSuccess(int statusCode, Header[] headers,
     JSONObject response) {
    super.onSuccess(statusCode, headers, response);
    Log.i("CommentService", "orderRelat onSuccess statusCode = " + statusCode
      + " params = " + params + " response = " + response);
    if (LoginInfoManage.getInstance().isTokenValid(response)) {
     listener.onError("请重新登录");
     return;
    }
    if (response == null) {
     listener.onError("网络连接异常");
     return;
    }
    // From here on, a missing respStatus, missing or null orderPriceDTOs, an empty array, a
    // missing "code", or an unknown code all return without calling the listener.
    if (!response.has("respStatus")) {
     return;
    }
    try {
     JSONObject jsonCode = response.getJSONObject("respStatus");
     if (jsonCode != null && jsonCode.has("code")) {
      int code = jsonCode.getInt("code");
      switch (code) {
      case 100:// 订单价格数据加载成功
       if (!response.has("orderPriceDTOs")) {
        return;
       }
       Object object = response.get("orderPriceDTOs");
       // Unlike checkCouponsCode, a string value "null" is not filtered here. getJSONArray would
       // then throw, and the catch would log it.
       if (object == null || object.equals(null)) {
        return;
       } else {
        JSONArray jsonArray = response
          .getJSONArray("orderPriceDTOs");
        if (jsonArray == null || jsonArray.length() == 0) {
         return;
        }
        List<CouponsInfo> list = new ArrayList<CouponsInfo>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
         CouponsInfo couponsInfo = new CouponsInfo();
         JSONObject jsonObject = jsonArray.getJSONObject(i);
         // Entries here require "price", "bidPrice" and "status", while checkCouponsCode treats
         // the prices as optional.
         String oldPrice = jsonObject.getString("price");
         String newPrice = jsonObject.getString("bidPrice");
         couponsInfo.setConponsOldPrice(oldPrice);
         couponsInfo.setConponsNewPrice(newPrice);
         int status = jsonObject.getInt("status");
         couponsInfo.setCouponsStatus(status);
         if (jsonObject.has("frieght")) {
          String frieght;
          // A JSON null freight maps to "0", so it parses to 0.0 rather than failing on the text
          // "null". Any other non-numeric text would make parseDouble throw NumberFormatException,
          // which this catch does not handle.
          Object objectFrieght = jsonObject.get("frieght");
          if (objectFrieght == null
            || objectFrieght.equals(null)) {
           frieght = "0";
          } else {
           frieght = jsonObject.getString("frieght");
          }
          couponsInfo.setFrieght(Double
            .parseDouble(frieght));
         }
         if (status == 1) {
          // couponNo and type are required on status-1 entries.
          String number = jsonObject.getString("couponNo");
          String type = jsonObject.getString("type");
          // Unlike checkCouponsCode, "couponRuleDTO" is read without a has() check, so a status-1
          // entry missing it throws.
          Object obj = jsonObject.get("couponRuleDTO");
          if (!(obj == null || obj.equals(null))) {
           JSONObject json = jsonObject
             .getJSONObject("couponRuleDTO");
           if (json != null) {
            // Once the rule object exists, both "fullPrice" and "reducePrice" must be present,
            // because getString throws on either one being absent.
            String fullPrice = json
              .getString("fullPrice");
            String reduPrice = json
              .getString("reducePrice");
            couponsInfo
              .setConponsFullPrice(fullPrice);
            couponsInfo
              .setConponsReduPrice(reduPrice);
           }
          }
          // Status-1 entries are added whether or not a rule object was present, unlike
          // checkCouponsCode, which skips them when couponRuleDTO is missing.
          couponsInfo.setConponsNumber(number);
          couponsInfo.setConponsType(type);
          list.add(couponsInfo);
         } else if (status == 2) {
          list.add(couponsInfo);
         } else if (status == 3) {
          list.add(couponsInfo);
         } else if (status == 4) {
          list.add(couponsInfo);
         } else if (status == 0) {
          list.add(couponsInfo);
         }
        }
        // The list keeps the reply's order, minus entries whose status is outside 0 to 4.
        listener.onCallback(list);
       }
       break;
      case 8004:
       listener.onError("您的地址不在配送范内");
       break;
      case 8005:
       listener.onError("无法定位到您的地址,请重新编辑");
       break;
      case 8006:
       listener.onError("无法定位到卖家商铺地址,请联系卖家");
       break;
      case 8007:
       listener.onError("外卖商品的配送时间规则不正确");
       break;
      // Code 8002 is handled only here, not in checkCouponsCode.
      case 8002:
       listener.onError("商品信息不完整");
       break;
      // Unknown codes give no callback, whereas checkCouponsCode reports a failure for them.
      default:
       break;
      }
     }
    } catch (JSONException e) {
     e.printStackTrace();
     Log.e("CommentService", "orderRelat JSONException" + e);
    }
   }
  });
 }
}
