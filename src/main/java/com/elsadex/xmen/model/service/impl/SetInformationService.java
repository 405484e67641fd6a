/*
 * Sends the logged-in user's profile changes, password change, payment account, address-book
 * operations and feedback to the server, and reports each outcome to a CallbackListener. Profile,
 * password, payment-account and legacy address saves take one path: they build form pairs on an
 * AsyncTask worker thread, post them with HttpClientDS and judge the returned JSONObject in
 * onPostExecute. Address listing, deletion, creation, editing and feedback take the other: they
 * post RequestParams to relative paths through AsyncHttpClientUtils and read respStatus.code in a
 * JsonHttpResponseHandler, where 100 is the only success code. The first path appends the session
 * token when the stored user info holds one, plus a uid captured once when the service is
 * constructed. Every method is void, so callers learn the outcome only through the listener's
 * onCallback or onError.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.xmen.common.entity.ManagerAddressItem;
import com.elsadex.xmen.common.util.AsyncHttpClientUtils;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.model.service.ISetInformationService;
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

/**
 * 修改个人信息详细接口实现
 */
public class SetInformationService implements ISetInformationService {
    /**
     * Log tag shared by every Log.i and Log.e call in the response handlers below.
     */
    private static final String TAG = "SetInformationService";
    /**
     * Read from the LoginInfoManage singleton once, when this service is instantiated. Field
     * initializers run in textual order, so this must stay above uid, which passes it to getUid;
     * swapping the two lines would hand getUid a null context.
     */
    private Context context = LoginInfoManage.getInstance().getContext();
    /**
     * Captured once at construction and reused by every AsyncTask request as the "uid" pair, so a
     * different login after this object is built is not picked up until a new instance is created.
     */
    private String uid = LoginInfoManage.getInstance().getUid(context);

    //功能描述：修改头像
    //访问方式 ：POST
    //请求参数 ：id、bigDataId、headerPath
    @Override
    public void setModifyPhoto(String bigDataId, final String userId, final String photo, final CallbackListener listener) {
        if (userId != null || photo != null || listener != null || bigDataId != null) {
            // AsyncTask runs doInBackground on a worker thread so the blocking HttpClientDS.post
            // stays off the main thread, then passes its return value to onPostExecute on the main
            // thread. execute() is called with no arguments, so arg0 is empty and all values come
            // from the captured method parameters.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    // Pairs are posted in insertion order: id, bigDataId, headerPath, then token
                    // if one is stored, then uid. That makes five pairs with a token and four
                    // without.
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("id", userId));
                    paramsList.add(new BasicNameValuePair("bigDataId", bigDataId));
                    paramsList.add(new BasicNameValuePair("headerPath", photo));
                    // The token is appended only when user info exists and maps "token" to a
                    // non-null value, and its toString() form is what gets sent. Without one the
                    // request still goes out, carrying only uid to identify the session.
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    // Blocks the worker thread until HttpClientDS.post returns; the JSONObject it
                    // yields becomes the argument of onPostExecute, which checks it for null
                    // before reading fields.
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/setTingUserInfo.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // Token expiry is tested before any other field, so an expired session yields
                    // the re-login message even when the body also carries a result.
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        try {
                            // The listener's onCallback needs all of these: a non-null, non-empty
                            // object, a listener, a "setTingResult" key, and a value other than 1.
                            // For example setTingResult 0 passes the raw JSONObject to onCallback,
                            // while 1, a missing key or an empty object all produce the
                            // network-error message.
                            if (result != null && result.length() > 0 && listener != null &&
                                    result.has("setTingResult") && result.getInt("setTingResult") != 1) {
                                listener.onCallback(result);
                            } else {
                                listener.onError("网络连接异常");
                            }
                        } catch (JSONException e) {
                            // getInt throws when "setTingResult" holds a value that is not a
                            // number. The exception is only printed here, so in that case the
                            // listener receives neither onCallback nor onError.
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }
    }

