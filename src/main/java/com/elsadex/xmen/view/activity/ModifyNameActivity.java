/*
 * Lets the signed-in user change their nickname. The save button checks the text, hides the
 * keyboard and sends the cached user id and new name as JSON through the publish service.
 * isLoading blocks repeat taps while a request is pending; it is cleared when the name is rejected
 * or the service reports an error. On success the returned username is written into the cached
 * login map, and the trimmed name goes back to the caller as the "name" extra with RESULT_OK
 * before the screen closes.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.UserInfoBean;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 *
 */
public class ModifyNameActivity extends MyActivity {
	/**
	 * Set when save is tapped and cleared when the name is rejected or the service reports an
	 * error, so only one request runs at a time.
	 */
	private boolean isLoading = false;
	/**昵称*/
	private EditText modifyName;
	/**取消按钮*/
	private RelativeLayout modifyNameBackRl;
	/**确定按钮*/
	private RelativeLayout modifyNameSaveRl;
	private LinearLayout linearBack;
	/**类标示*/
	private final String TAG="ModifyNameActivity";
	/**用户id*/
	private int userId;
	/**新昵称*/
	private String newUsername;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen under key 6031; onDestroy passes the same key to destoryActivity,
		// so the two numbers must stay in step.
		ViewManager.getInstance().addActivity(6031, this);
		setContentView(R.layout.modify_name);
		init();
	}

	private void init() {
		modifyNameBackRl = (RelativeLayout) findViewById(R.id.modifyNameBackRl);
		modifyNameSaveRl = (RelativeLayout) findViewById(R.id.modifyNameSaveRl);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		linearBack.setVisibility(View.VISIBLE);
		// The layout's own cancel area is hidden and the shared login_back area is shown instead;
		// tapping it just finishes the activity.
		modifyNameBackRl.setVisibility(View.GONE);
		modifyName = (EditText) findViewById(R.id.modifyName);

		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			// Stays 0 when no user info is cached; otherwise the string form of the "id" entry
			// must be a decimal int (42 or "42" gives 42), or parseInt throws.
			userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		}

		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		modifyNameSaveRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoading){
					isLoading=true;
					newUsername=modifyName.getText().toString();
					// Rejects empty and whitespace-only input: "   " trims to length 0 and shows
					// the names_not_empty toast, while " Bob " passes and is sent untrimmed.
					if((newUsername==null||"".equals(newUsername))||(newUsername.length()==0||newUsername.trim().length()==0)){
						String names=getResources().getString(R.string.names_not_empty);
						Toast.makeText(ModifyNameActivity.this,names,Toast.LENGTH_LONG).show();
						isLoading=false;
					}else{
						InputMethodManager manager = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
						// Hides the soft keyboard using the focused view's window token before the
						// progress dialog appears.
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						JSONObject jsonObject = new JSONObject();
						try{
							jsonObject.put("id",userId);
							jsonObject.put("username",newUsername);
							setUserInfo(jsonObject);
						}catch (JSONException e1) {
							e1.printStackTrace();
							Log.e(TAG, "init JSONException" + e1);
						}
					}
				}
			}
		});
	}
	/**
	 * 设置用户信息
	 * @param jsonObject
	 */
	private void setUserInfo(JSONObject jsonObject){
		ProgressDialogManager.getInstance().startProgressDialog(this,"");

		XMenModel.getInstance().getPublishService().setUserInfo(jsonObject, new CallbackListener() {
			@Override
			public void onError(String error) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				isLoading=false;
				Toast.makeText(ModifyNameActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCallback(Object result) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				// The service is expected to deliver a UserInfoBean here; any other type fails the
				// cast.
				UserInfoBean userInfoBean = (UserInfoBean) result;
				Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
				String userName = userInfoBean.getUsername();//昵称
				// Only the username entry of the cached map changes and the other fields are kept;
				// setUserInfo is called even when the map was null.
				if(map!=null)
					map.put("username",userName);
				LoginInfoManage.getInstance().setUserInfo(map);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller gets the trimmed text, so " Bob " comes back as "Bob" even though the
				// request carried the untrimmed value.
				bundle.putString("name", newUsername.trim());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(6031, this);
		super.onDestroy();
	}

}
