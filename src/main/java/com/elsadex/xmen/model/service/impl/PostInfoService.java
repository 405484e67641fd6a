/*
 * Loads post data for the stored uid and the grouped comments of a post from the server, and
 * reports them to a CallbackListener. Each method starts an AsyncTask. Its doInBackground makes
 * the blocking HttpClientDS call off the UI thread, and its onPostExecute, on the UI thread, turns
 * the response into onCallback or onError. Both methods return null at once, so results arrive
 * only through the listener.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.xmen.common.entity.ContentInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IPostInfoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInfoService implements IPostInfoService {
    private Context context = LoginInfoManage.getInstance().getContext();
    /**
     * Read once when the service is built and reused by every request this instance makes.
     */
    private String uid = LoginInfoManage.getInstance().getUid(context);
    /**
     * Each comment request writes this from the stored user info; when that map is null, the
     * previous token (or null on the first call) is sent instead.
     */
    protected String token;
    private String TAG = "PostInfoService";

    @Override
    public JSONObject getPostInfo(final CallbackListener listener) {
        new AsyncTask<String, Void, JSONArray>() {

            @Override
            protected JSONArray doInBackground(String... params) {
                String url = "http://www.api-host.example:8080/xmen-server/android/findByUserName.action?uid=" + uid;
                JSONArray jsonObject = HttpClientDS.gets(url);
                return jsonObject;
            }


            @Override
            protected void onPostExecute(JSONArray result) {
                // A null or empty array is reported as a connection error, so callers cannot tell
                // an empty result from a failed request.
                if (result != null && result.length() > 0 && listener != null) {
                    listener.onCallback(result);

                } else {
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
        return null;
    }

    public JSONObject getComentByPostId(final String pid, final CallbackListener listener) {
        new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... args) {
                Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
                if (map != null) {
                    token = map.get("token").toString();
                }
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("pid", pid));
                params.add(new BasicNameValuePair("token", token));
                params.add(new BasicNameValuePair("uid", uid));
                String url = "http://www.api-host.example:8080/xmen-server/android/getComentByPostId.action";
                JSONObject jsonObject = HttpClientDS.post(params, url);
                return jsonObject;


            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null && !LoginInfoManage.getInstance().isTokenError(result)) {
                    // comments is read as an array of arrays, one inner array per group;
                    // optJSONArray gives null when the field is missing or is not an array, which
                    // leads to the connection-error branch.
                    JSONArray jsonArray = ((JSONObject) result).optJSONArray("comments");
                    if (jsonArray != null && jsonArray.length() > 0 && listener != null) {
                        List<List<ContentInfo>> contentInfo = new ArrayList<>();
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            List<ContentInfo> content = new ArrayList<>();
                            // A parse error ends only the current group: entries read before it
                            // are kept, so a group of three whose second entry lacks commentId
                            // becomes a one-element list, and the loop goes on to the next group.
                            try {
                                JSONArray array = jsonArray.getJSONArray(i);
                                int lengthIn = array.length();
                                for (int j = 0; j < lengthIn; j++) {
                                    JSONObject object = array.getJSONObject(j);
                                    String contents = object.getString("content");
                                    int customerId = object.getInt("customerId");
                                    String userName = object.getString("userName");
                                    String dataTime = object.getString("dataTime");
                                    String type = object.getString("type");
                                    int parent = object.getInt("parent");
                                    int isDelete = object.getInt("isDelete");
                                    int commnetId = object.getInt("commentId");
                                    ContentInfo info = new ContentInfo(contents, customerId, userName, dataTime, type, parent, isDelete, commnetId);
                                    content.add(info);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "JSONException" + e);
                                e.printStackTrace();
                            }

                            // Each group is added even if it is empty or cut short, so index i of
                            // the result always matches group i of comments.
                            contentInfo.add(content);

                        }
                        listener.onCallback(contentInfo);
                    } else {
                        listener.onError("网络连接异常");
                    }

                } else {
                    // A null response, or one that isTokenError flags, is reported with the
                    // message asking the user to log in again.
                    listener.onError("请重新登录");
                }
            }

        }.execute();
        return null;
    }


}