    //功能描述：修改昵称
    //访问方式 ：POST
    //请求参数 ：id、username
    @Override
    public void setModifyUsername(final String userId, final String username, final CallbackListener listener) {
        if (userId != null || username != null || listener != null) {
            // Same worker-thread shape as the photo update and the same setTingUserInfo action;
            // the "username" pair takes the place of bigDataId and headerPath.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    // Three pairs without a token (id, username, uid) and four with one; the
                    // token, when present, sits between username and uid.
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("id", userId));
                    paramsList.add(new BasicNameValuePair("username", username));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/setTingUserInfo.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // Checked first so an expired session is reported as such rather than as a
                    // network problem.
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        // Unlike the photo update, any non-empty response counts as success here,
                        // whatever its result fields say. The listener receives the raw JSONObject
                        // and must read the outcome fields itself.
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }
    }

    //功能描述：修改性别
    //访问方式 ：POST
    //请求参数 ：id、sex
    @Override
    public void setModifySex(final String userId, final String sex, final CallbackListener listener) {
        if (userId != null || sex != null || listener != null) {
            // Same task pattern and setTingUserInfo action as the username change; only the "sex"
            // pair differs.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("id", userId));
                    // The sex value is posted exactly as given, with no validation or mapping on
                    // the client side.
                    paramsList.add(new BasicNameValuePair("sex", sex));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/setTingUserInfo.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // An expired token short-circuits before the null and emptiness checks below.
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        // Any non-empty body is handed to onCallback unchanged; a null or empty
                        // body becomes the network-error message.
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }
    }

    //功能描述：修改年龄
    //访问方式 ：POST
    //请求参数 ：id、age
    @Override
    public void setModifyBirth(final String userId, final String birth, final CallbackListener listener) {
        if (userId != null || birth != null || listener != null) {
            // Same task pattern as the other profile fields, posting to the shared setTingUserInfo
            // action.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("id", userId));
                    // The birth argument is sent under the key "age". Whatever string the caller
                    // passes, a date or a number of years, reaches the server as "age".
                    paramsList.add(new BasicNameValuePair("age", birth));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/setTingUserInfo.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    // Same order as the other handlers: token expiry first, then the emptiness
                    // test.
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }
    }

    //功能描述：修改登录密码
    //访问方式 ：POST
    //请求参数 ：id、oldPassword、newPassword（MD5）
    @Override
    public void setModifyPassword(final String userId, final String oldPassword, final String newPassword, final CallbackListener listener) {
        if (userId != null || oldPassword != null || newPassword != null || listener != null) {
            // Same task pattern, posting the password pair to the setTingUserInfo action alongside
            // id, token and uid.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("id", userId));
                    // Both passwords pass through MD5Util.encode before being added, so the form
                    // carries only the encoded strings, never the text the user typed.
                    paramsList.add(new BasicNameValuePair("oldPassword", MD5Util.encode(oldPassword)));
                    paramsList.add(new BasicNameValuePair("newPassword", MD5Util.encode(newPassword)));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    // The profile fields use the same action; only the oldPassword/newPassword
                    // keys mark this request as a password change.
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/setTingUserInfo.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        // A non-empty body goes to the listener as-is, so callers must inspect it
                        // to tell a rejected old password from a successful change.
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }
    }

    //功能描述：保存收货地址
    //访问方式 ：POST
    //请求参数 ：customerId、address、number、addressee、status
    @Override
    public void setAddPlace(final String userId, final String phone, final String place, final String username, final String status, final CallbackListener listener) {
        if (userId != null || place != null || listener != null || username != null || phone != null || status != null) {
            // Worker-thread task posting to saveOrUpdateAddress, the action that setModifyPlace
            // also uses.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    // Five address pairs go first (customerId, address, number, addressee,
                    // status), then token if present, then uid. That makes seven pairs with a
                    // token and six without. status travels as a string.
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("customerId", userId));
                    paramsList.add(new BasicNameValuePair("address", place));
                    paramsList.add(new BasicNameValuePair("number", phone));
                    paramsList.add(new BasicNameValuePair("addressee", username));
                    paramsList.add(new BasicNameValuePair("status", status));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    // No "id" pair is ever added here, so the request matches what setModifyPlace
                    // sends when its type is not 1.
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/saveOrUpdateAddress.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        // As in the other AsyncTask handlers, any non-empty body is passed through
                        // unchanged for the caller to interpret.
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }

    }

    //功能描述：收货地址列表获取
    //访问方式 ：POST
    //请求参数 ：customerId
    @Override
    public void getModifyPlace(String userId, final CallbackListener listener) {

        // A relative path handed to AsyncHttpClientUtils.post; the AsyncTask methods above pass
        // full URLs to HttpClientDS instead.
        String url = "order/getAddressList.json";
        // Declared final so the anonymous handler can include the sent parameters in its log
        // lines.
        final RequestParams params = new RequestParams();
        // Only customerId is sent on this path; no token or uid pair is added, unlike the
        // AsyncTask requests.
        params.put("customerId", userId);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG, "getModifyPlace onFailure statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
                // Any transport or HTTP failure maps to the network-error message; errorResponse
                // is only logged and not passed to the listener.
                listener.onError("网络连接异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i(TAG, "getModifyPlace "
                        + "onSuccess statusCode = " + statusCode
                        + " params = " + params
                        + " response = " + response);

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (response == null) {
                    listener.onError("网络连接异常");
                } else {
                    // The has() check comes first because getJSONObject would throw on a missing
                    // key; here a missing respStatus is reported as a list failure without
                    // reaching the catch.
                    if (!response.has("respStatus")) {
                        listener.onError("收货地址列表获取失败");
                    } else {
                        try {
                            // getJSONObject throws if respStatus is present but not an object,
                            // such as a number; that lands in the catch below and is reported as a
                            // list failure.
                            JSONObject jsonCode = response.getJSONObject("respStatus");
                            if (jsonCode != null && jsonCode.has("code")) {
                                int code = jsonCode.getInt("code");
                                // Only code 100 builds a list; every other code, such as an error
                                // code sent with an empty payload, goes to the default branch.
                                switch (code) {
                                    case 100:

                                        // Without this check, response.get below would throw for a
                                        // missing key. The break leaves the switch after
                                        // reporting, so no partial list is sent.
                                        if (!response.has("addressDtos")) {
                                            listener.onError("收货地址列表获取失败");
                                            break;
                                        }
                                        // A new list is created for each response, and the
                                        // listener receives this List<ManagerAddressItem> rather
                                        // than the JSONObject.
                                        List<ManagerAddressItem> listItem = new ArrayList<>();

                                        // a JSON null yields an empty list
                                        Object object = response.get("addressDtos");
                                        // response.get never returns a Java null for an existing
                                        // key; the equals(null) test is what matches
                                        // JSONObject.NULL.
                                        if (object == null || object.equals(null)) {
                                            listener.onCallback(listItem);
                                            break;
                                        }

                                        // getJSONArray throws if addressDtos holds some other
                                        // non-null value, for example a string. That reaches the
                                        // catch and ends in the list-failure message.
                                        JSONArray jsonArray = response.getJSONArray("addressDtos");
                                        int size = jsonArray.length();

                                        for (int i = 0; i < size; i++) {

                                            // Each element must be a JSON object; a bare string or
                                            // number in the array throws and aborts the whole
                                            // parse.
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            // Every field is read with a strict getter, so one
                                            // missing key in any element throws and discards the
                                            // addresses already parsed. getInt also accepts
                                            // numeric strings: "addressId":"12" yields 12.
                                            int addressId = jsonObject.getInt("addressId");
                                            String addressee = jsonObject.getString("addressee");
                                            String number = jsonObject.getString("telephone");
                                            int status = jsonObject.getInt("status");
                                            String address = jsonObject.getString("address");
                                            int userId = jsonObject.getInt("userId");

                                            // Constructor arguments run number, addressId, status,
                                            // userId, addressee, address, which is not the order
                                            // the fields are read in; check the ManagerAddressItem
                                            // signature before reordering.
                                            ManagerAddressItem item = new ManagerAddressItem(number, addressId, status, userId, addressee, address);

                                            // Region ids and names are read from the same element
                                            // and attached with setters after construction, so
                                            // they are as mandatory as the constructor fields
                                            // above.
                                            int provinceId = jsonObject.getInt("provinceId");
                                            int cityId = jsonObject.getInt("cityId");
                                            int countyId = jsonObject.getInt("countyId");
                                            int streetId = jsonObject.getInt("streetId");
                                            String province = jsonObject.getString("province");
                                            String city = jsonObject.getString("city");
                                            String county = jsonObject.getString("county");
                                            String street = jsonObject.getString("street");
                                            String postCode = jsonObject.getString("postCode");

                                            item.setProvinceId(provinceId);
                                            item.setCityId(cityId);
                                            item.setCountyId(countyId);
                                            item.setStreetId(streetId);
                                            item.setProvince(province);
                                            item.setCity(city);
                                            item.setCounty(county);
                                            item.setStreet(street);
                                            item.setPostCode(postCode);

                                            // Items are appended in array order, so the listener
                                            // sees addresses in the order the server listed them.
                                            listItem.add(item);
                                        }

                                        // Called once, after the loop finishes. An empty JSON
                                        // array reaches here with size 0 and delivers an empty
                                        // list, the same result as a JSON null.
                                        listener.onCallback(listItem);

                                        break;
                                    default:
                                        listener.onError("收货地址列表获取失败");
                                        break;
                                }
                            } else {
                                listener.onError("收货地址列表获取失败");
                            }
                        } catch (JSONException e) {
                            // Any parse error in respStatus, addressDtos or an item ends here, so
                            // a malformed body still reaches the listener as onError.
                            e.printStackTrace();
                            Log.e(TAG, "getModifyPlace JSONException" + e);
                            listener.onError("收货地址列表获取失败");
                        }
                    }
                }
            }
        });
    }

    //功能描述：保存或修改收货地址，type为1时带上地址id
    //访问方式 ：POST
    //请求参数 ：customerId、address、number、addressee、id、status
    @Override
    public void setModifyPlace(final int type, final String userId, final String phone, final String place, final String username, final String id, final String status, final CallbackListener listener) {
        if (userId != null || place != null || listener != null || username != null || phone != null || status != null) {
            // Worker-thread task posting to saveOrUpdateAddress, the action setAddPlace also uses.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    // Four address pairs come first; id, uid, status and the optional token
                    // follow.
                    paramsList.add(new BasicNameValuePair("customerId", userId));
                    paramsList.add(new BasicNameValuePair("address", place));
                    paramsList.add(new BasicNameValuePair("number", phone));
                    paramsList.add(new BasicNameValuePair("addressee", username));
                    // Only type 1 adds the id pair. For example, type 1 with a stored token sends
                    // eight pairs (customerId, address, number, addressee, id, uid, status,
                    // token), while type 0 without a token sends six.
                    if (type == 1) {
                        paramsList.add(new BasicNameValuePair("id", id));
                    }
                    // Here uid precedes status and the token is appended last, the reverse of the
                    // other AsyncTask methods, where the token comes before uid.
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    paramsList.add(new BasicNameValuePair("status", status));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/saveOrUpdateAddress.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        // As elsewhere, a non-empty body is forwarded raw; whether the save or
                        // update succeeded is left to the caller.
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }
    }

    //删除收货地址
    //访问方式 ：POST
    //请求参数 ：customerId&addressId
    @Override
    public void setDeletePlace(String customerId, String addressId, final CallbackListener listener) {

        // Relative path posted through AsyncHttpClientUtils, like the address list.
        String url = "order/deleteAddress.json";
        final RequestParams params = new RequestParams();
        // Both ids go as form strings; no token or uid pair is added.
        params.put("customerId", customerId);
        params.put("addressId", addressId);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG, "setDeletePlace "
                                + "onFailure "
                                + " statusCode = " + statusCode
                                + " params = " + params
                                + " errorResponse = " + errorResponse
                );

                // Transport or HTTP failures map to the network-error message; the error body is
                // only logged.
                listener.onError("网络连接异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode,headers,response);
                Log.i(TAG, "setDeletePlace "
                                + "onSuccess "
                                + " statusCode = " + statusCode
                                + " params = " + params
                                + " response = " + response
                );

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (response == null) {
                    listener.onError("网络连接异常");
                } else {

                    // A missing respStatus is reported as a deletion failure without attempting to
                    // parse it.
                    if (!response.has("respStatus")) {
                        listener.onError("地址删除失败");
                    } else {
                        try {
                            JSONObject jsonCode = response.getJSONObject("respStatus");
                            if (jsonCode != null && jsonCode.has("code")) {
                                int code = jsonCode.getInt("code");
                                switch (code) {
                                    case 100:
                                        // Code 100 alone is not enough: the body must also carry
                                        // "result" equal to 1. If "result" is missing or not
                                        // numeric, getInt throws and the catch reports a deletion
                                        // failure.
                                        int result = response.getInt("result");
                                        if(result == 1) {
                                            // The listener receives the integer 1, not the
                                            // response object.
                                            listener.onCallback(result);
                                        }else{
                                            listener.onError("地址删除失败");
                                        }
                                        break;
                                    default:
                                        listener.onError("地址删除失败");
                                        break;
                                }
                            }else{
                                listener.onError("地址删除失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors are turned into the deletion-failure message, so the
                            // listener hears back on this branch too.
                            listener.onError("地址删除失败");
                        }
                    }
                }
            }
        });
    }

    //    功能描述：修改支持宝账号
