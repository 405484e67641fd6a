/*
 * Asks the server to send a verification code to a phone number on a background AsyncTask and
 * hands the server's JSON object to a CallbackListener; register itself returns before the request
 * finishes.
 */
package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IRegisterService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterService implements IRegisterService {

    private Context context= LoginInfoManage.getInstance().getContext();

    private String uid= LoginInfoManage.getInstance().getUid(context);

    @Override
    public boolean register(final String phoneNumber, final String password, final CallbackListener listener) {
        new AsyncTask<String, Void, JSONObject>(){

            @Override
            protected JSONObject doInBackground(String... params) {
                String url= "http://www.api-host.example:8080/xmen-server/android/obtainVerifyCode.action";
                List<NameValuePair> pairs= new ArrayList<>();
                // Only the mobile number and the uid captured at construction are posted.
                pairs.add(new BasicNameValuePair("mobile",phoneNumber));
                pairs.add(new BasicNameValuePair("uid", uid));
                JSONObject jsonObject = HttpClientDS.post(pairs, url);
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Any non-empty object is passed on unchanged, so error codes inside it must be
                // checked by the caller. A null or empty object becomes the connection-error
                // message, and a null listener is skipped in both cases.
                if (result!=null&&result.length()>0 && listener!=null){
                    listener.onCallback(result);
                }else if (listener!=null){
                    listener.onError("网络连接异常");
                }
            }
        }.execute();
        // The request is still running at this point, so this value carries no result.
        return false;
    }
}
