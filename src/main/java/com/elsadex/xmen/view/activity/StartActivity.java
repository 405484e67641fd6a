/*
 * Acts as the start screen, with three ways in: phone login, registration, and WeChat login
 * through ShareSDK. On create it registers with ViewManager under 100, saves a "GuideActivity"
 * status of 1, and calls init(). init() reads the saved login status, and if it is 0 or 4 it logs
 * in automatically with the stored name and password while the layout is hidden at alpha 0. A
 * successful login stores the user map in LoginInfoManage, opens ShowPublishInfoActivity through
 * action 102 and starts LocalService. A failed or rejected login shows the layout again and saves
 * status 1.
 */
package com.elsadex.xmen.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.elsadex.xmen.common.util.ProgressDialogManager;
import com.elsadex.xmen.control.ActionManager;
import com.elsadex.xmen.model.XMenModel;
import com.elsadex.xmen.model.service.LocalService;
import com.elsadex.xmen.view.viewmanager.ViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StartActivity extends MyActivity{
	
	protected String TAG = "StartActivity";
	
	private Intent intent;
	
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 100 is the key this screen is registered under, and onDestroy removes it with the same
		// key.
		ViewManager.getInstance().addActivity(100, this);
		this.setContentView(R.layout.splash);
		// The context is given to LoginInfoManage before init(), which may start the automatic
		// login that writes user info there.
		LoginInfoManage.getInstance().SetContext(this);
		this.linearLayout = (LinearLayout) this.findViewById(R.id.start);
		this.init();
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.openActivityDurationTrack(false);
		this.setSwipeBackEnable(false);
		Map<String, Integer> maps = new HashMap<String, Integer>();
		maps.put("status", 1);
		// This writes status 1 into the "GuideActivity" store through LoginAutoUtil on every
		// launch of this screen.
		LoginAutoUtil.getInstance().saveStatus(this, "GuideActivity", maps);
	}

	public void click(View view){
		if (view != null) {
			int id = view.getId();
			switch (id) {
			//手机号登陆
			case R.id.phoneNumLogin: this.intent = new Intent(this, LoginActivity.class); this.startActivity(this.intent);break;
			//注册
			case R.id.registerUser: {
				this.intent = new Intent(this, RegisterActivity.class);
				// Type 1 is also what the WeChat branch sends when the account is not registered.
				this.intent.putExtra("type", 1);
				this.startActivity(this.intent);
			};break;
			//微信登陆
			case R.id.ivWeixin:{
				// The position is taken before authorization and captured for the server login in
				// the callback.
				String position = new GetUserLocation(this.getApplicationContext()).getPosition();
				ShareSDK.initSDK(getApplicationContext());
                Platform wechat = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
                // Removing the stored account makes authorize() run the WeChat authorization again
                // instead of reusing an earlier one.
                wechat.removeAccount();
				wechat.setPlatformActionListener(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						Log.e(TAG, "weixin in onError");
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						Log.e(TAG, "arg0.getDb().getUserId() = "+arg0.getDb().getUserId());
						// The WeChat id, icon, gender and name are stored before the server
						// replies, so they are kept even if the server login fails.
						LoginInfoManage.getInstance().setWxUserId(arg0.getDb().getUserId());
						LoginInfoManage.getInstance().setWxUserIcon(arg0.getDb().getUserIcon());
						LoginInfoManage.getInstance().setWxUserGrender(arg0.getDb().getUserGender());
						LoginInfoManage.getInstance().setWxUserName(arg0.getDb().getUserName());
						XMenModel.getInstance().getLoginService().loginWithWinxin(position, arg0.getDb().getUserId(), new CallbackListener() {
							
							@Override
							public void onError(String error) {
								Toast.makeText(StartActivity.this, error, Toast.LENGTH_LONG).show();
								
							}
							
							@Override
							public void onCallback(Object result) {
								JSONObject jsonObject = (JSONObject) result;
								try {
									// returnStatus 0 logs the user in, 2 sends them to
									// registration, and any other value leaves this screen
									// unchanged.
									if (jsonObject.getInt("returnStatus")==0) {
										MobclickAgent.onEvent(StartActivity.this, Constants.UMENG_EVENT_WEIXIN_LOGIN);
										Map<String, Object> initUser = JSONToMap.getJsonToMap().getMap((JSONObject) jsonObject.get("customer"));
										System.out.println("用户的个人信息initUser=="+initUser);
										LoginInfoManage.getInstance().setUserInfo(initUser);
										// LocalService starts only when the WeChat login id is
										// present and is neither "" nor the text "null".
										// Navigation to ShowPublishInfoActivity happens either
										// way.
										if (initUser != null && initUser.get(Constants.WX_LOGIN_ID) != null && !initUser.get(Constants.WX_LOGIN_ID).equals("") && !initUser.get(Constants.WX_LOGIN_ID).equals(null) && !initUser.get(Constants.WX_LOGIN_ID).equals("null")) {
											String uuId = initUser.get(Constants.WX_LOGIN_ID).toString();
											String userId = initUser.get("id").toString();
											
											//启动后台服务
											Intent intent = new Intent(StartActivity.this, LocalService.class);
											intent.putExtra(Constants.WX_LOGIN_ID, uuId);
											intent.putExtra("userId", userId);
											StartActivity.this.startService(intent);
										}
										ActionManager.doAction(102, StartActivity.this, ShowPublishInfoActivity.class, null);
									}else if(jsonObject.getInt("returnStatus")==2){
										// The unregistered-account message is shown for 3000, then
										// registration opens with type 1 and the move_in/move_out
										// animation.
										CustomToast.makeText(StartActivity.this.getApplicationContext(), StartActivity.this.getResources().getString(R.string.weixin_number_not_regisger), 3000).show();
										StartActivity.this.intent = new Intent(StartActivity.this, RegisterActivity.class);
										StartActivity.this.intent.putExtra("type", 1);
										StartActivity.this.startActivity(StartActivity.this.intent);
										StartActivity.this.overridePendingTransition(R.anim.move_in, R.anim.move_out);
									}
								}catch (Exception e) {
									// A malformed reply is only logged, and the user stays on this
									// screen.
									Log.e(TAG, e.toString());
									e.printStackTrace();
								}
							}
						});
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						Log.e(TAG, "weixin in onCancel");
					}
				});
				// authorize() starts the flow whose result arrives at the listener set above, so
				// the listener has to be attached first.
				wechat.authorize();
			};break;
			default:break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The ViewManager entry is removed before super.onDestroy().
		ViewManager.getInstance().destoryActivity(100, this);
		super.onDestroy();
	}
	
	private void init(){
		SharedPreferences sharedPreferences = getSharedPreferences("status", MODE_PRIVATE);
		// Login state is kept in two stores: "status" holds the auto-login flag and "user" holds
		// the saved name and password.
		SharedPreferences sharedPreferencess = getSharedPreferences("user", MODE_PRIVATE);
        // The default of -1 applies when nothing was saved yet, so a first launch never logs in
        // automatically.
        int status = sharedPreferences.getInt("status", -1);
        
        // Status 0 is written after a successful login. Setting alpha 0 hides the buttons while
        // the automatic login runs, and the error and rejection paths set it back to 1.
        if (status == 4 || status==0) {
        	String userName = sharedPreferencess.getString("name", "");
        	String password = sharedPreferencess.getString("password", "");
        	
        	this.login(userName, password);
        	
        	this.linearLayout.setAlpha(0);
        	
		}
	}
	
	private void login(final String userName, final String password){
		
		String position = new GetUserLocation(this).getPosition();
		
		// Only the MD5 form of the password is sent, while the plain text stays in this closure
		// for saving and for the service intent.
		XMenModel.getInstance().getLoginService().login(position, userName, MD5Util.encode(password), new CallbackListener() {
			
			@Override
			public void onError(String error) {
				// On a request error the layout is shown again and status 1 is saved, so the next
				// launch does not retry the automatic login.
				ProgressDialogManager.getInstance().stopProgressDialog();
				StartActivity.this.linearLayout.setAlpha(1);
				Map<String, Integer> maps = new HashMap<String, Integer>();
				maps.put("status", 1);
				LoginAutoUtil.getInstance().saveStatus(StartActivity.this, "status", maps);
			}
			
			@Override
			public void onCallback(Object result) {
				ProgressDialogManager.getInstance().stopProgressDialog();
				JSONObject jsonObject = (JSONObject) result;
				try {
					// On success the name and plain password are saved under "user" and status 0
					// under "status", which makes init() log in automatically next time.
					if (jsonObject.getInt("returnStatus")==0) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", userName);
						map.put("password", password);
						LoginAutoUtil.getInstance().saveUser(StartActivity.this, "user", map);
						
						Map<String, Integer> maps = new HashMap<String, Integer>();
						maps.put("status", 0);
						LoginAutoUtil.getInstance().saveStatus(StartActivity.this, "status", maps);
						
						Map<String, Object> initUser = JSONToMap.getJsonToMap().getMap((JSONObject) jsonObject.get("customer"));
						System.out.println("用户的个人信息initUser=="+initUser);
	                	LoginInfoManage.getInstance().setUserInfo(initUser);
	                	// The next screen is opened before LocalService is started with this
	                	// user's details.
	                	ActionManager.doAction(102, StartActivity.this, ShowPublishInfoActivity.class, null);
						String userId = initUser.get("id").toString();
						
						final Intent intent = new Intent(StartActivity.this, LocalService.class);
	                	// A WeChat account passes its login id to the service, while any other
	                	// account passes the name and the unhashed password. Both kinds also get
	                	// userId.
	                	if (initUser.get(Constants.WX_LOGIN_ID) != null && !initUser.get(Constants.WX_LOGIN_ID).equals("") && !initUser.get(Constants.WX_LOGIN_ID).equals(null) && !initUser.get(Constants.WX_LOGIN_ID).equals("null")){
	                		String uuId = initUser.get(Constants.WX_LOGIN_ID).toString();
	                		intent.putExtra(Constants.WX_LOGIN_ID, uuId);
	                	} else {
	                		intent.putExtra("userName", userName);
	                		intent.putExtra("password", password);
	                	}
	                	intent.putExtra("userId", userId);
	                	StartActivity.this.startService(intent);
						
					}else if (jsonObject.getInt("returnStatus") == 1) {
							StartActivity.this.linearLayout.setAlpha(1);
							Map<String, Integer> maps = new HashMap<String, Integer>();
							maps.put("status", 1);
							LoginAutoUtil.getInstance().saveStatus(StartActivity.this, "status", maps);
					}else if (jsonObject.getInt("returnStatus") == 2) {
							StartActivity.this.linearLayout.setAlpha(1);
							Map<String, Integer> maps = new HashMap<String, Integer>();
							maps.put("status", 1);
							LoginAutoUtil.getInstance().saveStatus(StartActivity.this, "status", maps);
						//用户未注册
					}
				} catch (Exception e) {
					// A parse failure is logged and printed, and the layout keeps whatever alpha
					// it had.
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});
	}

}
