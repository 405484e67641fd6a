/*
 * Shows a phone-number and password sign-in form, prefilled from the "user" shared preferences,
 * and signs in through the login service. The login tap validates the input, then sends the
 * location, the name and the MD5Util-encoded password. A response code of 100 saves the
 * credentials and status, stores the account info, starts LocalService and opens the next screen.
 * The isLoading flag blocks a second request while one is outstanding, and every early return and
 * the error callback clear it. When launched with "web" set to 1, the pid and post info pick the
 * screen opened after success.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomToast;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends MyActivity {

	private EditText etUserName, etPassword;
	private Button button;
	private LinearLayout phoneClear, passClear;
	private Intent intent;

	/**
	 * True while a login request is outstanding; the login branch of click does nothing while it
	 * is set.
	 */
	private boolean isLoading = false;

	private String userName;
	private String password;
	private Map<String, Object> initUser;
	private TextView textHide;

	private PostInfo postInfo;
	/**
	 * Stays null unless the launching extras carry "web" equal to 1; null sends a successful login
	 * to ShowPublishInfoActivity.
	 */
	private String pid = null;
	/**
	 * String form of the post's customer id, compared with the logged-in user's id to choose
	 * between the recommend and personal homepage screens.
	 */
	private String customerId;

	private CountThread countThread;
	protected static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under key 102; onDestroy removes it with the same key.
		ViewManager.getInstance().addActivity(102, this);
		setContentView(R.layout.signin);

		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		button = (Button) findViewById(R.id.btnLogin);

		phoneClear = (LinearLayout) findViewById(R.id.siginClearPhone);
		passClear = (LinearLayout) findViewById(R.id.siginClearPassword);
		textHide = (TextView) findViewById(R.id.tvRegister);
		textHide.setVisibility(View.GONE);

		// Empty-string defaults mean a first launch shows empty fields and hidden clear buttons.
		SharedPreferences sharedPreferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		String userName = sharedPreferences.getString("name", "");
		String password = sharedPreferences.getString("password", "");

		etUserName.setText(userName);
		etPassword.setText(password);
		
		// Sets the initial clear-button visibility to match the prefilled text; the TextChange
		// watchers keep it in sync after that.
		if (userName.length() == 0) {
			phoneClear.setVisibility(View.GONE);
		} else {
			phoneClear.setVisibility(View.VISIBLE);
		}

		if (password.length() == 0) {
			passClear.setVisibility(View.GONE);
		} else {
			passClear.setVisibility(View.VISIBLE);
		}

		// Type 0 drives the phone clear button and type 1 the password clear button.
		etUserName.addTextChangedListener(new TextChange(0));
		etPassword.addTextChangedListener(new TextChange(1));

		countThread = new CountThread();

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// getInt yields 0 when the key is absent, so only an explicit 1 turns on the
				// redirect.
				int web = bundle.getInt("web");
				if (web == 1) {
					pid = bundle.getString("pid");
					postInfo = (PostInfo) bundle.getSerializable("list");
					if (postInfo != null) {
						// Left null when no post info was passed, which later skips both redirect
						// screens.
						customerId = "" + postInfo.getCustomerId();
					}
				}
			}
		}
	}

	/**
	 * Dispatches taps by view id; a null view is ignored.
	 */
	public void click(View view) {
		if (view != null) {
			int id = view.getId();
			switch (id) {
			case R.id.login_back:
				// Blanks the saved credentials first if either field is empty, so the next launch
				// does not prefill them.
				clearPhoneAndPass();
				finish();
				break;
			case R.id.register:
				intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.codeInfo:
				intent = new Intent(this, RegisterActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.btnLogin:
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) LoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(button.getWindowToken(), 0);

				// Read before the isLoading check, so these fields hold the latest input even when
				// a request is already running.
				userName = etUserName.getText().toString();
				password = etPassword.getText().toString();

				// 如果Loading的标志位为false，表示没有在Loading，下面可以执行登录逻辑
				if (!isLoading) {
					isLoading = true;
					// 正则匹配电话号码，判断是否输入合法的手机号
					String telRegex = "\\d{7,20}";

					if (TextUtils.isEmpty(userName)
							|| TextUtils.isEmpty(password)) {
						// Each rejected input clears the flag before returning, so the user can
						// fix the field and tap again.
						isLoading = false;
						CustomToast
								.makeText(
										this,
										getResources()
												.getString(
														R.string.phoneNumer_password_not_empty),
										3000).show();
						return;
					} else if (!userName.matches(telRegex)) {
						isLoading = false;
						CustomToast.makeText(
								this,
								getResources().getString(
										R.string.phoneNumber_not_identify),
								3000).show();
						return;
					} else if (password == null || password.length() < 6) {
						isLoading = false;
						CustomToast.makeText(
								this,
								getResources().getString(
										R.string.password_length_low_six),
								3000).show();
						return;
					}
					ProgressDialogManager.getInstance().startProgressDialog(
							this, "");
					/***************************
					 * 获取用户的定位
					 ****************************/
					GetUserLocation locationGaoDe = new GetUserLocation(this);
					// The location string goes to the login service together with the encoded
					// password, not the raw one.
					String location = locationGaoDe.getPosition();
					XMenModel.getInstance().getLoginService()
							.login(location, userName, MD5Util.encode(password), new CallbackListener() {
								@Override
								public void onError(String error) {
									ProgressDialogManager.getInstance()
											.stopProgressDialog();
									isLoading = false;
									CustomToast.makeText(LoginActivity.this,
											error, 3000).show();
								}

								@Override
								public void onCallback(Object result) {
									ProgressDialogManager.getInstance()
											.stopProgressDialog();
									isLoading = false;
									JSONObject jsonObject = (JSONObject) result;
									try {
										// Success needs a respStatus object whose code is 100; any
										// other response shows the failure toast. A JSON error is
										// only logged, and the progress dialog has already been
										// stopped.
										if (jsonObject != null && jsonObject.has("respStatus") && jsonObject.getJSONObject("respStatus").getInt(
												"code") == 100) {
											// 登录成功：关闭登录流程的页面，再打开首页或链接的页面
											ViewManager.getInstance().destroryActiviy(300);
											MobclickAgent.onEvent(
													LoginActivity.this,
													Constants.UMENG_EVENT_MOBILE_LOGIN);
											// Uses the keys "name" and "password", the same keys
											// onCreate reads from the "user" preferences, so the
											// next launch is prefilled.
											Map<String, String> map = new HashMap<String, String>();
											map.put("name", userName);
											map.put("password", password);
											LoginAutoUtil
													.getInstance()
													.saveUser(LoginActivity.this, "user", map);
											Map<String, Integer> maps = new HashMap<String, Integer>();
											maps.put("status", 0);
											LoginAutoUtil.getInstance().saveStatus(LoginActivity.this, "status", maps);
											// Set back to true after success, so taps arriving
											// before finish() takes effect start no second login.
											isLoading = true;
											// 若获取到用户的登录信息，则更新登录状态
											initUser = JSONToMap.getJsonToMap().getMap(jsonObject.getJSONObject("accountInfoDTO"));
											System.out.println("用户的个人信息initUser=="+initUser);
											LoginInfoManage.getInstance().setUserInfo(initUser);
											String userId = initUser.get("id").toString();
											
											// LocalService receives the plain password and the
											// user id taken from the account info.
											Intent intent = new Intent(LoginActivity.this,LocalService.class);
											intent.putExtra("userName", userName);
											intent.putExtra("password", password);
											intent.putExtra("userId", userId);
											LoginActivity.this.startService(intent);
											
											Intent intentLogin = new Intent(LoginActivity.this,ShowPublishInfoActivity.class);
											// No pid means a normal login, which opens the
											// publish-info screen.
											if (pid == null || pid.equals(null)) {
												startActivity(intentLogin);
											} else {
												// When either id is null, no next screen starts, but
												// finish() still closes this one.
												if (userId != null && customerId != null) {
													// A post owned by someone else leads to
													// RecommendActivity, and the user's own post leads
													// to PersonalHomepagerActivity. Both get tag 5, the
													// pid and the post info.
													if (!customerId.equals(userId)) {
														Intent intentRecomnd = new Intent(LoginActivity.this,RecommendActivity.class);
														Bundle bundleLogin = new Bundle();
														bundleLogin.putInt("tag", 5);
														bundleLogin.putString("pid", pid);
														bundleLogin.putSerializable("list", postInfo);
														intentRecomnd.putExtras(bundleLogin);
														startActivity(intentRecomnd);
													} else {
														Intent intentPerson = new Intent(LoginActivity.this, PersonalHomepagerActivity.class);
														Bundle bundlePerson = new Bundle();
														bundlePerson.putInt("tag", 5);
														bundlePerson.putString("pid", pid);
														bundlePerson.putSerializable("list", postInfo);
														intentPerson.putExtras(bundlePerson);
														startActivity(intentPerson);
													}
												}
											}
											finish();
										} else {
											// Duration 0 is Toast.LENGTH_SHORT.
											Toast.makeText(LoginActivity.this, "登录失败",0).show();
										}
									} catch (Exception e) {
										Log.e(TAG, e.toString());
										e.printStackTrace();
									}
								}
							});
				}
				break;

			case R.id.siginClearPhone:
				// Emptying the field fires the watcher, which hides this clear button.
				etUserName.setText("");
				etUserName.requestFocus();
				break;
			case R.id.siginClearPassword:
				etPassword.setText("");
				etPassword.requestFocus();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建监听EditText文本变化的TextWatcher
	 */
	private final class TextChange implements TextWatcher {

		/**
		 * 0 for the phone field, 1 for the password field, as set in onCreate.
		 */
		private int type;

		public TextChange(int type) {
			this.type = type;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		/*
		 * 在EditText的文本变化前调用，CharSequence
		 * s表示编辑框中的内容，int start表示起始位置，int count表示要删除的数，int after表示要添加的字符数
		 * 
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
		 * int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (type == 0) {
				// Computes the length the text will have after the edit. Deleting both characters
				// of "12" gives 2 - 2 + 0 = 0 and hides the button; typing into an empty field
				// gives 0 - 0 + 1 = 1 and shows it.
				if (s.length() - count + after == 0) {
					phoneClear.setVisibility(View.GONE);
				} else {
					phoneClear.setVisibility(View.VISIBLE);
				}

			}
			if (type == 1) {
				if (s.length() - count + after == 0) {
					passClear.setVisibility(View.GONE);
				} else {
					passClear.setVisibility(View.VISIBLE);
				}
			}

		}

		/*onTextChanged方法在CharSequence s 文本变化后调用，int start表示起始位置，int before
		 * 表示删除的字符数，int count表示新添加的字符数。
		 * 
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
		 * int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	@Override
	protected void onDestroy() {
		// Same key 102 used when the activity was registered in onCreate.
		ViewManager.getInstance().destoryActivity(102, this);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) LoginActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A touch on the activity outside the fields hides the keyboard, using the phone field's
		// window token.
		imm.hideSoftInputFromWindow(etUserName.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back, like the back view, blanks the saved credentials when a field is empty.
		clearPhoneAndPass();
		super.onBackPressed();
	}

	/**
	 * Overwrites the saved name and password with empty strings when either field is empty, and
	 * leaves them unchanged when both are filled. It also replaces the userName and password
	 * fields with the current text.
	 */
	private void clearPhoneAndPass() {
		userName = etUserName.getText().toString();
		password = etPassword.getText().toString();
		if (userName == null || userName.length() == 0 || password == null
				|| password.length() == 0) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", "");
			map.put("password", "");
			LoginAutoUtil.getInstance().saveUser(this, "user", map);
		}
	}

	// 获取购物车的个数
	private void shoppingCart() {
		// initUser is only set by a successful login, so this needs one to have happened first.
		String userId = "" + initUser.get("id");
		XMenModel.getInstance().getCommentService()
				.getShoppingCartCount(userId, new CallbackListener() {

					@Override
					public void onError(String error) {
						Toast.makeText(LoginActivity.this, error, 0).show();
					}

					@Override
					public void onCallback(Object result) {
						// The result is expected to be the count as a String, stored in
						// LoginInfoManage.
						String count = (String) result;
						LoginInfoManage.getInstance().setCount(count);
					}
				});
	}

	/**
	 * Runs the shopping-cart count request from its own thread's run method.
	 */
	private final class CountThread extends Thread {
		@Override
		public void run() {
			shoppingCart();
			super.run();
		}
	}

}