//    访问方式 ：POST
//    请求参数 ：id、aliPay
    @Override
    public void setModifyAliPay(final String userId, final String aliPay, final CallbackListener listener) {
        if (userId != null || aliPay != null || listener != null) {
            // Worker-thread task like the profile updates, but it posts to the getAndAddAliPay
            // action instead of setTingUserInfo.
            new AsyncTask<String, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(String... arg0) {
                    List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                    paramsList.add(new BasicNameValuePair("id", userId));
                    // The account string is sent as given; with the token and uid this request
                    // carries four pairs, or three without a token.
                    paramsList.add(new BasicNameValuePair("aliPay", aliPay));
                    if (LoginInfoManage.getInstance().getUserInfo() != null && LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
                        String token = LoginInfoManage.getInstance().getUserInfo().get("token").toString();
                        paramsList.add(new BasicNameValuePair("token", token));
                    }
                    paramsList.add(new BasicNameValuePair("uid", uid));
                    JSONObject result = HttpClientDS.post(paramsList, "http://www.server.example:8080/xmen-server/android/getAndAddAliPay.action");
                    return result;
                }

                @Override
                protected void onPostExecute(JSONObject result) {

                    // Token expiry is checked before the emptiness test, as in the other AsyncTask
                    // handlers.
                    if (LoginInfoManage.getInstance().isTokenError(result)) {
                        listener.onError("请重新登录");
                    } else {
                        // A non-empty body goes to the listener unchanged.
                        if (result != null && result.length() > 0 && listener != null) {
                            listener.onCallback(result);
                        } else {
                            listener.onError("网络连接异常");
                        }
                    }
                }
            }.execute();
        }
    }

    //    参数：
