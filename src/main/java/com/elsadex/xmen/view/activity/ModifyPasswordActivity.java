/*
 * Changes the signed-in user's password, then logs in again with the new one so the cached session
 * and the background service use it. The save handler checks the three fields in order and sends
 * the user id and MD5 hashes of the old and new passwords through the publish service. On success
 * it logs in with the device position, the cached mobile number and the hashed new password. A
 * successful login saves the credentials and status through LoginAutoUtil, replaces the cached
 * user info and starts LocalService with either the Constants.WX_LOGIN_ID value or the mobile
 * number and password. setModify runs the same sequence through the information service, guarded
 * by isLoading.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends MyActivity {
	/**
	 * Read and written only in setModify, where it keeps a second request from starting until one
	 * of the callbacks clears it.
	 */
	private boolean isLoading = false;
	/**旧密码*/
	private EditText oldPasswordEt;
	/**新密码*/
	private EditText newPasswordEt;
	/**重复新密码*/
	private EditText repeatNewPasswordEt;
	/**旧密码*/
	private String oldPassword;
	/**新密码*/
	private String newPassword;
	/**重复密码*/
	private String repeatNewPassword;
	/**类标示*/
	private final String TAG="ModifyPasswordActivity";
	/**用户id*/
	private int userId;
	/**取消按钮布局*/
	private RelativeLayout modifyPasswordBackRl;
	/**确定按钮布局*/
	private RelativeLayout modifyPasswordSaveRl;
	private LinearLayout linearBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under key 6032; onDestroy must pass the same key when it unregisters.
		ViewManager.getInstance().addActivity(6032, this);
		setContentView(R.layout.modify_password);
		init();
	}

	/**
	 *初始化控件
	 */
	private void init() {
		modifyPasswordBackRl = (RelativeLayout) findViewById(R.id.modifyPasswordBackRl);
		linearBack = (LinearLayout) findViewById(R.id.login_back);
		modifyPasswordBackRl.setVisibility(View.GONE);
		linearBack.setVisibility(View.VISIBLE);
		modifyPasswordSaveRl = (RelativeLayout) findViewById(R.id.modifyPasswordSaveRl);
		oldPasswordEt = (EditText) findViewById(R.id.oldPassword);
		newPasswordEt = (EditText) findViewById(R.id.newPassword);
		repeatNewPasswordEt = (EditText) findViewById(R.id.repeatNewPassword);

		if (LoginInfoManage.getInstance().getUserInfo() != null) {
			// Remains 0 without cached user info; otherwise the string form of the "id" entry must
			// parse as an int.
			userId = Integer.parseInt("" + LoginInfoManage.getInstance().getUserInfo().get("id"));
		}

		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		modifyPasswordSaveRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldPassword = oldPasswordEt.getText().toString();
				newPassword = newPasswordEt.getText().toString();
				repeatNewPassword = repeatNewPasswordEt.getText().toString();
				// The checks run in a fixed order and stop at the first failure: empty old
				// password, empty new, empty repeat, new shorter than six, then mismatch. Each tap
				// shows at most one toast.
				if((oldPassword==null||"".equals(oldPassword))||(oldPassword.length()==0)){
					String old=getResources().getString(R.string.oldPassword_not_empty);
					Toast.makeText(getApplicationContext(),old,Toast.LENGTH_LONG).show();
				}else
				if((newPassword==null||"".equals(newPassword))||(newPassword.length()==0)){
					String newpass=getResources().getString(R.string.newPassword_not_empty);
					Toast.makeText(getApplicationContext(),newpass,Toast.LENGTH_LONG).show();
				}else
				if((repeatNewPassword==null||"".equals(repeatNewPassword))||(repeatNewPassword.length()==0)){
					String repass=getResources().getString(R.string.rep_password_not_empty);
					Toast.makeText(getApplicationContext(),repass,Toast.LENGTH_LONG).show();
				}else{
					// Only the new password's length is checked: "abc12" (5 chars) is rejected and
					// "abc123" (6) passes; the old password has no length rule.
					if(newPassword.length()<6){
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.password_length_low_six),Toast.LENGTH_LONG).show();
					}else{
						// The two strings must match exactly, case included; "abc123" against
						// "Abc123" shows the not_same toast.
						if(newPassword.equals(repeatNewPassword.toString())&&newPassword.length()==repeatNewPassword.length()){//新密码跟确定密码一致的时候
							JSONObject jsonObject = new JSONObject();
							try{
								jsonObject.put("id",userId);
								// Both passwords go out as MD5Util.encode hashes, not as typed
								// text.
								jsonObject.put("newPassword", MD5Util.encode(newPassword));
								jsonObject.put("oldPassword",MD5Util.encode(oldPassword));
								setUserInfo(jsonObject);
							}catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, "init JSONException" + e);
							}
						}else{
							String notSame=getResources().getString(R.string.not_same);
							Toast.makeText(getApplicationContext(),notSame,Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo(JSONObject jsonObject){
		// The dialog started here is stopped as soon as the publish service answers, before the
		// follow-up login starts.
		ProgressDialogManager.getInstance().startProgressDialog(this,"");

		XMenModel.getInstance().getPublishService().setUserInfo(jsonObject, new CallbackListener() {
			@Override
			public void onError(String error) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				Toast.makeText(ModifyPasswordActivity.this, error, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onCallback(Object result) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				// The re-login reuses the cached mobile number, so user info must still be cached
				// when this callback runs.
				GetUserLocation userLocation = new GetUserLocation(ModifyPasswordActivity.this);
				String userLocations = userLocation.getPosition();
				String mobile = (String) LoginInfoManage.getInstance().getUserInfo().get("mobile");
				// The new password is hashed with the same MD5Util.encode used in the update
				// request.
				XMenModel.getInstance().getLoginService().login(userLocations, mobile, MD5Util.encode(newPassword), new CallbackListener() {
					@Override
					public void onError(String error) {
						// A failed re-login only stops the dialog; the activity stays open and no
						// credentials are saved.
						ProgressDialogManager.getInstance().stopProgressDialog();
					}

					@Override
					public void onCallback(Object result) {
						JSONObject jsonObject = (JSONObject)result;
						try {
							if (jsonObject != null) {
								if (jsonObject.has("respStatus")) {
									JSONObject respStatus = jsonObject.getJSONObject("respStatus");
									// Only respStatus.code 100 counts as success. Any other code,
									// or a missing respStatus, skips all saving, but finish()
									// below still runs.
									if (respStatus.getInt("code") == 100) {
										ProgressDialogManager.getInstance().stopProgressDialog();
										Map<String, String> user = new HashMap<>();
										user.put("name", (String) LoginInfoManage.getInstance().getUserInfo().get("mobile"));
										// Saves the mobile number with the new password as typed
										// (not hashed) under the "user" key through LoginAutoUtil.
										user.put("password", newPassword);
										LoginAutoUtil.getInstance().saveUser(ModifyPasswordActivity.this, "user", user);
										//存储用户信息
										Map<String, Object> map = JSONToMap.getJsonToMap().getMap((JSONObject) jsonObject.get("accountInfoDTO"));
										LoginInfoManage.getInstance().setUserInfo(map);
										//存储用户状态
										Map<String, Integer> userStatus = new HashMap<>();
										userStatus.put("status", 0);
										LoginAutoUtil.getInstance().saveStatus(ModifyPasswordActivity.this, "status", userStatus);
										ProgressDialogManager.getInstance().stopProgressDialog();
										String loginId = null;
										Intent intentService = new Intent(ModifyPasswordActivity.this,LocalService.class);
										if(map!=null){
											// Takes the WX_LOGIN_ID branch when that entry is
											// non-null and is neither "" nor the text "null".
											// Otherwise the service gets the mobile number and the
											// new plain password.
											if(map.get(Constants.WX_LOGIN_ID)!=null
													&&!map.get(Constants.WX_LOGIN_ID).equals("")
													&&!map.get(Constants.WX_LOGIN_ID).equals(null)
													&&!map.get(Constants.WX_LOGIN_ID).equals("null")){
												String wxLoginId = map.get(Constants.WX_LOGIN_ID).toString();
												intentService.putExtra(Constants.WX_LOGIN_ID,wxLoginId);
											}else{
												loginId = map.get("id").toString();
												String userName = map.get("mobile").toString();
												intentService.putExtra("userName",userName);
												intentService.putExtra("password",newPassword);
											}
										}
										// loginId is set only in the else branch, so with a
										// WX_LOGIN_ID, or with a null map, the "userId" extra is
										// null.
										intentService.putExtra("userId",loginId);
										ModifyPasswordActivity.this.startService(intentService);
									}
								}
							}
						}catch (Exception e){
							Log.e(TAG,"Exception setInformationService:"+e);
							e.printStackTrace();
						}
						// Runs after every successful login callback, whatever the response code
						// and even after an exception, so the screen closes once the server
						// answers.
						finish();
					}
				});
			}
		});
	}
	/**
	 * 设置密码
	 * @param oldPassword
	 * @param newPassword
	 */
	public void setModify(String oldPassword, final String newPassword) {
		// Later calls return at once while isLoading is true, until onError or onCallback clears
		// it.
		if(!isLoading){
			isLoading=true;
			ProgressDialogManager.getInstance().startProgressDialog(this,"");
			// userId is sent as its decimal string (42 becomes "42"); the passwords are passed on
			// as given, so any hashing is up to the caller.
			XMenModel.getInstance().setInformationService().setModifyPassword(userId+"", oldPassword, newPassword, new CallbackListener() {
				@Override
				public void onError(String error) {
					ProgressDialogManager.getInstance().stopProgressDialog();
					isLoading=false;
				Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCallback(Object result) {
					// Cleared before the result is inspected, so a rejected or failed change can
					// be retried.
					isLoading=false;
					try {
						// A setTingResult of 0 means the change was accepted and starts a
						// re-login, 1 shows the old_error toast, and any other value has no
						// visible effect.
						if (((JSONObject) result).getInt("setTingResult") == 0){
							GetUserLocation userLocation = new GetUserLocation(ModifyPasswordActivity.this);
							String userLocations = userLocation.getPosition();
							String mobile = (String) LoginInfoManage.getInstance().getUserInfo().get("mobile");
							XMenModel.getInstance().getLoginService().login(userLocations, mobile, MD5Util.encode(newPassword), new CallbackListener() {
								@Override
								public void onError(String error) {
									ProgressDialogManager.getInstance().stopProgressDialog();
								}

								@Override
								public void onCallback(Object result) {
									JSONObject jsonObject = (JSONObject)result;
									try {
										// On this path a returnStatus of 0 or 2 counts as a
										// successful login, and the user data comes from the
										// "customer" object rather than accountInfoDTO.
										if(jsonObject.getInt("returnStatus") == 0 || jsonObject.getInt("returnStatus") == 2){
											ProgressDialogManager.getInstance().stopProgressDialog();
											Map<String, String> user = new HashMap<>();
											user.put("name", (String) LoginInfoManage.getInstance().getUserInfo().get("mobile"));
											user.put("password", newPassword);
											LoginAutoUtil.getInstance().saveUser(ModifyPasswordActivity.this, "user", user);
											//存储用户信息
											Map<String, Object> map = JSONToMap.getJsonToMap().getMap((JSONObject) jsonObject.get("customer"));
											LoginInfoManage.getInstance().setUserInfo(map);
											//存储用户状态
											Map<String, Integer> userStatus = new HashMap<>();
											userStatus.put("status", 0);
											LoginAutoUtil.getInstance().saveStatus(ModifyPasswordActivity.this, "status", userStatus);
											ProgressDialogManager.getInstance().stopProgressDialog();
											String loginId = null;
											Intent intentService = new Intent(ModifyPasswordActivity.this,LocalService.class);
											if(map!=null){
												if(map.get(Constants.WX_LOGIN_ID)!=null
														&&!map.get(Constants.WX_LOGIN_ID).equals("")
														&&!map.get(Constants.WX_LOGIN_ID).equals(null)
														&&!map.get(Constants.WX_LOGIN_ID).equals("null")){
													String wxLoginId = map.get(Constants.WX_LOGIN_ID).toString();
													intentService.putExtra(Constants.WX_LOGIN_ID,wxLoginId);
												}else{
													loginId = map.get("id").toString();
													String userName = map.get("mobile").toString();
													intentService.putExtra("userName",userName);
													intentService.putExtra("password",newPassword);
												}
											}
											intentService.putExtra("userId",loginId);
											ModifyPasswordActivity.this.startService(intentService);
										}
									}catch (Exception e){
										Log.e(TAG, "Exception setInformationService:" + e);
										e.printStackTrace();
									}
									// As in setUserInfo, the screen closes after the login answer
									// whatever returnStatus was.
									finish();
								}
							});
						}else if(((JSONObject)result).getInt("setTingResult") == 1){
							String oldError=getResources().getString(R.string.old_error);
							Toast.makeText(getApplicationContext(),oldError,Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception:setModify " + e);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters with the same 6032 key used in onCreate.
		ViewManager.getInstance().destoryActivity(6032, this);
		super.onDestroy();
	}

}
