/*
 * Lets the signed-in user edit a payment account, prefilled from the "pay" extra, and sends it
 * only when it matches one of two accepted formats. The save click checks the text, then
 * setModifyAliPay hides the keyboard and sends it with the user id through the model's service. On
 * a zero result the stored user info and the caller's result both get the new value before the
 * screen closes. The activity registers with ViewManager under 7031 in onCreate and removes itself
 * under the same key in onDestroy.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifayAliPayActivity extends MyActivity {

	private RelativeLayout modifyPayBackRl, modifyPaySaveRl;
	private EditText modifyPay;
	private int userId;
	private String newAliPay;
	private LinearLayout linearBack;
	/**
	 * Set true when a request is sent and cleared in both callbacks, so further taps on save do
	 * nothing until a reply or error arrives.
	 */
	private boolean isLoading = false;
	private final String TAG = "ModifayAliPayActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under the same key that onDestroy passes to destoryActivity, so the two must
		// stay in step.
		ViewManager.getInstance().addActivity(7031, this); 
		setContentView(R.layout.modify_alipay);
		init();
	}


	private void init() {
		Intent intent = getIntent();
		String pay = intent.getExtras().getString("pay");
		modifyPayBackRl = (RelativeLayout) findViewById(R.id.modifyPayBackRl);
		modifyPayBackRl.setVisibility(View.GONE);
		modifyPaySaveRl = (RelativeLayout) findViewById(R.id.modifyPaySaveRl);
		modifyPay = (EditText) findViewById(R.id.modifyPay);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		linearBack.setVisibility(View.VISIBLE);
		
		if(pay != null) modifyPay.setText(pay);
		
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			// userId stays 0 when no user info is stored; the "id" value is turned into a string
			// and parsed, so it must hold a decimal integer.
			userId = Integer.parseInt(LoginInfoManage.getInstance().getUserInfo().get("id") + "");
		}
		
		linearBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		modifyPaySaveRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				newAliPay = modifyPay.getText().toString();
				// Text made only of spaces counts as empty and shows the not-empty message.
				if (newAliPay == null || "".equals(newAliPay) || newAliPay.length() == 0 || newAliPay.trim().length() == 0) {
					String aliPay = getResources().getString(R.string.alipay_not_empty);
					Toast.makeText(getApplicationContext(), aliPay, Toast.LENGTH_SHORT).show();
				}else {
					String telRegex1 = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
					String telRegex = "^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
					// The pattern named telRegex contains an @ and is tested on the lowercased
					// text, so upper-case input passes and is sent lowercased; telRegex1 is tested
					// on the text as typed and needs exactly 11 digits, 3 for the prefix plus 8.
					if (newAliPay.toLowerCase().matches(telRegex)) {//邮箱
						setModifyAliPay(newAliPay.toLowerCase());
					}else if (newAliPay.matches(telRegex1)) {//手机号
						setModifyAliPay(newAliPay);
					}else {
						String regex = getResources().getString(R.string.regex);
						Toast.makeText(getApplicationContext(), regex, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	
	public void setModifyAliPay(final String newAliPay) {
		if (!isLoading) {
			isLoading=true;
			InputMethodManager imm = (InputMethodManager) getSystemService(MyActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			XMenModel.getInstance().setInformationService().setModifyAliPay(userId+"", newAliPay,new CallbackListener() {
				
				@Override
				public void onError(String s) {
					isLoading=false;
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onCallback(Object json) {
					try {
						isLoading=false;
						List<Map<String, Object>> listLogin = new ArrayList<Map<String, Object>>();
						// The reply must be a JSONObject whose "listMapAliPay" array holds at
						// least one map with an Integer "result"; anything else throws and is only
						// logged, leaving the screen open.
						JSONArray jsonArray = ((JSONObject) json).getJSONArray("listMapAliPay");//得到返回的json
						listLogin = JSONToMap.getJsonToMap().getList(jsonArray);
						int rel = (Integer) listLogin.get(0).get("result");
						// Only result 0 counts as success; any other value clears the loading flag
						// but shows nothing and keeps the screen open.
						if(rel==0){
							Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
							// The shared user info map is changed and set back, so later reads of
							// "aliPay" see the new value.
							userInfo.put("aliPay", newAliPay);
							LoginInfoManage.getInstance().setUserInfo(userInfo);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The caller gets the new value under "alipay", a different key from
							// the "pay" extra it passed in.
							bundle.putString("alipay", newAliPay);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						
					} catch (Exception e) {
						Log.e(TAG, "Exception: "+e);
					}
				}
			});
		}
		
	}

	@Override
	protected void onDestroy() {
		ViewManager.getInstance().destoryActivity(7031, this);
		super.onDestroy();
	}
}