//    params：customerId、content
//    json返回字段：
//    respStatus、result
    @Override
    public void feedBack(String content, String customerId, final CallbackListener listener) {

        // Relative path posted through AsyncHttpClientUtils; only customerId and content are sent,
        // with no token or uid.
        String url = "manager/feedBack.json";
        final RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("content", content);

        AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.i(TAG, "feedBack "
                        + "onFailure "
                        + "statusCode = " + statusCode
                        + " params = " + params
                        + " errorResponse = " + errorResponse);
                // Failures are reported with the network-error message; the error body only goes
                // to the log.
                listener.onError("网络连接异常");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.i(TAG, "feedBack "
                        + "onSuccess "
                        + "statusCode = " + statusCode
                        + " params = " + params
                        + " response = " + response
                );

                if (LoginInfoManage.getInstance().isTokenValid(response)) {
                    listener.onError("请重新登录");
                } else if (response == null) {
                    listener.onError("网络连接异常");
                } else {

                    // A missing respStatus yields the feedback-failure message.
                    if (!response.has("respStatus")) {
                        listener.onError("问题反馈失败");
                    } else {
                        try {
                            JSONObject jsonCode = response.getJSONObject("respStatus");
                            if (jsonCode != null && jsonCode.has("code")) {
                                int code = jsonCode.getInt("code");
                                switch (code) {
                                    case 100:
                                        // Code 100 must be paired with "result" equal to 1; any
                                        // other result value produces the feedback-failure
                                        // message.
                                        int result = response.getInt("result");
                                        if(result == 1) {
                                            // The listener receives the integer 1 rather than the
                                            // response.
                                            listener.onCallback(result);
                                        }else{
                                            listener.onError("问题反馈失败");
                                        }
                                        break;
                                    default:
                                        listener.onError("问题反馈失败");
                                        break;
                                }
                            }else{
                                listener.onError("问题反馈失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On this branch the exception is only printed and logged; the
                            // listener receives neither onCallback nor onError, unlike in
                            // getModifyPlace and setDeletePlace.
                            Log.e(TAG, "feedBack JSONException code = " + e);
                        }
                    }
                }
            }
        });

    }

    //    参数（data）：
