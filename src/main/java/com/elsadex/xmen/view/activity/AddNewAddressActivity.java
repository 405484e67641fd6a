/*
 * Shows a form for a new delivery address with the recipient's name and phone, and sends it to the
 * information service from XMenModel. The activity registers with ViewManager under 60331 on
 * create and removes that entry on destroy. init() binds the views, reads the user id from the
 * login info and installs three click handlers: back, a toggle row for the default-address
 * checkbox, and submit. Submit checks the fields in order and then calls setAddPlace. setAddPlace
 * guards against duplicate requests with isLoading and closes the screen with RESULT_OK when the
 * server reports success.
 */
package com.elsadex.xmen.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomToast;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.StringUtils;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import org.json.JSONObject;

/**
 * 添加地址activity
 * 
 *
 */
public class AddNewAddressActivity extends MyActivity {

	private EditText addNewAddressEt, addUsernameEt, addPhoneEt;// 地址输入框 姓名//
	private RelativeLayout addNewAddressRl, newAddressBackRl, asDefaultAddressRl;// 确定按钮
	// 默认地址
	private CheckBox asDefaultAddress;
	// 默认地址
	private String status;
	/**
	 * True while a save request is in flight. Both callbacks set it back to false so the next
	 * submit can go out.
	 */
	private boolean isLoading = false;
	private String address, username, phone;
	// 用户Id
	private int userId;
	// 日志标签
	protected static final String TAG = "AddNewAddressActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewManager.getInstance().addActivity(60331, this);
		setContentView(R.layout.add_new_address);
		init();
	}

	private void init() {
		addNewAddressEt = (EditText) findViewById(R.id.addNewAddressEt);
		// Multi-line text input lets the address wrap over several lines.
		addNewAddressEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		addNewAddressEt.setSingleLine(false);
		addUsernameEt = (EditText) findViewById(R.id.addUsernameEt);
		addPhoneEt = (EditText) findViewById(R.id.addPhoneEt);
		newAddressBackRl = (RelativeLayout) findViewById(R.id.newAddressBackRl);
		addNewAddressRl = (RelativeLayout) findViewById(R.id.addNewAddressRl);
		asDefaultAddress = (CheckBox) findViewById(R.id.asDefaultAddress);
		asDefaultAddressRl = (RelativeLayout) findViewById(R.id.asDefaultAddressRl);
		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			// The id is turned into text and then parsed, so a non-numeric value throws
			// NumberFormatException here during onCreate.
			userId = Integer.parseInt(LoginInfoManage.getInstance().getUserInfo().get("id") + "");
		}
		newAddressBackRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		asDefaultAddressRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row works as the checkbox's tap area. It flips the checked state, and the
				// branches below record status as "1" or "0" to match it.
				asDefaultAddress.setChecked(!asDefaultAddress.isChecked());
				if (asDefaultAddress.isChecked()) {
					status = "1";
					asDefaultAddress.setChecked(true);
				} else {
					status = "0";
					asDefaultAddress.setChecked(false);
				}
			}
		});
		addNewAddressRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收货地址
				address = addNewAddressEt.getText().toString();
				// 收货人姓名
				username = addUsernameEt.getText().toString();
				// 收货人电话
				phone = StringUtils.replaceBlank(addPhoneEt.getText().toString());
				// Checks run in the order address, name, phone, and only the first failure is
				// shown. Address and name must contain something besides whitespace, while phone
				// is only checked for length after replaceBlank.
				if (address == null || "".equals(address) || address.length() == 0 || address.trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "地址不能为空", Toast.LENGTH_LONG).show();
				} else if (username == null || "".equals(username) || username.length() == 0
						|| username.trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_LONG).show();
				} else if (phone == null || "".equals(phone) || phone.length() == 0) {
					Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_LONG).show();
				} else {
					// matches() needs the whole string to fit: 11 digits, starting with 1 and then
					// 3, 4, 5, 7, 8 or 9. For example, "13812345678" passes and "12812345678" fails.
					String telRegex = "[1][345789]\\d{9}";
					if (!phone.matches(telRegex)) {
						CustomToast.makeText(getApplicationContext(),
								getResources().getString(R.string.phoneNumber_not_identify), 3000).show();
					} else {
						// Status is read from the checkbox again here, so whatever the row handler
						// set is overwritten and the checkbox state is what gets sent.
						if (asDefaultAddress.isChecked()) {
							status = "1";
						} else {
							status = "0";
						}
						setAddPlace(phone, address, username, status);
					}
				}
			}
		});
	}

	/**
	 * 添加地址 手机号，地址，姓名，默认状态
	 * 
	 * @param phone
	 * @param address
	 * @param username
	 * @param status
	 */
	public void setAddPlace(String phone, String address, String username, String status) {
		if (!isLoading) {
			isLoading = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the window token of the focused view before the
			// request is sent.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			XMenModel.getInstance().setInformationService()
					.setAddPlace(userId + "", phone, address, username, status, new CallbackListener() {
						@Override
						public void onError(String error) {
							isLoading = false;
							Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCallback(Object content) {
							isLoading = false;
							try {
								JSONObject json = (JSONObject) content;
								// A result of 0 counts as success. Any other value leaves the form
								// open with no message, and a missing key or non-JSON content
								// lands in the catch and is only logged.
								int result = json.getInt("saveOrUpdaterResult");
								if (result == 0) {
									Intent intent = new Intent();
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							} catch (Exception e) {
								Log.e(TAG, "Exception: " + e);
							}

						}

					});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters under 60331, the same key used in onCreate, before the superclass teardown.
		ViewManager.getInstance().destoryActivity(60331, this);
		super.onDestroy();
	}

}
