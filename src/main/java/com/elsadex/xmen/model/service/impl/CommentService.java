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

public class CommentService implements ICommentService {
    private static final String TAG = "CommentService";

    private Context context = LoginInfoManage.getInstance().getContext();
    private String uid = LoginInfoManage.getInstance().getUid(context);
    private Gson gson = new Gson();
    private String token;

    @Override
    public void getCommentPublishInfo(String postId,CallbackListener callbackListener) {
        final CallbackListener listener = callbackListener;
        String url = "comment/getCommentDetail.json";

        final RequestParams params = new RequestParams();
        params.put("pid",postId);
        Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (null!=map && map.containsKey("id")){
            String userId = map.get("id")+"";
            params.put("customerId",userId);
        }
        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                Log.i(TAG, "getCommentPublishInfo onFailure statusCode = " +  statusCode + " params = " + params + " errorResponse = " + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, " getCommentPublishInfo onSuccess statusCode = " +  statusCode + " params = " + params + " response = " + response);
                if(LoginInfoManage.getInstance().isTokenValid(response)){//身份信息失效
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    if (response == null) {//网络不给力
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    if (!response.has("respStatus")) {
                        listener.onError("\u8bc4\u8bba\u83b7\u53d6\u5931\u8d25");
                        return;
                    }
                    try {
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    List<CommentInfo> list = new ArrayList<CommentInfo>();
                                    Object status = response.get("commentDtos");
                                    if (null == status || status.equals(null) || status.equals("null")) {
                                        listener.onCallback(list);
                                    } else {
                                        JSONArray jsonArray = response.getJSONArray("commentDtos");
                                        int size = jsonArray.length();
                                        for (int i = 0; i < size; i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            int isDelete;
                                            if (jsonObject.get("isDelete") == null || jsonObject.get("isDelete").equals(null)) {
                                                isDelete = 0;
                                            } else {
                                                isDelete = jsonObject.getInt("isDelete");
                                            }

                                            String content = jsonObject.getString("content");
                                            int customerId = jsonObject.getInt("customerId");
                                            String headPath = jsonObject.getString("customerHeaderPath");
                                            String userName = jsonObject.getString("customerName");
                                            int commentOwnerId = jsonObject.getInt("commentOwnerId");
                                            int parent = jsonObject.getInt("group");
                                            String time = jsonObject.getString("time");
                                            int type = Integer.parseInt(jsonObject.getString("type"));
                                            int commentId = jsonObject.getInt("id");
                                            String name = "";
                                            if (jsonObject.has("commentOwnerName")) {
                                                name = jsonObject.getString("commentOwnerName");
                                            }
                                            int isOrderComment = 0;
                                            if(jsonObject.has("isOrderComment")){
                                                isOrderComment = jsonObject.getInt("isOrderComment");
                                            }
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

                                            CommentInfo commentInfo = new CommentInfo(userName, headPath, content, time, name, customerId, commentOwnerId, parent, isDelete,commentId,type);
                                            commentInfo.setBigDataId(path);
                                            commentInfo.setIsOrderComment(isOrderComment);
                                            commentInfo.setContentType(contentType);
                                            list.add(commentInfo);
                                        }
                                        list = getList(list);
                                        listener.onCallback(list);
                                    }
                                    break;

                                default:
                                    listener.onError("\u8bc4\u8bba\u83b7\u53d6\u5931\u8d25");
                                    break;
                            }
                        } else {
                            listener.onError("\u8bc4\u8bba\u83b7\u53d6\u5931\u8d25");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Log.e(TAG, "getCommentPublishInfo JSONException" + e);
                    }
                }
            }
        });
    }
    private List<CommentInfo> getList(List<CommentInfo> list){
        if (null != list){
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
                parent = pat;
            }
        }
        return list;
    }

    @Override
    public void getAddPublishInfo(String postId,final String type,CallbackListener callbackListener) {
        if (postId == null || callbackListener == null) {
            return;
        }
        final String Id = postId;
        final CallbackListener listener = callbackListener;
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (null != map){
                    token = map.get("token").toString();
                }
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                BasicNameValuePair value = new BasicNameValuePair("Id",Id);
                BasicNameValuePair Type = new BasicNameValuePair("type",type);
                BasicNameValuePair tokens = new BasicNameValuePair("token",token);
                param.add(value);
                param.add(Type);
                param.add(tokens);
                param.add(new BasicNameValuePair("uid",uid));
                JSONObject object = null;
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
                if(LoginInfoManage.getInstance().isTokenError(result)){//身份信息失效
                    listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                } else {
                    if (result == null) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    try {
                        List<OtherPublishInfo> values = new ArrayList<>();
                        JSONArray value = (JSONArray) result.get("AddCommentMap");
                        int len = value.length();
                        for (int i = 0; i < len; i++) {
                            OtherPublishInfo addInfos = new OtherPublishInfo();
                            JSONObject jsonStr = (JSONObject) value.get(i);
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

    @Override
    public void sendCommentInfo(String customerId,JSONObject jsonObject,CallbackListener callbackListener) {
        final CallbackListener listener = callbackListener;
        String url = "comment/createComment.json";

        final RequestParams params = new RequestParams();
        params.put("customerId",customerId);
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
                        JSONObject jsonCode = response.getJSONObject("respStatus");
                        if (null != jsonCode && jsonCode.has("code")) {
                            int code = jsonCode.getInt("code");
                            switch (code) {
                                case 100:
                                    int result = response.getInt("result");//result为1表示成功
                                    if (result == 1){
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

    @Override
    public void getCommentNumber(final List<String> postId,CallbackListener callbackListener) {
        if (postId == null || callbackListener == null) {
            return;
        }
        final CallbackListener listener = callbackListener;
        if (postId.size() > 0) {
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... params) {
                    Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                    if (null != map) {
                        token = map.get("token").toString();
                    }
                    List<NameValuePair> values = new ArrayList<NameValuePair>();
                    BasicNameValuePair sendId = new BasicNameValuePair("postId", postId.toString());
                    BasicNameValuePair sendType = new BasicNameValuePair("type", "number");
                    BasicNameValuePair tokens = new BasicNameValuePair("token", token);
                    values.add(sendId);
                    values.add(sendType);
                    values.add(tokens);
                    values.add(new BasicNameValuePair("uid",uid));
                    Log.e(TAG, "commentNumber+postId+=" + postId);
                    JSONObject result = HttpClientDS.post(values, "http://api.example:8080/xmen-server/android/comment.action");
                    Log.e(TAG, "commentNumber+result+=" + result);

                    return result;
                }


                @Override
                protected void onPostExecute(JSONObject result) {
                    if(LoginInfoManage.getInstance().isTokenError(result)){//身份信息失效
                        listener.onError("\u8bf7\u91cd\u65b0\u767b\u5f55");
                    } else {
                        if (result == null || result.length() <= 0 || listener == null) {
                            listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                            return;
                        }
                        try {
                            if (result.getString("status").equals("0")) {
                                JSONArray value = (JSONArray) result.get("commentNumber");
                                List<RightInfo> infos = new ArrayList<>();

                                int len = value.length();
                                for (int i = 0; i < len; i++) {
                                    RightInfo info = new RightInfo();
                                    JSONObject jsonStr = value.getJSONObject(i);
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

    @Override
    public void sendCommentHuiFu(final String commentId,final String userId, final String postId,final String content, final String position, final String commentOwnerId, CallbackListener callbackListener) {
        if (userId == null || postId == null || content == null || position == null || callbackListener == null) {
            return;
        }
        final CallbackListener listener = callbackListener;
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                System.out.println("commentId" + commentId + "  userId" + userId + " postId" + postId + " commentOwnerId" + commentOwnerId);
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (null != map) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("customerId", userId));
                paramsList.add(new BasicNameValuePair("postId", postId));
                paramsList.add(new BasicNameValuePair("content", content));
                paramsList.add(new BasicNameValuePair("orderCustomerId", commentOwnerId));
                paramsList.add(new BasicNameValuePair("position", position));
                paramsList.add(new BasicNameValuePair("commentId", commentId));
                paramsList.add(new BasicNameValuePair("token", token));
                paramsList.add(new BasicNameValuePair("uid",uid));
                JSONObject object = null;
                try {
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
                    if (result == null || result.length() <= 0) {
                        listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        return;
                    }
                    try {
                        int status = result.getInt("resultReply");
                        if (status == 0) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException: resultReply" + e);
                    }
                }

            }
        }.execute();
    }

    @Override
    public void getTagMessage(final String imageId, CallbackListener callbackListener) {
        if (imageId == null || callbackListener == null) {
            return;
        }
        final CallbackListener listener = callbackListener;
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String ... param) {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                paramsList.add(new BasicNameValuePair("bigDataId", imageId));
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
                        JSONObject jsonObject = result.getJSONObject("propertiesListOfMap");
                        String[] imageArray = imageId.split(";");
                        List<List<TagMessage>> list = new ArrayList<>();
                        for (int i = 0; i < imageArray.length; i++) {
                            List<TagMessage> listTag = new ArrayList<>();
                            String key = imageArray[i];
                            Object object = jsonObject.get(key + "图片");
                            if (null == object || jsonObject.getString(key + "图片") == null || jsonObject.getString(key + "图片").equals("null")) {
                                list.add(listTag);
                            } else {
                                JSONArray array = jsonObject.getJSONArray(key + "图片");
                                int length = array.length();
                                for (int j = 0; j < length; j++) {
                                    JSONObject json = array.getJSONObject(j);
                                    if (json == null) {
                                        listTag.add(null);
                                    } else {
                                        String content = json.getString("content");
                                        String type = json.getString("type");
                                        String x = json.getString("x");
                                        String y = json.getString("y");
                                        TagMessage tag = new TagMessage(key, type, content, x, y);
                                        listTag.add(tag);
                                    }
                                }
                                list.add(listTag);
                            }
                        }
                        listener.onCallback(list);
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException JSONException" + e);
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }


}