//    userId、address-地址、status-状态、addressee-收件人、telephone-收件人电话、provinceId-省份Id、cityId市级Id、countyId县级Id、streetId街道Id、postCode邮政编码
//    json返回字段：
//    respStatus
    @Override
    public void addAddress(final String userId, final String address, final String status, final String addressee, final String telephone, final int provinceId, final int cityId, final int countyId, final int streetId, final String postCode, final CallbackListener listener) {

        // Relative path for creating an address; the whole record goes in one JSON-encoded form
        // field.
        String url = "order/createAddress.json";
        final RequestParams params = new RequestParams();

        // All fields are packed into this object and sent as a single string under the form key
        // "data", not as separate form pairs.
        JSONObject jsonObject = new JSONObject();

        try {
            // org.json's put with a null value removes the key, so a null userId, address, status,
            // addressee, telephone or postCode is left out of "data" rather than sent as null. Ids
            // go in as JSON numbers and status stays a string: provinceId 11 with status "1" gives
            // "provinceId":11,"status":"1".
            jsonObject.put("userId", userId);
            jsonObject.put("address", address);
            jsonObject.put("status", status);
            jsonObject.put("addressee", addressee);
            jsonObject.put("telephone", telephone);
            jsonObject.put("provinceId", provinceId);
            jsonObject.put("cityId", cityId);
            jsonObject.put("countyId", countyId);
            jsonObject.put("streetId", streetId);
            jsonObject.put("postCode", postCode);

            // The JSON is serialized before the request is posted, so later changes to jsonObject
            // would not affect what is sent.
            params.put("data", jsonObject.toString());
            AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "addAddress "
                            + "onFailure "
                            + "statusCode = " + statusCode
                            + " params = " + params
                            + " errorResponse = " + errorResponse
                    );
                    // Transport or HTTP failures map to the network-error message.
                    listener.onError("网络连接异常");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "addAddress "
                            + "onSuccess "
                            + "statusCode = " + statusCode
                            + " params = " + params
                            + " response = " + response
                    );

                    if (LoginInfoManage.getInstance().isTokenValid(response)) {
                        listener.onError("请重新登录");
                    } else if (response == null) {
                        listener.onError("网络连接异常");
                    } else {

                        // A missing respStatus is reported as a creation failure.
                        if (!response.has("respStatus")) {
                            listener.onError("地址创建失败");
                        } else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if (jsonCode != null && jsonCode.has("code")) {
                                    int code = jsonCode.getInt("code");
                                    switch (code) {
                                        case 100:
                                            // The listener receives the integer 100; the response
                                            // body, including any id the server returns, is not
                                            // passed on.
                                            listener.onCallback(code);
                                            break;
                                        default:
                                            listener.onError("地址创建失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("地址创建失败");
                                }
                            } catch (JSONException e) {
                                // This branch only logs, so the listener is not called when
                                // respStatus cannot be parsed.
                                e.printStackTrace();
                                Log.e(TAG, "addAddress JSONException code = " + e);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON throws, no request is posted and the listener is never called.
            e.printStackTrace();
            Log.e(TAG, "addAddress JSONException " + e);
        }
    }

    //参数（data）：
    // userId、addressId-要修改的地址Id、address-地址、status-状态、addressee-收件人、telephone-收件人电话、
    // provinceId-省份Id、cityId市级Id、countyId县级Id、streetId街道Id、postCode邮政编码
    // json返回字段：respStatus; 100-成功
    @Override
    public void editAddress(String userId, String addressId, String address, String status, String addressee, String telephone, int provinceId, int cityId, int countyId, int streetId, String postCode, final CallbackListener listener) {

        // Relative path for editing an address; the payload shape matches addAddress plus an
        // addressId.
        String url = "order/editAddress.json";
        final RequestParams params = new RequestParams();

        // Same single "data" JSON field as addAddress, and null string values are dropped by put
        // in the same way.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // addressId is put as a string while the region ids are put as numbers: addressId "7"
            // with cityId 3 gives "addressId":"7","cityId":3.
            jsonObject.put("addressId", addressId);
            jsonObject.put("address", address);
            jsonObject.put("status", status);
            jsonObject.put("addressee", addressee);
            jsonObject.put("telephone", telephone);
            jsonObject.put("provinceId", provinceId);
            jsonObject.put("cityId", cityId);
            jsonObject.put("countyId", countyId);
            jsonObject.put("streetId", streetId);
            jsonObject.put("postCode", postCode);

            // Serialized once, before posting, as in addAddress.
            params.put("data", jsonObject.toString());
            AsyncHttpClientUtils.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "editAddress "
                            + "onFailure "
                            + "statusCode = " + statusCode
                            + " params = " + params
                            + " errorResponse = " + errorResponse
                    );
                    // Transport or HTTP failures map to the network-error message.
                    listener.onError("网络连接异常");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "editAddress "
                            + "onFailure "
                            + "statusCode = " + statusCode
                            + " params = " + params
                            + " response = " + response
                    );

                    if (LoginInfoManage.getInstance().isTokenValid(response)) {
                        listener.onError("请重新登录");
                    } else if (response == null) {
                        listener.onError("网络连接异常");
                    } else {

                        // A missing respStatus is reported as an edit failure.
                        if (!response.has("respStatus")) {
                            listener.onError("地址编辑失败");
                        } else {
                            try {
                                JSONObject jsonCode = response.getJSONObject("respStatus");
                                if (jsonCode != null && jsonCode.has("code")) {
                                    int code = jsonCode.getInt("code");
                                    switch (code) {
                                        case 100:
                                            // The listener receives the integer 100, not the
                                            // response body.
                                            listener.onCallback(code);
                                            break;
                                        default:
                                            listener.onError("地址编辑失败");
                                            break;
                                    }
                                } else {
                                    listener.onError("地址编辑失败");
                                }
                            } catch (JSONException e) {
                                // A respStatus that cannot be parsed is only logged; no listener
                                // callback follows.
                                e.printStackTrace();
                                Log.e(TAG, "addAddress JSONException code = " + e);
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            // A failure while building the JSON means no request is posted and the listener is not
            // notified.
            e.printStackTrace();
            Log.e(TAG, "editAddress JSONException" + e);
        }
    }
}
