/*
 * Runs the sign-up screen, where the user gets a code by SMS, submits it and sets a password, then
 * is registered, logged in and sent on. The SMSSDK library carries the phone steps: one handler
 * fills the country rule table from the supported-country list, and a second, built on the first
 * code request, chains the country-list event into the code request and the code-check event into
 * the server verify call and then login. The shared flag field both runs the 60-second resend
 * countdown and stops it when the flow ends or the screen closes. The intent extra "type" picks
 * the title, is passed to the verify service and decides which screen opens after a login
 * succeeds.
 */
package com.elsadex.xmen.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.analysis.MobclickAgent;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.Constants;
import com.elsadex.xmen.common.util.CallbackListener;
import com.elsadex.xmen.common.util.CustomToast;
import com.elsadex.xmen.common.util.GetUserLocation;
import com.elsadex.xmen.common.util.JSONToMap;
import com.elsadex.xmen.common.util.Log;
import com.elsadex.xmen.common.util.LoginAutoUtil;
import com.elsadex.xmen.common.util.LoginInfoManage;
import com.elsadex.xmen.common.util.MD5Util;
import com.elsadex.xmen.common.util.NetWorkHelper;
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends MyActivity {
	protected static final String TAG = "RegisterActivity";
	private Intent intent;
	/**
	 * button submits the form (its text is set from the page title); buttonCode requests an SMS
	 * code and shows the countdown.
	 */
	private Button button, buttonCode;
	/**
	 * Despite its name, registerPassword holds the SMS code typed into the middle field;
	 * registerPasswordAgain holds the password that is checked, hashed and sent.
	 */
	private String registerPhoneNum, registerPassword, registerPasswordAgain,
			sencond, time, currentCode, userId;
	private EditText etRegisterPhoneNum, etRegisterPassword,
			etRegisterPasswordAgain;
	private TextView btnLogin, back, autoLink, tvTitle;
	private LinearLayout phoneClear, passClear, passClearAgain;
	private List<Object> params;
	/**
	 * Read from the "type" intent extra with -1 as default; only the value 1 is tested, and every
	 * other value takes the else branches.
	 */
	private int type;
	/**
	 * handler is registered only while resumed and keeps the country rules current; eventHandler
	 * is created once by sendVerifyCode and drives the code and registration steps until onDestroy
	 * unregisters everything.
	 */
	private EventHandler eventHandler, handler;
	/**
	 * Account fields parsed from the login reply; shoppingCart and the service start read the "id"
	 * entry from it.
	 */
	Map<String, Object> initUser;

	private static final String DEFAULT_COUNTRY_ID = "42";
	/**
	 * Country id given to the country picker and updated from its result; currentCode is the
	 * calling code taken from the matching country array.
	 */
	private String currentId;
	private int CountryRequestCode = 1;
	/**
	 * Set when the picker was asked for before the rules arrived, so the country-list event
	 * reopens the picker once the rules are stored.
	 */
	private Boolean goingToCountrySelect = false;
	private TextView tvCountry;
	private LinearLayout chooseCountry;
	/**
	 * Maps zone code to its rule, as filled by onCountryListGot and passed to the country picker;
	 * it stays null until a list with usable entries arrives.
	 */
	private HashMap<String, String> countryRules;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SMSSDK.initSDK(this, Constants.SHARE_SMS_APPKEY,
				Constants.SHARE_SMS_APPSECRET);
		currentId = DEFAULT_COUNTRY_ID;
		// Registers this screen under a key that onDestroy uses again to remove it.
		ViewManager.getInstance().addActivity(
				104, this);
		setContentView(R.layout.signup);
		phoneClear = (LinearLayout) findViewById(R.id.siginClearPhone);
		passClear = (LinearLayout) findViewById(R.id.siginClearPassword);
		passClearAgain = (LinearLayout) findViewById(R.id.siginClearPasswordAgain);
		buttonCode = (Button) findViewById(R.id.register_code);
		// With type 1 the title and submit button take one label, and with any other value they
		// take the registration label.
		type = getIntent().getIntExtra("type", -1);
		btnLogin = (TextView) findViewById(R.id.tvRegister);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnLogin.setVisibility(View.GONE);
		button = (Button) findViewById(R.id.btnGetCode);
		if (type == 1) {
			tvTitle.setText(R.string.register_startActivity);
			button.setText(R.string.register_startActivity);
		} else {
			tvTitle.setText(R.string.register_title_registerActivity);
			button.setText(R.string.register_title_registerActivity);
		}
		back = (TextView) findViewById(R.id.tvCancel);
		back.setText(R.string.back);
		etRegisterPhoneNum = (EditText) findViewById(R.id.etRegisterPhoneNum);
		etRegisterPassword = (EditText) findViewById(R.id.tvRegisterPassword);
		etRegisterPasswordAgain = (EditText) findViewById(R.id.tvRegisterPasswordAgain);

		// 添加了一些链接
		autoLink = (TextView) findViewById(R.id.autoLink);
		String disclaimer = getResources().getString(
				R.string.disclaimer_regisgterActivity);
		String agreement = getResources().getString(
				R.string.doshar_agreement_registerActivity);
		String and = getResources().getString(R.string.and_registerActivity);
		int color = getResources().getColor(R.color.prices_colors);
		// Builds two colored links for the agreement and the disclaimer; LinkMovementMethod below
		// is needed so taps on them open the links.
		autoLink.setText(Html.fromHtml("<font color=" + color
				+ "><a href='http://www.appsite.example/terms.html'>" + agreement
				+ "</a></font>"
				+ and
				+ "<font color="
				+ color
				+ "><a href='http://www.appsite.example/disclaimer.html'>"
				+ disclaimer + "</a></font>"));

		autoLink.setMovementMethod(LinkMovementMethod.getInstance());

		time = getResources().getString(R.string.register_time);
		sencond = getResources().getString(R.string.register_second);
		// Sets the starting visibility of each clear button; afterwards the TextChanges watchers
		// keep it in step with the text.
		if (etRegisterPhoneNum.getText().toString().length() == 0) {
			phoneClear.setVisibility(View.GONE);
		} else {
			phoneClear.setVisibility(View.VISIBLE);
		}
		if (etRegisterPassword.getText().toString().length() == 0) {
			passClear.setVisibility(View.GONE);
		} else {
			passClear.setVisibility(View.VISIBLE);
		}
		if (etRegisterPasswordAgain.getText().toString().length() == 0) {
			passClearAgain.setVisibility(View.GONE);
		} else {
			passClearAgain.setVisibility(View.VISIBLE);
		}
		etRegisterPhoneNum.addTextChangedListener(new TextChanges(0));
		etRegisterPassword.addTextChangedListener(new TextChanges(1));
		etRegisterPasswordAgain.addTextChangedListener(new TextChanges(2));
		
		tvCountry = (TextView) findViewById(R.id.tv_country);
		chooseCountry = (LinearLayout) findViewById(R.id.rl_country);
		chooseCountry.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opening the picker can need the country list from the network, so without a
				// connection only a failure toast is shown.
				if(!NetWorkHelper.isNetworkConnected(RegisterActivity.this)){
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
				}
				else{
					goToSelectCountry();
				}
			}
			
		});
		
		// Item [0] of the country array is shown as the name and item [1] is kept as the calling
		// code used for the code request and the code check.
		String[] country = getCurrentCountry();
		if (country != null) {
			currentCode = country[1];
			tvCountry.setText(country[0]);
		}
		
		handler = new EventHandler(){

			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Only result -1 with event 1 is acted on, and that event carries the
						// country list; any other result is treated as an error whose data is a
						// Throwable.
						if (result == -1) {
							if (event == 1) {
								ProgressDialogManager.getInstance()
										.stopProgressDialog();
								RegisterActivity.this
										.onCountryListGot((ArrayList<HashMap<String, Object>>) data);
								// Finishes a picker request that goToSelectCountry put off while
								// the rules were still missing.
								if (goingToCountrySelect) {
									goingToCountrySelect = false;
									goToSelectCountry();
								}
							}
						} else {
							// The error message is parsed as JSON, and a non-empty "detail" is
							// shown and ends the handling; any parse failure drops through to the
							// generic message.
							try {
								((Throwable) data).printStackTrace();
								Throwable throwable = (Throwable) data;

								JSONObject object = new JSONObject(
										throwable.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									Toast.makeText(getApplicationContext(),
											des, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 如果木有找到资源，默认提示
							int resId = cn.smssdk.framework.utils.R
									.getStringRes(
											getApplicationContext(),
											"smssdk_network_error");
							// Shows the SDK's own network error string only when it exists; a
							// result of 0 or less means it was not found, and nothing is shown.
							if (resId > 0) {
								Toast.makeText(getApplicationContext(), resId,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		};
		// Asks for the country list at start so countryRules is usually filled before the picker
		// is opened.
		SMSSDK.getSupportedCountries();
	}

	public void goToSelectCountry() {
		// With no rules yet, this requests the list, shows a progress dialog and returns; the
		// handler reopens the picker once the list arrives.
		if (countryRules == null) {
			goingToCountrySelect = true;
			SMSSDK.getSupportedCountries();
			ProgressDialogManager.getInstance().startProgressDialog(this, "");
			return;
		}
		Intent intent = new Intent(this, CountryActivity.class);
		intent.putExtra("currentId", currentId);
		intent.putExtra("countryRules", countryRules);
		startActivityForResult(intent, CountryRequestCode);
		overridePendingTransition(R.anim.move_in, R.anim.move_out);
	}
	
	public void onResume() {
		// The country handler gets SDK events only between resume and pause, so a list that comes
		// back while paused does not fill countryRules.
		SMSSDK.registerEventHandler(handler);
		MobclickAgent.onPageStart("RegisterPage");
		super.onResume();
	}

	public void onPause() {
		SMSSDK.unregisterEventHandler(handler);
		MobclickAgent.onPageEnd("RegisterPage");
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result is used only when it carries a currentId, so a picker closed without a choice
		// leaves the country, code and rules unchanged.
		if (requestCode == CountryRequestCode) {
			if (data != null && data.getStringExtra("currentId") != null) {
				currentId = data.getStringExtra("currentId");
				countryRules = (HashMap<String, String>) data.getSerializableExtra("countryRules");
				String[] country = SMSSDK.getCountry(currentId);
				if (country != null) {
					currentCode = country[1];
					tvCountry.setText(country[0]);
				}
			}
		}
	}

	/**
	 * Skips entries with an empty zone or rule, and a repeated zone replaces the earlier rule; if
	 * every entry is skipped the map stays null and the next picker request asks again.
	 */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}
			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);
		}
	}

	/**
	 * Dispatches every clickable view of the layout by id; a null view is ignored.
	 */
	public void click(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.tvRegister:
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.move_in, R.anim.move_out);
				break;
			case R.id.login_back:
				// Clearing flag stops a running countdown, whose loop checks the flag each second.
				flag = false;
				finish();
				break;
			// Submit: hides the keyboard, then checks the input in order and stops at the first
			// failure with a toast, so only fully valid input reaches the code check.
			case R.id.btnGetCode:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
				// 读取用户输入的手机号码和密码
				registerPhoneNum = etRegisterPhoneNum.getText().toString();
				registerPassword = etRegisterPassword.getText().toString();
				registerPasswordAgain = etRegisterPasswordAgain.getText()
						.toString();
				// The middle field is not checked here but gets its own check just below, with a
				// separate message.
				if (TextUtils.isEmpty(registerPhoneNum)
						|| TextUtils.isEmpty(registerPasswordAgain)) {
					CustomToast.makeText(
							this ,
										getResources().getString(
												R.string.phoneNumer_password_not_empty),
										3000).show();
										break;
				} else {
					// Needs 7 to 20 digits and nothing else: "123456" fails with six digits,
					// "1234567" passes, and a leading "+" fails.
					String telRegex = "\\d{7,20}";
					if (!registerPhoneNum.matches(telRegex)) {
						CustomToast.makeText(this,
								getResources().getString(
										R.string.phoneNumber_not_identify),
								3000).show();
						break;
					}
				}
				if (registerPassword == null || registerPassword.length() <= 0) {
					CustomToast.makeText(this,
							getResources().getString(R.string.input_verifycode),
							3000).show();
					break;
				}
				// The password must be at least 6 characters, so "abcde" stops here and "abcdef"
				// goes on.
				if (registerPasswordAgain.length() < 6) {
					CustomToast.makeText(this,
							getResources().getString(R.string.password_length_low_six),
							3000).show();
					break;		
				}
				if (!NetWorkHelper.isNetworkConnected(this)) {
					CustomToast.makeText(this, "网络连接异常", 3000).show();
				}
				else{
					// Sends the typed code for checking; the answer comes back to eventHandler,
					// whose code-check branch starts the server verify and login.
					SMSSDK.submitVerificationCode(currentCode, registerPhoneNum, registerPassword);
				}
				break;
			case R.id.siginClearPhone:
				etRegisterPhoneNum.setText("");
				etRegisterPhoneNum.requestFocus();
				break;
			case R.id.siginClearPassword:
				etRegisterPassword.setText("");
				etRegisterPassword.requestFocus();
				break;
			case R.id.siginClearPasswordAgain:
				etRegisterPasswordAgain.setText("");
				etRegisterPasswordAgain.requestFocus();
				break;
			// Request code: starts the request chain, then a 60-second countdown; the button stays
			// unclickable and the phone field stays locked until the countdown's onPostExecute
			// restores them.
			case R.id.register_code:
				sendVerifyCode();
				flag = true;
				initAsyncTask(60);
				buttonCode.setClickable(false);
				buttonCode
						.setTextColor(getResources().getColor(
								R.color.item_background));
				etRegisterPhoneNum.setEnabled(false);
				break;
			}
		}
	}
	
	/**
	 * Tries the country found from the mobile country code first, and uses the default country id
	 * when there is no code or no country matches it.
	 */
	private String[] getCurrentCountry() {
		String[] country = null;

		String mcc = getMCC();
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}

		if (country == null) {
			Log.d("SMSSDK", "no country found by MCC: " + mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}

	/**
	 * Takes the first three characters of the network operator string, else of the SIM operator
	 * string; each must be at least 5 long, so "12345" gives "123", and null is returned when
	 * neither qualifies.
	 */
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tm.getNetworkOperator();
		String simOperator = tm.getSimOperator();

		String mcc = null;
		if (!TextUtils.isEmpty(networkOperator)
				&& networkOperator.length() >= 5) {
			mcc = networkOperator.substring(0, 3);
		}

		if (TextUtils.isEmpty(mcc) && !TextUtils.isEmpty(simOperator)
				&& simOperator.length() >= 5) {
			mcc = simOperator.substring(0, 3);
		}

		return mcc;
	}

	@Override
	protected void onDestroy() {
		// Removes every SDK handler, including eventHandler, which onPause never removes; clearing
		// flag also ends any countdown still running.
		SMSSDK.unregisterAllEventHandler();
		ViewManager.getInstance().destoryActivity(
				104, this);
		flag = false;
		super.onDestroy();
	}

	/**
	 * Touches that no child view consumes hide the soft keyboard, and normal touch handling then
	 * goes on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etRegisterPhoneNum.getWindowToken(), 0);

		return super.onTouchEvent(event);
	}

	/**
	 * Reads the fields again, because the answer handlers use them, and takes the location once
	 * for the later login call.
	 */
	private void sendVerifyCode() {
		registerPhoneNum = etRegisterPhoneNum.getText().toString();
		registerPassword = etRegisterPassword.getText().toString();
		registerPasswordAgain = etRegisterPasswordAgain.getText().toString();
		SMSSDK.initSDK(this, Constants.SHARE_SMS_APPKEY,
				Constants.SHARE_SMS_APPSECRET);
		final String position = new GetUserLocation(RegisterActivity.this)
				.getPosition();
		// The handler is built and registered only once; later taps reuse it, so its callbacks
		// keep reading the current field values.
		if (eventHandler == null) {
			eventHandler = new EventHandler() {
				public void afterEvent(final int event, final int result, final Object data) {
					RegisterActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// Only result -1 with non-null data goes ahead, and result 0 is the
							// error branch; other results do nothing.
							if (result == -1) {
								if (data != null) {
									// Event 2 only confirms that the code was sent; the event-1
									// branch that follows is reached through the
									// getSupportedCountries call at the end of sendVerifyCode.
									if (event == 2) {
										Toast.makeText(RegisterActivity.this, "验证码已发送",
												Toast.LENGTH_SHORT).show();
									} else if (event == 1) {
										SMSSDK.getVerificationCode(currentCode, registerPhoneNum);
									} else if (event == 3) {
										flag = false;
										params = null;
										params = new ArrayList<Object>();
										params.add(registerPhoneNum);
										params.add(MD5Util
												.encode(registerPasswordAgain));
										params.add(registerPassword);
										ProgressDialogManager.getInstance()
												.startProgressDialog(
														RegisterActivity.this, "");
										// A verify error sets flag back to true, although the
										// countdown loop that read it may have ended already.
										XMenModel.getInstance()
												.getVerifyCodeService()
												.verifyCode(
														registerPhoneNum,
														MD5Util.encode(registerPasswordAgain),
														type,
														new CallbackListener() {

															@Override
															public void onError(
																	String error) {
																flag = true;
																ProgressDialogManager
																		.getInstance()
																		.stopProgressDialog();
																CustomToast
																		.makeText(
																				RegisterActivity.this,
																				error,
																				3000)
																		.show();
															}

															@Override
															public void onCallback(
																	Object response) {
																// Once verified, this logs in with the location
																// taken in sendVerifyCode and the same hashed
																// password.
																XMenModel
																		.getInstance()
																		.getLoginService()
																		.login(position,
																				registerPhoneNum,
																				MD5Util.encode(registerPasswordAgain),
																				new CallbackListener() {
																					@Override
																					public void onError(
																							String error) {
																						ProgressDialogManager
																								.getInstance()
																								.stopProgressDialog();
																						CustomToast
																								.makeText(
																										RegisterActivity.this,
																										error,
																										3000)
																								.show();
																					}

																					@Override
																					public void onCallback(
																							Object loginResult) {
																						ProgressDialogManager
																								.getInstance()
																								.stopProgressDialog();
																						JSONObject jsonObject = (JSONObject) loginResult;
																						try {
																							// Only a reply whose respStatus code is 100 counts
																							// as success; anything else shows a login-failed
																							// toast, and a JSON error is logged.
																							if (jsonObject != null
																									&& jsonObject
																											.has("respStatus")
																									&& jsonObject
																											.getJSONObject(
																													"respStatus")
																											.getInt(
																													"code") == 100) {
																								MobclickAgent.onEvent(RegisterActivity.this, Constants.UMENG_EVENT_REGIST);
																								flag = false;
																								Map<String, String> map = new HashMap<String, String>();
																								map.put("name",
																										registerPhoneNum);
																								map.put("password",
																										registerPasswordAgain);
																								// Keeps the phone number and the entered password so
																								// a later automatic login can use them, then stores
																								// the parsed account info.
																								LoginAutoUtil
																										.getInstance().saveUser(RegisterActivity.this, "user", map);

																								initUser = JSONToMap.getJsonToMap().getMap(
																										(JSONObject) jsonObject
																												.get("accountInfoDTO"));
																								System.out
																										.println("用户的个人信息initUser=="
																												+ initUser);
																								LoginInfoManage
																										.getInstance()
																										.setUserInfo(
																												initUser);
																								// Type 1 goes on to the personal info screen with
																								// the phone number; any other type loads the cart
																								// count and opens the publish screen.
																								if (type == 1) {
																									Intent intentUser = new Intent(
																											RegisterActivity.this,
																											PersonInfoActivity.class);
																									Bundle bundle = new Bundle();
																									bundle.putString(
																											"mobile",
																											registerPhoneNum);
																									intentUser
																											.putExtras(bundle);
																									startActivity(intentUser);
																									finish();
																								} else {
																									shoppingCart();
																									Intent intent = new Intent(
																											RegisterActivity.this,
																											ShowPublishInfoActivity.class);
																									startActivity(intent);
																									finish();
																								}
																								// The local service always gets userId; it also gets
																								// either the account's login id, when that is
																								// present and not "null", or the phone number and
																								// password.
																								Intent in = new Intent(
																										RegisterActivity.this,
																										LocalService.class);
																								if (initUser != null) {
																									userId = initUser
																											.get("id")
																											.toString();
																									if (initUser
																											.get(Constants.WX_LOGIN_ID) != null
																											&& !initUser
																													.get(
																															Constants.WX_LOGIN_ID)
																													.equals("")
																											&& !initUser
																													.get(
																															Constants.WX_LOGIN_ID)
																													.equals(null)
																											&& !initUser
																													.get(
																															Constants.WX_LOGIN_ID)
																													.equals(
																															"null")) {
																										String uuId = initUser
																												.get(
																														Constants.WX_LOGIN_ID)
																												.toString();
																										in.putExtra(
																												Constants.WX_LOGIN_ID,
																												uuId);
																									} else {
																										in.putExtra(
																												"userName",
																												registerPhoneNum);
																										in.putExtra(
																												"password",
																												registerPasswordAgain);
																									}
																								}
																								in.putExtra(
																										"userId",
																										userId);
																								startService(in);
																							} else {
																								Toast.makeText(
																										RegisterActivity.this,
																										"登录失败",
																										0)
																										.show();
																							}
																						} catch (Exception e) {
																							Log
																									.e(TAG,
																											e.toString());
																							e.printStackTrace();
																						}
																					}
																				});
															}
														});
									}
								}
							} else if(result == 0) {
								// Without a connection nothing is shown; with one, a JSON "detail"
								// in the error message is shown on its own and ends the handling.
								if(NetWorkHelper.isNetworkConnected(RegisterActivity.this)){
									try {
										JSONObject mag = new JSONObject(
												((Throwable) data).getMessage());
										if (data != null
												&& mag.getString("detail") != null) {
											CustomToast
													.makeText(
															RegisterActivity.this,
															mag.getString("detail"),
															3000).show();
											return;
										}
									} catch (JSONException e) {
										// When the message is not JSON this shows a fixed failure
										// text, and execution then also shows the generic
										// code-error message below.
										CustomToast
												.makeText(
														RegisterActivity.this,
														"短信发送失败，请稍后再试",
														3000).show();
										e.printStackTrace();
									}
									CustomToast
											.makeText(
													RegisterActivity.this,
													getResources().getString(R.string.verifycode_error_verfyMobileActivity),
													3000)
											.show();
								}
							}
						}
					});
				}
			};
			SMSSDK.registerEventHandler(eventHandler);
		}
		// Asks for the country list; its answer is the event that eventHandler turns into the code
		// request.
		SMSSDK.getSupportedCountries();
	}

	/**
	 * Shared run switch for the countdown loop: click sets it before a countdown starts, and
	 * success, back, destroy or the count reaching zero clear it.
	 */
	private boolean flag = true;
	/**
	 * Used by TextChanges to decide when the code button may be tapped; the submit check uses a
	 * local copy of the same pattern.
	 */
	String telRegex = "\\d{7,20}"; // 电话号码验证正则表达式
	/**
	 * Counts down from counts, one step per second, on a background thread, and the progress and
	 * post-execute callbacks update the button on the UI thread.
	 */
	private void initAsyncTask(int counts) {
		AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				// With 60 the first update shows 59 and the last shows 0, so the loop runs about
				// 60 seconds unless flag is cleared earlier.
				int count = params[0];
				while (flag) {
					try {
						Thread.sleep(1000);
						count--;
						if (count == 0) {
							flag = false;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Runs after the catch too, so an interrupted sleep publishes the same count
					// again.
					publishProgress(count);
				}
				return count;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				int count = values[0];
				// The count is framed by the two strings loaded in onCreate, and the button is
				// kept unclickable on each tick.
				buttonCode.setText(time + count + sencond);
				buttonCode.setClickable(false);
				buttonCode.setTextColor(getResources().getColor(
						R.color.item_background));
			}

			// Runs however the loop ended, so an early stop also re-enables the code button and
			// the phone field.
			@Override
			protected void onPostExecute(Integer result) {
				int colors = getResources().getColor(R.color.prices_colors);
				buttonCode.setClickable(true);
				buttonCode.setText(R.string.getVerifycode_verfyMobileActivity);
				buttonCode.setTextColor(colors);
				etRegisterPhoneNum.setEnabled(true);
			}
		};
		asyncTask
				.execute(counts);
	}
	
	/**
	 * Does nothing without account info; otherwise fetches the cart count for the account id and
	 * stores it, and an error only shows a toast.
	 */
	private void shoppingCart() {
		if (initUser != null) {
			String userId = initUser.get("id") + "";
			XMenModel.getInstance().getCommentService()
					.getShoppingCartCount(userId, new CallbackListener() {

						@Override
						public void onError(String error) {
							Toast.makeText(RegisterActivity.this, error, 0).show();
						}

						@Override
						public void onCallback(Object result) {
							String count = (String) result;
							LoginInfoManage.getInstance().setCount(count);
						}
					});
		}
	}

	private final class CountThread extends Thread {

		@Override
		public void run() {
			shoppingCart();
			super.run();
		}

	}
	/**
	 * Watches one of the three fields, chosen by index: 0 phone, 1 code, 2 password.
	 */
	private final class TextChanges implements TextWatcher {
		private int type;

		public TextChanges(int type) {
			this.type = type;
		}

		/**
		 * The length after the edit is s.length() - count + after: one character deleted from "5"
		 * gives 1 - 1 + 0 = 0, so that field's clear button is hidden.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			switch (type) {
			case 0:
				if (s.length() - count + after == 0) {
					phoneClear.setVisibility(View.GONE);
				} else {
					phoneClear.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				if (s.length() - count + after == 0) {
					passClear.setVisibility(View.GONE);
				} else {
					passClear.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if(s.length() - count + after == 0){
					passClearAgain.setVisibility(View.GONE);
				}
				else{
					passClearAgain.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * For the phone field alone, the code button becomes clickable and colored only while the
		 * text matches the 7-to-20-digit pattern.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (type == 0) {
				String mobileNumber = s.toString();
				if (mobileNumber != null && mobileNumber.matches(telRegex)) {
					buttonCode.setClickable(true);
					buttonCode.setTextColor(getResources().getColor(
							R.color.prices_colors));
				} else {
					buttonCode.setClickable(false);
					buttonCode.setTextColor(getResources().getColor(
							R.color.item_background));
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
