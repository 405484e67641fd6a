package com.elsadex.xmen.model.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.service.IAddessBookService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 功能描述：通讯录接口实现 
 */
public class AddessBookService implements IAddessBookService{
	protected static final String TAG = "AddessBookService";
	Context context = LoginInfoManage.getInstance().getContext();
	private String uid = LoginInfoManage.getInstance().getUid(context);
	
	@Override
	public void sendAddessBook(final String mobile, final String location,
			final String localFriendList,final CallbackListener listener) {
		if(mobile == null || listener == null){
			return;
		}
		new AsyncTask<String, Void, JSONObject>() {
			protected JSONObject doInBackground(String... params) {
			
				List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
				paramsList.add(new BasicNameValuePair("localFriendList",
						localFriendList));// 本手机的通讯录信息
				paramsList.add(new BasicNameValuePair("mobile", mobile));// 本手机号
				paramsList.add(new BasicNameValuePair("location", location));// 本手机地理位置
				paramsList.add(new BasicNameValuePair("uid", uid));
				if (LoginInfoManage.getInstance().getUserInfo() != null) {
					if (LoginInfoManage.getInstance().getUserInfo().get("token") != null) {
						String token = LoginInfoManage.getInstance()
								.getUserInfo().get("token").toString();
						paramsList.add(new BasicNameValuePair("token", token));
					}
				}
				JSONObject result = HttpClientDS
						.post(paramsList,
								"http://www.chat-host.example:8080/xmen-server/android/obtainLocalFriend.action");
				return result;
			}
			protected void onPostExecute(JSONObject result) {
				if (LoginInfoManage.getInstance().isTokenError(result)) {
					listener.onError("请重新登录");
				} else if ((result != null) && (result.length() > 0)
						&& (listener != null)) {
					listener.onCallback(result);
				} else {
					listener.onError("网络连接异常");
				}
			}
		}.execute(new String[0]);
	}
}
