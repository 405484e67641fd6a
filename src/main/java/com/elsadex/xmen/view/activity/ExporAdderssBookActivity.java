package com.elsadex.xmen.view.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导出通讯录: sends the phone's contacts for the "mobile" extra, then closes. Each contact goes as
 * {"name": ..., "mobile": ...} in the JSON array localFriendList.
 */
public class ExporAdderssBookActivity extends MyActivity {

	private static final String TAG = "ExporAdderssBookActivity";

	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mobile = bundle.getString("mobile");
		}
		if (mobile == null) {
			finish();
			return;
		}
		ProgressDialogManager.getInstance().startProgressDialog(this, "");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return readContacts();
			}

			@Override
			protected void onPostExecute(String localFriendList) {
				sendAddessBook(localFriendList);
			}
		}.execute();
	}

	/**
	 * 读取手机通讯录, as a JSON array text.
	 */
	private String readContacts() {
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", cursor.getString(0) != null ? cursor.getString(0) : "");
				// Spaces and dashes are dropped from the number.
				jsonObject.put("mobile", number.replaceAll("[\\s-]", ""));
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception readContacts: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return jsonArray.toString();
	}

	private void sendAddessBook(String localFriendList) {
		String location = new GetUserLocation(getApplicationContext()).getPosition();
		XMenModel.getInstance().getAddessBookService().sendAddessBook(mobile, location, localFriendList,
				new CallbackListener() {
					@Override
					public void onError(String text) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						Toast.makeText(ExporAdderssBookActivity.this, text, Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onCallback(Object object) {
						ProgressDialogManager.getInstance().stopProgressDialog();
						finish();
					}
				});
	}
}
