/*
 * Lets the user change the Alipay account, entered as a mobile number or an email address, and
 * saves it through the information service from XMenModel. onCreate registers the activity with
 * ViewManager under ALIPAY_ACTIVITY, binds the views and reads the user id from the stored login
 * info. Pressing save runs sendAlipay, which validates the input and sends one request at a time,
 * guarded by isLoading. On success it writes the new value into the login info map and returns it
 * to the caller in the result intent under "aliPay".
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

/**
 * 修改支付宝
 * 
 *
 */
public class AlipayActivity extends MyActivity {
	protected static final String TAG = "AlipayActivity";
	/** Activity常量 **/
	private static int ALIPAY_ACTIVITY = 561;
	/** 支付宝 **/
	private EditText alipay;
	/** 完成 **/
	private TextView finishText;
	/** 标题 **/
	private TextView title;
	/** 返回 **/
	private RelativeLayout backRelative;
	/** 保存 **/
	private RelativeLayout finishRelative;
	
	/**
	 * Taken from the "id" entry of the login info. It stays null when no user info is stored, and
	 * the request then carries the text "null".
	 */
	private String userId;
	/**
	 * Set while a save request is pending, so further save taps send nothing until a callback
	 * resets it.
	 */
	private boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(ALIPAY_ACTIVITY, this);
		setContentView(R.layout.modify_alipay);
		initCrotrol();
		setData();
	}
	
	/**
	 * 控件处理
	 */
	private void initCrotrol() {
		backRelative = (RelativeLayout) findViewById(R.id.modifyPayBackRl);
		finishRelative = (RelativeLayout) findViewById(R.id.modifyPaySaveRl);
		title = (TextView) findViewById(R.id.modifyPayTitle);
		alipay = (EditText) findViewById(R.id.modifyPay);
		finishText = (TextView) findViewById(R.id.modifyPaySave);
		// Both layouts share one listener class that dispatches on the view id.
		backRelative.setOnClickListener(new OnClickCrotrol());
		finishRelative.setOnClickListener(new OnClickCrotrol());
	}
	
	/**
	 * 设置数据
	 */
	private void setData() {
		title.setText(R.string.edit_number);
		finishText.setText(R.string.finish);
		alipay.setHint(R.string.input_number);
		Map<String,Object> map = LoginInfoManage.getInstance().getUserInfo();
		if (map != null) {
            userId = "" + map.get("id");
        }
	}
	
	/**
	 * 发送支付宝信息
	 */
	private void sendAlipay() {
		final String number = alipay.getText().toString();
		// Blank or whitespace-only input is rejected before any format check.
		if (number == null || number.length() == 0 || number.trim().length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.input_number), Toast.LENGTH_SHORT).show();
		} else {
			// The phone form is 11 digits starting 13x, 15x or 18x. After 15, the class allows any
			// digit but 4. For example, "15912345678" passes and "15412345678" fails. The email
			// pattern is matched against the lowercased input, so an address with capitals passes.
			String regex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
			String regexEmail = "^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+.){1,63}[a-z0-9]+$";
			if (number.matches(regex) || number.toLowerCase().matches(regexEmail)) {
				if (!isLoading) {
					isLoading = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard using the focused view's window token.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS); //隐藏输入法
					XMenModel.getInstance().setInformationService().setModifyAliPay(userId + "", number, new CallbackListener() {

								@Override
								public void onError(String error) {
									isLoading = false;
									// The error text from the service is shown as it is.
									Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
								}

								@Override
								public void onCallback(Object content) {
									try {
										isLoading = false;
										List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
										JSONObject json = (JSONObject) content;
										// The response must hold a JSON array under
										// "listMapAliPay". JSONToMap turns it into a list of maps.
										JSONArray jsonArray = json.getJSONArray("listMapAliPay");
										list = JSONToMap.getJsonToMap().getList(jsonArray);
										// The first entry's "result" must be an Integer. An empty
										// list or any other type throws, and that is caught and
										// reported as a failed save.
										int rel = (Integer) list.get(0).get("result");
										// On a result of 0, the cached login info gets the new
										// "aliPay" value before the number is handed back through
										// the result intent and the screen closes. Any other
										// result leaves the screen open with no message.
										if (rel == 0) {
											Map<String,Object> userMap = LoginInfoManage.getInstance().getUserInfo();
											userMap.put("aliPay", number);
											LoginInfoManage.getInstance().setUserInfo(userMap);
											Intent intent =  new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("aliPay", number);
											intent.putExtras(bundle);
											setResult(RESULT_CANCELED, intent);
											finish();
										}
									} catch(Exception e) {
										Log.e(TAG, "Exception: " + e);
										Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_LONG).show();
									}
								}

							});
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.alipay_format), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 控件监听器
	 * 
	 *
	 */
	private final class OnClickCrotrol implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v != null) {
				int id = v.getId();
				switch (id) {
					case R.id.modifyPayBackRl:
						finish();
						break;
					case R.id.modifyPaySaveRl:
						sendAlipay();
						break;
				}
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Removes the ViewManager entry made in onCreate before the superclass teardown.
		ViewManager.getInstance().destoryActivity(ALIPAY_ACTIVITY, this);
		super.onDestroy();
	}

}
