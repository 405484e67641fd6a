/*
 * getMessage starts an AsyncTask that issues a GET through HttpClientDS. It passes a non-empty
 * JSON reply, or a network-error message, to the listener.
 */
package com.elsadex.xmen.model.service.impl;

import android.os.AsyncTask;

import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.HttpClientDS;
import com.elsadex.xmen.model.service.IMessageService;

import java.util.List;

import org.json.JSONObject;

public class MessageService implements IMessageService {

	@Override
	public boolean setMessage(List<Object> list) {
		//TODO 此处需要改成真实的网络请求，要考虑loading

		return false;
	}

	@Override
	public JSONObject getMessage(int id,final CallbackListener listener) {
		AsyncTask<String, Void, JSONObject> task = new AsyncTask<String, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(String... arg0) {
				
				String url = "";
				 JSONObject object = HttpClientDS.get(url);
				return object;
        		
			}

			protected void onPostExecute(JSONObject result) {
				if(result!=null&&result.length()>0){
							
					listener.onCallback(result);
				}
				else{
					listener.onError("网络连接异常");
				}

			}
		};
		task.execute();
		// This returns null at once; the reply reaches the caller only through the listener after
		// the task finishes.
		return null;
	}

}
